/*
 * Lists the stored profiles from the profile database and lets the user select one, open it for
 * editing, delete it, add a new one or open the menu. Tapping a row marks it as the only selected
 * profile and writes that flag for every profile back to the database. Tapping a row's arrow does
 * the same, then opens the controls list according to the profile's mode. Deleting a profile also
 * deletes the door stations stored under its key, along with each station's cameras and DTMF
 * entries. The static handler shows server popups on commondefine.CURRENT_ACTIVITY, which this
 * screen sets in onResume and clears in onPause.
 */
package com.altadex.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.sip.SipManager;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DoorCameraData;
import com.altadex.common.databases.DoorDTMFData;
import com.altadex.common.databases.DoorStationData;
import com.altadex.common.databases.ProfileData;
import com.altadex.remotefox.ControlsListActivity;
import com.altadex.remotefox.GeneralMethods;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity to select, add, edit and delete accounts.
 */
public class AccountSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
  
  /**
   * Static handler shared by all instances. It reacts only to message code 7, treating msg.obj as
   * MessagesData, and ignores every other code.
   */
  public static Handler m_Handler = new Handler() {
    /**
     * if we receive a message, look what whe have to do
     */
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // popup
        case 7:
          recvPopupMessage(msg);
          break;

        default:
          break;
      }
    }
  };
  
  /**
   * show popup
   * 
   * @param msg
   *          message from server
   */
  private static void recvPopupMessage(Message msg) {
    // The popup goes to commondefine.CURRENT_ACTIVITY rather than to this screen, so it lands on
    // whichever activity last stored itself there; after this screen's onPause the field is null.
    commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
  }
  
  /**
   * Replaced by a fresh adapter in every onResume, so the one built in onCreate is swapped out
   * before the user can interact.
   */
  private ProfileAdapter m_adapter = null;
  private ListView m_list = null;
  
  /**
   * While true, getView hides the check mark on every row, even for a selected profile.
   */
  private boolean m_isDeleting = false;
  
  Button m_menu;
  private Button m_deleteBtn;

  /**
   * called by android system if activity is generated
   * 
   * @param savedInstanceState
   *          saved data from the activity
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Must come before setContentView, because Android rejects window feature requests once
    // content has been set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(R.layout.accountselectlayout);
    
    Button btn = (Button) findViewById(R.id.id_edit);
    btn.setOnClickListener(this);
    btn.setTypeface(commondefine.tf);
    TextView title = (TextView) findViewById(R.id.id_title);
    m_deleteBtn = (Button) findViewById(R.id.id_delete);
    m_deleteBtn.setOnClickListener(this);
    m_menu = (Button) findViewById(R.id.id_menu);
    m_menu.setOnClickListener(this);
    m_menu.setTypeface(commondefine.tf);
    
    Button btn1 = (Button) findViewById(R.id.id_addaccount);
    btn1.setOnClickListener(this);
    
    GeneralMethods.setScreenOrientation(this);
    
    // The adapter's backing list starts empty and is filled from the profile database in the order
    // readProfileData returns.
    ArrayList<ProfileData> data_list = new ArrayList<ProfileData>();
    m_adapter = new ProfileAdapter(this, R.layout.account_select_list_item, data_list);
    
    Log.i("database", "AccountSelect1");
    // The returned profiles carry their isSelected flags, so a selection saved earlier by
    // updateLine is shown again.
    List<ProfileData> profileList = commondefine.PROFILE_DB.readProfileData();
    
    Iterator<ProfileData> it = profileList.iterator();
    while (it.hasNext()) {
      ProfileData profileData = it.next();
      m_adapter.add(profileData);
    }
    
    m_list = (ListView) findViewById(R.id.id_list);
    m_list.setAdapter(m_adapter);
    m_list.setOnItemClickListener(this);
    
    title.setTypeface(commondefine.tf);
    // A long press on the title opens the version information dialog. Returning true consumes the
    // press, so no ordinary click follows.
    title.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        showInformation();
        return true;
      }
    });
    btn1.setTypeface(commondefine.tf);
    m_deleteBtn.setTypeface(commondefine.tf);
  }
  
  private void showInformation() {
    // If the package lookup below fails, the name stays empty and the code stays 0, and the dialog
    // still opens with those defaults.
    String sVersionName = "";
    int iVersionCode = 0;
    try {
      // Each lookup throws NameNotFoundException only when no package is installed under
      // getPackageName(); the catch then keeps the defaults.
      sVersionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      iVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e1) {
      e1.printStackTrace();
    }
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.app_info);
    
    TextView versiongeneralInfo = (TextView) dialog.findViewById(R.id.tv_generalInfo);
    versiongeneralInfo.setTypeface(commondefine.tf);
    
    TextView versionCode = (TextView) dialog.findViewById(R.id.tv_versionCode);
    versionCode.setTypeface(commondefine.tf);
    
    TextView versionCodeInfo = (TextView) dialog.findViewById(R.id.tv_versionCodeInfo);
    versionCodeInfo.setTypeface(commondefine.tf);
    versionCodeInfo.setText(String.valueOf(iVersionCode));
    
    TextView versionName = (TextView) dialog.findViewById(R.id.tv_versionName);
    versionName.setTypeface(commondefine.tf);
    
    TextView versionNameInfo = (TextView) dialog.findViewById(R.id.tv_versionNameInfo);
    versionNameInfo.setTypeface(commondefine.tf);
    versionNameInfo.setText(sVersionName);
    
    TextView internalVersion = (TextView) dialog.findViewById(R.id.tv_internalVersion);
    internalVersion.setTypeface(commondefine.tf);
    
    TextView internalVersionInfo = (TextView) dialog.findViewById(R.id.tv_internalVersionInfo);
    internalVersionInfo.setTypeface(commondefine.tf);
    // This and the other numbers below are literals in the code, not values read from the
    // databases, so changing what the dialog shows means editing them here.
    internalVersionInfo.setText(String.valueOf(8));
    
    TextView databases = (TextView) dialog.findViewById(R.id.tv_databases);
    databases.setTypeface(commondefine.tf);
    
    TextView appDataVersion = (TextView) dialog.findViewById(R.id.tv_appdataversion);
    appDataVersion.setTypeface(commondefine.tf);
    
    TextView appDataVersionInfo = (TextView) dialog.findViewById(R.id.tv_appdataversionInfo);
    appDataVersionInfo.setTypeface(commondefine.tf);
    appDataVersionInfo.setText(String.valueOf(3));
    
    TextView cameraVersion = (TextView) dialog.findViewById(R.id.tv_camerversion);
    cameraVersion.setTypeface(commondefine.tf);
    
    TextView cameraVersionInfo = (TextView) dialog.findViewById(R.id.tv_camerversionInfo);
    cameraVersionInfo.setTypeface(commondefine.tf);
    cameraVersionInfo.setText(String.valueOf(1));
    
    TextView dtmfVersion = (TextView) dialog.findViewById(R.id.tv_dtmfversion);
    dtmfVersion.setTypeface(commondefine.tf);
    
    TextView dtmfVersionInfo = (TextView) dialog.findViewById(R.id.tv_dtmfversionInfo);
    dtmfVersionInfo.setTypeface(commondefine.tf);
    dtmfVersionInfo.setText(String.valueOf(1));
    
    TextView doorStation = (TextView) dialog.findViewById(R.id.tv_doorstation);
    doorStation.setTypeface(commondefine.tf);
    
    TextView doorStationInfo = (TextView) dialog.findViewById(R.id.tv_doorstationInfo);
    doorStationInfo.setTypeface(commondefine.tf);
    doorStationInfo.setText(String.valueOf(1));
    
    TextView profileVersion = (TextView) dialog.findViewById(R.id.tv_profileversion);
    profileVersion.setTypeface(commondefine.tf);
    
    TextView profileVersionInfo = (TextView) dialog.findViewById(R.id.tv_profileversionInfo);
    profileVersionInfo.setTypeface(commondefine.tf);
    profileVersionInfo.setText(String.valueOf(5));
    dialog.show();
  }
  
  @Override
  public void onClick(View view) {
    // Dispatches by view ID, so every button registered in onCreate needs a case here or its click
    // is ignored.
    switch (view.getId()) {
    
    // menu
      case R.id.id_menu:
        // The menu opens on top while this screen stays on the back stack; onResume rebuilds the
        // list when it returns.
        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
        break;
      
      // open the add account view
      case R.id.id_addaccount:
        // A newly added account appears because onResume reloads the profiles once the add screen
        // closes.
        Intent act = new Intent(this, AccountAddActivity.class);
        startActivity(act);
        break;
      
      // edit an existing account, open the edit view with its data
      case R.id.id_edit:
        boolean foundData = false;
        ProfileData loginData = new ProfileData();
        // Scans every row and keeps the last one flagged isSelected. loginData starts as an empty
        // ProfileData only so the variable is initialised, and it is used only when foundData is
        // true.
        for (int i = 0; i < m_adapter.getCount(); i++) {
          ProfileData data = m_adapter.getItem(i);
          if (data.isSelected) {
            loginData = data;
            foundData = true;
          }
        }
        if (foundData) {
          Intent intend = new Intent(this, AccountEditActivity.class);
          // The edit screen receives the profile's primary key under the extra name "NO". finish()
          // then removes this list from the back stack.
          intend.putExtra("NO", loginData.primaryKey);
          startActivity(intend);
          finish();
        }
        // With no selected row, the edit button does nothing.
        break;
      
      // delete an existing account, shows a warning dialog
      case R.id.id_delete:
        // The dialog is built here but shown further down, and only when a row is selected.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        
        // Setting Dialog Title
        alertDialog.setTitle(getApplicationContext().getString(R.string.delete));
        
        alertDialog.setMessage(getApplicationContext().getString(R.string.reallyDelete));
        
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getApplicationContext().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                  
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Handles each selected row. A profile flagged isDefault is never deleted, and
                    // its related records are removed only after deleteProfileData reports
                    // success.
                    for (int i = 0; i < m_adapter.getCount(); i++) {
                      ProfileData data = m_adapter.getItem(i);
                      if (data.isSelected) {
                        Log.i("database", "AccountSelect1");
                        if (!data.isDefault && commondefine.PROFILE_DB.deleteProfileData(data.primaryKey)) {
                          // Every door station of the deleted account is read. For each one, its
                          // cameras and DTMF entries, looked up by station key and account id, are
                          // deleted before the station itself, so no child record still points at
                          // a removed station.
                          ArrayList<DoorStationData> dsd = commondefine.DOORSTATION_DB.readDoorStations(data.primaryKey);
                          
                          Iterator<DoorStationData> it = dsd.iterator();
                          while (it.hasNext()) {
                            DoorStationData doorStationData = it.next();
                            
                            // read and delete cameras
                            ArrayList<DoorCameraData> cameraDatas = commondefine.CAMERA_DB.readCameras(
                                    doorStationData.primaryKey, doorStationData.accountId);
                            for (DoorCameraData dcd : cameraDatas) {
                              commondefine.CAMERA_DB.deleteDoorCameraData(dcd.primaryKey);
                            }
                            
                            // read and delete dtmfs
                            ArrayList<DoorDTMFData> dtmfDatas = commondefine.DTMF_DB.readDtmfs(doorStationData.primaryKey,
                                    doorStationData.accountId);
                            for (DoorDTMFData dtd : dtmfDatas) {
                              commondefine.DTMF_DB.deleteDoorDtmfs(dtd.primaryKey);
                            }
                            
                            // delete doorstation data
                            commondefine.DOORSTATION_DB.deleteDoorstationsData(doorStationData.primaryKey);
                          }
                          
                          // Removes the profile from the adapter's backing list, so its row
                          // disappears when the list is redrawn below.
                          m_adapter.remove(data);
                        }
                      }
                    }
                    
                    // dissolve selection
                    m_list.invalidateViews();
                    // Empties the adapter's sparse selection array. That array is separate from
                    // the isSelected flags on the profiles.
                    m_adapter.initSelectedIds();
                  }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getApplicationContext().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                  
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                });
        
        // The confirmation opens only if at least one row is flagged selected; otherwise the
        // delete button does nothing.
        for (int i = 0; i < m_adapter.getCount(); i++) {
          ProfileData data = m_adapter.getItem(i);
          if (data.isSelected) {
            alertDialog.show();
          }
        }
        
        break;
      
      default:
        break;
    }
  }
  
  /**
   * called by android system, if user select a view in listview
   * 
   * @param parent
   *          list view
   * @param view
   *          view inside the list
   * @param position
   *          current position in the list
   * @param id
   *          row id of the clicked item
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A plain row tap only changes the selection. Navigation happens through the arrow image
    // handled in getView.
    updateLine(position);
  }
  
  /**
   * Method to select the selected item in list.
   * 
   * @param selectedPosition
   *          which item should be set as selected
   */
  private void updateLine(int selectedPosition) {
    // Marks the row at selectedPosition as the only selected profile, saves the flags of all
    // profiles and reloads the adapter. Example: with three profiles and selectedPosition 1, the
    // flags become false, true, false, and all three go to refreshProfileDatabase.
    List<ProfileData> profileList = new ArrayList<ProfileData>();
    
    for (int i = 0; i < m_adapter.getCount(); i++) {
      ProfileData data = m_adapter.getItem(i);
      data.isSelected = (i == selectedPosition);
      if (commondefine.debug) {
        Log.v("update", "Primary Key: " + data.primaryKey);
      }
      profileList.add(data);
    }
    Log.i("database", "AccountSelect3");
    // The whole list is written back so the saved selection matches the screen; the next
    // readProfileData in onCreate or onResume restores it.
    commondefine.PROFILE_DB.refreshProfileDatabase(profileList);
    
    // refresh the adapter
    m_adapter.clear();
    for (ProfileData profileData : profileList) {
      m_adapter.add(profileData);
    }
    // Forces every visible row to rebind, so the check mark moves to the new selection.
    m_list.invalidateViews();
  }
  
  /**
   * tells the system what happen if view is on resume
   */
  @Override
  protected void onResume() {
    super.onResume();
    
    // Re-reads the profiles on each resume and installs a fresh adapter, so accounts added, edited
    // or deleted on other screens appear without restarting this activity.
    ArrayList<ProfileData> data_list = new ArrayList<ProfileData>();
    m_adapter = new ProfileAdapter(this, R.layout.account_select_list_item, data_list);
    Log.i("database", "AccountSelect1");
    List<ProfileData> profileList = commondefine.PROFILE_DB.readProfileData();
    
    Iterator<ProfileData> it = profileList.iterator();
    while (it.hasNext()) {
      ProfileData profileData = it.next();
      m_adapter.add(profileData);
    }
    
    m_list = (ListView) findViewById(R.id.id_list);
    m_list.setAdapter(m_adapter);
    m_list.setOnItemClickListener(this);
    
    // remember the current activity for popups
    commondefine.CURRENT_ACTIVITY = this;
    
    GeneralMethods.setScreenOrientation(this);
  }
  
  /**
   * called by system, if user press back button
   */
  @Override
  public void onBackPressed() {
    if (commondefine.debug) {
      Log.v("BackPressed", "now we should stop!");
    }
    // Ends this screen and removes it from the back stack.
    finish();
  }
  
  /**
   * called by android on suspending activity
   */
  @Override
  public void onPause() {
    super.onPause();
    // Cleared so the static handler stops targeting this screen while it is not in the foreground.
    commondefine.CURRENT_ACTIVITY = null;
  }
  
  /**
   * Array adapter over ProfileData. Each row shows a check mark for the selected profile, the
   * title and a tappable arrow. It keeps its own reference to the backing list, so getView and
   * remove work on the same list the ArrayAdapter holds.
   */
  private class ProfileAdapter extends ArrayAdapter<ProfileData> {
    private LayoutInflater m_inflager = null;
    private ArrayList<ProfileData> m_data_list = null;
    /**
     * Returned by getSelectedIds and emptied by initSelectedIds. The check marks drawn in rows
     * come from ProfileData.isSelected instead.
     */
    private SparseBooleanArray m_SelectedItemsIds;
    /** Resource ID */
    private int m_recource_id;
    
    /**
     * Get list to draw line.
     * 
     * @param context
     * @param textViewResourceId
     * @param items
     */
    public ProfileAdapter(Context context, int textViewResourceId, ArrayList<ProfileData> items) {
      super(context, textViewResourceId, items);
      m_data_list = items;
      m_recource_id = textViewResourceId;
      m_SelectedItemsIds = new SparseBooleanArray();
      // The inflater comes from the enclosing activity's getSystemService, because the adapter is
      // an inner class.
      m_inflager = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * override get view function to show the information the application have in a special way in selectaccoutn.
     * 
     * @param position
     *          index in arraylist
     * @param convertView
     *          view from api, on null it should be recreate
     * @param parent
     *          the parent view, is the listview who called this
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      
      // convertView is a recycled row from the ListView when one is available. Inflating only when
      // it is null avoids building a new row view for every bind.
      View v = convertView;
      
      // if the containing view is null, show the row
      if (v == null) {
        // Inflated with a null parent, so the row is not attached to the list here; the ListView
        // attaches it itself.
        v = m_inflager.inflate(m_recource_id, null);
      }
      
      // get profile from position
      final ProfileData data = m_data_list.get(position);
      
      // on not empty data
      if (data != null) {
        
        // reference the different views in the row
        ImageView check_view = (ImageView) v.findViewById(R.id.id_image_checkview);
        TextView title_view = (TextView) v.findViewById(R.id.id_titleview);
        title_view.setTypeface(commondefine.tf);
        // trans_view is the arrow image. A new click listener is set on every bind because rows
        // are recycled: it captures this call's position and data, so a reused view never acts on
        // the profile it showed before.
        ImageView trans_view = (ImageView) v.findViewById(R.id.id_image_transview);
        
        // on clicklistener for selected mode
        trans_view.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View clicked) {
            // select the clicked line
            updateLine(position);
            
            // check which mode the user have
            switch (data.mode) {
            // control mode without SiP
              case 0:
                if (commondefine.debug) {
                  Log.v("login", "send_login_mode_control");
                }
                
                // Opens the controls list and finishes this screen, so going back from the
                // controls list does not return here.
                Intent act = new Intent(AccountSelectActivity.this, ControlsListActivity.class);
                startActivity(act);
                finish();
                
                break;
              
              // control and SiP mode
              case 1:
                if (commondefine.debug) {
                  Log.v("login", "send_login_mode_controlandsip");
                }
                
                if (commondefine.debug) {
                  Log.v("login", "----------------");
                }
                if (commondefine.debug) {
                  Log.v("SiP", "registered complete");
                }
                act = new Intent(AccountSelectActivity.this, ControlsListActivity.class);
                startActivity(act);
                finish();
                break;
              
              // SiP mode
              case 2:
                /**
                 * check if sip is possible, otherwise show a toast
                 */
                if (!SipManager.isVoipSupported(getApplicationContext())
                        || !SipManager.isApiSupported(getApplicationContext())) {
                  // The toast only informs the user. The code below still sends the register
                  // request and opens the controls list.
                  Toast.makeText(AccountSelectActivity.this, getResources().getString(R.string.sipnotpossible),
                          Toast.LENGTH_LONG).show();
                }
                if (commondefine.debug) {
                  Log.v("SiP", "Trying to register");
                }
                // ask the controls list to register SiP
                ControlsListActivity.m_Handler.sendEmptyMessage(2);
                if (commondefine.debug) {
                  Log.v("SiP", "registered complete");
                }
                
                act = new Intent(AccountSelectActivity.this, ControlsListActivity.class);
                startActivity(act);
                finish();
                break;
              
              // Any other mode value only updates the selection and stays on this screen.
              default:
                break;
            }
            
          }
        });
        
        // The image is set and its visibility decided on every bind, because a recycled row may
        // carry the state of a previous profile. INVISIBLE keeps the space reserved, so titles
        // stay aligned.
        check_view.setImageResource(R.drawable.checked);
        
        if (data.isSelected && !m_isDeleting) {
          check_view.setVisibility(View.VISIBLE);
        } else {
          check_view.setVisibility(View.INVISIBLE);
        }
        
        title_view.setText(data.title);
        trans_view.setImageResource(R.drawable.transitionmark);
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
    public void remove(ProfileData object) {
      // Removes the object from the backing list directly. The delete handler then redraws the
      // list with invalidateViews.
      m_data_list.remove(object);
    }
    
  }
  
}
