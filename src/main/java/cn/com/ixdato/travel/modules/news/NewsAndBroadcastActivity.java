/*
 * Hosts the news-and-broadcast fragment in a single container and closes itself when the
 * fragment's top-left button is pressed. onCreate sets the layout, builds the fragment with its
 * button and item listeners, then commits it without a back-stack entry. Item clicks open a web
 * view activity with the item's url and title. The static helpers swap fragments through a static
 * manager, so they work only while an instance is alive.
 */
package cn.com.ixdato.travel.modules.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.common.WebViewContentActivity;
import cn.com.ixdato.travel.modules.news.activity.NewsAndBroadcastFragment;

public class NewsAndBroadcastActivity extends TravelBaseActivity {
	
	NewsAndBroadcastFragment mstatus1 ;
	/**
	 * Static so the static changeFragment methods can reach it. It holds the manager of the most
	 * recently created instance and is null before the first onCreate and after that instance is destroyed.
	 */
	public static FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initData();
		// Despite its name, this builds and wires the fragment; it must run before initUI, which
		// commits that fragment.
		this.findViewById();
		this.initUI();
		this.setListener();	
	}

	protected void initData() {
		setContentView(R.layout.activity_flight);
		
	}

	protected void findViewById() {
		fm = this.getSupportFragmentManager();
		
		mstatus1 = new NewsAndBroadcastFragment();
		mstatus1.setTopBtnListener(new TravelBaseFragment.TopBtnEvent(){

				@Override
				public void topLeftClick() {
					NewsAndBroadcastActivity.this.finish();
					
				}

				@Override
				public void topRightClick() {
					
				}
			
		});
		mstatus1.setListener(newsEventListener);
	}

	protected void initUI() {
		initFragment(mstatus1);
	}

	protected void setListener() {
		
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only when it is still this instance's manager, so a newer instance's value
		// survives.
		if (fm == getSupportFragmentManager()) {
			fm = null;
		}
		super.onDestroy();
	}

	public static void changeFragment(Fragment fragment) {
		changeFragment(fragment, false);
	}

	public static void initFragment(Fragment fragment) {
		changeFragment(fragment, true);
	}

	private static void changeFragment(Fragment fragment, boolean isInitFragment) {
		FragmentTransaction ft = fm.beginTransaction();

		ft.replace(R.id.simple_fragment, fragment);
		// The initial fragment skips the back stack, so Back from a later fragment returns to the
		// previous one instead of closing the activity.
		if (!isInitFragment) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}
	
	private NewsAndBroadcastFragment.NewsEventListener newsEventListener = new NewsAndBroadcastFragment.NewsEventListener(){

		@Override
		public void showNewsDetail(String url , String title) {
			Intent intent =new Intent(NewsAndBroadcastActivity.this, WebViewContentActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			startActivity(intent);
		}
		
	};

}
