/*
 * Draws a hue/saturation field into a bitmap shared by all instances, with a marker at the picked
 * point. onSizeChanged builds the field inset 36 pixels on every side. Touches inside it sample
 * the bitmap pixel, recolour the marker and pass the colour to
 * ColorLightActivity.ChangeGradientView, while setCrossPosition places the marker from hue and
 * saturation values. receycleBitmap frees the bitmap, after which onDraw draws nothing until a
 * size change rebuilds it.
 */
package com.altadex.subview.colorlights;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

/****************************************************************************
 * Hue/saturation picker field.
 *             
 * Description:             
 * Draws the colour field and handles all the touch events, reporting the
 * picked colour to ColorLightActivity.
 *
 ****************************************************************************/
public class ColorSelectView1 extends View 
{
	/**
	 * Static, so every instance draws, samples and recycles the same bitmap, and the last
	 * onSizeChanged wins.
	 */
	private static Bitmap m_bitmap 	= null;
	/**
	 * Both constructors cast the context, so inflating this view anywhere but ColorLightActivity
	 * throws ClassCastException.
	 */
	private ColorLightActivity m_parent = null;
	/**
	 * Marker centre in bitmap pixels; 36 places it at the field's top-left corner until a touch or
	 * setCrossPosition moves it.
	 */
	private int m_select_x 		    = 36;
	private int m_select_y 		    = 36;

	private 		Paint m_paint 	= null;
    private 		Paint m_paint1 	= null;

	public ColorSelectView1(Context c) 
	{
		this(c, null);
		m_parent = (ColorLightActivity)c;
	}

	public ColorSelectView1(Context c, AttributeSet attrs) 
	{
		super(c,attrs);

		m_parent    = (ColorLightActivity)c;
		m_paint     = new Paint();
		m_paint.setAntiAlias(true);
		m_paint.setColor(Color.RED);

        m_paint1    = new Paint();
		m_paint1.setAntiAlias(true);
		m_paint1.setColor(Color.WHITE);
        m_paint1.setStyle(Paint.Style.STROKE);
		m_paint1.setStrokeWidth(5);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{
		if (m_bitmap != null) 
		{
			canvas.drawBitmap(m_bitmap, 0, 0, null);
			// A white ring of radius 34, stroked 5 wide, frames a disc of radius 30 filled with
			// the sampled colour.
			canvas.drawCircle(m_select_x, m_select_y, 34, m_paint1);
			canvas.drawCircle(m_select_x, m_select_y, 30, m_paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		// The bitmap is rebuilt when the width or the height changes.
		if (w != oldw || h != oldh) 
		{
			int width = w;
			int height = h;
	        
            m_bitmap    = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(m_bitmap);
			
	        Paint shader_paint  = new Paint();	
            shader_paint.setAntiAlias(true);
			
			// The stops go from red through green and blue and back to red, so both ends of the
			// width show the same hue.
			int colors[] 		= {Color.RED, 0xFFFFFF00, Color.GREEN, 0xFF00FFFF, Color.BLUE, 0xFFFF00FF, Color.RED};
			float color_pos[] 	= {0.0f, 0.17f, 0.34f, 0.51f, 0.68f, 0.85f, 1.0f };
			
			LinearGradient horizontal_linear = new LinearGradient(36.0f, 36.0f, width-36, 36.0f, colors, color_pos, Shader.TileMode.REPEAT);
			// The vertical gradient runs from fully transparent at the top to opaque white at the
			// bottom. DST_OUT keeps the hue colour in proportion to one minus that alpha, so the
			// top row is fully saturated and lower rows let the white rectangle drawn first show
			// through.
			LinearGradient vertical_linear = new LinearGradient(36.0f, 36.0f, 36.0f, height-36, 0, 0xffffffff, Shader.TileMode.MIRROR);
 		    
			ComposeShader shader = new ComposeShader(horizontal_linear, vertical_linear, PorterDuff.Mode.DST_OUT);            
 		    shader_paint.setShader(shader);
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			// The white round rectangle is the underlay that shows where saturation falls, and it
			// uses the same 36-pixel inset as the gradients.
			RectF rect = new RectF(36, 36, width-36, height-36);
			canvas.drawRoundRect(rect,  10, 10, paint);   
            canvas.drawRoundRect(rect, 10, 10, shader_paint);
			shader_paint.setShader(null);
            
			invalidate();
		}
	}
	
	

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		super.onTouchEvent(event);

		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float y = event.getY();

			// Takes only points more than 37 pixels from every edge, so sampling stays inside the
			// painted rectangle; touches outside still redraw but change nothing.
			if (36 + 1 < x && m_bitmap.getWidth() - 36 - 1 > x && 36 + 1 < y && m_bitmap.getHeight() - 36 - 1 > y)
			{
                m_select_x = (int) x;
				m_select_y = (int) y;

				int color = m_bitmap.getPixel(m_select_x, m_select_y);
				m_paint.setColor(color);
				// Dragging calls ChangeGradientView on every move, and only the release passes
				// b_send true.
				if (event.getAction() == MotionEvent.ACTION_UP){						
					m_parent.ChangeGradientView(color,true);
				}
				else {
					m_parent.ChangeGradientView(color,false);
				}
					

			}
			
			invalidate();
			break;
		default:
			// Any other action, such as ACTION_CANCEL, returns false.
			return false;
		}

		return true;
	}
	
	/**
	 * Needs a live bitmap. Hue spans the width minus both insets, so width 472 and hue 0.5 give x
	 * 236. Saturation spans the height minus both insets, so with height 300, sat 0 gives y 264.
	 */
	public int setCrossPosition(float hue,float sat) {
			m_select_x = (int) ((m_bitmap.getWidth()-72)*hue) + 36;	
			m_select_y = (int) ((1-sat)*(m_bitmap.getHeight()-72)) + 36;
			// Hue 0 would put the marker on the inset edge, so it is nudged to 45. A y within 36
			// of the bottom is moved up by 36: with height 300, sat -0.1 gives y 286, which
			// becomes 250.
			if (m_select_x <= 36){
				m_select_x = 36+9;
			}
			if (m_select_y > m_bitmap.getHeight()){
				m_select_y = m_bitmap.getHeight()-1;
			}
			if ((m_select_y+36) > m_bitmap.getHeight()){
				m_select_y = m_select_y - 36;
			}
			
			if (commondefine.debug) Log.v("color", "bitmap height: " + m_bitmap.getHeight());	
				
			// The colour returned is whatever pixel lies under the marker, not one recomputed from
			// hue and sat.
			int color = m_bitmap.getPixel(m_select_x, m_select_y);
			if (commondefine.debug) Log.v("color", "x: " + m_select_x + " ; y: " + m_select_y);
			m_paint.setColor(color);
			invalidate();
			return color; 
			}
	
	/**
	 * Requires m_bitmap to be non-null; afterwards touches and setCrossPosition need onSizeChanged
	 * to have built a new bitmap.
	 */
	public static void receycleBitmap(){
		m_bitmap.recycle();
		m_bitmap = null;
	}
}
