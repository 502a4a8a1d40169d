/*
 * Keeps one banner view in the root layout and passes interstitial requests to StartAppAd.
 * showBanner builds the banner on its first call and only re-places it on later calls, sizing it
 * 320 by 50 dp at the given gravity, and each call sends msgAdReceived to the activity's handler.
 * The enabled flag decides whether showBanner and showAd may make the banner visible; hideAd and
 * setEnabled(false) hide it. destroy takes the banner out, so a later showBanner builds a new one.
 */
package com.bralerio.swatcombat2;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;

/**
 * The game's banner and interstitials. No ad network is reached here: the banner is a plain
 * placeholder, and interstitials come from the StartApp stand-in, which has none to show.
 */
public class AdManager {

	static final int BANNER_WIDTH_DP = 320;
	static final int BANNER_HEIGHT_DP = 50;

	private final GameActivity activity;
	private final FrameLayout rootLayout;
	private final Handler handler;
	private final StartAppAd interstitial;

	private View banner;
	/**
	 * True until setEnabled(false); while false the banner stays GONE even when showBanner or
	 * showAd is called.
	 */
	private boolean enabled = true;

	public AdManager( GameActivity activity, FrameLayout rootLayout, Handler handler ) {
		this.activity = activity;
		this.rootLayout = rootLayout;
		this.handler = handler;
		this.interstitial = new StartAppAd( activity );
	}

	public void showBanner( int admob, String param, int gravity ) {
		float density = activity.getResources().getDisplayMetrics().density;
		// Converts dp to pixels: at density 2.0 the banner becomes 640 by 100 px, and the int
		// casts drop any fraction.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( (int)(BANNER_WIDTH_DP * density),
			(int)(BANNER_HEIGHT_DP * density), gravity );
		if( banner == null ) {
			TextView placeholder = new TextView( activity );
			placeholder.setText( "Ad" );
			placeholder.setTextColor( Color.WHITE );
			placeholder.setBackgroundColor( Color.rgb( 0x15, 0x65, 0xC0 ) );
			placeholder.setGravity( Gravity.CENTER );
			banner = placeholder;
			rootLayout.addView( banner, params );
		}
		else {
			banner.setLayoutParams( params );
		}
		banner.setVisibility( enabled ? View.VISIBLE : View.GONE );
		handler.sendEmptyMessage( activity.msgAdReceived );
	}

	public void showInterstitial( int admob, String param ) {
		// A new ad is loaded only after one was shown; when showAd returns false nothing else
		// happens.
		if( interstitial.showAd() ) {
			interstitial.loadAd();
		}
	}

	public void hideAd() {
		if( banner != null ) {
			banner.setVisibility( View.GONE );
		}
	}

	public void showAd() {
		if( banner != null && enabled ) {
			banner.setVisibility( View.VISIBLE );
		}
	}

	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
		if( !enabled ) {
			hideAd();
		}
	}

	public void destroy() {
		if( banner != null ) {
			rootLayout.removeView( banner );
			banner = null;
		}
	}
}
