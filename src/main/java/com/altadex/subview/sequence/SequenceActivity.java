/*
 * Shows and steps through a sequence for the object named by the "curId" intent extra. onCreate
 * binds the views into static fields, makes that id the only current object and requests its
 * value. The static handler redraws the position and step labels from status JSON under code 6 and
 * shows popups under code 7. The left, stop and right buttons send "prev", "reset" and "next" and
 * stay gray until the next redraw.
 */
package com.altadex.subview.sequence;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SequenceActivity extends Activity implements View.OnClickListener{
	private static TextView		m_positionText = null;
	private static TextView		m_stepText = null;
	private static ImageView	m_left = null;
	private static ImageView	m_right = null;
	private static ImageView	m_stop = null;

	/**
	 * Same codes as the other screen: 6 carries a JSONObject to draw, 7 a MessagesData for a
	 * popup.
	 */
	public static Handler 		m_Handler = new Handler(){
		public void handleMessage(Message message) {
			switch ( message.what ){
				case 6: 
					recvDescriptionMessage(message, m_positionText, m_stepText, m_left, m_right, m_stop);
					break;
				case 7:
					recvPopupMessage(message);
					break;
			}
		}
	};
	private String m_curId = null;
	/**
	 * Without "pos" the labels are redrawn with 0% and step 0; with it, both "#" and "step" are
	 * required, and either one missing throws JSONException, which skips the redraw.
	 */
	public static void recvDescriptionMessage(Message message, TextView m_positionText, TextView m_stepText, ImageView m_left, ImageView m_right, ImageView m_stop){
		if (message.obj == null )
			return;

		JSONObject obj = (JSONObject)message.obj;
		try {
			JSONObject valueObj = obj.getJSONObject("v");
			int step = 0;
			float pos = 0.0f;
			if ( valueObj.has("pos") ){
				// E.g. "#" = "25" and "step" = "3" give 0.25f and 3, shown as "Current Position:
				// 25%" and "Current Step: 3".
				pos = Float.parseFloat(valueObj.getJSONObject("pos").getString("#")) / 100.0f;
				step = Integer.parseInt(valueObj.getJSONObject("pos").getString("step"));
			}
			refreshScreen(step, pos, m_positionText, m_stepText, m_left, m_right, m_stop);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private static void refreshScreen(int step, float pos, TextView m_positionText, TextView m_stepText, ImageView m_left, ImageView m_right, ImageView m_stop){
		// Only the two labels are checked here, although the three buttons are used below.
		if (m_positionText == null || m_stepText == null)
			return;

		m_positionText.setText(String.format("Current Position: %d", (int)(pos * 100)) + "%");
		m_stepText.setText(String.format("Current Step: %d", step));
		// Clearing the tint shows that the pressed command has been answered by a new status.
		m_left.getBackground().setColorFilter(null);
		m_right.getBackground().setColorFilter(null);
		m_stop.getBackground().setColorFilter(null);
	}
	private static void recvPopupMessage(Message message) {
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) message.obj );
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sequencelayout);
		
		Intent intent = getIntent();
		m_curId = intent.getStringExtra("curId");
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		
		TextView view = (TextView)findViewById(R.id.id_title);
		view.setText(title);
		view.setTypeface(commondefine.tf);
		
		m_positionText = (TextView)findViewById(R.id.id_pos);
		m_stepText = (TextView)findViewById(R.id.id_step);
		m_positionText.setTypeface(commondefine.tf);
		m_stepText.setTypeface(commondefine.tf);
		
		m_left = (ImageView)findViewById(R.id.id_leftpos);
		m_left.setOnClickListener(this);
		m_stop = (ImageView)findViewById(R.id.id_stoppos);
		m_stop.setOnClickListener(this);
		m_right = (ImageView)findViewById(R.id.id_rightpos);
		m_right.setOnClickListener(this);
		
		Button btn = (Button)findViewById(R.id.id_back);
		btn.setText(back);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);
		
		// Replaces the shared current object list with just this id before asking for its value.
		ArrayList<String> curIds = new ArrayList<String>();
		curIds.add(m_curId);
		JSonParser.m_currentObjectIds = curIds;
		commondefine.JSONPARSER.getCurrentValue(curIds);

	}
	@Override
	public void onClick(View v) {
		switch( v.getId()){
		case R.id.id_leftpos:
			// Each button sends its command word and then tints its own background gray as
			// feedback.
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "prev");
			m_left.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_stoppos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "reset");
			m_stop.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_rightpos:
			commondefine.JSONPARSER.sendChangeRequest(m_curId, "next");
			m_right.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			break;
		case R.id.id_back:
			finish();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Popups go to the activity registered here; onPause sets it back to null.
		commondefine.CURRENT_ACTIVITY = this;
	}
	@Override
	public void onPause(){
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clears the shared views only if they were bound by this instance, so a newer instance's
		// views survive.
		if (m_positionText != null && m_positionText.getContext() == this){
			m_positionText = null;
			m_stepText = null;
			m_left = null;
			m_right = null;
			m_stop = null;
		}
	}
	
}
