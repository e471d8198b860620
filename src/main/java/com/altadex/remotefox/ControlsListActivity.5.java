package com.altadex.remotefox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.ControlsData;
import com.altadex.common.JSonParser;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DoorStationData;
import com.altadex.common.databases.ProfileData;
import com.altadex.doorstations.DoorstationController;
import com.altadex.subview.blinds.BlindsActivity;
import com.altadex.subview.dimlights.DimLightActivity;
import com.altadex.subview.dimlights.DimLightGroupActivity;
import com.altadex.subview.lights.LightActivity;
import com.altadex.subview.lights.LightGroupActivity;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing controls as JSON-backed rows and filling the detail views for lights, dimmers and
 * blinds. State is static, so it is shared by every instance and outlives a single activity.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static ProfileData checkedProfiledata;
	private static ViewFlipper vf;
	private static JSONArray m_dataSource = null;
	private static ControlsAdapter m_adapter = null;
	private static TextView m_title = null;
	private static JSONObject m_currentObject = null;
	private static Context m_context = null; 
	private static boolean atHome = true;
	
	private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();
	private static String landscape_currentOJId = "";
	private static String m_currentTitle = "";
	
	/**
	 * Rebuilds the adapter rows from m_dataSource, mapping "n", "t" and "i" to name, type and id.
	 */
	private static void configureControlsData()
	{
		try
		{
			ControlsData e;
			// The adapter is emptied first, so it ends up mirroring m_dataSource rather than
			// adding to the old rows.
			m_adapter.clear();
			// A missing "n", "t" or "i", or a bad "v", throws out of the whole loop. Entries added
			// before it stay and the rest are dropped.
			for(int i = 0; i < m_dataSource.length(); i++)
			{
				e = new ControlsData();
				JSONObject obj = m_dataSource.getJSONObject(i);
				
				e.controlName = obj.getString("n");
				e.controlType = obj.getString("t");
				e.controlId = obj.getString("i");
				
				if(obj.has("s"))
				{
					try
					{
						// A bad "s" is caught here, so the entry is still added, just without
						// controlS.
						e.controlS = obj.getJSONArray("s");						
					}
					catch (JSONException ex)
					{
						ex.printStackTrace();
					}
					
				}
				if(obj.has("v"))
				{
					e.controlValue = obj.getJSONObject("v");
				}
				
				// Only the presence of "o" counts; its value is never read.
				e.accessoryType = obj.has("o");
				
				m_adapter.add(e);
			}
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces the list with a fixed dialer entry plus the checked profile's door stations, built
	 * in the same JSON shape the list reads.
	 */
	private static void useSipScreen()
	{
		try
		{
			if(commondefine.debug)
				Log.v("login", "perfomLogin at ControlsListActivity for SIP");
			
			ProfileData data = commondefine.PROFILE_DB.getCheckedProfileData();

			if(data == null)
			{
				if(commondefine.debug)
					Log.i("database", "ControlsList4");
			}
			
			//set some variables
			atHome = true;
			
			if(!commondefine.sipRegistrationSuccessfully)
			{
				if(commondefine.debug)
					Log.v("CLAct", "we try to set the color red");
				// Nothing in this method sets the color back once it is red.
				m_title.setTextColor(Color.RED);
			}				

			JSONArray returnData = new JSONArray();
			JSONObject tempObj;
			
			//first add the sip dialer
			tempObj = new JSONObject();
			tempObj.put("n", "VoipDialer");
			tempObj.put("t", "fox.voipdialer");
			tempObj.put("i", "abcdefg");
			returnData.put(tempObj);
			
			//now add all door stations of the checked profile
			ArrayList<DoorStationData> doorstations = commondefine.DOORSTATION_DB.readDoorStations(data.primaryKey);
			
			for(DoorStationData x : doorstations)
			{
				tempObj = new JSONObject();
				tempObj.put("n", x.name);
				tempObj.put("t", "fox.doorstation");
				tempObj.put("i", x.primaryKey);
				returnData.put(tempObj);	
			}
			
			//create fake send message
			Message msg = new Message();
			msg.obj = returnData;
			msg.what = 5;
			
			JSonParser.history.add("1111");
			
			m_title.setText(data.title);
			m_Handler.sendEmptyMessage(2);
			
			//set current structure
			JSonParser.m_currentStructure = returnData;
			
			// This message is queued after the empty one above, and the handler delivers them in
			// that order. The structure is assigned before queuing, so it is in place whichever
			// thread handles the message.
			m_Handler.sendMessage(msg);
			DoorstationController.initDoorstations();
			m_currentObject = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Binds the light view to obj and wires the switch to send a power request for the current id.
	 */
	private static void loadViewLight(JSONObject obj, String type) {
		try
		{
			if(commondefine.debug)
			{
				Log.d("CLAct", "we are at loadLight with object " + obj.toString() + " and type " + type);
			}
			
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			if(commondefine.debug)
				Log.d("CLAct", "this is our currentObjetcIds " + m_currentObjectIds.toString());
			
			
			//get the view
			View lightView = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage = (ImageView)lightView.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)lightView.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)lightView.findViewById(R.id.id_image_subview2);
			
			TextView titleView = (TextView)lightView.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			ImageView m_switchImage = (ImageView)lightView.findViewById(R.id.id_image_switch1);
			m_switchImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// The id is read when the switch is tapped, not when it is bound, so it
					// targets whatever id is first in the list at that moment. The list must hold
					// at least one id by then, and the surrounding try does not cover this later
					// call.
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));					
				}
			});
			
			
			
			Message msg = new Message();
			msg.obj = obj;
			
			LightActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, type);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		
	}

	private static void loadViewLightGrp(JSONObject obj, String type) {
		try
		{
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			//get the view
			View lightView = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage = (ImageView)lightView.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)lightView.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)lightView.findViewById(R.id.id_image_subview2);
			
			TextView titleView = (TextView)lightView.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			ImageView m_switchImage = (ImageView)lightView.findViewById(R.id.id_image_switch1);
			m_switchImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));					
				}
			});
			
			
			Message msg = new Message();
			msg.obj = obj;
			
			LightGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, type);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		
		
		
	}


	/**
	 * Same as the light view plus a level bar and label.
	 */
	private static void loadViewDimLight(JSONObject obj, String type) {
		try
		{
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			//get the view
			View view = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage = (ImageView)view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
			
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			final TextView m_levelText = (TextView)view.findViewById(R.id.id_level);
			m_levelText.setTypeface(commondefine.tf);
			
			SeekBar m_seekbar = (SeekBar)view.findViewById(R.id.id_seekBar);
			// The bar runs 0 to 100 and the value is sent as that percent.
			m_seekbar.setMax(100);
			
			m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
						// The percent sign is appended outside the format string because a bare %
						// inside it would need escaping; progress 42 shows "Level: 42%".
						m_levelText.setText(String.format("Level: %d", progress)+"%");

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Sends only when the finger lifts, so one drag makes one request with the
					// final value; releasing at 42 sends "42".
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "dim", m_currentObjectIds.get(0), String.valueOf(seekBar.getProgress()));
					
				}
				
			});
			
			
			ImageView m_switchImage = (ImageView)view.findViewById(R.id.id_image_switch);
			m_switchImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));					
				}
			});
			
			//send the object so that it can be parsed!
			Message msg = new Message();
			msg.obj = obj;
			
			
			DimLightActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_seekbar, m_levelText, type);
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
			
		}

		
	}

	private static void loadViewDimLightGrp(JSONObject obj, String type) {
		try
		{
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			//get the view
			View view = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage = (ImageView)view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
			
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			final TextView m_levelText = (TextView)view.findViewById(R.id.id_level);
			m_levelText.setTypeface(commondefine.tf);
			
			SeekBar m_seekbar = (SeekBar)view.findViewById(R.id.id_seekBar);
			m_seekbar.setMax(100);
			
			m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
						m_levelText.setText(String.format("Level: %d", progress)+"%");

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "dim", m_currentObjectIds.get(0), String.valueOf(seekBar.getProgress()));
					
				}
				
			});
			
			
			ImageView m_switchImage = (ImageView)view.findViewById(R.id.id_image_switch);
			m_switchImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));					
				}
			});
			
			//send the object so that it can be parsed!
			Message msg = new Message();
			msg.obj = obj;
			
			
			DimLightGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_seekbar, m_levelText, type);
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
			
		}

		
		
		
	}
	
	
	@Override
	protected void onPause()
	{
		// Recorded before the superclass call, so the field already points here during the rest of
		// pause handling.
		commondefine.CURRENT_ACTIVITY = this;
		super.onPause();
		
		if(commondefine.debug)
		{
			Log.v("CLAct", "onPause");
		}
		
	}
	
	/**
	 * Wires position and blades bars, five step buttons and three blade presets, all acting on the
	 * first current id.
	 */
	private static void loadViewBlinds(JSONObject obj, String type) 
	{
		try
		{
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			//get the view
			View view = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
			ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
			ImageView m_subImage3 = (ImageView)view.findViewById(R.id.id_image_subview3);
			
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			
			final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
			final TextView m_bladesText = (TextView)view.findViewById(R.id.id_blades);
			m_positionText.setTypeface(commondefine.tf);
			m_bladesText.setTypeface(commondefine.tf);
			
			SeekBar m_posseekbar = (SeekBar)view.findViewById(R.id.id_posseekBar);
			m_posseekbar.setMax(100);
			m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					m_positionText.setText(String.format("Position: %d", progress)+"%");					

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0), String.valueOf(seekBar.getProgress()));
					
				}
				
			});
			
			SeekBar m_bladesseekbar = (SeekBar)view.findViewById(R.id.id_bladesseekBar);
			m_bladesseekbar.setMax(100);
			m_bladesseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					m_bladesText.setText(String.format("Blades: %d", progress)+"%");

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0), String.valueOf(seekBar.getProgress()));
					
				}
				
			});
			
			
			final ImageView uppos = (ImageView)view.findViewById(R.id.id_uppos);
			uppos.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "up");
					
					//tint the background gray
					Drawable d =  uppos.getBackground();
					// The gray filter is set here and nothing in this class clears it.
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
					
				}
			});

			final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
			stoppos.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
					
					//tint the background gray
					Drawable d =  stoppos.getBackground();
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);					
				}
			});
			
			final ImageView downpos = (ImageView)view.findViewById(R.id.id_downpos);
			downpos.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "down");
					
					//tint the background gray
					Drawable d =  downpos.getBackground();
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				}
			});
			
			final ImageView upblades = (ImageView)view.findViewById(R.id.id_upblades);
			upblades.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "bup");

					//tint the background gray
					Drawable d =  upblades.getBackground();
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				}
			});

			final ImageView downblades = (ImageView)view.findViewById(R.id.id_downblades);
			downblades.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "bdown");
					
					//tint the background gray
					Drawable d =  downblades.getBackground();
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				}
			});
			
			
			ImageView image = (ImageView)view.findViewById(R.id.id_bladesfullopen);
			image.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Full-open sends 0, full-close 100 and half-open 50, on the same 0 to 100
					// scale as the blades bar.
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0), String.valueOf(0));
				}
			});
			
			ImageView image1 = (ImageView)view.findViewById(R.id.id_bladesfullclose);
			image1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0), String.valueOf(100));
				}
			});
			
			ImageView image2 = (ImageView)view.findViewById(R.id.id_bladeshalfopen);
			image2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0), String.valueOf(50));
				}
			});
			
			
			//send the object so that it can be parsed!
			Message msg = new Message();
			msg.obj = obj;
			
			
			// The arguments run uppos, downpos, stoppos, which is not the order the buttons were
			// looked up; keep them matching the receiving method's parameters.
			BlindsActivity.recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, uppos, downpos, stoppos, downblades, upblades, m_bladesseekbar, m_posseekbar, m_bladesText, m_positionText);
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
			
		}		
		
	}
	
	
	public static int getOrientation()
	{
		// Reads the static context, so it must be set before this is called; returns one of the
		// Configuration orientation constants.
		return m_context.getResources().getConfiguration().orientation;
	}

	/**
	 * Reads from the default shared preferences and returns defaultVal when the key is absent.
	 */
	public static String ReadString(Context context, String key, String defaultVal) 
	{ 
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      return settings.getString(key, defaultVal);

	} 

}
