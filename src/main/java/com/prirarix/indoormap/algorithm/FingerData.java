/*
 * Holds one fingerprint measurement: an ID, the point where it was taken, a timestamp and a list
 * of readings. An instance is either built empty and filled through the setters, or built complete
 * in one constructor call.
 */
package com.prirarix.indoormap.algorithm;

import java.util.List;

/** 
* 指纹的数据结构.
*/
public class FingerData {
	/** 
	 * measurementID
	 */
	private Integer pid;
    private Point ptPoint;  
    /** 
     * measurement time stamp  
     */
    private long timestamp;  
    private List fingerList;  

	public FingerData(){
		pid=0;
        ptPoint=new Point(0,0);
        timestamp=0;
        // The list starts null, so toS() throws NullPointerException until setFgList supplies a
        // list.
        fingerList=null;
	}
	
	/**
	 * The Long timestamp is unboxed into the long field, so passing null throws
	 * NullPointerException.
	 */
	public FingerData(Integer pid,Point point,Long timestamp,List fingerList){
		this.pid=pid;
        this.ptPoint=point;
        this.timestamp=timestamp;
        this.fingerList=fingerList;
	}
	public Integer getFingerPid(){
		return this.pid;
	}
	
	public Point getFingerPonit(){
		return this.ptPoint;
	}
	
	public long getFingerTimestamp(){
		return this.timestamp;
	}
	public List getFingerList(){
		return this.fingerList;
	}
	public String toS(){
		// Produces text like MeasurementID:7:point:...:timestamp:...:list_No:3:[...], with the
		// list size ahead of its elements.
		String description="MeasurementID:"+pid+":point:"+ptPoint+":timestamp:"
	                  +timestamp+":list_No:"+fingerList.size()+":"+fingerList.toString();
		return description;
	}
	public void setPid(Integer p){
		pid=p;
	}
	public void setPtPoint(Point pt){
		ptPoint=pt;
	}
	public void setTimestamp(long time){
		timestamp=time;
	}
	public void setFgList(List list){
		fingerList=list;
	}
}
