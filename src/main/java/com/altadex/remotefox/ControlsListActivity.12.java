package com.altadex.remotefox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.ControlsList;
import com.altadex.common.DateControlData;
import com.altadex.common.JSonParser;
import com.altadex.common.SceneModifyData;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.SchedulerData;
import com.altadex.common.TimeDurationData;
import com.altadex.common.commondefine;
import com.altadex.subview.scene.SceneModifyAdapter;
import com.altadex.subview.schedulers.DateControlAdapter;
import com.altadex.subview.schedulers.SchedulerAdapter;
import com.altadex.subview.schedulers.TimeDurationAdapter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that edits a scheduler entry inside a ViewFlipper. All state is static, so the static
 * helpers and dialogs below share one entry, one adapter set and one context.
 */
public class ControlsListActivity extends Activity implements OnClickListener, OnItemClickListener {

	private static DateControlAdapter			dateControlAdapter;
	private static SceneModifyAdapter			sceneModifyAdapter;
	private static ArrayList<SceneModifyData>	sceneModifyList;
	private static TimeDurationAdapter			timeDurationAdapter;
	
	private static ViewFlipper 					vf;
	private static ListView 					timeDurationList; 
	
	private static JSONArray 					m_dataSourceSceneModify = null;
	private static JSONArray 					m_dataSource_TimeDuration = null;
	private static Context 						m_context = null;
	/**
	 * Child indexes passed to vf.setDisplayedChild to switch between the flipper pages.
	 */
	private static int 							VIEW_SCHEDULER = 29; 
	private static int 							VIEW_DATECONTROL = 43; 
	
	/**
	 * Only the first id is used: it names the object the save button sends the modify request for.
	 */
	private static ArrayList<String> 			m_currentObjectIds = new ArrayList<String>();
	private static ArrayList<String>   			m_firstSelectedObjects = new ArrayList<String>();
	
	private static ScheduleEntry 				m_schEntry = null; 
	
	private static boolean						updatesSaved = true;
	
	/**
	 * Wires up whichever flipper child is current, so that child must already be the time/duration
	 * page. If createScheduleEntry throws, the error is only printed and m_schEntry keeps its
	 * previous value.
	 */
	private static void loadViewTimeDuration(SchedulerData parent)
	{
		try {
	
			final View curView = vf.getCurrentView();
			
			try
			{
				 JSONObject calner = SchedulerAdapter.m_calendar;
				m_schEntry = ControlsList.createScheduleEntry(parent, calner);
				
			}catch(Exception ex){ex.printStackTrace();}
			// The adapter holds the same entry object, so edits made through the pickers show up
			// after notifyDataSetChanged without copying.
			timeDurationAdapter.m_schEntry = m_schEntry;
			new ArrayList<JSONObject>(); 
			
            TextView title = (TextView) curView.findViewById(R.id.id_title);
            title.setTypeface(commondefine.tf);
            
            Button btn = (Button) curView.findViewById(R.id.id_back); 
            btn.setText(m_context.getResources().getString(R.string.save));
            btn.setTextSize(19f);
            btn.setOnClickListener(new OnClickListener()
            {
				@Override
				public void onClick(View v) 
				{
					try
					{
						 // The subkeys id;dur;cal pair by position with the three subvals. The
						 // cron expression is URL-encoded so any comma in it cannot split the
						 // comma-separated fields.
						 commondefine.JSONPARSER.sendChangeRequestWithString(1,"modify", m_currentObjectIds.get(0), String.format("value=%s,subkeys=id;dur;cal,subvals=%d;%d;%s",
								 URLEncoder.encode( m_schEntry.toCronExpression() ),
								 m_schEntry.getId(),
								 m_schEntry.getDuration(),
								 m_schEntry.getCalendarString() ));
					}catch(Exception ex){ex.printStackTrace();}
					
					// Runs even if building or sending the request threw, so the page always
					// returns to the scheduler view marked as saved.
					updatesSaved = true;
					vf.setDisplayedChild(VIEW_SCHEDULER);
				}
            });
            btn.setTypeface(commondefine.tf);
            
            btn = (Button) curView.findViewById(R.id.id_advanced); 
            btn.setOnClickListener(new OnClickListener()
            {
				@Override
				public void onClick(View v) 
				{
					// Each visit to the advanced page starts from a fresh, empty date-control
					// adapter.
					ArrayList<DateControlData> data_list = new ArrayList<DateControlData>();
					dateControlAdapter = new DateControlAdapter(m_context,R.layout.datecontrol_list_item, data_list);
					
					// The flip happens first, so the date-control page is the current child while
					// loadViewDateControl runs.
					vf.setDisplayedChild(VIEW_DATECONTROL);
					loadViewDateControl();
				}
            });
            btn.setTypeface(commondefine.tf);
            
            // Must run before the duration check below, which appends an "End at" row to
            // m_dataSource_TimeDuration.
            setDataSourceTimeDuration();
            
            final TextView m_usedurationText = (TextView) curView.findViewById(R.id.id_usedurationtv);
            final CheckBox m_usedurationCheck = (CheckBox) curView.findViewById(R.id.id_useduration);
            final CheckBox m_useendtimeCheck = (CheckBox) curView.findViewById(R.id.id_useendtime);
            // Checking shows the duration option, unchecked, and adds an "End at" row. Unchecking
            // hides it, removes the row and clears the duration.
            m_useendtimeCheck.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					boolean flag = ((CheckBox)v).isChecked();
					if (flag)
					{
						m_usedurationCheck.setVisibility(View.VISIBLE);
						m_usedurationText.setVisibility(View.VISIBLE);
						m_usedurationCheck.setChecked(false);
					}
					else
					{
						m_usedurationCheck.setVisibility(View.INVISIBLE);
						m_usedurationText.setVisibility(View.INVISIBLE);

						// A duration of 0 is what the loader below reads as "no end time".
						m_schEntry.setDuration(0L);
					}
					changeTableViewWithEndTimeFlag(flag);
					refreshLisViewTimeDuration();
				}
			});
			
            m_useendtimeCheck.setChecked(false);
            m_useendtimeCheck.setTypeface(commondefine.tf);
            
        	m_usedurationCheck.setOnClickListener(new OnClickListener() 
        	{
				@Override
				public void onClick(View v) 
				{
					boolean flag = ((CheckBox)v).isChecked();
					changeTableViewWithDurationFlag(flag);
					refreshLisViewTimeDuration();
				}
			});
        	
        	timeDurationList = (ListView)curView.findViewById(R.id.id_list);
        	timeDurationList.setAdapter(timeDurationAdapter);
        	timeDurationList.setOnItemClickListener(new OnItemClickListener()
        	{
				@Override
				public void onItemClick(AdapterView<?> parentView, View view,
						int position, long id) 
				{
					TimeDurationData data = (TimeDurationData) timeDurationAdapter.getItem(position);
					
					// Child rows ignore taps. The kind strings must match the "kind" values
					// written into the data source, such as "End at" in
					// changeTableViewWithEndTimeFlag.
					if (!data.isChild)
					{
						try
						{
							if ( data.kind.equals("Start at") )
							{
							    showTimePickerDialoghrminsec(m_schEntry.getHour(),m_schEntry.getMin(),m_schEntry.getSec(),true); 
							}
							else if ( data.kind.equals("End at") )
							{
								showTimePickerDialoghrminsec(m_schEntry.getStopHour(),m_schEntry.getStopMin(),m_schEntry.getStopSec(),false);
							}
							else if ( data.kind.equals("Duration"))
							{
								showTimePickerDialogyeardayhrminsec(m_schEntry.getDurationYear(),m_schEntry.getDurationMonth(),m_schEntry.getDurationDay(),m_schEntry.getDurationHour(),m_schEntry.getDurationMin(),m_schEntry.getDurationSec());
							}
						}catch(Exception ex){ex.printStackTrace();}
					}
				}
        	});
        	
        	// Hidden by default; the check below shows the option again when the entry already has
        	// a duration.
        	m_usedurationCheck.setChecked(false);
        	m_usedurationCheck.setVisibility(View.INVISIBLE);
        	m_usedurationCheck.setTypeface(commondefine.tf);
        	
        	m_usedurationText.setVisibility(View.INVISIBLE);
        	m_usedurationText.setTypeface(commondefine.tf);
        	
    		// setChecked does not fire the click listener, so the "End at" row and the visibility
    		// changes are applied here by hand.
    		if ( m_schEntry.getDuration() != 0)
    		{
    			m_useendtimeCheck.setChecked(true);
    			m_usedurationCheck.setChecked(false);
    			m_usedurationCheck.setVisibility(View.VISIBLE);
    			m_usedurationText.setVisibility(View.VISIBLE);
    			changeTableViewWithEndTimeFlag(true);
    		}
    		
    		m_usedurationText.setTypeface(commondefine.tf);
    		
    		TextView m_useendTimeText = (TextView) curView.findViewById(R.id.id_useendtimetv);
    		m_useendTimeText.setTypeface(commondefine.tf);
    		
			refreshLisViewTimeDuration();
        	
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Counts the rows after curRow up to the next row whose level is less than or equal to level,
	 * i.e. the visible descendants. Example: levels [0,1,2,1,0], curRow 0, level 0 stops at i=4
	 * and gives 3. With no such row, the count runs to the end of the list.
	 */
	private static int getExpandedObjectCountSceneModify(int curRow, int level) 
	{
		int count = sceneModifyAdapter.getCount() - curRow - 1;
		
		for(int i=curRow+1; i<sceneModifyAdapter.getCount(); i++){
			
			SceneModifyData curData = (SceneModifyData) sceneModifyAdapter.getItem(i);
			
			if(curData.level<=level){
				
				count = i - curRow - 1;
				break;
			}
		}
		return count;
	}
	
	/**
	 * true appends an "End at" row at the end. false removes "End at", or "Duration" if there is
	 * no "End at". If neither exists, index -1 makes getJSONObject throw, and the exception is
	 * only printed.
	 */
	private static void changeTableViewWithEndTimeFlag(boolean endtimeflag)
	{
		try
		{
			if ( endtimeflag )
			{
				JSONObject obj = new JSONObject();
				obj.put("kind", "End at");
				obj.put("isExpandable", true);
				obj.put("isExpanded", false);
				obj.put("isChild", false);
				
				m_dataSource_TimeDuration.put(obj);
			}
			else
			{
				int index = getIndexWithKind("End at");
				if ( index == -1)
					index = getIndexWithKind("Duration");
				
				// The result is assigned back, so later calls see the array returned by
				// RemoveJSONArray.
				m_dataSource_TimeDuration = JSonParser.RemoveJSONArray(m_dataSource_TimeDuration, m_dataSource_TimeDuration.getJSONObject(index));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	private static void refreshListViewSceneModify() throws JSONException
	{
		configureSceneModifyData();
		sceneModifyAdapter.notifyDataSetChanged();
	}
	/**
	 * Rebuilds sceneModifyList from scratch in data-source order. Any missing key throws
	 * JSONException to the caller, leaving the list partly filled.
	 */
	private static void configureSceneModifyData() throws JSONException 
	{
		sceneModifyList.clear();
		
		for(int i=0; i<m_dataSourceSceneModify.length(); i++){
			
			SceneModifyData newData = new SceneModifyData();
			JSONObject curObj = m_dataSourceSceneModify.getJSONObject(i);
			
			newData.name = curObj.getString("objectName");
			if( newData.name == null)
				newData.name = "No Name";
			newData.level = curObj.getInt("level");
			newData.type = curObj.getString("objectKind");
			newData.isExpandable = curObj.getBoolean("isExpandable");
			newData.isExpanded = curObj.getBoolean("isExpanded");
			newData.isCheckable = curObj.getBoolean("isCheckable");
			newData.accessoryImage = getSuitableImg(curObj);
			newData.curObject = curObj.getJSONObject("curObjectStructure");
			
			sceneModifyList.add(newData);
		}
	}

	/**
	 * Priority is expanded, then expandable, then checked; 0 means no image. "isChecked" is only
	 * read for rows that are checkable and not expandable.
	 */
	private static int getSuitableImg(JSONObject curObj) throws JSONException{
		
		if(curObj.getBoolean("isExpandable") && curObj.getBoolean("isExpanded"))
			return R.drawable.expanded;
		else if(curObj.getBoolean("isExpandable") && !curObj.getBoolean("isExpanded"))
			return R.drawable.expandable;
		else if(curObj.getBoolean("isCheckable") && curObj.getBoolean("isChecked"))
			return R.drawable.checked;
		return 0;
	}
	
	/**
	 * start=true stores the picked time as the start time. false treats it as an end time and
	 * stores the per-field difference from the start as the duration, keeping its year, month and
	 * day.
	 */
	public static void showTimePickerDialoghrminsec(int hour,int min,int sec,boolean start)
	{
		final boolean startflag = start;
		final Dialog dialog = new Dialog(m_context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.durationhrminsec);
		
		Button hourplus = (Button) dialog.findViewById(R.id.plus1);
		hourplus.setTypeface(commondefine.tf);
		
		Button minplus = (Button) dialog.findViewById(R.id.plus2);
		minplus.setTypeface(commondefine.tf);
		
		Button secplus = (Button) dialog.findViewById(R.id.plus3);
		secplus.setTypeface(commondefine.tf);
	
		Button hourminus = (Button) dialog.findViewById(R.id.minus1);
		hourminus.setTypeface(commondefine.tf);
		
		Button minminus = (Button) dialog.findViewById(R.id.minus2);
		minminus.setTypeface(commondefine.tf);
		
		Button secminus = (Button) dialog.findViewById(R.id.minus3);
		secminus.setTypeface(commondefine.tf);
		
		final EditText hourvalue = (EditText) dialog.findViewById(R.id.hours);
		hourvalue.setTypeface(commondefine.tf);
		
		final EditText minvalue = (EditText) dialog.findViewById(R.id.mins);
		minvalue.setTypeface(commondefine.tf);
		
		final EditText secvalue = (EditText) dialog.findViewById(R.id.secs);
		secvalue.setTypeface(commondefine.tf);
				
		Button set = (Button) dialog.findViewById(R.id.set);
		set.setTypeface(commondefine.tf);
		
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setTypeface(commondefine.tf);
		
		dialog.show();

		GregorianCalendar mCalendar = new GregorianCalendar();
		String curhour = String.valueOf(hour);
		String curmin = String.valueOf(min);
		String cursec = String.valueOf(sec);
		// Values are padded to two digits for display, e.g. 5 becomes "05".
		if(curhour.length() == 1)
		{
			curhour = "0"+curhour;
		}
		if(curmin.length() == 1)
		{
			curmin = "0"+curmin;
		}
		if(cursec.length() == 1)
		{
			cursec = "0"+cursec;
		}
		if(curhour.equalsIgnoreCase("00"))
		{
			curhour = "12";
		}
		
		hourvalue.setText(curhour);
		minvalue.setText(curmin);
		secvalue.setText(cursec);
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});		
		set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				dialog.dismiss();
				
				if ( startflag )
				{
					m_schEntry.setHour(hrs);
					m_schEntry.setMin(min);
					m_schEntry.setSec(sec);
				}
				else
				{
					// Fields are subtracted one by one without borrowing: start 08:30:00 and end
					// 10:15:20 pass hour 2, min -15, sec 20.
					m_schEntry.setDuration(m_schEntry.getDurationYear(),m_schEntry.getDurationMonth(),m_schEntry.getDurationDay(),
							(hrs - m_schEntry.getHour()), (min - m_schEntry.getMin()),(sec-m_schEntry.getSec()));
				}
				
				// Only the adapter is notified; the row list itself is not rebuilt.
				timeDurationAdapter.notifyDataSetChanged();
			}
		});		
		hourplus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmphour = hourvalue.getText().toString();
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr = 0;
				
				if ( curdisplayhr < 23 )
					finaldisplayhr = curdisplayhr + 1;
				else if ( curdisplayhr == 24 )
					finaldisplayhr = 0;
				
				String finalhr = String.valueOf(finaldisplayhr);
				
				if(finalhr.length() == 1)
					finalhr = "0"+finalhr;
				
				hourvalue.setText(finalhr);
				
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
			}
		});
		// Minutes and seconds wrap, 59 to 00 on plus and 00 to 59 on minus.
		minplus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmpmin = minvalue.getText().toString();
				int curdisplaymin = Integer.parseInt(tmpmin);
				int finaldisplaymin = 0;
				
				if ( curdisplaymin < 59 )
					finaldisplaymin = curdisplaymin + 1;
				else if ( curdisplaymin == 59 )
					finaldisplaymin = 0;
				
				String finalmin = String.valueOf(finaldisplaymin);
				if(finalmin.length() == 1)
					finalmin = "0"+finalmin;
				
				minvalue.setText(finalmin);
				
				String tmphour = hourvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
			}
		});
		secplus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmpsec = secvalue.getText().toString();
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec = 0;
				
				if ( curdisplaysec < 59 )
					finaldisplaysec = curdisplaysec + 1;
				else if ( curdisplaysec == 59 )
					finaldisplaysec = 0;
				
				String finalsec = String.valueOf(finaldisplaysec);
				
				if(finalsec.length() == 1)
					finalsec = "0"+finalsec;
				
				secvalue.setText(finalsec);
				
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
			}
		});
		hourminus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmphour = hourvalue.getText().toString();
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr = 0;
				
				if ( curdisplayhr == 0 )
					finaldisplayhr = 23;
				else if ( curdisplayhr > 1 || curdisplayhr < 24 )
					finaldisplayhr = curdisplayhr - 1;
				
				String finalhr = String.valueOf(finaldisplayhr);
				
				if(finalhr.length() == 1)
					finalhr = "0"+finalhr;
				
				hourvalue.setText(finalhr);
				
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
			}
		});
		minminus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmpmin = minvalue.getText().toString();
				int curdisplaymin = Integer.parseInt(tmpmin);
				int finaldisplaymin = 0;
				
				if ( curdisplaymin == 0 )
					finaldisplaymin = 59;
				else
					finaldisplaymin = curdisplaymin - 1;
				
				String finalmin = String.valueOf(finaldisplaymin);
				if(finalmin.length() == 1)
					finalmin = "0"+finalmin;
				
				minvalue.setText(finalmin);
				
				String tmphour = hourvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
			}
		});
		secminus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmpsec = secvalue.getText().toString();
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec = 0;
				
				if ( curdisplaysec == 0 )
					finaldisplaysec = 59;
				else
					finaldisplaysec = curdisplaysec - 1;
				
				String finalsec = String.valueOf(finaldisplaysec);
				
				if(finalsec.length() == 1)
					finalsec = "0"+finalsec;
				
				secvalue.setText(finalsec);
				
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
			}
		});
	}
	
	private static ArrayList<String> m_selectedObjects = null;
	
	private static void getSelectedObjects() throws JSONException {
		
		if ( sceneModifyList != null)
		{
			JSONArray selectedObjects = new JSONArray(sceneModifyList);
			
			for(int i = 0; i < selectedObjects.length(); i++){
				
				JSONObject curObj = selectedObjects.getJSONObject(i);
				String objectID = curObj.getString("id");
				
				m_selectedObjects.add(objectID);
			}
			m_firstSelectedObjects.addAll(m_selectedObjects);
		}
	}
	
	/**
	 * Wraps each selected id as {"id": ...} in list order; duplicates are kept.
	 */
	private static JSONArray getSelectedDictionary() throws JSONException 
	{
		
		JSONArray jsonArr = new JSONArray();
		for(int i=0; i<m_selectedObjects.size(); i++)
		{
			String objID = m_selectedObjects.get(i);
			JSONObject tmpDic = new JSONObject();
			tmpDic.put("id", objID);
			
			jsonArr.put(tmpDic);
		}
			
		return jsonArr;
	}
}
