/*
 * Builds each list row in code: getView reuses or inflates the row layout, removes all its
 * children, and for rows not marked as children adds a label on the left and a value on the right.
 * The row's kind picks both texts, and the values come from the public m_schEntry, which outside
 * code assigns; every row reads the same entry. Child rows are left as an empty container.
 */
package com.altadex.subview.schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.TimeDurationData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

public class TimeDurationAdapter extends ArrayAdapter<TimeDurationData> {

    private LayoutInflater m_inflager = null;
    private ArrayList<TimeDurationData> m_data_list = null;
    private int m_recource_id;
    private Activity activity;
    /**
     * Must be assigned before any "Start at", "End at" or "Duration" row is drawn, since getView
     * dereferences it for those kinds without a null check.
     */
    public ScheduleEntry m_schEntry = null;

    public TimeDurationAdapter(Context context, int textViewResourceId, ArrayList<TimeDurationData> items) {
        super(context, textViewResourceId, items);
        m_data_list = items;
        m_recource_id = textViewResourceId;
        activity = (Activity) context;
        m_inflager = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent){

        View view = convertView;
        if( view == null ){
            // Inflating with a null parent ignores the layout parameters declared on the row's XML
            // root.
            view = m_inflager.inflate(m_recource_id, null);
        }

        TimeDurationData data = m_data_list.get(position);
        if( data != null ){

            // The cast requires the row layout's root to be a ViewGroup. RelativeLayout params are
            // used for the children, so the intended root is a RelativeLayout.
            ViewGroup vg = (ViewGroup)view;
            // Every call rebuilds the row from nothing, which removes both the inflated children
            // and views added for a previous position when the row is recycled.
            vg.removeAllViews();
            RelativeLayout.LayoutParams params = null;

            // Child rows fall through with no children at all after the removal above.
            if( data.isChild == false ) {
                TextView textView0 = new TextView(view.getContext());
                textView0.setTypeface(commondefine.tf);
                String tmpText = "";
                // Kinds are matched against fixed English keys. Any other kind leaves the label
                // empty and textView1 without text.
                if(data.kind .equals("Start at")) {
                    tmpText = activity.getResources().getString(R.string.start);
                } else if(data.kind .equals("End at")) {
                    tmpText = activity.getResources().getString(R.string.end);
                }
                else if(data.kind .equals("Duration")) {
                    tmpText = activity.getResources().getString(R.string.duration) + ":";
                }
                textView0.setText(tmpText);
                textView0.setTextColor(Color.WHITE);
                // setTextSize(float) takes scaled pixels, while the margins set below are plain
                // pixels.
                textView0.setTextSize(19);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 40;
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                textView0.setLayoutParams(params);

                vg.addView(textView0);

                TextView textView1 = new TextView(view.getContext());
                textView1.setTypeface(commondefine.tf);
                if(data.kind .equals("Start at")) {
                    // Values are zero-padded to two digits; for hour 9, minute 30, second 5 this
                    // gives "09 : 30 : 05".
                    textView1.setText(
                            String.format(
                                    "%02d : %02d : %02d",
                                    m_schEntry.getHour(),
                                    m_schEntry.getMin(),
                                    m_schEntry.getSec()
                            )
                    );
                } else if(data.kind .equals("End at")) {
                    textView1.setText(
                            String.format(
                                    "%02d : %02d : %02d",
                                    m_schEntry.getStopHour(),
                                    m_schEntry.getStopMin(),
                                    m_schEntry.getStopSec()
                            )
                    );
                }
                else if(data.kind .equals("Duration")) {
                    textView1.setText(
                            String.format(
                                    "%s",
                                    m_schEntry.getDurationAsString(getContext())
                            )
                    );
                }

                textView1.setTextColor(Color.WHITE);
                textView1.setTextSize(19);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 40;
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textView1.setLayoutParams(params);
                vg.addView(textView1);
            }
        }
        return view;
    }
}
