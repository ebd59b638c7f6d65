/*
 * Displays the boarding pass image and lets the user save it to the device gallery. onCreate shows
 * a loading placeholder and starts loading the image from the boarding URL that the check-in flow
 * stored in the shared model. When loading ends, the listener hides the placeholder and enables
 * the download button. The save handler writes the shown bitmap as a JPEG into the camera folder
 * on external storage, asks the media scanner to index it, and closes the screen.
 */
package cn.com.ixdato.travel.modules.checkin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;

import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShowBoardingActivity extends TravelBaseActivity {
	
	private TextView loadingTextView;
	private AsyncImageView boardingImg;
	private ImageView loadingImage;
	
	private View loadingView;
	private View downloadBtn;
	
	/**
	 * Appended to the external storage root to build the folder where the saved image goes.
	 */
	private final String albumPath = "/DCIM/Camera/";
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.show_boarding_layout);
		showHeaderTitle(R.string.flight_check_in);
		showTopLeftButton(R.drawable.back_btn_bg);
		
		loadingView = findViewById(R.id.loading_view);
		loadingTextView = (TextView) findViewById(R.id.empty_text_value);
		
		loadingImage = (ImageView) findViewById(R.id.empty_icon);
		loadingTextView.setText(getString(R.string.loading));
		loadingImage.setImageResource(R.drawable.boarding_code_loading_icon);
		
		boardingImg = (AsyncImageView) findViewById(R.id.boarding_img);
		boardingImg.setOnImageViewLoadListener(listener );
		downloadBtn = findViewById(R.id.download_btn);
		
		CheckinModel model = CheckinModel.getInstance();
		String url = model.getBoardingUrl();
		
		// With an empty URL, nothing is loaded and the loading placeholder stays visible.
		if(!StringUtils.isEmpty(url)){
			boardingImg.loadImage(url);
		}
	}
	
	
	
	private AsyncImageView.OnImageViewLoadListener listener = new AsyncImageView.OnImageViewLoadListener() {
		
		// The start and failure callbacks do nothing, so after a failed load the placeholder stays
		// shown.
		@Override
		public void onLoadingStarted(AsyncImageView imageView) {
			
		}
		
		@Override
		public void onLoadingFailed(AsyncImageView imageView, Throwable throwable) {
			
		}
		
		@Override
		public void onLoadingEnded(AsyncImageView imageView, Bitmap bitmap) {
			// The download button is enabled only once a bitmap has finished loading.
			downloadBtn.setEnabled(true);
			loadingView.setVisibility(View.GONE);
		}
	};


	public void saveBoardingClick(View view){
		
		// Saving happens only when external storage is mounted. Otherwise the tap does nothing and
		// the screen stays open.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			BitmapDrawable d = (BitmapDrawable) boardingImg.getDrawable();
			
			Bitmap bm = d.getBitmap();			
			
			if(bm != null){
				
				Bitmap.CompressFormat jpeg = Bitmap.CompressFormat.JPEG;
				int quality = 100;
				
				// The millisecond timestamp in the name keeps each save from overwriting an
				// earlier one.
				String filename = "boardingImg_" + System.currentTimeMillis() + ".jpg";
				
				String path = Environment.getExternalStorageDirectory() + albumPath + filename;
				
				LogUtils.d("test", path);
				
				OutputStream outStream = null;
				try {
					outStream = new FileOutputStream(path);
					// JPEG at quality 100, the highest setting. The toast and media scan happen
					// only when compress reports success.
					if(bm.compress(jpeg, quality, outStream)){
						outStream.close();
						makeToast(getString(R.string.save_success));
						
						//update gallery
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
					}
				} catch (FileNotFoundException e) {
					// Write errors only print a stack trace, and the user sees no message.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closing in finally releases the stream when compress fails or throws.
					if (outStream != null) {
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Runs whenever a bitmap was present, so the screen closes whether or not the save
				// succeeded.
				finish();
			}
		}
	}

}
