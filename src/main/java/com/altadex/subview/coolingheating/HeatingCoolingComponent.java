/*
 * Shows one device's state and forwards power toggles for it. The Intent's id and type are stored,
 * the id is set as the parser's only current object and its value is fetched. The static handler
 * decodes code-6 descriptions into a power value and redraws the static views via refreshScreen;
 * code-7 messages open a popup on the resumed screen. Static fields link the handler to the
 * current views.
 */
package com.altadex.subview.coolingheating;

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
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HeatingCoolingComponent extends Activity implements View.OnClickListener{
	
	private final static String TAG = HeatingComponent.class.getCanonicalName()  ;
	private static ImageView m_mainImage = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_switchImage = null;
	private static String m_curType = null ;
	
	/**
	 * msg.what 6 holds a JSONObject, 7 holds a MessagesData; other codes are not handled.
	 */
	public static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage (Message msg)
		{
			switch (msg.what)
			{
			case 6 :
				
				recvDescriptionMessage (msg);
				
				break;
			case 7:
				
				recvPopupMessage (msg) ;
				
				break;
			}
		}
	};
	private String m_curId = null;

	/**
	 * pw comes from the # field under v.pw, so {"v":{"pw":{"#":"1"}}} gives 1; a missing v throws
	 * and is caught, and a missing or empty pw gives 0.
	 */
	private static void recvDescriptionMessage(Message msg) {
		if (msg.obj != null)
		{
			JSONObject obj = (JSONObject) msg.obj;
			try {
				JSONObject valueObj = obj.getJSONObject("v");
				
				int am = 0;
				int mm = 0;
				int pw = 0;
				
				if (valueObj.has("pw")) {
					if (valueObj.getJSONObject("pw").length() == 0) {
						pw = 0;
					} else {
						pw = Integer.parseInt( valueObj.getJSONObject("pw").getString("#") );
					}
				}

				refreshScreen(am,mm,pw);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void refreshScreen (int am, int mm, int pw)
	{
		// Guards against updates before onCreate sets the views or after onDestroy clears them.
		if ((m_mainImage == null) || (m_switchImage == null))return ;
		
			try {

				// The device type from the Intent picks the image resource; if it is not found,
				// only the main image is skipped.
				int resId = ControlsList.objImgList().getInt(m_curType);
				ControlsList.changeImage(m_mainImage, pw, resId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ControlsList.changeSwitch(m_switchImage, pw, 0);

		
	}

	private static void recvPopupMessage(Message msg) {
		// The popup is shown on commondefine.CURRENT_ACTIVITY, set in onResume and cleared in
		// onPause.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.heatingcomponentlayout);
		
		Intent intent = getIntent();
		m_curId = intent.getStringExtra ("curId");
		m_curType = intent.getStringExtra("curType");
		String text = intent.getStringExtra ("title");
		
		String back = intent.getStringExtra ("back");
		
		TextView titileView = (TextView)findViewById (R.id.id_title);
		titileView.setText (text);
		titileView.setTypeface (commondefine.tf);
		
		m_mainImage = (ImageView) findViewById (R.id.id_image_mainview);
		m_switchImage = (ImageView) findViewById (R.id.id_image_switch1);
		m_switchImage.setOnClickListener (this);
		
		ImageView switch_img = (ImageView)findViewById (R.id.id_image_switch2);
		switch_img.setOnClickListener (this);
		
		Button btn = (Button)findViewById (R.id.id_back);
		btn.setText (back);
		btn.setOnClickListener (this);
		btn.setTypeface (commondefine.tf);
		
		// current Id is single and isn't checked here.
		ArrayList <String> objIds = new ArrayList <String> ();
		objIds.add (m_curId);
		
		// Replaces the parser's current-object list with this single id before requesting the
		// value.
		JSonParser.m_currentObjectIds = objIds;
		
		commondefine.JSONPARSER.getCurrentValue (objIds);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.id_back :
			
			finish () ;
			
			break;
			
		// Both switch images send a power request for this device; no image changes until
		// refreshScreen runs.
		case R.id.id_image_switch1 :
		case R.id.id_image_switch2 :
			
			commondefine.JSONPARSER.sendPowerRequest (m_curId);	
			
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
	}
	@Override
	public void onPause ()
	{
		super.onPause() ;
		commondefine.CURRENT_ACTIVITY = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only this instance's views are cleared, so a newer instance's views stay in place.
		if (m_mainImage != null && m_mainImage.getContext() == this)
		{
			m_mainImage = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_switchImage = null;
		}
	}

}
