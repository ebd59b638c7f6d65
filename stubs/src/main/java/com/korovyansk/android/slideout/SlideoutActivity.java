// Stand-in for android-slideout's SlideoutActivity (com.korovyansk.android.slideout): prepare() takes a
// picture of the calling screen's content view and the width of it that stays in sight, for the
// SlideoutHelper of the menu screen started next.
package com.korovyansk.android.slideout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class SlideoutActivity {

	static Bitmap cover;
	static int visibleWidth;

	public static void prepare(Activity activity, int viewId, int width) {
		View view = activity.findViewById(viewId);
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		cover = bitmap;
		visibleWidth = width;
	}
}
