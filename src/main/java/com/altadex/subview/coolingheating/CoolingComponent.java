/*
 * Displays a single device and sends power toggles for it. The launching Intent supplies the
 * device id, its type, the title and the back-button text; the id becomes the parser's current
 * object and its value is requested at once. The static handler turns code-6 descriptions into a
 * power value and redraws the static views through refreshScreen, and shows code-7 popups on the
 * resumed screen. Static views are shared with the handler and cleared on destroy.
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

public class CoolingComponent extends Activity implements View.OnClickListener{
	
	private final static String TAG = HeatingComponent.class.getCanonicalName()  ;
	private static ImageView m_mainImage = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_switchImage = null;
	private static String m_curType = null ;
	
	/**
	 * Code 6 is a JSONObject description and code 7 a MessagesData popup; other codes fall through
	 * with no action.
	 */
	public static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage (Message msg)
		{
			switch (msg.what)
			{
			case 6 :
				
				recvDescriptionMessage (msg,m_mainImage,m_switchImage,m_curType);
				
				break;
			case 7:
				
				recvPopupMessage (msg) ;
				
				break;
			}
		}
	};
	private String m_curId = null;

	/**
	 * Walks v, then pw, then the # string parsed as an int: {"v":{"pw":{"#":"0"}}} gives 0, and an
	 * absent or empty pw object also gives 0.
	 */
	public static void recvDescriptionMessage(Message msg, ImageView m_mainImage2,
			ImageView m_switchImage2, String m_curType2) {
		if (msg.obj != null)
		{
			JSONObject obj = (JSONObject) msg.obj;
			try {
				JSONObject valueObj = obj.getJSONObject("v");
				
				int am = 0;
				int mm = 0;
				int pw = 0;
				
				// has() guards against a missing pw key, and the length check treats an empty pw
				// object as off rather than reading a # it lacks.
				if (valueObj.has("pw")) {
					if (valueObj.getJSONObject("pw").length() == 0) {
						pw = 0;
					} else {
						pw = Integer.parseInt( valueObj.getJSONObject("pw").getString("#") );
					}
				}

				refreshScreen(am,mm,pw,m_mainImage2,m_switchImage2,m_curType2);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void refreshScreen (int am, int mm, int pw, ImageView m_mainImage2, ImageView m_switchImage2, String m_curType2)
	{
		// Nothing is drawn until onCreate has set both views, or once onDestroy has cleared them.
		if ((m_mainImage2 == null) || (m_switchImage2 == null))return ;
		
			try {

				// m_curType selects the image resource; a lookup that throws skips only the main
				// image, and the switch below still reflects pw.
				int resId = ControlsList.objImgList().getInt(m_curType2);
				ControlsList.changeImage(m_mainImage2, pw, resId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ControlsList.changeSwitch(m_switchImage2, pw, 0);

		
	}

	private static void recvPopupMessage(Message msg) {
		// Uses the activity registered in onResume; after onPause the target is null.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.coolingcomponentlayout);
		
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
		
		// The parser's current-object list is replaced by a one-element list holding this device's
		// id.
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
			
		// Either switch image triggers the same power request; the screen is redrawn only through
		// a later description message.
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
	protected void onDestroy ()
	{
		super.onDestroy() ;
		// The context check keeps the views of a newer instance that called onCreate before this
		// one was destroyed.
		if (m_mainImage != null && m_mainImage.getContext() == this)
		{
			m_mainImage = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_switchImage = null;
		}
	}

}
