/*
 * Paints a hue and saturation field into a bitmap and lets the user pick a colour from it by
 * touch. onSizeChanged() builds the field, onDraw() copies it and adds a round marker filled with
 * the picked colour, and onTouchEvent() and setCrossPosition() move the marker and read the pixel
 * under it. The context must be a ControlsListActivity, which receives each touch pick, and the
 * bitmap must exist before any touch or setCrossPosition() call.
 */
package com.altadex.subview.colorlights;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.altadex.common.commondefine;
import com.altadex.remotefox.ControlsListActivity;

public class ColorSelectView1_Landscape extends View {
	/**
	 * Static, so it is shared by every instance and replaced whenever any instance is resized.
	 */
	private static Bitmap m_bitmap = null;
	private ControlsListActivity m_parent = null;

	/**
	 * Marker centre in view pixels; 36 is the inset of the colour field from each edge.
	 */
	private int m_select_x = 36;
	private int m_select_y = 36;

	private Paint m_paint = null;
	private Paint m_paint1 = null;

	public ColorSelectView1_Landscape(Context c) {
		super(c);
		m_parent = (ControlsListActivity) c;
	}

	public ColorSelectView1_Landscape(Context c, AttributeSet attrs) {
		super(c, attrs);
		m_parent = (ControlsListActivity) c;

		m_paint = new Paint();
		m_paint.setAntiAlias(true);
		m_paint.setColor(Color.RED);

		m_paint1 = new Paint();
		m_paint1.setAntiAlias(true);
		m_paint1.setColor(Color.WHITE);
		m_paint1.setStyle(Paint.Style.STROKE);
		m_paint1.setStrokeWidth(5);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (m_bitmap != null) {
			canvas.drawBitmap(m_bitmap, 0, 0, null);

			// The outline of radius 34 is drawn first and the fill of radius 30 on top, leaving a
			// 4-px white ring.
			canvas.drawCircle(m_select_x, m_select_y, 34, m_paint1);
			canvas.drawCircle(m_select_x, m_select_y, 30, m_paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// The bitmap is rebuilt when the width or the height changes.
		if (w != oldw || h != oldh) {
			m_bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			Canvas canvas = new Canvas(m_bitmap);

			Paint shader_paint = new Paint();
			shader_paint.setAntiAlias(true);

			int[] colors = new int[] { 0xffff0000, // red
					0xffffff00, // yellow
					0xff00ff00, // green
					0xff00ffff, // sky blue
					0xff0000ff, // blue
					0xffff00ff, // magenta
					0xffff0000 // red
					};
			// Stops fall about every 1/6, so the six hue segments are close to equal, and red at
			// both ends closes the hue circle.
			float[] color_pos = new float[] { 0.0F, 0.17F, 0.34F, 0.51F, 0.68F, 0.85F, 1.0F };

			// Hue runs horizontally, the vertical gradient fades it out towards white
			LinearGradient horizontal_linear = new LinearGradient(36, 36,
					w - 36, 36, colors, color_pos, Shader.TileMode.REPEAT);
			LinearGradient vertical_linear = new LinearGradient(36, 36, 36, h
					- 36, Color.TRANSPARENT, Color.WHITE,
					Shader.TileMode.MIRROR);

			// DST_OUT keeps the hue where the vertical shader is transparent and cuts it away as
			// that shader turns opaque white lower down.
			ComposeShader shader = new ComposeShader(horizontal_linear,
					vertical_linear, PorterDuff.Mode.DST_OUT);
			shader_paint.setShader(shader);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			RectF rect = new RectF(36, 36, w - 36, h - 36);
			// The plain white rect must go down first; it is what shows through where the hue has
			// been cut away.
			canvas.drawRoundRect(rect, 10, 10, paint);
			canvas.drawRoundRect(rect, 10, 10, shader_paint);

			shader_paint.setShader(null);

			invalidate();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		super.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float y = event.getY();
			// Only points strictly inside the field inset by 37 px are taken, so getPixel() stays
			// inside the bitmap; on a 372-px-wide view, x must lie between 37 and 335.
			if (36 + 1 < x && m_bitmap.getWidth() - 36 - 1 > x && 36 + 1 < y
					&& m_bitmap.getHeight() - 36 - 1 > y) {
				m_select_x = (int) x;
				m_select_y = (int) y;

				int color = m_bitmap.getPixel(m_select_x, m_select_y);
				m_paint.setColor(color);

				// The second argument is true only for ACTION_UP; down and move report false.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_parent.ChangeGradientView(color, true);
				} else {
					m_parent.ChangeGradientView(color, false);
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

	public void setCrossPosition(float hue, float sat) {
		// Hue 0..1 maps across the inset width and saturation 1..0 down the inset height; on a
		// 372x272 view, hue 0.5 and sat 0.25 give x=(300*0.5)+36=186 and y=(0.75*200)+36=186.
		m_select_x = (int) ((m_bitmap.getWidth() - (36 * 2)) * hue) + 36;
		m_select_y = (int) ((1.0F - sat) * (m_bitmap.getHeight() - (36 * 2)))
				+ 36;
		// Hue 0 would put the marker on the left edge at 36, so it is moved in to 45.
		if (m_select_x <= 36) {
			m_select_x = 45;
		}

		int color = m_bitmap.getPixel(m_select_x, m_select_y);
		if (commondefine.debug) {
			Log.v("color", "x: " + m_select_x + " ; y: " + m_select_y);
		}

		m_paint.setColor(color);

		invalidate();
	}

	public static void receycleBitmap() {
		m_bitmap.recycle();
		m_bitmap = null;
	}
}
