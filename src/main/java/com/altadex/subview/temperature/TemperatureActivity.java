/*
 * Shows and controls one temperature object, whose id arrives in the "curId" intent extra:
 * onCreate binds the views into static fields and asks JSONPARSER for the object's current value.
 * The static Handler then routes message code 6 through recvDescriptionMessage, which parses the
 * JSON, and on to refreshScreen, which draws it; code 7 shows a popup instead. User input goes
 * back out through commondefine.JSONPARSER: the temperature field's done action, the up/down
 * buttons and the mode spinner each send a request. onResume and onPause publish this activity as
 * commondefine.CURRENT_ACTIVITY, and onDestroy drops the static views only if this instance still
 * owns them.
 */
package com.altadex.subview.temperature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureActivity extends Activity implements View.OnClickListener
{
	private final static String TAG = 
			TemperatureActivity.class.getCanonicalName();
	/**
	 * The most recently created instance; refreshScreen uses it for string resources, and
	 * onDestroy uses it to decide whether this instance may clear the static views.
	 */
	private static Context mContext;
	private static ImageView m_mainImage = null;
	private static ImageView m_autoImage = null;
	private static ImageView m_coolingHeating = null;
	private static ImageView m_up = null;
	private static ImageView m_down = null;
	private static ImageView m_alarm = null;
	private static TextView m_temperatureText1 = null;
	private static TextView m_temperatureText3 = null;
	private static TextView m_temperatureUnit = null;
	private static TextView m_currentmode = null;
	private static Spinner m_spinner_mode = null;
	/**
	 * Key into ControlsList.objImgList() that picks the image set for the auto switch in
	 * refreshScreen.
	 */
	private static String m_curType = null;
	/**
	 * Last parsed target temperature, sent with up/down requests; being static, it keeps its old
	 * value when a message has no "ttemp" key.
	 */
	private static float ttemp =0;
	/**
	 * Spinner position last applied from a message or last sent by the user; the listener sends
	 * only when the new position differs, so programmatic selections are not echoed back.
	 */
	private static int mLastSpinnerPosition_mode = 0;
	/**
	 * Id for which a "ttemp" value was last received; the up/down buttons send only while this
	 * equals m_curId.
	 */
	private static String m_ttempId = null;

	/**
	 * Static so the handler can be reached without an activity reference; it reads the static
	 * views at message time, so after onDestroy clears them refreshScreen's null check skips
	 * drawing.
	 */
	public static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 6:
				recvDescriptionMessage(msg, m_temperatureText1, 
						m_spinner_mode, m_autoImage, m_coolingHeating, 
						m_alarm, m_temperatureText3, m_temperatureUnit, 
						m_mainImage, m_up, m_down, m_curType, m_currentmode, 
						mContext, m_curId);
				break;

			case 7:
				recvPopupMessage(msg);
				break;
			}
		}
	};

	/**
	 * The parameters shadow the static fields of the same names, so only the passed views are
	 * used. Example: {"v":{"ttemp":{"#":"21.5"},"mode":{}},"s":[{"u":"C"}]} gives ttemp 21.5, mode
	 * 0, every other value 0 and unit "C". A missing "v" or "s" throws JSONException, which is
	 * printed, and the screen is not refreshed.
	 */
	public static void recvDescriptionMessage(Message msg, 
			TextView m_temperatureText1,
			Spinner m_spinner_mode, 
			ImageView m_autoImage,
			ImageView m_coolingHeating,
			ImageView m_alarm,
			TextView m_temperatureText3,
			TextView m_temperatureUnit,
			ImageView m_mainImage,
			ImageView m_up,
			ImageView m_down,
			String type,
			TextView m_currentmode,
			Context context, 
			String m_curId)
	{
		// A message without an object is ignored.
		if(msg.obj != null)
		{
			JSONObject object = (JSONObject) msg.obj;

			if(commondefine.debug)
			{
				Log.v(TAG, "object: " + object.toString());
			}
			try
			{
				// Each entry under "v" is an object holding its value under "#";
				// an empty object counts as 0
				JSONObject	valueObj = object.getJSONObject("v");

				// Locals start at 0, so a key absent from "v" counts as 0 for this refresh only,
				// unlike ttemp.
				int cmode = 0;
				int mode = 0;
				int falarm = 0; 
				int halarm = 0;
				float ctemp = 0;
				int am = 0;
	

				if (valueObj.has("cmode"))
				{
					if (valueObj.getJSONObject("cmode").length() == 0)
					{
						cmode = 0;
					}
					else
					{
						cmode = Integer.parseInt(valueObj.getJSONObject("cmode")
								.getString("#"));
					}
				}
				if (valueObj.has("ttemp"))
				{
					// Marked as received even when the entry is empty and ttemp becomes 0.
					m_ttempId = m_curId;
					if (valueObj.getJSONObject("ttemp").length() == 0)
					{
						ttemp = 0;
					}
					else
					{
						ttemp = Float.parseFloat(valueObj.getJSONObject("ttemp")
								.getString("#"));
					}
				}
				if (valueObj.has("ctemp"))
				{
					if (valueObj.getJSONObject("ctemp").length() == 0)
					{
						ctemp = 0;
					}
					else
					{
						ctemp = Float.parseFloat(valueObj.getJSONObject("ctemp")
								.getString("#"));
					}
				}

				if (valueObj.has("mode"))
				{
					if (valueObj.getJSONObject("mode").length() == 0)
					{
						mode = 0;
					}
					else
					{
						mode = Integer.parseInt(valueObj.getJSONObject("mode")
								.getString("#"));
					}
				}

				if (valueObj.has("falarm"))
				{
					if (valueObj.getJSONObject("falarm").length() == 0)
					{
						falarm = 0;
					}
					else
					{
						falarm = Integer.parseInt(valueObj.getJSONObject("falarm")
								.getString("#"));
					}
				}
				if (valueObj.has("halarm"))
				{
					if (valueObj.getJSONObject("halarm").length() == 0)
					{
						halarm = 0;
					}
					else
					{
						halarm = Integer.parseInt(valueObj.getJSONObject("halarm")
								.getString("#"));
					}
				}

				if (valueObj.has("am"))
				{
					if (valueObj.getJSONObject("am").length() == 0)
					{
						am = 0;
					}
					else
					{
						am = Integer.parseInt(valueObj.getJSONObject("am")
								.getString("#"));
					}
				}
				// Stays empty if no entry carries "u"; if several do, the last one wins.
				String u ="";


				// The unit comes from the "s" array
				JSONArray array = object.getJSONArray("s");

				for (int i = 0; i < array.length(); i++)
				{
					JSONObject object1 = array.getJSONObject(i);
					if(object1.has("u"))
					{	
					 u = object1.getString("u");
					}
				}
				if(commondefine.debug)
				{
				Log.d("temp", "we are here before refresh screen with this mode: " + mode);
				}
				refreshScreen(cmode,ttemp, ctemp, u, m_temperatureText1,
						m_temperatureUnit, m_spinner_mode, m_autoImage, 
						m_coolingHeating, m_alarm, mode, falarm, halarm, 
						am, m_temperatureText3, m_mainImage, m_up, m_down,
						type, m_currentmode,context,m_curId);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only three views are null-checked; the other views are expected to exist whenever these do.
	 */
	private static void refreshScreen(int cmode, float ttemp, float ctemp, 
			String u, TextView m_temperatureText1, TextView m_temperatureUnit, 
			Spinner m_spinner_mode,ImageView m_autoImage,	ImageView m_coolingHeating, 
			ImageView m_alarm,int mode, int falarm, int halarm, int am,
			TextView m_temperatureText3, ImageView m_mainImage, ImageView m_up,
			ImageView m_down, String type, TextView m_currentmode, 
			Context context, String m_curId)
	{
		if (m_temperatureText1!=null  && m_temperatureText3!=null
			&& m_mainImage!=null)
		{
			// %.1f rounds, so ctemp 21.46 with unit "C" shows the resource text followed by "
			// 21.5C".
			m_temperatureText1.setText
			(String.format(context.getResources().getString(R.string.currentTemperature) + " %.1f", ctemp)+u); 
			m_temperatureText3.setText
			(String.format("%.1f", ttemp)); 
			m_temperatureUnit.setText
			(u);
			
			if(commondefine.debug){
			Log.d("temp", "this is the mode: " + mode);
			}
			m_currentmode.setText(commondefine.weeklySchedulerMode.get(mode));
			
			// falarm takes precedence when both alarms are set; the halarm image also shows for
			// any falarm other than 0 or 1, e.g. falarm 2 with halarm 0.
			if ((falarm == 0) && (halarm == 0))
			{
				m_alarm.setVisibility(View.GONE);

			}
			else if (falarm == 1)
			{
				m_alarm.setVisibility(View.VISIBLE);
				m_alarm.setBackgroundResource(R.drawable.falarm);
			}
			else
			{
				m_alarm.setVisibility(View.VISIBLE);
				m_alarm.setBackgroundResource(R.drawable.halarm);
			}

			// Position of the mode among the map's keys in iteration order, which matches the
			// adapter built from the same keySet in onCreate; keys [0,1,2] with mode 2 give 2, and
			// an unknown mode gives -1 and leaves the selection unchanged.
			int modePos = new ArrayList<Integer>(commondefine.weeklySchedulerMode.keySet()).indexOf(mode);
			if (modePos >= 0)
			{
				// Stored before setSelection so that the listener sees an equal position and sends
				// nothing.
				mLastSpinnerPosition_mode = modePos;
				m_spinner_mode.setSelection(modePos);
			}
			// A new listener replaces the old one on each refresh; it sends the spinner position,
			// not the map key.
			m_spinner_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent,View view, int position, 
						long id)
				{
					if (mLastSpinnerPosition_mode != position)
					{
						if(commondefine.debug){ 
						Log.d("temp", "before we send it from spinner");}
						commondefine.JSONPARSER.sendChangeWeeklyMode(m_curId, position);
						mLastSpinnerPosition_mode = position;
					}
				}
				public void onNothingSelected(AdapterView<?> arg0)
				{

				}
			});

			try
			{
				// The cooling/heating image's state follows cmode.
				ControlsList.changeImage(m_coolingHeating,cmode,ControlsList.
						objImgList().getInt("fox.tempcontrol.coolingheating"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				// The auto switch image follows am, using the image set chosen by the object's
				// type.
				ControlsList.changeSwitch(m_autoImage,am,ControlsList.
						objImgList().getInt(type));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Swaps in a faded copy of the switch image; the background set by changeSwitch must
			// be a BitmapDrawable or this cast throws.
			Drawable find = m_autoImage.getBackground();
			Bitmap oriBitmap = ((BitmapDrawable)find).getBitmap();
			Bitmap disabledBitmap = ControlsList.adjustOpacity(oriBitmap, 90);
			Drawable disabled = new BitmapDrawable(disabledBitmap);
			m_autoImage.setBackgroundDrawable(disabled);
			// Clear the grey-out on the buttons
			m_down.getBackground().setColorFilter(null);
			m_up.getBackground().setColorFilter(null);
		}
	}
	/**
	 * msg.obj must be a MessagesData; the popup is shown on whichever activity is current, which
	 * onPause sets to null.
	 */
	private static void recvPopupMessage(Message msg)
	{
		commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, 
				(MessagesData) msg.obj);
	}
	/**
	 * Static so that the handler, the spinner listener and the editor listener all read the id of
	 * the latest instance.
	 */
	private static String m_curId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.temperaturelayout);

		Intent intent = getIntent();
		m_curId = intent.getStringExtra("curId");
		String title = intent.getStringExtra("title");
		String back = intent.getStringExtra("back");
		m_curType = intent.getStringExtra("curType");

		TextView view = (TextView) this
				.findViewById(R.id.id_title);
		view.setText(title);
		view.setTypeface(commondefine.tf);

		mContext=this;
		m_mainImage = (ImageView) this.findViewById(R.id.id_image_mainview);
		m_temperatureText1 = (TextView) this.
				findViewById(R.id.id_curtemp);
		TextView m_mode = (TextView) this.
				findViewById(R.id.id_mode);
		m_temperatureText3 = (TextView)this.
				findViewById(R.id.id_temperature);
		m_temperatureUnit = (TextView)this.
				findViewById(R.id.id_temperatureunit);
		m_temperatureUnit.setTypeface(commondefine.tf);
		m_temperatureText1.setTypeface(commondefine.tf);
		m_mode.setTypeface(commondefine.tf);
		m_temperatureText3.setTypeface(commondefine.tf);
        // The typed text is sent as "ttemp" without local parsing or range checks.
        m_temperatureText3.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, 
            		int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || 
                		actionId == EditorInfo.IME_ACTION_DONE) {
                	commondefine.JSONPARSER.
                	sendChangeRequestWithString(0,"ttemp", m_curId, 
                		v.getText().toString());
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
		m_spinner_mode = (Spinner) findViewById(R.id.spinner);
		ArrayList<String> al = new ArrayList<String>();
		// Labels are added in keySet order; refreshScreen relies on the same order to map a mode
		// to a position.
		for (int type :commondefine.weeklySchedulerMode.keySet())
		{
			String str = commondefine.weeklySchedulerMode.get(type);
			al.add(str);
		}
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, 
				R.layout.spinner_layout, al);
		adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
		m_spinner_mode.setAdapter(adapter1);
		// Resets the shared position so that a new instance does not inherit the previous one's
		// selection.
		mLastSpinnerPosition_mode = 0;

		m_up = (ImageView) this.findViewById(R.id.id_uppos);
		m_up.setOnClickListener(this);
		m_down = (ImageView) this.findViewById(R.id.id_downpos);
		m_down.setOnClickListener(this);
		m_coolingHeating = (ImageView) this.findViewById(R.id.id_coolingheating);
		TextView tvcurrentmode = (TextView) this.findViewById(R.id.tv_currentmode);
		tvcurrentmode.setTypeface(commondefine.tf);
		m_currentmode = (TextView) this.findViewById(R.id.current_mode);
		m_currentmode.setTypeface(commondefine.tf);
		TextView auto = (TextView) this.findViewById(R.id.id_auto);
		auto.setTypeface(commondefine.tf);
		TextView setMode = (TextView) this.findViewById(R.id.tv_setMode);
		setMode.setTypeface(commondefine.tf);
		m_autoImage = (ImageView) this.findViewById(R.id.id_auto_image);


		Button btn = (Button) this.findViewById(R.id.id_back);
		btn.setText(back);
		btn.setOnClickListener(this);
		btn.setTypeface(commondefine.tf);

		m_alarm = (ImageView) this.findViewById(R.id.id_alarm);

		// The parser's list of current object ids is replaced by this id alone before its value is
		// requested.
		ArrayList<String> curIds = new ArrayList<String>();
		curIds.add(m_curId);
		JSonParser.m_currentObjectIds = curIds;

		commondefine.JSONPARSER.getCurrentValue(curIds);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.id_back:
			this.finish();
			break;

		case R.id.id_uppos:
			if(commondefine.debug)
			{
			Log.v(TAG, m_temperatureText3.getText().toString());
			}
			// Sends only after a ttemp for this id has arrived, and sends the parsed ttemp rather
			// than the field's text; the button is greyed out either way until the next refresh
			// clears it.
			if (m_curId != null && m_curId.equals(m_ttempId))
			{
			commondefine.JSONPARSER.sendSetRequest(m_curId, "up", "1", String.valueOf(ttemp));
			}

			// Grey out the buttons
			Drawable d = m_up.getBackground();
			d.setColorFilter(0xFF888888, android.graphics.PorterDuff.Mode.SRC_ATOP);

			break;
		case R.id.id_downpos:
			if(commondefine.debug)
			{
			Log.v(TAG, m_temperatureText3.getText().toString());
			}
			if (m_curId != null && m_curId.equals(m_ttempId))
			{
			commondefine.JSONPARSER.sendSetRequest(m_curId, "down", "2",
					String.valueOf(ttemp));
			}
			// Grey out the buttons
			Drawable d1 = m_down.getBackground();
			d1.setColorFilter(0xFF888888, android.graphics.PorterDuff.Mode.SRC_ATOP);

			break;

		default:
			break;
		}
	}
    /**
     * Does nothing when no view has focus, since a window token is needed to hide the keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = this.getCurrentFocus();
         if (v == null)
                 return;

		
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
	@Override
	protected void onResume()
	{
		super.onResume();
		// Popups from recvPopupMessage appear on this activity only while it is resumed.
		commondefine.CURRENT_ACTIVITY=this;
	}
	@Override
	public void onPause()
	{
		super.onPause();
		commondefine.CURRENT_ACTIVITY=null;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// An older instance destroyed after a newer one was created leaves the newer one's static
		// views in place.
		if (mContext == this)
		{
			mContext = null;
			m_mainImage = null;
			m_autoImage = null;
			m_coolingHeating = null;
			m_up = null;
			m_down = null;
			m_alarm = null;
			m_temperatureText1 = null;
			m_temperatureText3 = null;
			m_temperatureUnit = null;
			m_currentmode = null;
			m_spinner_mode = null;
		}
	}
}
