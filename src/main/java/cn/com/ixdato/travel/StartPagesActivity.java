/*
 * Shows the first-launch intro. Three drawable ids feed a StartPagerAdapter inside a PagerGallery,
 * and the adapter's start button calls startApp, which opens MainActivity and closes this screen.
 */
package cn.com.ixdato.travel;

import android.content.Intent;
import android.os.Bundle;

import cn.com.ixdato.travel.widgets.PagerGallery;
import cn.com.ixdato.travel_second_phase.MainActivity;

import com.syledex.android.mvc.KaKaDroidFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class StartPagesActivity extends KaKaDroidFragmentActivity {


	@SuppressWarnings("unused")
	private TravelApplicationHelper helper;
	private PagerGallery startPagerGallery;
	private StartPagerAdapter adapter;


	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.start_page_layout);
		startPagerGallery = (PagerGallery) findViewById(R.id.start_page_gallery);
		
		List<Integer> picIds = new ArrayList<Integer>();
		picIds.add(R.drawable.start_page1);
		picIds.add(R.drawable.start_page2);
		picIds.add(R.drawable.start_page3);
		
		this.helper = TravelApplicationHelper.getInstance();
		
		this.adapter = new StartPagerAdapter(this, R.layout.start_page_adapter, picIds);
		// The field is assigned when the activity is constructed, so it is already non-null when
		// onCreate hands it to the adapter.
		this.adapter.setListener(listener);
		
		startPagerGallery.setAdapter(this.adapter);
	}

	
	private StartPagerAdapter.StartPagerListener listener = new StartPagerAdapter.StartPagerListener() {
		
		@Override
		public void startApp() {
			// Finishing keeps the intro pages off the back stack, so Back from MainActivity does
			// not show them again.
			startActivity(new Intent(StartPagesActivity.this, MainActivity.class));
			StartPagesActivity.this.finish();
		}
	};

}
