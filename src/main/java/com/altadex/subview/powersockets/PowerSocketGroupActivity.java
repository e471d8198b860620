/*
 * Behaves like PowerSocketActivity but inflates powersocketgrouplayout: it draws the am, mm and pw
 * values of one object id as images and sends a power request when either switch image is tapped.
 * onCreate fills four static image fields and asks commondefine.JSONPARSER for the id's current
 * value. The static m_Handler routes what-6 messages through recvDescriptionMessage, which parses
 * the three integers, to refreshScreen, which redraws through ControlsList. Taps leave the images
 * unchanged. onDestroy clears the statics only while they still belong to the destroying instance.
 */
package com.altadex.subview.powersockets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerSocketGroupActivity  extends Activity implements View.OnClickListener {
	//==========================================================================
	private static String m_curType=null;
	private static ImageView m_mainImage = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_switchImage = null;
	/**
	 * Per-instance id, sent with every power request.
	 */
	private String m_curId = null;
	
	
	//==========================================================================
	//BACKGROUND STUFF
	//==========================================================================
	//BEGIN: Handler
	public static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 6:
				recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2 ,m_switchImage, m_curType);
				break;
			case 7:
				recvPopupMessage(msg);
				break;	
			}
		}
	};
	// END: Handler
		
	public static void recvDescriptionMessage(Message msg, ImageView m_mainImage, ImageView m_subImage1, ImageView m_subImage2, ImageView m_switchImage, String type)
	{
		if (msg.obj!=null)
		{
			JSONObject obj = (JSONObject)msg.obj;
			try {
				
				JSONObject valueObj = obj.getJSONObject("v");
				
				// A missing key or an empty object leaves a value at 0; otherwise the object's "#"
				// string is parsed, e.g. {"am":{"#":"2"}} gives am 2.
				int am=0;
				int mm=0;
				int pw=0;
				
				
				
				if(valueObj.has("am"))
				{			
					if(valueObj.getJSONObject("am").length() == 0){
						am = 0;
					}
					else{
						String amString = valueObj.getJSONObject("am").getString("#");
						am = Integer.parseInt(amString);
					}
				}
				
				if(valueObj.has("mm"))
				{			
					if(valueObj.getJSONObject("mm").length() == 0){
						mm = 0;
					}
					else{
						String mmString = valueObj.getJSONObject("mm").getString("#");
						mm = Integer.parseInt(mmString);
					}
				}
				
				if(valueObj.has("pw"))
				{			
					if(valueObj.getJSONObject("pw").length() == 0){
						pw = 0;
					}
					else{
						String pwString = valueObj.getJSONObject("pw").getString("#");
						pw = Integer.parseInt(pwString);
					}
				}
				
				refreshScreen(am,mm,pw,m_mainImage,m_subImage1, m_subImage2, m_switchImage, type);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void refreshScreen(int am,int mm,int pw, ImageView m_mainImage,ImageView m_subImage1,  ImageView m_subImage2, ImageView m_switchImage, String type)
	{
		// The static images are null before onCreate and after onDestroy, so a message handled
		// then draws nothing.
		if(m_subImage1 != null && m_subImage2 != null && m_mainImage != null && m_switchImage != null ){
			m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
			m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
			try {
				// objImgList must hold an int under type; if it does not, the JSONException skips
				// only the main image and the switch is still drawn.
				ControlsList.changeImage(m_mainImage, pw,ControlsList.objImgList().getInt(type));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Only switch1 shows the pw state; switch2 is a click target only.
			ControlsList.changeSwitch(m_switchImage, pw, 0);
		}
	}
	
	private static void recvPopupMessage(Message msg) {
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.powersocketgrouplayout);
		
		Intent intent = getIntent();
		m_curId = intent.getStringExtra("curId");
		m_curType = intent.getStringExtra("curType");
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		
		TextView view = (TextView)findViewById(R.id.id_title);
		view.setText(title);
		view.setTypeface(commondefine.tf);
		
		m_mainImage = (ImageView)findViewById(R.id.id_image_mainview);
		m_subImage1 = (ImageView)findViewById(R.id.id_image_subview1);
		m_subImage2 = (ImageView)findViewById(R.id.id_image_subview2);
		m_switchImage = (ImageView)findViewById(R.id.id_image_switch1);
		m_switchImage.setOnClickListener(this);
		
		// Held locally because it is never redrawn, only given the shared click listener.
		ImageView m_switchImage2 = (ImageView)findViewById(R.id.id_image_switch2);
		m_switchImage2.setOnClickListener(this);

		Button btn = (Button)findViewById(R.id.id_back);
		btn.setText(back);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);

		ArrayList<String> curIds = new ArrayList<String>();
		curIds.add(m_curId);
		// Replaces the parser's current id list with just this id before the value request.
		commondefine.JSONPARSER.m_currentObjectIds = curIds; 
		commondefine.JSONPARSER.getCurrentValue(curIds);
	}
	
	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
		case R.id.id_back:
			finish();
			break;
		// Either switch sends one request for m_curId, and nothing on screen changes here.
		case R.id.id_image_switch1:
		case R.id.id_image_switch2:
			 commondefine.JSONPARSER.sendPowerRequest(m_curId);
			 break;
		}
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// While no activity is resumed, CURRENT_ACTIVITY is null, and recvPopupMessage passes that
		// value on to showPopupMessage.
		commondefine.CURRENT_ACTIVITY = null;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checking the view's context against this keeps a newer instance's static views when an
		// older instance is destroyed.
		if (m_mainImage != null && m_mainImage.getContext() == this) {
			m_mainImage = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_switchImage = null;
		}
	}
}
