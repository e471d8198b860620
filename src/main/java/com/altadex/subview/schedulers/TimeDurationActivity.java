/*
 * Lets the user edit a schedule entry's start time, plus either an end time or a duration, and
 * sends the edited entry when the activity is destroyed. onCreate builds a ScheduleEntry from the
 * intent extras and seeds a JSON row list with a "Start at" row. It adds an "End at" row when the
 * entry already has a non-zero duration. The check box handlers add, remove or rename rows in
 * m_dataSource and then rebuild the adapter from it, so after each refresh the adapter items match
 * that array index for index. Tapping a top-level row opens a dialog that writes into m_schEntry,
 * and onDestroy sends the entry's cron expression, id, duration and calendar string as a modify
 * request.
 */
package com.altadex.subview.schedulers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.SchedulerData;
import com.altadex.common.TimeDurationData;
import com.altadex.common.commondefine;
import com.altadex.wheel.WheelView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows TimeDurationActivity
 * 
 */
public class TimeDurationActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	/**
	 * Static handler through which popup messages reach this screen. Only what 7 is handled, and
	 * its obj is cast to MessagesData, so a message with that code must carry one. Any other code
	 * is dropped.
	 */
	public static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

				case 7: // In case of Open PopupMessage
				{
					recvPopupMessage(msg);
					break;
				}
			}
		}
	};

	/**
	 * The list, adapter and row array are static. Every instance of this activity shares them, and
	 * the static helpers can reach them. onDestroy clears the list and adapter only when they
	 * still belong to the instance being destroyed.
	 */
	private static ListView m_list = null;
	private static TimeDurationAdapter m_adapter = null;
	/**
	 * Rows of the list as JSON objects with the keys kind, isChild, isExpandable and isExpanded.
	 * refreshLisView copies them into the adapter in the same order, which lets code look up a row
	 * by the same index in either.
	 */
	private static JSONArray m_dataSource = null;

	/**
	 * The schedule being edited. The dialogs write start, end and duration values into it, the
	 * Advanced button shares it through commondefine.SCHENTRY, and onDestroy serializes it.
	 */
	private ScheduleEntry m_schEntry = null;
	/**
	 * Target identifier of the modify request sent in onDestroy.
	 */
	private String m_schedulerID = null;

	/**
	 * Ticking this adds the second row. The duration check box and its label are visible only
	 * while this box is ticked.
	 */
	private CheckBox m_useendtimeCheck = null;
	/**
	 * Chooses whether the second row is labelled "Duration" (ticked) or "End at" (unticked).
	 */
	private CheckBox m_usedurationCheck = null;
	private TextView m_usedurationText = null;
	private TextView m_useendTimeText = null;
	/** This variable for time picker */
	@SuppressWarnings("unused")
	private TimePicker eReminderTime = null;

	/*
	 * Refreshes List View.
	 */
	private static void refreshLisView()
	{
		// Rebuilds the adapter from m_dataSource and redraws the list. A JSONException is only
		// printed, and notifyDataSetChanged still runs, so the list then shows the rows added
		// before the failure. Call this after every change to m_dataSource, or index lookups
		// between the array and the adapter go out of step.
		try
		{
			configureTimeDurationData();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Configures the time duration data.
	 * 
	 * @throws JSONException
	 */
	private static void configureTimeDurationData() throws JSONException
	{
		// Clearing first stops the adapter from holding a second copy of the rows added by an
		// earlier refresh.
		m_adapter.clear();
		for (int i = 0; i < m_dataSource.length(); i++)
		{
			TimeDurationData data = new TimeDurationData();
			JSONObject object = m_dataSource.getJSONObject(i);
			// All four keys are required. getString and getBoolean throw JSONException when a key
			// is missing, which ends the loop with only the earlier rows added.
			data.kind = object.getString("kind");
			data.isChild = object.getBoolean("isChild");
			data.isExpandable = object.getBoolean("isExpandable");
			data.isExpanded = object.getBoolean("isExpanded");

			m_adapter.add(data);
		}
	}

	/**
	 * This function will be called when receiving popup message
	 * 
	 * @param msg
	 */
	private static void recvPopupMessage(Message msg)
	{

		// Shows the popup on whichever activity commondefine.CURRENT_ACTIVITY holds. onResume sets
		// that field and onPause clears it, so this activity is the target only while it is in the
		// foreground.
		commondefine.POPUPMESSAGE.showPopupMessage(
				commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
	}

	/**
	 * Builds the schedule entry from the intent extras and sets up the list
	 * and the end time / duration check boxes.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.timedurationlayout);

		Intent intent = getIntent();

		// A missing id or duration extra defaults to 0. A missing cal or cron extra leaves the
		// field null.
		SchedulerData scheduleData = new SchedulerData();

		scheduleData.id = intent.getIntExtra("id", 0);
		scheduleData.cal = intent.getStringExtra("cal");
		scheduleData.cron = intent.getStringExtra("cron");
		scheduleData.duration = intent.getLongExtra("duration", 0);

		try
		{
			// The "calendar" extra must hold a JSON object. If parsing fails, the trace is printed
			// and m_schEntry keeps its null initial value.
			JSONObject schedulerInfo = new JSONObject(
					intent.getStringExtra("calendar"));
			m_schEntry = ControlsList.createScheduleEntry(scheduleData,
					schedulerInfo);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		TextView title = (TextView) findViewById(R.id.id_title);
		title.setTypeface(commondefine.tf);

		// Read only for onDestroy, which names this scheduler in the modify request.
		m_schedulerID = intent.getStringExtra("schedulerID");

		// The adapter starts empty, and refreshLisView at the end of onCreate fills it.
		ArrayList<TimeDurationData> data_list = new ArrayList<TimeDurationData>();
		m_adapter = new TimeDurationAdapter(this,
				R.layout.timeduration_list_item, data_list);

		// The adapter gets the same ScheduleEntry object, so values that the dialogs write into
		// m_schEntry appear on the next notifyDataSetChanged.
		m_adapter.m_schEntry = m_schEntry; // Sets ScheduleEntry to
											// TimeDurationAdapter

		// Sets m_adapter to m_list
		m_list = (ListView) findViewById(R.id.id_list);
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(this);

		Button back_btn = (Button) findViewById(R.id.id_back);
		back_btn.setText(String.format("<")); // Sets text to back button
		back_btn.setOnClickListener(this); // Sets the onClickListener to
											// back_btn.
		back_btn.setTypeface(commondefine.tf);

		Button advanced_btn = (Button) findViewById(R.id.id_advanced);
		advanced_btn.setOnClickListener(this); // Sets the onClickListener to
												// advanced_btn.
		advanced_btn.setTypeface(commondefine.tf);

		// Must run before changeTableViewWithEndTimeFlag below, which appends to the array created
		// here.
		setDataSource();

		m_useendtimeCheck = (CheckBox) findViewById(R.id.id_useendtime);
		m_useendtimeCheck.setOnClickListener(this);
		m_useendtimeCheck.setChecked(false);
		m_useendtimeCheck.setTypeface(commondefine.tf);

		m_usedurationCheck = (CheckBox) findViewById(R.id.id_useduration);
		m_usedurationCheck.setOnClickListener(this);
		m_usedurationCheck.setChecked(false);
		// The duration check box and its label stay hidden until the end time box is ticked.
		m_usedurationCheck.setVisibility(View.INVISIBLE);
		m_usedurationCheck.setTypeface(commondefine.tf);

		m_usedurationText = (TextView) findViewById(R.id.id_usedurationtv);
		m_usedurationText.setVisibility(View.INVISIBLE);
		m_usedurationText.setTypeface(commondefine.tf);

		// A non-zero duration means the entry already has an end. The end time box is ticked, the
		// duration box is shown but unticked, and an "End at" row is appended after "Start at".
		if (m_schEntry.getDuration() != 0)
		{
			m_useendtimeCheck.setChecked(true);
			m_usedurationCheck.setChecked(false);
			m_usedurationCheck.setVisibility(View.VISIBLE);
			m_usedurationText.setVisibility(View.VISIBLE);

			changeTableViewWithEndTimeFlag(true);
		}

		m_usedurationText.setTypeface(commondefine.tf);

		m_useendTimeText = (TextView) findViewById(R.id.id_useendtimetv);
		m_useendTimeText.setTypeface(commondefine.tf);

		// Copies the one or two rows into the adapter now that the data source is complete.
		refreshLisView();

	}

	private int getWheelValue(WheelView view)
	{
		return view.getCurrentItem();
	}

	/**
	 * Tells whether every field holds a whole number.
	 */
	private static boolean hasNumbers(EditText... fields)
	{
		// Uses Integer.parseInt as the test, so a leading sign is accepted. Empty text, spaces,
		// decimals and values outside the int range make it return false at the first failing
		// field. With no fields it returns true. Example: "07" and "-3" pass; "" and "7.5" fail.
		for (EditText field : fields)
		{
			try
			{
				Integer.parseInt(field.getText().toString());
			} catch (NumberFormatException e)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Changes TableView with EndTimeFlag
	 * 
	 * @param enable
	 */
	private void changeTableViewWithEndTimeFlag(boolean enable)
	{
		// Appending puts the new row last, so with only "Start at" present it lands at index 1.
		// The caller must refresh the adapter afterwards, because this method changes only
		// m_dataSource.
		try
		{
			if (enable == true) // Data Source added
			{
				// The new row is always a collapsed top-level row labelled "End at". onClick
				// unticks the duration box in the same step, so the label and the box agree.
				JSONObject object = new JSONObject();
				object.put("kind", "End at");
				object.put("isExpandable", true);
				object.put("isExpanded", false);
				object.put("isChild", false);

				m_dataSource.put(object);
			} else
			// Data source removed
			{
				// The second row may have been renamed by the duration box, so "End at" is tried
				// first and then "Duration".
				int pos = getIndexWithKind("End at");

				if (pos == -1)
					pos = getIndexWithKind("Duration");

				// RemoveJSONArray's result replaces m_dataSource, and later index lookups work on
				// that new array.
				m_dataSource = JSonParser.RemoveJSONArray(m_dataSource,
						m_dataSource.getJSONObject(pos));

			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Changes TableView with DurationFlag
	 * 
	 * @param enable
	 */
	private void changeTableViewWithDurationFlag(boolean enable)
	{
		// Renames the second row between "End at" and "Duration" instead of replacing it, so its
		// position and expanded state are kept. When the adapter shows that row expanded, the row
		// at pos + 1 is renamed too. Reading isExpanded from the adapter by the same index works
		// only if the adapter was rebuilt from m_dataSource since the array last changed.
		try
		{
			if (enable == true)
			{
				int pos = getIndexWithKind("End at");
				m_dataSource.getJSONObject(pos).put("kind", "Duration");

				TimeDurationData data = m_adapter.getItem(pos);
				if (data.isExpanded == true)
				{
					m_dataSource.getJSONObject(pos + 1).put("kind", "Duration");
				}
			} else
			{
				int pos = getIndexWithKind("Duration");
				m_dataSource.getJSONObject(pos).put("kind", "End at");

				TimeDurationData data = m_adapter.getItem(pos);
				if (data.isExpanded == true)
				{
					m_dataSource.getJSONObject(pos + 1).put("kind", "End at");
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Gets the index of list with kind.
	 * 
	 * @param kind
	 * @return index
	 * @throws JSONException
	 */
	private int getIndexWithKind(String kind) throws JSONException
	{
		// Linear scan that returns the first row whose kind equals the argument, or -1 when none
		// does. Example: rows ["Start at", "End at"] give 1 for "End at" and -1 for "Duration". A
		// row without a kind key throws JSONException.
		int index;
		for (index = 0; index < m_dataSource.length(); index++)
		{
			JSONObject object = m_dataSource.getJSONObject(index);
			String title = object.getString("kind");

			if (title.equals(kind))
			{
				return index;
			}
		}
		return -1;
	}

	/**
	 * Sets the Initial DataSource.
	 */
	private void setDataSource()
	{
		// Replaces any earlier array with a new one holding only the collapsed "Start at" row. The
		// field is static, so this also resets any rows that another instance left there.
		m_dataSource = new JSONArray();
		JSONObject object = new JSONObject();
		try
		{
			object.put("kind", "Start at");
			object.put("isExpandable", true);
			object.put("isExpanded", false);
			object.put("isChild", false);

			m_dataSource.put(object);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * OnClickListener for TimeDuration Activity.
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.id_back: // Back Button is pressed.
			{
				// Finishing leads to onDestroy, which sends the edited schedule.
				finish();
				break;
			}
			case R.id.id_advanced: // Advanced Button is pressed.
			{
				Intent intent = new Intent(this, DateControlActivity.class);
				// The entry is passed through a shared static field rather than the intent. The
				// same object is stored, so any change made through that field reaches this entry
				// and is sent by onDestroy.
				commondefine.SCHENTRY = m_schEntry;

				startActivity(intent);
				break;
			}
			case R.id.id_useendtime: // UseEndTime checkbox is pressed.
			{
				// A CheckBox toggles before its click listener runs, so isChecked already holds
				// the new state.
				boolean isChecked = ((CheckBox) view).isChecked();
				if (isChecked == true)
				{
					m_usedurationCheck.setVisibility(View.VISIBLE);
					m_usedurationText.setVisibility(View.VISIBLE);
					// The duration box starts unticked so that it agrees with the "End at" label
					// the new row gets.
					m_usedurationCheck.setChecked(false);
				} else
				{
					m_usedurationCheck.setVisibility(View.INVISIBLE);
					m_usedurationText.setVisibility(View.INVISIBLE);

					// Turning the end time off clears the duration, so onDestroy sends 0.
					m_schEntry.setDuration(0L);
				}

				changeTableViewWithEndTimeFlag(isChecked);

				refreshLisView();

				break;
			}
			case R.id.id_useduration: // UseDuration checkbox is pressed.
			{
				// Only renames the existing row; the number of rows stays the same.
				boolean isChecked = ((CheckBox) view).isChecked();

				changeTableViewWithDurationFlag(isChecked);

				refreshLisView();

				break;
			}
		}
	}

	/**
	 * Sets the fold listview.
	 * 
	 * @param flag
	 * @throws JSONException
	 */
	private void foldListView(String flag) throws JSONException
	{
		// Collapses the row opposite the one named by flag. For "Duration" or "End at" that is
		// "Start at". For "Start at" it is whichever second row the duration box selects. The
		// adapter is not rebuilt here, so refreshLisView has to follow.
		String title = null;
		if (flag.equals("Duration") || flag.equals("End at"))
			title = "Start at";
		else if (flag.equals("Start at"))
		{
			if (m_usedurationCheck.isChecked() == true)
				title = "Duration";
			else
				title = "End at";
		}
		int index = getIndexWithKind(title);

		JSONObject temp = m_dataSource.getJSONObject(index);

		boolean isExpanded = temp.getBoolean("isExpanded");

		if (isExpanded == true) // If list is expanded then collapses it.
		{
			// The child row sits right after its parent at index + 1. Removing it leaves the
			// parent at index, where its isExpanded flag is then cleared.
			m_dataSource = JSonParser.RemoveJSONArray(m_dataSource,
					m_dataSource.getJSONObject(index + 1));
			m_dataSource.getJSONObject(index).put("isExpanded", false);
		}

	}

	/**
	 * when the item is clicked from list, this event will be called .
	 * 
	 * @param view
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Child rows are ignored. A top-level row opens the dialog for its kind, seeded from the
		// entry's current values. Start and end share the three-field dialog and are told apart by
		// the flag: true writes the start time, false the end time. Any exception from the getters
		// or the dialog setup is printed, and the tap does nothing more.
		TimeDurationData data = m_adapter.getItem(position);

		if (data.isChild == false)
		{
			try
			{
				if (data.kind.equals("Start at")) // Shows TimePickerDialog
				// according to table views
				{
					showTimePickerDialoghrminsec(m_schEntry.getHour(),
							m_schEntry.getMin(), m_schEntry.getSec(), true);

				} else if (data.kind.equals("End at"))
				{
					showTimePickerDialoghrminsec(m_schEntry.getStopHour(),
							m_schEntry.getStopMin(), m_schEntry.getStopSec(),
							false);
				} else if (data.kind.equals("Duration"))
				{
					showTimePickerDialogyeardayhrminsec(
							m_schEntry.getDurationYear(),
							m_schEntry.getDurationMonth(),
							m_schEntry.getDurationDay(),
							m_schEntry.getDurationHour(),
							m_schEntry.getDurationMin(),
							m_schEntry.getDurationSec());
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * When the activity resumes, this event will called.
	 * 
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Registers this activity as the target for popups shown by recvPopupMessage.
		commondefine.CURRENT_ACTIVITY = this;
	}

	/**
	 * sets the timepicker setHour min sec.
	 * 
	 * @param hour
	 * @param min
	 * @param sec
	 * @param flag
	 */public void showTimePickerDialoghrminsec(int hour, int min, int sec,
			final boolean flag)
	{
		// Opens a dialog with hour, minute and second fields and plus/minus buttons. The buttons
		// change only the text of their own field, and nothing reaches m_schEntry until Set. With
		// flag true, Set stores the start time. With flag false, Set turns the entered end time
		// into a duration by subtracting the stored start time field by field.
		final Button set,cancel;
		final EditText hourvalue,minvalue,secvalue;
		String curhour,curmin,cursec;

		final Dialog dialog = new Dialog(this);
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
		hourvalue = (EditText) dialog.findViewById(R.id.hours);
		hourvalue.setTypeface(commondefine.tf);
		minvalue = (EditText) dialog.findViewById(R.id.mins);
		minvalue.setTypeface(commondefine.tf);
		secvalue = (EditText) dialog.findViewById(R.id.secs);
		secvalue.setTypeface(commondefine.tf);
		set = (Button) dialog.findViewById(R.id.set);
		set.setTypeface(commondefine.tf);
		cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setTypeface(commondefine.tf);

		dialog.show();

		GregorianCalendar curCalTime = new GregorianCalendar();
		curhour = String.valueOf(hour);
		curmin = String.valueOf(min);
		cursec = String.valueOf(sec);
		// A single digit gets a leading zero: 5 becomes "05", while 12 stays "12".
		if (curhour.length() == 1)
			curhour = "0" + curhour;
		if (curmin.length() == 1)
			curmin = "0" + curmin;
		if (cursec.length() == 1)
			cursec = "0" + cursec;
		// Hour 0 is shown as 00, the same way the plus and minus buttons show it.
		if(curhour.equalsIgnoreCase("00")){
			curhour="00";
		}

		

		hourvalue.setText(curhour);
		minvalue.setText(curmin);
		secvalue.setText(cursec);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog. The entry is untouched because edits are applied
				// only in Set.
				dialog.dismiss();

			}
		});

		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				
				// The fields must hold digits. Integer.parseInt throws NumberFormatException on
				// empty or other text, so Set then leaves the dialog open and saves nothing.
				if (!hasNumbers(hourvalue, minvalue, secvalue))
					return;
				// hasNumbers above guarantees that these parses succeed.
				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);

				dialog.dismiss();
				if (flag) {
					// The start time is stored as typed, with no range check on the three values.
					m_schEntry.setHour(hrs);
					m_schEntry.setMin(min);
					m_schEntry.setSec(sec);
				}
				else
				{
					// The differences from the stored start are passed together with the entry's
					// current year, month and day parts. Example: start 08:30:00 and end 10:15:00
					// give hours 2, minutes -15 and seconds 0, which checkDuration judges before
					// setDuration stores them.
					boolean ret = m_schEntry.checkDuration(m_schEntry.getDurationYear(),m_schEntry.getDurationMonth(),m_schEntry.getDurationDay(),hrs-m_schEntry.getHour(),
							min-m_schEntry.getMin(),sec-m_schEntry.getSec());
					
					if(ret == false)
					{
						// When checkDuration rejects the values, a toast is shown and the stored
						// duration is left as it was.
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.endTimeNotValid), Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
					else
					{
						m_schEntry.setDuration(
								m_schEntry.getDurationYear(),
								m_schEntry.getDurationMonth(),
								m_schEntry.getDurationDay(),
								hrs-m_schEntry.getHour(),
								min-m_schEntry.getMin(),
								sec-m_schEntry.getSec());
					}
				}
				// Redraws the rows from the updated entry. The row array itself did not change, so
				// no rebuild is needed.
				m_adapter.notifyDataSetChanged();
			}
		});

		// Steps the hour up within 00..23. Values 0 to 22 go up by one. 23, and any larger value,
		// fall through both branches and leave finaldisplayhr at 0, so 23 wraps to "00".
		hourplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmphour = hourvalue.getText().toString();
				
				if (!hasNumbers(hourvalue))
					return;
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr = 0;
				if (curdisplayhr < 23) {
					finaldisplayhr = curdisplayhr + 1;
				} else if (curdisplayhr == 24) {
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if (finalhr.length() == 1)
					finalhr = "0" + finalhr;
				hourvalue.setText(finalhr);
			
				minvalue.getText().toString();
				secvalue.getText().toString();

			}
		});

		// Steps minutes up: 58 becomes 59 and 59 becomes 00. A value above 59 also gives 00,
		// because finaldisplaymin starts at 0.
		minplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmpmin = minvalue.getText().toString();
				
				if (!hasNumbers(minvalue))
					return;
				int curdisplaymin = Integer.parseInt(tmpmin);
				int finaldisplaymin = 0;
				if (curdisplaymin < 59) {
					finaldisplaymin = curdisplaymin + 1;
				} else if (curdisplaymin == 59) {
					finaldisplaymin = 0;
				}
				String finalmin = String.valueOf(finaldisplaymin);
				if (finalmin.length() == 1)
					finalmin = "0" + finalmin;
				minvalue.setText(finalmin);
				
				String temphr = hourvalue.getText().toString();
				String tempsec = secvalue.getText().toString();
			}
		});

		// Seconds step up the same way as minutes, with 59 wrapping to 00.
		secplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String tmpsec = secvalue.getText().toString();
				if (!hasNumbers(secvalue))
					return;
				
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec = 0;
				if (curdisplaysec < 59) {
					finaldisplaysec = curdisplaysec + 1;
				} else if (curdisplaysec == 59) {
					finaldisplaysec = 0;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if (finalsec.length() == 1)
					finalsec = "0" + finalsec;
				secvalue.setText(finalsec);
				
				String temphour = hourvalue.getText().toString();
				String tempmin = minvalue.getText().toString();

			}
		});

		// Steps the hour down: 00 wraps to 23, and any other value goes down by one, so 15 becomes
		// 14.
		hourminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String tmphour = hourvalue.getText().toString();
				if (!hasNumbers(hourvalue))
					return;
				
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr = 0;
				if (curdisplayhr == 0) {
					finaldisplayhr = 23;
				} else if (curdisplayhr > 1 || curdisplayhr < 24) {
					finaldisplayhr = curdisplayhr - 1;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if (finalhr.length() == 1)
					finalhr = "0" + finalhr;
				hourvalue.setText(finalhr);
				
				String tempmin = minvalue.getText().toString();
				String tempsec = secvalue.getText().toString();

			}
		});

		// 00 wraps to 59; any other minute value goes down by one.
		minminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmpmin = minvalue.getText().toString();
				
				if (!hasNumbers(minvalue))
					return;
				int curdisplaymin = Integer.parseInt(tmpmin);
				int finaldisplaymin = 0;
				if (curdisplaymin == 0) {
					finaldisplaymin = 59;
				} else {
					finaldisplaymin = curdisplaymin - 1;
				}
				String finalmin = String.valueOf(finaldisplaymin);
				if (finalmin.length() == 1)
					finalmin = "0" + finalmin;
				minvalue.setText(finalmin);
				
				String temphr = hourvalue.getText().toString();
				String tempsec = secvalue.getText().toString();

			}
		});

		// Seconds step down the same way: 00 wraps to 59.
		secminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmpsec = secvalue.getText().toString();
				if (!hasNumbers(secvalue))
					return;
				
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec = 0;
				if (curdisplaysec == 0) {
					finaldisplaysec = 59;
				} else {
					finaldisplaysec = curdisplaysec - 1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if (finalsec.length() == 1)
					finalsec = "0" + finalsec;
				secvalue.setText(finalsec);
				
				String temphr = hourvalue.getText().toString();
				String tempmin = minvalue.getText().toString();

			}
		});

	}
	/**
	 * Opens a six-field dialog for years, months, days, hours, minutes and seconds. Unlike the
	 * three-field dialog, every plus or minus step writes all six fields into m_schEntry and
	 * refreshes the duration label, so the entry changes while the dialog is open. Cancel restores
	 * the duration saved at opening. Set writes the fields once more and redraws the list.
	 */
	public void showTimePickerDialogyeardayhrminsec(int year,int month,int day,int hour,int min,int sec)
	{
		final Button set,cancel;
		final EditText hourvalue,minvalue,secvalue,yearsvalue,monthsvalue,daysvalue;
		String curhour,curmin,cursec,curyear,curmonth,curday;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.durationyeardayhrminsec);
		
		Button hourplus = (Button) dialog.findViewById(R.id.plus4);
		hourplus.setTypeface(commondefine.tf);
		Button minplus = (Button) dialog.findViewById(R.id.plus5);
		minplus.setTypeface(commondefine.tf);
		Button secplus = (Button) dialog.findViewById(R.id.plus6);
		secplus.setTypeface(commondefine.tf);
		Button daysplus = (Button)dialog.findViewById(R.id.plus3);
		daysplus.setTypeface(commondefine.tf);
		Button monthplus = (Button)dialog.findViewById(R.id.plus2);
		monthplus.setTypeface(commondefine.tf);
		Button yearsplus = (Button)dialog.findViewById(R.id.plus1);
		yearsplus.setTypeface(commondefine.tf);
		Button hourminus = (Button) dialog.findViewById(R.id.minus4);
		hourminus.setTypeface(commondefine.tf);
		Button minminus = (Button) dialog.findViewById(R.id.minus5);
		minminus.setTypeface(commondefine.tf);
		Button secminus = (Button) dialog.findViewById(R.id.minus6);
		secminus.setTypeface(commondefine.tf);
		Button yearsminus = (Button)dialog.findViewById(R.id.minus1);
		yearsminus.setTypeface(commondefine.tf);
		Button monthminus =(Button)dialog.findViewById(R.id.minus2);
		monthminus.setTypeface(commondefine.tf);
		Button daysminus = (Button)dialog.findViewById(R.id.minus3);
		daysminus.setTypeface(commondefine.tf);
		hourvalue = (EditText) dialog.findViewById(R.id.hours);
		hourvalue.setTypeface(commondefine.tf);
		minvalue = (EditText) dialog.findViewById(R.id.mins);
		minvalue.setTypeface(commondefine.tf);
		secvalue = (EditText) dialog.findViewById(R.id.secs);
		secvalue.setTypeface(commondefine.tf);
		yearsvalue = (EditText)dialog.findViewById(R.id.years);
		yearsvalue.setTypeface(commondefine.tf);
		monthsvalue = (EditText)dialog.findViewById(R.id.months);
		monthsvalue.setTypeface(commondefine.tf);
		daysvalue = (EditText)dialog.findViewById(R.id.days);
		daysvalue.setTypeface(commondefine.tf);
		set = (Button) dialog.findViewById(R.id.set);
		set.setTypeface(commondefine.tf);
		cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setTypeface(commondefine.tf);

		dialog.show();

		GregorianCalendar curCalTime = new GregorianCalendar();
		curhour = String.valueOf(hour);
		curmin = String.valueOf(min);
		cursec = String.valueOf(sec);
		curyear = String.valueOf(year);
		curmonth = String.valueOf(month);
		curday =  String.valueOf(day);
		TextView yro = (TextView)dialog.findViewById(R.id.tv_year);
		yro.setTypeface(commondefine.tf);
		TextView moo = (TextView)dialog.findViewById(R.id.tv_month);
		moo.setTypeface(commondefine.tf);
		TextView dayo = (TextView)dialog.findViewById(R.id.tv_day);
		dayo.setTypeface(commondefine.tf);
		TextView seco = (TextView)dialog.findViewById(R.id.tv_sec);
		seco.setTypeface(commondefine.tf);
		TextView mino = (TextView)dialog.findViewById(R.id.tv_min);
		mino.setTypeface(commondefine.tf);
		TextView hruro = (TextView)dialog.findViewById(R.id.tv_hr);
		hruro.setTypeface(commondefine.tf);
		final TextView duration = (TextView)dialog.findViewById(R.id.tv_duration);
		duration.setTypeface(commondefine.tf);
		// Each value gets a leading zero when it has one digit, so 3 months shows as "03".
		if (curhour.length() == 1)
			curhour = "0" + curhour;
		if (curmin.length() == 1)
			curmin = "0" + curmin;
		if (cursec.length() == 1)
			cursec = "0" + cursec;
		if (curyear.length() == 1)
			curyear = "0" + curyear;
		if (curmonth.length() == 1)
			curmonth = "0" + curmonth;
		if (curday.length() == 1)
			curday = "0" + curday;


		

		hourvalue.setText(curhour);
		minvalue.setText(curmin);
		secvalue.setText(cursec);
		yearsvalue.setText(curyear);
		monthsvalue.setText(curmonth);
		daysvalue.setText(curday);
		
		// The entry is set from the values the dialog opened with, so the duration label starts
		// out matching the fields. Cancel restores the duration held before the dialog opened.
		final long savedDuration = m_schEntry.getDuration();
		m_schEntry.setDuration(year, month, day, hour, min, sec);
		duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));
		

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the value through setDuration(long), undoing every step applied since
				// the dialog opened.
				m_schEntry.setDuration(savedDuration);
				dialog.dismiss();

			}
		});

		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				// All six fields must hold digits. Otherwise Set leaves the dialog open and saves
				// nothing.
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);

				dialog.dismiss();
				 // Only hasNumbers was checked, so typed values outside the ranges the buttons use
				 // are stored as they are.
				 m_schEntry.setDuration(year,month,day,hrs,min,sec);
					// Lets the Duration row show the new value.
					m_adapter.notifyDataSetChanged();
			}
		});

		// All six fields are checked, not just hours, because all six are parsed after the step.
		// Hours wrap from 23 to 00, as in the three-field dialog.
		hourplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmphour =hourvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr = 0;
				if(curdisplayhr < 23)
				{
					finaldisplayhr =curdisplayhr+1;
				}
				else if(curdisplayhr == 24)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr );
				if(finalhr.length()==1)
					finalhr = "0" + finalhr;
				hourvalue.setText(finalhr);
				tmphour = hourvalue.getText().toString();
				
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				// Every step writes all six fields back into the entry at once and refreshes the
				// label. Cancel restores the duration held before the dialog opened.
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));

			}
		});
		
		// Years run 00..19. Values 0 to 18 go up by one, and 19 or more leave finaldisplayhr at 0.
		// The variables keep the hour names, but here they hold the years field.
		yearsplus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tmphour = yearsvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr = 0;
				if(curdisplayhr < 19)
				{
					finaldisplayhr =curdisplayhr+1;
				}
				else if(curdisplayhr == 20)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr );
				if(finalhr.length()==1)
					finalhr = "0" + finalhr;
				yearsvalue.setText(finalhr);
				
				String tmphour1  = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour1);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));
			}
		});
		
		// Months run 00..11: 10 becomes 11, and 11 or more wrap to 00. The variables keep the hour
		// names.
		monthplus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tmphour = monthsvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr = 0;
				if(curdisplayhr < 11)
				{
					finaldisplayhr =curdisplayhr+1;
				}
				else if(curdisplayhr == 12)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr );
				if(finalhr.length()==1)
					finalhr = "0" + finalhr;
				monthsvalue.setText(finalhr);
				
				String tmphour1 = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour1);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));
			}
		});
		
		// Days run 00..31: 30 becomes 31, and 31 or more wrap to 00.
		daysplus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tmphour = daysvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr = 0;
				if(curdisplayhr < 31)
				{
					finaldisplayhr =curdisplayhr+1;
				}
				else if(curdisplayhr == 32)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr );
				if(finalhr.length()==1)
					finalhr = "0" + finalhr;
				daysvalue.setText(finalhr);
				
				String tmphour1 = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour1);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));
			}
		});

		// Minutes wrap from 59 to 00, then all six fields go to the entry and the label.
		minplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmpmin = minvalue.getText().toString();
				
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				int curdisplaymin = Integer.parseInt(tmpmin);
				int finaldisplaymin = 0;
				if (curdisplaymin < 59) {
					finaldisplaymin = curdisplaymin + 1;
				} else if (curdisplaymin == 59) {
					finaldisplaymin = 0;
				}
				String finalmin = String.valueOf(finaldisplaymin);
				if (finalmin.length() == 1)
					finalmin = "0" + finalmin;
				minvalue.setText(finalmin);
				
				String tmphour = hourvalue.getText().toString();
				tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));
			}
		});

		// Seconds wrap from 59 to 00, then all six fields go to the entry and the label.
		secplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String tmpsec = secvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec = 0;
				if (curdisplaysec < 59) {
					finaldisplaysec = curdisplaysec + 1;
				} else if (curdisplaysec == 59) {
					finaldisplaysec = 0;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if (finalsec.length() == 1)
					finalsec = "0" + finalsec;
				secvalue.setText(finalsec);
				
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));
				
				
			}
		});

		// 00 wraps to 23, and any other hour goes down by one before the six fields are stored.
		hourminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String tmphour = hourvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr = 0;
				if (curdisplayhr == 0) {
					finaldisplayhr = 23;
				} else if (curdisplayhr > 1 || curdisplayhr < 24) {
					finaldisplayhr = curdisplayhr - 1;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if (finalhr.length() == 1)
					finalhr = "0" + finalhr;
				hourvalue.setText(finalhr);
				
				tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));

			}
		});

		// 00 wraps to 59, and any other minute value goes down by one.
		minminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmpmin = minvalue.getText().toString();
				
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				int curdisplaymin = Integer.parseInt(tmpmin);
				int finaldisplaymin = 0;
				if (curdisplaymin == 0) {
					finaldisplaymin = 59;
				} else {
					finaldisplaymin = curdisplaymin - 1;
				}
				String finalmin = String.valueOf(finaldisplaymin);
				if (finalmin.length() == 1)
					finalmin = "0" + finalmin;
				minvalue.setText(finalmin);
				
				String tmphour = hourvalue.getText().toString();
				tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));

			}
		});

		// 00 wraps to 59, and any other second value goes down by one.
		secminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmpsec = secvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec = 0;
				if (curdisplaysec == 0) {
					finaldisplaysec = 59;
				} else {
					finaldisplaysec = curdisplaysec - 1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if (finalsec.length() == 1)
					finalsec = "0" + finalsec;
				secvalue.setText(finalsec);
				
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));

			}
		});

		// Years step down, with 00 wrapping to 19, the top of the range that yearsplus uses.
		// tmpsec first holds the years text and is reassigned to the seconds text before the
		// six-field parse.
		yearsminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmpsec = yearsvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec = 0;
				if (curdisplaysec == 0) {
					finaldisplaysec = 19;
				} else {
					finaldisplaysec = curdisplaysec - 1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if (finalsec.length() == 1)
					finalsec = "0" + finalsec;
				yearsvalue.setText(finalsec);
				
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));
			}
		});
		
		// 00 wraps to 11. tmpsec is reused the same way: first for months, then for seconds.
		monthminus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tmpsec = monthsvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec = 0;
				if (curdisplaysec == 0) {
					finaldisplaysec = 11;
				} else {
					finaldisplaysec = curdisplaysec - 1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if (finalsec.length() == 1)
					finalsec = "0" + finalsec;
				monthsvalue.setText(finalsec);
				
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));
			}
		});
		
		// 00 wraps to 31. tmpsec again switches from the days text to the seconds text.
		daysminus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tmpsec = daysvalue.getText().toString();
				if (!hasNumbers(hourvalue, minvalue, secvalue, yearsvalue, monthsvalue, daysvalue))
					return;
				
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec = 0;
				if (curdisplaysec == 0) {
					finaldisplaysec = 31;
				} else {
					finaldisplaysec = curdisplaysec - 1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if (finalsec.length() == 1)
					finalsec = "0" + finalsec;
				daysvalue.setText(finalsec);
				
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				tmpsec = secvalue.getText().toString();
				String tmpyear = yearsvalue.getText().toString();
				String tmpmonth = monthsvalue.getText().toString();
				String tmpday = daysvalue.getText().toString();

				int hrs = Integer.parseInt(tmphour);
				int min = Integer.parseInt(tmpmin);
				int sec = Integer.parseInt(tmpsec);
				int year = Integer.parseInt(tmpyear);
				int month = Integer.parseInt(tmpmonth);
				int day = Integer.parseInt(tmpday);
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				duration.setText(m_schEntry.getDurationAsString(getApplicationContext()));
			}
		});

		

	}
	/**
	 * when the activity pauses, this event will called.
	 * 
	 */

	@Override
	public void onPause()
	{
		super.onPause();

		// Clearing the shared reference means that popups are no longer shown on this activity
		// once it leaves the foreground.
		commondefine.CURRENT_ACTIVITY = null;
	}

	/**
	 * When the activity is destroyed, sends the modified schedule.
	 */

	@Override
	protected void onDestroy()
	{
		// Sends the schedule on every destroy, whichever path led here. The cron expression is
		// URL-encoded before it is placed after value=. The subvals follow the order given by
		// subkeys: id, then duration, then calendar string.
		commondefine.JSONPARSER
				.sendChangeRequestWithString(
						1,  "modify", m_schedulerID, String
								.format("value=%s,subkeys=id;dur;cal,subvals=%d;%d;%s",
										URLEncoder.encode(m_schEntry
												.toCronExpression()),
										m_schEntry.getId(), m_schEntry.getDuration(),
										m_schEntry.getCalendarString()));

		// The static list and adapter are cleared only when they belong to this instance's layout.
		// If another instance of this activity has since replaced them, they are left for that
		// instance.
		if (m_list == findViewById(R.id.id_list))
		{
			m_list = null;
			m_adapter = null;
		}

		super.onDestroy();
	}
}
