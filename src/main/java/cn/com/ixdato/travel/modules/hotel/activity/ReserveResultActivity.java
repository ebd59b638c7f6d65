/*
 * Shows a reservation from the shared HotelModel, either as the confirmation after booking
 * (isReserve extra true) or as a detail view with edit and delete buttons. Every field is filled
 * once in onCreate from the reservation captured when the activity is built. Edit opens
 * ReserveActivity in edit mode, which reads the same model reservation, and delete sends the
 * static id to HotelService in the background and closes the screen on success.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.HotelModel;
import cn.com.ixdato.travel.modules.hotel.HotelReservation;
import cn.com.ixdato.travel.modules.hotel.Room;
import cn.com.ixdato.travel.modules.hotel.service.HotelService;
import cn.com.ixdato.travel.modules.hotel.service.HotelServiceImpl;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

import com.syledex.android.mvc.AsyncWorker;

/**
 * ClassName: ReserveResultActivity. <br/>
 */
public class ReserveResultActivity extends TravelBaseActivity {
    private TextView reservationNumValue;
    private TextView hotelNameValue;
    private TextView roomNameValue;
    private TextView roomQuantityValue;
    private TextView priceValue;
    private TextView arriveDateValue;
    private TextView departureDateValue;
    private TextView liverValue;
    private TextView contacterValue;
    private TextView contacterTelValue;
    private TextView arriveTimeValue;
    private HotelModel model = HotelModel.getInstance();
    /**
     * Read when the activity object is built, so a reservation the model gets later is not seen by
     * this instance.
     */
    private HotelReservation reservation = model.getReservation();
    private boolean isReserveResult = false;
    private HotelService hotelService = new HotelServiceImpl();
    private View reservationResultView;
    private View editBtnView;

    /**
     * ReserveActivity sets this after a booking succeeds; the delete worker sends this value, not
     * the reservation's own id.
     */
    public static  int id;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.reserve_result_layout);
        showHeaderTitle(R.string.book_room_title);
        showTopLeftButton(R.drawable.back_btn_bg);
        isReserveResult = getIntent().getBooleanExtra("isReserve", false);

        reservationResultView = findViewById(R.id.reserve_result_view);
        editBtnView = findViewById(R.id.edit_reserve_btn_view);

        // Result mode uses the result background and hides the edit and delete buttons; detail
        // mode shows them.
        if (isReserveResult) {
            reservationResultView.setBackgroundResource(R.drawable.reserve_result_bg);
            editBtnView.setVisibility(View.GONE);
        } else {
            reservationResultView.setBackgroundResource(R.drawable.reserve_detail_bg);
            editBtnView.setVisibility(View.VISIBLE);
        }

        reservationNumValue = (TextView) findViewById(R.id.reserve_num_value);
        hotelNameValue = (TextView) findViewById(R.id.hotel_name_value);
        roomNameValue = (TextView) findViewById(R.id.room_name_value);
        roomQuantityValue = (TextView) findViewById(R.id.room_num_value);
        arriveDateValue = (TextView) findViewById(R.id.arrive_date_value);
        departureDateValue = (TextView) findViewById(R.id.leave_date_value);
        priceValue = (TextView) findViewById(R.id.reserve_pay_value);

        liverValue = (TextView) findViewById(R.id.liver_value);
        contacterValue = (TextView) findViewById(R.id.hotel_contacter_value);
        contacterTelValue = (TextView) findViewById(R.id.hotel_contacter_tel_value);
        arriveTimeValue = (TextView) findViewById(R.id.reserve_value);

        reservationNumValue.setText(getString(R.string.hotel_reserve_result, reservation.getReservationNum()));
        Hotel hotel = reservation.getHotel();
        hotelNameValue.setText(hotel.getName());

        arriveDateValue.setText(reservation.getArriveDate());
        departureDateValue.setText(reservation.getDepartureDate());

        Room room = reservation.getRoom();
        roomNameValue.setText(room.getName());
        roomQuantityValue.setText(getString(R.string.hotel_room_num, reservation.getRoomNum()));
        // The stored total carries no currency sign, so one is added for display.
        priceValue.setText("￥" + reservation.getTotalPrice());

        liverValue.setText(reservation.getLiver());
        contacterValue.setText(reservation.getContacter());
        contacterTelValue.setText(reservation.getContacterTel());
        arriveTimeValue.setText(reservation.getLastArriveTime());

    }

    public void deleteClick(View view) {
        executeTask(deleteReservationWorker);
    }

    /**
     * This screen is not finished, so it stays beneath the edit screen and still shows the values
     * it read in onCreate.
     */
    public void modifyClick(View view) {

        Intent intent = new Intent(this, ReserveActivity.class);
        intent.putExtra("isModify", true);
        startActivity(intent);
    }

    private AsyncWorker<Void> deleteReservationWorker = new AsyncWorker<Void>() {
        @Override
        public Void execute() throws Exception {
            // The reservation's id is logged, while the id sent below is the static field.
            MyLog.i("reservation.getId()"+String.valueOf(reservation.getId()));
            hotelService.deleteReservation(id);
            return null;
        }

        @Override
        public void callback(Void result) throws Exception {
            // The screen closes only after the delete call returns without throwing.
            makeToast(R.string.hotel_delete_success);
            finish();
        }
    };

}
