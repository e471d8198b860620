/*
 * Draws each DateDetailData as a row with its label and a check icon shown only when flag is true.
 * Items are read from the list handed to ArrayAdapter, so the clear and add calls made on the
 * adapter are what getView sees.
 */
package com.altadex.subview.schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.DateDetailData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

public class DateDetailAdapter extends ArrayAdapter<DateDetailData> {
	
	private LayoutInflater m_inflager = null;
	private ArrayList<DateDetailData> m_data_list = null;
	private int m_recource_id = 0;
	
	public DateDetailAdapter(Context context, int textViewResourceId,
			ArrayList<DateDetailData> items) {
		super(context, textViewResourceId, items);
		
		this.m_data_list = items;
		this.m_recource_id = textViewResourceId;
		this.m_inflager = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Recycled rows may come from either state, so both branches set visibility; INVISIBLE keeps
	 * the icon's space. A null item leaves a reused view showing its old contents.
	 */
	@SuppressLint("DefaultLocale")
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = m_inflager.inflate(m_recource_id, null);
		}
		
		DateDetailData data = this.m_data_list.get(position);
		
		if (data != null) {
			
			TextView tv = (TextView) v.findViewById(R.id.id_title);
			tv.setText(data.data);
			tv.setTypeface(commondefine.tf);
			
			ImageView iv = (ImageView)v.findViewById(R.id.id_check);

			if(data.flag == true){
				iv.setBackgroundResource(R.drawable.checked);
				iv.setVisibility(View.VISIBLE);
			}else{
				iv.setVisibility(View.INVISIBLE);
			}
		}
		return v;
	}

}
