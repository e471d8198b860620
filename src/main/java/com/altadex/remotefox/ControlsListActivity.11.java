package com.altadex.remotefox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.JSonParser;
import com.altadex.common.SceneManagerData;
import com.altadex.common.SceneModifyData;
import com.altadex.common.commondefine;
import com.altadex.subview.colorlights.ColorSelectView1_Landscape;
import com.altadex.subview.colorlights.ColorSelectView2_Landscape;
import com.altadex.subview.scene.SceneModifyAdapter;
import com.altadex.subview.schedulers.SchedulerAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static ColorSelectView1_Landscape m_colorselectview1;
	private static ColorSelectView2_Landscape m_colorselectview2;
	private static SceneModifyAdapter sceneModifyAdapter;
	private static ViewFlipper vf;
	private static JSONArray m_dataSourceSceneModify = null;
	private static JSONArray m_dataSourceScheduler = null;
	private static ListView m_list = null;
	private static Context m_context = null;
	private static int VIEW_SCENEMANAGER = 7;
	static private ArrayList<String> m_currentObjectIds = new ArrayList<String>();
	static private String m_currentTitle = "";	
	private static ArrayList<String> m_selectedObjects = null;
	private static ArrayList<String> m_firstPathAry = null;
	static private ArrayList<String> m_firstSelectedObjects = new ArrayList<String>();
	static private boolean updatesSaved = true;
	private static HashMap<Integer, Integer> idPosition_weeklySched = new HashMap<Integer, Integer>();
	private static TreeMap<Integer, String> weeklySchedulerProfile = new TreeMap<Integer, String>();

	private static void loadViewSceneModify(SceneManagerData scenemanagerdata){
		try{
			View v = vf.getCurrentView();	
			TextView m_title = (TextView)v.findViewById(R.id.id_title);
			m_title.setTypeface(commondefine.tf);
			TextView m_scenenametv = (TextView)v.findViewById(R.id.id_scenenametv);
			m_scenenametv.setTypeface(commondefine.tf);
			Button m_back = (Button)v.findViewById(R.id.id_back);
			m_back.setText(m_context.getResources().getString(R.string.save));
			m_back.setTextSize(19);						
			final EditText m_sceneName = (EditText)v.findViewById(R.id.id_scenename);	
			m_sceneName.setText(scenemanagerdata.name);
			m_sceneName.setTypeface(commondefine.tf);

			// Save button: send the scene name and selection when the selection has changed
			m_back.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					try {
						String newsceneName = m_sceneName.getText().toString();
						// Nothing is sent when the selected set matches the one first loaded,
						// whatever the name field holds.
						if (!isSameWithFirstSelectedObject()){
							try {
								// Name and selection are URL-encoded because the value string uses
								// commas, semicolons and '=' as separators.
								commondefine.JSONPARSER.sendChangeRequestWithString(1, "modscene", m_currentObjectIds.get(0), String.format("value=%s,subkeys=name;data,subvals=%s;%s", m_currentObjectIds.get(0), URLEncoder.encode(newsceneName,"UTF-8"), URLEncoder.encode(getSelectedDictionary().toString(),"UTF-8")));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Returns to the scene manager and marks updates saved even when sending
					// failed or was skipped.
					vf.setDisplayedChild(VIEW_SCENEMANAGER);
					updatesSaved = true;
				}
			});
			m_back.setTypeface(commondefine.tf);
			ListView m_list = (ListView)v.findViewById(R.id.id_list);
			m_list.setAdapter(sceneModifyAdapter);
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					
					SceneModifyData item = (SceneModifyData)sceneModifyAdapter.getItem(position);
					
					try
					{
						// The adapter item and this data-source entry share the same position;
						// edits go to the entry, which the refresh below shows.
						JSONObject dicItem = m_dataSourceSceneModify.getJSONObject(position);
						
						if (!item.isExpanded && item.isExpandable)
						{
							JSONArray subObjectList = getChildObjectsSceneModify(item.curObject, item.level);
							
							for (int i = position + 1; i < position + 1 + subObjectList.length(); i++)
							{
								// Children are inserted one by one directly after the tapped row;
								// i - (position + 1) maps the target row back to the child's
								// index, e.g. position 4 puts children 0, 1, 2 at rows 5, 6, 7.
								m_dataSourceSceneModify = commondefine.JSONPARSER.InsertJSONArray(m_dataSourceSceneModify, subObjectList.getJSONObject(i - (position + 1)), i);
							}
							dicItem.put("isExpanded", true);							
						}
						else if (item.isExpanded && item.isExpandable)	//Already expanded item => collapse operation
						{
							int iExpandedObjectCount = getExpandedObjectCountSceneModify(position, item.level);
							
							// Collapse removes the rows after this one from the last back to the
							// first, so the indices still to be visited are not shifted by earlier
							// removals.
							for (int i = position + 1 + iExpandedObjectCount - 1; i >= position + 1; i--)
							{
								JSONObject obj = m_dataSourceSceneModify.getJSONObject(i);
								m_dataSourceSceneModify = JSonParser.RemoveJSONArray(m_dataSourceSceneModify, obj);
							}
							
							dicItem.put("isExpanded", false);
						}
					else if (item.isCheckable)
						{
							// Toggles the stored flag, then keeps m_selectedObjects in step with
							// it, with no duplicate IDs.
							dicItem.put("isChecked", !dicItem.getBoolean("isChecked"));
							if (dicItem.getBoolean("isChecked") && !JSonParser.containsString(m_selectedObjects, dicItem.getString("objectID")))
							{
								m_selectedObjects.add(dicItem.getString("objectID"));
							}
							else if (!dicItem.getBoolean("isChecked") && JSonParser.containsString(m_selectedObjects, dicItem.getString("objectID")))
							{
								m_selectedObjects.remove(dicItem.getString("objectID"));
							}
						}				
					refreshListViewSceneModify();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}			
				}
			});			
			displaySceneModifyList();
			
		}catch (Exception e){
			e.printStackTrace();
		}	
		
	}	
	
	private static JSONObject getDataObjectSceneModify(String objectID, String objectKind, String ObjectName, JSONObject curObjectstructure, int level) throws JSONException
	{	
		JSONObject tmpDic = new JSONObject();
		
		tmpDic.put("objectID", objectID);
		tmpDic.put("objectKind", objectKind);
		tmpDic.put("objectName", ObjectName);
		tmpDic.put("curObjectStructure", curObjectstructure);		
		// A row can expand only when its structure has an "o" child list.
		tmpDic.put("isExpandable", (curObjectstructure.has("o")));
		tmpDic.put("isExpanded", false);
		tmpDic.put("isCheckable",JSonParser.containsString(getUsableObjListSceneModify(), objectKind));
		tmpDic.put("isChecked", JSonParser.containsString(m_selectedObjects, objectID));
		// Rows sit one level below the level passed in; the top call passes -1, so top-level rows
		// get level 0.
		tmpDic.put("level", level+1);
		
		return tmpDic;
	}
	
	private static String getObjectKindSceneModify(String objectID) throws JSONException
	{
		// Stays null when no current object has this ID.
		String ret = null;
		for (int i = 0; i < JSonParser.m_currentObjects.length(); i++)
		{
			JSONObject dic = JSonParser.m_currentObjects.getJSONObject(i);
			
			if (objectID.equals(dic.getString("i")))
			{
				ret = dic.getString("t");
				break;
			}
		}
		
		return ret;
	}
	
	private static ArrayList<String> getUsableObjListSceneModify()
	{
		ArrayList<String> tmpAry = new ArrayList<String>();
		
		//LIGHT
		tmpAry.add("fox.light");
		tmpAry.add("fox.dimlight");
		tmpAry.add("fox.rgblight");
		
		//SHUTTER
		tmpAry.add("fox.blinds");
		tmpAry.add("fox.rollershutter");
		tmpAry.add("fox.screen");
		tmpAry.add("fox.window");
		tmpAry.add("fox.awning");
		tmpAry.add("fox.curtain");
		
		return tmpAry;
	}	
	private static void displaySceneModifyList()
	{
		// The list and selection are rebuilt from scratch on each display, before the selected
		// objects are loaded again.
		m_dataSourceSceneModify = new JSONArray();
		m_selectedObjects = new ArrayList<String>();
		
		try
		{
			getSelectedObjects();			
			m_firstPathAry = commondefine.JSONPARSER.getPathArray(m_currentObjectIds.get(0));
			
			int k=0;		
			JSONObject firstObj = JSonParser.m_currentStructure.getJSONObject(k++);
			
			// Skips structure entries without children; running past the end throws a
			// JSONException, caught below.
			while (!firstObj.has("o"))
			{
				firstObj = JSonParser.m_currentStructure.getJSONObject(k++);			
			}
			
			if (firstObj.has("o"))
			{
				JSONObject firstCurObjectStructure = firstObj;
				
				JSONArray firstDataSource = getChildObjectsSceneModify(firstCurObjectStructure, -1);
				
				for (int i = 0; i < firstDataSource.length(); i++)
				{
					m_dataSourceSceneModify.put(firstDataSource.get(i));
				}			
				
				if (m_firstPathAry.size() > 1)	//The selected object has parent items
				{
					int fromPos = Integer.parseInt(m_firstPathAry.get(1));
					JSONObject item = null;
					JSONObject curObjectStructure = null;
					
					// Walks the selected object's path from entry 2 to the one before last,
					// expanding each ancestor so the object is visible. Entry 1 gives the first
					// row to open.
					for (int i = 2; i < m_firstPathAry.size() - 1; i++)
					{
						item = m_dataSourceSceneModify.getJSONObject(fromPos);
						
						if (!item.getBoolean("isExpanded") && item.getBoolean("isExpandable"))
						{
							curObjectStructure = item.getJSONObject("curObjectStructure");
							
							JSONArray subObjectList = getChildObjectsSceneModify(curObjectStructure, item.getInt("level"));
							
							for (int j = fromPos + 1; j < fromPos + 1 + subObjectList.length(); j++)
							{
								m_dataSourceSceneModify = commondefine.JSONPARSER.InsertJSONArray(m_dataSourceSceneModify, subObjectList.getJSONObject(j - (fromPos + 1)), j);
							}
							
							item.put("isExpanded", true);
							// Moves to the row of the next path element: the value from the
							// following path entry plus one for the row just expanded, e.g.
							// fromPos 3 with next entry 1 gives 5. If a row is already expanded,
							// fromPos does not move.
							fromPos += Integer.parseInt(m_firstPathAry.get(i+1)) + 1;
						}
					}
				}
				
				refreshListViewSceneModify();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}	

	private static int getValueForPosition(int position){
		int ret=0;
		Iterator<Integer> mOSIterator = weeklySchedulerProfile.keySet().iterator();
		// Returns the last key whose stored position matches, or 0 when none does.
		while( mOSIterator.hasNext() ){	//did not have prepared setSelect for spinner, must use keys to search position instead
			int i = mOSIterator.next();
			if(commondefine.debug) Log.d("spinner", "i: " +i);
			if( position == idPosition_weeklySched.get(i) ){
				ret = i;
			}
		}
		return ret;
	}
	
	private static boolean isSameWithFirstSelectedObject()
	{
		// Same size and every current selection found in the initial one; order is ignored.
		if (m_firstSelectedObjects.size() == m_selectedObjects.size())
		{
			for (int i = 0; i < m_firstSelectedObjects.size(); i++)
			{
				if (!JSonParser.containsString(m_firstSelectedObjects, m_selectedObjects.get(i)))
				{
					return false;
				}
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	
	public void setColor(int parm_color){
		performSendColorDim(parm_color);
	}
	
	public void ChangeGradientView(int color, boolean b_send){
		if (commondefine.debug) Log.v("colour", "ChangeGradientView");
		m_colorselectview2.makeGradient(color,b_send);
	}	
	
	private static void performSendColorDim(int color){
		if (commondefine.debug) Log.v("colour", "performSendcolorDim");
		float[] hsv = new float[3];
		// Hue 0-360 and value 0-1 are both scaled to 0-100, e.g. hue 180 sends 50.0 and value 0.5
		// sends 50.0.
		Color.colorToHSV(color, hsv);
		if (commondefine.debug) Log.v("colour", "Dimlevel: " + hsv[2]);		
		commondefine.JSONPARSER.sendChangeRequestWithString(0, "color", m_currentObjectIds.get(0), ""+(100*hsv[0]/360));
		commondefine.JSONPARSER.sendChangeRequestWithString(0, "dim", m_currentObjectIds.get(0), ""+(100*hsv[2]));
	}
	

	
	private static void updateCrosshairPosition(float hue, float sat){
		m_colorselectview1.setCrossPosition(hue, sat);
	}
	
	private static void updateBrightnessPosition(float bright){
		m_colorselectview2.setBrightnessPosition(bright);
	}
	

	
	private static void loadViewScheduler(Object originobj,String objectId){
		
		try{
			View v = vf.getCurrentView();	
			
			TextView m_title = (TextView)v.findViewById(R.id.id_title);
			m_title.setTypeface(commondefine.tf);
			m_title.setText(m_currentTitle);
			
			ImageView m_add=(ImageView)v.findViewById(R.id.id_image_add);
			m_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try
					{
						// Adds an entry with duration 0 and calendar "none"; the schedule
						// expression is URL-encoded because it contains spaces.
						commondefine.JSONPARSER.sendChangeRequestWithString(1, "add", m_currentObjectIds.get(0), String.format("value=%s,subkeys=dur;cal,subvals=0;none",URLEncoder.encode("0 0 12 * * ?","UTF-8")));
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			});
			
			JSONObject m_calendar = commondefine.JSONPARSER.getCalendar();
			SchedulerAdapter.m_calendar = m_calendar;
		}catch(Exception e){
			
		}
		
	}
	
	//---------------------LISTVIEW FOR SceneModify (Multiple Selection mode)-----------------------//
	private static JSONArray getChildObjectsSceneModify(JSONObject rootObject, int level) throws JSONException
	{
		JSONArray result = new JSONArray();
		String objectID = null;
		
		JSONArray array = rootObject.getJSONArray("o");		
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject dic = array.getJSONObject(i);
			
			// The ID comes from "i", else "p", else "r"; if none is present, objectID keeps the
			// previous entry's value.
			if (dic.has("i"))
			{
				objectID = dic.getString("i");
			}
			else if (dic.has("p"))
			{
				objectID = dic.getString("p");
			}
			else if (dic.has("r"))
			{
				objectID = dic.getString("r");
			}
			
			JSONObject dataObject = getDataObjectSceneModify(objectID, getObjectKindSceneModify(objectID), dic.getString("n"), dic, level);
			
			// Rows that can neither expand nor be checked are left out of the list.
			if (dataObject.getBoolean("isExpandable") || dataObject.getBoolean("isCheckable"))
			{
				result.put(dataObject);
			}
		}
	
		return result;
	}


	private static void analysisRecievedDataScheduler(JSONArray init) throws JSONException {
		JSONArray tmpAry1 = getSceneObjectsScheduler(init);
	
			// The scheduler list is replaced only when new scene objects arrived; otherwise the
			// existing one is kept and changes apply to it.
			if(tmpAry1.length()>0){
				m_dataSourceScheduler = getUnRepeatedAryScheduler(tmpAry1);
			}
			
		JSONArray tmpAry2 = getChangedSceneObjectsScheduler(init);
		
		if (tmpAry2.length() > 0)
		{
			try
			{
				for (int i = 0; i < tmpAry2.length(); i++)
				{
					int kind = 0;					
					JSONObject changedDic = tmpAry2.getJSONObject(i);
					
					String changedid = null; 
					
					if (changedDic.has("id"))
					{
						changedid = changedDic.getString("id");
					}
					if (changedDic.has("#"))
					{
						kind = changedDic.getInt("#");
					}
					
					// Change kind 1 appends, 2 removes the entry with the same id, 3 replaces it
					// in place; entries without "#" count as 0 and are ignored.
					if(kind == 1){
						m_dataSourceScheduler.put(changedDic);
					}
					else
					{
					for (int j = 0; j < m_dataSourceScheduler.length(); j++)
					{					
						JSONObject dic = m_dataSourceScheduler.getJSONObject(j);
						String id = null;
						if (dic.has("id"))
						{
							id = dic.getString("id");
						}
						
						
						if (changedid != null && changedid.equals(id))
						{
							switch(kind)
							{							
							case 2:
								JSONObject item = m_dataSourceScheduler.getJSONObject(j);
								m_dataSourceScheduler = JSonParser.RemoveJSONArray(m_dataSourceScheduler, item);	
								break;
							case 3:
								m_dataSourceScheduler.put(j, changedDic);
								break;
							default:
								break;
							}						
						}				
						
					}
					}
				}	
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		refreshLisViewScheduler();
	}
	

	
}
