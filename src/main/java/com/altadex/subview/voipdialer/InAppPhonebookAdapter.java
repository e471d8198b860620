/*
 * Shows phonebook contacts as list rows with a full name and a phone number, and lets the user act
 * on each row. A tap sends the row's number as a message with what code 27. In portrait the
 * message goes to VoipDialer's handler, and otherwise to ControlsListActivity's handler. A long
 * press opens a dialog whose two buttons delete the contact or save edits through
 * commondefine.PHONEBOOK_DB, and then redraw the list. The same list object is passed to the
 * superclass and kept in m_data_list, so changes made through m_data_list are what the adapter
 * displays.
 */
package com.altadex.subview.voipdialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.commondefine;
import com.altadex.common.databases.Phonebook;
import com.altadex.remotefox.ControlsListActivity;

import java.util.ArrayList;

public class InAppPhonebookAdapter extends ArrayAdapter<Phonebook>{
	
	
	private LayoutInflater m_inflager = null;
	private ArrayList<Phonebook> m_data_list = null;
	private int m_recource_id;
	/**
	 * Starts empty, and initSelectedIds clears it in place. getSelectedIds returns this same
	 * instance, so callers share one set of flags.
	 */
	private SparseBooleanArray m_SelectedItemsIds = null;
	
	
	public InAppPhonebookAdapter(Context context,int textViewResourceId,ArrayList<Phonebook> items) {
		super(context, textViewResourceId, items);
		m_SelectedItemsIds = new SparseBooleanArray();
		m_data_list = items;
		m_recource_id = textViewResourceId;
		m_inflager = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		final Phonebook data = m_data_list.get(position);
		View view = convertView;
		if(view == null) {
			view = m_inflager.inflate(m_recource_id, null);
			// On first inflation the row's original background is saved in its tag. The next line
			// restores it each time a row is bound, which undoes the gray a tap sets when a row is
			// recycled.
			view.setTag(view.getBackground());
		}
		view.setBackgroundDrawable((android.graphics.drawable.Drawable)view.getTag());
		if(data != null) {
			TextView contactName = (TextView)view.findViewById(R.id.id_name);
			TextView phonenumber = (TextView)view.findViewById(R.id.id_phonenumber);
			String name = data.firstName;
			// lastName must be non-null. With "Ann" and "" the row shows "Ann"; with "Ann" and
			// "Lee" it shows "Ann Lee".
			if(data.lastName.length() > 0) {
				name += " " + data.lastName;
			}
			contactName.setText(name);
			phonenumber.setText(data.phoneNumber);
			contactName.setTypeface(commondefine.tf);
			phonenumber.setTypeface(commondefine.tf);
			
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					
					// The dialog fields are prefilled from the row's contact, so Edit saves
					// whatever the user left or changed.
					final View phonebookPromt = View.inflate(getContext(), R.layout.promptphonebook, null);
					final EditText edfirstName = (EditText)phonebookPromt.findViewById(R.id.id_firstname);
					final EditText edlastName = (EditText)phonebookPromt.findViewById(R.id.id_lastname);
					final EditText edphoneNumber = (EditText)phonebookPromt.findViewById(R.id.id_phonenumber);
					edfirstName.setText(data.firstName);
					edlastName.setText(data.lastName);
					edphoneNumber.setText(data.phoneNumber);
					
					AlertDialog.Builder builderInner = new AlertDialog.Builder(getContext());
					builderInner.setView(phonebookPromt);
					builderInner.setTitle(getContext().getResources().getString(R.string.deleteoredit));
					builderInner.setPositiveButton(getContext().getResources().getString(R.string.delete),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The contact is deleted by primaryKey first, then removed from the
							// backing list. The notify call is needed because the overridden
							// remove does not notify observers.
							commondefine.PHONEBOOK_DB.deleteContactFromPhonebook(data.primaryKey);
							remove(data);
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});
					
					builderInner.setNegativeButton(getContext().getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The edits are written into the same Phonebook object the list holds,
							// so notifyDataSetChanged shows the new values without reloading.
							data.phoneNumber = edphoneNumber.getText().toString();
							data.firstName = edfirstName.getText().toString();
							data.lastName = edlastName.getText().toString();
							commondefine.PHONEBOOK_DB.editContactInPhonebook(data);
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});
					builderInner.show();
					
					
					
					// Returning true consumes the long press, so releasing the finger does not
					// also fire the click listener.
					return true;
					
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The gray background marks the tapped row until the view is bound again.
					v.setBackgroundResource(R.color.color_light_gray);
					if(ControlsListActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						// The obj field carries the number as a String, and each target handler
						// receives it under what code 27.
						Message msg = VoipDialer.m_Handler.obtainMessage();
						msg.obj = data.phoneNumber;
						msg.what = 27;
						VoipDialer.m_Handler.sendMessage(msg);
					}else {
						Message msg = ControlsListActivity.m_Handler.obtainMessage();
						msg.obj = data.phoneNumber;
						msg.what = 27;
						ControlsListActivity.m_Handler.sendMessage(msg);
					}
					//call the number
				}
			});
		}
		return view;
	}
	
	
	public SparseBooleanArray getSelectedIds() {
		return m_SelectedItemsIds;
	}
	
	
	public void initSelectedIds() {
		m_SelectedItemsIds.clear();
	}
	
	
	/**
	 * Finds the item through Phonebook.equals and removes it from the backing list without
	 * notifying, so the caller must call notifyDataSetChanged.
	 */
	@Override
	public void remove(Phonebook object) {
		m_data_list.remove(object);
	}
}
