/*
 * Opens timeline screens under Robolectric and checks the rows they load, waiting on the row texts
 * because the lists fill in after the screen is built. Screens the timeline starts are built by
 * hand from the recorded intents, and their results go back through receiveResult. That includes
 * the log-in screen whenever a step needs a member. Lists are unwrapped from their pull-to-refresh
 * container before rows are read or clicked. The last test reads the uploaded photo back over its
 * URL to check its size.
 */
package cn.com.ixdato.travel.modules.timeline.activity;

import static cn.com.ixdato.travel.ScreenTestSupport.shown;
import static cn.com.ixdato.travel.ScreenTestSupport.texts;
import static cn.com.ixdato.travel.ScreenTestSupport.click;
import static cn.com.ixdato.travel.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.timeline.Timeline;

import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The timeline from the home screen: public posts, a member's posts, my posts and a new post, on the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();

	@Test
	public void publicPostsThenAMembersPostsThenAPostsPicture() throws Exception {
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		ListView posts = list(timeline);
		// Both public posts load, with titles and author names in matching order.
		waitFor(() -> texts(posts, R.id.title_value).size() == 2);
		assertEquals(Arrays.asList("候机楼的咖啡不错。", "航班准点，赞！"), texts(posts, R.id.title_value));
		assertEquals(Arrays.asList("李四", "张三"), texts(posts, R.id.name_value));

		// Click positions run one ahead of the order texts returns. Position 2 opens the second
		// row, 张三's post, and the started intent carries member id 1001.
		posts.performItemClick(null, 2, 0);
		Intent next = shadowOf(timeline).getNextStartedActivity();
		assertEquals("1001", next.getStringExtra(TimelineActivity.INTENT_KEY_ID));
		// A timeline built from that intent lists only that member's posts.
		TimelineActivity members = Robolectric.buildActivity(TimelineActivity.class, next).setup().get();
		ListView memberPosts = list(members);
		waitFor(() -> texts(memberPosts, R.id.content_value).size() > 0);
		assertEquals(Arrays.asList("航班准点，赞！"), texts(memberPosts, R.id.content_value));

		// With a single row, position 1 is that row, again one ahead; it opens the post's detail
		// screen.
		memberPosts.performItemClick(null, 1, 0);
		TimelineDetailActivity detail = Robolectric.buildActivity(TimelineDetailActivity.class,
				shadowOf(members).getNextStartedActivity()).setup().get();
		ImageView picture = (ImageView) detail.findViewById(R.id.timeline_img);
		// The picture arrives after the screen is built, so the test waits until it is shown.
		waitFor(() -> shown(picture));
		assertTrue(shown(picture));
	}

	@Test
	public void myPostsAfterLogInHoldMyPrivatePost() throws Exception {
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		// With no member logged in, the me button first starts the log-in screen for a result.
		timeline.findViewById(R.id.timeline_me_btn).performClick();
		logInFor(timeline);

		// After the login result, the timeline starts itself again with the timeline fragment
		// chosen in the intent.
		Intent next = shadowOf(timeline).getNextStartedActivity();
		assertEquals(TimelineActivity.FRAGMENT_TIMELINE, next.getIntExtra(TimelineActivity.INTENT_KEY, -1));
		// turned, the screen is made again
		TimelineActivity mine = Robolectric.buildActivity(TimelineActivity.class, next).setup().recreate().get();
		ListView posts = list(mine);
		waitFor(() -> texts(posts, R.id.content_value).size() == 2);
		// The list holds the private post, visible only to its author, ahead of the public one.
		assertEquals(Arrays.asList("只给自己看。", "航班准点，赞！"), texts(posts, R.id.content_value));
	}

	@Test
	public void newPostAfterLogInRefusesEmptyTextThenPublishesTextAndPhoto() throws Exception {
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		timeline.findViewById(R.id.create_btn).performClick();
		ShadowActivity.IntentForResult create = shadowOf(timeline).getNextStartedActivityForResult();
		TimelineActivity composer = Robolectric.buildActivity(TimelineActivity.class, create.intent).setup().get();

		// Reset here so the empty-content toast checked after login cannot be an older one.
		ShadowToast.reset();
		// Publishing with no member starts the log-in first. Only after that result is the empty
		// text refused.
		composer.findViewById(R.id.publish_btn).performClick();
		logInFor(composer);
		assertEquals(composer.getString(R.string.content_empty_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(composer.isFinishing());

		((TextView) composer.findViewById(R.id.content_field)).setText("候机厅看日出");
		((CheckBox) composer.findViewById(R.id.check_box)).setChecked(true);
		// Tapping the image opens an options dialog whose first entry picks a photo from the
		// album.
		composer.findViewById(R.id.image).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		((ViewGroup) options.findViewById(R.id.function_container)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult album = shadowOf(composer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// A real 600 by 400 PNG file is written so the screen can decode the returned URI into a
		// bitmap.
		File photo = File.createTempFile("album", ".png");
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(composer).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The preview becomes a BitmapDrawable once the album result has been handled.
		assertTrue(((ImageView) composer.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

		composer.findViewById(R.id.publish_btn).performClick();
		waitFor(composer::isFinishing);
		assertEquals(composer.getString(R.string.timeline_publish_success), ShadowToast.getTextOfLatestToast());
		// Passing the composer's result back makes the first timeline reload, now with three
		// titles and the new post first.
		shadowOf(timeline).receiveResult(create.intent, shadowOf(composer).getResultCode(), null);
		ListView posts = list(timeline);
		waitFor(() -> texts(posts, R.id.title_value).size() == 3);
		assertEquals("候机厅看日出", texts(posts, R.id.title_value).get(0));
		// By the same one-ahead offset, adapter item 1 is the first row, the new post.
		Timeline post = (Timeline) posts.getAdapter().getItem(1);
		// The photo went up scaled to the picture box, in its own shape.
		try (InputStream in = new URL(post.getThumbnailName()).openStream()) {
			BufferedImage served = ImageIO.read(in);
			// The served image is 300 by 200, half of 600 by 400 on each side, keeping the 3:2
			// shape.
			assertEquals(300, served.getWidth());
			assertEquals(200, served.getHeight());
		}
	}

	/** Logs zhangsan in on the log-in screen the activity started, and hands its result back. */
	private static void logInFor(Activity activity) throws Exception {
		// The activity must have just started the log-in screen for a result; this reads that
		// intent.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((TextView) login.findViewById(R.id.user_name_field)).setText("zhangsan");
		((TextView) login.findViewById(R.id.psw_field)).setText("123456");
		click(login, login.getString(R.string.login));
		// Finishing happens only on a successful login, so this wait also confirms the login.
		waitFor(login::isFinishing);
		shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
		// Idling the main looper lets the activity finish handling the result before the caller
		// checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity activity) {
		// Rows and item clicks belong to the inner ListView, not to the pull-to-refresh wrapper.
		return ((PullToRefreshListView) activity.findViewById(R.id.content_list)).getRefreshableView();
	}
}
