/*
 * Shows one remote object's blind position and blade setting and sends movement, blade and
 * set-point requests for it. onCreate binds the views into static fields and requests the object's
 * current value. m_Handler passes description messages (what 6) through recvDescriptionMessage,
 * which parses the "v" object. It then calls refreshScreen, which repaints the images, both labels
 * and both seek bars. Popups go out for what 7. Pressed step buttons tint gray until the next
 * refresh, both seek bars send their value only on release, and onResume and onPause keep
 * commondefine.CURRENT_ACTIVITY on the resumed instance.
 */
package com.altadex.subview.blinds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class BlindsActivity extends Activity
							implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Static so the static handler reaches the latest instance's views; null before onCreate and
	 * after the owning instance's onDestroy.
	 */
	private static ImageView m_mainImage1 = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_subImage3 = null;
	private static ImageView m_up = null;
	private static ImageView m_down = null;
	private static ImageView m_stop = null;
	private static ImageView m_bladesup = null;
	private static ImageView m_bladesdown = null;
	private static TextView m_positionText = null;
	private static TextView m_bladesText = null;
	private static SeekBar m_posseekbar = null;
	private static SeekBar m_bladesseekbar = null;
		
	/**
	 * Other msg.what codes are ignored; nulls in the static views make refreshScreen skip the
	 * update.
	 */
	public static Handler m_Handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{		
				case 6:
					recvDescriptionMessage(msg, m_mainImage1, m_subImage1,
							m_subImage2, m_subImage3, m_up, m_down, m_stop, m_bladesdown
							, m_bladesup, m_bladesseekbar, m_posseekbar, m_bladesText, m_positionText);
					break;
				case 7:
					recvPopupMessage(msg);
					break;
			}
		};		
	};
	
	/**
	 * Missing or empty am, mm, wa and pos entries leave their values at 0. A JSONException, such
	 * as no "v" object, is printed and nothing repaints.
	 */
	public static void recvDescriptionMessage(Message msg, ImageView m_mainImage1, ImageView m_subImage1,
			ImageView m_subImage2, ImageView m_subImage3, ImageView m_up, ImageView m_down, ImageView m_stop,
			ImageView m_bladesdown, ImageView m_bladesup, SeekBar m_bladesseekbar, SeekBar m_posseekbar,
			TextView m_bladesText, TextView m_positionText)
	{
		if (msg.obj != null) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				JSONObject valueObj = obj.getJSONObject("v");
				int am = 0;
				int mm = 0;
				int wa = 0;
				float pos = 0;
				float blades = 0;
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
				
				// A non-empty pos object must carry both "#" and "blades" strings. Without
				// "blades", getString throws and the whole update is dropped, including am, mm and
				// wa already read. For example, {"#":"40","blades":"50"} gives pos 0.4 and blades
				// 0.5.
				if((valueObj.has("pos")) == true)
				{
					if((valueObj.getJSONObject("pos").length()) == 0){
						pos = 0;
						blades = 0;
					}else{
						if(commondefine.debug == true)
							Log.v("blinds",valueObj.getJSONObject("pos").getString("#"));
						pos = (float) (Float.parseFloat(valueObj.getJSONObject("pos").getString("#"))/100.0);
						blades = (float) (Float.parseFloat(valueObj.getJSONObject("pos").getString("blades"))/100.0);
					}
				}
				refreshScreen(am, mm, wa, pos, blades, m_mainImage1, m_subImage1,
						m_subImage2, m_subImage3, m_up, m_down, m_stop, m_bladesdown, m_bladesup, m_bladesseekbar
						, m_posseekbar, m_bladesText, m_positionText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Redraws only when the main image, the sub images, both labels and both seek bars are bound.
	 */
	private static void refreshScreen(int am, int mm, int wa, float pos, float blades,
			ImageView m_mainImage1, ImageView m_subImage1, ImageView m_subImage2, ImageView m_subImage3,
			ImageView m_up, ImageView m_down, ImageView m_stop, ImageView m_bladesdown, ImageView m_bladesup,
			SeekBar m_bladesseekbar, SeekBar m_posseekbar, TextView m_bladesText, TextView m_positionText) {
		if((m_subImage1 != null) && (m_subImage2 != null)
				&& (m_mainImage1 != null) && (m_subImage3 != null)
				&& (m_positionText != null) && (m_posseekbar != null)
				&& (m_bladesText != null) && (m_bladesseekbar != null))
		{
			m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
			m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
			m_subImage3.setBackgroundResource(ControlsList.changeAMWImage("wa", wa));
			// Both values go back as percentages: pos 0.4 and blades 0.5 draw at 40 and 50 and
			// show "Position: 40%" and "Blades: 50%".
			ControlsList.operateBlindsPos(m_mainImage1, pos*100.0f, blades*100.0f);
			
			m_positionText.setText(String.format("Position: %d", (int)(pos*100.0f))+"%");
			m_bladesText.setText(String.format("Blades: %d", (int)(blades*100.0f))+"%");
			// setProgress may fire onProgressChanged, which only rewrites the labels; no request
			// is sent from here.
			m_posseekbar.setProgress((int)(pos*100.0f));
			m_bladesseekbar.setProgress((int)(blades*100.0f));
			
			// Clears the gray tint onClick puts on up, down, blade up, blade down and stop. The
			// three preset blade buttons are never tinted, so they need no reset.
			m_down.getBackground().setColorFilter(null);
			m_up.getBackground().setColorFilter(null);
			
			m_bladesdown.getBackground().setColorFilter(null);
			m_bladesup.getBackground().setColorFilter(null);
			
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
        
        setContentView(R.layout.blindslayout);
        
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
        m_bladesText = (TextView)findViewById(R.id.id_blades);
        
        m_positionText.setTypeface(commondefine.tf);
        m_bladesText.setTypeface(commondefine.tf);
        
        m_posseekbar  = (SeekBar)findViewById(R.id.id_posseekBar);
        m_posseekbar.setMax(100);
        m_posseekbar.setOnSeekBarChangeListener(this);
        
        // Both bars share this listener; the callbacks tell them apart by view id.
        m_bladesseekbar = (SeekBar)findViewById(R.id.id_bladesseekBar);
        m_bladesseekbar.setMax(100);
        m_bladesseekbar.setOnSeekBarChangeListener(this);
        
        m_up = (ImageView)findViewById(R.id.id_uppos);
        m_up.setOnClickListener(this);
        
        m_stop = (ImageView)findViewById(R.id.id_stoppos);
        m_stop.setOnClickListener(this);
        
        m_down = (ImageView)findViewById(R.id.id_downpos);
        m_down.setOnClickListener(this);
        
        m_bladesup = (ImageView)findViewById(R.id.id_upblades);
        m_bladesup.setOnClickListener(this);
        
        m_bladesdown = (ImageView)findViewById(R.id.id_downblades);
        m_bladesdown.setOnClickListener(this);
        
        // The preset buttons are kept only as locals, since refreshScreen never touches them.
        ImageView bladesfullopen = (ImageView)findViewById(R.id.id_bladesfullopen);
        bladesfullopen.setOnClickListener(this);
        
        ImageView bladesfullclose = (ImageView)findViewById(R.id.id_bladesfullclose);
        bladesfullclose.setOnClickListener(this);
        
        ImageView bladeshalfopen = (ImageView)findViewById(R.id.id_bladeshalfopen);
        bladeshalfopen.setOnClickListener(this);
        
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
    	    // Movement and blade-step buttons send a command for m_curId and tint gray until
    	    // refreshScreen clears the tint on the next description message.
    	    case R.id.id_uppos:
    	    	{    	    	
    	    		commondefine.JSONPARSER.sendChangeRequest(
				 			m_curId, "up");
    	    		Drawable d = m_up.getBackground();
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
    	    case R.id.id_downpos:
    	    	{
    	    		commondefine.JSONPARSER.sendChangeRequest(
				 			m_curId, "down");
    	    		Drawable d = m_down.getBackground();
    	    		d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    	    	}
    	    	break;
    	    case R.id.id_upblades:
    	    	{    	    	
    	    		commondefine.JSONPARSER.sendChangeRequest(
				 			m_curId, "bup");
    	    		Drawable d = m_bladesup.getBackground();
    	    		d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    	    	}
    	    	break;
    	    case R.id.id_downblades:
    	    	{
    	    		commondefine.JSONPARSER.sendChangeRequest(
				 			m_curId, "bdown");
    	    		Drawable d = m_bladesdown.getBackground();
    	    		d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    	    	}
    	    	break;
    	    // Preset blade buttons send a fixed "setblades" value: full open sends "0", full close
    	    // "100" and half open "50". They are not tinted.
    	    case R.id.id_bladesfullopen:
    	    	{    	    	

    	    		commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades",
    				 			m_curId, "0");
    	    	}
    	    	break;
    	    case R.id.id_bladesfullclose:
    	    	{
    	    		commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades",
    				 			m_curId, "100");
    	    	}
    	    	break;
    	    case R.id.id_bladeshalfopen:
    	    	{
    	    		commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades",
    				 			m_curId, "50");
    	    	}
    	    	break;
    	    default:
    	    	break;
    	}
    }

	/**
	 * Updates only the labels while dragging; each bar's value goes out once on release.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch(seekBar.getId())
		{
            case R.id.id_posseekBar:
            	m_positionText.setText(String.format("Position: %d", progress)+"%");
            	break;
            case R.id.id_bladesseekBar:
            	m_bladesText.setText(String.format("Blades: %d", progress)+"%");
            	break;
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is 0 to 100 because of setMax(100). The position bar sends "setpos" and the
		// blades bar "setblades", both as decimal strings such as "65".
		switch(seekBar.getId())
		{
            case R.id.id_posseekBar:
            	commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos",
    				 			m_curId, String.valueOf(seekBar.getProgress()));
            	break;
            case R.id.id_bladesseekBar:
            	commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades",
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
	 * A newer instance may already have overwritten the static fields. Views inflated by this
	 * activity report it as their context, so only this instance's own views are cleared and a
	 * newer instance's views survive.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_mainImage1 != null && m_mainImage1.getContext() == this)
		{
			m_mainImage1 = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_subImage3 = null;
			m_up = null;
			m_down = null;
			m_stop = null;
			m_bladesup = null;
			m_bladesdown = null;
			m_positionText = null;
			m_bladesText = null;
			m_posseekbar = null;
			m_bladesseekbar = null;
		}
	}
}
