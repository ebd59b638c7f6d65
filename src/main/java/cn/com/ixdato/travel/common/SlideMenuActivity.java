/*
 * Shows the slide-out menu as its own screen: onCreate inflates the slideout layout, activates the
 * SlideoutHelper, adds a SlideMenuFragment into the placeholder and then opens the menu straight
 * away. Menu clicks and confirmed city changes come back through the fragment's listener, which
 * closes the menu and finishes this activity. Touches on the cover view and unhandled touches on
 * the activity go to one GestureDetector, whose only active gesture is a right-to-left fling that
 * closes the menu.
 */
package cn.com.ixdato.travel.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.weather.Weather;

import com.syledex.core.android.log.LogUtils;
import com.korovyansk.android.slideout.SlideoutHelper;

public class SlideMenuActivity extends TravelBaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {
	
	/**
	 * Created and activated in onCreate; every callback below uses it, so none can run usefully
	 * before onCreate.
	 */
	private SlideoutHelper slideOutHelper;
	private static final String TAG = SlideMenuActivity.class.getName();
	private View sideView;
	
    public SlideoutHelper getSlideOutHelper()
    {
            return slideOutHelper;
    }
	

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.slideout);
		
		// The activity itself is the gesture listener, so the callbacks below receive what the
		// detector recognises.
		gestureDetector = new GestureDetector(this);
		
		// Touches on the cover view are routed to onTouch and from there into the gesture
		// detector.
		sideView = findViewById(R.id.slidedout_cover);
		sideView.setOnTouchListener(this);
		slideOutHelper = new SlideoutHelper(this);
		slideOutHelper.activate();
		
		FragmentManager fManager = getSupportFragmentManager();
		
		SlideMenuFragment slideMenuFragment = new SlideMenuFragment();
		
		slideMenuFragment.setOnMenuClicklistener(listener);		
		
		// The fragment is added before open() so the menu content is in place when the panel
		// slides out.
		fManager.beginTransaction().add(R.id.slideout_placeholder, slideMenuFragment, "slide_menu").commit();
		
       
        
        slideOutHelper.open();
       
	}
	
	/**
	 * Either callback closes the menu and ends this activity; a city change first stores the new
	 * id on the inherited helper and runs the inherited onCityChange hook.
	 */
	private SlideMenuFragment.OnMenuClicklistener listener = new SlideMenuFragment.OnMenuClicklistener() {
		
		@Override
		public void onMenuItemClick(int menuIndex) {
			slideOutHelper.close();			
			finish();
		}

		@Override
		public void onCityChanged(int cityId) {
			helper.setCityId(cityId);
			onCityChange();
			slideOutHelper.close();			
			finish();
			
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean intercepted = false;
		// Back is always consumed here and only closes the menu; all other keys go to the base
		// class.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			slideOutHelper.close();
			intercepted = true;
		} else {
			intercepted = super.onKeyDown(keyCode, event);
		}
		return intercepted;
	}

	/**
	 * Does nothing with the weather passed in.
	 */
	@Override
	public void fillTopWeather(Weather weather) {
		
		
	}
	/**
	 * Assigned in onCreate and shared by onTouch and onTouchEvent.
	 */
	private GestureDetector gestureDetector;

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false reports the down event to the detector as unhandled.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive difference means the finger moved left, e.g. start x 300 and end x 100 gives
		// 200, so the menu closes; the fling is reported as handled either way.
		if(e1.getX() - e2.getX() > 0) {
			slideOutHelper.close();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		LogUtils.d(TAG,"Scroll");
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		LogUtils.d(TAG, "singletapup");
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtils.d(TAG,"on touch");
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtils.d(TAG,"on touch event");
		return gestureDetector.onTouchEvent(event);
	}

}
