/*
 * Drives GameActivity under Robolectric and checks it through the static GameActivity.engine, the
 * root layout, started intents, dialogs and shadows. Every test starts from the fully set-up
 * activity that start builds. Posted work runs only when idle drains the main looper, so tests
 * call idle before checking the results of ad calls, broadcasts and dialog clicks. DownloadWatch
 * reuses the engine's view and signals a semaphore when a download ends, so the download test can
 * wait on a local HttpServer.
 */
package com.bralerio.swatcombat2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith( RobolectricTestRunner.class )
public class GameActivityTest {

	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameEngine engine;
	private DisplayMetrics screen;

	@Before
	public void start() {
		controller = Robolectric.buildActivity( GameActivity.class ).setup();
		activity = controller.get();
		// The engine sits in a static field of GameActivity, so it is read after setup; any later
		// built activity replaces it, which the startup-file and failed-start checks rely on.
		engine = GameActivity.engine;
		// The real screen size gives the bounds for touch clamping and the expected buffer size.
		screen = activity.getResources().getDisplayMetrics();
	}

	/**
	 * Robolectric holds work posted to the main looper until this runs it, so handler posts,
	 * broadcast receivers and dialog dismissals take effect only afterwards.
	 */
	private static void idle() {
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private FrameLayout rootLayout() {
		return activity.findViewById( R.id.rootLayout );
	}

	/**
	 * A full press is key down and then key up, the order a device sends them.
	 */
	private void press( int keyCode ) {
		activity.onKeyDown( keyCode, new KeyEvent( KeyEvent.ACTION_DOWN, keyCode ) );
		activity.onKeyUp( keyCode, new KeyEvent( KeyEvent.ACTION_UP, keyCode ) );
	}

	private void touch( int action, float x, float y ) {
		// downTime and eventTime are 0 and there is no meta state; the event goes through
		// dispatchTouchEvent, so the activity's own touch handling is used.
		activity.dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, x, y, 0 ) );
	}

	private Intent nextStarted() {
		// Each call removes and returns the oldest started intent, or null when none is left, so
		// repeated calls walk through successive starts.
		return shadowOf( activity ).getNextStartedActivity();
	}

	@Test
	@GraphicsMode( GraphicsMode.Mode.NATIVE )
	public void startLoadsDefaultDataAndShowsTheFrame() throws Exception {
		assertFalse( activity.isFinishing() );
		assertSame( engine.getView(), rootLayout().getChildAt( 0 ) );
		assertNotEquals( 0, engine.getStatus() );
		assertArrayEquals( "placeholder game data\n".getBytes( UTF_8 ), engine.data );

		Bitmap buffer = engine.getView().buffer;
		assertEquals( Bitmap.Config.RGB_565, buffer.getConfig() );
		assertEquals( screen.widthPixels, buffer.getWidth() );
		assertEquals( screen.heightPixels, buffer.getHeight() );
		View view = engine.getView();
		// Drawing the view into a fresh bitmap gives what the screen shows; drawFrame fills the
		// buffer with one colour, so the drawn centre pixel must equal any buffer pixel.
		Bitmap shown = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888 );
		view.draw( new Canvas( shown ) );
		assertEquals( buffer.getPixel( 0, 0 ), shown.getPixel( view.getWidth() / 2, view.getHeight() / 2 ) );
		// Masking off alpha checks that the frame has a colour other than plain black.
		assertNotEquals( 0, buffer.getPixel( 0, 0 ) & 0xFFFFFF );

		assertTrue( activity.adManager != null );
		assertTrue( activity.firstLaunchTime != null );
		assertEquals( activity.gameName, GameActivity.loadGameId( activity ) );
		// While the game runs, a wake lock is held and the window keeps the screen on.
		assertTrue( ShadowPowerManager.getLatestWakeLock().isHeld() );
		assertNotEquals( 0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		// no engine when the files dir is no folder: the start finishes and is destroyed without a crash
		File files = activity.getFilesDir();
		// Deleting the files folder and creating a plain file in its place leaves no data folder;
		// both steps must succeed or the test stops here.
		assertTrue( files.delete() && files.createNewFile() );
		// Only create runs, since the activity already finishes there; the destroy that follows
		// checks that teardown works with no engine.
		ActivityController<GameActivity> failed = Robolectric.buildActivity( GameActivity.class ).create();
		assertTrue( failed.get().isFinishing() );
		assertNull( GameActivity.engine );
		failed.destroy();
	}

	@Test
	public void touchesReachTheEngineClampedInsideTheScreen() {
		// An x of width+50 comes back as width-1, and a y equal to the height as height-1; values
		// inside the screen pass unchanged.
		touch( MotionEvent.ACTION_DOWN, screen.widthPixels + 50, 10 );
		assertEquals( screen.widthPixels - 1, engine.touchX );
		assertEquals( 10, engine.touchY );
		// The engine receives MotionEvent's own action codes: DOWN is 0, UP is 1 and MOVE is 2.
		assertEquals( 0, engine.touchAction );
		touch( MotionEvent.ACTION_MOVE, 20, screen.heightPixels );
		assertEquals( screen.heightPixels - 1, engine.touchY );
		assertEquals( 2, engine.touchAction );
		touch( MotionEvent.ACTION_UP, 30, 40 );
		assertEquals( 30, engine.touchX );
		assertEquals( 1, engine.touchAction );

		// tapCenter ends as a move (2) at half the width and half the height.
		activity.tapCenter();
		assertEquals( screen.widthPixels / 2, engine.touchX );
		assertEquals( screen.heightPixels / 2, engine.touchY );
		assertEquals( 2, engine.touchAction );

		// After quit the engine is idle and GameEngine.touch returns early, so the centre values
		// stay.
		engine.quit();
		touch( MotionEvent.ACTION_DOWN, 5, 5 );
		assertEquals( screen.widthPixels / 2, engine.touchX );
	}

	@Test
	public void backKeyGoesToTheEngineUntilInputIsLocked() {
		// After a full back press the engine holds key 2 and keyState 0; the unlocked key down at
		// the end gives keyState 1, so down arrives as 1 and up as 0.
		press( KeyEvent.KEYCODE_BACK );
		assertEquals( 2, engine.key );
		assertEquals( 0, engine.keyState );
		assertNull( ShadowDialog.getLatestDialog() );

		// The menu key leaves the engine's key at 2, the value from the back key.
		press( KeyEvent.KEYCODE_MENU );
		assertEquals( 2, engine.key );

		// With input locked, back down doesn't reach the engine and back up opens the exit dialog,
		// which pauses the engine.
		activity.lockInput();
		activity.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		assertEquals( 0, engine.keyState );
		activity.onKeyUp( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		AlertDialog exit = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue( exit.isShowing() );
		assertTrue( shadowOf( exit ).getTitle().toString().contains( "Exit Game?" ) );
		assertTrue( engine.paused );

		exit.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
		// The negative button's dismissal and the engine's resume show only after the looper runs.
		idle();
		assertFalse( exit.isShowing() );
		assertFalse( engine.paused );

		activity.unlockInput();
		activity.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		assertEquals( 1, engine.keyState );
	}

	@Test
	public void lifecyclePausesAndResumesTheEngineAndQuitFinishes() {
		// The lock held at start must be released by pause; after resume the latest wake lock,
		// which may be a new one, must be held.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		controller.pause();
		assertTrue( engine.paused );
		assertFalse( lock.isHeld() );
		controller.resume();
		assertFalse( engine.paused );
		assertTrue( ShadowPowerManager.getLatestWakeLock().isHeld() );
		// Saving instance state pauses the engine even though the activity was resumed.
		controller.saveInstanceState( new Bundle() );
		assertTrue( engine.paused );

		// quitGame finishes the activity and releases the engine: status 0 (idle) and data null.
		activity.quitGame();
		assertTrue( activity.isFinishing() );
		assertEquals( 0, engine.getStatus() );
		assertNull( engine.data );

		// The engine is resumed by hand first, which shows that destroy itself pauses it again.
		engine.resume();
		controller.destroy();
		assertTrue( engine.paused );
	}

	@Test
	public void adsPlaceShowAndHideTheBanner() {
		activity.requestAd();
		idle();
		assertTrue( activity.adRequested );

		// The gravity words map to Gravity.LEFT | Gravity.BOTTOM in the banner's layout params.
		activity.setAdGravity( "left", "bottom" );
		activity.showBanner( "admob", "unit" );
		idle();
		// The render surface is child 0, so the banner comes second.
		View banner = rootLayout().getChildAt( 1 );
		assertEquals( View.VISIBLE, banner.getVisibility() );
		assertEquals( Gravity.LEFT | Gravity.BOTTOM, ((FrameLayout.LayoutParams)banner.getLayoutParams()).gravity );

		activity.hideAd();
		idle();
		assertEquals( View.GONE, banner.getVisibility() );
		activity.requestShowAd();
		idle();
		assertEquals( View.VISIBLE, banner.getVisibility() );

		// StartAppAd.showAd gives false here, so no view is added and no activity starts.
		activity.showInterstitial( "startapp", null );
		idle();
		assertEquals( 2, rootLayout().getChildCount() );
		assertNull( nextStarted() );

		// Full teardown removes the banner and leaves only the render surface.
		controller.pause().stop().destroy();
		assertEquals( 1, rootLayout().getChildCount() );
	}

	@Test
	public void disabledAdsKeepTheBannerHidden() {
		// With setMusicEnabled(false), neither showBanner nor showAd makes the banner visible;
		// after setMusicEnabled(true), showAd shows it.
		activity.setMusicEnabled( false );
		activity.showBanner( "admob", "unit" );
		activity.showAd();
		idle();
		View banner = rootLayout().getChildAt( 1 );
		assertEquals( View.GONE, banner.getVisibility() );

		activity.setMusicEnabled( true );
		activity.showAd();
		idle();
		assertEquals( View.VISIBLE, banner.getVisibility() );
	}

	@Test
	public void externalUrlOpensInTheWebView() {
		String url = "https://example.com/page";
		// openExternalUrl starts WebViewActivity rather than a browser; building that activity
		// from the same intent proves the url travels in its extra and gets loaded.
		activity.openExternalUrl( url );
		idle();
		Intent page = nextStarted();
		assertEquals( WebViewActivity.class.getName(), page.getComponent().getClassName() );

		WebViewActivity web = Robolectric.buildActivity( WebViewActivity.class, page ).setup().get();
		WebView view = (WebView)((ViewGroup)web.findViewById( android.R.id.content )).getChildAt( 0 );
		assertEquals( url, shadowOf( view ).getLastLoadedUrl() );
	}

	@Test
	public void storesSettingsAndOtherAppsOpen() {
		// Intents are taken in the order they were started. openUrl carries the url as data, and
		// openMarket builds a market details uri from the package. showAppDetails opens the
		// application details settings with a package uri.
		activity.openUrl( "https://example.com/" );
		assertEquals( Uri.parse( "https://example.com/" ), nextStarted().getData() );
		activity.openMarket( "com.example.game", null );
		assertEquals( Uri.parse( "market://details?id=com.example.game" ), nextStarted().getData() );
		activity.showAppDetails( "com.example.game" );
		Intent details = nextStarted();
		assertEquals( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction() );
		assertEquals( Uri.parse( "package:com.example.game" ), details.getData() );
		// uninstallApp returns false, yet it still starts a delete intent.
		assertFalse( activity.uninstallApp( "com.example.game" ) );
		assertEquals( Intent.ACTION_DELETE, nextStarted().getAction() );

		// A launcher activity is registered for the other package so launchApp can resolve it; the
		// started intent names that activity's class.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.other";
		launcher.activityInfo.name = "com.example.other.Main";
		shadowOf( activity.getPackageManager() ).addResolveInfoForIntent(
			new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER ), launcher );
		assertTrue( activity.launchApp( "com.example.other" ) );
		assertEquals( "com.example.other.Main", nextStarted().getComponent().getClassName() );
	}

	@Test
	public void checkPackageAvailableWantsAnyOneInstalled() {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf( activity.getPackageManager() ).installPackage( other );

		// Package names are joined by '+'; a single installed name is enough, and with none
		// installed the check is false.
		assertTrue( activity.checkPackageAvailable( "com.example.none+com.example.other" ) );
		assertFalse( activity.checkPackageAvailable( "com.example.none+com.example.gone" ) );
		assertFalse( activity.checkPackageAvailable( "com.example.none" ) );
		assertTrue( activity.checkPackageAvailable( "ab" ) );
		assertFalse( activity.isAnyPackageInstalled( "com.example.none+com.example.other", true ) );
	}

	@Test
	public void scoreRewardWaitsForItsPackage() {
		// The 250 reward waits until a PACKAGE_ADDED broadcast names com.example.other; another
		// package leaves the score at 0, and idle lets the receiver run.
		GameActivity.score( "250", "com.example.other" );
		activity.sendBroadcast( new Intent( Intent.ACTION_PACKAGE_ADDED, Uri.parse( "package:com.example.another" ) ) );
		idle();
		assertEquals( 0, engine.score );

		activity.sendBroadcast( new Intent( Intent.ACTION_PACKAGE_ADDED, Uri.parse( "package:com.example.other" ) ) );
		idle();
		assertEquals( 250, engine.score );
	}

	// The real engine, also telling the test when a download has ended
	static class DownloadWatch extends GameEngine {
		final Semaphore ended = new Semaphore( 0 );
		/**
		 * Not null at the start, so assertNull after a failed download proves the callback ran
		 * with null.
		 */
		String path = "none yet";

		DownloadWatch( GameActivity activity ) {
			super( activity, GameActivity.engine.getView() );
			init( activity.getFilesDir().getPath() );
		}

		@Override
		public void onDownloadComplete( String path ) {
			this.path = path;
			super.onDownloadComplete( path );
			// Released after loading, so a test woken by the semaphore already sees the new data
			// and status.
			ended.release();
		}
	}

	@Test
	public void downloadLoadsTheFileOrReportsFailure() throws Exception {
		byte[] level = "downloaded level".getBytes( UTF_8 );
		// Port 0 lets the system pick a free port on loopback; the port actually used is read back
		// into base.
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		// Only this path is served; any other, such as missing.dat, gets the server's 404.
		server.createContext( "/level.dat", exchange -> {
			exchange.sendResponseHeaders( 200, level.length );
			exchange.getResponseBody().write( level );
			exchange.close();
		} );
		server.start();
		try {
			String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
			File file = new File( activity.getFilesDir(), "level.dat" );
			DownloadWatch watch = new DownloadWatch( activity );

			activity.startDownload( watch, base + "/level.dat", "level.dat" );
			// Waits at most 10 seconds, so a download that never reports fails the test instead of
			// hanging it.
			assertTrue( watch.ended.tryAcquire( 10, TimeUnit.SECONDS ) );
			// A successful download reports the saved file's path, and the watch loads that file
			// through the '|'-prefixed FLAG_DATA_DIR route.
			assertEquals( file.getPath(), watch.path );
			assertArrayEquals( level, watch.data );
			assertNotEquals( 0, watch.getStatus() );

			activity.startDownload( watch, base + "/missing.dat", "level.dat" );
			assertTrue( watch.ended.tryAcquire( 10, TimeUnit.SECONDS ) );
			// A failed download reports null and leaves no file; the earlier data and running
			// status stay, since onDownloadComplete ignores null.
			assertNull( watch.path );
			assertFalse( file.exists() );
			assertArrayEquals( level, watch.data );
			assertNotEquals( 0, watch.getStatus() );
		}
		finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			server.stop( 0 );
		}
	}

	@Test
	public void savedStartupFileLoadsOnTheNextStart() throws Exception {
		activity.saveStringPref( "music", "on" );
		assertEquals( "on", activity.loadStringPref( "music" ) );
		// A null key reads as null instead of throwing.
		assertNull( activity.loadStringPref( null ) );

		byte[] saved = "saved game".getBytes( UTF_8 );
		File file = new File( activity.getFilesDir(), "save.dat" );
		try( FileOutputStream out = new FileOutputStream( file ) ) {
			out.write( saved );
		}
		assertTrue( activity.fileExists( file.getPath() ) );
		// saveStartupPath records save.dat, so the next activity's startup loads that file instead
		// of the default asset data.
		activity.saveStartupPath( "save.dat" );

		Robolectric.buildActivity( GameActivity.class ).setup();
		assertArrayEquals( saved, GameActivity.engine.data );

		activity.deleteFilePath( file.getPath() );
		assertFalse( activity.fileExists( file.getPath() ) );
		// With the file gone loadData fails; the saved data and running status stay, since
		// loadData assigns only after a successful read.
		assertFalse( GameActivity.engine.loadData( "|" + file.getPath(), GameActivity.FLAG_DATA_DIR ) );
		assertArrayEquals( saved, GameActivity.engine.data );
		assertNotEquals( 0, GameActivity.engine.getStatus() );
	}

	@Test
	public void launchBookkeepingKeepsTheTimes() {
		// The first start reports a launch count of "0".
		assertEquals( "0", activity.getLaunchCount() );
		// A time string is four digits followed by five colon-separated fields of one or two
		// digits; formatTime(parseTime(s)) must give back s.
		String timePattern = "\\d{4}(:\\d{1,2}){5}";
		assertTrue( activity.firstLaunchTime.matches( timePattern ) );
		assertTrue( activity.getFirstLaunch() != null && activity.getLastLaunch() != null );

		String now = activity.getCurrentTimeString();
		assertTrue( now.matches( timePattern ) );
		assertEquals( now, activity.formatTime( activity.parseTime( now ) ) );
	}

	@Test
	public void deviceAndPlatformAnswer() {
		assertEquals( "android_35", activity.getPlatformTag() );
		assertEquals( 35, activity.getSdkInt() );
		assertEquals( "-6042524", activity.getBackgroundColor() );
		assertEquals( android.os.Build.MODEL, activity.getDeviceModel() );
		assertEquals( "USA", activity.getLocaleCountry() );
		assertEquals( "USA", activity.getCountryCode() );
		assertEquals( "1.0", activity.versionNameOf( activity.getPackageName() ) );
		assertEquals( "1", activity.versionCodeOf( activity.getPackageName() ) );
		assertEquals( "", activity.versionNameOf( "com.example.none" ) );
		assertNull( activity.versionCodeOf( "com.example.none" ) );
		assertTrue( activity.getApkPath() != null );
		// The remaining calls return values that depend on the device, and here they only have to
		// run without throwing.
		activity.playClickSound();
		activity.androidId();
		activity.deviceId();
		activity.subscriberId();
		activity.uniqueId();
		activity.simOperator();
		activity.simSerial();
		activity.getNetworkType();
		activity.getTimezoneOffset();

		// Clearing the package-named preferences makes userId create a new id; UUID.fromString
		// throws unless it is a UUID, and the second call must return the same one.
		activity.getSharedPreferences( activity.getPackageName(), 0 ).edit().clear().commit();
		String userId = activity.userId();
		UUID.fromString( userId );
		assertEquals( userId, activity.userId() );
	}

	@Test
	public void idsThatSayNothingAreNotValid() {
		// Null, empty, zeros-only and the text "null" are rejected; a plain digit string is
		// accepted.
		assertFalse( GameActivity.isValidId( null ) );
		assertFalse( GameActivity.isValidId( "" ) );
		assertFalse( GameActivity.isValidId( "000000" ) );
		assertFalse( GameActivity.isValidId( "null" ) );
		assertTrue( GameActivity.isValidId( "35800" ) );
	}
}
