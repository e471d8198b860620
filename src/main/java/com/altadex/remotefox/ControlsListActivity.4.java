package com.altadex.remotefox;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewFlipper;
import com.altadex.common.ControlsData;
import com.altadex.common.JSonParser;
import com.altadex.common.SipClient;
import com.altadex.common.commondefine;
import com.altadex.common.databases.ProfileData;
import com.altadex.subview.awning.AwingActivity;
import com.altadex.subview.blinds.BlindsActivity;
import com.altadex.subview.blinds.BlindsGroupActivity;
import com.altadex.subview.camera.CameraActivity;
import com.altadex.subview.colorlights.ColorLightActivity;
import com.altadex.subview.coolingheating.AirCondition;
import com.altadex.subview.coolingheating.CoolingComponent;
import com.altadex.subview.coolingheating.HeatingComponent;
import com.altadex.subview.coolingheating.HeatingCoolingComponent;
import com.altadex.subview.curtains.CurtainActivity;
import com.altadex.subview.curtains.CurtainGroupActivity;
import com.altadex.subview.digitalactuators.DigitalActuatorActivity;
import com.altadex.subview.digitalactuators.DigitalActuatorGroupActivity;
import com.altadex.subview.dimlights.DimLightActivity;
import com.altadex.subview.dimlights.DimLightGroupActivity;
import com.altadex.subview.doorstation.DoorstationActivity;
import com.altadex.subview.irrigation.IrrigationActivity;
import com.altadex.subview.irrigation.IrrigationGroupActivity;
import com.altadex.subview.lights.LightActivity;
import com.altadex.subview.lights.LightGroupActivity;
import com.altadex.subview.messages.MessageDetailActivity;
import com.altadex.subview.multistate.MultistateComboActivity;
import com.altadex.subview.multistate.MultistateViewActivity;
import com.altadex.subview.powersockets.PowerSocketActivity;
import com.altadex.subview.powersockets.PowerSocketGroupActivity;
import com.altadex.subview.rollershutter.RollerShutterActivity;
import com.altadex.subview.rollershutter.RollerShutterGroupActivity;
import com.altadex.subview.scene.SceneActivity;
import com.altadex.subview.scene.SceneManagerActivity;
import com.altadex.subview.schedulers.SchedulerActivity;
import com.altadex.subview.schedulers.WeeklySchedulerActivity;
import com.altadex.subview.screen.ScreenActivity;
import com.altadex.subview.sequence.SequenceActivity;
import com.altadex.subview.temperature.TemperatureActivity;
import com.altadex.subview.textedit.TextDetailActivity;
import com.altadex.subview.tvremote.TVRemoteActivity;
import com.altadex.subview.twlight.TWLightActivity;
import com.altadex.subview.ventilation.VentilationActivity;
import com.altadex.subview.voipdialer.VoipDialer;
import com.altadex.subview.webpage.WebPageActivity;
import com.altadex.subview.windows.WindowActivity;
import com.altadex.subview.windows.WindowGroupActivity;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Control list screen. Every field is static, so the static methods below act on whatever the last
 * instance stored, and the values stay set for as long as the process lives, even after this
 * activity is destroyed.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static ViewFlipper vf;

	/**
	 * An empty data source is what lets portrait updates go to an open detail activity in
	 * recvDescriptionMessage.
	 */
	private static JSONArray m_dataSource = null;
	
	private static ControlsAdapter m_adapter = null;
	
	private static JSONObject m_currentObject = null;
	
	private static Context m_context = null;
	
	private static ProfileData checkedProfiledata;
	
	/**
	 * Index 0 holds the id of the control whose detail is shown in landscape. Only updates for
	 * that id reload the side panel.
	 */
	private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();

	// Routes an incoming control description to the open detail view (portrait) or the
	// side panel (landscape), then refreshes the matching entry in the control list.
	private static void recvDescriptionMessage(Message in_msg) {
		// Messages without an object are dropped. The cast below sits outside the try, so an
		// object that is not a JSONObject throws ClassCastException to the caller.
		if (in_msg.obj != null) {
			if (commondefine.debug) Log.v("TAG" , "beginnging of recvDes...");
			JSONObject objData = (JSONObject) in_msg.obj;

			// Dispatch and list refresh share this try, so any exception during dispatch also
			// skips the list refresh at the end.
			try {
					if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						// Updates are forwarded only while the data source is empty. Otherwise
						// portrait shows just the list, and the update only refreshes the entry
						// below.
						if(m_dataSource.length()<=0)
						{
							Class<?> curWindow;
							// A missing "t" throws JSONException here. Types with no branch below,
							// such as text, scene manager, scheduler and message detail, get
							// nothing forwarded.
							String type = objData.getString("t");
							curWindow = getActivityClass(type);
							if (curWindow == LightActivity.class){
								// Every branch follows this pattern: what = 6 with the whole
								// object as obj, sent to that class's static m_Handler. If the
								// handler is null, the NullPointerException is caught below and
								// the list refresh is lost.
								Message msg = LightActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								LightActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == LightGroupActivity.class){
								Message msg = LightGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								LightGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == DimLightActivity.class){
								Message msg = DimLightActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DimLightActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == DimLightGroupActivity.class){
								Message msg = DimLightGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DimLightGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == ColorLightActivity.class){
								Message msg = ColorLightActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								ColorLightActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == BlindsActivity.class){
								Message msg = BlindsActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								BlindsActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == BlindsGroupActivity.class){
								Message msg = BlindsGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								BlindsGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == RollerShutterActivity.class){
								Message msg = RollerShutterActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								RollerShutterActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == RollerShutterGroupActivity.class){
								Message msg = RollerShutterGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								RollerShutterGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == WindowActivity.class){
								Message msg = WindowActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								WindowActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == WindowGroupActivity.class){
								Message msg = WindowGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								WindowGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == CurtainActivity.class){
								Message msg = CurtainActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								CurtainActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == CurtainGroupActivity.class){
								Message msg = CurtainGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								CurtainGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == PowerSocketActivity.class){
								Message msg = PowerSocketActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								PowerSocketActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == HeatingComponent.class){
								Message msg = HeatingComponent.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								HeatingComponent.m_Handler.sendMessage(msg);
							}
							else if (curWindow == CoolingComponent.class){
								Message msg = CoolingComponent.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								CoolingComponent.m_Handler.sendMessage(msg);
							}
							else if (curWindow == HeatingCoolingComponent.class){
								Message msg = HeatingCoolingComponent.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								HeatingCoolingComponent.m_Handler.sendMessage(msg);
							}
							else if (curWindow == AirCondition.class){
								Message msg = AirCondition.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								AirCondition.m_Handler.sendMessage(msg);
							}else if (curWindow == PowerSocketGroupActivity.class){
								Message msg = PowerSocketGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								PowerSocketGroupActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == DigitalActuatorActivity.class){
								Message msg = DigitalActuatorActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DigitalActuatorActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == DigitalActuatorGroupActivity.class){
								Message msg = DigitalActuatorGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DigitalActuatorGroupActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == ScreenActivity.class){
								Message msg = ScreenActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								ScreenActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == AwingActivity.class){
								Message msg = AwingActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								AwingActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == SequenceActivity.class){
								Message msg = SequenceActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								SequenceActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == TemperatureActivity.class){
								Message msg = TemperatureActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								TemperatureActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == CameraActivity.class){
								Message msg = CameraActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								CameraActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == WebPageActivity.class){
								Message msg = WebPageActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								WebPageActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == TVRemoteActivity.class){
								Message msg = TVRemoteActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								TVRemoteActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == SceneActivity.class){
								Message msg = SceneActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								SceneActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == VoipDialer.class){
								Message msg = VoipDialer.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								VoipDialer.m_Handler.sendMessage(msg);
							}else if (curWindow == DoorstationActivity.class){
								Message msg = DoorstationActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								DoorstationActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == VentilationActivity.class){
								Message msg = VentilationActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								VentilationActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == IrrigationActivity.class){
								Message msg = IrrigationActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								IrrigationActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == IrrigationGroupActivity.class){
								Message msg = IrrigationGroupActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								IrrigationGroupActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == WeeklySchedulerActivity.class)
							{
								Message msg = WeeklySchedulerActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								WeeklySchedulerActivity.m_Handler.sendMessage(msg);
							}else if (curWindow == TWLightActivity.class)
							{
								Message msg = TWLightActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								TWLightActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == MultistateViewActivity.class){
								Message msg = MultistateViewActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								MultistateViewActivity.m_Handler.sendMessage(msg);
							}
							else if (curWindow == MultistateComboActivity.class){
								Message msg = MultistateComboActivity.m_Handler.obtainMessage();
								msg.what = 6;
								msg.obj = objData;
								MultistateComboActivity.m_Handler.sendMessage(msg);
							}
						}
					}
					else // landscape
					{
						// Unlike portrait, this runs whatever the data source holds, but only for
						// the control whose id is first in m_currentObjectIds. A missing "i"
						// throws JSONException.
						String currentObjectId = objData.getString("i");
						if (commondefine.debug) Log.v("TAG" , "m_currentOjbectId(0)  " + m_currentObjectIds.get(0));
						if (commondefine.debug) Log.v("TAG" , "m_currentOjbectIds++ JSON  " + JSonParser.m_currentObjectIds );
						if (commondefine.debug) Log.v("TAG" , "m_currentOjbectIds++  " + m_currentObjectIds );
						if (commondefine.debug) Log.v("TAG" , "objId  " + currentObjectId);
						if(m_currentObjectIds != null)
						{
							// The size check guards get(0). An empty list means no update reloads
							// the panel.
							if (m_currentObjectIds.size() > 0 && m_currentObjectIds.get(0).equals(currentObjectId))
							{
								if (commondefine.debug) Log.v("TAG" , "we are here at controlslsit" );
								vf.getCurrentView();
								if (commondefine.debug) Log.v("landscape","name: "+objData.getString("t"));
				                Class<?> curWindow;
								String type = objData.getString("t");
								curWindow = getActivityClass(type);
								// Most types rebuild the side panel from the new data. Heating,
								// cooling and combined heating/cooling all share
								// loadViewCoolingcomp. Camera and door station instead get the
								// same what = 6 message as in portrait. Message detail reloads
								// with null and false and ignores objData.
								if (curWindow == LightActivity.class)
									loadViewLight(objData, objData.getString("t"));
								else if (curWindow == LightGroupActivity.class)
									loadViewLightGrp(objData, objData.getString("t"));
								else if (curWindow == DimLightActivity.class)
									loadViewDimLight(objData, objData.getString("t"));
								else if (curWindow == DimLightGroupActivity.class)
									loadViewDimLightGrp(objData, objData.getString("t"));
								else if (curWindow == ColorLightActivity.class)
									loadViewColorLight(objData, objData.getString("t"));
								else if (curWindow == BlindsActivity.class)
									loadViewBlinds(objData, objData.getString("t"));
								else if (curWindow == BlindsGroupActivity.class)
									loadViewBlindsGrp(objData, objData.getString("t"));
								else if (curWindow == RollerShutterActivity.class)
									loadViewRollshutter(objData, objData.getString("t"));
								else if (curWindow == RollerShutterGroupActivity.class)
									loadViewRollershutterGrp(objData, objData.getString("t"));
								else if (curWindow == WindowActivity.class)
									loadViewWindow(objData, objData.getString("t"));
								else if (curWindow == WindowGroupActivity.class)
									loadViewWindowGrp(objData, objData.getString("t"));
								else if (curWindow == CurtainActivity.class)
									loadViewCurtains(objData, objData.getString("t"));
								else if (curWindow == CurtainGroupActivity.class)
									loadViewCurtainsGrp(objData, objData.getString("t"));
								else if (curWindow == PowerSocketActivity.class)
									loadViewPowerSocket(objData, objData.getString("t"));
								else if (curWindow == HeatingComponent.class)
									loadViewCoolingcomp(objData, objData.getString("t"));
								else if (curWindow == CoolingComponent.class)
									loadViewCoolingcomp(objData, objData.getString("t"));
								else if (curWindow == HeatingCoolingComponent.class)
									loadViewCoolingcomp(objData, objData.getString("t"));
								else if (curWindow == AirCondition.class)
									loadViewAircondition(objData, objData.getString("t"));
								else if (curWindow == PowerSocketGroupActivity.class)
									loadViewPowerSocketGrp(objData, objData.getString("t"));
								else if (curWindow == DigitalActuatorActivity.class)
									loadViewDigitalActuator(objData, objData.getString("t"));
								else if (curWindow == DigitalActuatorGroupActivity.class)
									loadViewDigitalActuatorGrp(objData, objData.getString("t"));
								else if (curWindow == ScreenActivity.class)
									loadViewScreen(objData, objData.getString("t"));
								else if (curWindow == AwingActivity.class)
									loadViewAwning(objData, objData.getString("t"));
								else if (curWindow == SequenceActivity.class)
									loadViewSequence(objData, objData.getString("t"));
								else if (curWindow == TemperatureActivity.class)
									loadViewTempControl(objData, objData.getString("t"));
								else if (curWindow == CameraActivity.class)
								{
									if (commondefine.debug) Log.v("TAG" , "sending something to camera");
									// Camera is updated through its handler, not reloaded like the
									// other panel types.
									Message msg = CameraActivity.m_Handler.obtainMessage();
									msg.what = 6;
									msg.obj = objData;
									CameraActivity.m_Handler.sendMessage(msg);
								}
								else if (curWindow == WebPageActivity.class)
									loadViewWebPage(objData, objData.getString("t"));
								else if (curWindow == TVRemoteActivity.class)
									loadViewSimpleTVRemote(objData, objData.getString("t"));
								else if (curWindow == SceneActivity.class)
									loadViewScene(objData, objData.getString("t"));
								else if (curWindow == VoipDialer.class)
									loadViewVOIPDialer(objData, objData.getString("t"));
								else if (curWindow == DoorstationActivity.class)
								{
								    Message msg = DoorstationActivity.m_Handler.obtainMessage();
								    msg.what = 6;
								    msg.obj = objData;
								    DoorstationActivity.m_Handler.sendMessage(msg);
								}
								else if (curWindow == VentilationActivity.class)
	   							    loadViewVentilation(objData, objData.getString("t"));
								else if (curWindow == IrrigationActivity.class)
								    loadViewIrrigation(objData, objData.getString("t"));
								else if (curWindow == IrrigationGroupActivity.class)
									loadViewIrrigationGroup(objData, objData.getString("t"));
								else if (curWindow == WeeklySchedulerActivity.class)
								 	loadViewWeeklySchedule(objData, objData.getString("t"));
								else if (curWindow == TextDetailActivity.class)
								 	loadViewVisuText(objData, objData.getString("t"));
								else if (curWindow == SceneManagerActivity.class)
								 	loadViewSceneManager(objData, objData.getString("t"));
								else if (curWindow == SchedulerActivity.class)
									loadViewScheduler(objData, objData.getString("t"));		
								else if (curWindow == MessageDetailActivity.class)
								 	loadViewMessageDetail(null, false);
								else if (curWindow == TWLightActivity.class)
									loadViewTWLight(objData, objData.getString("t"));
								else if (curWindow == MultistateViewActivity.class)
									loadViewMultistateView(objData, objData.getString("t"));
								else if (curWindow == MultistateComboActivity.class)
									loadViewMultistateCombo(objData, objData.getString("t"));			
							}
						}
					}

				// Refreshes the list entry with the same "i". Only the first matching entry is
				// changed. "v" and "s" replace the stored value and state only when present;
				// otherwise the old values stay.
				String controlId = objData.getString("i");
				ControlsData curControl;
				for (int i = 0; i < m_adapter.getCount(); i++) {
					curControl = m_adapter.getItem(i);
					if (curControl.controlId.equals(controlId)) {
						if (objData.has("v"))
							curControl.controlValue = objData.getJSONObject("v");
						if (objData.has("s"))
							curControl.controlS = objData.getJSONArray("s");
						// Redraw happens only on a match, so updates for ids that are not in the
						// list change nothing on screen.
						m_adapter.notifyDataSetChanged();
						break;
					}
				}

			} catch (JSONException ex) {
				// Errors are printed and swallowed, so a bad update is dropped instead of being
				// thrown back to the handler that delivered it.
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Registers with the SIP server from the checked profile, using m_context. checkedProfiledata
	 * must be set first, or the NullPointerException is caught and registration is skipped.
	 */
	private static void registerSIP() {
		try {
			// Mode 0 skips registration. Any other mode registers with the profile's server, user,
			// password and port.
			if(checkedProfiledata.mode!=0)
				SipClient.register(checkedProfiledata.sipServer,
						checkedProfiledata.sipUser, checkedProfiledata.sipPwd,
						checkedProfiledata.sipPort, m_context);
		} catch (Exception ex) {
			// Registration failures are only printed, so callers cannot tell whether registration
			// succeeded.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows a one-button dialog for a push message and names the profile it came from.
	 */
	private static void displayPushAlert(String title, String body, int profileId) {
		// A dialog needs a window, so m_context should be an Activity that is still on screen when
		// this runs.
		AlertDialog alertDialog = new AlertDialog.Builder(m_context).create();
		// profileId is looked up in PROFILE_DB, and its title is used right away on the next line.
		final ProfileData profileData = commondefine.PROFILE_DB.readSingleProfileData(profileId);
		// The profile title is put in front of the body, e.g. profile title "Home" and body "Door
		// open" give "Account: Home\nDoor open".
		body = "Account: " + profileData.title + "\n" + body;
		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(body);

		// Setting OK Button
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		// The single OK button only dismisses the dialog; nothing else is done on close.
		alertDialog.show();
	}

	/**
	 * Resets only m_currentObject. The ids in m_currentObjectIds stay as they are, so landscape
	 * updates keep matching the first stored id.
	 */
	public static void initCurrentObject() {
		m_currentObject = null;
	}
}
