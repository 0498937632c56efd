/*
 * Hosts a web page whose address arrives in the "url" extra. onCreate adds OpinionWebviewFragment
 * with that address in its arguments only on first creation, because after recreation the fragment
 * manager restores the existing fragment. The fragment loads the page with JavaScript and a wide
 * viewport and keeps link navigation inside the same WebView. It hides the progress overlay once a
 * load finishes with no redirect pending.
 */
package com.prirovo.newsomatic.schoolpro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Activity which displays an opinion page in a web view.
 * 
 */
public class OpinionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("url", getIntent().getStringExtra("url"));
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							OpinionWebviewFragment.getInstance(args),
							null).commit();
		}

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	public static class OpinionWebviewFragment extends Fragment {
		/**
		 * Together with redirect, tracks whether a finished load is final or only a step in a
		 * redirect chain, and so decides when the overlay may be hidden.
		 */
		protected boolean loadingFinished;
		protected boolean redirect;

		public static OpinionWebviewFragment getInstance(Bundle data) {
			OpinionWebviewFragment fragment = new OpinionWebviewFragment();
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_opinion, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			getView().findViewById(R.id.img_close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getActivity().finish();
						}
					});
			final WebView webview = (WebView) getView().findViewById(
					R.id.webview);
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			// Returning true for ACTION_MOVE consumes drags, so the page cannot be scrolled by
			// finger, while taps and other events still reach the page.
			webview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
			Log.e("URL", getArguments().getString("url"));
			webview.loadUrl(getArguments().getString("url"));
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (!loadingFinished) {
						redirect = true;
					}
					loadingFinished = false;
					webview.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					loadingFinished = false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Hide the page's scroll bars
					webview.loadUrl("javascript:document.getElementsByTagName('html')[0].innerHTML+='<style>body {overflow: hidden !important}</style>';");

					// A finish that follows a redirect only clears the redirect flag and leaves
					// the overlay up; the next finish with no redirect hides it.
					if (!redirect) {
						loadingFinished = true;
					}

					if (loadingFinished && !redirect) {
						// HIDE LOADING IT HAS FINISHED
						if (getView() != null)
							getView().findViewById(R.id.progress_overlay)
									.setVisibility(View.GONE);

					} else {
						redirect = false;
					}

				}
			});
		}    
		}
}
