/*
 * Builds one Timeline and publishes it. Location comes from LocationTracker, a photo from the
 * album or camera, and text plus a public flag come from the form. Tapping the image opens a
 * SelectionDialog; its choice starts a camera or gallery activity. onActivityResult copies or
 * reads the picture at the helper's picture path, then decodes it into the preview. Publishing
 * requires login and non-empty content, then runs saveTimelineWorker, which closes the host
 * activity with RESULT_OK. Tracking runs between onResume and onPause and stops after the first
 * fix.
 */
package cn.com.ixdato.travel.modules.timeline.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.LocationTracker;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.timeline.Timeline;
import cn.com.ixdato.travel.modules.timeline.service.TimelineService;
import cn.com.ixdato.travel.modules.timeline.service.TimelineServiceImpl;
import cn.com.ixdato.travel.utils.PhotoUtils;
import cn.com.ixdato.travel.widgets.SelectionDialog;

import com.baidu.location.BDLocation;
import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.lang.entity.Size;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴创建信息界面Fragment
 * 
 */
public class TimelineCreateFragment extends TravelBaseFragment implements
		View.OnClickListener {
	private static final String TAG = TimelineCreateFragment.class.getName();

	/**
	 * onActivityResult dispatches on these three codes, so they must stay distinct.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_ALBUM = 2;
	private static final int LOGIN_REQUEST = 3;

	private SelectionDialog optionDialog;
	private TextView locationValue;
	private ImageView imageView;
	private EditText contentField;
	private CheckBox checkBox;
	private Button cancelBtn;
	private Button publishBtn;

	private LocationTracker locationTracker;
	/**
	 * This one instance collects location, image path, content and the public flag across
	 * callbacks until it is saved.
	 */
	private Timeline timeline = new Timeline();

	/**
	 * The view is inflated with no parent, and the widget lookups must finish before initViewData
	 * registers listeners on them.
	 */
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timeline_carete_layout, null);

		super.showTitleText(view, R.string.timeline_create);
		super.showTopBackBtn(view);

		this.locationValue = (TextView) view.findViewById(R.id.location_value);
		this.imageView = (ImageView) view.findViewById(R.id.image);
		this.contentField = (EditText) view.findViewById(R.id.content_field);
		this.checkBox = (CheckBox) view.findViewById(R.id.check_box);
		this.cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		this.publishBtn = (Button) view.findViewById(R.id.publish_btn);

		this.initViewData();
		return view;
	}

	/**
	 * Registering this fragment on topLeftBtn sends its clicks to onClick's top_left_btn case,
	 * which leaves like cancel.
	 */
	@Override
	protected void onTopLeftClick(View view) {
		topLeftBtn.setOnClickListener(this);
	}

	/**
	 * locationTracker is created here, and onResume and onPause dereference it, so this must run
	 * before the fragment resumes.
	 */
	private void initViewData() {
		locationTracker = new LocationTracker(getActivity());
		locationTracker.addLocationTrackerListener(onLocationTrackerListner);
		cancelBtn.setOnClickListener(this);
		publishBtn.setOnClickListener(this);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			onCancelClick();
			break;
		case R.id.image:
			onImageClick();
			break;
		case R.id.cancel_btn:
			onCancelClick();
			break;
		case R.id.publish_btn:
			onPublishClick();
			break;
		default:
			break;
		}
	}

	/**
	 * When not logged in, LoginActivity starts for LOGIN_REQUEST, and a RESULT_OK from it calls
	 * saveTimeLine, so publishing resumes after login.
	 */
	private void onPublishClick() {
		if (helper.isLogin()) {
			saveTimeLine();
		} else {
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(loginIntent, LOGIN_REQUEST);
		}
	}

	/**
	 * The worker only runs after checkTimeline has copied the form into timeline and confirmed the
	 * content is not empty.
	 */
	private void saveTimeLine() {
		if (checkTimeline()) {
			executeTask(saveTimelineWorker);
		}
	}

	/**
	 * Finishes the host activity without setting a result.
	 */
	private void onCancelClick() {
		getActivity().finish();
	}

	/**
	 * The dialog is built once and reused. The image path is reset on every open because the
	 * camera output and the album copy both write to it.
	 */
	private void onImageClick() {
		if (optionDialog == null) {
			optionDialog = new SelectionDialog(getActivity());
			optionDialog
					.setOnSelectionDialogClickListener(onSelectionDialogClickListener);
			optionDialog.setSelectionList(getButtons());
		}
		timeline.setImagePath(helper.getPictureFilePath());
		optionDialog.show();
	}

	/**
	 * The order is album then camera, matching SELECTED_ITEM_ALBUM 0 and SELECTED_ITEM_CAMERA 1 in
	 * the dialog listener.
	 */
	private List<Button> getButtons() {
		List<Button> buttons = new ArrayList<Button>();
		Button button = new Button(getActivity());
		button.setText(R.string.album);
		button.setBackgroundResource(R.drawable.seletion_item_bg);
		button.setTextSize(19);
		buttons.add(button);
		Button button1 = new Button(getActivity());
		button1.setText(R.string.camera);
		button1.setBackgroundResource(R.drawable.seletion_item_bg);
		button1.setTextSize(19);
		buttons.add(button1);
		return buttons;
	}

	/**
	 * 
	 * 选择相册
	 * 
	 */
	private void onAlbumClick() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_ALBUM);

	}

	/**
	 * 选择拍照
	 */
	private void onCameraClick() {
		// EXTRA_OUTPUT makes the camera write to timeline's image path, which is why
		// onCameraComplete ignores the returned intent.
		Uri imageFileUri = Uri.fromFile(new File(timeline.getImagePath()));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageFileUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored for all three codes, so backing out of login
		// does not publish.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				onCameraComplete(data);
				break;
			case REQUEST_ALBUM:
				onAlbumComplete(data);
				break;
			case LOGIN_REQUEST: {
				saveTimeLine();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * A file Uri gives its path directly, and any other Uri is queried for its DATA column. After
	 * copying, the two file lengths are compared. For example, a 204800-byte source against a
	 * 0-byte target after a failed copy shows the invalid-photo toast and stops before decoding.
	 */
	private void onAlbumComplete(Intent data) {
		String image = "";
		Uri uri = data.getData();
		try {
			if ("file".equals(uri.getScheme())) {
				image = uri.getPath();
			} else {
				Cursor cursor = getActivity().getContentResolver().query(uri,
						null, null, null, null);
				// An empty or null cursor means the picture cannot be located. The cursor is
				// closed before returning.
				if (cursor == null || !cursor.moveToFirst()) {
					if (cursor != null)
						cursor.close();
					Toast.makeText(getActivity(),
							R.string.exeception_invalid_photo,
							Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					int imageColumnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					image = cursor.getString(imageColumnIndex);
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			// After an exception, image may still be empty, and the check below then decides
			// whether to stop.
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.exeception_invalid_photo,
					Toast.LENGTH_SHORT).show();
		}

		if (StringUtils.isEmpty(image)) {
			Toast.makeText(getActivity(), R.string.exeception_invalid_photo,
					Toast.LENGTH_SHORT).show();
			return;
		}

		copyFile(image, timeline.getImagePath());
		if (new File(timeline.getImagePath()).length() != new File(image)
				.length()) {
			Toast.makeText(getActivity(), R.string.exeception_invalid_photo,
					Toast.LENGTH_SHORT).show();
			return;
		}
		onTreatmentImage();
	}

	/**
	 * Copies in chunks until read returns -1. Both streams are closed in finally, whichever step
	 * failed.
	 */
	public static void copyFile(String sourceFile, String targetFile) {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
			// 5 * 1024 gives a 5120-byte buffer, so a 12000-byte file takes three reads of 5120,
			// 5120 and 1760 bytes.
			byte[] b = new byte[5 * 1024];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
		} catch (IOException e) {
			// Copy errors are only logged; the caller compares file sizes before decoding the
			// target file.
			e.printStackTrace();
		} finally {
			try {
				if (inBuff != null)
					inBuff.close();
				if (outBuff != null)
					outBuff.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The photo is already at the image path, so data is not used.
	 */
	private void onCameraComplete(Intent data) {
		onTreatmentImage();
	}

	/**
	 * 
	 * 处理图片
	 */
	private void onTreatmentImage() {
		LogUtils.d(TAG, "onTreatmentImage");
		Size containerSize = new Size(imageView.getWidth(),
				imageView.getHeight());
		LogUtils.d(TAG, "imageview, w :" + containerSize.width + ", h:"
				+ containerSize.height);
		Bitmap bitmap = PhotoUtils.decodeImage(timeline.getImagePath(),
				containerSize.width, containerSize.height);
		PhotoUtils.saveBitmapToFile(timeline.getImagePath(), bitmap);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.locationTracker.startTracking();
	}

	/**
	 * The public flag is copied even when validation fails. Only non-empty content passes, and
	 * location is not checked, so it may still be unset.
	 */
	private boolean checkTimeline() {
		String content = contentField.getText().toString();
		this.timeline.setPublicPublish(checkBox.isChecked());
		if (StringUtils.isNotEmpty(content)) {
			timeline.setContent(content);
			return true;
		}
		makeToast(R.string.content_empty_hint);
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.locationTracker.stopTracking();
	}

	private TimelineService service = new TimelineServiceImpl();

	/**
	 * executeTask is given this worker. execute calls service.save with the assembled timeline,
	 * and callback reports success, then closes the host activity with RESULT_OK.
	 */
	private AsyncWorker<Void> saveTimelineWorker = new AsyncWorker<Void>() {

		@Override
		public Void execute() throws Exception {
			service.save(timeline);
			return null;
		}

		@Override
		public void callback(Void result) throws Exception {
			makeToast(R.string.timeline_publish_success);
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	};

	/**
	 * Maps the dialog's button index to the album or camera action, using the order built in
	 * getButtons.
	 */
	private SelectionDialog.OnSelectionDialogClickListener onSelectionDialogClickListener = new SelectionDialog.OnSelectionDialogClickListener() {
		private static final int SELECTED_ITEM_ALBUM = 0;
		private static final int SELECTED_ITEM_CAMERA = 1;

		@Override
		public void onFunctionBtnClick(int index) {
			switch (index) {
			case SELECTED_ITEM_ALBUM:
				onAlbumClick();
				break;
			case SELECTED_ITEM_CAMERA:
				onCameraClick();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tracking stops on the first fix, so each resume records at most one location. The address
	 * string fills both the label and timeline's location, along with latitude and longitude.
	 */
	private LocationTracker.LocationTrackerListner onLocationTrackerListner = new LocationTracker.LocationTrackerListner() {
		@Override
		public void onLocationChanged(BDLocation location) {
			String loc = location.getAddrStr();
			locationValue.setText(loc);
			locationTracker.stopTracking();
			timeline.setLat(location.getLatitude());
			timeline.setLng(location.getLongitude());
			timeline.setLocation(loc);
		}
	};

}
