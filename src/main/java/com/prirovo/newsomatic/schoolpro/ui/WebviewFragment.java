/*
 * Shows a single web page whose address comes from the "url" argument, in a WebView with
 * JavaScript enabled and a software rendering layer. A custom WebViewClient catches mailto links
 * that contain "@" and sends them to an e-mail app. All other links keep the WebView's default
 * handling.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirovo.newsomatic.schoolpro.R;

public class WebviewFragment extends Fragment {

	public static WebviewFragment getInstance(Bundle b){
		WebviewFragment fragment = new WebviewFragment();
		fragment.setArguments(b);
		return fragment;
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview, container, false);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	    WebView webview = (WebView) getView().findViewById(R.id.webview);
	    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    webview.getSettings().setJavaScriptEnabled(true);
	    Log.v("WebviewFragment", "loading url "+getArguments().getString("url") );
	    webview.setWebViewClient(new WebViewClient(){
      
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url)
	            {
	                // hand mailto links over to an e-mail app
	                if ( url != null && url.contains("@") && url.startsWith("mailto:")){
	                	// Stripping the "mailto:" prefix leaves the address part, which is passed
	                	// as the one recipient.
	                	String email = url.replace("mailto:", "").trim();
	                	Intent intent = new Intent(Intent.ACTION_SEND);
	                	intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
	                	// The message/rfc822 type limits the chooser to apps that handle e-mail;
	                	// startActivity throws if no such app is installed.
	                	intent.setType("message/rfc822");
	                	startActivity(intent);
	                	return true;
	                }
	                // The default returns false, so the WebView loads the link itself.
	                return super.shouldOverrideUrlLoading(view, url);
	            }
	        });
	    
	    webview.loadUrl(getArguments().getString("url"));
	   
	}
}
