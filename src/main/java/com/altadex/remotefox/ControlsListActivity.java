package com.altadex.remotefox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.ControlsData;
import com.altadex.common.ControlsList;
import com.altadex.common.Doorstation;
import com.altadex.common.MessageProcessing;
import com.altadex.common.MessagesData;
import com.altadex.common.SceneModifyData;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.TimeDurationData;
import com.altadex.common.commondefine;
import com.altadex.common.databases.ProfileData;
import com.altadex.subview.camera.MultipartJpegInputStream;
import com.altadex.subview.camera.RtspMediaStream;
import com.altadex.subview.camera.RtspPlayer;
import com.altadex.subview.colorlights.ColorSelectView1_Landscape;
import com.altadex.subview.colorlights.ColorSelectView2_Landscape;
import com.altadex.subview.messages.MessagesAdapter;
import com.altadex.subview.scene.SceneManagerAdapter;
import com.altadex.subview.scene.SceneModifyAdapter;
import com.altadex.subview.schedulers.CalendarAdapter;
import com.altadex.subview.schedulers.DateControlAdapter;
import com.altadex.subview.schedulers.DateDetailAdapter;
import com.altadex.subview.schedulers.SchedulerAdapter;
import com.altadex.subview.schedulers.TimeDurationAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state below is static, so it is shared by every instance of this activity and outlives any
 * single one. It is set back to these values only when the class is loaded again.
 */
@SuppressWarnings("deprecation")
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
	private static boolean isRunningDoorStation = false;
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
	 * These codes identify a view and are compared against currentView. No view uses the value 17.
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
}
