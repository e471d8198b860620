package com.altadex.remotefox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.ControlsData;
import com.altadex.common.ControlsList;
import com.altadex.common.Doorstation;
import com.altadex.common.JSonParser;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.SipClient;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DBAppDataHelper;
import com.altadex.common.databases.DBDoorCameraHelper;
import com.altadex.common.databases.DBDoorDTMFHelper;
import com.altadex.common.databases.DBDoorStationHelper;
import com.altadex.common.databases.DBPhonebookHelper;
import com.altadex.common.databases.DBProfileHelper;
import com.altadex.common.databases.ProfileData;
import com.altadex.doorstations.DoorstationController;
import com.altadex.login.AccountSelectActivity;
import com.altadex.subview.camera.MultipartJpegInputStream;
import com.altadex.subview.camera.RtspMediaStream;
import com.altadex.subview.camera.RtspPlayer;
import com.altadex.subview.camera.RtspPlayerListener;
import com.altadex.subview.messages.MessageActivity;
import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.client.rtsp.License;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Nearly all state is static, so the static SIP and door methods can reach the views of the newest
 * instance; every onCreate overwrites these fields and rebuilds the views.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener,	AdapterView.OnItemClickListener{
	private static ListView m_list = null;
	private static ControlsAdapter m_adapter = null;
	private static TextView m_title = null;
	private static JSONObject m_currentObject = null;
	private static Button m_backBtn = null;
	private static Context m_context = null;
	private static ImageView m_messageImage = null;
	private static TextView m_unconfirmedText = null;
	private static ImageView setting_image = null;
	private static ImageView m_homeBtn = null;
	private static Drawable d_homeBtn =null;
	private static Drawable d_setting_image = null;
	private static ImageView m_sipBtn = null;
	private static int isHomeCount = 0;
	private static boolean atHome = true;
	private static boolean doubleback = false;
	private static ProgressBar m_progressBar = null;

	private static ControlsListActivity cla;
	private static Handler mHandler;

	private static ImageButton mHangUp = null;
	private static ImageButton mTalk = null;
	private static Button mSpeaker = null;
	private static TextView mInfo = null;
	private static Doorstation doorstation=null;

	private static boolean openDoor = false;
	private static boolean incomingCall = false;
	private static boolean isInCall = false;
	private static int mCurrentPosition;
	private static Bitmap cameraImg;
	private static boolean talking = false;

	private static ViewFlipper vf;
	private static int currentView = 0;
	private static int VIEW_SUBVIEW = 0;
	private static int VIEW_MESSAGE = 46;
	private static ProfileData mProfileData;
	/**
	 * Ids of the current objects.
	 */
	private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();
	private static boolean updatesSaved = true;
	private static ImageView m_cameraview = null;

	/**
	 * The Class ControlsAdapter. This class is used to build the list view and
	 * corresponding cell data for each row.
	 */
	private class ControlsAdapter extends ArrayAdapter<ControlsData> {
		private LayoutInflater m_inflater = null;

		private ArrayList<ControlsData> m_data_list = null;

		private int m_recource_id;

		/**
		 * Instantiates a new controls adapter.
		 * 
		 * @param context
		 *            the context
		 * @param textViewResourceId
		 *            the text view resource id
		 * @param items
		 *            the items
		 */
		public ControlsAdapter(Context context, int textViewResourceId,
				ArrayList<ControlsData> items) {
			super(context, textViewResourceId, items);
			// The adapter keeps the caller's list itself, not a copy, so items added to data_list
			// appear in the view.
			m_data_list = items;
			m_recource_id = textViewResourceId;
			m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. A null item leaves the recycled row showing its previous
			// content.
			View v = convertView;
			if (v == null) {
				v = m_inflater.inflate(m_recource_id, null);
			}
			ControlsData data = m_data_list.get(position);
			if (data != null) {
				ControlsList.setCell(v, data);
			}
			return v;
		}

		@Override
		public void remove(ControlsData object) {
			// This removes from the shared backing list only; the list view redraws after
			// notifyDataSetChanged.
			m_data_list.remove(object);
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

	private static boolean calledChartsAlready = false;
	private static ProfileData checkedProfiledata = null;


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
			// Each character goes through Character.getNumericValue, so "42" becomes {4, 2}.
			// Letters map to 10 and up, other characters to -1. The digits are framed by tone 11
			// before and tone 10 after, so "42" sends 11, 4, 2, 10.
			int dtmf[] = new int[opendoor.length()];

			for(int i=0;i<opendoor.length();i++){			
				dtmf[i]=Character.getNumericValue(opendoor.charAt(i));				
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

	private static boolean isRunningDoorStation = false;
	private static Thread t;
	private static MultipartJpegInputStream stream;
	private static int cameraMode = 0;//to know what stream type we have, 0 = http, 1 = rtsp;
	private static RtspPlayer player;
	private static ProgressBar cameraProgressBar;
	private static HashMap<Integer, RtspMediaStream> rtspStreams = new HashMap<Integer, RtspMediaStream>();
	private static HashMap<Integer,SurfaceView> m_rtspCameraViewArray = new HashMap<Integer,SurfaceView>();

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
}
