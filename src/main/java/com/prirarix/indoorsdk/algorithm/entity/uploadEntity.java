/*
 * Bundles one upload record: the phone MAC, a data-type tag, latitude and longitude, inertial x/y,
 * the map id and a list of uploadBean scan readings.
 */
package com.prirarix.indoorsdk.algorithm.entity;

import java.util.List;

// 上传信息的实体类
public class uploadEntity {

	public String mac;// 手机mac地址
	public int type;// 上传数据类型的标签
	public double lat;// 纬度
	public double lon;// 经度

	public float inertialX;// 惯性坐标x轴
	public float inertialY;// 惯性坐标y轴

	public int mapid;// 地图id
	public List<uploadBean> WifiScanResultList;// wifi数据实体类

	public uploadEntity(String mac, int type, double lat, double lon,
			float inertialX, float inertialY, int mapid,
			List<uploadBean> wifiScanResultList) {
		super();
		this.mac = mac;
		this.type = type;
		this.lat = lat;
		this.lon = lon;

		this.inertialX = inertialX;
		this.inertialY = inertialY;

		this.mapid = mapid;
		// The caller's list is stored as given and is not copied, so later changes to that list
		// show up here.
		WifiScanResultList = wifiScanResultList;
	}
}
