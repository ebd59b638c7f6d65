/*
 * Bottom-anchored, full-width dialog that lists caller-supplied buttons above a cancel button and
 * reports which one was tapped by index. setSelectionList tags each button with its position. The
 * shared click handler dismisses the dialog and passes that tag to the registered listener. The
 * title is shown or hidden on request.
 */
package cn.com.ixdato.travel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;

import java.util.List;

public class SelectionDialog extends Dialog {
	private OnSelectionDialogClickListener listener;
	private LinearLayout functionContainer;
	private Button cancelBtn;
	private TextView dialogTitle;

	public SelectionDialog(Context context) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.alert_dialog_layout);
		getWindow().setWindowAnimations(R.style.Theme_selection_dialog);
		functionContainer = (LinearLayout) findViewById(R.id.function_container);
		cancelBtn = (Button) findViewById(R.id.cancel_button);
		cancelBtn.setOnClickListener(onCancelBtnClickListener);
		dialogTitle = (TextView) findViewById(R.id.dialog_title);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is anchored to the bottom-left corner and widened below to the full display
		// width, so it spans the bottom of the screen.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		DisplayMetrics dm = getDensity(getContext());
		lp.width = dm.widthPixels; // 宽度
		dialogWindow.setAttributes(lp);
	}

	private DisplayMetrics getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm;
	}

	/**
	 * Replaces any earlier buttons; for example, three buttons are tagged 0, 1 and 2, and tapping
	 * the third reports 2. The 45 and 5 margins are raw pixels, not density-scaled.
	 */
	public void setSelectionList(List<Button> btns) {
		functionContainer.removeAllViews();
		int index = 0;
		for (Button button : btns) {
			button.setOnClickListener(onFuntionBtnClickListener);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(45, 5, 45, 0);
			button.setTag(Integer.valueOf(index));
			functionContainer.addView(button, lp);
			index++;
		}
	}

	/**
	 * Dismisses before notifying; the tag is unboxed to int, so only buttons added through
	 * setSelectionList should carry this handler.
	 */
	private android.view.View.OnClickListener onFuntionBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
			if (null != listener) {
				Integer index = (Integer) v.getTag();
				listener.onFunctionBtnClick(index);
			}
		}
	};

	private android.view.View.OnClickListener onCancelBtnClickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Replaces the default handler that only dismisses, so a custom listener must dismiss the
	 * dialog itself if that is wanted.
	 */
	public void setOnCancelBtnClickListener(
			android.view.View.OnClickListener onCancelBtnClickListener) {
		this.onCancelBtnClickListener = onCancelBtnClickListener;
		cancelBtn.setOnClickListener(onCancelBtnClickListener);
	}

	public void setOnSelectionDialogClickListener(
			OnSelectionDialogClickListener listener) {
		this.listener = listener;
	}

	public interface OnSelectionDialogClickListener {
		public void onFunctionBtnClick(int index);
	}

	public void showDialogTitle(String title) {
		this.dialogTitle.setVisibility(View.VISIBLE);
		this.dialogTitle.setText(title);
	}

	public void hideDialogTitle() {
		this.dialogTitle.setVisibility(View.GONE);
	}
}
