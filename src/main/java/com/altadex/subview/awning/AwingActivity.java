/*
 * Shows one remote object's state on an awning screen and sends open, stop, close and position
 * requests for it. onCreate binds the views into static fields and asks the parser for the
 * object's current value. m_Handler routes description messages (what 6) through
 * recvDescriptionMessage into refreshScreen, and routes popup messages (what 7) to the popup.
 * Pressed buttons tint gray until the next refresh clears the tint. onResume and onPause keep
 * commondefine.CURRENT_ACTIVITY on the resumed instance.
 */
package com.altadex.subview.awning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AwingActivity extends Activity
						implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Static so the static handler can reach the views of the most recently created instance; they
	 * stay null before onCreate and after onDestroy clears them.
	 */
	private static ImageView m_mainImage1 = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_subImage3 = null;
	private static TextView m_positionText = null;
	private static ImageView m_open = null;
	private static ImageView m_close = null;
	private static ImageView m_stop = null;
	private static SeekBar m_posseekbar = null;
		
	/**
	 * Other msg.what codes are ignored. The handler passes whatever static views are bound, so a
	 * message arriving with no instance bound reaches refreshScreen with nulls and is dropped
	 * there.
	 */
	public static Handler m_Handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{		
				case 6:
					recvDescriptionMessage(msg, m_mainImage1, m_subImage1,
							m_subImage2, m_subImage3, m_close, m_stop, m_open, m_positionText, m_posseekbar);
					break;
				case 7:
					recvPopupMessage(msg);
					break;
			}
		};		
	};
	
	/**
	 * Reads am, mm and wa, each from the "#" string of its entry. A missing key and an empty
	 * object both leave the value at 0. A JSONException, such as a missing "v", is printed and
	 * nothing repaints, and a null msg.obj is ignored.
	 */
	public static void recvDescriptionMessage(Message msg, ImageView m_mainImage1, ImageView m_subImage1,
			ImageView m_subImage2, ImageView m_subImage3, ImageView m_close, ImageView m_stop, ImageView m_open
			, TextView m_positionText, SeekBar m_posseekbar)
	{
		if (msg.obj != null) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				JSONObject valueObj = obj.getJSONObject("v");
				int am = 0;
				int mm = 0;
				int wa = 0;
				float pos = 0;
				
				if((valueObj.has("am")) == true)
				{
					if((valueObj.getJSONObject("am").length()) == 0){
						am = 0;
					}else{
						am = Integer.parseInt(valueObj.getJSONObject("am").getString("#"));
					}
				}
				
				if((valueObj.has("mm")) == true)
				{					
					if((valueObj.getJSONObject("mm").length()) == 0){
						mm = 0;
					}else{
						mm = Integer.parseInt(valueObj.getJSONObject("mm").getString("#"));
					}
				}
				
				if((valueObj.has("wa")) == true)
				{
					if((valueObj.getJSONObject("wa").length()) == 0){
						wa = 0;
					}else{
						wa = Integer.parseInt(valueObj.getJSONObject("wa").getString("#"));
					}
				}

				if((valueObj.has("pos")) == true)
				{
					if((valueObj.getJSONObject("pos").length()) == 0){
						pos = 0;
					}else{
						// pos arrives as a percentage and is scaled to a fraction, so "75" becomes
						// 0.75. refreshScreen multiplies it by 100 again for the text and the seek
						// bar.
						pos = (float) (Float.parseFloat(valueObj.getJSONObject("pos").getString("#"))/100.0);
					}
				}
				refreshScreen(am, mm, wa, pos, m_mainImage1, m_subImage1,
						m_subImage2, m_subImage3, m_open, m_stop, m_close, m_positionText, m_posseekbar);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Repaints only when the sub images, position text and seek bar are all bound, which skips
	 * messages arriving after onDestroy has cleared them.
	 */
	private static void refreshScreen(int am, int mm, int wa, float pos,
			ImageView m_mainImage1, ImageView m_subImage1, ImageView m_subImage2, ImageView m_subImage3,
			ImageView m_open, ImageView m_stop, ImageView m_close, TextView m_positionText, SeekBar m_posseekbar) {
		if((m_subImage1 != null) && (m_subImage2 != null) && (m_subImage3 != null)
				&& (m_positionText != null) && (m_posseekbar != null))
		{
			m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
			m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
			m_subImage3.setBackgroundResource(ControlsList.changeAMWImage("wa", wa));
			ControlsList.operateDoor(m_mainImage1, pos*100.0f);
			
			// The int cast truncates, so a pos of 0.425 shows "Position: 42%".
			m_positionText.setText(String.format("Position: %d", (int)(pos*100.0f))+"%");
			// setProgress may fire onProgressChanged, which only rewrites this same text; no
			// request goes out, because requests are sent only from onStopTrackingTouch.
			m_posseekbar.setProgress((int)(pos*100.0f));
			
			// Removing the tints here means a gray button marks a request not yet followed by a
			// description message.
			m_close.getBackground().setColorFilter(null);
			m_open.getBackground().setColorFilter(null);
			m_stop.getBackground().setColorFilter(null);
			
		}
	}

	/**
	 * Shows on commondefine.CURRENT_ACTIVITY, which is null while no instance is resumed.
	 */
	private static void recvPopupMessage(Message msg) 
	{
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
	}
	
	/**
	 * Object id from the "curId" extra, used in every request this screen sends.
	 */
	private String m_curId = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.awinglayout);
        
        Intent intent = getIntent();
        m_curId =  intent.getStringExtra("curId");
        String title = intent.getStringExtra("title");
        String back = intent.getStringExtra("back");
        
        TextView titleView = (TextView)findViewById(R.id.id_title);
        titleView.setText(title);
        titleView.setTypeface(commondefine.tf);

        m_mainImage1 = (ImageView)findViewById(R.id.id_image_mainview1);
        m_subImage1 = (ImageView)findViewById(R.id.id_image_subview1);
        m_subImage2 = (ImageView)findViewById(R.id.id_image_subview2);
        m_subImage3 = (ImageView)findViewById(R.id.id_image_subview3);
        
        m_positionText = (TextView)findViewById(R.id.id_pos);
        m_positionText.setTypeface(commondefine.tf);
        
        m_posseekbar  = (SeekBar)findViewById(R.id.id_posseekBar);
        m_posseekbar.setMax(100);
        m_posseekbar.setOnSeekBarChangeListener(this);
        
        m_open = (ImageView)findViewById(R.id.id_openpos);
        m_open.setOnClickListener(this);
        
        m_stop = (ImageView)findViewById(R.id.id_stoppos);
        m_stop.setOnClickListener(this);
        
        m_close = (ImageView)findViewById(R.id.id_closepos);
        m_close.setOnClickListener(this);
        
        Button btn = (Button)findViewById(R.id.id_back);
        btn.setText(back);
        btn.setOnClickListener(this);
        btn.setTypeface(commondefine.tf);
        
        // The views are bound before the value request goes out, so a description message that
        // follows finds them. The parser's current id list is replaced by this single id.
        ArrayList<String> curIds = new ArrayList<String>();
        curIds.add(m_curId);
        JSonParser.m_currentObjectIds = curIds;
        commondefine.JSONPARSER.getCurrentValue(curIds);
    }
    
    public void onClick(View v) {
    	switch(v.getId())
    	{
    	    case R.id.id_back:
    	    	finish();
    	    	break;
    	    case R.id.id_openpos:
    	    	{
    	    		// Each direction button sends its command for m_curId and tints itself gray;
    	    		// refreshScreen clears the tint.
    	    		commondefine.JSONPARSER.sendChangeRequest(
				 			m_curId, "open");
	    	    	Drawable d = m_open.getBackground();
	    	    	d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    	    	}
    	    	break;
    	    case R.id.id_stoppos:
    	    	{    	    	
    	    		commondefine.JSONPARSER.sendChangeRequest(
				 			m_curId, "stop");
    	    		Drawable d = m_stop.getBackground();
    	    		d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    	    	}
    	    	break;
    	    case R.id.id_closepos:
    	    	{
    	    		commondefine.JSONPARSER.sendChangeRequest(
				 			m_curId, "close");
	    	    	Drawable d = m_close.getBackground();
	    	    	d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    	    	}
    	    	break;
    	}
    }

	/**
	 * Updates only the label while dragging; the value is sent once, on release.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch(seekBar.getId())
		{
            case R.id.id_posseekBar:
            	m_positionText.setText(String.format("Position: %d", progress)+"%");
            	break;
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch(seekBar.getId())
		{
            case R.id.id_posseekBar:
            	// Progress is 0 to 100 because of setMax(100) and is sent as a decimal string such
            	// as "65".
            	commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos",
   				 			m_curId, String.valueOf(seekBar.getProgress()));
            	break;
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Lets recvPopupMessage show popups over this screen while it is in front; onPause clears
		// it.
		commondefine.CURRENT_ACTIVITY = this;
	}
	
	public void onPause() 
	{
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}
	
	/**
	 * A newer instance created before this one is destroyed has already overwritten the static
	 * fields, and comparing against this instance's own view leaves that newer instance's views in
	 * place.
	 */
	@Override
	protected void onDestroy() {
		// Only drop the static views if they still belong to this instance.
		if (m_mainImage1 != null && m_mainImage1 == findViewById(R.id.id_image_mainview1)) {
			m_mainImage1 = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_subImage3 = null;
			m_positionText = null;
			m_open = null;
			m_close = null;
			m_stop = null;
			m_posseekbar = null;
		}
		super.onDestroy();
	}
}
