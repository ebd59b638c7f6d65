/*
 * Adapts AsyncDownloader callbacks to a map-specific listener. It forwards size, progress and
 * completion events to an optional MapDownloadListener and tags completion with the
 * MapGeneratorJob given at construction. Events that arrive before a listener is set are dropped.
 */
package com.syledex.map.android.maps;

import com.syledex.android.widgets.AsyncDownloader;
import com.syledex.map.android.maps.mapgenerator.MapGeneratorJob;

public class MapAsyncDownloaderListener implements AsyncDownloader.AsyncDownloaderListener {
	
	private MapGeneratorJob generatorJob;
	
	public MapAsyncDownloaderListener(MapGeneratorJob generatorJob){
		this.generatorJob = generatorJob;
	}
	
	public void downlaodFailed(Exception exc) {
		
	}


	public void downloadCompleted() {
		if (listener != null){
			listener.downloadCompleted(generatorJob);
		}
	}

	public void filesize(int length) {
		if (listener != null){
			listener.filesize(length);
		}
	}

	public void receivedBytes(int bytes) {
		if (listener != null){
			listener.receivedBytes(bytes);
		}
	}

	/**
	 * Null until setMapDownloadCompleteListener is called, and each forwarding method checks it
	 * first.
	 */
	private MapDownloadListener listener;
	
	public void setMapDownloadCompleteListener(MapDownloadListener listener){
		this.listener = listener;
	}
	
	
	public interface MapDownloadListener {
		public void downloadCompleted(MapGeneratorJob generatorJob);
		
		public void filesize(int length);
		
		public void receivedBytes(int bytes);
	}
	
}
