/*
 * Shows and drives one position-controlled object, identified by the "curId" intent extra.
 * onCreate binds the widgets into static fields, makes that id the only current object and asks
 * for its value. The static handler takes status JSON under code 6 and redraws two state images,
 * the main image, the percent label and the seek bar; code 7 shows a popup. The up, stop and down
 * buttons send commands and turn gray until the next redraw clears the tint. Releasing the seek
 * bar sends a "setpos" request with the chosen percent.
 */
package com.altadex.subview.screen;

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

public class ScreenActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	/**
	 * Static so that the static handler can reach the views of the live instance; each onCreate
	 * overwrites them, and onDestroy clears them only if they still belong to the closing
	 * instance.
	 */
	private static ImageView	m_mainImage1 = null;
	private static ImageView	m_up = null;
	private static ImageView	m_down = null;
	private static ImageView	m_stop = null;
	private static ImageView	m_subImage1 = null;
	private static ImageView	m_subImage2 = null;
	private static TextView		m_positionText = null;
	private static SeekBar		m_posseekbar = null;
	/**
	 * Code 6 expects a JSONObject and code 7 a MessagesData in message.obj; any other code is
	 * ignored.
	 */
	public static Handler 		m_Handler = new Handler(){
		public void handleMessage(Message message) {
			switch ( message.what ){
				case 6: 
					recvDescriptionMessage(message, m_mainImage1, m_subImage1, m_subImage2, m_up, m_down, m_stop, m_positionText, m_posseekbar);
					break;
				case 7:
					recvPopupMessage(message);
					break;
			}
		}
	};
	/**
	 * Target id for every command this screen sends.
	 */
	private String m_curId = null;
	/**
	 * Each of "am", "mm" and "pos" under "v" is an object whose "#" holds the number as text; a
	 * missing key or an empty object leaves that value at 0.
	 */
	public static void recvDescriptionMessage(Message message, ImageView m_mainImage1, ImageView m_subImage1, ImageView m_subImage2, ImageView m_up, ImageView m_down, ImageView m_stop, TextView m_positionText, SeekBar m_posseekbar){
		if (message.obj == null )
			return;

		JSONObject obj = (JSONObject)message.obj;
		try {
			// A missing "v", or a non-empty object without "#", throws JSONException, which is
			// printed and skips the redraw.
			JSONObject valueObj = obj.getJSONObject("v");
			int am = 0;
			int mm = 0;
			float pos = 0.0f;
			if ( valueObj.has("am") ){
				if ( valueObj.getJSONObject("am").length() == 0 )
					am = 0;
				else
					am = Integer.parseInt(valueObj.getJSONObject("am").getString("#"));
			}
			if ( valueObj.has("mm") ){
				if ( valueObj.getJSONObject("mm").length() == 0 )
					mm = 0;
				else
					mm = Integer.parseInt(valueObj.getJSONObject("mm").getString("#"));
			}
			if ( valueObj.has("pos") ){
				if ( valueObj.getJSONObject("pos").length() == 0 )
					pos = 0.0f;
				else
					pos = Float.parseFloat(valueObj.getJSONObject("pos").getString("#")) / 100.0f;
			}
			refreshScreen(am, mm, pos, m_mainImage1, m_subImage1, m_subImage2, m_up, m_down, m_stop, m_positionText, m_posseekbar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns without drawing if any of the five checked views is null, as after onDestroy has
	 * cleared them.
	 */
	private static void refreshScreen(int am, int mm, float pos, ImageView m_mainImage1, ImageView m_subImage1, ImageView m_subImage2, ImageView m_up, ImageView m_down, ImageView m_stop, TextView m_positionText, SeekBar m_posseekbar){
		if (m_subImage1 == null || m_subImage2 == null || m_mainImage1 == null || m_positionText == null || m_posseekbar == null )
			return;

		m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
		m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
		// Passes the position on a 0 to 100 scale, not the fraction.
		ControlsList.operateDoor(m_mainImage1, pos * 100);
		m_positionText.setText(String.format("Position: %d", (int)(pos * 100)) + "%");
		m_posseekbar.setProgress((int)(pos * 100));
		// Removing the gray tint that onClick set marks the command as answered by a fresh status.
		m_down.getBackground().setColorFilter(null);
		m_up.getBackground().setColorFilter(null);
		m_stop.getBackground().setColorFilter(null);
	}
	private static void recvPopupMessage(Message message) {
		// The popup is shown on the activity that onResume last registered.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) message.obj );
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screenlayout);

		Intent intent = getIntent();
		m_curId = intent.getStringExtra("curId");
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		
		
		TextView view = (TextView)findViewById(R.id.id_title);
		view.setText(title);
		view.setTypeface(commondefine.tf);
		
		m_mainImage1 = (ImageView)findViewById(R.id.id_image_mainview1);
		m_subImage1 = (ImageView)findViewById(R.id.id_image_subview1);
		m_subImage2 = (ImageView)findViewById(R.id.id_image_subview2);
		
		m_positionText = (TextView)findViewById(R.id.id_pos);
		m_positionText.setTypeface(commondefine.tf);
		m_posseekbar = (SeekBar)findViewById(R.id.id_posseekBar);
		// A maximum of 100 lets progress equal the percent shown in the label and sent in
		// "setpos".
		m_posseekbar.setMax(100);
		m_posseekbar.setOnSeekBarChangeListener(this);
		
		m_up = (ImageView)findViewById(R.id.id_uppos);
		m_up.setOnClickListener(this);
		m_stop = (ImageView)findViewById(R.id.id_stoppos);
		m_stop.setOnClickListener(this);
		m_down = (ImageView)findViewById(R.id.id_downpos);
		m_down.setOnClickListener(this);
		
		Button btn = (Button)findViewById(R.id.id_back);
		btn.setText(back);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);
		// The one-element list both becomes the current object set and is used to request the
		// current value.
		ArrayList<String> curIds = new ArrayList<String>();
		curIds.add(m_curId);
		JSonParser.m_currentObjectIds = curIds;
		commondefine.JSONPARSER.getCurrentValue(curIds);
	}
	@Override
	public void onClick(View v) {
		switch( v.getId()){
		// Each command button tints itself gray right after sending, until refreshScreen clears
		// it.
		case R.id.id_downpos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "down");
			Drawable d1 = m_down.getBackground();
			d1.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_uppos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "up");
			Drawable d2 = m_up.getBackground();
			d2.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_stoppos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "stop");
			Drawable d3 = m_stop.getBackground();
			d3.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_back:
			finish();
			break;
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch( seekBar.getId() ){
		case R.id.id_posseekBar:
			// Also runs when refreshScreen calls setProgress, because fromUser is not checked; the
			// label then shows the same percent again.
			m_positionText.setText(String.format("Position: %d", progress) + "%");
			break;
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch( seekBar.getId() ){
		case R.id.id_posseekBar:
			// Sent only on release, so a drag produces one request with its final value, e.g.
			// "70", not one per step.
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_curId, String.valueOf(seekBar.getProgress()));
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the foreground activity for popups; onPause clears it again.
		commondefine.CURRENT_ACTIVITY = this;
	}
	@Override
	public void onPause(){
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}
	@Override
	protected void onDestroy(){
		// Only unbind widgets that still belong to this instance, not to a newer one.
		if ( m_mainImage1 != null && m_mainImage1.getContext() == this ){
			m_mainImage1 = null;
			m_up = null;
			m_down = null;
			m_stop = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_positionText = null;
			m_posseekbar = null;
		}
		super.onDestroy();
	}
}
