/*
 * Shows the object tree of the current structure as an indented, expandable list so the user can
 * tick which objects belong to a scene, then sends the new selection when the screen closes. Rows
 * live twice: as JSON dictionaries in m_dataSource, which expand, collapse and check edits change,
 * and as SceneModifyData copies in m_dataList, which configureSceneModifyData rebuilds after each
 * change and which the adapter draws. The checked ids are kept in m_selectedObjects, seeded from
 * the "data" extra and compared in onDestroy against the starting snapshot. The static handler and
 * the CURRENT_ACTIVITY value set in onResume and cleared in onPause let popup messages reach this
 * screen while it is in front.
 */
package com.altadex.subview.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.SceneModifyData;
import com.altadex.common.commondefine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class SceneModifyActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener{

	private ListView m_list = null;
	private EditText m_sceneName = null;
    private SceneModifyAdapter m_adapter = null;
    private JSONArray m_dataSource = null;
    /**
     * Ids of the objects ticked right now; onItemClick adds and removes ids, getDataObject reads
     * it to set each row's isChecked, and getSelectedDictionary turns it into the payload sent in
     * onDestroy.
     */
    private ArrayList<String> m_selectedObjects = null;
    private ArrayList<String> m_firstPathAry = null;
    /**
     * Snapshot of the ids passed in at start; onDestroy sends a change only when m_selectedObjects
     * no longer matches it.
     */
    private ArrayList<String> m_firstSelectedObjects = new ArrayList<String>();
    private String m_data = null;
    private String m_sceneManagerID = null;
    private String m_curId = null;
    private ArrayList<SceneModifyData> m_dataList = null;
    
    /**
     * Static, so it is not tied to one instance; message 7 carries a MessagesData, which is shown
     * on commondefine.CURRENT_ACTIVITY rather than on this activity directly.
     */
    public static Handler m_Handler = new Handler() {
    	
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case 7:
    			recvPopupMessage(msg);
    			break;
    		}
    	}
    };
    
    static private void recvPopupMessage(Message msg) {
    	commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.scenemodifylayout);
    	
    	// The "data" extra is a JSON array of {"id": ...} objects giving the ticks already in the
    	// scene; "respId" is the value that identifies this scene in the request sent by
    	// onDestroy.
    	Intent intent = getIntent();
    	m_curId = intent.getStringExtra("respId");
    	m_sceneManagerID = intent.getStringExtra("sceneId");
    	m_data = intent.getStringExtra("data");
    	String name = intent.getStringExtra("name");
    	
    	TextView tvTitle = (TextView) findViewById(R.id.id_title);
    	tvTitle.setTypeface(commondefine.tf);
    	
    	View view = findViewById(android.R.id.content);
        view.setOnTouchListener(this);
        
    	TextView tvSceneName = (TextView) findViewById(R.id.id_scenenametv);
    	tvSceneName.setTypeface(commondefine.tf);
    	
    	Button btn_back = (Button) findViewById(R.id.id_back);
        btn_back.setText("<");
        btn_back.setOnClickListener(this);
        btn_back.setTypeface(commondefine.tf);
        
        m_sceneName = (EditText) findViewById(R.id.id_scenename);
        m_sceneName.setText(name);
        m_sceneName.setTypeface(commondefine.tf);
        
    	m_dataList = new ArrayList<SceneModifyData>();
		
		SceneModifyAdapter adapter = new SceneModifyAdapter(this, R.layout.scenemodify_list_item, m_dataList);
		m_adapter = adapter;
		m_list = (ListView) findViewById(R.id.id_list);
        m_list.setAdapter(adapter);
        m_list.setOnItemClickListener(this);
        
        // Sets the parser's shared static list of current ids to just this scene before the tree
        // is built.
        ArrayList<String> curIds = new ArrayList<String>();
        curIds.add(m_curId);
    	JSonParser.m_currentObjectIds = curIds;
    	
    	displaySceneModifyList();
	};

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.id_back:
			finish();
			break;
		}
	}
	
	private void displaySceneModifyList() {
		
		// Starts from empty each time, so every row is built fresh from the structure and all rows
		// start collapsed.
		m_dataSource = new JSONArray();
        m_selectedObjects = new ArrayList<String>();
        
        try {
        	getSelectedObjects();
        	
        	m_firstPathAry = commondefine.JSONPARSER.getPathArray(m_sceneManagerID);
        	// Walks m_currentStructure to its first element that has children ("o"); if no element
        	// has them, getJSONObject runs past the end, throws JSONException and nothing is
        	// shown.
        	int k = 0;
        	JSONObject tmpObject = JSonParser.m_currentStructure.getJSONObject(k); k++;
        	while(!tmpObject.has("o"))
        		tmpObject = JSonParser.m_currentStructure.getJSONObject(k++);
        	if(tmpObject.has("o")) {
        		// Level -1 here makes the top-level rows level 0.
        		JSONArray firstDataSource = getChildObjects(tmpObject, -1);
        		for (int i = 0; i < firstDataSource.length(); i++) {
					m_dataSource.put(firstDataSource.get(i));
				}

        		if(m_firstPathAry.size() > 1) {
        			// Element 1 of the path array is the row index in the top-level list where
        			// expansion starts; later elements give child offsets, and the last element is
        			// never used as a step.
        			int startIndex = Integer.parseInt(m_firstPathAry.get(1));
        			
        			for(int i = 2; i < m_firstPathAry.size() - 1; i++) {
        				JSONObject selectedObj = m_dataSource.getJSONObject(startIndex);
        				if(!selectedObj.getBoolean("isExpanded") && selectedObj.getBoolean("isExpandable")) {
        					// insert into dataSource...
        					JSONArray expandDataSource = getChildObjects(selectedObj.getJSONObject("curObjectStructure"), selectedObj.getInt("level"));
        					// Inserts the children right after their parent in order: with
        					// startIndex 3 and two children, they go to positions 4 and 5.
        					for(int j = startIndex+1; j < startIndex+1+expandDataSource.length(); j++) {
        						m_dataSource = commondefine.JSONPARSER.InsertJSONArray(m_dataSource, expandDataSource.getJSONObject(j-(startIndex+1)), j);
        					}
        					selectedObj.put("isExpanded", true);
        					
        					// Moves to the chosen child of the row just expanded: with startIndex
        					// 3 and a next path value of 1, the next row to expand is 3 + 1 + 1 =
        					// 5.
        					startIndex +=     Integer.parseInt(m_firstPathAry.get(i+1)) + 1  ;
        				}
        			}
        		}
        		
        		refreshListView();
        	}
        } catch(JSONException e) {
        	e.printStackTrace();
        }
	}
	
	private void refreshListView() throws JSONException{
		configureSceneModifyData();
		m_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns 0 for rows that are neither expandable nor ticked, so those rows get no accessory
	 * image.
	 */
	private int getSuitableImg(JSONObject obj) throws JSONException {
		int suitableImg = 0;
		if(obj.getBoolean("isExpandable") && obj.getBoolean("isExpanded"))
			suitableImg = R.drawable.expanded;
		else if(obj.getBoolean("isExpandable") && !obj.getBoolean("isExpanded"))
			suitableImg = R.drawable.expandable;
		else if (obj.getBoolean("isCheckable") && obj.getBoolean("isChecked"))
			suitableImg = R.drawable.checked;
		
		return suitableImg;
	}
	
	private void configureSceneModifyData() throws JSONException {
		// m_dataList is the same list the adapter holds, so it is cleared and refilled in place
		// rather than replaced.
		m_dataList.clear();
		
		for(int i = 0; i < m_dataSource.length(); i++) {
			SceneModifyData tmpData = new SceneModifyData();
			
			JSONObject obj = m_dataSource.getJSONObject(i);
			tmpData.name = obj.getString("objectName");
			if(tmpData.name == null)
				tmpData.name = "No Name";
			tmpData.level = obj.getInt("level");
			tmpData.type = obj.optString("objectKind", null);
			tmpData.isExpandable = obj.getBoolean("isExpandable");
			tmpData.isExpanded = obj.getBoolean("isExpanded");
			tmpData.isCheckable = obj.getBoolean("isCheckable");
			tmpData.accessoryImage = getSuitableImg(obj);
			tmpData.curObject = obj.getJSONObject("curObjectStructure");
			
			m_dataList.add(tmpData);
		}
	}
	
	/**
	 * Only runs when the "data" extra was given; a malformed string throws JSONException, which
	 * displaySceneModifyList catches, and the list is then not shown.
	 */
	private void getSelectedObjects() throws JSONException {
		if (m_data != null) {
			JSONArray jdata = new JSONArray(m_data);
			
			for(int i = 0; i < jdata.length(); i++) {
				JSONObject obj = jdata.getJSONObject(i);
				String objectID = obj.getString("id");
				m_selectedObjects.add(objectID);
			}
			m_firstSelectedObjects.addAll(m_selectedObjects);
		}
	}
	
	private ArrayList<String> getUsableObjList() throws JSONException{
		ArrayList<String> tmpAry = new ArrayList<String>();
		
		tmpAry.add("fox.light");
		tmpAry.add("fox.dimlight");
		tmpAry.add("fox.rgblight");
		tmpAry.add("fox.blinds");
		tmpAry.add("fox.rollershutter");
		tmpAry.add("fox.screen");
		tmpAry.add("fox.window");
		tmpAry.add("fox.awning");
		tmpAry.add("fox.curtain");
		
		return tmpAry;
	}
	
	/**
	 * Makes one dictionary per child in rootObject's "o" array, each at level + 1, and keeps only
	 * those that can be expanded or ticked, so leaves of other kinds never appear.
	 */
	private JSONArray getChildObjects(JSONObject rootObject, int level) throws JSONException {
		JSONArray result = new JSONArray();
		String objectId = null;

		JSONArray tmpObjs = rootObject.getJSONArray("o");
		for(int i = 0; i < tmpObjs.length(); i++) {
			JSONObject tmpobj = tmpObjs.getJSONObject(i);
			// The object id is taken from "i", then "p", then "r", whichever is present first.
			if(tmpobj.has("i"))
				objectId = tmpobj.getString("i");
			else if(tmpobj.has("p"))
				objectId = tmpobj.getString("p");
			else if(tmpobj.has("r"))
				objectId = tmpobj.getString("r");
			
			JSONObject dic = getDataObject(objectId, getObjectKind(objectId), tmpobj.getString("n"), tmpobj, level);
			if(dic.getBoolean("isExpandable") || dic.getBoolean("isCheckable")) {
				result.put(dic);
			}
		}
		return result;
	}
	
	private JSONObject getDataObject(String objectId, String objectKind, String objectName, JSONObject curObjectStructure, int level) throws JSONException {
		JSONObject tmpDic = new JSONObject();
		
		tmpDic.put("objectID", objectId);
		tmpDic.put("objectKind", objectKind);
		tmpDic.put("objectName", objectName);
		tmpDic.put("curObjectStructure", curObjectStructure);
		// A row can be expanded exactly when its structure has an "o" array; it can be ticked only
		// when its kind is in getUsableObjList.
		tmpDic.put("isExpandable", curObjectStructure.has("o"));
		tmpDic.put("isExpanded", false);
		tmpDic.put("isCheckable", JSonParser.containsString(getUsableObjList(), objectKind));
		tmpDic.put("isChecked", JSonParser.containsString(m_selectedObjects, objectId));
		tmpDic.put("level", level + 1);
		
		return tmpDic;
	}
	
	/**
	 * Searches m_currentObjects one by one for the entry whose "i" equals the id and returns its
	 * "t"; an id that is not found gives null, which makes the row not checkable.
	 */
	private String getObjectKind(String objectId) throws JSONException {
		String objectKind = null;
		for(int i = 0; i < JSonParser.m_currentObjects.length(); i++) {
			JSONObject objectInfo = JSonParser.m_currentObjects.getJSONObject(i);
			if(objectId.equals(objectInfo.getString("i"))) {
				objectKind = objectInfo.getString("t");
				break;
			}
		}
		return objectKind;
	}
	
	/**
	 * Counts the rows after curRow until the first one at the same or a shallower level: with
	 * curRow 2 at level 1, rows 3 and 4 at level 2 and row 5 at level 1, the result is 2; with no
	 * such row, everything to the end counts.
	 */
	private int getExpandedObjectCount(int curRow, int level) {
		int result = m_adapter.getCount() - curRow - 1;
		
		for(int i = curRow+1; i < m_adapter.getCount(); i++) {
			SceneModifyData tmpData = m_adapter.getItem(i);
			if(tmpData.level <= level) {
				result = i - curRow - 1;
				break;
			}
		}
		return result;
	}
	
	private JSONArray getSelectedDictionary() throws JSONException {
		JSONArray result = new JSONArray();
		for(int i = 0; i < m_selectedObjects.size(); i++) {
			String objID = m_selectedObjects.get(i);
			JSONObject tmpDic = new JSONObject();
			tmpDic.put("id", objID);
			result.put(tmpDic);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SceneModifyData data = m_adapter.getItem(position);
		
		JSONObject obj;
		try {
			obj = m_dataSource.getJSONObject(position);
			
			// Expanding adds only the direct children; grandchildren appear only once their own
			// rows are expanded.
			if(!data.isExpanded && data.isExpandable) {
				// insert into dataSource...
				JSONArray expandDataSource = getChildObjects(data.curObject, data.level);
				for(int i = position+1; i < position+1+expandDataSource.length(); i++) {
					m_dataSource = commondefine.JSONPARSER.InsertJSONArray(m_dataSource, expandDataSource.getJSONObject(i-(position+1)), i);
				}		
				
				obj.put("isExpanded", true);
				
			} else if(data.isExpanded && data.isExpandable) {
				// remove from the dataSource...
				int expandDataSourceCount = getExpandedObjectCount(position, data.level);
				// Removes the whole subtree, including rows of deeper expanded children, going
				// from the last row back to the first.
				for(int i = position+1+expandDataSourceCount-1; i >= position+1; i--) {
					JSONObject tmpObj = m_dataSource.getJSONObject(i);
					m_dataSource = JSonParser.RemoveJSONArray(m_dataSource, tmpObj);
				}
				obj.put("isExpanded", false);
				
			} else if(data.isCheckable) {
				// Flips the row's own flag and keeps m_selectedObjects in step with it without
				// adding duplicates.
				obj.put("isChecked", !obj.getBoolean("isChecked"));
				
				if(obj.getBoolean("isChecked")) {
					if(!JSonParser.containsString(m_selectedObjects, obj.getString("objectID"))) {
						m_selectedObjects.add(obj.getString("objectID"));
					}
				}
				if(!obj.getBoolean("isChecked")) {
					if(JSonParser.containsString(m_selectedObjects, obj.getString("objectID")))
						m_selectedObjects.remove(obj.getString("objectID"));
				}
			}
			
			// Rebuilds every SceneModifyData from m_dataSource, so the adapter's positions again
			// match m_dataSource indexes.
			refreshListView();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    View v = getCurrentFocus();
	    if(v!=null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	    
	}
	
	
	/**
	 * True when both lists are the same size and every current id is among the first ones,
	 * ignoring order: [a, b] against [b, a] is true, and [a] against [a, b] is false.
	 */
	private boolean isSameWithFirstSelectedObject() {
		boolean result = false;
		
		if(m_firstSelectedObjects.size() == m_selectedObjects.size()) {
			result = true;
			for(int i = 0; i < m_firstSelectedObjects.size(); i++) {
				if(!JSonParser.containsString(m_firstSelectedObjects, m_selectedObjects.get(i))) {
					result = false;
					break;
				}
			}
		}
		
		return result;
	}

	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch down outside the name field hides the keyboard and consumes the event.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(v.getId() != R.id.id_scenename) {
            	hideKeyboard();
            	return true;
			}
        }
        return false;
	}
	
	@Override protected void onResume() {
		super.onResume();
		// Popup messages from m_Handler are shown only while this value is set.
		commondefine.CURRENT_ACTIVITY = this;
	};
	
	public void onPause() {
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	};
	
	@Override protected void onDestroy() {
		try {
			// Only a change in selection triggers the request; the name is sent with it, but a
			// changed name alone does not trigger it. Both values are URL-encoded, so a comma or
			// semicolon inside them does not split the "subvals" pair.
			if(!isSameWithFirstSelectedObject()) {
				commondefine.JSONPARSER.sendChangeRequestWithString(1, "modscene", m_sceneManagerID, String.format(
						"value=%s,subkeys=name;data,subvals=%s;%s",
						m_curId, 
						URLEncoder.encode(m_sceneName.getText().toString(), "UTF-8"),
						URLEncoder.encode(getSelectedDictionary().toString(), "UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {e.printStackTrace();	} catch(JSONException e) { e.printStackTrace(); }
		
		super.onDestroy();
	};
}
