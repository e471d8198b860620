package com.altadex.remotefox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altadex.common.CalendarData;
import com.altadex.common.DateControlData;
import com.altadex.common.Doorstation;
import com.altadex.common.MessageProcessing;
import com.altadex.common.MessagesData;
import com.altadex.common.ScheduleEntry;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.SipClient;
import com.altadex.common.commondefine;
import com.altadex.common.databases.ProfileData;
import com.altadex.subview.messages.MessagesAdapter;
import com.altadex.subview.schedulers.CalendarAdapter;
import com.altadex.subview.schedulers.DateControlAdapter;
import com.altadex.subview.twlight.TWLightActivity;
import java.util.ArrayList;
import java.util.Iterator;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.media.NgnMediaType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared across instances. Each loadView method reads from vf's current
 * child, so the flipper must already show the matching layout.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static JSONArray m_dataSourceDateControl = null;
	private static JSONArray m_dataSourceCalendar = null;

	private static DateControlAdapter dateControlAdapter;
	private static CalendarAdapter calendarAdapter;

	private static Context m_context = null;

	private static MessageProcessing m_msgProcessing = null;
	private static ArrayList<MessagesData> messageDataList;
	private static ListView messageList;
	private static MessagesAdapter messagesAdapter;

	private static ProfileData mProfileData = null;
	private static TextView mInfo;
	private static Button mSpeaker;

	private static ImageButton mOpenDoor;
	private static ImageButton mHangUp;
	private static ImageButton mTalk;
	
	private static boolean openDoor = false;

	// Screen Switcher
	private static ViewFlipper vf;
	private static boolean m_executeOnDaysInCal;

	private static BroadcastReceiver mBroadCastRecv;

	private static boolean incomingCall = false;
	private static boolean isInCall = false;

	private static boolean talking = false;

	private static int currentView = 0;

	private static Doorstation doorstation;

	private static SurfaceView m_rtspview;

	private static SeekBar seekBar_dim;
	private static SeekBar seekBar_CW;
	private static TextView twLightProgress;
	/**
	 * These values are passed to vf.setDisplayedChild, so they must be valid child indexes of the
	 * flipper.
	 */
	private static int VIEW_MESSAGEDETAIL = 32;
	private static int VIEW_DOORSTATION = 34;
	private static int VIEW_MESSAGE = 46;

	private static ViewPager doorStationViewPager;
	private static ImagePagerAdapter mAdapter;

	// Array for the level of the path
	private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();
	private static String landscape_currentOJId = "";

	private static String m_currentTitle = "";

	private static String m_detail = "";
	private static int deleteValue = 0;

	private static ScheduleEntry m_schEntry = null;
	
	private static boolean speakerOn = false;
	
	/**
	 * Both stay 0 until the door station pager has completed its first layout.
	 */
	private static int layoutWidth_camera = 0 ;
	private static int layoutHeight_camera = 0;
	private static ProgressBar cameraProgressBar = null;
		
	private static void loadViewDoorStation() {
		try {
			currentView = VIEW_DOORSTATION;
			View currentView = vf.getCurrentView();
			m_rtspview = null;

			TextView title = (TextView) currentView
					.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);

			// A new receiver is built and registered on every call of this method. It forwards
			// only invite events to handleSipEvent.
			mBroadCastRecv = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					if (commondefine.debug)
						Log.v("CLAct", "intent.getAction() "
								+ intent.getAction());
					if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(intent
							.getAction())) {
						handleSipEvent(intent);
					}
				}
			};

			// m_context must be a ContextWrapper. If the cast fails, the exception is caught below
			// and every later step, including the button wiring, is skipped.
			ContextWrapper cw = (ContextWrapper) m_context;

			cameraProgressBar = (ProgressBar) currentView.findViewById(R.id.progressBar1);
			cameraProgressBar.setVisibility(View.GONE);
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
			cw.registerReceiver(mBroadCastRecv, intentFilter);

			// Requires m_currentObjectIds to hold at least one id. When it is empty, get(0)
			// throws, and the catch below leaves the door station buttons unwired.
			if (commondefine.debug)
				Log.v("DSSSSS", "m_currentObject: " + m_currentObjectIds.get(0));

			doorstation = commondefine.doorstations.get(m_currentObjectIds
					.get(0));

			mOpenDoor = (ImageButton) currentView.findViewById(R.id.opendoor);
			// The flag is set before branching. With an incoming call, the door opens after
			// answering. With no call, call() runs, and it opens the door directly only when the
			// profile mode is 0. During a call, the door opens at once.
			mOpenDoor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					openDoor = true;
					if (incomingCall) {
						answer();
						talking = true;
						openDoor();				

					} else {
						if (!isInCall) {							
							call();
							
						} else {
							openDoor();
						}
					}

				}
			});

			mHangUp = (ImageButton) currentView.findViewById(R.id.hangup);
			// Hanging up resets the call flags and speakerOn, so the speaker button starts from
			// its off state on the next call.
			mHangUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (incomingCall) {
						incomingCall = false;
						
					}
					SipClient.hangUpCall();
					callEnded();
					isInCall = false;
					speakerOn = false;
				}
			});

			mTalk = (ImageButton) currentView.findViewById(R.id.talk);
			mTalk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					talking = true;
					if (incomingCall) {						
						answer();					
					} else {
						// For an outgoing talk, the buttons are swapped before dialling. mSpeaker
						// is assigned further down, which works because clicks only arrive after
						// this method returns.
						mHangUp.setVisibility(View.VISIBLE);
						mTalk.setVisibility(View.GONE);
						mSpeaker.setVisibility(View.VISIBLE);
						call();
					}
				}
			});

			mSpeaker = (Button) currentView.findViewById(R.id.speaker);
			mSpeaker.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(commondefine.debug)
						Log.v("CLAct", "speaker pressed");
					
					// speakerOn and the status text are kept in step with the speakerphone setting
					// on every press.
					if(!speakerOn){
					
						if(commondefine.debug)
							Log.v("CLAct", "speaker mode on!");
						
						mInfo.setText(m_context.getString(R.string.speakeron));
						SipAudioCallSingleton.getInstance().setSpeakerphoneOn(true);						
						speakerOn = true;
					}else{
						
						if(commondefine.debug)
							Log.v("CLAct", "speaker mode off!");
						
						mInfo.setText(m_context.getString(R.string.connectionestablished));
						SipAudioCallSingleton.getInstance().setSpeakerphoneOn(false);
						speakerOn = false;
					}
					
				}
			});

			mSpeaker.setTypeface(commondefine.tf);

			mInfo = (TextView) currentView.findViewById(R.id.status);
			mInfo.setTypeface(commondefine.tf);

			doorStationViewPager = (ViewPager) currentView
					.findViewById(R.id.swiper);				

			ViewTreeObserver vto = doorStationViewPager
					.getViewTreeObserver();

			// Width and height are 0 until the pager has been laid out, so the camera size is read
			// on the first global layout. The listener then removes itself, so the size is
			// captured once per call of this method. removeOnGlobalLayoutListener needs API 16 or
			// later.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layoutWidth_camera = doorStationViewPager.getWidth();
					layoutHeight_camera = doorStationViewPager.getHeight();
					
					if (commondefine.debug)
						Log.d("rtsp",
								"framelayout height: "
										+ doorStationViewPager.getHeight());
					if (commondefine.debug)
						Log.d("rtsp",
								"framelayout widtht: "
										+ doorStationViewPager.getWidth());
					ViewTreeObserver obs = doorStationViewPager
							.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}

			});

			mAdapter = new ImagePagerAdapter(m_context);
			doorStationViewPager.setAdapter(mAdapter);
			PageListener PageList = new PageListener();
			doorStationViewPager.setOnPageChangeListener(PageList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Profile mode 0 skips SIP entirely and only opens the door. Any other mode places an audio
	 * call to the door station's SIP id and then sets callingMode to 1. Any exception, including a
	 * missing checked profile, is printed and the call is not made.
	 */
	private static void call() {
		
		try {
		
			ProfileData mProfileData = commondefine.PROFILE_DB
					.getCheckedProfileData();
		

			if (mProfileData.mode != 0) {
				
				String number = doorstation.getSipId()
						+ "@" + mProfileData.sipServer;
										
				SipClient.makeCall(doorstation.getSipId(),NgnMediaType.Audio);
				SipClient.callingMode = 1;
				
			} else {
				openDoor();
			}
			
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
	}
	
	/**
	 * When messagesData is null, the title and detail fall back to m_currentTitle and m_detail.
	 * Back always returns to the message list and reloads it.
	 */
	private static void loadViewMessageDetail(MessagesData messagesData,
			boolean setBackButtonText) {
		try {
			View currentView = vf.getCurrentView();
			TextView title = (TextView) currentView.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			String titleString;
			if (messagesData != null)
				titleString = messagesData.Id;
			else
				titleString = m_currentTitle;
			title.setText(titleString);

			Button back = (Button) currentView.findViewById(R.id.id_back);
			if (setBackButtonText)
				back.setText("<");
			else
				back.setText("");

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					vf.setDisplayedChild(VIEW_MESSAGE);
					loadViewMessage();
				}
			});
			
			back.setTypeface(commondefine.tf);

			String detailString;
			if (messagesData != null)
				detailString = messagesData.name;
			else
				detailString = m_detail;
			TextView details = (TextView) currentView
					.findViewById(R.id.id_detail);
			details.setTypeface(commondefine.tf);
			details.setText(detailString);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void refreshLisViewDateControl() {
		try {
			configureDateControlData();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		dateControlAdapter.notifyDataSetChanged();

	}

	/**
	 * The adapter is cleared before refilling. A JSONException partway through leaves only the
	 * rows built so far, and refreshLisViewDateControl still notifies with that partial list.
	 * m_dataSourceDateControl must be set first.
	 */
	private static void configureDateControlData() throws JSONException {
		dateControlAdapter.clear();

		for (int i = 0; i < m_dataSourceDateControl.length(); i++) {
			DateControlData news = new DateControlData();

			JSONObject tempObject = m_dataSourceDateControl.getJSONObject(i);

			news.name = tempObject.getString("name");
			news.data = tempObject.getString("data");
			dateControlAdapter.add(news);
		}

	}

	/**
	 * Builds five name/data rows in a fixed order: days, day of week, months, years, calendar.
	 * Needs m_schEntry and m_context. On a JSONException, the rows added so far are kept.
	 */
	private static void setDataSourceDateControl() {

		m_dataSourceDateControl = new JSONArray();

		try {

			JSONObject dataObject = new JSONObject();
			dataObject.put("name", m_context.getResources().getString(
					R.string.days));

			dataObject.put("data", m_schEntry.getDaysAsString(m_context));

			m_dataSourceDateControl.put(dataObject);

			JSONObject dataObject2 = new JSONObject();
			dataObject2.put("name", m_context.getResources().getString(
					R.string.dayofweek));

			dataObject2.put(
					"data",
					ScheduleEntry.getWeekdaysAsString(
							m_schEntry.getWeekdaysAsString(m_context), m_context));

			m_dataSourceDateControl.put(dataObject2);
			
			JSONObject dataObject3 = new JSONObject();
			dataObject3.put("name", m_context.getResources().getString(
					R.string.months));

			dataObject3.put("data", m_schEntry.getMonthsAsString(m_context));

			m_dataSourceDateControl.put(dataObject3);
			
			JSONObject dataObject4 = new JSONObject();
			dataObject4.put("name", m_context.getResources().getString(
					R.string.years));

			dataObject4.put("data", m_schEntry.getYearsAsString(m_context));

			m_dataSourceDateControl.put(dataObject4);
			
			JSONObject dataObject5 = new JSONObject();
			dataObject5.put("name", m_context.getResources().getString(
					R.string.calendar));

			dataObject5.put("data", m_schEntry.getCalendarNameString(m_context));

			m_dataSourceDateControl.put(dataObject5);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * The list and its adapter are rebuilt on every call, so earlier rows are not carried over.
	 * m_context must be an Activity for the context menu to inflate.
	 */
	private static void loadViewMessage() {
		try {
			deleteValue = 3;
			View currentView = vf.getCurrentView();
			TextView title = (TextView) currentView.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);

			messageDataList = new ArrayList<MessagesData>();
			messageList = (ListView) currentView.findViewById(R.id.id_list);
			messagesAdapter = new MessagesAdapter(m_context, R.layout.message_list_item, messageDataList);
			messageList.setAdapter(messagesAdapter);
			
			messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					
					MessagesData messageData = (MessagesData) messagesAdapter.getItem(position);
					

					vf.setDisplayedChild(VIEW_MESSAGEDETAIL);
					loadViewMessageDetail(messageData, true);
					
				}
				
			});

			messageList
			.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					Activity activity = (Activity) m_context;
					MenuInflater blowUp = activity.getMenuInflater();
					blowUp.inflate(R.menu.scheduler_menu, menu);

				}
			});
			
			m_msgProcessing = commondefine.JSONPARSER.getMessageProcessing();
			configureMessagesData();
			messagesAdapter.notifyDataSetChanged();

			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void refreshLisViewCalendar() {
		try {
			configureDateControlDataCalendar();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		calendarAdapter.notifyDataSetChanged();

	}

	private static void configureDateControlDataCalendar() throws JSONException {
		calendarAdapter.clear();

		for (int i = 0; i < m_dataSourceCalendar.length(); i++) {
			CalendarData news = new CalendarData();

			JSONObject tempObject = m_dataSourceCalendar.getJSONObject(i);

			news.flag = tempObject.getBoolean("flag");
			news.data = tempObject.getString("data");
			calendarAdapter.add(news);
		}

	}

	/**
	 * The option images are updated before the rows are built, so they show the entry's setting
	 * even if the calendar JSON fails to parse.
	 */
	private static void setDataSourceCalendar(ImageView executeImage,
			ImageView dontExcecuteImage) {

		try {
			m_dataSourceCalendar = new JSONArray();
			m_executeOnDaysInCal = m_schEntry.getExecuteOnDaysInCal();
			calendarAdapter.m_executeOnDaysInCal = m_executeOnDaysInCal;
			changeOptionImage(executeImage, dontExcecuteImage);

		
			JSONObject cals = commondefine.JSONPARSER.getCalendar();
			Iterator<String> iterator = cals.keys();
			while (iterator.hasNext()) {

				String key = iterator.next();
				JSONObject dataObject = new JSONObject();

				dataObject.put("data", cals.get(key));
				dataObject.put("id", key);
				// A row is flagged when its value equals the entry's calendar name. Equal names
				// under different keys are all flagged. Row order follows JSONObject key
				// iteration, which org.json does not define.
				if (cals.getString(key).equals(
						m_schEntry.getCalendarNode().name)) {
					dataObject.put("flag", true);
				} else {
					dataObject.put("flag", false);
				}

				m_dataSourceCalendar.put(dataObject);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exactly one of the two images shows as selected, following m_executeOnDaysInCal.
	 */
	private static void changeOptionImage(ImageView executeImage,
			ImageView dontExcecuteImage) {
		if (m_executeOnDaysInCal) {
			executeImage.setBackgroundResource(R.drawable.optionselected);
			dontExcecuteImage.setBackgroundResource(R.drawable.optiondeselected);
		} else {
			executeImage.setBackgroundResource(R.drawable.optiondeselected);
			dontExcecuteImage.setBackgroundResource(R.drawable.optionselected);
		}

	}

	private static void saveChangedDataCalendar() {

		try {

			int i = 0;
			for (i = 0; i < m_dataSourceCalendar.length(); i++) {
				JSONObject tempObject = m_dataSourceCalendar.getJSONObject(i);

				if (tempObject.getBoolean("flag") == false)
					break;

			}

			m_schEntry.setExecuteOnDaysInCal(m_executeOnDaysInCal);

			m_schEntry.getCalendarNode().name = null;
			m_schEntry.getCalendarNode().id = null;

			// The calendar node is cleared first and then set from the flagged rows, so the last
			// flagged row wins. If no row is flagged, both name and id stay null.
			for (i = 0; i < m_dataSourceCalendar.length(); i++) {
				JSONObject tempObject = m_dataSourceCalendar.getJSONObject(i);

				if (tempObject.getBoolean("flag") == true) {

					m_schEntry.getCalendarNode().name = tempObject
							.getString("data");
					m_schEntry.getCalendarNode().id = tempObject
							.getString("id");

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * landscape_currentOJId changes only when the object has an "i" key; otherwise the previous id
	 * stays. The requests below always use m_currentObjectIds.get(0).
	 */
	private static void loadViewTWLight(JSONObject recvmJSONObject, String controlsName) {
		try {

			// Remember the object id from recvmJSONObject
			if (recvmJSONObject.has("i")) {
				landscape_currentOJId = recvmJSONObject.getString("i");

			}

			View currentView = vf.getCurrentView();

			ImageView mainview = (ImageView) currentView
					.findViewById(R.id.id_image_mainview);
			ImageView subview1 = (ImageView) currentView
					.findViewById(R.id.id_image_subview1);
			ImageView subview2 = (ImageView) currentView
					.findViewById(R.id.id_image_subview2);

			Resources res = currentView.getResources();
			Drawable thumb = res
					.getDrawable(R.drawable.red_scrubber_control);
			Drawable progress = res
					.getDrawable(R.drawable.red_scrubber_progress);

			twLightProgress = (TextView) currentView
					.findViewById(R.id.TVpercentage);
			twLightProgress.setTypeface(commondefine.tf);

			final SeekBar seekbar_slider = (SeekBar) currentView
					.findViewById(R.id.percent);

			seekbar_slider
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							twLightProgress.setText(String.valueOf(progress)
									+ "%");

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						// The change request is sent only when the drag ends, giving one request
						// per gesture. The percentage label above updates on every step.
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

							commondefine.JSONPARSER
									.sendChangeRequestWithString(
											0, "dim",
											m_currentObjectIds.get(0),
											String.valueOf(seekbar_slider
													.getProgress()));

						}
					});

			seekbar_slider.setThumb(thumb);
			seekbar_slider.setProgressDrawable(progress);

			// Fresh drawables are fetched so the two seek bars do not share one Drawable object,
			// since bounds and state belong to the view that draws it.
			res = currentView.getResources();
			thumb = res.getDrawable(R.drawable.red_scrubber_control); 
			progress = res.getDrawable(R.drawable.red_scrubber_progress); 

			final SeekBar seekBarCW = (SeekBar) currentView
					.findViewById(R.id.seekbarCW);

			seekBarCW
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

							commondefine.JSONPARSER
									.sendChangeRequestWithString(
											0, "w",
											m_currentObjectIds.get(0),
											String.valueOf(seekBarCW
													.getProgress()));

						}
					});

			seekBarCW.setThumb(thumb);
			seekBarCW.setProgressDrawable(progress);

			TextView title = (TextView) currentView
					.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);

			TextView titleW = (TextView) currentView.findViewById(R.id.TVW);
			titleW.setTypeface(commondefine.tf);

			TextView titleC = (TextView) currentView.findViewById(R.id.TVC);
			titleC.setTypeface(commondefine.tf);

			final ImageView switchPower = (ImageView) currentView
					.findViewById(R.id.id_image_switch1);

			switchPower.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					commondefine.JSONPARSER
							.sendPowerRequest(m_currentObjectIds.get(0));

				}
			});

			// The description is handed over last, so every view passed in already has its
			// listeners and drawables.
			Message msg = new Message();
			msg.obj = recvmJSONObject;
			TWLightActivity.recvDescriptionMessage(msg, mainview, subview1,
					subview2, switchPower, seekbar_slider, seekBarCW,
					controlsName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
