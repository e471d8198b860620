/*
 * Shows a five-row summary of the shared schedule entry's date limits: days, weekdays, months,
 * years and calendar. Tapping a row opens the matching editor. The rows are rebuilt in onResume
 * rather than onCreate, so edits made in a child screen show on return. The back button only
 * finishes this screen; nothing is written to the entry here.
 */
package com.altadex.subview.schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.DateControlData;
import com.altadex.common.MessagesData;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateControlActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Always this activity; it is passed to the entry's string formatters.
	 */
	private Context m_context;
	private static ListView m_list = null;
	private static DateControlAdapter m_adapter = null;
	/**
	 * Five JSONObjects with keys name (the label) and data (the formatted value), in fixed order;
	 * onItemClick depends on this order.
	 */
	private static JSONArray m_dataSource = null;
	private ScheduleEntry m_schEntry = null;
	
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
	 * Must run after setDataSource, which onResume calls first. A JSONException is printed, and
	 * the redraw still happens.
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
		// Clearing first keeps rows from doubling, since onResume refreshes on every return.
		m_adapter.clear();
		for(int i = 0; i < m_dataSource.length(); i++)
		{
			DateControlData data = new DateControlData();
			JSONObject object = m_dataSource.getJSONObject(i);
			data.name = object.getString("name");
			data.data = object.getString("data");
			m_adapter.add(data);
		}
	}
	private static void recvPopupMessage(Message msg)
	{
		// The popup is shown on CURRENT_ACTIVITY, which is null while no screen is resumed.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.datecontrollayout);
		m_context = this;
		m_schEntry = commondefine.SCHENTRY;
		
		ArrayList<DateControlData> data_list = new ArrayList<DateControlData>();
		m_adapter = new DateControlAdapter(this, R.layout.datecontrol_list_item, data_list);
	
		TextView textview = (TextView)(this.findViewById(R.id.id_title));
		textview.setTypeface(commondefine.tf);

		m_list = (ListView)(this.findViewById(R.id.id_list));
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(this);
		
		Button button = (Button)(this.findViewById(R.id.id_back));
		button.setText("<");
		button.setOnClickListener(this);
		// The data source is not built here; onResume, which always follows onCreate, does it.
		button.setTypeface(commondefine.tf);
	}
	
	private void setDataSource()
	{
		// A fresh array on each call drops the previous rows.
		m_dataSource = new JSONArray();
		try {
			// days
			JSONObject object1 = new JSONObject();
			object1.put("name", this.getResources().getString(R.string.days));
			object1.put("data", m_schEntry.getDaysAsString(m_context));
			m_dataSource.put(object1);
			
			// weekday
			object1 = new JSONObject();
			object1.put("name", this.getResources().getString(R.string.dayofweek));
			// The entry's weekday string goes through the static ScheduleEntry.getWeekdaysAsString
			// before display.
			object1.put("data", ScheduleEntry.getWeekdaysAsString(m_schEntry.getWeekdaysAsString(m_context), m_context));
			m_dataSource.put(object1);
			
			// months
			object1 = new JSONObject();
			object1.put("name", this.getResources().getString(R.string.months));
			object1.put("data", m_schEntry.getMonthsAsString(m_context));
			m_dataSource.put(object1);
			
			// years
			object1 = new JSONObject();
			object1.put("name", this.getResources().getString(R.string.years));
			object1.put("data", m_schEntry.getYearsAsString(m_context));
			m_dataSource.put(object1);
			
			// calendar
			object1 = new JSONObject();
			object1.put("name", this.getResources().getString(R.string.calendar));
			object1.put("data", m_schEntry.getCalendarNameString(m_context));
			m_dataSource.put(object1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.id_back:
			finish();
			break;
	
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// the fifth row is the calendar entry
		if(position != 4)
		{
			Intent intent = new Intent(this, DateDetailActivity.class);
			intent.putExtra("kind", position);
			startActivity(intent);
		}
		else
		{
			// No extra is passed; CalendarActivity reads the same shared entry.
			Intent intent = new Intent(this, CalendarActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
		
		// Rebuilding here picks up changes that DateDetailActivity or CalendarActivity made to the
		// entry.
		setDataSource();
		refreshLisView();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
	}
}
