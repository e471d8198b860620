/*
 * Remote-control screen for the single object whose id arrives as the "curId" Intent extra.
 * onCreate attaches this activity as click listener to every key image and the back button. It
 * also sets the title and back label from extras and makes the id the only entry in
 * JSonParser.m_currentObjectIds before asking the parser for its current value. Each key tap
 * becomes one sendChangeRequestWithString call with a command name and value. The channel-set key
 * instead opens a numeric dialog and sends "ch" with what was typed. Popup messages reach the
 * foreground screen through the static Handler and commondefine.CURRENT_ACTIVITY, set in onResume
 * and cleared in onPause.
 */
package com.altadex.subview.tvremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

public class TVRemoteActivity extends Activity implements View.OnClickListener{
	/**
	 * Static, so it can be posted to without an instance; only what 7 is handled, and the popup
	 * goes to commondefine.CURRENT_ACTIVITY rather than to this activity.
	 */
	public static Handler m_Handler = new Handler()
	{
		@Override
		public 	void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case 7:
					recvPopupMessage(msg);
					break;
			}
		
		}
	};
	
	/**
	 * Object id every command in onClick is sent for; read once from the "curId" extra in
	 * onCreate.
	 */
	private String m_curId = null;
	
	private static void recvPopupMessage(Message msg)
	{
		MessagesData data = (MessagesData)msg.obj;
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, data);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
        
        setContentView(R.layout.tvremotelayout);
        
        Intent intent = getIntent();
        m_curId = intent.getStringExtra("curId");
        String title = intent.getStringExtra("title");
        String back = intent.getStringExtra("back");
        
        
        // Each of the 22 key images registers this activity as listener, and each one has a
        // matching case in onClick; a view added to the layout but not registered here never
        // reaches onClick.
        ImageView im = (ImageView)findViewById(R.id.id_volumup);
        im.setOnClickListener(this);
        
        ImageView im1 = (ImageView)findViewById(R.id.id_volumdown);
        im1.setOnClickListener(this);
        
        ImageView im2 = (ImageView)findViewById(R.id.id_arrowup);
        im2.setOnClickListener(this);
        
        ImageView im3 = (ImageView)findViewById(R.id.id_arrowdown);
        im3.setOnClickListener(this);
        
        ImageView im4 = (ImageView)findViewById(R.id.id_arrowleft);
        im4.setOnClickListener(this);
        
        ImageView im5 = (ImageView)findViewById(R.id.id_arrowright);
        im5.setOnClickListener(this);
        
        ImageView im6 = (ImageView)findViewById(R.id.id_exit);
        im6.setOnClickListener(this);    
        
        
        ImageView im7 = (ImageView)findViewById(R.id.id_menu);
        im7.setOnClickListener(this);    
        
        
        ImageView im8 = (ImageView)findViewById(R.id.id_power);
        im8.setOnClickListener(this);   
        
        ImageView im9 = (ImageView)findViewById(R.id.id_chup);
        im9.setOnClickListener(this);  
        
        ImageView im10 = (ImageView)findViewById(R.id.id_chdown);
        im10.setOnClickListener(this);   
        
        ImageView im11 = (ImageView)findViewById(R.id.id_num0);
        im11.setOnClickListener(this);   
        
        ImageView im12 = (ImageView)findViewById(R.id.id_num1);
        im12.setOnClickListener(this);   
        
        ImageView im13 = (ImageView)findViewById(R.id.id_num2);
        im13.setOnClickListener(this);   
        
        ImageView im14 = (ImageView)findViewById(R.id.id_num3);
        im14.setOnClickListener(this);   
        
        ImageView im15 = (ImageView)findViewById(R.id.id_num4);
        im15.setOnClickListener(this);   
        
        ImageView im16 = (ImageView)findViewById(R.id.id_num5);
        im16.setOnClickListener(this);  
        
        ImageView im17 = (ImageView)findViewById(R.id.id_num6);
        im17.setOnClickListener(this);   
        
        ImageView im18 = (ImageView)findViewById(R.id.id_num7);
        im18.setOnClickListener(this);   
        
        ImageView im19 = (ImageView)findViewById(R.id.id_num8);
        im19.setOnClickListener(this);   
        
        ImageView im20 = (ImageView)findViewById(R.id.id_num9);
        im20.setOnClickListener(this);  
        
        ImageView im21 = (ImageView)findViewById(R.id.id_chset);
        im21.setOnClickListener(this);  
        
        
        
        
        
        
        TextView title_raw = (TextView)findViewById(R.id.id_title);
        title_raw.setText(title);
        title_raw.setTypeface(commondefine.tf);
        
        Button btn1 = (Button)findViewById(R.id.id_back);
        btn1.setText(back);
        btn1.setOnClickListener(this);
        btn1.setTypeface(commondefine.tf);
        
        // A one-element list holding this screen's id; it is stored as the parser's current-object
        // list before getCurrentValue runs, so that list already holds this id when the value
        // request is made.
        ArrayList<String> curids = new ArrayList<String>();
        curids.add(m_curId);
        JSonParser.m_currentObjectIds = curids;
        
        
        
        commondefine.JSONPARSER.getCurrentValue(curids); 
    }
	
	@Override
	@SuppressLint("InflateParams")
	public void onClick(View v) 
	{
		// Commands sent with first argument 1 (menu, power, channel step, arrows, exit) always
		// pass "0" as value. Those sent with 0 carry a payload: "1" for each volume step, the
		// pressed digit for number keys, and the typed number for "ch".
		switch(v.getId()){
		
		case R.id.id_back:
			this.finish();
			break;
		
		case R.id.id_menu:
			commondefine.JSONPARSER.sendChangeRequestWithString(1, "menu", m_curId, "0");
			break;
		
		case R.id.id_power:
			commondefine.JSONPARSER.sendChangeRequestWithString(1, "power", m_curId, "0");
			break;
		
			
	    // Each tap sends one step; holding the key does not repeat.
	    case R.id.id_volumup:
	    	commondefine.JSONPARSER.sendChangeRequestWithString(0, "volup", m_curId, "1");
			break;
		
	    case R.id.id_volumdown:
	    	commondefine.JSONPARSER.sendChangeRequestWithString(0, "voldn", m_curId, "1");
			break;
		
		case R.id.id_chup:
			commondefine.JSONPARSER.sendChangeRequestWithString(1, "chup", m_curId, "0");
			break;
			
		case R.id.id_chset:
			// Inflated with a null parent because the dialog becomes the view's container; this is
			// what the InflateParams suppression on onClick covers.
			LayoutInflater li = LayoutInflater.from(v.getContext());
			View promptsView = li.inflate(R.layout.channelsettinglayout, null);
	 		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
	 		
	 	
	 		
	 		// A custom title view is used so the heading gets the app typeface, padding and
	 		// centred text, which a plain title string would not.
	 		TextView title_raw = new TextView(this);
	 		 title_raw.setText(getResources().getString(R.string.channel));
	 		title_raw.setPadding(10, 10, 10, 10);
	 		title_raw.setGravity(Gravity.CENTER);
	 		title_raw.setTextSize(23);
	 		title_raw.setTypeface(commondefine.tf);
	 		
	 		alertDialogBuilder.setCustomTitle(title_raw);
	 		
			alertDialogBuilder.setMessage(getResources().getString(R.string.enterchannelnumber));
			alertDialogBuilder.setView(promptsView);

			final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
			// The keyboard offers digits plus a decimal point; the text is not checked further and
			// is sent as typed.
			userInput.setInputType(InputType.TYPE_CLASS_NUMBER |      
                    InputType.TYPE_NUMBER_FLAG_DECIMAL);   
			

			// Back key and outside taps do not dismiss the dialog, so it closes only through Send
			// or Cancel.
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.Send),new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,int id) {
			    	String no = userInput.getText().toString();
			    	// Empty input sends nothing, but the dialog still closes; typing "12" sends
			    	// ("ch", m_curId, "12").
			    	if(!no.isEmpty()){
			    		commondefine.JSONPARSER.sendChangeRequestWithString(0, "ch", m_curId, no);
					
			    	}
			    }
			  });

			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
			  new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,int id) {
			    	dialog.cancel();
			    }
			  });
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			break;
			
		case R.id.id_chdown:
			commondefine.JSONPARSER.sendChangeRequestWithString(1, "chdn", m_curId, "0");
			break;
		
		case R.id.id_arrowup:
			commondefine.JSONPARSER.sendChangeRequestWithString(1, "up", m_curId, "0");
			break;	
			
			
		case R.id.id_arrowleft:
			commondefine.JSONPARSER.sendChangeRequestWithString(1, "left", m_curId, "0");
			break;	
				
				
		case R.id.id_arrowright:
			commondefine.JSONPARSER.sendChangeRequestWithString(1, "right", m_curId, "0");
			break;		
				
		case R.id.id_arrowdown:
			commondefine.JSONPARSER.sendChangeRequestWithString(1, "down", m_curId, "0");
			break;		
			
		// Number keys all use the "num" command and differ only in the digit string passed as
		// value, so pressing 5 sends ("num", m_curId, "5").
		case R.id.id_num1:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "1");
			break;	
			
		case R.id.id_num2:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "2");
			break;	
			
		case R.id.id_num3:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "3");
			break;	
			
		case R.id.id_num4:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "4");
			break;	
			
		case R.id.id_num5:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "5");
			break;	
			
		case R.id.id_num6:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "6");
			break;	
		case R.id.id_num7:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "7");
			break;	
		case R.id.id_num8:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "8");
			break;	
		case R.id.id_num9:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "9");
			break;	
			
		case R.id.id_num0:	
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "num", m_curId, "0");
			break;	
			
		case R.id.id_exit:	
			commondefine.JSONPARSER.sendChangeRequestWithString(1, "exit", m_curId, "0");
			break;	
		
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Makes this screen the popup target while visible; onPause sets it back to null.
		commondefine.CURRENT_ACTIVITY = this;
		
	}
	@Override
	public void onPause()
    {
		 super.onPause();
		 commondefine.CURRENT_ACTIVITY = null;  
    }
}
