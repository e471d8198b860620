package com.altadex.remotefox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.altadex.common.DateDetailData;
import com.altadex.common.JSonParser;
import com.altadex.common.MessageProcessing;
import com.altadex.common.MessagesData;
import com.altadex.common.SceneManagerData;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.SchedulerData;
import com.altadex.common.SipClient;
import com.altadex.common.commondefine;
import com.altadex.imsdroid.DialerUtils;
import com.altadex.subview.camera.RtspPlayer;
import com.altadex.subview.messages.MessagesAdapter;
import com.altadex.subview.multistate.MultistateComboActivity;
import com.altadex.subview.multistate.MultistateViewActivity;
import com.altadex.subview.scene.SceneManagerAdapter;
import com.altadex.subview.schedulers.DateDetailAdapter;
import com.altadex.subview.schedulers.SchedulerAdapter;
import com.altadex.subview.voipdialer.CallEstablishedActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the controls. Among other things it handles the
 * day/weekday/month/year detail lists for schedules, contact picking for the
 * VoIP dialer, multistate views, the door station shutdown and the context
 * menu actions for scenes, schedulers and messages.
 */
public class ControlsListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static EditText voipDialerDial;
	private static DateDetailAdapter dateDetailAdapter;
	private static JSONArray m_dataSource = null;
	private static JSONArray m_dataSourceDateDetail = null;
	private static Context m_context = null;
	private static BroadcastReceiver mBroadCastRecv;
	private static MessagesAdapter messagesAdapter;
	private static SceneManagerAdapter sceneManagerAdapter;
	private static SchedulerAdapter schedulerAdapter;
	private static ImageView m_messageImage = null;
	private static MessageProcessing m_msgProcessing = null;
	private static ViewFlipper vf;
	private static boolean openDoor = false;
	private static boolean incomingCall = false;
	private static boolean isInCall = false;
	private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();
	private static String landscape_currentOJId = "";
	private static String m_currentTitle = "";
	private static int deleteValue = 0;
	private static ScheduleEntry m_schEntry = null;
	private static int cameraMode = 0;
	private static RtspPlayer player = null;

	private static boolean firstCall = false;

	/**
	 * Builds the checkbox rows for one date field: 0 day, 1 weekday, 2 month, 3 year. Each row
	 * holds "flag" and "data", and row i stands for value i + 1 (i + 2014 for years). With no
	 * stored values every row is checked, matching how saveChangedData stores all. Any other kind
	 * leaves the array empty.
	 */
	private static void setDataSourceDateDetail(int m_kind) {

		m_dataSourceDateDetail = new JSONArray();
		JSONObject object;
		List<Integer> returnId = null;
		switch (m_kind) {
		case 0: // day
			try {
				returnId = m_schEntry.getDays();
				if (returnId != null && returnId.size() > 0) {
					for (int i = 0; i < 31; i++) {
						object = new JSONObject();
						if (returnId.contains(i + 1))
							object.put("flag", true);
						else
							object.put("flag", false);

						object.put("data", getDayString(i + 1) + " day");

						m_dataSourceDateDetail.put(object);
					}
				} else {
					for (int i = 0; i < 31; i++) {
						object = new JSONObject();
						object.put("flag", true);
						object.put("data", getDayString(i + 1) + " day");
						m_dataSourceDateDetail.put(object);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 1: // weekday
			try {
				String weekDay = m_schEntry.getWeekdaysAsString(m_context);
				// Weekdays come back as a display string. A null string or "all" checks every row;
				// otherwise each row asks hasWeekday.
				if (weekDay == null || weekDay.equals("all")) {
					for (int i = 0; i < 7; i++) {
						object = new JSONObject();
						object.put("flag", true);
						object.put("data", getWeekDayString(i + 1));
						m_dataSourceDateDetail.put(object);
					}
				} else {
					for (int i = 0; i < 7; i++) {
						object = new JSONObject();
						if (m_schEntry.hasWeekday(i + 1))
							object.put("flag", true);
						else
							object.put("flag", false);
						object.put("data", getWeekDayString(i + 1));
						m_dataSourceDateDetail.put(object);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 2: // month
			try {
				returnId = m_schEntry.getMonths();
				if (returnId != null && returnId.size() > 0) {
					for (int i = 0; i < 12; i++) {
						object = new JSONObject();
						if (returnId.contains(i + 1))
							object.put("flag", true);
						else
							object.put("flag", false);
						object.put("data", getMonthString(i + 1));
						m_dataSourceDateDetail.put(object);
					}
				} else {
					for (int i = 0; i < 12; i++) {
						object = new JSONObject();
						object.put("flag", true);
						object.put("data", getMonthString(i + 1));
						m_dataSourceDateDetail.put(object);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 3: // year
			try {
				returnId = m_schEntry.getYears();
				if (returnId != null && returnId.size() > 0) {
					// 86 rows cover the years 2014 to 2099.
					for (int i = 0; i < 86; i++) {
						object = new JSONObject();
						if (returnId.contains(i + 2014))
							object.put("flag", true);
						else
							object.put("flag", false);
						object.put("data", String.format("%d", (i + 2014)));
						m_dataSourceDateDetail.put(object);
					}
				} else {
					for (int i = 0; i < 86; i++) {
						object = new JSONObject();
						object.put("flag", true);
						object.put("data", String.format("%d", (i + 2014)));
						m_dataSourceDateDetail.put(object);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * For 5 this returns "5.", which the day list extends to "5. day".
	 */
	public static String getDayString(int number) {
		return String.format("%d.", number);
	}

	/**
	 * 1 is Monday through 6 Saturday; any other value, including 0 and 7, yields Sunday.
	 */
	public static String getWeekDayString(int number) {
		String returnString = "";
		switch (number) {
		case 1:
			returnString = m_context.getResources().getString(R.string.monday);
			break;
		case 2:
			returnString = m_context.getResources().getString(R.string.tuesday);
			break;
		case 3:
			returnString = m_context.getResources().getString(
					R.string.wednesday);
			break;
		case 4:
			returnString = m_context.getResources()
					.getString(R.string.thursday);
			break;
		case 5:
			returnString = m_context.getResources().getString(R.string.friday);
			break;
		case 6:
			returnString = m_context.getResources().getString(R.string.saturday);
			break;
		default:
			returnString = m_context.getResources().getString(R.string.sunday);
			break;
		}
		return returnString;
	}

	/**
	 * Any value outside 1 to 11 yields December.
	 */
	private static String getMonthString(int number) {
		String monthString = "";
		switch (number) {
		case 1:
			monthString = m_context.getResources().getString(R.string.january);
			break;
		case 2:
			monthString = m_context.getResources().getString(R.string.february);
			break;
		case 3:
			monthString = m_context.getResources().getString(R.string.march);
			break;
		case 4:
			monthString = m_context.getResources().getString(R.string.april);
			break;
		case 5:
			monthString = m_context.getResources().getString(R.string.may);
			break;
		case 6:
			monthString = m_context.getResources().getString(R.string.june);
			break;
		case 7:
			monthString = m_context.getResources().getString(R.string.july);
			break;
		case 8:
			monthString = m_context.getResources().getString(R.string.august);
			break;
		case 9:
			monthString = m_context.getResources().getString(R.string.september);
			break;
		case 10:
			monthString = m_context.getResources().getString(R.string.october);
			break;
		case 11:
			monthString = m_context.getResources().getString(R.string.november);
			break;
		default:
			monthString = m_context.getResources().getString(R.string.december);
			break;
		}
		return monthString;
	}

	/**
	 * Writes the checked rows back into the schedule entry. The field is cleared first (null or
	 * 0). It is refilled only if some row is unchecked, so all checked and none checked both end
	 * up stored as cleared.
	 */
	private static void saveChangedData(int m_kind) {
		JSONObject object = null;
		boolean makeChange = false;
		try {
			// bei allen wird nichts geaendert
			for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
				object = m_dataSourceDateDetail.getJSONObject(i);
				if (!object.getBoolean("flag")) {
					makeChange = true;
					break;
				}
			}
			switch (m_kind) {
			case 0: // day
				m_schEntry.setDays(null);

				if (makeChange) {
					object = null;
					for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
						object = m_dataSourceDateDetail.getJSONObject(i);
						if (object.getBoolean("flag"))
							m_schEntry.addDay(i + 1);
					}
					// Narrowing the days of the month also sets weekdays to 127, the value marked
					// as all.
					m_schEntry.setWeekdays(127); // all
				}

				break;
			case 1: // weekday
				m_schEntry.setWeekdays(0);
				if (makeChange) {
					object = null;
					for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
						object = m_dataSourceDateDetail.getJSONObject(i);
						if (object.getBoolean("flag"))
							m_schEntry.addWeekday(i + 1);
					}

				}

				break;
			case 2: // month
				m_schEntry.setMonths(null);
				if (makeChange) {
					object = null;
					for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
						object = m_dataSourceDateDetail.getJSONObject(i);
						if (object.getBoolean("flag"))
							m_schEntry.addMonth(i + 1);
					}

				}

				break;
			case 3: // year
				m_schEntry.setYears(null);
				if (makeChange) {
					object = null;
					for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
						object = m_dataSourceDateDetail.getJSONObject(i);
						if (object.getBoolean("flag"))
							m_schEntry.addYear(i + 2014);
					}

				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A JSON error leaves the adapter partly filled, but it is still notified.
	 */
	private static void refreshLisViewDateDetail() {
		try {
			configureDateControlDataDateDetail();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dateDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the adapter contents with one DateDetailData per row, in row order.
	 */
	private static void configureDateControlDataDateDetail()
			throws JSONException {
		dateDetailAdapter.clear();
		for (int i = 0; i < m_dataSourceDateDetail.length(); i++) {
			DateDetailData data = new DateDetailData();
			JSONObject object = m_dataSourceDateDetail.getJSONObject(i);
			data.flag = object.getBoolean("flag");
			data.data = object.getString("data");
			dateDetailAdapter.add(data);
		}
	}

	private static void loadViewMultistateView(JSONObject object, String type) {
		try {
			// Keeps the previous object id when the object has no "i".
			if (object.has("i"))
				landscape_currentOJId = object.getString("i");

			View view = vf.getCurrentView();
			TextView titleView = (TextView) view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);

			ListView list = (ListView) view.findViewById(R.id.list);

			Message msg = new Message();

			if (commondefine.debug)
				Log.d("CLAct", "this is the object: " + object.toString());

			msg.obj = object;
			MultistateViewActivity.recvDescriptionMessage(msg, list, m_context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Binds the twelve keypad buttons. Each gets a label, a second label (only 0 has "+") and an
	 * index from 0 to 11, with * as 10 and # as 11.
	 */
	private static void loadKeyboard(View convertView) {
		if (commondefine.debug)
			Log.v("CLAct", "loadKeyboard");

		// hash('#'), asterisk('*'), 0,1,2,3,4,5,6,7,8,9
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num0), "0", "+",
				0, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num1), "1", "",
				1, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num2), "2", "",
				2, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num3), "3", "",
				3, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num4), "4", "",
				4, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num5), "5", "",
				5, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num6), "6", "",
				6, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num7), "7", "",
				7, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num8), "8", "",
				8, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_num9), "9", "",
				9, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_numasterisk),
				"*", "", 10, null);
		DialerUtils.setDialerTextButton(
				convertView.findViewById(R.id.id_numhash), "#",
				"", 11, null);
	}

	private static void startActivityVOIP() {
		if (commondefine.debug)
			Log.v("CLAct", "Start activity method");
		Intent intent;
		intent = new Intent(m_context, CallEstablishedActivity.class);
		// NEW_TASK lets the start succeed even when m_context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
	}

	/**
	 * Reads the number and display name from the first row of the picked contact. Any exception
	 * (null data, empty cursor, missing column) is caught and only printed.
	 */
	private void contactPicked(Intent data) {
		Cursor cursor = null;
		try {
			String phoneNo = null;
			String name = null;
			Uri uri = data.getData();

			cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			int phoneIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int nameIndex = cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

			phoneNo = cursor.getString(phoneIndex);
			name = cursor.getString(nameIndex);

			voipDialerDial.setText(phoneNo);
			Toast.makeText(m_context, name + "\n" + phoneNo, Toast.LENGTH_SHORT)
					.show();
			// Puts the caret after the inserted number.
			voipDialerDial.setSelection(phoneNo.length());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Only request code 85500 is acted on; other codes are ignored.
			case 85500:
				this.contactPicked(data);
				break;
			}
		} else {
			// Any result other than OK is logged as a failed contact pick, whatever the request
			// code.
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private static void loadViewMultistateCombo(JSONObject object, String type) {
		try {
			if (object.has("i"))
				landscape_currentOJId = object.getString("i");

			View view = vf.getCurrentView();
			Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

			TextView titleView = (TextView) view.findViewById(R.id.id_title);
			titleView.setTypeface(commondefine.tf);
			titleView.setText(m_currentTitle);

			Message msg = new Message();
			msg.obj = object;
			// Passes the first current object id. With an empty id list get(0) throws, and the
			// catch below swallows it.
			MultistateComboActivity.recvDescriptionMessage(msg, spinner, type,
					m_context, m_currentObjectIds.get(0));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static Bitmap cameraImg;
	private static boolean isRunningDoorStation;
	private static Handler mHandler;

	/**
	 * Teardown order matters. The running flag and queued handler messages (what 0) are cleared
	 * first, so nothing queued redraws afterwards. The bitmap is recycled and nulled, so a second
	 * call skips it. A live call is hung up before isInCall is reset, because that flag decides
	 * whether to hang up.
	 */
	private static void onStoppingDoorStation() {
		isRunningDoorStation = false;
		if (mHandler != null)
			mHandler.removeMessages(0);

		if (cameraImg != null && !cameraImg.isRecycled()) {
			cameraImg.recycle();
			cameraImg = null;
		}
		if (isInCall)
			SipClient.hangUpCall();
		firstCall = false;
		incomingCall = false;
		openDoor = false;
		isInCall = false;
		// The cast requires m_context to be a ContextWrapper, such as an Activity.
		ContextWrapper tmpWrapper = (ContextWrapper) m_context;
		try {

			// The receiver is nulled after unregistering, so repeated stops do not unregister
			// twice.
			if (mBroadCastRecv != null) {
				tmpWrapper.unregisterReceiver(mBroadCastRecv);
				mBroadCastRecv = null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The RTSP player is stopped only in camera mode 1.
		if (cameraMode == 1) {
			if (player != null)
				player.stop("end of doorstation");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// deleteValue tells which list the menu belongs to: 1 scenes, 2 schedulers, 3 messages.
		// Any other value goes to the default handling.
		switch (deleteValue) {
		case 1: // scene
			SceneManagerData data = sceneManagerAdapter.getItem(info.position);
			switch (item.getItemId()) {
			case R.id.delete:
				commondefine.JSONPARSER.sendChangeRequestWithString(0,
						"delscene", m_currentObjectIds.get(0), data.id);
				break;
			}
			return super.onContextItemSelected(item);
		case 2: // scheduler
			SchedulerData sData = schedulerAdapter.getItem(info.position);
			switch (item.getItemId()) {
			case R.id.delete:
				commondefine.JSONPARSER.sendChangeRequestWithString(0, "del",
						m_currentObjectIds.get(0), String.valueOf(sData.id));
				break;
			}
			return super.onContextItemSelected(item);

		case 3: // msg
			MessagesData messagesData = messagesAdapter.getItem(info.position);
			switch (item.getItemId()) {
			case R.id.delete:
				// delmsg is sent only when more than one object id is held; the local removal
				// below happens either way.
				if (m_currentObjectIds.size() > 1)
					commondefine.JSONPARSER.sendChangeRequestWithString(0,
							"delmsg", m_currentObjectIds.get(0), messagesData.Id);

				// Holds the severity of the first message, read before anything is removed. It
				// stays 0 if the read fails. The unconfirmed counter is lowered only when this is
				// at least 4.
				int startTime = 0;

				try {
					startTime = m_msgProcessing.m_dataSource.getJSONObject(0)
							.getInt("severity");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				messagesAdapter.remove(messagesData);
				messagesAdapter.notifyDataSetChanged();
				// The adapter and m_dataSource are trimmed at the same position so they stay
				// aligned. JSONArray.remove shifts later entries down.
				m_msgProcessing.m_dataSource.remove(info.position);

				TextView refView1 = (TextView) findViewById(R.id.id_image_unconfirmed);

				// An emptied list hides both the message image and the counter.
				if (m_msgProcessing.m_dataSource.length() == 0) {
					m_messageImage.setVisibility(View.GONE);
					refView1.setVisibility(View.GONE);
				} else {
					// Blank counter text is skipped, since Integer.parseInt throws on it.
					if (refView1.getText().toString().length() > 0) {
						if (startTime >= 4) {
							int counInt = Integer.parseInt(refView1.getText()
									.toString());

							refView1.setText(String.valueOf(counInt - 1));
						}

					}

				}

				// Hands the updated message state back to the parser's static field.
				JSonParser.m_msgProcessing = m_msgProcessing;
				break;
			}
			return super.onContextItemSelected(item);
		default:
			return super.onContextItemSelected(item);
		}
	}
}
