/*
 * Turns raw sensor events into step and heading notifications. Accelerometer samples go to the
 * shared PedometerAlg. When it reports a step, onStep is called with a fixed 0.7 pace length and
 * the current direction. Magnetometer samples, combined with the latest accelerometer values,
 * yield azimuth, pitch and roll in degrees. OrientationAlg then produces the heading, using
 * gyroscope rates when the device has a gyroscope and the magnetometer angles alone otherwise.
 */
package com.prirarix.indoor.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.prirarix.indoor.sensor.accelerometer.PedometerAlg;
import com.prirarix.indoor.sensor.direction.OrientationAlg;

public class SensorListener implements SensorEventListener{
	private String TAG="SensorListener";
	private InertialNavigation mInertNavi;
	private OrientationAlg mOrienAlg;
	private PedometerAlg mPedometer;
	
	//当前加速度值
	float accX=0.0f,accY=0.0f,accZ=9.81f,accLength=0.0f; 
	
	//当前加速度、角速度和地磁强度值
	float[] mAccelerometer=new float[]{0,0,0};
	float[] mGyroscope=new float[]{0,0,0};
	float[] mMagnetometer=new float[]{0,0,0};
	
    float airPressure=0.0f;
	
	float[] oriValues = new float[3]; 
	float[] rotate = new float[9]; 
	
	private StepListener mStepListner=null;
	private float mCurDirecton;
    private float PaceLenth=0.7f;
    /**
     * Shared by the magnetometer and gyroscope branches. It runs from 0 to 100 and then wraps to
     * 0, and direction is reported whenever it is a multiple of 4. As a result, the events at 100
     * and at the following 0 both notify.
     */
    private int Count=0;
    
    public SensorListener(InertialNavigation inertialNavi){
    	mInertNavi=inertialNavi;
    	mPedometer=PedometerAlg.getInstance();
    	mOrienAlg=new OrientationAlg();
    }
    
    public void bindStepListner(StepListener sl){
    	mStepListner=sl;
    }
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
  
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor=event.sensor;
		if(sensor.getType()==Sensor.TYPE_ACCELEROMETER){		//拿到三个方向的加速度
			accX=event.values[0];
			accY=event.values[1];
			accZ=event.values[2];
			mAccelerometer[0]=event.values[0];
			mAccelerometer[1]=event.values[1];
			mAccelerometer[2]=event.values[2];		    			
			if(mStepListner != null && mPedometer.stepJudge2(accX, accY, accZ, event.timestamp)){
				mStepListner.onStep(PaceLenth,mCurDirecton);
			}
		}
		else if(sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){ //拿到地磁强度值
			mMagnetometer[0]=event.values[0];
			mMagnetometer[1]=event.values[1];
			mMagnetometer[2]=event.values[2];
			
			// Pairs this magnetometer sample with the most recent accelerometer reading stored by
			// the accelerometer branch.
			SensorManager.getRotationMatrix(rotate, null, mAccelerometer, mMagnetometer); 
			SensorManager.getOrientation(rotate, oriValues);  
			oriValues[0] = (float) Math.toDegrees(oriValues[0]);//绕z轴的水平旋转角度
			oriValues[1] = (float) Math.toDegrees(oriValues[1]);//绕x轴的俯仰角度
			oriValues[2] = (float) Math.toDegrees(oriValues[2]);//绕y轴的翻滚角度
			// With a gyroscope present, this branch only refreshes oriValues, which the gyroscope
			// branch then passes to OrientationAlg.
			if(mInertNavi.mGyrSensor==null){
				mCurDirecton=mOrienAlg.getCurOrientaion(event.timestamp,oriValues,null);//不考虑陀螺仪，直接使用地磁强度计算	
				if(Count%4==0 && mStepListner != null){
					mStepListner.onOrientationChange(mCurDirecton);
				}
				if(++Count>100)
					Count=0;
			}						
		}
		else if(sensor.getType()==Sensor.TYPE_GYROSCOPE){				//拿到陀螺仪的角速度
			mGyroscope[0]=event.values[0];
			mGyroscope[1]=event.values[1];
			mGyroscope[2]=event.values[2];
			mCurDirecton=mOrienAlg.getCurOrientaion(event.timestamp, oriValues, mGyroscope);
			if(Count%4==0 && mStepListner != null){
				mStepListner.onOrientationChange(mCurDirecton);
			}
			if(++Count>100)
				Count=0;
		}

	}
	
	
	public float getOrientaion(){
		return mCurDirecton;
	}
}
