// Stand-in for the Scoreloop leaderboard SDK, which is not rebuilt here.
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {

	void onScoreSubmit( int status, Exception error );
}
