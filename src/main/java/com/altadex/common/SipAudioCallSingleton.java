/*
 * Keeps one shared NgnAVSession in a volatile static field: setInstance stores it, getInstance
 * returns it and isNull tests it. The constructor passes its arguments to SipAudioCall and also
 * stores them in static fields.
 */
package com.altadex.common;

import android.content.Context;
import android.net.sip.SipAudioCall;
import android.net.sip.SipProfile;

import org.doubango.ngn.sip.NgnAVSession;

public class SipAudioCallSingleton extends SipAudioCall
{
	static Context mContext;
	static SipProfile mSipProfile;
	private static volatile NgnAVSession instance;
	
	public SipAudioCallSingleton(Context context, SipProfile localProfile) 
	{
		super(context, localProfile);
		mContext = context;
		mSipProfile = localProfile;
	}
	
	public static NgnAVSession getInstance()
	{
		if (instance == null) 
		{
            synchronized (SipAudioCallSingleton.class) 
            {
            }
        }
		
		return instance;
	}
	
	public static void setInstance(NgnAVSession sess)
	{
		instance = sess;
	}
	
	public static boolean isNull()
	{
		return instance == null ? true : false;
	}
}
