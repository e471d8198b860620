/*
 * Shows the full text of one message, passed in the "detail" intent extra, with a back button that
 * closes the screen. While it is resumed it is registered as commondefine.CURRENT_ACTIVITY, so
 * popups delivered to its static Handler as what==7 messages appear over it.
 */
package com.altadex.subview.messages;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

public class MessageDetailActivity extends Activity implements View.OnClickListener
{	
	/**
	 * Only code 7, a MessagesData popup, is handled here; every other code is ignored.
	 */
	public static Handler 		m_Handler 					= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 7:
					recvPopupMessage(msg);
					break; 
				default:
					break;					
			}
		}
	};
	
	/**
	 * CURRENT_ACTIVITY is null between onPause and the next onResume of any screen.
	 */
	private static void recvPopupMessage(Message msg) {
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagedetaillayout);
		
		Button backBtn = (Button)findViewById(R.id.id_back);
		backBtn.setText("<");
		backBtn.setOnClickListener(this);
		backBtn.setTypeface(commondefine.tf);
		
		TextView detailView = (TextView)findViewById(R.id.id_detail);
		detailView.setTypeface(commondefine.tf);
		// The extra holds the message name set by MessageActivity; a missing extra shows an empty
		// view.
		String detail = getIntent().getStringExtra("detail");
		detailView.setText(detail);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.id_back:
			finish();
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
}
