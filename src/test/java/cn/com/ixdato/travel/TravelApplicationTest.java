/*
 * Checks that the helper is bound to the running TravelApplication and starts at city id 1 on
 * first use. It then shows that settings written through it, including the uuid, are read back by
 * a fresh helper given the same application, as after a process restart.
 */
package cn.com.ixdato.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelApplicationTest {

	@Test
	public void helperKeepsItsSettingsOverARestart() {
		Application app = RuntimeEnvironment.getApplication();
		TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
		assertTrue(app instanceof TravelApplication);
		assertSame(app, helper.getContext());
		assertEquals(1, helper.getCityId());
		assertTrue(helper.isFirstUseThisApp());

		helper.setCityId(3);
		helper.setAutoLogin(true);
		helper.setSaveUsername(true);
		helper.setSavePassword(true);
		helper.setUsername("13800000000");
		helper.flagHasUsedThisApp();

		// A new instance stands for the restart: it can read these values only from what the first
		// helper stored for the application.
		TravelApplicationHelper restarted = new TravelApplicationHelper();
		restarted.setApplication(app);
		assertEquals(3, restarted.getCityId());
		assertTrue(restarted.isAutoLogin());
		assertTrue(restarted.isSaveUsername());
		assertTrue(restarted.isSavePassword());
		assertEquals("13800000000", restarted.getUsername());
		assertFalse(restarted.isFirstUseThisApp());
		assertEquals(helper.getUuid(), restarted.getUuid());
	}
}
