/*
 * Runs two separate checks under a plain Application. One has PlayUtils start a local audio file
 * on a shadowed MediaPlayer. The other runs the main methods of LowPassFilter, OrientationAlg and
 * ComplementaryFilter and captures their printed output by swapping System.out.
 */
package com.pelralor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;

import com.pelralor.download.util.Player;
import com.prirarix.indoor.sensor.algorithm.LowPassFilter;
import com.prirarix.indoor.sensor.direction.OrientationAlg;
import com.prirarix.indoorsdk.algorithm.filter.ComplementaryFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

/** Voice prompts through PlayUtils, and the command-line mains of the sensor and filter code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkToolsTest {

	@Test
	public void starPlayPlaysALocalAudioFile() throws Exception {
		File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.mp3");
		// 64 zero bytes are enough, because the shadow player plays from the registered media
		// info, not from the file's content.
		Files.write(audio.toPath(), new byte[64]);
		String url = "file://" + audio.getAbsolutePath();
		// Registers a 1500 ms duration for this data source so the shadow player accepts it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1500, 0));
		PlayUtils play = new PlayUtils();
		play.starPlay(url);
		// Reads the private field player by reflection, so renaming that field breaks this test.
		MediaPlayer mp = ((Player) ReflectionHelpers.getField(play, "player")).mediaPlayer;
		// Playback may start later, so poll up to 50 times at 100 ms: five seconds at most.
		for (int i = 0; i < 50 && shadowOf(mp).getState() != ShadowMediaPlayer.State.STARTED; i++) {
			Thread.sleep(100);
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		assertEquals(DataSource.toDataSource(url), shadowOf(mp).getDataSource());
		play.stopPlay();
	}

	@Test
	public void mainsRun() throws Exception {
		// LowPassFilter's main reads this file (a Windows path, a plain name here)
		File samples = new File("D:\\MATLAB7\\work\\sensor\\log2.txt");
		Files.write(samples.toPath(), "1\n2\n3\n".getBytes());
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An auto-flushing stream, so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			LowPassFilter.main(new String[0]);
			OrientationAlg.main(new String[0]);
			ComplementaryFilter.main(new String[0]);
		} finally {
			System.setOut(stdout);
			samples.delete();
		}
		String log = out.toString();
		assertTrue(log, log.contains("line 3: 3.0 ret="));
		assertTrue(log, log.contains("OrientationAlg.main() ret=175.0"));
		assertTrue(log, log.contains(" 0.0\n 0.75\n 0.75\n 0.75\n 0.75\n"));
	}
}
