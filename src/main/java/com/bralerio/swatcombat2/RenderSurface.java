/*
 * A View that scales the shared buffer bitmap onto its full size at each draw; GameEngine writes
 * into the bitmap and calls postInvalidate.
 */
package com.bralerio.swatcombat2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * The game's screen: draws the engine's render buffer over its whole area. It consumes no touch,
 * so that GameActivity.onTouchEvent gets them.
 */
public class RenderSurface extends View {

	final Bitmap buffer;
	private final Rect area = new Rect();

	// The view fills its parent; width, height and format (PixelFormat.RGB_565) are the buffer's
	public RenderSurface( Context context, int width, int height, Bitmap buffer, int format ) {
		super( context );
		this.buffer = buffer;
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
		// Tracks the view's size, so onDraw stretches the whole bitmap (src null) over the view;
		// before the first layout the rect is empty and nothing shows.
		area.set( 0, 0, w, h );
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		canvas.drawBitmap( buffer, null, area, null );
	}
}
