// Stand-in for the Scoreloop leaderboard SDK, which is not rebuilt here: no leaderboard server is reached,
// so a score is never sent; the observer hears so through the main thread's queue, after the call returns.
package com.scoreloop.client.android.ui;

import android.os.Handler;
import android.os.Looper;

public final class ScoreloopManagerSingleton {

	// The score stayed on this device
	static final int STATUS_NOT_SENT = 0;

	private static final ScoreloopManagerSingleton INSTANCE = new ScoreloopManagerSingleton();

	private OnScoreSubmitObserver observer;

	private ScoreloopManagerSingleton() {
	}

	public static ScoreloopManagerSingleton get() {
		return INSTANCE;
	}

	public void setOnScoreSubmitObserver( OnScoreSubmitObserver observer ) {
		this.observer = observer;
	}

	public void onGamePlayEnded( Double score, Integer mode ) {
		final OnScoreSubmitObserver target = observer;
		if( target != null ) {
			new Handler( Looper.getMainLooper() ).post( new Runnable() {
				@Override
				public void run() {
					target.onScoreSubmit( STATUS_NOT_SENT, null );
				}
			} );
		}
	}
}
