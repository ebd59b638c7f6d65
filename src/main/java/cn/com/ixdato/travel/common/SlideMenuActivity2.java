/*
 * Opens the slide-out menu as a standalone screen, hosting a SlideMenuFragment2 inside the
 * slideout layout. onCreate builds the gesture detector, hooks the cover view's touches, activates
 * the SlideoutHelper, adds the fragment and opens the panel at once. The fragment reports menu
 * picks and city changes through its listener; both close the panel and finish the activity, and a
 * city change also updates the inherited helper first. A leftward fling detected on the cover or
 * the activity closes the panel.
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

public class SlideMenuActivity2 extends TravelBaseActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {
	
	/**
	 * Set up in onCreate and used by the fling, back-key and listener paths.
	 */
	private SlideoutHelper slideOutHelper;
	private static final String TAG = SlideMenuActivity2.class.getName();
	private View sideView;
	
    public SlideoutHelper getSlideOutHelper()
    {
            return slideOutHelper;
    }
	

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.slideout);
		
		// The activity passes itself as the OnGestureListener, so recognised gestures arrive at
		// the methods below.
		gestureDetector = new GestureDetector(this);
		// The cover view forwards its touch events to onTouch.
		sideView = findViewById(R.id.slidedout_cover);
		sideView.setOnTouchListener(this);
		slideOutHelper = new SlideoutHelper(this);
		slideOutHelper.activate();
		
		FragmentManager fManager = getSupportFragmentManager();
		
		SlideMenuFragment2 slideMenuFragment = new SlideMenuFragment2();
		
		slideMenuFragment.setOnMenuClicklistener(listener);		
		
		// Adding the fragment before open() means the panel already has its menu when it appears.
		fManager.beginTransaction().add(R.id.slideout_placeholder, slideMenuFragment, "slide_menu").commit();
		
       
        
        slideOutHelper.open();
       
	}
	
	/**
	 * Both paths close the panel and finish; onCityChanged also saves the id through the inherited
	 * helper and calls onCityChange before doing so.
	 */
	private SlideMenuFragment2.OnMenuClicklistener listener = new SlideMenuFragment2.OnMenuClicklistener() {
		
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
		// The back key is always swallowed and only closes the panel; other keys fall through to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			slideOutHelper.close();
			intercepted = true;
		} else {
			intercepted = super.onKeyDown(keyCode, event);
		}
		return intercepted;
	}

	/**
	 * Ignores the weather it receives.
	 */
	@Override
	public void fillTopWeather(Weather weather) {
		
		
	}
	/**
	 * Built in onCreate; onTouch and onTouchEvent both feed it.
	 */
	private GestureDetector gestureDetector;
		@Override
	public boolean onDown(MotionEvent e) {
	
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is where the fling started, so a positive gap is a leftward motion: 250 to 40 gives
		// 210 and closes the panel. True is returned in every case.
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
		// Returns the detector's verdict for touches on the cover view.
		LogUtils.d(TAG,"on touch");
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtils.d(TAG,"on touch event");
		return gestureDetector.onTouchEvent(event);
	}
	
}
