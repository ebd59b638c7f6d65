/*
 * Runs the problem-report flow end to end. A media-store provider registered in the test answers
 * gallery queries with one PNG written on disk, and another PNG is written where the camera intent
 * asks. The form, opened from the home list, gets one photo from each source, deletes the camera
 * one, is validated and submitted. The home list then shows the report, and its viewer intent
 * carries the remaining photo. A second test opens the image pager directly with two URLs and
 * checks its page counter.
 */
package com.calveno.readilyphoto;

import static cn.com.ixdato.travel.ScreenTestSupport.find;
import static cn.com.ixdato.travel.ScreenTestSupport.type;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;

import com.calveno.readilyphoto.dialog.SelectImageDialog;
import com.calveno.readilyphoto.photo_album.PhotoAlbumActivity;
import com.calveno.readilyphoto.utils.TouchView;
import com.calveno.readilyphoto.utils.UrlConfig;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The problem report (list, form, photos, submit) and the photo viewer on the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ProblemReportTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();

	/**
	 * Runs before each test, so both tests see the property; nothing clears it afterwards.
	 */
	@Before
	public void setUp() throws Exception {
		// Android's own spinner selection: Robolectric's calls the listener on each setSelection,
		// and the form's listener sets the selection it is told of
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@Test
	public void reportSendsItsPhotosButTheDeletedOneAndTheListShowsIt() throws Exception {
		// the device's gallery holds one photo
		File album = photo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "album.png"));
		// Registered before MainActivityNew is built, so media-store queries in this test reach
		// the one-row provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery(album.getPath()));
		MainActivityNew home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
		// find picks a view of the given class under the decor view.
		ListView reports = (ListView) find(home.getWindow().getDecorView(), ListView.class);
		((Button) find(home.getWindow().getDecorView(), Button.class)).performClick();
		// The form is built from the intent that the home button started.
		SendNewProblemActivity form = Robolectric.buildActivity(SendNewProblemActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Spinner areas = (Spinner) form.findViewById(R.id.spinner1);
		// The area spinner fills later; its second item is the T4 terminal.
		waitUntil(() -> areas.getAdapter() != null);
		assertEquals("厦门T4航站楼", areas.getAdapter().getItem(1));

		// one from the camera
		GridView photos = (GridView) form.findViewById(R.id.gridview_image);
		// Item 0 of the photo grid opens the source dialog, and the photograph row starts a camera
		// intent.
		shadowOf(photos).performItemClick(0);
		((SelectImageDialog) ShadowDialog.getLatestDialog()).rl_photograph.performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a PNG at the URI the camera intent names, then reports success with no data, so
		// the form must read the photo from that path.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		// Each finished upload logs once under this tag, so the log count tracks uploads.
		waitUntil(() -> ShadowLog.getLogsForTag("展示照片上传返回").size() == 1);
		// one from the album
		shadowOf(photos).performItemClick(1);
		SelectImageDialog choose = (SelectImageDialog) ShadowDialog.getLatestDialog();
		assertEquals("从相册中选择", choose.tv_photo_album.getText().toString());
		choose.rl_photo_album.performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(PhotoAlbumActivity.class.getName(), pick.getComponent().getClassName());
		PhotoAlbumActivity gallery = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
		GridView grid = (GridView) find(gallery.getWindow().getDecorView(), GridView.class);
		// Selects the first gallery entry, the one photo the provider returns, then confirms with
		// the screen's button.
		shadowOf(grid).performItemClick(0);
		((Button) find(gallery.getWindow().getDecorView(), Button.class)).performClick();
		// Waits for both uploads and for imageUrls to hold three entries.
		waitUntil(() -> ShadowLog.getLogsForTag("展示照片上传返回").size() == 2 && form.imageUrls.size() == 3);
		// the camera's is deleted
		shadowOf(photos).performItemClick(0);
		choose = (SelectImageDialog) ShadowDialog.getLatestDialog();
		assertEquals("删  除", choose.tv_photo_album.getText().toString());
		choose.rl_photo_album.performClick();
		// With the camera photo removed, the album photo moves to the front as a local file URL.
		assertEquals("file://" + album.getPath(), form.imageUrls.get(0));

		// Validation runs title first, then content, each with its own toast. Name, phone and
		// address are filled in but not checked here.
		form.findViewById(R.id.btn_send).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_title, "出发层扶梯停运");
		form.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_content, "安检口旁扶梯不动");
		type(form, R.id.et_name, "张三");
		type(form, R.id.et_phone, "13800000001");
		type(form, R.id.et_addr, "安检口");
		form.findViewById(R.id.btn_send).performClick();
		// The form finishes only after the submission returns.
		waitUntil(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The home list reloads and shows the new report.
		waitUntil(() -> reports.getAdapter().getCount() == 1);
		View row = reports.getAdapter().getView(0, null, reports);
		// Row text starts with the title followed by a newline.
		assertTrue(((TextView) row).getText().toString().startsWith("出发层扶梯停运\n"));
		// its photos: the album's alone
		shadowOf(reports).performItemClick(0);
		// Clicking the row starts the viewer with only the album photo, given as a server upload
		// URL rather than the local file.
		String[] sent = shadowOf(home).getNextStartedActivity().getStringArrayExtra(UrlConfig.IMAGES);
		assertEquals(1, sent.length);
		assertTrue(sent[0], sent[0].startsWith(UrlConfig.IP + "/upload/photo"));
	}

	@Test
	public void photoViewerShowsThePhotosOneByOne() throws Exception {
		// the Home tab, from which the report list opens, has set up the image loader
		ImageLoadUtil.init_imageLoader(RuntimeEnvironment.getApplication());
		String[] urls = { Urls.IMG_URL + "/upload/nav/n1.jpg", Urls.IMG_URL + "/upload/nav/n2.jpg" };
		// IMAGE_POSITION is zero-based, so position 1 shows the counter as 2/2.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
				.putExtra(UrlConfig.IMAGES, urls).putExtra(UrlConfig.IMAGE_POSITION, 1);
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		TextView count = (TextView) viewer.findViewById(R.id.pic_num_tv);
		assertEquals("2/2", count.getText().toString());
		View pages = viewer.findViewById(R.id.pager);
		// Waits until a TouchView in the pager holds a loaded drawable, which needs the image
		// loader set up above.
		waitUntil(() -> ((ImageView) find(pages, TouchView.class)).getDrawable() != null);
		((android.support.v4.view.ViewPager) pages).setCurrentItem(0);
		// The counter updates as soon as the pager moves to page 0.
		assertEquals("1/2", count.getText().toString());
	}

	/** A small PNG at the path, as a camera or the gallery leaves it. */
	private static File photo(File file) throws Exception {
		// The camera's output folder may not exist yet, so parent folders are created first.
		file.getParentFile().mkdirs();
		// A blank 64 by 48 RGB image; only that it decodes as a PNG matters.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The media store of a device whose gallery holds the one photo. */
	private static ContentProvider gallery(String path) {
		// Only query returns data; insert, delete and update do nothing and return null or zero.
		return new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// The cursor takes the caller's columns, but each row holds one value, so the
				// query must ask for exactly one column or addRow throws.
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[] { path });
				return cursor;
			}

			public String getType(Uri uri) {
				return "image/png";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
	}
}
