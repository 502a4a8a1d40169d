// Stand-in for the MobileCore offer-wall SDK, which is not rebuilt here: no offer service is reached,
// so the wall has nothing to show and answers its callback at once.
package com.ironsource.mobilcore;

import android.app.Activity;

public final class MobileCore {

	public enum LOG_TYPE {
		PRODUCTION
	}

	private MobileCore() {
	}

	public static void init( Activity activity, String developerHash, LOG_TYPE logType ) {
	}

	public static void showOfferWall( Activity activity, CallbackResponse callback ) {
		callback.onConfirmation( CallbackResponse.TYPE.NOTHING_TO_SHOW );
	}
}
