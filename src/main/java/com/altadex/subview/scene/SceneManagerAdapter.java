/*
 * Turns each SceneManagerData into a list row showing its image as the background and its name in
 * the shared typeface. The list passed in is both the ArrayAdapter's storage and m_data_list, so
 * the add and clear calls made on the adapter change what getView reads.
 */
package com.altadex.subview.scene;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.SceneManagerData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

public class SceneManagerAdapter extends ArrayAdapter<SceneManagerData>
{
	private LayoutInflater m_inflager = null;
	private ArrayList<SceneManagerData> m_data_list = null;
	private int m_recource_id;
	
	/**
	 * Selection flags keyed by position, handed out by getSelectedIds and emptied by
	 * initSelectedIds; nothing in this class sets them.
	 */
	private SparseBooleanArray m_SelectedItemsIds; // Sparse Boolean Array
	
	public SceneManagerAdapter(Context context, int textViewResourceId, ArrayList<SceneManagerData> data_list)
	{
		super(context, textViewResourceId, data_list);
		
		m_data_list = data_list;
		m_recource_id = textViewResourceId;
		
		m_SelectedItemsIds = new SparseBooleanArray(); 
		
		m_inflager = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View curLayout = convertView;
		// Recycled rows are reused; a null item leaves whatever the recycled row last showed.
		if (curLayout == null) curLayout = m_inflager.inflate(m_recource_id, null);
		
		SceneManagerData curData = m_data_list.get(position);
		if (curData != null)
		{
			ImageView iv = (ImageView) curLayout.findViewById(R.id.id_mainview);
			iv.setBackgroundResource(curData.image);
			
			TextView	tv = (TextView) curLayout.findViewById(R.id.id_title);
			tv.setText(curData.name);
			tv.setTypeface(commondefine.tf);
		}
		
		return curLayout;
	}
	
	public SparseBooleanArray getSelectedIds() {
		return m_SelectedItemsIds;
	}

	public void initSelectedIds() {
		m_SelectedItemsIds.clear();
	}
}
