/*
 * Turns each JSON location reply into messages on the engine's handler. It sends what 1 with a
 * MapInfo when the floor changes, what 6 with the POI name when that changes, what 2 with the
 * position every time, and what 7 when parsing fails. floorID and poiname keep the last values
 * between replies, so an unchanged floor or name is not sent again.
 */
package com.prirarix.indoorsdk.algorithm.socket;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prirarix.indoorsdk.algorithm.IndoorLocation;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.indoorsdk.algorithm.utils.LogToggle;
import com.prirarix.industry.logsystem.LogFile;
import com.prirarix.webservice.gis.entity.PointScale;

import org.json.JSONObject;

public class SocketCallBackImpl implements SocketCallBack {
	private String TAG = "SocketCallBackImpl";
	private IndoorLocation locEngine;
	private int floorID;
	private String poiname;
	
	public SocketCallBackImpl(IndoorLocation locEngine) {
		this.locEngine = locEngine;
		floorID = 0;
	}

	@Override
	public void sendMsg2UI(int typ, Object obj, android.os.Handler mhandle) {
		// typ becomes Message.what and obj the payload. The message is logged only when obj is
		// non-null.
		Message m = mhandle.obtainMessage(typ, obj);
		m.sendToTarget();
		if (obj != null) {
			LogToggle.d(TAG, "send msg 2 ui , typ=" + typ + " obj"
					+ obj.toString());
		}
	}

	@Override
	public boolean handleRecvData(String recv) {
		// Returns true only when every field parsed and all messages were queued. Null or empty
		// input returns false and sends no message.
		boolean bReturn = false;
		if ((recv!=null) && (recv.length() != 0)) {
			try {

				JSONObject jsonObject = new JSONObject(recv);
				float tx = Float.valueOf(jsonObject.getString("x"));
				float ty = Float.valueOf(jsonObject.getString("y"));
				// The z, inertialx and inertialy values are discarded. A reply missing any of them
				// still throws and takes the failure path.
				Float.valueOf(jsonObject.getString("z"));
				String mapurl = jsonObject.getString("url");
				String Bulidingname = jsonObject.getString("buildingname");
				String floorname = jsonObject.getString("floorname");
				float mapw = (float) jsonObject.getDouble("width");
				float maph = (float) jsonObject.getDouble("height");
				float angle = (float) jsonObject.getDouble("direction");
				int mapid = Integer.valueOf(jsonObject.getString("mapid"));
				int buildingID = Integer.valueOf(jsonObject
						.getString("buildingid"));
				String poiname = jsonObject.getString("poiname");
				jsonObject.getDouble("inertialx");
				jsonObject.getDouble("inertialy");

				// --------------------处理匹配到楼层的消息---------
				if (floorID == 0 || (floorID != mapid)) {
					// This branch runs when no floor has been seen yet (floorID 0) or the map id
					// differs, so a mapid of 0 counts as a new floor on every reply.
					floorID = mapid;
					MapInfo mapinfo = new MapInfo(Bulidingname, null, floorname,
							maph, mapw, setFlooridByFloorname(floorname),
							angle, 0, null);
					mapinfo.mapURL = mapurl;
					mapinfo.floorID = mapid;
					mapinfo.bulidID = buildingID;

					Handler mHandler = locEngine.getHandlerIner();
					Message message = mHandler.obtainMessage(1, mapinfo); // 给主线程发消息
					message.sendToTarget();

					// The product test also rejects any point on an axis, such as (0, 5), and not
					// only (0, 0).
					if (tx * ty != 0) {// 避免坐标为（0，0）
						locEngine.isLocating = true;
					}

					LogFile.debug(TAG, "match floor, mapinfo="
							+ mapinfo.toString());
					LogToggle.d(TAG, "match floor, mapinfo="
							+ mapinfo.toString());

					PointScale grid = new PointScale(tx, ty);
					// On a floor change the point is sent here and again below, so the handler
					// gets two what-2 messages for that reply.
					locEngine.clearLists();
					locEngine.getHandlerIner().obtainMessage(2, grid).sendToTarget(); // 给主线程发消息
					
				}

				// The stored name starts as null, so the first reply always sends what 6.
				if (poiname == null || !poiname.equals(this.poiname)) {
					this.poiname = poiname;
					locEngine.getHandlerIner()
							.obtainMessage(6, poiname).sendToTarget();
				}

				PointScale wifiPos = new PointScale(tx, ty);
				locEngine.getHandlerIner()
						.obtainMessage(2, wifiPos).sendToTarget();
				bReturn = true;
			} catch (Exception e) {
				// Any exception, including a malformed floor name, ends in a what-7 message with
				// no payload.
				LogToggle.d(TAG,
						"send socket recv failed msg" + " e=" + e.toString());
				e.printStackTrace();
				this.sendMsg2UI(7, null, locEngine.getHandlerIner());
			}
		}
		return bReturn;
	}

	/**
	 * 将字符类型的floorname转换为数字
	 */
	public static int setFlooridByFloorname(String floorname) {
		// "f3" splits on f into "" and "3", giving 3, and "b2" gives -2. A null or empty name
		// gives -1. A non-empty name needs the letter followed by digits, or the indexing or
		// parsing throws.
		int f = -1;
		if (!TextUtils.isEmpty(floorname)) {
			String s = "f";
			if (floorname.contains("b")) {
				s = "b";
			}
			String floor=floorname.split(s)[1];
			f = Integer.parseInt(floor);
			if (s.equals("b")) {
				f = -f;
			}
		}
		return f;
	}

}
