// Stand-in for the StartApp ad SDK, which is not rebuilt here: no ad network is reached,
// so there is never an ad to show.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

public class StartAppAd {

	public StartAppAd( Context context ) {
	}

	public static void init( Activity activity, String developerId, String appId ) {
	}

	public void loadAd() {
	}

	public void onResume() {
	}

	public boolean showAd() {
		return false;
	}
}
