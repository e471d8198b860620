package com.altadex.remotefox;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.ControlsList;
import com.altadex.common.SceneManagerData;
import com.altadex.common.commondefine;
import com.altadex.subview.colorlights.ColorSelectView2_Landscape;
import com.altadex.subview.scene.SceneManagerAdapter;
import com.altadex.subview.schedulers.WeeklySchedulerActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static, so every instance shares one flipper, adapter and object-id list; the
 * loaders below always work on whichever child vf is currently showing.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{	

	private static ViewFlipper vf;
	private static JSONArray m_dataSourceSceneManager = null;
	private static Context m_context = null;
	private static int currentView = 0;
	private static SceneManagerAdapter sceneManagerAdapter;
	private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();
	private static String landscape_currentOJId = "";
	private static String m_currentTitle = "";
	private static ColorSelectView2_Landscape m_colorselectview2;
	private static Spinner weeklySchedSpinner;
	private static Spinner weeklySchedSpinner_profile;
	private static boolean firstFlagColorLight = false;
	private static boolean isOnColorLight = false;	
	/**
	 * Maps a weekly-scheduler profile id to its position in the profile spinner.
	 */
	private static  HashMap<Integer, Integer> idPosition_weeklySched = new HashMap<Integer, Integer>();
	
	/**
	 * A TreeMap, so profile ids iterate in ascending order and the positions in
	 * idPosition_weeklySched follow that order.
	 */
	private static TreeMap<Integer, String> weeklySchedulerProfile = new TreeMap<Integer, String>(); 
	
	private static int mLastSpinnerPosition_profile = 0;
	/**
	 * When "v" is present it must hold "enabled", "mode", "curprof" and "config" objects; a
	 * missing one, or a non-numeric "#", throws, and the outer catch skips the rest of the view
	 * setup.
	 */
	private static void loadViewWeeklySchedule(JSONObject object, String objectType) {
		
		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			if(commondefine.debug) Log.d("spinner", "zweizwei");
			
			if(commondefine.debug) Log.d("spinner", "object: "+object);
			
			View view = vf.getCurrentView();
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			
			TextView profileTV = (TextView)view.findViewById(R.id.id_profile);
			profileTV.setTypeface(commondefine.tf);
			
			ImageView m_mainImage = (ImageView)view.findViewById(R.id.id_image_mainview);		
			
			TextView modeTV = (TextView)view.findViewById(R.id.id_mode);
			modeTV.setTypeface(commondefine.tf);
			int enabled = 0;
			if (object.has("v")) {
				// An empty object means the device reported no value, so it is read as 0
				// (disabled).
				if(object.getJSONObject("v").getJSONObject("enabled").length()==0){
					enabled = 0;
				}else{
					enabled = Integer.parseInt(object.getJSONObject("v").getJSONObject("enabled").getString("#"));
				}
			}
			// Captured for the click listener, so a tap sends the opposite of the state shown when
			// this view was last loaded, not the live state.
			final int finalEnabled = enabled;
			
			ImageView m_switchImage = (ImageView)view.findViewById(R.id.id_image_switch1);
			
			m_switchImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					if(finalEnabled==0){
						// Uses the first selected object id, so m_currentObjectIds must not be
						// empty when the switch is tapped.
						commondefine.JSONPARSER.sendEnableRequest(m_currentObjectIds.get(0), 1);
					}else{
						commondefine.JSONPARSER.sendEnableRequest(m_currentObjectIds.get(0), 0);	
					}
				}
			});
			
			int curprof = 0;
			int mode = 0;
			String config = "";
			
			if (object.has("v")) {
				if(object.getJSONObject("v").getJSONObject("mode").length()==0){
					mode = 0;
				}else{
					mode = Integer.parseInt(object.getJSONObject("v").getJSONObject("mode").getString("#"));
				}
				
				if(object.getJSONObject("v").getJSONObject("curprof").length()==0){
					curprof = 0;
				}else{
					curprof = Integer.parseInt(object.getJSONObject("v").getJSONObject("curprof").getString("#"));
				}
				
				if(object.getJSONObject("v").getJSONObject("config").length()==0){
					config = "";
				}else{
					config = object.getJSONObject("v").getJSONObject("config").getString("#");
					if(commondefine.debug) Log.d("spinner", "config: "+config);		
				}
				if(commondefine.debug) Log.d("spinner", "config: "+config);
				if(config.length()>0){
					weeklySchedulerProfile = commondefine.JSONPARSER.getIdAndNameFromWeeklyScheduler(config);
					// Ids 3, 7 and 12 become positions 0, 1 and 2, because the TreeMap yields its
					// keys sorted.
					int a=0;
					for (int i : weeklySchedulerProfile.keySet()) {
						idPosition_weeklySched.put(i, a);
						a++;
					}
				}else{
					//no config: fall back to a single default profile
					weeklySchedulerProfile.put(0, "Default");
					idPosition_weeklySched.put(0, 0);
				}
			}
			if(commondefine.debug) Log.d("spinner", "mode: "+mode);
			
			View currentView = vf.getCurrentView();
			
			weeklySchedSpinner = (Spinner) currentView.findViewById(R.id.spinner);
			ArrayList<String> al = new ArrayList<String>();
			// Mode entries appear in the iteration order of weeklySchedulerMode's keys, which sets
			// each mode's spinner position.
			for (int i : commondefine.weeklySchedulerMode.keySet()) {
				al.add(commondefine.weeklySchedulerMode.get(i));
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
		    (m_context, R.layout.spinner_layout, al);
			dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			weeklySchedSpinner.setAdapter(dataAdapter);
			
			weeklySchedSpinner_profile = (Spinner) currentView.findViewById(R.id.spinner_profile);
			// Converts the current profile id into a spinner position via the map filled above.
			mLastSpinnerPosition_profile = idPosition_weeklySched.get(curprof);
			
			try {
				ControlsList.changeImage(m_mainImage, enabled, ControlsList.objImgList().getInt(objectType));
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			ControlsList.changeSwitch(m_switchImage, enabled, 0);
			
			// The raw JSON object travels in msg.obj so the scheduler code can read the same
			// status.
			Message msg = new Message();
			msg.obj = object;
			WeeklySchedulerActivity.recvDescriptionMessage(msg, m_mainImage, m_switchImage, weeklySchedSpinner, 
					weeklySchedSpinner_profile, objectType, m_context, m_currentObjectIds.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private static void loadViewColorLight(JSONObject object, String objectType){
		
		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			
			View view = vf.getCurrentView();
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			
			ImageView m_mainImage = (ImageView)view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);	
			ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
			ImageView m_switch = (ImageView)view.findViewById(R.id.id_image_switch1);
			
			
			m_switch.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
					if(isOnColorLight){
						firstFlagColorLight = true;
					}
				}
			});
			
			// One array shared by all six swatch listeners; each click overwrites it before use,
			// so no value carries over between clicks.
			final float[] hsv = new float[3];
			
			ImageView m_colorpicker = (ImageView)view.findViewById(R.id.id_colorpicker1);
			m_colorpicker.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Each swatch sends its colour first, then moves the local picker to match.
					int color = 0xffff0000; //red
					
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					// Hue is scaled from degrees to 0..1 for the crosshair; red is hue 0, so x = 0
					// and saturation = 1.
					updateCrosshairPosition(hsv[0]/360,hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));			
				}
            });
			m_colorpicker.setBackgroundColor(0xffff0000);

			ImageView m_colorpicker1 = (ImageView)view.findViewById(R.id.id_colorpicker2);
			m_colorpicker1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xffffff00;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					// Yellow is hue 60, so the crosshair x is 60/360 ≈ 0.167, with saturation 1
					// and brightness 1.
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker1.setBackgroundColor(0xffffff00);

			ImageView m_colorpicker2 = (ImageView)view.findViewById(R.id.id_colorpicker3);
			m_colorpicker2.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xff00ff00;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker2.setBackgroundColor(0xff00ff00);

			ImageView m_colorpicker3 = (ImageView)view.findViewById(R.id.id_colorpicker4);
			m_colorpicker3.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xff00ffff;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker3.setBackgroundColor(0xff00ffff);

			ImageView m_colorpicker4 = (ImageView)view.findViewById(R.id.id_colorpicker5);
			m_colorpicker4.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xff0000ff;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker4.setBackgroundColor(0xff0000ff);

			ImageView m_colorpicker5 = (ImageView)view.findViewById(R.id.id_colorpicker6);
			m_colorpicker5.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xffff00ff;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker5.setBackgroundColor(0xffff00ff);

			ImageView m_currentcolorview = (ImageView)view.findViewById(R.id.id_current_color);
			
			// Listeners are attached before this block, so the switch and swatches still work when
			// the status below fails to parse.
			try {
				JSONObject valueObj = object.getJSONObject("v");
						int am = 0;
						int mm = 0;
						int pw = 0;
						float cl = 0;
						float cc = 0;
						float cs = 0;
						if (valueObj.has("am")) {
							if(valueObj.getJSONObject("am").length()==0){
								am = 0;
							}else{
								am = Integer.parseInt(valueObj.getJSONObject("am").getString("#"));
							}
						}
						if (valueObj.has("mm")) {
							if(valueObj.getJSONObject("mm").length()==0){
								mm = 0;
							}else{
								mm = Integer.parseInt(valueObj.getJSONObject("mm").getString("#"));
							}
						}
						if (valueObj.has("pw")) {
							if(valueObj.getJSONObject("pw").length()==0){
								pw = 0;
							}else{
								pw = Integer.parseInt(valueObj.getJSONObject("pw").getString("#"));
							}
						}
						if (valueObj.has("cl")) {
							if(valueObj.getJSONObject("cl").length()==0){
								cl = 0.0f;
							}else{
								// The device reports percentages; dividing by 100 gives the 0..1
								// range HSV needs, e.g. "75" becomes 0.75.
								cl = Float.parseFloat(valueObj.getJSONObject("cl").getString("#"))/100f;
							}
						}
						if (valueObj.has("cc")) {
							if(valueObj.getJSONObject("cc").length()==0){
								cc = 0.0f;
							}else{
								cc = Float.parseFloat(valueObj.getJSONObject("cc").getString("#"))/100f;
							}
						}
						if (valueObj.has("cs")) {
							if(valueObj.getJSONObject("cs").length()==0){
								cs = 0.0f;
							}else{
								cs = Float.parseFloat(valueObj.getJSONObject("cs").getString("#"))/100f;
							}
						}

					m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
					m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
					
					try {
						ControlsList.changeImage(m_mainImage, pw, ControlsList.objImgList().getInt(objectType));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					ControlsList.changeSwitch(m_switch, pw, 0);

					float[] hsv2 = new float[3];
					// Hue is stored as a 0..1 fraction and Color expects degrees: cc = 0.5 gives
					// 180°.
					hsv2[0] = cc*360;
					hsv2[1] = cs;
					hsv2[2] = cl;
					m_currentcolorview.setBackgroundColor(Color.HSVToColor(hsv2));
					
					// Recorded on every status update; the switch listener reads it to decide
					// whether to raise firstFlagColorLight.
					isOnColorLight = (pw==1)?true:false;
					
					// Set only when the switch was tapped while the last report said the light was
					// on; the next report then moves the picker to the reported colour once and
					// clears the flag.
					if(firstFlagColorLight){
						firstFlagColorLight = false;
						//updates crosshair position
						updateCrosshairPosition(cc, hsv2[1]);
						updateBrightnessPosition(hsv2[2]);
					}					

				} catch (Exception e) {
					e.printStackTrace();
				}					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * m_dataSourceSceneManager and sceneManagerAdapter must already be set, because the count
	 * check runs even when the analysis throws.
	 */
	public static void loadValuesSceneManager(Message msg) {
		if(msg.obj!=null){
			try {
				analysisRecievedDataSceneManager((JSONArray) msg.obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
				// If the stored scenes and the adapter rows differ in count, the scene list is
				// requested again for the first object id.
				if (m_dataSourceSceneManager.length() != sceneManagerAdapter.getCount()){
					commondefine.JSONPARSER.sendChangeRequestWithString(1, "getscenes", m_currentObjectIds.get(0), "0");
				}
		}	
	}
	
	private static void refreshLisView() {
		try {
			configureSceneManagerData(sceneManagerAdapter, m_dataSourceSceneManager);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even if rebuilding failed partway, so the list shows whatever rows were added.
		sceneManagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps only entries whose "resp" has "#" equal to 4; entries without "resp" or "#" are
	 * dropped.
	 */
	private static JSONArray getSceneObjectsScene(JSONArray aInAryObjects) throws JSONException{
		JSONArray aid3Objects = new JSONArray();
		for (int i=0; i<aInAryObjects.length(); i++) {
			JSONObject dic = aInAryObjects.getJSONObject(i);
			if (dic.has("resp")) {
				JSONObject obj = dic.getJSONObject("resp");
				if (obj.has("#") && obj.getInt("#")== 4) {
					aid3Objects.put(dic);
				}
			}						
		}
		return aid3Objects;
	}
	
	/**
	 * The complement of getSceneObjectsScene for entries that have "resp" with a "#"; entries
	 * lacking either appear in neither result.
	 */
	private static JSONArray getChangedSceneObjectsScene(JSONArray aInAryObjects) throws JSONException{
		JSONArray aid3Objects = new JSONArray();
		for (int i=0; i<aInAryObjects.length(); i++) {
			JSONObject dic = aInAryObjects.getJSONObject(i);
			if (dic.has("resp")) {
				JSONObject obj = dic.getJSONObject("resp");
				if (obj.has("#") && obj.getInt("#")!= 4) {
					aid3Objects.put(dic);
				}
			}						
		}
		return aid3Objects;
	}
	
	/**
	 * Keeps the first occurrence of each entry and preserves order; equality is whatever
	 * containsObject decides. The search over the growing result makes this quadratic in the input
	 * size.
	 */
	private static JSONArray getUnRepeatedAryScene(JSONArray aInAryObjects) throws JSONException{
		JSONArray aUnRepeatedObjects = new JSONArray();
		for (int i=0; i<aInAryObjects.length(); i++) {
			JSONObject dic = aInAryObjects.getJSONObject(i);			
			if (!commondefine.JSONPARSER.containsObject(aUnRepeatedObjects, dic)) {
				aUnRepeatedObjects.put(dic);
			}						
		}
		return aUnRepeatedObjects;
	}
	
	private static void configureSceneManagerData(SceneManagerAdapter m_adapter,
			JSONArray m_dataSource) throws JSONException{
		// The adapter is rebuilt from scratch, so rows always match m_dataSource one to one.
		m_adapter.clear();

		for (int i=0; i<m_dataSource.length(); i++) {
			SceneManagerData data = new SceneManagerData();
			JSONObject object = m_dataSource.getJSONObject(i);
			
			// Used when "resp" or its "name" is absent; id and data are left unset in that case.
			data.name = "No Name";

			if (object.has("resp")) {
				JSONObject obj = object.getJSONObject("resp");					
				if (obj.has("name")) {
					data.name = obj.getString("name");
				}
				if (obj.has("id")) {
					data.id = obj.getString("id");
				}
				if (obj.has("data")) {
					data.data = obj.getString("data");
				}
			}
			data.image = ControlsList.objImgList().getInt("fox.scene");
			//no scene image configured: use the generic one
			if(data.image == 0){
				data.image = R.drawable.other;
			}
			m_adapter.add(data);
		}

	}
}
