/*
 * Implements a SIP voice dialer screen: a keypad edits a number field, and the call button places
 * an audio call through SipClient once microphone permission is granted, then opens
 * CallEstablishedActivity and sends it the name to show. Views, lists and the context are static,
 * so the static m_Handler can update the screen from messages posted elsewhere; it assumes
 * onCreate has already run and filled them. Handler messages report SIP setup results, bring a
 * JSON phonebook, show popups or fill in a number picked from the in-app phonebook. Contacts come
 * either from the device contact provider or from an in-app phonebook database, chosen by the
 * stored inAppPhonebook flag, for picking, adding and caller-name lookup alike.
 */
package com.altadex.subview.voipdialer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.foxapp.R;
import com.altadex.common.ContactHandler;
import com.altadex.common.MessagesData;
import com.altadex.common.SipClient;
import com.altadex.common.commondefine;
import com.altadex.common.databases.Phonebook;
import com.altadex.common.databases.ProfileData;
import com.altadex.imsdroid.DialerUtils;

import java.util.ArrayList;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoipDialer extends Activity implements OnClickListener{
	private static final String TAG = "SiP";

	/**
	 * Request code for the device contact picker; onActivityResult only handles a result that
	 * carries this code.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	
	/**
	 * Dialog listing the in-app phonebook; message 27 in m_Handler dismisses it, so it must hold
	 * the dialog currently shown.
	 */
	private static AlertDialog alertPhonebook;
	
	/**
	 * Key views are static so the static handler methods (sipDidntWork, sipComplete) can hide
	 * them; each new onCreate overwrites them with the newest instance's views.
	 */
	static LinearLayout num1;
	static LinearLayout num2;
	static LinearLayout num3;
	static LinearLayout num4;
	static LinearLayout num5;
	static LinearLayout num6;
	static LinearLayout num7;
	static LinearLayout num8;
	static LinearLayout num9;
	static LinearLayout num0;
	static LinearLayout numasterisk;
	static LinearLayout numhash;
	static LinearLayout delete;
	static TextView status;

	static LinearLayout totalHeight;
	static RelativeLayout editTextNum;
	static RelativeLayout firstBlock;
	static ProgressBar m_progressBar;
	static AlertDialog mBuilderIncoming;
	static Button addContact;
	static Button call;
	static Button clear;
	static Button backspace;
	static Button phonebook;
	static Button openActivity;
	static AlertDialog.Builder mBuilderOutgoing;
	
	private static INgnConfigurationService mConfigurationService;
	private static EditText mDial;
	/**
	 * Set to the most recent VoipDialer in onCreate and returned by getAppContext for toasts,
	 * inflation and starting the call screen.
	 */
	private static Context mContext;

	
	/**
	 * Parallel lists filled by recvDescriptionMessage: index k in each list describes the same
	 * phonebook entry, and mTotal holds its "name(dial)" label.
	 */
	private static ArrayList<String> mIds = new ArrayList<String>();
	private static ArrayList<String> mDials = new ArrayList<String>();
	private static ArrayList<String> mNames = new ArrayList<String>();
	private static ArrayList<String> mTotal = new ArrayList<String>();
	
	ProfileData mProfileData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fetched before any view work because doCall compares the dialed text with the configured
		// SIP display name from this service.
		mConfigurationService = NgnEngine.getInstance().getConfigurationService();
		 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.voiplayout);
		Log.i("database", "voipdialer1");
		
		// The checked profile supplies the mode used for the title and back handling, and the
		// sipUser shown in onResume.
		mProfileData = commondefine.PROFILE_DB.getCheckedProfileData();
		
		//Inflate the correct layout
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflate the view from a predefined XML layout
		View view = inflater.inflate(R.layout.voiplayout, null);
		loadKeyboard(view);
		
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.voiplayout);
		mainLayout.removeAllViews();
		mainLayout.addView(view);
		//Title 
	    TextView titleLabel = (TextView) findViewById(R.id.id_title);
	    titleLabel.setTypeface(commondefine.tf);
	    AlertDialog.Builder builderIncoming = new AlertDialog.Builder(this);
	    mBuilderIncoming = builderIncoming.create();
	    
	    mBuilderOutgoing= new AlertDialog.Builder(this);

		status=(TextView) findViewById(R.id.id_clientid);
		status.setTypeface(commondefine.tf);

		
		mContext=this;

		
		//Button Listener
		num0=(LinearLayout) findViewById(R.id.id_num0);
		num0.setOnClickListener(this);
		// Long press on 0 appends "+"; returning true consumes the press so the normal click does
		// not also append a "0".
		num0.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mText=mDial.getText().toString();
				mText=mText + "+";
				mDial.setText(mText);
				mDial.setSelection(mText.length());				
				return true;
			}});
		
		num1=(LinearLayout) findViewById(R.id.id_num1);
		num1.setOnClickListener(this);
		num2=(LinearLayout) findViewById(R.id.id_num2);
		num2.setOnClickListener(this);
		num3=(LinearLayout) findViewById(R.id.id_num3);
		num3.setOnClickListener(this);
		num4=(LinearLayout) findViewById(R.id.id_num4);
		num4.setOnClickListener(this);
		num5=(LinearLayout) findViewById(R.id.id_num5);
		num5.setOnClickListener(this);
		num6=(LinearLayout) findViewById(R.id.id_num6);
		num6.setOnClickListener(this);
		num7=(LinearLayout) findViewById(R.id.id_num7);
		num7.setOnClickListener(this);
		num8=(LinearLayout) findViewById(R.id.id_num8);
		num8.setOnClickListener(this);
		num9=(LinearLayout) findViewById(R.id.id_num9);
		num9.setOnClickListener(this);
		call=(Button) findViewById(R.id.id_call);
		call.setOnClickListener(this);
		call.setTypeface(commondefine.tf);
		numhash=(LinearLayout) findViewById(R.id.id_numhash);
		numhash.setOnClickListener(this);
		numasterisk=(LinearLayout) findViewById(R.id.id_numasterisk);
		numasterisk.setOnClickListener(this);	
		
		clear=(Button) findViewById(R.id.id_clear);
		clear.setOnClickListener(this);
		clear.setTypeface(commondefine.tf);
		
		backspace=(Button) findViewById(R.id.id_backspace);
		backspace.setOnClickListener(this);	
		backspace.setTypeface(commondefine.tf);

		// remaining space stuff
		totalHeight=(LinearLayout) findViewById(R.id.totalHeight);
		editTextNum=(RelativeLayout) findViewById(R.id.editTextNum);
		firstBlock=(RelativeLayout) findViewById(R.id.firstBlock);
		// Posted so it runs after the first layout pass, when heights are real. It spreads the
		// space left by the six firstBlock-sized rows over three gaps: with totalHeight 1200,
		// editTextNum 200 and firstBlock 100, 1200-200-10 = 990, then 990-600-60 = 330, and 330/3
		// = 110 becomes firstBlock's top margin. Only then is the container made visible, so the
		// keypad never shows before it is spaced. A negative result, when the screen is too short,
		// becomes a negative margin.
		totalHeight.post(new Runnable() {
		    @Override
		    public void run() {
		        // Runs after layout, so the heights are known here
		    	int iTotalHeight = totalHeight.getHeight();
		    	if(commondefine.debug) Log.d("TAG1", "This ist totalHeight: "+ iTotalHeight);
		    	int iEditTextNum = editTextNum.getHeight();
		    	if(commondefine.debug) Log.d("TAG1", "This ist editTextNum: "+ iEditTextNum);
		    	int newHeight=iTotalHeight-iEditTextNum-10;
		    	if(commondefine.debug) Log.d("TAG1", "This ist new:  height" + newHeight);
		    	int ifirstBlock = firstBlock.getHeight();
		    	newHeight=newHeight-(ifirstBlock*6)-60;
		    	if(commondefine.debug) Log.d("TAG1", "This ist new:  height" + newHeight);
		    	newHeight=newHeight/3;
		    	if(commondefine.debug) Log.d("TAG1", "This ist new:  height" + newHeight);
		    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstBlock.getLayoutParams();
		    	params.topMargin=newHeight;
		    	if(commondefine.debug) Log.d("TAG1", "error before this line?");
		    	firstBlock.setLayoutParams(params);
		    	totalHeight.setVisibility(View.VISIBLE);
		    }
		});
		
		
		
		mDial = (EditText) findViewById(R.id.id_number);
		// TYPE_NULL keeps the soft keyboard from opening on the field, so the on-screen keypad and
		// the pickers are the only ways to change the number.
		mDial.setInputType(InputType.TYPE_NULL);
		mText=mDial.getText().toString();
		
		phonebook=(Button) findViewById(R.id.id_phonebook);
		phonebook.setOnClickListener(this);
		phonebook.setTypeface(commondefine.tf);
		
		addContact=(Button) findViewById(R.id.id_addcontact);
		addContact.setOnClickListener(this);
		addContact.setTypeface(commondefine.tf);
		
		Button back=(Button) findViewById(R.id.id_back);
		back.setOnClickListener(this);
		back.setText("<");
		back.setTypeface(commondefine.tf);
		
		hideKeyboard();
		        
		// Modes 1 and 2 act the same way: the launching intent's curId becomes the single current
		// object id for the JSON parser, its values are requested, and the intent's title replaces
		// the screen title. Any other mode keeps the layout's title and touches no parser state.
		switch(mProfileData.mode)
		{
			case 1:
				Intent myIntent = getIntent();
		        m_curId=myIntent.getStringExtra("curId");
		        String title=myIntent.getStringExtra("title");
		        String strBack=myIntent.getStringExtra("back");
		        TextView viewTitle = (TextView) findViewById(R.id.id_title);
	            viewTitle.setText(title);
				ArrayList<String> id=new ArrayList<String>();
				id.add(m_curId);
				commondefine.JSONPARSER.m_currentObjectIds = id;
				commondefine.JSONPARSER.getCurrentValue(id);
				break;
			case 2:
				
				Intent Intent = getIntent();
		        m_curId=Intent.getStringExtra("curId");
		        String strTitle=Intent.getStringExtra("title");
		        String mBack=Intent.getStringExtra("back");
		        TextView titleView = (TextView) findViewById(R.id.id_title);
	            titleView.setText(strTitle);
				
				ArrayList<String> ids=new ArrayList<String>();
				ids.add(m_curId);
				commondefine.JSONPARSER.m_currentObjectIds = ids;
				commondefine.JSONPARSER.getCurrentValue(ids);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Runs on the thread whose looper was current when the class loaded and touches the static
	 * views directly. The codes handled are 16, 15, 11, 6, 7 and 27; any other code is ignored.
	 */
	public static Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Code 16 hides the progress bar and then falls through into 15, so it also shows
				// msg.obj as the status text and hides the call and digit keys.
				case 16: 
					sipComplete();
					// falls through
				case 15:
					sipDidntWork(msg);
					break;
				case 11:
					if(commondefine.debug) Log.v(TAG, "handler Call Established");
					break;
				case 6:
					if(commondefine.debug) Log.v(TAG, "we are here handler recev des");
					recvDescriptionMessage(msg);
					break;
				case 7:
					recvPopupMessage(msg);
					break;
				case 27:
					// msg.obj must be a String; it replaces the dialed number and closes the
					// in-app phonebook dialog.
					String phoneNumer =(String) msg.obj;
					mDial.setText(phoneNumer);
					alertPhonebook.dismiss();
					break;
			}
		}
	};
		

	//Calling Activity
	private static void startActivity(){
		if(commondefine.debug) Log.v(TAG, "Start activity method");

		Intent intent = new Intent(VoipDialer.getAppContext(), CallEstablishedActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    VoipDialer.getAppContext().startActivity(intent);
	}

	/**
	 * Shows the popup on commondefine.CURRENT_ACTIVITY, which onPause and onStop set to this
	 * screen, rather than on the stored context.
	 */
	private static void recvPopupMessage(Message msg) {
		MessagesData messageData= (MessagesData)msg.obj;			
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, messageData);
	}
	

	
	/**
	 * Labels each key view with its main text, an optional second text ("+" only on 0) and an
	 * index: 0 to 9 for the digits, 10 for "*" and 11 for "#".
	 */
	private void loadKeyboard(View v) 
	{
		if(commondefine.debug) Log.v(TAG, "loadKeyboard");
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num0), "0", "+", 0, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num1), "1", "", 1, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num2), "2", "", 2, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num3), "3", "", 3, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num4), "4", "", 4, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num5), "5", "", 5, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num6), "6", "", 6, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num7), "7", "", 7, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num8), "8", "", 8, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_num9), "9", "", 9, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_numasterisk), "*", "", 10, null);
	    DialerUtils.setDialerTextButton(v.findViewById(R.id.id_numhash), "#", "",11, null);

	}
	
	
	/**
	 * Expects msg.obj to be a JSONObject shaped like {"v":{"phonebook":{"#":"[...]"}}}, where the
	 * "#" value is itself a JSON array in text form. A null obj does nothing; an object without
	 * "phonebook" under "v" leaves the lists unchanged.
	 */
	private static void recvDescriptionMessage(Message msg) {
		
		if(msg.obj!=null)
        {
			if(commondefine.debug) Log.v(TAG, "we are here.....................");
          JSONObject target= (JSONObject) msg.obj;
          try {
        	  JSONArray jsonarray = new JSONArray();
        	  JSONObject temp = target.getJSONObject("v");
        	  if(temp.has("phonebook"))
  			  {
          		//phonebook stuff
          	  
          		mDials.clear();
          		mNames.clear();
          		mIds.clear();
           	 	mTotal.clear();
          		  
          		JSONObject test = temp.getJSONObject("phonebook");
          		if(commondefine.debug) Log.v(TAG, "string: "+test);
          		
          		// The value is turned into text and parsed again, so it may be either a string
          		// holding the array or an array object.
          		String string= test.get("#").toString();
          		
          		if(commondefine.debug) Log.v(TAG, string);
          		jsonarray = new JSONArray(string);
          		
          		if(commondefine.debug) Log.v(TAG, "array: "+jsonarray.toString());
          		if(commondefine.debug) Log.v(TAG, "Array length: "+jsonarray.length());
          		
          		// Each element needs "id", "name" and "dial", or a JSONException ends the loop;
          		// entries read before the bad element stay in the lists. For name "Door" and dial
          		// "100" the label is "Door(100)".
          		for(int k=0;k<jsonarray.length();k++){
          			if(commondefine.debug) Log.v(TAG, "we are at array: "+k);
          			String id= jsonarray.getJSONObject(k).get("id").toString();
          			String name= jsonarray.getJSONObject(k).get("name").toString();
          			String dial= jsonarray.getJSONObject(k).get("dial").toString();
          			if(commondefine.debug) Log.v(TAG, "id.: "+id);
          			if(commondefine.debug) Log.v(TAG, "name.: "+name);
          			if(commondefine.debug) Log.v(TAG, "dial.: "+dial);
          			String folgeTel=name+"("+dial+")";
          			
          			mDials.add(dial);
          			mNames.add(name);
          			mIds.add(id);
          			mTotal.add(folgeTel);
          		}
  			  }
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
}


	/**
	 * Shows msg.obj, which must be a String, as the status and hides the call button and digits 0
	 * to 9; "*", "#", clear and backspace stay visible. Nothing in this class shows the hidden
	 * keys again.
	 */
	private static void sipDidntWork(Message msg)
	{
		//sip setup failed
		String text = (String)msg.obj;
		status.setText(text);
		call.setVisibility(View.GONE);
		num0.setVisibility(View.GONE);
		num1.setVisibility(View.GONE);
		num2.setVisibility(View.GONE);
		num3.setVisibility(View.GONE);
		num4.setVisibility(View.GONE);
		num5.setVisibility(View.GONE);
		num6.setVisibility(View.GONE);
		num7.setVisibility(View.GONE);
		num8.setVisibility(View.GONE);
		num9.setVisibility(View.GONE);
		// Guarded because the static field may still be null when the message arrives.
		if (delete != null) delete.setVisibility(View.GONE);
	}
	
	/**
	 * Guarded because the progress bar field may still be null when the message arrives.
	 */
	private static void sipComplete()
	{
		if (m_progressBar != null) m_progressBar.setVisibility(View.GONE);
	}
	
	//Get the App Context
	public static Context getAppContext() {
	    return VoipDialer.mContext;
	}
	
	/**
	 * Empty input does nothing. The number must differ from the configured SIP display name and
	 * SIP registration must have succeeded; otherwise a toast explains why no call is made. Any
	 * exception is caught and only printed.
	 */
	private void doCall(){
		try {
			mText=mDial.getText().toString();
			if(mText.length()>0){
					
				if(commondefine.debug) Log.v(TAG, "SipDisplay Name: " + mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME,NgnConfigurationEntry.DEFAULT_IDENTITY_DISPLAY_NAME));
				if(commondefine.debug) Log.v(TAG, "mText: "+mText);
				if(!mText.equals(mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME,NgnConfigurationEntry.DEFAULT_IDENTITY_DISPLAY_NAME)))
				{
					if(commondefine.sipRegistrationSuccessfully)
					{
						mText=mDial.getText().toString();
						// The field is cleared before the call is placed, so the number survives
						// only in mText.
						mDial.setText("");
						if(commondefine.debug) Log.v(TAG, "calling: "+mText);
			        	String name ="";
			        	
			        	
						// The caller name comes from the device contacts when inAppPhonebook is 0,
						// otherwise from the in-app database; there, no match surfaces as the
						// caught NullPointerException and the name stays empty.
						if(commondefine.APPDATA_DB.readAppData().inAppPhonebook==0)
						{
				        	ContactHandler contactHandler = new ContactHandler();  
				        	if(commondefine.debug) Log.v(TAG, "that name: "+contactHandler.getContact(mText,this.getAppContext()));
				        	name=contactHandler.getContact(mText,this.getAppContext());
						}
				        else
				        {
				        	
				        	try{
				        	Phonebook ph=commondefine.PHONEBOOK_DB.getNameForPhoneNumber(mText);
				        	name=ph.toString()	;			        	
				        	}
				        	catch (NullPointerException e) {
							    e.printStackTrace();
				        	}
				        }
			        	
			        	String strName=name;    
				        // With no name found the number itself is shown, so dialing 1234 with no
				        // contact displays "1234".
				        if(name.length()<=0)
				        {
				        	strName=mText;
				        }
				        SipClient.makeCall(mText.toString(), NgnMediaType.Audio);
				        SipClient.callingMode=0;
			        	if(commondefine.debug) Log.v(TAG, "Call: "+strName);
				        // The call screen is started before message 13 is posted to its static
				        // handler, so the handler can receive the display name as soon as the call
				        // is placed.
				        startActivity();
				        
				        Message msg = new Message();
				        msg.obj = strName;
				        msg.what=13;
						CallEstablishedActivity.m_Handler.sendMessage(msg);
					}
					
					else{
						Toast temp=Toast.makeText(this.getAppContext(), getResources().getString(R.string.notregisteredtosip), Toast.LENGTH_SHORT);
						temp.show();
					}
				}
				else{
					Toast temp=Toast.makeText(this.getAppContext(), getResources().getString(R.string.voipnotpossiblecallyourself), Toast.LENGTH_SHORT);
					temp.show();
				}
			}	
			        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static int DIALOG_GAME_RESTART = 100;

	Dialog dialog;
	/**
	 * Object id taken from the launching intent in modes 1 and 2 and passed to the JSON parser in
	 * onCreate.
	 */
	private String	m_curId=null;
	Activity shelf;
	/**
	 * Working copy of the number field; each key handler reads the field into it again before
	 * editing, so it never goes stale.
	 */
	String	mText="";

	@Override
	protected void onStop() {
		super.onStop();
		if(commondefine.debug) Log.v(TAG, "onStop VoipDialer");
		// Both onStop and onPause register this screen as the host for popups shown by
		// recvPopupMessage.
		commondefine.CURRENT_ACTIVITY=this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(commondefine.debug) Log.v(TAG, "onPause VoipDialer");
		commondefine.CURRENT_ACTIVITY=this;
	}

	@Override
	protected void onResume() {
		if(commondefine.debug) Log.v(TAG, "this is the sipstatus: "+ commondefine.sipRegistrationSuccessfully);
		
		// Shows the profile's SIP user when registered and the text "-1" otherwise; it is
		// refreshed each time the screen resumes, so a registration change appears on return.
		if(commondefine.sipRegistrationSuccessfully)
		{
			status.setText(mProfileData.sipUser);
		}
		else 
		{
			status.setText("-1");
		}
		
		super.onResume();
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.id_call:
			try {
				// With RECORD_AUDIO already granted the call is placed at once; otherwise the
				// permission is requested and onRequestPermissionsResult places the call if the
				// user grants it.
				if(hasRecordAudioPermission())doCall();
				else requestRecordAudioPermission();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Each key appends its symbol and moves the cursor to the end, so the field always grows
		// at its right edge.
		case R.id.id_num1:
			mText=mDial.getText().toString();
			mText=mText + "1";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_num2:
			mText=mDial.getText().toString();
			mText=mText + "2";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_num3:
			mText=mDial.getText().toString();
			mText=mText + "3";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_num4:
			mText=mDial.getText().toString();
			mText=mText + "4";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_num5:
			mText=mDial.getText().toString();
			mText=mText + "5";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_num6:
			mText=mDial.getText().toString();
			mText=mText + "6";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_num7:
			mText=mDial.getText().toString();
			mText=mText + "7";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_num8:
			mText=mDial.getText().toString();
			mText=mText + "8";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_num9:
			mText=mDial.getText().toString();
			mText=mText + "9";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_num0:
			mText=mDial.getText().toString();
			mText=mText + "0";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_numasterisk:
			mText=mDial.getText().toString();
			mText=mText + "*";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_numhash:
			mText=mDial.getText().toString();
			mText=mText + "#";
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
		case R.id.id_clear:
			mDial.setText("");
			break;
		case R.id.id_backspace:
			
			mText=mDial.getText().toString();
			if(commondefine.debug) Log.v(TAG, "delete Char");
			if(commondefine.debug) Log.v(TAG, "old Value "+ mText);
			// Backspace on an empty field leaves it empty instead of failing on substring.
			if(mText.length()>0){
				mText=mText.substring(0, mText.length()-1);
			}
			if(commondefine.debug) Log.v(TAG, "new Value"+ mText);
			mDial.setText(mText);
			mDial.setSelection(mText.length());
			break;
	
		case R.id.id_back:
			// Modes 1 and 2 close the screen; for any other mode the back button does nothing.
			switch(mProfileData.mode)
			{
			case 1:
				finish();
				break;
			case 2:
				if(commondefine.debug) Log.v("Logout", "Logout, stop all Threads");
				finish();
				break;
			default:
				break;
			}
			break;
		case R.id.id_phonebook:
			// When inAppPhonebook is 0 the system picker returns a phone data row to
			// onActivityResult; otherwise a dialog lists the in-app phonebook entries.
			if(commondefine.APPDATA_DB.readAppData().inAppPhonebook==0)
			{
			    // Create an intent to "pick" a contact, as defined by the content provider URI
			    Intent intent=new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			    startActivityForResult(intent, RESULT_PICK_CONTACT);
			}
			else
			{
				ArrayList<Phonebook> data_list = commondefine.PHONEBOOK_DB.readPhonebook();
				InAppPhonebookAdapter m_adapter = new InAppPhonebookAdapter(this, R.layout.phonebook, data_list);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog.Builder alertPhonebookBuilder = new AlertDialog.Builder(this);
				alertPhonebook = alertPhonebookBuilder.create();
				
				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            
			            dialog.dismiss();
			        }

			    });
				builder.setAdapter(m_adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});		
				
				// This replaces the dialog made from alertPhonebookBuilder, so message 27
				// dismisses the dialog that is actually shown.
				alertPhonebook = builder.create();
		        alertPhonebook.show();				
			}
			break;
			
		case R.id.id_addcontact:
			// When inAppPhonebook is 0 the device's own add-contact screen opens; otherwise a
			// prompt stores the entry in the in-app phonebook database.
			if(commondefine.APPDATA_DB.readAppData().inAppPhonebook==0)
			{
				Intent intent = new Intent(Intent.ACTION_INSERT, android.provider.ContactsContract.Contacts.CONTENT_URI);
			    startActivity(intent);
			}
			else{
				LayoutInflater li = LayoutInflater.from(VoipDialer.getAppContext());
			    View promptsView = li.inflate(R.layout.promptphonebook, null);
			    
			    // Now take this newly created view, and make an Alert out of it. 
			    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VoipDialer.getAppContext());
			    // Here is where you tell the AlertDialog what is being inflated...
			    alertDialogBuilder.setView(promptsView);
			    
			    // References to the input fields of the prompt layout
			    final EditText firstName = (EditText)promptsView.findViewById(R.id.id_firstname);
			    final EditText lastName = (EditText)promptsView.findViewById(R.id.id_lastname);
			    final EditText phoneNumber = (EditText)promptsView.findViewById(R.id.id_phonenumber);
			    TextView textView1=(TextView)promptsView.findViewById(R.id.textView1);
			    textView1.setTypeface(commondefine.tf);
			    TextView textView2=(TextView)promptsView.findViewById(R.id.textView2);
			    textView2.setTypeface(commondefine.tf);
			    alertDialogBuilder
			      .setCancelable(true)
			      .setPositiveButton(this.getResources().getString(R.string.add),
			        new DialogInterface.OnClickListener() {
			           @Override
					public void onClick(DialogInterface dialog,int id) {
			        	  String firstName_String=firstName.getText().toString();
			        	  String lastName_String=lastName.getText().toString();
			        	  String phoneNumber_String=phoneNumber.getText().toString();
			        	  // First name and phone number are required, while the last name may be
			        	  // empty; if either required field is missing nothing is stored and a
			        	  // toast reports it.
			        	  if(firstName_String.length()>0 && phoneNumber_String.length()>0)
			        	  {
			        		  Phonebook data = new Phonebook();
				        	  data.firstName = firstName_String;
				        	  data.lastName = lastName_String;
				        	  data.phoneNumber = phoneNumber_String;
				        	  commondefine.PHONEBOOK_DB.insertContactToPhonebook(data);
			        	  }
			        	  else
				          {
				          	if(commondefine.debug) Log.d("TAG", "error adding doorstation");
				          	Toast.makeText(getAppContext(), VoipDialer.this.getResources().getString(R.string.phonebookcontact_failed), Toast.LENGTH_LONG).show();
				          }
			           }
			           })
			        .setNegativeButton(this.getResources().getString(R.string.cancel),
			          new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int id) {
			                dialog.cancel();
			            }
			          });
			    // Here is where you "Create" the AlertDialog
			    AlertDialog alertDialog = alertDialogBuilder.create();
			    
			    // Here you actually "Show" the Alert.
			    alertDialog.show();
			}
			break;
	}}
	
	/**
	 * Hides the soft keyboard only when some view has focus, because a window token is needed to
	 * hide it.
	 */
	public void hideKeyboard() {   
	    // Check if no view has focus:
	    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    View view = this.getCurrentFocus();

	    if (view != null) {
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }   
	} 

	/**
	 * Reads a string from the app's default SharedPreferences and returns defaultValue when the
	 * key is missing.
	 */
	public static String ReadString(Context context, String Value,String defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString(Value,defaultValue);
	}

	@Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        // Note that we ask startActivityForResult() to send us a result.  When
        // its complete, our onActivityResult() method will be called.
        
        // Resultcode=-1 says everything ok in deeper activity
        if (resultCode == RESULT_OK) {
           // Checks whether it is a correct return according to search mode code
           switch (reqCode)  {
           // Only the contact picker's request code is handled; any other code is ignored.
           case RESULT_PICK_CONTACT:
               // Get contact details from intent and format the string to display
               contactPicked(data);
               break;

           }
       } else {
           Log.e("MainActivity", "Failed to pick contact");
       }
    }
	
    /**
     * Query the Uri and read contact details. Handle the picked contact data.
     * @param data result intent of the contact picker
     */
    private  void contactPicked(Intent data) 
    {

            // Reads the first row of the picked phone data Uri, puts its number in the dial field
            // with the cursor at the end, and toasts the name and number. Any failure, such as a
            // missing column or no returned row, is caught and only printed, and the cursor is
            // closed in every case.
            Cursor cursor = null;
            try
            {

                    // getData gives the Uri of the selected contact
                    Uri uri = data.getData();
                    // Query the content resolver with that Uri as parm
                    cursor =getContentResolver().query(uri, null, null, null, null);
                    // query returns cursor with metadata from contact
                    cursor.moveToFirst();
                    // Get column number for phone and name
                    int column_number = cursor.getColumnIndex(Phone.NUMBER);
                    int column_name = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                    String phoneNo = cursor.getString(column_number);
                    String name = cursor.getString(column_name);
                    mDial.setText(phoneNo);
                    mDial.setSelection(phoneNo.length());
                    Toast.makeText(getAppContext(), name + "\n" + phoneNo, Toast.LENGTH_SHORT).show();
            }
            catch (Exception e1)
            {
                    e1.printStackTrace();
            }
            finally
            {
                    if (cursor != null) cursor.close();
            }

    }

	private boolean hasRecordAudioPermission() {
		boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
		Log.d("permissions", "Has RECORD_AUDIO permission? " + hasPermission);
		return hasPermission;
	}


	private void requestRecordAudioPermission() {

		String requiredPermission = Manifest.permission.RECORD_AUDIO;

		// If the user previously denied this permission then show a message explaining why
		// this permission is needed
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermission)) {
			Toast.makeText(getAppContext(), "This app needs to record audio through the microphone....", Toast.LENGTH_LONG).show();
		}
		// The request code belongs to CallEstablishedActivity, and onRequestPermissionsResult here
		// checks for the same code before calling.
		ActivityCompat.requestPermissions(this, new String[]{requiredPermission},CallEstablishedActivity.RECORD_AUDIO_PERMISSIONS_REQUEST_CODE);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
		// Calls only when the first result is a grant; a denial or an empty result leaves the
		// screen as it was, with no message.
		if (requestCode == CallEstablishedActivity.RECORD_AUDIO_PERMISSIONS_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.d("SiP", "permission okay");
			doCall();
		}
	}


	
}
