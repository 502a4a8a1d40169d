// Stand-in for the MobileCore offer-wall SDK, which is not rebuilt here.
package com.ironsource.mobilcore;

public interface CallbackResponse {

	enum TYPE {
		NOTHING_TO_SHOW
	}

	void onConfirmation( TYPE type );
}
