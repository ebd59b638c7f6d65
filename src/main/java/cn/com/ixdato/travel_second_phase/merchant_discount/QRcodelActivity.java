/*
 * Reads the code and the screen width, lays out a back button, the title, a square image and the
 * code text in code, and then renders the code into the image as a QR bitmap. initData must run
 * before findViewById, because size sets the image's layout size. Both must run before initUI,
 * which draws into the views.
 */
package cn.com.ixdato.travel_second_phase.merchant_discount;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows a coupon's code ("qr_code") as a QR image for the merchant to scan, with the coupon title
 * ("title") and the code as text.
 */
public class QRcodelActivity extends Base2Activity {

	private String qrCode;
	private int size;
	private TextView tv_title;
	private ImageView iv_qr_code;
	private TextView tv_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		qrCode = getIntent().getStringExtra("qr_code");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The QR side is two thirds of the screen width in pixels, with a floor of 100. On a
		// screen 1080 pixels wide it is 720.
		size = Math.max(dm.widthPixels * 2 / 3, 100);
	}

	@Override
	protected void findViewById() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageButton back = new ImageButton(this);
		back.setId(R.id.top_left_btn);
		back.setImageResource(R.drawable.back_btn_bg);
		tv_title = new TextView(this);
		tv_title.setId(R.id.title_value);
		iv_qr_code = new ImageView(this);
		iv_qr_code.setId(R.id.iv_qr_code);
		tv_code = new TextView(this);
		root.addView(back);
		root.addView(tv_title);
		// The image view is given exactly size by size, the same size the bitmap is encoded at
		// below.
		root.addView(iv_qr_code, new LinearLayout.LayoutParams(size, size));
		root.addView(tv_code);
		setContentView(root);
	}

	@Override
	protected void initUI() {
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title != null ? title : "优惠券二维码");
		// Without a code, only the title is shown, and the image and the code text stay empty.
		if (qrCode == null) {
			return;
		}
		tv_code.setText(qrCode);
		try {
			// The bitmap takes the matrix's own width and height rather than size.
			BitMatrix matrix = new QRCodeWriter().encode(qrCode, BarcodeFormat.QR_CODE, size, size);
			int w = matrix.getWidth(), h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Pixels are stored row by row, so module (x, y) lands at index y*w+x. Set
					// modules are black and the rest are white.
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			iv_qr_code.setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
