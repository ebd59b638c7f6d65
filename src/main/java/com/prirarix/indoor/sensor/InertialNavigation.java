/*
 * Sets up step counting and heading tracking from the device's motion sensors. The constructor
 * looks up the accelerometer, magnetometer and gyroscope. Only when the first two both exist does
 * it create a SensorListener, hand it the caller's StepListener and register it, so steps and
 * direction changes reach that callback. registerSensor and unRegisterSensor let the host pause
 * and resume delivery, and getCurDirecon reads the latest heading kept by the listener.
 */
package com.prirarix.indoor.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;

public class InertialNavigation {
	private static String TAG=InertialNavigation.class.getSimpleName();
	private Context mContext=null;
	private StepListener mStepCallbak=null;
	
	SensorManager sensorManager=null;
	/**
	 * Created only when the accelerometer and magnetometer are both present, and stays null
	 * otherwise, which getCurDirecon checks.
	 */
	SensorListener mSensorlistener;
	
	Sensor mAccSensor=null;
	Sensor mMagSensor=null;
	/**
	 * Left null on devices without a gyroscope; SensorListener reads this field to decide whether
	 * the heading comes from the magnetometer alone.
	 */
	Sensor mGyrSensor=null;
    Sensor mPreSensor=null;
    Sensor mLinerAccSensor=null;
    
    /**
     * Each flag holds the result of registerListener for its sensor, so a repeated registerSensor
     * call skips sensors already registered.
     */
    protected boolean isUseAcc=false;
    protected boolean isUseMag=false;
    protected boolean isUseGyr=false;
	
	File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
	File vfile;
	
	SimpleDateFormat mDate=new SimpleDateFormat("yyyyMMdd-hh-mm-ss-SSS");

	public InertialNavigation(Context HostContext,StepListener callback){
		mContext=HostContext;
		mStepCallbak=callback;
		
		sensorManager=(SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager != null){
	
			mAccSensor=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器对象
			mMagSensor=sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); //磁场强度传感器对象
			mGyrSensor=sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);//陀螺仪传感器对象
			Log.e(TAG, "mAccSensor="+(mAccSensor!=null)+" mMagSensor="+(mMagSensor!=null)+" mGyrSensor="+(mGyrSensor!=null)); 
			
			if(mAccSensor!=null&&mMagSensor!=null){
				mSensorlistener=new SensorListener(this);
				mSensorlistener.bindStepListner(mStepCallbak);
				registerSensor();
			}//inertial navigation start
			else {
				Log.d(TAG, "accSensor or magSendor ==null, no InertialNavigation");
			}
		
		}		
	}
	
	public void registerSensor()
	{
		if(sensorManager != null){
			if(!isUseAcc&&mAccSensor!=null)
				isUseAcc=sensorManager.registerListener(mSensorlistener, mAccSensor, SensorManager.SENSOR_DELAY_GAME);
			
			if(!isUseMag&&mMagSensor!=null)
				isUseMag=sensorManager.registerListener(mSensorlistener, mMagSensor,SensorManager.SENSOR_DELAY_GAME);
			
			if(!isUseGyr&&mGyrSensor!=null)
				isUseGyr=sensorManager.registerListener(mSensorlistener, mGyrSensor,SensorManager.SENSOR_DELAY_GAME);
			
			Log.e(TAG, "Gyr="+isUseGyr+" acc="+isUseAcc+" mag="+isUseMag);
		}
	}
	
	public void unRegisterSensor()
	{
		if(sensorManager != null){
			// All three are removed and the flags cleared, so the next registerSensor call
			// registers them again.
			sensorManager.unregisterListener(mSensorlistener, mAccSensor);
			sensorManager.unregisterListener(mSensorlistener, mMagSensor);
			sensorManager.unregisterListener(mSensorlistener, mGyrSensor);
			isUseAcc=false;
			isUseMag=false;
			isUseGyr=false;
		}
	}

	/**
	 * get current direction, obtained from the gyroscope or the rotation matrix of magnetometer
	 * @return degree of the direction
	 */
	public float getCurDirecon(){
		// Yields 0 when the listener was never created, for example when there is no magnetometer.
		return (mSensorlistener==null)?0:mSensorlistener.getOrientaion();	
	}
}
