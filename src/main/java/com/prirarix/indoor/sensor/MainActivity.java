/*
 * Hosts the inertial navigation demo. On creation it shows a placeholder fragment and builds an
 * InertialNavigation bound to an empty StepListener. It resumes sensor delivery in onResume, and
 * in onStop it stops the sensors and closes the shared file logger if one was opened.
 */
package com.prirarix.indoor.sensor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixdato.travel.R;
import com.prirarix.indoorsdk.algorithm.utils.Loggers;

import java.io.IOException;

public class MainActivity extends Activity {

    public String TAG="MainActivity";
	/**
	 * 执行方向定位和步数统计的类
	 */
	InertialNavigation mInertial;
	SensorListener mSensorlistener;
	
	/**
	 * 是否使用当前传感器
	 */
	public static boolean isUseAcc = false;
	public static boolean isUseMag = false;
	public static boolean isUseGyr = false;
	public static boolean isUsePres = false;
	
	/**
	 * 传感器管理器句柄
	 */
	SensorManager sensorManager = null;

	/**
	 * 传感器对象
	 */
	Sensor mAccSensor = null;
	Sensor mMagSensor = null;
	Sensor mGyrSensor = null;
	Sensor mPreSensor = null;
    Sensor mLinerAccSensor=null;

    
    /**
     * Receives steps and heading updates from SensorListener; the bodies are empty, so the values
     * arrive but are not used here.
     */
    private StepListener mStepCallBack=new StepListener(){
    	

		@Override
		public void onStep(float PaceLenth, float Direction) {

		}

		@Override
		public void onOrientationChange(float angle) {

		}

		@Override
		public void passValue() {
		   
		}
		
	};
  
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;

		// Only on a fresh start; after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		// Construction already registers the sensors when the accelerometer and magnetometer
		// exist, so the first onResume finds them flagged and registers nothing new.
		mInertial = new InertialNavigation(MainActivity.this,mStepCallBack);//inertial navigation start
	}


	@Override
	protected void onResume() {
		super.onResume();
	
		mInertial.registerSensor();
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Paired with registerSensor in onResume, so sensor events stop while the activity is not
		// visible.
		mInertial.unRegisterSensor();
		try {
			// Loggers.loggers is static and set by Loggers.open, so this closes whichever log file
			// was last opened anywhere in the app.
			if (Loggers.loggers != null) {
				Loggers.loggers.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 通过不同的ID来判断用户点击了哪一个选项.
		if (id == R.id.action_settings) {
			// Returning true marks the settings item as handled, with no further action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			return rootView;
		}
	}

}
