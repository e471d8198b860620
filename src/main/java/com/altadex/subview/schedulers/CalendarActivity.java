/*
 * Lets the user pick at most one calendar for the shared schedule entry, and choose whether it
 * runs on that calendar's days or not. onCreate builds the adapter and views. setDataSource then
 * copies the parser's calendar map into m_dataSource, and refreshLisView rebuilds the adapter rows
 * from it. Taps change only m_dataSource, the local option field and the adapter. saveChangedData
 * writes them into commondefine.SCHENTRY only when the back button is pressed.
 */
package com.altadex.subview.schedulers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.CalendarData;
import com.altadex.common.MessagesData;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.commondefine;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Static so the static refresh helpers can reach the list, adapter and rows without an
	 * instance; each onCreate replaces them.
	 */
	private static ListView m_list = null;
	private static CalendarAdapter m_adapter = null;
	/**
	 * One JSONObject per calendar with keys data (the name), id (its key in the calendar map) and
	 * flag (selected).
	 */
	private static JSONArray m_dataSource = null;
	private ScheduleEntry m_schEntry = null;
	/**
	 * Working copy of the entry's option; the entry itself changes only in saveChangedData.
	 */
	private boolean m_executeOnDaysInCal = false;
	private ImageView m_executeImage = null;
	private ImageView m_dontExecuteImage = null;
	
	/**
	 * Passes messages whose what is 7 to recvPopupMessage and ignores every other code.
	 */
	public static Handler m_Handler = new Handler()
	{
		public void handleMessage(Message msg)
        {
        	switch(msg.what)
        	{
        	// popup message
        	case 7:
        		recvPopupMessage(msg);
        		break;
        		
        	default:
        		break;
        	}
        }
	};
	
	/**
	 * Requires m_adapter and m_dataSource to be set. A JSONException is printed, and the list
	 * still redraws with whatever rows were added before it.
	 */
	private static void refreshLisView()
	{
		try {
			configureDateControlData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_adapter.notifyDataSetChanged();
	}
	private static void configureDateControlData() throws JSONException
	{
		// Clearing first keeps rows from doubling on every refresh.
		m_adapter.clear();
		for(int i = 0; i < m_dataSource.length(); i++)
		{
			CalendarData data = new CalendarData();
			JSONObject object = m_dataSource.getJSONObject(i);
			data.flag = object.getBoolean("flag");
			data.data = object.getString("data");
			m_adapter.add(data);
		}
	}
	private static void recvPopupMessage(Message msg)
	{
		// Uses CURRENT_ACTIVITY, which onPause sets to null, so the popup host is whichever screen
		// is currently resumed.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendarlayout);
		m_schEntry = commondefine.SCHENTRY;
		
		ArrayList<CalendarData> data_list = new ArrayList<CalendarData>();
		// The adapter must exist before setDataSource, which writes the option flag into it.
		m_adapter = new CalendarAdapter(this, R.layout.calendar_list_item, data_list);
	
		TextView textview = (TextView)(this.findViewById(R.id.id_title));
		textview.setTypeface(commondefine.tf);

		m_list = (ListView)(this.findViewById(R.id.id_list));
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(this);
		
		Button button = (Button)(this.findViewById(R.id.id_back));
		button.setText("<");
		button.setOnClickListener(this);
		button.setTypeface(commondefine.tf);
		
		m_executeImage = (ImageView)(this.findViewById(R.id.id_execute));
		m_executeImage.setOnClickListener(this);
		
		m_dontExecuteImage = (ImageView)(this.findViewById(R.id.id_dontexecute));
		m_dontExecuteImage.setOnClickListener(this);
		
		// setDataSource must run before refreshLisView, which reads m_dataSource.
		setDataSource();
		refreshLisView();
	}
	
	private void setDataSource()
	{
		try {
			m_dataSource = new JSONArray();
			m_executeOnDaysInCal = m_schEntry.getExecuteOnDaysInCal();
			m_adapter.m_executeOnDaysInCal = m_executeOnDaysInCal;
			// Needs both option images, so setDataSource must follow their lookup in onCreate.
			changeOptionImage();
			
			JSONObject Calendars = commondefine.JSONPARSER.getCalendar();
			
			Iterator<String> ids = Calendars.keys();
			while(ids.hasNext())
			{
				String id = ids.next();
				JSONObject object = new JSONObject();
				object.put("data", Calendars.get(id));
				object.put("id", id);
				
				// Matches by name, not id. A null entry name makes equals return false, so no row
				// is flagged; two calendars sharing the name would both be flagged.
				if(Calendars.getString(id).equals(m_schEntry.getCalendarNode().name))
				{
					object.put("flag", true);
				}
				else
				{
					object.put("flag", false);
				}
				
				m_dataSource.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The two images act as a radio pair: exactly one shows the selected drawable.
	 */
	private void changeOptionImage()
	{
		if(m_executeOnDaysInCal == true)
		{
			m_executeImage.setBackgroundResource(R.drawable.optionselected);
			m_dontExecuteImage.setBackgroundResource(R.drawable.optiondeselected);
		}
		else
		{
			m_executeImage.setBackgroundResource(R.drawable.optiondeselected);
			m_dontExecuteImage.setBackgroundResource(R.drawable.optionselected);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.id_back:
			// Only the back button commits changes, and saving must come before finish.
			saveChangedData();
			finish();
			break;
			
		case R.id.id_execute:
			// Refreshing relabels every row, since the adapter prefixes names differently per
			// option.
			m_executeOnDaysInCal = true;
			m_adapter.m_executeOnDaysInCal = m_executeOnDaysInCal;
			changeOptionImage();
			refreshLisView();
			break;
			
		case R.id.id_dontexecute:
			m_executeOnDaysInCal = false;
			m_adapter.m_executeOnDaysInCal = m_executeOnDaysInCal;
			changeOptionImage();
			refreshLisView();
			break;
			
		default:
			break;
		}
	}
	
	private void saveChangedData()
	{
		try {
			int i = 0;
			for(i = 0; i < m_dataSource.length() && m_dataSource.getJSONObject(i).getBoolean("flag"); i++)
			{
			}
			
			// Clears the node and then copies the flagged row; for example, rows [A false, B true]
			// store B's name and id, while no flagged row leaves both null.
			m_schEntry.setExecuteOnDaysInCal(m_executeOnDaysInCal);
			m_schEntry.getCalendarNode().name = null;
			m_schEntry.getCalendarNode().id = null;
			for(i = 0; i < m_dataSource.length(); i++)
			{
				JSONObject object = m_dataSource.getJSONObject(i);
				if(object.getBoolean("flag"))
				{
					m_schEntry.getCalendarNode().name = object.getString("data");
					m_schEntry.getCalendarNode().id = object.getString("id");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try {
			JSONObject object = m_dataSource.getJSONObject(position);
			// Tapping the selected row deselects it, so choosing no calendar is allowed.
			object.put("flag", !object.getBoolean("flag"));
			
			// only one calendar can be selected at a time
			if(object.getBoolean("flag"))
			{
				// Clears every other flagged row; for example, with A selected, tapping B leaves
				// only B flagged.
				for(int i = 0; i < m_dataSource.length(); i++)
				{
					JSONObject object2 = m_dataSource.getJSONObject(i);
					if(object2.getBoolean("flag"))
					{
						if(i != position)
						{
							object2.put("flag", false);
							m_dataSource.put(i, object2);
						}
					}
				}
			}
			refreshLisView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Marks this screen as the popup host while it is in the foreground.
		commondefine.CURRENT_ACTIVITY = this;
	}
	@Override
	public void onPause()
	{
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}
}
