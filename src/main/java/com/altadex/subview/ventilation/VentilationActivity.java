/*
 * Shows and adjusts the level of one ventilation device using the same static-Handler pattern.
 * onCreate binds the views into static fields and requests the device's current value. A message
 * with what 6 parses "ml" and "cl" from "v", stores cl as the current level, and shows it as OFF
 * for 0, AUTO for 100 and a number otherwise. The up, down, OFF and AUTO controls send "setlv"
 * requests and turn gray until the next refresh resets them. onDestroy clears the static views
 * only if they still belong to this instance.
 */
package com.altadex.subview.ventilation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONObject;

public class VentilationActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = VentilationActivity.class.getCanonicalName();

	private static ImageView m_up;
	private static ImageView m_down;
	private static TextView m_ventilationText1;
	private static TextView m_ventilationText2;
	private static TextView m_ventilationText3;
	/**
	 * The last level reported by the device, where 0 means off and 100 means auto. Clicks read it
	 * but never change it; only description messages update it.
	 */
	private static int mCurrentValue = 0;
	
	public static Handler m_Handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
	   		switch(msg.what)
			{
				case 6:
	   				recvDescriptionMessage(msg, m_ventilationText1, m_ventilationText2, m_ventilationText3, m_up, m_down);
					break;
				case 7:
					recvPopupMessage(msg);
					break;
	   		}
		}
	};
	
	public static void recvDescriptionMessage(Message msg, TextView m_ventilationText1, TextView m_ventilationText2, TextView m_ventilationText3, ImageView m_up, ImageView m_down)
	{
		if(msg.obj != null)
		{
			JSONObject _obj = (JSONObject) msg.obj;
			if(commondefine.debug)
				Log.v(TAG, _obj.toString());
			
			try
			{
				JSONObject _value = _obj.getJSONObject("v");

				int _ml = 0;
				int _cl = 0;
				
				// An absent key or an empty object gives 0; otherwise the "#" string is parsed as
				// an int.
				if(_value.has("ml") == true)
				{
					if(_value.getJSONObject("ml").length() == 0)
					{
						_ml = 0;
					}
					else
					{
						_ml = Integer.parseInt(_value.getJSONObject("ml").getString("#"));
					}
				}
				
				if(_value.has("cl") == true)
				{
					if(_value.getJSONObject("cl").length() == 0)
					{
						_cl = 0;
					}
					else
					{
						_cl = Integer.parseInt(_value.getJSONObject("cl").getString("#"));
					}
				}
				
				if(commondefine.debug)
					Log.v(TAG, "CurrentLevel: " + _cl);
				if(commondefine.debug)
					Log.v(TAG, "MaxLevel: " + _ml);
				
				// Stored before the refresh, so the up and down buttons use the newest level even
				// when the views are null. If parsing throws first, the old value is kept.
				mCurrentValue = _cl;
				
				refreshScreen(_cl, _ml, m_ventilationText1, m_ventilationText2, m_ventilationText3, m_up, m_down);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private static void refreshScreen(int cl, int ml, TextView m_ventilationText1, TextView m_ventilationText2, TextView m_ventilationText3, ImageView m_up, ImageView m_down)
	{
		if(m_ventilationText1 != null)
		{
			// For example, cl 37 shows "37", cl 0 shows "OFF" and cl 100 shows "AUTO".
			if(cl == 0)
			{
				if(commondefine.debug)
					Log.v(TAG, "SetValue " + "OFF");
				m_ventilationText1.setText("OFF");
			}
			else if(cl == 100)
			{
				m_ventilationText1.setText("AUTO");
			}
			else
			{
				if(commondefine.debug)
					Log.v(TAG, "SetValue " + cl);
				m_ventilationText1.setText(String.valueOf(cl));
			}
			
			// Clearing the filters and resetting the text colors undoes the gray set in onClick,
			// so a pressed control stays gray from the click until the next description message.
			Drawable _downImage = m_down.getBackground();
			_downImage.setColorFilter(null);
			
			Drawable _upImage = m_up.getBackground();
			_upImage.setColorFilter(null);
			
			m_ventilationText2.setTextColor(Color.WHITE);
			m_ventilationText3.setTextColor(Color.WHITE);
		}
	}
	
	private static void recvPopupMessage(Message msg)
	{
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
	}
	
	private String m_curId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ventilationlayout);
		
		Intent _data = this.getIntent();
		m_curId = _data.getStringExtra("curId");
		
		String _title = _data.getStringExtra("title");
		
		String _backText = _data.getStringExtra("back");
		
		TextView _titleText = (TextView) findViewById(R.id.id_title);
		_titleText.setText(_title);
		_titleText.setTypeface(commondefine.tf);
		
		m_ventilationText1 = (TextView) findViewById(R.id.id_currentleven);
		
		m_ventilationText2 = (TextView) findViewById(R.id.id_auto);
		m_ventilationText3 = (TextView) findViewById(R.id.id_off);

		m_ventilationText1.setTypeface(commondefine.tf);
		m_ventilationText2.setTypeface(commondefine.tf);
		m_ventilationText3.setTypeface(commondefine.tf);
		
		m_ventilationText2.setOnClickListener(this);
		m_ventilationText3.setOnClickListener(this);
		
		m_up = (ImageView) findViewById(R.id.id_uppos);
		m_up.setOnClickListener(this);
		
		m_down = (ImageView) findViewById(R.id.id_downpos);
		m_down.setOnClickListener(this);
		
		Button _backButton = (Button)findViewById(R.id.id_back);
		_backButton.setText(_backText);
		_backButton.setOnClickListener(this);
		_backButton.setTypeface(commondefine.tf);
		
		ArrayList<String> _commandArray = new ArrayList<String>();
		_commandArray.add(m_curId);
		commondefine.JSONPARSER.m_currentObjectIds = _commandArray;

		commondefine.JSONPARSER.getCurrentValue(_commandArray);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.id_back:
				finish();
				break;
			case R.id.id_uppos:
			{
				// Up stays below 100, the AUTO value, and down stays at or above 0. As on the list
				// row, up from AUTO starts again from 0.
				int _level = mCurrentValue == 100 ? 0 : mCurrentValue;
				// Worked cases: at 100, _level is 0 and 1 is sent; at 98, 99 is sent; at 99,
				// nothing is sent and the arrow stays uncolored.
				if(_level < 99)
				{
					commondefine.JSONPARSER.sendVentRequest(m_curId, "setlv", "1", String.valueOf(_level + 1));
					Drawable _upImage = m_up.getBackground();
					_upImage.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				}
			}
			break;
			case R.id.id_downpos:
			{
				// At 0 nothing is sent. At 100 (AUTO), 99 is sent with mode "2".
				if(mCurrentValue > 0)
				{
					commondefine.JSONPARSER.sendVentRequest(m_curId, "setlv", "2", String.valueOf(mCurrentValue - 1));
					Drawable _downImage = m_down.getBackground();
					_downImage.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				}
			}
			break;
			case R.id.id_off:
				// OFF and AUTO send the fixed levels 0 and 100 whatever the current level is, and
				// gray their own label until the next refresh.
				commondefine.JSONPARSER.sendVentRequest(m_curId, "setlv", "1", String.valueOf(0));
				m_ventilationText3.setTextColor(Color.GRAY);
				break;
			case R.id.id_auto:
				commondefine.JSONPARSER.sendVentRequest(m_curId, "setlv", "1", String.valueOf(100));
				m_ventilationText2.setTextColor(Color.GRAY);
				break;
		}
	}
	
	public void hideKeyboard() 
	{   
	    // Only hide when some view has focus
	    View view = this.getCurrentFocus();
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (view != null)
	    {
	        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		commondefine.CURRENT_ACTIVITY = VentilationActivity.this;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A newer instance may already have put its own views into the static fields in its
		// onCreate. Clearing only when the views belong to this activity keeps that newer screen's
		// views in place.
		if(m_ventilationText1 != null && m_ventilationText1.getContext() == this)
		{
			m_up = null;
			m_down = null;
			m_ventilationText1 = null;
			m_ventilationText2 = null;
			m_ventilationText3 = null;
		}
	}
}
