package com.altadex.remotefox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.altadex.common.JSonParser;
import com.altadex.common.PopupMessage;
import com.altadex.common.commondefine;

/**
 * Start of the app: creates the shared parser and popup on the main thread, then opens the
 * control list. A push notification starts it with the String extra "id", the account to show.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (commondefine.JSONPARSER == null) {
			commondefine.JSONPARSER = new JSonParser();
			commondefine.POPUPMESSAGE = new PopupMessage();
		}
		Intent intent = new Intent(this, ControlsListActivity.class);
		String id = getIntent().getStringExtra("id");
		if (id != null)
			intent.putExtra("id", Integer.parseInt(id));
		startActivity(intent);
		finish();
	}
}
