/*
 * Lists the scenes belonging to the object whose id arrives in the "curId" extra, and lets the
 * user add, delete or open one. onResume asks JSONPARSER for the current value and for
 * "getscenes"; JSON arrays then arrive through the static m_Handler as message 6, are merged into
 * the static m_dataSource, and the adapter is rebuilt from it. The list, adapter, data source and
 * id are static so the handler can reach them. Messages are ignored until onCreate has built the
 * adapter.
 */
package com.altadex.subview.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.SceneManagerData;
import com.altadex.common.commondefine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneManagerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{	
	/**
	 * Parent object id from the "curId" extra; every request this screen sends uses it, and it is
	 * passed on as "sceneId" when a scene is opened.
	 */
	private static String 				m_curId = null;
	private static ListView				m_list = null;
	private static SceneManagerAdapter	m_adapter = null;
	/**
	 * Scenes currently shown, as raw JSON entries each holding a "resp" object; onCreate resets it
	 * to empty, analysisRecievedData replaces or edits it, and the adapter rows are rebuilt from
	 * it.
	 */
	private static JSONArray			m_dataSource = null;
	
	public  static Handler	 			m_Handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 6:
					recvDescriptionMessage(msg);
					break;
				case 7:
					recvPopupMessage(msg);
					break;
				default:
					break;
			}
		}
	};
	
	private boolean m_isDeleting = false;
	/**
	 * Does nothing until onCreate has built the adapter. If a JSONException leaves the adapter
	 * with a different count from m_dataSource, the whole scene list is asked for again.
	 */
	private static void recvDescriptionMessage(Message msg)
	{
		if (msg.obj != null && m_adapter != null) 
		{
			try {
				analysisRecievedData((JSONArray) msg.obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (m_dataSource.length() != m_adapter.getCount()) {
				commondefine.JSONPARSER.sendChangeRequestWithString(1, "getscenes", m_curId, "0");
			}
		}
	}
	
	/**
	 * Rebuilds all adapter rows from m_dataSource and redraws; a JSONException part way leaves
	 * only the rows added before it, yet the list is still redrawn.
	 */
	private static void refreshLisView()
	{
		try {
			configureSceneManagerData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		m_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps, in order, the entries whose "resp"."#" is 4; entries without "resp" or "#" are
	 * dropped, and a "#" that cannot be read as an int throws out of the method.
	 */
	private static JSONArray getSceneObjects(JSONArray data) throws JSONException
	{
		JSONArray result = new JSONArray();
		
		for (int i = 0; i < data.length(); i++)
		{
			JSONObject dic = data.getJSONObject(i);
			if (dic.has("resp")) {
				JSONObject val = dic.getJSONObject("resp");
				if (val.has("#")) {
					int number = val.getInt("#");
					if (number == 4) result.put(dic);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Counterpart of getSceneObjects for entries that have "resp"."#": keeps those whose number is
	 * not 4, so an entry lacking either key is in neither result.
	 */
	private static JSONArray getChangedSceneObjects(JSONArray data) throws JSONException
	{
		JSONArray result = new JSONArray();
		
		for (int i = 0; i < data.length(); i++)
		{
			JSONObject dic = data.getJSONObject(i);
			if (dic.has("resp")) {
				JSONObject val = dic.getJSONObject("resp");
				if (val.has("#")) {
					int number = val.getInt("#");
					if (number != 4) result.put(dic);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Keeps the first entry of each group that JSONPARSER.containsObject finds already in the
	 * result, preserving order.
	 */
	private static JSONArray getUnRepeatedAry(JSONArray allary) throws JSONException
	{
		JSONArray result = new JSONArray();
		
		for (int i = 0; i < allary.length(); i++) 
		{
			JSONObject item = allary.getJSONObject(i);
			if (!commondefine.JSONPARSER.containsObject(result, item)) {
				result.put(item);
			}
		}
		
		return result;
	}
	
	/**
	 * Each entry becomes one row; the name defaults to "No Name", and id and data stay as the new
	 * SceneManagerData leaves them when "resp" lacks them.
	 */
	private static void configureSceneManagerData() throws JSONException 
	{
		m_adapter.clear();
		for (int i = 0; i < m_dataSource.length(); i++)
		{
			SceneManagerData item = new SceneManagerData();
			
			JSONObject obj = m_dataSource.getJSONObject(i);
			
			/*Register default name*/
			item.name = "No Name";
			if (obj.has("resp")) 
			{
				JSONObject resdic = obj.getJSONObject("resp");
				if (resdic.has("name")) item.name = resdic.getString("name");
				if (resdic.has("id")) item.id = resdic.getString("id");
				if (resdic.has("data")) item.data = resdic.getString("data");
			}
			
			/* set icon photo*/
			item.image = ControlsList.objImgList().getInt("fox.scene");
			// An image id of 0 is replaced by R.drawable.other so every row gets a drawable.
			if (item.image == 0) item.image = R.drawable.other;
			
			m_adapter.add(item);
		}
	}
	
	/**
	 * Entries with "#" 4 are a full snapshot: when any are present they replace m_dataSource once
	 * repeats are removed. Entries with any other "#" are edits matched by "resp"."id": 1 appends,
	 * 2 removes, 3 replaces in place, other numbers are ignored. For example
	 * [{"resp":{"#":4,"id":"a"}},{"resp":{"#":3,"id":"a","name":"x"}}] first sets the list to the
	 * "a" entry, then swaps it for the "#" 3 entry, so the row shows "x".
	 */
	private static void analysisRecievedData(JSONArray dif_array) throws JSONException
	{
		/* Number == 4, ScenesRemainedInForce; Number != 4, ScenesBeingChanged*/
		JSONArray sceneObjects = getSceneObjects(dif_array);
		// With no "#" 4 entries the previous list is kept, so a message of edits only changes the
		// existing list.
		if (sceneObjects.length() > 0) m_dataSource = getUnRepeatedAry(sceneObjects);
		
		JSONArray chenScenesObj = getChangedSceneObjects(dif_array);
		// Any edit also triggers a new description request through JSONPARSER before the edits are
		// applied.
		if (chenScenesObj.length() > 0)
		{
			/* Request the descriptions again */
			commondefine.JSONPARSER.performGetDescription();
			
			/* This data is changed objects */
			try
			{
				// A JSONException inside this loop stops the remaining edits but is caught here,
				// so refreshLisView below still runs with the edits made so far.
				for (int i = 0; i < chenScenesObj.length(); i++) 
				{
					/* get id of the changed scene */
					JSONObject chenChannelObj = chenScenesObj.getJSONObject(i);
					String sceneId = null;
					if (chenChannelObj.has("resp")) {
						JSONObject respObj = chenChannelObj.getJSONObject("resp");
						if (respObj.has("id")) sceneId = respObj.getString("id");
					}
					
					/* This is the number for kind of change. If 1 == add action; If 2 == del action; If 3 == modify action */
					int changeId = 0;
					if (chenChannelObj.has("resp")) {
						JSONObject respObj = chenChannelObj.getJSONObject("resp");
						if (respObj.has("#")) changeId = respObj.getInt("#");
					}
					
					// Added entries are appended as they are, with no check against ids already
					// listed.
					if (changeId == 1) m_dataSource.put(chenChannelObj); // added action
					else
					{
						for (int j = 0; j < m_dataSource.length(); j++) 
						{
							JSONObject curChannObj = m_dataSource.getJSONObject(j);
							/* get sceneId of sceneObj */
							String tempSceneId = null;
							if (curChannObj.has("resp")) {
								JSONObject respObj = curChannObj.getJSONObject("resp");
								if (respObj.has("id")) tempSceneId = respObj.getString("id");
							}
							// A null id matches nothing, so an edit without "resp"."id" changes no
							// row.
							if ((sceneId != null) && sceneId.equals(tempSceneId))
							{
								switch (changeId) 
								{
									case 2:
										/* Need to remove this scene */
										JSONObject removeObj = m_dataSource.getJSONObject(j);
										// RemoveJSONArray returns the array used from then on, so
										// m_dataSource is reassigned rather than edited, and the
										// loop carries on over the new array.
										m_dataSource = commondefine.JSONPARSER.RemoveJSONArray(m_dataSource, removeObj);
										break;
									// put(j, ...) overwrites the entry at the matched position, so
									// the row keeps its place.
									case 3:
										/* Replace this scene */
										m_dataSource.put(j, chenChannelObj);
										break;
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Runs after every message parsed this far, even with no snapshot or edits, so the rows
		// follow m_dataSource.
		refreshLisView();
	}
	
	private static void recvPopupMessage(Message msg)
	{
		MessagesData pm_data = (MessagesData) msg.obj;
		
		/*Show popupmessage*/
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, pm_data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		/*This method is remove title bar*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.scenemanagerlayout);
		
		Intent intent = getIntent();
		m_curId = intent.getStringExtra("curId");
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		
		TextView viewTitle = (TextView) findViewById(R.id.id_title);
		viewTitle.setText(title);
		viewTitle.setTypeface(commondefine.tf);
		
		/*List*/
		ArrayList<SceneManagerData> data_list = new ArrayList<SceneManagerData>();	
		// Each new instance starts from an empty list; data arrives only through later handler
		// messages.
		m_dataSource = new JSONArray();
		//bind list with modified data_list
		m_adapter = new SceneManagerAdapter(this, R.layout.scenemanager_list_item, data_list);
		m_list = (ListView) findViewById(R.id.id_list);
		m_list.setAdapter(m_adapter);
		
		/*Set the listener when any item of list is clicked.*/
		m_list.setOnItemClickListener(this);
		
		Button btn = (Button) findViewById(R.id.id_back);
		btn.setText(back);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);
		
		/*Add button*/
		ImageView btnAdd = (ImageView) findViewById(R.id.id_image_add);
		btnAdd.setOnClickListener(this);
		
		/*context mean to prompt menu*/
		registerForContextMenu(m_list);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.id_back:
				finish();
				break;
			case R.id.id_image_add:
			{
				/*Show AlertDialog*/
				LayoutInflater li = LayoutInflater.from(v.getContext());
				View promptsView = li.inflate(R.layout.channelsettinglayout, null);
	 
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
				
				TextView titleTextView = new TextView(this);
				titleTextView.setTypeface(commondefine.tf);
				titleTextView.setText(getResources().getString(R.string.addscene));
				titleTextView.setPadding(10, 10, 10, 10);
				titleTextView.setGravity(Gravity.CENTER);
				titleTextView.setTextSize(23);
				
				alertDialog.setCustomTitle(titleTextView);
				alertDialog.setMessage(getResources().getString(R.string.enterscenename));
				alertDialog.setView(promptsView);
	 
				final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
				
				/*Input only 1 row*/
				userInput.setInputType(InputType.TYPE_CLASS_TEXT);
				
				alertDialog.setNeutralButton(getResources().getString(R.string.cancel), null);
				alertDialog.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						try {
							String inputtedStr = userInput.getText().toString();
							// Empty names are not sent; anything else is URL-encoded as UTF-8
							// before going out with "newscene", so "My scene" becomes "My+scene".
							if (!inputtedStr.isEmpty()) {
									commondefine.JSONPARSER.sendChangeRequestWithString(0, "newscene", m_curId, URLEncoder.encode(inputtedStr,"UTF-8"));
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
				alertDialog.show();
			}
			break;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.scheduler_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean ret = true;
		
		/* Get current data from list */
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row under the long-pressed item, taken from the adapter by the position the context
		// menu reports.
		SceneManagerData curData = m_adapter.getItem(info.position);
		
		switch(item.getItemId()) 
		{
			// Deletion only sends "delscene" with the row's id; the list itself changes only when
			// a later message reaches the handler.
			case R.id.delete:
			{
				/*send socket message*/
				commondefine.JSONPARSER.sendChangeRequestWithString(0, "delscene", m_curId, curData.id);
				
				ret = super.onContextItemSelected(item);
			}
			break;
			
			default:
				ret = super.onContextItemSelected(item);
      		break;
    }
        
    return ret;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) 
	{
		Intent intent = new Intent(this, SceneModifyActivity.class);
		
		SceneManagerData curData = m_adapter.getItem(pos);
		// respId is the chosen scene's own id, while sceneId is the parent id this screen was
		// opened with.
		intent.putExtra("respId", curData.id);
		intent.putExtra("sceneId", m_curId);
		intent.putExtra("data", curData.data);
		intent.putExtra("name", curData.name);
		
		startActivity(intent);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
		
		/*Get all objects from server*/
		ArrayList<String> allIds = new ArrayList<String>();
		allIds.add(m_curId);
		
		// Sets the ids JSonParser tracks to just this parent before asking for its current value,
		// then asks for the full scene list, so each return to the screen refreshes it.
		JSonParser.m_currentObjectIds = allIds;
		commondefine.JSONPARSER.getCurrentValue(allIds);
		
		commondefine.JSONPARSER.sendChangeRequestWithString(1, "getscenes", m_curId, "0");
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
		// Only the instance that owns the current list clears the statics, so a newer instance's
		// list and adapter survive an older one's destroy; m_dataSource and m_curId are left as
		// they are.
		if (m_list != null && m_list.getContext() == this) {
			m_list = null;
			m_adapter = null;
		}
	}
}
