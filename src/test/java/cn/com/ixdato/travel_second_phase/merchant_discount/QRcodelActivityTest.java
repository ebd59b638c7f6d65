/*
 * Starts the QR code screen with a coupon code in the "qr_code" extra, then reads back the bitmap
 * it shows in iv_qr_code and decodes it with ZXing to prove the image encodes that same code.
 */
package cn.com.ixdato.travel_second_phase.merchant_discount;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.com.ixdato.travel.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRcodelActivityTest {

	@Test
	public void showsCouponCodeAsQrImageThatDecodesBack() throws Exception {
		// As CodeDetailActivity starts it.
		Intent intent = new Intent().putExtra("qr_code", "CP-20141107-0042");
		QRcodelActivity activity = Robolectric.buildActivity(QRcodelActivity.class, intent).setup().get();

		ImageView image = (ImageView) activity.findViewById(R.id.iv_qr_code);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// getPixels copied the bitmap row by row with stride w into ARGB ints, the form
		// RGBLuminanceSource takes; HybridBinarizer turns it into black and white for
		// QRCodeReader, and decode throws if it finds no code, which fails the test.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels)))).getText();

		assertEquals("CP-20141107-0042", text);
	}
}
