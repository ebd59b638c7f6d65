/*
 * Blends a Wi-Fi position with an inertial position into one point, giving the inertial side the
 * weight alpha. Each iterateOneTime call first updates alpha from the time since the previous
 * call, so an instance keeps state across calls.
 */
package com.prirarix.indoorsdk.algorithm.filter;

import android.util.Log;

import com.prirarix.webservice.gis.entity.PointScale;

public class ComplementaryFilter {
	private static final float Tao = 13;
	private static String TAG = "ComplementaryFilter";
	/**
	 * 惯性坐标的权重
	 */
	private float alpha = 0;
	/**
	 * 上次迭代时记录的时间戳
	 */
	private long timeStamp = 0l;

	/**
	 * With alpha 0.75, inertial x 10 and Wi-Fi x 20 give 0.75*10 + 0.25*20 = 12.5. A null inertial
	 * point returns the Wi-Fi point object itself.
	 */
	public PointScale iterateOneTime(PointScale wifiPoi, PointScale inertialPoi) {
		PointScale tmpGrid = new PointScale();

		this.caculAlpha();
		if(inertialPoi!=null){
			tmpGrid.scaleX = alpha * inertialPoi.scaleX + (1-alpha)* wifiPoi.scaleX ;
			tmpGrid.scaleY = alpha * inertialPoi.scaleY + (1-alpha)* wifiPoi.scaleY;
			return tmpGrid;
		}else
			return wifiPoi;

	}

	/**
	 * The first call only records the time, so alpha stays 0. On later calls the final assignments
	 * decide the value: 0.75, or 0 when more than 14 seconds have passed.
	 */
	private void caculAlpha() {
		if (timeStamp == 0l) {
			timeStamp = System.currentTimeMillis();
		} else {
			float dt = (System.currentTimeMillis() - timeStamp) / 1000f;

			timeStamp = System.currentTimeMillis();

			if (dt < 0) {// 判断时间戳是否正确
				alpha = 0.7f;
			}

			if (dt < 0.01f && dt > -0.01f) {
				alpha = 1f;
			}
			alpha = (float) (Tao / (Tao + dt));
			alpha = (float) (0.75f);
			if(dt>14){
				alpha = 0f;
			}
			Log.d(TAG, "dt=" + dt + " tao" + Tao + " alpha=" + alpha);
		}
	}


	/**
	 * Prints alpha five times, 2.5 seconds apart: 0 first, then 0.75.
	 */
	public static void main(String arg[]) throws InterruptedException {
		ComplementaryFilter filter = new ComplementaryFilter();
		for (int i = 5; --i >= 0;) {
			filter.caculAlpha();
			System.out.println(" " + filter.alpha);
			Thread.sleep(2500);
		}
	}
}
