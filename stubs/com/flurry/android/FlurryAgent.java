// Stand-in for the Flurry analytics SDK, which is not rebuilt here: no analytics service is reached.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * Ignores the context and key and starts nothing, unlike Flurry's agent, which opens an
	 * analytics session under that key.
	 */
	public static void onStartSession( Context context, String apiKey ) {
	}

	public static void onEndSession( Context context ) {
	}
}
