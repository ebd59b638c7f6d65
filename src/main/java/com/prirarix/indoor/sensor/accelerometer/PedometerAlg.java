/*
 * Detects walking steps from accelerometer samples. Each sample's magnitude is smoothed by a
 * LowPassFilter and pushed into a 50-sample window whose spread sets the dynamic thresholds.
 * stepJudge uses a half-wave state machine with millisecond timing. stepJudge2 removes gravity and
 * counts a step when the smoothed value falls through a threshold 65% of the way from the window
 * minimum to its maximum, accepting it only 0.25 to 2 seconds after the previous crossing. One
 * shared instance holds all this state.
 */
package com.prirarix.indoor.sensor.accelerometer;

import android.util.Log;

import com.prirarix.indoor.sensor.algorithm.LowPassFilter;

import java.util.LinkedList;
import java.util.List;

public class PedometerAlg {
	private static PedometerAlg instance;
	private static String TAG="PedometerAlg";
	private List<Float> accLengthList = new LinkedList<Float>();
    private int stepState=0;              //0:初始阶段; -1:负半波; 1:正半波
    private float lastAccLength=9.8f;     //存放加速度的值
    private float mDynStepThresh=5.2f;    //下降阈值，取波峰与波谷差值的0.65倍
    private float mDynThreshold_new=9.8f;
    private float mFirstThresh=2.6f;      //第一次上升的阈值，波峰值与平均值的之差的一半
    private float mStopThresh=1.2f;       //停止阈值，波峰与波谷的比值
    private float mShakeThresh=20.0f;     //摇晃阈值
    private long mStepTimeStamp=0;        //上一步的时间(毫秒)
    private long mLastNanoTime=0;
    private long mLastSysTime=0;
    
    float mVarAcc=0.0f;
    float mAvgAcc=0.0f;
    float mGravity=9.81f;
    
    Double bz[] = { 0.0010664, 0.0021261, 0.0031593, 0.0030598,
    	    -1.969e-18, -0.0070587, -0.016519, -0.023294, -0.01998,
    	    5.7513e-18, 0.038575, 0.090551, 0.1441, 0.18447,
    		0.19949, 0.18447, 0.1441, 0.090551, 0.038575,
    		5.7513e-18, -0.01998, -0.023294, -0.016519, -0.0070587,
    		-1.969e-18, 0.0030598, 0.0031593, 0.0021261, 0.0010664
    	};
    Double az[] = {1.0};
    Float LastAccLen = null;
    Float mPreviousAccLen=null;
    String logs = null;
    private static final float NS2S = 1.0f / 1000000000.0f;  //把纳秒转换为秒
    
    /**
     * Both step methods feed this one filter and the one window, so samples from either method
     * land in the same history.
     */
    private LowPassFilter mLowPass=new LowPassFilter(this.az, this.bz);
    
    private PedometerAlg(){
    	
    }
    
    public static PedometerAlg getInstance(){
    	// Created on the first call; every caller gets the same instance and therefore the same
    	// window and thresholds.
    	return (instance==null)?(instance=new PedometerAlg()):instance;
    }
    
    public boolean stepJudge(float accX,float accY,float accZ,long timestamp)
    {
    	boolean step=false;
    	float accL = (float) Math.sqrt((accX * accX + accY * accY + accZ * accZ));
    	float accLength = (float) mLowPass.getOutPut(accL);

    	if(mPreviousAccLen==null)
    		mPreviousAccLen=accLength;
    	
    	if(accL>mShakeThresh)  //大于摇晃阈值，结束步行
    		stepState=0;
    	else if(stepState==0 && Math.abs(accLength - lastAccLength)>mFirstThresh){  //第一次上升波峰
    		stepState = (accLength > lastAccLength) ? 1 : -1;
    		lastAccLength=accLength;
    	}
    	else if(stepState==1 && accLength>lastAccLength){    //继续波峰上升
    		lastAccLength=accLength;
    	}
    	else if(stepState==-1 && accLength - lastAccLength>mDynStepThresh){   //从波谷上升，进入正半波
    		stepState=1;
    		lastAccLength=accLength;
    	}
    	else if(stepState==-1 && accLength < lastAccLength){ //继续下降
    		lastAccLength=accLength;
    	}
    	else if(stepState==1 && accLength - lastAccLength<mDynStepThresh){  //波谷下降，确认走了一步
    		stepState=-1;
    		lastAccLength=accLength;
    		step=checkTime(System.currentTimeMillis());
    	}
    	
    	// Until the window holds 50 samples, varAcclen returns 0, which is below mStopThresh. The
    	// state is therefore forced to 0 and the step timer reset on every such call.
    	stepState=(varAcclen(this.accLengthList, accLength)<mStopThresh)?0:stepState;  //波峰与波谷的比值小于停止阈值时，结束步行
    	if(stepState == 0){
    		resetTime();
    	}
    	mLastSysTime=System.currentTimeMillis();
    	mPreviousAccLen=accLength;
    	return step;  	
    }
    
    /**
     * 去除重力后的加速度模值从上方穿过动态阈值时，判定为一步
     * @param accX
     * @param accY
     * @param accZ
     * @param timestamp
     * @return
     */
    public boolean stepJudge2(float accX,float accY,float accZ,long timestamp)
    {
    	boolean step=false;
    	float accL = (float) Math.sqrt((accX * accX + accY * accY + accZ * accZ));
    	accL=accL-mGravity;//去除重力影响，重力加速度为正
    	float accLength = (float) mLowPass.getOutPut(accL);

    	if(mPreviousAccLen==null)
    		mPreviousAccLen=accLength;

    	varAcclen(this.accLengthList, accLength);
    	// mVarAcc stays 0 until the window fills, so no step counts for the first 50 samples. A
    	// variance outside 1 to 20 also clears mLastNanoTime, making the next crossing a fresh
    	// first step.
    	if(mVarAcc<1 || mVarAcc>20){    //摇晃阈值，结束行走
    		stepState=0;
    		mLastNanoTime=0;
    	}
    	else
    		stepState = 1;
    	
    	Float delt=0.0f;

    	// A step is a downward crossing: the previous value is above mDynThreshold_new and the
    	// current one is below it. With a window min of -2 and max of 4, the threshold is 6*0.65-2
    	// = 1.9, so 2.3 followed by 1.5 qualifies.
    	if(mPreviousAccLen>accLength && mPreviousAccLen>mDynThreshold_new && accLength < mDynThreshold_new && stepState!=0){
    		step=checkNanoTime(timestamp,delt);
    	}
    		
    	mLastSysTime=System.currentTimeMillis();
    	mPreviousAccLen=accLength;
    	return step;  	
    }
    
    private void resetTime(){
    	mStepTimeStamp=0;
    }
    /**
     * ms
     * @param timestamp
     * @return
     */
    private boolean checkTime(long timestamp){
   	   // Starts true, so the first step after a reset is accepted and only records its time. Later
   	   // steps need 250 to 2000 ms since the last accepted one, or stepState 0.
   	   boolean result=true;
   	   if(mStepTimeStamp==0){
   		   Log.d(TAG, "first step");
   		   mStepTimeStamp=timestamp;
   	   }
   	   else{
   		   long delt=timestamp-mStepTimeStamp;
   		   if((delt>250 && delt<2000) || stepState == 0)   //步行的间隔时间，当停顿超过2秒，不计步
   			   mStepTimeStamp=timestamp;
   		   else{
   			   result=false;
   		   }
   	   }
   	   return result;
     }
    
    /**
     * nanosecond
     * @param nanotimestamp
     * @param delt
     * @return
     */
    private boolean checkNanoTime(long nanotimestamp,Float delt){
    	boolean result=false;
    	if(mLastNanoTime==0){
    		Log.d(TAG, "first step");
    		mLastNanoTime=nanotimestamp;
    	}
    	else{
    		// Sensor timestamps are in nanoseconds: 1.0e9 then 1.6e9 gives 0.6 s, inside the band.
    		// The first crossing only stores its time and returns false, and the stored time moves
    		// on at every later crossing, even a rejected one.
    		Float timeDelta=(nanotimestamp-mLastNanoTime)*NS2S;
    		Log.d(TAG, "new time="+nanotimestamp+" last time="+mLastNanoTime+" delt="+timeDelta);
   		    mLastNanoTime=nanotimestamp;
   		    if(timeDelta>0.25f && timeDelta<2.0f){  //步行间隔，当停顿超过2秒，不计步
   			    result=true;
   		    }
   	    }
    	return result;
    }

    
    private float varAcclen(List<Float> acclist, float newData){
    	float result=0.0f;
    	// The newest value goes to index 0 and anything past index 49 is dropped, so the list
    	// keeps the latest 50 samples.
    	acclist.add(0, newData);
    	if(acclist.size()>50)
    		acclist.remove(50);
    	
    	if(acclist.size()>=50){
    		
    		float max=acclist.get(0);
    		float min=acclist.get(0);
    		float tmpAvg=0;
    		float tmpVar=0;

    		for(int i=0;i<acclist.size();i++)
    			tmpAvg+=acclist.get(i);
    		
            for (int i = 0; i < acclist.size(); i++) {
            	if(acclist.get(i)>max)
                 max = acclist.get(i);
                if(acclist.get(i)<min)
                 min = acclist.get(i);
            }
            for(int i=0;i<acclist.size();i++){
            	tmpVar+=Math.pow(acclist.get(i)-tmpAvg/acclist.size(), 2);
            }
            // Sample variance, dividing by n-1, which is 49. With max 4 and min -2, mDynStepThresh
            // is 3.9 and the returned ratio |max/min| is 2.
            mVarAcc=tmpVar/(acclist.size()-1);
    		mAvgAcc=tmpAvg/acclist.size();  		
    		mDynStepThresh=(float)((max-min)*0.65);
    		mDynThreshold_new=(float)((max-min)*0.65+min);
    		mFirstThresh=(float)((max-mAvgAcc)*0.5);
    		result=Math.abs(max/min);   //将波峰和波谷的比值作为结果值
    	}
    	return result;
    }

    private Float diff(float curData){
    	if (LastAccLen == null ){
    		LastAccLen = curData;
    		return curData - LastAccLen;
    	} else {
    		float ret = curData - LastAccLen;
    		LastAccLen = curData;
    		return ret;
    	}
    } 

}
