/*
 * Shows the labels of one object id's enumeration as a read-only list. onCreate stores the view
 * references in static fields and asks commondefine.JSONPARSER for the id's current value. The
 * static m_Handler passes what-6 messages to recvDescriptionMessage only while m_list and
 * m_context are set, and that method turns the "en" string into labels for refreshScreen.
 * onDestroy clears those references only when they belong to the instance being destroyed.
 */
package com.altadex.subview.multistate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultistateViewActivity extends Activity implements View.OnClickListener {
	//==========================================================================
	//CONSTANTS
	private static final String TAG = MultistateViewActivity.class.getCanonicalName();
	
	//==========================================================================
	//GLOBALS
	private static String m_curType=null;
	/**
	 * Static so the static handler can reach the current screen; null before onCreate and after
	 * onDestroy.
	 */
	private static Context m_context = null;
	private static ListView m_list = null;
	private String m_curId = null;
	
	//==========================================================================
	//BACKGROUND STUFF
	
	//BEGIN: Handler
	public static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 6:
				if (m_list != null && m_context != null) {
					recvDescriptionMessage(msg, m_list, m_context);
				}
				break;
			case 7:
				recvPopupMessage(msg);
				break;	
			}
		}
	};
	// END: Handler
	
	public static void recvDescriptionMessage(Message msg, ListView list, Context context)
	{
		if (msg.obj!=null)
		{
			JSONObject object = null;
			object=(JSONObject)msg.obj;
			try {
				String enumValues = "";
				JSONObject valueObj = object.getJSONObject("v");
				Log.d(TAG, "this is our value "+valueObj);
				if (valueObj.has("en")) {
					enumValues = valueObj.getJSONObject("en").getString("#");
				}
				// Only the label after each colon is kept, in the order sent, so "3:Low,1:High"
				// lists Low and then High and the keys are dropped.
				String[] enumList = enumValues.split(",");
				List<String> modEnumList = new ArrayList<String>();
				
				for (String s : enumList) {
					// new split for our values
					String[] ss = s.split(":");
					try {
						modEnumList.add(ss[1]);
					} catch (IndexOutOfBoundsException e) {
						Log.e(TAG, "Index out of bounds! One string doesn't look like Key:Value! String: "+s);
						// An entry without a colon adds an empty row instead of being skipped, so
						// a missing "en", which splits into one empty entry, shows a single blank
						// row.
						modEnumList.add("");
					}
				}
				
				refreshScreen(modEnumList, list, context);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
	}
	
	private static void refreshScreen(List<String> enumList,ListView list, Context context) {
		// An empty list hides the ListView instead of installing an adapter.
		if (enumList.size()>0) {
			if (commondefine.debug) Log.d(TAG, "we are greater than zero");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1, enumList);
			list.setAdapter(adapter);
		} else {
			list.setVisibility(View.GONE);
		}
		
	}
	
	private static void recvPopupMessage(Message msg) {
		// CURRENT_ACTIVITY is set in onResume and cleared in onPause, so the popup goes to
		// whichever activity last registered itself as in front.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
	}
	
	
	//==========================================================================
	//OVERRIDES
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multistateviewlayout);
		
		Intent intent = getIntent();
		m_context = this;
		m_curId = intent.getStringExtra("curId");
		m_curType = intent.getStringExtra("curType");
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		
		TextView view = (TextView)findViewById(R.id.id_title);
		view.setText(title);
		view.setTypeface(commondefine.tf);
		
		m_list = (ListView)findViewById(R.id.list);

		final Button btn = (Button)findViewById(R.id.id_back);
		btn.setText(back);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);

		ArrayList<String> curIds = new ArrayList<String>();
		curIds.add(m_curId);
		// Replaces the parser's current id list with just this id before asking for its value.
		commondefine.JSONPARSER.m_currentObjectIds = curIds; 
		commondefine.JSONPARSER.getCurrentValue(curIds);
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.id_back:
			finish();
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Compares against this so that, when a newer instance has already replaced the statics,
		// destroying the older one leaves the newer references in place.
		if (m_context == this) {
			m_context = null;
			m_list = null;
		}
	}
}
