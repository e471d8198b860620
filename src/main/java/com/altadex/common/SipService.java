package com.altadex.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that keeps the SIP stack of the app alive; the control list checks whether it runs.
 */
public class SipService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
