/*
 * Runs a door-station screen. It shows one pager page per camera URL of the selected door station
 * and streams each page either as HTTP multipart JPEG or as RTSP video. Depending on the profile
 * mode, it opens the door with an HTTP switch request or places or answers a SIP audio call and
 * sends DTMF tones over it. Almost all state is static, so the broadcast receiver, the static
 * m_Handler, the pager listener and the worker threads all share the same flags (isInCall,
 * incomingCall, openDoor, talking) and views. SIP state changes arrive as broadcasts,
 * handleSipEvent turns them into m_Handler messages, and the handler updates buttons, stops
 * ringing and finishes the activity when a call ends.
 */
package com.altadex.subview.doorstation;

import static com.altadex.common.commondefine.debug;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.Doorstation;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.SipClient;
import com.altadex.common.commondefine;
import com.altadex.common.databases.ProfileData;
import com.altadex.doorstations.DoorstationController;
import com.altadex.remotefox.GeneralMethods;
import com.altadex.subview.camera.MultipartJpegInputStream;
import com.altadex.subview.camera.RtspMediaStream;
import com.altadex.subview.camera.RtspPlayer;
import com.altadex.subview.camera.RtspPlayerListener;
import com.quanoria.uv.client.rtsp.License;

import java.util.ArrayList;
import java.util.HashMap;

import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.media.NgnMediaType;

/**
 * Mode 0 of the checked profile uses HTTP only and hides the talk button and status text. Modes 1
 * and 2 add SIP calls and hide the open-door button when the door station has no DTMF string.
 */
public class DoorstationActivity extends Activity  implements OnClickListener {

	// Logtag
	private final static String TAG = "DoorStationAct";
	// view
	private static ImageButton mOpenDoor;
	private static ImageButton mHangUp;
	private static ImageButton mTalk;
	private static TextView mInfo;
	private static Button mSpeaker;

	// context
	private static Context mContext;
	/**
	 * Holds the same instance as activityInstance; endActivity finishes it.
	 */
	private static Activity self;

	/**
	 * Looked up by the curId extra in commondefine.doorstations; its URL and name lists are
	 * indexed by pager position.
	 */
	private static Doorstation doorstation;
	/**
	 * Written by GettingStreamTask.doInBackground, read by the frame reader thread, and closed by
	 * stopStream or onDestroy.
	 */
	private static MultipartJpegInputStream stream;
	/**
	 * Volatile because the frame reader thread polls it as its loop condition while UI-thread code
	 * clears it.
	 */
	private static volatile boolean isRunning; 
	/**
	 * Newest decoded frame; the reader thread replaces it and the mHandler tick copies it into
	 * m_cameraview.
	 */
	private static Bitmap cameraImg;

	/**
	 * Created in GettingStreamTask.onPostExecute on the main looper; message 0 is the repaint
	 * tick, so removing message 0 stops repainting.
	 */
	private static Handler mHandler;
	private static DoorstationActivity activityInstance;

	private static ProgressDialog progDlg;

	/**
	 * Read once in onCreate; its mode (0, 1 or 2) selects both the screen setup and the
	 * door-opening method.
	 */
	private static ProfileData mProfileData;

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that first
	 * loads this class. handleSipEvent posts 10 (ringing), 11 (established) and 12 (ended), and
	 * the DTMF thread posts 26. Message 7 carries a MessagesData popup and message 24 carries an
	 * int[] of {height, width}. The handler is public, so other classes can post to it as well.
	 */
	public static Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6: {
				if (debug)
					Log.v(TAG, "we are at handler");
				break;
			}
			case 7: {
				recvPopupMessage(msg);
				break;
			}
			case 10: {
				if (debug)
					Log.v(TAG, "incoming Call handler");
				// Only the flags are set here; ringing starts when onCreate or onNewIntent sees
				// incomingCall as true.
				incomingCall = true;
				isInCall = true;
				break;
			}
			case 11: {
				if (debug)
					Log.v(TAG, "Call Established at DoorStationActivity");
				isInCall = true;
				// When the open-door button started the call, the established call is used for
				// DTMF and the button switch waits for message 26. Otherwise the talk controls are
				// shown right away.
				if (openDoor) {
					openDoor();
				}else
					callEstablished();
				// vibrator and ringtone are assigned only in incomingCall(), so this relies on
				// that method having run while incomingCall was true.
				if (incomingCall) {
					vibrator.cancel();
					ringtone.stop();
					incomingCall = false;
				}
				break;
			}
			case 12: {
				if(debug)Log.v(TAG, "handler call ended");
				if(debug)Log.v(TAG,
						"this are our values; incomingCall: " + incomingCall 
								+ "; openDoor: " + openDoor);
				if (incomingCall) {
					if(debug)Log.v(TAG, "call_ended at incoming CAll");
					vibrator.cancel();
					ringtone.stop();
				} 
				// sendOpenDoorWithDTFM clears openDoor, so a call that ends before the DTMF was
				// sent leaves the screen open. In every other case callEnded finishes the
				// activity.
				if (!openDoor){
					if(debug)Log.v(TAG, "handler call ended open door false");
					callEnded();
				}
				if(debug)Log.v(TAG, "incomingCall: " + incomingCall);
				speakerOn=false;
				break;
			}
			case 24: {
				// msg.obj holds {height, width} in that order; without it the size stored earlier
				// is reused.
				if (msg.obj != null) {
					int[] intArray = (int[]) msg.obj;
					videoHeight = intArray[0];
					videoWidth = intArray[1];
					if (debug)
						Log.d("rtsp", "videosize: " + videoWidth + " x "
								+ videoHeight);
				}

				setM_rtspview();

				break;
			}
			case 26: {
				doStuffAfterOpenDoor();
				break;
			}
			default: {

				break;
			}
			}
		}
	};

	/**
	 * 0 means an HTTP stream and 1 means RTSP. onPageSelected sets it from the selected URL's
	 * prefix, and stopStream, onDestroy and onPause branch on it.
	 */
	private static int cameraMode = 0;
	private static ImageView m_cameraview = null;

	/**
	 * All of these maps are keyed by pager position. instantiateItem overwrites an entry when a
	 * page is rebuilt, and destroyItem does not remove it.
	 */
	private static HashMap<Integer, RtspMediaStream> rtspStreams = new HashMap<Integer, RtspMediaStream>();

	private static HashMap<Integer, ImageView> m_httpCameraViewArray = new HashMap<Integer, ImageView>();
	private static HashMap<Integer, SurfaceView> m_rtspCameraViewArray = new HashMap<Integer, SurfaceView>();

	private static HashMap<Integer, TextView> m_cameranameArray = new HashMap<Integer, TextView>();
	private static HashMap<Integer, ImageView> mLeftArray = new HashMap<Integer, ImageView>();
	private static HashMap<Integer, ImageView> mRightArray = new HashMap<Integer, ImageView>();
	private static HashMap<Integer, Integer> mTestArray = new HashMap<Integer, Integer>();

	private static ViewPager mViewPager;
	private static ImagePagerAdapter mAdapter;

	/**
	 * Object id of the door station from the curId extra; also used as the switch id for HTTP door
	 * opening.
	 */
	private static String m_curId = null;
	/**
	 * Set by the open-door button and cleared by the DTMF send, by onDestroy or by a denied
	 * permission.
	 */
	private static boolean openDoor = false;
	private static boolean incomingCall = false;
	private static boolean isInCall = false;
	/**
	 * While false, the next instantiateItem call sets up page 0 and starts its HTTP stream;
	 * onResume, onPause and onNewIntent reset it.
	 */
	private static boolean firstCallOfImagePageAdapter = false;
	/**
	 * Set by the talk button. After the DTMF was sent, doStuffAfterOpenDoor keeps the call only if
	 * this is true.
	 */
	private static boolean talking = false;
	private static boolean speakerOn = false;


	private static RtspPlayer player = null;
	/**
	 * Stays 0 until the first layout pass of the pager reports its size.
	 */
	private static float layoutWidth = 0;
	private static float layoutHeight = 0;
	private static float videoHeight = 0;
	private static float videoWidth = 0;
	private static ProgressBar m_progressBar = null;
	/**
	 * Prevents refreshScreenHttp from starting a second GettingStreamTask; stopStream resets it so
	 * the next page can start one.
	 */
	private static boolean newAsyncAlreadyStarted = false;

	private static Vibrator vibrator;
	private static Ringtone ringtone;

	/**
	 * Index of the visible page; stopStream, setM_rtspview and refreshScreenRtsp read it.
	 */
	private static int mCurrentPosition=0;

	private static Thread frameReaderThread;

	private static final String TAG1 = "swiper";

	private BroadcastReceiver mBroadCastRecv;


	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		if (debug)
			Log.v(TAG, "onCreate DorrstationActivity");
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.doorstationlayout);
		mViewPager = (ViewPager) findViewById(R.id.swiper); 
		ViewTreeObserver vto = mViewPager.getViewTreeObserver();
		// Captures the pager size once after the first layout, then removes itself so later
		// layouts do not overwrite the values setM_rtspview scales against.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
			@Override
			public void onGlobalLayout() {
				layoutWidth = mViewPager.getWidth();
				layoutHeight = mViewPager.getHeight();
				if (debug)
					Log.d("rtsp", "framelayout height: " + layoutHeight);
				if (debug)
					Log.d("rtsp", "framelayout widtht: " + layoutWidth);
				mViewPager.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);

			}
		});
		m_progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		m_progressBar.setVisibility(View.GONE);
		// The application context is kept in a static field so the static methods can load strings
		// and system services.
		mContext = this.getApplicationContext();

		Log.i("database","doorstation1");

		activityInstance = this;
		License.setKey("YOUR_RTSP_LICENSE_KEY");

		mProfileData = commondefine.PROFILE_DB.getCheckedProfileData(); 
		
		// Runs on the main thread for invite events only and hands them to handleSipEvent;
		// onDestroy unregisters it.
		mBroadCastRecv = new BroadcastReceiver() {
 			@Override
			public void onReceive(Context context, Intent intent) {
				if (debug) Log.v(TAG, "intent.getAction() " + intent.getAction());
				if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(intent.getAction())) {
					handleSipEvent(intent);
				}
			}
 		};

		// create intent filter and register the receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		
		registerReceiver(mBroadCastRecv, intentFilter);
		TextView textView = (TextView) findViewById(R.id.id_title);
		textView.setTypeface(commondefine.tf);
		Button btn = (Button) findViewById(R.id.id_back);
		btn.setText("<");
		btn.setOnClickListener(this);
		GeneralMethods.setScreenOrientation(this);
		self = this;
		newAsyncAlreadyStarted = false;
		mOpenDoor =  (ImageButton) findViewById(R.id.opendoor);
		mOpenDoor.setOnClickListener(this);
		mHangUp = (ImageButton) findViewById(R.id.hangup);
		mHangUp.setOnClickListener(this);
		mTalk = (ImageButton) findViewById(R.id.talk);
		mTalk.setOnClickListener(this);
		mSpeaker = (Button) findViewById(R.id.speaker);
		mSpeaker.setOnClickListener(this);
		mSpeaker.setTypeface(commondefine.tf);
		mInfo = (TextView) findViewById(R.id.status);
		mInfo.setTypeface(commondefine.tf);



				// Each case reads the curId extra, publishes it as JSonParser.m_currentObjectIds,
				// requests its current values and looks up the door station. Every case ends in
				// break, so an exception is printed and later cases do not run.
				switch (mProfileData.mode) {
					case 0:
						try{
							if (debug)
								Log.v(TAG, "mode control");
							Intent intent = getIntent();
							String title = intent.getStringExtra("title");
							@SuppressWarnings("unused")
							String back = intent.getStringExtra("back");
							m_curId = intent.getStringExtra("curId");
							ArrayList<String> curIds = new ArrayList<String>();
							curIds.add(m_curId);
							JSonParser.m_currentObjectIds = curIds;
							commondefine.JSONPARSER.getCurrentValue(curIds);
							doorstation = commondefine.doorstations.get(m_curId);
							if (debug)
								Log.v(TAG,
										"Camera URLS: "
												+ doorstation.getUrls().toString());
							TextView textView1 = (TextView) findViewById(R.id.id_title);
							textView1.setText(title);
							// Control mode places no call, so the talk button and the call status
							// text are hidden.
							mTalk.setVisibility(View.GONE);
							mInfo.setVisibility(View.GONE);
							textView1.setTypeface(commondefine.tf);
							btn.setTypeface(commondefine.tf);
							break;}catch(Exception ex){
							ex.printStackTrace();
							break;
						}
					case 1:
						try{
							if (debug)
								Log.v(TAG, "mode control and SIP");
							Intent intent = getIntent();
							if (debug)
								Log.v(TAG, "intent: " + intent.toString());
							String title = intent.getStringExtra("title");
							@SuppressWarnings("unused")
							String back = intent.getStringExtra("back");
							m_curId = intent.getStringExtra("curId");
							ArrayList<String> curIds = new ArrayList<String>();
							if (debug)
								Log.v(TAG, "m_curId " + m_curId);

							curIds.add(m_curId);
							JSonParser.m_currentObjectIds = curIds;
							commondefine.JSONPARSER.getCurrentValue(curIds);
							if (debug)
								Log.v(TAG, "objectId: " + m_curId);
							doorstation = commondefine.doorstations.get(m_curId);
							if (debug)
								Log.v(TAG,
										"Camera URLS: "
												+ doorstation.getUrls().toString());
							TextView textView1 = (TextView) findViewById(R.id.id_title);
							textView1.setText(title);
							textView1.setTypeface(commondefine.tf);
							btn.setTypeface(commondefine.tf);
							mTalk.setVisibility(View.VISIBLE);
							mInfo.setVisibility(View.VISIBLE);

							// Without a DTMF string there is nothing to send over the call, so the
							// open-door button is hidden in the SIP modes.
							if (doorstation.getDtmf().length() == 0) {
								mOpenDoor.setVisibility(View.GONE);
							}
							break;}catch(Exception ex){
							ex.printStackTrace();
							break;
						}
					case 2:
						try{
							if (debug)
								Log.v(TAG, "mode control and SIP");
							Intent intent = getIntent();
							if (debug)
								Log.v(TAG, "intent: " + intent.toString());
							String title = intent.getStringExtra("title");
							@SuppressWarnings("unused")
							String back = intent.getStringExtra("back");
							m_curId = intent.getStringExtra("curId");
							ArrayList<String> curIds = new ArrayList<String>();
							if (debug)
								Log.v(TAG, "m_curId " + m_curId);

							curIds.add(m_curId);
							JSonParser.m_currentObjectIds = curIds;
							commondefine.JSONPARSER.getCurrentValue(curIds);
							if (debug)
								Log.v(TAG, "objectId: " + m_curId);
							doorstation = commondefine.doorstations.get(m_curId);
							if (debug)
								Log.v(TAG,
										"Camera URLS: "
												+ doorstation.getUrls().toString());
							TextView textView1 = (TextView) findViewById(R.id.id_title);
							textView1.setText(title);
							textView1.setTypeface(commondefine.tf);
							btn.setTypeface(commondefine.tf);
							mTalk.setVisibility(View.VISIBLE);
							mInfo.setVisibility(View.VISIBLE);

							if (doorstation.getDtmf().length() == 0) {
								mOpenDoor.setVisibility(View.GONE);
							}
							break;}catch(Exception ex){
							ex.printStackTrace();
							break;
						}
				}


		// This comes after the views are bound because incomingCall() writes to mInfo. The flag
		// can already be true when message 10 arrived before this instance was created.
		if (incomingCall) {
			incomingCall();
		}
		// The adapter is set last because getCount and instantiateItem read doorstation.
		mAdapter = new ImagePagerAdapter(this);
		mViewPager.setAdapter(mAdapter);
		PageListener pageListener = new PageListener();
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * Fits the current page's SurfaceView into the pager while keeping the video's aspect ratio.
	 * The long side takes the full pager extent, and the other side falls back to 150 px when the
	 * computed value is 20 px or less. It also hides the progress bar that refreshScreenRtsp
	 * showed.
	 */
	public static void setM_rtspview() {
		m_progressBar.setVisibility(View.GONE);
		FrameLayout.LayoutParams params;
		if (videoWidth > videoHeight) {
			if (debug)
				Log.d("rtsp", "first calculation");
			// For example, a 640 x 480 video in a pager 1080 px wide gives (1080 / 640) * 480 =
			// 810, so the view becomes 1080 x 810 and is centred vertically.
			int newHight = (int) ((layoutWidth / videoWidth) * videoHeight);
			if (newHight > 20) {
				params = new FrameLayout.LayoutParams((int) layoutWidth,
						newHight);
				if (debug)
					Log.d("rtsp", "we got a new resolution: "
							+ (int) layoutWidth + " X " + newHight);
				params.gravity = Gravity.CENTER_VERTICAL;
			} else {
				params = new FrameLayout.LayoutParams((int) layoutWidth, 150);
				if (debug)
					Log.d("rtsp", "we got a new resolution: "
							+ (int) layoutWidth + " X " + newHight);
				params.gravity = Gravity.CENTER_VERTICAL;
			}

		} else {
			if (debug)
				Log.d("rtsp", "second calculation");
			// For example, a 480 x 640 video in a pager 1600 px high gives 1600 * 480 / 640 =
			// 1200. Square sizes and unknown sizes also land here: 0 / 0 is NaN, which casts to 0,
			// so the width falls back to 150.
			int newWidth = (int) ((layoutHeight * videoWidth) / videoHeight);
			if (newWidth > 20) {
				params = new FrameLayout.LayoutParams(newWidth,
						(int) layoutHeight);
				if (debug)
					Log.d("rtsp", "we got a new resolution: " + newWidth + " X "
							+ (int) layoutHeight);
				params.gravity = Gravity.CENTER_HORIZONTAL;
			} else {
				params = new FrameLayout.LayoutParams(150, (int) layoutHeight);
				if (debug)
					Log.d("rtsp", "we got a new resolution: " + newWidth + " X "
							+ (int) layoutHeight);
				params.gravity = Gravity.CENTER_HORIZONTAL;
			}

		}
		final FrameLayout.LayoutParams finalParams = params;
		// The layout change is posted to the UI thread because the caller may run on another
		// thread.
		activityInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_rtspCameraViewArray.get(mCurrentPosition)
						.setLayoutParams(finalParams);
			}
		});

	}

	/**
	 * Stops whatever stream the current cameraMode runs. Call it before cameraMode is changed,
	 * since it branches on the old cameraMode.
	 */
	private static void stopStream() {
		switch (cameraMode) {
		// if cameraMode 0 ==== > http -> HTTpThread
		case 0:

			// Clearing isRunning ends the reader loop. The 100 ms pause matches the loop's own
			// idle sleep and gives the loop a chance to see the flag before the stream is closed
			// under it.
			isRunning = false;
			newAsyncAlreadyStarted = false;
			frameReaderThread = null;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (stream != null) {
				try {
					stream.closeStream();
					stream = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With m_cameraview null the repaint tick stops rescheduling, and removeMessages drops
			// any tick already queued.
			m_cameraview = null;
			if (mHandler != null) {
				mHandler.removeMessages(0);
			} 
			m_cameraview = null;
			cameraImg = null;
			// mCurrentPosition already points at the newly selected page here, so this hides that
			// page's surface view; onPageSelected sets visibility again afterwards.
			m_rtspCameraViewArray.get(mCurrentPosition).setVisibility(View.GONE);
			break;
		case 1:

			try {
				// The player is dropped so that a pending refreshScreenRtsp thread finds null and
				// does not start playing.
				player.stop("stream stop");
				if (player != null) {
					player = null;
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			m_rtspCameraViewArray.get(mCurrentPosition).setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Stops the HTTP reader loop and the repaint tick before leaving; the RTSP player is
		// stopped in onPause.
		isRunning = false;
		if (mHandler != null) {
			mHandler.removeMessages(0);
		} 
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_back:
			speakerOn = false;
			onBackPressed();
			break;
		case R.id.hangup:
			if (incomingCall) {
				incomingCall = false;
			}
			// callEnded finishes the activity through activityInstance; finish() is then called on
			// this same instance.
			SipClient.hangUpCall();

			callEnded();
			isInCall = false;
			speakerOn = false;
			finish();
			break;
		case R.id.talk:
			if(debug) Log.d(TAG, "talk pressed");
			// talking is recorded before the permission check so that onRequestPermissionsResult
			// can resume the talk action once the permission is granted.
			talking = true;
				if (hasRecordAudioPermission()){
					if (incomingCall) {
						answer();
					} else {
						// For an outgoing call the buttons switch at once, before the call is
						// established.
						mHangUp.setVisibility(View.VISIBLE);
						mTalk.setVisibility(View.GONE);
						mSpeaker.setVisibility(View.VISIBLE);
						call();
					}
				} else{
					requestRecordAudioPermission();
				}


			break;
		case R.id.opendoor:

			mInfo.setText(mContext.getResources().getString(
					R.string.openingdoor));
			// openDoor is recorded before the permission check for the same reason as talking
			// above.
			openDoor = true;

				if (hasRecordAudioPermission()){
					// A ringing call is answered and the DTMF is sent at once. With no call,
					// call() opens the door by HTTP in mode 0, while in the SIP modes it dials and
					// waits for message 11. In an existing call the door is opened right away.
					if (incomingCall) {
						answer();
						openDoor();
					} else if (!isInCall) {
						call();
					} else {
						openDoor();
					}
				} else{
					requestRecordAudioPermission();
				}



			break;
		case R.id.speaker:
			if (debug)
				Log.v(TAG, "speaker pressed");
			// Toggles the speakerphone on the shared call session and shows the matching status
			// text.
			if (!speakerOn) {
				if (debug)
					Log.v(TAG, "speaker mode on!");
				mInfo.setText(mContext.getString(R.string.speakeron));
				SipAudioCallSingleton.getInstance().setSpeakerphoneOn(true);
				speakerOn = true;
			} else {
				if (debug)
					Log.v(TAG, "speaker mode off!");
				mInfo.setText(mContext.getString(R.string.connectionestablished));
				SipAudioCallSingleton.getInstance().setSpeakerphoneOn(false);
				speakerOn = false;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Resets the talk controls and the flags and then finishes the activity, so every path through
	 * here closes the screen.
	 */
	private static void callEnded() {
		isInCall = false;
		mInfo.setText(mContext.getString(R.string.readyforcalls));
		mHangUp.setVisibility(View.GONE);
		mSpeaker.setVisibility(View.GONE);
		mTalk.setVisibility(View.VISIBLE);

		if (incomingCall)
			incomingCall = false;
		talking = false;
		activityInstance.finish();
	}
	
	/**
	 * Reads the state from SipAudioCallSingleton rather than from the intent. The null check only
	 * logs, and any exception, including a null session, is printed.
	 */
	public void handleSipEvent(Intent intent) {
		try {
			if (SipAudioCallSingleton.getInstance()==null){
				if(debug) Log.v(TAG, "upsi avSession ==  null");
			}
			if(debug) Log.v(TAG, "handleSipEvent");
			switch (SipAudioCallSingleton.getInstance().getState()) {
				case INCALL: {
					if(debug) Log.v(TAG, "inCall handleSipEvent");
					// During a call the volume keys control the voice-call stream. TERMINATED
					// passes Integer.MIN_VALUE, which is AudioManager.USE_DEFAULT_STREAM_TYPE, to
					// restore the default.
					setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					Message msg = new Message();
					msg.what = 11;
					m_Handler.sendMessage(msg);
					if (vibrator != null)
						vibrator.cancel();
					if (ringtone != null) {
						if (ringtone.isPlaying())
							ringtone.stop();
					}
					break;
				}
				case TERMINATED: {
					setVolumeControlStream(Integer.MIN_VALUE);
					if(debug) Log.v(TAG, "terminated hanldeSipEvent");
					m_Handler.sendEmptyMessage(12);
					break;
				}
				case INCOMING: {
					if(debug) Log.v(TAG, "Incoming hanldeSipEvent");
					m_Handler.sendEmptyMessage(10);
					break;
				}
				default:
					break;
			} 

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}



	private static void endActivity() {
		self.finish();
	}

	private static void callEstablished() {
		mInfo.setText(mContext.getString(R.string.connectionestablished));
		mHangUp.setVisibility(View.VISIBLE);
		mTalk.setVisibility(View.GONE);
		mSpeaker.setVisibility(View.VISIBLE);
	}

	/**
	 * Mode 0 sends an HTTP switch request and modes 1 and 2 send DTMF over the current call; any
	 * other mode does nothing.
	 */
	private static void openDoor() {
		try {
			switch (mProfileData.mode){
				case 0:
					//send open with just the curId
					if (debug)
						Log.v(TAG, "send normal open door");
					sendOpenDoorWithoutDTMF();

					break;
				case 1:
					if (debug)
						Log.v(TAG, "send normal open door both");
					sendOpenDoorWithDTFM();
					break;
				case 2:
					if (debug)
						Log.v(TAG, "send normal open door sip");
					sendOpenDoorWithDTFM();
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private static void sendOpenDoorWithoutDTMF() {
		// Asks JSONPARSER to send "open" to the switch object m_curId.
		commondefine.JSONPARSER.sendSwitchRequest(m_curId, "open");
	}


	/**
	 * Converts the DTMF string to digit values, for example "1*#" to {1, 10, 11}, as the dial pad
	 * sends them. Other characters give -1.
	 */
	private static void sendOpenDoorWithDTFM(){
		try {

			if (debug)
				Log.v(TAG, "use dtmf");
			// Cleared first so that message 11 of a later call does not send the DTMF again.
			openDoor = false;
			String opendoor = doorstation.getDtmf();
			if (debug)
				Log.v(TAG, "open Door with: " + opendoor);
			// Each character maps to its index in the table, so "12#" becomes {1, 2, 11}.
			final int[] key = new int[opendoor.length()];
			for (int i = 0; opendoor.length() > i; i++) {
				key[i] = "0123456789*#".indexOf(opendoor.charAt(i));
			}
			// The tones go out from a worker thread. The sequence is 11, the keys, then 10; these
			// are the codes the table gives '#' and '*', so "12" is sent as #12*. Message 26
			// follows 200 ms after the last tone.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DoorstationController.sendDTMF(11);

					for (int i : key) {
						DoorstationController.sendDTMF(i);
					}
					DoorstationController.sendDTMF(10);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					m_Handler.sendEmptyMessage(26);

				}
			}).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on m_Handler after the DTMF was sent. If talk was not pressed, the call that only
	 * served to open the door is hung up and the screen closes; otherwise the talk controls are
	 * shown.
	 */
	private static void doStuffAfterOpenDoor(){
		try {
			if (debug)
				Log.d(TAG, "this is our talking: " + talking);
			if (!talking) {

				SipClient.hangUpCall();
				isInCall = false;
				callEnded();
			} else {

				callEstablished();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (debug)Log.d(TAG, "this is our inCall "+isInCall);
		super.onNewIntent(intent);
		newAsyncAlreadyStarted = false;
		setIntent(intent);
		if (debug)
			Log.v(TAG, "we are here on new Intent");
		String curId = intent.getStringExtra("curId");
		if (debug)
			Log.v(TAG, "curId intent: " + curId);
		if (debug)
			Log.v(TAG, "curId class: " + m_curId);
		if (!(curId.equals(m_curId))) {
			if (debug)
				Log.v(TAG, "yes we are different curID");
			if (debug)
				Log.v(TAG, "mode control and SIP");
			if (debug)
				Log.v(TAG, "intent: " + intent.toString());
			String title = intent.getStringExtra("title");
			@SuppressWarnings("unused")
			String back = intent.getStringExtra("back");
			m_curId = intent.getStringExtra("curId");
			ArrayList<String> curIds = new ArrayList<String>();
			if (debug)
				Log.v(TAG, "m_curId " + m_curId);

			curIds.add(m_curId);
			JSonParser.m_currentObjectIds = curIds;
			commondefine.JSONPARSER.getCurrentValue(curIds);
			if (debug)
				Log.v(TAG, "objectId: " + m_curId);
			doorstation = commondefine.doorstations.get(m_curId);
			if (debug)
				Log.v(TAG, "Camera URLS: " + doorstation.getUrls().toString());
			TextView textView = (TextView) findViewById(R.id.id_title);
			textView.setText(title);
			textView.setTypeface(commondefine.tf);
			mTalk.setVisibility(View.VISIBLE);
			mInfo.setVisibility(View.VISIBLE);
			firstCallOfImagePageAdapter = false;
			if (debug)
				Log.v(TAG, "different door station");

		}
		// onCreate does not run for a reused activity, so ringing for a pending incoming call
		// starts here.
		if (incomingCall) {
			incomingCall();
		}
	}

	/**
	 * The SIP modes dial the door station's SIP id for audio and then set SipClient.callingMode to
	 * 1. Mode 0 places no call and opens the door directly.
	 */
	private static void call() {
		try {
				if (mProfileData.mode != 0){
					String urlRtspNeedforM = doorstation.getSipId() + "@" + mProfileData.sipServer;

					SipClient.makeCall(doorstation.getSipId().toString(), NgnMediaType.Audio);
					SipClient.callingMode = 1;

				} else{
					openDoor();
				}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void answer() {
		try {
			// Accepts the session held by SipAudioCallSingleton; the established state comes back
			// later as an INCALL broadcast.
			SipClient.acceptCall(SipAudioCallSingleton.getInstance());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rings according to the ringer mode: nothing when silent, vibration only in vibrate mode, and
	 * ringtone plus vibration in normal mode. vibrator and ringtone are kept in static fields so
	 * m_Handler, handleSipEvent and onDestroy can stop them.
	 */
	private static void incomingCall() {
		AudioManager am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		ringtone = RingtoneManager.getRingtone(mContext, Settings.System.DEFAULT_RINGTONE_URI);
		// Wait 0 ms, vibrate 200 ms, then pause 500 ms.
		long[] pattern = {  
			0, 200, 500  
				};
		// repeat index 0: the pattern repeats from the start until cancelled

		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			Log.i("MyApp", "Silent mode");
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			vibrator.vibrate(pattern, 0);

			Log.i("MyApp", "Vibrate mode");
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			// The ringtone plays on the notification stream, so its volume follows that stream.
			ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
			ringtone.play();
			vibrator.vibrate(pattern, 0);

			Log.i("MyApp", "Normal mode");
			break;
		}
		mInfo.setText(mContext.getString(R.string.someoneisringing));
	}

	/**
	 * Shows the popup on CURRENT_ACTIVITY, which onPause sets to null.
	 */
	private static void recvPopupMessage(Message msg) {
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY,
				(MessagesData) msg.obj);
	}

	@Override
	protected void onDestroy() {
		if (debug)
			Log.v(TAG, "onDestroy");
		super.onDestroy();
		switch (cameraMode) {
		// if cameraMode 0 ==== > http -> HTTpThread
		case 0:

			isRunning = false;
			if (mHandler != null) {
				mHandler.removeMessages(0);
			}
			if (stream != null) {
				try {
					stream.closeStream();
					stream = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The frame bitmap is recycled only here, after the reader loop was told to stop.
			if (cameraImg != null && !cameraImg.isRecycled()) {
				cameraImg.recycle();
				cameraImg = null;
			}
			break;
		case 1:
			try {
				if (player != null) {
					player.stop("stream stop");
					if (player != null) {
						player = null;
					}
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		if (isInCall) {
			SipClient.hangUpCall();
		}
		
		if (vibrator != null)
			vibrator.cancel();
		if (ringtone != null) {
			if (ringtone.isPlaying())
				ringtone.stop();
		}
		firstCallOfImagePageAdapter = false;
		newAsyncAlreadyStarted = false;
		incomingCall = false;
		openDoor = false;
		isInCall = false;
		talking = false;

		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		commondefine.CURRENT_ACTIVITY = this;
		firstCallOfImagePageAdapter = false;
		if (debug)
			Log.v("SiP", "onResume incoming call");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				);
		mViewPager = (ViewPager) findViewById(R.id.swiper);
		ViewTreeObserver vto = mViewPager.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				layoutWidth = mViewPager.getWidth();
				layoutHeight = mViewPager.getHeight();
				if (debug)
					Log.d("rtsp", "framelayout height: " + layoutHeight);
				if (debug)
					Log.d("rtsp", "framelayout widtht: " + layoutWidth);
				mViewPager.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);

			}
		});
		mAdapter = new ImagePagerAdapter(this);
		mViewPager.setAdapter(mAdapter);
		PageListener pageListener = new PageListener();
		mViewPager.setOnPageChangeListener(pageListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		commondefine.CURRENT_ACTIVITY = null;
		if (debug)
			Log.v("SiP", "onPause incoming call");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		firstCallOfImagePageAdapter = false;
		switch (cameraMode) {
		case 0:
		case 1:
			try {
				if (player != null) {
					player.stop("stream stop");
					if (player != null) {
						player = null;
					}
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates a new player for each page and shows the progress bar, which setM_rtspview hides
	 * once message 24 reports the video size. play runs on its own named thread into the
	 * RtspMediaStream stored for the current page. The null check covers stopStream clearing
	 * player before that thread starts.
	 */
	private void refreshScreenRtsp(final String url) {
		player = new RtspPlayer();
		player.setListener(new RtspPlayerListener());
		m_progressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (player != null) {
					player.play(url, rtspStreams.get(mCurrentPosition));
				}
			}
			// Name your thread so it can be easily identified when debugging
		}, "RtspPlayer-" + url).start();

	}

	/**
	 * Starts at most one GettingStreamTask. Both guards are reset by stopStream;
	 * newAsyncAlreadyStarted is also reset by onCreate, onNewIntent and onDestroy.
	 */
	private void refreshScreenHttp(String url) {
		m_progressBar.setVisibility(View.GONE);
		if (!newAsyncAlreadyStarted) {
			if (!isRunning) {
				if (debug)
					Log.v(TAG, "we are here, starting a new thread");
				newAsyncAlreadyStarted = true;
				new GettingStreamTask().execute(new String[] { url });
			}
		}
	}

	/**
	 * Opens the HTTP stream in the background. onPostExecute then starts the frame reader thread
	 * and the repaint tick on the main looper.
	 */
	public static class GettingStreamTask extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			if (debug)
				Log.v(TAG, "do doInBackground");
			// The stream goes into the static field, not the result, so that the reader thread and
			// stopStream can reach it. The reader loop copes with a null stream by sleeping 100 ms
			// per round.
			stream = MultipartJpegInputStream.read(params[0]);
			if (isCancelled()) {
				if (debug)
					Log.v(TAG, "doInBackground is Cancelled");
				return false;
			} else
				return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (debug)
				Log.v(TAG, "DoorstationActivity.onPostExecute");
			// isRunning is set before the thread starts so the loop does not exit on its first
			// check.
			isRunning = true;
			frameReaderThread = new Thread(new Runnable() {
				public void run() {
					while (isRunning) {
						try {
							if (stream != null) {
								// Each read replaces cameraImg, so frames read between two repaint
								// ticks are never shown.
								cameraImg = stream.readMultipartJpegFrame();
							} else {
								Thread.sleep(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
							try {
								Thread.sleep(100);
							} catch (InterruptedException ie) {
								// An interrupt during the back-off sleep ends the loop.
								break;
							}
						}
					}
				}
			});
			frameReaderThread.start();
			// The tick repaints at most every 100 ms, which is ten times per second. It
			// reschedules only while m_cameraview is set.
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						if (m_cameraview != null) {
							if (cameraImg != null) {
								try {
									m_cameraview.setImageBitmap(cameraImg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							mHandler.sendEmptyMessageDelayed(0, 100);
						}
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
			// The dialog is skipped while a call is ringing. It is built on CURRENT_ACTIVITY, and
			// onPostExecute dismisses it; a failure to show it is printed.
			if (!incomingCall) {
				try {
					if (debug)
						Log.v(TAG, "onPreExecute");
					progDlg = new ProgressDialog(commondefine.CURRENT_ACTIVITY);
					progDlg.setMessage("Loading...");
					progDlg.setCanceledOnTouchOutside(false);
					progDlg.setCancelable(true);
					progDlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static String ReadString(Context context, String key,
			String defaultvalue) {
		// Returns the string stored under key in the default shared preferences, or defaultvalue
		// when there is none.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString(key, defaultvalue);
	}
	private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			if (debug)
				Log.v(TAG1, "mUrls size: " + doorstation.getUrls().size());
			// For example, with 3 URLs: position 0 hides only the left arrow, position 1 gives 2
			// pages to the end and shows both arrows, and position 2 gives 1 and hides the right
			// arrow.
			int pagesToEnd = doorstation.getUrls().size() - position;
			if (debug)
				Log.v(TAG1, "minus position: " + pagesToEnd);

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
			// The new position is stored before stopStream, which reads it.
			mCurrentPosition = position;
			Log.i(TAG1, "onpage selected " + position);
			// Runs before cameraMode is reassigned, so the previous page's stream is stopped.
			stopStream();
			m_cameranameArray.get(position).setText(
					doorstation.getNames().get(position));

			if (debug)
				Log.v(TAG1, "viewArrayhttp: "
						+ m_httpCameraViewArray.get(position));
			if (debug)
				Log.v(TAG1, "viewArrayrtsp: " + m_rtspCameraViewArray.get(position));
			// The "http" prefix also matches "https". A URL with neither prefix leaves cameraMode
			// as it was and starts no stream.
			if (doorstation.getUrls().get(position).startsWith("http")) {
				cameraMode = 0;
				m_cameraview = m_httpCameraViewArray.get(position);
				m_cameraview.setVisibility(View.VISIBLE);
				m_rtspCameraViewArray.get(position).setVisibility(View.GONE);
				if (debug)
					Log.v(TAG1, "URL: " + doorstation.getUrls().get(position));
				refreshScreenHttp(doorstation.getUrls().get(position));
			} else if (doorstation.getUrls().get(position).startsWith("rtsp")) {
				cameraMode = 1;


				if (debug) Log.d("rtps", "maybe here?");
				// A fresh stream replaces the one from instantiateItem and is registered as the
				// SurfaceHolder callback, so it receives this surface's lifecycle events.
				rtspStreams.put(position, new RtspMediaStream());
				m_rtspCameraViewArray.get(position).getHolder()
						.addCallback(rtspStreams.get(position));


				m_rtspCameraViewArray.get(position).setVisibility(View.VISIBLE);
				m_httpCameraViewArray.get(position).setVisibility(View.GONE);

				if (debug)
					Log.v(TAG1, "URL: " + doorstation.getUrls().get(position));

				refreshScreenRtsp(doorstation.getUrls().get(position));
			}
		}

		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case 0:
				if (debug)
					Log.v(TAG1, "SCROLL_STATE_IDLE");
				break;
			case 1:
				if (debug)
					Log.v(TAG1, "SCROLL_STATE_DRAGGING");
				break;
			case 2:
				if (debug)
					Log.v(TAG1, "SCROLL_STATE_SETTLING");
				break;
			}
		}
	}

	/**
	 * Builds one page per door-station URL and records each page's views in the static
	 * position-keyed maps that PageListener and stopStream use.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		LayoutInflater inflater;

		public ImagePagerAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return doorstation.getUrls().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the inflated LinearLayouts that instantiateItem returns.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			if (debug)
				Log.v(TAG1, "we are here: " + position);
			View itemView = inflater.inflate(
					R.layout.doorstationcameraslayout, container, false);
			if (debug)
				Log.v(TAG1, "after inflater");
			m_httpCameraViewArray.put(position,
					(ImageView) itemView.findViewById(R.id.cameras));
			m_rtspCameraViewArray.put(position,
					(SurfaceView) itemView.findViewById(R.id.svPlayer));
			// if the position is rtsp, then do rtsp stuff
			if (doorstation.getUrls().get(position).startsWith("rtsp")) {
				if (debug)
					Log.v(TAG1, "do rtsp stuff");

				RtspMediaStream testRtsp = new RtspMediaStream();
				rtspStreams.put(position, testRtsp);
			}
			final ImageView camView = (ImageView) itemView
					.findViewById(R.id.cameras);

			final TextView textView = (TextView) itemView
					.findViewById(R.id.icameraname);
			textView.setTypeface(commondefine.tf);
			m_cameranameArray.put(position, textView);
			mTestArray.put(position, position);
			mLeftArray.put(position,
					(ImageView) itemView.findViewById(R.id.imageleft));
			mRightArray.put(position,
					(ImageView) itemView.findViewById(R.id.imageright));
			// Runs once per adapter build. It fills the views of the item being built with the
			// data of index 0: it hides the left arrow, hides the right arrow for a single URL,
			// and starts the HTTP stream when URL 0 is HTTP. An RTSP URL 0 starts nothing here.
			if (!firstCallOfImagePageAdapter) {
				if (doorstation.getUrls().size() == 1) {
					mRightArray.get(0).setVisibility(View.GONE);
				}
				mCurrentPosition = 0;
				mLeftArray.get(0).setVisibility(View.GONE);

				textView.setText(doorstation.getNames().get(0));
				if (doorstation.getUrls().get(0).startsWith("http")) {
					cameraMode = 0;
					camView.setVisibility(View.VISIBLE);
					m_rtspCameraViewArray.get(position).setVisibility(View.GONE);
					refreshScreenHttp(doorstation.getUrls().get(0));
					m_cameraview = camView;
				} else if (doorstation.getUrls().get(0).startsWith("rtsp")) {

				}
				firstCallOfImagePageAdapter = true;
			}

			if (debug)
				Log.v(TAG1,
						"cameraNameSize: " + m_cameranameArray.size()
								+ " cameraViewSize: "
								+ m_httpCameraViewArray.size());
			if (debug)
				Log.v(TAG1, "testArray: " + mTestArray.toString());
			((ViewPager) container).addView(itemView);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (debug)
				Log.v(TAG1, "destroyItem is called");

			((ViewPager) container).removeView((LinearLayout) object);
		}

	}


	private boolean hasRecordAudioPermission(){
		// Checked before each talk or open-door action, because both can open an audio call.
		boolean hasPermission = (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
		Log.d("permissions","Has RECORD_AUDIO permission? " + hasPermission);
		return hasPermission;
	}

	/**
	 * Asks for RECORD_AUDIO with request code 234587, after a toast when the system reports that a
	 * rationale should be shown.
	 */
	private void requestRecordAudioPermission(){
		String requiredPermission = Manifest.permission.RECORD_AUDIO;

		// If the user previously denied this permission then show a message
		// explaining why
		// this permission is needed
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermission)) {

		Toast.makeText(getApplicationContext(),
				"This app needs to record audio through the microphone....", Toast.LENGTH_LONG).show();

		}

		ActivityCompat.requestPermissions(this, new String[]{requiredPermission}, 234587);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],int[] grantResults) {
		// Control mode opens the door over HTTP and needs no microphone.
		if (mProfileData.mode != 0 && (grantResults.length == 0
				|| grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			talking = false;
			openDoor = false;
			return;
		}
		Log.d(TAG, "permission okay");
		if (talking) {
			if (incomingCall) {
				answer();
			} else {
				mHangUp.setVisibility(View.VISIBLE);
				mTalk.setVisibility(View.GONE);
				mSpeaker.setVisibility(View.VISIBLE);
				call();
			}
		}else if (openDoor){
			if (incomingCall) {
				answer();
				openDoor();
			} else if (!isInCall) {
				call();
			} else {
				openDoor();
			}
		}
	}

}
