package com.altadex.remotefox;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altadex.common.CalendarData;
import com.altadex.common.DateDetailData;
import com.altadex.common.SchedulerData;
import com.altadex.common.TimeDurationData;
import com.altadex.common.commondefine;
import com.altadex.subview.schedulers.CalendarAdapter;
import com.altadex.subview.schedulers.DateControlAdapter;
import com.altadex.subview.schedulers.DateDetailAdapter;
import com.altadex.subview.schedulers.SchedulerAdapter;
import com.altadex.subview.schedulers.TimeDurationAdapter;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every instance shares the same adapters, data sources and flipper.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{	
	private static TimeDurationAdapter timeDurationAdapter;
	private static SchedulerAdapter schedulerAdapter;
	private static DateDetailAdapter dateDetailAdapter;
	private static DateControlAdapter dateControlAdapter;
	private static CalendarAdapter calendarAdapter;
	
	private static JSONArray m_dataSourceScheduler      = null;
	private static JSONArray m_dataSource_TimeDuration  = null;
	private static JSONArray m_dataSourceCalendar       = null;
	private static JSONArray m_dataSourceDateDetail     = null;
	
	private static ListView m_list      = null;
	private static ViewFlipper vf       = null;
	private static Context m_context    = null;
	
	private static int VIEW_TIMEDURATION = 42;
	private static int VIEW_CALENDAR 	 = 44;
	private static int VIEW_DATEDETAIL   = 45;
	
	private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();
	private static boolean m_executeOnDaysInCal	= false;
	
	    
	private static void configureSchedulerData() throws JSONException
	{
		schedulerAdapter.clear();
		for(int i=0; i<m_dataSourceScheduler.length(); i++)
		{
			SchedulerData data = new SchedulerData();
			JSONObject object = m_dataSourceScheduler.getJSONObject(i);
			
			// A missing "id" leaves 0; other absent keys keep SchedulerData's defaults.
			data.id			= 0;
			
			if(object.has("id"))
				data.id	= object.getInt("id");
			if(object.has("cron"))
				data.cron	= object.getString("cron");
			if(object.has("cal"))
				data.cal	= object.getString("cal");
			if(object.has("dur"))
				data.duration	= object.getLong("dur");
			
			schedulerAdapter.add(data);
		}
	}
	
	
	private static void refreshLisViewScheduler()
	{
		try
		{
			configureSchedulerData();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Notified even when parsing threw partway, so rows added before the failing entry stay
		// visible.
		schedulerAdapter.notifyDataSetChanged();
	}

	
	private static JSONArray getSceneObjectsScheduler(JSONArray data) throws JSONException
	{
		JSONArray result = new JSONArray();
		for(int i=0; i<data.length(); i++)
		{
			JSONObject dic = data.getJSONObject(i);
			if(dic.has("resp"))
			{
				JSONObject obj = dic.getJSONObject("resp");
				if(obj.has("#"))
				{
					// This filter keeps responses whose "#" equals 4.
					// getChangedSceneObjectsScheduler keeps those whose "#" differs from 4.
					// Entries lacking "resp" or "#" are dropped by both.
					if(obj.getInt("#") == 4)
					{
						result.put(obj);
					}
				}
			}
		}
		
		return result;
	}

	
	private static JSONArray getUnRepeatedAryScheduler(JSONArray data) throws JSONException
	{
		JSONArray result = new JSONArray();
		for(int i=0; i<data.length(); i++)
		{
			JSONObject dic = data.getJSONObject(i);
			// The first occurrence wins and order is preserved; equality is whatever
			// containsObject decides.
			if(!commondefine.JSONPARSER.containsObject(result, dic))
				result.put(dic);
		}
		return result;
	}
	
	
	private static JSONArray getChangedSceneObjectsScheduler(JSONArray data) throws JSONException
	{
		JSONArray result = new JSONArray();
		for(int i=0; i<data.length(); i++)
		{
			JSONObject dic = data.getJSONObject(i);
			if(dic.has("resp"))
			{
				JSONObject obj = dic.getJSONObject("resp");
				if(obj.has("#"))
				{
					if(obj.getInt("#") != 4)
					{
						result.put(obj);
					}
				}
			}
		}
		
		return result;
	}
	
	
	private static void loadValuesScheduler(Message msg)
	{
		if(msg.obj != null)
		{
			try
			{
				analysisRecievedDataScheduler((JSONArray)msg.obj);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// Runs even if the analysis threw. A length mismatch sends a change request for the
			// first current object id, so m_currentObjectIds must not be empty here.
			if(m_dataSourceScheduler.length() != schedulerAdapter.getCount())
			{
				commondefine.JSONPARSER.sendChangeRequestWithString(1, 
						"req", m_currentObjectIds.get(0), "0");
			}
		}
	}

    private static void loadViewDateControl()
	{
		try
		{
			View view = vf.getCurrentView();
			TextView title = (TextView)view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			
			// This local list shadows the static m_list field.
			ListView m_list = (ListView)view.findViewById(R.id.id_list);
			m_list.setAdapter(dateControlAdapter);
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Row 4 opens the calendar and every other row opens date detail for that row.
					// Each gets a fresh empty adapter before its page loads.
					if(position != 4)
					{
						ArrayList<DateDetailData> data_list = new ArrayList<DateDetailData>();
						dateDetailAdapter = new DateDetailAdapter(m_context, R.layout.datedetail_list_item, data_list);
				        
						// The child must be displayed before loadViewDateDetail runs, because that
						// method binds to vf.getCurrentView(); swapping these two calls would wire
						// up the wrong page.
						vf.setDisplayedChild(VIEW_DATEDETAIL);
						loadViewDateDetail(position);
					}
					else
					{
						ArrayList<CalendarData> data_list = new ArrayList<CalendarData>();
						calendarAdapter = new CalendarAdapter(m_context, R.layout.calendar_list_item, data_list);
				        
						// Same order as above: show the calendar child first so loadViewCalendar
						// finds its widgets in the current view.
						vf.setDisplayedChild(VIEW_CALENDAR);
						loadViewCalendar();
					}
				}
			});
			
			Button btn = (Button)view.findViewById(R.id.id_back);
			btn.setText("<");
			btn.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						vf.setDisplayedChild(VIEW_TIMEDURATION);
					}
				}
			);
			btn.setTypeface(commondefine.tf);
			
			setDataSourceDateControl();
			refreshLisViewDateControl();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
    
    
    private static void loadViewCalendar()
	{
		try
		{
			View view = vf.getCurrentView();
			TextView title = (TextView)view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			
			ListView m_list = (ListView)view.findViewById(R.id.id_list);
			m_list.setAdapter(calendarAdapter);
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// Every calendar entry must carry a boolean "flag", otherwise getBoolean
						// throws and the tap is ignored.
						JSONObject object = m_dataSourceCalendar.getJSONObject(position);
						object.put("flag", !object.getBoolean("flag"));
						
						if(object.getBoolean("flag"))
						{
							// Turning an entry on clears every other flag, so at most one calendar
							// entry is selected; turning it off can leave none selected.
							for(int i=0; i<m_dataSourceCalendar.length(); i++)
							{
								JSONObject dic = m_dataSourceCalendar.getJSONObject(i);
								if(dic.getBoolean("flag") && i !=position)
								{
									dic.put("flag", false);
									m_dataSourceCalendar.put(i, dic);
								}
							}
						}
						
						refreshLisViewCalendar();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});

			Button btn = (Button)view.findViewById(R.id.id_back);
			btn.setText("<");
			btn.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Selections are saved before leaving, because the next visit rebuilds the
						// data source.
						saveChangedDataCalendar();
						vf.setDisplayedChild(VIEW_TIMEDURATION);
					}
				}
			);
			btn.setTypeface(commondefine.tf);
			
			final ImageView m_executeImage 		= (ImageView)view.findViewById(R.id.id_execute);
			final ImageView m_dontExecuteImage  = (ImageView)view.findViewById(R.id.id_dontexecute);
			
			 m_executeImage.setOnClickListener
			 (
					new View.OnClickListener()
					{   
						@Override
						public void onClick(View v)
						{
							// A shared static flag; the calendar list is redrawn so its rows can
							// reflect the chosen option.
							m_executeOnDaysInCal	= true;
							changeOptionImage(m_executeImage, m_dontExecuteImage);
							
							refreshLisViewCalendar();
						}
					}
			 );
			 
			 m_dontExecuteImage.setOnClickListener
			 (
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_executeOnDaysInCal	= false;
						changeOptionImage(m_executeImage, m_dontExecuteImage);
						
						refreshLisViewCalendar();
					}
				}	
			 );
			
			setDataSourceCalendar(m_executeImage, m_dontExecuteImage);
			refreshLisViewCalendar();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
    
    
    private static void loadViewDateDetail(final int position)
	{
		try
		{
			View view = vf.getCurrentView();
			TextView title = (TextView)view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			
			ListView m_list = (ListView)view.findViewById(R.id.id_list);
			m_list.setAdapter(dateDetailAdapter);
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						JSONObject object = m_dataSourceDateDetail.getJSONObject(position);
						object.put("flag", !object.getBoolean("flag"));
						
						refreshLisViewDateDetail();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});

			Button btn = (Button)view.findViewById(R.id.id_back);
			btn.setText("<");
			btn.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// This is the date-control position captured when the page was opened. The
						// onItemClick parameter above shadows it only inside that listener.
						saveChangedData(position);
						vf.setDisplayedChild(VIEW_TIMEDURATION);
					}
				}
			);
			btn.setTypeface(commondefine.tf);
			
			Button btn1 = (Button)view.findViewById(R.id.id_selectall);
			btn1.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							for(int i=0; i<m_dataSourceDateDetail.length(); i++)
							{
								JSONObject object = m_dataSourceDateDetail.getJSONObject(i);
								object.put("flag", true);
								m_dataSourceDateDetail.put(i, object);
							}
							refreshLisViewDateDetail();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			);
			btn1.setTypeface(commondefine.tf);
			
			Button btn2 = (Button)view.findViewById(R.id.id_deselectall);
			btn2.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							for(int i=0; i<m_dataSourceDateDetail.length(); i++)
							{
								JSONObject object = m_dataSourceDateDetail.getJSONObject(i);
								object.put("flag", false);
								m_dataSourceDateDetail.put(i, object);
							}
							refreshLisViewDateDetail();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			);
			btn2.setTypeface(commondefine.tf);
			
			setDataSourceDateDetail(position);
			refreshLisViewDateDetail();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
    
    private static void setDataSourceTimeDuration()    //Initialize.
	{
		// Starts with a single collapsed, expandable "Start at" row; other rows are added
		// elsewhere.
		m_dataSource_TimeDuration = new JSONArray();
		
		JSONObject object = new JSONObject();
		try
		{
			object.put("kind", "Start at");
			object.put("isExpandable", true);
			object.put("isExpanded", false);
			object.put("isChild", false);
		
			m_dataSource_TimeDuration.put(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
    
    
    private static void changeTableViewWithDurationFlag(boolean isDuration)
	{
		try
		{
			if(isDuration)
			{
				// The adapter item at index must describe the same row as the data-source entry at
				// index. If that row is expanded, its child sits at index + 1 and is renamed too.
				int index = getIndexWithKind("End at");
				m_dataSource_TimeDuration.getJSONObject(index).put("kind", "Duration");
				
				TimeDurationData data = timeDurationAdapter.getItem(index);
				if(data.isExpanded)
					m_dataSource_TimeDuration.getJSONObject(index + 1).put("kind", "Duration");
			}
			else
			{
				int index = getIndexWithKind("Duration");
				m_dataSource_TimeDuration.getJSONObject(index).put("kind", "End at");
				
				TimeDurationData data = timeDurationAdapter.getItem(index);
				if(data.isExpanded)
					m_dataSource_TimeDuration.getJSONObject(index + 1).put("kind", "End at");
			}
		}
		catch(JSONException ex)
		{
			ex.printStackTrace();
		}
	}
}
