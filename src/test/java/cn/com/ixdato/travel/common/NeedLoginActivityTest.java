/*
 * Starts UserInfoActivity with no logged-in member and expects it to start LoginActivity. It then
 * sets a member and runs pause and resume to stand for the return from login, after which the
 * username view must show that member's username. TravelApplicationHelper is a singleton, so
 * setLoginMember(null) comes first and the starting state does not depend on earlier tests.
 */
package cn.com.ixdato.travel.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.more.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NeedLoginActivityTest {

	@Test
	public void loggedOutGoesToLoginThenLoginSuccessfulRuns() {
		TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
		helper.setLoginMember(null);
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();

		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Back from LoginActivity with a member: loginSuccessful() fills the user's data.
		Member member = new Member();
		member.setUsername("13800000000");
		helper.setLoginMember(member);
		// No activity result is delivered here, so the resume alone must lead the screen to read
		// the member now set on the helper.
		controller.pause().resume();

		assertEquals("13800000000",
				((TextView) controller.get().findViewById(R.id.username_value)).getText().toString());
	}
}
