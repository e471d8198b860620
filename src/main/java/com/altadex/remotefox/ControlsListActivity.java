package com.altadex.remotefox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.altadex.common.CalendarData;
import com.altadex.common.ContactHandler;
import com.altadex.common.ControlsData;
import com.altadex.common.ControlsList;
import com.altadex.common.DateControlData;
import com.altadex.common.DateDetailData;
import com.altadex.common.Doorstation;
import com.altadex.common.JSonParser;
import com.altadex.common.MessageProcessing;
import com.altadex.common.MessagesData;
import com.altadex.common.SceneManagerData;
import com.altadex.common.SceneModifyData;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.SchedulerData;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.SipClient;
import com.altadex.common.SipService;
import com.altadex.common.TimeDurationData;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DBAppDataHelper;
import com.altadex.common.databases.DBDoorCameraHelper;
import com.altadex.common.databases.DBDoorDTMFHelper;
import com.altadex.common.databases.DBDoorStationHelper;
import com.altadex.common.databases.DBPhonebookHelper;
import com.altadex.common.databases.DBProfileHelper;
import com.altadex.common.databases.DoorStationData;
import com.altadex.common.databases.Phonebook;
import com.altadex.common.databases.ProfileData;
import com.altadex.doorstations.DoorstationController;
import com.altadex.imsdroid.DialerUtils;
import com.altadex.login.AccountSelectActivity;
import com.altadex.subview.awning.AwingActivity;
import com.altadex.subview.blinds.BlindsActivity;
import com.altadex.subview.blinds.BlindsGroupActivity;
import com.altadex.subview.camera.CameraActivity;
import com.altadex.subview.camera.MultipartJpegInputStream;
import com.altadex.subview.camera.RtspMediaStream;
import com.altadex.subview.camera.RtspPlayer;
import com.altadex.subview.camera.RtspPlayerListener;
import com.altadex.subview.colorlights.ColorLightActivity;
import com.altadex.subview.colorlights.ColorSelectView1_Landscape;
import com.altadex.subview.colorlights.ColorSelectView2_Landscape;
import com.altadex.subview.coolingheating.AirCondition;
import com.altadex.subview.coolingheating.CoolingComponent;
import com.altadex.subview.coolingheating.HeatingComponent;
import com.altadex.subview.coolingheating.HeatingCoolingComponent;
import com.altadex.subview.curtains.CurtainActivity;
import com.altadex.subview.curtains.CurtainGroupActivity;
import com.altadex.subview.digitalactuators.DigitalActuatorActivity;
import com.altadex.subview.digitalactuators.DigitalActuatorGroupActivity;
import com.altadex.subview.dimlights.DimLightActivity;
import com.altadex.subview.dimlights.DimLightGroupActivity;
import com.altadex.subview.doorstation.DoorstationActivity;
import com.altadex.subview.irrigation.IrrigationActivity;
import com.altadex.subview.irrigation.IrrigationGroupActivity;
import com.altadex.subview.lights.LightActivity;
import com.altadex.subview.lights.LightGroupActivity;
import com.altadex.subview.messages.MessageActivity;
import com.altadex.subview.messages.MessageDetailActivity;
import com.altadex.subview.messages.MessagesAdapter;
import com.altadex.subview.multistate.MultistateComboActivity;
import com.altadex.subview.multistate.MultistateViewActivity;
import com.altadex.subview.powersockets.PowerSocketActivity;
import com.altadex.subview.powersockets.PowerSocketGroupActivity;
import com.altadex.subview.rollershutter.RollerShutterActivity;
import com.altadex.subview.rollershutter.RollerShutterGroupActivity;
import com.altadex.subview.scene.SceneActivity;
import com.altadex.subview.scene.SceneManagerActivity;
import com.altadex.subview.scene.SceneManagerAdapter;
import com.altadex.subview.scene.SceneModifyAdapter;
import com.altadex.subview.schedulers.CalendarAdapter;
import com.altadex.subview.schedulers.DateControlAdapter;
import com.altadex.subview.schedulers.DateDetailAdapter;
import com.altadex.subview.schedulers.SchedulerActivity;
import com.altadex.subview.schedulers.SchedulerAdapter;
import com.altadex.subview.schedulers.TimeDurationAdapter;
import com.altadex.subview.schedulers.WeeklySchedulerActivity;
import com.altadex.subview.screen.ScreenActivity;
import com.altadex.subview.sequence.SequenceActivity;
import com.altadex.subview.temperature.TemperatureActivity;
import com.altadex.subview.textedit.TextDetailActivity;
import com.altadex.subview.tvremote.TVRemoteActivity;
import com.altadex.subview.twlight.TWLightActivity;
import com.altadex.subview.ventilation.VentilationActivity;
import com.altadex.subview.voipdialer.CallEstablishedActivity;
import com.altadex.subview.voipdialer.InAppPhonebookAdapter;
import com.altadex.subview.voipdialer.VoipDialer;
import com.altadex.subview.webpage.WebPageActivity;
import com.altadex.subview.windows.WindowActivity;
import com.altadex.subview.windows.WindowGroupActivity;
import com.app.foxapp.R;
import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.client.rtsp.License;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state below is static, except the five instance fields at its end, so it is shared by every
 * instance of this activity and outlives any single one. It is set back to these values only when
 * the class is loaded again.
 */
@SuppressWarnings({"deprecation", "static-access"})
public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private static final int RESULT_PICK_CONTACT = 85500;
	// Important objects
	private static ControlsListActivity cla;
	private static ArrayList<MessagesData> messageDataList;
	private static ListView messageList; 
    private static MessagesAdapter messagesAdapter;
    private static JSONObject m_currentObject = null;
	private static Context m_context = null;
	private static Drawable d_homeBtn = null;
	private static Drawable d_setting_image = null;
	private static int isHomeCount = 0;
	private static MessageProcessing m_msgProcessing = null;
	private static BroadcastReceiver mBroadCastRecv;
	private static Handler mHandler;

	// LOGOUT
	private static boolean logOut=false;
	private static boolean atHome=true;	
	private static boolean doubleback = false;	

	//SIP & Doorstation
	private static ProfileData mProfileData;
	private static ProfileData checkedProfiledata;
	private static volatile boolean isRunningDoorStation = false;
	private static final String TAG = "CLAct";
	private static Doorstation doorstation;
	private static ViewPager doorStationViewPager;
	private static long startCounting;
	private static ProgressDialog progDlg;
	private static ProgressBar m_progressBar = null;
	private static boolean landscape = false;
	private static SurfaceView m_rtspview;

	private static boolean openDoor = false;
	private static boolean incomingCall = false;
	private static boolean isInCall = false;
	private static boolean talking = false; 

	//Colorlights 
	private static ColorSelectView1_Landscape m_colorselectview1;
	private static ColorSelectView2_Landscape m_colorselectview2;
	// ALl Window-Views
	private static int currentView = 0;
	/**
	 * These codes identify a view and are compared against currentView. 17 is the id of fox.curtain,
	 * declared as a local in getViewId.
	 */
	private static int VIEW_SUBVIEW =  0;
	private static int VIEW_LIGHT =  1;
	private static int VIEW_LIGHTGRP =  2;
	private static int VIEW_DIMLIGHT =  3;
	private static int VIEW_DIMLIGHTGRP =  4;
	private static int VIEW_RGBLIGHT =  5;
	private static int VIEW_SCENE =  6;
	private static int VIEW_SCENEMANAGER = 7;
	private static int VIEW_SEQUENCE =  8;
	private static int VIEW_BLINDS =  9;
	private static int VIEW_BLINDSGRP =  10;
	private static int VIEW_ROLLSHUTTER =  11;
	private static int VIEW_ROLLSHUTTERGRP =  12;
	private static int VIEW_SCREEN =  13;
	private static int VIEW_WINDOW =  14;
	private static int VIEW_WINDOWGRP =  15;
	private static int VIEW_AWING =  16;
	private static int VIEW_CURTAINGRP =  18;
	private static int VIEW_SOCKET =  19;
	private static int VIEW_SOCKETGRP =  20;
	private static int VIEW_ACTUTATORDIGITAL =  21;
	private static int VIEW_ACTUTATORDIGITALGRP =  22;
	private static int VIEW_IRRIGATION =  23;
	private static int VIEW_IRRIGATIONGRP =  24;
	private static int VIEW_TEMPCONTROL =  25;
	private static int VIEW_CAMERA =  26;
	private static int VIEW_WEBPAGE =  27;
	private static int VIEW_TVSIMPLE =  28;
	private static int VIEW_SCHEDULER =  29;
	private static int VIEW_TEXTVIEW =  30;
	private static int VIEW_TEXTEDIT =  31;
	private static int VIEW_MESSAGEDETAIL =  32;
	private static int VIEW_VOIPDIALER =  33;
	private static int VIEW_DOORSTATION =  34;
	private static int VIEW_COMPHEAT =  35;
	private static int VIEW_COMPCOOL =  36;
	private static int VIEW_COMPHC =  37;
	private static int VIEW_AC =  38;
	private static int VIEW_VENTILATION =  39;
	private static int VIEW_WEEKLYSCHED = 40;
	private static int VIEW_SCENEMODIFY = 41;
	private static int VIEW_TIMEDURATION = 42;
	private static int VIEW_DATECONTROL = 43;
	private static int VIEW_CALENDAR = 44;
	private static int VIEW_DATEDETAIL = 45;
	private static int VIEW_MESSAGE = 46;
	private static int VIEW_TWLIGHT = 47;
	private static int VIEW_MULTISTATEVIEW = 48;
	private static int VIEW_MULTISTATECOMBO = 49;
	
	// Value for change view
	private static String landscape_currentOJId = "";
	private static String m_currentTitle = "";
	private static String m_detail = "";

	/**
	 * Collection fields created here are never null. The ones initialised to null must be checked
	 * before use until they are assigned.
	 */
	private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();
	private static SchedulerAdapter schedulerAdapter;
	private static CalendarAdapter calendarAdapter;
	private static DateControlAdapter dateControlAdapter;
	private static DateDetailAdapter dateDetailAdapter;
	private static ListView schedulerList;
	private static TimeDurationAdapter timeDurationAdapter;
	private static ListView timeDurationList; 
	private static ArrayList<TimeDurationData> timeDurationDataList;

	private static boolean m_executeOnDaysInCal = false;

    private static ListView sceneList;
    private static SceneManagerAdapter sceneManagerAdapter;
    private static SceneModifyAdapter sceneModifyAdapter;
    private static ArrayList<SceneModifyData> sceneModifyList;
    private static String m_sceneData;

	// Webcams
	private static HashMap<Integer, RtspMediaStream> rtspStreams = new HashMap<Integer, RtspMediaStream>();
	private static HashMap<Integer, ImageView> m_httpCameraViewArray = new HashMap<Integer, ImageView>();
	private static HashMap<Integer, SurfaceView> m_rtspCameraViewArray = new HashMap<Integer, SurfaceView>();
	private static HashMap<Integer, TextView> m_cameranameArray = new HashMap<Integer, TextView>();
	private static HashMap<Integer, ImageView> mLeftArray = new HashMap<Integer, ImageView>();
	private static HashMap<Integer, ImageView> mRightArray = new HashMap<Integer, ImageView>();
	private static HashMap<Integer, Integer> mTestArray = new HashMap<Integer, Integer>();
	
	private static Thread t;
	private static ImagePagerAdapter mAdapter;
	
	
	private static int mCurrentPosition;
	private static int cameraMode = 0;

	// SIP
	private static RtspPlayer player = null;
	private static RtspMediaStream rtspStream = null;
	private static boolean firstCall = false;
	private static boolean speakerOn = false;

	// HTTP Stream 
	private static MultipartJpegInputStream stream;
	private static int layoutWidth_camera = 0;
	private static int layoutHeight_camera = 0;
	private static int videoWidth = 0;
	private static int videoHeight = 0;
	private static ProgressBar cameraProgressBar = null;
	
	//Weeklyscheduler
	private static Spinner weeklySchedSpinner;
	private static Spinner weeklySchedSpinner_profile;
	private static HashMap<Integer, Integer> idPosition_weeklySched = new HashMap<Integer, Integer>();
	/**
	 * TreeMap keeps the profiles ordered by their integer key, so iterating it gives ascending key
	 * order.
	 */
	private static TreeMap<Integer, String> weeklySchedulerProfile = new TreeMap<Integer, String>();
	
	
	//Weeklyscheduler ENDE
	
	//TempControl
	private static int mLastSpinnerPosition_profile = 0;
	private static int mLastSpinnerPosition_mode = 0;
	private static Spinner tempControlSpinner = null;
	private static ArrayAdapter<String> tempControlAdapter = null;
	private static ArrayList<String> tempControlArrayList = null;

	private static boolean calledChartsAlready = false;
	
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that runs this static
	 * initializer. Every case below touches views, so this class must first be loaded on the UI
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// Each msg.what is a fixed code shared with the senders. Values 4, 9, 13 to 18, 23, 26
			// and 28 have no case here and are dropped.
			switch(msg.what)
			{
			case 0:
				if (commondefine.debug) Log.v("login", "send_login_now");
				m_progressBar.setVisibility(View.VISIBLE);
				m_title.setTextColor(Color.YELLOW);  
				// Cases 1, 2 and 3 clear this flag again, so it is true only while a login answer
				// is pending. startCounting records when the wait began, in milliseconds.
				countDownThread = true; 
				startCounting = System.currentTimeMillis();
				break;
			case 1: 
				// The login attempt is over, so another one may be sent.
				commondefine.sendLogin = false;
				if (commondefine.debug) Log.v("login", "at handerl sendlogin failed message");
				countDownThread = false;
				loginFailed(1);
				break;
			case 2:
				commondefine.sendLogin = false;
				if (commondefine.debug) Log.v("login", "send_login_success");
				if(m_progressBar != null)
				{
					m_progressBar.setVisibility(View.GONE);
				}
				// set title color to red while SIP registration is pending, else green
				if (commondefine.switchToSip && commondefine.sipRegistrationSuccessfully == false) {
					if (commondefine.debug) Log.d(TAG, "set title color to red");
					if (m_title != null)
						m_title.setTextColor(Color.RED);
				} else {
					if (commondefine.debug) Log.d(TAG, "set title color to green");
					if (m_title != null)
						m_title.setTextColor(Color.GREEN);
				}
				countDownThread = false;
				break;
				
			case 3:
				loginFailed(3);
				countDownThread = false;
				break;
			case 5:
				if (commondefine.debug) Log.v("login", "send struckture message");
				recvStructureMessage(msg);
				break;
			case 6:
				recvDescriptionMessage(msg);
				break;
			case 7:
				recvPopupMessage(msg);
				break;
			case 8:
				int countMSG = 0;
				m_msgProcessing = commondefine.JSONPARSER.getMessageProcessing();
				if(m_msgProcessing.m_dataSource != null)
				{
					// The loop only counts entries, so countMSG ends equal to
					// m_dataSource.length(), or 0 when the source is null.
					for(int i = 0; i< m_msgProcessing.m_dataSource.length(); i++)
					{
						countMSG = countMSG+1;
					}
				}
				recvUnconfirmedMessage(msg, countMSG);
				break;
			
			case 10:
				if (commondefine.debug) Log.v(TAG, "incoming Call handler");
				incomingCall = true;
				isInCall = true;
				break;
			case 11:
				if (commondefine.debug) Log.v(TAG, "Call Established at DoorStationActivity");
				isInCall = true;
				
				// While the door is being opened, the established call is used for that instead of
				// the normal in-call handling.
				if(openDoor)
				{
					openDoor();
				}else
				{
					callEstablished();
				}
				break;
			case 12:
				if (commondefine.debug) Log.v(TAG, "handler call ended");
				// A call that ends during a door opening skips callEnded(). The speaker flag below
				// is reset in both cases.
				if(!openDoor)
				{
					if (commondefine.debug) Log.v(TAG, "handler call ended open door false");
					callEnded();
				}
				speakerOn = false;
				break;
			case 19:
				registerSIP();
				break;
				
			case 20: 
				loadValuesSceneManager(msg);
				break;
				
			case 21: 
				loadValuesScheduler(msg);
				break;
				
			case 22: 
				loadViewMessage();
				break;
				
			case 24:
				// msg.obj is an int[] holding the height first and the width second. When it is
				// null, the last known video size is kept, and the view is laid out again with it.
				if (msg.obj != null) {
					if (commondefine.debug) Log.d("rtsp", "we receive something at least!");
					int[] videoSizeStrings = (int[]) msg.obj;
					videoHeight = videoSizeStrings[0];
					videoWidth = videoSizeStrings[1];
				}
				setM_rtspview();
				break;
			case 25:
				View v = (View) msg.obj;
				// Removes any tint from the view's background; the sender passes the View itself
				// as msg.obj.
				v.getBackground().setColorFilter(null);
				break;
			case 27:
				String number = (String) msg.obj;
				voipDialerDial.setText(number);
				alertPhonebook.dismiss();
				break;
			case 29:
				// msg.obj must hold at least three strings. The third is parsed with
				// Integer.valueOf, which throws NumberFormatException if it is not a decimal
				// integer.
				String[] i = (String[]) msg.obj;
				displayPushAlert(i[0], i[1], Integer.valueOf(i[2]));
				break;
			
			}
		}
	}; 

	// global layout views
	private static ImageView m_sipBtn = null;
	private static ListView m_list = null;
	private static ControlsAdapter m_adapter = null;
	private static TextView m_title = null;
	private static JSONArray m_dataSource = null;
	private static JSONArray m_dataSourceSceneModify = null;
	private static JSONArray m_dataSourceSceneManager = null;
	private static JSONArray m_dataSourceScheduler = null;
	private static JSONArray m_dataSource_landscape = null;
	private static JSONArray m_dataSource_TimeDuration = null;
	private static JSONArray m_dataSourceDateControl = null;
	private static JSONArray m_dataSourceCalendar = null;
	private static JSONArray m_dataSourceDateDetail = null;
	private static Button m_backBtn = null;
	private static ImageView m_messageImage = null;
	private static TextView m_unconfirmedText = null;
	private static ImageView setting_image = null;
	private static ScheduleEntry m_schEntry = null;
	private static ImageView m_homeBtn = null;

	private static ArrayList<String> m_selectedObjects = null;
	private static ArrayList<String> m_firstPathAry = null; 
	private static ArrayList<String> m_firstSelectedObjects= new ArrayList<String>();
	private static boolean firstFlagColorLight = false;
	private static boolean isOnColorLight = false;
	private static int deleteValue = 0;

	private static boolean countDownThread=true;
	private static boolean updatesSaved = true;

	private static int mselectedList = -1;
	private static Bitmap cameraImg;
	private static ImageView m_cameraview = null;
	private static TextView twLightProgress;
	private static SeekBar seekBar_dim;
	private static SeekBar seekBar_CW;
	private static ImageButton mTalk;
	private static ImageButton mOpenDoor;
	private static ImageButton mHangUp;
	private static Button mSpeaker;
	private static TextView mInfo;
	private static ViewFlipper vf;
	private static EditText voipDialerDial;
	private static AlertDialog alertPhonebook;

	private Button cancelButton;
	private TextView cancelTV;
	private TextView countdownTV;
	private TextView titleSpinner;
	private int counter = 10;

/**
 * Binds each ControlsData entry to a row through ControlsList.setCell. The list passed in is also
 * the adapter's backing list, so changes to one are seen through the other.
 */
private class ControlsAdapter extends ArrayAdapter<ControlsData>
{
	private LayoutInflater m_inflater = null; 
	private ArrayList<ControlsData> m_data_list = null; 
	private int m_recource_id;
	public ControlsAdapter(Context context, int textViewResourceId, ArrayList<ControlsData> items)
	{
		super(context, textViewResourceId, items);
		m_data_list = items;
		m_recource_id = textViewResourceId;
		m_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// A recycled row is reused as is and only inflated when none is offered. Inflating with a
		// null parent means layout parameters from the root of the resource are not applied.
		if(v == null)
		{
			v = m_inflater.inflate(m_recource_id, null);
		}
		ControlsData tmp = m_data_list.get(position);
		// Null entries are not bound, so the row keeps whatever content it already had.
		if(tmp != null)
		{
			ControlsList.setCell(v, tmp);
		}
		return v;
	}
	@Override
	public void remove(ControlsData obj)
	{
		m_data_list.remove(obj);
	}
}

    /**
     * Maps a control type string to its view id and stores it in currentView. Matching is exact
     * and case-sensitive. A null or empty type returns -1.
     */
    private static int getViewId(String type)
    {
        // Curtain's id 0x11 is declared here rather than with the other view ids. It fills the gap
        // between VIEW_AWING (0x10) and VIEW_CURTAINGRP (0x12).
        int VIEW_CURTAIN = 0x11;
        int viewId;

        // if the function is not empty.
        if (type != null && type.length() > 0)
        {
            if (type.equals("fox.light"))
            {
                currentView = VIEW_LIGHT;
            }
            else if (type.equals("fox.grp.light"))
            {
                currentView = VIEW_LIGHTGRP;
            }
            else if (type.equals("fox.dimlight"))
            {
                currentView = VIEW_DIMLIGHT;
            }
            else if (type.equals("fox.grp.dimlight"))
            {
                currentView = VIEW_DIMLIGHTGRP;
            }
            else if (type.equals("fox.rgblight"))
            {
                currentView = VIEW_RGBLIGHT;
            }
            else if (type.equals("fox.scene"))
            {
                currentView = VIEW_SCENE;
            }
            else if (type.equals("fox.scenemgr"))
            {
                currentView = VIEW_SCENEMANAGER;
            }
            else if (type.equals("fox.sequence"))
            {
                currentView = VIEW_SEQUENCE;
            }
            else if (type.equals("fox.blinds"))
            {
                currentView = VIEW_BLINDS;
            }
            else if (type.equals("fox.grp.blinds"))
            {
                currentView = VIEW_BLINDSGRP;
            }
            else if (type.equals("fox.rollershutter"))
            {
                currentView = VIEW_ROLLSHUTTER;
            }
            else if (type.equals("fox.grp.rollershutter"))
            {
                currentView = VIEW_ROLLSHUTTERGRP;
            }
            else if (type.equals("fox.screen"))
            {
                currentView = VIEW_SCREEN;
            }
            else if (type.equals("fox.window"))
            {
                currentView = VIEW_WINDOW;
            }
            else if (type.equals("fox.grp.window"))
            {
                currentView = VIEW_WINDOWGRP;
            }
            else if (type.equals("fox.awning"))
            {
                currentView = VIEW_AWING;
            }
            else if (type.equals("fox.curtain"))
            {
                currentView = VIEW_CURTAIN;
            }
            else if (type.equals("fox.grp.curtain"))
            {
                currentView = VIEW_CURTAINGRP;
            }
            else if (type.equals("fox.socket"))
            {
                currentView = VIEW_SOCKET;
            }
            else if (type.equals("fox.grp.socket"))
            {
                currentView = VIEW_SOCKETGRP;
            }
            else if (type.equals("fox.actuator.digital"))
            {
                currentView = VIEW_ACTUTATORDIGITAL;
            }
            else if (type.equals("fox.grp.actuator.digital"))
            {
                currentView = VIEW_ACTUTATORDIGITALGRP;
            }
            else if (type.equals("fox.actuator.irrigation"))
            {
                currentView = VIEW_IRRIGATION;
            }
            else if (type.equals("fox.grp.actuator.irrigation"))
            {
                currentView = VIEW_IRRIGATIONGRP;
            }
            else if (type.equals("fox.tempcontrol"))
            {
                currentView = VIEW_TEMPCONTROL;
            }
            else if (type.equals("fox.visu.webpage"))
            {
                // Webpage, chart and "sallegra.visu" types all resolve to VIEW_WEBPAGE, so the id
                // alone cannot tell them apart. getActivityClass sends the same strings to
                // WebPageActivity.
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.pie"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.column"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.lines"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.table"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.livetext"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("sallegra.visu.charts"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("sallegra.visu.energy"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("sallegra.visu.embedded"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.tv.simple"))
            {
                currentView = VIEW_TVSIMPLE;
            }
            else if (type.equals("fox.scheduler"))
            {
                currentView = VIEW_SCHEDULER;
            }
            else if (type.equals("fox.visu.txtview"))
            {
                currentView = VIEW_TEXTVIEW;
            }
            else if (type.equals("fox.visu.txtedit"))
            {
                currentView = VIEW_TEXTEDIT;
            }
            else if (type.equals("fox.message"))
            {
                currentView = VIEW_MESSAGEDETAIL;
            }
            else if (type.equals("fox.voipdialer"))
            {
                currentView = VIEW_VOIPDIALER;
            }
            else if (type.equals("fox.hvac.compheat"))
            {
                // The compheat, compcool and comphc types keep separate ids here, but all three
                // open HeatingComponent in getActivityClass.
                currentView = VIEW_COMPHEAT;
            }
            else if (type.equals("fox.hvac.compcool"))
            {
                currentView = VIEW_COMPCOOL;
            }
            else if (type.equals("fox.hvac.comphc"))
            {
                currentView = VIEW_COMPHC;
            }
            else if (type.equals("fox.ac.onoff"))
            {
                currentView = VIEW_AC;
            }
            else if (type.equals("fox.ventilation"))
            {
                currentView = VIEW_VENTILATION;
            }
            else if (type.equals("fox.hvac.weeklysched"))
            {
                currentView = VIEW_WEEKLYSCHED;
            }
            else if (type.equals("fox.twlight"))
            {
                currentView = VIEW_TWLIGHT;
            }
            else if (type.equals("fox.visu.msc"))
            {
                currentView = VIEW_MULTISTATECOMBO;
            }
            else if (type.equals("fox.visu.msv"))
            {
                currentView = VIEW_MULTISTATEVIEW;
            }
            // An unmatched non-empty type falls through every branch and returns the id stored by
            // an earlier call, or 0 if none has matched yet. For example, "fox.camera" and
            // "fox.doorstation" have activity classes in getActivityClass but no branch here.
            viewId = currentView;
        }
        else
        {
            // an empty type leaves the stored view untouched.
            viewId = -1;
        }

        // return the view-id.
        return viewId;
    }

    /**
     * get the next activity class name.
     **/
    private static Class<?> getActivityClass(String type)
    {
        Class c = null;

        // if the function is not empty.
        if (type != null && type.length() > 0)
        {
            // These checks are independent ifs, not an else-if chain, so every test runs and the
            // last match wins. Each type string here maps to only one class, so the order does not
            // change the result. The result is null for a null, empty or unknown type, and callers
            // must handle that.
            if(type.equals("fox.light"))
                c = LightActivity.class;

            if(type.equals("fox.grp.light"))
                c = LightGroupActivity.class;

            if(type.equals("fox.dimlight"))
                c = DimLightActivity.class;

            if(type.equals("fox.grp.dimlight"))
                c = DimLightGroupActivity.class;

            if(type.equals("fox.rgblight"))
                c = ColorLightActivity.class;

            if(type.equals("fox.twlight"))
                c = TWLightActivity.class;

            if(type.equals("fox.scene"))
            {
                c = SceneActivity.class;
            }
            if(type.equals("fox.scenemgr"))
            {
                c = SceneManagerActivity.class;
            }

            if(type.equals("fox.sequence"))
                c = SequenceActivity.class;

            if(type.equals("fox.blinds"))
                c = BlindsActivity.class;

            if(type.equals("fox.grp.blinds"))
                c = BlindsGroupActivity.class;

            if(type.equals("fox.rollershutter"))
                c = RollerShutterActivity.class;

            if(type.equals("fox.grp.rollershutter"))
                c = RollerShutterGroupActivity.class;

            if(type.equals("fox.screen"))
                c = ScreenActivity.class;

            if(type.equals("fox.window"))
                c = WindowActivity.class;

            if(type.equals("fox.grp.window"))
                c = WindowGroupActivity.class;

            if(type.equals("fox.awning"))
                c = AwingActivity.class;

            if(type.equals("fox.curtain"))
                c = CurtainActivity.class;

            if(type.equals("fox.grp.curtain"))
                c = CurtainGroupActivity.class;

            if(type.equals("fox.socket"))
                c = PowerSocketActivity.class;

            if(type.equals("fox.grp.socket"))
                c = PowerSocketGroupActivity.class;

            if(type.equals("fox.actuator.digital"))
                c = DigitalActuatorActivity.class;

            if(type.equals("fox.grp.actuator.digital"))
                c = DigitalActuatorGroupActivity.class;

            if(type.equals("fox.actuator.irrigation"))
                c = IrrigationActivity.class;

            if(type.equals("fox.grp.actuator.irrigation"))
                c = IrrigationGroupActivity.class;

            if(type.equals("fox.tempcontrol"))
                c = TemperatureActivity.class;

            if(type.equals("fox.camera"))
                c = CameraActivity.class;

            // Every webpage, chart and "sallegra.visu" type lands on WebPageActivity, matching the
            // single VIEW_WEBPAGE id in getViewId.
            if(type.equals("fox.visu.webpage"))
                c = WebPageActivity.class;

            if(type.equals("sallegra.visu.charts"))
                c = WebPageActivity.class;

            if(type.equals("sallegra.visu.energy"))
                c = WebPageActivity.class;

            if(type.equals("sallegra.visu.embedded"))
                c = WebPageActivity.class;

            if(type.equals("fox.tv.simple"))
                c = TVRemoteActivity.class;

            if(type.equals("8"))
                c = SchedulerActivity.class;

            // txtview and txtedit both open TextDetailActivity, so only their view ids (0x1e and
            // 0x1f) tell them apart.
            if(type.equals("fox.visu.txtview"))
                c = TextDetailActivity.class;

            if(type.equals("fox.visu.txtedit"))
                c = TextDetailActivity.class;

            if(type.equals("fox.message"))
                c = MessageDetailActivity.class;

            if(type.equals("fox.voipdialer"))
                c = VoipDialer.class;

            if(type.equals("fox.doorstation"))
                c = DoorstationActivity.class;

            // The three HVAC component types share one activity class. Their separate view ids
            // from getViewId are what distinguish them.
            if(type.equals("fox.hvac.compheat"))
                c = HeatingComponent.class;

            if(type.equals("fox.hvac.compcool"))
                c = HeatingComponent.class;

            if(type.equals("fox.hvac.comphc"))
                c = HeatingComponent.class;

            if(type.equals("fox.ac.onoff"))
                c = AirCondition.class;

            if(type.equals("fox.ventilation"))
                c = VentilationActivity.class;

            if(type.equals("fox.ventilation"))
                c = VentilationActivity.class;

            if(type.equals("fox.ventilation"))
                c = VentilationActivity.class;

            if(type.equals("fox.hvac.weeklysched"))
                c = WeeklySchedulerActivity.class;

            if(type.equals("fox.scheduler"))
                c = SchedulerActivity.class;

            if(type.equals("fox.visu.msv"))
                c = MultistateViewActivity.class;

            if(type.equals("fox.visu.msc"))
                c = MultistateComboActivity.class;

            if(type.equals("fox.charts.lines"))
                c = WebPageActivity.class;

            if(type.equals("fox.charts.column"))
                c = WebPageActivity.class;

            if(type.equals("fox.charts.pie"))
                c = WebPageActivity.class;

            if(type.equals("fox.charts.livetext"))
                c = WebPageActivity.class;

            if(type.equals("fox.charts.table"))
                c = WebPageActivity.class;
        }

        // return the next activity name.
        return c;
    }

    /**
     * Expects msg.obj to be a MessagesData; any other non-null object makes the cast throw
     * ClassCastException. The popup is shown on commondefine.CURRENT_ACTIVITY.
     */
    private static void recvPopupMessage(Message msg)
    {
        commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
    }

    /**
     * update the indicator of the unconfirmed messages.
     **/
    @SuppressLint("NewApi")
    private static void recvUnconfirmedMessage(Message msg, int countMSG)
    {
        // show the unconfirmed message.
        if(msg != null)
        {
            // show the text of the unconfirmed alert.
            if (msg.arg1 > 0)
            {
                // m_messageImage and m_unconfirmedText are static and start as null. They must be
                // assigned before a message with a count arrives, or these calls throw
                // NullPointerException.
                m_messageImage.setBackgroundResource(R.drawable.messagearrived);
                m_messageImage.setVisibility(View.VISIBLE);
                m_unconfirmedText.setVisibility(View.VISIBLE);
                m_unconfirmedText.setText(String.valueOf(msg.arg1));
            }
            else
            {
                // when there are messages, show the image.
                if(countMSG > 0)
                {
                    // msg.arg1 carries the unconfirmed count and countMSG the total. With arg1 = 3
                    // the arrived icon shows with the text "3". With arg1 = 0 and countMSG = 5 the
                    // plain icon shows and the count is hidden. When both are 0, both views are
                    // hidden. A null msg changes nothing, whatever countMSG is.
                    m_messageImage.setBackgroundResource(R.drawable.message);
                    m_messageImage.setVisibility(View.VISIBLE);
                    m_unconfirmedText.setVisibility(View.GONE);
                }
                // otherwise, hide it.
                else
                {
                    m_messageImage.setVisibility(View.GONE);
                    m_unconfirmedText.setVisibility(View.GONE);
                }
            }
        }
    }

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
                                    // "ts" is parsed as epoch milliseconds, and a missing or empty
                                    // "ts" is treated as 0. A fractional value is truncated.
                                    if (temp.getJSONObject("msg").has("ts")) {
                                        if (temp.getJSONObject("msg").getString("ts").length() > 0) {
                                            durationString = temp.getJSONObject("msg").getString("ts");
                                        }
                                    } else {
                                        durationString = "0";
                                    }
                                    long mil = durationString.length() > 0 ? (long) Double.parseDouble(durationString) : 0L;
                                    // "HH" is the 24-hour clock, so 13:05 prints as "13:05".
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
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
                                                SceneManagerData data = sceneManagerAdapter.getItem(position);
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

                                                SchedulerData data = schedulerAdapter.getItem(position);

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

	// Routes an incoming control description to the open detail view (portrait) or the
	// side panel (landscape), then refreshes the matching entry in the control list.
	private static void recvDescriptionMessage(Message in_msg) {
		// Messages without an object are dropped. The cast below sits outside the try, so an
		// object that is not a JSONObject throws ClassCastException to the caller.
		if (in_msg.obj != null) {
			if (commondefine.debug) Log.v("TAG" , "beginnging of recvDes...");
			JSONObject objData = (JSONObject) in_msg.obj;

			// Dispatch and list refresh share this try, so any exception during dispatch also
			// skips the list refresh at the end.
			try {
					if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						// Updates are forwarded only while the data source is empty. Otherwise
						// portrait shows just the list, and the update only refreshes the entry
						// below.
						if(m_dataSource.length()<=0)
						{
							Class<?> curWindow;
							// A missing "t" throws JSONException here. Types with no branch below,
							// such as text, scene manager, scheduler and message detail, get
							// nothing forwarded.
							String type = objData.getString("t");
							curWindow = getActivityClass(type);
							if (curWindow == LightActivity.class){
								// Every branch follows this pattern: what = 6 with the whole
								// object as obj, sent to that class's static m_Handler. If the
								// handler is null, the NullPointerException is caught below and
								// the list refresh is lost.
								Message msg = LightActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								LightActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == LightGroupActivity.class){
								Message msg = LightGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								LightGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == DimLightActivity.class){
								Message msg = DimLightActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DimLightActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == DimLightGroupActivity.class){
								Message msg = DimLightGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DimLightGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == ColorLightActivity.class){
								Message msg = ColorLightActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								ColorLightActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == BlindsActivity.class){
								Message msg = BlindsActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								BlindsActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == BlindsGroupActivity.class){
								Message msg = BlindsGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								BlindsGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == RollerShutterActivity.class){
								Message msg = RollerShutterActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								RollerShutterActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == RollerShutterGroupActivity.class){
								Message msg = RollerShutterGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								RollerShutterGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == WindowActivity.class){
								Message msg = WindowActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								WindowActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == WindowGroupActivity.class){
								Message msg = WindowGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								WindowGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == CurtainActivity.class){
								Message msg = CurtainActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								CurtainActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == CurtainGroupActivity.class){
								Message msg = CurtainGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								CurtainGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == PowerSocketActivity.class){
								Message msg = PowerSocketActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								PowerSocketActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == HeatingComponent.class){
								Message msg = HeatingComponent.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								HeatingComponent.m_Handler.sendMessage(msg);
							}
							else if (curWindow == CoolingComponent.class){
								Message msg = CoolingComponent.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								CoolingComponent.m_Handler.sendMessage(msg);
							}
							else if (curWindow == HeatingCoolingComponent.class){
								Message msg = HeatingCoolingComponent.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								HeatingCoolingComponent.m_Handler.sendMessage(msg);
							}
							else if (curWindow == AirCondition.class){
								Message msg = AirCondition.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								AirCondition.m_Handler.sendMessage(msg);
							}else if (curWindow == PowerSocketGroupActivity.class){
								Message msg = PowerSocketGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								PowerSocketGroupActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == DigitalActuatorActivity.class){
								Message msg = DigitalActuatorActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DigitalActuatorActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == DigitalActuatorGroupActivity.class){
								Message msg = DigitalActuatorGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DigitalActuatorGroupActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == ScreenActivity.class){
								Message msg = ScreenActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								ScreenActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == AwingActivity.class){
								Message msg = AwingActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								AwingActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == SequenceActivity.class){
								Message msg = SequenceActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								SequenceActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == TemperatureActivity.class){
								Message msg = TemperatureActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								TemperatureActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == CameraActivity.class){
								Message msg = CameraActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								CameraActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == WebPageActivity.class){
								Message msg = WebPageActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								WebPageActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == TVRemoteActivity.class){
								Message msg = TVRemoteActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								TVRemoteActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == SceneActivity.class){
								Message msg = SceneActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								SceneActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == VoipDialer.class){
								Message msg = VoipDialer.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								VoipDialer.m_Handler.sendMessage(msg);
							}else if (curWindow == DoorstationActivity.class){
								Message msg = DoorstationActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DoorstationActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == VentilationActivity.class){
								Message msg = VentilationActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								VentilationActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == IrrigationActivity.class){
								Message msg = IrrigationActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								IrrigationActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == IrrigationGroupActivity.class){
								Message msg = IrrigationGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								IrrigationGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == WeeklySchedulerActivity.class)
							{
								Message msg = WeeklySchedulerActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								WeeklySchedulerActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == TWLightActivity.class)
							{
								Message msg = TWLightActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								TWLightActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == MultistateViewActivity.class){
								Message msg = MultistateViewActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								MultistateViewActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == MultistateComboActivity.class){
								Message msg = MultistateComboActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								MultistateComboActivity.m_Handler.sendMessage(msg);
							}
						}
					}
					else // landscape
					{
						// Unlike portrait, this runs whatever the data source holds, but only for
						// the control whose id is first in m_currentObjectIds. A missing "i"
						// throws JSONException.
						String currentObjectId = objData.getString("i");
						if (commondefine.debug) Log.v("TAG" , "m_currentOjbectId(0)  " + m_currentObjectIds.get(0));
						if (commondefine.debug) Log.v("TAG" , "m_currentOjbectIds++ JSON  " + JSonParser.m_currentObjectIds );
						if (commondefine.debug) Log.v("TAG" , "m_currentOjbectIds++  " + m_currentObjectIds );
						if (commondefine.debug) Log.v("TAG" , "objId  " + currentObjectId);
						if(m_currentObjectIds != null)
						{
							// The size check guards get(0). An empty list means no update reloads
							// the panel.
							if (m_currentObjectIds.size() > 0 && m_currentObjectIds.get(0).equals(currentObjectId))
							{
								if (commondefine.debug) Log.v("TAG" , "we are here at controlslsit" );
								vf.getCurrentView();
								if (commondefine.debug) Log.v("landscape","name: "+objData.getString("t"));
				                Class<?> curWindow;
								String type = objData.getString("t");
								curWindow = getActivityClass(type);
								// Most types rebuild the side panel from the new data. Heating,
								// cooling and combined heating/cooling all share
								// loadViewCoolingcomp. Camera and door station instead get the
								// same what = 6 message as in portrait. Message detail reloads
								// with null and false and ignores objData.
								if (curWindow == LightActivity.class)
									loadViewLight(objData, objData.getString("t"));
								else if (curWindow == LightGroupActivity.class)
									loadViewLightGrp(objData, objData.getString("t"));
								else if (curWindow == DimLightActivity.class)
									loadViewDimLight(objData, objData.getString("t"));
								else if (curWindow == DimLightGroupActivity.class)
									loadViewDimLightGrp(objData, objData.getString("t"));
								else if (curWindow == ColorLightActivity.class)
									loadViewColorLight(objData, objData.getString("t"));
								else if (curWindow == BlindsActivity.class)
									loadViewBlinds(objData, objData.getString("t"));
								else if (curWindow == BlindsGroupActivity.class)
									loadViewBlindsGrp(objData, objData.getString("t"));
								else if (curWindow == RollerShutterActivity.class)
									loadViewRollshutter(objData, objData.getString("t"));
								else if (curWindow == RollerShutterGroupActivity.class)
									loadViewRollershutterGrp(objData, objData.getString("t"));
								else if (curWindow == WindowActivity.class)
									loadViewWindow(objData, objData.getString("t"));
								else if (curWindow == WindowGroupActivity.class)
									loadViewWindowGrp(objData, objData.getString("t"));
								else if (curWindow == CurtainActivity.class)
									loadViewCurtains(objData, objData.getString("t"));
								else if (curWindow == CurtainGroupActivity.class)
									loadViewCurtainsGrp(objData, objData.getString("t"));
								else if (curWindow == PowerSocketActivity.class)
									loadViewPowerSocket(objData, objData.getString("t"));
								else if (curWindow == HeatingComponent.class)
									loadViewCoolingcomp(objData, objData.getString("t"));
								else if (curWindow == CoolingComponent.class)
									loadViewCoolingcomp(objData, objData.getString("t"));
								else if (curWindow == HeatingCoolingComponent.class)
									loadViewCoolingcomp(objData, objData.getString("t"));
								else if (curWindow == AirCondition.class)
									loadViewAircondition(objData, objData.getString("t"));
								else if (curWindow == PowerSocketGroupActivity.class)
									loadViewPowerSocketGrp(objData, objData.getString("t"));
								else if (curWindow == DigitalActuatorActivity.class)
									loadViewDigitalActuator(objData, objData.getString("t"));
								else if (curWindow == DigitalActuatorGroupActivity.class)
									loadViewDigitalActuatorGrp(objData, objData.getString("t"));
								else if (curWindow == ScreenActivity.class)
									loadViewScreen(objData, objData.getString("t"));
								else if (curWindow == AwingActivity.class)
									loadViewAwning(objData, objData.getString("t"));
								else if (curWindow == SequenceActivity.class)
									loadViewSequence(objData, objData.getString("t"));
								else if (curWindow == TemperatureActivity.class)
									loadViewTempControl(objData, objData.getString("t"));
								else if (curWindow == CameraActivity.class)
								{
									if (commondefine.debug) Log.v("TAG" , "sending something to camera");
									// Camera is updated through its handler, not reloaded like the
									// other panel types.
									Message msg = CameraActivity.m_Handler.obtainMessage();
									msg.what = 6;
									msg.obj = objData;
									CameraActivity.m_Handler.sendMessage(msg);
								}
								else if (curWindow == WebPageActivity.class)
									loadViewWebPage(objData, objData.getString("t"));
								else if (curWindow == TVRemoteActivity.class)
									loadViewSimpleTVRemote(objData, objData.getString("t"));
								else if (curWindow == SceneActivity.class)
									loadViewScene(objData, objData.getString("t"));
								else if (curWindow == VoipDialer.class)
									loadViewVOIPDialer(objData, objData.getString("t"));
								else if (curWindow == DoorstationActivity.class)
								{
								    Message msg = DoorstationActivity.m_Handler.obtainMessage();
								    msg.what = 6;
								    msg.obj = objData;
								    DoorstationActivity.m_Handler.sendMessage(msg);
								}
								else if (curWindow == VentilationActivity.class)
	   							    loadViewVentilation(objData, objData.getString("t"));
								else if (curWindow == IrrigationActivity.class)
								    loadViewIrrigation(objData, objData.getString("t"));
								else if (curWindow == IrrigationGroupActivity.class)
									loadViewIrrigationGroup(objData, objData.getString("t"));
								else if (curWindow == WeeklySchedulerActivity.class)
								 	loadViewWeeklySchedule(objData, objData.getString("t"));
								else if (curWindow == TextDetailActivity.class)
								 	loadViewVisuText(objData, objData.getString("t"));
								else if (curWindow == SceneManagerActivity.class)
								 	loadViewSceneManager(objData, objData.getString("t"));
								else if (curWindow == SchedulerActivity.class)
									loadViewScheduler(objData, objData.getString("t"));		
								else if (curWindow == MessageDetailActivity.class)
								 	loadViewMessageDetail(null, false);
								else if (curWindow == TWLightActivity.class)
									loadViewTWLight(objData, objData.getString("t"));
								else if (curWindow == MultistateViewActivity.class)
									loadViewMultistateView(objData, objData.getString("t"));
								else if (curWindow == MultistateComboActivity.class)
									loadViewMultistateCombo(objData, objData.getString("t"));			
							}
						}
					}

				// Refreshes the list entry with the same "i". Only the first matching entry is
				// changed. "v" and "s" replace the stored value and state only when present;
				// otherwise the old values stay.
				String controlId = objData.getString("i");
				ControlsData curControl;
				for (int i = 0; i < m_adapter.getCount(); i++) {
					curControl = m_adapter.getItem(i);
					if (curControl.controlId.equals(controlId)) {
						if (objData.has("v"))
							curControl.controlValue = objData.getJSONObject("v");
						if (objData.has("s"))
							curControl.controlS = objData.getJSONArray("s");
						// Redraw happens only on a match, so updates for ids that are not in the
						// list change nothing on screen.
						m_adapter.notifyDataSetChanged();
						break;
					}
				}

			} catch (JSONException ex) {
				// Errors are printed and swallowed, so a bad update is dropped instead of being
				// thrown back to the handler that delivered it.
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Registers with the SIP server from the checked profile, using m_context. checkedProfiledata
	 * must be set first, or the NullPointerException is caught and registration is skipped.
	 */
	private static void registerSIP() {
		try {
			// Mode 0 skips registration. Any other mode registers with the profile's server, user,
			// password and port.
			if(checkedProfiledata.mode!=0)
				SipClient.register(checkedProfiledata.sipServer,
						checkedProfiledata.sipUser, checkedProfiledata.sipPwd,
						checkedProfiledata.sipPort, m_context);
		} catch (Exception ex) {
			// Registration failures are only printed, so callers cannot tell whether registration
			// succeeded.
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a one-button dialog for a push message and names the profile it came from.
	 */
	private static void displayPushAlert(String title, String body, int profileId) {
		// A dialog needs a window, so m_context should be an Activity that is still on screen when
		// this runs.
		AlertDialog alertDialog = new AlertDialog.Builder(m_context).create();
		// profileId is looked up in PROFILE_DB, and its title is used right away on the next line.
		final ProfileData profileData = commondefine.PROFILE_DB.readSingleProfileData(profileId);
		// The profile title is put in front of the body, e.g. profile title "Home" and body "Door
		// open" give "Account: Home\nDoor open".
		body = "Account: " + profileData.title + "\n" + body;
		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(body);

		// Setting OK Button
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		// The single OK button only dismisses the dialog; nothing else is done on close.
		alertDialog.show();
	}

	/**
	 * Resets only m_currentObject. The ids in m_currentObjectIds stay as they are, so landscape
	 * updates keep matching the first stored id.
	 */
	public static void initCurrentObject() {
		m_currentObject = null;
	}

	/**
	 * Rebuilds the adapter rows from m_dataSource, mapping "n", "t" and "i" to name, type and id.
	 */
	private static void configureControlsData()
	{
		try
		{
			ControlsData e;
			// The adapter is emptied first, so it ends up mirroring m_dataSource rather than
			// adding to the old rows.
			m_adapter.clear();
			// A missing "n", "t" or "i", or a bad "v", throws out of the whole loop. Entries added
			// before it stay and the rest are dropped.
			for(int i = 0; i < m_dataSource.length(); i++)
			{
				e = new ControlsData();
				JSONObject obj = m_dataSource.getJSONObject(i);
				
				e.controlName = obj.getString("n");
				e.controlType = obj.getString("t");
				e.controlId = obj.getString("i");
				
				if(obj.has("s"))
				{
					try
					{
						// A bad "s" is caught here, so the entry is still added, just without
						// controlS.
						e.controlS = obj.getJSONArray("s");						
					}
					catch (JSONException ex)
					{
						ex.printStackTrace();
					}
					
				}
				if(obj.has("v"))
				{
					e.controlValue = obj.getJSONObject("v");
				}
				
				// Only the presence of "o" counts; its value is never read.
				e.accessoryType = obj.has("o");
				
				m_adapter.add(e);
			}
			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Replaces the list with a fixed dialer entry plus the checked profile's door stations, built
	 * in the same JSON shape the list reads.
	 */
	private static void useSipScreen()
	{
		try
		{
			if(commondefine.debug)
				Log.v("login", "perfomLogin at ControlsListActivity for SIP");
			
			ProfileData data = commondefine.PROFILE_DB.getCheckedProfileData();

			if(data == null)
			{
				if(commondefine.debug)
					Log.i("database", "ControlsList4");
			}
			
			//set some variables
			atHome = true;
			
			if(!commondefine.sipRegistrationSuccessfully)
			{
				if(commondefine.debug)
					Log.v("CLAct", "we try to set the color red");
				// Nothing in this method sets the color back once it is red.
				m_title.setTextColor(Color.RED);
			}				

			JSONArray returnData = new JSONArray();
			JSONObject tempObj;
			
			//first add the sip dialer
			tempObj = new JSONObject();
			tempObj.put("n", "VoipDialer");
			tempObj.put("t", "fox.voipdialer");
			tempObj.put("i", "abcdefg");
			returnData.put(tempObj);
			
			//now add all door stations of the checked profile
			ArrayList<DoorStationData> doorstations = commondefine.DOORSTATION_DB.readDoorStations(data.primaryKey);
			
			for(DoorStationData x : doorstations)
			{
				tempObj = new JSONObject();
				tempObj.put("n", x.name);
				tempObj.put("t", "fox.doorstation");
				tempObj.put("i", x.primaryKey);
				returnData.put(tempObj);	
			}
			
			//create fake send message
			Message msg = new Message();
			msg.obj = returnData;
			msg.what = 5;
			
			JSonParser.history.add("1111");
			
			m_title.setText(data.title);
			m_Handler.sendEmptyMessage(2);
			
			//set current structure
			JSonParser.m_currentStructure = returnData;
			
			// This message is queued after the empty one above, and the handler delivers them in
			// that order. The structure is assigned before queuing, so it is in place whichever
			// thread handles the message.
			m_Handler.sendMessage(msg);
			DoorstationController.initDoorstations();
			m_currentObject = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Binds the light view to obj and wires the switch to send a power request for the current id.
	 */
	private static void loadViewLight(JSONObject obj, String type) {
		try
		{
			if(commondefine.debug)
			{
				Log.d("CLAct", "we are at loadLight with object " + obj.toString() + " and type " + type);
			}
			
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			if(commondefine.debug)
				Log.d("CLAct", "this is our currentObjetcIds " + m_currentObjectIds.toString());
			
			
			//get the view
			View lightView = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage = (ImageView)lightView.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)lightView.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)lightView.findViewById(R.id.id_image_subview2);
			
			TextView titleView = (TextView)lightView.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			ImageView m_switchImage = (ImageView)lightView.findViewById(R.id.id_image_switch1);
			m_switchImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// The id is read when the switch is tapped, not when it is bound, so it
					// targets whatever id is first in the list at that moment. The list must hold
					// at least one id by then, and the surrounding try does not cover this later
					// call.
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));					
				}
			});
			
			
			
			Message msg = new Message();
			msg.obj = obj;
			
			LightActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, type);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		
	}

	private static void loadViewLightGrp(JSONObject obj, String type) {
		try
		{
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			//get the view
			View lightView = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage = (ImageView)lightView.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)lightView.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)lightView.findViewById(R.id.id_image_subview2);
			
			TextView titleView = (TextView)lightView.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			ImageView m_switchImage = (ImageView)lightView.findViewById(R.id.id_image_switch1);
			m_switchImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));					
				}
			});
			
			
			Message msg = new Message();
			msg.obj = obj;
			
			LightGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, type);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		
		
		
	}

	/**
	 * Same as the light view plus a level bar and label.
	 */
	private static void loadViewDimLight(JSONObject obj, String type) {
		try
		{
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			//get the view
			View view = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage = (ImageView)view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
			
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			final TextView m_levelText = (TextView)view.findViewById(R.id.id_level);
			m_levelText.setTypeface(commondefine.tf);
			
			SeekBar m_seekbar = (SeekBar)view.findViewById(R.id.id_seekBar);
			// The bar runs 0 to 100 and the value is sent as that percent.
			m_seekbar.setMax(100);
			
			m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
						// The percent sign is appended outside the format string because a bare %
						// inside it would need escaping; progress 42 shows "Level: 42%".
						m_levelText.setText(String.format("Level: %d", progress)+"%");

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Sends only when the finger lifts, so one drag makes one request with the
					// final value; releasing at 42 sends "42".
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "dim", m_currentObjectIds.get(0), String.valueOf(seekBar.getProgress()));
					
				}
				
			});
			
			
			ImageView m_switchImage = (ImageView)view.findViewById(R.id.id_image_switch);
			m_switchImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));					
				}
			});
			
			//send the object so that it can be parsed!
			Message msg = new Message();
			msg.obj = obj;
			
			
			DimLightActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_seekbar, m_levelText, type);
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
			
		}

		
	}

	private static void loadViewDimLightGrp(JSONObject obj, String type) {
		try
		{
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			//get the view
			View view = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage = (ImageView)view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
			
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			final TextView m_levelText = (TextView)view.findViewById(R.id.id_level);
			m_levelText.setTypeface(commondefine.tf);
			
			SeekBar m_seekbar = (SeekBar)view.findViewById(R.id.id_seekBar);
			m_seekbar.setMax(100);
			
			m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
						m_levelText.setText(String.format("Level: %d", progress)+"%");

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "dim", m_currentObjectIds.get(0), String.valueOf(seekBar.getProgress()));
					
				}
				
			});
			
			
			ImageView m_switchImage = (ImageView)view.findViewById(R.id.id_image_switch);
			m_switchImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));					
				}
			});
			
			//send the object so that it can be parsed!
			Message msg = new Message();
			msg.obj = obj;
			
			
			DimLightGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_seekbar, m_levelText, type);
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
			
		}

		
		
		
	}

	@Override
	protected void onPause()
	{
		// Recorded before the superclass call, so the field already points here during the rest of
		// pause handling.
		commondefine.CURRENT_ACTIVITY = this;
		super.onPause();
		
		if(commondefine.debug)
		{
			Log.v("CLAct", "onPause");
		}
		
	}

	/**
	 * Wires position and blades bars, five step buttons and three blade presets, all acting on the
	 * first current id.
	 */
	private static void loadViewBlinds(JSONObject obj, String type) 
	{
		try
		{
			//reload the current object, this is used at landscape view
			if(obj.has("i"))
				landscape_currentOJId = obj.getString("i");
			
			//get the view
			View view = vf.getCurrentView();
			
			//load all info
			ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
			ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
			ImageView m_subImage3 = (ImageView)view.findViewById(R.id.id_image_subview3);
			
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			
			final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
			final TextView m_bladesText = (TextView)view.findViewById(R.id.id_blades);
			m_positionText.setTypeface(commondefine.tf);
			m_bladesText.setTypeface(commondefine.tf);
			
			SeekBar m_posseekbar = (SeekBar)view.findViewById(R.id.id_posseekBar);
			m_posseekbar.setMax(100);
			m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					m_positionText.setText(String.format("Position: %d", progress)+"%");					

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0), String.valueOf(seekBar.getProgress()));
					
				}
				
			});
			
			SeekBar m_bladesseekbar = (SeekBar)view.findViewById(R.id.id_bladesseekBar);
			m_bladesseekbar.setMax(100);
			m_bladesseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					m_bladesText.setText(String.format("Blades: %d", progress)+"%");

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0), String.valueOf(seekBar.getProgress()));
					
				}
				
			});
			
			
			final ImageView uppos = (ImageView)view.findViewById(R.id.id_uppos);
			uppos.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "up");
					
					//tint the background gray
					Drawable d =  uppos.getBackground();
					// The gray filter is set here and nothing in this class clears it.
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
					
				}
			});

			final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
			stoppos.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
					
					//tint the background gray
					Drawable d =  stoppos.getBackground();
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);					
				}
			});
			
			final ImageView downpos = (ImageView)view.findViewById(R.id.id_downpos);
			downpos.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "down");
					
					//tint the background gray
					Drawable d =  downpos.getBackground();
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				}
			});
			
			final ImageView upblades = (ImageView)view.findViewById(R.id.id_upblades);
			upblades.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "bup");

					//tint the background gray
					Drawable d =  upblades.getBackground();
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				}
			});

			final ImageView downblades = (ImageView)view.findViewById(R.id.id_downblades);
			downblades.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "bdown");
					
					//tint the background gray
					Drawable d =  downblades.getBackground();
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				}
			});
			
			
			ImageView image = (ImageView)view.findViewById(R.id.id_bladesfullopen);
			image.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Full-open sends 0, full-close 100 and half-open 50, on the same 0 to 100
					// scale as the blades bar.
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0), String.valueOf(0));
				}
			});
			
			ImageView image1 = (ImageView)view.findViewById(R.id.id_bladesfullclose);
			image1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0), String.valueOf(100));
				}
			});
			
			ImageView image2 = (ImageView)view.findViewById(R.id.id_bladeshalfopen);
			image2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0), String.valueOf(50));
				}
			});
			
			
			//send the object so that it can be parsed!
			Message msg = new Message();
			msg.obj = obj;
			
			
			// The arguments run uppos, downpos, stoppos, which is not the order the buttons were
			// looked up; keep them matching the receiving method's parameters.
			BlindsActivity.recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, uppos, downpos, stoppos, downblades, upblades, m_bladesseekbar, m_posseekbar, m_bladesText, m_positionText);
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
			
		}		
		
	}

	public static int getOrientation()
	{
		// Reads the static context, so it must be set before this is called; returns one of the
		// Configuration orientation constants.
		return m_context.getResources().getConfiguration().orientation;
	}

	/**
	 * Reads from the default shared preferences and returns defaultVal when the key is absent.
	 */
	public static String ReadString(Context context, String key, String defaultVal) 
	{ 
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      return settings.getString(key, defaultVal);

	} 

    /**
     * Binds the blinds page: position and blade sliders, up/stop/down and blade up/down buttons,
     * and three blade presets. Then it hands the description to BlindsActivity to fill the
     * widgets. It must run on the UI thread because it touches views. objectId is not read;
     * commands use m_currentObjectIds.get(0).
     */
    private static void loadViewBlindsGrp(JSONObject message, String type){
        try {
            // Only overwritten when present, so a description without "i" leaves the id from an
            // earlier load in place.
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            // Every lookup below resolves against this page. Ids that the layout lacks yield null,
            // and the resulting exception ends binding part-way; listeners attached before that
            // point stay attached.
            View view = vf.getCurrentView();
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final ImageView m_subImage3 = (ImageView)view.findViewById(R.id.id_image_subview3);

            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            final TextView m_bladesText = (TextView)view.findViewById(R.id.id_blades);

            m_positionText.setTypeface(commondefine.tf);
            m_bladesText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            // Slider range 0..100 is read as a percentage. The blade presets below send values
            // inside the same range.
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The percent sign is appended outside the format string because a bare "%"
                    // inside it would have to be escaped as "%%". For example, progress 42 gives
                    // "Position: 42%". fromUser is ignored, so progress set from code also
                    // refreshes the label.
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The request is sent only when the drag is released, so one drag gives one
                    // request rather than one per step. Progress set from code never reaches this
                    // callback, so filling the slider from a description sends nothing back.
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });
            SeekBar m_bladesseekbar = (SeekBar) view.findViewById(R.id.id_bladesseekBar);
            m_bladesseekbar.setMax(100);
            m_bladesseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_bladesText.setText(String.format("Blades: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView uppos = (ImageView)view.findViewById(R.id.id_uppos);
            uppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read when the click happens, not when the page is bound. A click
                    // therefore goes to whatever id is first in the list at that moment.
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "up");
                    // Tints the pressed button's background gray. Nothing in this class removes
                    // the filter again.
                    Drawable d = uppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)view.findViewById(R.id.id_downpos);
            downpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "down");
                    Drawable d = downpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });

            final ImageView upblades = (ImageView)view.findViewById(R.id.id_upblades);
            upblades.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "bup");
                    Drawable d = upblades.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downblades = (ImageView)view.findViewById(R.id.id_downblades);
            downblades.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "bdown");
                    Drawable d = downblades.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });


            // The three presets send fixed blade values: full open sends "0", full close sends
            // "100", and half open sends "50". They go out at once, without moving the slider or
            // label here.
            ImageView image = (ImageView)view.findViewById(R.id.id_bladesfullopen);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0),  "0");
                }
            });
            ImageView image1 = (ImageView)view.findViewById(R.id.id_bladesfullclose);
            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0),  "100");
                }
            });
            ImageView image2 = (ImageView)view.findViewById(R.id.id_bladeshalfopen);
            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0),  "50");
                }
            });

            // Hand the received description to the blinds view so it fills in the widgets
            Message msg = new Message();
            // The JSON rides in msg.obj. The message is passed straight to the call below rather
            // than posted to a Handler, so it is handled synchronously on this thread.
            msg.obj = message;

            // Arguments are positional and in the receiver's order: down blades comes before up
            // blades, and position text and slider come last. Reordering the widgets here would
            // wire them to the wrong roles.
            BlindsActivity.recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, uppos, downpos, stoppos,  downblades, upblades, m_bladesseekbar, m_posseekbar, m_bladesText, m_positionText);

        }catch (Exception e){
            // Any binding or JSON failure is only printed. The page then stays as far as it got,
            // and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for the view that currently has focus in this activity. It does
     * nothing when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was opened with
     * SHOW_FORCED on screen.
     */
    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager)ControlsListActivity.m_context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = getCurrentFocus();

        if(v != null)
        {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Binds the single-curtain page: position slider plus open/stop/close buttons, then passes the
     * description to CurtainActivity. The preconditions are the same as for the blinds loader: UI
     * thread, matching page shown, and a non-empty id list at click time.
     */
    private static void loadViewCurtains(JSONObject message, String type){
        try {
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            View view = vf.getCurrentView();
            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_mainImage2 = (ImageView)view.findViewById(R.id.id_image_mainview2);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView openpos = (ImageView)view.findViewById(R.id.id_openpos);
            openpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "open");
                    Drawable d = openpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest( m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView closepos = (ImageView)view.findViewById(R.id.id_closepos);
            closepos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "close");
                    Drawable d = closepos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });

            Message msg = new Message();
            msg.obj = message;

            // This receiver takes the buttons in close, stop, open order, unlike
            // CurtainGroupActivity below, which takes open, stop, close. Each call must match its
            // own receiver.
            CurtainActivity.recvDescriptionMessage(msg, m_mainImage1, m_mainImage2, m_subImage1, m_subImage2, closepos, stoppos, openpos, m_positionText, m_posseekbar);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the curtain-group page. Its widgets and commands match the single-curtain page, but
     * the description goes to CurtainGroupActivity.
     */
    private static void loadViewCurtainsGrp(JSONObject message, String type){
        try {
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            View view = vf.getCurrentView();
            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_mainImage2 = (ImageView)view.findViewById(R.id.id_image_mainview2);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos",  m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView openpos = (ImageView)view.findViewById(R.id.id_openpos);
            openpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest( m_currentObjectIds.get(0), "open");
                    Drawable d = openpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView closepos = (ImageView)view.findViewById(R.id.id_closepos);
            closepos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "close");
                    Drawable d = closepos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });

            Message msg = new Message();
            msg.obj = message;

            // The button order here is open, stop, close, which is the reverse of the
            // CurtainActivity call above.
            CurtainGroupActivity.recvDescriptionMessage(msg, m_mainImage1, m_mainImage2, m_subImage1, m_subImage2, openpos, stoppos, closepos, m_positionText, m_posseekbar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the screen page: position slider plus up/stop/down buttons. It uses two sub images,
     * where the roller shutter uses three. Then it passes the description to ScreenActivity.
     */
    private static void loadViewScreen(JSONObject message, String type){
        try {
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            View view = vf.getCurrentView();
            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView uppos = (ImageView)view.findViewById(R.id.id_uppos);
            uppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "up");
                    Drawable d = uppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)view.findViewById(R.id.id_downpos);
            downpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "down");
                    Drawable d = downpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });

            Message msg = new Message();
            msg.obj = message;

            // The order is up, down, stop, followed by text and slider. This differs from the
            // curtain calls, where stop sits between the other two buttons.
            ScreenActivity.recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, uppos, downpos, stoppos, m_positionText, m_posseekbar);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the roller-shutter page: position slider, up/stop/down buttons and three sub images.
     * Then it passes the description to RollerShutterActivity. The preconditions match the other
     * loaders.
     */
    private static void loadViewRollshutter(JSONObject message, String type){
        try {
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            View view = vf.getCurrentView();
            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final ImageView m_subImage3 = (ImageView)view.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView uppos = (ImageView)view.findViewById(R.id.id_uppos);
            uppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "up");
                    Drawable d = uppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)view.findViewById(R.id.id_downpos);
            downpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "down");
                    Drawable d = downpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });



            Message msg = new Message();
            msg.obj = message;
            // The argument order matches the screen call, with one extra sub image after the
            // second.
            RollerShutterActivity.recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, uppos, downpos, stoppos, m_positionText, m_posseekbar);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the roller shutter group page with a 0..100 position bar and up, stop and down buttons
     * that each send one command. Any exception while building, including a missing view id, is
     * caught and only printed. That can leave the page partly wired.
     */
    private static void loadViewRollershutterGrp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            // findViewById on this view returns null when the shown layout lacks an id. The next
            // call on that null view throws, and the catch below ends the method.
            View lightView = vf.getCurrentView();
            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);
            ImageView m_mainImage1 = (ImageView) lightView.findViewById(R.id.id_image_mainview1);

            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);
            ImageView m_subImage3 = (ImageView) lightView.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView) lightView.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);
            final SeekBar m_posseekbar = (SeekBar) lightView.findViewById(R.id.id_posseekBar);
            // The bar runs from 0 to 100, so the value sent with "setpos" is always a whole
            // percent, such as "37".
            m_posseekbar.setMax(100);

            // the new position is sent only when the user releases the bar
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The percent sign is appended outside the format string, where a bare "%"
                    // would be read as a conversion. For example, progress 40 gives "Position:
                    // 40%". This runs on every change, including programmatic ones, so the text
                    // follows the bar even when the bar is moved from code.
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0,
                            "setpos",
                            m_currentObjectIds.get(0),
                            String.valueOf(seekBar.getProgress()));
                }
            });
            final ImageView uppos = (ImageView)lightView.findViewById(R.id.id_uppos);
            uppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The command goes out first, and only then is the button background tinted.
                    // If the send throws, the button is not tinted.
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "up");
                    // SRC_ATOP grays only the drawn pixels of the background and keeps its
                    // transparent areas. The filter sits on the background drawable, so it stays
                    // until something clears or replaces it.
                    uppos.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)lightView.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "stop");
                    stoppos.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)lightView.findViewById(R.id.id_downpos);
            downpos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "down");
                    downpos.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;
            // This subview takes the buttons in the order up, down, stop. The window and awning
            // loaders pass theirs as close, stop, open, so the order must match each callee.
            RollerShutterGroupActivity.recvDescriptionMessage(msg,m_mainImage1,m_subImage1,
                    m_subImage2,m_subImage3,
                    uppos,downpos,stoppos,m_positionText,m_posseekbar);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout and bar as the shutter loader, but the buttons are looked up by the open and
     * close ids and send "open" and "close". The variable names uppos and downpos are kept, but
     * here they hold the open and close buttons.
     */
    private static void loadViewWindow(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();
            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);
            ImageView m_mainImage1 = (ImageView) lightView.findViewById(R.id.id_image_mainview1);

            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);
            ImageView m_subImage3 = (ImageView) lightView.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView) lightView.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);
            final SeekBar m_posseekbar = (SeekBar) lightView.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);

            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0,
                            "setpos",
                            m_currentObjectIds.get(0),
                            String.valueOf(seekBar.getProgress()));
                }
            });
            final ImageView uppos = (ImageView)lightView.findViewById(R.id.id_openpos);
            uppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "open");
                    // The background is fetched at click time, so the tint goes on whatever
                    // drawable the button holds when it is pressed.
                    Drawable d = uppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)lightView.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "stop");
                    Drawable d = stoppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)lightView.findViewById(R.id.id_closepos);
            downpos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "close");
                    Drawable d = downpos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;
            // The order here is close (downpos), stop, open (uppos), which differs from the
            // shutter group call.
            WindowActivity.recvDescriptionMessage(msg,m_mainImage1,m_subImage1,
                    m_subImage2,m_subImage3,
                    downpos,stoppos,uppos,
                    m_positionText,m_posseekbar);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group version of the window loader. It wires the same open, stop and close commands and the
     * same 0..100 bar, but passes the description to the window group subview.
     */
    private static void loadViewWindowGrp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();
            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);
            ImageView m_mainImage1 = (ImageView) lightView.findViewById(R.id.id_image_mainview1);

            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);
            ImageView m_subImage3 = (ImageView) lightView.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView) lightView.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);
            final SeekBar m_posseekbar = (SeekBar) lightView.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);

            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0,
                            "setpos",
                            m_currentObjectIds.get(0),
                            String.valueOf(seekBar.getProgress()));
                }
            });
            final ImageView uppos = (ImageView)lightView.findViewById(R.id.id_openpos);
            uppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "open");
                    Drawable d = uppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)lightView.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "stop");
                    Drawable d = stoppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

                }
            });
            final ImageView downpos = (ImageView)lightView.findViewById(R.id.id_closepos);
            downpos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "close");
                    Drawable d = downpos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;
            WindowGroupActivity.recvDescriptionMessage(msg,m_mainImage1,m_subImage1,
                    m_subImage2,m_subImage3,
                    downpos,stoppos,uppos,m_positionText,m_posseekbar);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The awning page uses the window-style ids and commands (open, stop, close). It passes the
     * buttons to its subview in the close, stop, open order.
     */
    private static void loadViewAwning(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();
            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);
            ImageView m_mainImage1 = (ImageView) lightView.findViewById(R.id.id_image_mainview1);

            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);
            ImageView m_subImage3 = (ImageView) lightView.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView) lightView.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);
            final SeekBar m_posseekbar = (SeekBar) lightView.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);

            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0,
                            "setpos",
                            m_currentObjectIds.get(0),
                            String.valueOf(seekBar.getProgress()));
                }
            });
            final ImageView uppos = (ImageView)lightView.findViewById(R.id.id_openpos);
            uppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "open");
                    Drawable d = uppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)lightView.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "stop");
                    Drawable d = stoppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)lightView.findViewById(R.id.id_closepos);
            downpos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "close");
                    Drawable d = downpos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;
            // Same argument order as the window loaders: close, stop, open, then the position text
            // and bar.
            AwingActivity.recvDescriptionMessage(msg,m_mainImage1,m_subImage1,
                    m_subImage2,m_subImage3,
                    downpos,stoppos,uppos,m_positionText,m_posseekbar);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The power socket page has no position bar. One switch image sends a power request for the
     * first current id, and the shown state comes only from the description passed on below.
     */
    private static void loadViewPowerSocket(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);
            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            // The click only sends the request. The switch image is not changed here, so any
            // visible change depends on the subview and on later descriptions.
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            // The type is forwarded only by the switch-style loaders. The position loaders accept
            // it but do not pass it on.
            PowerSocketActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1,m_subImage2,m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group version of the power socket loader. It has the same switch wiring and differs only in
     * the subview that reads the description.
     */
    private static void loadViewPowerSocketGrp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);
            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            PowerSocketGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1,m_subImage2,m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The digital actuator page uses the same layout ids and switch wiring as the power socket
     * page.
     */
    private static void loadViewDigitalActuator(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);
            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            DigitalActuatorActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1,m_subImage2,m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group version of the digital actuator loader. Its switch also sends a power request for the
     * first current id.
     */
    private static void loadViewDigitalActuatorGrp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);
            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            DigitalActuatorGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1,m_subImage2,m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cooling and heating page has only a main image, a title and a switch. No sub images are
     * looked up or passed on.
     */
    private static void loadViewCoolingcomp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            // Only the main image and the switch are given to the subview, together with the type.
            CoolingComponent.recvDescriptionMessage(msg, m_mainImage, m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

	@SuppressWarnings("deprecation")
	private static void loadViewSequence(JSONObject object,String type) {
			
		// Any exception aborts the rest of this setup. Listeners wired before the failure stay
		// attached, and the ones after it are never set.
		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			         
			// The flipper must already show the sequence layout. A view without these ids makes
			// findViewById return null, and the NullPointerException ends setup in the catch.
			View view = vf.getCurrentView();
			
			TextView title = (TextView) view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);
			
			TextView m_positionText = (TextView) view.findViewById(R.id.id_pos);
		
			TextView m_stepText = (TextView) view.findViewById(R.id.id_step);
		
			m_positionText.setTypeface(commondefine.tf);
		
			m_stepText.setTypeface(commondefine.tf);
			
			final ImageView leftpos = (ImageView) view
					.findViewById(R.id.id_leftpos);
			leftpos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(
								m_currentObjectIds.get(0), "prev");
					// The gray filter stays on the background after the click. Nothing in this
					// class clears it.
					leftpos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});

			final ImageView stoppos = (ImageView) view.findViewById(R.id.id_stoppos);
			stoppos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequest(
								m_currentObjectIds.get(0), "reset");
					stoppos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
				}
			});

			final ImageView rightpos = (ImageView) view.findViewById(R.id.id_rightpos);
			rightpos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				 
					commondefine.JSONPARSER.sendChangeRequest(
								m_currentObjectIds.get(0), "next");
					rightpos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
				}
			});
			
			
			// The Message only carries the JSON object to the receiver. No handler or target is
			// set on it.
			Message msg = new Message();
			msg.obj = object;
			
			SequenceActivity.recvDescriptionMessage(msg, m_positionText, m_stepText,leftpos,rightpos,stoppos);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private static void loadViewTempControl(JSONObject object,String type) {

		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			 
			
			View view = vf.getCurrentView();
	
			TextView title = (TextView) view.findViewById(R.id.id_title);
			
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);
			
			final ImageView m_mainImage = (ImageView) view
					.findViewById(R.id.id_image_mainview);

			final ImageView m_autoImage = (ImageView) view
					.findViewById(R.id.id_auto_image);

			final ImageView m_alarm = (ImageView) view.findViewById(R.id.id_alarm);

			final TextView m_temperatureText1 = (TextView) view
					.findViewById(R.id.id_curtemp);

			final TextView m_mode = (TextView) view.findViewById(R.id.id_mode);

			final TextView m_temperatureText3 = (TextView) view
					.findViewById(R.id.id_temperature);

			m_temperatureText1.setTypeface(commondefine.tf);
		 
			m_mode.setTypeface(commondefine.tf);

			m_temperatureText3.setTypeface(commondefine.tf);

			TextView mode = (TextView) view.findViewById(R.id.id_mode);
			mode.setTypeface(commondefine.tf);

			TextView tvcurrentmode = (TextView) view
					.findViewById(R.id.tv_currentmode);
			tvcurrentmode.setTypeface(commondefine.tf);

			TextView m_currentmode = (TextView) view
					.findViewById(R.id.current_mode);
			m_currentmode.setTypeface(commondefine.tf);

			TextView auto = (TextView) view.findViewById(R.id.id_auto);
			auto.setTypeface(commondefine.tf);

			TextView setMode = (TextView) view.findViewById(R.id.tv_setMode);
			setMode.setTypeface(commondefine.tf);

			final ImageView m_coolingHeating = (ImageView) view
					.findViewById(R.id.id_coolingheating);

			final TextView m_temperatureUnit = (TextView) view
					.findViewById(R.id.id_temperatureunit);
			m_temperatureUnit.setTypeface(commondefine.tf);
			
			// The mode labels are copied once from weeklySchedulerMode, in its key iteration
			// order. Later changes to that map do not reach this list.
			if (tempControlArrayList == null) {
				tempControlArrayList = new ArrayList<String>();

				for (int key : commondefine.weeklySchedulerMode.keySet()) {
					tempControlArrayList.add(commondefine.weeklySchedulerMode
							.get(key));
				}
			}
			// The spinner is looked up on every call. The adapter is built again whenever that
			// spinner is not the one it was last set on, such as after the activity is recreated.
			Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
			if (tempControlAdapter == null || tempControlSpinner != spinner) {

				tempControlSpinner = spinner;
				tempControlAdapter = new ArrayAdapter<String>(
						m_context,
						R.layout.spinner_layout,
						tempControlArrayList);
				
				tempControlAdapter
						.setDropDownViewResource(R.layout.spinner_dropdown_item);

				tempControlSpinner.setAdapter(tempControlAdapter);
			}
			
			m_temperatureText3.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
											  KeyEvent event) {
					boolean handled = false;
					// Only the Search and Done keyboard actions send the entered text. Returning
					// false for other actions leaves them to the default handling. The text is
					// sent as typed, so it may be empty.
					if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)) {
						commondefine.JSONPARSER.sendChangeRequestWithString(0, "ttemp",m_currentObjectIds.get(0), v.getText().toString());
					 	
				     	handled = true;
				    }
				    return handled;
				}
			});
			// If "v" is absent, ttemp stays 0. If "v" is present without a "ttemp" object,
			// getJSONObject throws JSONException and setup stops in the catch.
			float ttemp = 0 ;
			if (object.has("v")) {
				if( object.getJSONObject("v").getJSONObject("ttemp").length()==0){
					ttemp = 0;
				} else  {
					// For example, "#" of "21.5" gives 21.5. A value that is not a number throws
					// NumberFormatException, and the up/down buttons are then never wired.
					ttemp = Float.parseFloat(object.getJSONObject("v").getJSONObject("ttemp").getString("#"));
		 		}
			}
			
			// The up and down handlers send this value as it was when the view loaded. Later
			// updates to the target temperature do not change what they send.
			final float finalTtemp = ttemp;
			final ImageView uppos = (ImageView) view
					.findViewById(R.id.id_uppos);
			uppos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					// Up passes "1" and down passes "2" together with the same captured
					// temperature. Any step change is left to the receiving side.
					commondefine.JSONPARSER.sendSetRequest(
								m_currentObjectIds.get(0), "up",
								"1", String.valueOf(finalTtemp));
			 
					uppos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});

			final ImageView downpos = (ImageView) view
					.findViewById(R.id.id_downpos);
			downpos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendSetRequest(
								m_currentObjectIds.get(0),
								"down", "2", String.valueOf(finalTtemp));

					downpos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});

			Message msg = new Message();
			msg.obj = object;
			 
			if (commondefine.debug) Log.d("temp","controlslistactivity before recv..-");
			// This call is made last so that the receiver gets views whose typefaces and listeners
			// are already set.
			TemperatureActivity.recvDescriptionMessage(msg, m_temperatureText1, tempControlSpinner,	m_autoImage,
					m_coolingHeating,m_alarm,
					m_temperatureText3,m_temperatureUnit,m_mainImage,uppos,downpos,type,m_currentmode,m_context, m_currentObjectIds.get(0));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private static void loadViewVentilation(JSONObject object,String type) {

		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			View view = vf.getCurrentView();
		 
			TextView title = (TextView) view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);
			 
			TextView m_ventilationText1 = (TextView) view
					.findViewById(R.id.id_currentleven);
			 
			TextView m_ventilationText2 = (TextView) view
					.findViewById(R.id.id_auto);

			TextView m_ventilationText3 = (TextView) view.findViewById(R.id.id_off);
			

			m_ventilationText1.setTypeface(commondefine.tf);
			 

			m_ventilationText2.setTypeface(commondefine.tf);
			m_ventilationText2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 
					// Auto sends level 100 and Off sends level 0, both with "1" as the third
					// argument.
					commondefine.JSONPARSER.sendVentRequest(
								m_currentObjectIds.get(0),
								"setlv", "1", String.valueOf(100));

					m_ventilationText2.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});
			
			m_ventilationText3.setTypeface(commondefine.tf);
			m_ventilationText3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 
					commondefine.JSONPARSER.sendVentRequest(
								m_currentObjectIds.get(0),
								"setlv", "1", String.valueOf(0));

					m_ventilationText3.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});
			
			// Without "v", the current level stays 0. A "cl" entry holding a non-integer such as
			// "2.5" makes parseInt throw, and setup stops there.
			int mCurrentValue = 0; 
			if (object.has("v")) {
				 if( object.getJSONObject("v").getJSONObject("cl").length()==0)
				 { 
					 mCurrentValue = 0;
				 } else {
					 mCurrentValue = Integer.parseInt(object.getJSONObject("v").getJSONObject("cl").getString("#")); 
				 }
			}
			
			
			final ImageView uppos = (ImageView) view
					.findViewById(R.id.id_uppos);
			// Both arrow buttons capture the level at load time. With a "cl" of 3, up sends "4"
			// and down sends "2". Up stays below 100, the AUTO value, and starts again from 0 at
			// AUTO; down stays at or above 0.
			final int finalMCurrentValue = mCurrentValue == 100 ? 0 : mCurrentValue;
			uppos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (finalMCurrentValue < 99) {
					commondefine.JSONPARSER.sendVentRequest(
								m_currentObjectIds.get(0), "setlv",
								"1", String.valueOf(finalMCurrentValue + 1));
					uppos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
					}
				}
			});

			final ImageView downpos = (ImageView) view
					.findViewById(R.id.id_downpos);
			final int finalMCurrentValue1 = mCurrentValue;
			downpos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (finalMCurrentValue1 > 0) {
					commondefine.JSONPARSER.sendVentRequest(
								m_currentObjectIds.get(0), "setlv",
								"2", String.valueOf(finalMCurrentValue1 - 1));
					downpos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
					}

				}
			});
			
			Message msg = new Message();
			msg.obj = object;
			
			// The receiver is handed the Auto and Off views whose click listeners were set above.
			VentilationActivity.recvDescriptionMessage(msg, m_ventilationText1, m_ventilationText2,m_ventilationText3
					,uppos,downpos);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private static void loadViewSimpleTVRemote(JSONObject object,String type) {
		try {
		 	if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			// The flipper must already show the TV remote layout before this runs.
			View view = vf.getCurrentView();
 
 			TextView title = (TextView) view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);
			 
			ImageView volumeup = (ImageView) view.findViewById(R.id.id_volumup);
			volumeup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					// Volume, digits and channel entry pass 0 as the first argument. Arrows, exit,
					// menu, power and channel up/down pass 1. Keep that split when adding keys.
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"volup",
								m_currentObjectIds.get(0), "1");

				}
			});

			ImageView volumedown = (ImageView) view.findViewById(R.id.id_volumdown);
			volumedown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"voldn",
								m_currentObjectIds.get(0), "1");

				}
			});
			
			ImageView arrowup = (ImageView) view.findViewById(R.id.id_arrowup);
			arrowup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"up",
								m_currentObjectIds.get(0), "0");

				}
			});

			ImageView arrowdown = (ImageView) view.findViewById(R.id.id_arrowdown);
			arrowdown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"down",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView arrowleft = (ImageView) view.findViewById(R.id.id_arrowleft);
			arrowleft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"left",
								m_currentObjectIds.get(0), "0");

				}
			});

			ImageView arrowright = (ImageView) view.findViewById(R.id.id_arrowright);
			arrowright.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"right",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView exit = (ImageView) view.findViewById(R.id.id_exit);
			exit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"exit",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView menu = (ImageView) view.findViewById(R.id.id_menu);
			menu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"menu",
								m_currentObjectIds.get(0), "0");
				}
			});
			
			ImageView power = (ImageView) view.findViewById(R.id.id_power);
			power.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"power",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView chup = (ImageView) view.findViewById(R.id.id_chup);
			chup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"chup",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView chdown = (ImageView) view.findViewById(R.id.id_chdown);
			chdown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"chdn",
								m_currentObjectIds.get(0), "0");

				}
			});

			// Each digit key sends its own digit as the value string, "0" through "9".
			ImageView num0 = (ImageView) view.findViewById(R.id.id_num0);
			num0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView num1 = (ImageView) view.findViewById(R.id.id_num1);
			num1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "1");

				}
			});
			
			
			ImageView num2 = (ImageView) view.findViewById(R.id.id_num2);
			num2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "2");

				}
			});
			
			ImageView num3 = (ImageView) view.findViewById(R.id.id_num3);
			num3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "3");

				}
			});
			
			ImageView num4 = (ImageView) view.findViewById(R.id.id_num4);
			num4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "4");

				}
			});
			
			ImageView num5 = (ImageView) view.findViewById(R.id.id_num5);
			num5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "5");

				}
			});

			ImageView num6 = (ImageView) view.findViewById(R.id.id_num6);
			num6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "6");

				}
			});
			
			ImageView num7 = (ImageView) view.findViewById(R.id.id_num7);
			num7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "7");

				}
			});
			
			ImageView num8 = (ImageView) view.findViewById(R.id.id_num8);
			num8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "8");

				}
			});
			
			ImageView num9 = (ImageView) view.findViewById(R.id.id_num9);
			num9.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "9");

				}
			});
			// This cast needs the stored context to be an Activity. Otherwise a ClassCastException
			// ends setup here, and only the channel-set button is left unwired.
			final Activity activity = (Activity)m_context;
			ImageView chset = (ImageView) view.findViewById(R.id.id_chset);
			chset.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					LayoutInflater li = LayoutInflater.from(v.getContext());
					View promptsView = li.inflate(R.layout.channelsettinglayout, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());

					// A custom title view is used so the dialog title can take the shared typeface
					// and centered layout.
					TextView titleView = new TextView(m_context);
					titleView.setText(activity.getResources().getString(R.string.channel));
					titleView.setPadding(10, 10, 10, 10);

					titleView.setGravity(Gravity.CENTER);
					titleView.setTextSize(23);
					titleView.setTypeface(commondefine.tf);
					alertDialogBuilder.setCustomTitle(titleView);
					alertDialogBuilder.setMessage(activity.getResources().getString(R.string.enterchannelnumber));
					alertDialogBuilder.setView(promptsView);
					final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
					// The number-with-decimal input type lets the user type a "." as well as
					// digits. The text is sent unchanged.
					userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

					// With cancel disabled, the dialog closes only through Send or Cancel, not by
					// back press or outside touch.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.Send),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									// send the entered channel number
									String channel = userInput.getText().toString();
									// An empty field sends nothing, and the dialog still closes.
									if (!channel.isEmpty()) {
										commondefine.JSONPARSER.sendChangeRequestWithString(
													0,
													"ch",
													m_currentObjectIds.get(0), channel);
									}
								}
							});

					alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				 }
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadViewAircondition(JSONObject dataObject, String type) {
		try {
			// The id is replaced only if "i" is present; otherwise the previous object's id stays.
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
			
			View view = vf.getCurrentView();
			
	        TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
						
			ImageView m_mainImage = (ImageView) view.findViewById(R.id.id_image_mainview);
			ImageView m_switchImage = (ImageView) view.findViewById(R.id.id_image_switch1);		
			m_switchImage.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The id is read when the switch is tapped, not when the view loads, so it
					// follows later changes to m_currentObjectIds. An empty list throws at that
					// point.
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
				}
			});
			
			Message msg = new Message();
			msg.obj = dataObject;
			AirCondition.recvDescriptionMessage(msg, m_mainImage, m_switchImage, type);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }

	@SuppressLint("SetJavaScriptEnabled") 
	private static void loadViewWebPage(JSONObject dataObject, String type) {
		try {
			if (commondefine.debug) Log.d("CLAct", "loadViewWebPage called");
			if (dataObject.has("i")) {
				landscape_currentOJId = dataObject.getString("i");
			}
			
			View view = vf.getCurrentView();
			
	        TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
				
			WebView m_webview = (WebView) view.findViewById(R.id.id_webpage);
		    // A plain WebViewClient keeps link navigation inside this WebView instead of handing
		    // it to an external browser.
		    m_webview.setWebViewClient(new WebViewClient());
		    m_webview.getSettings().setJavaScriptEnabled(true);

			Message msg = new Message();
			msg.obj = dataObject;
			
			WebPageActivity.recvDescriptionMessage(msg, m_webview);
			
			// The static flag makes the deep-structure refetch happen once rather than on every
			// web page load, and it outlives this activity instance. doubleback is cleared along
			// with it.
			if (!calledChartsAlready) {
				calledChartsAlready = true;
				if (commondefine.debug) Log.d("CLAct", "doing hack for charts");
				// fetch the deep structure of the current object once more
				m_currentObject = JSonParser.getDeepStructure(m_currentObject, false);
				doubleback = false;
			} // only do this once
						
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }

	private static void loadViewCamera(JSONObject dataObject, String type) {
		try {
			if (commondefine.debug) Log.v("landscape","beginning of loadViewCamera");
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
			
					
			 m_rtspCameraViewArray.clear();
			 Thread.sleep(500);						
			View view = vf.getCurrentView();
		    
		    TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
		 
			// This local shadows the static m_cameraview, which this method leaves untouched.
			ImageView m_cameraview = (ImageView) view.findViewById(R.id.id_cameraview);
			m_rtspview = (SurfaceView) view.findViewById(R.id.svPlayer);
			cameraProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
			
			cameraProgressBar.setVisibility(View.GONE);
			
			m_rtspview.setVisibility(View.GONE);
			m_cameraview.setVisibility(View.GONE);
					
			// Handler() binds to the calling thread's Looper and throws without one, so this must
			// run on a thread that has a Looper, such as the UI thread.
			Handler item = new Handler();
			
			Message msg = new Message();
			msg.obj = dataObject;
			
			final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
			ViewTreeObserver vto = frameLayout.getViewTreeObserver(); 
			// Width and height are only known after layout, so they are read in the first global
			// layout pass. The listener removes itself so later passes don't overwrite them.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			    
				@Override 
			    public void onGlobalLayout() { 
			    	layoutWidth_camera = frameLayout.getWidth();
					layoutHeight_camera = frameLayout.getHeight(); 
			    
			    frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
			    if (commondefine.debug) Log.d("rtsp","framelayout heightzz: " + layoutHeight_camera);
			    if (commondefine.debug) Log.d("rtsp","framelayout widthtzz: " + layoutWidth_camera);
			} 
			});
			
			RtspPlayer player1 = new RtspPlayer();
	    	RtspMediaStream rtspStream1 = new RtspMediaStream();
	    	player1.setListener(new RtspPlayerListener());
	    	m_rtspview.getHolder().addCallback(rtspStream1);
	    	
	    	if (commondefine.debug) Log.v("landscape","before camera recv desc....");
	    	
			CameraActivity.recvDescriptionMessage(msg, m_cameraview, m_rtspview, item, player1, rtspStream1, cameraProgressBar);
		  
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }

	private static void loadViewVisuText(JSONObject dataObject, String type) {
		try {
			
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");			
			
			View view = vf.getCurrentView();
						
			TextView titled = (TextView)view.findViewById(R.id.id_textedittitle);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
			
	        final EditText contents = (EditText)view.findViewById(R.id.id_textcontent);
	        contents.setTypeface(commondefine.tf);

	        String currentContent = "";
	        // A missing "v" or an empty "ct" object leaves the field empty. If "v" exists without
	        // "ct", the lookup throws and the catch skips the rest of the setup.
	        if (dataObject.has("v")) {
				if (dataObject.getJSONObject("v").getJSONObject("ct").length() > 0) {
					 currentContent = dataObject.getJSONObject("v").getJSONObject("ct").getString("#");
				}
			}
	       
	        contents.setText(currentContent);
	        final Button doneBtn = (Button) view.findViewById(R.id.id_done);
	        
	        // Only the "fox.visu.txtedit" descriptor is editable. Any other descriptor shows the
	        // text read-only, with the done button hidden.
	        if (type.equals("fox.visu.txtedit")){
	        	contents.setEnabled(true);
	        	doneBtn.setEnabled(true);	        	
	        }
	        else{
	        	contents.setEnabled(false);
	        	doneBtn.setVisibility(View.GONE);
	        	doneBtn.setEnabled(false);
	        }
	       
			doneBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String editString = contents.getText().toString();
					if (commondefine.debug) Log.v("CLAct","editString: " + editString);
					// Only spaces and commas are percent-encoded here, and every other character
					// is sent as typed. The scene name, by contrast, goes through URLEncoder.
					editString = editString.replace(" ", "%20");
					editString = editString.replace(",", "%2C");
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "ct", m_currentObjectIds.get(0), String.valueOf(editString));
				}
			});
			
			doneBtn.setTypeface(commondefine.tf);
						
				
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }

	private static void loadViewSceneManager(JSONObject dataObject, String type) {
		try {
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
			
			final View view = vf.getCurrentView();
			TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
						
			// m_context must be an Activity. Otherwise the cast throws, and the add button gets no
			// listener.
			final Activity activity = (Activity)m_context;	        
			ImageView image = (ImageView)view.findViewById(R.id.id_image_add); 
			image.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {

					View promptsView = LayoutInflater.from(view.getContext()).inflate(R.layout.channelsettinglayout,
							null);						
				
					// create alert dialog
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							 view.getContext());
					
					TextView title = new TextView(m_context);					
					title.setTypeface(commondefine.tf);
					title.setText(activity.getResources().getString(R.string.addscene));
					title.setPadding(10, 10, 10, 10);
					title.setGravity(Gravity.CENTER);
					title.setTextSize(23);
					
					alertDialog.setCustomTitle(title);
					alertDialog.setMessage(activity.getResources().getString(R.string.enterscenename));
					alertDialog.setView(promptsView);

					final EditText userInput = (EditText) promptsView
							.findViewById(R.id.editTextDialogUserInput);
					
					userInput.setInputType(InputType.TYPE_CLASS_TEXT);
					
					// Cancel only dismisses the dialog.
					alertDialog
							.setNeutralButton(activity.getResources().getString(R.string.cancel), null);
					
					alertDialog
						.setPositiveButton(activity.getResources().getString(R.string.save),
					  	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								// Empty names are dropped without feedback. URLEncoder turns
								// spaces into "+". UTF-8 is always supported by Java, so the catch
								// is not reached in practice.
								if (!userInput.getText().toString().isEmpty())
								commondefine.JSONPARSER.sendChangeRequestWithString(0, "newscene", m_currentObjectIds.get(0),
								URLEncoder.encode(userInput.getText().toString(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}							
							
						}
					  });
				 
					// show it
					alertDialog.show();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }

	/**
	 * Applies a scene update. The full list is replaced only when the array holds scene objects.
	 * Change entries then patch it by "resp.id" according to "resp.#": 1 appends the entry, 2
	 * removes the entry with the same id, 3 replaces it in place, and 0 or missing does nothing.
	 */
	private static void analysisRecievedDataSceneManager(JSONArray array) throws JSONException
	{									
		JSONArray tmpAry1 = getSceneObjectsScene(array);
		if (tmpAry1.length() > 0){		
			m_dataSourceSceneManager = getUnRepeatedAryScene(tmpAry1); 				
		}
			
		JSONArray tmpAry2 = getChangedSceneObjectsScene(array);
		
		if (tmpAry2.length() > 0){
			JSonParser.performGetDescription();
			
			JSONObject dic1, dic2, obj;
			int i, j;
			String id1, id2;
			int kind;
			try {
				for(i=0; i<tmpAry2.length();i++)
				{
					dic1 = tmpAry2.getJSONObject(i);
					
					id1 = null;
					if(dic1.has("resp")){
						obj= dic1.getJSONObject("resp");
						if(obj.has("id"))							
							id1 = obj.getString("id");
					}
					kind = 0;
					if(dic1.has("resp"))
					{
						obj = dic1.getJSONObject("resp");
						if(obj.has("#"))							
							kind = obj.getInt("#");
					}					
					
					// A new scene is appended without checking for an existing id.
					if(kind == 1)
					{						
						m_dataSourceSceneManager.put(dic1);
						continue;
						
					}					
					
					for(j=0; j<m_dataSourceSceneManager.length();j++)
					{
						dic2 = m_dataSourceSceneManager.getJSONObject(j);
						
						id2 = null;
						if(dic2.has("resp")){
							obj= dic2.getJSONObject("resp");
							if(obj.has("id"))							
								id2 = obj.getString("id");
						}
						
						// Entries without an id cannot be matched, so they are skipped against
						// every element.
						if(id1 == null){
							continue;
						}

						if(id1.equals(id2)){
							switch(kind){
								case 2:
									JSONObject object = m_dataSourceSceneManager.getJSONObject(j);
									m_dataSourceSceneManager = JSonParser.RemoveJSONArray(m_dataSourceSceneManager, object); 
									break;
							
								case 3:
									m_dataSourceSceneManager.put(j, dic1);
									break;																		
							}
							
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// The list is refreshed even when the array carried neither scene objects nor changes.
		refreshLisView();
	}

	private static void loadViewScene(JSONObject dataObject, String type) {
		try {
			if (dataObject.has("i")) {
				landscape_currentOJId = dataObject.getString("i");
			}
			
			final Activity activity = (Activity)m_context;	        
			View view = vf.getCurrentView();
			
	        TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
		     
			TextView m_statusText = (TextView) view.findViewById(R.id.id_status);
			m_statusText.setTypeface(commondefine.tf);
			
			final ImageView m_call = (ImageView) view.findViewById(R.id.id_call);
			m_call.setOnClickListener( new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "call", m_currentObjectIds.get(0), "0");
                    // grey out the button, then send a delayed message to the handler
					m_call.getBackground().setColorFilter(0xFF888888, android.graphics.PorterDuff.Mode.SRC_ATOP);
					// The press is shown by greying the button. Message 25 carries the button to
					// m_Handler 200 ms later.
					Message msg = m_Handler.obtainMessage();
	                msg.what = 25;
	                msg.obj = m_call;
	            	m_Handler.sendMessageDelayed(msg, 200);	
				}
			});
			
			final ImageView m_store = (ImageView) view.findViewById(R.id.id_store);
			m_store.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
					builder.setMessage(activity.getResources().getString(R.string.areyousure));
					// The labels are swapped against the button slots. The positive slot reads
					// "no" and only dismisses; the neutral slot reads "yes" and sends the store
					// request.
					builder.setPositiveButton(activity.getResources().getString(R.string.no), null);
					builder.setNeutralButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							commondefine.JSONPARSER.sendChangeRequestWithString(1, "store", m_currentObjectIds.get(0), "0");
						}
					});
					builder.show();
					// The button is greyed as soon as the dialog opens, before the user confirms
					// or cancels.
					m_store.getBackground().setColorFilter(0xFF888888, android.graphics.PorterDuff.Mode.SRC_ATOP);
					Message msg = m_Handler.obtainMessage();
	                msg.what = 25;
	                msg.obj = m_store;
	            	m_Handler.sendMessageDelayed(msg, 200);				
					
				}
			});
			
			
			final ImageView m_off = (ImageView)view. findViewById(R.id.id_off);
			m_off.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequestWithString(1, "off", m_currentObjectIds.get(0), "0");
					m_off.getBackground().setColorFilter(0xFF888888, android.graphics.PorterDuff.Mode.SRC_ATOP);
					Message msg = m_Handler.obtainMessage();
	                msg.what = 25;
	                msg.obj = m_off;
	            	m_Handler.sendMessageDelayed(msg, 200);	
				}
			});
			
			Message msg = new Message();
			msg.obj = dataObject;
			SceneActivity.recvDescriptionMessage(msg, m_statusText, m_call, m_store, m_off);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }

	private static void loadViewIrrigation(JSONObject dataObject, String type) {
		try {
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
		
			
			View view = vf.getCurrentView();
			
			TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
			
			ImageView m_mainImage = (ImageView) view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView) view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView) view.findViewById(R.id.id_image_subview2);
			ImageView m_switchImage = (ImageView) view.findViewById(R.id.id_image_switch1);		
			m_switchImage.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{					
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
				}
			});
			
			Message msg = new Message();
			msg.obj = dataObject;
			IrrigationActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, type);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }

	private static void loadViewIrrigationGroup(JSONObject dataObject, String type) {
		try {
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
		
			
			View view = vf.getCurrentView();
			
			TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
			
			ImageView m_mainImage = (ImageView) view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView) view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView) view.findViewById(R.id.id_image_subview2);
			ImageView m_switchImage = (ImageView) view.findViewById(R.id.id_image_switch1);		
			m_switchImage.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{					
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
				}
			});
			
			Message msg = new Message();
			msg.obj = dataObject;
			IrrigationGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, type);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }

	public static void setM_rtspview() {
		if (commondefine.debug) Log.d("rtsp","at ControlsListActivity");
		// Only loadViewCamera sets the progress bar. The try keeps an earlier call from aborting
		// the resize.
		try {
			cameraProgressBar.setVisibility(View.GONE);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// set the size of the surfaceview according to the media which gets streamed
        
        FrameLayout.LayoutParams params;
        
        // This branch is taken only when the width strictly exceeds the height, so a square video
        // goes to the branch below.
        if (videoWidth > videoHeight) {
            // calculate scale according to original formor
            if (commondefine.debug) Log.d("rtsp","first calculation");
            // Scale the height to fill the layout width while keeping the video's aspect ratio.
            // Multiplying before dividing keeps precision in integer math. For example, a layout
            // 1080 wide and a 1920x1080 video give 1080*1080/1920 = 607, with 607.5 truncated.
            int newHight = layoutWidth_camera * videoHeight / videoWidth;
            params = new FrameLayout.LayoutParams(
                    layoutWidth_camera, newHight);
            if (commondefine.debug) Log.d("rtsp","we got a new resolution: "+layoutWidth_camera+" X "+newHight);
                   // set orientation in framelayout to center
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        else {
        	// For portrait or square video, scale the width to fill the layout height. For
        	// example, a layout 800 high and a 480x640 video give 800*480/640 = 600.
        	if (commondefine.debug) Log.d("rtsp","second calculation");
             // calculate scale according to original formor
            int newWidth = layoutHeight_camera * videoWidth / videoHeight;
                   params = new FrameLayout.LayoutParams(newWidth,
                           layoutHeight_camera);
                   if (commondefine.debug) Log.d("rtsp","we got a new resolution: "+newWidth+" X "+layoutHeight_camera);
                   // set orientation in framelayout to center
                   params.gravity = Gravity.CENTER_HORIZONTAL;
        }
       	// set the final param value for using it in the runnable
       	final FrameLayout.LayoutParams finalParams = params; 
        // The new params are applied on the UI thread whichever thread calls this method, because
        // Android views may only be changed there.
        cla.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 // When no single surface is set, fall back to the view stored for
				 // mCurrentPosition. loadViewCamera clears that map each time it runs.
				 if (m_rtspview != null)
				 {
					 m_rtspview.setLayoutParams(finalParams);
					 
				 }else if(m_rtspCameraViewArray.size() > 0) 					            {
					 					 (m_rtspCameraViewArray.get(mCurrentPosition)).setLayoutParams(finalParams);
				 }
			}
        });
		
		
	}

	/**
	 * When "v" is present it must hold "enabled", "mode", "curprof" and "config" objects; a
	 * missing one, or a non-numeric "#", throws, and the outer catch skips the rest of the view
	 * setup.
	 */
	private static void loadViewWeeklySchedule(JSONObject object, String objectType) {
		
		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			if(commondefine.debug) Log.d("spinner", "zweizwei");
			
			if(commondefine.debug) Log.d("spinner", "object: "+object);
			
			View view = vf.getCurrentView();
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			
			TextView profileTV = (TextView)view.findViewById(R.id.id_profile);
			profileTV.setTypeface(commondefine.tf);
			
			ImageView m_mainImage = (ImageView)view.findViewById(R.id.id_image_mainview);		
			
			TextView modeTV = (TextView)view.findViewById(R.id.id_mode);
			modeTV.setTypeface(commondefine.tf);
			int enabled = 0;
			if (object.has("v")) {
				// An empty object means the device reported no value, so it is read as 0
				// (disabled).
				if(object.getJSONObject("v").getJSONObject("enabled").length()==0){
					enabled = 0;
				}else{
					enabled = Integer.parseInt(object.getJSONObject("v").getJSONObject("enabled").getString("#"));
				}
			}
			// Captured for the click listener, so a tap sends the opposite of the state shown when
			// this view was last loaded, not the live state.
			final int finalEnabled = enabled;
			
			ImageView m_switchImage = (ImageView)view.findViewById(R.id.id_image_switch1);
			
			m_switchImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					if(finalEnabled==0){
						// Uses the first selected object id, so m_currentObjectIds must not be
						// empty when the switch is tapped.
						commondefine.JSONPARSER.sendEnableRequest(m_currentObjectIds.get(0), 1);
					}else{
						commondefine.JSONPARSER.sendEnableRequest(m_currentObjectIds.get(0), 0);	
					}
				}
			});
			
			int curprof = 0;
			int mode = 0;
			String config = "";
			
			if (object.has("v")) {
				if(object.getJSONObject("v").getJSONObject("mode").length()==0){
					mode = 0;
				}else{
					mode = Integer.parseInt(object.getJSONObject("v").getJSONObject("mode").getString("#"));
				}
				
				if(object.getJSONObject("v").getJSONObject("curprof").length()==0){
					curprof = 0;
				}else{
					curprof = Integer.parseInt(object.getJSONObject("v").getJSONObject("curprof").getString("#"));
				}
				
				if(object.getJSONObject("v").getJSONObject("config").length()==0){
					config = "";
				}else{
					config = object.getJSONObject("v").getJSONObject("config").getString("#");
					if(commondefine.debug) Log.d("spinner", "config: "+config);		
				}
				if(commondefine.debug) Log.d("spinner", "config: "+config);
				if(config.length()>0){
					weeklySchedulerProfile = commondefine.JSONPARSER.getIdAndNameFromWeeklyScheduler(config);
					// Ids 3, 7 and 12 become positions 0, 1 and 2, because the TreeMap yields its
					// keys sorted.
					int a=0;
					for (int i : weeklySchedulerProfile.keySet()) {
						idPosition_weeklySched.put(i, a);
						a++;
					}
				}else{
					//no config: fall back to a single default profile
					weeklySchedulerProfile.put(0, "Default");
					idPosition_weeklySched.put(0, 0);
				}
			}
			if(commondefine.debug) Log.d("spinner", "mode: "+mode);
			
			View currentView = vf.getCurrentView();
			
			weeklySchedSpinner = (Spinner) currentView.findViewById(R.id.spinner);
			ArrayList<String> al = new ArrayList<String>();
			// Mode entries appear in the iteration order of weeklySchedulerMode's keys, which sets
			// each mode's spinner position.
			for (int i : commondefine.weeklySchedulerMode.keySet()) {
				al.add(commondefine.weeklySchedulerMode.get(i));
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
		    (m_context, R.layout.spinner_layout, al);
			dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			weeklySchedSpinner.setAdapter(dataAdapter);
			
			weeklySchedSpinner_profile = (Spinner) currentView.findViewById(R.id.spinner_profile);
			// Converts the current profile id into a spinner position via the map filled above.
			mLastSpinnerPosition_profile = idPosition_weeklySched.containsKey(curprof) ? idPosition_weeklySched.get(curprof) : 0;
			
			try {
				ControlsList.changeImage(m_mainImage, enabled, ControlsList.objImgList().getInt(objectType));
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			ControlsList.changeSwitch(m_switchImage, enabled, 0);
			
			// The raw JSON object travels in msg.obj so the scheduler code can read the same
			// status.
			Message msg = new Message();
			msg.obj = object;
			WeeklySchedulerActivity.recvDescriptionMessage(msg, m_mainImage, m_switchImage, weeklySchedSpinner, 
					weeklySchedSpinner_profile, objectType, m_context, m_currentObjectIds.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	private static void loadViewColorLight(JSONObject object, String objectType){
		
		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			
			View view = vf.getCurrentView();
			TextView titleView = (TextView)view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);
			
			ImageView m_mainImage = (ImageView)view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);	
			ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
			ImageView m_switch = (ImageView)view.findViewById(R.id.id_image_switch1);
			
			
			m_switch.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
					if(isOnColorLight){
						firstFlagColorLight = true;
					}
				}
			});
			
			// One array shared by all six swatch listeners; each click overwrites it before use,
			// so no value carries over between clicks.
			final float[] hsv = new float[3];
			
			ImageView m_colorpicker = (ImageView)view.findViewById(R.id.id_colorpicker1);
			m_colorpicker.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Each swatch sends its colour first, then moves the local picker to match.
					int color = 0xffff0000; //red
					
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					// Hue is scaled from degrees to 0..1 for the crosshair; red is hue 0, so x = 0
					// and saturation = 1.
					updateCrosshairPosition(hsv[0]/360,hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));			
				}
            });
			m_colorpicker.setBackgroundColor(0xffff0000);

			ImageView m_colorpicker1 = (ImageView)view.findViewById(R.id.id_colorpicker2);
			m_colorpicker1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xffffff00;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					// Yellow is hue 60, so the crosshair x is 60/360 ≈ 0.167, with saturation 1
					// and brightness 1.
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker1.setBackgroundColor(0xffffff00);

			ImageView m_colorpicker2 = (ImageView)view.findViewById(R.id.id_colorpicker3);
			m_colorpicker2.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xff00ff00;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker2.setBackgroundColor(0xff00ff00);

			ImageView m_colorpicker3 = (ImageView)view.findViewById(R.id.id_colorpicker4);
			m_colorpicker3.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xff00ffff;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker3.setBackgroundColor(0xff00ffff);

			ImageView m_colorpicker4 = (ImageView)view.findViewById(R.id.id_colorpicker5);
			m_colorpicker4.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xff0000ff;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker4.setBackgroundColor(0xff0000ff);

			ImageView m_colorpicker5 = (ImageView)view.findViewById(R.id.id_colorpicker6);
			m_colorpicker5.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					int color = 0xffff00ff;
					//send color request
					performSendColorDim(color);
					//updates crosshair position
					Color.colorToHSV(color, hsv);
					updateCrosshairPosition(hsv[0]/360, hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
				}
            });
			m_colorpicker5.setBackgroundColor(0xffff00ff);

			ImageView m_currentcolorview = (ImageView)view.findViewById(R.id.id_current_color);
			
			// Listeners are attached before this block, so the switch and swatches still work when
			// the status below fails to parse.
			try {
				JSONObject valueObj = object.getJSONObject("v");
						int am = 0;
						int mm = 0;
						int pw = 0;
						float cl = 0;
						float cc = 0;
						float cs = 0;
						if (valueObj.has("am")) {
							if(valueObj.getJSONObject("am").length()==0){
								am = 0;
							}else{
								am = Integer.parseInt(valueObj.getJSONObject("am").getString("#"));
							}
						}
						if (valueObj.has("mm")) {
							if(valueObj.getJSONObject("mm").length()==0){
								mm = 0;
							}else{
								mm = Integer.parseInt(valueObj.getJSONObject("mm").getString("#"));
							}
						}
						if (valueObj.has("pw")) {
							if(valueObj.getJSONObject("pw").length()==0){
								pw = 0;
							}else{
								pw = Integer.parseInt(valueObj.getJSONObject("pw").getString("#"));
							}
						}
						if (valueObj.has("cl")) {
							if(valueObj.getJSONObject("cl").length()==0){
								cl = 0.0f;
							}else{
								// The device reports percentages; dividing by 100 gives the 0..1
								// range HSV needs, e.g. "75" becomes 0.75.
								cl = Float.parseFloat(valueObj.getJSONObject("cl").getString("#"))/100f;
							}
						}
						if (valueObj.has("cc")) {
							if(valueObj.getJSONObject("cc").length()==0){
								cc = 0.0f;
							}else{
								cc = Float.parseFloat(valueObj.getJSONObject("cc").getString("#"))/100f;
							}
						}
						if (valueObj.has("cs")) {
							if(valueObj.getJSONObject("cs").length()==0){
								cs = 0.0f;
							}else{
								cs = Float.parseFloat(valueObj.getJSONObject("cs").getString("#"))/100f;
							}
						}

					m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
					m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
					
					try {
						ControlsList.changeImage(m_mainImage, pw, ControlsList.objImgList().getInt(objectType));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					ControlsList.changeSwitch(m_switch, pw, 0);

					float[] hsv2 = new float[3];
					// Hue is stored as a 0..1 fraction and Color expects degrees: cc = 0.5 gives
					// 180°.
					hsv2[0] = cc*360;
					hsv2[1] = cs;
					hsv2[2] = cl;
					m_currentcolorview.setBackgroundColor(Color.HSVToColor(hsv2));
					
					// Recorded on every status update; the switch listener reads it to decide
					// whether to raise firstFlagColorLight.
					isOnColorLight = (pw==1)?true:false;
					
					// Set only when the switch was tapped while the last report said the light was
					// on; the next report then moves the picker to the reported colour once and
					// clears the flag.
					if(firstFlagColorLight){
						firstFlagColorLight = false;
						//updates crosshair position
						updateCrosshairPosition(cc, hsv2[1]);
						updateBrightnessPosition(hsv2[2]);
					}					

				} catch (Exception e) {
					e.printStackTrace();
				}					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * m_dataSourceSceneManager and sceneManagerAdapter must already be set, because the count
	 * check runs even when the analysis throws.
	 */
	public static void loadValuesSceneManager(Message msg) {
		if(msg.obj!=null){
			try {
				analysisRecievedDataSceneManager((JSONArray) msg.obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
				// If the stored scenes and the adapter rows differ in count, the scene list is
				// requested again for the first object id.
				if (m_dataSourceSceneManager.length() != sceneManagerAdapter.getCount()){
					commondefine.JSONPARSER.sendChangeRequestWithString(1, "getscenes", m_currentObjectIds.get(0), "0");
				}
		}	
	}

	private static void refreshLisView() {
		try {
			configureSceneManagerData(sceneManagerAdapter, m_dataSourceSceneManager);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even if rebuilding failed partway, so the list shows whatever rows were added.
		sceneManagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps only entries whose "resp" has "#" equal to 4; entries without "resp" or "#" are
	 * dropped.
	 */
	private static JSONArray getSceneObjectsScene(JSONArray aInAryObjects) throws JSONException{
		JSONArray aid3Objects = new JSONArray();
		for (int i=0; i<aInAryObjects.length(); i++) {
			JSONObject dic = aInAryObjects.getJSONObject(i);
			if (dic.has("resp")) {
				JSONObject obj = dic.getJSONObject("resp");
				if (obj.has("#") && obj.getInt("#")== 4) {
					aid3Objects.put(dic);
				}
			}						
		}
		return aid3Objects;
	}

	/**
	 * The complement of getSceneObjectsScene for entries that have "resp" with a "#"; entries
	 * lacking either appear in neither result.
	 */
	private static JSONArray getChangedSceneObjectsScene(JSONArray aInAryObjects) throws JSONException{
		JSONArray aid3Objects = new JSONArray();
		for (int i=0; i<aInAryObjects.length(); i++) {
			JSONObject dic = aInAryObjects.getJSONObject(i);
			if (dic.has("resp")) {
				JSONObject obj = dic.getJSONObject("resp");
				if (obj.has("#") && obj.getInt("#")!= 4) {
					aid3Objects.put(dic);
				}
			}						
		}
		return aid3Objects;
	}

	/**
	 * Keeps the first occurrence of each entry and preserves order; equality is whatever
	 * containsObject decides. The search over the growing result makes this quadratic in the input
	 * size.
	 */
	private static JSONArray getUnRepeatedAryScene(JSONArray aInAryObjects) throws JSONException{
		JSONArray aUnRepeatedObjects = new JSONArray();
		for (int i=0; i<aInAryObjects.length(); i++) {
			JSONObject dic = aInAryObjects.getJSONObject(i);			
			if (!commondefine.JSONPARSER.containsObject(aUnRepeatedObjects, dic)) {
				aUnRepeatedObjects.put(dic);
			}						
		}
		return aUnRepeatedObjects;
	}

	private static void configureSceneManagerData(SceneManagerAdapter m_adapter,
			JSONArray m_dataSource) throws JSONException{
		// The adapter is rebuilt from scratch, so rows always match m_dataSource one to one.
		m_adapter.clear();

		for (int i=0; i<m_dataSource.length(); i++) {
			SceneManagerData data = new SceneManagerData();
			JSONObject object = m_dataSource.getJSONObject(i);
			
			// Used when "resp" or its "name" is absent; id and data are left unset in that case.
			data.name = "No Name";

			if (object.has("resp")) {
				JSONObject obj = object.getJSONObject("resp");					
				if (obj.has("name")) {
					data.name = obj.getString("name");
				}
				if (obj.has("id")) {
					data.id = obj.getString("id");
				}
				if (obj.has("data")) {
					data.data = obj.getString("data");
				}
			}
			data.image = ControlsList.objImgList().getInt("fox.scene");
			//no scene image configured: use the generic one
			if(data.image == 0){
				data.image = R.drawable.other;
			}
			m_adapter.add(data);
		}

	}

	private static void loadViewSceneModify(SceneManagerData scenemanagerdata){
		try{
			View v = vf.getCurrentView();	
			TextView m_title = (TextView)v.findViewById(R.id.id_title);
			m_title.setTypeface(commondefine.tf);
			TextView m_scenenametv = (TextView)v.findViewById(R.id.id_scenenametv);
			m_scenenametv.setTypeface(commondefine.tf);
			Button m_back = (Button)v.findViewById(R.id.id_back);
			m_back.setText(m_context.getResources().getString(R.string.save));
			m_back.setTextSize(19);						
			final EditText m_sceneName = (EditText)v.findViewById(R.id.id_scenename);	
			m_sceneName.setText(scenemanagerdata.name);
			m_sceneData = scenemanagerdata.data;
			m_sceneName.setTypeface(commondefine.tf);

			// Save button: send the scene name and selection when the selection has changed
			m_back.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					try {
						String newsceneName = m_sceneName.getText().toString();
						// Nothing is sent when the selected set matches the one first loaded,
						// whatever the name field holds.
						if (!isSameWithFirstSelectedObject()){
							try {
								// Name and selection are URL-encoded because the value string uses
								// commas, semicolons and '=' as separators.
								commondefine.JSONPARSER.sendChangeRequestWithString(1, "modscene", m_currentObjectIds.get(0), String.format("value=%s,subkeys=name;data,subvals=%s;%s", scenemanagerdata.id, URLEncoder.encode(newsceneName,"UTF-8"), URLEncoder.encode(getSelectedDictionary().toString(),"UTF-8")));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Returns to the scene manager and marks updates saved even when sending
					// failed or was skipped.
					vf.setDisplayedChild(VIEW_SCENEMANAGER);
					updatesSaved = true;
				}
			});
			m_back.setTypeface(commondefine.tf);
			ListView m_list = (ListView)v.findViewById(R.id.id_list);
			m_list.setAdapter(sceneModifyAdapter);
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					
					SceneModifyData item = sceneModifyAdapter.getItem(position);
					
					try
					{
						// The adapter item and this data-source entry share the same position;
						// edits go to the entry, which the refresh below shows.
						JSONObject dicItem = m_dataSourceSceneModify.getJSONObject(position);
						
						if (!item.isExpanded && item.isExpandable)
						{
							JSONArray subObjectList = getChildObjectsSceneModify(item.curObject, item.level);
							
							for (int i = position + 1; i < position + 1 + subObjectList.length(); i++)
							{
								// Children are inserted one by one directly after the tapped row;
								// i - (position + 1) maps the target row back to the child's
								// index, e.g. position 4 puts children 0, 1, 2 at rows 5, 6, 7.
								m_dataSourceSceneModify = commondefine.JSONPARSER.InsertJSONArray(m_dataSourceSceneModify, subObjectList.getJSONObject(i - (position + 1)), i);
							}
							dicItem.put("isExpanded", true);							
						}
						else if (item.isExpanded && item.isExpandable)	//Already expanded item => collapse operation
						{
							int iExpandedObjectCount = getExpandedObjectCountSceneModify(position, item.level);
							
							// Collapse removes the rows after this one from the last back to the
							// first, so the indices still to be visited are not shifted by earlier
							// removals.
							for (int i = position + 1 + iExpandedObjectCount - 1; i >= position + 1; i--)
							{
								JSONObject obj = m_dataSourceSceneModify.getJSONObject(i);
								m_dataSourceSceneModify = JSonParser.RemoveJSONArray(m_dataSourceSceneModify, obj);
							}
							
							dicItem.put("isExpanded", false);
						}
					else if (item.isCheckable)
						{
							// Toggles the stored flag, then keeps m_selectedObjects in step with
							// it, with no duplicate IDs.
							dicItem.put("isChecked", !dicItem.getBoolean("isChecked"));
							if (dicItem.getBoolean("isChecked") && !JSonParser.containsString(m_selectedObjects, dicItem.getString("objectID")))
							{
								m_selectedObjects.add(dicItem.getString("objectID"));
							}
							else if (!dicItem.getBoolean("isChecked") && JSonParser.containsString(m_selectedObjects, dicItem.getString("objectID")))
							{
								m_selectedObjects.remove(dicItem.getString("objectID"));
							}
						}				
					refreshListViewSceneModify();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}			
				}
			});			
			displaySceneModifyList();
			
		}catch (Exception e){
			e.printStackTrace();
		}	
		
	}	

	private static JSONObject getDataObjectSceneModify(String objectID, String objectKind, String ObjectName, JSONObject curObjectstructure, int level) throws JSONException
	{	
		JSONObject tmpDic = new JSONObject();
		
		tmpDic.put("objectID", objectID);
		tmpDic.put("objectKind", objectKind);
		tmpDic.put("objectName", ObjectName);
		tmpDic.put("curObjectStructure", curObjectstructure);		
		// A row can expand only when its structure has an "o" child list.
		tmpDic.put("isExpandable", (curObjectstructure.has("o")));
		tmpDic.put("isExpanded", false);
		tmpDic.put("isCheckable",JSonParser.containsString(getUsableObjListSceneModify(), objectKind));
		tmpDic.put("isChecked", JSonParser.containsString(m_selectedObjects, objectID));
		// Rows sit one level below the level passed in; the top call passes -1, so top-level rows
		// get level 0.
		tmpDic.put("level", level+1);
		
		return tmpDic;
	}

	private static String getObjectKindSceneModify(String objectID) throws JSONException
	{
		// Stays null when no current object has this ID.
		String ret = null;
		for (int i = 0; i < JSonParser.m_currentObjects.length(); i++)
		{
			JSONObject dic = JSonParser.m_currentObjects.getJSONObject(i);
			
			if (objectID.equals(dic.getString("i")))
			{
				ret = dic.getString("t");
				break;
			}
		}
		
		return ret;
	}

	private static ArrayList<String> getUsableObjListSceneModify()
	{
		ArrayList<String> tmpAry = new ArrayList<String>();
		
		//LIGHT
		tmpAry.add("fox.light");
		tmpAry.add("fox.dimlight");
		tmpAry.add("fox.rgblight");
		
		//SHUTTER
		tmpAry.add("fox.blinds");
		tmpAry.add("fox.rollershutter");
		tmpAry.add("fox.screen");
		tmpAry.add("fox.window");
		tmpAry.add("fox.awning");
		tmpAry.add("fox.curtain");
		
		return tmpAry;
	}	

	private static void displaySceneModifyList()
	{
		// The list and selection are rebuilt from scratch on each display, before the selected
		// objects are loaded again.
		m_dataSourceSceneModify = new JSONArray();
		m_selectedObjects = new ArrayList<String>();
		
		try
		{
			getSelectedObjects();			
			m_firstPathAry = commondefine.JSONPARSER.getPathArray(m_currentObjectIds.get(0));
			
			int k=0;		
			JSONObject firstObj = JSonParser.m_currentStructure.getJSONObject(k++);
			
			// Skips structure entries without children; running past the end throws a
			// JSONException, caught below.
			while (!firstObj.has("o"))
			{
				firstObj = JSonParser.m_currentStructure.getJSONObject(k++);			
			}
			
			if (firstObj.has("o"))
			{
				JSONArray firstDataSource = getChildObjectsSceneModify(firstObj, -1);
				
				for (int i = 0; i < firstDataSource.length(); i++)
				{
					m_dataSourceSceneModify.put(firstDataSource.get(i));
				}			
				
				if (m_firstPathAry.size() > 1)	//The selected object has parent items
				{
					int fromPos = Integer.parseInt(m_firstPathAry.get(1));
					JSONObject item = null;
					JSONObject curObjectStructure = null;
					
					// Walks the selected object's path from entry 2 to the one before last,
					// expanding each ancestor so the object is visible. Entry 1 gives the first
					// row to open.
					for (int i = 2; i < m_firstPathAry.size() - 1; i++)
					{
						item = m_dataSourceSceneModify.getJSONObject(fromPos);
						
						if (!item.getBoolean("isExpanded") && item.getBoolean("isExpandable"))
						{
							curObjectStructure = item.getJSONObject("curObjectStructure");
							
							JSONArray subObjectList = getChildObjectsSceneModify(curObjectStructure, item.getInt("level"));
							
							for (int j = fromPos + 1; j < fromPos + 1 + subObjectList.length(); j++)
							{
								m_dataSourceSceneModify = commondefine.JSONPARSER.InsertJSONArray(m_dataSourceSceneModify, subObjectList.getJSONObject(j - (fromPos + 1)), j);
							}
							
							item.put("isExpanded", true);
							// Moves to the row of the next path element: the value from the
							// following path entry plus one for the row just expanded, e.g.
							// fromPos 3 with next entry 1 gives 5. If a row is already expanded,
							// fromPos does not move.
							fromPos += Integer.parseInt(m_firstPathAry.get(i+1)) + 1;
						}
					}
				}
				
				refreshListViewSceneModify();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}	

	private static int getValueForPosition(int position){
		int ret=0;
		Iterator<Integer> mOSIterator = weeklySchedulerProfile.keySet().iterator();
		// Returns the last key whose stored position matches, or 0 when none does.
		while( mOSIterator.hasNext() ){	//did not have prepared setSelect for spinner, must use keys to search position instead
			int i = mOSIterator.next();
			if(commondefine.debug) Log.d("spinner", "i: " +i);
			if( position == idPosition_weeklySched.get(i) ){
				ret = i;
			}
		}
		return ret;
	}

	private static boolean isSameWithFirstSelectedObject()
	{
		// Same size and every current selection found in the initial one; order is ignored.
		if (m_firstSelectedObjects.size() == m_selectedObjects.size())
		{
			for (int i = 0; i < m_firstSelectedObjects.size(); i++)
			{
				if (!JSonParser.containsString(m_firstSelectedObjects, m_selectedObjects.get(i)))
				{
					return false;
				}
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setColor(int parm_color){
		performSendColorDim(parm_color);
	}

	public void ChangeGradientView(int color, boolean b_send){
		if (commondefine.debug) Log.v("colour", "ChangeGradientView");
		m_colorselectview2.makeGradient(color,b_send);
	}	

	private static void performSendColorDim(int color){
		if (commondefine.debug) Log.v("colour", "performSendcolorDim");
		float[] hsv = new float[3];
		// Hue 0-360 and value 0-1 are both scaled to 0-100, e.g. hue 180 sends 50.0 and value 0.5
		// sends 50.0.
		Color.colorToHSV(color, hsv);
		if (commondefine.debug) Log.v("colour", "Dimlevel: " + hsv[2]);		
		commondefine.JSONPARSER.sendChangeRequestWithString(0, "color", m_currentObjectIds.get(0), ""+(100*hsv[0]/360));
		commondefine.JSONPARSER.sendChangeRequestWithString(0, "dim", m_currentObjectIds.get(0), ""+(100*hsv[2]));
	}

	private static void updateCrosshairPosition(float hue, float sat){
		m_colorselectview1.setCrossPosition(hue, sat);
	}

	private static void updateBrightnessPosition(float bright){
		m_colorselectview2.setBrightnessPosition(bright);
	}

	private static void loadViewScheduler(Object originobj,String objectId){
		
		try{
			View v = vf.getCurrentView();	
			
			TextView m_title = (TextView)v.findViewById(R.id.id_title);
			m_title.setTypeface(commondefine.tf);
			m_title.setText(m_currentTitle);
			
			ImageView m_add=(ImageView)v.findViewById(R.id.id_image_add);
			m_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try
					{
						// Adds an entry with duration 0 and calendar "none"; the schedule
						// expression is URL-encoded because it contains spaces.
						commondefine.JSONPARSER.sendChangeRequestWithString(1, "add", m_currentObjectIds.get(0), String.format("value=%s,subkeys=dur;cal,subvals=0;none",URLEncoder.encode("0 0 12 * * ?","UTF-8")));
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			});
			
			JSONObject m_calendar = commondefine.JSONPARSER.getCalendar();
			SchedulerAdapter.m_calendar = m_calendar;
		}catch(Exception e){
			
		}
		
	}

	//---------------------LISTVIEW FOR SceneModify (Multiple Selection mode)-----------------------//
	private static JSONArray getChildObjectsSceneModify(JSONObject rootObject, int level) throws JSONException
	{
		JSONArray result = new JSONArray();
		String objectID = null;
		
		JSONArray array = rootObject.getJSONArray("o");		
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject dic = array.getJSONObject(i);
			
			// The ID comes from "i", else "p", else "r"; if none is present, objectID keeps the
			// previous entry's value.
			if (dic.has("i"))
			{
				objectID = dic.getString("i");
			}
			else if (dic.has("p"))
			{
				objectID = dic.getString("p");
			}
			else if (dic.has("r"))
			{
				objectID = dic.getString("r");
			}
			
			JSONObject dataObject = getDataObjectSceneModify(objectID, getObjectKindSceneModify(objectID), dic.getString("n"), dic, level);
			
			// Rows that can neither expand nor be checked are left out of the list.
			if (dataObject.getBoolean("isExpandable") || dataObject.getBoolean("isCheckable"))
			{
				result.put(dataObject);
			}
		}
	
		return result;
	}

	private static void analysisRecievedDataScheduler(JSONArray init) throws JSONException {
		JSONArray tmpAry1 = getSceneObjectsScheduler(init);
	
			// The scheduler list is replaced only when new scene objects arrived; otherwise the
			// existing one is kept and changes apply to it.
			if(tmpAry1.length()>0){
				m_dataSourceScheduler = getUnRepeatedAryScheduler(tmpAry1);
			}
			
		JSONArray tmpAry2 = getChangedSceneObjectsScheduler(init);
		
		if (tmpAry2.length() > 0)
		{
			try
			{
				for (int i = 0; i < tmpAry2.length(); i++)
				{
					int kind = 0;					
					JSONObject changedDic = tmpAry2.getJSONObject(i);
					
					String changedid = null; 
					
					if (changedDic.has("id"))
					{
						changedid = changedDic.getString("id");
					}
					if (changedDic.has("#"))
					{
						kind = changedDic.getInt("#");
					}
					
					// Change kind 1 appends, 2 removes the entry with the same id, 3 replaces it
					// in place; entries without "#" count as 0 and are ignored.
					if(kind == 1){
						m_dataSourceScheduler.put(changedDic);
					}
					else
					{
					for (int j = 0; j < m_dataSourceScheduler.length(); j++)
					{					
						JSONObject dic = m_dataSourceScheduler.getJSONObject(j);
						String id = null;
						if (dic.has("id"))
						{
							id = dic.getString("id");
						}
						
						
						if (changedid != null && changedid.equals(id))
						{
							switch(kind)
							{							
							case 2:
								JSONObject item = m_dataSourceScheduler.getJSONObject(j);
								m_dataSourceScheduler = JSonParser.RemoveJSONArray(m_dataSourceScheduler, item);	
								break;
							case 3:
								m_dataSourceScheduler.put(j, changedDic);
								break;
							default:
								break;
							}						
						}				
						
					}
					}
				}	
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		refreshLisViewScheduler();
	}

	/**
	 * Wires up whichever flipper child is current, so that child must already be the time/duration
	 * page. If createScheduleEntry throws, the error is only printed and m_schEntry keeps its
	 * previous value.
	 */
	private static void loadViewTimeDuration(SchedulerData parent)
	{
		try {
	
			final View curView = vf.getCurrentView();
			
			try
			{
				 JSONObject calner = SchedulerAdapter.m_calendar;
				m_schEntry = ControlsList.createScheduleEntry(parent, calner);
				
			}catch(Exception ex){ex.printStackTrace();}
			// The adapter holds the same entry object, so edits made through the pickers show up
			// after notifyDataSetChanged without copying.
			timeDurationAdapter.m_schEntry = m_schEntry;
			new ArrayList<JSONObject>(); 
			
            TextView title = (TextView) curView.findViewById(R.id.id_title);
            title.setTypeface(commondefine.tf);
            
            Button btn = (Button) curView.findViewById(R.id.id_back); 
            btn.setText(m_context.getResources().getString(R.string.save));
            btn.setTextSize(19f);
            btn.setOnClickListener(new OnClickListener()
            {
				@Override
				public void onClick(View v) 
				{
					try
					{
						 // The subkeys id;dur;cal pair by position with the three subvals. The
						 // cron expression is URL-encoded so any comma in it cannot split the
						 // comma-separated fields.
						 commondefine.JSONPARSER.sendChangeRequestWithString(1,"modify", m_currentObjectIds.get(0), String.format("value=%s,subkeys=id;dur;cal,subvals=%d;%d;%s",
								 URLEncoder.encode( m_schEntry.toCronExpression() ),
								 m_schEntry.getId(),
								 m_schEntry.getDuration(),
								 m_schEntry.getCalendarString() ));
					}catch(Exception ex){ex.printStackTrace();}
					
					// Runs even if building or sending the request threw, so the page always
					// returns to the scheduler view marked as saved.
					updatesSaved = true;
					vf.setDisplayedChild(VIEW_SCHEDULER);
				}
            });
            btn.setTypeface(commondefine.tf);
            
            btn = (Button) curView.findViewById(R.id.id_advanced); 
            btn.setOnClickListener(new OnClickListener()
            {
				@Override
				public void onClick(View v) 
				{
					// Each visit to the advanced page starts from a fresh, empty date-control
					// adapter.
					ArrayList<DateControlData> data_list = new ArrayList<DateControlData>();
					dateControlAdapter = new DateControlAdapter(m_context,R.layout.datecontrol_list_item, data_list);
					
					// The flip happens first, so the date-control page is the current child while
					// loadViewDateControl runs.
					vf.setDisplayedChild(VIEW_DATECONTROL);
					loadViewDateControl();
				}
            });
            btn.setTypeface(commondefine.tf);
            
            // Must run before the duration check below, which appends an "End at" row to
            // m_dataSource_TimeDuration.
            setDataSourceTimeDuration();
            
            final TextView m_usedurationText = (TextView) curView.findViewById(R.id.id_usedurationtv);
            final CheckBox m_usedurationCheck = (CheckBox) curView.findViewById(R.id.id_useduration);
            final CheckBox m_useendtimeCheck = (CheckBox) curView.findViewById(R.id.id_useendtime);
            // Checking shows the duration option, unchecked, and adds an "End at" row. Unchecking
            // hides it, removes the row and clears the duration.
            m_useendtimeCheck.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					boolean flag = ((CheckBox)v).isChecked();
					if (flag)
					{
						m_usedurationCheck.setVisibility(View.VISIBLE);
						m_usedurationText.setVisibility(View.VISIBLE);
						m_usedurationCheck.setChecked(false);
					}
					else
					{
						m_usedurationCheck.setVisibility(View.INVISIBLE);
						m_usedurationText.setVisibility(View.INVISIBLE);

						// A duration of 0 is what the loader below reads as "no end time".
						m_schEntry.setDuration(0L);
					}
					changeTableViewWithEndTimeFlag(flag);
					refreshLisViewTimeDuration();
				}
			});
			
            m_useendtimeCheck.setChecked(false);
            m_useendtimeCheck.setTypeface(commondefine.tf);
            
        	m_usedurationCheck.setOnClickListener(new OnClickListener() 
        	{
				@Override
				public void onClick(View v) 
				{
					boolean flag = ((CheckBox)v).isChecked();
					changeTableViewWithDurationFlag(flag);
					refreshLisViewTimeDuration();
				}
			});
        	
        	timeDurationList = (ListView)curView.findViewById(R.id.id_list);
        	timeDurationList.setAdapter(timeDurationAdapter);
        	timeDurationList.setOnItemClickListener(new OnItemClickListener()
        	{
				@Override
				public void onItemClick(AdapterView<?> parentView, View view,
						int position, long id) 
				{
					TimeDurationData data = timeDurationAdapter.getItem(position);
					
					// Child rows ignore taps. The kind strings must match the "kind" values
					// written into the data source, such as "End at" in
					// changeTableViewWithEndTimeFlag.
					if (!data.isChild)
					{
						try
						{
							if ( data.kind.equals("Start at") )
							{
							    showTimePickerDialoghrminsec(m_schEntry.getHour(),m_schEntry.getMin(),m_schEntry.getSec(),true); 
							}
							else if ( data.kind.equals("End at") )
							{
								showTimePickerDialoghrminsec(m_schEntry.getStopHour(),m_schEntry.getStopMin(),m_schEntry.getStopSec(),false);
							}
							else if ( data.kind.equals("Duration"))
							{
								showTimePickerDialogyeardayhrminsec(m_schEntry.getDurationYear(),m_schEntry.getDurationMonth(),m_schEntry.getDurationDay(),m_schEntry.getDurationHour(),m_schEntry.getDurationMin(),m_schEntry.getDurationSec());
							}
						}catch(Exception ex){ex.printStackTrace();}
					}
				}
        	});
        	
        	// Hidden by default; the check below shows the option again when the entry already has
        	// a duration.
        	m_usedurationCheck.setChecked(false);
        	m_usedurationCheck.setVisibility(View.INVISIBLE);
        	m_usedurationCheck.setTypeface(commondefine.tf);
        	
        	m_usedurationText.setVisibility(View.INVISIBLE);
        	m_usedurationText.setTypeface(commondefine.tf);
        	
    		// setChecked does not fire the click listener, so the "End at" row and the visibility
    		// changes are applied here by hand.
    		if ( m_schEntry.getDuration() != 0)
    		{
    			m_useendtimeCheck.setChecked(true);
    			m_usedurationCheck.setChecked(false);
    			m_usedurationCheck.setVisibility(View.VISIBLE);
    			m_usedurationText.setVisibility(View.VISIBLE);
    			changeTableViewWithEndTimeFlag(true);
    		}
    		
    		m_usedurationText.setTypeface(commondefine.tf);
    		
    		TextView m_useendTimeText = (TextView) curView.findViewById(R.id.id_useendtimetv);
    		m_useendTimeText.setTypeface(commondefine.tf);
    		
			refreshLisViewTimeDuration();
        	
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Counts the rows after curRow up to the next row whose level is less than or equal to level,
	 * i.e. the visible descendants. Example: levels [0,1,2,1,0], curRow 0, level 0 stops at i=4
	 * and gives 3. With no such row, the count runs to the end of the list.
	 */
	private static int getExpandedObjectCountSceneModify(int curRow, int level) 
	{
		int count = sceneModifyAdapter.getCount() - curRow - 1;
		
		for(int i=curRow+1; i<sceneModifyAdapter.getCount(); i++){
			
			SceneModifyData curData = sceneModifyAdapter.getItem(i);
			
			if(curData.level<=level){
				
				count = i - curRow - 1;
				break;
			}
		}
		return count;
	}

	/**
	 * true appends an "End at" row at the end. false removes "End at", or "Duration" if there is
	 * no "End at". If neither exists, index -1 makes getJSONObject throw, and the exception is
	 * only printed.
	 */
	private static void changeTableViewWithEndTimeFlag(boolean endtimeflag)
	{
		try
		{
			if ( endtimeflag )
			{
				JSONObject obj = new JSONObject();
				obj.put("kind", "End at");
				obj.put("isExpandable", true);
				obj.put("isExpanded", false);
				obj.put("isChild", false);
				
				m_dataSource_TimeDuration.put(obj);
			}
			else
			{
				int index = getIndexWithKind("End at");
				if ( index == -1)
					index = getIndexWithKind("Duration");
				
				// The result is assigned back, so later calls see the array returned by
				// RemoveJSONArray.
				m_dataSource_TimeDuration = JSonParser.RemoveJSONArray(m_dataSource_TimeDuration, m_dataSource_TimeDuration.getJSONObject(index));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void refreshListViewSceneModify() throws JSONException
	{
		configureSceneModifyData();
		sceneModifyAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds sceneModifyList from scratch in data-source order. Any missing key throws
	 * JSONException to the caller, leaving the list partly filled.
	 */
	private static void configureSceneModifyData() throws JSONException 
	{
		sceneModifyList.clear();
		
		for(int i=0; i<m_dataSourceSceneModify.length(); i++){
			
			SceneModifyData newData = new SceneModifyData();
			JSONObject curObj = m_dataSourceSceneModify.getJSONObject(i);
			
			newData.name = curObj.getString("objectName");
			if( newData.name == null)
				newData.name = "No Name";
			newData.level = curObj.getInt("level");
			newData.type = curObj.optString("objectKind", null);
			newData.isExpandable = curObj.getBoolean("isExpandable");
			newData.isExpanded = curObj.getBoolean("isExpanded");
			newData.isCheckable = curObj.getBoolean("isCheckable");
			newData.accessoryImage = getSuitableImg(curObj);
			newData.curObject = curObj.getJSONObject("curObjectStructure");
			
			sceneModifyList.add(newData);
		}
	}

	/**
	 * Priority is expanded, then expandable, then checked; 0 means no image. "isChecked" is only
	 * read for rows that are checkable and not expandable.
	 */
	private static int getSuitableImg(JSONObject curObj) throws JSONException{
		
		if(curObj.getBoolean("isExpandable") && curObj.getBoolean("isExpanded"))
			return R.drawable.expanded;
		else if(curObj.getBoolean("isExpandable") && !curObj.getBoolean("isExpanded"))
			return R.drawable.expandable;
		else if(curObj.getBoolean("isCheckable") && curObj.getBoolean("isChecked"))
			return R.drawable.checked;
		return 0;
	}

	/**
	 * start=true stores the picked time as the start time. false treats it as an end time and
	 * stores the per-field difference from the start as the duration, keeping its year, month and
	 * day.
	 */
	public static void showTimePickerDialoghrminsec(int hour,int min,int sec,boolean start)
	{
		final boolean startflag = start;
		final Dialog dialog = new Dialog(m_context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.durationhrminsec);
		
		Button hourplus = (Button) dialog.findViewById(R.id.plus1);
		hourplus.setTypeface(commondefine.tf);
		
		Button minplus = (Button) dialog.findViewById(R.id.plus2);
		minplus.setTypeface(commondefine.tf);
		
		Button secplus = (Button) dialog.findViewById(R.id.plus3);
		secplus.setTypeface(commondefine.tf);
	
		Button hourminus = (Button) dialog.findViewById(R.id.minus1);
		hourminus.setTypeface(commondefine.tf);
		
		Button minminus = (Button) dialog.findViewById(R.id.minus2);
		minminus.setTypeface(commondefine.tf);
		
		Button secminus = (Button) dialog.findViewById(R.id.minus3);
		secminus.setTypeface(commondefine.tf);
		
		final EditText hourvalue = (EditText) dialog.findViewById(R.id.hours);
		hourvalue.setTypeface(commondefine.tf);
		
		final EditText minvalue = (EditText) dialog.findViewById(R.id.mins);
		minvalue.setTypeface(commondefine.tf);
		
		final EditText secvalue = (EditText) dialog.findViewById(R.id.secs);
		secvalue.setTypeface(commondefine.tf);
				
		Button set = (Button) dialog.findViewById(R.id.set);
		set.setTypeface(commondefine.tf);
		
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setTypeface(commondefine.tf);
		
		dialog.show();

		GregorianCalendar mCalendar = new GregorianCalendar();
		String curhour = String.valueOf(hour);
		String curmin = String.valueOf(min);
		String cursec = String.valueOf(sec);
		// Values are padded to two digits for display, e.g. 5 becomes "05".
		if(curhour.length() == 1)
		{
			curhour = "0"+curhour;
		}
		if(curmin.length() == 1)
		{
			curmin = "0"+curmin;
		}
		if(cursec.length() == 1)
		{
			cursec = "0"+cursec;
		}
		if(curhour.equalsIgnoreCase("00"))
		{
			curhour = "00";
		}
		
		hourvalue.setText(curhour);
		minvalue.setText(curmin);
		secvalue.setText(cursec);
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});		
		set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
				int hrs = parseTimeField(tmphour);
				int min = parseTimeField(tmpmin);
				int sec = parseTimeField(tmpsec);
				dialog.dismiss();
				
				if ( startflag )
				{
					m_schEntry.setHour(hrs);
					m_schEntry.setMin(min);
					m_schEntry.setSec(sec);
				}
				else
				{
					// Fields are subtracted one by one without borrowing: start 08:30:00 and end
					// 10:15:20 pass hour 2, min -15, sec 20.
					m_schEntry.setDuration(m_schEntry.getDurationYear(),m_schEntry.getDurationMonth(),m_schEntry.getDurationDay(),
							(hrs - m_schEntry.getHour()), (min - m_schEntry.getMin()),(sec-m_schEntry.getSec()));
				}
				
				// Only the adapter is notified; the row list itself is not rebuilt.
				timeDurationAdapter.notifyDataSetChanged();
			}
		});		
		hourplus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmphour = hourvalue.getText().toString();
				int curdisplayhr = parseTimeField(tmphour);
				int finaldisplayhr = 0;
				
				if ( curdisplayhr < 23 )
					finaldisplayhr = curdisplayhr + 1;
				else if ( curdisplayhr == 24 )
					finaldisplayhr = 0;
				
				String finalhr = String.valueOf(finaldisplayhr);
				
				if(finalhr.length() == 1)
					finalhr = "0"+finalhr;
				
				hourvalue.setText(finalhr);
				
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
			}
		});
		// Minutes and seconds wrap, 59 to 00 on plus and 00 to 59 on minus.
		minplus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmpmin = minvalue.getText().toString();
				int curdisplaymin = parseTimeField(tmpmin);
				int finaldisplaymin = 0;
				
				if ( curdisplaymin < 59 )
					finaldisplaymin = curdisplaymin + 1;
				else if ( curdisplaymin == 59 )
					finaldisplaymin = 0;
				
				String finalmin = String.valueOf(finaldisplaymin);
				if(finalmin.length() == 1)
					finalmin = "0"+finalmin;
				
				minvalue.setText(finalmin);
				
				String tmphour = hourvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
			}
		});
		secplus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmpsec = secvalue.getText().toString();
				int curdisplaysec = parseTimeField(tmpsec);
				int finaldisplaysec = 0;
				
				if ( curdisplaysec < 59 )
					finaldisplaysec = curdisplaysec + 1;
				else if ( curdisplaysec == 59 )
					finaldisplaysec = 0;
				
				String finalsec = String.valueOf(finaldisplaysec);
				
				if(finalsec.length() == 1)
					finalsec = "0"+finalsec;
				
				secvalue.setText(finalsec);
				
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
			}
		});
		hourminus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmphour = hourvalue.getText().toString();
				int curdisplayhr = parseTimeField(tmphour);
				int finaldisplayhr = 0;
				
				if ( curdisplayhr == 0 )
					finaldisplayhr = 23;
				else if ( curdisplayhr > 1 || curdisplayhr < 24 )
					finaldisplayhr = curdisplayhr - 1;
				
				String finalhr = String.valueOf(finaldisplayhr);
				
				if(finalhr.length() == 1)
					finalhr = "0"+finalhr;
				
				hourvalue.setText(finalhr);
				
				String tmpmin = minvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
			}
		});
		minminus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmpmin = minvalue.getText().toString();
				int curdisplaymin = parseTimeField(tmpmin);
				int finaldisplaymin = 0;
				
				if ( curdisplaymin == 0 )
					finaldisplaymin = 59;
				else
					finaldisplaymin = curdisplaymin - 1;
				
				String finalmin = String.valueOf(finaldisplaymin);
				if(finalmin.length() == 1)
					finalmin = "0"+finalmin;
				
				minvalue.setText(finalmin);
				
				String tmphour = hourvalue.getText().toString();
				String tmpsec = secvalue.getText().toString();
			}
		});
		secminus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String tmpsec = secvalue.getText().toString();
				int curdisplaysec = parseTimeField(tmpsec);
				int finaldisplaysec = 0;
				
				if ( curdisplaysec == 0 )
					finaldisplaysec = 59;
				else
					finaldisplaysec = curdisplaysec - 1;
				
				String finalsec = String.valueOf(finaldisplaysec);
				
				if(finalsec.length() == 1)
					finalsec = "0"+finalsec;
				
				secvalue.setText(finalsec);
				
				String tmphour = hourvalue.getText().toString();
				String tmpmin = minvalue.getText().toString();
			}
		});
	}

	private static int parseTimeField(String text) {
		return text.length() > 0 ? Integer.parseInt(text) : 0;
	}

	private static void getSelectedObjects() throws JSONException {
		m_firstSelectedObjects.clear();
		
		if ( m_sceneData != null)
		{
			JSONArray selectedObjects = new JSONArray(m_sceneData);
			
			for(int i = 0; i < selectedObjects.length(); i++){
				
				JSONObject curObj = selectedObjects.getJSONObject(i);
				String objectID = curObj.getString("id");
				
				m_selectedObjects.add(objectID);
			}
			m_firstSelectedObjects.addAll(m_selectedObjects);
		}
	}

	/**
	 * Wraps each selected id as {"id": ...} in list order; duplicates are kept.
	 */
	private static JSONArray getSelectedDictionary() throws JSONException 
	{
		
		JSONArray jsonArr = new JSONArray();
		for(int i=0; i<m_selectedObjects.size(); i++)
		{
			String objID = m_selectedObjects.get(i);
			JSONObject tmpDic = new JSONObject();
			tmpDic.put("id", objID);
			
			jsonArr.put(tmpDic);
		}
			
		return jsonArr;
	}

	// Shows the dialog that lets the user set a year, month, day, hour, minute and second
	// duration; each plus/minus button steps its field with wrap-around and updates the
	// shown duration.
	public static void showTimePickerDialogyeardayhrminsec(int year,int month,int day,int hour,int minute,int second)
	   {
		// The listeners read m_context, m_schEntry and timeDurationAdapter when clicked, not when
		// the dialog is built, so changing these fields while the dialog is open redirects later
		// clicks.
		final Dialog dialog = new Dialog(m_context);
		// Hides the title bar so the layout fills the whole dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.durationyeardayhrminsec);
		
		Button hrplus = (Button)dialog.findViewById(R.id.plus4);
		hrplus.setTypeface(commondefine.tf);
		
		Button minplus = (Button)dialog.findViewById(R.id.plus5);
		minplus.setTypeface(commondefine.tf);
		Button secplus = (Button)dialog.findViewById(R.id.plus6);
		secplus.setTypeface(commondefine.tf);
		
		Button daysplus = (Button)dialog.findViewById(R.id.plus3);
		daysplus.setTypeface(commondefine.tf);
		
		Button monthplus = (Button)dialog.findViewById(R.id.plus2);
		monthplus.setTypeface(commondefine.tf);
		Button yearsplus = (Button)dialog.findViewById(R.id.plus1);
		yearsplus.setTypeface(commondefine.tf);
		
		Button hrminus = (Button)dialog.findViewById(R.id.minus4);
		hrminus.setTypeface(commondefine.tf);
		
		Button minminus = (Button)dialog.findViewById(R.id.minus5);
		minminus.setTypeface(commondefine.tf);
		Button secminus = (Button)dialog.findViewById(R.id.minus6);
		secminus.setTypeface(commondefine.tf);
		Button yearsminus = (Button)dialog.findViewById(R.id.minus1);
		yearsminus.setTypeface(commondefine.tf);
		Button monthsminus = (Button)dialog.findViewById(R.id.minus2);
		monthsminus.setTypeface(commondefine.tf);
		Button daysminus = (Button)dialog.findViewById(R.id.minus3);
		daysminus.setTypeface(commondefine.tf);
		EditText hrtime = (EditText)dialog.findViewById(R.id.hours);
		hrtime.setTypeface(commondefine.tf);
		EditText mintime = (EditText)dialog.findViewById(R.id.mins);
		mintime.setTypeface(commondefine.tf);
		EditText sectime = (EditText)dialog.findViewById(R.id.secs);
		sectime.setTypeface(commondefine.tf);
		EditText yearstime = (EditText)dialog.findViewById(R.id.years);
		yearstime.setTypeface(commondefine.tf);
		EditText monthstime = (EditText)dialog.findViewById(R.id.months);
		monthstime.setTypeface(commondefine.tf);
		EditText daystime = (EditText)dialog.findViewById(R.id.days);
		daystime.setTypeface(commondefine.tf);
		Button set = (Button)dialog.findViewById(R.id.set);
		set.setTypeface(commondefine.tf);
		Button cancel = (Button)dialog.findViewById(R.id.cancel);
		cancel.setTypeface(commondefine.tf);
		dialog.show();
  
		new GregorianCalendar();
		
		String curhour = String.valueOf(hour);
		String curmin = String.valueOf(minute);
		String cursec = String.valueOf(second);
        
		String curyear = String.valueOf(year);
		String curmonth = String.valueOf(month);
		String curday = String.valueOf(day);
        
		TextView yearst = (TextView)dialog.findViewById(R.id.tv_year);
		yearst.setTypeface(commondefine.tf);
		
		TextView monthst = (TextView)dialog.findViewById(R.id.tv_month);
		monthst.setTypeface(commondefine.tf);
		
		TextView dayst = (TextView)dialog.findViewById(R.id.tv_day);
		dayst.setTypeface(commondefine.tf);
		TextView secst = (TextView)dialog.findViewById(R.id.tv_sec);
		secst.setTypeface(commondefine.tf);
		TextView minst = (TextView)dialog.findViewById(R.id.tv_min);
		minst.setTypeface(commondefine.tf);
		TextView hrst = (TextView)dialog.findViewById(R.id.tv_hr);
		hrst.setTypeface(commondefine.tf);
		TextView durationst = (TextView)dialog.findViewById(R.id.tv_duration);
		durationst.setTypeface(commondefine.tf);

		// Pads single-digit values to two characters, so 7 becomes "07". Values with two or more
		// digits are left as they are.
		if(curhour.length()==1)
			curhour="0"+curhour;
		if(curmin.length()==1)
			curmin="0"+curmin;
		if(cursec.length()==1)
			cursec="0"+cursec;

		if(curyear.length()==1)
			curyear="0"+curyear;
		if(curmonth.length()==1)
			curmonth="0"+curmonth;
		if(curday.length()==1)
			curday="0"+curday;

		hrtime.setText(curhour);
		mintime.setText(curmin);
		sectime.setText(cursec);
		yearstime.setText(curyear);
		monthstime.setText(curmonth);
		daystime.setText(curday);

		// Writes the opening values into the entry at once, so the summary text matches the fields
		// before any button is pressed.
		m_schEntry.setDuration(year, month, day, hour, minute, second);
		durationst.setText(m_schEntry.getDurationAsString(m_context));

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only closes the dialog. m_schEntry keeps the values written on open and by the
				// step buttons, so nothing is undone here.
				dialog.dismiss();
			}
		});

		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the text back instead of keeping counters, so values typed straight into
				// the fields are also picked up. An empty field counts as 0, here and in every step
				// listener.
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();



				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				// The dialog closes before the entry is updated. The adapter refresh then redraws
				// the list from m_schEntry.
				dialog.dismiss();
				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				timeDurationAdapter.notifyDataSetChanged();

			}
		});

		hrplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps the hour up by one. From 23 or any higher number the field returns to 00,
				// which matches hrminus wrapping 00 to 23.
				String tmphour = hrtime.getText().toString();
				int curdisplayhr = parseTimeField(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr<23)
				{
					finaldisplayhr = curdisplayhr +1;
				}
				else if(curdisplayhr==24)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				hrtime.setText(finalhr);
				// Reads back all six fields after the change, so the summary is rebuilt from what
				// the dialog now shows. Every step listener below follows the same pattern.
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		yearsplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Years run from 0 to 19. For example, 18 becomes 19, and 19 or more becomes 00.
				String tmphour = yearstime.getText().toString();
				int curdisplayhr = parseTimeField(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr<19)
				{
					finaldisplayhr = curdisplayhr +1;
				}
				else if(curdisplayhr==20)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				yearstime.setText(finalhr);
				// tmphour now holds the hour field. Above, it held the year text.
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});
		
		monthplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Months run from 0 to 11. For example, 10 becomes 11, and 11 or more becomes 00.
				// monthsminus wraps 00 back to 11.
				String tmphour = monthstime.getText().toString();
				int curdisplayhr = parseTimeField(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr<11)
				{
					finaldisplayhr = curdisplayhr +1;
				}
				else if(curdisplayhr==12)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				monthstime.setText(finalhr);
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		daysplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Days run from 0 to 31. For example, 30 becomes 31, and 31 or more becomes 00.
				// daysminus wraps 00 back to 31.
				String tmphour = daystime.getText().toString();
				int curdisplayhr = parseTimeField(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr<31)
				{
					finaldisplayhr = curdisplayhr +1;
				}
				else if(curdisplayhr==32)
				{
					finaldisplayhr = 0;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				daystime.setText(finalhr);
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});
		
		minplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Minutes run from 0 to 59, and 59 wraps to 00. A typed value above 59 matches
				// neither branch, so it also becomes 00.
				String tmpmin = mintime.getText().toString();
				int curdisplaymin = parseTimeField(tmpmin);
				int finaldisplaymin=0;
				if(curdisplaymin<59)
				{
					finaldisplaymin = curdisplaymin +1;
				}
				else if(curdisplaymin==59)
				{
					finaldisplaymin = 0;
				}
				String finalmin = String.valueOf(finaldisplaymin);
				if(finalmin.length()==1)
					finalmin = "0"+finalmin;


				mintime.setText(finalmin);
				String tmphour = hrtime.getText().toString();
				String tmpmin2 = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin2);
				sec = parseTimeField(tmpsec);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		secplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Seconds step the same way as minutes: 0 to 59, with 59 or more becoming 00.
				String tmpsec = sectime.getText().toString();
				int curdisplaysec = parseTimeField(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec<59)
				{
					finaldisplaysec = curdisplaysec +1;
				}
				else if(curdisplaysec==59)
				{
					finaldisplaysec = 0;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				sectime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec2);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		hrminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 00 wraps to 23. Any other value, including one typed above 23, steps down by
				// one.
				String tmphour = hrtime.getText().toString();
				int curdisplayhr = parseTimeField(tmphour);
				int finaldisplayhr=0;
				if(curdisplayhr==00)
				{
					finaldisplayhr = 23;
				}
				else if(curdisplayhr>1 || curdisplayhr<24)
				{
					finaldisplayhr = curdisplayhr -1;
				}
				String finalhr = String.valueOf(finaldisplayhr);
				if(finalhr.length()==1)
					finalhr = "0"+finalhr;


				hrtime.setText(finalhr);
				tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		minminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 00 wraps to 59. Any other value steps down by one, so 01 becomes 00.
				String tmpmin = mintime.getText().toString();
				int curdisplaymin = parseTimeField(tmpmin);
				int finaldisplaymin=0;
				if(curdisplaymin==00)
				{
					finaldisplaymin = 59;
				}
				else
				{
					finaldisplaymin = curdisplaymin -1;
				}
				String finalmin = String.valueOf(finaldisplaymin);
				if(finalmin.length()==1)
					finalmin = "0"+finalmin;


				mintime.setText(finalmin);
				String tmphour = hrtime.getText().toString();
				String tmpmin2 = mintime.getText().toString();
				String tmpsec = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin2);
				sec = parseTimeField(tmpsec);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		secminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 00 wraps to 59, the top of the range used by secplus.
				String tmpsec = sectime.getText().toString();
				int curdisplaysec = parseTimeField(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec==0)
				{
					finaldisplaysec = 59;
				}
				else
				{
					finaldisplaysec = curdisplaysec -1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				sectime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec2);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		yearsminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Years wrap 00 back to 19, the top of the range used by yearsplus.
				String tmpsec = yearstime.getText().toString();
				int curdisplaysec = parseTimeField(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec==0)
				{
					finaldisplaysec = 19;
				}
				else
				{
					finaldisplaysec = curdisplaysec -1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				yearstime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec2);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});
		
		monthsminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Months wrap 00 back to 11, the top of the range used by monthplus.
				String tmpsec = monthstime.getText().toString();
				int curdisplaysec = parseTimeField(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec==0)
				{
					finaldisplaysec = 11;
				}
				else
				{
					finaldisplaysec = curdisplaysec -1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				monthstime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec2);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});

		daysminus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Days wrap 00 back to 31, the top of the range used by daysplus.
				String tmpsec = daystime.getText().toString();
				int curdisplaysec = parseTimeField(tmpsec);
				int finaldisplaysec=0;
				if(curdisplaysec==0)
				{
					finaldisplaysec = 31;
				}
				else
				{
					finaldisplaysec = curdisplaysec -1;
				}
				String finalsec = String.valueOf(finaldisplaysec);
				if(finalsec.length()==1)
					finalsec = "0"+finalsec;


				daystime.setText(finalsec);
				String tmphour = hrtime.getText().toString();
				String tmpmin = mintime.getText().toString();
				String tmpsec2 = sectime.getText().toString();
				String tmpyear = yearstime.getText().toString();
				String tmpmonth = monthstime.getText().toString();
				String tmpday = daystime.getText().toString();

				int hrs,min,sec,year,month,day;
				hrs = parseTimeField(tmphour);
				min = parseTimeField(tmpmin);
				sec = parseTimeField(tmpsec2);
				year = parseTimeField(tmpyear);
				month = parseTimeField(tmpmonth);
				day = parseTimeField(tmpday);

				m_schEntry.setDuration(year, month, day, hrs, min, sec);
				durationst.setText(m_schEntry.getDurationAsString(m_context));
			}
		});





	}

	private static void configureSchedulerData() throws JSONException
	{
		schedulerAdapter.clear();
		for(int i=0; i<m_dataSourceScheduler.length(); i++)
		{
			SchedulerData data = new SchedulerData();
			JSONObject object = m_dataSourceScheduler.getJSONObject(i);
			
			// A missing "id" leaves 0; other absent keys keep SchedulerData's defaults.
			data.id			= 0;
			
			if(object.has("id"))
				data.id	= object.getInt("id");
			if(object.has("cron"))
				data.cron	= object.getString("cron");
			if(object.has("cal"))
				data.cal	= object.getString("cal");
			if(object.has("dur"))
				data.duration	= object.getLong("dur");
			
			schedulerAdapter.add(data);
		}
	}

	private static void refreshLisViewScheduler()
	{
		try
		{
			configureSchedulerData();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Notified even when parsing threw partway, so rows added before the failing entry stay
		// visible.
		schedulerAdapter.notifyDataSetChanged();
	}

	private static JSONArray getSceneObjectsScheduler(JSONArray data) throws JSONException
	{
		JSONArray result = new JSONArray();
		for(int i=0; i<data.length(); i++)
		{
			JSONObject dic = data.getJSONObject(i);
			if(dic.has("resp"))
			{
				JSONObject obj = dic.getJSONObject("resp");
				if(obj.has("#"))
				{
					// This filter keeps responses whose "#" equals 4.
					// getChangedSceneObjectsScheduler keeps those whose "#" differs from 4.
					// Entries lacking "resp" or "#" are dropped by both.
					if(obj.getInt("#") == 4)
					{
						result.put(obj);
					}
				}
			}
		}
		
		return result;
	}

	private static JSONArray getUnRepeatedAryScheduler(JSONArray data) throws JSONException
	{
		JSONArray result = new JSONArray();
		for(int i=0; i<data.length(); i++)
		{
			JSONObject dic = data.getJSONObject(i);
			// The first occurrence wins and order is preserved; equality is whatever
			// containsObject decides.
			if(!commondefine.JSONPARSER.containsObject(result, dic))
				result.put(dic);
		}
		return result;
	}

	private static JSONArray getChangedSceneObjectsScheduler(JSONArray data) throws JSONException
	{
		JSONArray result = new JSONArray();
		for(int i=0; i<data.length(); i++)
		{
			JSONObject dic = data.getJSONObject(i);
			if(dic.has("resp"))
			{
				JSONObject obj = dic.getJSONObject("resp");
				if(obj.has("#"))
				{
					if(obj.getInt("#") != 4)
					{
						result.put(obj);
					}
				}
			}
		}
		
		return result;
	}

	private static void loadValuesScheduler(Message msg)
	{
		if(msg.obj != null)
		{
			try
			{
				analysisRecievedDataScheduler((JSONArray)msg.obj);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// Runs even if the analysis threw. A length mismatch sends a change request for the
			// first current object id, so m_currentObjectIds must not be empty here.
			if(m_dataSourceScheduler.length() != schedulerAdapter.getCount())
			{
				commondefine.JSONPARSER.sendChangeRequestWithString(1, 
						"req", m_currentObjectIds.get(0), "0");
			}
		}
	}

    private static void loadViewDateControl()
	{
		try
		{
			View view = vf.getCurrentView();
			TextView title = (TextView)view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			
			// This local list shadows the static m_list field.
			ListView m_list = (ListView)view.findViewById(R.id.id_list);
			m_list.setAdapter(dateControlAdapter);
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Row 4 opens the calendar and every other row opens date detail for that row.
					// Each gets a fresh empty adapter before its page loads.
					if(position != 4)
					{
						ArrayList<DateDetailData> data_list = new ArrayList<DateDetailData>();
						dateDetailAdapter = new DateDetailAdapter(m_context, R.layout.datedetail_list_item, data_list);
				        
						// The child must be displayed before loadViewDateDetail runs, because that
						// method binds to vf.getCurrentView(); swapping these two calls would wire
						// up the wrong page.
						vf.setDisplayedChild(VIEW_DATEDETAIL);
						loadViewDateDetail(position);
					}
					else
					{
						ArrayList<CalendarData> data_list = new ArrayList<CalendarData>();
						calendarAdapter = new CalendarAdapter(m_context, R.layout.calendar_list_item, data_list);
				        
						// Same order as above: show the calendar child first so loadViewCalendar
						// finds its widgets in the current view.
						vf.setDisplayedChild(VIEW_CALENDAR);
						loadViewCalendar();
					}
				}
			});
			
			Button btn = (Button)view.findViewById(R.id.id_back);
			btn.setText("<");
			btn.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						vf.setDisplayedChild(VIEW_TIMEDURATION);
					}
				}
			);
			btn.setTypeface(commondefine.tf);
			
			setDataSourceDateControl();
			refreshLisViewDateControl();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

    private static void loadViewCalendar()
	{
		try
		{
			View view = vf.getCurrentView();
			TextView title = (TextView)view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			
			ListView m_list = (ListView)view.findViewById(R.id.id_list);
			m_list.setAdapter(calendarAdapter);
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// Every calendar entry must carry a boolean "flag", otherwise getBoolean
						// throws and the tap is ignored.
						JSONObject object = m_dataSourceCalendar.getJSONObject(position);
						object.put("flag", !object.getBoolean("flag"));
						
						if(object.getBoolean("flag"))
						{
							// Turning an entry on clears every other flag, so at most one calendar
							// entry is selected; turning it off can leave none selected.
							for(int i=0; i<m_dataSourceCalendar.length(); i++)
							{
								JSONObject dic = m_dataSourceCalendar.getJSONObject(i);
								if(dic.getBoolean("flag") && i !=position)
								{
									dic.put("flag", false);
									m_dataSourceCalendar.put(i, dic);
								}
							}
						}
						
						refreshLisViewCalendar();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});

			Button btn = (Button)view.findViewById(R.id.id_back);
			btn.setText("<");
			btn.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Selections are saved before leaving, because the next visit rebuilds the
						// data source.
						saveChangedDataCalendar();
						vf.setDisplayedChild(VIEW_TIMEDURATION);
					}
				}
			);
			btn.setTypeface(commondefine.tf);
			
			final ImageView m_executeImage 		= (ImageView)view.findViewById(R.id.id_execute);
			final ImageView m_dontExecuteImage  = (ImageView)view.findViewById(R.id.id_dontexecute);
			
			 m_executeImage.setOnClickListener
			 (
					new View.OnClickListener()
					{   
						@Override
						public void onClick(View v)
						{
							// A shared static flag; the calendar list is redrawn so its rows can
							// reflect the chosen option.
							m_executeOnDaysInCal	= true;
							changeOptionImage(m_executeImage, m_dontExecuteImage);
							
							refreshLisViewCalendar();
						}
					}
			 );
			 
			 m_dontExecuteImage.setOnClickListener
			 (
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_executeOnDaysInCal	= false;
						changeOptionImage(m_executeImage, m_dontExecuteImage);
						
						refreshLisViewCalendar();
					}
				}	
			 );
			
			setDataSourceCalendar(m_executeImage, m_dontExecuteImage);
			refreshLisViewCalendar();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

    private static void loadViewDateDetail(final int position)
	{
		try
		{
			View view = vf.getCurrentView();
			TextView title = (TextView)view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			
			ListView m_list = (ListView)view.findViewById(R.id.id_list);
			m_list.setAdapter(dateDetailAdapter);
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						JSONObject object = m_dataSourceDateDetail.getJSONObject(position);
						object.put("flag", !object.getBoolean("flag"));
						
						refreshLisViewDateDetail();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});

			Button btn = (Button)view.findViewById(R.id.id_back);
			btn.setText("<");
			btn.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// This is the date-control position captured when the page was opened. The
						// onItemClick parameter above shadows it only inside that listener.
						saveChangedData(position);
						vf.setDisplayedChild(VIEW_TIMEDURATION);
					}
				}
			);
			btn.setTypeface(commondefine.tf);
			
			Button btn1 = (Button)view.findViewById(R.id.id_selectall);
			btn1.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							for(int i=0; i<m_dataSourceDateDetail.length(); i++)
							{
								JSONObject object = m_dataSourceDateDetail.getJSONObject(i);
								object.put("flag", true);
								m_dataSourceDateDetail.put(i, object);
							}
							refreshLisViewDateDetail();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			);
			btn1.setTypeface(commondefine.tf);
			
			Button btn2 = (Button)view.findViewById(R.id.id_deselectall);
			btn2.setOnClickListener
			(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							for(int i=0; i<m_dataSourceDateDetail.length(); i++)
							{
								JSONObject object = m_dataSourceDateDetail.getJSONObject(i);
								object.put("flag", false);
								m_dataSourceDateDetail.put(i, object);
							}
							refreshLisViewDateDetail();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			);
			btn2.setTypeface(commondefine.tf);
			
			setDataSourceDateDetail(position);
			refreshLisViewDateDetail();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

    private static void setDataSourceTimeDuration()    //Initialize.
	{
		// Starts with a single collapsed, expandable "Start at" row; other rows are added
		// elsewhere.
		m_dataSource_TimeDuration = new JSONArray();
		
		JSONObject object = new JSONObject();
		try
		{
			object.put("kind", "Start at");
			object.put("isExpandable", true);
			object.put("isExpanded", false);
			object.put("isChild", false);
		
			m_dataSource_TimeDuration.put(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

    private static void changeTableViewWithDurationFlag(boolean isDuration)
	{
		try
		{
			if(isDuration)
			{
				// The adapter item at index must describe the same row as the data-source entry at
				// index. If that row is expanded, its child sits at index + 1 and is renamed too.
				int index = getIndexWithKind("End at");
				m_dataSource_TimeDuration.getJSONObject(index).put("kind", "Duration");
				
				TimeDurationData data = timeDurationAdapter.getItem(index);
				if(data.isExpanded)
					m_dataSource_TimeDuration.getJSONObject(index + 1).put("kind", "Duration");
			}
			else
			{
				int index = getIndexWithKind("Duration");
				m_dataSource_TimeDuration.getJSONObject(index).put("kind", "End at");
				
				TimeDurationData data = timeDurationAdapter.getItem(index);
				if(data.isExpanded)
					m_dataSource_TimeDuration.getJSONObject(index + 1).put("kind", "End at");
			}
		}
		catch(JSONException ex)
		{
			ex.printStackTrace();
		}
	}

  static private void loadViewVOIPDialer(final JSONObject aData, String aCameraTitle)
  {
    try {
      // Final so the call handler can read the display name when it runs.
      final INgnConfigurationService mConfigurationService = NgnEngine.getInstance().getConfigurationService();
      currentView = VIEW_VOIPDIALER;
      View view = vf.getCurrentView();
      LayoutInflater inflater = LayoutInflater.from(m_context);
      View contentView = inflater.inflate(R.layout.voiplayout, null);
      loadKeyboard(contentView);
      LinearLayout rl = (LinearLayout) view;
      // Old children are removed first, so loading the dialer again does not stack a second
      // layout.
      rl.removeAllViews();
      rl.addView(contentView);

      TextView status = (TextView) view.findViewById(R.id.id_clientid);
      ProfileData mProfileData = commondefine.PROFILE_DB.getCheckedProfileData();
      status.setText(mProfileData.sipUser);
      status.setTypeface(commondefine.tf);
      TextView title = (TextView) view.findViewById(R.id.id_title);
      title.setTypeface(commondefine.tf);
      title.setText(m_currentTitle);

      voipDialerDial = (EditText) view.findViewById(R.id.id_number);
      // TYPE_NULL keeps the soft keyboard from opening, so digits can only be entered through the
      // keypad views.
      voipDialerDial.setInputType(InputType.TYPE_NULL);

      // A one-element array lets every anonymous handler below share and reassign the same string.
      // Each handler re-reads the field before using it, so the array never holds stale text.
      final String[] mText = {""};
      mText[0] = voipDialerDial.getText().toString();
      LinearLayout num0Button = (LinearLayout) view.findViewById(R.id.id_num0);
      num0Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "0";
          voipDialerDial.setText(mText[0]);
          // setText moves the cursor to the start, so it is put back at the end for the next
          // digit.
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      num0Button.setOnLongClickListener(new View.OnLongClickListener()
      {
        @Override
        public boolean onLongClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "+";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
          // Returning true consumes the long press, so releasing does not also append a "0".
          return true;
        }
      });

      LinearLayout num1Button = (LinearLayout) view.findViewById(R.id.id_num1);
      num1Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "1";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num2Button = (LinearLayout) view.findViewById(R.id.id_num2);
      num2Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "2";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num3Button = (LinearLayout) view.findViewById(R.id.id_num3);
      num3Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "3";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num4Button = (LinearLayout) view.findViewById(R.id.id_num4);
      num4Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "4";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num5Button = (LinearLayout) view.findViewById(R.id.id_num5);
      num5Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "5";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num6Button = (LinearLayout) view.findViewById(R.id.id_num6);
      num6Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "6";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num7Button = (LinearLayout) view.findViewById(R.id.id_num7);
      num7Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "7";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num8Button = (LinearLayout) view.findViewById(R.id.id_num8);
      num8Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "8";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout num9Button = (LinearLayout) view.findViewById(R.id.id_num9);
      num9Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "9";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      Button callButton = (Button) view.findViewById(R.id.id_call);
      callButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          try {
            mText[0] = voipDialerDial.getText().toString();
            if (mText[0].length() > 0) {
              if (commondefine.debug)
                Log.v("CLAct", "SipDisplay Name: " + mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "John Doe"));
              if (commondefine.debug)
                Log.v("CLAct", "mText: " + mText);
              // Dialling your own display name is refused. If no display name is configured, the
              // comparison is against the default "John Doe".
              if (mText[0].equals(mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "John Doe"))) {
                Toast.makeText(m_context, m_context.getResources().getString(R.string.voipnotpossiblecallyourself), Toast.LENGTH_SHORT).show();
              } else {
                if (commondefine.sipRegistrationSuccessfully == true) {
                  // The number is read once more and the field is cleared before the call is
                  // placed, so a second tap on call sends an empty string and does nothing.
                  mText[0] = voipDialerDial.getText().toString();
                  voipDialerDial.setText("");
                  if (commondefine.debug)
                    Log.v("CLAct", "calling: " + mText[0]);

                  String contactName = "";
                  // 0 means the device contacts are used for the name lookup. Any other value
                  // means the in-app phonebook database is used.
                  if (commondefine.APPDATA_DB.readAppData().inAppPhonebook == 0) {
                    ContactHandler contactHandler = new ContactHandler();
                    if (commondefine.debug)
                      Log.v("CLAct", "that name: " + contactHandler.getContact(mText[0], m_context));
                    contactName = contactHandler.getContact(mText[0], m_context);
                  } else {
                    try {
                      Phonebook ph = commondefine.PHONEBOOK_DB.getNameForPhoneNumber(mText[0]);
                      contactName = ph.toString();
                    } catch (NullPointerException e) {
                      e.printStackTrace();
                    }
                  }

                  String callTo;
                  // The name is preferred for display, but makeCall always receives the dialled
                  // number.
                  if (contactName.length() > 0) {
                    callTo = contactName;
                  } else {
                    callTo = mText[0];
                  }

                  // The calling mode is set before makeCall so the call starts in mode 0.
                  SipClient.callingMode = 0;
                  SipClient.makeCall(mText[0], NgnMediaType.Audio);
                  if (commondefine.debug)
                    Log.v("CLAct", "Call: " + callTo);
                  startActivityVOIP();
                  // The call screen is started first. Then message 13, carrying the display name
                  // or number, is sent through that screen's static handler.
                  Message msg = new Message();
                  msg.obj = callTo;
                  msg.what = 13;
                  CallEstablishedActivity.m_Handler.sendMessage(msg);
                } else {
                  Toast.makeText(m_context, m_context.getResources().getString(R.string.notregisteredtosip), Toast.LENGTH_SHORT).show();
                }
              }
            }
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      });
      callButton.setTypeface(commondefine.tf);

      LinearLayout numhashButton = (LinearLayout) view.findViewById(R.id.id_numhash);
      numhashButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "#";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      LinearLayout numasteriskButton = (LinearLayout) view.findViewById(R.id.id_numasterisk);
      numasteriskButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          mText[0] += "*";
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });

      Button clearButton = (Button) view.findViewById(R.id.id_clear);
      clearButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          voipDialerDial.setText("");
        }
      });
      clearButton.setTypeface(commondefine.tf);

      Button backspaceButton = (Button) view.findViewById(R.id.id_backspace);
      backspaceButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          mText[0] = voipDialerDial.getText().toString();
          if (commondefine.debug)
            Log.v("CLAct", "delete Char");
          if (commondefine.debug)
            Log.v("CLAct", "old Value " + mText[0]);
          // Backspace on an empty field leaves it empty instead of calling substring with -1.
          if (mText[0].length() > 0) {
            mText[0] = mText[0].substring(0, mText[0].length() - 1);
          }
          if (commondefine.debug)
            Log.v("CLAct", "new Value" + mText[0]);
          voipDialerDial.setText(mText[0]);
          voipDialerDial.setSelection(mText[0].length());
        }
      });
      backspaceButton.setTypeface(commondefine.tf);

      Button addConact = (Button) view.findViewById(R.id.id_addcontact);
      addConact.setTypeface(commondefine.tf);
      addConact.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // m_context must be an Activity here, because it is cast to start the system contact
          // editor.
          if (commondefine.APPDATA_DB.readAppData().inAppPhonebook == 0) {
            // user wants to use a phone/tablet phonebook
            Activity activity = (Activity) m_context;
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            activity.startActivity(intent);
          } else {
            // user wants to use the inApp Phonebook
            LayoutInflater li = LayoutInflater.from(m_context);
            View promptsView = li.inflate(R.layout.promptphonebook, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_context);
            alertDialogBuilder.setView(promptsView);
            final EditText firstName = (EditText) promptsView.findViewById(R.id.id_firstname);
            final EditText lastName = (EditText) promptsView.findViewById(R.id.id_lastname);
            final EditText phoneNumber = (EditText) promptsView.findViewById(R.id.id_phonenumber);
            TextView main = (TextView) promptsView.findViewById(R.id.textView1);
            main.setTypeface(commondefine.tf);
            main = (TextView) promptsView.findViewById(R.id.textView2);
            main.setTypeface(commondefine.tf);
            alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(m_context.getResources().getString(R.string.add), new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog, int id)
                  {
                    String firstName_String = firstName.getText().toString();
                    String lastName_String = lastName.getText().toString();
                    String phoneNumber_String = phoneNumber.getText().toString();
                    // First name and number are required. The last name may be empty.
                    if ((firstName_String.length() > 0) && (phoneNumber_String.length() > 0)) {
                      Phonebook data = new Phonebook();
                      data.firstName = firstName_String;
                      data.lastName = lastName_String;
                      data.phoneNumber = phoneNumber_String;
                      commondefine.PHONEBOOK_DB.insertContactToPhonebook(data);
                    } else {
                      if (commondefine.debug)
                        Log.d("TAG", "error adding doorstation");
                      Toast.makeText(m_context, m_context.getResources().getString(R.string.phonebookcontact_failed), Toast.LENGTH_LONG).show();
                    }
                  }
                })
                .setNegativeButton(m_context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog, int id)
                  {
                    dialog.cancel();
                  }
                });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
          }
        }
      });

      final LinearLayout totalHeight = (LinearLayout) view.findViewById(R.id.totalHeight);
      final RelativeLayout editTextNum = (RelativeLayout) view.findViewById(R.id.editTextNum);
      final RelativeLayout firstBlock = (RelativeLayout) view.findViewById(R.id.firstBlock);

      // Once laid out, spread the keypad rows over the remaining height
      totalHeight.post(new Runnable()
      {
        public void run()
        {
          int iTotalHeight = totalHeight.getHeight();
          if (commondefine.debug)
            Log.d("TAG1", "This ist totalHeight: " + iTotalHeight);
          int iEditTextNum = editTextNum.getHeight();
          if (commondefine.debug)
            Log.d("TAG1", "This ist editTextNum: " + iEditTextNum);
          // Example: total 1200, number field 200 gives 1200 - 200 - 10 = 990 px left for the
          // keypad block.
          int height = iTotalHeight - iEditTextNum;
          height = height - 10;
          if (commondefine.debug)
            Log.d("TAG1", "This ist new:  height" + height);

          int ifirstBlock = firstBlock.getHeight();
          if (commondefine.debug)
            Log.d("TAG1", "This ist firstBlock:  height" + ifirstBlock);

          // This reserves six firstBlock-sized rows plus 60 px. With firstBlock 100: 990 - (600 +
          // 60) = 330 px. If the rows don't fit, the result goes negative.
          height = height - ((ifirstBlock * 6) + 60);
          if (commondefine.debug)
            Log.d("TAG1", "This ist new:  height" + height);

          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstBlock.getLayoutParams();
          // A third of the leftover becomes the top margin, so 330 gives 110 px. A negative
          // leftover gives a negative margin, which pulls the block up.
          params.topMargin = (height) / 3;
          if (commondefine.debug)
            Log.d("TAG1", "error before this line?");
          firstBlock.setLayoutParams(params);
          // The dialer stays invisible until the margin is applied, so the keypad is not drawn in
          // its unadjusted position first.
          totalHeight.setVisibility(View.VISIBLE);
        }
      });

      Button PhonebookButton = (Button) view.findViewById(R.id.id_phonebook);
      PhonebookButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View aView)
        {
          if (commondefine.APPDATA_DB.readAppData().inAppPhonebook == 0) {
            // 0 == use tablet phonebook
            Activity activity = (Activity) m_context;
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // request code of the contact picker
            activity.startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
          } else {
            // 1 == use inApp phonebook
            ArrayList<Phonebook> data_list = commondefine.PHONEBOOK_DB.readPhonebook();
            InAppPhonebookAdapter m_adapter = new InAppPhonebookAdapter(m_context, R.layout.phonebook, data_list);
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            alertPhonebook = new AlertDialog.Builder(m_context).create();
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();
              }
            });
            builder.setAdapter(m_adapter, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
              }
            });
            alertPhonebook = builder.create();
            alertPhonebook.show();
          }
        }
      });
      PhonebookButton.setTypeface(commondefine.tf);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the index of the first entry whose "kind" equals the argument, or -1 if none matches.
   * An entry without "kind" throws JSONException.
   */
  static private int getIndexWithKind(String kind) throws JSONException
  {
    int ret = -1;
    for (int counter = 0; counter < m_dataSource_TimeDuration.length(); counter++) {
      JSONObject tmp = m_dataSource_TimeDuration.getJSONObject(counter);
      if (tmp.getString("kind").equals(kind)) {
        ret = counter;
        break;
      }
    }
    return ret;
  }

  /**
   * If rebuilding fails partway, the adapter keeps whatever entries were added before the error.
   * It is still notified, so the list shows that partial state.
   */
  static private void refreshLisViewTimeDuration()
  {
    try {
      configureTimeDurationData();
    } catch (JSONException error) {
      error.printStackTrace();
    }
    timeDurationAdapter.notifyDataSetChanged();
  }

  /**
   * The adapter is cleared first and then refilled in source order. Every entry needs "kind",
   * "isChild", "isExpandable" and "isExpanded", otherwise the loop stops at that entry.
   */
  static private void configureTimeDurationData() throws JSONException
  {
    timeDurationAdapter.clear();
    for (int i = 0; i < m_dataSource_TimeDuration.length(); i++) {
      TimeDurationData timeDurationData = new TimeDurationData();
      JSONObject object = m_dataSource_TimeDuration.getJSONObject(i);
      timeDurationData.kind = object.getString("kind");
      timeDurationData.isChild = object.getBoolean("isChild");
      timeDurationData.isExpandable = object.getBoolean("isExpandable");
      timeDurationData.isExpanded = object.getBoolean("isExpanded");
      timeDurationAdapter.add(timeDurationData);
    }
  }

	private static void loadViewDoorStation() {
		try {
			currentView = VIEW_DOORSTATION;
			View currentView = vf.getCurrentView();
			m_rtspview = null;

			TextView title = (TextView) currentView
					.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);

			// A new receiver is built and registered on every call of this method. It forwards
			// only invite events to handleSipEvent.
			mBroadCastRecv = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					if (commondefine.debug)
						Log.v("CLAct", "intent.getAction() "
								+ intent.getAction());
					if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(intent
							.getAction())) {
						handleSipEvent(intent);
					}
				}
			};

			// m_context must be a ContextWrapper. If the cast fails, the exception is caught below
			// and every later step, including the button wiring, is skipped.
			ContextWrapper cw = (ContextWrapper) m_context;

			cameraProgressBar = (ProgressBar) currentView.findViewById(R.id.progressBar1);
			cameraProgressBar.setVisibility(View.GONE);
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
			cw.registerReceiver(mBroadCastRecv, intentFilter);

			// Requires m_currentObjectIds to hold at least one id. When it is empty, get(0)
			// throws, and the catch below leaves the door station buttons unwired.
			if (commondefine.debug)
				Log.v("DSSSSS", "m_currentObject: " + m_currentObjectIds.get(0));

			doorstation = commondefine.doorstations.get(m_currentObjectIds
					.get(0));

			mOpenDoor = (ImageButton) currentView.findViewById(R.id.opendoor);
			// The flag is set before branching. With an incoming call, the door opens after
			// answering. With no call, call() runs, and it opens the door directly only when the
			// profile mode is 0. During a call, the door opens at once.
			mOpenDoor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					openDoor = true;
					if (incomingCall) {
						answer();
						talking = true;
						openDoor();				

					} else {
						if (!isInCall) {							
							call();
							
						} else {
							openDoor();
						}
					}

				}
			});

			mHangUp = (ImageButton) currentView.findViewById(R.id.hangup);
			// Hanging up resets the call flags and speakerOn, so the speaker button starts from
			// its off state on the next call.
			mHangUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (incomingCall) {
						incomingCall = false;
						
					}
					SipClient.hangUpCall();
					callEnded();
					isInCall = false;
					speakerOn = false;
				}
			});

			mTalk = (ImageButton) currentView.findViewById(R.id.talk);
			mTalk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					talking = true;
					if (incomingCall) {						
						answer();					
					} else {
						// For an outgoing talk, the buttons are swapped before dialling. mSpeaker
						// is assigned further down, which works because clicks only arrive after
						// this method returns.
						mHangUp.setVisibility(View.VISIBLE);
						mTalk.setVisibility(View.GONE);
						mSpeaker.setVisibility(View.VISIBLE);
						call();
					}
				}
			});

			mSpeaker = (Button) currentView.findViewById(R.id.speaker);
			mSpeaker.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(commondefine.debug)
						Log.v("CLAct", "speaker pressed");
					
					// speakerOn and the status text are kept in step with the speakerphone setting
					// on every press.
					if(!speakerOn){
					
						if(commondefine.debug)
							Log.v("CLAct", "speaker mode on!");
						
						mInfo.setText(m_context.getString(R.string.speakeron));
						SipAudioCallSingleton.getInstance().setSpeakerphoneOn(true);						
						speakerOn = true;
					}else{
						
						if(commondefine.debug)
							Log.v("CLAct", "speaker mode off!");
						
						mInfo.setText(m_context.getString(R.string.connectionestablished));
						SipAudioCallSingleton.getInstance().setSpeakerphoneOn(false);
						speakerOn = false;
					}
					
				}
			});

			mSpeaker.setTypeface(commondefine.tf);

			mInfo = (TextView) currentView.findViewById(R.id.status);
			mInfo.setTypeface(commondefine.tf);

			doorStationViewPager = (ViewPager) currentView
					.findViewById(R.id.swiper);				

			ViewTreeObserver vto = doorStationViewPager
					.getViewTreeObserver();

			// Width and height are 0 until the pager has been laid out, so the camera size is read
			// on the first global layout. The listener then removes itself, so the size is
			// captured once per call of this method. removeOnGlobalLayoutListener needs API 16 or
			// later.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layoutWidth_camera = doorStationViewPager.getWidth();
					layoutHeight_camera = doorStationViewPager.getHeight();
					
					if (commondefine.debug)
						Log.d("rtsp",
								"framelayout height: "
										+ doorStationViewPager.getHeight());
					if (commondefine.debug)
						Log.d("rtsp",
								"framelayout widtht: "
										+ doorStationViewPager.getWidth());
					ViewTreeObserver obs = doorStationViewPager
							.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}

			});

			mAdapter = new ImagePagerAdapter(m_context);
			doorStationViewPager.setAdapter(mAdapter);
			PageListener PageList = new PageListener();
			doorStationViewPager.setOnPageChangeListener(PageList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Profile mode 0 skips SIP entirely and only opens the door. Any other mode places an audio
	 * call to the door station's SIP id and then sets callingMode to 1. Any exception, including a
	 * missing checked profile, is printed and the call is not made.
	 */
	private static void call() {
		
		try {
		
			ProfileData mProfileData = commondefine.PROFILE_DB
					.getCheckedProfileData();
		

			if (mProfileData.mode != 0) {
				
				String number = doorstation.getSipId()
						+ "@" + mProfileData.sipServer;
										
				SipClient.makeCall(doorstation.getSipId(),NgnMediaType.Audio);
				SipClient.callingMode = 1;
				
			} else {
				openDoor();
			}
			
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
	}

	/**
	 * When messagesData is null, the title and detail fall back to m_currentTitle and m_detail.
	 * Back always returns to the message list and reloads it.
	 */
	private static void loadViewMessageDetail(MessagesData messagesData,
			boolean setBackButtonText) {
		try {
			View currentView = vf.getCurrentView();
			TextView title = (TextView) currentView.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			String titleString;
			if (messagesData != null)
				titleString = messagesData.Id;
			else
				titleString = m_currentTitle;
			title.setText(titleString);

			Button back = (Button) currentView.findViewById(R.id.id_back);
			if (setBackButtonText)
				back.setText("<");
			else
				back.setText("");

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					vf.setDisplayedChild(VIEW_MESSAGE);
					loadViewMessage();
				}
			});
			
			back.setTypeface(commondefine.tf);

			String detailString;
			if (messagesData != null)
				detailString = messagesData.name;
			else
				detailString = m_detail;
			TextView details = (TextView) currentView
					.findViewById(R.id.id_detail);
			details.setTypeface(commondefine.tf);
			details.setText(detailString);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void refreshLisViewDateControl() {
		try {
			configureDateControlData();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		dateControlAdapter.notifyDataSetChanged();

	}

	/**
	 * The adapter is cleared before refilling. A JSONException partway through leaves only the
	 * rows built so far, and refreshLisViewDateControl still notifies with that partial list.
	 * m_dataSourceDateControl must be set first.
	 */
	private static void configureDateControlData() throws JSONException {
		dateControlAdapter.clear();

		for (int i = 0; i < m_dataSourceDateControl.length(); i++) {
			DateControlData news = new DateControlData();

			JSONObject tempObject = m_dataSourceDateControl.getJSONObject(i);

			news.name = tempObject.getString("name");
			news.data = tempObject.getString("data");
			dateControlAdapter.add(news);
		}

	}

	/**
	 * Builds five name/data rows in a fixed order: days, day of week, months, years, calendar.
	 * Needs m_schEntry and m_context. On a JSONException, the rows added so far are kept.
	 */
	private static void setDataSourceDateControl() {

		m_dataSourceDateControl = new JSONArray();

		try {

			JSONObject dataObject = new JSONObject();
			dataObject.put("name", m_context.getResources().getString(
					R.string.days));

			dataObject.put("data", m_schEntry.getDaysAsString(m_context));

			m_dataSourceDateControl.put(dataObject);

			JSONObject dataObject2 = new JSONObject();
			dataObject2.put("name", m_context.getResources().getString(
					R.string.dayofweek));

			dataObject2.put(
					"data",
					ScheduleEntry.getWeekdaysAsString(
							m_schEntry.getWeekdaysAsString(m_context), m_context));

			m_dataSourceDateControl.put(dataObject2);
			
			JSONObject dataObject3 = new JSONObject();
			dataObject3.put("name", m_context.getResources().getString(
					R.string.months));

			dataObject3.put("data", m_schEntry.getMonthsAsString(m_context));

			m_dataSourceDateControl.put(dataObject3);
			
			JSONObject dataObject4 = new JSONObject();
			dataObject4.put("name", m_context.getResources().getString(
					R.string.years));

			dataObject4.put("data", m_schEntry.getYearsAsString(m_context));

			m_dataSourceDateControl.put(dataObject4);
			
			JSONObject dataObject5 = new JSONObject();
			dataObject5.put("name", m_context.getResources().getString(
					R.string.calendar));

			dataObject5.put("data", m_schEntry.getCalendarNameString(m_context));

			m_dataSourceDateControl.put(dataObject5);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * The list and its adapter are rebuilt on every call, so earlier rows are not carried over.
	 * m_context must be an Activity for the context menu to inflate.
	 */
	private static void loadViewMessage() {
		try {
			deleteValue = 3;
			View currentView = vf.getCurrentView();
			TextView title = (TextView) currentView.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);

			messageDataList = new ArrayList<MessagesData>();
			messageList = (ListView) currentView.findViewById(R.id.id_list);
			messagesAdapter = new MessagesAdapter(m_context, R.layout.message_list_item, messageDataList);
			messageList.setAdapter(messagesAdapter);
			
			messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					
					MessagesData messageData = messagesAdapter.getItem(position);
					

					vf.setDisplayedChild(VIEW_MESSAGEDETAIL);
					loadViewMessageDetail(messageData, true);
					
				}
				
			});

			messageList
			.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					Activity activity = (Activity) m_context;
					MenuInflater blowUp = activity.getMenuInflater();
					blowUp.inflate(R.menu.scheduler_menu, menu);

				}
			});
			
			m_msgProcessing = commondefine.JSONPARSER.getMessageProcessing();
			configureMessagesData();
			messagesAdapter.notifyDataSetChanged();

			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void refreshLisViewCalendar() {
		try {
			configureDateControlDataCalendar();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		calendarAdapter.notifyDataSetChanged();

	}

	private static void configureDateControlDataCalendar() throws JSONException {
		calendarAdapter.clear();

		for (int i = 0; i < m_dataSourceCalendar.length(); i++) {
			CalendarData news = new CalendarData();

			JSONObject tempObject = m_dataSourceCalendar.getJSONObject(i);

			news.flag = tempObject.getBoolean("flag");
			news.data = tempObject.getString("data");
			calendarAdapter.add(news);
		}

	}

	/**
	 * The option images are updated before the rows are built, so they show the entry's setting
	 * even if the calendar JSON fails to parse.
	 */
	private static void setDataSourceCalendar(ImageView executeImage,
			ImageView dontExcecuteImage) {

		try {
			m_dataSourceCalendar = new JSONArray();
			m_executeOnDaysInCal = m_schEntry.getExecuteOnDaysInCal();
			calendarAdapter.m_executeOnDaysInCal = m_executeOnDaysInCal;
			changeOptionImage(executeImage, dontExcecuteImage);

		
			JSONObject cals = commondefine.JSONPARSER.getCalendar();
			Iterator<String> iterator = cals.keys();
			while (iterator.hasNext()) {

				String key = iterator.next();
				JSONObject dataObject = new JSONObject();

				dataObject.put("data", cals.get(key));
				dataObject.put("id", key);
				// A row is flagged when its value equals the entry's calendar name. Equal names
				// under different keys are all flagged. Row order follows JSONObject key
				// iteration, which org.json does not define.
				if (cals.getString(key).equals(
						m_schEntry.getCalendarNode().name)) {
					dataObject.put("flag", true);
				} else {
					dataObject.put("flag", false);
				}

				m_dataSourceCalendar.put(dataObject);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exactly one of the two images shows as selected, following m_executeOnDaysInCal.
	 */
	private static void changeOptionImage(ImageView executeImage,
			ImageView dontExcecuteImage) {
		if (m_executeOnDaysInCal) {
			executeImage.setBackgroundResource(R.drawable.optionselected);
			dontExcecuteImage.setBackgroundResource(R.drawable.optiondeselected);
		} else {
			executeImage.setBackgroundResource(R.drawable.optiondeselected);
			dontExcecuteImage.setBackgroundResource(R.drawable.optionselected);
		}

	}

	private static void saveChangedDataCalendar() {

		try {

			int i = 0;
			for (i = 0; i < m_dataSourceCalendar.length(); i++) {
				JSONObject tempObject = m_dataSourceCalendar.getJSONObject(i);

				if (tempObject.getBoolean("flag") == false)
					break;

			}

			m_schEntry.setExecuteOnDaysInCal(m_executeOnDaysInCal);

			m_schEntry.getCalendarNode().name = null;
			m_schEntry.getCalendarNode().id = null;

			// The calendar node is cleared first and then set from the flagged rows, so the last
			// flagged row wins. If no row is flagged, both name and id stay null.
			for (i = 0; i < m_dataSourceCalendar.length(); i++) {
				JSONObject tempObject = m_dataSourceCalendar.getJSONObject(i);

				if (tempObject.getBoolean("flag") == true) {

					m_schEntry.getCalendarNode().name = tempObject
							.getString("data");
					m_schEntry.getCalendarNode().id = tempObject
							.getString("id");

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * landscape_currentOJId changes only when the object has an "i" key; otherwise the previous id
	 * stays. The requests below always use m_currentObjectIds.get(0).
	 */
	private static void loadViewTWLight(JSONObject recvmJSONObject, String type) {
		try {

			// Remember the object id from recvmJSONObject
			if (recvmJSONObject.has("i")) {
				landscape_currentOJId = recvmJSONObject.getString("i");

			}

			View currentView = vf.getCurrentView();

			ImageView mainview = (ImageView) currentView
					.findViewById(R.id.id_image_mainview);
			ImageView subview1 = (ImageView) currentView
					.findViewById(R.id.id_image_subview1);
			ImageView subview2 = (ImageView) currentView
					.findViewById(R.id.id_image_subview2);

			Resources res = currentView.getResources();
			Drawable thumb = res
					.getDrawable(R.drawable.red_scrubber_control);
			Drawable progress = res
					.getDrawable(R.drawable.red_scrubber_progress);

			twLightProgress = (TextView) currentView
					.findViewById(R.id.TVpercentage);
			twLightProgress.setTypeface(commondefine.tf);

			final SeekBar seekbar_slider = (SeekBar) currentView
					.findViewById(R.id.percent);

			seekbar_slider
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							twLightProgress.setText(String.valueOf(progress)
									+ "%");

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						// The change request is sent only when the drag ends, giving one request
						// per gesture. The percentage label above updates on every step.
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

							commondefine.JSONPARSER
									.sendChangeRequestWithString(
											0, "dim",
											m_currentObjectIds.get(0),
											String.valueOf(seekbar_slider
													.getProgress()));

						}
					});

			seekbar_slider.setThumb(thumb);
			seekbar_slider.setProgressDrawable(progress);

			// Fresh drawables are fetched so the two seek bars do not share one Drawable object,
			// since bounds and state belong to the view that draws it.
			res = currentView.getResources();
			thumb = res.getDrawable(R.drawable.red_scrubber_control); 
			progress = res.getDrawable(R.drawable.red_scrubber_progress); 

			final SeekBar seekBarCW = (SeekBar) currentView
					.findViewById(R.id.seekbarCW);

			seekBarCW
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

							commondefine.JSONPARSER
									.sendChangeRequestWithString(
											0, "w",
											m_currentObjectIds.get(0),
											String.valueOf(seekBarCW
													.getProgress()));

						}
					});

			seekBarCW.setThumb(thumb);
			seekBarCW.setProgressDrawable(progress);

			TextView title = (TextView) currentView
					.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);

			TextView titleW = (TextView) currentView.findViewById(R.id.TVW);
			titleW.setTypeface(commondefine.tf);

			TextView titleC = (TextView) currentView.findViewById(R.id.TVC);
			titleC.setTypeface(commondefine.tf);

			final ImageView switchPower = (ImageView) currentView
					.findViewById(R.id.id_image_switch1);

			switchPower.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					commondefine.JSONPARSER
							.sendPowerRequest(m_currentObjectIds.get(0));

				}
			});

			// The description is handed over last, so every view passed in already has its
			// listeners and drawables.
			Message msg = new Message();
			msg.obj = recvmJSONObject;
			TWLightActivity.recvDescriptionMessage(msg, mainview, subview1,
					subview2, switchPower, seekbar_slider, seekBarCW,
					type);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the checkbox rows for one date field: 0 day, 1 weekday, 2 month, 3 year. Each row
	 * holds "flag" and "data", and row i stands for value i + 1 (i + 2014 for years). With no
	 * stored values every row is checked, matching how saveChangedData stores all. Any other kind
	 * leaves the array empty.
	 */
	private static void setDataSourceDateDetail(int m_kind) {

		m_dataSourceDateDetail = new JSONArray();
		JSONObject object;
		List<Integer> returnId = null;
		switch (m_kind) {
		case 0: // day
			try {
				returnId = m_schEntry.getDays();
				if (returnId != null && returnId.size() > 0) {
					for (int i = 0; i < 31; i++) {
						object = new JSONObject();
						if (returnId.contains(i + 1))
							object.put("flag", true);
						else
							object.put("flag", false);

						object.put("data", getDayString(i + 1) + " day");

						m_dataSourceDateDetail.put(object);
					}
				} else {
					for (int i = 0; i < 31; i++) {
						object = new JSONObject();
						object.put("flag", true);
						object.put("data", getDayString(i + 1) + " day");
						m_dataSourceDateDetail.put(object);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 1: // weekday
			try {
				String weekDay = m_schEntry.getWeekdaysAsString(m_context);
				// Weekdays come back as a display string. A null string or "all" checks every row;
				// otherwise each row asks hasWeekday.
				if (weekDay == null || weekDay.equals("all")) {
					for (int i = 0; i < 7; i++) {
						object = new JSONObject();
						object.put("flag", true);
						object.put("data", getWeekDayString(i + 1));
						m_dataSourceDateDetail.put(object);
					}
				} else {
					for (int i = 0; i < 7; i++) {
						object = new JSONObject();
						if (m_schEntry.hasWeekday(i + 1))
							object.put("flag", true);
						else
							object.put("flag", false);
						object.put("data", getWeekDayString(i + 1));
						m_dataSourceDateDetail.put(object);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 2: // month
			try {
				returnId = m_schEntry.getMonths();
				if (returnId != null && returnId.size() > 0) {
					for (int i = 0; i < 12; i++) {
						object = new JSONObject();
						if (returnId.contains(i + 1))
							object.put("flag", true);
						else
							object.put("flag", false);
						object.put("data", getMonthString(i + 1));
						m_dataSourceDateDetail.put(object);
					}
				} else {
					for (int i = 0; i < 12; i++) {
						object = new JSONObject();
						object.put("flag", true);
						object.put("data", getMonthString(i + 1));
						m_dataSourceDateDetail.put(object);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 3: // year
			try {
				returnId = m_schEntry.getYears();
				if (returnId != null && returnId.size() > 0) {
					// 86 rows cover the years 2014 to 2099.
					for (int i = 0; i < 86; i++) {
						object = new JSONObject();
						if (returnId.contains(i + 2014))
							object.put("flag", true);
						else
							object.put("flag", false);
						object.put("data", String.format("%d", (i + 2014)));
						m_dataSourceDateDetail.put(object);
					}
				} else {
					for (int i = 0; i < 86; i++) {
						object = new JSONObject();
						object.put("flag", true);
						object.put("data", String.format("%d", (i + 2014)));
						m_dataSourceDateDetail.put(object);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * For 5 this returns "5.", which the day list extends to "5. day".
	 */
	public static String getDayString(int number) {
		return String.format("%d.", number);
	}

	/**
	 * 1 is Monday through 6 Saturday; any other value, including 0 and 7, yields Sunday.
	 */
	public static String getWeekDayString(int number) {
		String returnString = "";
		switch (number) {
		case 1:
			returnString = m_context.getResources().getString(R.string.monday);
			break;
		case 2:
			returnString = m_context.getResources().getString(R.string.tuesday);
			break;
		case 3:
			returnString = m_context.getResources().getString(
					R.string.wednesday);
			break;
		case 4:
			returnString = m_context.getResources()
					.getString(R.string.thursday);
			break;
		case 5:
			returnString = m_context.getResources().getString(R.string.friday);
			break;
		case 6:
			returnString = m_context.getResources().getString(R.string.saturday);
			break;
		default:
			returnString = m_context.getResources().getString(R.string.sunday);
			break;
		}
		return returnString;
	}

	/**
	 * Any value outside 1 to 11 yields December.
	 */
	private static String getMonthString(int number) {
		String monthString = "";
		switch (number) {
		case 1:
			monthString = m_context.getResources().getString(R.string.january);
			break;
		case 2:
			monthString = m_context.getResources().getString(R.string.february);
			break;
		case 3:
			monthString = m_context.getResources().getString(R.string.march);
			break;
		case 4:
			monthString = m_context.getResources().getString(R.string.april);
			break;
		case 5:
			monthString = m_context.getResources().getString(R.string.may);
			break;
		case 6:
			monthString = m_context.getResources().getString(R.string.june);
			break;
		case 7:
			monthString = m_context.getResources().getString(R.string.july);
			break;
		case 8:
			monthString = m_context.getResources().getString(R.string.august);
			break;
		case 9:
			monthString = m_context.getResources().getString(R.string.september);
			break;
		case 10:
			monthString = m_context.getResources().getString(R.string.october);
			break;
		case 11:
			monthString = m_context.getResources().getString(R.string.november);
			break;
		default:
			monthString = m_context.getResources().getString(R.string.december);
			break;
		}
		return monthString;
	}

	/**
	 * Writes the checked rows back into the schedule entry. The field is cleared first (null or
	 * 0). It is refilled only if some row is unchecked, so all checked and none checked both end
	 * up stored as cleared.
	 */
	private static void saveChangedData(int m_kind) {
		JSONObject object = null;
		boolean makeChange = false;
		try {
			// bei allen wird nichts geaendert
			for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
				object = m_dataSourceDateDetail.getJSONObject(i);
				if (!object.getBoolean("flag")) {
					makeChange = true;
					break;
				}
			}
			switch (m_kind) {
			case 0: // day
				m_schEntry.setDays(null);

				if (makeChange) {
					object = null;
					for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
						object = m_dataSourceDateDetail.getJSONObject(i);
						if (object.getBoolean("flag"))
							m_schEntry.addDay(i + 1);
					}
					// Narrowing the days of the month also sets weekdays to 127, the value marked
					// as all.
					m_schEntry.setWeekdays(127); // all
				}

				break;
			case 1: // weekday
				m_schEntry.setWeekdays(0);
				if (makeChange) {
					object = null;
					for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
						object = m_dataSourceDateDetail.getJSONObject(i);
						if (object.getBoolean("flag"))
							m_schEntry.addWeekday(i + 1);
					}

				}

				break;
			case 2: // month
				m_schEntry.setMonths(null);
				if (makeChange) {
					object = null;
					for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
						object = m_dataSourceDateDetail.getJSONObject(i);
						if (object.getBoolean("flag"))
							m_schEntry.addMonth(i + 1);
					}

				}

				break;
			case 3: // year
				m_schEntry.setYears(null);
				if (makeChange) {
					object = null;
					for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
						object = m_dataSourceDateDetail.getJSONObject(i);
						if (object.getBoolean("flag"))
							m_schEntry.addYear(i + 2014);
					}

				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A JSON error leaves the adapter partly filled, but it is still notified.
	 */
	private static void refreshLisViewDateDetail() {
		try {
			configureDateControlDataDateDetail();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dateDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the adapter contents with one DateDetailData per row, in row order.
	 */
	private static void configureDateControlDataDateDetail()
			throws JSONException {
		dateDetailAdapter.clear();
		for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
			DateDetailData data = new DateDetailData();
			JSONObject object = m_dataSourceDateDetail.getJSONObject(i);
			data.flag = object.getBoolean("flag");
			data.data = object.getString("data");
			dateDetailAdapter.add(data);
		}
	}

	private static void loadViewMultistateView(JSONObject object, String type) {
		try {
			// Keeps the previous object id when the object has no "i".
			if (object.has("i"))
				landscape_currentOJId = object.getString("i");

			View view = vf.getCurrentView();
			TextView titleView = (TextView) view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);

			ListView list = (ListView) view.findViewById(R.id.list);

			Message msg = new Message();

			if (commondefine.debug)
				Log.d("CLAct", "this is the object: " + object.toString());

			msg.obj = object;
			MultistateViewActivity.recvDescriptionMessage(msg, list, m_context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Binds the twelve keypad buttons. Each gets a label, a second label (only 0 has "+") and an
	 * index from 0 to 11, with * as 10 and # as 11.
	 */
	private static void loadKeyboard(View convertView) {
		if (commondefine.debug)
			Log.v("CLAct", "loadKeyboard");

		// hash('#'), asterisk('*'), 0,1,2,3,4,5,6,7,8,9
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num0), "0", "+",
				0, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num1), "1", "",
				1, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num2), "2", "",
				2, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num3), "3", "",
				3, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num4), "4", "",
				4, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num5), "5", "",
				5, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num6), "6", "",
				6, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num7), "7", "",
				7, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num8), "8", "",
				8, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num9), "9", "",
				9, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_numasterisk),
				"*", "", 10, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_numhash), "#",
				"", 11, null);
	}

	private static void startActivityVOIP() {
		if (commondefine.debug)
			Log.v("CLAct", "Start activity method");
		Intent intent;
		intent = new Intent(m_context, CallEstablishedActivity.class);
		// NEW_TASK lets the start succeed even when m_context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
	}

	/**
	 * Reads the number and display name from the first row of the picked contact. Any exception
	 * (null data, empty cursor, missing column) is caught and only printed.
	 */
	private void contactPicked(Intent data) {
		Cursor cursor = null;
		try {
			String phoneNo = null;
			String name = null;
			Uri uri = data.getData();

			cursor = getContentResolver().query(uri, null, null, null, null);
			try {
			cursor.moveToFirst();
			int phoneIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int nameIndex = cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

			phoneNo = cursor.getString(phoneIndex);
			name = cursor.getString(nameIndex);
			} finally {
				if (cursor != null)
					cursor.close();
			}

			voipDialerDial.setText(phoneNo);
			Toast.makeText(m_context, name + "\n" + phoneNo, Toast.LENGTH_SHORT)
					.show();
			// Puts the caret after the inserted number.
			voipDialerDial.setSelection(phoneNo.length());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Only request code RESULT_PICK_CONTACT is acted on; other codes are ignored.
			case RESULT_PICK_CONTACT:
				this.contactPicked(data);
				break;
			}
		} else {
			// Any result other than OK is logged as a failed contact pick, whatever the request
			// code.
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private static void loadViewMultistateCombo(JSONObject object, String type) {
		try {
			if (object.has("i"))
				landscape_currentOJId = object.getString("i");

			View view = vf.getCurrentView();
			Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

			TextView titleView = (TextView) view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);

			Message msg = new Message();
			msg.obj = object;
			// Passes the first current object id. With an empty id list get(0) throws, and the
			// catch below swallows it.
			MultistateComboActivity.recvDescriptionMessage(msg, spinner, type,
					m_context, m_currentObjectIds.get(0));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Teardown order matters. The running flag and queued handler messages (what 0) are cleared
	 * first, so nothing queued redraws afterwards. The bitmap is recycled and nulled, so a second
	 * call skips it. A live call is hung up before isInCall is reset, because that flag decides
	 * whether to hang up.
	 */
	private static void onStoppingDoorStation() {
		isRunningDoorStation = false;
		if (mHandler != null)
			mHandler.removeMessages(0);

		if (cameraImg != null && !cameraImg.isRecycled()) {
			cameraImg.recycle();
			cameraImg = null;
		}
		if (isInCall)
			SipClient.hangUpCall();
		firstCall = false;
		incomingCall = false;
		openDoor = false;
		isInCall = false;
		// The cast requires m_context to be a ContextWrapper, such as an Activity.
		ContextWrapper tmpWrapper = (ContextWrapper) m_context;
		try {

			// The receiver is nulled after unregistering, so repeated stops do not unregister
			// twice.
			if (mBroadCastRecv != null) {
				tmpWrapper.unregisterReceiver(mBroadCastRecv);
				mBroadCastRecv = null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The RTSP player is stopped only in camera mode 1.
		if (cameraMode == 1) {
			if (player != null)
				player.stop("end of doorstation");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// deleteValue tells which list the menu belongs to: 1 scenes, 2 schedulers, 3 messages.
		// Any other value goes to the default handling.
		switch (deleteValue) {
		case 1: // scene
			SceneManagerData data = sceneManagerAdapter.getItem(info.position);
			switch (item.getItemId()) {
			case R.id.delete:
				commondefine.JSONPARSER.sendChangeRequestWithString(0,
						"delscene", m_currentObjectIds.get(0), data.id);
				break;
			}
			return super.onContextItemSelected(item);
		case 2: // scheduler
			SchedulerData sData = schedulerAdapter.getItem(info.position);
			switch (item.getItemId()) {
			case R.id.delete:
				commondefine.JSONPARSER.sendChangeRequestWithString(0, "del",
						m_currentObjectIds.get(0), String.valueOf(sData.id));
				break;
			}
			return super.onContextItemSelected(item);

		case 3: // msg
			MessagesData messagesData = messagesAdapter.getItem(info.position);
			switch (item.getItemId()) {
			case R.id.delete:
				// delmsg is sent only when more than one object id is held; the local removal
				// below happens either way.
				if (m_currentObjectIds.size() > 1)
					commondefine.JSONPARSER.sendChangeRequestWithString(0,
							"delmsg", m_currentObjectIds.get(0), messagesData.Id);

				// Holds the severity of the deleted message, read before anything is removed. It
				// stays 0 if the read fails. The unconfirmed counter is lowered only when this is
				// at least 4.
				int startTime = 0;

				try {
					startTime = m_msgProcessing.m_dataSource.getJSONObject(info.position)
							.getInt("severity");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				messagesAdapter.remove(messagesData);
				messagesAdapter.notifyDataSetChanged();
				// The adapter and m_dataSource are trimmed at the same position so they stay
				// aligned. JSONArray.remove shifts later entries down.
				m_msgProcessing.m_dataSource.remove(info.position);

				TextView refView1 = (TextView) findViewById(R.id.id_image_unconfirmed);

				// An emptied list hides both the message image and the counter.
				if (m_msgProcessing.m_dataSource.length() == 0) {
					m_messageImage.setVisibility(View.GONE);
					refView1.setVisibility(View.GONE);
				} else {
					// Blank counter text is skipped, since Integer.parseInt throws on it.
					if (refView1.getText().toString().length() > 0) {
						if (startTime >= 4) {
							int counInt = Integer.parseInt(refView1.getText()
									.toString());

							refView1.setText(String.valueOf(counInt - 1));
						}

					}

				}

				// Hands the updated message state back to the parser's static field.
				JSonParser.m_msgProcessing = m_msgProcessing;
				break;
			}
			return super.onContextItemSelected(item);
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_back:
			m_backBtn.setTextColor(Color.GRAY);
			// Only modes 0 and 1 have cases here, so in mode 2 the back button greys its text and
			// does nothing else.
			switch (checkedProfiledata.mode){
			case 0:
				try {			
					isHomeCount=0;

					/* doubleback: step back two layers of the list structure instead of one */
					if (doubleback) {
						// The flag is cleared before walking, so the next back press climbs one
						// level again.
						doubleback = false;
						if(commondefine.debug){Log.d("CLAct","this is our currentObject: "+m_currentObject.toString());}
						m_currentObject = JSonParser
								.getDeepStructure(m_currentObject, false);

						m_currentObject = JSonParser
								.getDeepStructure(m_currentObject, false);
					} else {
						m_currentObject = JSonParser
								.getDeepStructure(m_currentObject, false);
					}
					try{
						if(atHome == true){

						}
					}catch(Exception e){
						e.printStackTrace();
					}
					try {
						JSONObject obj =JSonParser.getFirstObjectForStructur();
						// This is a reference comparison, so home is detected only when the back
						// step returns the very object that getFirstObjectForStructur returns; an
						// equal copy would not count.
						if(obj== m_currentObject){
							setting_image.setVisibility(View.VISIBLE);
							m_homeBtn.setVisibility(View.GONE);
							atHome = true;
							isHomeCount++;
							if(commondefine.debug){Log.d("CLAct", "set title color to green");}

							m_title.setTextColor(Color.GREEN);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
				break;
			case 1:
				try {			
					/* doubleback: step back two layers of the list structure instead of one */
					if (doubleback) {
						doubleback = false;
						m_currentObject = JSonParser
								.getDeepStructure(m_currentObject, false);

						m_currentObject = JSonParser
								.getDeepStructure(m_currentObject, false);
					} else {
						m_currentObject = JSonParser
								.getDeepStructure(m_currentObject, false);
					}
					// In mode 1 the home check and the isHomeCount reset run only while away from
					// home; mode 0 resets isHomeCount on every back press.
					if (atHome != true) {
						isHomeCount=0;

						try {
							JSONObject obj =JSonParser.getFirstObjectForStructur();
							if(obj== m_currentObject){
								setting_image.setVisibility(View.VISIBLE);
								m_homeBtn.setVisibility(View.GONE);
								atHome = true;
								isHomeCount++;
								if(commondefine.debug){Log.d("CLAct", "set title color to green");}
								m_title.setTextColor(Color.GREEN);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		case R.id.id_image_message:
			// When getOrientation() returns 1, messages open in their own activity. Otherwise they
			// are shown inside the flipper at VIEW_MESSAGE.
			if(getOrientation() == 1){
				Intent openMessage = new Intent(ControlsListActivity.this,MessageActivity.class);
				openMessage.putExtra("back", m_title.getText().toString());
				openMessage.putExtra("curId", commondefine.JSONPARSER.getVisuID());
				ControlsListActivity.this.startActivity(openMessage);
			}else{
				vf.setDisplayedChild(VIEW_MESSAGE);
				m_Handler.sendEmptyMessage(22);
			}

			break;
		case R.id.id_image_sipbtn:		
			try {
				currentView = VIEW_SUBVIEW;
				// The parser is reset to home and switchToSip is set before restarting, so the new
				// onCreate sees the flag, shows the home button and, in mode 1, opens the SIP
				// screen.
				JSonParser.setToHome();
				commondefine.switchToSip = true;
				startActivity(new Intent(ControlsListActivity.this, ControlsListActivity.class));	
				if(commondefine.debug){Log.v("CLAct", "go to sip");}
				ControlsListActivity.this.finish();
			} catch (Exception e) {
			}
			break;
		case R.id.id_image_homebtn:
			currentView = VIEW_SUBVIEW;
			d_homeBtn.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			if(commondefine.debug){Log.d("CLAct", "set title color to green");}
			m_title.setTextColor(Color.GREEN);
			try {
				// Coming back from the SIP screen restarts the activity with switchToSip false.
				// Parser ids are reset to "all" and history is cleared, and because the new
				// activity starts only after this click returns, it starts with that reset state.
				if(commondefine.switchToSip){
					atHome = true;
					commondefine.switchToSip = false;
					startActivity(new Intent(ControlsListActivity.this, ControlsListActivity.class));
					JSonParser.m_currentObjectIds.clear();
					JSonParser.m_currentObjectIds.add("all");
					m_currentObject = null;
					JSonParser.history.clear();
					ControlsListActivity.this.finish();
				}else{
					atHome = true;
					m_currentObject=null;
					JSONObject firstObject = JSonParser.getFirstObjectForStructur();
					JSonParser.getDeepStructure(firstObject, true);
					JSonParser.setToHome();
					isHomeCount++;
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
			setting_image.setVisibility(View.VISIBLE);
			m_homeBtn.setVisibility(View.GONE);
			break;
		case R.id.id_image_setting:	
			setting_image.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			d_setting_image.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			currentView = VIEW_SUBVIEW;
			switch (checkedProfiledata.mode){
			case 0:

				startActivity(new Intent(ControlsListActivity.this,
						AccountSelectActivity.class));
				// Each mode messages only the handlers of the clients onCreate started for it: the
				// parser in modes 0 and 1, SipClient in modes 1 and 2.
				JSonParser.m_Handler.sendEmptyMessage(9);
				if(commondefine.debug){Log.v("Logout", "Logout, stop all Threads");}
				ControlsListActivity.this.finish();
				break;
			case 1:
				try {			
					startActivity(new Intent(ControlsListActivity.this,
							AccountSelectActivity.class));
					JSonParser.m_Handler.sendEmptyMessage(9);
					SipClient.m_Handler.sendEmptyMessage(17);
					commondefine.switchToSip = false;				
					if(commondefine.debug){Log.v("Logout", "Logout, stop all Threads");}
					ControlsListActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 2:
				startActivity(new Intent(m_context,
						AccountSelectActivity.class));
				SipClient.m_Handler
				.sendEmptyMessage(17);
				ControlsListActivity.this.finish();
				break;

			}
			break;
		}

	}

	public static void handleSipEvent(Intent intent) {
		// Used to handle events of the sip stack
		try {
			// A null call only logs here. getState below then throws, the catch swallows it, and
			// the event is dropped.
			if (SipAudioCallSingleton.getInstance() == null && commondefine.debug) {Log.v("CLAct","upsi avSession ==  null");}
			if(commondefine.debug){Log.v("CLAct", "handleSipEvent");}
			// Each call state is only forwarded to m_Handler as a message, and no view is touched
			// in this method.
			switch (SipAudioCallSingleton.getInstance().getState()) {

			case INCOMING:
				if(commondefine.debug){Log.v("CLAct", "Incoming hanldeSipEvent");}

				m_Handler.sendEmptyMessage(10);

				break;

			case INCALL:
				Activity mca =  (Activity) m_context;
				if(commondefine.debug){Log.v("CLAct", "inCall handleSipEvent");}
				Message msg = new Message(); 
				msg.what = 11;
				m_Handler.sendMessage(msg);
				break;
			case TERMINATED:
				Activity ma =  (Activity) m_context;
				if(commondefine.debug){Log.v("CLAct", "terminated hanldeSipEvent");}
				m_Handler.sendEmptyMessage(12);

				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.controlslayout);
		m_context = this;
		JSonParser.history.clear();
		updatesSaved = true;
		vf=(ViewFlipper) findViewById(R.id.vf);		
		m_progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		m_progressBar.setVisibility(View.GONE);

		Log.d("CLAct", "openActivity");


		// -1 means the intent named no profile, so the checked profile is taken from the database.
		// Any other id is written as the checked profile first.
		final int id = getIntent().getIntExtra("id", -1);

		commondefine.tf = Typeface.createFromAsset(getAssets(),commondefine.font);
		commondefine.APPDATA_DB = new DBAppDataHelper(this);

		License.setKey("YOUR-LICENSE-KEY");
		cla = this;

		GeneralMethods.setScreenOrientation(this);

		setting_image = (ImageView) findViewById(R.id.id_image_setting);
		setting_image.setOnClickListener(this);		

		m_messageImage= (ImageView) findViewById(R.id.id_image_message);
		m_messageImage.setOnClickListener(this);
		m_messageImage.setVisibility(View.GONE);
		m_unconfirmedText = (TextView) findViewById(R.id.id_image_unconfirmed);
		m_unconfirmedText.setVisibility(View.GONE);

		m_homeBtn = (ImageView) findViewById(R.id.id_image_homebtn);
		m_homeBtn.setOnClickListener(this);
		if(!commondefine.switchToSip){
			m_homeBtn.setVisibility(View.GONE);
		}else{
			m_homeBtn.setVisibility(View.VISIBLE);
		}

		m_sipBtn = (ImageView) findViewById(R.id.id_image_sipbtn);
		m_sipBtn.setOnClickListener(this);
		m_sipBtn.setVisibility(View.GONE);

		m_title = (TextView) findViewById(R.id.id_title);
		m_title.setTypeface(commondefine.tf);

		m_backBtn = (Button) findViewById(R.id.id_back);
		m_backBtn.setOnClickListener(this);
		m_backBtn.setText("");
		m_backBtn.setTypeface(commondefine.tf);
		d_homeBtn = findViewById(R.id.id_image_homebtn).getBackground();
		d_setting_image = findViewById(R.id.id_image_setting).getBackground();

		// This clears any grey filter the settings click left on this background, so the icon
		// shows normally again.
		d_setting_image.setColorFilter(null);

		ArrayList<ControlsData> data_list = new ArrayList<ControlsData>();
		m_adapter = new ControlsAdapter(this, R.layout.controls_list_item,
				data_list);
		m_list = (ListView) findViewById(R.id.id_list);
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(this);
		Log.i("database","ControlsList1");
		// The helpers must exist before the profile lookup below reads PROFILE_DB.
		commondefine.PROFILE_DB= new DBProfileHelper(this);	
		commondefine.DTMF_DB = new DBDoorDTMFHelper(this);
		commondefine.CAMERA_DB = new DBDoorCameraHelper(this);
		commondefine.DOORSTATION_DB= new DBDoorStationHelper(this);
		commondefine.PHONEBOOK_DB = new DBPhonebookHelper(this);
		calledChartsAlready = false;

		DoorstationController.initDoorstations();	
		if(id == -1){
			checkedProfiledata = commondefine.PROFILE_DB.getCheckedProfileData();
		}else{
			checkedProfiledata =commondefine.PROFILE_DB.overwriteCheckProfile(id);
		}	

		// With no checked profile there is nothing to log in to, so the user is sent to account
		// selection.
		if(checkedProfiledata != null){
			switch (checkedProfiledata.mode){
			case 0:
				setting_image.setVisibility(View.VISIBLE);
				m_sipBtn.setVisibility(View.GONE);
				if(commondefine.debug){Log.v("login", "perfomLogin at ControlsListActivity for Control");}
				JSonParser.performLogin(checkedProfiledata.serverIP, checkedProfiledata.port,checkedProfiledata.loginName, checkedProfiledata.password);			
				if(commondefine.debug){Log.v("login", "checkedProfile");}
				m_title.setText(checkedProfiledata.title);
				atHome = true;

				m_backBtn.setText("");
				break;
			case 1:
				if(commondefine.switchToSip){
					useSipScreen();
				}else{
					JSonParser.performLogin(checkedProfiledata.serverIP, checkedProfiledata.port,checkedProfiledata.loginName, checkedProfiledata.password);
					setting_image.setVisibility(View.VISIBLE);
					m_sipBtn.setVisibility(View.VISIBLE);
					if(commondefine.debug){Log.v("login", "checkedProfile");}
					m_title.setText(checkedProfiledata.title);
					atHome = true;
					
					m_backBtn.setText("");
					m_Handler.sendEmptyMessage(19);
				}
				break;
			case 2:
				// Mode 2 always forces the SIP screen, so switchToSip is set for the home button
				// and the later click handlers.
				commondefine.switchToSip = true;	
				m_Handler.sendEmptyMessage(19);
				useSipScreen();
				break;
			}

		}else{
			finish();
			startActivity(new Intent(ControlsListActivity.this,
					AccountSelectActivity.class));
		}
				
	}

	private static void answer(){
		try {
			SipClient.acceptCall(SipAudioCallSingleton.getInstance());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This uses the first current object id. An empty list throws, and openDoor's catch swallows
	 * that.
	 */
	private static void sendOpenDoorWithoutDTMF(){		
		commondefine.JSONPARSER.sendSwitchRequest(m_currentObjectIds.get(0),"open");		
	}

	private static void sendOpenDoorWithDTFM(){
		try {
			if(commondefine.debug){Log.v("CLAct", "use dtmf");}
			openDoor = false;
			mInfo.setText(m_context.getString(R.string.openingdoor));
			String opendoor = doorstation.getDtmf();
			if(commondefine.debug){Log.v("CLAct", "open Door with: "+opendoor);}
			// Each character becomes its dial-pad tone, so "4*" becomes {4, 10}: * is 10, # is 11
			// and other characters -1. The digits are framed by tone 11 before and tone 10 after,
			// so "42" sends 11, 4, 2, 10.
			int dtmf[] = new int[opendoor.length()];

			for(int i=0;i<opendoor.length();i++){			
				dtmf[i]="0123456789*#".indexOf(opendoor.charAt(i));				
			}		
			SipAudioCallSingleton.getInstance().sendDTMF(11);
			for(int tmp :dtmf){
				if(commondefine.debug){Log.v("CLAct", "Sending dtmf: "+tmp);}
				SipAudioCallSingleton.getInstance().sendDTMF(tmp);
			}
			SipAudioCallSingleton.getInstance().sendDTMF(10);

			// This blocks the calling thread for one second after the last tone, before the call
			// is ended or kept.
			Thread.sleep(1000);

			// If the user was not talking, the call existed only to open the door and is hung up.
			// Otherwise it stays up with the in-call buttons shown.
			if(!talking){
				SipClient.hangUpCall();

				mInfo.setText(m_context.getString(R.string.readyforcalls));
				isInCall = false;
				callEnded();
			}else{

				callEstablished();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the in-call button set: hang-up and speaker are shown and talk is hidden.
	 */
	private static void callEstablished(){
		mInfo.setText(m_context.getString(R.string.connectionestablished));
		mHangUp.setVisibility(View.VISIBLE);
		mTalk.setVisibility(View.GONE);
		mSpeaker.setVisibility(View.VISIBLE);
	}

	private static void openDoor(){
		try {
			ProfileData mProfileData = commondefine.PROFILE_DB
					.getCheckedProfileData();
			// The mode is read fresh from the profile database rather than from
			// checkedProfiledata. Mode 0 sends a switch request, modes 1 and 2 send DTMF, and any
			// other value sends nothing.
			switch (mProfileData.mode){
			case 0:
				if(commondefine.debug){Log.v("CLAct", "send normal open door");}
				sendOpenDoorWithoutDTMF();
				break;
			case 1:
				if(commondefine.debug){Log.v("CLAct", "send normal open door both");}
				sendOpenDoorWithDTFM();
				break;
			case 2:
				if(commondefine.debug){Log.v("CLAct", "send normal open door sip");}
				sendOpenDoorWithDTFM();
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void stopStream(){	
		switch(cameraMode){
		case 0://httpstream
			// The running flag is cleared and the thread pauses 100 ms before closeStream, so code
			// checking the flag can see it before the stream closes.
			isRunningDoorStation = false;
			t = null;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(stream != null){
				try{
					stream.closeStream();
					stream = null;
				}catch(Exception e){
					e.printStackTrace();
				}			
			}

			m_cameraview = null;

			if (mHandler != null){
				mHandler.removeMessages(0);
			}
			m_cameraview = null;

			cameraImg = null;	
			// A surface must be stored for mCurrentPosition in both stream modes, because get
			// returns null otherwise and this method catches nothing.
			m_rtspCameraViewArray.get(mCurrentPosition).setVisibility(View.GONE);	

			break;
		case 1://rtspstream

			// The player is dropped after stop, so the next refreshScreenRtsp always starts with a
			// new one.
			if(player != null){
				player.stop("stream stop");
				player = null;
			}
			m_rtspCameraViewArray.get(mCurrentPosition).setVisibility(View.GONE);	

			break;

		}
	}

	private static void refreshScreenHttp(String url){
		// The HTTP path hides the progress bar at once, while the RTSP path below shows it.
		cameraProgressBar.setVisibility(View.GONE);
		new GettingStreamTask().execute(url);			
	}

	private static void refreshScreenRtsp(final String url){
		player = new RtspPlayer();
		player.setListener(new RtspPlayerListener());

		cameraProgressBar.setVisibility(View.VISIBLE);
		// play runs on its own thread named after the URL, so the caller is not blocked. player
		// and mCurrentPosition are read only when run starts, so changing them first changes what
		// is played.
		new Thread(
				new Runnable(){
					@Override
					public void run(){
						player.play(url,(IVideo) rtspStreams.get(mCurrentPosition));
					}
				},"RtspPlayer-"+url
				).start(); 		

	}

	/**
	 * This returns the controls to idle: only the talk button is visible, and incomingCall and
	 * talking are both false.
	 */
	private static void callEnded(){
		isInCall = false;
		mInfo.setText(m_context.getString(R.string.readyforcalls));
		mHangUp.setVisibility(View.GONE);
		mSpeaker.setVisibility(View.GONE);
		mTalk.setVisibility(View.VISIBLE);
		if(incomingCall){
			incomingCall = false;
		}
		talking = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		{
			try {
				Log.i("database", "ControlsList2");
				view.setSelected(true);
				mselectedList = position;
				// In orientation 1 the click always navigates. Otherwise unsaved edits are checked
				// first.
				if (getOrientation() == 1) {
					ProfileData checkedProfiledata = commondefine.PROFILE_DB
							.getCheckedProfileData();
					if (commondefine.debug)
						Log.d("CLAct", "set title color to black");
					m_title.setTextColor(0xff000000);
					m_currentObject = m_dataSource.getJSONObject(position);
					JSonParser.getDeepStructure(m_currentObject, true);
					atHome = false;
					if (checkedProfiledata.mode == 2) {
						m_homeBtn.setVisibility(View.GONE);
					} else
						m_homeBtn.setVisibility(View.VISIBLE);

					if (!commondefine.switchToSip) {
						setting_image.setVisibility(View.GONE);
					} else
						setting_image.setVisibility(View.VISIBLE);
				} else {
					if (!updatesSaved) {

						// "uups" has no listener, so it only closes the dialog and leaves the
						// current level and updatesSaved unchanged.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								m_context);
						builder.setMessage(getResources().getString(
								R.string.notsaved));
						builder.setPositiveButton(getResources().getString(
								R.string.uups), null);
						builder.setNeutralButton(
								getResources().getString(
										R.string.continuewosaving),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// Runs later on dialog click, so the checked profile and
										// the row at position are read again at that time.
										ProfileData checkedProfiledata = commondefine.PROFILE_DB
												.getCheckedProfileData();
										try {
											m_currentObject = m_dataSource
													.getJSONObject(position);
										} catch (JSONException e) {

											e.printStackTrace();
										}
										JSonParser.getDeepStructure(
												m_currentObject, true);
										atHome = false;
										if (checkedProfiledata.mode == 2)
											m_homeBtn.setVisibility(View.GONE);
										else
											m_homeBtn
													.setVisibility(View.VISIBLE);

										if (!commondefine.switchToSip)
											setting_image
													.setVisibility(View.GONE);
										else
											setting_image
													.setVisibility(View.VISIBLE);

										// The edits are dropped, so the next click navigates
										// without asking.
										updatesSaved = true;

									}
								});
						builder.show();
					} else {

						ProfileData checkedProfiledata = commondefine.PROFILE_DB
								.getCheckedProfileData();

						m_currentObject = m_dataSource.getJSONObject(position);
						JSonParser.getDeepStructure(m_currentObject, true);
						atHome = false;

						if (commondefine.debug)
							Log.d("CLAct", "set title color to black");
						m_title.setTextColor(0xff000000);

						if (checkedProfiledata.mode == 2)
							m_homeBtn.setVisibility(View.GONE);
						else
							m_homeBtn.setVisibility(View.VISIBLE);

						if (!commondefine.switchToSip)
							setting_image.setVisibility(View.GONE);
						else
							setting_image.setVisibility(View.VISIBLE);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressLint("SimpleDateFormat")
	private static void configureMessagesData() {
		try {
			messagesAdapter.clear();
			for (int i = 0; i < m_msgProcessing.m_dataSource.length(); i++) {
				MessagesData data = new MessagesData();

				JSONObject object = m_msgProcessing.m_dataSource
						.getJSONObject(i);

				// ts is epoch milliseconds, parsed as a double and truncated. For example
				// "1500000000000.7" becomes 1500000000000 ms, formatted in the device's default
				// time zone.
				if (object.has("ts")) {
					double ts = Double.parseDouble(object.getString("ts"));
					Calendar calendar = Calendar.getInstance();
					TimeZone tz = TimeZone.getDefault();
					calendar.add(Calendar.MILLISECOND,
							tz.getOffset(calendar.getTimeInMillis()));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date messageDate = new Date((long) ts);
					data.date = sdf.format(messageDate);
				}
				data.bNeedack = false;
				// Only the exact value 1 sets bNeedack; a missing key or any other number leaves
				// it false.
				if (object.has("needack") && object.optInt("needack") == 1) {
					data.bNeedack = true;
				}

				if (object.has("#"))
					data.name = object.getString("#");

				if (object.has("severity")) {
					int type = object.optInt("severity");
					// 1 to 4 map to rising icons, and any other number maps to fatal. A missing
					// severity leaves accessoryType at its default.
					switch (type) {
					case 1:
						data.accessoryType = R.drawable.info;
						break;
					case 2:
						data.accessoryType = R.drawable.warning;
						break;
					case 3:
						data.accessoryType = R.drawable.error;
						break;
					case 4:
						data.accessoryType = R.drawable.alarm;
						break;
					default:
						data.accessoryType = R.drawable.fatal;
					}
				}
				if (object.has("id"))
					data.Id = object.getString("id");
				messagesAdapter.add(data);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		if (commondefine.debug) {
			Log.v("login", "onResume");
		}
		super.onResume();

		// GettingStreamTask.onPreExecute uses this activity as the context for its progress
		// dialog.
		commondefine.CURRENT_ACTIVITY = this;

		Log.i("database", "ControlsList3");
		ProfileData checkedProfiledata = commondefine.PROFILE_DB
				.getCheckedProfileData();
		if (checkedProfiledata == null) {
			Log.i("database", "ControlsList4");

		}

		commondefine.PROFILE_DB.getCheckedProfileData();

		if (commondefine.switchToSip) {
			useSipScreen();
		} else {
			// One level is dropped only when the data source exists and is empty; null or
			// non-empty sources are left as they are.
			if (m_dataSource != null && m_dataSource.length() <= 0)
			{
				m_currentObject = JSonParser.getDeepStructure(m_currentObject,
						false);
			} else {
				if (commondefine.debug) {
					Log.v("login", "m_dataSource is bad!");
				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		if (commondefine.debug) {
			Log.d("starting", "checkprofile: "
					+ checkedProfiledata.mode);
		}
		switch (checkedProfiledata.mode) {
		case 0:
			isHomeCount = 0;
			// doubleback steps up two levels in one press and is cleared so the next press steps
			// up one.
			if (doubleback) {
				doubleback = false;
				m_currentObject = JSonParser.getDeepStructure(m_currentObject,
						false);
				m_currentObject = JSonParser.getDeepStructure(m_currentObject,
						false);
			} else {
				try {
					m_currentObject = JSonParser.getDeepStructure(
							m_currentObject, false);
				} catch (NullPointerException e2) {
					e2.printStackTrace();
				}
			}
			try {
				// atHome is checked before the root comparison below. The press that reaches the
				// root only marks it as home, and the following press finishes.
				if (atHome)
					finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONObject obj;
			try {
				obj = JSonParser.getFirstObjectForStructur();
				// This compares references, so it matches only when getDeepStructure returned the
				// same root object instance.
				if (obj == m_currentObject) {
					setting_image.setVisibility(View.VISIBLE);
					m_homeBtn.setVisibility(View.GONE);
					atHome = true;
					isHomeCount++;
					if (commondefine.debug)
						Log.d("CLAct", "set title color to green");

					m_title.setTextColor(0xff00ff00);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				if (doubleback) {
					doubleback = false;
					m_currentObject = JSonParser.getDeepStructure(
							m_currentObject, false);
					m_currentObject = JSonParser.getDeepStructure(
							m_currentObject, false);
				} else {
					m_currentObject = JSonParser.getDeepStructure(
							m_currentObject, false);
				}

				if (atHome)
					finish();
				else {
					// Unlike mode 0, the counter is reset only when the screen is not finishing.
					isHomeCount = 0;
					JSONObject obj1;
					try {
						obj1 = JSonParser.getFirstObjectForStructur();
						if (obj1 == m_currentObject) {
							setting_image.setVisibility(View.VISIBLE);
							m_homeBtn.setVisibility(View.GONE);
							atHome = true;
							isHomeCount++;
							if (commondefine.debug)
								Log.d("CLAct", "set title color to green");

							m_title.setTextColor(0xff00ff00);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Modes 2 and any unknown mode close the screen on a single back press.
		case 2:
			finish();
			break;
		default:
			finish();
			break;
		}

	}

	/**
	 * Needs m_context to be set. It matches by fully qualified class name against every running
	 * service.
	 */
	public static boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) m_context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (SipService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static class ImagePagerAdapter extends PagerAdapter {
		LayoutInflater inflater;

		public ImagePagerAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// There is one page per door station URL, so doorstation must be set before the pager
			// is attached.
			return doorstation.getUrls().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (commondefine.debug)
				Log.v("CLAct", "we are here: " + position);
			View itemView = inflater.inflate(R.layout.doorstationcameraslayout,
					container, false);
			if (commondefine.debug)
				Log.v("CLAct", "after inflater");

			ImageView m_camera = (ImageView) itemView
					.findViewById(R.id.cameras);
			// rtspStuff
			SurfaceView m_surfaceView = (SurfaceView) itemView
					.findViewById(R.id.svPlayer);
			// Views are cached by page position and are not removed in destroyItem, so a
			// re-instantiated page overwrites its entry.
			m_httpCameraViewArray.put(position, m_camera);
			m_rtspCameraViewArray.put(position, m_surfaceView);
			// here we decide if http or rtsp
			String currentUrl = doorstation.getUrls().get(position);
			if (currentUrl.startsWith("rtsp")) {
				if (commondefine.debug)
					Log.v("CLAct", "do rtsp stuff");
				RtspMediaStream m_rtspstream = new RtspMediaStream();
				rtspStreams.put(position, m_rtspstream);
			}

			ImageView camView = (ImageView) itemView.findViewById(R.id.cameras);
			TextView m_cameraname = (TextView) itemView.findViewById(R.id.icameraname);
			// adding the custom Font
			m_cameraname.setTypeface(commondefine.tf);
			m_cameranameArray.put(position, m_cameraname);

			mTestArray.put(position, position);
			mLeftArray.put(position,
					(ImageView) itemView.findViewById(R.id.imageleft));
			mRightArray.put(position,
					(ImageView) itemView.findViewById(R.id.imageright));

			// This one-time setup reads index 0 from the maps, so it relies on page 0 being the
			// first page instantiated. firstCall is never reset here.
			if (!firstCall) {
				// With a single URL there is no page to the right.
				if (doorstation.getUrls().size() == 1)
					mRightArray.get(0).setVisibility(View.GONE);
				mCurrentPosition = 0;
				mLeftArray.get(0).setVisibility(View.GONE);
				m_cameraname.setText(doorstation.getNames().get(0));
				if (doorstation.getUrls().get(0).startsWith("http")) {
					// http
					cameraMode = 0;

					camView.setVisibility(View.VISIBLE);
					m_rtspCameraViewArray.get(position).setVisibility(
							View.GONE);
					refreshScreenHttp(doorstation.getUrls().get(0));
					m_cameraview = camView;
				} else if (doorstation.getUrls().get(0).startsWith("rtsp")) {
					// rtsp
					cameraMode = 1;
					camView.setVisibility(View.GONE);
					m_rtspCameraViewArray.get(position).setVisibility(
							View.VISIBLE);
					// This replaces the stream stored above for this position and registers it for
					// surface callbacks.
					rtspStreams.put(position, new RtspMediaStream());
					m_rtspCameraViewArray.get(position).getHolder()
							.addCallback((SurfaceHolder.Callback) rtspStreams.get(position));
					refreshScreenRtsp(doorstation.getUrls().get(0));
				}
				firstCall = true;
			}
			if (commondefine.debug) {
				Log.v("CLAct", "cameraNameSize: " + m_cameranameArray.size()
						+ " cameraViewSize: " + m_httpCameraViewArray.size());
				Log.v("CLAct", "testArray: " + mTestArray.toString());
			}
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The root of doorstationcameraslayout must be a LinearLayout, or this cast fails.
			container.removeView((LinearLayout) object);
		}
	}

	private static class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if (commondefine.debug)
				Log.v("CLAct", "mUrls size: " + doorstation.getUrls().size());
			// pagesToEnd counts pages from position to the end. With 3 URLs, position 1 gives 2 (both
			// arrows shown) and position 2 gives 1 (right arrow hidden).
			int pagesToEnd = doorstation.getUrls().size() - position;
			if (commondefine.debug)
				Log.v("CLAct", "minus position: " + pagesToEnd);

			if (position == 0) {
				mLeftArray.get(position).setVisibility(View.GONE);
				mRightArray.get(position).setVisibility(View.VISIBLE);
			} else if (pagesToEnd > 1) {
				mLeftArray.get(position).setVisibility(View.VISIBLE);
				mRightArray.get(position).setVisibility(View.VISIBLE);
			} else if (pagesToEnd == 1) {
				mLeftArray.get(position).setVisibility(View.VISIBLE);
				mRightArray.get(position).setVisibility(View.GONE);
			}
			mCurrentPosition = position;
			Log.i("CLAct", "onpage selected " + position);
			// The previous stream is stopped before the new page starts its own.
			stopStream();
			m_cameranameArray.get(position).setText(
					doorstation.getNames().get(position));
			if (commondefine.debug)
				Log.v("CLAct", "viewArrayhttp: "
						+ m_httpCameraViewArray.get(position));
			if (commondefine.debug)
				Log.v("CLAct", "viewArrayrtsp: "
						+ m_rtspCameraViewArray.get(position));

			if (doorstation.getUrls().get(position).startsWith("http")) {
				// http
				cameraMode = 0;
				m_cameraview = m_httpCameraViewArray.get(position);
				m_cameraview.setVisibility(View.VISIBLE);
				m_rtspCameraViewArray.get(position).setVisibility(View.GONE);
				if (commondefine.debug)
					Log.v("CLAct", "URL: " + doorstation.getUrls().get(position));
				refreshScreenHttp(doorstation.getUrls().get(position));
			} else if (doorstation.getUrls().get(position).startsWith("rtsp")) {
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			}
		}
	}

	public static class GettingStreamTask extends
			AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... urls) {
			if (commondefine.debug)
				Log.v("CLAct", "do doInBackground");
			// On a worker thread; the result is published through the static stream field instead
			// of the return value.
			stream = MultipartJpegInputStream.read(urls[0]);

			// Do not continue if the task has already been cancelled
			if (isCancelled()) {
				if (commondefine.debug)
					Log.v("CLAct", "doInBackground is Cancelled");
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (commondefine.debug)
				Log.v("CLAct", "DoorstationActivity.onPostExecute");
			// onPostExecute runs for either result, so the reader thread is started even when
			// stream is null. It loops until isRunningDoorStation is cleared.
			isRunningDoorStation = true;
			t = new Thread(new Runnable() {
				public void run() {
					while (isRunningDoorStation) {
						try {
							if (stream != null)
								cameraImg = stream.readMultipartJpegFrame();
							else
								Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
							try {
								Thread.sleep(100);
							} catch (InterruptedException ie) {
								break;
							}
						}
					}
				}
			});
			t.start();

			// Runs on the main thread because view updates are only allowed there. It shows the
			// latest frame about every 100 ms.
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0 && m_cameraview != null) {
						if (cameraImg != null) {
							try {
								m_cameraview.setImageBitmap(cameraImg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// It reschedules only while m_cameraview is non-null, so clearing
						// m_cameraview ends the refresh loop.
						mHandler.sendEmptyMessageDelayed(0, 100);
					}
				}
			};
			mHandler.sendEmptyMessageDelayed(0, 100);
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
			// No loading dialog is shown during an incoming call. Failures creating it are logged
			// and the task continues.
			if (!incomingCall) {

				try {
					if (commondefine.debug)
						Log.v("CLAct", "onPreExecute");
					progDlg = new ProgressDialog(
							commondefine.CURRENT_ACTIVITY);
					progDlg.setMessage("Loading...");
					progDlg.setCanceledOnTouchOutside(false);
					// Back can dismiss the dialog, but touching outside it cannot.
					progDlg.setCancelable(true);
					progDlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
