package com.altadex.remotefox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.altadex.common.ControlsData;
import com.altadex.common.ControlsList;
import com.altadex.common.Doorstation;
import com.altadex.common.JSonParser;
import com.altadex.common.MessageProcessing;
import com.altadex.common.MessagesData;
import com.altadex.common.SipService;
import com.altadex.common.commondefine;
import com.altadex.common.databases.ProfileData;
import com.altadex.subview.camera.MultipartJpegInputStream;
import com.altadex.subview.camera.RtspMediaStream;
import com.altadex.subview.messages.MessagesAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static state is shared by every instance of this screen and read by the static nested classes,
 * so the last screen resumed owns the views held here.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * onBackPressed reads this field; the locals of the same name in onItemClick and onResume
	 * shadow it and never assign it.
	 */
	private static ProfileData checkedProfiledata;

	private static JSONArray m_dataSource = null;
	private static TextView m_title = null;

	static private MessagesAdapter messagesAdapter;
	private static JSONObject m_currentObject = null;

	static private Context m_context = null;
	static private ImageView setting_image = null;
	static private ImageView m_homeBtn = null;
	private static int isHomeCount = 0;

	private static MessageProcessing m_msgProcessing = null;
	private static boolean atHome = true;
	private static boolean doubleback = false;
	private static boolean incomingCall = false;
	/**
	 * While false, an item click outside orientation 1 asks for confirmation before leaving the
	 * current level.
	 */
	private static boolean updatesSaved = true;

	private static ImageView m_cameraview = null;
	// rtsp stuff
	private static HashMap<Integer, RtspMediaStream> rtspStreams = new HashMap<Integer, RtspMediaStream>();
	private static HashMap<Integer, ImageView> m_httpCameraViewArray = new HashMap<Integer, ImageView>();
	private static HashMap<Integer, SurfaceView> m_rtspCameraViewArray = new HashMap<Integer, SurfaceView>();
	private static HashMap<Integer, TextView> m_cameranameArray = new HashMap<Integer, TextView>();
	private static HashMap<Integer, ImageView> mLeftArray = new HashMap<Integer, ImageView>();
	private static HashMap<Integer, ImageView> mRightArray = new HashMap<Integer, ImageView>();
	private static HashMap<Integer, Integer> mTestArray = new HashMap<Integer, Integer>();
	private static int cameraMode = 0;
	private static boolean firstCall = false;
	
	/**
	 * Stays -1 until an item is clicked, then holds that position.
	 */
	private static int mselectedList = -1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		{
			try {
				Log.i("database", "ControlsList2");
				view.setSelected(true);
				mselectedList = position;
				// In orientation 1 the click always navigates. Otherwise unsaved edits are checked
				// first.
				if (getOrientation() == 1) {
					ProfileData checkedProfiledata = commondefine.PROFILE_DB
							.getCheckedProfileData();
					if (commondefine.debug)
						Log.d("CLAct", "set title color to black");
					m_title.setTextColor(0xff000000);
					m_currentObject = m_dataSource.getJSONObject(position);
					JSonParser.getDeepStructure(m_currentObject, true);
					atHome = false;
					if (checkedProfiledata.mode == 2) {
						m_homeBtn.setVisibility(View.GONE);
					} else
						m_homeBtn.setVisibility(View.VISIBLE);

					if (!commondefine.switchToSip) {
						setting_image.setVisibility(View.GONE);
					} else
						setting_image.setVisibility(View.VISIBLE);
				} else {
					if (!updatesSaved) {

						// "uups" has no listener, so it only closes the dialog and leaves the
						// current level and updatesSaved unchanged.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								m_context);
						builder.setMessage(getResources().getString(
								R.string.notsaved));
						builder.setPositiveButton(getResources().getString(
								R.string.uups), null);
						builder.setNeutralButton(
								getResources().getString(
										R.string.continuewosaving),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// Runs later on dialog click, so the checked profile and
										// the row at position are read again at that time.
										ProfileData checkedProfiledata = commondefine.PROFILE_DB
												.getCheckedProfileData();
										try {
											m_currentObject = m_dataSource
													.getJSONObject(position);
										} catch (JSONException e) {

											e.printStackTrace();
										}
										JSonParser.getDeepStructure(
												m_currentObject, true);
										atHome = false;
										if (checkedProfiledata.mode == 2)
											m_homeBtn.setVisibility(View.GONE);
										else
											m_homeBtn
													.setVisibility(View.VISIBLE);

										if (!commondefine.switchToSip)
											setting_image
													.setVisibility(View.GONE);
										else
											setting_image
													.setVisibility(View.VISIBLE);

										// The edits are dropped, so the next click navigates
										// without asking.
										updatesSaved = true;

									}
								});
						builder.show();
					} else {

						ProfileData checkedProfiledata = commondefine.PROFILE_DB
								.getCheckedProfileData();

						m_currentObject = m_dataSource.getJSONObject(position);
						JSonParser.getDeepStructure(m_currentObject, true);
						atHome = false;

						if (commondefine.debug)
							Log.d("CLAct", "set title color to black");
						m_title.setTextColor(0xff000000);

						if (checkedProfiledata.mode == 2)
							m_homeBtn.setVisibility(View.GONE);
						else
							m_homeBtn.setVisibility(View.VISIBLE);

						if (!commondefine.switchToSip)
							setting_image.setVisibility(View.GONE);
						else
							setting_image.setVisibility(View.VISIBLE);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressLint("SimpleDateFormat")
	private static void configureMessagesData() {
		try {
			messagesAdapter.clear();
			for (int i = 0; i < m_msgProcessing.m_dataSource.length(); i++) {
				MessagesData data = new MessagesData();

				JSONObject object = m_msgProcessing.m_dataSource
						.getJSONObject(i);

				// ts is epoch milliseconds, parsed as a double and truncated. For example
				// "1500000000000.7" becomes 1500000000000 ms, formatted in the device's default
				// time zone.
				if (object.has("ts")) {
					double ts = Double.parseDouble(object.getString("ts"));
					Calendar calendar = Calendar.getInstance();
					TimeZone tz = TimeZone.getDefault();
					calendar.add(Calendar.MILLISECOND,
							tz.getOffset(calendar.getTimeInMillis()));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date currenTimeZone = (Date) new Date((long) ts);
					data.date = sdf.format(currenTimeZone);
				}
				data.bNeedack = false;
				// Only the exact value 1 sets bNeedack; a missing key or any other number leaves
				// it false.
				if (object.has("needack") && object.getInt("needack") == 1) {
					data.bNeedack = true;
				}

				if (object.has("#"))
					data.name = object.getString("#");

				if (object.has("severity")) {
					int type = object.getInt("severity");
					// 1 to 4 map to rising icons, and any other number maps to fatal. A missing
					// severity leaves accessoryType at its default.
					switch (type) {
					case 1:
						data.accessoryType = R.drawable.info;
						break;
					case 2:
						data.accessoryType = R.drawable.warning;
						break;
					case 3:
						data.accessoryType = R.drawable.error;
						break;
					case 4:
						data.accessoryType = R.drawable.alarm;
						break;
					default:
						data.accessoryType = R.drawable.fatal;
					}
				}
				if (object.has("id"))
					data.Id = object.getString("id");
				messagesAdapter.add(data);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		if (commondefine.debug) {
			Log.v("login", "onResume");
		}
		super.onResume();

		// GettingStreamTask.onPreExecute uses this activity as the context for its progress
		// dialog.
		commondefine.CURRENT_ACTIVITY = this;

		Log.i("database", "ControlsList3");
		ProfileData checkedProfiledata = commondefine.PROFILE_DB
				.getCheckedProfileData();
		if (checkedProfiledata == null) {
			Log.i("database", "ControlsList4");

		}

		commondefine.PROFILE_DB.getCheckedProfileData();

		if (commondefine.switchToSip) {
			useSipScreen();
		} else {
			// One level is dropped only when the data source exists and is empty; null or
			// non-empty sources are left as they are.
			if (m_dataSource != null && m_dataSource.length() <= 0)
			{
				m_currentObject = JSonParser.getDeepStructure(m_currentObject,
						false);
			} else {
				if (commondefine.debug) {
					Log.v("login", "m_dataSource is bad!");
				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		if (commondefine.debug) {
			Log.d("starting", "checkprofile: "
					+ checkedProfiledata.mode);
		}
		switch (checkedProfiledata.mode) {
		case 0:
			isHomeCount = 0;
			// doubleback steps up two levels in one press and is cleared so the next press steps
			// up one.
			if (doubleback) {
				doubleback = false;
				m_currentObject = JSonParser.getDeepStructure(m_currentObject,
						false);
				m_currentObject = JSonParser.getDeepStructure(m_currentObject,
						false);
			} else {
				try {
					m_currentObject = JSonParser.getDeepStructure(
							m_currentObject, false);
				} catch (NullPointerException e2) {
					e2.printStackTrace();
				}
			}
			try {
				// atHome is checked before the root comparison below. The press that reaches the
				// root only marks it as home, and the following press finishes.
				if (atHome)
					finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONObject obj;
			try {
				obj = JSonParser.getFirstObjectForStructur();
				// This compares references, so it matches only when getDeepStructure returned the
				// same root object instance.
				if (obj == m_currentObject) {
					setting_image.setVisibility(View.VISIBLE);
					m_homeBtn.setVisibility(View.GONE);
					atHome = true;
					isHomeCount++;
					if (commondefine.debug)
						Log.d("CLAct", "set title color to green");

					m_title.setTextColor(0xff00ff00);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				if (doubleback) {
					doubleback = false;
					m_currentObject = JSonParser.getDeepStructure(
							m_currentObject, false);
					m_currentObject = JSonParser.getDeepStructure(
							m_currentObject, false);
				} else {
					m_currentObject = JSonParser.getDeepStructure(
							m_currentObject, false);
				}

				if (atHome)
					finish();
				else {
					// Unlike mode 0, the counter is reset only when the screen is not finishing.
					isHomeCount = 0;
					JSONObject obj1;
					try {
						obj1 = JSonParser.getFirstObjectForStructur();
						if (obj1 == m_currentObject) {
							setting_image.setVisibility(View.VISIBLE);
							m_homeBtn.setVisibility(View.GONE);
							atHome = true;
							isHomeCount++;
							if (commondefine.debug)
								Log.d("CLAct", "set title color to green");

							m_title.setTextColor(0xff00ff00);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Modes 2 and any unknown mode close the screen on a single back press.
		case 2:
			finish();
			break;
		default:
			finish();
			break;
		}

	}

	/**
	 * Needs m_context to be set. It matches by fully qualified class name against every running
	 * service.
	 */
	public static boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) m_context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (SipService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static class ImagePagerAdapter extends PagerAdapter {
		LayoutInflater inflater;

		public ImagePagerAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// There is one page per door station URL, so doorstation must be set before the pager
			// is attached.
			return doorstation.getUrls().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (commondefine.debug)
				Log.v("CLAct", "we are here: " + position);
			View itemView = inflater.inflate(R.layout.doorstationcameraslayout,
					container, false);
			if (commondefine.debug)
				Log.v("CLAct", "after inflater");

			ImageView m_camera = (ImageView) itemView
					.findViewById(R.id.cameras);
			// rtspStuff
			SurfaceView m_surfaceView = (SurfaceView) itemView
					.findViewById(R.id.svPlayer);
			// Views are cached by page position and are not removed in destroyItem, so a
			// re-instantiated page overwrites its entry.
			m_httpCameraViewArray.put(position, m_camera);
			m_rtspCameraViewArray.put(position, m_surfaceView);
			// here we decide if http or rtsp
			String currentUrl = doorstation.getUrls().get(position);
			if (currentUrl.startsWith("rtsp")) {
				if (commondefine.debug)
					Log.v("CLAct", "do rtsp stuff");
				RtspMediaStream m_rtspstream = new RtspMediaStream();
				rtspStreams.put(position, m_rtspstream);
			}

			ImageView camView = (ImageView) itemView.findViewById(R.id.cameras);
			TextView m_cameraname = (TextView) itemView.findViewById(R.id.icameraname);
			// adding the custom Font
			m_cameraname.setTypeface(commondefine.tf);
			m_cameranameArray.put(position, m_cameraname);

			mTestArray.put(position, position);
			mLeftArray.put(position,
					(ImageView) itemView.findViewById(R.id.imageleft));
			mRightArray.put(position,
					(ImageView) itemView.findViewById(R.id.imageright));

			// This one-time setup reads index 0 from the maps, so it relies on page 0 being the
			// first page instantiated. firstCall is never reset here.
			if (!firstCall) {
				// With a single URL there is no page to the right.
				if (doorstation.getUrls().size() == 1)
					mRightArray.get(0).setVisibility(View.GONE);
				mCurrentPosition = 0;
				mLeftArray.get(0).setVisibility(View.GONE);
				m_cameraname.setText(doorstation.getNames().get(0));
				if (doorstation.getUrls().get(0).startsWith("http")) {
					// http
					cameraMode = 0;

					camView.setVisibility(View.VISIBLE);
					m_rtspCameraViewArray.get(position).setVisibility(
							View.GONE);
					refreshScreenHttp(doorstation.getUrls().get(0));
					m_cameraview = camView;
				} else if (doorstation.getUrls().get(0).startsWith("rtsp")) {
					// rtsp
					cameraMode = 1;
					camView.setVisibility(View.GONE);
					m_rtspCameraViewArray.get(position).setVisibility(
							View.VISIBLE);
					// This replaces the stream stored above for this position and registers it for
					// surface callbacks.
					rtspStreams.put(position, new RtspMediaStream());
					m_rtspCameraViewArray.get(position).getHolder()
							.addCallback((SurfaceHolder.Callback) rtspStreams.get(position));
					refreshScreenRtsp(doorstation.getUrls().get(0));
				}
				firstCall = true;
			}
			if (commondefine.debug) {
				Log.v("CLAct", "cameraNameSize: " + m_cameranameArray.size()
						+ " cameraViewSize: " + m_httpCameraViewArray.size());
				Log.v("CLAct", "testArray: " + mTestArray.toString());
			}
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The root of doorstationcameraslayout must be a LinearLayout, or this cast fails.
			container.removeView((LinearLayout) object);
		}
	}

	private static class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if (commondefine.debug)
				Log.v("CLAct", "mUrls size: " + doorstation.getUrls().size());
			// abc counts pages from position to the end. With 3 URLs, position 1 gives 2 (both
			// arrows shown) and position 2 gives 1 (right arrow hidden).
			int abc = doorstation.getUrls().size() - position;
			if (commondefine.debug)
				Log.v("CLAct", "minus position: " + abc);

			if (position == 0) {
				mLeftArray.get(position).setVisibility(View.GONE);
				mRightArray.get(position).setVisibility(View.VISIBLE);
			} else if (abc > 1) {
				mLeftArray.get(position).setVisibility(View.VISIBLE);
				mRightArray.get(position).setVisibility(View.VISIBLE);
			} else if (abc == 1) {
				mLeftArray.get(position).setVisibility(View.VISIBLE);
				mRightArray.get(position).setVisibility(View.GONE);
			}
			mCurrentPosition = position;
			Log.i("CLAct", "onpage selected " + position);
			// The previous stream is stopped before the new page starts its own.
			stopStream();
			m_cameranameArray.get(position).setText(
					doorstation.getNames().get(position));
			if (commondefine.debug)
				Log.v("CLAct", "viewArrayhttp: "
						+ m_httpCameraViewArray.get(position));
			if (commondefine.debug)
				Log.v("CLAct", "viewArrayrtsp: "
						+ m_rtspCameraViewArray.get(position));

			if (doorstation.getUrls().get(position).startsWith("http")) {
				// http
				cameraMode = 0;
				m_cameraview = m_httpCameraViewArray.get(position);
				m_cameraview.setVisibility(View.VISIBLE);
				m_rtspCameraViewArray.get(position).setVisibility(View.GONE);
				if (commondefine.debug)
					Log.v("CLAct", "URL: " + doorstation.getUrls().get(position));
				refreshScreenHttp(doorstation.getUrls().get(position));
			} else if (doorstation.getUrls().get(position).startsWith("rtsp")) {
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			}
		}
	}

	public static class GettingStreamTask extends
			AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... urls) {
			if (commondefine.debug)
				Log.v("CLAct", "do doInBackground");
			// On a worker thread; the result is published through the static stream field instead
			// of the return value.
			stream = MultipartJpegInputStream.read(urls[0]);

			// Do not continue if the task has already been cancelled
			if (isCancelled()) {
				if (commondefine.debug)
					Log.v("CLAct", "doInBackground is Cancelled");
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (commondefine.debug)
				Log.v("CLAct", "DoorstationActivity.onPostExecute");
			// onPostExecute runs for either result, so the reader thread is started even when
			// stream is null. It loops until isRunningDoorStation is cleared.
			isRunningDoorStation = true;
			t = new Thread(new Runnable() {
				public void run() {
					while (isRunningDoorStation) {
						try {
							if (stream != null)
								cameraImg = stream.readMultipartJpegFrame();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			t.start();

			// Runs on the main thread because view updates are only allowed there. It shows the
			// latest frame about every 100 ms.
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0 && m_cameraview != null) {
						if (cameraImg != null) {
							try {
								m_cameraview.setImageBitmap(cameraImg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// It reschedules only while m_cameraview is non-null, so clearing
						// m_cameraview ends the refresh loop.
						mHandler.sendEmptyMessageDelayed(0, 100);
					}
				}
			};
			mHandler.sendEmptyMessageDelayed(0, 100);
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
			// No loading dialog is shown during an incoming call. Failures creating it are logged
			// and the task continues.
			if (!incomingCall) {

				try {
					if (commondefine.debug)
						Log.v("CLAct", "onPreExecute");
					progDlg = new ProgressDialog(
							commondefine.CURRENT_ACTIVITY);
					progDlg.setMessage("Loading...");
					progDlg.setCanceledOnTouchOutside(false);
					// Back can dismiss the dialog, but touching outside it cannot.
					progDlg.setCancelable(true);
					progDlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private static ProgressDialog progDlg;
	private static Doorstation doorstation;
	private static Thread t;
	private static Handler mHandler;
	private static MultipartJpegInputStream stream;
	private static Bitmap cameraImg;
	private static boolean isRunningDoorStation;
	private static int mCurrentPosition;

	private class ControlsAdapter extends ArrayAdapter<ControlsData> {
		private LayoutInflater m_inflater = null;
		private ArrayList<ControlsData> m_data_list = null;
		private int m_recource_id;

		public ControlsAdapter(Context context, int textViewResourceId,
				ArrayList<ControlsData> items) {
			super(context, textViewResourceId, items);
			m_data_list = items;
			m_recource_id = textViewResourceId;
			m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			// A recycled row is reused; only a null convertView is inflated.
			if (convertView == null) {
				view = m_inflater.inflate(m_recource_id, null);
			} else {
				view = convertView;
			}

			ControlsData data = m_data_list.get(position);
			// A null entry leaves the row view with whatever content it had before.
			if (data != null) {
				ControlsList.setCell(view, data);
			}
			return view;
		}

		@Override
		public void remove(ControlsData object) {
			// This removes from the shared backing list without notifying, so callers must call
			// notifyDataSetChanged themselves.
			m_data_list.remove(object);
		}
	}
}
