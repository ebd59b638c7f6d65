/*
 * Shows check-in records in a pull-to-refresh list and opens the details of a tapped record.
 * onCreate only sets the layout and header; the adapter, the refresh listener and the first query
 * are set up in loginSuccessful. Paged queries go through queryCheckinResultsWorker, which writes
 * the Paging into a shared QueryParam and then replaces or extends checkinResultList. A tap stores
 * the record id in checkinResultId, and getCheckinResultDetailWorker loads the detail, copies it
 * into the CheckinModel singleton and starts ConfirmCheckinInfoActivity in detail mode.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.NeedLoginActivity;
import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;
import cn.com.ixdato.travel.modules.checkin.CheckinResult;
import cn.com.ixdato.travel.modules.checkin.FlightCabin;
import cn.com.ixdato.travel.modules.checkin.Passager;
import cn.com.ixdato.travel.modules.checkin.Seat;
import cn.com.ixdato.travel.modules.checkin.TicketFlightSegment;
import cn.com.ixdato.travel.modules.checkin.activity.ConfirmCheckinInfoActivity;
import cn.com.ixdato.travel.modules.checkin.service.CheckinService;
import cn.com.ixdato.travel.modules.checkin.service.CheckinServiceImpl;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.android.widgets.pulltorefresh.AsyncOnRefreshListener;
import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;

import java.util.ArrayList;
import java.util.List;

public class MyCheckinActivity extends NeedLoginActivity {

    private CheckinAdapter adapter;
    private AsyncOnRefreshListener<ListView, CheckinResult> refreshListener;

    private PullToRefreshListView checkinListView;
    /**
     * Backing list shared by the adapter, the refresh worker and the click handler; the adapter is
     * notified after each refresh or page load.
     */
    private List<CheckinResult> checkinResultList = new ArrayList<CheckinResult>();
    private CheckinService checkinService = new CheckinServiceImpl();

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.my_checkin_list_layout);
        showHeaderTitle(R.string.my_checkin);
        showTopLeftButton(R.drawable.back_btn_bg);
    }

    /**
     * Wires the list only after login has succeeded. executeAsyncTask then starts the first page
     * load through queryCheckinResultsWorker.
     */
    @Override
    public void loginSuccessful() {
        adapter = new CheckinAdapter(this, R.layout.checkin_item_layout, checkinResultList);
        refreshListener = new AsyncOnRefreshListener<ListView, CheckinResult>(this, queryCheckinResultsWorker);

        emptyView = findViewById(R.id.empty_view);
        checkinListView = (PullToRefreshListView) findViewById(R.id.my_checkin_list);
        checkinListView.setAdapter(adapter);
        checkinListView.bindAsyncWorker(refreshListener);
        checkinListView.setOnItemClickListener(onItemClickListener);
        checkinListView.setEmptyView(emptyView);
        refreshListener.executeAsyncTask();
    }

    private View emptyView;

    /**
     * Reused for every page request; only its paging is replaced on each call.
     */
    private QueryParam param = new QueryParam();
    private AsyncOnRefreshListener.RefreshAsyncWorker<CheckinResult> queryCheckinResultsWorker = new AsyncOnRefreshListener.RefreshAsyncWorker<CheckinResult>() {

        @Override
        public DataSet<CheckinResult> execute(Paging paging) throws Exception {
            param.setPaging(paging);
            return checkinService.queryCheckin(param);
        }

        // appendMode false means a refresh, so the list is emptied first; otherwise the new page
        // is added after the rows already shown.
        @Override
        public void callback(List<CheckinResult> data, boolean appendMode) throws Exception {
            if (!appendMode) {
                checkinResultList.clear();
            }
            checkinResultList.addAll(data);
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Passes the tapped record's id from onItemClick to getCheckinResultDetailWorker, so it must
     * be set before the worker is executed.
     */
    private int checkinResultId;
    private AsyncWorker<CheckinResult> getCheckinResultDetailWorker = new AsyncWorker<CheckinResult>() {

        @Override
        public CheckinResult execute() throws Exception {
            return checkinService.getCheckinDetail(checkinResultId);
        }

        // A null detail is ignored. Otherwise the flat record is split into passenger, flight
        // segment with cabin, and seat objects. These are stored in CheckinModel before the
        // activity starts, so the next screen can read them, and the intent carries detail set to
        // true.
        @Override
        public void callback(CheckinResult checkinResult) throws Exception {
            if (checkinResult != null) {
                Passager p = new Passager();
                p.setName(checkinResult.getName());
                p.setIdNumber(checkinResult.getIdNum());
                p.setPhoneNum(checkinResult.getPhone());

                TicketFlightSegment f = new TicketFlightSegment();
                f.setOrigin(checkinResult.getOrigin());
                f.setDestination(checkinResult.getDestination());
                f.setFlightNum(checkinResult.getFlightNum());
                f.setTakeOffTime(checkinResult.getTakeOffTime());
                f.setCabinClass(checkinResult.getCabinClass());
                f.setTicketNum(checkinResult.getTicketNum());
                f.setBoardingImageUrl(checkinResult.getBoardingImageUrl());

                FlightCabin cabin = new FlightCabin();
                cabin.setSegment(f);

                Seat seat = new Seat();
                seat.setName(checkinResult.getSeat());

                CheckinModel.getInstance().setPassager(p);
                CheckinModel.getInstance().setCabin(cabin);
                CheckinModel.getInstance().setSeat(seat);
                Intent i = new Intent(MyCheckinActivity.this, ConfirmCheckinInfoActivity.class);
                i.putExtra("detail", true);
                startActivity(i);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position is reduced by one, so the row reported at position 1 reads item 0 of
            // checkinResultList. This relies on the list reporting one extra row before the data.
            CheckinResult result = checkinResultList.get(position - 1);
            checkinResultId = result.getId().intValue();
            executeTask(getCheckinResultDetailWorker);
        }

    };

}
