/*
 * Adds to Layer a link to the POI it draws, fixed in the constructor and read back through getPOI.
 */
package com.prirarix.indoor.indoormapsdk.layer;

import com.prirarix.indoor.indoormapsdk.common.Draw_Priority;
import com.prirarix.webservice.gis.entity.POI;

/**
 * POI目标图层类
 */
public class POILayer extends Layer {
	public POILayer(Draw_Priority priority, POI poi) {
		super(priority);
		mPOI = poi;
	}

	/**
	 * 获取关联的POI目标
	 * 
	 * @return
	 */
	public POI getPOI() {
		return mPOI;
	}

	private POI mPOI;
}
