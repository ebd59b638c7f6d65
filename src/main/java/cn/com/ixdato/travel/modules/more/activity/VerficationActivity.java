/*
 * Base screen for forms that send an SMS verification code to a phone number. sendVerfication
 * checks the phone with checkTel, sends the code in a background worker and starts a countdown on
 * a Timer. Each tick posts to the Handler, which updates the button label on the main thread or,
 * at zero, calls cancelTimer to reset it. Subclasses must assign telField and verficationBtn
 * before any of these run.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.more.service.MemberService;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel.utils.IportUtils;
import cn.com.ixdato.travel.widgets.ClearEditText;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VerficationActivity extends TravelBaseActivity {
	protected ClearEditText telField;
	protected Button verficationBtn;
	private Timer timer;
	protected MemberService memberService = new MemberServiceImpl();
	private final int TIMES_UP_TASK = 1;
	private final int REDUCE_TIME_TASK = 2;
	/**
	 * Seconds left in the countdown. It is decremented on the timer thread and reset to 60 only by
	 * cancelTimer, and only when a timer existed.
	 */
	private int remainSeconds = 60;
	protected String tel;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TIMES_UP_TASK) {
				cancelTimer();
			} else {
				// The first label after a start shows 59, because run decrements before posting.
				verficationBtn.setText(getString(R.string.resend_verfication_code, remainSeconds));
			}
		};
	};

	
	protected void startTimer() {
		cancelTimer();
		timer = new Timer();
		// Counts down once per second and updates the button on the main thread
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The first run fires at once with delay 0, so ticks at 0 s…58 s show 59…1 and the
				// tick at 59 s reaches 0 and resets the button.
				remainSeconds--;
				if (remainSeconds == 0) {
					handler.sendEmptyMessage(TIMES_UP_TASK);
				} else {
					handler.sendEmptyMessage(REDUCE_TIME_TASK);
				}
			}
		}, 0, 1000);
	}
	
	/**
	 * Called from startTimer, the handler and onDestroy. It always restores the button label and
	 * enables it, even when no timer was running.
	 */
	protected void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			remainSeconds = 60;
		}
		verficationBtn.setText(getString(R.string.send_msg));
		verficationBtn.setEnabled(true);
	}
	
	private AsyncWorker<Void> sendVerficationCodeWorker = new AsyncWorker<Void>() {
		@Override
		public Void execute() throws Exception {
			memberService.sendVerficationCode(tel, VerficationActivity.this);
			return null;
		}

		@Override
		public void callback(Void result) throws Exception {
		}
	};
	public void sendVerfication(View view) {
		if (!checkTel()) {
			return ;
		}
		executeTask(sendVerficationCodeWorker);
		startTimer();
		// After startTimer(), whose cancelTimer() enables the button again.
		verficationBtn.setEnabled(false);
	}
	
	/**
	 * Stores the field text in tel, which subclasses then send. It returns false after a toast for
	 * empty or badly formatted input.
	 */
	protected boolean checkTel() {
		boolean isValidate = false;
		tel = telField.getText().toString();
		if (StringUtils.isEmpty(tel)) {
			makeToast(R.string.tel_alert);
		} else if (!IportUtils.validateTel(tel)) {
			makeToast(R.string.tel_validate_alert);
		} else {
			isValidate = true;
		}
		return isValidate;
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no more ticks are posted to the handler after destruction.
		cancelTimer();
		super.onDestroy();
	}
	
	
}
