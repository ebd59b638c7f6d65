package com.syledex.map.android.maps.mapgenerator;

import android.graphics.Bitmap;

/**
 * A cache for map tiles.
 */
public interface TileCache {
	
	/**
	 * Returns true if the cache contains an entry with the given key, false otherwise.
	 * 
	 * @param key
	 *            the key whose presence in the cache should be tested.
	 * @return true if the cache contains an entry for the given key, false otherwise.
	 */
	public boolean containsKey(MapGeneratorJob key);
	
	/**
	 * Destroys this cache.
	 */
	public void destroy();
	
	/**
	 * Returns the Bitmap which is associated with the given key or null if no entry exists.
	 * 
	 * @param key
	 *            the key whose associated value is to be returned.
	 * @return the Bitmap which is associated with the given key or null if no entry exists.
	 */
	public Bitmap get(MapGeneratorJob key);
	
	/**
	 * @return the maximum capacity of this cache.
	 */
	public int getCapacity();
	
	/**
	 * @return the persistent state of this cache.
	 */
	public boolean isPersistent();
	
	/**
	 * Maps the specified key to the specified value in the cache.
	 * 
	 * @param key
	 *            the key of the mapping.
	 * @param value
	 *            the value of the mapping.
	 */
	public void put(MapGeneratorJob key, Bitmap value);
	
	/**
	 * Sets the new maximum capacity of this cache.
	 * 
	 * @param capacity
	 *            the maximum capacity of this cache.
	 */
	public void setCapacity(int capacity);
	
	/**
	 * Sets the persistent state of this cache.
	 * 
	 * @param persistent
	 *            TRUE if the cache should be persistent, FALSE otherwise.
	 */
	public void setPersistent(boolean persistent);
	
}
