/*
 * Configures a ZXing reader once for QR codes in UTF-8. The camera is opened when the preview
 * surface exists, and closed when the surface goes or the activity pauses. Frames are requested
 * one at a time through a one-shot preview callback. Each frame is decoded; on failure the reader
 * is reset and the next frame is requested, so only one frame is decoded at a time. onResume
 * reopens the camera when the surface outlived a pause, because surfaceCreated does not fire again
 * in that case.
 */
package cn.com.ixdato.travel_second_phase.zxing.activity;

import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.content.Content;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * QR scanner. Each camera preview frame is decoded with ZXing; the first code read is returned
 * with result code Content.SCAN_RESULT_CODE (111) and the text in the extra "result". The extra
 * "msg" is shown as a hint over the preview.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);

		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.setId(R.id.preview_view);
		root.addView(preview);
		String msg = getIntent().getStringExtra("msg");
		if (msg != null) {
			TextView hint = new TextView(this);
			hint.setText(msg);
			root.addView(hint, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL));
		}
		setContentView(root);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		try {
			// Camera.open() gives the first back-facing camera, or null when there is none. A null
			// fails in the next call and lands in the catch, which releases any camera and
			// finishes.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// This rotates only the on-screen preview; the bytes given to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			closeCamera();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		closeCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (surfaceHolder != null && camera == null) {
			surfaceCreated(surfaceHolder);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Decodes one NV21 frame; the luminance is its first width*height bytes. Without a code the
	 * next frame is asked for.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Width and height come from the preview size, so they match the frame data; the whole
		// frame is decoded with no crop.
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(Content.SCAN_RESULT_CODE, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (Exception e) {
			reader.reset();
			// onPause or surfaceDestroyed may already have closed the camera, in which case no
			// further frame is requested.
			if (camera != null) {
				camera.setOneShotPreviewCallback(this);
			}
		}
	}
}
