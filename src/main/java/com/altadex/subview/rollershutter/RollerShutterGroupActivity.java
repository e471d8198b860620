/*
 * Shows a roller shutter's state from the rollershuttergrouplayout layout and sends up, down, stop
 * and set-position commands for the intent's "curId". onCreate binds the views to static fields,
 * sets that id as the parser's only current object and requests its value. The static handler
 * passes code 6 messages to recvDescriptionMessage, which reads the JSON "v" fields and redraws
 * through refreshScreen, and code 7 messages to a popup on commondefine.CURRENT_ACTIVITY. Taps and
 * seek-bar releases send commands through commondefine.JSONPARSER; onResume and onPause set and
 * clear the popup target.
 */
package com.altadex.subview.rollershutter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

public class RollerShutterGroupActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Static so the static handler can reach them; null until onCreate binds them and again after
	 * onDestroy clears them.
	 */
	private static ImageView m_mainImage1 = null, m_subImage1 = null,
			m_subImage2 = null, m_subImage3 = null, m_up = null, m_down = null, m_stop = null;
	private static TextView m_positionText = null;
	private static SeekBar m_posseekbar = null;
	
	/**
	 * Reads the static fields when a message is handled, so updates that arrive while no views are
	 * bound pass nulls and are skipped in refreshScreen. Other codes are dropped.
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
	 * Object id from the "curId" extra, named in every request this screen sends.
	 */
	private String m_curId = null;
		
	/**
	 * Each of "am", "mm", "wa" and "pos" inside "v" is optional. Its "#" string holds the number,
	 * and an absent key or an empty object counts as 0. The redraw always runs with whatever
	 * values were read.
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
						// Stored as a fraction: "#" = "25" becomes 0.25, and refreshScreen
						// multiplies by 100 to get 25 back.
						pos = (Float.parseFloat(poss) / 100);	
					}
				}
				refreshScreen(am, mm, wa, pos, m_mainImage1, m_subImage1,
							m_subImage2, m_subImage3, m_up, m_down, m_stop, m_positionText, m_posseekbar);
			}
			catch(JSONException e){
				// Any JSONException, such as a missing "v" or "#", skips the redraw for this
				// message.
				e.printStackTrace();
			}
		}
	}	
	
	private static void refreshScreen(int am, int mm, int wa, float pos, ImageView m_mainImage1, ImageView m_subImage1,
			ImageView m_subImage2, ImageView m_subImage3, ImageView m_up, ImageView m_down, ImageView m_stop, TextView m_positionText, SeekBar m_posseekbar){
		// Draws only while the views are bound.
		if(m_subImage1 != null && m_subImage2 != null && m_mainImage1 != null && m_subImage3 != null && m_positionText != null && m_posseekbar != null){
			m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
			m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
			m_subImage3.setBackgroundResource(ControlsList.changeAMWImage("wa", wa));
			// The text and the seek bar get the truncated int: 0.999 gives 99.9 here but 99 below.
			ControlsList.operateDoor(m_mainImage1, pos * 100);
			m_positionText.setText(String.format("Position: %d", (int)(pos * 100)) + "%");
			m_posseekbar.setProgress((int)(pos * 100));
			// Clears the grey tint set in onClick, so each button shows grey from its tap until
			// the next state update.
			m_down.getBackground().setColorFilter(null);
			m_up.getBackground().setColorFilter(null);
			m_stop.getBackground().setColorFilter(null);				
		}		
	}
	private static void recvPopupMessage(Message msg){
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills the intent's "title" and "back" extras into the title text and the back button
		// below.
		setContentView(R.layout.rollershuttergrouplayout);	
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
		// 0 to 100 matches the percentage refreshScreen sets and the value onStopTrackingTouch
		// sends.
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
        // The parser's current object list becomes just this id before the value request.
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
				// Grey marks the stop command as sent; refreshScreen removes it.
				m_stop.getBackground().setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
				break;	
			case R.id.id_uppos:
				commondefine.JSONPARSER.sendChangeRequest(m_curId, "up");
				m_up.getBackground().setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
				break;	
			case R.id.id_downpos:
				commondefine.JSONPARSER.sendChangeRequest(m_curId, "down");
				m_down.getBackground().setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
				break;					
		}		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch(seekBar.getId()){
			case R.id.id_posseekBar:
				// Runs for drags and for setProgress from refreshScreen alike, keeping the label
				// in step with the bar.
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
				// One "setpos" with the final bar value, sent only when the finger lifts.
				commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_curId, String.valueOf(seekBar.getProgress()));
				break;						
		}		
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();	    
	    // Makes this screen the popup target for recvPopupMessage while it is visible.
	    commondefine.CURRENT_ACTIVITY=this;      
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // Unbinds the views only if they still belong to this screen.
	    if (m_mainImage1 != null && m_mainImage1.getContext() == this) {
	        m_mainImage1 = null;
	        m_subImage1 = null;
	        m_subImage2 = null;
	        m_subImage3 = null;
	        m_up = null;
	        m_down = null;
	        m_stop = null;
	        m_positionText = null;
	        m_posseekbar = null;
	    }
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    // Once paused, this screen stops being the popup target.
	    commondefine.CURRENT_ACTIVITY=null; 
	}	
}
