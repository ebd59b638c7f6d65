/*
 * Base renderer that produces tiles by downloading images from the URL a subclass builds for each
 * tile in getTileImageUrl. executeJob passes only the job's tile to downloadMap, which opens the
 * URL and decodes the stream with the same RGB_565 options FileSystemTileCache uses when reading.
 * The class also holds the view settings callers read: the start point, which defaults to (0, 0),
 * the start, minimum and maximum zoom levels, and a MapDefinition per zoom level. Download and
 * decode failures yield null rather than an exception.
 */
package com.syledex.map.android.maps.mapgenerator;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.syledex.android.widgets.image.BitmapUtils;
import com.syledex.core.android.utils.StringUtils;
import com.syledex.map.core.model.GeoPoint;
import com.syledex.map.core.model.MapDefinition;
import com.syledex.map.core.model.Tile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class UrlMapRenderer extends MapRenderer {
	
	private GeoPoint startPoint = new GeoPoint(0.0, 0.0);
	
	private int startZoomLevel = 1;
	
	private int minZoomLevel = 1;
	
	/**
	 * Stays 0 until setMaxZoomLevel is called.
	 */
	private int maxZoomLevel;
	
	private Map<Integer, MapDefinition> mapDefinitions = new HashMap<>(); 

	public void setStartPoint(GeoPoint startPoint) {
		this.startPoint = startPoint;
	}
	
	@Override
	public GeoPoint getStartPoint() {
		return startPoint;
	}
	
	public void setStartZoomLevel(int startZoomLevel) {
		// Values of 1 or less are ignored, so after setStartZoomLevel(5) a call to
		// setStartZoomLevel(1) still leaves 5; setMinZoomLevel follows the same rule.
		if (startZoomLevel > 1)
			this.startZoomLevel = startZoomLevel;
	}
	
	@Override
	public int getStartZoomLevel() {
		return startZoomLevel;
	}
	
	@Override
	public int getMinZoomLevel() {
		return minZoomLevel;
	}
	
	public void setMinZoomLevel(int minZoomLevel) {
		if (minZoomLevel > 1)
			this.minZoomLevel = minZoomLevel;
	}
	
	@Override
	public int getMaxZoomLevel() {
		return maxZoomLevel;
	}
	
	public void setMaxZoomLevel(int maxZoomLevel) {
		this.maxZoomLevel = maxZoomLevel;
	}
	
	public Map<Integer, MapDefinition> getMapDefinitions() {
		// Returns the map itself, so changes a caller makes to it change later lookups.
		return mapDefinitions;
	}
	
	public void setMapDefinitions(Map<Integer, MapDefinition> mapDefinitions) {
		// A null map is accepted; getMapDefinition then returns null.
		this.mapDefinitions = mapDefinitions;
	}

	public void putMapDefinition(Integer zoomLevel, MapDefinition mapDefinition) {
		this.mapDefinitions.put(zoomLevel, mapDefinition);
	}

	@Override
	public Bitmap executeJob(MapGeneratorJob mapGeneratorJob) {
		Tile tile = mapGeneratorJob.tile;
		return downloadMap(tile);
	}
	
	@Override
	public MapDefinition getMapDefinition(int zoomLevel) {
		// The int is boxed to an Integer key; a zoom level with no entry gives null.
		return mapDefinitions != null ? mapDefinitions.get(zoomLevel) : null;
	}
	
	/**
	 * Returns the URL of the map tile.
	 *
	 * @param tile the map tile.
	 * @return the URL of the map tile, or null or empty if no image should be downloaded.
	 */
	public abstract String getTileImageUrl(Tile tile);
	
	/**
	 * NewApi is suppressed because the API 10 field is only set behind the version check.
	 */
	@SuppressLint("NewApi")
	private Bitmap downloadMap(Tile tile) {
		Bitmap bitmap = null;
		String url = getTileImageUrl(tile);
		// No request is made when StringUtils reports the URL as empty, and null is returned.
		if (!StringUtils.isEmpty(url)) {
			InputStream in = null;
			try {
				in = new URL(url).openStream();
				BitmapFactory.Options opt = BitmapUtils.createNativeAllocOptions();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				if (Build.VERSION.SDK_INT >= 10)
					opt.inPreferQualityOverSpeed = true;
				// decodeStream returns null if the downloaded bytes are not a decodable image.
				bitmap = BitmapFactory.decodeStream(in, null, opt);
			} catch (Exception e) {
				// Any failure, such as a malformed URL or a network error, is printed and leaves
				// bitmap null.
				e.printStackTrace();
			} finally {
				// The stream is closed on success and on failure alike.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

}
