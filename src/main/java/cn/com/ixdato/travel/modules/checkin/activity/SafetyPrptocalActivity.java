/*
 * Builds the notice screen in code under the base header: scrolling text, an agree checkbox and a
 * next button, then sets the title and back button.
 */
package cn.com.ixdato.travel.modules.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;

/**
 * The safety notice shown before check-in. Once the passenger agrees, "next" opens the flight
 * segments of the ticket; without agreement it only reminds.
 */
public class SafetyPrptocalActivity extends TravelBaseActivity {

	private CheckBox agreeCheckbox;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// headerRoot supplies the layout that holds the header; every view is added to it before
		// setContentView shows it.
		LinearLayout root = headerRoot();
		ScrollView scroll = new ScrollView(this);
		TextView content = new TextView(this);
		content.setText(R.string.checkin_protocal_content);
		scroll.addView(content);
		// Height 0 with weight 1 lets the text take the space left after the checkbox and button,
		// so both stay on screen.
		root.addView(scroll, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		agreeCheckbox = new CheckBox(this);
		// A fixed id lets the framework save and restore the checked state when the activity is
		// recreated.
		agreeCheckbox.setId(R.id.protocal_checkbox);
		agreeCheckbox.setText(R.string.agree_label);
		root.addView(agreeCheckbox);
		Button next = new Button(this);
		next.setText(R.string.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreeCheckbox.isChecked()) {
					startActivity(new Intent(SafetyPrptocalActivity.this,
							TicketFlightSegmentsActivity.class));
					// Finishing removes the notice from the back stack, so going back from the
					// next screen does not return here.
					finish();
				} else {
					makeToast(R.string.checkin_protocal_alert);
				}
			}
		});
		root.addView(next);
		setContentView(root);
		showHeaderTitle(R.string.checkin_protocal_title);
		showTopLeftButton(R.drawable.back_btn_bg);
	}
}
