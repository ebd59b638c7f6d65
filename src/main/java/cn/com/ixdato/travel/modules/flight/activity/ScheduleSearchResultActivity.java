/*
 * Shows a paged, pull-to-refresh list of flight schedules for the query parameters taken from
 * FlightModel, with a city cover image and a toggle that swaps origin and destination. onCreate
 * builds the adapter over the flights list and binds queryScheduleWorker through an
 * AsyncOnRefreshListener. A query starts on every onResume and on each toggle change. The worker's
 * execute stores the paging and calls the schedule service, and its callback replaces or extends
 * the list and updates the empty view. Row share taps pass formatted text to UMUtils.openShare.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.FlightDirection;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.model.City;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.FlightModel;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;
import cn.com.ixdato.travel.modules.flight.service.FlightService;
import cn.com.ixdato.travel.modules.flight.service.FlightServiceImpl;
import cn.com.ixdato.travel.utils.UMUtils;

import com.syledex.android.widgets.pulltorefresh.AsyncOnRefreshListener;
import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSearchResultActivity extends TravelBaseActivity {

    /**
     * Intent extra key under which the caller passes a serialized FlightDirection.
     */
    public static final String DIRECTION_INTENT_KEY = "direction_key";
    private FlightDirection direction;
    
    /**
     * Replaced in onCreate by the model's query parameters; this initial instance only exists
     * until then.
     */
    protected FlightQueryParam queryParam = new FlightQueryParam();
    protected FlightModel model = FlightModel.getInstance();
    protected ToggleButton directionToggle;
    protected View searchBtn;

    private ImageView cityCoverImageView;
    private PullToRefreshListView flightStateListView;
    private View emptyView;
    private List<Flight> flights = new ArrayList<Flight>();
    protected FlightService flightService;
    private AsyncOnRefreshListener<ListView, Flight> scheduleRefreshListener;
    // Swaps origin and destination and queries again
    protected CompoundButton.OnCheckedChangeListener onDirectionChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The old origin is kept in a temporary so the two values can be swapped; the toggle's
            // checked state itself is not read.
            String origin = queryParam.getOrgin();
            queryParam.setOrgin(queryParam.getDestination());
            queryParam.setDestination(origin);
            query();
        }

    };
    private FlightScheduleAdapter adapter;
    private AsyncOnRefreshListener.RefreshAsyncWorker<Flight> queryScheduleWorker = new AsyncOnRefreshListener.RefreshAsyncWorker<Flight>() {

        @Override
        public DataSet<Flight> execute(Paging paging) throws Exception {
            // The requested page is stored in the query parameters before the service call, so the
            // service sees the page being asked for.
            queryParam.setPaging(paging);
            return flightService.queryFlightSchedule(queryParam);
        }

        @Override
        public void callback(List<Flight> records, boolean queryMore) throws Exception {
            // An empty fresh query clears the list, and the empty view shows only when nothing is
            // listed.
            if (records.size() == 0) {
                if (!queryMore) {
                    flights.clear();
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(flights.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                // A fresh query replaces the list while a load-more appends to it; for example, 20
                // listed flights plus 10 more records with queryMore true give 30.
                if (!queryMore) {
                    flights.clear();
                }
                flights.addAll(records);
                adapter.notifyDataSetChanged();
            }
        }
    };
    protected View hideDetailView;
    protected View detailView;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.flight_schedule_list_layout);
        showHeaderTitle(R.string.flight_schedule_title);
        showTopLeftButton(R.drawable.back_btn_bg);
        emptyView = this.findViewById(R.id.empty_view);
        direction = (FlightDirection) getIntent().getSerializableExtra(DIRECTION_INTENT_KEY);
        // From here on, queryParam is the model's parameter object, read again on each create.
        queryParam = model.getFlightQueryParam();
        // The adapter is built over the same flights list, so the callback's changes to that list
        // show up after notifyDataSetChanged.
        adapter = new FlightScheduleAdapter(this, R.layout.flight_schedule_list_item_layout, flights);
        adapter.setListener(adapterListener);
        flightStateListView = (PullToRefreshListView) findViewById(R.id.flight_state_list);
        flightStateListView.setAdapter(adapter);

        // The worker is bound only here, so query() depends on onCreate having run.
        scheduleRefreshListener = new AsyncOnRefreshListener<ListView, Flight>(this, queryScheduleWorker);
        flightStateListView.bindAsyncWorker(scheduleRefreshListener);
        directionToggle = (ToggleButton) findViewById(R.id.direction_btn);
        cityCoverImageView = (ImageView) findViewById(R.id.city_cover_pic);
        // A DEPARTURE direction checks the toggle and shows the origin's cover image; any other
        // value, including none, leaves it unchecked and shows the destination's.
        if (direction == FlightDirection.DEPARTURE) {
            directionToggle.setChecked(true);
            showCityCoverImage(queryParam.getOrgin());
        } else {
            directionToggle.setChecked(false);
            showCityCoverImage(queryParam.getDestination());
        }
        searchBtn = findViewById(R.id.search_btn);
        searchBtn.setVisibility(View.GONE);
        flightService = new FlightServiceImpl();
        detailView = findViewById(R.id.flight_detail_view);
        hideDetailView = findViewById(R.id.hide_detail_view);
        hideDetailView.setOnClickListener(onHideViewClickListener);
        // Registered after the initial setChecked calls, so setting the starting state neither
        // swaps the cities nor starts a query.
        directionToggle.setOnCheckedChangeListener(onDirectionChangeListener);
    }

    @Override
    public void onTopLeftClick(View view) {
        super.onTopLeftClick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reruns the query, including the first one after onCreate.
        query();
    }

    private void showCityCoverImage(String code) {
        // Linear search over the helper's cities by airport code; the first match sets the image,
        // and no match leaves it unchanged.
        for (City city : helper.getCities()) {
            if (city.getAirportCode().equals(code)) {
                cityCoverImageView.setImageResource(city.getCityCoverResource());
                break;
            }
        }
    }

    private void query() {
        scheduleRefreshListener.executeAsyncTask();
    }

    private View.OnClickListener onHideViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            detailView.setVisibility(View.GONE);

        }
    };
    private FlightScheduleAdapter.ScheduleAdapterListener adapterListener = new FlightScheduleAdapter.ScheduleAdapterListener() {

        @Override
        public void shareFlight(Flight flight) {
            // UMUtils is initialised with this activity before each share. The share text fills
            // share_schedule_content with the flight number, origin, destination, the dayflay text
            // built from getDayFlay, and the two times.
            UMUtils.init(ScheduleSearchResultActivity.this);

            UMUtils.getInstance().openShare(
                    ScheduleSearchResultActivity.this.getString(R.string.share_schedule_content,
                            flight.getFlightNum(), flight.getOrgin(), flight.getDestination(),
                            ScheduleSearchResultActivity.this.getString(R.string.dayflay, flight.getDayFlay()),
                            flight.getfTime(), flight.gettTime()));
        }

    };

}
