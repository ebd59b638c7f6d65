/*
 * Shows the passenger's details and the flight segments found at login, lets the user pick one
 * segment, and then either loads that segment's seat map or cancels its check-in. onCreate fills
 * the screen from the shared CheckinModel, and the segment checkboxes record the chosen box in
 * lastCheckedSegment. nextClick reads the segment id from that box's tag and runs one of two
 * AsyncWorkers. Each worker's callback opens the next screen with NEXT_REQUEST_CODE, and
 * onActivityResult closes this screen when that screen reports success.
 */
package cn.com.ixdato.travel.modules.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;
import cn.com.ixdato.travel.modules.checkin.FlightCabin;
import cn.com.ixdato.travel.modules.checkin.Passager;
import cn.com.ixdato.travel.modules.checkin.TicketFlightSegment;
import cn.com.ixdato.travel.modules.checkin.service.CheckinService;
import cn.com.ixdato.travel.modules.checkin.service.CheckinServiceImpl;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

import java.util.List;

public class TicketFlightSegmentsActivity extends TravelBaseActivity {
	/**
	 * Both next screens are started with this code, so onActivityResult treats a result from
	 * either one the same way.
	 */
	private final int NEXT_REQUEST_CODE = 1;
	/**
	 * Shared state from earlier steps: it supplies the cancel flag, the passenger and the segment
	 * list, and it receives the fetched cabin.
	 */
	private CheckinModel model = CheckinModel.getInstance();
	private Passager passager;
	private TextView nameValue;
	private TextView telValue;
	private TextView idNumValue;
	private List<TicketFlightSegment> ticketFlightSegments;
	private LinearLayout segmentContainer;
	private LayoutInflater inflater;
	private CheckBox lastCheckedSegment;
	private TextView cabinClassValue;
	private TextView ticketNumValue;
	private TextView seatValue;
	private TextView bookingNumValue;
	private RadioButton cancelCheckinRadioBtn;
	/**
	 * Fixed in onCreate; it decides which worker nextClick runs.
	 */
	private boolean forCancel;
	private CheckinService checkinService = new CheckinServiceImpl();
	/**
	 * Written by nextClick before a worker is queued; both workers' execute methods read it.
	 */
	private String segmentId;
	private FlightCabin flightCabin;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.ticket_flight_segment_layout);
		showHeaderTitle(R.string.flight_check_in);
		showTopLeftButton(R.drawable.back_btn_bg);

		this.forCancel = model.isForCancel();
		this.cancelCheckinRadioBtn = (RadioButton) this.findViewById(R.id.cancel_check_in_btn);

		// The radio button only reflects the mode; nothing here reads its state back.
		if (forCancel)
			this.cancelCheckinRadioBtn.setChecked(true);

		passager = model.getPassager();
		nameValue = (TextView) findViewById(R.id.name_value);
		nameValue.setText(passager.getName());

		telValue = (TextView) findViewById(R.id.tel_value);
		telValue.setText(passager.getPhoneNum());

		idNumValue = (TextView) findViewById(R.id.certificate_code_value);
		idNumValue.setText(passager.getIdNumber());

		ticketFlightSegments = model.getTicketFlightSegments();
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		segmentContainer = (LinearLayout) findViewById(R.id.segment_layout);

		// Cabin class, ticket, seat and booking number come only from the first segment; the list
		// must hold at least one segment or get(0) throws.
		TicketFlightSegment ticketFlightSegment = ticketFlightSegments.get(0);
		cabinClassValue = (TextView) findViewById(R.id.cabin_class_value);
		String cabinClass = ticketFlightSegment.getCabinClass();
		// An empty or missing value leaves the layout's default text in place, and the same holds
		// for the fields below.
		if (StringUtils.isNotEmpty(cabinClass))
			cabinClassValue.setText(cabinClass);
		ticketNumValue = (TextView) findViewById(R.id.ticket_num_value);
		String ticketNum = ticketFlightSegment.getTicketNum();
		if (StringUtils.isNotEmpty(ticketNum))
			ticketNumValue.setText(ticketNum);

		seatValue = (TextView) findViewById(R.id.seat_value);
		String seat = ticketFlightSegment.getSeat();
		if (StringUtils.isNotEmpty(seat))
			seatValue.setText(seat);

		bookingNumValue = (TextView) findViewById(R.id.booking_num_value);
		String bookingNum = ticketFlightSegment.getBookingNum();
		if (StringUtils.isNotEmpty(bookingNum))
			bookingNumValue.setText(bookingNum);

		for (int i = 0; i < ticketFlightSegments.size(); i++) {
			TicketFlightSegment segment = ticketFlightSegments.get(i);
			// Inflated without a parent and then added, so each segment row becomes a child of
			// segmentContainer in list order.
			View view = this.inflater.inflate(R.layout.flight_segment_layout,
					null);
			this.segmentContainer.addView(view);

			TextView flightValue = (TextView) view
					.findViewById(R.id.origin_and_destination_value);
			String origin = segment.getOrigin();
			String destination = segment.getDestination();
			// The route text is set only when both origin and destination are present; with either
			// missing the row keeps its default text.
			if (StringUtils.isNotEmpty(destination)
					&& StringUtils.isNotEmpty(origin))
				flightValue.setText(this.getString(
						R.string.origin_and_destination, origin, destination));
			TextView flightNumValue = (TextView) view
					.findViewById(R.id.flight_num_value);
			String flightNum = segment.getFlightNum();
			if (StringUtils.isNotEmpty(flightNum))
				flightNumValue.setText(flightNum);

			TextView dateValue = (TextView) view.findViewById(R.id.date_value);
			String date = segment.getTakeOffTime();
			if (StringUtils.isNotEmpty(date))
				dateValue.setText(date);

			CheckBox checkbox = (CheckBox) view
					.findViewById(R.id.segment_checkbox);

			// Each checkbox tag holds its segment, which is how nextClick finds the segment id; the
			// box checked last is the one nextClick reads. The first segment is preselected.
			checkbox.setTag(segment);
			// The listener is attached before setChecked(true) so that preselecting the first box
			// already stores it in lastCheckedSegment; in the other order, nextClick would find no
			// box if the user never tapped one.
			checkbox.setOnCheckedChangeListener(onSegmentCheckedListener);
			if (i == 0) {
				checkbox.setChecked(true);

				segment.setSelected(true);

				// The selected state on the row's text views marks the preselected row visually.
				flightValue.setSelected(true);
				flightNumValue.setSelected(true);
				dateValue.setSelected(true);

				// With a single segment the box cannot be tapped, so it cannot be unchecked.
				if (ticketFlightSegments.size() == 1)
					checkbox.setClickable(false);
			}

		}
	}

	private CompoundButton.OnCheckedChangeListener onSegmentCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
			// Only check events update the field, so unchecking a box does not clear it.
			if (isChecked)
				lastCheckedSegment = (CheckBox) checkbox;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A success from the next screen is passed back up and this screen closes, so a finished
		// flow unwinds; any other result leaves this screen open for another choice.
		if (requestCode == NEXT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
	}

	public void forwardClick(View view) {
		// Finishing without setResult gives the caller Android's default RESULT_CANCELED.
		finish();
	}

	public void nextClick(View view) {
		// The tag set in onCreate is the TicketFlightSegment, so its id becomes the segmentId that
		// the chosen worker sends.
		this.segmentId = ((TicketFlightSegment) lastCheckedSegment.getTag())
				.getId();
		LogUtils.d("test", "segmentId:" + this.segmentId);
		if (forCancel)
			this.executeTask(performCancelCheckinWorker);
		else
			this.executeTask(fetchFlightCabinWorker);
	}

	/**
	 * Fetches the chosen segment's cabin layout, keeps the result that execute returns, stores it
	 * in the shared model and then opens seat selection.
	 */
	private AsyncWorker<FlightCabin> fetchFlightCabinWorker = new AsyncWorker<FlightCabin>() {

		@Override
		public FlightCabin execute() throws Exception {
			return checkinService.fetchFlightCabin(segmentId);
		}

		@Override
		public void callback(FlightCabin flightCabin) throws Exception {
			TicketFlightSegmentsActivity.this.flightCabin = flightCabin;
			TicketFlightSegmentsActivity.this.model
					.setCabin(TicketFlightSegmentsActivity.this.flightCabin);
			TicketFlightSegmentsActivity.this
					.startActivityForResult(
							new Intent(TicketFlightSegmentsActivity.this,
									SelectSeatActivity.class),
							NEXT_REQUEST_CODE);
		}

	};

	/**
	 * Cancels check-in for the chosen segment; execute returns nothing, and callback then opens
	 * the confirmation screen.
	 */
	private AsyncWorker<Void> performCancelCheckinWorker = new AsyncWorker<Void>() {

		@Override
		public Void execute() throws Exception {
			checkinService.performCancelCheckin(segmentId);
			return null;
		}

		@Override
		public void callback(Void result) throws Exception {
			TicketFlightSegmentsActivity.this
					.startActivityForResult(
							new Intent(TicketFlightSegmentsActivity.this,
									ConfirmCheckinInfoActivity.class),
							NEXT_REQUEST_CODE);
		}

	};
}
