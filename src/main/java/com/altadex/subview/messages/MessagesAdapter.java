/*
 * Binds MessagesData rows to the list item layout used by MessageActivity, showing an
 * acknowledgement icon, the name, the date and a severity icon. It keeps its own reference to the
 * list handed to the ArrayAdapter constructor and reads rows from it by position. remove is
 * overridden to take items out of that list without notifying, so callers refresh the view
 * themselves; a SparseBooleanArray of selected ids is exposed for callers to fill and clear.
 */
package com.altadex.subview.messages;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

public class MessagesAdapter extends ArrayAdapter<MessagesData>
{
	private LayoutInflater m_inflager						= null;
	private ArrayList<MessagesData> m_data_list				= null;
	
	private SparseBooleanArray m_SelectedItemsIds; 
	
	/**
	 * Layout resource inflated for every new row; the same id passed to the ArrayAdapter
	 * constructor.
	 */
	private int m_recource_id;
	public MessagesAdapter(Context context, int textViewResourceId, ArrayList<MessagesData> items) {
		super(context, textViewResourceId, items);
		m_SelectedItemsIds=new SparseBooleanArray();
		m_data_list = items;
		m_recource_id = textViewResourceId;
		m_inflager = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View view;
		// Recycled rows are reused as they are, so every field below is reset for each position.
		if (convertView == null) {
			view = m_inflager.inflate(m_recource_id, null);
		} else {
			view = convertView;
		}
		
		MessagesData data = m_data_list.get(position);
		// A null item leaves a recycled row showing whatever it held before.
		if (data != null) {
			ImageView imgView = (ImageView)view.findViewById(R.id.id_mainview);
			// Rows still needing acknowledgement show the unconfirmed icon, all others the
			// confirmed one.
			imgView.setBackgroundResource(data.bNeedack ? R.drawable.unconfirmed : R.drawable.confirmed);
			
			TextView tv = (TextView)view.findViewById(R.id.id_title);
			tv.setText(data.name);
			tv.setTypeface(commondefine.tf);
			
			tv = (TextView)view.findViewById(R.id.id_date);
			tv.setText(data.date);
			tv.setTypeface(commondefine.tf);
			
			imgView = (ImageView)view.findViewById(R.id.id_accessoryview);
			imgView.setBackgroundResource(data.accessoryType);
		}
		return view;
	}

	/**
	 * Returns the live array itself, so changes made by a caller are seen here.
	 */
	public SparseBooleanArray getSelectedIds() {  
		return m_SelectedItemsIds;  
	}  
		 
	public void initSelectedIds() {  
		m_SelectedItemsIds.clear(); 
	}
	
	@Override
	public void remove(MessagesData object) {
		m_data_list.remove(object);
	}
}
