/*
 * Paints a horizontal strip from a chosen colour to black into a static bitmap shared by every
 * instance, and lets the user pick a point on it by touch. The touch moves a seek image found in
 * the hosting ControlsListActivity, which must be the context. onSizeChanged() sets up the bitmap,
 * the seek image and a red strip, and makeGradient() and setColour() repaint the strip. The
 * selected x fixes both the seek image's margin and the pixel on row 10 sent to the activity's
 * setColor().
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
import com.altadex.remotefox.ControlsListActivity;

public class ColorSelectView2_Landscape extends View {
	private static Bitmap m_bitmap = null;
	private ControlsListActivity m_parent = null;

	/**
	 * Selected x in bitmap pixels; 36 is the strip's inset from each side.
	 */
	private int m_select_x = 36;
	private int m_view_width = -1;
	private int m_view_height = -1;

	private Paint m_shader_paint = null;
	private Paint m_paint = null;
	private Canvas m_canvas = null;
	private ImageView m_seekImage = null;
	private int m_leftMarin = 0;
	
	public ColorSelectView2_Landscape(Context c) {
		super(c);
		m_parent = (ControlsListActivity) c;
	}

	public ColorSelectView2_Landscape(Context c, AttributeSet attrs) {
		super(c, attrs);
		m_parent = (ControlsListActivity) c;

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
		if(commondefine.debug){ Log.v("colour", "onSizeChanged");
		}
		
		// A change to the height alone keeps the existing bitmap and sizes.
		if (w != oldw) {
			m_bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			m_canvas = new Canvas(m_bitmap);

			m_view_width = w;
			m_view_height = h;
			
			// The lookup and the margin read happen once per instance, before setSeekPos() starts
			// writing the margin.
			if (m_seekImage == null) {
				m_seekImage = (ImageView) m_parent.findViewById(R.id.id_seek);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_seekImage.getLayoutParams();
				// The original left margin, read once in pixels, becomes the constant offset in
				// setSeekPos().
				m_leftMarin = params.leftMargin;
			}
			setSeekPos();
			
			//Make initial color
			makeGradient(Color.RED, false);
		}
	}
	
	private void setSeekPos(){
		if(commondefine.debug){ Log.v("colour", "setSeekPos");
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_seekImage.getLayoutParams();
		// For example, x 100 with an original margin of 12 gives 116.
		params.leftMargin = m_select_x + m_leftMarin + 4;
		
		m_seekImage.setLayoutParams(params);
	}
	
	public void setBrightnessPosition(float bright) {
		if(commondefine.debug){ Log.v("colour", "setBrightnessPosition");
		}
		// Brightness 1 maps to x 36 (full colour) and 0 maps to width-36 (black); on a 272-px
		// view, 0.5 gives (0.5*200)+36=136.
		m_select_x = (int) ((1.0F - bright) * (m_view_width-(36*2))) + 36;
		setSeekPos();	
	}
	
	private int convertPXtoDP(int px){
		if(commondefine.debug){ Log.v("colour", "convertPxtoDP");
		}
		
		float scale = 0;
		if(!isInEditMode()) {
			scale = m_parent.getResources().getDisplayMetrics().density;
		}
		// For example, 60 px at density 1.5 gives 40.
		float dp = px / scale;
		return (int) dp;
	}

	public void makeGradient(int parm_color, boolean b_send) {
		if(commondefine.debug){ Log.v("colour", "makeGradient");
		}
		// Clamp mode keeps the pure colour left of 36 and black right of width-36, and the rect
		// paints over the previous strip in place.
		m_shader_paint.setShader(new LinearGradient(36, 0, m_view_width-36, 0, 
				parm_color, Color.BLACK, 
				Shader.TileMode.CLAMP));
		RectF rect = new RectF(36, 0, m_view_width-36, m_view_height);
		m_canvas.drawRoundRect(rect, 10, 10, m_shader_paint);
		
		m_shader_paint.setShader(null);
		
		if (b_send) {
			// This sends the row-10 pixel at the unchanged selection, so the shade from the new
			// strip reaches the activity.
			m_parent.setColor(m_bitmap.getPixel(m_select_x, 10));
		}

		invalidate();
	}
	
	public void setColour(int parm_color) {
		if(commondefine.debug){ Log.v("colour", "setcolor");
		}
		 // This repaints like makeGradient() but sends nothing and leaves redrawing to the next
		 // invalidate().
		 m_shader_paint.setShader(new LinearGradient(36, 0, m_view_width-36, 0, 
				 parm_color, Color.BLACK, 
				Shader.TileMode.CLAMP));
		 RectF rect = new RectF(36, 0, m_view_width-36, m_view_height);
		 m_canvas.drawRoundRect(rect, 10, 10, m_shader_paint);
		 
		 m_shader_paint.setShader(null);
	
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(commondefine.debug){ Log.v("colour", "onTouchEvent");
		}
		boolean ret = false;
		super.onTouchEvent(event);
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			if(commondefine.debug){ Log.v("colour", "event.getX(): " + String.valueOf(x));
			}

			// x must lie within 36..width-36 inclusive; otherwise the selection stays as it was,
			// though the event is still consumed.
			if (36 <= x && m_bitmap.getWidth()-36 >= x) {
				m_select_x = (int) x;
				
				int color = m_bitmap.getPixel(m_select_x, 10);
				
				if(commondefine.debug){ Log.v("colour", "color int INT: " + String.valueOf(color));
				}

				setSeekPos();
				// Drags only move the seek image; the colour goes to the activity when the finger
				// lifts.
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
