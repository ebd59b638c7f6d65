/*
 * Shows a pull-to-refresh list of flight schedules for the current city and direction.
 * getSubFragmentView builds the list with a FlightScheduleAdapter over the flights field. It binds
 * an AsyncOnRefreshListener whose worker asks FlightService for a page using queryParam, then
 * starts the first query. The worker's callback replaces or extends flights and notifies the
 * adapter. City changes, the direction toggle and pull refreshes all rerun that worker. The search
 * button stores the direction in FlightModel and notifies the FlightScheduleEventListener, and the
 * adapter's share action opens a share built from the flight's details.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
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

public class FlightScheduleFragment extends TravelBaseFragment {

	private FlightScheduleAdapter adapter;
	private ImageView cityCoverImageView;
	private View emptyView;

	protected FlightQueryParam queryParam = new FlightQueryParam();
	protected FlightService flightService;
	protected FlightModel model = FlightModel.getInstance();
	private PullToRefreshListView flightStateListView;
	/**
	 * The same list instance the adapter holds, so the callback edits it in place and never
	 * replaces it.
	 */
	private List<Flight> flights = new ArrayList<Flight>();
	protected ToggleButton directionToggle;
	protected View searchBtn;
	private AsyncOnRefreshListener<ListView, Flight> scheduleRefreshListener;
	protected View detailView;
	protected View hideDetailView;
	private FlightScheduleEventListener listener;

	@Override
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flight_schedule_list_layout,
				container, false);
		showTitleText(view, R.string.flight_schedule_title);
		cityCoverImageView = (ImageView) view
				.findViewById(R.id.city_cover_pic);
		cityCoverImageView.setImageResource(helper.getCurrentCity()
				.getCityCoverResource());

		adapter = new FlightScheduleAdapter(getActivity(),
				R.layout.flight_schedule_list_item_layout, flights);
		adapter.setListener(adapterListener);
		flightStateListView = (PullToRefreshListView) view
				.findViewById(R.id.flight_state_list);
		flightStateListView.setAdapter(adapter);
		emptyView = (View)view.findViewById(R.id.empty_view);
		flightStateListView.setEmptyView(emptyView);
		
		scheduleRefreshListener = new AsyncOnRefreshListener<ListView, Flight>(
				this, queryScheduleWorker);
		flightStateListView.bindAsyncWorker(scheduleRefreshListener);

		directionToggle = (ToggleButton) view.findViewById(R.id.direction_btn);
		directionToggle.setOnCheckedChangeListener(onDirectionChangeListener);

		searchBtn = view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(searchClickListener);
		flightService = new FlightServiceImpl();

		// This call runs after flightService and directionToggle are set, because query reads the
		// toggle and the worker calls the service.
		query();

		detailView = view.findViewById(R.id.flight_detail_view);
		hideDetailView = view.findViewById(R.id.hide_detail_view);
		hideDetailView.setOnClickListener(onHideViewClickListener);

		return view;
	}

	private void query() {
		// Direction and city are written into queryParam before each query; the worker adds paging
		// later.
		queryParam.setDirection(getDirection());
		queryParam.setCityId(String.valueOf(helper.getCityId()));
		scheduleRefreshListener.executeAsyncTask();
	}

	@Override
	protected void onCityChange() {
		// Refreshes the cover image and reruns the query so the list matches the newly current
		// city.
		super.onCityChange();
		cityCoverImageView.setImageResource(helper.getCurrentCity()
				.getCityCoverResource());
		query();
	}

	private CompoundButton.OnCheckedChangeListener onDirectionChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The toggle maps checked to D and unchecked to A. The new value goes into queryParam
			// before the refresh runs.
			queryParam.setDirection(getDirection());
			onDirectionChanged();
		}
	};

	private AsyncOnRefreshListener.RefreshAsyncWorker<Flight> queryScheduleWorker = new AsyncOnRefreshListener.RefreshAsyncWorker<Flight>() {

		@Override
		public DataSet<Flight> execute(Paging paging) throws Exception {
			// The refresh listener supplies paging for each request, and it is stored in the
			// shared queryParam so the service sees city, direction and page together.
			queryParam.setPaging(paging);
			return flightService.queryFlightSchedule(queryParam);
		}

		@Override
		public void callback(List<Flight> records, boolean isLoadMore)
				throws Exception {
			// A fresh load replaces the list while load-more appends. For example, 20 loaded
			// flights plus a 20-record page gives 40.
			if (!isLoadMore) {
				flights.clear();
			}
			flights.addAll(records);
			adapter.notifyDataSetChanged();
		}
	};

	private String getDirection() {
		return directionToggle.isChecked() ? "D" : "A";
	}

	private void onDirectionChanged() {
		scheduleRefreshListener.executeAsyncTask();
	}

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The direction is stored in the FlightModel singleton before the listener is
			// notified.
			model.setDirection(getDirection());
			listener.searchScheduleClick();
		}
	};

	public FlightScheduleEventListener getListener() {
		return listener;
	}

	public void setListener(FlightScheduleEventListener listener) {
		this.listener = listener;
	}

	public interface FlightScheduleEventListener {
		public void searchScheduleClick();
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
			// UMUtils is initialised with the activity before its instance opens the share. The
			// text comes from the share_schedule_content template filled with the flight number,
			// origin, destination, days text, departure time and arrival time.
			UMUtils.init(getActivity());
			UMUtils.getInstance().openShare(
					getString(R.string.share_schedule_content,
							flight.getFlightNum(), flight.getOrgin(),
							flight.getDestination(),
							getString(R.string.dayflay, flight.getDayFlay()),
							flight.getfTime(), flight.gettTime()));
		}
	};
}
