/*
 * Lets the user tick which days of the month, weekdays, months or years a shared ScheduleEntry
 * applies to, chosen by the "kind" extra. onCreate copies the entry's current choice into
 * m_dataSource, a JSONArray of {flag, data} objects, and refreshLisView rebuilds the adapter from
 * that array after every change. Row taps and the select-all and deselect-all buttons only flip
 * flags in the array. Pressing the back button writes the flags back into the entry in place
 * through saveChangedData, then finishes. A static Handler shows popup messages in whichever
 * activity commondefine.CURRENT_ACTIVITY holds.
 */
package com.altadex.subview.schedulers;

import android.annotation.SuppressLint;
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
import com.altadex.common.DateDetailData;
import com.altadex.common.MessagesData;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.commondefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class DateDetailActivity extends Activity implements
		View.OnClickListener, ListView.OnItemClickListener {

	private Context m_context = null;
	private static ListView m_list = null;
	private static DateDetailAdapter m_adapter = null;
		
	/**
	 * Only messages whose what is 7 are acted on; every other value falls through the switch and
	 * is ignored.
	 */
	public static Handler m_Handler = new Handler(){

		public void handleMessage(Message msg){
			switch(msg.what){
			case 7:
				recvPopupMessage(msg);

				break;
			}
		}
	};
	
	/**
	 * One object per row, in display order, holding a boolean flag (ticked) and a data label; row
	 * position equals array index, which onItemClick and saveChangedData rely on.
	 */
	private  static JSONArray m_dataSource = null;
	
	/**
	 * A JSONException stops the rebuild partway, leaving only the rows added before it, and the
	 * list is still notified.
	 */
	private static void refreshLisView(){
		try {
			configureDateControlData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Clears the adapter first so rows are not duplicated across refreshes, then adds one
	 * DateDetailData per array entry in order; getBoolean and getString throw if an entry lacks
	 * flag or data.
	 */
	private static void configureDateControlData() throws JSONException{
		
		m_adapter.clear();
		
		DateDetailData data_Controller = null;
		JSONObject json_obj = null;
		
		for(int i = 0 ; i < m_dataSource.length() ; i ++){
			data_Controller = new DateDetailData();
			json_obj = m_dataSource.getJSONObject(i);
			data_Controller.flag = json_obj.getBoolean("flag");
			data_Controller.data = json_obj.getString("data");
			m_adapter.add(data_Controller);
		}
	}

	/**
	 * 0 days, 1 weekdays, 2 months, 3 years; read from the kind extra with 0 as the default.
	 */
	private int m_kind = 0;
	/**
	 * Assigned from commondefine.SCHENTRY by reference, so saveChangedData edits that same shared
	 * entry.
	 */
	private ScheduleEntry m_schEntry = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.datedetaillayout);
		
		TextView title = (TextView)findViewById(R.id.id_title);
		title.setTypeface(commondefine.tf);
		
		Intent intent = getIntent();
		m_context = this;
		
		m_kind =intent.getIntExtra("kind", 0);
		
		m_schEntry = commondefine.SCHENTRY;
		ArrayList<DateDetailData> data_list = new ArrayList<DateDetailData>();

		m_adapter = new DateDetailAdapter(this, R.layout.datedetail_list_item,
				data_list);
		m_list = (ListView) findViewById(R.id.id_list);
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(this);
		Button button = (Button) findViewById(R.id.id_back);
		button.setText("<");
		button.setOnClickListener(this);
		button.setTypeface(commondefine.tf);
		
		button = (Button) findViewById(R.id.id_selectall);
		button.setOnClickListener(this);
		button.setTypeface(commondefine.tf);
		
		button = (Button) findViewById(R.id.id_deselectall);
		button.setOnClickListener(this);
		button.setTypeface(commondefine.tf);
		
		// The array must be built before refreshLisView copies it into the adapter.
		setDataSource();
		refreshLisView();
	}
	
	/**
	 * Builds a fresh array of fixed length for m_kind: 31 days, 7 weekdays, 12 months or 86 years.
	 * A null or empty stored list ticks every row; otherwise a row is ticked only when its value
	 * is in the list. Any other kind leaves the array empty.
	 */
	private void setDataSource(){
		
		m_dataSource = new JSONArray();
		
		try{
			
			List<Integer> list = null;
			switch(m_kind){
			case 0://days
				
				list =  m_schEntry.getDays();
				
				if(list == null || list.size() <= 0){
					for(int i = 0; i < 31; i ++){
						JSONObject json_obj = new JSONObject();
						json_obj.put("flag", true);
						// For index 4 the value is 5, getDayString gives "5." and the label
						// becomes "5. " followed by the localized day word.
						json_obj.put("data", String.format("%s " + getResources().getString(R.string.day), getDayString(i + 1)));
						m_dataSource.put(json_obj);
					}
				
				}else{
					for(int i = 0 ; i < 31 ; i ++){
						JSONObject json_obj = new JSONObject();
						if(list.contains(i + 1) == true){
							json_obj.put("flag", true);
						}else{
							json_obj.put("flag", false);
						}
						json_obj.put("data", String.format("%s " + getResources().getString(R.string.day), getDayString(i + 1)));
						m_dataSource.put(json_obj);
					}
				}
				break;
			case 1://Weekdays
				
				// Weekdays are checked through a display string: null, or text equal to the
				// localized all string, ticks every row; otherwise hasWeekday decides for each
				// value 1 to 7.
				String wd = m_schEntry.getWeekdaysAsString(m_context);
				
				if(wd == null || wd.equals(m_context.getResources().getString(R.string.all)) == true){
					
					for(int i = 0 ; i < 7 ; i ++){
						JSONObject json_obj = new JSONObject();
						json_obj.put("flag", true);
						json_obj.put("data", getWeekDayString(i + 1));
						m_dataSource.put(json_obj);
					}
				
				}else{
					for(int i = 0 ; i < 7 ; i ++){
						JSONObject json_obj = new JSONObject();
						if(m_schEntry.hasWeekday(i + 1) == true){
							json_obj.put("flag", true);
						}else{
							json_obj.put("flag", false);
						}
						json_obj.put("data", getWeekDayString(i + 1));
						m_dataSource.put(json_obj);
					}
				}
				break;
			case 2://Months
				
				list = m_schEntry.getMonths();
				
				if(list == null || list.size() <= 0){

					for(int i = 0; i < 12; i ++){
						JSONObject json_obj = new JSONObject();
						json_obj.put("flag", true);
						json_obj.put("data", getMonthString(i + 1));
						m_dataSource.put(json_obj);
					}
				
				}else{

					for(int i = 0 ; i < 12 ; i ++){
						JSONObject json_obj = new JSONObject();
						if(list.contains(i + 1) == true){
							json_obj.put("flag", true);
						}else{
							json_obj.put("flag", false);
						}
						json_obj.put("data",  getMonthString(i + 1));
						m_dataSource.put(json_obj);
					}
				}
				
				
				break;
			case 3://Years, starting at 2014
				
				list = m_schEntry.getYears();
				
				// The 86 rows cover 2014 through 2099 (2014 + 85); a stored year outside that
				// range is never shown and is dropped when saveChangedData rewrites the list.
				if(list == null || list.size() <=0){
					for(int i = 0; i < 86; i ++){
						JSONObject json_obj = new JSONObject();
						json_obj.put("flag", true);
						json_obj.put("data", String.format("%d", i + 2014));
						m_dataSource.put(json_obj);
					}
				
				}else{
					
					for(int i = 0 ; i < 86 ; i ++){
						JSONObject json_obj = new JSONObject();
						if(list.contains(i + 2014) == true){
							json_obj.put("flag", true);
						}else{
							json_obj.put("flag", false);
						}
						json_obj.put("data", String.format("%d", i + 2014));
						m_dataSource.put(json_obj);
					}
				}
				break;
			}

		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Appends a dot to the number, so 17 becomes "17.".
	 */
	public String getDayString(int day){
		return String.format("%d.", day);
	}
	
	/**
	 * 1 to 6 map to Monday through Saturday; every other value, including 7, yields Sunday.
	 */
	public String getWeekDayString(int weekDay){
		
		String wd = null;
		
		switch(weekDay){
		case 1:
			wd = getResources().getString(R.string.monday);
			break;
		case 2:
			wd = getResources().getString(R.string.tuesday);
			break;
			
		case 3:
			wd = getResources().getString(R.string.wednesday);
			break;
			
		case 4:
			wd = getResources().getString(R.string.thursday);
			break;
			
		case 5:
			wd = getResources().getString(R.string.friday);
			break;
			
		case 6:
			wd = getResources().getString(R.string.saturday);
			break;
		default:
			wd = getResources().getString(R.string.sunday);
			break;
		}
		return wd;
	}
	
	/**
	 * 1 to 11 map to January through November; any other value, including 12, yields December.
	 */
	private String getMonthString(int number){
		String wm = null;
		switch(number){
		case 1:
			wm = getResources().getString(R.string.january);
			break;
		case 2:
			wm = getResources().getString(R.string.february);
			break;
		case 3:
			wm = getResources().getString(R.string.march);
			break;
		case 4:
			wm = getResources().getString(R.string.april);
			break;
		case 5:
			wm = getResources().getString(R.string.may);
			break;
		case 6:
			wm = getResources().getString(R.string.june);
			break;
		case 7:
			wm = getResources().getString(R.string.july);
			break;
		case 8:
			wm = getResources().getString(R.string.august);
			break;
		case 9:
			wm = getResources().getString(R.string.september);
			break;
		case 10:
			wm = getResources().getString(R.string.october);
			break;
		case 11:
			wm = getResources().getString(R.string.november);
			break;
		default:
			wm = getResources().getString(R.string.december);
			break;
		
		}
		return wm;
	}

	/**
	 * Select-all and deselect-all only change flags in m_dataSource and redraw; the schedule entry
	 * is untouched until back is pressed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.id_back:
			// The back button is the only shown path that saves; the edits are written before
			// finish closes the screen.
			saveChangedData();
			finish();
			break;
		case R.id.id_selectall:
			try {
				for(int i = 0 ; i < m_dataSource.length() ; i ++){
					JSONObject json_obj = m_dataSource.getJSONObject(i);
					json_obj.put("flag", true);
					m_dataSource.put(i, json_obj);
				}
				
				refreshLisView();
				
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			break;
		case R.id.id_deselectall:
			try {
				for(int i = 0 ; i < m_dataSource.length() ; i ++){
					JSONObject json_obj = m_dataSource.getJSONObject(i);
					json_obj.put("flag", false);
					m_dataSource.put(i, json_obj);
				}
				
				refreshLisView();
				
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the stored part of m_schEntry first, then, when some row is unticked, turns each
	 * ticked row index back into its value: index + 1, or index + 2014 for years. With every row
	 * ticked nothing is added after the clear, and setDataSource treats a null or empty list as
	 * all ticked. With no row ticked the loops also add nothing.
	 */
	private void saveChangedData() {
		
		JSONObject json_obj = null;
		try{
			
			int i = 0 ;
			boolean needToChange = false;
			
			// a selective list is only stored when at least one entry is unchecked
			for(i = 0 ; i< m_dataSource.length() ; i ++){
				json_obj = m_dataSource.getJSONObject(i);
				if(json_obj.getBoolean("flag") == false){
					needToChange = true;
					break;
				}
			}
			
			switch(m_kind){
			case 0://days
				
				m_schEntry.setDays(null);
				if(needToChange == true){

					for(i = 0 ; i < m_dataSource.length() ; i ++){
					
						json_obj = m_dataSource.getJSONObject(i);
					
						if(json_obj.getBoolean("flag") == true){
							m_schEntry.addDay(i + 1);
						}
					}
					
					// Runs only on the selective path; with every day ticked the weekdays are left
					// as they were.
					m_schEntry.setWeekdays(127);
				}
				break;
			case 1://Weekdays
				
				// Weekdays are reset to 0 rather than null and stay 0 when every row is ticked.
				m_schEntry.setWeekdays(0);
				
				if(needToChange == true){
					for(i = 0 ; i < m_dataSource.length() ; i ++){
					
						json_obj = m_dataSource.getJSONObject(i);
						
						if(json_obj.getBoolean("flag") == true){
							m_schEntry.addWeekday(i + 1);
						}
					}
				}
				break;
				
			case 2://Months
				m_schEntry.setMonths(null);
				if(needToChange == true){

					for(i = 0 ; i < m_dataSource.length() ; i ++){
					
						json_obj = m_dataSource.getJSONObject(i);
					
						if(json_obj.getBoolean("flag") == true){
							m_schEntry.addMonth(i+1);
						}
					} 
				}
				
				break;
				
			case 3://Years
				m_schEntry.setYears(null);
				if(needToChange == true){

					for(i = 0 ; i < m_dataSource.length() ; i ++){
					
						json_obj = m_dataSource.getJSONObject(i);
					
						if(json_obj.getBoolean("flag") == true){
							m_schEntry.addYear(i+2014);
						}
					}
				}
			
				break;
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Position indexes m_dataSource directly because the adapter holds one row per array entry in
	 * the same order; the flag is inverted there and the adapter rebuilt.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		try {
			JSONObject json_obj = m_dataSource.getJSONObject(position);
			json_obj.put("flag", !json_obj.getBoolean("flag"));
			refreshLisView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * CURRENT_ACTIVITY points here only between onResume and onPause, so popups from m_Handler go
	 * to this screen while it is in front.
	 */
	protected void onResume(){

		super.onResume();

		commondefine.CURRENT_ACTIVITY = this;
	}

	public void onPause(){
		
		super.onPause();
		
		commondefine.CURRENT_ACTIVITY = null;
	}


	/**
	 * msg.obj must be a MessagesData, or the cast throws; onPause here leaves CURRENT_ACTIVITY
	 * null.
	 */
	private static void recvPopupMessage(Message msg){
		MessagesData messageData = (MessagesData)msg.obj;
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, messageData);
	}

}
