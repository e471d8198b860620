/*
 * Takes batches of received entries, sorts the "msg" object inside each by its integer "resp"
 * code, keeps the resulting message list in m_dataSource and tells the screens that are showing
 * about changes through their static m_Handler fields. analysisRecievedData is the entry point and
 * does its work in a fixed order. First, current messages (resp 4) replace the whole list. Next,
 * changed messages (any other positive resp) insert, acknowledge or remove single entries. If a
 * batch has neither kind, the list is cleared. Last, the number of entries with needack 1 is sent
 * to the ControlsListActivity handler. State is shared through m_dataSource, the static
 * commondefine.CURRENT_ACTIVITY and each activity's static handler, so results depend on which
 * screen is current when a batch arrives.
 */
package com.altadex.common;

import android.annotation.SuppressLint;
import android.os.Message;

import com.app.foxapp.R;
import com.altadex.login.AccountAddActivity;
import com.altadex.login.AccountEditActivity;
import com.altadex.login.AccountSelectActivity;
import com.altadex.remotefox.ControlsListActivity;
import com.altadex.subview.awning.AwingActivity;
import com.altadex.subview.blinds.BlindsActivity;
import com.altadex.subview.blinds.BlindsGroupActivity;
import com.altadex.subview.camera.CameraActivity;
import com.altadex.subview.colorlights.ColorLightActivity;
import com.altadex.subview.curtains.CurtainActivity;
import com.altadex.subview.curtains.CurtainGroupActivity;
import com.altadex.subview.digitalactuators.DigitalActuatorActivity;
import com.altadex.subview.digitalactuators.DigitalActuatorGroupActivity;
import com.altadex.subview.dimlights.DimLightActivity;
import com.altadex.subview.dimlights.DimLightGroupActivity;
import com.altadex.subview.lights.LightActivity;
import com.altadex.subview.lights.LightGroupActivity;
import com.altadex.subview.messages.MessageActivity;
import com.altadex.subview.messages.MessageDetailActivity;
import com.altadex.subview.powersockets.PowerSocketActivity;
import com.altadex.subview.powersockets.PowerSocketGroupActivity;
import com.altadex.subview.rollershutter.RollerShutterActivity;
import com.altadex.subview.rollershutter.RollerShutterGroupActivity;
import com.altadex.subview.scene.SceneActivity;
import com.altadex.subview.scene.SceneManagerActivity;
import com.altadex.subview.scene.SceneModifyActivity;
import com.altadex.subview.schedulers.CalendarActivity;
import com.altadex.subview.schedulers.DateControlActivity;
import com.altadex.subview.schedulers.DateDetailActivity;
import com.altadex.subview.schedulers.SchedulerActivity;
import com.altadex.subview.schedulers.TimeDurationActivity;
import com.altadex.subview.screen.ScreenActivity;
import com.altadex.subview.sequence.SequenceActivity;
import com.altadex.subview.temperature.TemperatureActivity;
import com.altadex.subview.tvremote.TVRemoteActivity;
import com.altadex.subview.webpage.WebPageActivity;
import com.altadex.subview.windows.WindowActivity;
import com.altadex.subview.windows.WindowGroupActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps its message list across calls, and each call to analysisRecievedData changes
 * that list in place or replaces it, so every batch should go through the same instance.
 */
public class MessageProcessing
{
	/* Global Variables */
	public JSONArray m_dataSource = new JSONArray();
	
	/**
	 * The lint suppression covers the SimpleDateFormat built below without a Locale. The method is
	 * not synchronized and writes m_dataSource several times, so calls should come from one thread
	 * at a time.
	 */
	@SuppressLint("SimpleDateFormat")
	public void analysisRecievedData(JSONArray recievedData)
	{
		/* 
		 * Current Messages
		 */
	    JSONArray tmpAry1 = getCurrentMessages(recievedData);
	    // A batch with no current messages leaves the existing list as it is here; it is cleared
	    // further down only if the batch also has no changed messages.
	    if (tmpAry1.length() > 0)
	    {
	    	// The list is rebuilt newest-first by reading the current messages back to front, e.g.
	    	// received [A, B, C] becomes [C, B, A]. This matches the index-0 insert that resp 1
	    	// messages use below.
	    	JSONArray tmpAry = new JSONArray();
	    	try {
		    	for (int i = 0; i < tmpAry1.length(); i++)	
					tmpAry.put(tmpAry1.get(tmpAry1.length() - i - 1));
	    	}
	    	catch (JSONException e)
			{
				// If a read fails part way, the loop stops and the partly filled array is still
				// assigned to m_dataSource on the next line.
				e.printStackTrace();
			}
	        m_dataSource = tmpAry;
	        
	        /* Display Message Activity */
	        if (commondefine.CURRENT_ACTIVITY != null && commondefine.CURRENT_ACTIVITY.getClass() == MessageActivity.class)
			{
	        	// This runs only while MessageActivity is the current screen. In portrait, that
	        	// screen's own handler gets code 5 to redraw its list. In any other orientation,
	        	// the ControlsListActivity handler gets code 22 instead.
	        	if (ControlsListActivity.getOrientation() == android.content.res.Configuration.ORIENTATION_PORTRAIT)
				{
		            Message handlermsg = MessageActivity.m_Handler.obtainMessage();
		            handlermsg.what = 5;
		            MessageActivity.m_Handler.sendMessage(handlermsg);
	        	} else {
	        		Message handlermsg = ControlsListActivity.m_Handler.obtainMessage();
		            handlermsg.what = 22;
		            ControlsListActivity.m_Handler.sendMessage(handlermsg);
	        	}
			}
	    }
	    
	    /* 
	     * Changed Messages
	     */
	    JSONArray tmpAry2 = getChangedMessages(recievedData);
	    // Every entry here has a "resp" of 1, 2, 3 or a larger value other than 4, because
	    // getChangedMessages drops 4, 0 and negative codes.
	    if (tmpAry2.length() > 0)
	    {
	    	/* Process New Messages */
			try {
				for (int i = 0; i < tmpAry2.length() ;i++)
				{
					// These defaults stand for fields the message does not carry. A missing
					// severity later maps to the fatal icon, and a missing duration stays 0, which
					// suppresses the popup.
					Object id = null;
					int resp = 0;
					int severity = 0;
					float duration = 0.0f;
					String name = null;
					
					JSONObject dic = tmpAry2.getJSONObject(i);
					
					if (dic.has("id"))
						id = dic.get("id");
					if (dic.has("resp"))
						resp = dic.getInt("resp");
					// optInt returns 0 when the value is not a number, so a text severity also
					// falls through to the fatal icon.
					if (dic.has("severity"))
						severity = dic.optInt("severity");
					// Converts the received milliseconds to seconds, e.g. 5000 becomes 5.0f and
					// 1500 becomes 1.5f. A value of 0 or less means the new message is added to
					// the list but no popup is raised.
					if (dic.has("duration"))
						duration = (float)dic.getDouble("duration") / 1000.0f;
					// The display name is read from the key "#". It stays null when that key is
					// absent.
					if (dic.has("#"))
						name = dic.getString("#");
										
					/* Add New or remove/ack message from m_dataSource */
					if (resp == 1) // New
					{
						/* Add New Object */
						m_dataSource = commondefine.JSONPARSER.InsertJSONArray(m_dataSource, dic, 0);
						
						/* Display Message Activity */
				        if (commondefine.CURRENT_ACTIVITY != null && commondefine.CURRENT_ACTIVITY.getClass() == MessageActivity.class)
						{
				            // Code 5 tells the message screen to redraw from m_dataSource, which
				            // already holds the new entry at index 0.
				            Message handlermsg = MessageActivity.m_Handler.obtainMessage();
				            handlermsg.what = 5;
				            MessageActivity.m_Handler.sendMessage(handlermsg);
						}
				        
				        /* Display Control list Activity */
				        if (commondefine.CURRENT_ACTIVITY != null && commondefine.CURRENT_ACTIVITY.getClass() == ControlsListActivity.class &&
				        		ControlsListActivity.getOrientation() == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
				        {
				            // In landscape, the controls list screen shows the message list
				            // itself, so it gets the same refresh request under its own code, 22.
				            Message handlermsg = ControlsListActivity.m_Handler.obtainMessage();
				            handlermsg.what = 22;
				            ControlsListActivity.m_Handler.sendMessage(handlermsg);
				        }
						
			        
						/* Add current Messages */
						if (duration > 0.0f)
						{
							/* Calculate Real Time */
							double milliseconds = Double.parseDouble(dic.getString("ts"));
							Calendar calendar = Calendar.getInstance();
							TimeZone tz = TimeZone.getDefault();
						    calendar.add(Calendar.MILLISECOND,tz.getOffset(calendar.getTimeInMillis()));
						    // The pattern formats in the device's default time zone, e.g. 0 ms
						    // prints as 1970-01-01 00:00:00 only on a device set to UTC.
						    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// "ts" is parsed as a decimal and truncated to whole milliseconds
							// since the epoch, e.g. "1500.9" becomes 1500. A missing or
							// non-numeric ts throws here and ends processing of the rest of the
							// batch.
							Date messageDate = new Date((long)(milliseconds));
							
							/* Create Message Object */
							MessagesData inMsg = new MessagesData();
							inMsg.name = name;
							inMsg.date = sdf.format(messageDate);
							// The popup object needs the message's "id" here, since id stays null
							// when that key was absent.
							inMsg.Id = id.toString();
							inMsg.bNeedack = false;
							// Only an integer value of exactly 1 sets the acknowledge flag. A
							// missing key, 0 or a non-number leaves it false.
							if (dic.has("needack"))
							{
								if (dic.optInt("needack") == 1)
									inMsg.bNeedack = true;
							}
							inMsg.duration = duration;
							// Severity 1 to 4 picks the info, warning, error or alarm icon.
							// Severity 0 and any other value, e.g. 7 or -1, use the fatal icon.
							switch (severity)
							{
								case 1:
								    inMsg.accessoryType = R.drawable.info;
									break;
								case 2:
									inMsg.accessoryType = R.drawable.warning;
									break;
								case 3:
									inMsg.accessoryType = R.drawable.error;
									break;
								case 4:
									inMsg.accessoryType = R.drawable.alarm;
									break;
								case 0:
								default:
									inMsg.accessoryType = R.drawable.fatal;
									break;
							}
							
							/* Display Popup Message Activity */
							if (commondefine.CURRENT_ACTIVITY != null)
							{
								// The popup goes to whichever listed screen class equals the
								// current activity's exact class. A subclass of a listed activity
								// does not match, and a screen missing from this chain gets no
								// popup at all. Each listed class must expose a static m_Handler,
								// which receives code 7 with the MessagesData in obj.
								if (commondefine.CURRENT_ACTIVITY.getClass() == MessageActivity.class)
								{
			                	    Message hmsg = MessageActivity.m_Handler.obtainMessage();
			                	    hmsg.what = 7;
			                	    hmsg.obj = inMsg;
									MessageActivity.m_Handler.sendMessage(hmsg);
						 		}
								else if (commondefine.CURRENT_ACTIVITY.getClass() == ControlsListActivity.class)
					        	{
				                	 Message hmsg = ControlsListActivity.m_Handler.obtainMessage();
				                	 hmsg.what = 7;
				                	 hmsg.obj = inMsg;
				            		 ControlsListActivity.m_Handler.sendMessage(hmsg);
						 		}
					        	else if (commondefine.CURRENT_ACTIVITY.getClass() == AccountAddActivity.class)
					        	{
				                	 Message hmsg = AccountAddActivity.m_Handler.obtainMessage();
				                	 hmsg.what = 7;
				                	 hmsg.obj = inMsg;
				            		 AccountAddActivity.m_Handler.sendMessage(hmsg);
						 		}
					        	else if (commondefine.CURRENT_ACTIVITY.getClass() == AccountEditActivity.class)
					        	{
				                	 Message hmsg = AccountEditActivity.m_Handler.obtainMessage();
				                	 hmsg.what = 7;
				                	 hmsg.obj = inMsg;
				            		 AccountEditActivity.m_Handler.sendMessage(hmsg);
						 		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == AccountSelectActivity.class)
				        		{
				                	Message hmsg = AccountSelectActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	AccountSelectActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == AwingActivity.class)
				        		{
				                	Message hmsg = AwingActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	AwingActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == BlindsActivity.class)
				        		{
				                	Message hmsg = BlindsActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	BlindsActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == BlindsGroupActivity.class)
				        		{
				                	Message hmsg = BlindsGroupActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	BlindsGroupActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == CameraActivity.class)
				        		{
				                	Message hmsg = CameraActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	CameraActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == ColorLightActivity.class)
				        		{
				                	Message hmsg = ColorLightActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	ColorLightActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == CurtainActivity.class)
				        		{
				                	Message hmsg = CurtainActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	CurtainActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == CurtainGroupActivity.class)
				        		{
				                	Message hmsg = CurtainGroupActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	CurtainGroupActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == DigitalActuatorActivity.class)
				        		{
				                	Message hmsg = DigitalActuatorActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	DigitalActuatorActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == DigitalActuatorGroupActivity.class)
				        		{
				                	Message hmsg = DigitalActuatorGroupActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	DigitalActuatorGroupActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == DimLightActivity.class)
				        		{
				                	Message hmsg = DimLightActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	DimLightActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == DimLightGroupActivity.class)
				        		{
				                	Message hmsg = DimLightGroupActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	DimLightGroupActivity.m_Handler.sendMessage(hmsg);
				        		}				        		
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == LightActivity.class)
				        		{
				                	Message hmsg = LightActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	LightActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == LightGroupActivity.class)
				        		{
				                	Message hmsg = LightGroupActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	LightGroupActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == MessageDetailActivity.class)
				        		{
				                	// The message detail screen can raise the popup too, so a new
				                	// message shows even while an older one is open.
				                	Message hmsg = MessageDetailActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				     				MessageDetailActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == PowerSocketActivity.class)
				        		{
				                	Message hmsg = PowerSocketActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
					 				PowerSocketActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == PowerSocketGroupActivity.class)
				        		{
				                	Message hmsg = PowerSocketGroupActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
						 			PowerSocketGroupActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == RollerShutterActivity.class)
				        		{
				                	Message hmsg = RollerShutterActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
					 				RollerShutterActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == RollerShutterGroupActivity.class)
				        		{
				                	Message hmsg = RollerShutterGroupActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	RollerShutterGroupActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == ScreenActivity.class)
				        		{
				                	Message hmsg = ScreenActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
						 			ScreenActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == SequenceActivity.class)
				        		{
				                	Message hmsg = SequenceActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
							 		SequenceActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == TemperatureActivity.class)
				        		{
			                	 	Message hmsg = TemperatureActivity.m_Handler.obtainMessage();
			                	 	hmsg.what = 7;
			                	 	hmsg.obj = inMsg;
						 			TemperatureActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == TVRemoteActivity.class)
				        		{
				                	Message hmsg = TVRemoteActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
						 			TVRemoteActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == WebPageActivity.class)
				        		{
				                	Message hmsg = WebPageActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
						 			WebPageActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == WindowActivity.class)
				        		{
				                	Message hmsg = WindowActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
						 			WindowActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == WindowGroupActivity.class)
				        		{
				                	Message hmsg = WindowGroupActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
						 			WindowGroupActivity.m_Handler.sendMessage(hmsg);
				        		}	
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == SceneActivity.class)
				        		{
				                	Message hmsg = SceneActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
					 				SceneActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == SceneManagerActivity.class)
				        		{
				                	Message hmsg = SceneManagerActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
					 				SceneManagerActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == SceneModifyActivity.class)
				        		{
				                	Message hmsg = SceneModifyActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
					 				SceneModifyActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == SchedulerActivity.class)
				        		{
				                	Message hmsg = SchedulerActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
				                	SchedulerActivity.m_Handler.sendMessage(hmsg);				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == CalendarActivity.class)
				        		{
				                	Message hmsg = CalendarActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
					 				CalendarActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == DateControlActivity.class)
				        		{
				                	Message hmsg = DateControlActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
					 				DateControlActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == DateDetailActivity.class)
				        		{
				                	Message hmsg = DateDetailActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
					 				DateDetailActivity.m_Handler.sendMessage(hmsg);
				        		}
				        		else if (commondefine.CURRENT_ACTIVITY.getClass() == TimeDurationActivity.class)
				        		{
				                	Message hmsg = TimeDurationActivity.m_Handler.obtainMessage();
				                	hmsg.what = 7;
				                	hmsg.obj = inMsg;
					 				TimeDurationActivity.m_Handler.sendMessage(hmsg);
				        		}
							}
						}
					}
					else // ACK or remove
					{
						// This branch handles resp 2 (acknowledge) and resp 3 (remove). Other
						// codes find their match and then do nothing. Ids are compared with equals
						// on the raw JSON values, so a number id never matches the same digits
						// stored as a string.
						for (int j = 0; j < m_dataSource.length(); j++)
						{
							JSONObject subdic = m_dataSource.getJSONObject(j);
							// An entry in the list without "id" makes get throw. The catch at the
							// end of this loop absorbs it, which stops processing of the remaining
							// changed messages in this batch.
							Object subid = subdic.get("id");
							if (id.equals(subid))
							{
								switch (resp)
								{
									case 2:	// ACK
										// Copies the incoming needack value onto the stored entry,
										// e.g. 1 becomes 0 once acknowledged. If the
										// acknowledgement carries no needack, get throws
										// JSONException and the rest of the batch is skipped.
										try {
											JSONObject tmp = m_dataSource.getJSONObject(j);
											tmp.put("needack", dic.get("needack"));
											m_dataSource.put(j, tmp);
											// Unlike the other checks, this one has no null test,
											// so it relies on the surrounding catch of
											// NullPointerException when no activity is current.
											if (commondefine.CURRENT_ACTIVITY.getClass() == MessageActivity.class)
											{
									            Message handlermsg = MessageActivity.m_Handler.obtainMessage();
									            handlermsg.what = 5;
									            MessageActivity.m_Handler.sendMessage(handlermsg);
											}
										} catch (NullPointerException e) {}
										break;
									case 3: // Remove
										// RemoveJSONArray returns an array that is assigned back
										// to m_dataSource. The loop bound re-reads that field on
										// each pass, so the loop ends at the new, shorter length.
										JSONObject tmp =m_dataSource.getJSONObject(j);
										m_dataSource = commondefine.JSONPARSER.RemoveJSONArray(m_dataSource, tmp);
										
										// The null test comes before getClass, so a removal while
										// no screen is current still succeeds without a popup or
										// refresh.
										if (commondefine.CURRENT_ACTIVITY != null && commondefine.CURRENT_ACTIVITY.getClass() == MessageActivity.class)
								        {
								            Message handlermsg = MessageActivity.m_Handler.obtainMessage();
								            handlermsg.what = 5;
								            MessageActivity.m_Handler.sendMessage(handlermsg);
								        }
										
										break;
									default:
										break;
								}
							}
						}
					}
				}
			} catch (JSONException e)
			{
				// One bad message ends the loop. Messages handled before it keep their changes,
				// and those after it are dropped for this batch.
				e.printStackTrace();
			}
	    }
		
	    /* Remove Messages */
	    if (tmpAry1.length() == 0 && tmpAry2.length() == 0)
	    {
	    	m_dataSource = new JSONArray();
	    }
	    
	    /* Calculate un-confirmed messages */
	    getUnconfirmedMessageCount();
	}
		
	/**
	 * Counts entries whose needack reads as integer 1 and sends the total as arg1 under code 8 to
	 * the ControlsListActivity handler, whatever screen is current. For example, needack values 1,
	 * 0, missing and 1 give a count of 2.
	 */
	private void getUnconfirmedMessageCount()
	{
		int count = 0;
		try {
			for (int i = 0; i < m_dataSource.length(); i++)
			{
				JSONObject dic = m_dataSource.getJSONObject(i);
				if (dic.has("needack"))
				{
					if (dic.optInt("needack") == 1)
						count = count + 1;
				}
				
			}
		}
		catch(JSONException ex)
		{
			// If an entry cannot be read, counting stops there, and the partial count is still
			// sent below.
			ex.printStackTrace();
		}
		
		Message handlermsg = ControlsListActivity.m_Handler.obtainMessage();
        handlermsg.what = 8;
        handlermsg.arg1 = count;
        ControlsListActivity.m_Handler.sendMessage(handlermsg);
	}
	
	/*
	 * getCurrentMessages
	 * 
	 * @param   JSONArray
	 * @return  JSONArray
	 * 
	 * Get current messages from class JSONArray
	 */
	private JSONArray getCurrentMessages(JSONArray data)
	{
		// Collects the inner "msg" objects themselves, not their wrapping entries, keeping their
		// original order. The caller later reverses that order.
		JSONArray tmpArray = new JSONArray();
		try {
			for (int i = 0; i < data.length(); i ++)
			{
				JSONObject dic = data.getJSONObject(i);
				if(dic.has("msg"))
				{
					JSONObject msg = dic.getJSONObject("msg");
					if (msg.has("resp"))
					{
						// getInt throws on a non-numeric resp, and the catch below then returns
						// only the messages gathered before that entry.
						if (msg.getInt("resp") == 4) // current messages
						{
							tmpArray.put(msg);
						}
					}
				}
			}
		}
		catch(JSONException ex)
		{
			ex.printStackTrace();
		}
	    
	    return tmpArray;
	}

	/*
	 * getChangedMessages
	 * 
	 * @param   JSONArray
	 * @return  JSONArray
	 * 
	 * Get changed messages from class JSONArray
	 */
	private JSONArray getChangedMessages(JSONArray data)
	{
		// Keeps every message whose resp is positive and not 4, e.g. codes 1, 2, 3 and 5 pass,
		// while 4, 0 and -2 are dropped. Entries without "msg" or "resp" are skipped.
		JSONArray tmpArray = new JSONArray();
		try {
			for (int i = 0; i < data.length(); i ++)
			{
				JSONObject dic = data.getJSONObject(i);
				if(dic.has("msg"))
				{
					JSONObject msg = dic.getJSONObject("msg");
					if (msg.has("resp"))
					{
						int resp = msg.getInt("resp");
						if (resp != 4 && resp > 0) // changed messages
						{
							tmpArray.put(msg);
						}
					}
				}
			}
		}
		catch(JSONException ex)
		{
			// An unreadable entry ends the scan early, so later changed messages in the same batch
			// are lost rather than skipped one by one.
			ex.printStackTrace();
		}

	    return tmpArray;
	}
}
