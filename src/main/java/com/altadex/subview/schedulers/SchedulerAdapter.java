/*
 * Renders each schedule row of a list: getView reuses or inflates the row layout, turns the row's
 * SchedulerData into a ScheduleEntry through ControlsList.createScheduleEntry with the shared
 * static m_calendar, then fills the start, end, duration, day-of-month, weekday, month, year and
 * calendar text views. A field is shown only when its text differs from the localized "all" or
 * "none" string, and the start label's position depends on which fields are shown. A
 * SparseBooleanArray of selected ids is kept for callers, who read it through getSelectedIds and
 * reset it with initSelectedIds; getView never touches it.
 */
package com.altadex.subview.schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.SchedulerData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONObject;

public class SchedulerAdapter extends ArrayAdapter<SchedulerData> {

    private LayoutInflater m_inflager = null;
    private ArrayList<SchedulerData> m_data_list = null;
    /**
     * Static and public, so one value is shared by every adapter instance and read on every
     * getView call; a change affects only rows drawn afterwards.
     */
    static public JSONObject m_calendar = null;
    private int m_recource_id;
    /**
     * Only created and cleared in this class; marking items is left to the code that holds the
     * array returned by getSelectedIds.
     */
    private SparseBooleanArray m_SelectedItemsIds;
    /**
     * Used for resource strings and the application context on every row.
     */
    private Activity activity;

    public SchedulerAdapter(Context context, int textViewResourceId, ArrayList<SchedulerData> items) {
        super(context, textViewResourceId, items);
        m_data_list = items;
        m_recource_id = textViewResourceId;
        m_SelectedItemsIds = new SparseBooleanArray();
        // The cast means the constructor throws ClassCastException if the context is not an
        // Activity.
        activity = (Activity) context;
        m_inflager = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent){

        View view = convertView;
        if( view == null ){
            // Inflating with a null parent means the row root's own layout parameters from XML are
            // not applied.
            view = m_inflager.inflate(m_recource_id, null);
        }

        SchedulerData data = m_data_list.get(position);
        // On a null element nothing is rebound, so a recycled view keeps the previous row's texts.
        if( data != null ){
            ScheduleEntry schEntry = ControlsList.createScheduleEntry(data, m_calendar);
            // start time
            TextView tv_start = view.findViewById(R.id.id_start);
            // The cast requires id_start to sit directly inside a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_start.getLayoutParams();
            // A recycled row may still carry rules from a previous entry; 0 clears a rule.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            tv_start.setTypeface(commondefine.tf);
            tv_start.setText(
                    String.format(
                            activity.getResources().getString(R.string.start) + " %02d:%02d:%02d",
                            schEntry.getHour(),
                            schEntry.getMin(),
                            schEntry.getSec()
                    )
            );
            // True only when every optional field is at its default (duration "none", days,
            // weekdays, months and years "all", calendar "none"). In that case all other row texts
            // are hidden below, so the start label alone is centred. The check compares against
            // localized strings, so it depends on ScheduleEntry returning exactly these resource
            // strings.
            if(
                    schEntry.getDurationAsString(activity.getApplicationContext())
                            .equals( activity.getResources().getString(R.string.none) ) &&
                    schEntry.getDaysAsString(activity.getApplicationContext())
                            .equals( activity.getResources().getString(R.string.all) ) &&
                    schEntry.getWeekdaysAsString(activity.getApplicationContext())
                            .equals( activity.getResources().getString(R.string.all) ) &&
                    schEntry.getMonthsAsString(activity.getApplicationContext())
                            .equals( activity.getResources().getString(R.string.all) ) &&
                    schEntry.getYearsAsString(activity.getApplicationContext())
                             .equals( activity.getResources().getString(R.string.all)) &&
                    schEntry.getCalendarNameString(activity.getApplicationContext())
                             .equals( activity.getResources().getString(R.string.none))
                    )
            {
                // -1 is RelativeLayout.TRUE. Duration is "none" on this path, so the
                // ALIGN_PARENT_TOP rule below is never added alongside it.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                tv_start.setLayoutParams(layoutParams);

            }
            else {
                // The params are reapplied even unchanged, so the rule clearing above takes effect
                // on a recycled row.
                tv_start.setLayoutParams(layoutParams);
            }
            TextView  tv= view.findViewById(R.id.id_end);
            tv.setTypeface(commondefine.tf);
            TextView tv1= view.findViewById(R.id.id_duration);
            tv1.setTypeface(commondefine.tf);
            // With a duration, the end time and duration are shown and the start label is pinned
            // to the top. For stop values 18, 0, 0 the end text is the localized "end" string
            // followed by " 18:00:00".
            if( !schEntry.getDurationAsString(activity.getApplicationContext()).equals(activity.getResources().getString(R.string.none ))){
                tv.setText(
                        String.format(
                                activity.getResources().getString(R.string.end) + " %02d:%02d:%02d",
                                schEntry.getStopHour(),
                                schEntry.getStopMin(),
                                schEntry.getStopSec()
                        )
                );
                tv.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                // The top rule is added after the earlier setLayoutParams call, so the params must
                // be set again for it to apply.
                tv_start.setLayoutParams(layoutParams);
                tv1.setText(
                        String.format(
                                activity.getResources().getString(R.string.duration) + ": %s",
                                schEntry.getDurationAsString(activity.getApplicationContext())
                        )
                );
                tv1.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden views take no space and stale text
                // from a recycled row is not shown.
                tv.setVisibility(View.GONE);
                tv1.setVisibility(View.GONE);
            }


            // The same show-or-hide pattern follows for each remaining field: compare with its
            // default string, then set the text and VISIBLE, or set GONE.
            tv= view.findViewById(R.id.id_daysofmonth);
            tv.setTypeface(commondefine.tf);
            if( !schEntry.getDaysAsString(activity.getApplicationContext()).equals(activity.getResources().getString(R.string.all ))){
                tv.setText(
                        String.format(
                                activity.getResources().getString(R.string.dayofmonths) + " %s",
                                schEntry.getDaysAsString(activity.getApplicationContext())
                        )
                );
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
            tv = view.findViewById(R.id.id_daysofweek);
            tv.setTypeface(commondefine.tf);
            if( !schEntry.getWeekdaysAsString(activity.getApplicationContext()).equals(activity.getResources().getString(R.string.all ))){
                // Unlike the other fields, the instance's weekday string is passed through the
                // static ScheduleEntry.getWeekdaysAsString before display.
                tv.setText(
                        String.format(
                                activity.getResources().getString(R.string.dayofweek) + ": %s",
                                ScheduleEntry.getWeekdaysAsString(
                                        schEntry.getWeekdaysAsString(
                                                activity.getApplicationContext()
                                        ),
                                        activity.getApplicationContext()
                                )
                        )
                );
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
            tv = view.findViewById(R.id.id_months);
            tv.setTypeface(commondefine.tf);
            if( !schEntry.getMonthsAsString(activity.getApplicationContext()).equals(activity.getResources().getString(R.string.all ))){
                tv.setText(
                        String.format(
                                activity.getResources().getString(R.string.months) + ": %s",
                                schEntry.getMonthsAsString(activity.getApplicationContext())
                        )
                );
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
            tv = view.findViewById(R.id.id_years);
            tv.setTypeface(commondefine.tf);
            if( !schEntry.getYearsAsString(activity.getApplicationContext()).equals(activity.getResources().getString(R.string.all ))){
                tv.setText(
                        String.format(
                                activity.getResources().getString(R.string.years) + ": %s",
                                schEntry.getYearsAsString(activity.getApplicationContext())
                        )
                );
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
            tv = view.findViewById(R.id.id_calendar);
            tv.setTypeface(commondefine.tf);
            // The calendar line is keyed on "none", not "all", matching the centring check above.
            if( !schEntry.getCalendarNameString( activity.getApplicationContext()).equals(activity.getResources().getString(R.string.none ))){
                tv.setText(
                        String.format(
                                activity.getResources().getString(R.string.calendar) + ": %s",
                                schEntry.getCalendarNameString( activity.getApplicationContext() )
                        )
                );
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }

        }


        return view;
    }

    /**
     * Returns the live array, so changes the caller makes are seen here and by initSelectedIds.
     */
    public SparseBooleanArray getSelectedIds(){
        return m_SelectedItemsIds;
    }

    public void initSelectedIds(){
        m_SelectedItemsIds.clear();
    }
}
