/*
 * Renders calendar rows for CalendarActivity. Each row shows the calendar name and a check icon
 * when it is selected. The public option flag, set by the activity before each refresh, decides
 * whether names get a "!" prefix.
 */
package com.altadex.subview.schedulers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.CalendarData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

public class CalendarAdapter extends ArrayAdapter<CalendarData>
{
	private LayoutInflater m_inflager = null;
	/**
	 * ArrayAdapter keeps the passed list, so the adapter's add and clear change this same list.
	 */
	private ArrayList<CalendarData> m_data_list = null;
	private int m_recource_id;
	/**
	 * Written directly by CalendarActivity; it is read only in getView.
	 */
	public boolean m_executeOnDaysInCal;

	public CalendarAdapter(Context context, int textViewResourceId, ArrayList<CalendarData> items)
	{
		super(context, textViewResourceId, items);
		m_data_list = items;
		m_recource_id = textViewResourceId;
		m_inflager = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Reuses a recycled row and inflates only when none is given.
		if(convertView == null)
		{
			view = m_inflager.inflate(m_recource_id, null);
		}
		CalendarData data = m_data_list.get(position);
		if(data != null)
		{
			TextView title = (TextView)view.findViewById(R.id.id_title);
			// When the option is off, a leading "!" is added, so "Work" shows as "!Work".
			String string = String.format("%s%s", m_executeOnDaysInCal==true?"":"!", data.data);
			title.setText(string);
			title.setTypeface(commondefine.tf);
			
			ImageView image = (ImageView)view.findViewById(R.id.id_check);
			if(data.flag)
			{
				image.setBackgroundResource(R.drawable.checked);
				image.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the icon's space, so unchecked rows stay
				// aligned.
				image.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
}
