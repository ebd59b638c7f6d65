package com.prirarix.indoor.indoormapsdk.layer;

import com.prirarix.webservice.gis.entity.PointScale;

/**
 * Click listeners of the map and of its layers.
 */
public class EvenListner {

	public interface OnMapClickListener {
		/** p holds the clicked point as fractions 0..1 of the map. */
		void onMapClick(PointScale p);

		void onMapLongClick(PointScale p);
	}

	public interface OnLayerClickListener {
		/** Returns true when the click is used up. */
		boolean onClick(Layer layer);
	}
}
