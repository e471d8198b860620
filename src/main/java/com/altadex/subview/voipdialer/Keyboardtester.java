/*
 * Shows the keyboardtester layout without a title bar, then inflates a second copy of that layout
 * and puts it in the id_keyboard container after clearing it. The keyboard click listener logs the
 * tapped key's tag when debug is on. If a SipAudioCallSingleton instance exists, it also logs that
 * tag as the DTMF code to send.
 */
package com.altadex.subview.voipdialer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.app.foxapp.R;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.commondefine;

public class Keyboardtester extends Activity implements View.OnClickListener{
	private static final String TAG = "KeyboardTester";
	
	private RelativeLayout mainLayout = null;
	
	@Override
	public void onClick(View v) {
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			if(commondefine.debug)
				Log.v(TAG,"onCreate Call established");
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to run before setContentView, which throws if the order is
			// reversed.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.keyboardtester);
			
			LayoutInflater inflater = null; 
			inflater = LayoutInflater.from(this);
			if(commondefine.debug)
				Log.v(TAG,"inflater: " + inflater.toString());
			View v = inflater.inflate(R.layout.keyboardtester, null);
			
			loadKeyboard(v);
			
			mainLayout = (RelativeLayout)findViewById(R.id.id_keyboard);
			
			
			// Clearing the container first makes the freshly inflated copy its only child.
			mainLayout.removeAllViews();
			mainLayout.addView(v);
			
		}catch(Exception e) {}
	}
	
	/**
	 * Key views are expected to carry a tag, because the debug log calls toString on it.
	 */
	private View.OnClickListener mOnKeyboardClickListener = new  View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if(commondefine.debug)
				Log.v(TAG,"wir sind hier: " + v.getTag().toString());
			if(SipAudioCallSingleton.getInstance() != null)
			{
				if(commondefine.debug)
					Log.v(TAG,"send this dtmf code " + v.getTag().toString());
			}
		}
	};
	
	private void loadKeyboard(View view ) {
		if(commondefine.debug)
			Log.v(TAG,"loadKeyboard");
		
		
	}
	
}
