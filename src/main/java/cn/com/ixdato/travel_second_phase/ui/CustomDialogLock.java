package cn.com.ixdato.travel_second_phase.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;

/**
 * Asks for the car park and space of a car the search could not find: scan the space's code
 * (R.id.btn_scan) or type both and search again (R.id.btn_serch). The owner wires the buttons.
 */
public class CustomDialogLock extends Dialog {

	public Button btn_scan1;
	public Button btn_custom_dialog_ok;
	public EditText et_star_no;
	public EditText et_parkId;

	public CustomDialogLock(Context context, String title) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.drawable.lock_dilog_bg);
		TextView titleView = new TextView(context);
		titleView.setId(R.id.dialog_title_lock);
		titleView.setText(title);
		root.addView(titleView);
		et_parkId = new EditText(context);
		et_parkId.setId(R.id.et_parkId);
		et_parkId.setHint("停车场编号");
		root.addView(et_parkId);
		et_star_no = new EditText(context);
		et_star_no.setId(R.id.et_star_no);
		et_star_no.setHint("车位号");
		root.addView(et_star_no);
		btn_scan1 = new Button(context);
		btn_scan1.setId(R.id.btn_scan);
		btn_scan1.setText("扫一扫");
		root.addView(btn_scan1);
		btn_custom_dialog_ok = new Button(context);
		btn_custom_dialog_ok.setId(R.id.btn_serch);
		btn_custom_dialog_ok.setText("查找");
		root.addView(btn_custom_dialog_ok);
		setContentView(root);
	}
}
