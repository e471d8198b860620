/*
 * Lists the schedule entries of one object, named by the curId extra, and lets the user add,
 * delete or open them. The list is never edited locally: onResume asks JSONPARSER for the current
 * value and sends a req request, and messages with what 6 deliver a JSONArray of responses to the
 * static m_Handler. analysisRecievedData merges them into the static m_dataSource, where a
 * response with "#" 4 replaces the whole list and others add, remove or replace entries by id, and
 * refreshLisView then rebuilds the adapter. The add and delete actions only send requests, and
 * their results come back through the same handler path.
 */
package com.altadex.subview.schedulers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.SchedulerData;
import com.altadex.common.commondefine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulerActivity extends Activity implements View.OnClickListener, ListView.OnItemClickListener{

	private String m_title = null;
	/**
	 * Static so the static handler methods can send follow-up requests for the object on screen.
	 */
	private static String m_curId = null;
	private static ListView m_list = null;
	private static SchedulerAdapter m_adapter = null;
	/**
	 * Raw entry objects in display order; the adapter is rebuilt from this array, so an array
	 * index equals an adapter position.
	 */
	private static JSONArray m_dataSource = new JSONArray();
	
	
	public static Handler m_Handler = new Handler(){

		public void handleMessage(Message msg){
			switch(msg.what){
			case 6:
				recvDescriptionMessage(msg);

				break;
			case 7:
				recvPopupMessage(msg);

				break;
			}
		}
	};
	
	/**
	 * A null obj is ignored. After the merge, the adapter count differs from m_dataSource only
	 * when configureSchedulerData stopped on a JSONException, and the full list is then requested
	 * again.
	 */
	private static void recvDescriptionMessage(Message msg){
		
		if(msg.obj != null){
			
			try {
				analysisRecievedData((JSONArray)msg.obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(m_adapter != null && m_dataSource.length() != m_adapter.getCount()){
				commondefine.JSONPARSER.sendChangeRequestWithString(1, "req", m_curId, "0");
			}
		}
	}
	
	/**
	 * Returns early once onDestroy has cleared the static adapter, so late responses only update
	 * m_dataSource.
	 */
	private static void refreshLisView(){
		
		if(m_adapter == null) return;
		
		try {
			configureSchedulerData();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Fetched in onCreate and shared with SchedulerAdapter's static field and, as a string, with
	 * TimeDurationActivity.
	 */
	private static JSONObject m_calendar = null;

	// responses with "#" == 4 carry the full list
	private static JSONArray getSchedulerObjects(JSONArray array) throws JSONException{
			
		// Only each element's resp object is kept; elements without resp, without "#", or with a
		// "#" other than 4 are skipped, and getInt throws if "#" is not a number.
		JSONArray ret = new JSONArray();
		
		JSONObject json_obj = null;
		JSONObject resp = null;
		
		for(int i =0 ; i < array.length() ; i ++ ){
			
			 json_obj = array.getJSONObject(i);
			 
			 if(json_obj.has("resp") == true){
				 resp = json_obj.getJSONObject("resp");
				 if(resp.has("#") == true && resp.getInt("#") == 4){
					 ret.put(resp);
				 }
			 }
		}
		
		return ret;
	}
	
	/**
	 * Entries with "#" other than 4 are changes: 1 add, 2 remove, 3 replace. Responses without "#"
	 * are skipped here and by getSchedulerObjects.
	 */
	private static JSONArray getChangedSchedulerObjects(JSONArray array) throws JSONException{
			
		JSONArray ret = new JSONArray();
		
		JSONObject json_obj = null;
		JSONObject resp = null;
		
		for(int i =0 ; i < array.length() ; i ++ ){
			
			 json_obj = array.getJSONObject(i);
			 
			 if(json_obj.has("resp") == true){
				 resp = json_obj.getJSONObject("resp");
				 if(resp.has("#") == true && resp.getInt("#") != 4){
					 ret.put(resp);
				 }
			 }
		}
		
		return ret;
	}

	/**
	 * Keeps the first occurrence of each object, drops later ones that containsObject reports as
	 * already present, and preserves order.
	 */
	private static JSONArray getUnRepeatedAry(JSONArray array) throws JSONException{
		
		JSONArray ret = new JSONArray();
		
		JSONObject json_obj = null;
		for(int i =0 ; i < array.length() ; i ++ ){
			
			 json_obj = array.getJSONObject(i);

			 if(commondefine.JSONPARSER.containsObject(ret, json_obj) == false){
				 ret.put(json_obj);
			 }
		}
		
		return ret;
	}


	/**
	 * A missing id becomes 0 and missing cron, cal or dur fields stay at SchedulerData's defaults;
	 * a dur that is not a number throws and stops the rebuild partway.
	 */
	private static void configureSchedulerData() throws JSONException{
		
		m_adapter.clear();
		
		SchedulerData data = null;
		JSONObject json_obj = null;
		
		for(int i = 0 ; i < m_dataSource.length() ; i ++){
			data = new SchedulerData();
			json_obj = m_dataSource.getJSONObject(i);
			data.id = 0;
			if(json_obj.has("id") == true){
				data.id = json_obj.getInt("id");
			}
			if(json_obj.has("cron") == true){
				data.cron = json_obj.getString("cron");
			}
			
			if(json_obj.has("cal") == true){
				
				data.cal = json_obj.getString("cal");
				
			}
			if(json_obj.has("dur") == true){
				data.duration = json_obj.getLong("dur");
			}
			
			m_adapter.add(data);
		}
	}

	/**
	 * A full list in this batch is installed first, then the batch's changes are applied on top of
	 * it; a batch without a "#" 4 response keeps the previous list.
	 */
	private static void analysisRecievedData(JSONArray array) throws JSONException{
		
		JSONArray schObjects = getSchedulerObjects(array);

		if(schObjects.length() > 0){
			m_dataSource = getUnRepeatedAry(schObjects);
		}
		
		schObjects = getChangedSchedulerObjects(array);
		
		if(schObjects.length() > 0){
			
			try{
				JSONObject json_obj = null;

						
				for(int i = 0 ; i < schObjects.length() ; i ++){
					
					json_obj = schObjects.getJSONObject(i);
					
					String id = null;
					if(json_obj.has("id")){
						id = json_obj.getString("id");
					}
					
					int flag = 0;
					
					if(json_obj.has("#")){
						flag = json_obj.getInt("#");
					}
					
					// An add is appended as it is, without looking at existing ids.
					if(flag == 1){//add
						m_dataSource.put(json_obj);
						
						continue;
					}
					
					for(int k= 0 ; k < m_dataSource.length() ; k ++){
				
						JSONObject da_obj = m_dataSource.getJSONObject(k);
					
						String tmpId = null;
						if(da_obj.has("id")){
							tmpId = da_obj.getString("id");
						}
						
						// Ids are compared as strings; a change without an id matches no entry and
						// has no effect.
						if(id == null || id.equals(tmpId) == false) continue;
					
						switch(flag){
						case 2://remove
							JSONObject roomobj = m_dataSource.getJSONObject(k);
							m_dataSource = JSonParser.RemoveJSONArray(m_dataSource, roomobj);
							break;
						case 3://replace
							// The change object itself, still carrying its "#" key, takes the old
							// entry's place.
							m_dataSource.put(k, json_obj);
							break;
						default:
							break;
						}
					}
				}
			
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		refreshLisView();
	}
		
	private static void recvPopupMessage(Message msg){
		MessagesData messageData = (MessagesData)msg.obj;
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, messageData);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedulerlayout);
		
		Intent intent = getIntent();
		m_curId = intent.getStringExtra("curId");
		m_title = intent.getStringExtra("title");

		String back = intent.getStringExtra("back");
		
		TextView title = (TextView)findViewById(R.id.id_title);
		title.setText(m_title);
		title.setTypeface(commondefine.tf);
		
		ArrayList<SchedulerData> data_list = new ArrayList<SchedulerData>();
		m_dataSource = new JSONArray();

		m_adapter = new SchedulerAdapter(this, R.layout.schduler_list_item,
				data_list);
		m_list = (ListView) findViewById(R.id.id_list);
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(this);
		Button button = (Button) findViewById(R.id.id_back);
		button.setText(back);
		button.setOnClickListener(this);
		button.setTypeface(commondefine.tf);
		
		ImageView imageview = (ImageView)findViewById(R.id.id_image_add);
		imageview.setOnClickListener(this);
		
		m_calendar = commondefine.JSONPARSER.getCalendar();
		SchedulerAdapter.m_calendar = m_calendar;
		
		// Long-pressing a row opens scheduler_menu, handled in onContextItemSelected.
		registerForContextMenu(m_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.id_back:
			finish();
			break;
		case R.id.id_image_add:
			
			try {
				
				// URLEncoder turns spaces into + and ? into %3F, giving 0+0+12+*+*+%3F before it
				// is placed in the comma-separated value string.
				String temCron = URLEncoder.encode("0 0 12 * * ?", "UTF-8");
				String str = String.format("value=%s,subkeys=dur;cal,subvals=0;none", temCron);
				
				// Nothing is added locally; the new entry shows up only when a response reaches
				// m_Handler.
				commondefine.JSONPARSER.sendChangeRequestWithString(1, "add", m_curId, str);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the tapped entry's fields to TimeDurationActivity; the adapter item at position
	 * mirrors the m_dataSource entry at the same index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		SchedulerData schdulerData = m_adapter.getItem(position);

        Intent intent = new Intent(this, TimeDurationActivity.class);
        
        intent.putExtra("schedulerID", m_curId);
        intent.putExtra("back", m_title);
        intent.putExtra("id", schdulerData.id);
        intent.putExtra("cal", schdulerData.cal);
        intent.putExtra("cron", schdulerData.cron);
        intent.putExtra("duration", schdulerData.duration);
        intent.putExtra("calendar", m_calendar.toString());
		
        SchedulerAdapter.m_calendar = m_calendar;
            
        startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.scheduler_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

	  // Delete only sends a del request with the entry's id; the row disappears only through a
	  // later response. Both branches defer to super.
	  AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	  SchedulerData selecteditem = m_adapter.getItem(info.position);
	  
	  switch (item.getItemId()) {
	    case R.id.delete:
	    	
	    	commondefine.JSONPARSER.sendChangeRequestWithString(0, "del", m_curId, String.valueOf(selecteditem.id));
	    	
	      return super.onContextItemSelected(item);
	    default:
	      return super.onContextItemSelected(item);
	  }
	  
	}

	/**
	 * Each resume marks this object as current, asks for its value and sends a req request, so the
	 * list is fetched again whenever the screen returns, for example after TimeDurationActivity
	 * closes.
	 */
	@Override
	protected void onResume(){

		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
		
		
		ArrayList<String> ary = new ArrayList<String>();
		ary.add(m_curId);
		
		JSonParser.m_currentObjectIds = ary;
		
		commondefine.JSONPARSER.getCurrentValue(ary);
		
		commondefine.JSONPARSER.sendChangeRequestWithString(1, "req", m_curId, "0");
		
		m_adapter.notifyDataSetChanged();
	}

	public void onPause(){	
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}

	/**
	 * Clears the statics only while they still belong to this instance, so a newer instance
	 * created before this one is destroyed keeps its list and adapter.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(m_list != null && m_list.getContext() == this){
			m_list = null;
			m_adapter = null;
		}
	}

}
