package com.altadex.remotefox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.commondefine;
import com.altadex.subview.schedulers.TimeDurationAdapter;
import java.util.GregorianCalendar;

/**
 * Holds a dialog helper that works only through the static fields below, so it can be called
 * without an instance of this activity.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Must be set before Set is pressed, because Set calls notifyDataSetChanged on it so the list
	 * shows the new duration.
	 */
	private static TimeDurationAdapter timeDurationAdapter = null;
	/**
	 * Used both to build the dialog and to format the duration text, so it must be non-null before
	 * showTimePickerDialogyeardayhrminsec is called.
	 */
	private static Context m_context = null;
	/**
	 * The entry being edited. The dialog writes into it directly, when it opens and on every step,
	 * not only when Set is pressed.
	 */
	private static ScheduleEntry m_schEntry = null;

	// Shows the dialog that lets the user set a year, month, day, hour, minute and second
	// duration; each plus/minus button steps its field with wrap-around and updates the
	// shown duration.
	public static void showTimePickerDialogyeardayhrminsec(int year,int month,int day,int hour,int minute,int second)
	   {
		// The listeners read m_context, m_schEntry and timeDurationAdapter when clicked, not when
		// the dialog is built, so changing these fields while the dialog is open redirects later
		// clicks.
		final Dialog dialog = new Dialog(m_context);
		// Hides the title bar so the layout fills the whole dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.durationyeardayhrminsec);
		
		Button hrplus = (Button)dialog.findViewById(R.id.plus4);
		hrplus.setTypeface(commondefine.tf);
		
		Button minplus = (Button)dialog.findViewById(R.id.plus5);
		minplus.setTypeface(commondefine.tf);
		Button secplus = (Button)dialog.findViewById(R.id.plus6);
		secplus.setTypeface(commondefine.tf);
		
		Button daysplus = (Button)dialog.findViewById(R.id.plus3);
		daysplus.setTypeface(commondefine.tf);
		
		Button monthplus = (Button)dialog.findViewById(R.id.plus2);
		monthplus.setTypeface(commondefine.tf);
		Button yearsplus = (Button)dialog.findViewById(R.id.plus1);
		yearsplus.setTypeface(commondefine.tf);
		
		Button hrminus = (Button)dialog.findViewById(R.id.minus4);
		hrminus.setTypeface(commondefine.tf);
		
		Button minminus = (Button)dialog.findViewById(R.id.minus5);
		minminus.setTypeface(commondefine.tf);
		Button secminus = (Button)dialog.findViewById(R.id.minus6);
		secminus.setTypeface(commondefine.tf);
		Button yearsminus = (Button)dialog.findViewById(R.id.minus1);
		yearsminus.setTypeface(commondefine.tf);
		Button monthsminus = (Button)dialog.findViewById(R.id.minus2);
		monthsminus.setTypeface(commondefine.tf);
		Button daysminus = (Button)dialog.findViewById(R.id.minus3);
		daysminus.setTypeface(commondefine.tf);
		EditText hrtime = (EditText)dialog.findViewById(R.id.hours);
		hrtime.setTypeface(commondefine.tf);
		EditText mintime = (EditText)dialog.findViewById(R.id.mins);
		mintime.setTypeface(commondefine.tf);
		EditText sectime = (EditText)dialog.findViewById(R.id.secs);
		sectime.setTypeface(commondefine.tf);
		EditText yearstime = (EditText)dialog.findViewById(R.id.years);
		yearstime.setTypeface(commondefine.tf);
		EditText monthstime = (EditText)dialog.findViewById(R.id.months);
		monthstime.setTypeface(commondefine.tf);
		EditText daystime = (EditText)dialog.findViewById(R.id.days);
		daystime.setTypeface(commondefine.tf);
		Button set = (Button)dialog.findViewById(R.id.set);
		set.setTypeface(commondefine.tf);
		Button cancel = (Button)dialog.findViewById(R.id.cancel);
		cancel.setTypeface(commondefine.tf);
		dialog.show();
  
		new GregorianCalendar();
		
		String curhour = String.valueOf(hour);
		String curmin = String.valueOf(minute);
		String cursec = String.valueOf(second);
        
		String curyear = String.valueOf(year);
		String curmonth = String.valueOf(month);
		String curday = String.valueOf(day);
        
		TextView yearst = (TextView)dialog.findViewById(R.id.tv_year);
		yearst.setTypeface(commondefine.tf);
		
		TextView monthst = (TextView)dialog.findViewById(R.id.tv_month);
		monthst.setTypeface(commondefine.tf);
		
		TextView dayst = (TextView)dialog.findViewById(R.id.tv_day);
		dayst.setTypeface(commondefine.tf);
		TextView secst = (TextView)dialog.findViewById(R.id.tv_sec);
		secst.setTypeface(commondefine.tf);
		TextView minst = (TextView)dialog.findViewById(R.id.tv_min);
		minst.setTypeface(commondefine.tf);
		TextView hrst = (TextView)dialog.findViewById(R.id.tv_hr);
		hrst.setTypeface(commondefine.tf);
		TextView durationst = (TextView)dialog.findViewById(R.id.tv_duration);
		durationst.setTypeface(commondefine.tf);

		// Pads single-digit values to two characters, so 7 becomes "07". Values with two or more
		// digits are left as they are.
		if(curhour.length()==1)
			curhour="0"+curhour;
		if(curmin.length()==1)
			curmin="0"+curmin;
		if(cursec.length()==1)
			cursec="0"+cursec;

		if(curyear.length()==1)
			curyear="0"+curyear;
		if(curmonth.length()==1)
			curmonth="0"+curmonth;
		if(curday.length()==1)
			curday="0"+curday;

		hrtime.setText(curhour);
		mintime.setText(curmin);
		sectime.setText(cursec);
		yearstime.setText(curyear);
		monthstime.setText(curmonth);
		daystime.setText(curday);

		// Writes the opening values into the entry at once, so the summary text matches the fields
		// before any button is pressed.
		m_schEntry.setDuration(year, month, day, hour, minute, second);
		durationst.setText(m_schEntry.getDurationAsString(m_context));

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only closes the dialog. m_schEntry keeps the values written on open and by the
				// step buttons, so nothing is undone here.
				dialog.dismiss();
			}
		});

		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the text back instead of keeping counters, so values typed straight into
				// the fields are also picked up. An empty or non-numeric field makes
				// Integer.parseInt throw NumberFormatException, here and in every step listener.
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();



				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				// The dialog closes before the entry is updated. The adapter refresh then redraws
				// the list from m_schEntry.
				dialog.dismiss();
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				timeDurationAdapter.notifyDataSetChanged();

			}
		});

		hrplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps the hour up by one. From 23 or any higher number the field returns to 00,
				// which matches hrminus wrapping 00 to 23.
				String tmphour = hrtime.getText().toString();
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr<23)
				{
					finaldisplayhr = curdisplayhr +1;
				}
				else if(curdisplayhr==24)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				hrtime.setText(finalhr);
				// Reads back all six fields after the change, so the summary is rebuilt from what
				// the dialog now shows. Every step listener below follows the same pattern.
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		yearsplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Years run from 0 to 19. For example, 18 becomes 19, and 19 or more becomes 00.
				String tmphour = yearstime.getText().toString();
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr<19)
				{
					finaldisplayhr = curdisplayhr +1;
				}
				else if(curdisplayhr==20)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				yearstime.setText(finalhr);
				// tmphour now holds the hour field. Above, it held the year text.
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});
		
		monthplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Months run from 0 to 11. For example, 10 becomes 11, and 11 or more becomes 00.
				// monthsminus wraps 00 back to 11.
				String tmphour = monthstime.getText().toString();
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr<11)
				{
					finaldisplayhr = curdisplayhr +1;
				}
				else if(curdisplayhr==12)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				monthstime.setText(finalhr);
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		daysplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Days run from 0 to 31. For example, 30 becomes 31, and 31 or more becomes 00.
				// daysminus wraps 00 back to 31.
				String tmphour = daystime.getText().toString();
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr<31)
				{
					finaldisplayhr = curdisplayhr +1;
				}
				else if(curdisplayhr==32)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				daystime.setText(finalhr);
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});
		
		minplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Minutes run from 0 to 59, and 59 wraps to 00. A typed value above 59 matches
				// neither branch, so it also becomes 00.
				String tmpmin = mintime.getText().toString();
				int curdisplaymin = Integer.parseInt(tmpmin);
				int finaldisplaymin=0;
				if(curdisplaymin<59)
				{
					finaldisplaymin = curdisplaymin +1;
				}
				else if(curdisplaymin==59)
				{
					finaldisplaymin = 0;
				}
				String finalmin = String.valueOf(finaldisplaymin);
				if(finalmin.length()==1)
					finalmin = "0"+finalmin;


				mintime.setText(finalmin);
				String tmphour = hrtime.getText().toString();
				String tmpmin2 = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin2);
				sec = Integer.parseInt(tmpsec);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		secplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Seconds step the same way as minutes: 0 to 59, with 59 or more becoming 00.
				String tmpsec = sectime.getText().toString();
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec<59)
				{
					finaldisplaysec = curdisplaysec +1;
				}
				else if(curdisplaysec==59)
				{
					finaldisplaysec = 0;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				sectime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec2);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		hrminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 00 wraps to 23. Any other value, including one typed above 23, steps down by
				// one.
				String tmphour = hrtime.getText().toString();
				int curdisplayhr = Integer.parseInt(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr==00)
				{
					finaldisplayhr = 23;
				}
				else if(curdisplayhr>1 || curdisplayhr<24)
				{
					finaldisplayhr = curdisplayhr -1;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				hrtime.setText(finalhr);
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		minminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 00 wraps to 59. Any other value steps down by one, so 01 becomes 00.
				String tmpmin = mintime.getText().toString();
				int curdisplaymin = Integer.parseInt(tmpmin);
				int finaldisplaymin=0;
				if(curdisplaymin==00)
				{
					finaldisplaymin = 59;
				}
				else
				{
					finaldisplaymin = curdisplaymin -1;
				}
				String finalmin = String.valueOf(finaldisplaymin);
				if(finalmin.length()==1)
					finalmin = "0"+finalmin;


				mintime.setText(finalmin);
				String tmphour = hrtime.getText().toString();
				String tmpmin2 = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin2);
				sec = Integer.parseInt(tmpsec);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		secminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 00 wraps to 59, the top of the range used by secplus.
				String tmpsec = sectime.getText().toString();
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec==0)
				{
					finaldisplaysec = 59;
				}
				else
				{
					finaldisplaysec = curdisplaysec -1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				sectime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec2);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		yearsminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Years wrap 00 back to 19, the top of the range used by yearsplus.
				String tmpsec = yearstime.getText().toString();
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec==0)
				{
					finaldisplaysec = 19;
				}
				else
				{
					finaldisplaysec = curdisplaysec -1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				yearstime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec2);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});
		
		monthsminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Months wrap 00 back to 11, the top of the range used by monthplus.
				String tmpsec = monthstime.getText().toString();
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec==0)
				{
					finaldisplaysec = 11;
				}
				else
				{
					finaldisplaysec = curdisplaysec -1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				monthstime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec2);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		daysminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Days wrap 00 back to 31, the top of the range used by daysplus.
				String tmpsec = daystime.getText().toString();
				int curdisplaysec = Integer.parseInt(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec==0)
				{
					finaldisplaysec = 31;
				}
				else
				{
					finaldisplaysec = curdisplaysec -1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				daystime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = Integer.parseInt(tmphour);
				min = Integer.parseInt(tmpmin);
				sec = Integer.parseInt(tmpsec2);
				year = Integer.parseInt(tmpyear);
				month = Integer.parseInt(tmpmonth);
				day = Integer.parseInt(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});





	}


}
