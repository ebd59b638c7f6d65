/*
 * Shows a read-only summary of the passenger and flight segment, taken from the shared check-in
 * model, in one of three modes. In cancel mode, the model's first ticket segment is shown with the
 * cancel button. In normal mode, the cabin's segment and chosen seat are shown with the check-in
 * button. In result-detail mode, the check-in controls are swapped for the boarding image. The
 * buttons end the screen either with RESULT_OK, which also closes the launching seat screen, or
 * with no result set, which leaves it open.
 */
package cn.com.ixdato.travel.modules.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;
import cn.com.ixdato.travel.modules.checkin.Passager;
import cn.com.ixdato.travel.modules.checkin.Seat;
import cn.com.ixdato.travel.modules.checkin.TicketFlightSegment;

import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.utils.StringUtils;

public class ConfirmCheckinInfoActivity extends TravelBaseActivity {
	
	/**
	 * Intent extra that turns on result-detail mode. When it is absent, getBooleanExtra returns
	 * false, so the screen opens in normal check-in mode.
	 */
	public static final String RESULT_DETAIL_KEY = "detail";
	
	private TextView nameValue;
	private TextView certificateCodeValue;
	private TextView telValue;
	private TextView flightValue;
	private TextView flightNumValue;
	private TextView startOffTimeValue;
	private TextView cabinValue;
	private TextView ticketNumValue;
	private TextView seatValue;
	private RadioButton cancelCheckinRadioBtn;
	
	private View boardingCodeView;
	private AsyncImageView boardingImageView;
	
	private View cancelBtnLayout;
	private View checkinBtnLayout;
	private View checkinGroup;
	private View infoAlertView;
	
	private CheckinModel model = CheckinModel.getInstance();
	
	private boolean resultDetail;
	private boolean forCancel;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.confirm_info_layout);
		showHeaderTitle(R.string.flight_check_in);
		showTopLeftButton(R.drawable.back_btn_bg);
		
		// Read before the views are set up, because the non-cancel branch below uses it to choose
		// which panels are visible.
		resultDetail = getIntent().getBooleanExtra(RESULT_DETAIL_KEY, false);
		checkinGroup = findViewById(R.id.checkin_group);
		infoAlertView = findViewById(R.id.info_alert);
		
		boardingCodeView = findViewById(R.id.boarding_img_layout);
		boardingImageView = (AsyncImageView) findViewById(R.id.boarding_img);
		
		Passager passager = model.getPassager();
		nameValue = (TextView)findViewById(R.id.name_value);
		nameValue.setText(passager.getName());
		certificateCodeValue = (TextView)findViewById(R.id.identification_num_value);
		certificateCodeValue.setText(passager.getIdNumber());
		telValue = (TextView)findViewById(R.id.tel_value);
		telValue.setText(passager.getPhoneNum());
		
		// Cancel mode comes from the shared model rather than the intent, so whoever opens this
		// screen must set it on the model first.
		forCancel = model.isForCancel();
		cancelCheckinRadioBtn = (RadioButton) findViewById(R.id.cancel_check_in_btn);
		cancelBtnLayout = findViewById(R.id.cancel_checkin_btn_layout);
		checkinBtnLayout = findViewById(R.id.checkin_btn_layout);
		
		TicketFlightSegment segment;
		
		if(forCancel){
			// The cancel flow shows only the first ticket segment, so the model's segment list
			// must hold at least one element. The seat row is left unfilled in this branch.
			segment = (TicketFlightSegment) model.getTicketFlightSegments().get(0);
			cancelCheckinRadioBtn.setChecked(true);
			cancelBtnLayout.setVisibility(View.VISIBLE);
			checkinBtnLayout.setVisibility(View.GONE);
		} else {
			// Normal check-in reads the segment through the chosen cabin, and reads the seat that
			// SelectSeatActivity stored in the model before it launched this screen.
			segment = model.getCabin().getSegment();
			Seat seat = model.getSeat();
			seatValue = (TextView)findViewById(R.id.seat_value);
			seatValue.setText(seat.getName());
			
			if(resultDetail){
				checkinGroup.setVisibility(View.GONE);
				infoAlertView.setVisibility(View.GONE);
				checkinBtnLayout.setVisibility(View.GONE);
				boardingCodeView.setVisibility(View.VISIBLE);
				// The boarding image URL comes from the segment, while ShowBoardingActivity uses
				// the model's boarding URL instead.
				boardingImageView.loadImage(segment.getBoardingImageUrl());
				
				showHeaderTitle(R.string.my_checkin);
			} else {
				infoAlertView.setVisibility(View.VISIBLE);
				boardingCodeView.setVisibility(View.GONE);
				cancelBtnLayout.setVisibility(View.GONE);
				checkinBtnLayout.setVisibility(View.VISIBLE);
			}
		}
		
		flightValue = (TextView)findViewById(R.id.flight_value);
		String origin = segment.getOrigin();
		String destination = segment.getDestination();
		// The route text is written only when both ends are non-empty. Otherwise the view keeps
		// its layout text.
		if(StringUtils.isNotEmpty(destination) && StringUtils.isNotEmpty(origin)){
			String flightValueStr = getString(R.string.origin_and_destination, origin, destination);
			flightValue.setText(flightValueStr);
		}
		flightNumValue = (TextView)findViewById(R.id.flight_num_value);
		String flightNum = segment.getFlightNum();
		if(StringUtils.isNotEmpty(flightNum)){
			flightNumValue.setText(flightNum);
		}
		startOffTimeValue = (TextView)findViewById(R.id.start_off_time_value);
		String date = segment.getTakeOffTime();
		if(StringUtils.isNotEmpty(date)){
			startOffTimeValue.setText(date);
		}
		cabinValue = (TextView)findViewById(R.id.position_value);
		String cabin = segment.getCabinClass();
		// Unlike the other fields, the cabin class is set with no emptiness check.
		cabinValue.setText(cabin);
		ticketNumValue = (TextView)findViewById(R.id.ticket_num_value);
		String ticketNum = segment.getTicketNum();
		if(StringUtils.isNotEmpty(ticketNum)){
			ticketNumValue.setText(ticketNum);
		}
		
	}

	@Override
	public void onTopLeftClick(View view) {
		// RESULT_OK makes SelectSeatActivity's onActivityResult finish it too, so back returns
		// past the seat picker.
		setResult(RESULT_OK);
		super.onTopLeftClick(view);
	}
	
	/**
	 * Finishes with no result set, so the caller gets the default cancelled result and the seat
	 * screen stays open.
	 */
	public void forwardClick(View view){
		finish();
	}
	
	/**
	 * The result is set and the success screen started before finish, so the caller closes and the
	 * user lands on the success screen.
	 */
	public void cancelCheckinClick(View view){
		setResult(RESULT_OK);
		startActivity(new Intent(this, CheckinSuccessActivity.class));
		finish();
	}
	
	/**
	 * ShowBoardingActivity reads the boarding URL from the shared model, which the seat screen's
	 * check-in callback filled.
	 */
	public void downloadBoardingClick(View view){
		setResult(RESULT_OK);
		startActivity(new Intent(this, ShowBoardingActivity.class));
		finish();
	}
	
}
