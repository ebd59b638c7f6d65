/*
 * Lets the passenger pick a seat for the cabin held in the shared check-in model and then performs
 * the check-in. In onCreate, the header fields come from the model's passenger and segment, and
 * fillSeats turns the cabin's groups into side-by-side columns: seat columns of tappable cells,
 * and aisle strips with arrows at emergency rows. Tapping an enabled seat records it and enables
 * the next button. Confirming the alert runs the check-in worker, whose callback stores the result
 * in the model and opens the confirmation screen for a result. An OK result from that screen
 * closes this one as well.
 */
package cn.com.ixdato.travel.modules.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;
import cn.com.ixdato.travel.modules.checkin.FlightCabin;
import cn.com.ixdato.travel.modules.checkin.Group;
import cn.com.ixdato.travel.modules.checkin.Passager;
import cn.com.ixdato.travel.modules.checkin.Seat;
import cn.com.ixdato.travel.modules.checkin.TicketFlightSegment;
import cn.com.ixdato.travel.modules.checkin.service.CheckinService;
import cn.com.ixdato.travel.modules.checkin.service.CheckinServiceImpl;
import cn.com.ixdato.travel.utils.AlertUtils;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.log.LogUtils;

import java.util.List;

public class SelectSeatActivity extends TravelBaseActivity {

	private TextView nameValue;
	private TextView flightValue;
	private TextView flightNumValue;
	private TextView dateValue;
	private TextView cabinValue;
	private TextView seatValue;
	
	private LinearLayout groupContainer;
	
	private FlightCabin flightCabin;
	
	private LayoutInflater inflater;
	
	private Seat selectedSeat;
	
	private View nextBtn;
	
	private View lastSelectedView;
	
	/**
	 * Request code for the confirmation screen, checked in onActivityResult so that only its OK
	 * result closes this screen.
	 */
	private final int NEXT_REQUEST_CODE = 1;
	
	private CheckinModel model = CheckinModel.getInstance();
	
	/**
	 * Reassigned by fillSeats to the seat list of each column it builds, so after layout it holds
	 * the last non-empty column.
	 */
	List<Seat> seats = null;
	
	/**
	 * Holds the most recently inflated seat cell while fillSeats is running.
	 */
	View seatCell = null;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.select_seat);
		showHeaderTitle(R.string.flight_check_in);
		showTopLeftButton(R.drawable.back_btn_bg);
		
		Passager passager = model.getPassager();
		nameValue = (TextView) findViewById(R.id.name_value);
		nameValue.setText(passager.getName());
		
		flightCabin = model.getCabin();
		
		TicketFlightSegment segment = flightCabin.getSegment();
		flightValue = (TextView) findViewById(R.id.origin_and_destination_value);
		flightValue.setText(getString(R.string.origin_and_destination, segment.getOrigin(), segment.getDestination()));
		
		flightNumValue = (TextView) findViewById(R.id.flight_num_value);
		flightNumValue.setText(segment.getFlightNum());
		
		dateValue = (TextView) findViewById(R.id.date_value);
		dateValue.setText(segment.getTakeOffTime());
		
		cabinValue = (TextView) findViewById(R.id.cabin_value);
		cabinValue.setText(segment.getCabinClass());
		
		seatValue = (TextView) findViewById(R.id.seat_value);
		groupContainer = (LinearLayout) findViewById(R.id.seat_layout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		nextBtn = findViewById(R.id.next_btn);
		
		fillSeats();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == NEXT_REQUEST_CODE && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Finishes without setting a result, so the caller receives the default cancelled result.
	 */
	public void forwardClick(View view){
		finish();
	}
	
	
	private CheckinService checkinService = new CheckinServiceImpl();
	
	/**
	 * The seat id is read when execute runs, so selectedSeat must already be set, which the seat
	 * click listener does. The string execute returns is the value passed to callback.
	 */
	private AsyncWorker<String> checkinWorker = new AsyncWorker<String>() {

		@Override
		public String execute() throws Exception {
			
			return checkinService.checkin((String) selectedSeat.getId());
		}

		@Override
		public void callback(String boardingUrl) throws Exception {
			
			// The model is updated before the confirmation screen starts, because that screen
			// reads the seat in onCreate and the boarding screen later reads the URL.
			model.setBoardingUrl(boardingUrl);
			model.setSeat(selectedSeat);
			model.setCheckinFinished(true);
			
			startActivityForResult(new Intent(SelectSeatActivity.this, 
					ConfirmCheckinInfoActivity.class), NEXT_REQUEST_CODE);
			
		}
		
	};
	
	private AlertUtils.AlertListener confirmSeatListener = new AlertUtils.AlertListener() {
		
		@Override
		public void confirmClick() {
			// Check-in is started only from the alert's confirm button, not directly from
			// nextClick.
			executeTask(checkinWorker);
		}
	};
	
	/**
	 * The alert text includes the chosen seat's name, so this relies on a seat having been tapped
	 * first.
	 */
	public void nextClick(View view){
		
		AlertUtils.alert(SelectSeatActivity.this, getString(R.string.confirm_seat_title), 
				getString(R.string.confirm_seat_msg, selectedSeat.getName() ), confirmSeatListener, true);
		
		
		
	}
	
	/**
	 * Builds an aisle strip with an arrow at each emergency row. Each top offset is half a seat
	 * height minus half the arrow height, plus one seat height for every row before the matching
	 * row. Example: seat height 40 including margin, half arrow 10, match at index 2 gives 40/2 -
	 * 10 + 2*40 = 90. A row matching no seat adds the full column height.
	 */
	private RelativeLayout getAisleView(boolean isSmall, List<String> emergencyChannels, List<Seat> seats){
		// Inflated with no parent, so the layout params set below control how the strip sits in
		// the row.
		RelativeLayout aisleLayout = (RelativeLayout) inflater.inflate(R.layout.aisle_layout, null);
		// The top margin is added to each seat height below, so each step of the arrow offset
		// spans one cell plus its gap.
		int seatMarginTop = (int) getResources().getDimension(R.dimen.seat_margin_top);
		// Zero width with weight 1, the same as the seat columns' params, so the aisle gets an
		// equal share of the row width.
		LinearLayout.LayoutParams aisleLp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);
		aisleLp.setMargins(0, seatMarginTop, 0, 0);
		aisleLayout.setLayoutParams(aisleLp);
		
		int emergencyMargin = 0;
		
		int seatHeight = 0;
		
		View middleArrow = null;
		
		// The small variant is chosen when the cabin has more than one aisle, to match the small
		// seat cells.
		if(isSmall){
			seatHeight = (int) getResources().getDimension(R.dimen.seat_height_small) + seatMarginTop;
			emergencyMargin += seatHeight / 2 - (int) getResources().getDimension(R.dimen.emergency_half_height_small);
			middleArrow = inflater.inflate(R.layout.aisle_middle_small, null);
		} else {
			seatHeight = (int) getResources().getDimension(R.dimen.seat_height) + seatMarginTop;
			emergencyMargin += seatHeight / 2 - (int) getResources().getDimension(R.dimen.emergency_half_height);
			middleArrow = inflater.inflate(R.layout.aisle_middle, null);
		}
		
		LogUtils.d("test", "seatheight:" + seatHeight);
		
		// Kept so that every emergency row restarts its offset from the first-row position instead
		// of adding to the previous row's offset.
		int baseMargin = emergencyMargin;
		for(String emergency : emergencyChannels){
			emergencyMargin = baseMargin;
			for(int k = 0; k < seats.size(); k++){
				Seat seat = seats.get(k);
				// Rows are matched by comparing the seat's row label with the emergency row text,
				// scanning the first column from the top.
				if(seat.getPointY().equals(emergency)){
					break;
				} else {
					emergencyMargin += seatHeight;
				}
			}
			
			LogUtils.d("test", "emergencymargin:" + emergencyMargin);
			
			// A view can have only one parent, so the first arrow uses the view inflated above and
			// each later emergency row gets a freshly inflated one. For example, two emergency
			// rows produce two arrow views.
			if(middleArrow.getParent() != null){
				middleArrow = inflater.inflate(isSmall ? R.layout.aisle_middle_small : R.layout.aisle_middle, null);
			}
			
			RelativeLayout.LayoutParams emergencyLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			emergencyLp.setMargins(0, emergencyMargin, 0, 0);
			// Each arrow is centred across the strip, and only its top margin varies.
			emergencyLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			middleArrow.setLayoutParams(emergencyLp);
			
			aisleLayout.addView(middleArrow, emergencyLp);
		}
		
		return aisleLayout;
	}
	
	/**
	 * Counts the groups marked as aisles, and returns 0 for an empty list. The count decides
	 * whether small or normal layouts are used.
	 */
	private int getAisleNum(List<Group> groups){
		int aisleNum = 0;
		for(Group group : groups){
			if(group.isAisle()){
				++aisleNum;
			}
		}
		return aisleNum;
	}
	
	private void fillSeats(){
		List<String> emergencyChannels = flightCabin.getEmergencyChannels();
		
		List<Group> groups = flightCabin.getGroups();
		// With no groups, the seat area is left empty and no aisle strips are built.
		if(groups == null || groups.size() == 0){
			return;
		}
		LinearLayout.LayoutParams groupLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// For example, groups of seats, aisle, seats, aisle, seats give a count of 2, so both the
		// aisle strips and the seat cells use their small layouts.
		int aisleNum = getAisleNum(groups);
		
		// Every aisle strip lines its arrows up with the rows of the first group's seats.
		List<Seat> firstGroup = groups.get(0).getSeats();
		
		for(Group group : groups){
			if(group.isAisle()){
				if(aisleNum > 1){
					groupContainer.addView(getAisleView(true, emergencyChannels, firstGroup));
				} else {
					groupContainer.addView(getAisleView(false, emergencyChannels, firstGroup));
				}
				continue;
			}
			
			seats = group.getSeats();
			// Groups with no seats add no column, so they take no width in the row.
			if(seats == null || seats.size() == 0){
				continue;
			}
			LinearLayout seatContainer = new LinearLayout(this);
			seatContainer.setOrientation(LinearLayout.VERTICAL);
			seatContainer.setLayoutParams(groupLp);
			seatContainer.setPadding(3, 3, 3, 3);
						
			for(Seat seat : seats){
				if(aisleNum > 1){
					seatCell = inflater.inflate(R.layout.seat_cell_small_layout, null);
				} else {
					seatCell = inflater.inflate(R.layout.seat_cell_layout, null);
				}
				seatCell.setLayoutParams(cellLp);
				
				TextView seatNum = (TextView) seatCell.findViewById(R.id.seat_num);
				// The cell label is the row followed by the column, so row 12 and column A give
				// 12A, the same form the listener writes to the seat field.
				seatNum.setText(seat.getPointY() + seat.getPointX());
				
				ImageView seatIcon = (ImageView) seatCell.findViewById(R.id.seat_icon);
				
				// Disabled seats get no tag or listener, so they cannot be chosen. Enabled seats
				// carry their Seat in the tag for the click listener.
				if(seat.isDisabled()){
					seatIcon.setEnabled(false);
				} else {
					seatIcon.setEnabled(true);
					seatIcon.setTag(seat);
					seatIcon.setOnClickListener(onSeatClickListener);
				}
				
				seatContainer.addView(seatCell);
			}
			groupContainer.addView(seatContainer);
		}  
	}
	
	private OnClickListener onSeatClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the last tapped view is tracked, so clearing its highlight keeps a single seat
			// cell highlighted at a time.
			if(lastSelectedView != null){
				lastSelectedView.setSelected(false);
			}
			// The next button is enabled on the first seat tap, and nextClick needs selectedSeat
			// to be set.
			nextBtn.setEnabled(true);
			Seat seat = (Seat) v.getTag();
			seat.setSelected(true);
			v.setSelected(true);
			lastSelectedView = v; 
			selectedSeat = seat;
			seatValue.setText(new StringBuilder().append(seat.getPointY()).append(seat.getPointX()).toString());
		}
	};
	
}
