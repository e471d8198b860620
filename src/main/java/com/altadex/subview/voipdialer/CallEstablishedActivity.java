/*
 * Shows the screen for one SIP audio call: it rings for incoming calls, shows the outgoing number,
 * answers and hangs up, counts call time and sends keypad digits as DTMF. Invite broadcasts go to
 * handleSipEvent, which reads the shared call session's state and posts codes 10, 11 or 12 to the
 * static m_Handler; code 13 (outgoing call) and code 7 (popup) arrive from other senders. The
 * handler sets static flags and updates static view references, which onCreate and onResume read
 * again to pick labels. So onCreate must have run before codes 11 or 12 arrive. Hang-up, back and
 * call end all stop the timer and finish the activity through closeCallScreen.
 */
package com.altadex.subview.voipdialer;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.ContactHandler;
import com.altadex.common.MessagesData;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.SipClient;
import com.altadex.common.commondefine;
import com.altadex.common.databases.Phonebook;
import com.altadex.doorstations.DoorstationController;
import com.altadex.imsdroid.DialerUtils;
import com.altadex.remotefox.GeneralMethods;
import com.altadex.subview.camera.MultipartJpegInputStream;

import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.sip.NgnInviteSession;

public class CallEstablishedActivity extends Activity implements View.OnClickListener{
	ImageButton mHangUp;
	/**
	 * View references are static so the static handler and static helpers can reach them; onCreate
	 * reassigns them on each creation.
	 */
	static TextView typeOfCall;
	static ImageButton mAnswer;
	static TextView calling;
	static TextView timer;
	static Thread t;
	/**
	 * Minute and second counters advanced by updateTimer and reset to zero by stopThread.
	 */
	static int min = 0;
	static int sec = 0;

	static Ringtone ringtone; 
	private static MultipartJpegInputStream stream;
	/**
	 * Keeps the timer thread looping; set true when the call is established and false by
	 * stopThread.
	 */
	static boolean running = false;
	/**
	 * Call-phase flags written by the handler: callingBool for outgoing, callEstablished once
	 * connected, incomingCall while ringing.
	 */
	static boolean callingBool = false;
	static boolean callEstablished = false;
	/**
	 * Peer name or number shown in the calling label; set by code 13 or resolved from the
	 * phonebook on an incoming call.
	 */
	static String callingTo = "";
	private static Context mContext;
	private static BroadcastReceiver mBroadCastRecv;
	/**
	 * The running instance, finished by endActivity.
	 */
	private static Activity self;
	private static boolean incomingCall = false;
	ContactHandler ch;
	/**
	 * Assigned only on the incoming-call path in onCreate, together with ringtone.
	 */
	static Vibrator v ;
	
	public static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 7:
				CallEstablishedActivity.recvPopupMessage(msg);
				break;
			// Marks the call as ringing so onCreate starts the alert and onPause/onStop keep the
			// screen open.
			case 10: //incoming call
				callingBool = false;
				incomingCall = true;
				break;
			case 11: // in Call
				{
					if(commondefine.debug) Log.v(TAG,"Call estabished at Callestablished");
					// The vibrator and ringtone exist only when the call was incoming, so only
					// then are they stopped.
					if(incomingCall){
						v.cancel();
						ringtone.stop();
					}
					callingBool = false;
					callEstablished = true;
					incomingCall = false;
					String peerCalling = (String) msg.obj;
					// Must be true before callEstablished starts the thread, or its while loop
					// would exit at once.
					running = true;
					callEstablished(peerCalling);
					typeOfCall.setText(mContext.getString(R.string.incall));
				}
				break;
			case 12: 	// End call
				if(commondefine.debug) Log.v(TAG,"Call endend!........");
				if(incomingCall){
					v.cancel();
					ringtone.stop();
				}
				callEstablished = false;
				CallEstablishedActivity.whenCallEnds();
				CallEstablishedActivity.closeCallScreen();
				break;
			// Outgoing call; msg.obj carries the dialled peer, shown by onCreate and onResume.
			case 13: // calling
			{
				if(commondefine.debug) Log.v(TAG,"Calling at CallEstablished");
				callingBool = true;
				callEstablished = false;
				callingTo = (String) msg.obj;
				incomingCall = false;
			}
				break;				
			}
		}
	};
	private static final String TAG = "CallEstablishedAct";
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		try{
			if(commondefine.debug) Log.v(TAG,"onCreate Call established");
			super.onCreate(savedInstanceState); 
			// Only invite events are passed on; other actions are just logged.
			mBroadCastRecv = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if(commondefine.debug) Log.v(TAG,"intent.getAction() "+intent.getAction());
					// Invite events
					if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(intent.getAction())) {
						handleSipEvent(intent);
					}
				}
			}; 
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
			this.registerReceiver(mBroadCastRecv, intentFilter);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.callestablished);
			
			GeneralMethods.setScreenOrientation(this);
			ch = new ContactHandler();
	
			// A second copy of the layout is inflated, its keypad is wired, and it replaces the
			// children of the root. Later findViewById calls therefore find views inside this
			// copy.
			View view = LayoutInflater.from(this).inflate(R.layout.callestablished, null);
			Button btn = (Button) view.findViewById(R.id.handle_button);
			btn.setTypeface(commondefine.tf);
			loadKeyboard(view);
			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.callestablished);
			mainLayout.removeAllViews(); 
	        mainLayout.addView(view);
	        
			mHangUp = (ImageButton)findViewById(R.id.hangup); 
			mHangUp.setOnClickListener(this);
			mAnswer = (ImageButton)findViewById(R.id.answer); 
			mAnswer.setOnClickListener(this);
			typeOfCall = (TextView)findViewById(R.id.typeofcall); 
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			calling = (TextView)findViewById(R.id.calling);
			timer = (TextView)findViewById(R.id.timer);
			mDial = (EditText) findViewById(R.id.id_number);
			mText = mDial.getText().toString();
			typeOfCall.setTypeface(commondefine.tf);
			calling.setTypeface(commondefine.tf);
			timer.setTypeface(commondefine.tf);
			Button clear = (Button) view.findViewById(R.id.id_clear);
			
			clear.setOnClickListener(this);
			// Created here but started only by callEstablished. Each second it posts updateTimer
			// to the UI thread, because TextViews must be changed there.
			t = new Thread(new Runnable() {
				public void run() {
					if(commondefine.debug) Log.v("CallEstablishedAct","Start thread");
					while(running){
						try {
							Thread.sleep(1000);
							runOnUiThread(new Runnable() {
							     public void run() {
							    	 updateTimer();
							     }
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			});
			
			// Set before the branches below, because they call mContext.getString.
			mContext = getApplicationContext();
			self = this;
			// Outgoing call: there is nothing to answer, so the answer button is hidden.
			if(callingBool){
				if(commondefine.debug) Log.v("CallEstablishedAct",callingTo);
				calling.setText(callingTo);
				typeOfCall.setText(mContext.getString(R.string.outgoingCall));
				mAnswer.setVisibility(View.GONE);
			}
			if(incomingCall){
				
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				v =  (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				
		        ringtone = RingtoneManager.getRingtone(this,Settings.System.DEFAULT_RINGTONE_URI);
		        // Vibrate pattern: no delay, 200 ms on, 500 ms off. A repeat index of 0 loops it
		        // until v.cancel() is called.
		        long[] pattern = {0 , 200, 500};
		        // Silent mode gives no alert, vibrate mode only vibrates, and normal mode rings
		        // and vibrates.
		        switch (am.getRingerMode()) {
		    		case AudioManager.RINGER_MODE_SILENT:
		    			Log.i("MyApp","Silent mode");
		    			break;
		    		case AudioManager.RINGER_MODE_VIBRATE:
		    			v.vibrate(pattern, 0);
		    			break;
		    		case AudioManager.RINGER_MODE_NORMAL:
		    			ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION );
		        		ringtone.play();
		        		v.vibrate(pattern, 0);
		    			break;
		    		}
				if(commondefine.debug) Log.v("CallEstablishedAct","incoming Call at onCreate");
				if(!SipAudioCallSingleton.isNull()){
					
						
					String contact ="";
					// A value of 0 looks the caller up in the device contacts through
					// ContactHandler; otherwise the in-app phonebook is used. A
					// NullPointerException on a missing entry is caught, so contact stays "".
					if(commondefine.APPDATA_DB.readAppData().inAppPhonebook == 0){
						 contact = ch.getContact(SipAudioCallSingleton.getInstance().getRemotePartyDisplayName(),getAppContext());
					}else{
						 try{
							 Phonebook ph = commondefine.PHONEBOOK_DB.getNameForPhoneNumber(SipAudioCallSingleton.getInstance().getRemotePartyDisplayName());
							 contact = ph.toString();
						 }catch(NullPointerException e){
							 e.printStackTrace();
						 }
					}
					// With no contact match, the raw remote display name is shown.
					if(contact.length() > 0){
						callingTo = contact;
					}else{
						callingTo = SipAudioCallSingleton.getInstance().getRemotePartyDisplayName();
					}
					calling.setText(callingTo);
				 
					typeOfCall.setText(mContext.getString(R.string.incomingcall));
				}else{Log.e(TAG, "audio call is null");}
				
			}
			
		}catch(Exception e){e.printStackTrace();}
	} 
	
	/**
	 * Shows the popup carried in msg.obj over whichever activity is current.
	 */
	private static void recvPopupMessage(Message msg) {
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
	}

	@Override
	public void onAttachedToWindow() {
		// Lets the call screen appear over the lock screen, wake the display and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onAttachedToWindow();
	}
	
	EditText mDial;
	String mText = "";
	
	private LinearLayout mMainLayout;

	/**
	 * Each key's tag is its index from loadKeyboard: 10 appends "*", 11 appends "#", and 0–9
	 * append the digit. The tag number itself goes to sendDTMF, so "*" is sent as 10 and "#" as
	 * 11. DTMF is sent only when a call session exists.
	 */
	private View.OnClickListener mOnKeyboardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(commondefine.debug) Log.v(TAG,"wir sind hier: " + v.getTag().toString());
			
			mText = mDial.getText().toString();
			if(v.getTag().toString().equals("10")){
				mText += "*";
			}else if(v.getTag().toString().equals("11")){
				mText += "#";
			}else{
				mText += v.getTag().toString();
			}

			// Keeps the cursor after the last typed character.
			mDial.setText(mText); mDial.setSelection(mText.length());
			
			if(SipAudioCallSingleton.getInstance() != null){
				if(commondefine.debug) Log.v("keyboard", "send this dtmf code "+v.getTag().toString());
				DoorstationController.sendDTMF(Integer.parseInt(v.getTag().toString()));
			}
		}
	};

 
	/**
	 * Key tags 0–11 here must match the values the keyboard listener parses and sends as DTMF.
	 */
	private void loadKeyboard(View view) {
		if(commondefine.debug) Log.v(TAG,"loadKeyboard");
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num0), "0", "", 0, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num1), "1", "", 1, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num2), "2", "", 2, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num3), "3", "", 3, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num4), "4", "", 4, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num5), "5", "", 5, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num6), "6", "", 6, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num7), "7", "", 7, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num8), "8", "", 8, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_num9), "9", "", 9, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_numasterisk), "*", "", 10, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.id_numhash), "#", "", 11, mOnKeyboardClickListener);
	}
	
	/**
	 * Ends the timer loop after its current sleep and zeroes the counters, so the next call counts
	 * from 00:00.
	 */
	public static void stopThread(){
		CallEstablishedActivity.running = false;
		CallEstablishedActivity.min = 0;
		CallEstablishedActivity.sec = 0;
		if(commondefine.debug) Log.v("CallEstablishedAct","Stop thread");
	}
	
	/**
	 * The intent itself is not read; the state comes from the shared session. INCALL, INCOMING and
	 * TERMINATED map to handler codes 11, 10 and 12; other states are ignored.
	 */
	public void handleSipEvent(Intent intent) {
		if(commondefine.debug) Log.v("CallEstablishedAct","handleSipEvent");
		if(SipAudioCallSingleton.getInstance() != null){
			NgnInviteSession.InviteState mState = SipAudioCallSingleton.getInstance().getState();
			switch(mState){
			case INCALL:{
				if(commondefine.debug) Log.v(TAG,"inCall handleSipEvent");
				Message msg = new Message();
				msg.what = 11;
				msg.obj = callingTo;
				m_Handler.sendMessage(msg);
				break;
			}
			case INCOMING: {
				if(commondefine.debug) Log.v(TAG,"Incoming hanldeSipEvent");
				m_Handler.sendEmptyMessage(10);
				break;
			}
			case TERMINATED: {
				if(commondefine.debug) Log.v(TAG,"terminated hanldeSipEvent");
				m_Handler.sendEmptyMessage(12);
				break;
			}
			}
		}else{
			if(commondefine.debug) Log.v(TAG,"avSession is null");
		}
	}

	/**
	 * Advances one second and formats mm:ss with zero padding. For example, min 1, sec 59 gives
	 * min 2, sec 0 and shows "02:00". Minutes are not capped, so 100 minutes shows "100:00".
	 */
	private void updateTimer() {
		String sMin;
		if(sec == 59){
			min++;sec=0;
		}else{
			sec++;
		}
		if(min < 10){
			sMin = "0" + String.valueOf(min);
		}else{
			sMin = String.valueOf(min);
		}
		String sSec;
		if(sec < 10){
			sSec = "0" + String.valueOf(sec);
		}else{
			sSec = String.valueOf(sec);
		}
		timer.setText(sMin + ":" + sSec);
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hangup:
			if(commondefine.debug) Log.v("CallEstablishedAct","hanging up");	
			// Ends the SIP call first, then stops the timer and any ringing before the screen
			// closes.
			SipClient.hangUpCall();
	        stopThread();
				if(commondefine.debug) Log.v("CallEstablishedAct","Start activity ");
				if(incomingCall){
					CallEstablishedActivity.v.cancel();
					ringtone.stop();
				}
				incomingCall=false;
				CallEstablishedActivity.closeCallScreen();
			break;
		case R.id.answer:
			try {
				if(commondefine.debug) Log.v("CallEstablishedAct", "trying to answer");
				// Without microphone permission the answer is deferred: the request is made here
				// and onRequestPermissionsResult accepts the call if it is granted.
				if (! hasRecordAudioPermission()) {
					requestRecordAudioPermission();
				} else {
					SipClient.acceptCall(SipAudioCallSingleton.getInstance());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.id_clear:
        	mDial.setText("");
        	
			break;
		}
	} /* end of onClick() */
	
	/**
	 * Finishes the stored instance, so static callers can close the screen.
	 */
	private static void endActivity(){
		if(commondefine.debug) Log.v(TAG,"end Activity CallEstablished");
		self.finish();
	}
	
	public static Context getAppContext(){
		return mContext;
	}
	
	private static void callEstablished(String peerCalling){
		mAnswer.setVisibility(View.GONE);
		if(commondefine.debug) Log.v(TAG,"callestabliehed: iii " + peerCalling);
		calling.setText(peerCalling);
		// The isAlive check stops a second start while the timer thread is still running.
		if(!t.isAlive()) t.start();
	}
	
	public static void whenCallEnds(){
		stopThread();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(commondefine.debug) Log.v(TAG,"onDestroy CallEstablished");
		// Nulling the static receiver after unregistering stops a second unregister on the same
		// object.
		if (mBroadCastRecv != null) {
			this.unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(commondefine.debug) Log.v(TAG,"onStop CallEstablished");
			
		// Leaving the screen closes it unless a call is still ringing; the ringing screen stays so
		// the user can answer.
		if(!incomingCall) CallEstablishedActivity.closeCallScreen();
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		
	}
	
	@Override
	protected void onPause(){
		if(commondefine.debug) Log.v(TAG,"onPause CallEstablished");
		super.onPause();
		// While ringing, the lock-screen flags are applied again; in any other phase pausing
		// closes the screen.
		if(incomingCall){
			if(commondefine.debug) Log.v(TAG,"onPause incoming call");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			
			CallEstablishedActivity.closeCallScreen();
		}
		
	}
	
	/**
	 * Both branches finish the activity; the check on CURRENT_ACTIVITY only changes what is
	 * logged.
	 */
	private static void closeCallScreen(){
		if(commondefine.CURRENT_ACTIVITY != null){
			CallEstablishedActivity.endActivity();
			if(commondefine.debug) Log.v(TAG,"start activity current_activity not null");
			if(commondefine.debug) Log.v(TAG,commondefine.CURRENT_ACTIVITY.getLocalClassName().toString());
			if(commondefine.debug) Log.v(TAG,"Start activity method");
			if(commondefine.debug) Log.v(TAG,"current activity: " + commondefine.CURRENT_ACTIVITY.toString());
			// The intent is built but never started; finishing returns to the previous activity
			Intent intent = new Intent(CallEstablishedActivity.getAppContext(),commondefine.CURRENT_ACTIVITY.getClass());
		}else{
			if(commondefine.debug) Log.v(TAG,"current_activity is null");
			CallEstablishedActivity.endActivity();
		}
	}

	
	@Override
	protected void onResume(){
		if(commondefine.debug) Log.v(TAG,"onResume CallEstablished");
		super.onResume();
		calling.setText(callingTo);
		if(incomingCall){
			if(commondefine.debug) Log.v(TAG,"onResume incoming call");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			typeOfCall.setText(mContext.getString(R.string.incomingcall));
		}
		if(callEstablished){
			typeOfCall.setText(mContext.getString(R.string.incall));
			mAnswer.setVisibility(View.GONE);
		}
		if(callingBool){
			typeOfCall.setText(mContext.getString(R.string.callingTo));
		}
		
	}

	/**
	 * Reads a string from the app's default shared preferences, or returns defaultValue if the key
	 * is absent.
	 */
	public static String ReadString(Context context, String key, String defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, defaultValue);
	}

	/**
	 * Back acts like the hang-up button: it ends the call, stops the timer and alerts, and closes
	 * the screen.
	 */
	@Override
	public void onBackPressed() {
		if(commondefine.debug) Log.v("CallEstablishedAct","hanging up");
		SipClient.hangUpCall();
		stopThread();
			if(commondefine.debug) Log.v("CallEstablishedAct","Start activity ");
			if(incomingCall){
				v.cancel();
				ringtone.stop();
			}
			incomingCall=false;
			CallEstablishedActivity.closeCallScreen();
    		
	}


	/**
	 * Links the permission result below to the request made in requestRecordAudioPermission.
	 */
	protected static final int RECORD_AUDIO_PERMISSIONS_REQUEST_CODE = 234587;

	private boolean hasRecordAudioPermission() {
		boolean audioRecordingAllowed = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		Log.d("permissions", "Has RECORD_AUDIO permission? " + audioRecordingAllowed);
		return audioRecordingAllowed;
	}

	private void requestRecordAudioPermission() {
		String requiredPermission = Manifest.permission.RECORD_AUDIO;

		// If the user previously denied this permission then show a message explaining why this permission is needed
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermission)) {
			Toast.makeText(getAppContext(), "This app needs to record audio through the microphone....", Toast.LENGTH_LONG).show();
		}

		ActivityCompat.requestPermissions(this, new String[]{requiredPermission}, RECORD_AUDIO_PERMISSIONS_REQUEST_CODE);
	}

	// Callback with the request from calling requestPermissions(...)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The call is accepted only when this request code comes back granted. A denial or an
		// empty result does nothing, so the call keeps ringing.
		if (requestCode == RECORD_AUDIO_PERMISSIONS_REQUEST_CODE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "permission okay");
			SipClient.acceptCall(SipAudioCallSingleton.getInstance());
		}
	}

}
