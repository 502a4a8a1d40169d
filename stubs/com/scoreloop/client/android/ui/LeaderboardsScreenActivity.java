// Stand-in for the Scoreloop leaderboard SDK, which is not rebuilt here: a plain, empty screen.
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class LeaderboardsScreenActivity extends Activity {
}
