/*
 * Renders DateControlActivity's summary rows, showing each one as its label and value joined by a
 * colon. Rows come from the list the adapter was built with, so they follow whatever add and clear
 * did before each notifyDataSetChanged.
 */
package com.altadex.subview.schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.DateControlData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

public class DateControlAdapter extends ArrayAdapter<DateControlData>
{
	private LayoutInflater m_inflager = null;
	/**
	 * ArrayAdapter keeps the passed list, so this is the list its add and clear change.
	 */
	private ArrayList<DateControlData> m_data_list = null;
	private int m_recource_id;

	public DateControlAdapter(Context context, int textViewResourceId, ArrayList<DateControlData> items)
	{
		super(context, textViewResourceId, items);
		m_data_list = items;
		m_recource_id = textViewResourceId;
		m_inflager = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if(convertView == null)
		{
			// Inflates only when no recycled row is given.
			view = m_inflager.inflate(m_recource_id, null);
		}
		DateControlData data = m_data_list.get(position);
		if(data != null)
		{
			TextView title = (TextView)view.findViewById(R.id.id_title);
			// For example, name "Months" with data "Jan" shows as "Months: Jan".
			String string = String.format("%s: %s", data.name, data.data);
			title.setText(string);
			title.setTypeface(commondefine.tf);
		}
		return view;
	}
}
