/*
 * Shows the live state of one light group, named by the "curId" and "curType" intent extras, and
 * sends a power request when either switch image is tapped. onCreate inflates the group layout,
 * places the views in static fields and asks the shared parser for the current value. The static
 * Handler redraws from what==6 description messages (am, mm and pw read from JSON) and shows
 * popups for what==7. CURRENT_ACTIVITY is set to this screen between onResume and onPause, and
 * onDestroy drops the static views it owns.
 */
package com.altadex.subview.lights;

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

public class LightGroupActivity extends Activity implements View.OnClickListener
{
	private String 					m_curId 					= null;
	
	/**
	 * Static so the static Handler can update them; they belong to the latest created instance and
	 * are null outside its onCreate–onDestroy span.
	 */
	private static ImageView		m_mainImage					= null;
	private static ImageView		m_subImage1					= null;
	private static ImageView		m_subImage2					= null;
	private static ImageView		m_switchImage				= null;

	/**
	 * Key into ControlsList.objImgList() that selects the image set drawn in the main view.
	 */
	private static String			m_curType					= null;
	
	/**
	 * Code 6 delivers a JSONObject description, code 7 a MessagesData popup; other codes do
	 * nothing.
	 */
	public static Handler 		m_Handler 					= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 6:
					recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_curType);
					break;
				case 7:
					recvPopupMessage(msg);
					break; 
				default:
					break;					
			}
		}
	};
	
	/**
	 * Fields under obj.v look like {"#": "<integer>"}; a missing key or an empty object gives 0.
	 * For example v = {"am":{},"pw":{"#":"0"}} yields am=0, mm=0, pw=0. A missing "v" or a field
	 * that is not an object goes to the JSONException catch, and nothing is redrawn.
	 */
	public static void recvDescriptionMessage(Message msg, ImageView m_mainImage, ImageView m_subImage1, 
											  ImageView m_subImage2, ImageView m_switchImage, String type) {
		if (msg.obj != null) {
			JSONObject obj = (JSONObject)msg.obj;
			
			try {
				JSONObject valueObj = obj.getJSONObject("v");
				int am=0, mm=0, pw=0;
				
				if (valueObj.has("am")) {
					if (valueObj.getJSONObject("am").length() == 0) {
						am = 0;						
					} else {
						am = Integer.parseInt(valueObj.getJSONObject("am").getString("#"));
					} 
				}
				if (valueObj.has("mm")) {
					if (valueObj.getJSONObject("mm").length() == 0) {
						mm = 0;
					} else {
						mm = Integer.parseInt(valueObj.getJSONObject("mm").getString("#"));
					}
				}
				if(valueObj.has("pw"))
				{
					if (valueObj.getJSONObject("pw").length() == 0) {
						pw = 0;
					} else {
						pw = Integer.parseInt(valueObj.getJSONObject("pw").getString("#"));
					}
				}
				
				refreshScreen(am, mm, pw, m_mainImage, m_subImage1, m_subImage2, m_switchImage, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	
	private static void refreshScreen(int am, int mm, int pw, ImageView m_mainImage, ImageView m_subImage1, 
									  ImageView m_subImage2, ImageView m_switchImage, String type) {
		// All four views must exist, so a description arriving while no instance is created is
		// dropped.
		if (m_subImage1 != null && m_subImage2 != null && m_mainImage != null && m_switchImage != null) {
			m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
			m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
		
			try {
				// A type missing from objImgList skips only the main image; the switch image is
				// still set from pw.
				ControlsList.changeImage(m_mainImage, pw, ControlsList.objImgList().getInt(type));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ControlsList.changeSwitch(m_switchImage, pw, 0);
		}
	}
	
	/**
	 * Targets CURRENT_ACTIVITY, which is null while no screen is in the foreground.
	 */
	private static void recvPopupMessage(Message msg) {
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lightgrouplayout);
		
		Intent it = getIntent();
		m_curId = it.getStringExtra("curId");
		m_curType = it.getStringExtra("curType");
		String title = it.getStringExtra("title");
		String back = it.getStringExtra("back");
		
		TextView tv = (TextView)findViewById(R.id.id_title);
		tv.setText(title);
		tv.setTypeface(commondefine.tf);
					
		m_mainImage = (ImageView)findViewById(R.id.id_image_mainview);
		m_subImage1 = (ImageView)findViewById(R.id.id_image_subview1); 
		m_subImage2 = (ImageView)findViewById(R.id.id_image_subview2);
		m_switchImage = (ImageView)findViewById(R.id.id_image_switch1);
		m_switchImage.setOnClickListener(this);
		ImageView enableImage = (ImageView)findViewById(R.id.id_image_switch2);
		enableImage.setOnClickListener(this);
		
		Button backBtn = (Button)findViewById(R.id.id_back);
		backBtn.setText(back);
		backBtn.setOnClickListener(this);
		backBtn.setTypeface(commondefine.tf);
		
		// The parser is told to watch only this object, then asked for its value; the views are
		// already stored, so a description handled later can draw them.
		ArrayList<String> curIds = new ArrayList<String>();	
		curIds.add(m_curId);
		commondefine.JSONPARSER.m_currentObjectIds = curIds;				
		commondefine.JSONPARSER.getCurrentValue(curIds);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.id_back:
			finish();
			break;
		// Either switch image sends the same power request; the screen updates only through a
		// later description message.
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
		commondefine.CURRENT_ACTIVITY = null;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared views only when they were created by this instance, leaving those of a
		// newer instance untouched.
		if (m_mainImage != null && m_mainImage.getContext() == this) {
			m_mainImage = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_switchImage = null;
		}
	}
	
}
