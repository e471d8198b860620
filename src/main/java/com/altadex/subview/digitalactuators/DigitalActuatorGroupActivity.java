/*
 * Shows the live state of one device group, named by the "curId" intent extra, and lets the user
 * toggle its power. It uses the group layout and otherwise follows the same flow as
 * DigitalActuatorActivity. onCreate stores its views in static fields and requests the current
 * value of that one id through commondefine.JSONPARSER. The static m_Handler then parses each
 * description message into the am, mm and pw integers and redraws the views through refreshScreen.
 * Popup messages are shown over commondefine.CURRENT_ACTIVITY, which onResume and onPause keep
 * pointing at the activity in the foreground. Either switch image sends a power request, and the
 * back button finishes the activity.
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

public class DigitalActuatorGroupActivity extends Activity implements View.OnClickListener {

	private String m_curId = null;
	/**
	 * These are static so the static handler can reach them. They always hold the views of the
	 * most recently created instance.
	 */
	private static ImageView m_mainImage = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_switchImage = null;
	
	private static String m_curType = null;
	
	/**
	 * A message whose what is 6 must carry a JSONObject, and one whose what is 7 must carry a
	 * MessagesData. Any other value is dropped.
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
		setContentView(R.layout.digitalactuatorgrouplayout);
		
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
		// This one-element list becomes JSonParser.m_currentObjectIds and is also the argument to
		// getCurrentValue.
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(m_curId);
		JSonParser.m_currentObjectIds = urls;
		commondefine.JSONPARSER.getCurrentValue(urls);
	}

	/**
	 * Each of am, mm and pw defaults to 0 and stays 0 when its key is absent or its object is
	 * empty. Otherwise its "#" string is parsed as an int. For example, {"v":{"pw":{"#":"1"}}}
	 * gives pw=1 and am=mm=0. A missing "v" throws a JSONException, which is caught and skips the
	 * redraw.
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
		// Until onCreate has run, or once onDestroy has cleared the fields, the views are null and
		// the update is silently skipped.
		if (subImageView1 != null && subImageView2 != null && mainImageView != null
				&& switchImageView != null) {
			subImageView1.setBackgroundResource(ControlsList.changeAMWImage(
					"am", am));
			subImageView2.setBackgroundResource(ControlsList.changeAMWImage(
					"mm", mm));
			
			// A JSONException from the type lookup leaves the main image as it was, but the switch
			// is still set from pw.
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
	 * The popup's target may be null if no activity is currently resumed.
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
		// Both switch images send the same request for m_curId.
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
		// Clears the shared views only when they belong to this instance, so a newer instance's
		// views survive a late destroy.
		if (m_mainImage != null && m_mainImage.getContext() == this) {
			m_mainImage = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_switchImage = null;
		}
	}
}
