/*
 * Hosts one timeline screen, chosen by the int extra INTENT_KEY, inside fragment_container.
 * onCreate reads the index and the support FragmentManager before initFragment builds the matching
 * fragment. The detail and create fragments also receive the activity's topEventListener. The
 * detail variants take their id from the INTENT_KEY_ID string extra.
 */
package cn.com.ixdato.travel.modules.timeline.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.common.TravelBaseFragment;

/**
 * 时间轴信息界面Activity
 * 
 * 
 */

public class TimelineActivity extends TravelBaseActivity {
	public static final int FRAGMENT_TIMELINE_LIST = 0x00;
	public static final int FRAGMENT_TIMELINE = 0x01;
	public static final int FRAGMENT_TIMELINE_CREATE = 0x02;
	public static final int FRAGMENT_TIMELINE_OTHER = 0x03;
	private FragmentManager fragmentManager;
	private int fragmentIndex;
	public static String INTENT_KEY = "key";
	public static String INTENT_KEY_ID = "id";

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.main_layout);

		// A missing extra defaults to 0, so a plain launch shows FRAGMENT_TIMELINE_LIST.
		this.fragmentIndex = getIntent().getIntExtra(INTENT_KEY, 0);
		this.fragmentManager = getSupportFragmentManager();

		initFragment();
	}

	private void initFragment() {
		switch (fragmentIndex) {
		case FRAGMENT_TIMELINE_LIST: {
			TimelineListFragment fragment = new TimelineListFragment();
			showFragment(fragment);
			break;
		}
		// FRAGMENT_TIMELINE and FRAGMENT_TIMELINE_OTHER build the same fragment and the same id.
		// They differ only in the boolean flag, true here and false for the other case.
		case FRAGMENT_TIMELINE: {
			TimelineFragment fragment = new TimelineFragment(getIntent()
					.getStringExtra(INTENT_KEY_ID), true);
			fragment.setTopBtnListener(topEventListener);
			showFragment(fragment);
			break;
		}
		case FRAGMENT_TIMELINE_CREATE: {
			TimelineCreateFragment fragment = new TimelineCreateFragment();
			fragment.setTopBtnListener(topEventListener);
			showFragment(fragment);
			break;
		}
		case FRAGMENT_TIMELINE_OTHER: {
			TimelineFragment fragment = new TimelineFragment(getIntent()
					.getStringExtra(INTENT_KEY_ID), false);
			fragment.setTopBtnListener(topEventListener);
			showFragment(fragment);
			break;
		}
		// Any other index shows nothing, leaving the container empty.
		default:
			break;
		}
	}

	private void showFragment(TravelBaseFragment fragment) {
		FragmentTransaction fragmentTransaction = this.fragmentManager
				.beginTransaction();
		// replace removes whatever fragment the container held, and commit only schedules the
		// change rather than applying it immediately.
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.commit();
	}
}
