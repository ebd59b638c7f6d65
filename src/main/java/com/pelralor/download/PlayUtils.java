/*
 * Plays one URL at a time: starPlay stops any current Player, then creates a new one and starts it
 * on a background thread, while stopPlay stops and drops it.
 */
package com.pelralor.download;

import com.pelralor.download.util.Player;

public class PlayUtils {
	
	 private  static final int PROCESSING = 1;
		private static final int FAILURE = -1;
	 private Player player;
	 String url;
	public  void starPlay( String url){
		
		stopPlay();
		this.url=url;
		final Player current = new Player(null);
		player = current;
		new Thread(new Runnable() {

			@Override
			public void run() {
				current.playUrl(PlayUtils.this.url);
			}
		}).start();
	
	}
	
	/**
	 * Stops playback and releases the player.
	 */
	public void stopPlay() {
		if (player != null) {
			player.stop();
			player=null;
		}
	}

}
