/*
 * Reacts to broadcasts from the doubango NGN SIP stack. Registration events rebuild the profile
 * database helper, read the checked profile and switch the app notification between green, grey
 * and red states, and they also set the global sipRegistrationSuccessfully flag. Every other
 * action first takes a wake lock. Invite events then route calls: for an incoming audio/video
 * call, the code checks SipAudioCallSingleton for an active call and compares the caller's display
 * name with the SIP id of each entry in commondefine.doorstations. A match opens
 * DoorstationActivity, any other caller opens CallEstablishedActivity, and a second non-door
 * caller is hung up. Later call states refresh the notification and stop ring tones.
 */
package com.altadex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.app.foxapp.R;
import com.altadex.common.databases.DBProfileHelper;
import com.altadex.common.databases.ProfileData;
import com.altadex.imsdroid.Engine;
import com.altadex.imsdroid.WakeLocker;
import com.altadex.remotefox.ControlsListActivity;
import com.altadex.subview.doorstation.DoorstationActivity;
import com.altadex.subview.voipdialer.CallEstablishedActivity;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;

import java.util.Iterator;
import java.util.Set;

public class IncomingCallReceiver extends BroadcastReceiver {
    private static final String TAG = IncomingCallReceiver.class.getCanonicalName();
    /**
     * Built from the canonical class name plus a suffix, so the action string is unique to this
     * receiver class.
     */
    public final static String ACTION_STATE_EVENT = TAG + ".ACTION_STATE_EVENT";
    /**
     * Cleared when registration ends with REGISTRATION_OK or REGISTRATION_NOK.
     */
    private boolean inProgress;
    private Engine mEngine;
    
    @Override
    public void onReceive(Context arg0, Intent arg1) {
    	
    	// Fetched again on every broadcast, so each branch below uses the current engine
    	// singleton.
    	mEngine = (Engine)Engine.getInstance();
        final String action = arg1.getAction();
        if(commondefine.debug)
        Log.v(TAG, "action = " + action);

        // Registration events are handled entirely in this branch; every other action goes to the
        // wake-lock branch below.
        if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)) {
        	
            final Context context = arg0;
            // The event details travel as a Parcelable under EXTRA_EMBEDDED; if they are missing,
            // nothing changes and the broadcast is dropped after logging.
            final NgnRegistrationEventArgs args = arg1.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
            
            if(args == null){
                Log.e(TAG, "Invalid event args");
                return;
            }
            
            if(commondefine.debug)
            Log.v(TAG, "args.getEventType() " + args.getEventType().toString());
            
            Log.i("database", "IncomingCallReceiver");
            //init database helper
    		commondefine.PROFILE_DB = new DBProfileHelper(context);
    		
    		// Supplies the sipUser and sipServer shown in the notification text, e.g. "<registered
    		// text> user@server". The helper assigned just above stays in commondefine.PROFILE_DB,
    		// and the incoming-call path reuses it.
    		ProfileData profileData = commondefine.PROFILE_DB.getCheckedProfileData();
            
            
            // Java matches case labels by value, so REGISTRATION_OK and REGISTRATION_NOK reach
            // their own cases even though default is written first. Default handles every other
            // type except REGISTRATION_INPROGRESS, which does nothing.
            switch (args.getEventType()) {
                case REGISTRATION_INPROGRESS:
                break;
                default:
                {
                	if(commondefine.debug)
                	Log.v(TAG, "default is called");
                	 // Inside default, REGISTRATION_INPROGRESS never arrives because it has its
                	 // own case, so only UNREGISTRATION_INPROGRESS makes this true and selects the
                	 // grey icon.
                	 final boolean bTrying = (args.getEventType() == NgnRegistrationEventTypes.REGISTRATION_INPROGRESS || args.getEventType() == NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS);
                	 // The icon depends on the SIP service's current state, not on the event type:
                	 // registered gives green with user@server, otherwise red with the failure
                	 // text.
                	 if(mEngine.getSipService().isRegistered()){
                		 if(commondefine.debug)
                		 Log.v(TAG, "Sip is registered");
                    	 mEngine.showAppNotif(bTrying ? R.drawable.bullet_ball_glass_grey_16: R.drawable.bullet_ball_glass_green_16,context.getResources().getString(R.string.sipregistered)+" " + profileData.sipUser + "@" +profileData.sipServer);
                    }
                    else{
                    	if(commondefine.debug)
                   	 Log.v(TAG, "Sip is NOT registered");
                   	 mEngine.showAppNotif(bTrying ? R.drawable.bullet_ball_glass_grey_16 : R.drawable.bullet_ball_glass_red_16,context.getResources().getString(R.string.sipregisteredunsuccessful));
                    }
                }
                break;
                case REGISTRATION_OK:
                {
                	if(commondefine.debug)
                	Log.v(TAG, "registration OK!");
                    inProgress = false;
                    if(commondefine.debug)
                    Log.v(TAG, "setting notification green sip circle");
                    mEngine.showAppNotif(R.drawable.bullet_ball_glass_green_16, context.getResources().getString(R.string.sipregistered)+" " + profileData.sipUser + "@" +profileData.sipServer);
                    // Global flag read elsewhere; REGISTRATION_NOK sets it back to false.
                    commondefine.sipRegistrationSuccessfully = true;
                    Message msg = ControlsListActivity.m_Handler.obtainMessage();
    				msg.what = 2;
    				// Sends message code 2 to the static handler of ControlsListActivity; only a
    				// successful registration posts this message.
    				ControlsListActivity.m_Handler.sendMessage(msg);
                }
                break;
                case REGISTRATION_NOK:
                {
                	if(commondefine.debug)
                	Log.v(TAG, "registration NOK!");
                	if(commondefine.debug)
                	Log.v(TAG, "setting notification red sip circle");
                	inProgress = false;
                	mEngine.showAppNotif(R.drawable.bullet_ball_glass_red_16, context.getResources().getString(R.string.sipregisteredunsuccessful));
                	commondefine.sipRegistrationSuccessfully = false;
                }
                break;
            }
        }
        else {
            // acquire wakelock
            WakeLocker.acquire(arg0);

            // Only invite events carry call state; any other action ends here after the wake lock.
            if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
                final NgnInviteEventArgs args = arg1.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
                if(args == null){
                    Log.e(TAG, "Invalid event args");
                    return;
                }
    			
    			// Set to true when an existing call is already active; this decides whether the
    			// new caller gets an activity or, for non-door callers, a hang-up.
    			boolean newIncomingCall = false;
    			
    			
                final NgnMediaType mediaType = args.getMediaType();
                
                if(commondefine.debug)
                Log.v(TAG, "getEventType: " + args.getEventType().toString());
                
                switch (args.getEventType()) {
                    case INCOMING: 
                    {
                    	if(commondefine.debug)
                    	Log.v(TAG, "INCOMING CALL!");

                        // Only audio/video sessions are acted on; the file-transfer branches below
                        // are empty.
                        if(NgnMediaType.isAudioVideoType(mediaType)) {
                            // The session id from the event identifies the NGN session; if no
                            // session is found, the receiver logs and returns without showing any
                            // call UI.
                            final NgnAVSession avSession = NgnAVSession.getSession(args.getSessionId());
                            if(avSession == null){
                                Log.e(TAG, String.format("Failed to find session with id=%d", args.getSessionId()));
                                return;
                            }
                            // The remote display name is the key matched against each
                            // doorstation's SIP id below.
                            String peer = avSession.getRemotePartyDisplayName();
                            boolean isDoorCalling = false;

                            // There are three outcomes. With no stored call, the new session is
                            // stored. With an active stored call, the singleton is left alone and
                            // newIncomingCall becomes true. With an inactive stored call, the new
                            // session replaces it.
                            if (!SipAudioCallSingleton.isNull())
     						{
     							if(commondefine.debug)
                                Log.v(TAG, "the audiocall is not null");
     							if(commondefine.debug)
                                Log.v(TAG, "isConnected: " + SipAudioCallSingleton.getInstance().isConnected());
                                if(commondefine.debug)
                                Log.v(TAG, "isActive: " + SipAudioCallSingleton.getInstance().isActive());
     							if(SipAudioCallSingleton.getInstance().isActive()){
     								newIncomingCall = true;
     							}
     							else{
     								SipAudioCallSingleton.setInstance(avSession);
     							}
     						}
     						else{
     							// create a new call ...
     							SipAudioCallSingleton.setInstance(avSession);
     						}
     							
     						if(commondefine.debug)
     						Log.v(TAG, "isConnected: "+SipAudioCallSingleton.getInstance().isConnected());
                            if(commondefine.debug)
                            Log.v(TAG, "isActive: "+SipAudioCallSingleton.getInstance().isActive());
                             	   
                            if(commondefine.debug)
        					Log.i("database", "IncomingCallReceiver2");
        					commondefine.PROFILE_DB.getCheckedProfileData();
        					 
     						// The loop does not stop at the first match: every doorstation whose
     						// SIP id equals the peer shows its notification and, when no call is
     						// active, starts its own activity.
     						Set set = commondefine.doorstations.keySet();
     						Iterator iterator = set.iterator();
     						while(iterator.hasNext()){
     							Doorstation doorstation = commondefine.doorstations.get((String)iterator.next());
     							String callFrom = doorstation.getSipId() ;

                                // Exact, case-sensitive string comparison between the SIP id and
                                // the display name.
                                if(callFrom.equals(peer)){
                                	isDoorCalling = true;
                           	  
                                	mEngine.showAVCallDSNotif(R.drawable.doorstation_green, "Incoming Call",peer,doorstation.getTitle());
                                	if(commondefine.debug)
                                	Log.v("SiP", "Door is calling");
                           	  
									// A door call that arrives during an active call still gets
									// the doorstation notification but is neither opened nor hung
									// up.
									if (!newIncomingCall) {
										// Mode 1 marks a doorstation call; the ordinary caller
										// path below sets mode 0.
										commondefine.sipClient.callingMode = 1;
										// Posts code 10 to the activity's static handler before
										// launching the activity.
										DoorstationActivity.m_Handler
												.sendEmptyMessage(10);
										Intent intent = new Intent(arg0,
												DoorstationActivity.class);
										// The object id is derived from the peer's SIP id and
										// passed as "curId" so the activity knows which
										// doorstation is calling.
										String obj = SipClient
												.getObjIdFromSipId(peer);
										if(commondefine.debug)
										Log.v("SiP", "peer is: " + peer);
										if(commondefine.debug)
										Log.v("SiP", "object here: " + obj);
										intent.putExtra("title",
												doorstation.getTitle());
										// Label text, e.g. "< Back" when the localized back string
										// is "Back".
										intent.putExtra("back", "< "
												+ arg0.getString(R.string.back));
										intent.putExtra("curId", obj);

										// NEW_TASK is required because the activity is started
										// from a receiver Context rather than from an Activity.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										arg0.startActivity(intent);
									}
                                }
     						}
                             
                            // Reached only when no doorstation SIP id matched the peer.
                            if(!isDoorCalling){
                            	if(commondefine.debug)
                            	Log.v("SiP", "someone is calling");
                            	mEngine.showAVCallNotif(R.drawable.voipdialler_green, "Incoming Call");
                            	// With no call active, this caller gets CallEstablishedActivity;
                            	// otherwise the new session is rejected.
                            	if (!newIncomingCall) {
                            		CallEstablishedActivity.m_Handler
											.sendEmptyMessage(10);
									commondefine.sipClient.callingMode = 0;
									Intent intent = new Intent(arg0,
											CallEstablishedActivity.class);
								
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									if(commondefine.debug)
									Log.v("SiP", "intentone: " + intent.getFlags());

									arg0.startActivity(intent);
                            	}
                            	else{
                            		if(commondefine.debug)
                            		Log.d(TAG, "HAAANG UUUP! SOMETHING IS WRONG!");
                            		// Hangs up the newly arrived session, not the active call held
                            		// in SipAudioCallSingleton.
                            		avSession.hangUpCall();
                            	}
                            }
                        }
                        else if(NgnMediaType.isFileTransfer(mediaType)) {
                        }
                    }
                    break;
                    // Refreshes the notification while the call is in progress. A doorstation peer
                    // gets the doorstation notification with "Incoming Call", and any other peer
                    // gets "Outgoing Call".
                    case INPROGRESS: 
                    {
                        if(NgnMediaType.isAudioVideoType(mediaType)) {
                        		
                             final NgnAVSession avSession = NgnAVSession.getSession(args.getSessionId());
                             if(avSession == null){
                                 // Unlike the INCOMING case, a missing session returns here
                                 // without logging.
                                 return;
                             }
                             boolean isDoorCalling = false;
                        	 String peer = avSession.getRemotePartyDisplayName();
                        	 
                        	 Set set = commondefine.doorstations.keySet();
     						Iterator iterator = set.iterator();
     						while(iterator.hasNext()){
     							Doorstation doorstation = commondefine.doorstations.get((String)iterator.next());
     							String callFrom = doorstation.getSipId() ;
                             
                             if(callFrom.equals(peer)){
                           	  isDoorCalling = true;
                           	mEngine.showAVCallDSNotif(R.drawable.doorstation_green, "Incoming Call",peer,doorstation.getTitle());
                             }
     						}
                             
                             if(!isDoorCalling){
                           	  mEngine.showAVCallNotif(R.drawable.voipdialler_green, "Outgoing Call");
                             }
                        	
                        	
                        }
                        else if(NgnMediaType.isFileTransfer(mediaType)) {
                        }
                    }
                    break;
                    case RINGING: {
                        if(NgnMediaType.isAudioVideoType(mediaType)) {
                        	// ring back tone
                        	mEngine.getSoundService().startRingBackTone();
                            
                            final NgnAVSession avSession = NgnAVSession.getSession(args.getSessionId());
                            if(avSession == null){
                                return;
                            }
                            boolean isDoorCalling = false;
                        	 String peer = avSession.getRemotePartyDisplayName();
                        	 
                        	 Set set = commondefine.doorstations.keySet();
     						Iterator iterator = set.iterator();
     						while(iterator.hasNext()){
     							Doorstation doorstation = commondefine.doorstations.get((String)iterator.next());
     							String callFrom = doorstation.getSipId() ;
                             
                             if(callFrom.equals(peer)){
                           	  isDoorCalling = true;
                           	mEngine.showAVCallDSNotif(R.drawable.doorstation_green, "Incoming Call",peer,doorstation.getTitle());
                             }
     						}
                             
                             if(!isDoorCalling){
                           	      mEngine.showAVCallNotif(R.drawable.voipdialler_green, "Outgoing Call");
                             }
                        }
                        else if(NgnMediaType.isFileTransfer(mediaType)) {
                        }
                    }
                    break;
                    // CONNECTED and EARLY_MEDIA share one handler that shows the "In Call"
                    // notification.
                    case CONNECTED:
                    case EARLY_MEDIA:
                    {
                        if(NgnMediaType.isAudioVideoType(mediaType)) {
                        	if(commondefine.debug)
                            Log.d("SIPPPO", "we are still here");
                            final NgnAVSession avSession = NgnAVSession.getSession(args.getSessionId());
                            if(avSession != null){
                            	boolean isDoorCalling = false;
                            	String peer = avSession.getRemotePartyDisplayName();
                        	 
                            	Set set = commondefine.doorstations.keySet();
                            	Iterator iterator = set.iterator();
                            	while(iterator.hasNext()){
                            		Doorstation doorstation = commondefine.doorstations.get((String)iterator.next());
                            		String callFrom = doorstation.getSipId() ;
                             
                            		if(callFrom.equals(peer)){
                            			isDoorCalling = true;
                            			mEngine.showAVCallDSNotif(R.drawable.doorstation_green, "In Call",peer,doorstation.getTitle());
                            		}
                            	}
                             
                            	if(!isDoorCalling){
                            		mEngine.showAVCallNotif(R.drawable.voipdialler_green, "In Call");
                            	}
                            }
                            
                            // These stop calls sit outside the null check, so the tones stop even
                            // when the session is not found.
                            mEngine.getSoundService().stopRingBackTone();
                            mEngine.getSoundService().stopRingTone();
                        }
                        else if(NgnMediaType.isFileTransfer(mediaType)) {
                        }
                    }
                    break;
                    // TERMINATED and TERMWAIT stop both tones and remove the call notification.
                    // SipAudioCallSingleton is not changed here; the INCOMING case replaces it
                    // once it is no longer active.
                    case TERMINATED:
                    case TERMWAIT:
                    {
                        if(NgnMediaType.isAudioVideoType(mediaType)) {
                            mEngine.getSoundService().stopRingBackTone();
                            mEngine.getSoundService().stopRingTone();
                            mEngine.cancelAVCallNotif();
                        }
                        else if(NgnMediaType.isFileTransfer(mediaType)) {
                        }
                        else if(NgnMediaType.isChat(mediaType)) {
                        }
                        break;
                    }
                    // Other invite event types need no action, apart from the wake lock already
                    // taken.
                    default:
                    	break;
                }
            }
        
        }
    }
}
