/*
 * Shows a text value handed over in the launching Intent and, for one object type only, lets the
 * user edit it and send it back. onCreate reads the "title", "content", "curId" and "curType"
 * extras. The field and the Done button stay active only when curType is "fox.visu.txtedit". Done
 * escapes the text and sends it as a "ct" change request for the object id, then closes the
 * screen. A static Handler forwards popup messages to whatever activity
 * commondefine.CURRENT_ACTIVITY holds, which onResume sets to this screen and onPause clears.
 */
package com.altadex.subview.textedit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

public class TextDetailActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Static, so other code can post to it without an instance; only messages whose what is 7 are
	 * acted on, and all others are dropped.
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
	private static final String TAG = TextDetailActivity.class.getCanonicalName();
	EditText contents = null;
	/**
	 * Set from the "curId" extra in onCreate and used as the target of the change request sent by
	 * Done.
	 */
	String objectID = "";

	private static void recvPopupMessage(Message msg)
	{
		MessagesData data = (MessagesData)msg.obj;
		// Shows the popup on the currently registered activity, not necessarily this one; it is
		// null while every screen is paused.
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, data);
	}
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        setContentView(R.layout.texteditlayout);
	        Button btn = (Button)findViewById(R.id.id_back);
	        btn.setText( "<" + getResources().getString(R.string.back));
	        btn.setOnClickListener(this);
	        btn.setTypeface(commondefine.tf);
	         
	        
	        Button btn1 = (Button)findViewById(R.id.id_done);
	        btn1.setOnClickListener(this);
	        btn1.setTypeface(commondefine.tf);
	        
	        TextView title = (TextView)findViewById(R.id.id_textedittitle);
	        
	        Intent intent = getIntent();
	        String title_str = intent.getStringExtra("title");
	        title.setText(title_str);
	        title.setTypeface(commondefine.tf);
	        
	        
	        objectID = getIntent().getStringExtra("curId");
	        
	        contents = (EditText)findViewById(R.id.id_textcontent);
	        contents.setText(getIntent().getStringExtra("content"));
	        contents.setTypeface(commondefine.tf);
	        
	        // Any other type shows the text read-only and hides Done, so onClick can then only
	        // take the back path.
	        if(intent.getStringExtra("curType").equals("fox.visu.txtedit"))
	        {
		        contents.setEnabled(true);
		        btn1.setEnabled(true);
	        }
	        else{
	        	contents.setEnabled(false);
	        	btn1.setVisibility(View.GONE);
	        	btn1.setEnabled(false);
	        }
	    }

	 

	@Override
	public void onClick(View v) 
	{
		switch(v.getId()){
		
		case R.id.id_done:
		{
			String editString = contents.getText().toString();
			if(commondefine.debug)
			Log.v(TAG,"editString: "+ editString);
			// Only spaces and commas are percent-escaped, for example "a b,c" becomes "a%20b%2Cc";
			// other characters are sent unchanged.
			editString = editString.replace(" ", "%20" );
			editString = editString.replace(",", "%2C" );
			
			
			commondefine.JSONPARSER.sendChangeRequestWithString(0, "ct", objectID,String.valueOf(editString));
			this.finish();
		}
			break;
		case R.id.id_back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the popup target while it is in the foreground; onPause clears
		// it.
		commondefine.CURRENT_ACTIVITY = this;
		
	}
	@Override
	public void onPause()
    {
		 super.onPause();
		 commondefine.CURRENT_ACTIVITY = null;  
    }


}
