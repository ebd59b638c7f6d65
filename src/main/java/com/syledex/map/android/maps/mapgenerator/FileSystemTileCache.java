/*
 * Stores rendered tile bitmaps as PNG files on disk and reads them back, one file per tile under a
 * sub folder per map id. get, put and containsKey all resolve the same path through getCachedFile,
 * which also creates the map's folder if it does not exist yet. Every public method is
 * synchronized on the instance. Capacity and the persistent flag are only stored and returned by
 * their accessors.
 */
package com.syledex.map.android.maps.mapgenerator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.syledex.android.widgets.image.BitmapUtils;
import com.syledex.core.android.log.LogUtils;
import com.syledex.map.core.model.Tile;

import java.io.File;
import java.io.FileOutputStream;

public class FileSystemTileCache implements TileCache {
	
	private static final String TAG = FileSystemTileCache.class.getName();
	
	private int capacity;
	
	private boolean persistent;
	
	private final File cacheDirectory;

	/**
	 * Creates the whole directory tree up front if it is absent, so tile folders can be made
	 * beneath it later.
	 */
	public FileSystemTileCache(int capacity, File cacheDirector) {
		this.capacity = capacity;
		this.cacheDirectory = cacheDirector;
		if (!this.cacheDirectory.exists())
			this.cacheDirectory.mkdirs();
	}

	@Override
	public synchronized boolean containsKey(MapGeneratorJob mapGeneratorJob) {
		File cacheFile = getCachedFile(mapGeneratorJob);
		// A tile counts as cached whenever its file exists, whatever its contents.
		return cacheFile.exists();
	}

	@Override
	public synchronized void destroy() { }

	@Override
	public synchronized Bitmap get(MapGeneratorJob mapGeneratorJob) {
		File inputFile = getCachedFile(mapGeneratorJob);
		// RGB_565 uses two bytes per pixel and drops alpha; inPreferQualityOverSpeed exists only
		// from API level 10, hence the version check.
		BitmapFactory.Options opt = BitmapUtils.createNativeAllocOptions();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		if (Build.VERSION.SDK_INT >= 10)
			opt.inPreferQualityOverSpeed = true;
		// BitmapFactory returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(inputFile.getAbsolutePath(), opt);
	}

	@Override
	public synchronized int getCapacity() {
		return this.capacity;
	}

	@Override
	public synchronized boolean isPersistent() {
		return this.persistent;
	}

	@Override
	public synchronized void put(MapGeneratorJob mapGeneratorJob, Bitmap bitmap) {
		File cacheFile = getCachedFile(mapGeneratorJob);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cacheFile);
			// PNG is lossless, so the quality value 90 has no effect; write errors are logged and
			// not passed to the caller.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
		} catch (Exception ex) {
			LogUtils.e(TAG, ex.getMessage(), ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) { /*ignore*/ }
			}
		}
	}
	
	// Tiles are stored in a sub folder per map id.
	private File getCachedFile(MapGeneratorJob mapGeneratorJob) {
		// For example, map id 1000 with zoom 5, x 17 and y 11 gives
		// cacheDirectory/1000/cache_5_17_11.png.
		File mapCacheFolder = new File(cacheDirectory, String.valueOf(mapGeneratorJob.getMapId())); 
		if (!mapCacheFolder.exists())
			mapCacheFolder.mkdirs();
		return new File(mapCacheFolder, getCacheKey(mapGeneratorJob));
	}

	@Override
	public synchronized void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public synchronized void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	private String getCacheKey(MapGeneratorJob mapGeneratorJob) {
		Tile tile = mapGeneratorJob.tile;
		return String.format("cache_%d_%d_%d.png", tile.zoomLevel, tile.tileX, tile.tileY);
	}

}
