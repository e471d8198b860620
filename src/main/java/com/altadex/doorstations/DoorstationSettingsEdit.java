/*
 * Shows the settings of one stored doorstation for editing and keeps its DTMF codes and cameras in
 * step with the databases held in commondefine. onCreate reads the station key and account key
 * from the launching intent, fills the name and SIP fields, and loads the DTMF and camera rows
 * into two list adapters. The add buttons and the long-press context menus open prompt dialogs
 * whose confirm handlers write to the database first and then update the matching adapter. Each
 * list is hidden along with its heading while it holds no rows. Saving, or going back, ends with
 * DoorstationController.initDoorstations() so the station list is rebuilt.
 */
package com.altadex.doorstations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DoorCameraData;
import com.altadex.common.databases.DoorDTMFData;
import com.altadex.common.databases.DoorStationData;
import com.altadex.remotefox.GeneralMethods;

import java.util.ArrayList;

/**
 * This class is displayed when an already created doorstation is edited
 */


public class DoorstationSettingsEdit extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	public static final String TAG = "DoorstationSettingsEdit";

	/**
	 * Alias for the activity, used as the Context for the inflaters and dialog builders in the
	 * click and context-menu handlers.
	 */
	final Context context = this;

	// define labels for dynamically created items
	private TextView tvdtmf, tvcamera;
	/**
	 * Records which list opened the current context menu: 1 for cameras, 2 for DTMF codes. It is
	 * set in onCreateContextMenu and read in onContextItemSelected, and it stays 0 until a list
	 * menu has been opened.
	 */
	private int cameraDtmf = 0;
	private EditText mName, mSip;
	private Button mCancel, mDone;
	private Button addCamera, addDtmf;
	/**
	 * Keys of the edited doorstation and its account, read from the intent. Both default to 0 when
	 * the extra is missing, and every insert, edit and read below uses this pair.
	 */
	private int pk, accountPK;
	/**
	 * Last tapped row index, written only by onItemClick.
	 */
	private int position = 0;

	/**
	 * The same list object that dtmfAdapter is built on, so adapter add calls also grow it, until
	 * the modify handler reassigns this field to a fresh read.
	 */
	private ArrayList<DoorDTMFData> dtmfData;
	private DtmfAdapter dtmfAdapter;
	private ArrayList<DoorCameraData> cameraData;
	private CameraAdapter cameraAdapter;
	private ListView cameraList, dtmfList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doorstation_settings_details);

		// Touches on the root content view go to onTouch, which closes the soft keyboard.
		findViewById(android.R.id.content).setOnTouchListener(this);

		// set font for labels
		TextView view = (TextView) findViewById(R.id.id_label);
		view.setTypeface(commondefine.tf);

		TextView name = (TextView) findViewById(R.id.tv_name);
		TextView sip = (TextView) findViewById(R.id.tv_sip);
		name.setTypeface(commondefine.tf);
		sip.setTypeface(commondefine.tf);

		mDone = (Button) findViewById(R.id.id_add);
		mDone.setOnClickListener(this);
		mDone.setTypeface(commondefine.tf);

		mCancel = (Button) findViewById(R.id.id_back);
		mCancel.setTypeface(commondefine.tf);
		mCancel.setOnClickListener(this);
		mCancel.setText("<");

		// init values
		mName = (EditText) findViewById(R.id.id_name);
		mSip = (EditText) findViewById(R.id.id_sip);

		addDtmf = (Button) findViewById(R.id.id_adddmtf);
		addDtmf.setOnClickListener(this);
		addDtmf.setTypeface(commondefine.tf);

		addCamera = (Button) findViewById(R.id.id_addcamera);
		addCamera.setOnClickListener(this);
		addCamera.setTypeface(commondefine.tf);

		tvdtmf = (TextView) findViewById(R.id.tv_dtmf);
		tvdtmf.setTypeface(commondefine.tf);

		tvcamera = (TextView) findViewById(R.id.tv_camera);
		tvcamera.setTypeface(commondefine.tf);

		// A missing extra gives 0, which is then used as the key for every query below.
		pk = getIntent().getIntExtra("pk", 0);
		accountPK = getIntent().getIntExtra("accountPK", 0);

		if(commondefine.debug){
		Log.v(TAG, "our pk is: " + pk);
		}

		// View Definitions
		dtmfList = (ListView) findViewById(R.id.id_dtmfList);
		cameraList = (ListView) findViewById(R.id.id_cameraList);

		DoorStationData data = commondefine.DOORSTATION_DB.getSingleDoorstation(pk);

		// set the stored data of the doorstation
		mName.setText(data.name);
		mSip.setText(data.sipId);

		// read stored and saved data
		dtmfData = commondefine.DTMF_DB.readDtmfs(pk, accountPK);
		cameraData = commondefine.CAMERA_DB.readCameras(pk, accountPK);

		// fill adapter with data
		cameraAdapter = new CameraAdapter(this, R.layout.list_layout_camera, cameraData);
		dtmfAdapter = new DtmfAdapter(this, R.layout.list_layout_dtmf, dtmfData);

		// set adapter to listviews
		dtmfList.setAdapter(dtmfAdapter);
		cameraList.setAdapter(cameraAdapter);
		// Registering both lists makes a long press call onCreateContextMenu with the list as v;
		// that is how cameraDtmf learns which list was pressed.
		this.registerForContextMenu(cameraList);
		this.registerForContextMenu(dtmfList);

		// only show labels if there is data stored and saved
		if (cameraData.size() == 0) {
			tvcamera.setVisibility(View.GONE);
			cameraList.setVisibility(View.GONE);

		} else {
			tvcamera.setVisibility(View.VISIBLE);
			cameraList.setVisibility(View.VISIBLE);
		}

		if (dtmfData.size() == 0) {
			tvdtmf.setVisibility(View.GONE);
			dtmfList.setVisibility(View.GONE);

		} else {
			tvdtmf.setVisibility(View.VISIBLE);
			dtmfList.setVisibility(View.VISIBLE);
		}

		// to hide the keyboard from the previous activity
		hideKeyboard();

		// sets the screenorientation according to the chosen orientation in the
		// settings
		GeneralMethods.setScreenOrientation(this);

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the button id. Only save, add-DTMF and add-camera are handled, so the "<"
		// button registered in onCreate falls to the default branch and does nothing here.
		switch (v.getId()) {
		case R.id.id_add:
			// store the modified item in the db
			DoorStationData data = new DoorStationData();
			// A new object carrying the same pk and accountPK replaces the stored name and SIP ID.
			// The text is saved as typed, with no check for empty fields.
			data.initWithData(pk, accountPK, mSip.getText().toString(), mName.getText().toString());
			commondefine.DOORSTATION_DB.editDoorstationDat(data);

			// notify the client that the data is changed
			Toast.makeText(DoorstationSettingsEdit.this, getResources().getString(R.string.updatedoorstationinfo), Toast.LENGTH_LONG).show();

			// reload the doorstations
			DoorstationController.initDoorstations();

			// finish and go back to the list with the doorstations
			finish();
			break;

		case R.id.id_adddmtf:
			// get prompt view
			LayoutInflater li1 = LayoutInflater.from(context);
			// Inflated with no parent because the view becomes the dialog's content.
			View promptsView1 = li1.inflate(R.layout.promptdtmf, null);
			AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(context);
			// set prompt view to alertdialog builder
			alertDialogBuilder1.setView(promptsView1);

			// Final so the positive-button listener can read the typed code when the dialog is
			// confirmed.
			final EditText userInput = (EditText) promptsView1.findViewById(R.id.editTextDialogUserInput);
			TextView textView1 = (TextView) promptsView1.findViewById(R.id.textView1);
			textView1.setTypeface(commondefine.tf);

			// set dialog message
			alertDialogBuilder1.setCancelable(true).setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// create the entered/edited data-object
					// and store it in the db
					String dtmf = userInput.getText().toString();
					// Empty input is ignored: the dialog still closes, but nothing is written or
					// added.
					if (dtmf.length() > 0) {
						DoorDTMFData data = new DoorDTMFData();

						data.dtmf = dtmf;
						data.doorId = pk;
						data.accountId = accountPK;

						// store data in the db
						commondefine.DTMF_DB.insertDoorDMTFs(data);

						// add item to adapter and notify adapter about
						// inserted/edited item
						dtmfAdapter.add(data);
						// The first added code must reveal the list and its heading, which
						// onCreate hid when no codes were stored.
						tvdtmf.setVisibility(View.VISIBLE);
						dtmfList.setVisibility(View.VISIBLE);
						dtmfAdapter.notifyDataSetChanged();
					}

				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

		AlertDialog alertDialog1 = alertDialogBuilder1.create();

		// show it
		alertDialog1.show();
		break;

		case R.id.id_addcamera:
			// get prompt view
			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.promptcamera, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			// set prompt view to alertdialog builder
			alertDialogBuilder.setView(promptsView);

			final EditText name = (EditText) promptsView.findViewById(R.id.id_name);
			final EditText url = (EditText) promptsView.findViewById(R.id.id_url);
			TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
			textView.setTypeface(commondefine.tf);

			TextView textView2 = (TextView) promptsView.findViewById(R.id.textView2);
			textView2.setTypeface(commondefine.tf);
			// set dialog message
			alertDialogBuilder.setCancelable(true).setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// create the entered/edited data-object
					// and store it in the db
					String nameString = name.getText().toString();
					String urlString = url.getText().toString();
					// Both name and URL must be non-empty; otherwise confirming closes the dialog
					// without saving.
					if (nameString.length() > 0 && urlString.length() > 0) {
						DoorCameraData data = new DoorCameraData();

						data.url = urlString;
						data.name = nameString;
						data.doorId = pk;
						data.accountId = accountPK;

						// store data in the db
						commondefine.CAMERA_DB.insertDoortCameraData(data);

						// Reveals the list and heading that onCreate hid when no cameras were
						// stored.
						tvcamera.setVisibility(View.VISIBLE);
						cameraList.setVisibility(View.VISIBLE);

						// add item to adapter and notify adapter about
						// inserted/edited item
						cameraAdapter.add(data);
						cameraAdapter.notifyDataSetChanged();
					}

				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		break;

	default:
		//don't do anything
	}
}

@Override
public void onBackPressed() {
	// Back does not store the name or SIP fields; only DTMF and camera changes, already written by
	// their dialogs, remain. The station list is still rebuilt.
	super.onBackPressed();
	// reload the doorstations when the back button is pressed
	DoorstationController.initDoorstations();
}

// Method to hide the current keyboard
public void hideKeyboard() {
	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	// Hiding needs the focused view's window token; with nothing focused there is no token, so the
	// method returns without acting.
	View v = this.getCurrentFocus();
	if (v == null)
		return;

	// HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
	inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
}

@Override
public boolean onTouch(View v, MotionEvent event) {
	// Only a down event counts. The one view given this listener here is the content root, whose
	// id is not R.id.id_name, so each press there hides the keyboard and returns true, consuming
	// the gesture; other actions return false.
	boolean consumed = false;
	if (event.getAction() == MotionEvent.ACTION_DOWN) {

		if (v.getId() != R.id.id_name) {
			hideKeyboard();
			consumed = true;
		}
	}
	return consumed;
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);

	// The two checks are separate ifs. With distinct list ids only one matches, setting cameraDtmf
	// and inflating that list's menu.
	if (v.getId() == R.id.id_cameraList) {
		cameraDtmf = 1;

		this.getMenuInflater().inflate(R.menu.camera_menu, menu);
	} 
	if (v.getId() == R.id.id_dtmfList) {
		cameraDtmf = 2;

		this.getMenuInflater().inflate(R.menu.dtmf_menu, menu);
	}
}

@Override
public boolean onContextItemSelected(MenuItem item) {

	// For menus from the registered ListViews, the info holds the long-pressed row's adapter
	// position.
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	// Branches on the list recorded when the menu opened rather than on the menu item, since both
	// menus use the same modify and delete ids.
	switch (cameraDtmf) {
	case 1:
		// after selecting one item
		DoorCameraData doorCameraData = cameraAdapter.getItem(info.position);

		switch (item.getItemId()) {

		case R.id.modify:
			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.promptcamera, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			// set prompt view to alertdialog builder
			alertDialogBuilder.setView(promptsView);

			final EditText name = (EditText) promptsView.findViewById(R.id.id_name);
			final EditText url = (EditText) promptsView.findViewById(R.id.id_url);

			name.setText(doorCameraData.name);
			url.setText(doorCameraData.url);
			// set dialog message
			alertDialogBuilder.setCancelable(true).setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// create the entered/edited data-object
					// and store it in the db
					String nameString = name.getText().toString();
					String urlString = url.getText().toString();
					if (nameString.length() > 0 && urlString.length() > 0) {
						DoorCameraData data = new DoorCameraData();

						data.url = urlString;
						data.name = nameString;
						data.doorId = pk;
						// Reusing the row's primaryKey makes editDoorCameraData update that row
						// instead of adding one.
						data.primaryKey = doorCameraData.primaryKey;
						data.accountId = accountPK;

						// store data in the db
						commondefine.CAMERA_DB.editDoorCameraData(data);
						tvcamera.setVisibility(View.VISIBLE);
						cameraList.setVisibility(View.VISIBLE);

						// After the update the adapter is emptied and refilled from a fresh read
						// rather than patched in place. cameraData now points to the new list,
						// while the adapter keeps its original list, which the loop below refills.
						cameraAdapter.clear();
						cameraData = commondefine.CAMERA_DB.readCameras(pk, accountPK);

						// add items to adapter and notify adapter about
						// inserted/edited item

						for (DoorCameraData dc : cameraData) {
							cameraAdapter.add(dc);
						}

						cameraAdapter.notifyDataSetChanged();
					}

				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		break;
		
		case R.id.copy:
		// Copy opens the camera prompt filled from the chosen row but inserts a new row without a
		// primaryKey, leaving the original untouched. For example, copying a camera and changing
		// only the URL yields two cameras with the same name.
		LayoutInflater livar = LayoutInflater.from(context);
		View promptsView1 = livar.inflate(R.layout.promptcamera, null);
		AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(context);
		// set prompt view to alertdialog builder
		alertDialogBuilder1.setView(promptsView1);

		final EditText name1 = (EditText) promptsView1.findViewById(R.id.id_name);
		final EditText url1 = (EditText) promptsView1.findViewById(R.id.id_url);

		name1.setText(doorCameraData.name);
		url1.setText(doorCameraData.url);
		// set dialog message
		alertDialogBuilder1.setCancelable(true).setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// create the entered/edited data-object
				// and store it in the db
				String nameString = name1.getText().toString();
				String urlString = url1.getText().toString();
				if (nameString.length() > 0 && urlString.length() > 0) {
					DoorCameraData data = new DoorCameraData();

					data.url = urlString;
					data.name = nameString;
					data.doorId = pk;
					data.accountId = accountPK;

					// store data in the db
					commondefine.CAMERA_DB.insertDoortCameraData(data);
					tvcamera.setVisibility(View.VISIBLE);
					cameraList.setVisibility(View.VISIBLE);

					// add item to adapter and notify adapter about
					// inserted/edited item
					cameraAdapter.add(data);
					cameraAdapter.notifyDataSetChanged();
				}

			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

	AlertDialog alertDialog1 = alertDialogBuilder1.create();

		// show it
		alertDialog1.show();
		break;
		
		case R.id.delete:
			commondefine.CAMERA_DB.deleteDoorCameraData(doorCameraData.primaryKey);
			// remove item from array adapter
			cameraAdapter.remove(doorCameraData);
			// CameraAdapter.remove only edits the list, so this call is what redraws the rows.
			cameraAdapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.cameradeleted), Toast.LENGTH_LONG).show();

			// if all cameras are removed, hide the list and its label
			ArrayList<DoorCameraData> data = commondefine.CAMERA_DB.readCameras(pk, accountPK);
			// Visibility is decided from a new database read, not the adapter size; zero rows for
			// this station hides the list and its heading.
			if (data.size() == 0) {
				cameraList.setVisibility(View.GONE);
				tvcamera.setVisibility(View.GONE);
			}
			break;
			
		}

	break;
	case 2:
	// after selecting one item
	DoorDTMFData doorDTMFData = dtmfAdapter.getItem(info.position);

	// DTMF menu handling mirrors the camera one, but without a copy action.
	switch (item.getItemId()) {

	case R.id.modify:
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView1 = li.inflate(R.layout.promptdtmf, null);
		AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(context);
		// set prompt view to alertdialog builder
		alertDialogBuilder1.setView(promptsView1);

		final EditText userInput1= (EditText) promptsView1.findViewById(R.id.editTextDialogUserInput);

		userInput1.setText(doorDTMFData.dtmf);
		// set dialog message
		alertDialogBuilder1.setCancelable(true).setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// create the entered/edited data-object
				// and store it in the db
				String dtmf = userInput1.getText().toString();
				if (dtmf.length() > 0) {
					DoorDTMFData data = new DoorDTMFData();

					data.dtmf= dtmf;
					data.doorId= pk;
					// Keeps the selected row's primaryKey so editDoorDTMFs updates it in place.
					data.primaryKey= doorDTMFData.primaryKey;
					data.accountId= accountPK;

					// store data in the db
					commondefine.DTMF_DB.editDoorDTMFs(data);
					tvdtmf.setVisibility(View.VISIBLE);
					dtmfList.setVisibility(View.VISIBLE);

					// Same clear-and-reload as for cameras: dtmfData is reassigned, and the
					// adapter's own list is refilled from it.
					dtmfAdapter.clear();
					dtmfData = commondefine.DTMF_DB.readDtmfs(pk, accountPK);

					// add items to adapter and notify adapter about
					// inserted/edited item

					for (DoorDTMFData dc : dtmfData) {
						dtmfAdapter.add(dc);
					}

					dtmfAdapter.notifyDataSetChanged();
				}

			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

	AlertDialog alertDialog1 = alertDialogBuilder1.create();

		// show it
		alertDialog1.show();
		break;
		
	case R.id.delete:
		commondefine.DTMF_DB.deleteDoorDtmfs(doorDTMFData.primaryKey);

		dtmfAdapter.remove(doorDTMFData);
		// DtmfAdapter.remove does not notify, so this call redraws the list.
		dtmfAdapter.notifyDataSetChanged();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.dtmfdeleted), Toast.LENGTH_LONG).show();

		ArrayList<DoorDTMFData> data1 = commondefine.DTMF_DB.readDtmfs(pk, accountPK);
		// As for cameras, the heading and list hide only when the database holds no codes for this
		// station and account.
		if (data1.size() == 0) {
			dtmfList.setVisibility(View.GONE);
			tvdtmf.setVisibility(View.GONE);
		}
		break;

	}
	break;

	default:
	// cameraDtmf is 0 only before any list menu has opened, and handling is then left to the
	// superclass.
	return super.onContextItemSelected(item);
}
// Handled cases also end by returning the superclass result, not true.
return super.onContextItemSelected(item);

}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Stores the tapped index and shows a short fixed hint; the row actions themselves are reached
	// by long press through the context menu.
	this.position = position;
	Toast.makeText(getApplicationContext(), "lang drücken für Einstellungen", Toast.LENGTH_SHORT).show();

}

/**
 * List adapter for DTMF rows. It draws each code into the label of the given row layout and keeps
 * the list it was built on, so removals can act on that list directly.
 */
private class DtmfAdapter extends ArrayAdapter<DoorDTMFData> {

	private LayoutInflater m_inflater = null;
	private ArrayList<DoorDTMFData> m_data_list = null;
	private int m_recource_id;

	public DtmfAdapter(Context context, int textViewResourceId, ArrayList<DoorDTMFData> items) {
		super(context, textViewResourceId, items);
		m_data_list = items;
		m_recource_id = textViewResourceId;

		// Uses the enclosing activity's getSystemService, not the context argument.
		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vv;

		// Reuses a recycled row when the ListView supplies one; otherwise it inflates the layout
		// with no parent.
		if (convertView == null) {
			vv = m_inflater.inflate(m_recource_id, null);
		} else {
			vv = convertView;
		}

		// get data
		DoorDTMFData data = m_data_list.get(position);

		// Null entries are skipped, leaving the row as inflated or recycled.
		if (data != null) {
			TextView label = (TextView) vv.findViewById(R.id.id_label);

			label.setText(data.dtmf);
			label.setTypeface(commondefine.tf);
		}

		return vv;
	}

	@Override
	public void remove(DoorDTMFData object) {
		// Removes only the first equal element from the shared list and does not notify, so
		// callers follow with notifyDataSetChanged. This is the same list given to the superclass,
		// so getCount and getItem see the removal.
		m_data_list.remove(object);
	}
}

/**
 * Same pattern as DtmfAdapter for camera rows, writing name and URL into two labels of each row.
 */
private class CameraAdapter extends ArrayAdapter<DoorCameraData> {

	private LayoutInflater m_inflater = null;
	private ArrayList<DoorCameraData> m_data_list = null;
	private int m_recource_id;

	public CameraAdapter(Context context, int textViewResourceId, ArrayList<DoorCameraData> items) {
		super(context, textViewResourceId, items);
		m_data_list = items;
		m_recource_id = textViewResourceId;

		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vv;

		// A recycled row is reused as is; both labels are overwritten below for any non-null
		// entry.
		if (convertView == null) {
			vv = m_inflater.inflate(m_recource_id, null);
		} else {
			vv = convertView;
		}

		// get data
		DoorCameraData data = m_data_list.get(position);

		if (data != null) {
			TextView url = (TextView) vv.findViewById(R.id.id_url);
			TextView name = (TextView) vv.findViewById(R.id.id_name);

			url.setText(data.url);
			name.setText(data.name);
			url.setTypeface(commondefine.tf);
			name.setTypeface(commondefine.tf);
		}

		return vv;
	}

	@Override
	public void remove(DoorCameraData object) {
		// Like DtmfAdapter.remove, this edits the shared list without notifying, so the delete
		// handler redraws the rows explicitly.
		m_data_list.remove(object);
	}
}

}
