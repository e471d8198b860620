/*
 * Shows a chart page for one object id in a WebView, with the title and back-button text taken
 * from the intent extras. The page URL is built from the checked profile's server IP and port, and
 * the same id is handed to the JSON parser to request its current value. The static m_Handler
 * handles what 6 by loading a URL found in the message JSON into the static m_webview. It handles
 * what 7 by showing a popup on the activity stored in commondefine.CURRENT_ACTIVITY, which
 * onResume sets and onPause clears.
 */
package com.altadex.subview.webpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = WebPageActivity.class.getCanonicalName();
	
	
	/**
	 * Static so the static handler can reach the page. onDestroy clears it only when it still
	 * belongs to the instance being destroyed.
	 */
	private static WebView m_webview = null;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.webpagelayout);
		
		
		Intent intent = getIntent();
		
		// m_curId is static, so this replaces the id of any earlier instance.
		m_curId = intent.getStringExtra("curId");
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		m_webview = (WebView)findViewById(R.id.id_webpage);
		m_webview.setWebViewClient(new WebViewClient());
		
		WebSettings set = m_webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);
		String url = "http://" + commondefine.PROFILE_DB.getCheckedProfileData().serverIP +
				":" + (int) commondefine.PROFILE_DB.getCheckedProfileData().port + "/charts?id=" + m_curId;
		
		
		if(commondefine.debug)
			Log.d(TAG,"load this url: " + url);
		
		m_webview.loadUrl(url);
		
		TextView view = (TextView)findViewById(R.id.id_title);
		view.setText(title);
		view.setTypeface(commondefine.tf);
		
		Button btn = (Button)findViewById(R.id.id_back);
		btn.setText(back);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);
		
		ArrayList<String> curIds = new ArrayList<String>();
		
		curIds.add(m_curId);
		
		// The parser's list of current ids is replaced with just this id before the value is
		// requested.
		JSonParser.m_currentObjectIds = curIds;
		
		commondefine.JSONPARSER.getCurrentValue(curIds);
		
		
		
		
	}


	public static  Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 6 :
				if(commondefine.debug)
					Log.d(TAG,"we are here at receive message");
				// The check is needed because a message can arrive after onDestroy has set
				// m_webview to null.
				if(m_webview != null)
					recvDescriptionMessage(msg, m_webview);				
				break;
			case 7 :
				recvPopupMessage(msg);
				break;
			default:break;
			}
		}
	};
	
	/**
	 * The message obj must be a JSONObject containing "v". A missing "v" throws a JSONException,
	 * which is caught and printed. The URL is read from v.url["#"], as in
	 * {"v":{"url":{"#":"..."}}}. If "url" is absent, refreshScreen receives null.
	 */
	public static void recvDescriptionMessage(Message msg,WebView m_webview) {
		if(msg.obj != null) {
			JSONObject obj = (JSONObject) msg.obj;
			
			try {
				JSONObject valueObj = obj.getJSONObject("v");
				if(commondefine.debug)
					Log.d(TAG,"this is our valueObj: " + valueObj);
				
				String url = null;
				if(valueObj.has("url")) {
					url = valueObj.getJSONObject("url").getString("#");
				}
				refreshScreen(url, m_webview);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void refreshScreen(String url, WebView m_webview) {
		if(commondefine.debug)
			Log.d(TAG,"load this url: " + url);
		m_webview.loadUrl(url);
	}
	
	private static void recvPopupMessage(Message msg) {
		// The message obj must be a MessagesData.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
	}

	private static String m_curId = null;

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.id_back:
			WebPageActivity.this.finish();
			break;
		default:break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if(commondefine.debug)
			Log.d(TAG,"is onResume");
		commondefine.CURRENT_ACTIVITY = this;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(commondefine.debug)
			Log.d(TAG,"is onPause");
		commondefine.CURRENT_ACTIVITY = null;
	}
	
	@Override
	protected void onDestroy() {
		// The identity check stops a destroyed instance from clearing a view that a newer instance
		// has already stored in the shared static.
		if(m_webview != null && m_webview == findViewById(R.id.id_webpage))
			m_webview = null;
		super.onDestroy();
	}
	
	
}
