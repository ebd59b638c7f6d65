package cn.com.ixdato.travel.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(this);
		ImageButton back = new ImageButton(this);
		back.setId(R.id.top_left_btn);
		back.setImageResource(R.drawable.back_btn_bg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopLeftClick(v);
			}
		});
		TextView title = new TextView(this);
		title.setId(R.id.title_value);
		header.addView(back);
		header.addView(title);
		ImageView weather = new ImageView(this);
		weather.setId(R.id.weather_icon);
		header.addView(weather);
		root.addView(header);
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
