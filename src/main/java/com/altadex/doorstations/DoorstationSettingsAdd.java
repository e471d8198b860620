/*
 * Screen with name and SIP id fields that saves a new door station under the currently checked
 * profile; the add button inserts the station and closes the screen, and the back button closes it
 * without saving.
 */
package com.altadex.doorstations;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DoorStationData;
import com.altadex.common.databases.ProfileData;

public class DoorstationSettingsAdd extends Activity implements View.OnClickListener{

    private Button mDone;
    private Button mCancel;
    private EditText mName;
    private EditText mSip;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_doorstation_settings_details);

        mDone = findViewById(R.id.id_add);
        mDone.setOnClickListener(this);
        mCancel = findViewById(R.id.id_back);
        mCancel.setOnClickListener(this);

        mName = findViewById(R.id.id_name);
        mSip = findViewById(R.id.id_sip);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_add:
                // The station is tied to whichever profile is checked at the moment of the tap.
                ProfileData info = commondefine.PROFILE_DB.getCheckedProfileData();
                DoorStationData newStation = new DoorStationData();
                // Arguments go accountId, sipId, name; the text is stored exactly as typed, with
                // no trimming or checks, so empty fields become empty strings, and primaryKey
                // stays 0.
                newStation.initWithData(info.primaryKey, mSip.getText().toString(), mName.getText().toString());
                commondefine.DOORSTATION_DB.insertDoorStations(newStation);
                Toast.makeText(this, "Added Doorstation info successfully.", Toast.LENGTH_LONG).show();
                finish();
                break;
            // Back closes the screen without writing anything.
            case R.id.id_back:
                finish();
                break;
            default:
                break;
        }
    }

}
