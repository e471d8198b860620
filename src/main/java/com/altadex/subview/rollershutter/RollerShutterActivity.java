/*
 * Shows one roller shutter's state and sends it up, down, stop and set-position commands. onCreate
 * binds the views into static fields, then makes the intent's "curId" the parser's only current
 * object and asks for its current value. The static handler takes two message codes. Code 6
 * carries a JSON object, which is parsed and drawn by refreshScreen. Code 7 carries MessagesData,
 * shown as a popup on commondefine.CURRENT_ACTIVITY, which onResume sets and onPause clears.
 * Button taps and the end of a seek-bar drag go out through commondefine.JSONPARSER, and a tapped
 * button stays grey until the next redraw clears its tint.
 */
package com.altadex.subview.rollershutter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RollerShutterActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * These are static so the static handler can reach them. They are null until onCreate binds
	 * them and again after onDestroy clears them.
	 */
	private static ImageView m_mainImage1 = null, m_subImage1 = null,
			m_subImage2 = null, m_subImage3 = null, m_up = null, m_down = null, m_stop = null;
	private static TextView m_positionText = null;
	private static SeekBar m_posseekbar = null;
	
	/**
	 * The static view fields are read when each message is handled, not when it is sent. A message
	 * that arrives before onCreate or after onDestroy therefore passes nulls, and refreshScreen
	 * then draws nothing. Codes other than 6 and 7 are ignored.
	 */
	public static Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 6:
				recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, m_up, m_down, m_stop, m_positionText, m_posseekbar);
				break;
			case 7:
				recvPopupMessage(msg);
				break;
			}
		}
	};
	
	/**
	 * Object id from the intent extra "curId"; every command this screen sends names it.
	 */
	private String m_curId = null;
		
	/**
	 * msg.obj must be a JSONObject holding a "v" object. In it, "am", "mm", "wa" and "pos" are
	 * each objects whose "#" string holds the number. A missing key or an empty object leaves that
	 * value at 0, and the screen is still redrawn with that 0.
	 */
	public static void recvDescriptionMessage(Message msg, ImageView m_mainImage1, ImageView m_subImage1,
			ImageView m_subImage2, ImageView m_subImage3, ImageView m_up, 
			ImageView m_down, ImageView m_stop, TextView m_positionText, SeekBar m_posseekbar) {
		
		if (msg.obj != null) {
			JSONObject obj = (JSONObject)msg.obj;
			try {
				JSONObject valueObj = obj.getJSONObject("v");
				int am = 0, mm = 0, wa = 0;
				float pos = 0;
				
				if(valueObj.has("am")){
					if(valueObj.getJSONObject("am").length()==0){
						am = 0;
					}
					else{
						String amStatus = valueObj.getJSONObject("am").getString("#");
						am = Integer.parseInt(amStatus);	
					}
				}
				if(valueObj.has("mm")){
					if(valueObj.getJSONObject("mm").length()==0){
						mm = 0;
					}
					else{
						String temmm = valueObj.getJSONObject("mm").getString("#");
						mm = Integer.parseInt(temmm);	
					}
				}
				if(valueObj.has("wa")){
					if(valueObj.getJSONObject("wa").length()==0){
						wa = 0;
					}
					else{
						String tempwa = valueObj.getJSONObject("wa").getString("#");
						wa = Integer.parseInt(tempwa);	
					}
				}
				if(valueObj.has("pos")){
					if(valueObj.getJSONObject("pos").length()==0){
						pos = 0;
					}
					else{
						String poss = valueObj.getJSONObject("pos").getString("#");
						// pos is kept as a fraction: "#" = "50" gives 0.5, which refreshScreen
						// multiplies back to 50.
						pos = (Float.parseFloat(poss) / 100);	
					}
				}
				refreshScreen(am, mm, wa, pos, m_mainImage1, m_subImage1,
							m_subImage2, m_subImage3, m_up, m_down, m_stop, m_positionText, m_posseekbar);
			}
			catch(JSONException e){
				// A missing "v", a field that is not an object or a missing "#" ends up here, so
				// nothing on screen changes for that message.
				e.printStackTrace();
			}
		}
	}	
	
	private static void refreshScreen(int am, int mm, int wa, float pos, ImageView m_mainImage1, ImageView m_subImage1,
			ImageView m_subImage2, ImageView m_subImage3, ImageView m_up, ImageView m_down, ImageView m_stop, TextView m_positionText, SeekBar m_posseekbar){
		// Skips the redraw while the views are unbound, as before onCreate or after onDestroy has
		// cleared them.
		if(m_subImage1 != null && m_subImage2 != null && m_mainImage1 != null && m_subImage3 != null && m_positionText != null && m_posseekbar != null){
			m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
			m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
			m_subImage3.setBackgroundResource(ControlsList.changeAMWImage("wa", wa));
			// The int casts on the next two lines truncate: a pos of 0.507 gives 50.7 here but
			// shows and sets 50.
			ControlsList.operateDoor(m_mainImage1, pos * 100);
			m_positionText.setText(String.format("Position: %d", (int)(pos * 100)) + "%");
			m_posseekbar.setProgress((int)(pos * 100));
			// Removes the grey tint that onClick puts on a tapped button, so a button stays grey
			// from its command until the next state update.
			m_down.getBackground().setColorFilter(null);
			m_up.getBackground().setColorFilter(null);
			m_stop.getBackground().setColorFilter(null);				
		}		
	}
	/**
	 * Shows the popup on commondefine.CURRENT_ACTIVITY, which this screen sets in onResume and
	 * clears in onPause.
	 */
	private static void recvPopupMessage(Message msg){
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rollarshutterlayout);	
		Intent t = getIntent();
		m_curId = t.getStringExtra("curId");
		String stitle = t.getStringExtra("title");
		String backTitle = t.getStringExtra("back");
		
		TextView tv = (TextView) findViewById(R.id.id_title);
		tv.setText(stitle);
		tv.setTypeface(commondefine.tf);
		
		m_mainImage1 = (ImageView) findViewById(R.id.id_image_mainview1);
		m_subImage1 = (ImageView) findViewById(R.id.id_image_subview1);
		m_subImage2 = (ImageView) findViewById(R.id.id_image_subview2);
		m_subImage3 = (ImageView) findViewById(R.id.id_image_subview3);
		
		m_positionText = (TextView) findViewById(R.id.id_pos);
		m_positionText.setTypeface(commondefine.tf);
		m_posseekbar = (SeekBar) findViewById(R.id.id_posseekBar);
		// Range 0 to 100, the same scale refreshScreen writes and onStopTrackingTouch sends.
		m_posseekbar.setMax(100);
		m_posseekbar.setOnSeekBarChangeListener(this);
		
		m_up = (ImageView) findViewById(R.id.id_uppos);
		m_up.setOnClickListener(this);
		m_stop = (ImageView) findViewById(R.id.id_stoppos);
		m_stop.setOnClickListener(this);
		m_down = (ImageView) findViewById(R.id.id_downpos);
		m_down.setOnClickListener(this);
		
		Button btn = (Button) findViewById(R.id.id_back);
		btn.setText(backTitle);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);
		
        ArrayList<String> curIds = new ArrayList<String>();
        curIds.add(m_curId);
        // Replaces the parser's list of current objects with only this id before asking for its
        // value.
        commondefine.JSONPARSER.m_currentObjectIds = curIds;
        commondefine.JSONPARSER.getCurrentValue(curIds);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.id_back:
				finish();
				break;
			case R.id.id_stoppos:
				commondefine.JSONPARSER.sendChangeRequest(m_curId, "stop");
				Drawable drawable1 = m_stop.getBackground();
				// The grey tint marks the command as sent; refreshScreen clears it.
				drawable1.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
				break;	
			case R.id.id_uppos:
				commondefine.JSONPARSER.sendChangeRequest(m_curId, "up");
				drawable1 = m_up.getBackground();
				drawable1.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
				break;	
			case R.id.id_downpos:
				commondefine.JSONPARSER.sendChangeRequest(m_curId, "down");
				drawable1 = m_down.getBackground();
				drawable1.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
				break;					
		}		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch(seekBar.getId()){
			case R.id.id_posseekBar:
				// Also runs for setProgress calls from refreshScreen, so the label follows both
				// drags and incoming updates.
				m_positionText.setText(String.format("Position: %d", progress) + "%");
				break;						
		}		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch(seekBar.getId()){
			case R.id.id_posseekBar:
				// Sends a single "setpos" with the final 0–100 value when the drag ends, not one
				// per step of the drag.
				commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_curId, String.valueOf(seekBar.getProgress()));
				break;						
		}		
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();	    
	    // Makes this screen the target of recvPopupMessage while it is in the foreground.
	    commondefine.CURRENT_ACTIVITY=this;      
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // Only clear the views if they still belong to this screen and not to a newer one.
	    if (m_mainImage1 != null && m_mainImage1.getContext() == this) {
	        m_mainImage1 = m_subImage1 = m_subImage2 = m_subImage3 = m_up = m_down = m_stop = null;
	        m_positionText = null;
	        m_posseekbar = null;
	    }
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    // While paused, this screen is no longer the popup target.
	    commondefine.CURRENT_ACTIVITY=null; 
	}	
}
