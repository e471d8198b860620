package com.altadex.remotefox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.JSonParser;
import com.altadex.common.SceneManagerData;
import com.altadex.common.SceneModifyData;
import com.altadex.common.SchedulerData;
import com.altadex.common.TimeDurationData;
import com.altadex.common.commondefine;
import com.altadex.common.databases.ProfileData;
import com.altadex.login.AccountSelectActivity;
import com.altadex.subview.colorlights.ColorSelectView1_Landscape;
import com.altadex.subview.colorlights.ColorSelectView2_Landscape;
import com.altadex.subview.scene.SceneManagerAdapter;
import com.altadex.subview.scene.SceneModifyAdapter;
import com.altadex.subview.schedulers.SchedulerAdapter;
import com.altadex.subview.schedulers.TimeDurationAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows one level of the controls structure as a list. In landscape it also shows
 * the selected leaf in a ViewFlipper. All state is static so the static message handlers can reach
 * the views, and it outlives the instance when the activity restarts itself.
 */
@SuppressWarnings({"deprecation", "static-access"})
public class ControlsListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static ControlsListActivity cla;
    private static ColorSelectView1_Landscape m_colorselectview1;
    private static ColorSelectView2_Landscape m_colorselectview2;
    private static ListView sceneList;
    private static SceneManagerAdapter sceneManagerAdapter;
    private static SceneModifyAdapter sceneModifyAdapter;
    private static ArrayList<SceneModifyData> sceneModifyList;
    private static SchedulerAdapter schedulerAdapter;
    private static ListView schedulerList;
    private static TimeDurationAdapter timeDurationAdapter;
    private static ViewFlipper vf;
    private static ControlsAdapter m_adapter = null;
    private static TextView m_title = null;
    private static JSONObject m_currentObject = null;
    private static Button m_backBtn = null;
    private static Context m_context = null;
    private static ImageView setting_image = null;
    private static ImageView m_homeBtn = null;
    private static Drawable d_homeBtn = null;
    private static Drawable d_setting_image = null;
    private static boolean doubleback = false;
    private static int currentView = 0;
    // ViewFlipper child positions passed to setDisplayedChild. A value at or above the flipper's
    // child count shows the first child instead.
    private static int VIEW_SUBVIEW = 0;
    private static int VIEW_SCENEMODIFY = 41;
    private static int VIEW_TIMEDURATION = 42;
    // Set when a colour-light view is bound in landscape.
    private static boolean firstFlagColorLight = false;
    // Cleared when a scene or scheduler entry is opened for editing.
    private static boolean updatesSaved = true;

    private static JSONArray m_dataSource = null;
    private static JSONArray m_dataSource_landscape = null;
    private static ArrayList<String> m_currentObjectIds = new ArrayList<>();
    private static String landscape_currentOJId = "";
    private static String m_currentTitle = "";
    private static String m_detail = "";
    // Records which landscape list is showing: 1 for scenes, 2 for schedulers.
    private static int deleteValue = 0;

    private static ArrayList<TimeDurationData> timeDurationDataList;
    private static ProfileData checkedProfiledata;


    /**
     * Receives a handler message with structure data and reacts.
     * @param msg message whose obj holds the JSONArray of the current structure level
     */
    @SuppressLint("DefaultLocale")
    private static void recvStructureMessage(Message msg) {
        if (msg.obj == null) {
            if (commondefine.debug)
                Log.v("login", "Sending something wrong! OBJ IS NULL :( :(");
        } else {
            Log.i("database", "ControlsList6");
            ProfileData checkedProfiledata = commondefine.PROFILE_DB.getCheckedProfileData();
            if (checkedProfiledata == null) return;

            // Keep the level being left so that landscape can restore it (see below) when the new
            // level turns out to be an empty leaf.
            m_dataSource_landscape = m_dataSource;
            if (commondefine.debug)
                Log.v("login", "....................: " + msg.toString());
            m_dataSource = (JSONArray) msg.obj;
            if (commondefine.debug)
                Log.v("login", "dataSource " + m_dataSource.toString());
            String title = null;
            JSONObject obj = new JSONObject();

            try {
                // Compared case-insensitively. A current object named like the login is the
                // account root, so it is reset to null and the profile title is used.
                if (m_currentObject != null && m_currentObject.getString("n").toLowerCase()
                        .equals(checkedProfiledata.loginName.toLowerCase())) {
                    if (commondefine.debug)
                        Log.v("login", "m_currentObject: "
                                + m_currentObject.getString("n").toLowerCase()
                                + " ; checkedProfileLoginName: "
                                + checkedProfiledata.loginName.toLowerCase());
                    m_currentObject = null;
                } else if (JSonParser.history.size() == 1) {
                    m_currentObject = null;
                    if (commondefine.debug)
                        Log.v("login", "this size is 1!!!! really good!");
                }
                if (m_currentObject == null) {
                    if (commondefine.debug) Log.v("login", "m_currentObject is null");
                    title = checkedProfiledata.title;
                } else {
                    title = m_currentObject.getString("n");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (commondefine.debug) Log.v("login", "Title: " + title);

            // The back label "<" is shown only when the parent has a name. A parent that is the
            // login root brings back the home button and hides the settings image.
            obj = JSonParser.searchParentObject(m_currentObject);
            String back = "";
            if (obj != null && obj.has("n")) {
                try {
                    back = "<";
                    if (obj.getString("n").toLowerCase().equals(checkedProfiledata.loginName.toLowerCase())) {
                        m_homeBtn.setVisibility(View.VISIBLE);
                        setting_image.setVisibility(View.GONE);
                    } else {
                        if (commondefine.debug)
                            Log.v("login", "obj.getString " + obj.getString("n"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no named parent, the profile title wins unless the app has switched to SIP
                // mode.
                if (!commondefine.switchToSip) {
                    title = checkedProfiledata.title;
                }
            }

            if (commondefine.debug)
                Log.v("login", "Datasourse length " + Integer.toString(m_dataSource.length()));

            // An empty child array means the current object is a leaf. It is opened only if it
            // carries both a type "t" and an id "i".
            if (m_dataSource.length() <= 0) {
                if (m_currentObject != null && m_currentObject.has("t") && m_currentObject.has("i")) {
                    try {
                        if (commondefine.debug) Log.v("login", "Both if are true");
                        String type = m_currentObject.getString("t");
                        String contentString = "", durationString = "";
                        // No activity class for this type: the else branch below descends into the
                        // structure instead of opening a view.
                        Class<?> clazz = getActivityClass(type);

                        if (clazz != null) {
                            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                                doubleback = true;

                            if (m_currentObject.has("v")) {
                                JSONObject temp = m_currentObject.getJSONObject("v");
                                // Content comes from v.ct["#"] or, failing that, v.msg["#"]. A
                                // missing "#" gives "" and an empty one leaves it "".
                                if (temp.has("ct")) {
                                    if (temp.getJSONObject("ct").has("#")) {
                                        if (temp.getJSONObject("ct").getString("#").length() > 0) {
                                            contentString = temp.getJSONObject("ct").getString("#");
                                            if (commondefine.debug)
                                                Log.v("CLAct", "contentString: " + contentString);
                                        }
                                    } else {
                                        contentString = "";
                                    }
                                } else if (temp.has("msg")) {
                                    if (temp.getJSONObject("msg").has("#")) {
                                        if (temp.getJSONObject("msg").getString("#").length() > 0) {
                                            contentString = temp.getJSONObject("msg").getString("#");
                                            if (commondefine.debug)
                                                Log.v("CLAct", "contentString: " + contentString);
                                        }
                                    } else {
                                        contentString = "";
                                    }
                                    // "ts" is parsed as epoch milliseconds, and a missing "ts" is
                                    // treated as "0". The result is text, so it must hold only
                                    // decimal digits.
                                    if (temp.getJSONObject("msg").has("ts")) {
                                        if (temp.getJSONObject("msg").getString("ts").length() > 0) {
                                            durationString = temp.getJSONObject("msg").getString("ts");
                                        }
                                    } else {
                                        durationString = "0";
                                    }
                                    long mil = Long.parseLong(durationString);
                                    // "hh" is the 12-hour clock with no AM/PM marker, so 13:05 and
                                    // 01:05 both print as "01:05".
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(mil);
                                    durationString = formatter.format(calendar.getTime());
                                }
                            }

                            // Portrait always opens a separate activity. Landscape selects the
                            // flipper child for the type, and only some types still open an
                            // activity.
                            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                Intent intent = new Intent(m_context, clazz);
                                intent.putExtra("curId", m_currentObject.getString("i"));
                                intent.putExtra("curType", type);
                                intent.putExtra("title", title);
                                intent.putExtra("back", back);
                                intent.putExtra("content", contentString);
                                // "detail" receives the same text as "content".
                                intent.putExtra("detail", contentString);
                                intent.putExtra("duration", durationString);
                                if (commondefine.debug)
                                    Log.v("login", "start activity: " + intent.getStringExtra("title"));

                                m_context.startActivity(intent);
                            } else {
                                vf.setDisplayedChild(getViewId(type));

                                ArrayList<String> id_array = new ArrayList<>();
                                // The dialer has no server object of its own. One is built here
                                // and passed to the handler as message 6, and its id becomes the
                                // only tracked id.
                                if (type.equals("fox.voipdialer")) {
                                    JSONObject newValue = new JSONObject();
                                    newValue.put("n", "VoipDialer");
                                    newValue.put("t", "fox.voipdialer");
                                    newValue.put("i", "abcdefg");
                                    id_array.add(newValue.getString("i"));
                                    // The old list object is emptied before being replaced, so any
                                    // other holder of it now sees it empty.
                                    m_currentObjectIds.clear();
                                    m_currentObjectIds = id_array;

                                    m_currentTitle = title;

                                    Message message = m_Handler.obtainMessage();
                                    message.obj = newValue;
                                    message.what = 6;
                                    m_Handler.sendMessage(message);
                                } else if (type.equals("fox.doorstation")) {
                                    Intent intent = new Intent(m_context, clazz);
                                    intent.putExtra("curId", m_currentObject.getString("i"));
                                    intent.putExtra("curType", type);
                                    intent.putExtra("title", title);
                                    intent.putExtra("back", back);
                                    intent.putExtra("content", contentString);
                                    intent.putExtra("detail", contentString);
                                    intent.putExtra("duration", durationString);
                                    if (commondefine.debug)
                                        Log.v("login", "start activity: " + intent.getStringExtra("title"));

                                    m_context.startActivity(intent);
                                } else if (type.equals("fox.camera")) {
                                    id_array.add(m_currentObject.getString("i"));
                                    m_currentObjectIds.clear();
                                    m_currentObjectIds = id_array;

                                    Intent intent = new Intent(m_context, clazz);
                                    intent.putExtra("curId", m_currentObject.getString("i"));
                                    intent.putExtra("curType", type);
                                    intent.putExtra("title", title);
                                    intent.putExtra("back", back);
                                    intent.putExtra("content", contentString);
                                    intent.putExtra("detail", contentString);
                                    intent.putExtra("duration", durationString);
                                    if (commondefine.debug)
                                        Log.v("login", "start activity: "
                                                + intent.getStringExtra("caaaaaaaaaameraaa"));

                                    m_context.startActivity(intent);
                                } else if (type.contains("fox.charts")) {
                                    JSONObject charts = new JSONObject();
                                    String webpageURL = "http://" +
                                            commondefine.PROFILE_DB.getCheckedProfileData().serverIP + ":" +
                                            commondefine.PROFILE_DB.getCheckedProfileData().port +
                                            "/charts?id=" +
                                            m_currentObject.getString("i");

                                    // Wrapped as {"v":{"url":{"#":url,"data":"iframe"}},"i":id},
                                    // the shape loadViewWebPage reads from a structure node.
                                    JSONObject urlObject = new JSONObject();
                                    urlObject.put("#", webpageURL);
                                    urlObject.put("data", "iframe");
                                    charts.put("url", urlObject);

                                    JSONObject ojObject = new JSONObject();
                                    ojObject.put("v", charts);
                                    ojObject.put("i", m_currentObject.getString("i"));
                                    m_currentTitle = title;

                                    loadViewWebPage(ojObject, "");
                                } else {
                                    id_array.add(m_currentObject.getString("i"));
                                    m_currentObjectIds.clear();
                                    m_currentObjectIds = id_array;

                                    if (type.equals("fox.scenemgr")) {
                                        deleteValue = 1;
                                        // This is the child just selected by setDisplayedChild
                                        // above, so the lookups find the scene list of that
                                        // layout.
                                        View layout = vf.getCurrentView();
                                        final ArrayList<SceneManagerData> data_list = new ArrayList<>();
                                        // The adapter starts empty. The list is wired up before
                                        // the "getscenes" request is sent.
                                        sceneManagerAdapter = new SceneManagerAdapter(m_context, R.layout.scenemanager_list_item, data_list);
                                        sceneList = (ListView) layout.findViewById(R.id.id_list);
                                        sceneList.setAdapter(sceneManagerAdapter);

                                        sceneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                updatesSaved = false;
                                                SceneManagerData data = (SceneManagerData) sceneManagerAdapter.getItem(position);
                                                vf.setDisplayedChild(VIEW_SCENEMODIFY);
                                                sceneModifyList = new ArrayList<>();
                                                sceneModifyAdapter = new SceneModifyAdapter(m_context, R.layout.scenemodify_list_item, sceneModifyList);
                                                loadViewSceneModify(data);
                                            }
                                        });

                                        // Scene and scheduler lists both inflate scheduler_menu.
                                        sceneList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                                            @Override
                                            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                                                Activity owner = (Activity) m_context;
                                                MenuInflater menuInflater = owner.getMenuInflater();
                                                menuInflater.inflate(R.menu.scheduler_menu, menu);
                                            }
                                        });
                                        commondefine.JSONPARSER.sendChangeRequestWithString(1, "getscenes", m_currentObject.getString("i"), "0");
                                    }
                                    if (type.equals("fox.scheduler")) {
                                        deleteValue = 2;
                                        final View layout = vf.getCurrentView();
                                        final ArrayList<SchedulerData> data_list = new ArrayList<>();
                                        schedulerAdapter = new SchedulerAdapter(m_context, R.layout.schduler_list_item, data_list);
                                        schedulerList = (ListView) layout.findViewById(R.id.id_list);
                                        schedulerList.setAdapter(schedulerAdapter);

                                        schedulerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                SchedulerData data = (SchedulerData) schedulerAdapter.getItem(position);

                                                vf.setDisplayedChild(VIEW_TIMEDURATION);
                                                timeDurationDataList = new ArrayList<>();
                                                timeDurationAdapter = new TimeDurationAdapter(m_context, R.layout.timeduration_list_item, timeDurationDataList);
                                                updatesSaved = false;

                                                loadViewTimeDuration(data);
                                            }
                                        });
                                        schedulerList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                                            @Override
                                            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                                                Activity owner = (Activity) m_context;
                                                MenuInflater menuInflater = owner.getMenuInflater();
                                                menuInflater.inflate(R.menu.scheduler_menu, menu);
                                            }
                                        });
                                        // get(0) is the id added to id_array above, the only
                                        // element.
                                        commondefine.JSONPARSER.sendChangeRequestWithString(1, "req", m_currentObjectIds.get(0), "0");
                                    }
                                    if (type.equals("fox.rgblight")) {
                                        final View layout = vf.getCurrentView();
                                        m_colorselectview1 = (ColorSelectView1_Landscape) layout.findViewById(R.id.id_colorselectview1);
                                        m_colorselectview2 = (ColorSelectView2_Landscape) layout.findViewById(R.id.id_colorselectview2);
                                        firstFlagColorLight = true;
                                    }

                                    m_currentTitle = title;
                                    m_detail = contentString;
                                    // Sends the single leaf id, not the ids of the list level.
                                    commondefine.JSONPARSER.getCurrentValueLandscape(id_array);
                                }

                            }
                        } else {
                            if (m_dataSource != null && m_dataSource.length() <= 0)
                                m_currentObject = JSonParser.getDeepStructure(m_currentObject, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Landscape keeps the parent list on screen beside the leaf, so the saved level is
                // put back.
                if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                    m_dataSource = m_dataSource_landscape;
            } else {
                if (commondefine.debug) Log.v("login", "both if are false");
                // setting m_title
                m_title.setText(title);
                // setting back button title
                if (commondefine.debug) Log.v("CLAct", "back button: " + back);
                if (back == null) back = "";
                m_backBtn.setText(back);
                configureControlsData();
                m_adapter.notifyDataSetChanged();
                ArrayList<String> objIdAry = new ArrayList<>();
                try {
                    // Every entry needs an "i". One missing it aborts the loop, leaves
                    // JSonParser.m_currentObjectIds unchanged and skips the colour resets.
                    for (int i = 0; i < m_dataSource.length(); i++) {
                        JSONObject dic = m_dataSource.getJSONObject(i);
                        objIdAry.add(dic.getString("i"));
                    }
                    JSonParser.m_currentObjectIds = objIdAry;
                    // The leaf shown in landscape stays in the tracked ids even when it is not a
                    // child of this level.
                    if (!JSonParser.m_currentObjectIds.contains(landscape_currentOJId))
                        JSonParser.m_currentObjectIds.add(landscape_currentOJId);

                    if (commondefine.debug)
                        Log.v("login", "set something to currentObjectIds");
                    // Undo the red or filtered state that failure handling may have applied.
                    m_backBtn.setTextColor(Color.WHITE);
                    d_homeBtn.setColorFilter(null);
                    d_setting_image.setColorFilter(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // Stops polling, marks the title red and shows a blocking alert. action_id 1 means login
    // failed and 3 means connection failed; any other value gives an empty title and message.
    private static void loginFailed(int action_id) {
        try {
            JSonParser.m_bDrivePoll = false;
            if (commondefine.debug) Log.d("CLAct", "set title color to red");
            m_title.setTextColor(Color.RED);
            if (commondefine.debug)
                Log.v("login", "sendLogin failed message at loginFailed()");
            AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
            String title = "";
            String message = "";

            switch (action_id) {
                case 1:
                    title = ((Activity) m_context).getResources().getString(R.string.loginfailed);
                    message = ((Activity) m_context).getResources().getString(R.string.loginfailedmessage);
                    break;
                case 3:
                    title = ((Activity) m_context).getResources().getString(R.string.connectionfailed);
                    message = ((Activity) m_context).getResources().getString(R.string.connectionfailedmessage);
                    break;
                default:
                    break;
            }
            // Reset the connection flags before the dialog so the next attempt starts clean.
            JSonParser.m_connectException = false;

            JSonParser.currentPollFinished = true;

            // Not cancelable, so only OK dismisses it and the navigation below always runs.
            alert.setCancelable(false);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (commondefine.debug) Log.v("login", "loginFailed button ok pressed");
                    // Without SIP registration the user goes back to account selection. With it,
                    // profile mode 1 restarts this activity in SIP mode. Otherwise the dialog just
                    // closes.
                    if (!commondefine.sipRegistrationSuccessfully) {
                        Intent s_intent = new Intent(m_context, AccountSelectActivity.class);
                        s_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        m_context.startActivity(s_intent);
                        JSonParser.m_connectException = false;
                    } else if (checkedProfiledata.mode == 1) {
                        // Static state survives the restart, so the view is reset to the subview
                        // before the new instance starts.
                        currentView = VIEW_SUBVIEW;
                        commondefine.switchToSip = true;
                        cla.startActivity(new Intent(cla, ControlsListActivity.class));
                        if (commondefine.debug) Log.v("CLAct", "go to sip");
                        cla.finish();
                    }
                }
            });
            // show() does not block, so the session ID below is cleared immediately, before OK is
            // pressed.
            alert.show();

            // Reset the session ID.
            JSonParser.m_sessionID = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
