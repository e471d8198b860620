/*
 * Shows a spinner of labelled integer options for one object id and sends the chosen option back
 * through commondefine.JSONPARSER. onCreate stores the id, seeds a single 0 → "Default" option and
 * asks the parser for the id's current value. The static m_Handler passes what-6 messages to
 * recvDescriptionMessage, which parses the option list and the current selection into the static
 * maps and rebuilds the spinner through refreshScreen. Each user selection that differs from
 * mLastSpinnerPosition is turned back into its key by getValueForPosition and sent with
 * sendComboMode. All state is static, so the handler and every instance share one spinner, id and
 * option set.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MultistateComboActivity extends Activity implements View.OnClickListener {

	//==========================================================================
	//CONSTANTS
	private static final String TAG = MultistateComboActivity.class.getCanonicalName();
	
	//==========================================================================
	//GLOBALS
	private static Context mContext = null;
	private static String m_curType=null;
	private static Spinner m_spinner = null;
	private static String m_curId = null;
	/**
	 * Row last selected, whether set from a message or by the user; onItemSelected sends only when
	 * the new row differs from it.
	 */
	private static int mLastSpinnerPosition = 0;
	/**
	 * Maps each option key to its spinner row; rows are numbered in ascending key order to match
	 * enumerationValues.
	 */
	private static HashMap<Integer, Integer> idPosition = new HashMap<Integer, Integer>();
	/**
	 * Option key to label, kept sorted by key so that keySet order equals spinner row order.
	 */
	private static TreeMap<Integer,String> enumerationValues= new TreeMap<Integer,String> ();
	/**
	 * Key of the option to select; it keeps its previous value when a message carries no "cs"
	 * entry.
	 */
	private static int curprof = 0;

	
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
				recvDescriptionMessage(msg, m_spinner, m_curType, mContext, m_curId);
				break;
			case 7:
				recvPopupMessage(msg);
				break;	
			}
		}
	};
	//END: Handler
	
	public static void recvDescriptionMessage(Message msg,Spinner m_spinner, String m_curType, Context mContext, String m_curId)
	{
		if (msg.obj!=null)
		{
			JSONObject object = null;
			object=(JSONObject)msg.obj;
			String enumValues = "";
			Log.d(TAG, "this is our object: "+object.toString());
			try {
				JSONObject valueObj = object.getJSONObject("v");
				if (valueObj.has("en")) {
					enumValues = valueObj.getJSONObject("en").getString("#");
				}
				if (valueObj.has("cs")) {
					if (valueObj.getJSONObject("cs").length()==0) {
						curprof = 0;
					} else {
						curprof = Integer.parseInt(valueObj.getJSONObject("cs").getString("#"));
					}
				}
				Log.d(TAG, "curprof: "+curprof);
				enumerationValues.clear();
				boolean setvalues = false;
				// Entries are "key:label" pairs: "3:Low,1:High" gives the map {1=High, 3=Low}, and
				// a later duplicate key replaces the earlier label.
				String[] enumList = enumValues.split(",");
				for (String s : enumList) {
					Log.d(TAG, "this is our string: "+s);
					String[] newArray = s.split(":");
					try {
						// A missing or empty "en" yields one empty entry whose parse throws
						// NumberFormatException, so setvalues stays false and the Default branch
						// below runs; an entry with no colon parses its key but fails on
						// newArray[1] before put.
						int i = Integer.parseInt(newArray[0]);
						enumerationValues.put(i,newArray[1]);
						setvalues = true;
					} catch (IndexOutOfBoundsException e) {
						Log.e(TAG, "Index out of bounds! One string doesn't look like Key:Value! String: "+s);
						// Do nothing, simply don't add anything to the enumValues
					} catch (NumberFormatException e) {
						Log.e(TAG, "NumberFormat Exception!");
					}
				}
				if (setvalues==false) {
					enumerationValues.put(0, "Default");  
					idPosition.clear();
					idPosition.put(0, 0);
				} else {
					int index = 0;
					idPosition.clear();
					// Assigns rows in ascending key order, so {1=High, 3=Low} gives idPosition
					// {1→0, 3→1}.
					for (int key : enumerationValues.keySet()) {
						idPosition.put(key,index);
						index++;
					}
				}
				// A key not in the list falls back to the smallest key, e.g. curprof 5 against
				// keys {1,3} becomes 1, which is row 0.
				if (!idPosition.containsKey(curprof)) curprof = enumerationValues.firstKey();
				// Setting this before refreshScreen makes the programmatic setSelection below
				// equal it, so the listener does not send the received value straight back to the
				// parser.
				mLastSpinnerPosition = idPosition.get(curprof);
				
				refreshScreen(enumerationValues, m_spinner, m_curType, mContext,m_curId);
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
	}
	
	private static void refreshScreen(Map<Integer, String> modEnumList,final Spinner m_spinner,String m_curType, Context mContext, final String m_curId) {
		ArrayList<String> al = new ArrayList<String>();
		// Iterates the TreeMap in key order, so each list index matches the row stored in
		// idPosition.
		for (int key : modEnumList.keySet()) {
			al.add(modEnumList.get(key));
		}
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(mContext, R.layout.spinner_layout, al);
		adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
		m_spinner.setAdapter(adapter1);
		// Queued with post, so the selection is applied after the new adapter is in place rather
		// than inside this call.
		m_spinner.post(new Runnable() {
			
			@Override
			public void run() {
				if (idPosition.size()>0) {
					m_spinner.setSelection(idPosition.get(curprof));
					Log.d(TAG, "we are not empty");
				}	
			}
		});
		
		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mLastSpinnerPosition != position) {
					mLastSpinnerPosition = position;
					if (commondefine.debug) Log.d(TAG, "position: "+position);
					if (commondefine.debug) Log.d(TAG, "value: "+getValueForPosition(position));
					commondefine.JSONPARSER.sendComboMode(m_curId,getValueForPosition(position));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}
	
	private static void recvPopupMessage(Message msg) {
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
	}
	
	/**
	 * Reverse lookup of idPosition that checks every key and returns the one whose row equals
	 * position, e.g. row 1 with {1→0, 3→1} returns 3; it returns 0 if no key matches.
	 */
	private static int getValueForPosition(int position) {
		int ret = 0;
		for (int i : enumerationValues.keySet()) {
			if (commondefine.debug) Log.d("spinner", "i: "+i);
			if (position==idPosition.get(i)) { ret = i; }
		}
		return ret;
	}
	
	//==========================================================================
	//OVERRIDES
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multistatecombolayout);
		
		Intent intent = getIntent();
		m_curId = intent.getStringExtra("curId");
		m_curType = intent.getStringExtra("curType");
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		

		TextView view = (TextView)findViewById(R.id.id_title);
		view.setText(title);	
		view.setTypeface(commondefine.tf);
		
		// Each screen starts with a one-entry option set, so the maps hold a Default option before
		// the first description arrives.
		enumerationValues = new TreeMap<Integer,String>() {
			{ put(0,"Default"); }
		};

		// idPosition is not cleared here, so entries from an earlier screen stay until the next
		// description message clears the map.
		idPosition.put(0,0);
		
		m_spinner = (Spinner)findViewById(R.id.spinner);
		mContext = this;
		
		final Button btn = (Button)findViewById(R.id.id_back);
		btn.setText(back);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);
		ArrayList<String> curIds = new ArrayList<String>();
		curIds.add(m_curId);
		// Points the parser at only this id, then requests its current value.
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
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// recvPopupMessage shows popups on CURRENT_ACTIVITY, which onPause sets back to null.
		commondefine.CURRENT_ACTIVITY = this;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}
}
