/*
 * Lists the model's result strings under the title extra and reports the choice through
 * HotelModel's selected position instead of an activity result. Tapping a row stores its index and
 * closes. Back and the top-left button store 0 first, so leaving without a choice selects the
 * first entry.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.hotel.HotelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: ResultListActivity. <br/>
 * Function: 查询结果列表
 */
public class ResultListActivity extends TravelBaseActivity {
    private ListView resultListView;

    private List<String> results = new ArrayList<String>();
    private HotelModel model = HotelModel.getInstance();

    private ArrayAdapter<String> adapter;
    private String title;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.result_list_layout);
        title = getIntent().getStringExtra("title");
        showHeaderTitle(title);
        showTopLeftButton(R.drawable.back_btn_bg);
        // The strings are copied into a local list once, so later changes to the model's results
        // are not shown.
        results.addAll(model.getResults());
        adapter = new ArrayAdapter<String>(this, R.layout.result_item_layout, R.id.result_value, results);
        resultListView = (ListView) findViewById(R.id.result_list);

        resultListView.setAdapter(adapter);
        resultListView.setOnItemClickListener(onItemClickListener);

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
            // The position is the row index in the copied list, matching the order of the model's
            // results.
            model.setSelectedPosition(postion);
            finish();
        }
    };

    @Override
    public void onTopLeftClick(View view) {

        // Resets the selection to the first entry before leaving, the same as onBackPressed.
        model.setSelectedPosition(0);
        super.onTopLeftClick(view);
    }

    @Override
    public void onBackPressed() {
        model.setSelectedPosition(0);
        super.onBackPressed();
    }
}
