/*
 * Drives a group of items, named by the "curId" intent extra, on the windowgrouplayout screen with
 * three status images, a main image, a position label and a 0 to 100 seek bar. It sends open,
 * stop, close and setpos requests through commondefine.JSONPARSER. Views are held in static fields
 * so the static m_Handler can reach them: what 6 hands a JSON description to
 * recvDescriptionMessage, which parses it and calls refreshScreen, and what 7 shows a popup.
 * onCreate must fill those fields, and onDestroy empties them only if they still point at this
 * instance's views.
 */
package com.altadex.subview.windows;

import android.annotation.SuppressLint;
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

public class WindowGroupActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	/**
	 * Shared with m_Handler; set in onCreate and null when no instance of this screen has its
	 * views registered.
	 */
	static private ImageView m_mainImage1 = null;
	static private ImageView m_subImage1 = null;
	static private ImageView m_subImage2 = null;
	static private ImageView m_subImage3 = null;
	
	static private ImageView m_open = null;
	static private ImageView m_close= null;
	static private ImageView m_stop= null;
	
	static private TextView m_positionText = null;

	static private SeekBar m_posseekbar = null;
	
	@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak", "HandlerLeak" })
	static public Handler m_Handler = new Handler()
	{
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg)
		{
			// Codes other than 6 and 7 fall through and do nothing.
			switch(msg.what)
			{
			case 6: /* description */
				recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, m_close, m_stop, m_open, m_positionText, m_posseekbar);
				break;
			case 7: /* popup message */
				recvPopupMessage(msg);
				break;
			}
		}
	};
	
	/**
	 * Expects msg.obj to be a JSONObject with a "v" object whose optional "am", "mm", "ra" and
	 * "pos" entries each hold the value as a "#" string. Absent keys and empty objects count as 0;
	 * {"v":{"am":{"#":"2"},"pos":{"#":"25"}}} yields am = 2, mm = ra = 0 and pos = 0.25. A
	 * JSONException, such as from a missing "v" or "#", is printed and no refresh happens; a
	 * NumberFormatException from a non-numeric "#" is not caught here.
	 */
	static public void recvDescriptionMessage(Message msg, ImageView m_mainImage1, ImageView m_subImage1, ImageView m_subImage2, ImageView m_subImage3, ImageView m_close, ImageView m_stop, ImageView m_open, TextView m_positionText, SeekBar posseekbar)
	{
		JSONObject objValue;
		int am, mm, ra;
		float pos;
	
		objValue = null;
		am = 0;
		mm = 0;
		ra = 0;
		pos = 0;
		
		// Without a payload there is nothing to draw, so the method returns.
		if(msg.obj != null)
		{
			objValue = (JSONObject) msg.obj;
		}
		else
			return;

		try {
			JSONObject valueObj = objValue.getJSONObject("v");
			if(valueObj.has("am"))
			{
				if(valueObj.getJSONObject("am").length() == 0)
					am = 0;
				else
					am = Integer.parseInt(valueObj.getJSONObject("am").getString("#"));
			}
			
			if(valueObj.has("mm"))
			{
				if(valueObj.getJSONObject("mm").length() == 0)
					mm = 0;
				else
					mm = Integer.parseInt(valueObj.getJSONObject("mm").getString("#"));
			}
			
			if(valueObj.has("ra"))
			{
				if(valueObj.getJSONObject("ra").length() == 0)
					ra = 0;
				else
					ra = Integer.parseInt(valueObj.getJSONObject("ra").getString("#"));
			}
			
			if(valueObj.has("pos"))
			{
				if(valueObj.getJSONObject("pos").length() == 0)
					pos = 0;
				else
					pos = Float.parseFloat(valueObj.getJSONObject("pos").getString("#"))/(float)100;
			}
			
			refreshScreen(am, mm, ra, pos, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, m_open, m_stop, m_close, m_positionText, posseekbar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies one parsed description: status backgrounds from ControlsList.changeAMWImage, the
	 * main image via operateDoorLeftRight with pos times 100, and the label and seek bar with that
	 * percent cast to int. Skips everything while any of the six checked views is null.
	 */
	static private void refreshScreen(int am, int mm, int ra, float pos, ImageView m_mainImage1, ImageView m_subImage1, ImageView m_subImage2, ImageView m_subImage3, ImageView open, ImageView stop, ImageView close, TextView positionText, SeekBar posSeekBar)
	{
		if (m_subImage1 == null || m_subImage2 == null || m_subImage3 == null || m_mainImage1 == null || positionText == null || posSeekBar == null )
			return;
		
		/* for sub images and status */
		m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
		m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
		m_subImage3.setBackgroundResource(ControlsList.changeAMWImage("ra", ra));
		
		/* for main images */
		ControlsList.operateDoorLeftRight(m_mainImage1, (float) 100*pos, true);
		
		positionText.setText(String.format("Position: %d", (int)(100*pos))+ "%");
		// This fires onProgressChanged, which only rewrites the label; onStopTrackingTouch does
		// not run, so no setpos request is sent back.
		posSeekBar.setProgress((int)(100*pos));
		
	    // Undoes the gray tint from onClick, so a pressed button stays gray until a description is
	    // drawn.
	    close.getBackground().setColorFilter(null);
	    open.getBackground().setColorFilter(null);
	    stop.getBackground().setColorFilter(null);
	}
	
	static private void recvPopupMessage(Message msg)
	{
		// Targets the activity that last ran onResume without a later onPause; msg.obj must be a
		// MessagesData.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
	}
	
	/**
	 * Group id from the "curId" extra, passed with every request this screen sends.
	 */
	private String m_curId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//hide a title bar
		setContentView(R.layout.windowgrouplayout);
		
		Intent intent = getIntent();
		
		m_curId = intent.getStringExtra("curId");
		String titleStr = intent.getStringExtra("title");
		String backStr = intent.getStringExtra("back");
		
		TextView titleText = (TextView)findViewById(R.id.id_title);
		titleText.setText(titleStr);
		titleText.setTypeface(commondefine.tf);
		
		// These static assignments point the handler's refreshes at this activity's views.
		m_mainImage1 = (ImageView)(findViewById(R.id.id_image_mainview1));
		m_subImage1 = (ImageView)(findViewById(R.id.id_image_subview1));
		m_subImage2 = (ImageView)(findViewById(R.id.id_image_subview2));
		m_subImage3 = (ImageView)(findViewById(R.id.id_image_subview3));  	
		
		m_positionText = (TextView)findViewById(R.id.id_pos);
		m_positionText.setTypeface(commondefine.tf);
		m_posseekbar = (SeekBar)findViewById(R.id.id_posseekBar);
		// Max 100 keeps the bar on the same percent scale that refreshScreen writes and setpos
		// sends.
		m_posseekbar.setMax(100);
		m_posseekbar.setOnSeekBarChangeListener(this);

		m_open =  (ImageView)findViewById(R.id.id_openpos);
		m_open.setOnClickListener(this);
		m_stop = (ImageView)findViewById(R.id.id_stoppos);
		m_stop.setOnClickListener(this);
		m_close = (ImageView)findViewById(R.id.id_closepos);
		m_close.setOnClickListener(this);

		Button imageView = (Button)findViewById(R.id.id_back);
		imageView.setText(backStr);
		imageView.setOnClickListener(this);
		imageView.setTypeface(commondefine.tf);
		
		
		// Sets JSonParser's current object list to this one id, then requests its current value.
		ArrayList<String> sendIds = new ArrayList<String>();
		sendIds.add(m_curId);
		JSonParser.m_currentObjectIds = sendIds;
		commondefine.JSONPARSER.getCurrentValue(sendIds);
		
	}		
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.id_back:
			finish();
			break;
		case R.id.id_openpos:
			// Sends the command, then grays the button until refreshScreen removes the filter.
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "open");
			Drawable openDrawable =  m_open.getBackground();
			openDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_stoppos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "stop");
			Drawable stopDrawable =  m_stop.getBackground();
			stopDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_closepos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "close");
			Drawable closeDrawable =  m_close.getBackground();
			closeDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch(seekBar.getId())
		{
		case R.id.id_posseekBar:
			// Mirrors the bar in the label during drags and programmatic updates alike; nothing is
			// sent from here.
			m_positionText.setText(String.format("Position: %d", progress)+ "%");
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
			// Sends the bar's value, 0 to 100, as the "setpos" string when the touch ends.
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_curId, String.valueOf(seekBar.getProgress()));
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Popups go to this activity only while it is resumed.
		commondefine.CURRENT_ACTIVITY = this;
	}
	@Override
	public void onPause()
	{
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The context check leaves alone views that a newer instance has already stored in these
		// fields.
		if (m_mainImage1 != null && m_mainImage1.getContext() == this) {
			m_mainImage1 = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_subImage3 = null;
			m_open = null;
			m_close = null;
			m_stop = null;
			m_positionText = null;
			m_posseekbar = null;
		}
	}
}
