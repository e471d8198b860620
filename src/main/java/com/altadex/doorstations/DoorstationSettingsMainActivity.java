/*
 * Shows the door stations stored for one account, whose key arrives as the "pk" intent extra, and
 * lets the user select, edit, delete or add them. Tapping a row toggles its list position in
 * checkedDS. The adapter reads that set to draw check marks, and the buttons read it to pick
 * stations. Actions that change the list clear it, because positions shift once rows change.
 * onResume reloads the list from the database each time the screen returns, and the static handler
 * shows popup messages over CURRENT_ACTIVITY, which onResume sets to this screen and onPause
 * clears.
 */
package com.altadex.doorstations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DBDoorCameraHelper;
import com.altadex.common.databases.DBDoorDTMFHelper;
import com.altadex.common.databases.DBDoorStationHelper;
import com.altadex.common.databases.DoorCameraData;
import com.altadex.common.databases.DoorDTMFData;
import com.altadex.common.databases.DoorStationData;
import com.altadex.login.AccountEditActivity;
import com.altadex.remotefox.GeneralMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DoorstationSettingsMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button m_back;
	private static Context context = null;

	private Button m_deleteBtn;
	/**
	 * Holds zero-based list positions of the checked rows, not primary keys; the TreeSet keeps
	 * them in ascending order.
	 */
	Set<Integer> checkedDS = new TreeSet<Integer>();
	private DoorstationAdapter m_adapter = null;
	private ListView m_list = null;
	private boolean m_isDeleting = false;

	private int accountPK = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doorstationsettings_main);
		// Kept static so the add dialog and its button listeners can reach this activity.
		context = this;
		TextView id_title = (TextView) findViewById(R.id.id_title);
		id_title.setTypeface(commondefine.tf);
		Button editBtn = (Button) findViewById(R.id.id_edit);
		editBtn.setOnClickListener(this);
		editBtn.setTypeface(commondefine.tf);

		m_deleteBtn = (Button) findViewById(R.id.id_delete);
		m_deleteBtn.setOnClickListener(this);
		m_deleteBtn.setTypeface(commondefine.tf);

		m_back = (Button) findViewById(R.id.id_back);
		m_back.setOnClickListener(this);
		m_back.setText("<"+getResources().getString(R.string.back));
		m_back.setTypeface(commondefine.tf);
		
		Button addBtn = (Button) findViewById(R.id.id_adddoorstation);
		addBtn.setOnClickListener(this);
		addBtn.setTypeface(commondefine.tf);

		// The three helpers are stored globally and recreated on each creation; the delete and add
		// actions below use them through these fields.
		commondefine.DOORSTATION_DB = new DBDoorStationHelper(this);
		commondefine.DTMF_DB = new DBDoorDTMFHelper(this);
		commondefine.CAMERA_DB = new DBDoorCameraHelper(this);

		final ArrayList<DoorStationData> data_list = new ArrayList<DoorStationData>();

		m_adapter = new DoorstationAdapter(this, R.layout.account_select_list_item, data_list);
		Log.i("database","AccountSelect1");

		GeneralMethods.setScreenOrientation(this);

        // Defaults to 0 when the extra is absent, so the lookup below then uses account key 0.
        accountPK = getIntent().getIntExtra("pk", 0);
        List<DoorStationData> doorstaion = commondefine.DOORSTATION_DB.readDoorStations(accountPK);
        for (DoorStationData doorStationData : doorstaion)
        {
            m_adapter.add(doorStationData);
        }
		
		m_list = (ListView) findViewById(R.id.id_list);
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_back:
			startActivity(new Intent(this, AccountEditActivity.class));
			checkedDS.clear();
			finish();
			break;

		case R.id.id_edit:
			Intent intent = new Intent(this, DoorstationSettingsEdit.class);
			// Editing needs exactly one selection; with zero, two or more checked rows a toast
			// asks for a single one instead.
			if (checkedDS.size() == 1) {
				// The set holds one element here, so this loop just reads it to find the station
				// at that position.
				for (int i : checkedDS) {
					intent.putExtra("pk", m_adapter.getItem(i).primaryKey);
					intent.putExtra("accountPK", accountPK);
				}
				checkedDS.clear();  
				startActivity(intent);
			} else {
				Toast.makeText(this, getResources().getString(R.string.selectonlyoneds),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.id_delete:

			// Stations are collected first and removed afterwards, because removing from the
			// adapter while walking positions would shift later rows away from the positions
			// stored in checkedDS.
			List<DoorStationData> deletethemall = new ArrayList<DoorStationData>();
			for (int i = 0; i < m_adapter.getCount(); i++) {
				if (checkedDS.contains(i)) {
					DoorStationData ds = m_adapter.getItem(i);
					deletethemall.add(ds);
				}
			}

			for (DoorStationData ds : deletethemall)
			{
				// The station's cameras and DTMF entries, matched by both station key and account
				// id, are deleted one by one before the station row itself.
				List<DoorCameraData> cams = commondefine.CAMERA_DB.readCameras(ds.primaryKey, ds.accountId);
				for (DoorCameraData camera : cams)
				{
					commondefine.CAMERA_DB.deleteDoorCameraData(camera.primaryKey);
				}

				List<DoorDTMFData> dtmfs = commondefine.DTMF_DB.readDtmfs(ds.primaryKey, ds.accountId);
				for (DoorDTMFData dtmfData : dtmfs)
				{
					commondefine.DTMF_DB.deleteDoorDtmfs(dtmfData.primaryKey);
				}

				commondefine.DOORSTATION_DB.deleteDoorstationsData(ds.primaryKey);
				m_adapter.remove(ds);
			}

			// Redraws the visible rows so removed stations and stale check marks disappear;
			// clearing checkedDS afterwards keeps old positions from selecting rows that moved up.
			m_list.invalidateViews();
			m_adapter.initSelectedIds();
			checkedDS.clear();

			break;
		case R.id.id_adddoorstation:

			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.promptdoorstation, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context);

			// set the prompt layout to alertdialog builder
			alertDialogBuilder.setView(promptsView);
			final EditText name = (EditText) promptsView.findViewById(R.id.id_name);
			final EditText sipid = (EditText) promptsView.findViewById(R.id.id_sip);
			TextView textView1 = (TextView) promptsView.findViewById(R.id.textView1);
			textView1.setTypeface(commondefine.tf);
			TextView textView2 = (TextView) promptsView.findViewById(R.id.textView2);
			textView2.setTypeface(commondefine.tf);
			
			alertDialogBuilder
					.setCancelable(true)
					.setPositiveButton((getResources().getString(R.string.add)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									String ds_name = name.getText().toString();
									String ds_sipid = sipid.getText().toString();
									// Both the name and the SIP id must be non-empty; otherwise
									// nothing is stored and a failure toast appears.
									if (name.length() > 0 && ds_sipid.length() > 0)
									{
										DoorStationData dds = new DoorStationData();
										dds.name = ds_name;
										dds.sipId = ds_sipid;
										dds.accountId = accountPK;
										
										commondefine.DOORSTATION_DB.insertDoorStations(dds);

										Intent intent = new Intent(context, DoorstationSettingsEdit.class);
										// The insert does not hand back the new key, so the latest
										// key for this account is looked up and passed to the
										// editor.
										intent.putExtra("pk", commondefine.DOORSTATION_DB.getLastPK(accountPK));
										intent.putExtra("accountPK", accountPK);
										startActivity(intent);

									}
									else
									{
										if (commondefine.debug)
											Log.d("TAG", "error adding doorstation");
										
										Toast.makeText(context, context.getResources().getString(R.string.adddoorstation_failed),
												Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton((getResources().getString(R.string.cancel)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();


			// Clears the selection as soon as the dialog is shown, before the user answers it.
			checkedDS.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView check_view = (ImageView) view
				.findViewById(R.id.id_image_checkview);
		// Only the tapped position changes: if it was checked it is removed and its mark hidden,
		// otherwise it is added and the mark shown. For example, tapping row 2 twice leaves
		// checkedDS as it was.
		for (int i = 0; i < m_adapter.getCount(); i++) {
			if (checkedDS.contains(i) && i == position) {
				check_view.setVisibility(View.GONE);
				checkedDS.remove(i);
			} else {
				if (i == position) {
					checkedDS.add(i);
					check_view.setVisibility(View.VISIBLE);
					check_view.setImageResource(R.drawable.checked);
				}
			}
		}
	}

	/**
	 * Draws each station as a row with its name, plus a check mark when its position is in the
	 * outer checkedDS.
	 */
	private class DoorstationAdapter extends ArrayAdapter<DoorStationData> {
		private LayoutInflater m_inflager = null;
		private ArrayList<DoorStationData> m_data_list = null;
		private int m_recource_id;
		private SparseBooleanArray m_SelectedItemsIds;

		public DoorstationAdapter(Context context, int textViewResourceId,
				ArrayList<DoorStationData> items) {
			super(context, textViewResourceId, items);
			m_SelectedItemsIds = new SparseBooleanArray();
			// This is the same list object handed to the ArrayAdapter superclass, so add fills the
			// list that getView reads.
			m_data_list = items;
			m_recource_id = textViewResourceId;
			m_inflager = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Rows are recycled, so the check mark is set or hidden on every call; a reused view
			// may still carry another row's state.
			if (v == null)
				v = m_inflager.inflate(m_recource_id, null);
			ImageView check_view = (ImageView) v.findViewById(R.id.id_image_checkview);
			if (checkedDS.contains(position)) {
				check_view.setVisibility(View.VISIBLE);
				check_view.setImageResource(R.drawable.checked);
			} else {
				check_view.setVisibility(View.GONE);
			}
			DoorStationData data = m_data_list.get(position);

			if (data != null) {
				TextView title_view = (TextView) v.findViewById(R.id.id_titleview);
				title_view.setText(data.name);
				title_view.setTypeface(commondefine.tf);
			}
			return v;
		}

		public SparseBooleanArray getSelectedIds() {
			return m_SelectedItemsIds;
		}

		public void initSelectedIds() {
			m_SelectedItemsIds.clear();
		}

		@Override
		public void remove(DoorStationData object) {
			// Removes directly from the backing list; the delete action redraws rows afterwards
			// with invalidateViews.
			m_data_list.remove(object);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final ArrayList<DoorStationData> data_list = new ArrayList<DoorStationData>();

		// A fresh adapter is built on every resume, replacing the one from onCreate, so the list
		// matches the database after returning from the editor.
		m_adapter = new DoorstationAdapter(this, R.layout.account_select_list_item, data_list);
		Log.i("database","AccountSelect1");

		List<DoorStationData> doorstaion = commondefine.DOORSTATION_DB
				.readDoorStations(accountPK);
		for (DoorStationData dot : doorstaion)
		{
			m_adapter.add(dot);
		}

		m_list = (ListView) findViewById(R.id.id_list);
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(this);

		commondefine.CURRENT_ACTIVITY = this;
	}
	
	  /**
	   * Handles messages whose what is 7 by showing the MessagesData in msg.obj as a popup over
	   * the current screen; other codes are ignored.
	   */
	  public static Handler m_Handler = new Handler(){ 
		  @Override 
		  public void handleMessage(Message msg) { 
			  switch(msg.what){
			  case 7:
				  recvPopupMessage(msg);
				  break;
			  };
		  }
	  };
	  
	  private static void recvPopupMessage(Message msg){
		  commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
	  }

	@Override
	public void onBackPressed() {
		// Does the same as the back button: return to account editing, drop the selection and
		// finish this screen.
		startActivity(new Intent(this, AccountEditActivity.class));
		checkedDS.clear();
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared so the global reference no longer points at this screen while it is paused.
		commondefine.CURRENT_ACTIVITY = null;
	}

}
