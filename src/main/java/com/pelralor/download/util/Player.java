/*
 * Plays one audio URL at a time on a single MediaPlayer and sizes the optional SeekBar to the
 * track's length.
 */
package com.pelralor.download.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.SeekBar;

/**
 * Streams and plays an audio URL with MediaPlayer; an optional SeekBar shows the progress.
 */
public class Player {

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;

	public Player(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	public void playUrl(String url) {
		try {
			// reset lets the same player take a new URL after an earlier one.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// prepare is synchronous, so playUrl blocks its caller until the stream is ready; any
			// failure is only printed.
			mediaPlayer.prepare();
			if (skbProgress != null) {
				skbProgress.setMax(mediaPlayer.getDuration());
			}
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
