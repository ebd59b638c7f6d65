package com.prirarix.indoormap.stuff;

import com.prirarix.indoormap.tools.PropertyTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmartPhone {

	private volatile boolean isActive = false;
	private List<PointScale> Locus = new ArrayList<PointScale>();
	/**
	 * Read once per phone; if the property is missing, Integer.valueOf throws and construction
	 * fails.
	 */
	private int LocusLength = Integer.valueOf(PropertyTools.getInstance()
			.getPropertis().getProperty("LocusLength"));
	private int PhoneTimeOut = Integer.valueOf(PropertyTools.getInstance()
			.getPropertis().getProperty("PhoneTimeOut"));

	private static final Timer timer = new Timer();
	private String MAC;
	private String IP;
	private String stuff;
	private String MapName;

	private TimerTask TimerTask;

	public SmartPhone(PointScale loc,
			String mac, String ip, String stuff, String mapName) {
		this.add(loc);
		this.MAC = mac;
		this.IP = ip;
		this.stuff = stuff;
		this.MapName = mapName;
		this.isActive = true;
	}

	/*
	 * 超时判断 时间设置
	 */
	public void setTimer() {
		// Every add schedules one more one-shot task on the Timer all phones share, firing after
		// PhoneTimeOut ms. The phone goes inactive only if the newest point's time (in ms) is at
		// least PhoneTimeOut old when a task runs.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (SmartPhone.this) {
					if (Locus.isEmpty()) {
						return;
					}
					long timepass = System.currentTimeMillis()
							- Locus.get(Locus.size() - 1).time;
					if (timepass >= PhoneTimeOut) {
						isActive = false;
					}
				}

			}
		}, PhoneTimeOut);
	}

	/*
	 * 用户和 Phone特征信息 判断
	 */
	public boolean isMacEquls(String mac) {
		return this.MAC.equals(mac);
	}

	/*
	 * 用户轨迹 更新
	 */
	public synchronized void add(PointScale point) {
		// A null point is not stored, but it still trims the list and restarts a timeout check.
		if (point != null)
			this.Locus.add(point);
		checkListLength();
		setTimer();
	}

	public List<PointScale> getLocus() {
		return Locus;
	}

	public int getLocusLength() {
		return LocusLength;
	}

	private void checkListLength() {
		// Runs after each single add, so removing one oldest point keeps the size at most
		// LocusLength. With LocusLength 5, the sixth add drops the first point.
		if (Locus.size() > this.LocusLength) {
			Locus.remove(0);
		}
	}

	@Override
	public String toString() {
		return "SmartPhone [MAC=" + MAC + ", IP=" + IP + ", Locus=" + Locus
				+ ", isActive=" + isActive + "]";
	}

	/*
	 * PHONE有效性 判断
	 */
	public boolean isPhoneActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

}
