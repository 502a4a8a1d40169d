/*
 * Hosts the game: it builds a GameEngine drawing into a screen-sized RGB_565 bitmap, adds the
 * engine's view to the layout, feeds it touches and back/menu keys, and pauses or resumes it with
 * the activity lifecycle. The engine reaches back through the public methods for ads, preferences,
 * device details, URLs, downloads and scores, and any of these that touch views or dialogs post a
 * message to the handler so that the work runs on the activity's thread. The static engine, a
 * preferences file named after the package (launch counts and times, startup save, game id, user
 * id) and the pending score fields are shared across these paths. onCreate must run first; onStart
 * then loads the startup save or the default assets, and finishes the activity if the engine is
 * still idle.
 */
package com.bralerio.swatcombat2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class GameActivity extends Activity {

	// Const variables
	static final int FLAG_DATA_DIR = 1;
	/**
	 * Flags passed to engine.loadData: FLAG_DATA_DIR is used by loadSaveFile for a file under the
	 * app's files directory, and FLAG_DATA_ASSET by startGame for the bundled default data.
	 */
	static final int FLAG_DATA_ASSET = 2;
	static final int FLAG_NEED_JPEG_ASSET = 0x00010000;
	static final int FLAG_NEW_START = 0x00020000;

	static final boolean NEED_JPEGLIB = false;
	static final boolean OPENLOG = false;
	static final String TAG = GameActivity.class.getSimpleName();

	// True only while MobileCore is being initialized
	static boolean initializing = false;

	/*----------------------------------------------------------
	- Activity's internal variables
	----------------------------------------------------------*/
	public final String blank = "";

	// Private variables
	private static int layoutMode = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * score() sets this and pendingScorePackage together; when a package with that name is later
	 * installed, the handler parses this value as an int and passes it to engine.applyScore.
	 */
	private static String pendingScoreValue = null;
	private static String pendingScorePackage = null;

	/**
	 * Key passed to MobileCore.init in onCreate; xorDecode runs once when the class loads.
	 */
	private static String mobileCoreKey = xorDecode( "", 0x1A );

	/**
	 * Preference key under which saveStartupPath stores a save file name; onCreate reads it into
	 * startupPath for loadStartup.
	 */
	static final String MY_PREFERRED_STARTUP_PATH = xorDecode( "", 0x16 );
	/**
	 * Preference key written in onCreate with gameName and read back by loadGameId, which defaults
	 * to "0".
	 */
	static final String LOCAL_SAVE_GAMEID = xorDecode( "", 0x80 );

	// Static variables
	static GameEngine engine = null;
	/**
	 * Preference key holding the UUID that readUniqueId generates, so later calls return the same
	 * id.
	 */
	static final String SAVE_MY_USER_ID = xorDecode( "", 0xEB );

	/**
	 * Shown while a score submission is in progress; ScoreSubmitObserver cancels it and opens the
	 * leaderboards only if it is still showing.
	 */
	protected ProgressDialog submitProgress;
	/**
	 * Assigned a newly acquired lock by keepScreenOn on every onResume; onPause releases the lock
	 * currently held here.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * Display size in pixels captured in onCreate; it sizes the render bitmap and clamps touch
	 * coordinates.
	 */
	private int screenWidth;
	private int screenHeight;
	private FrameLayout rootLayout;

	/**
	 * Read back from preferences at the end of onCreate and put into the featured-apps URL.
	 */
	private String gameId;
	private int touchX;
	private int touchY;
	/**
	 * Non-null while the exit dialog exists, which stops showExitDialog from building a second
	 * one; cleared on cancel and on dismiss.
	 */
	private AlertDialog exitDialog;
	/**
	 * Created in onCreate only after the engine and layout exist; every handler call into it is
	 * wrapped in try/catch.
	 */
	AdManager adManager;

	/**
	 * Banner placement, center-top by default; setAdGravity replaces it and the msgShowBanner case
	 * passes it to adManager.showBanner.
	 */
	int gravity = Gravity.CENTER | Gravity.TOP;
	private String startFlag = "1";

	/**
	 * Set by lockInput and cleared by unlockInput; while false the back key goes to the engine,
	 * while true it opens the exit dialog.
	 */
	boolean backKeyLocked = false;

	private StartAppAd startAppAd = new StartAppAd( this );

	boolean ready = true;

	/*----------------------------------------------------------
	- Book keeping
	----------------------------------------------------------*/

	String startupPath = null;
	/**
	 * getBackgroundColor returns this int as a decimal string.
	 */
	final int backgroundColor = -6042524;
	/**
	 * Preference keys for recordLaunch, getLastLaunch and getFirstLaunch; levelKey is used by
	 * saveLevel.
	 */
	final String lastLaunchKey = xorDecode( "", 0xDB );
	final String firstLaunchKey = xorDecode( "", 0x8F );
	final String launchCountKey = xorDecode( "", 0x6E );
	final String levelKey = xorDecode( "", 0x25 );

	/**
	 * True from onPause until onResume; the exit dialog's dismiss listener checks it so that
	 * closing the dialog does not resume the engine behind a paused activity.
	 */
	boolean paused = false;

	/*----------------------------------------------------------
	- Message IDs
	----------------------------------------------------------*/
	final int msgSpare = 0x00010001;
	/**
	 * Message ids matched in handler.handleMessage; callers on any thread post these so that
	 * views, dialogs and ad SDK calls run on the handler's thread.
	 */
	final int msgHideAd = 0x00010002;
	final int msgShowAd = 0x00010003;
	final int msgSpare2 = 0x00010004;
	final int msgOpenFeatured = 0x00010005;
	final int msgSpare3 = 0x00010006;
	final int msgSpare4 = 0x00010007;
	final int msgShowBanner = 0x00010008;
	final int msgShowInterstitial = 0x00010009;
	final int msgAdReceived = 0x0001000A;
	final int msgDelayedAction = 0x0001000B;
	final int msgSubmitScore = 0x0001000C;
	final int msgSpare5 = 0x0001000D;
	final int msgSetMusic = 0x0001000E;
	final int msgSetPausedState = 0x0001000F;
	final int msgShowRateDialog = 0x00010010;
	final int msgOpenWebView = 0x00010011;
	final int msgPackageAdded = 0x00010012;
	final int msgPackageRemoved = 0x00010013;

	// Flag bits
	final int flagOne = 0x0001;
	final int flagTwo = 0x0002;
	final int flagFour = 0x0004;
	final int flagEight = 0x0008;
	final int flagSixteen = 0x0010;

	boolean enabled = true;
	boolean fixedOrientation = false;
	double gravityAccel = 9.81;
	boolean playing = false;
	// ----------Launch count support----------

	int launchCount = 0;
	/**
	 * Launch time as "year:month:day:hour:minute:second", taken from preferences or created on the
	 * first launch by recordLaunch, and parsed again by checkLaunchTime.
	 */
	String firstLaunchTime = null;

	boolean offerShown = false;
	boolean rateShown = false;
	boolean dialogShown = false;

	/**********************************************************************************************
	 * Primary Methods
	 **********************************************************************************************/

	public void hideAd() {
		// Posts instead of calling adManager directly so that the call is made on the handler's
		// thread; playing tracks the most recent request.
		handler.sendEmptyMessage( msgHideAd );
		playing = false;
	}

	public void showAd() {
		handler.sendEmptyMessage( msgShowAd );
		playing = true;
	}

	/**
	 * Adds the window's keep-screen-on flag and also takes a bright-screen wake lock with
	 * ON_AFTER_RELEASE, so the screen stays lit briefly after release; a failure is only printed.
	 */
	void keepScreenOn() {
		try {
			// Keep the screen on while the game is in the foreground
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			PowerManager pm = (PowerManager)getSystemService( POWER_SERVICE );
			wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				blank );
			wakeLock.acquire();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	void releaseWakeLock() {
		try {
			// If keepScreenOn failed before assigning wakeLock, this throws on null and the catch
			// just prints it.
			wakeLock.release();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	void onAdNotice( String msg ) {
	}

	/**
	 * Incremented each time showInterstitialOrOffer runs, whichever ad it picks.
	 */
	int adCounter = 0;
	long startTime = 0L;

	/**
	 * While true, onResume skips resuming the engine, the interstitial SDK and the wake lock.
	 */
	boolean suspended = false;
	boolean adReady = true;

	// Create the listener.
	AdEventListener adListener = new AdEventListener() {

		@Override
		public void onFailedToReceiveAd( Ad ad ) {
			// Listener callbacks only record whether the most recent ad load succeeded.
			adReady = false;
		}

		@Override
		public void onReceiveAd( Ad ad ) {
			adReady = true;
		}
	};

	/**
	 * Registered in onCreate for package added and removed with the "package" data scheme, and
	 * unregistered in onDestroy. The intent data is "package:<name>", so
	 * getEncodedSchemeSpecificPart yields the bare package name, which is forwarded to the
	 * handler.
	 */
	public BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive( Context context, Intent intent ) {
			if( intent.getAction().equals( Intent.ACTION_PACKAGE_ADDED ) ) {
				String packageName = intent.getData().getEncodedSchemeSpecificPart();
				Message msg = handler.obtainMessage( msgPackageAdded, packageName );
				handler.sendMessage( msg );
			}
			else if( intent.getAction().equals( Intent.ACTION_PACKAGE_REMOVED ) ) {
				String packageName = intent.getData().getEncodedSchemeSpecificPart();
				Message msg = handler.obtainMessage( msgPackageRemoved, packageName );
				handler.sendMessage( msg );
			}
		}
	};

	boolean adRequested = false;

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it is bound
	 * to that thread's looper and every case runs there. Ad calls are wrapped so that an exception
	 * in the ad code is printed rather than thrown out of the message loop.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			switch( msg.what ) {
			case msgHideAd: {
				try {
					adManager.hideAd();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
				break;
			}

			case msgSetMusic:
				try {
					// obj is the Boolean boxed by setMusicEnabled.
					adManager.setEnabled( (Boolean)msg.obj );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
				break;

			case msgShowAd: {
				try {
					adManager.showAd();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
				break;
			}

			case msgOpenFeatured: {
				String type = (String)msg.obj;
				openFeaturedApps( type );
				break;
			}

			case msgShowInterstitial: {
				try {
					// arg1 is 1 when the provider was "admob" (any case) and 0 otherwise; obj is
					// the caller's parameter string.
					adManager.showInterstitial( msg.arg1, (String)msg.obj );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
				break;
			}

			case msgShowBanner: {
				try {
					adManager.showBanner( msg.arg1, (String)msg.obj, gravity );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
				break;
			}

			case msgAdReceived: {
				try {
					// Only sets adRequested, once; later messages change nothing.
					if( !adRequested ) {
						adRequested = true;
					}
				}
				catch( Exception ex ) {

				}
				break;
			}

			case msgPackageAdded: {
				String packageName = (String)msg.obj;
				Log.e( TAG, "installed:" + packageName );
				// Acts only when the installed package matches the one score() named. The pending
				// package is cleared before the score is applied, so a second install of the same
				// package does not apply it again; a value such as "abc" fails to parse and is
				// only printed.
				if( pendingScorePackage != null && packageName != null && pendingScorePackage.equals( packageName ) ) {
					pendingScorePackage = null;
					if( pendingScoreValue != null ) {
						try {
							int score = Integer.valueOf( pendingScoreValue );
							engine.applyScore( score );
						}
						catch( Exception ex ) {
							ex.printStackTrace();
						}
					}
				}
				break;
			}

			case msgPackageRemoved: {
				String packageName = (String)msg.obj;
				Log.e( TAG, "uninstalled:" + packageName );
				break;
			}

			case msgSubmitScore:
				try {
					double d = 0;
					try {
						// A non-numeric value is printed and leaves d at 0, so a score of 0 is
						// submitted; the cancelable progress dialog then waits for
						// ScoreSubmitObserver.
						d = Double.valueOf( (String)msg.obj );
					}
					catch( Exception ex ) {
						ex.printStackTrace();
					}

					ScoreloopManagerSingleton.get().onGamePlayEnded( Double.valueOf( d ), null );
					submitProgress = ProgressDialog.show( GameActivity.this, "Sumbit High Score",
						"Connecting.., please wait a moment!" );
					submitProgress.setCancelable( true );
				}
				catch( NumberFormatException e ) {
					e.printStackTrace();
				}
				break;

			case msgSetPausedState:
				try {
					// Routes to the hooks onPauseRequested and onResumeRequested, which are empty
					// here and can be overridden.
					boolean pause = (Boolean)msg.obj;
					if( pause ) {
						onPauseRequested();
					}
					else {
						onResumeRequested();
					}
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
				break;

			case msgOpenWebView:
				openWebView( (String)msg.obj );
				break;

			case msgShowRateDialog:
				PopupInfo pi = (PopupInfo)msg.obj;
				// The dialog appears only when the promoted package is not installed, the store
				// app "com.android.vending" is, and a URL exists; the notice still reaches
				// onAdNotice in every case.
				if( !isPackageInstalled( pi.getPackageName() ) && isPackageInstalled( "com.android.vending" ) ) {
					if( pi.getUrl() != null ) {
						new AlertDialog.Builder( GameActivity.this ).setMessage( pi.getMessage() ).setTitle( pi.getTitle() )
							.setPositiveButton( pi.getPositiveText(), new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int which ) {
									Intent i = new Intent( Intent.ACTION_VIEW );
									i.setData( Uri.parse( pi.getUrl() ) );
									// NEW_TASK with CLEAR_TOP opens the store page as a separate
									// task; INCLUDE_STOPPED_PACKAGES lets the intent also match
									// apps that are in the stopped state.
									i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
									startActivity( i );
								}
							} ).setNegativeButton( pi.getNegativeText(), new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int which ) {
								}
							} ).create().show();
					}
				}
				onAdNotice( pi.getNotice() );
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent( MotionEvent event ) {

		// Touches are swallowed until the engine exists and has left the idle state; returning
		// true consumes every event either way.
		if( engine == null || engine.getStatus() == GameEngine.STATUS_IDLE ) {
			return true;
		}

		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			touchX = (int)event.getX();
			touchY = (int)event.getY();
			// A touch on the far edge can report x equal to the width, so it is pulled inside:
			// with screenWidth 480, x 480.0 becomes 479. The third argument to engine.touch is 0
			// for down, 1 for up and 2 for move.
			if( touchX >= screenWidth ) {
				touchX = screenWidth - 1;
			}
			if( touchY >= screenHeight ) {
				touchY = screenHeight - 1;
			}
			engine.touch( touchX, touchY, 0 );
		}
		else if( event.getAction() == MotionEvent.ACTION_UP ) {
			touchX = (int)event.getX();
			touchY = (int)event.getY();
			if( touchX >= screenWidth ) {
				touchX = screenWidth - 1;
			}
			if( touchY >= screenHeight ) {
				touchY = screenHeight - 1;
			}
			engine.touch( touchX, touchY, 1 );
		}
		else if( event.getAction() == MotionEvent.ACTION_MOVE ) {
			touchX = (int)event.getX();
			touchY = (int)event.getY();
			if( touchX >= screenWidth ) {
				touchX = screenWidth - 1;
			}
			if( touchY >= screenHeight ) {
				touchY = screenHeight - 1;
			}
			engine.touch( touchX, touchY, 2 );
		}
		return true;
	}

	boolean keyPending = false;
	int backPressCount = 0;

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean bResult = false;
		// Set for every key so that onKeyUp can tell whether this activity saw the matching press.
		keyPending = true;

		// Repeats (repeat count above 0) are dropped. The engine gets key 2 for back and key 1 for
		// menu, with 1 meaning pressed here and 0 meaning released in onKeyUp.
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			if( !backKeyLocked ) {
				engine.keyEvent( 2, 1 );
			}
		}
		else if( keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 ) {
			// Menu presses are forwarded only while initializing is true, and onCreate sets it
			// only around MobileCore.init.
			if( initializing ) {
				engine.keyEvent( 1, 1 );
			}
		}
		else {
			// For those keys that need the default key processing of
			// the system.
			bResult = super.onKeyDown( keyCode, event );
		}
		return bResult;
	}

	/*-------------------------------------------------------------------------
	- Popup variables
	-------------------------------------------------------------------------*/
	boolean skipExit = false;
	boolean sessionStarted = false;

	/**
	 * Does nothing unless backKeyLocked is set, and builds the dialog only when none exists. Exit
	 * ends the process with System.exit(0), so the activity's onPause and onDestroy do not run;
	 * Cancel and any other dismissal clear exitDialog and resume the engine unless the activity is
	 * paused. The engine is paused right after show.
	 */
	void showExitDialog() {
		if( backKeyLocked ) {
			onAdNotice( "" );
			if( exitDialog == null ) {
				onAdNotice( "" );
				exitDialog = new AlertDialog.Builder( this )
					.setTitle( "   "+ "Exit Game?" + "  " )
					.setNeutralButton( "Exit", new DialogInterface.OnClickListener() {

						@Override
						public void onClick( DialogInterface dialog, int which ) {

							System.exit( 0 );
						}
					} )
					.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick( DialogInterface dialog, int which ) {

							exitDialog = null;
						}
					} )
					.create();
				exitDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss( DialogInterface dialog ) {

						if( engine != null && !paused ) {
							engine.resume();
						}
						exitDialog = null;
					}
				} );
				exitDialog.show();
				engine.pause();
			}
		}
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		boolean bResult = false;

		// When a press was recorded, the release is consumed here even for keys other than back
		// and menu; super only sees releases that had no recorded press, such as a key pressed
		// before the activity gained focus.
		if( keyPending ) {
			keyPending = false;

			if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
				// skipExit can suppress the dialog; showExitDialog itself still requires
				// backKeyLocked.
				if( !skipExit ) {
					showExitDialog();
				}

				if( !backKeyLocked ) {
					engine.keyEvent( 2, 0 );
					// Counts only back releases that were forwarded to the engine.
					++backPressCount;
				}
			}
			else if( keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 ) {
				if( initializing ) {
					engine.keyEvent( 1, 0 );
				}
			}
		}
		else {
			// For those keys that need the default key processing of
			// the system.
			bResult = super.onKeyUp( keyCode, event );
		}
		return bResult;
	}

	@Override
	public boolean onKeyLongPress( int keyCode, KeyEvent event ) {
		// Returning false leaves long presses to the default handling.
		return false;
	}

	/**
	 * Returns the three-letter ISO country code of the configured locale, or null if the context,
	 * resources, configuration or locale is missing.
	 */
	public String localeCountry( Context ctx ) {
		if( ctx == null || ctx.getResources() == null || ctx.getResources().getConfiguration() == null ||
			ctx.getResources().getConfiguration().locale == null ) {
			return null;
		}
		return ctx.getResources().getConfiguration().locale.getISO3Country();
	}

	/**
	 * Both putExtra calls use the key "url", so the second replaces the first: a type of "samsung"
	 * (any case) opens the catalog URL built with gameName, and any other type is itself opened as
	 * the URL. A null type throws and is swallowed, so nothing opens.
	 */
	private void openFeaturedApps( String type ) {
		try {
			Intent mIntent = new Intent();
			mIntent.putExtra( "url", "http://www.gamecatalog.example/featured-app-list.php?gameid=" + gameId +
				"&model=" + Build.MODEL + "" + localeCountry( this ) );
			mIntent.putExtra( "url", type.equalsIgnoreCase( "samsung" ) ?
				"http://www.gamecatalog.example/featured-app-list.php?gameid=" + gameName + "&ver=samsung" :
				type );
			mIntent.setClass( GameActivity.this, WebViewActivity.class );
			startActivity( mIntent );
		}
		catch( Exception ex ) {

		}
	}

	/**
	 * Opens the URL in WebViewActivity; any failure to start it is swallowed.
	 */
	private void openWebView( String string ) {
		try {
			Intent mIntent = new Intent();
			mIntent.putExtra( "url", string );
			mIntent.setClass( GameActivity.this, WebViewActivity.class );
			startActivity( mIntent );
		}
		catch( Exception ex ) {

		}
	}

	/**
	 * Parses the string SDK field, returning 0 if it is not numeric; getPlatformTag turns a result
	 * of 10 into "android_10".
	 */
	static int getSdkVersion() {
		try {
			return Integer.valueOf( android.os.Build.VERSION.SDK );
		}
		catch( NumberFormatException ex ) {
			return 0;
		}
	}

	ArrayList<PressableFrame> overlays = new ArrayList<PressableFrame>();

	/**
	 * commit writes synchronously, so the level is on disk when this returns.
	 */
	void saveLevel( int level ) {
		SharedPreferences prefs = getSharedPreferences( getPackageName(), MODE_PRIVATE );
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt( levelKey, level );
		ed.commit();
	}

	/**
	 * Returns "" when the package cannot be found, whereas getVersionCode returns null in that
	 * case.
	 */
	static String getVersionName( Context ctx, String packageName ) {
		PackageManager pm = ctx.getPackageManager();

		String version = "";
		try {
			PackageInfo pinfo = pm.getPackageInfo( packageName, 0 );
			version = pinfo.versionName;
		}
		catch( Exception ex ) {
		}
		return version;
	}

	static String getVersionCode( Context ctx, String packageName ) {
		PackageManager pm = ctx.getPackageManager();

		String version = null;
		try {
			PackageInfo pinfo = pm.getPackageInfo( packageName, 0 );
			// The int version code is returned as a string, for example 12 becomes "12".
			version = pinfo.versionCode + "";
		}
		catch( Exception ex ) {
		}
		return version;
	}

	public static String loadGameId( Context context ) {
		SharedPreferences p = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
		return p.getString( GameActivity.LOCAL_SAVE_GAMEID, "0" );
	}

	/**
	 * Fields are not zero-padded, and the month is written one-based because Time.month counts
	 * from 0, so a month field of 0 is written as 1.
	 */
	String formatTime( Time t ) {
		return t == null ? null : t.year + ":" + (t.month + 1) + ":" + t.monthDay + ":" + t.hour + ":" + t.minute +
		":" + t.second;
	}

	/**
	 * Inverse of formatTime: it splits on ':' and subtracts 1 from the month again. A string with
	 * fewer than six fields or with a non-number throws, and nothing here catches it.
	 */
	Time parseTime( String serial ) {
		if( serial == null )
			return null;
		Time t = new Time();
		String fields[] = serial.split( "\\:" );
		t.year = Integer.valueOf( fields[0] );
		t.month = Integer.valueOf( fields[1] );
		--t.month;
		t.monthDay = Integer.valueOf( fields[2] );
		t.hour = Integer.valueOf( fields[3] );
		t.minute = Integer.valueOf( fields[4] );
		t.second = Integer.valueOf( fields[5] );
		return t;
	}

	/**
	 * Lists every launcher activity on the device and returns the class name of the first one in
	 * pkg, or blank if there is none.
	 */
	String getLauncherClass( String pkg ) {
		Intent mainIntent = new Intent( Intent.ACTION_MAIN, null );
		mainIntent.addCategory( Intent.CATEGORY_LAUNCHER );
		List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities( mainIntent, 0 );
		for( ResolveInfo info : pkgAppsList ) {
			if( info.activityInfo.packageName.equals( pkg ) ) {
				return info.activityInfo.name;
			}
		}
		return blank;
	}

	String gameName = "copter";
	boolean inputLocked = false;

	/**
	 * Takes height before width, matching the call in onCreate. The RGB_565 bitmap has the full
	 * screen size, and the engine stores user data under getFilesDir(); if init fails this returns
	 * null and onCreate finishes the activity.
	 */
	GameEngine createEngine( int height, int width ) {

		// Create the renderer and the core engine.
		Bitmap renderBuffer = Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
		RenderSurface renderer = new RenderSurface( this, width, height, renderBuffer, PixelFormat.RGB_565 );
		GameEngine engineNew = new GameEngine( this, renderer );
		String userDataPath = getFilesDir().getPath();
		return engineNew.init( userDataPath ) ? engineNew : null;
	}

	// Shows either a StartApp interstitial or the MobileCore offer wall, chosen at random;
	// falls back to the offer wall when StartApp has nothing to show.
	private void showInterstitialOrOffer() {
		// Math.random()*100 falls in [0,100), so the offer wall is picked for values up to 50,
		// about half the time. If StartApp has nothing to show, showAd returns false and the offer
		// wall is used instead; after a successful show, the next ad is preloaded with loadAd.
		boolean showOffers = ( ( Math.random() * 100.0 ) <= 50 );
		boolean showStartApp = !showOffers;
		++adCounter;

		if( showStartApp ) {
			try {
				if( startAppAd.showAd() ) {
					startAppAd.loadAd();
				}
				else {
					showOffers = true;
				}
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
		}

		if( showOffers ) {
			try {
				MobileCore.showOfferWall( GameActivity.this, new CallbackResponse() {
					@Override
					public void onConfirmation( CallbackResponse.TYPE type ) {
					}
				} );
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Releases the engine's resources before finishing, which onDestroy does not do.
	 */
	void finishGame() {
		if( engine != null ) {
			engine.release();
		}
		finish();
	}

	/**
	 * Finishing is deferred to the offer wall's confirmation callback, so the activity stays open
	 * while the wall is shown; if showing fails, the activity is not finished here.
	 */
	void showOfferWallThenFinish() {
		try {
			MobileCore.showOfferWall( GameActivity.this, new CallbackResponse() {
				@Override
				public void onConfirmation( CallbackResponse.TYPE type ) {

					finishGame();
				}
			} );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// The receiver is registered before the engine is created, so onDestroy's unregister stays
		// matched even when creation fails. Calling finish() inside onCreate makes the system skip
		// onStart and onResume, and onDestroy's adManager.destroy on the still-null field is
		// caught.
		super.onCreate( savedInstanceState );

		setContentView( R.layout.main );

		IntentFilter packageFilter = new IntentFilter( Intent.ACTION_PACKAGE_ADDED );
		packageFilter.addAction( Intent.ACTION_PACKAGE_REMOVED );
		packageFilter.addDataScheme( "package" );
		registerReceiver( packageReceiver, packageFilter );

		StartAppAd.init( this, xorDecode( "", 0xAF ), "" );

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		engine = createEngine( screenHeight, screenWidth );
		if( engine == null ) {
			finish();
		}
		else {
			try {
				SharedPreferences prefs = getSharedPreferences( this.getPackageName(), MODE_PRIVATE );
				// startupPath stays null when nothing was saved, and loadStartup then falls back
				// to the default data.
				startupPath = prefs.getString( MY_PREFERRED_STARTUP_PATH, null );
			}
			catch( Exception ex ) {
			}

			rootLayout = this.findViewById( R.id.rootLayout );
			rootLayout.addView( engine.getView() );

			ready = true;

			// initializing is true only for the duration of MobileCore.init, and onKeyDown and
			// onKeyUp forward menu presses only while it is true.
			initializing = true;
			MobileCore.init( this, mobileCoreKey, MobileCore.LOG_TYPE.PRODUCTION );
			initializing = false;

			// layoutMode is static and starts as portrait; both branches call hooks that are empty
			// here and can be overridden.
			if( layoutMode == Configuration.ORIENTATION_PORTRAIT ) {
				onLayoutPortrait();
			}
			else {
				onLayoutLandscape();
			}

			// Gets the root layout to place ad views in and the handler to post to.
			adManager = new AdManager( this, rootLayout, handler );
			onViewReady( rootLayout );

			recordLaunch();

			// --------- Score loop ----------
			ScoreloopManagerSingleton.get().setOnScoreSubmitObserver( new ScoreSubmitObserver() );
			onSetupDone();

			// gameName is written and then read back through loadGameId, so gameId equals gameName
			// when the commit succeeds.
			if( gameName != null ) {
				SharedPreferences prefs = getSharedPreferences( this.getPackageName(), MODE_PRIVATE );
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString( LOCAL_SAVE_GAMEID, gameName );
				ed.commit();
			}

			gameId = GameActivity.loadGameId( this );
		}
	}

	/**
	 * launchCount keeps the count from before this launch: on the third launch, 2 is read, 3 is
	 * stored and the field holds 2. The first-launch time is written only when absent, the
	 * last-launch time every time, and all of it goes out in one commit; an exception abandons the
	 * whole update.
	 */
	void recordLaunch() {
		SharedPreferences prefs = getSharedPreferences( getPackageName(), MODE_PRIVATE );
		try {
			launchCount = prefs.getInt( launchCountKey, 0 );
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt( launchCountKey, (launchCount + 1) );

			Time now = new Time();
			now.setToNow();
			String serialized = formatTime( now );

			firstLaunchTime = prefs.getString( firstLaunchKey, null );
			if( firstLaunchTime == null ) {
				ed.putString( firstLaunchKey, serialized );
				firstLaunchTime = serialized;
			}

			ed.putString( lastLaunchKey, serialized );
			ed.commit();
		}
		catch( Exception ex ) {
		}
	}

	void checkLaunchCount() {
		if( (launchCount + 1) % 2 == 0 ) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// A fresh engine is idle until data loads, so the startup save or the default assets are
		// loaded here; if loading leaves it idle, the activity finishes. Repeated onStart calls
		// reload nothing once the engine has left the idle state.
		if( engine.getStatus() == GameEngine.STATUS_IDLE ) {
			loadStartup();
		}

		if( engine.getStatus() == GameEngine.STATUS_IDLE ) {
			finish();
		}

		try {
			// The analytics session opened here is closed in onStop.
			FlurryAgent.onStartSession( this, "" );
		}
		catch( Exception ex ) {
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		if( engine != null ) {
			// Pauses the engine whenever state is saved, which on older platforms can come before
			// onPause.
			engine.pause();
		}
	}

	/**********************************************************************************************
	 * Activity's Life-cycle
	 **********************************************************************************************/

	void loadStartup() {
		// A missing or unreadable save file, or a null startupPath, falls back to the bundled
		// default data.
		if( !loadSaveFile( startupPath ) ) {
			startGame();
		}
	}

	boolean startGame() {
		// load the default data if there is no saved file loaded
		return engine.loadData( blank, FLAG_DATA_ASSET );
	}

	void onSetupDone() {

	}

	void onShutdown() {
	}

	@Override
	public void onResume() {
		// Clears paused and keyPending, so a key released after the activity returns is not
		// matched with a press from before it left.
		super.onResume();

		checkLaunchCount();

		if( !suspended ) {
			this.paused = false;
			this.keyPending = false;

			engine.resume();
			try {
				startAppAd.onResume();

				if( ready ) {
				}
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}

			try {
				keepScreenOn();
				setVolumeControlStream( AudioManager.STREAM_MUSIC );
			}
			catch( Exception ex ) {
			}
		}
	}

	@Override
	public void onPause() {
		// The engine is paused, the wake lock released and the volume keys handed back to the
		// ringer stream, the counterparts of onResume's steps.
		super.onPause();
		this.paused = true;

		engine.pause();

		try {
			if( ready ) {
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}

		try {
			releaseWakeLock();
			setVolumeControlStream( AudioManager.STREAM_RING );
		}
		catch( Exception ex ) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			FlurryAgent.onEndSession( this );
		}
		catch( Exception ex ) {
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		// The engine is only paused here, not released, and the static field keeps referring to
		// it; finishGame is the path that releases it.
		super.onDestroy();
		unregisterReceiver( packageReceiver );

		if( engine != null ) {
			engine.pause();
		}

		try {
			adManager.destroy();
		}
		catch( Exception ex ) {
		}

		onShutdown();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * reported as false, as is a null name.
	 */
	private boolean isPackageInstalled( String packagename ) {
		if( packagename != null ) {
			PackageManager pm = getPackageManager();
			try {
				pm.getPackageInfo( packagename, 0 );
				return true;
			}
			catch( Exception ex ) {
				return false;
			}
		}
		return false;
	}

	public String getBackgroundColor() {
		return String.valueOf( backgroundColor );
	}

	/**
	 * Static, so callers without an activity instance can set it; the score is applied later, when
	 * the named package is installed.
	 */
	public static void score( String val, String appId ) {
		GameActivity.pendingScoreValue = val;
		GameActivity.pendingScorePackage = appId;
	}

	public void tapCenter() {
		// Sends a move event (2), not a down/up pair, at the screen center: 480x800 gives (240,
		// 400).
		engine.touch( screenWidth / 2, screenHeight / 2, 2 );
	}

	void onLayoutPortrait() {

	}

	void onLayoutLandscape() {

	}

	void onResumeRequested() {

	}

	void onPauseRequested() {

	}

	@SuppressLint( "NewApi" )
	void onViewReady( View v ) {

	}

	// Package names joined by '+': with needToCheckAll every one must be installed, otherwise any one suffices
	boolean isAnyPackageInstalled( String packageNames, boolean needToCheckAll ) {
		if( packageNames != null ) {
			if( packageNames.contains( "+" ) ) {
				String packages[] = packageNames.split( "\\+" );
				for( String s : packages ) {
					if( s == null )
						continue;
					if( needToCheckAll ) {
						if( !isPackageInstalled( s ) )
							return false;
					}
					else if( isPackageInstalled( s ) )
						return true;
				}
				return needToCheckAll;
			}
			else
				return isPackageInstalled( packageNames );
		}
		return false;
	}

	boolean loadSaveFile( String file ) {
		// Opening and closing the file is only an existence test in the app's private files
		// directory; the engine then gets "|" followed by the absolute path, with FLAG_DATA_DIR.
		if( file != null ) {
			try {
				FileInputStream fis = openFileInput( file );
				if( fis == null ) {
					return false;
				}
				fis.close();
			}
			catch( Exception ex ) {
				return false;
			}
			file = "|" + getFilesDir() + "/" + file;
			return engine.loadData( file, FLAG_DATA_DIR );
		}
		return false;
	}

	/**
	 * Runs the HTTP GET on the calling thread; ConfigFetchTask wraps it as a Runnable for another
	 * thread. Lines of the response are concatenated without their line breaks before being handed
	 * to engine.setConfig, and any failure is only printed, so the engine gets no config.
	 */
	private void fetchConfig( final GameEngine engine, final String address ) {
		if( address == null || engine == null ) {
			return;
		}

		try {
			URL url = new URL( address );
			HttpURLConnection con = (HttpURLConnection)url.openConnection();

			con.setDoInput( true );
			con.setConnectTimeout( 10000 ); // 10 seconds

			con.setRequestMethod( "GET" );
			con.setRequestProperty( "accept", "*/*" );

			BufferedReader in = new BufferedReader( new InputStreamReader( con.getInputStream(), "utf-8" ) );
			try {
				String line = in.readLine();
				StringBuilder sb = new StringBuilder();
				while( line != null ) {
					sb.append( line );
					line = in.readLine();
				}

				Log.e( TAG, "config" );
				engine.setConfig( sb, true );
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
			finally {
				con.disconnect();
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	// Fetches the remote config for the given engine
	class ConfigFetchTask implements Runnable {
		String url;
		GameEngine engine;
		GameActivity activity;

		@Override
		public void run() {
			try {
				activity.fetchConfig( engine, url );
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reacts only while the progress dialog is still showing, so a submission the user cancelled
	 * finishes without opening the leaderboards.
	 */
	class ScoreSubmitObserver implements OnScoreSubmitObserver {

		@Override
		public void onScoreSubmit( int status, Exception error ) {
			if( submitProgress != null && submitProgress.isShowing() ) {
				submitProgress.cancel();
				submitProgress = null;
				try {
					GameActivity.this.startActivity( new Intent( GameActivity.this, LeaderboardsScreenActivity.class ) );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * isPressed reports the pressed field instead of the view's own pressed state.
	 */
	class PressableFrame extends FrameLayout {
		static final int IMAGE_SQUARE = 64;
		static final int IMAGE_MARGIN = 3;
		boolean pressed;

		@Override
		public boolean isPressed() {
			return pressed;
		}

		protected PressableFrame() {
			super( null );
		}
	}

	/**
	 * XORs each character with c, for example 'A' (0x41) with 0x1A gives 0x5B, '['. Static fields
	 * are decoded when the class loads and the instance keys when each activity is constructed.
	 */
	private static String xorDecode( String keys, int c ) {
		final int len = keys.length();
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < len; i++ ) {
			sb.append( (char)( keys.codePointAt( i ) ^ c ) );
		}
		return sb.toString();
	}

	/**
	 * parseInt throws on a non-numeric value, unlike getSdkVersion, which falls back to 0.
	 */
	public int getSdkInt() {
		return Integer.parseInt( Build.VERSION.SDK );
	}

	public boolean isFroyo() {
		return getSdkInt() == Build.VERSION_CODES.FROYO;
	}

	public boolean isGingerbreadOrLater() {
		return getSdkInt() >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * Gingerbread and later use the public app-details settings action with a "package:" URI.
	 * Earlier releases open the settings app's InstalledAppDetails activity directly, passing the
	 * name as "pkg" on Froyo and as "com.android.settings.ApplicationPkgName" before that.
	 */
	public void openAppSettings( String app ) {
		Intent settingsIntent;

		if( isGingerbreadOrLater() ) {
			settingsIntent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
		}
		else {
			settingsIntent = new Intent( Intent.ACTION_VIEW );
			settingsIntent.setClassName( "com.android.settings",
				"com.android.settings.InstalledAppDetails" );
		}

		if( isFroyo() ) {
			settingsIntent.putExtra( "pkg", app );
		}
		else if( isGingerbreadOrLater() ) {
			Uri uri = Uri.parse( "package:" + app );
			settingsIntent.setData( uri );
		}
		else {
			settingsIntent.putExtra( "com.android.settings.ApplicationPkgName", app );
		}

		// Launch settings app
		startActivity( settingsIntent );
	}

	/**
	 * A null value or one shorter than 3 characters counts as available; otherwise at least one of
	 * the '+'-joined packages must be installed.
	 */
	public boolean checkPackageAvailable( String packages ) {
		return packages != null && packages.length() >= 3 ? isAnyPackageInstalled( packages, false ) : true;
	}

	/**
	 * Opens the store's details page for packageTag; startActivity throws if no app handles
	 * market: URIs.
	 */
	public void openMarket( String packageTag, String value ) {
		Uri market = Uri.parse( "market://details?id=" + packageTag );
		Intent intent = new Intent( Intent.ACTION_VIEW, market );
		startActivity( intent );
	}

	public void openUrl( String url ) {
		Uri uri = Uri.parse( url );
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		startActivity( intent );
	}

	/**
	 * Same result as localeCountry(this), computed inline.
	 */
	public String getCountryCode() {
		return getResources() == null || getResources().getConfiguration() == null ||
			getResources().getConfiguration().locale == null ? null :
				getResources().getConfiguration().locale.getISO3Country();
	}

	/**
	 * Both null and "" count as all zeros, so isValidId rejects them.
	 */
	static boolean isAllZeros( String id ) {
		if( id != null ) {
			final int length = id.length();
			for( int i = 0; i < length; ++i ) {
				if( id.charAt( i ) != '0' )
					return false;
			}
		}
		return true;
	}

	/**
	 * Any exception, such as a missing permission, yields null, which callers may turn into "null"
	 * by string concatenation.
	 */
	static String readAndroidId( Context context ) {
		String info = null;
		try {
			info = android.provider.Settings.Secure.getString( context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID );
		}
		catch( Exception ex ) {
		}
		return info;
	}

	static String readDeviceId( Context context ) {
		String info = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
			info = telephonyManager.getDeviceId();
		}
		catch( Exception ex ) {
		}
		return info;
	}

	static String readSubscriberId( Context context ) {
		String info = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
			info = telephonyManager.getSubscriberId();
		}
		catch( Exception ex ) {
		}
		return info;
	}

	public String androidId() {
		return readAndroidId( this );
	}

	public String deviceId() {
		return readDeviceId( this );
	}

	public String subscriberId() {
		return readSubscriberId( this );
	}

	public void playClickSound() {
		AudioManager a = (AudioManager)this.getSystemService( Context.AUDIO_SERVICE );
		a.playSoundEffect( AudioManager.FX_KEY_CLICK );
	}

	public String getApkPath() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES );
		}
		catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			return null;
		}

		return packageInfo.applicationInfo.sourceDir;
	}

	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public String getPlatformTag() {
		return "android_" + getSdkVersion();
	}

	/**
	 * Returns the active network's type name, such as "WIFI" or "MOBILE", or null when no network
	 * is active or it is unavailable.
	 */
	public String getNetworkType() {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE ))
			.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable() ? activeNetworkInfo.getTypeName() : null;
	}

	public String getLocaleCountry() {
		return localeCountry( this );
	}

	public void saveStartupPath( String filename ) {
		try {
			SharedPreferences p = getSharedPreferences( this.getPackageName(), MODE_PRIVATE );
			SharedPreferences.Editor ed = p.edit();
			ed.putString( MY_PREFERRED_STARTUP_PATH, filename );
			ed.commit();
		}
		catch( Exception ex ) {
		}
	}

	public void saveStringPref( String key, String data ) {
		try {
			SharedPreferences p = getSharedPreferences( this.getPackageName(), MODE_PRIVATE );
			SharedPreferences.Editor ed = p.edit();
			ed.putString( key, data );
			ed.commit();
		}
		catch( Exception ex ) {
		}
	}

	public String loadStringPref( String key ) {
		try {
			if( key != null ) {
				SharedPreferences p = getSharedPreferences( this.getPackageName(), MODE_PRIVATE );
				return p.getString( key, null );
			}
		}
		catch( Exception ex ) {
		}
		return null;
	}

	/**
	 * Matching is by substring: "top-left" gives LEFT|TOP, a vPos without "top" gives BOTTOM, and
	 * an hPos with neither "left" nor "right" stays centered. If either value is null, the gravity
	 * is left unchanged.
	 */
	public void setAdGravity( String hPos, String vPos ) {
		if( hPos == null || vPos == null ) {
			return;
		}

		int hPosCode = Gravity.CENTER;
		if( hPos.contains( "left" ) ) {
			hPosCode = Gravity.LEFT;
		}
		else if( hPos.contains( "right" ) ) {
			hPosCode = Gravity.RIGHT;
		}

		int vPosCode = vPos.contains( "top" ) ? Gravity.TOP : Gravity.BOTTOM;

		gravity = hPosCode | vPosCode;
	}

	public void showBanner( String provider, String param ) {
		boolean showAdmob = provider.equalsIgnoreCase( "admob" );
		// arg1 is 1 for "admob" (any case) and 0 otherwise; the handler case adds the current
		// gravity.
		Message msg = handler.obtainMessage( msgShowBanner, showAdmob ? 1 : 0, 0, param );
		handler.sendMessage( msg );
	}

	public void showInterstitial( String provider, String param ) {
		boolean showAdmob = provider != null && provider.equalsIgnoreCase( "admob" );
		Message msg = handler.obtainMessage( msgShowInterstitial, showAdmob ? 1 : 0, 0, param );
		handler.sendMessage( msg );
	}

	public void requestAd() {
		handler.sendEmptyMessage( msgAdReceived );
	}

	/**
	 * The parsed number travels in arg1, but the message is always sent after a fixed 1500 ms; a
	 * value that is not a number is printed and nothing is sent.
	 */
	public void postDelayedAction( String num ) {
		try {
			int delay = Integer.parseInt( num );
			Message msg = handler.obtainMessage( msgDelayedAction, delay, 0 );
			handler.sendMessageDelayed( msg, 1500 );
		}
		catch( NumberFormatException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Routed through the handler to adManager.setEnabled so that it runs on the handler's thread.
	 */
	public void setMusicEnabled( boolean isEnabled ) {
		Message msg = handler.obtainMessage( msgSetMusic, isEnabled );
		handler.sendMessage( msg );
	}

	public void setPausedState( boolean isPaused ) {
		Message msg = handler.obtainMessage( msgSetPausedState, isPaused );
		handler.sendMessage( msg );
	}

	public void checkLaunchTime( GameEngine engine, String resourcePrefix ) {
		if( firstLaunchTime != null ) {
			Time now = new Time();
			now.setToNow();
			// parseTime throws if the stored string is malformed, and this method does not catch
			// it.
			Time old = parseTime( firstLaunchTime );

			if( old.month == now.month && old.monthDay == now.monthDay && now.hour > (old.hour + 1) ) {
			}

			if( !backKeyLocked ) {
			}
		}
	}

	public void openExternalUrl( String url ) {
		Message msg = handler.obtainMessage( msgOpenWebView, url );
		handler.sendMessage( msg );
	}

	public void onAdClick( String param ) {

	}

	public String versionNameOf( String app ) {
		return getVersionName( this, app );
	}

	public String versionCodeOf( String app ) {
		return getVersionCode( this, app );
	}

	public void startDownload( GameEngine engine, String address, String filename ) {
		downloadInBackground( engine, address, filename );
	}

	/**
	 * The old file is deleted on the caller's thread before the worker thread starts, so a stale
	 * copy cannot be reported once the new download fails.
	 */
	private void downloadInBackground( final GameEngine engine, final String address, final String filename ) {
		deleteLocalFile( filename );
		new Thread(null, new Runnable() {
			@Override
			public void run() {
				try {
					downloadFile( engine, address, filename );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
			}
		}, "DoJob").start();
	}

	/**
	 * Copies the response in 1 KB chunks into the private files directory. On a stream failure,
	 * the partial file is deleted and the engine gets null; on success it gets the absolute path.
	 * In both cases the callback runs on the download thread, and if the connection cannot be
	 * created at all, the engine is not notified.
	 */
	private void downloadFile( final GameEngine engine, final String address, final String filename ) {
		try {
			URL url = new URL( address );
			HttpURLConnection con = (HttpURLConnection)url.openConnection();

			con.setDoInput( true );
			con.setConnectTimeout( 10000 ); // 10 seconds

			con.setRequestMethod( "GET" );
			con.setRequestProperty( "accept", "*/*" );

			boolean ok = true;
			OutputStream fos = null;
			InputStream is = null;
			try {
				fos = openFileOutput( filename, Context.MODE_PRIVATE );
				is = con.getInputStream();
				byte tmp[] = new byte[1024];
				while( true ) {
					int len = is.read( tmp );
					if( len == -1 ) {
						break;
					}
					fos.write( tmp, 0, len );
				}

				fos.flush();
				fos.close();
				is.close();
			}
			catch( Exception ex ) {
				try {
					if( fos != null ) {
						fos.close();
					}
					if( is != null ) {
						is.close();
					}
				}
				catch( Exception e ) {
				}
				deleteLocalFile( filename );
				ok = false;
			}
			con.disconnect();

			if( ok ) {
				engine.onDownloadComplete( getFilesDir() + "/" + filename );
			}
			else {
				engine.onDownloadComplete( null );
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	private void deleteLocalFile( final String filename ) {
		File f = new File( getFilesDir() + "/" + filename );
		if( f.exists() ) {
			f.delete();
		}
	}

	static String readSimOperator( Context context ) {
		String info = null;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
			info = mTelephonyManager != null ? mTelephonyManager.getSimOperator() : null;
		}
		catch( Exception ex ) {
		}
		return info;
	}

	static String readSimSerial( Context context ) {
		String info = null;
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
			info = tm.getSimSerialNumber();
		}
		catch( Exception ex ) {
		}
		return info;
	}

	static String readMacAddress( Context context ) {
		String info = null;
		try {
			WifiManager wifiMan = (WifiManager)context.getSystemService( Context.WIFI_SERVICE );
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			info = wifiInf.getMacAddress();
		}
		catch( Exception ex ) {
		}
		return info;
	}

	/**
	 * Rejects null, "", strings of '0' only and the literal "null"; the last matters because
	 * readUniqueId builds ids with "" + value, which turns null into "null".
	 */
	static boolean isValidId( String id ) {
		return !(id == null || id.length() == 0 || isAllZeros( id ) || "null".equals( id ));
	}

	static void storeUserId( Context context, String id ) {
		try {
			SharedPreferences p = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
			SharedPreferences.Editor ed = p.edit();
			ed.putString( SAVE_MY_USER_ID, id );
			ed.commit();
		}
		catch( Exception ex ) {
		}
	}

	static String readStoredUserId( Context context ) {
		SharedPreferences p = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
		return p.getString( SAVE_MY_USER_ID, null );
	}

	/**
	 * A stored id is returned as is. Otherwise the first valid one of device id, Wi-Fi MAC and
	 * subscriber id is used, or else the model plus a random number from 0 to 999; that value and
	 * the Android id are hashed into a UUID, which is stored so later calls return the same id.
	 * Any exception gives null.
	 */
	static String readUniqueId( Context context ) {
		try {
			String userId = readStoredUserId( context );
			if( userId != null ) {
				return userId;
			}
			else {
				String hardwareId = "" + readDeviceId( context );
				if( !isValidId( hardwareId ) ) {
					hardwareId = "" + readMacAddress( context );
					if( !isValidId( hardwareId ) ) {
						hardwareId = "" + readSubscriberId( context );
						if( !isValidId( hardwareId ) ) {
							hardwareId = android.os.Build.MODEL + (int)(Math.random() * 1000);
						}
					}
				}

				String androidId = "" + android.provider.Settings.Secure.getString( context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID );
				// Each half repeats the 32-bit hash: a hashCode of 5 gives 0x0000000500000005.
				long id1 = (long)androidId.hashCode() << 32 | androidId.hashCode();
				long id2 = (long)hardwareId.hashCode() << 32 | hardwareId.hashCode();
				String newId = new UUID( id1, id2 ).toString();

				storeUserId( context, newId );
				return newId;
			}
		}
		catch( Exception ex ) {
		}
		return null;
	}

	public String userId() {
		return readUniqueId( this );
	}

	/**
	 * Returns the Wi-Fi MAC address directly, unlike userId, which returns the stored UUID.
	 */
	public String uniqueId() {
		return readMacAddress( this );
	}

	public void deleteFilePath( String path ) {
		File f = new File( path );
		if( f.exists() ) {
			f.delete();
		}
	}

	public boolean fileExists( String path ) {
		File f = new File( path );
		return f.exists();
	}

	public String simOperator() {
		return readSimOperator( this );
	}

	public String simSerial() {
		return readSimSerial( this );
	}

	/**
	 * When the package has no launcher activity, the class name is blank, startActivity throws and
	 * the result is false. REORDER_TO_FRONT brings an existing instance forward instead of
	 * stacking a new one.
	 */
	public boolean launchApp( String packageName ) {
		boolean success = false;
		Intent intent = new Intent();
		String className = getLauncherClass( packageName );
		intent.setClassName( packageName, className );
		intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		try {
			startActivity( intent );
			success = true;
		}
		catch( Exception ex ) {
		}
		return success;
	}

	/**
	 * Opens the system uninstall screen; the result is false whether or not that screen opened.
	 */
	public boolean uninstallApp( String packageName ) {
		try {
			Uri packageURI = Uri.parse( "package:" + packageName );
			Intent uninstallIntent = new Intent( Intent.ACTION_DELETE, packageURI );
			startActivity( uninstallIntent );
		}
		catch( Exception ex ) {
		}
		return false;
	}

	/**
	 * Uses the raw offset without daylight saving, truncated to whole hours: +5:30 is 19,800,000
	 * ms, which gives "5", and -3:30 gives "-3".
	 */
	public String getTimezoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset();
		offset = offset / (60 * 60 * 1000);
		return offset + blank;
	}

	public void showAppDetails( String packageName ) {
		openAppSettings( packageName );
	}

	public void requestHideAd() {
		hideAd();
	}

	public void requestShowAd() {
		showAd();
	}

	public void lockInput() {
		backKeyLocked = true;
	}

	public void unlockInput() {
		backKeyLocked = false;
	}

	public void onIdle() {
	}

	/**
	 * Shows the offer wall, quits the engine and finishes at once; finishGame may run again from
	 * the wall's callback.
	 */
	public void quitGame() {
		showOfferWallThenFinish();
		engine.quit();
		finish();
	}

	public void onScoreReceived( String data, String extra ) {
		String score = data.substring( data.indexOf( "" ) + 3, data.indexOf( "" ) );
		Message msg = handler.obtainMessage( msgSubmitScore, score );
		handler.sendMessage( msg );
	}

	public String getReferrerId() {
		return null;
	}

	/**
	 * Holds the count from before the current launch (see recordLaunch), as a string.
	 */
	public String getLaunchCount() {
		return launchCount + blank;
	}

	/**
	 * Uses formatTime's format, so the result can be compared with getFirstLaunch and
	 * getLastLaunch.
	 */
	public String getCurrentTimeString() {
		Time now = new Time();
		now.setToNow();
		return formatTime( now );
	}

	public String getLastLaunch() {
		SharedPreferences prefs = getSharedPreferences( getPackageName(), MODE_PRIVATE );
		return prefs.getString( lastLaunchKey, null );
	}

	public String getFirstLaunch() {
		SharedPreferences prefs = getSharedPreferences( getPackageName(), MODE_PRIVATE );
		return prefs.getString( firstLaunchKey, null );
	}

	public void onSessionStart() {
	}

	public String getCampaign() {
		return null;
	}

	public String getAdCampaign() {
		return null;
	}

}
