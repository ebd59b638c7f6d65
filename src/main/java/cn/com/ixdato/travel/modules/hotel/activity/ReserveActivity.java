/*
 * Lets a logged-in member either book a room or edit an existing booking, chosen by the isModify
 * intent extra. Form setup waits for loginSuccessful, which reads the hotel, room and dates from
 * the shared HotelModel singleton when booking, or the stored reservation when editing. The plus
 * and minus buttons and refreshQuaity keep the quantity, the room's bookNum and the price label in
 * step, and the time picker writes the arrival hour and minute into arriveCalendar. On submit the
 * form is validated into the reservation field, which an AsyncWorker sends to HotelService. A new
 * booking then opens ReserveResultActivity, while an edit just closes the screen.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.NeedLoginActivity;
import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.HotelModel;
import cn.com.ixdato.travel.modules.hotel.HotelReservation;
import cn.com.ixdato.travel.modules.hotel.Room;
import cn.com.ixdato.travel.modules.hotel.RoomQueryParam;
import cn.com.ixdato.travel.modules.hotel.service.HotelService;
import cn.com.ixdato.travel.modules.hotel.service.HotelServiceImpl;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.utils.IportUtils;
import cn.com.ixdato.travel.widgets.ClearEditText;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.lang.DateTimeFormat;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

import java.util.Calendar;

/**
 * ClassName: ReserveActivity. <br/>
 * Function: 订房.
 */
public class ReserveActivity extends NeedLoginActivity {

    private ClearEditText liverField;
    private ClearEditText contacterField;
    private ClearEditText contacterTelField;
    private EditText quantityField;
    private View addBtn;
    private View reduceBtn;
    private Button bookBtn;
    private Button arriveTimeValue;
    private TextView hotelNameValue;
    private TextView roomNameValue;
    private TextView roomQuantityValue;
    private TextView priceValue;
    private TextView arriveDateValue;
    private TextView departureDateValue;
    /**
     * Taken from the hotel when booking and parsed from the stored arrival date when editing; the
     * time picker sets its hour and minute, and submit formats it as the last arrival time.
     */
    private Calendar arriveCalendar;
    /**
     * Assigned only in booking mode, where it supplies the departure date on submit.
     */
    private Calendar departureCalendar;
    private HotelModel model = HotelModel.getInstance();
    private Room room;
    private Hotel hotel;
    private HotelService hotelService = new HotelServiceImpl();
    /**
     * Replaced by the model's reservation in edit mode; submit fills it field by field and the
     * workers send it.
     */
    private HotelReservation reservation = new HotelReservation();
    /**
     * Guards loginSuccessful so views are bound and the form is filled once, however often it is
     * called.
     */
    private boolean hasInit = false;
    /**
     * Filled inside queryRemainRoomCountWorker just before the availability query.
     */
    private RoomQueryParam roomParam = new RoomQueryParam();

    /**
     * Shows the picked time zero-padded, so 9 and 5 become 09:05, and copies hour and minute into
     * arriveCalendar for submit.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String hour = String.format("%02d", hourOfDay);
            String min = String.format("%02d", minute);

            arriveTimeValue.setText(getString(R.string.hotel_arrive_time_value, hour + ":" + min));

            arriveCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            arriveCalendar.set(Calendar.MINUTE, minute);

            LogUtils.d("test", DateTimeFormat.formatDateTime(arriveCalendar.getTime()));

        }
    };

    /**
     * Minus stops at 1 and plus stops at room.getRoomCount(). For example, from 3 minus gives 2;
     * with a count of 3, plus from 3 returns with nothing changed.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty or non-numeric quantity field counts as 0.
            int num = parseQuantity();
            // Any other view id leaves num as parsed, so the field is rewritten with that value.
            // From an empty field (0), plus gives 1 and minus returns.
            switch (v.getId()) {
            case R.id.reduce_button:
                num--;

                if (num < 1) {
                    return;
                }

                break;
            case R.id.add_button:
                num++;

                if (num > room.getRoomCount()) {
                    return;
                }
                break;
            }

            refreshQuaity(num);
        }
    };
    /**
     * True when opened from ReserveResultActivity's edit button; read once in onCreate.
     */
    private boolean isModify;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.reserve_hotel_layout);
        showHeaderTitle(R.string.book_room_title);
        showTopLeftButton(R.drawable.back_btn_bg);
        isModify = getIntent().getBooleanExtra("isModify", false);
    }

    /**
     * Binds the views and fills the form in one of two modes. Nothing here runs a second time
     * because hasInit is set at the end.
     */
    @Override
    public void loginSuccessful() {
        if (!hasInit) {
            hotelNameValue = (TextView) findViewById(R.id.hotel_name_value);
            roomNameValue = (TextView) findViewById(R.id.room_name_value);
            roomQuantityValue = (TextView) findViewById(R.id.room_num_value);
            arriveDateValue = (TextView) findViewById(R.id.arrive_date_value);
            departureDateValue = (TextView) findViewById(R.id.leave_date_value);
            priceValue = (TextView) findViewById(R.id.reserve_pay_value);
            liverField = (ClearEditText) findViewById(R.id.liver_field);
            contacterField = (ClearEditText) findViewById(R.id.hotel_contacter_field);
            contacterTelField = (ClearEditText) findViewById(R.id.hotel_contacter_tel_value);
            quantityField = (EditText) findViewById(R.id.number_edit_text);
            reduceBtn = findViewById(R.id.reduce_button);
            reduceBtn.setOnClickListener(onClickListener);
            addBtn = findViewById(R.id.add_button);
            addBtn.setOnClickListener(onClickListener);
            bookBtn = (Button) findViewById(R.id.book_btn);
            arriveTimeValue = (Button) findViewById(R.id.hotel_arrive_time_value);

            if (isModify) {
                reservation = model.getReservation();
                hotel = reservation.getHotel();
                // Keeps the count booked before editing, which the per-room price below is derived
                // from.
                reservation.setOrginRoomNum(reservation.getRoomNum());
                room = reservation.getRoom();
                // Runs in the background, once hotel and room are set. The add button stays
                // disabled until its callback stores the available count and re-enables it.
                executeTask(queryRemainRoomCountWorker, false);
                addBtn.setEnabled(false);
                // Per-room price is the integer total divided by the original count, e.g. 900 for
                // 3 rooms gives 300, which refreshQuaity multiplies by the new count; integer
                // division drops any remainder.
                room.setDiscountPrice(Integer.parseInt(reservation.getTotalPrice()) / reservation.getOrginRoomNum());
                arriveDateValue.setText(reservation.getArriveDate());
                // A new calendar from the stored arrival date, so the time picker has an object to
                // write into in edit mode.
                arriveCalendar = Calendar.getInstance();
                arriveCalendar.setTime(DateTimeFormat.parseDate(reservation.getArriveDate()));

                departureDateValue.setText(reservation.getDepartureDate());
                hotelNameValue.setText(hotel.getName());
                roomNameValue.setText(reservation.getRoom().getName());
                roomQuantityValue.setText(getString(R.string.hotel_room_num, reservation.getRoomNum()));
                quantityField.setText(String.valueOf(reservation.getRoomNum()));
                liverField.setText(reservation.getLiver());
                contacterField.setText(reservation.getContacter());
                contacterTelField.setText(reservation.getContacterTel());
                priceValue.setText(getString(R.string.hotel_price, Integer.parseInt(reservation.getTotalPrice())));

                bookBtn.setText(getString(R.string.hotel_commit_change));

            } else {
                // Booking mode: the hotel, its stay dates and the room come from the model's
                // current selection.
                hotel = model.getHotel();
                arriveCalendar = hotel.getArriveCalendar();
                departureCalendar = hotel.getDepartureCalendar();
                room = model.getRoom();

                hotelNameValue.setText(hotel.getName());
                arriveDateValue.setText(IportUtils.getZhFormatDate(arriveCalendar, this));
                departureDateValue.setText(IportUtils.getZhFormatDate(departureCalendar, this));

                // Contact, phone and guest name are prefilled from the logged-in member and stay
                // editable.
                Member member = helper.getLoginMember();
                contacterField.setText(member.getName());
                contacterTelField.setText(member.getTel());
                liverField.setText(member.getName());

                roomNameValue.setText(room.getName());
                roomQuantityValue.setText(getString(R.string.hotel_room_num, room.getBookNum()));

                quantityField.setText(String.valueOf(room.getBookNum()));

                // Initial total is discount price times bookNum, e.g. 300 for 2 rooms shows 600.
                priceValue.setText(getString(R.string.hotel_price, room.getDiscountPrice() * room.getBookNum()));

            }
            hasInit = true;
        }
    }

    /**
     * Opens the arrival time picker.
     */
    public void chooseArriveTime(View view) {
        showTimePickDialog();
    }

    /**
     * The dialog starts at the device's current hour and minute in 24-hour mode (the last argument
     * true), not at a time already picked.
     */
    private void showTimePickDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        TimePickerDialog dialog = new TimePickerDialog(this, onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);

        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setTitle(R.string.hotel_select_arrive_time_title);
        dialog.show();

    }

    /**
     * Submit handler, routed to the edit or the new-booking path by isModify.
     */
    public void reserveRoom(View view) {
        if (isModify) {
            modifyReservation();
        } else {
            reserveRoom();
        }
    }

    /**
     * Checks guest, contact, phone and arrival time in that order and stops at the first empty one
     * with a toast; values accepted before that stay set on reservation.
     */
    private void modifyReservation() {

        String liverName = liverField.getText().toString();
        if (StringUtils.isEmpty(liverName)) {
            makeToast(R.string.hotel_reserve_liver_alert);
            return;
        } else {
            reservation.setLiver(liverName);
        }

        String contacterName = contacterField.getText().toString();
        if (StringUtils.isEmpty(contacterName)) {
            makeToast(R.string.hotel_reserve_contacter_alert);
            return;
        } else {
            reservation.setContacter(contacterName);
        }

        String contacterTel = contacterTelField.getText().toString();
        if (StringUtils.isEmpty(contacterTel)) {
            makeToast(R.string.hotel_reserve_tel_alert);
            return;
        } else {
            reservation.setContacterTel(contacterTel);
        }

        // The button text only shows that a time was picked; the stored value comes from
        // arriveCalendar.
        String arriveTime = arriveTimeValue.getText().toString();
        if (StringUtils.isEmpty(arriveTime)) {
            makeToast(R.string.hotel_select_arrive_time_title);
            return;
        } else {
            reservation.setLastArriveTime(IportUtils.getFormatDateTime(arriveCalendar));
        }

        // A quantity below 1, including an unparseable one, stops submit with no toast.
        int num = parseQuantity();
        if (num < 1) {
            return;
        }
        room.setBookNum(num);
        reservation.setRoom(room);

        // Dates are written back as stored, since this screen gives no way to change them when
        // editing.
        reservation.setArriveDate(reservation.getArriveDate());
        reservation.setDepartureDate(reservation.getDepartureDate());
        // Everything after the price label's first character is stored as the total price.
        String priceString = priceValue.getText().toString();

        reservation.setTotalPrice(priceString.substring(1, priceString.length()));

        executeTask(modifyReservationWorker);

    }

    /**
     * Same checks as modifyReservation, but dates come from the two calendars and the hotel and
     * reservation are pushed to the model before sending.
     */
    private void reserveRoom() {
        String liverName = liverField.getText().toString();
        if (StringUtils.isEmpty(liverName)) {
            makeToast(R.string.hotel_reserve_liver_alert);
            return;
        } else {
            reservation.setLiver(liverName);
        }

        String contacterName = contacterField.getText().toString();
        if (StringUtils.isEmpty(contacterName)) {
            makeToast(R.string.hotel_reserve_contacter_alert);
            return;
        } else {
            reservation.setContacter(contacterName);
        }

        String contacterTel = contacterTelField.getText().toString();
        if (StringUtils.isEmpty(contacterTel)) {
            makeToast(R.string.hotel_reserve_tel_alert);
            return;
        } else {
            reservation.setContacterTel(contacterTel);
        }

        String arriveTime = arriveTimeValue.getText().toString();
        if (StringUtils.isEmpty(arriveTime)) {
            makeToast(R.string.hotel_select_arrive_time_title);
            return;
        } else {
            reservation.setLastArriveTime(IportUtils.getFormatDateTime(arriveCalendar));
        }

        int num = parseQuantity();
        if (num < 1) {
            return;
        }
        room.setBookNum(num);
        reservation.setRoom(room);

        // Dates are formatted from the calendars here, while edit mode keeps the strings already
        // stored.
        reservation.setArriveDate(IportUtils.getFormateDate(arriveCalendar));
        reservation.setDepartureDate(IportUtils.getFormateDate(departureCalendar));
        String priceString = priceValue.getText().toString();

        reservation.setTotalPrice(priceString.substring(1, priceString.length()));

        // The hotel gets the calendars back so the reservation carries the stay dates with its
        // hotel.
        hotel.setArriveCalendar(arriveCalendar);
        hotel.setDepartureCalendar(departureCalendar);
        reservation.setHotel(hotel);
        // The reply's id is written into the model's reservation, so this one must be there first.
        model.setReservation(reservation);

        executeTask(reserveRoomWorker);

    }

    /**
     * Returns the field as an int, or 0 when it is empty or not numeric, which every caller treats
     * as below the minimum of 1.
     */
    private int parseQuantity() {
        try {
            return Integer.parseInt(quantityField.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps the field, room.bookNum and the price label in step. For example, a discount price of
     * 300 with num 3 shows 900.
     */
    private void refreshQuaity(int num) {
        quantityField.setText(String.valueOf(num));
        room.setBookNum(num);
        priceValue.setText(getString(R.string.hotel_price, room.getDiscountPrice() * num));
    }

    /**
     * Sends the new booking. On success it stores the returned reservation number and room count,
     * republishes the reservation, opens the result screen in result mode, returns RESULT_OK and
     * closes.
     */
    private AsyncWorker<String> reserveRoomWorker = new AsyncWorker<String>() {
        @Override
        public String execute() throws Exception {
            return hotelService.reserveRoom(reservation);
        }

        @Override
        public void callback(String reserveNum) throws Exception {
            reservation.setReservationNum(reserveNum);
            reservation.setRoomNum(room.getBookNum());
            model.setReservation(reservation);
            // ReserveResultActivity sends this static value when deleting.
            ReserveResultActivity.id = reservation.getId();
            ReserveActivity.this.startActivity(new Intent(ReserveActivity.this, ReserveResultActivity.class).putExtra("isReserve", true));
            ReserveActivity.this.setResult(RESULT_OK);
            ReserveActivity.this.finish();
        }
    };

    /**
     * Used only in edit mode: asks for the available count for the stored dates, hotel and room;
     * the callback makes that count the plus button's upper limit.
     */
    private AsyncWorker<Integer> queryRemainRoomCountWorker = new AsyncWorker<Integer>() {
        @Override
        public Integer execute() throws Exception {
            roomParam.setArrivalDate(reservation.getArriveDate());
            roomParam.setDepartureDate(reservation.getDepartureDate());
            roomParam.setHotel(hotel);
            roomParam.setRoom(room);
            return hotelService.queryAvailableRoomCount(roomParam);
        }

        @Override
        public void callback(Integer count) throws Exception {
            room.setRoomCount(count);
            addBtn.setEnabled(true);
        }
    };

    /**
     * The returned string is not used; success shows a toast and closes the screen.
     */
    private AsyncWorker<String> modifyReservationWorker = new AsyncWorker<String>() {

        @Override
        public String execute() throws Exception {
            return hotelService.modifyReservation(reservation);
        }

        @Override
        public void callback(String reserveNum) throws Exception {
            makeToast(R.string.hotel_modify_success);
            finish();
        }

    };

}
