package com.prirovo.newsomatic.schoolpro;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirovo.newsomatic.schoolpro.api.APIConstants;

/**
 * Shows the map of an article, a page of the content server, for the "edition_index" and
 * "article_index" extras. As for the article values, the current edition (index -1) has its own
 * page and a past edition is named by its index. Its callers open it only online; a page that
 * fails to load shows the network alert.
 */
public class MapActivity extends BaseActivity implements APIConstants {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		int editionIndex = getIntent().getIntExtra("edition_index", -1);
		int articleIndex = getIntent().getIntExtra("article_index", 0);

		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
			}
		});

		webView.loadUrl(getMapUrl(editionIndex, articleIndex));
	}

	/**
	 * For example, article 2 of the current edition gives ".../files/map.php?device=android_tablet&article=2",
	 * and of past edition 3 ".../files/mappast.php?device=android_tablet&article=2&edition=3".
	 */
	static String getMapUrl(int editionIndex, int articleIndex) {
		Uri.Builder builder = Uri.parse(HTTP_API_ENDPOINT + (editionIndex == -1 ? "/files/map.php" : "/files/mappast.php")).buildUpon();
		builder.appendQueryParameter(PARAM_DEVICE, PARAM_DEVICE_VALUE);
		builder.appendQueryParameter(PARAM_ARTICLE, Integer.toString(articleIndex));
		if (editionIndex != -1) {
			builder.appendQueryParameter(PARAM_EDITION, Integer.toString(editionIndex));
		}
		return builder.build().toString();
	}
}
