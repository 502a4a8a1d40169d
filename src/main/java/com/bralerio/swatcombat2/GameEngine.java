/*
 * Holds the loaded game data, the player's latest touch and key, a score and a config text, and
 * repaints the shared render buffer after each change. init must run first to make the user data
 * folder. loadData then fills data and switches status to running. That status, together with the
 * paused flag, gates touch, keyEvent and drawFrame. quit and release fall back to idle, and
 * release also drops the data.
 */
package com.bralerio.swatcombat2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The game's core: loads the game data, takes the player's input and draws the frames into the
 * render buffer that its RenderSurface shows. The game's own scenes and levels are not part of it.
 */
public class GameEngine {

	static final String DEFAULT_DATA_ASSET = "game.dat";
	static final int STATUS_IDLE = 0;
	static final int STATUS_RUNNING = 1;

	private final GameActivity activity;
	private final RenderSurface view;

	String userDataPath;
	byte[] data;
	/**
	 * Becomes STATUS_RUNNING only in loadData after a successful read, and falls back to idle only
	 * in quit and release.
	 */
	int status = STATUS_IDLE;
	boolean paused = false;

	// The player's latest input, for the game
	int touchX;
	int touchY;
	/**
	 * -1 until the first touch arrives; touchX and touchY start at 0.
	 */
	int touchAction = -1;
	/**
	 * key and keyState stay -1 until the first key event reaches the engine.
	 */
	int key = -1;
	int keyState = -1;

	int score = 0;
	String config;

	public GameEngine( GameActivity activity, RenderSurface view ) {
		this.activity = activity;
		this.view = view;
	}

	public boolean init( String userDataPath ) {
		this.userDataPath = userDataPath;
		File dir = new File( userDataPath );
		// True when the folder exists or was just made; a plain file at that path makes both
		// checks false.
		return dir.isDirectory() || dir.mkdirs();
	}

	public RenderSurface getView() {
		return view;
	}

	public int getStatus() {
		return status;
	}

	// FLAG_DATA_ASSET: the asset of that name (the default one when blank);
	// FLAG_DATA_DIR: the file whose path follows the '|'.
	public boolean loadData( String name, int flags ) {
		byte[] loaded = null;
		try {
			if( (flags & GameActivity.FLAG_DATA_ASSET) != 0 ) {
				loaded = readAll( activity.getAssets().open( name == null || name.length() == 0 ?
					DEFAULT_DATA_ASSET : name ) );
			}
			else if( (flags & GameActivity.FLAG_DATA_DIR) != 0 && name != null ) {
				// Everything after the first '|' is the path, so "|/a/b.dat" opens /a/b.dat; with
				// no '|' indexOf gives -1 and the whole name is used.
				loaded = readAll( new FileInputStream( name.substring( name.indexOf( '|' ) + 1 ) ) );
			}
		}
		catch( Exception ex ) {
			// Any failure, such as a missing asset or file, returns before data or status change,
			// so the previously loaded data stays in use.
			return false;
		}
		// Null when neither flag is set or FLAG_DATA_DIR comes with a null name.
		if( loaded == null ) {
			return false;
		}
		data = loaded;
		status = STATUS_RUNNING;
		// Runs after status is set to running, otherwise running() would stop the first frame.
		drawFrame();
		return true;
	}

	/**
	 * Copies the stream in 4096-byte chunks until read gives -1, and closes it in finally, also
	 * when reading throws.
	 */
	private static byte[] readAll( InputStream in ) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for( int len = in.read( buffer ); len != -1; len = in.read( buffer ) ) {
				out.write( buffer, 0, len );
			}
			return out.toByteArray();
		}
		finally {
			in.close();
		}
	}

	public void touch( int x, int y, int action ) {
		// Ignored while idle or paused, so the stored input fields keep their last values.
		if( !running() ) {
			return;
		}
		touchX = x;
		touchY = y;
		touchAction = action;
		drawFrame();
	}

	public void keyEvent( int key, int state ) {
		if( !running() ) {
			return;
		}
		this.key = key;
		keyState = state;
		drawFrame();
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		// Redraws right away; while idle nothing is drawn even after resume.
		drawFrame();
	}

	public void quit() {
		// Keeps the data, unlike release.
		status = STATUS_IDLE;
	}

	public void release() {
		status = STATUS_IDLE;
		data = null;
	}

	public void applyScore( int value ) {
		// Values add up, so 100 and then 150 gives 250; a negative value lowers the score, and int
		// overflow wraps around.
		score += value;
	}

	public void onDownloadComplete( String path ) {
		if( path != null ) {
			// The '|' prefix makes loadData's FLAG_DATA_DIR branch take the whole path; a null
			// path changes nothing, so the current data and status stay.
			loadData( "|" + path, GameActivity.FLAG_DATA_DIR );
		}
	}

	public void setConfig( StringBuilder text, boolean fromServer ) {
		// toString makes a String copy, so later changes to the builder don't reach config.
		config = text.toString();
	}

	// Input and frames only while game data is loaded and the engine isn't paused
	private boolean running() {
		return !paused && status != STATUS_IDLE;
	}

	// A frame: the render buffer in the background colour, shown by the RenderSurface
	void drawFrame() {
		if( !running() ) {
			return;
		}
		// eraseColor fills every pixel with one colour; postInvalidate can be called from any
		// thread and makes the view redraw on the UI thread.
		view.buffer.eraseColor( activity.backgroundColor );
		view.postInvalidate();
	}
}
