/*
 * Shows one weekly scheduler object with an enable switch, a mode spinner and a profile spinner.
 * onCreate reads curId, curType, title and back from the intent, stores the views in static fields
 * and asks the parser for the object's current value. Replies arrive on the static m_Handler: what
 * 6 parses the value, rebuilds the profile maps and calls refreshScreen to update the images,
 * spinner contents, selections and listeners, while what 7 shows a popup. User changes go back
 * through sendChangeWeeklyMode, sendChangeWeeklyProfile and sendEnableRequest. All state is
 * static, so the handler works without an instance reference, and onDestroy clears the view fields
 * only when they belong to the dying instance.
 */
package com.altadex.subview.schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeklySchedulerActivity extends Activity implements View.OnClickListener {

    /**
     * Cleared in onDestroy only while it is still this instance, so a newer instance's references
     * survive an older one being destroyed.
     */
    static private Context context;

    static private ImageView m_mainImage = null;
    static private ImageView m_subImage1 = null;
    static private ImageView m_subImage2 = null;
    static private  ImageView m_switchImage = null;

    static private Spinner m_spinner = null;
    static private Spinner m_spinner_profile = null;
    static private String m_curType = null;
    /**
     * Last enabled value shown by refreshScreen. onClick sends the opposite value but does not
     * change this field; only the next description reply does.
     */
    static private int intEnable = 0;
    static private int mode = 0;
    static private int curprof = 0;
    static private String config = "";
    /**
     * Maps a profile id to its index in the profile spinner, assigned in ascending id order. Ids
     * 2, 5 and 9 give 2→0, 5→1 and 9→2.
     */
    static private HashMap<Integer, Integer> idPosition = new HashMap<Integer, Integer>();
    /**
     * Profile id to display name. The sorted keys give the spinner order that idPosition indexes.
     */
    static private TreeMap<Integer, String> weeklySchedulerProfile = new TreeMap<Integer, String>();

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, and
     * every message goes through the static fields rather than an activity instance.
     */
    static public Handler m_Handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch( msg.what ){

                // A NullPointerException raised while handling the reply, such as unboxing a
                // missing idPosition entry, is printed and the message dropped instead of
                // propagating.
                case 6:
                    try {
                        recvDescriptionMessage(msg,m_mainImage,
                                m_switchImage, m_spinner, m_spinner_profile,
                                m_curType, context, m_curId);
                    } catch (NullPointerException except) {
                        except.printStackTrace();
                    }
                    break;

                case 7:

                    // msg.obj must be a MessagesData, or the cast in recvPopupMessage throws.
                    recvPopupMessage( msg );
                    break;
                default:
                    break;
            }
        }
    };

    static private String m_curId = null;



    /**
     * The parameters shadow the static fields of the same names. m_Handler passes those static
     * fields in, while mode, curprof, config and the two maps are still written as statics.
     */
    static public void recvDescriptionMessage(Message msg, ImageView m_mainImage,ImageView m_switchImage,
                                              final Spinner m_spinner, final Spinner m_spinner_profile, final String m_curType,
                                              final Context context, final String m_curId) throws NullPointerException{

        // A message without a payload is ignored.
        if (msg.obj != null) {
            JSONObject obj = (JSONObject) msg.obj;
            try {
                JSONObject valueObj = obj.getJSONObject("v");
                // The local enabled becomes 0 when the key is missing or empty. mode, curprof and
                // config are statics: they keep their previous values when a key is missing and
                // are reset only when a key is present but empty.
                int enabled = 0;
                if ( valueObj.has("enabled")) {

                    if ( valueObj.getJSONObject("enabled").length() == 0 ) {
                        enabled = 0;
                    } else {
                        // The number is read as the string under "#" and parsed, so a non-numeric
                        // value throws NumberFormatException, which this JSONException handler
                        // does not catch.
                        enabled = Integer.parseInt(valueObj.getJSONObject("enabled").getString("#"));
                    }
                }

                if ( valueObj.has("mode")) {
                    if (valueObj.getJSONObject("mode").length() == 0) {
                        mode = 0;
                    } else {
                        mode = Integer.parseInt(valueObj.getJSONObject("mode").getString("#"));
                    }
                }

                if ( valueObj.has("curprof")) {
                    if (valueObj.getJSONObject("curprof").length() == 0) {
                        curprof = 0;
                    } else {
                        curprof = Integer.parseInt(valueObj.getJSONObject("curprof").getString("#"));
                    }
                }

                if ( valueObj.has("config")) {
                    if (valueObj.getJSONObject("config").length() == 0) {
                        config = "";
                    } else {
                        config = valueObj.getJSONObject("config").getString("#");
                        if(commondefine.debug) Log.d("spinner", "config: " + config);

                    }
                }

                // With no config, the profile list falls back to a single "Default" entry with id
                // 0 at position 0.
                if (config.length() > 0) {
                    weeklySchedulerProfile = commondefine.JSONPARSER.getIdAndNameFromWeeklyScheduler( config );
                    int index = 0;
                    idPosition.clear();
                    // The key set of the TreeMap is ascending, so indices follow id order.
                    for(int i : weeklySchedulerProfile.keySet()) {
                        idPosition.put(i, index);
                        index++;
                    }
                } else {
                    weeklySchedulerProfile = new TreeMap<Integer, String>();
                    idPosition.clear();
                    weeklySchedulerProfile.put(0,"Default");
                    idPosition.put(0, 0);
                }
                // The last positions are recorded before refreshScreen, so the listener callbacks
                // triggered by the programmatic setSelection see an unchanged position and send no
                // change request back.
                mLastSpinnerPosition_mode = mode;
                // Unboxing requires curprof to be a key of idPosition; otherwise this throws
                // NullPointerException.
                mLastSpinnerPosition_profile =  idPosition.get(curprof);
                refreshScreen(enabled, mode, curprof, m_mainImage, m_switchImage, m_spinner, m_spinner_profile, m_curType, context, m_curId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    static private void refreshScreen(int enabled,int mode,final int curprof, ImageView m_mainImage, ImageView m_switchImage,
                                      Spinner m_spinner, Spinner m_spinner_profile,  String m_curType, Context context, String m_curId){
        // Nothing is updated once onDestroy has cleared the views, or before onCreate has set
        // them.
        if( m_mainImage != null &&
                m_switchImage != null &&
                m_spinner != null ) {
            if(commondefine.debug) Log.d("refresh", "we are at refresh screen");
            try {
                ControlsList.changeImage(m_mainImage, enabled, ControlsList.objImgList().getInt(m_curType));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final Spinner finalM_spinner = m_spinner;
            // Posting defers the selection until the spinner's pending work runs. The spinner
            // position is the mode number itself, both here and in sendChangeWeeklyMode.
            m_spinner.post(new Runnable() {
                public void run() {
                    finalM_spinner.setSelection(mode);
                }
            });

            final String finalM_curId = m_curId;
            // The listener is replaced on every refresh. It sends only when the position differs
            // from the last known one, then records the new position so a repeat selection sends
            // nothing.
            m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position,
                                           long id) {
                    if(mLastSpinnerPosition_mode != position) {
                        commondefine.JSONPARSER.sendChangeWeeklyMode( finalM_curId,  position);
                        mLastSpinnerPosition_mode = position;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Names are added in ascending id order, matching the indices stored in idPosition.
            ArrayList<String> al = new ArrayList<String>();
            for(int key : weeklySchedulerProfile.keySet()) {
                al.add(weeklySchedulerProfile.get(key));
            }

            ArrayAdapter<String> adapter1 =
                    new ArrayAdapter<String>(context, R.layout.spinner_layout, al);
            adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
            // A fresh adapter is set on every refresh, so the profile list always reflects the
            // latest config.
            m_spinner_profile.setAdapter(adapter1);



            m_spinner_profile.post(new Runnable() {
                public void run() {
                    // The size check does not cover a curprof absent from idPosition.
                    if (idPosition.size() > 0) {
                        m_spinner_profile.setSelection(idPosition.get(curprof));
                    }
                }
            });

            m_spinner_profile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position,
                                           long id) {
                    if(mLastSpinnerPosition_profile != position) {
                        mLastSpinnerPosition_profile = position;
                        if(commondefine.debug) Log.d("spinner", "position: " + position);
                        if(commondefine.debug) Log.d("spinner", "value: " + getValueForPosition(position));
                        // The spinner position is turned back into a profile id before it is sent;
                        // see getValueForPosition.
                        commondefine.JSONPARSER.sendChangeWeeklyProfile( finalM_curId, getValueForPosition( position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            ControlsList.changeSwitch(m_switchImage, enabled, 0);
            // Stored so onClick can request the opposite state.
            intEnable = enabled;
        }
    }

    static private void recvPopupMessage( Message msg ){
        // CURRENT_ACTIVITY is set in onResume and nulled in onPause, so it is null while this
        // screen is paused.
        commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY,
                (MessagesData) msg.obj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weekly_scheduler);

        Intent intent = getIntent();


        // Before any reply arrives, the profile spinner source holds only "Default" with id 0.
        weeklySchedulerProfile = new TreeMap<Integer, String>() {{
            put(0, "Default");
        }};
        // idPosition is not cleared here, so entries from an earlier instance remain until the
        // next reply rebuilds the map.
        idPosition.put(0,0);

        m_curId = intent.getStringExtra("curId");
        m_curType = intent.getStringExtra("curType");
        String title = intent.getStringExtra("title");
        String back = intent.getStringExtra("back");

        TextView text = findViewById(R.id.id_title);
        text.setText(title);
        text.setTypeface(commondefine.tf);

        m_mainImage =  findViewById(R.id.id_image_mainview);
        context = this;

        TextView tv = findViewById(R.id.id_mode);
        tv.setTypeface(commondefine.tf);

        tv = findViewById(R.id.id_profile);
        tv.setTypeface(commondefine.tf);


        m_switchImage =  findViewById(R.id.id_image_switch1);
        m_switchImage.setOnClickListener(this);

        m_spinner = findViewById(R.id.spinner);

        ArrayList<String> al = new ArrayList<String>();
        // Mode names follow the key order of commondefine.weeklySchedulerMode, and the spinner
        // position is used directly as the mode number.
        for (int key : commondefine.weeklySchedulerMode.keySet())
        {
            al.add(commondefine.weeklySchedulerMode.get(key));
        }

        ArrayAdapter<String> adapter1 =
                new ArrayAdapter<String>(this, R.layout.spinner_layout,al );
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        m_spinner.setAdapter(adapter1);

        m_spinner_profile = findViewById(R.id.spinner_profile);

        ImageView m_switchImage2 =  findViewById(R.id.id_image_switch2);
        m_switchImage2.setOnClickListener(this);

        Button btn = findViewById(R.id.id_back);
        btn.setText( back );
        btn.setOnClickListener(this);
        btn.setTypeface(commondefine.tf);

        ArrayList<String> curIds = new ArrayList<String>();
        curIds.add(m_curId);

        // Issued last, after every static view field is assigned, because refreshScreen needs them
        // when the reply is handled.
        JSonParser.m_currentObjectIds = curIds;
        commondefine.JSONPARSER.getCurrentValue( curIds );
    }

    @Override
    public void onClick(View v) {

        switch( v.getId() ){
            case R.id.id_back:
                finish();
                break;
            case R.id.id_image_switch1:
            case R.id.id_image_switch2:
                // A value of 0 requests enabling; any other value requests disabling. The display
                // changes only when the next description reply arrives.
                if( intEnable == 0 ) {
                    commondefine.JSONPARSER.sendEnableRequest(m_curId, 1);
                } else {
                    commondefine.JSONPARSER.sendEnableRequest(m_curId, 0);
                }
                break;
            default :
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        commondefine.CURRENT_ACTIVITY = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        commondefine.CURRENT_ACTIVITY = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the references when this instance is the one stored, so destroying an older
        // instance after a newer onCreate leaves the newer views intact.
        if (context == this) {
            context = null;
            m_mainImage = null;
            m_switchImage = null;
            m_spinner = null;
            m_spinner_profile = null;
        }
    }

    /**
     * Last spinner positions sent or applied. They are compared in the listeners to suppress
     * echoing programmatic selections back to the parser.
     */
    static private int mLastSpinnerPosition_profile = 0;
    static private int mLastSpinnerPosition_mode = 0;

    /**
     * Reverse lookup from spinner index to profile id by scanning every id. Returns 0 if no id
     * maps to the position. With ids 2, 5 and 9, position 1 returns 5.
     */
    static private int getValueForPosition( int position ) {
        int ret = 0;

        for(int i : weeklySchedulerProfile.keySet()) {
            if(commondefine.debug) Log.d("spinner", "i: " + i);
            if( position == idPosition.get( i)) {
                ret = i;
            }

        }


        return ret;
    }



}
