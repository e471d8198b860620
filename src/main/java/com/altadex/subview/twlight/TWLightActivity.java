/*
 * Shows and controls one light device, passing data through static fields and a static Handler.
 * onCreate binds the views into static fields, reads the device id and type from the intent, and
 * asks the shared JSON parser for the device's current value. A Handler message with what 6
 * carries a JSONObject whose "v" fields are parsed and pushed to the images, switch and two seek
 * bars through refreshScreen. A message with what 7 shows a popup on whichever activity is
 * current. User input goes the other way: tapping the switch image sends a power request, and
 * releasing either seek bar sends its progress as a change request.
 */
package com.altadex.subview.twlight;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TWLightActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Static so the static Handler and its helpers can reach the views; they stay null until
	 * onCreate assigns them, and each new instance overwrites them.
	 */
	private static ImageView m_mainImage = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_switch = null;
	
	private static SeekBar seekBar_dim = null;
	private static SeekBar seekBar_CW = null;
	private static TextView progress = null;
	/**
	 * Read from the intent in onCreate and used in refreshScreen as the key into
	 * ControlsList.objImgList() to pick the main image set.
	 */
	private static String m_curType = null;
	
	public static Handler m_Handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
	   		// Any what value other than 6 or 7 is ignored.
	   		switch(msg.what)
			{
				case 6:
					// The static fields are read when the message is handled, so a message that
					// arrives before onCreate passes nulls and refreshScreen skips the update.
					recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switch, seekBar_dim, seekBar_CW, m_curType);
					break;
				case 7:
					recvPopupMessage(msg);
					break;
	   		}
		}
	};

	/**
	 * Each of the five keys under "v" follows the same rule: an absent key or an empty object
	 * leaves the value at 0, otherwise the "#" string is parsed. For example,
	 * {"v":{"cl":{"#":"42.7"}}} gives a dim level of 42.7 and leaves the others at 0. A missing
	 * "v", or a key whose value is not an object, throws JSONException, which is printed, and
	 * nothing is refreshed.
	 */
	public static void recvDescriptionMessage(Message msg, ImageView m_mainImage, ImageView m_subImage1, ImageView m_subImage2, ImageView m_switch, SeekBar seekBar_dim, SeekBar seekBar_CW, String type)
	{
		if(msg.obj != null)
		{
			JSONObject _obj = (JSONObject) msg.obj;
			
			try
			{
				JSONObject _value = _obj.getJSONObject("v");
				int _am = 0;
				int _mm = 0;
				int _pw=0;
				double _dimLevel = 0;
				double _CWLevel = 0;
				
				if(_value.has("am") == true)
				{
					if(_value.getJSONObject("am").length() == 0)
					{
						_am = 0;
					}
					else
					{
						_am = Integer.parseInt(_value.getJSONObject("am").getString("#"));
					}
				}
				if(_value.has("mm") == true)
				{
					if(_value.getJSONObject("mm").length() == 0)
					{
						_mm = 0;
					}
					else
					{
						_mm = Integer.parseInt(_value.getJSONObject("mm").getString("#"));
					}
				}
				if(_value.has("pw") == true)
				{
					if(_value.getJSONObject("pw").length() == 0)
					{
						_pw = 0;
					}
					else
					{
						_pw = Integer.parseInt(_value.getJSONObject("pw").getString("#"));
					}
				}
				if(_value.has("cl") == true)
				{
					if(_value.getJSONObject("cl").length() == 0)
					{
						_dimLevel = 0;
					}
					else
					{
						_dimLevel = Double.parseDouble(_value.getJSONObject("cl").getString("#"));
					}
				}
				if(_value.has("cwl") == true)
				{
					if(_value.getJSONObject("cwl").length() == 0)
					{
						_CWLevel = 0;
					}
					else
					{
						_CWLevel = Double.parseDouble(_value.getJSONObject("cwl").getString("#"));
					}
				}	
				
				// The int casts truncate the two levels, so 42.7 becomes 42.
				refreshScreen(_am, _mm, _pw, (int)_dimLevel, (int)_CWLevel, m_mainImage, m_subImage1, m_subImage2, m_switch, seekBar_dim, seekBar_CW, type);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static void refreshScreen(int am, int mm, int pw, int dLevel, int wLevel, ImageView m_mainImage, ImageView m_subImage1, ImageView m_subImage2, ImageView m_switch, SeekBar seekBar_dim, SeekBar seekBar_CW, String type)
	{
		// The refresh only runs when both sub images, the switch and both bars exist.
		if((m_subImage1 != null) && (m_subImage2 != null) && (m_switch != null) && (seekBar_dim != null) && (seekBar_CW != null))
		{
			m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
			m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));

			try 
			{
				// If type is not a key in objImgList(), getInt throws and only the main image
				// update is skipped; the bars and the switch are still refreshed.
				ControlsList.changeImage(m_mainImage, pw, ControlsList.objImgList().getInt(type));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}

			// post queues the update on the bar's message queue, so it runs after refreshScreen
			// returns.
			seekBar_CW.post(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
		        	if(seekBar_CW != null)
		        	{
		        		seekBar_CW.setMax(0);
		        		// The range is 0 to 100, so a level is taken as a percent; SeekBar clamps
		        		// any value outside that range.
		        		seekBar_CW.setMax(100);
		        		seekBar_CW.setProgress(wLevel);
		        	}
		        }
		    });

			seekBar_dim.post(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
		        	if(seekBar_dim != null)
		        	{
		        		seekBar_dim.setMax(0);
		        		seekBar_dim.setMax(100);
		        		// Setting progress here also fires onProgressChanged with fromUser false,
		        		// which updates the percentage text.
		        		seekBar_dim.setProgress(dLevel);
		        	}
		        }
		    });
			
			ControlsList.changeSwitch(m_switch, pw, 0);
		}
	}

	private static void recvPopupMessage(Message msg)
	{
		// CURRENT_ACTIVITY is null while this screen is paused, because onPause clears it.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
	}
	
	private String m_curId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twlightlayout);

		Intent _data = this.getIntent();
		m_curId = _data.getStringExtra("curId");
		// This field is static, so opening another light screen replaces the type this one uses.
		m_curType = _data.getStringExtra("curType");
		
		String _title = _data.getStringExtra("title");
		
		String _backText = _data.getStringExtra("back");
		
		TextView _titleText = (TextView) findViewById(R.id.id_title);
		_titleText.setText(_title);
		_titleText.setTypeface(commondefine.tf);

		m_mainImage = (ImageView) findViewById(R.id.id_image_mainview);
		
		m_subImage1 = (ImageView) findViewById(R.id.id_image_subview1);
		m_subImage2 = (ImageView) findViewById(R.id.id_image_subview2);
		
		m_switch = (ImageView) findViewById(R.id.id_image_switch1);
		m_switch.setOnClickListener(this);

		Resources res = _titleText.getResources();
        Drawable d3 = res.getDrawable(R.drawable.red_scrubber_control);
        Drawable d4 = res.getDrawable(R.drawable.red_scrubber_progress);

		seekBar_dim = (SeekBar) findViewById(R.id.percent);
    	seekBar_dim.setOnSeekBarChangeListener(this);
        seekBar_dim.setThumb(d3);
        seekBar_dim.setProgressDrawable(d4);
        
		// The drawables are loaded a second time so the CW bar gets separate Drawable objects from
		// the dim bar.
		res = _titleText.getResources();
        d3 = res.getDrawable(R.drawable.red_scrubber_control);
        d4 = res.getDrawable(R.drawable.red_scrubber_progress);
		
		seekBar_CW = (SeekBar) findViewById(R.id.seekbarCW);
    	seekBar_CW.setOnSeekBarChangeListener(this);
        seekBar_CW.setThumb(d3);
        seekBar_CW.setProgressDrawable(d4);
        
    	TextView _text1 = (TextView) findViewById(R.id.TVC);
    	_text1.setTypeface(commondefine.tf);
    	
        progress = (TextView) findViewById(R.id.TVpercentage);
        progress.setTypeface(commondefine.tf);
        
    	TextView _text2 = (TextView) findViewById(R.id.TVW);
    	_text2.setTypeface(commondefine.tf);
		
		Button _backButton = (Button)findViewById(R.id.id_back);
		_backButton.setText(_backText);
		_backButton.setOnClickListener(this);
		_backButton.setTypeface(commondefine.tf);
		
		// Request the current value of this device right away.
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
		case R.id.id_image_switch1:
			// The switch image is not changed here; it only changes when the next description
			// message reaches refreshScreen.
			commondefine.JSONPARSER.sendPowerRequest(m_curId);
			break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		commondefine.CURRENT_ACTIVITY = TWLightActivity.this;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
        switch (seekBar.getId())
        {
            case R.id.percent:
            	// Only the dim bar has a percentage label. This case runs for programmatic changes
            	// as well as for drags.
            	TWLightActivity.progress.setText(String.valueOf(progress) + "%");
                break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		// Requests go out only when a drag ends, not on every progress step, so one drag sends one
		// request. The dim bar sends under "dim" and the CW bar under "w".
		switch (seekBar.getId())
        {
            case R.id.percent:
        		commondefine.JSONPARSER.sendChangeRequestWithString(0, "dim", m_curId, String.valueOf(seekBar_dim.getProgress()));
                break;
            case R.id.seekbarCW:
        		commondefine.JSONPARSER.sendChangeRequestWithString(0, "w", m_curId, String.valueOf(seekBar_CW.getProgress()));
                break;
		}
	}
}
