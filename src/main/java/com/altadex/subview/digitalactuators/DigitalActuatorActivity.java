/*
 * Shows the live state of one device, named by the "curId" intent extra, and lets the user toggle
 * its power. onCreate reads the intent extras, stores the views in static fields and asks
 * commondefine.JSONPARSER for the current value of that single id. Replies arrive on the static
 * m_Handler. A description message is parsed into the am, mm and pw integers, and refreshScreen
 * draws them through ControlsList. A popup message is shown over commondefine.CURRENT_ACTIVITY,
 * which onResume sets and onPause clears. Tapping either switch image sends a power request, and
 * the back button finishes the activity.
 */
package com.altadex.subview.digitalactuators;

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

public class DigitalActuatorActivity extends Activity implements View.OnClickListener {

	private String m_curId = null;
	/**
	 * These are static because the static handler must reach them. They hold the views of
	 * whichever instance ran onCreate most recently.
	 */
	private static ImageView m_mainImage = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_switchImage = null;
	
	private static String m_curType = null;
	/**
	 * A message whose what is 6 must carry a JSONObject, and one whose what is 7 must carry a
	 * MessagesData. Any other value is ignored.
	 */
	public static Handler m_Handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_curType);
				break;
			case 7:
				recvPopupMessage(msg);
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.digitalactuatorlayout);
		
		Intent intent = getIntent();
		m_curId = intent.getStringExtra("curId");
		m_curType = intent.getStringExtra("curType");
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		
		TextView titleView = (TextView) findViewById(R.id.id_title);
		titleView.setText(title);
		titleView.setTypeface(commondefine.tf);
		
		m_mainImage = (ImageView) findViewById(R.id.id_image_mainview);
		m_subImage1 = (ImageView) findViewById(R.id.id_image_subview1);
		m_subImage2 = (ImageView) findViewById(R.id.id_image_subview2);
		m_switchImage = (ImageView) findViewById(R.id.id_image_switch1);
		m_switchImage.setOnClickListener(this);
		ImageView switchImage2 = (ImageView) findViewById(R.id.id_image_switch2);
		switchImage2.setOnClickListener(this);
		
		Button backButton = (Button) findViewById(R.id.id_back);
		backButton.setText(back);
		backButton.setOnClickListener(this);
		backButton.setTypeface(commondefine.tf);
		// The same one-element list is stored in JSonParser.m_currentObjectIds and also passed to
		// getCurrentValue.
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(m_curId);
		JSonParser.m_currentObjectIds = urls;
		commondefine.JSONPARSER.getCurrentValue(urls);
	}

	/**
	 * Reads the "v" object of the message. Each of am, mm and pw stays 0 when its key is missing
	 * or its object is empty; otherwise its "#" string is parsed as an int. For example,
	 * {"v":{"am":{"#":"1"},"mm":{}}} gives am=1, mm=0 and pw=0. If "v" is missing, a JSONException
	 * is thrown and caught, so nothing is redrawn.
	 */
	public static void recvDescriptionMessage(Message msg,
			ImageView mainImageView, ImageView subImageView1, ImageView subImageView2,
			ImageView switchImageView, String type) {
		if (msg.obj != null) {
			JSONObject mObj = (JSONObject) msg.obj;
			try {
				JSONObject valueObj = mObj.getJSONObject("v");
				int am = 0, mm = 0, pw = 0;
				if( valueObj.has("am")) {
					if(valueObj.getJSONObject("am").length() == 0) {
						am = 0;
					} else {
						am = Integer.parseInt(valueObj.getJSONObject("am")
								.getString("#"));
					}
				}
				if( valueObj.has("mm")) {
					if(valueObj.getJSONObject("mm").length() == 0) {
						mm = 0;
					} else {
						mm = Integer.parseInt(valueObj.getJSONObject("mm")
								.getString("#"));
					}
				}
				if( valueObj.has("pw")) {
					if(valueObj.getJSONObject("pw").length() == 0) {
						pw = 0;
					} else {
						pw = Integer.parseInt(valueObj.getJSONObject("pw")
								.getString("#"));
					}
				}
				refreshScreen(am, mm, pw, mainImageView, subImageView1, subImageView2,
						switchImageView, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void refreshScreen(int am, int mm, int pw, ImageView mainImageView,
			ImageView subImageView1, ImageView subImageView2, ImageView switchImageView,
			String type) {
		// The views are null before the first onCreate and after onDestroy, so a reply that
		// arrives then is dropped.
		if (subImageView1 != null && subImageView2 != null && mainImageView != null
				&& switchImageView != null) {
			subImageView1.setBackgroundResource(ControlsList.changeAMWImage(
					"am", am));
			subImageView2.setBackgroundResource(ControlsList.changeAMWImage(
					"mm", mm));
			
				// If looking up type throws, the main image keeps its old state, but the switch
				// below is still updated from pw.
				try {
					ControlsList.changeImage(
							mainImageView,
							pw,
							ControlsList.objImgList()
									.getInt(type));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			ControlsList.changeSwitch(switchImageView, pw, 0);
		}
	}

	/**
	 * CURRENT_ACTIVITY is null whenever no activity is resumed, and it is passed on as null.
	 */
	private static void recvPopupMessage(Message msg) {
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY,
				(MessagesData) msg.obj);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_back:
			finish();
			break;
		case R.id.id_image_switch1:
		case R.id.id_image_switch2:
			commondefine.JSONPARSER.sendPowerRequest(m_curId);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets code outside this class reach the activity that is in the foreground.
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
		// Only the instance that owns the stored views clears them. This stops an older instance
		// being destroyed late from wiping the views of a newer one.
		if (m_mainImage != null && m_mainImage.getContext() == this) {
			m_mainImage = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_switchImage = null;
		}
	}
}
