/*
 * Shows the live state of one dimmable light, named by the "curId" intent extra, and lets the user
 * switch it or set its level. onCreate binds the views into static fields, limits the seek bar to
 * 0–100 and requests the light's current value. The static m_Handler parses each description
 * message into am, mm, pw and the level cl. refreshScreen then draws the images, the level text
 * and the seek bar position. Dragging the seek bar only updates the text while the finger moves. A
 * "dim" change request is sent once, when the drag ends. Popups go to
 * commondefine.CURRENT_ACTIVITY, which is set in onResume and cleared in onPause.
 */
package com.altadex.subview.dimlights;

import android.app.Activity;
import android.content.Intent;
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

public class DimLightActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private String m_curId = null;
	/**
	 * These are static so the static handler can update them. They refer to the most recently
	 * created instance's views.
	 */
	private static ImageView m_mainImage = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_switchImage = null;
	private static TextView m_levelText = null;
	private static SeekBar m_seekbar = null;
	
	private static String m_curType = null;
	
	/**
	 * A message whose what is 6 must carry a JSONObject with the light state, and one whose what
	 * is 7 must carry a MessagesData. Other values are ignored.
	 */
	public static Handler m_Handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_seekbar, 
						m_levelText, m_curType);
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
		setContentView(R.layout.dimlightlayout);
		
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
		m_levelText = (TextView)findViewById(R.id.id_level);
		m_levelText.setTypeface(commondefine.tf);
		m_seekbar = (SeekBar)findViewById(R.id.id_seekBar);
		// Matches the 0–100 percent scale that refreshScreen writes and onStopTrackingTouch sends.
		m_seekbar.setMax(100);
		m_seekbar.setOnSeekBarChangeListener(this);
		m_switchImage = (ImageView) findViewById(R.id.id_image_switch);
		m_switchImage.setOnClickListener(this);
		
		Button backButton = (Button) findViewById(R.id.id_back);
		backButton.setText(back);
		backButton.setOnClickListener(this);
		backButton.setTypeface(commondefine.tf);
		// The one-element id list is stored as JSonParser.m_currentObjectIds and passed to
		// getCurrentValue.
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(m_curId);
		JSonParser.m_currentObjectIds = urls;
		commondefine.JSONPARSER.getCurrentValue(urls);
	}

	/**
	 * am, mm and pw are read as ints, and cl as a float divided by 100. Each stays 0 when its key
	 * is missing or its object is empty. For example, a cl "#" of "50" becomes 0.5. The
	 * JSONException from a missing "v" is caught, and no redraw happens.
	 */
	public static void recvDescriptionMessage(Message msg,
			ImageView mainImageView, ImageView subImageView1, ImageView subImageView2,
			ImageView switchImageView, SeekBar seekbar, TextView levelText, String type) {
		if (msg.obj != null) {
			JSONObject mObj = (JSONObject) msg.obj;
			try {
				JSONObject valueObj = mObj.getJSONObject("v");

				int am = 0, mm = 0, pw = 0;
				float cl = 0;
				if(commondefine.debug) {
					Log.v("dimLight", "valueObj: " + valueObj.toString());
				}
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
				if( valueObj.has("cl")) {
					if(valueObj.getJSONObject("cl").length() == 0) {
						cl = 0;
					} else {
						cl = Float.parseFloat(valueObj.getJSONObject("cl")
								.getString("#"));
						cl /= 100;
					}
				}
				refreshScreen(am, mm, pw, cl, mainImageView, subImageView1, subImageView2,
						switchImageView, seekbar, levelText, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Skips everything if any view is null, which is the case before onCreate and after onDestroy.
	 */
	private static void refreshScreen(int am, int mm, int pw, float cl, ImageView mainImageView,
			ImageView subImageView1, ImageView subImageView2, ImageView switchImageView,
			SeekBar seekbar, TextView levelText, String type) {
		if (subImageView1 != null && subImageView2 != null && mainImageView != null
				&& switchImageView != null && levelText != null && seekbar != null) {
			subImageView1.setBackgroundResource(ControlsList.changeAMWImage(
					"am", am));
			subImageView2.setBackgroundResource(ControlsList.changeAMWImage(
					"mm", mm));
			
			// If the type lookup throws, only the main image is left unchanged, and the rest of
			// the screen still refreshes.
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
			// Multiplying by 100 undoes the division made while parsing, and the cast truncates.
			// For example, cl 0.5 gives 50, and a received "45.7" becomes 0.457, which gives 45.
			int percent = (int)(cl * 100);
			// The percent sign is appended outside the format string so it does not have to be
			// escaped as %%.
			levelText.setText(String.format("Level: %d", percent) + "%");
			
			// On the seek bar, setProgress fires onProgressChanged, which only rewrites the text.
			// So a server update does not send a change request back.
			seekbar.setProgress(percent);
			
		}
	}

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
		case R.id.id_image_switch:
			commondefine.JSONPARSER.sendPowerRequest(m_curId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		m_levelText.setText(String.format("Level: %d", progress) + "%");
		if(commondefine.debug) {
			Log.v("dimLight", "now progress changed");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Sends the level only when the drag ends, so each drag produces one "dim" request with the
	 * final 0–100 value.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(commondefine.debug) {
			Log.v("dimLight", "now stop trackingTouch");
		}
		commondefine.JSONPARSER.sendChangeRequestWithString(0, "dim", m_curId, String.valueOf(seekBar.getProgress()));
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
		// Only the owning instance clears the shared views, which protects the views of a newer
		// instance from an older one's late destroy.
		if (m_mainImage != null && m_mainImage.getContext() == this) {
			m_mainImage = null;
			m_subImage1 = null;
			m_subImage2 = null;
			m_switchImage = null;
			m_levelText = null;
			m_seekbar = null;
		}
	}
}
