package com.altadex.subview.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

/**
 * Screen for one scene object, whose id comes from the "curId" extra. The views are static so the
 * static handler can reach them, and they point at the views of the most recently created
 * instance until that instance is destroyed.
 */
public class SceneActivity extends Activity implements View.OnClickListener 
{
	private static final String TAG = SceneActivity.class.getCanonicalName(); 
	private static TextView 		m_statusText = null;
	private static ImageView		m_call = null;
	private static ImageView		m_store = null;
	private static ImageView		m_off = null;
	/**
	 * Messages come from outside the activity. Message 6 carries a JSONObject and 7 a
	 * MessagesData. onClick posts 25 itself, 200 ms after a press.
	 */
	public  static Handler	 		m_Handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 6:
					recvDescriptionMessage(msg, m_statusText, m_call, m_store, m_off);
					break;
				case 7:
					recvPopupMessage(msg);
					break;
				case 25:
					/* restore the buttons after the press highlight */
					m_call.getBackground().setColorFilter(null);
					m_store.getBackground().setColorFilter(null);
					m_off.getBackground().setColorFilter(null);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Expects msg.obj to be a JSONObject with a "v" object. The state stays 0 unless "v" has a
	 * non-empty "active" object; then it is "active"."#" parsed as an int, so
	 * {"active":{"#":"1"}} gives 1. A missing "v" or "#" is only logged and the screen stays as it
	 * was. A non-numeric "#" throws NumberFormatException, which is not caught here.
	 */
	public static void recvDescriptionMessage(Message msg, TextView m_statusText, ImageView m_call, ImageView m_store, ImageView m_off)
	{		
		if (msg.obj != null)
		{
			JSONObject obj = (JSONObject) msg.obj;
			JSONObject valueObj;
			try 
			{
				valueObj = obj.getJSONObject("v");
				if (commondefine.debug) Log.v(TAG, valueObj.toString());
				int active = 0;
				if (valueObj.has("active")) {
					JSONObject activeObj = valueObj.getJSONObject("active");
					if (activeObj.length() == 0) active = 0;
					else active = Integer.parseInt(activeObj.getString("#"));
				}
				refreshScreen(active, m_statusText, m_call, m_store, m_off);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void refreshScreen(int active, TextView m_statusText, ImageView m_call, ImageView m_store, ImageView m_off)
	{
		// Only 1 reads as active; 0 from absent data and any other number show Nonactive.
		if (m_statusText != null) {
			if (active == 1) m_statusText.setText("Status: Active");
			else m_statusText.setText("Status: Nonactive");
		} 
	}

	/**
	 * msg.obj must be a MessagesData. The popup goes to CURRENT_ACTIVITY, which is null while no
	 * screen is resumed.
	 */
	private static void recvPopupMessage(Message msg)
	{
		MessagesData pm_data = (MessagesData) msg.obj;
		
		/*Show popupmessage*/
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, pm_data);
	}
	
	private String  		m_curId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		/*This method is remove title bar*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.scenelayout);
		
		Intent intent = getIntent();
		// This id is sent as the target of every request from this screen, and is null if the
		// extra is absent.
		m_curId = intent.getStringExtra("curId");
		
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		
		TextView tv = (TextView) findViewById(R.id.id_title);
		tv.setText(title);
		tv.setTypeface(commondefine.tf);
		
		/*status txt*/
		m_statusText = (TextView) findViewById(R.id.id_status);
		m_statusText.setTypeface(commondefine.tf);
		
		/* call button */
		m_call = (ImageView) findViewById(R.id.id_call);
		m_call.setOnClickListener(this);
		
		/* store button */
		m_store = (ImageView) findViewById(R.id.id_store);
		m_store.setOnClickListener(this);
		
		/* off button */
		m_off = (ImageView) findViewById(R.id.id_off);
		m_off.setOnClickListener(this);
		
		Button btn = (Button) findViewById(R.id.id_back);
		btn.setText(back);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);
		
		/*Get status of scene*/
		ArrayList<String> allIds = new ArrayList<String>();
		allIds.add(m_curId);
		
		// The id list is stored on JSonParser before the value request, in the same order
		// SceneManagerActivity uses in onResume.
		JSonParser.m_currentObjectIds = allIds;
		commondefine.JSONPARSER.getCurrentValue(allIds);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.id_back:
				finish();
				break;
			case R.id.id_call:
			{
				commondefine.JSONPARSER.sendChangeRequestWithString(0, "call", m_curId, "0");
				m_call.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				m_Handler.sendEmptyMessageDelayed(25, 200L);
			}	
			break;
			case R.id.id_store:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.areyousure));  
		        builder.setPositiveButton(getResources().getString(R.string.no), null); 
		        builder.setNeutralButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface arg0, int arg1) 
		        	{
		        		// The store request is sent only on "yes". "No" is the positive button and
		        		// does nothing.
		        		commondefine.JSONPARSER.sendChangeRequestWithString(1, "store", m_curId, "0");
		        	}}
		        );  
						  
		        builder.show();  
				
				// The press tint shows as soon as the dialog opens, whatever the answer.
				m_store.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				m_Handler.sendEmptyMessageDelayed(25, 200L);
			}
			break;
			case R.id.id_off:
			{
				commondefine.JSONPARSER.sendChangeRequestWithString(1, "off", m_curId, "0");
				m_off.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				m_Handler.sendEmptyMessageDelayed(25, 200L);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Cleared on pause so popups are only aimed at a resumed screen.
		commondefine.CURRENT_ACTIVITY = null;
	}
	
	@Override
	protected void onDestroy()
	{
		if (m_statusText != null && m_statusText.getContext() == this)
		{
			m_Handler.removeMessages(25);
			m_statusText = null;
			m_call = null;
			m_store = null;
			m_off = null;
		}
		super.onDestroy();
	}
}
