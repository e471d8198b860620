/*
 * Shows and controls one blinds object, whose id arrives as the "curId" intent extra. onCreate
 * binds the layout's views into static fields, sets that id as the parser's only current object
 * and asks for its current value. The static Handler takes messages with what 6, whose JSON is
 * parsed by recvDescriptionMessage and drawn by refreshScreen, and messages with what 7, shown as
 * popups. Clicks and seek bar releases send change requests for the same id through
 * commondefine.JSONPARSER. onResume and onPause keep commondefine.CURRENT_ACTIVITY pointing at
 * this screen only while it is in the foreground.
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

public class BlindsGroupActivity extends Activity implements
View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Static so the static Handler can reach the views without an instance; they are set in
	 * onCreate and nulled in onDestroy, and refreshScreen skips drawing while its checked views
	 * are null.
	 */
	private static ImageView m_mainImage1 = null;  
	private static ImageView m_subImage1  = null; 
	private static ImageView m_subImage2  = null; 
	private static ImageView m_subImage3  = null; 
	private static ImageView m_up         = null;
	private static ImageView m_down       = null;
	private static ImageView m_bladesup   = null;
	private static ImageView m_bladesdown = null;
	private static ImageView m_stop       = null;
	
	private static TextView  m_positionText = null;  
	private static TextView  m_bladesText = null;  

	private static SeekBar   m_posseekbar = null;
	private static SeekBar   m_bladesseekbar = null;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, and
	 * handleMessage runs on that thread.
	 */
	public static Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only codes 6 and 7 are handled; any other what value is ignored.
			switch(msg.what) {
			// description (current value) message
			case 6:
				recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, 
						              m_up, m_down, m_stop, m_bladesdown, m_bladesup, 
						              m_bladesseekbar, m_posseekbar, m_bladesText, 
						              m_positionText);
				break;
			// popup message
			case 7:
				recvPopupMessage(msg);
				break;
			}
		}
	};
	
	/**
	 * Expects msg.obj to be a JSONObject with a "v" object whose "am", "mm", "wa" and "pos"
	 * entries are each optional. A missing or empty entry gives 0, otherwise its "#" string is
	 * parsed. If "v" or a needed "#" key is missing, the JSONException is printed and the screen
	 * is left as it was.
	 */
	public static void recvDescriptionMessage(Message msg, ImageView m_mainImage1, ImageView m_subImage1,
							 ImageView m_subImage2, ImageView m_subImage3, 
							 ImageView m_up, ImageView m_down, ImageView m_stop,
							 ImageView m_bladesdown, ImageView m_bladesup, 
							 SeekBar m_bladesseekbar, SeekBar m_posseekbar, 
							 TextView m_bladesText, TextView m_positionText) {

		if (msg.obj != null) {
			JSONObject object = (JSONObject)msg.obj;
			try {				
				JSONObject valueObj = object.getJSONObject("v");
				int am = 0;
				int mm = 0;
				int wa = 0;
				float pos = 0;
				float blades = 0;
				if (valueObj.has("am")) {
					if (valueObj.getJSONObject("am").length() == 0) {
						am = 0;
					}else {
						am = Integer.parseInt(valueObj.getJSONObject("am").getString("#"));
					}
				}
				if (valueObj.has("mm")) {
					if (valueObj.getJSONObject("mm").length() == 0) {
						mm = 0;
					}else {
						mm = Integer.parseInt(valueObj.getJSONObject("mm").getString("#"));
					}
				}
				if (valueObj.has("wa")) {
					if (valueObj.getJSONObject("wa").length() == 0) {
						wa = 0;
					}else {
						wa = Integer.parseInt(valueObj.getJSONObject("wa").getString("#"));
					}
				}
				if (valueObj.has("pos")) {
					if (valueObj.getJSONObject("pos").length() == 0) {
						pos = 0;
						blades = 0;
					}else {
						if (commondefine.debug) {
							Log.v("blinds", valueObj.getJSONObject("pos").getString("#"));
						}
						// Position and blades are kept as fractions. For example "#":"75" with
						// "blades":"40" gives pos 0.75 and blades 0.4, which refreshScreen scales
						// back to 75 and 40. Blades are read from the "pos" object, so they are
						// only set when "pos" is present and not empty.
						pos = Float.parseFloat(valueObj.getJSONObject("pos").getString("#"))/100;
						blades = Float.parseFloat(valueObj.getJSONObject("pos").getString("blades"))/100;
					}
				}
				
				refreshScreen(am, mm, wa, pos, blades, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, 
						  m_up, m_down, m_stop, m_bladesdown, m_bladesup, m_bladesseekbar, 
						  m_posseekbar, m_bladesText, m_positionText);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Redraws every control from parsed values; pos and blades are fractions, so 0.759 becomes
	 * (int) 75.9, which is 75, because the cast truncates.
	 */
	private static void refreshScreen(int am, int mm, int wa, float pos, float blades, 
			 						  ImageView m_mainImage1, ImageView m_subImage1,
			 						  ImageView m_subImage2, ImageView m_subImage3, 
			 						  ImageView m_up, ImageView m_down, ImageView m_stop,
			 						  ImageView m_bladesdown, ImageView m_bladesup, 
			 						  SeekBar m_bladesseekbar, SeekBar m_posseekbar,
			 						  TextView m_bladesText, TextView m_positionText) {
		
		// The guard checks the images, texts and seek bars, so a message that arrives after
		// onDestroy has cleared them is dropped.
		if (m_subImage1 != null && m_subImage2 != null
				&& m_mainImage1 != null && m_subImage3 != null
				&& m_positionText != null && m_posseekbar != null 
				&& m_bladesText != null && m_bladesseekbar != null) {
			m_subImage1
					.setBackgroundResource(ControlsList.changeAMWImage("am", am));
			m_subImage2
					.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
			m_subImage3
					.setBackgroundResource(ControlsList.changeAMWImage("wa", wa));
			// Passes the values back on the 0 to 100 scale.
			ControlsList.operateBlindsPos(m_mainImage1, pos*100, blades*100);
			m_positionText.setText(
					String.format("Position: %d", (int) (100 * pos))
							+ "%");
			m_bladesText.setText(
					String.format("Blades: %d", (int) (100 * blades))
							+ "%");
			// setProgress also fires onProgressChanged with fromUser false, which writes the same
			// label again. onStopTrackingTouch does not fire, so no change request is sent back.
			m_posseekbar.setProgress((int) (100 * pos));
			m_bladesseekbar.setProgress((int) (100 * blades));					
			// Clears the gray tint that onClick puts on a motion button, so a pressed button stays
			// gray until the next description update.
			m_down.getBackground().setColorFilter(null);
			m_up.getBackground().setColorFilter(null);
			m_bladesdown.getBackground().setColorFilter(null);
			m_bladesup.getBackground().setColorFilter(null);
			m_stop.getBackground().setColorFilter(null);
		}

	}
	
	/**
	 * msg.obj must be a MessagesData. The popup targets CURRENT_ACTIVITY, which onPause sets to
	 * null.
	 */
	private static void recvPopupMessage(Message msg) {				
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
		
	}

	/**
	 * Id of the controlled object, taken from the intent and sent with every change request.
	 */
	private String m_curId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Must come before setContentView for the window feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.blindsgrouplayout);
		
		Intent it            = getIntent();
		m_curId              = it.getStringExtra("curId");
		String title         = it.getStringExtra("title");
		String back          = it.getStringExtra("back");
		
		TextView titleText = (TextView) findViewById(R.id.id_title);		
		titleText.setText(title);
		titleText.setTypeface(commondefine.tf);
				
		m_mainImage1 = (ImageView) findViewById(R.id.id_image_mainview1);
		m_subImage1  = (ImageView) findViewById(R.id.id_image_subview1);
		m_subImage2  = (ImageView) findViewById(R.id.id_image_subview2);
		m_subImage3  = (ImageView) findViewById(R.id.id_image_subview3);
		m_positionText   = (TextView)findViewById(R.id.id_pos);
		m_bladesText  = (TextView)findViewById(R.id.id_blades);
		m_positionText.setTypeface(commondefine.tf);
		m_bladesText.setTypeface(commondefine.tf);
		
		m_posseekbar = (SeekBar)findViewById(R.id.id_posseekBar);
	    // A maximum of 100 makes progress equal the percentage used by refreshScreen and by the
	    // setpos and setblades requests.
	    m_posseekbar.setMax(100);
	    m_posseekbar.setOnSeekBarChangeListener(this);
	    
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
		// The preset blade buttons stay local because the handler never redraws them.
		ImageView m_bladesfullopen = (ImageView)findViewById(R.id.id_bladesfullopen);
		m_bladesfullopen.setOnClickListener(this);
		ImageView m_bladesfullclose = (ImageView)findViewById(R.id.id_bladesfullclose);
		m_bladesfullclose.setOnClickListener(this);
		ImageView m_bladeshalfopen = (ImageView)findViewById(R.id.id_bladeshalfopen);   
		m_bladeshalfopen.setOnClickListener(this);
		
		
		Button btn_back = (Button) findViewById(R.id.id_back);
		btn_back.setText(back);
		btn_back.setOnClickListener(this);			
		
		ArrayList<String> curIds = new ArrayList<String>();
		curIds.add(m_curId);
		
		// The parser's current id list is replaced with this single id before the value request is
		// made.
		JSonParser.m_currentObjectIds = curIds; 		
        commondefine.JSONPARSER.getCurrentValue(curIds);
        
	}

	@Override
	public void onClick(View v) {
		
		// Motion buttons send a command word and tint their own background gray. The three blade
		// presets send setblades with 0 for full open, 100 for full close and 50 for half open,
		// and get no tint.
		switch(v.getId()) {
		case R.id.id_back:
			finish();
			break;
		case R.id.id_stoppos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "stop");
			 Drawable d= m_stop.getBackground();
			 d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_uppos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "up");
			Drawable d1= m_up.getBackground();
			d1.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_downpos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "down");
			Drawable d2= m_down.getBackground();
			d2.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_upblades:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "bup");
			Drawable d3= m_bladesup.getBackground();
			d3.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_downblades:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "bdown");
			Drawable d4= m_bladesdown.getBackground();
			d4.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_bladesfullopen:
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_curId, "0");
			break;
		case R.id.id_bladesfullclose:
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_curId, "100");
			break;
		case R.id.id_bladeshalfopen:
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_curId, "50");
			break;
		default:
			break;
		}
				
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the label changes while dragging, for both user and programmatic progress changes.
		switch(seekBar.getId()) {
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
		// The value is sent only when the thumb is released, so one drag sends one request holding
		// the final progress.
		switch(seekBar.getId()) {
		case R.id.id_posseekBar:
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_curId, String.valueOf(seekBar.getProgress()));
			break;
		case R.id.id_bladesseekBar:
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_curId, String.valueOf(seekBar.getProgress()));
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Popups from recvPopupMessage target this activity only between onResume and onPause.
		commondefine.CURRENT_ACTIVITY = this;
	}
	@Override
	public void onPause() {
		super.onPause();		
		commondefine.CURRENT_ACTIVITY = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release the static views only if they still belong to this instance.
		if (m_posseekbar != null && m_posseekbar.getContext() == this) {
			// If a newer instance has already run onCreate, the statics hold its views and the
			// context check leaves them alone. Otherwise they are cleared so the Handler stops
			// touching this destroyed screen.
			m_mainImage1 = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_subImage3 = null;
			m_up = null;
			m_down = null;
			m_bladesup = null;
			m_bladesdown = null;
			m_stop = null;
			m_positionText = null;
			m_bladesText = null;
			m_posseekbar = null;
			m_bladesseekbar = null;
		}
	}
}
