/*
 * Builds WebViewContentActivity from an intent and checks what its WebView was given. An address
 * in the url extra is loaded with loadUrl, and the title extra fills the title view. HTML text
 * passed in the same extra is instead loaded as data with a base URL.
 */
package cn.com.ixdato.travel.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewContentActivityTest {

	@Test
	public void loadsTheUrlAndShowsTheTitle() {
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1/wap/news/1.shtml")
				.putExtra("title", "机场公告");
		WebViewContentActivity activity = Robolectric.buildActivity(WebViewContentActivity.class, intent)
				.setup().get();

		WebView web = (WebView) activity.findViewById(R.id.news_content_webview);
		// The shadow records the last loadUrl call, so this shows the address went through loadUrl
		// and was not loaded as data.
		assertEquals("http://127.0.0.1/wap/news/1.shtml", shadowOf(web).getLastLoadedUrl());
		assertEquals("机场公告", ((TextView) activity.findViewById(R.id.title_value)).getText().toString());
	}

	@Test
	public void rendersHtmlPassedInsteadOfAUrl() {
		// News passes its "html" field as the url.
		String html = "<p>航班延误通知</p>";
		// No title extra is given, so only the data handed to the WebView is checked.
		WebViewContentActivity activity = Robolectric.buildActivity(WebViewContentActivity.class,
				new Intent().putExtra("url", html)).setup().get();

		WebView web = (WebView) activity.findViewById(R.id.news_content_webview);
		assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
	}
}
