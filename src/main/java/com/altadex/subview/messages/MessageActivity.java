/*
 * Lists the messages held by the parser's MessageProcessing object and lets the user open,
 * acknowledge or delete them. Message rows are rebuilt from the JSON array m_dataSource whenever
 * the static Handler receives what==5, and once in onCreate for the data already present. Tapping
 * a row that needs acknowledgement clears its flag locally and sends an "ackmsg" request before
 * opening MessageDetailActivity with the message text. Deleting from the context menu removes the
 * row from the adapter and the same index from m_dataSource, then sends "delmsg"; onPause hands
 * the processing object back to the parser.
 */
package com.altadex.subview.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.MessageProcessing;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Static so the static Handler can rebuild the list; set in onCreate.
	 */
	private static Button m_backBtn						= null;
	private static ListView m_list						= null;
	private static MessagesAdapter m_adapter			= null;
	private static MessageProcessing m_msgProcessing	= null;
		
	private String m_curId								= null;
	
	/**
	 * Code 5 means the message structure changed and the list is rebuilt; code 7 shows a popup.
	 */
	private boolean m_isDeleting						= false;
	
	public static Handler 		m_Handler 					= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5:
					recvStructureMessage();					
					break;
				case 7:
					recvPopupMessage(msg);
					break; 
				default:
					break;					
			}
		}
	};
	
	private static void recvPopupMessage(Message msg) {
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);		
	}
	
	/**
	 * Does nothing until the parser has a data source; the adapter is refreshed only after every
	 * row is rebuilt.
	 */
	private static void recvStructureMessage() {
		if (m_msgProcessing.m_dataSource != null) {
			configureMessagesData();		
			m_adapter.notifyDataSetChanged();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private static void configureMessagesData() {
		try {
			m_adapter.clear();
			
			for (int i = 0; i < m_msgProcessing.m_dataSource.length(); i ++) {
				MessagesData data = new MessagesData();
				JSONObject object = m_msgProcessing.m_dataSource.getJSONObject(i);
				
				if (object.has("ts")) {
					double ts = Double.parseDouble(object.getString("ts"));
					Calendar calendar = Calendar.getInstance();
					TimeZone tz = TimeZone.getDefault();
					calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));	
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// ts is read as milliseconds since the epoch and formatted in the device's
					// default zone; e.g. "0" gives 1970-01-01 00:00:00 in UTC.
					Date messageDate = new Date((long) ts);
					data.date =  sdf.format(messageDate);
				}
				data.bNeedack = false;				
				// Acknowledgement is needed only when needack is exactly 1; a missing or
				// non-integer value leaves it false.
				if (object.has("needack") && object.optInt("needack") == 1) {
					data.bNeedack = true;
				}
				if (object.has("#")){
					data.name = object.getString("#");
				}				
				// Severities 1 to 4 map to info, warning, error and alarm icons; any other value,
				// including a non-integer read as 0, shows the fatal icon. With no severity key,
				// accessoryType keeps its default.
				if (object.has("severity")) {
					int type = object.optInt("severity");
					 switch (type) {
				        case 1:
				        	data.accessoryType = R.drawable.info;
				        	break;
				        case 2:
				        	data.accessoryType = R.drawable.warning;
				        	break;
				        case 3:
				        	data.accessoryType = R.drawable.error;
				            break;
				        case 4:
				        	data.accessoryType = R.drawable.alarm;
				        	break;
				        default:
				        	data.accessoryType = R.drawable.fatal;			            
				    }
				}
				if (object.has("id")) {
					data.Id = object.getString("id");
				}
				m_adapter.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagelayout);
		
		Intent it = getIntent();
		it.getStringExtra("back");
		m_curId = it.getStringExtra("curId");
		if (commondefine.debug) {
			Log.d("MESSAGES", m_curId);
		}
		// Must be set, with the adapter, before recvStructureMessage runs below, since that method
		// uses both without checks.
		m_msgProcessing = commondefine.JSONPARSER.getMessageProcessing();
		
		m_backBtn = (Button)findViewById(R.id.id_back);
		m_backBtn.setOnClickListener(this);
		m_backBtn.setText("< ");
		m_backBtn.setTypeface(commondefine.tf);
		
		TextView tv = (TextView)findViewById(R.id.id_title);
		tv.setTypeface(commondefine.tf);
		
		ArrayList<MessagesData> data_list = new ArrayList<MessagesData>();
		m_adapter = new MessagesAdapter(this, R.layout.message_list_item, data_list);
		m_list = (ListView)findViewById(R.id.id_list);
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(this);
		registerForContextMenu(m_list);
		
		MessageActivity.recvStructureMessage();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.id_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessagesData data = m_adapter.getItem(position);
		// Only the first tap on an unacknowledged message sends "ackmsg"; the flag is cleared
		// locally at once so the row shows the confirmed icon.
		if (data.bNeedack == true) {
			data.bNeedack = false;
			m_adapter.notifyDataSetChanged();
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "ackmsg", m_curId, data.Id);
		}
		
		Intent itNavi = new Intent(this, MessageDetailActivity.class);
		itNavi.putExtra("detail", data.name);	
		startActivity(itNavi);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.scheduler_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		MessagesData selecteditem = m_adapter.getItem(info.position);
		
		boolean ret = false;
		
		switch (item.getItemId()) {			
		case R.id.delete:
			try {
				// The adapter row and the data source entry are removed at the same position,
				// which stays valid because the rows were built in array order. Any exception in
				// these steps is only printed.
				m_adapter.remove(selecteditem);
				m_adapter.notifyDataSetChanged();				
				m_msgProcessing.m_dataSource.remove(info.position);		
				// The server delete is sent only when an id was passed in, and only after the local
				// removal: the server's remove reply would otherwise shift the positions first.
				if (m_curId != null) {					
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "delmsg", m_curId, selecteditem.Id);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
			ret = super.onContextItemSelected(item);
			break;
		default:
			ret = super.onContextItemSelected(item);
		}
		
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
	}
	
	@Override
	public void onPause() {
		super.onPause();	
		commondefine.CURRENT_ACTIVITY = null;
		
		// Puts the processing object, with local deletions applied, back on the parser for later
		// screens.
		commondefine.JSONPARSER.m_msgProcessing = m_msgProcessing;
    }
}
