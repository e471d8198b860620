/*
 * Holds a row's listTV text view, looked up once when the holder is built.
 */
package com.altadex.subview.voipdialer;

import android.view.View;
import android.widget.TextView;

import com.app.foxapp.R;

class PhonebookListViewHolder {
	
	public TextView mTVItem;
	
    public PhonebookListViewHolder(View base) {
    	mTVItem  = (TextView) base.findViewById(R.id.listTV);
    }
}
