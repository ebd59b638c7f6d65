/*
 * Dialog that fills its window with a loading image and starts that image's frame animation
 * shortly after it is built.
 */
package cn.com.ixdato.travel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.ixdato.travel.R;

public class LoadingProgressDialog extends Dialog {

	public LoadingProgressDialog(Context context) {
		super(context, R.style.dialog_progress);
		setContentView(R.layout.progress_dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress_dialog, null);
		this.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ImageView loadingImage = (ImageView) findViewById(R.id.pop_loading_image);
		loadingImage.setBackgroundResource(R.anim.loading_animation);
		// The cast requires R.anim.loading_animation to be a frame animation, otherwise
		// construction fails with a ClassCastException.
		final AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage
				.getBackground();
		// The Handler binds to the constructing thread's Looper, so the dialog must be created on
		// a Looper thread such as the UI thread; start() then runs there 50 ms later, after the
		// constructor has returned.
		Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				animationDrawable.start();
			}
		};
		handler.postDelayed(r, 50);
	}
}
