/*
 * Checks that CaptureActivity decodes a QR code from a raw camera preview frame and returns its
 * text. The test draws the code with ZXing into an NV21 buffer, sets the camera's preview size to
 * match, calls onPreviewFrame directly, and reads the result and the finishing state from the
 * activity's shadow.
 */
package cn.com.ixdato.travel_second_phase.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import cn.com.ixdato.travel_second_phase.content.Content;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void previewFrameWithQrCodeReturns111WithText() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		int w = 240, h = 240;
		BitMatrix qr = new QRCodeWriter().encode("lotId=146&spaceNo=A12", BarcodeFormat.QR_CODE, w, h);
		// NV21: a luminance plane, then the chroma, here neutral grey.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules become luminance 0 and light ones 255, giving full contrast.
				frame[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// 128 is zero chroma, so the colour bytes carry no colour.
		for (int i = w * h; i < frame.length; i++) {
			frame[i] = (byte) 128;
		}
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// The preview size set here matches the width and height the frame was built with.
		parameters.setPreviewSize(w, h);
		camera.setParameters(parameters);

		activity.onPreviewFrame(frame, camera);

		// This is the same result code that ParkingTest's scanned helper feeds back.
		assertEquals(Content.SCAN_RESULT_CODE, shadowOf(activity).getResultCode());
		assertEquals("lotId=146&spaceNo=A12", shadowOf(activity).getResultIntent().getStringExtra("result"));
		assertEquals(true, activity.isFinishing());
	}
}
