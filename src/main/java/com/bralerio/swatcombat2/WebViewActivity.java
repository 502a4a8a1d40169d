/*
 * Each creation builds a fresh WebView, so a recreated activity loads the page again from the same
 * intent.
 */
package com.bralerio.swatcombat2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page whose address comes in the "url" extra; the WebView is its whole content.
 */
public class WebViewActivity extends Activity {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		WebView webView = new WebView( this );
		setContentView( webView );
		webView.loadUrl( getIntent().getStringExtra( "url" ) );
	}
}
