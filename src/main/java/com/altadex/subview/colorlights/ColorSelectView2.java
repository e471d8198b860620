/*
 * Shows a horizontal strip fading from a given colour to black and lets the user slide a seek
 * image along it to choose a shade. onSizeChanged() creates a static bitmap shared by every
 * instance, finds the seek image in the ColorLightActivity that must be the context, and paints a
 * red strip. makeGradient() and setColour() repaint the strip in place. The selected x sets both
 * the seek image's left margin and the pixel sampled on row 10, which onTouchEvent() and
 * makeGradient() pass to the activity's setColor().
 */
package com.altadex.subview.colorlights;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.foxapp.R;
import com.altadex.common.commondefine;

public class ColorSelectView2 extends View {
	private static Bitmap m_bitmap = null;
	private ColorLightActivity m_parent = null;

	/**
	 * Selected x in bitmap pixels; 36 is the strip's inset from each side.
	 */
	private int m_select_x = 36;
	/**
	 * These stay -1 until the first onSizeChanged(), so makeGradient() and setBrightnessPosition()
	 * need a view that has already been sized.
	 */
	private int m_view_width = -1;
	private int m_view_height = -1;

	private Paint m_shader_paint = null;
	private Paint m_paint = null;
	private Canvas m_canvas = null;
	private ImageView m_seekImage = null;
	private int m_leftMarin = 0;

	public ColorSelectView2(Context c) {
		super(c);
		m_parent = (ColorLightActivity) c;
	}

	public ColorSelectView2(Context c, AttributeSet attrs) {
		super(c, attrs);
		m_parent = (ColorLightActivity) c;

		m_shader_paint = new Paint();
		m_shader_paint.setAntiAlias(true);

		m_paint = new Paint();
		m_paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_bitmap != null) {
			canvas.drawBitmap(m_bitmap, 0, 0, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (commondefine.debug) {
			Log.v("colour", "onSizeChanged");
		}

		// Only a width change rebuilds the bitmap; a change to the height alone keeps the old one.
		if (w != oldw) {
			m_bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			m_canvas = new Canvas(m_bitmap);

			m_view_width = w;
			m_view_height = h;

			// This is tested before the lookup so the margin is captured only on the first sizing;
			// after that, the margin already holds the offset written by setSeekPos().
			boolean firstSize = m_seekImage == null;
			m_seekImage = (ImageView) m_parent.findViewById(R.id.id_seek);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_seekImage
					.getLayoutParams();
			// The seek image's starting left margin in pixels, read once here, is the fixed offset
			// used by setSeekPos(). Example: 20 px gives 20.
			if (firstSize) {
				m_leftMarin = params.leftMargin;
			}
			setSeekPos();

			// Make initial color
			makeGradient(Color.RED, false);
		}
	}

	private void setSeekPos() {
		if (commondefine.debug) {
			Log.v("colour", "setSeekPos");
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_seekImage
				.getLayoutParams();
		// The seek image sits at the selected x plus its original margin plus 4 px; for example, x
		// 36 with margin 20 gives 60.
		params.leftMargin = m_select_x + m_leftMarin + 4;
		if (commondefine.debug) {
			Log.v("colouuur", "leftMargin: " + m_leftMarin);
		}
		if (commondefine.debug) {
			Log.v("colouuur", "m_select_x: " + m_select_x);
		}

		m_seekImage.setLayoutParams(params);
	}

	public void setBrightnessPosition(float bright) {
		if (commondefine.debug) {
			Log.v("colouuur", "brightness: " + bright);
		}
		if (commondefine.debug) {
			Log.v("colouuur", "view_witdh: " + m_view_width);
		}
		if (commondefine.debug) {
			Log.v("colouuur", "calculation1: " + (m_view_width - (36 * 2)));
		}
		if (commondefine.debug) {
			Log.v("colouuur",
					"calculation2: "
							+ (int) ((1.0F - bright)
									* (m_view_width - (36 * 2))));
		}
		if (commondefine.debug) {
			Log.v("colouuur",
					"calculation3: "
							+ 36
							+ (int) ((1.0F - bright)
									* (m_view_width - (36 * 2))));
		}
		if (commondefine.debug) {
			Log.v("colouuur", "m_select_x " + m_select_x);
		}
		// Brightness 1 puts the seek at the left, colour end and 0 at the right, black end; on a
		// 372-px view, 0.25 gives (0.75*300)+36=261.
		m_select_x = (int) ((1.0F - bright) * (m_view_width - (36 * 2)))
				+ 36;
		setSeekPos();
	}

	private int convertPXtoDP(int px) {
		if (commondefine.debug) {
			Log.v("colour", "convertPxtoDP");
		}

		float scale = 0;
		if (!isInEditMode()) {
			scale = m_parent.getResources().getDisplayMetrics().density;
		}
		// Pixels are divided by screen density; density 2.0 turns 90 px into 45.
		float dp = px / scale;
		return (int) dp;
	}

	public void makeGradient(int parm_color, boolean b_send) {
		if (commondefine.debug) {
			Log.v("colour", "makeGradient");
		}
		// The gradient runs from the colour at x 36 to black at width-36, clamped beyond those
		// points, and the round rect paints over the old strip without clearing the bitmap.
		m_shader_paint.setShader(new LinearGradient(36, 0, m_view_width - 36,
				0, parm_color, Color.BLACK, Shader.TileMode.CLAMP));
		RectF rect = new RectF(36, 0, m_view_width - 36, m_view_height);
		m_canvas.drawRoundRect(rect, 10, 10, m_shader_paint);

		m_shader_paint.setShader(null);

		if (b_send) {
			// The colour is sampled on row 10, so the bitmap must be more than 10 px tall.
			m_parent.setColor(m_bitmap.getPixel(m_select_x, 10));
		}

		invalidate();
	}

	public void setColour(int parm_color) {
		if (commondefine.debug) {
			Log.v("colour", "setcolor");
		}
		// This is the same repaint as makeGradient(), but it reports no colour and makes no
		// invalidate() call.
		m_shader_paint.setShader(new LinearGradient(36, 0, m_view_width - 36,
				0, parm_color, Color.BLACK, Shader.TileMode.CLAMP));
		RectF rect = new RectF(36, 0, m_view_width - 36, m_view_height);
		m_canvas.drawRoundRect(rect, 10, 10, m_shader_paint);

		m_shader_paint.setShader(null);

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (commondefine.debug) {
			Log.v("colour", "onTouchEvent");
		}
		boolean ret = false;
		super.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			if (commondefine.debug) {
				Log.v("colour", "event.getX(): " + String.valueOf(x));
			}

			// The bounds 36..width-36 are inclusive; a touch outside them still invalidates and
			// consumes the event but leaves the selection unchanged.
			if (36 <= x && m_bitmap.getWidth() - 36 >= x) {
				m_select_x = (int) x;

				int color = m_bitmap.getPixel(m_select_x, 10);

				if (commondefine.debug) {
					Log.v("colour", "color int INT: " + String.valueOf(color));
				}

				setSeekPos();
				// The seek image follows every down and move, but the activity receives the colour
				// only on ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_parent.setColor(color);
				}
			}
			invalidate();
			ret = true;
			break;

		default:
			break;
		}

		return ret;
	}

	public static void receycleBitmap() {
		m_bitmap.recycle();
		m_bitmap = null;
	}
}
