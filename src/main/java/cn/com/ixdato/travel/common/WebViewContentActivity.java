package cn.com.ixdato.travel.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.ixdato.travel.R;

/**
 * Shows the extra "url" in a web view under a header with the extra "title". The url is either an
 * address (it starts with http) or the HTML itself, as news and the check-in agreement pass it.
 */
public class WebViewContentActivity extends TravelBaseActivity {

	protected WebView contentWebView;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		LinearLayout root = headerRoot();
		contentWebView = new WebView(this);
		contentWebView.setId(R.id.news_content_webview);
		contentWebView.setWebViewClient(new WebViewClient());
		contentWebView.getSettings().setJavaScriptEnabled(true);
		root.addView(contentWebView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		String t = getIntent().getStringExtra("title");
		if (t != null) {
			showHeaderTitle(t);
		}
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			return;
		}
		if (url.trim().startsWith("http")) {
			contentWebView.loadUrl(url.trim());
		} else {
			contentWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}
	}
}
