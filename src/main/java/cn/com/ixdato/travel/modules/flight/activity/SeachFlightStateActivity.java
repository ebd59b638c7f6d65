/*
 * Collects flight search criteria and stores them in the shared FlightModel singleton before
 * opening a result screen. The criteria are a direction relative to the current city, an optional
 * airport and airline picked on a list screen, an optional flight code and a date. onCreate wires
 * the views and clears the model's airport and airline. onActivityResult reads the picked value
 * back from that same model to fill the fields. searchClick calls getSearchConditions to turn the
 * fields into a FlightQueryParam stored on the model, then starts the schedule or state result
 * activity according to the isSchedule intent extra.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.flight.DateModel;
import cn.com.ixdato.travel.modules.flight.FlightModel;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;
import cn.com.ixdato.travel.modules.flight.SearchCondition;
import cn.com.ixdato.travel.utils.FlightUtils;
import cn.com.ixdato.travel.widgets.CalendarView;

import com.syledex.core.android.lang.DateTimeFormat;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SeachFlightStateActivity extends TravelBaseActivity implements View.OnClickListener {
    private static final String TAG = SeachFlightStateActivity.class.getName();
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which picker
     * returned.
     */
    private final int AIRPORT_REQUEST = 0x0001;
    private final int AIRLINE_REQUEST = 0x0002;
    private RadioGroup directionGroup;
    private RadioButton startOffBtn;
    private RadioButton arriveBtn;
    private DateSelectorAdapter dateAdapter;
    private String[] weekdays;
    private List<DateModel> dateList = new ArrayList<DateModel>();
    private TextView flightCodeValue;
    private TextView airportValue;
    private TextView airlineNameValue;
    private boolean isSchedule;
    private CalendarView scheduleDateSelector;
    /**
     * Shared singleton: the picker screens and result activities read and write the same instance,
     * so airport, airline and query live here rather than in intents.
     */
    private FlightModel model = FlightModel.getInstance();
    /**
     * Local mirror of the model's airport, set only when the airport picker returns OK and reset
     * to null by either clear action; searchClick uses it for the same-city check.
     */
    private SearchCondition selectedAirport;
    private TextView tv_date;
    Dialog dialog = null;
    private String direction;
    private FlightQueryParam queryParam = new FlightQueryParam();
    public static final String SEARCH_DATA_TYPE_INTENT_KEY = "data_type_key";

    /**
     * Starts empty and is replaced in onCreate by the current city's code from the city code map;
     * searchClick compares it with the chosen airport's abbreviation.
     */
    private String iata = "";
    private ImageView iv_clear_1;
    private ImageView iv_clear_2;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.search_layout2);
        showTopLeftButton(R.drawable.back_btn_bg);
        showHeaderTitle(R.string.search_title);
        iata = (String) FlightUtils.getCityCodeMap().get(helper.getCityId());
        LogUtils.d(TAG, "iata" + iata);
        directionGroup = (RadioGroup) findViewById(R.id.search_direciton_group);
        startOffBtn = (RadioButton) findViewById(R.id.start_off_radio_btn);
        startOffBtn.setText(getString(R.string.start_off, helper.getCurrentCityName()));
        arriveBtn = (RadioButton) findViewById(R.id.arrive_radio_btn);
        arriveBtn.setText(getString(R.string.arrive, helper.getCurrentCityName()));
        // A stored direction of "A" preselects arrival; null or any other value preselects
        // departure, so one button is always checked.
        direction = model.getDirection();
        if (direction != null && direction.equals("A"))
            arriveBtn.setChecked(true);
        else
            startOffBtn.setChecked(true);
        weekdays = getResources().getStringArray(R.array.weekday_array);

        isSchedule = getIntent().getBooleanExtra("isSchedule", false);
        scheduleDateSelector = (CalendarView) findViewById(R.id.schedule_date_selector);
        tv_date = (TextView) findViewById(R.id.tv_date);
        airlineNameValue = (TextView) findViewById(R.id.airline_field);
        flightCodeValue = (TextView) findViewById(R.id.flight_code_field);
        airportValue = (TextView) findViewById(R.id.airport_field);
        airlineNameValue.setOnClickListener(this);
        airportValue.setOnClickListener(this);
        Calendar c = Calendar.getInstance();

        // The picker reports a zero-based month, hence month + 1 with no zero padding: month 2 and
        // day 5 give text ending in "-3-5". The dialog opens on today.
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                tv_date.setText(new StringBuilder().append(year).append("-").append((month + 1)).append("-")
                        .append(dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The field starts as today's date in the same unpadded year-month-day form, so a search
        // works without opening the picker.
        tv_date.setText(new StringBuilder().append(c.get(Calendar.YEAR)).append("-").append((c.get(Calendar.MONTH) + 1))
                .append("-").append((c.get(Calendar.DATE))));
        tv_date.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        iv_clear_1 = (ImageView) findViewById(R.id.iv_clear_1);
        iv_clear_2 = (ImageView) findViewById(R.id.iv_clear_2);

        // Restores the placeholder text, which getSearchConditions treats as "no airport" because
        // it contains the same prefix it checks for.
        iv_clear_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                airportValue.setText("请输入城市搜索");
                iv_clear_1.setVisibility(View.GONE);
                model.setAirport(null);
                selectedAirport = null;
            }
        });
        iv_clear_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                airlineNameValue.setText("");
                iv_clear_2.setVisibility(View.GONE);
                model.setAirline(null);
            }
        });
        // Clears any airport or airline left in the singleton by an earlier visit, so a stale
        // choice cannot reach the query while the fields look empty.
        model.setAirport(null);
        model.setAirline(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates a field; a cancelled picker leaves the current text and model
        // value untouched.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case AIRPORT_REQUEST:
                    selectedAirport = model.getAirport();
                    airportValue.setText(selectedAirport.getCnName());
                    iv_clear_1.setVisibility(View.VISIBLE);
                    break;
                case AIRLINE_REQUEST:
                    airlineNameValue.setText(model.getAirline().getCnName());
                    iv_clear_2.setVisibility(View.VISIBLE);
                    break;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // A fresh query object on each resume, because getSearchConditions sets carrier, flight
        // code and airports only when present, so old values would otherwise carry into the next
        // search.
        queryParam = new FlightQueryParam();
        super.onResume();
    }

    /**
     * Builds HTML with the resource string wrapped in a font tag whose color is the integer value
     * of the orange color resource.
     */
    private void initLabel(TextView labelView, int resourceId) {
        labelView.setText(Html.fromHtml(getString(R.string.you_can_enter) + "<font color="
                + getResources().getColor(R.color.orange) + ">" + getString(resourceId) + "</font>"
                + getString(R.string.consult)));
    }

    private void initScheduleSelector() {
        final Calendar calendar = Calendar.getInstance();
        Calendar mCalendar = SeachFlightStateActivity.createCalendar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), TimeZone.getDefault().getID());
        scheduleDateSelector = (CalendarView) findViewById(R.id.schedule_date_selector);
        scheduleDateSelector.setCurrentDay(mCalendar);
        scheduleDateSelector.setMonth(mCalendar);
    }

    /**
     * Returns the given day at midnight (hour, minute, second and millisecond zeroed) in the named
     * time zone; month is zero-based as in Calendar.
     */
    public static Calendar createCalendar(int year, int month, int day, String timezone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Steps one calendar back one day and then forward twice to build yesterday, today and
     * tomorrow in that order, so position 1 selected below is today.
     */
    private void initDateSelector() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        dateList.add(fillDate(calendar, getString(R.string.yesterday)));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dateList.add(fillDate(calendar, getString(R.string.today)));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dateList.add(fillDate(calendar, getString(R.string.tomorrow)));
        dateAdapter = new DateSelectorAdapter(this, R.layout.flight_state_date_layout, dateList);
        dateAdapter.setSelectedPosition(1);
    }

    /**
     * The weekdays array must already be loaded (onCreate does this) and hold seven entries, since
     * DAY_OF_WEEK runs 1 (Sunday) to 7 and is shifted to index 0 to 6.
     */
    private DateModel fillDate(Calendar calendar, String day) {
        DateModel dateModel = new DateModel();
        String completeDate = DateTimeFormat.formatDate(calendar.getTime());
        dateModel.setCompleteDate(completeDate);
        LogUtils.d(TAG, "date:" + completeDate);
        dateModel.setDay(day);
        String date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Zero-pads to two digits: day 7 becomes "07", and month index 0 becomes "1" then "01".
        if (date.length() < 2)
            date = "0" + date;
        dateModel.setDate(date);
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length() < 2)
            month = "0" + month;
        dateModel.setMonth(month);
        dateModel.setWeekday(weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        return dateModel;
    }

    private AdapterView.OnItemClickListener onStateDateClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
            dateAdapter.setSelectedPosition(position);
            dateAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Fills queryParam from the fields and the model and stores it on the model; searchClick
     * relies on this running before it reads selectedAirport or starts a result screen.
     */
    private void getSearchConditions() {
        String airlineName = airlineNameValue.getText().toString();
        // Carrier is set only when the field has text and the model still holds an airline, so a
        // cleared airline adds no filter.
        if (StringUtils.isNotEmpty(airlineName) && model.getAirline() != null)
            queryParam.setCarrier(model.getAirline().getAbbr());
        String airportName = airportValue.getText().toString();
        // The placeholder text means no airport was chosen, so it is treated as empty.
        if (airportName.contains("请输入"))
            airportName = null;
        int checkedId = directionGroup.getCheckedRadioButtonId();
        // Departing: the chosen airport becomes the destination and the current city's airport the
        // origin. Arriving: the chosen airport becomes the origin and the current city the
        // destination.
        switch (checkedId) {
            case R.id.start_off_radio_btn:
                direction = "D";
                if (StringUtils.isNotEmpty(airportName))
                    queryParam.setDestination(model.getAirport().getAbbr());
                break;
            case R.id.arrive_radio_btn:
                direction = "A";
                if (StringUtils.isNotEmpty(airportName))
                    queryParam.setOrgin(model.getAirport().getAbbr());
                break;
        }
        queryParam.setDirection(direction);

        // Runs after the switch so the current city always fills the side the chosen airport did
        // not.
        if (direction.equals("A")) {
            queryParam.setDestination(helper.getCurrentCity().getAirportCode());
        } else {
            queryParam.setOrgin(helper.getCurrentCity().getAirportCode());
        }

        String flightCode = flightCodeValue.getText().toString();
        if (StringUtils.isNotEmpty(flightCode))
            queryParam.setFlightCode(flightCode);

        if (isSchedule) {
            queryParam.setScheduleDate(tv_date.getText().toString());
        } else {
            queryParam.setScheduleDate(tv_date.getText().toString());
        }
        // City id is sent as a string of the helper's numeric id.
        queryParam.setCityId(String.valueOf(helper.getCityId()));
        model.setFlightQueryParam(queryParam);
    }

    public void airlineSearchClick(View view) {
        Intent intent = new Intent(this, SearchConditionListActivity.class);
        // Data type 2 asks the list screen for airlines, and type 1 in airportSearchClick asks for
        // airports; both pass the current city id.
        intent.putExtra(SEARCH_DATA_TYPE_INTENT_KEY, 2);
        intent.putExtra("search_airport_for_city_key", helper.getCityId());
        startActivityForResult(intent, AIRLINE_REQUEST);
    }

    public void dateClick(View view) {
        // Shows the DatePickerDialog built in onCreate; its listener writes the picked date into
        // tv_date.
        dialog.show();
    }

    public void clearSelectedAirline(View view) {
        airlineNameValue.setText("");
        model.setAirline(null);
    }

    public void airportSearchClick(View view) {
        Intent intent = new Intent(this, SearchConditionListActivity.class);
        intent.putExtra(SEARCH_DATA_TYPE_INTENT_KEY, 1);
        intent.putExtra("search_airport_for_city_key", helper.getCityId());
        startActivityForResult(intent, AIRPORT_REQUEST);
    }

    public void clearSelectedAirport(View view) {
        airportValue.setText("请输入城市搜索");
        model.setAirport(null);
        selectedAirport = null;
    }

    /**
     * Conditions are built and stored on the model before the same-city check, so the model's
     * query is updated even when the toast stops the search.
     */
    public void searchClick(View view) {
        getSearchConditions();
        if (selectedAirport != null) {
            // A chosen airport whose abbreviation equals the current city's code would search the
            // city against itself, so a toast is shown and no result screen opens.
            if (iata.equals(selectedAirport.getAbbr())) {
                makeToast(R.string.city_alert);
                return;
            }
        }
        if (isSchedule)
            startActivity(new Intent(this, ScheduleSearchResultActivity.class));
        else
            startActivity(new Intent(this, StateSearchResultActivity.class));
    }

    /**
     * One listener for the date field, search button, airline field and airport field, dispatching
     * by view id; the clear icons use their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                dateClick(v);
                break;
            case R.id.btn_search:
                searchClick(v);
                break;
            case R.id.airline_field:
                airlineSearchClick(v);
                break;
            case R.id.airport_field:
                airportSearchClick(v);
                break;
        }
    }
}
