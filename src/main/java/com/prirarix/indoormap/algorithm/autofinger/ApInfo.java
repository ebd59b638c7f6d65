/*
 * Mutable record of one access point: its identifiers, the map it belongs to, two radio MAC
 * strings and its position, held in public fields set directly or through the full constructor.
 */
package com.prirarix.indoormap.algorithm.autofinger;

import com.prirarix.indoormap.algorithm.Point;

public class ApInfo {
	public String apMac;
	public String ip;
	public String apName;
	public Point apPoint;
	public int mapId;
	public String radio1Mac;
	public String radio2Mac;
	public ApInfo(){}
	public ApInfo(String apmac, String ip, String apName, Point point, int mapid, String radio1Mac,String radio2Mac){
		this.apMac = apmac;
		this.ip = ip;
		this.apName = apName;
		this.apPoint = point;
		this.mapId = mapid;
		this.radio1Mac = radio1Mac;
		this.radio2Mac = radio2Mac;
	}
}
