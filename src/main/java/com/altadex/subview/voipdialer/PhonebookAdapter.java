/*
 * Lists strings, showing each item's toString in the listTV view of a list_layout_phonebook row.
 * Rows are recycled: the holder made on first inflation is stored in the view's tag and reused
 * whenever Android passes the view back as convertView. Item ids are just positions.
 */
package com.altadex.subview.voipdialer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.foxapp.R;

import java.util.List;

public class PhonebookAdapter extends BaseAdapter {
	
		private Activity mContext;
		private List<String> mList;
		
		private LayoutInflater mLayoutInflater=null;
		
		public PhonebookAdapter(Activity context ,List<String> list) {
			mContext=context;
			// The list is kept by reference and getCount reads its live size, so changes appear
			// after notifyDataSetChanged.
			mList = list;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		
		
		@Override
		public int getCount() {
			return mList.size();
		}
		

		@Override
		public Object getItem(int pos) {
			return mList.get(pos);
		}
		

		@Override
		public long getItemId(int position) {
			// Ids equal positions, so an id changes when items before it are added or removed.
			return position;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			View v=convertView;
			//PhonebookListViewHolder is the nested view
			PhonebookListViewHolder nestedView;
			
		    if(convertView==null) {
		    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	v=inflater.inflate(R.layout.list_layout_phonebook,null);
		    	// The holder caches the TextView lookup, so rebinding a recycled row skips
		    	// findViewById.
		    	nestedView = new PhonebookListViewHolder(v);
		    	v.setTag(nestedView);
		    }else {
		    	nestedView = (PhonebookListViewHolder) convertView.getTag();
		    }
		    
		    nestedView.mTVItem.setText(mList.get(position).toString());
			
			return v;
		}

}
