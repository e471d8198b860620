/*
 * Displays a curtain object's state on the curtaingrouplayout screen and sends it open, stop,
 * close and set-position commands. The intent supplies the object id, title and back-button text.
 * onCreate stores the views in static fields and requests the id's current value. Incoming what 6
 * messages flow through recvDescriptionMessage into refreshScreen, which redraws the icons,
 * panels, label and seek bar, while what 7 messages become popups. Commands tint their button
 * until the next redraw, and onDestroy releases the static views only when this instance created
 * them.
 */
package com.altadex.subview.curtains;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CurtainGroupActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Static so that the static Handler can update whichever instance last ran onCreate. They are
	 * null when no such instance is alive, and refreshScreen tests six of them before drawing.
	 */
	private static ImageView m_mainImage1 = null;
	private static ImageView m_mainImage2 = null;
	private static ImageView m_subImage1 = null;
	private static ImageView m_subImage2 = null;
	private static ImageView m_open;
	private static ImageView m_stop;
	private static ImageView m_close;
	private static TextView m_positionText = null;
	private static SeekBar m_posseekbar = null;

    /**
     * A what of 6 hands the JSON payload and the current static views to recvDescriptionMessage,
     * and a what of 7 shows a popup. Other codes fall through with no effect.
     */
    public static Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				CurtainGroupActivity.recvDescriptionMessage(msg, m_mainImage1, m_mainImage2, 
							m_subImage1, m_subImage2, 
							m_open, m_stop, m_close,
							m_positionText, m_posseekbar);
				break;
			case 7:
				CurtainGroupActivity.recvPopupMessage(msg);
				break;
			}
		}
	};

	public static void recvDescriptionMessage(Message msg,
			ImageView mainImage1,
			ImageView mainImage2,
			ImageView subImage1,
			ImageView subImage2,
			ImageView open,
            ImageView stop,
            ImageView close,
			TextView posText,
            SeekBar posSeeBar) {
		// Without a payload nothing changes. Each of "am", "mm" and "pos" under "v" stays 0 when
		// absent or an empty object; otherwise its "#" text is parsed as an int or, for pos, a
		// float.
		if (msg.obj != null) {
			JSONObject obj = (JSONObject) msg.obj;
			JSONObject valueObj;
			try {
				valueObj = obj.getJSONObject("v");
				int am = 0, mm = 0;
                float pos = 0.0f;
				if (valueObj.has("am")) {
					if (valueObj.getJSONObject("am").length() == 0)
						am = 0;
					else
						am = Integer.parseInt(valueObj.getJSONObject("am").getString("#"));
				}
                if (valueObj.has("mm")) {
                    if (valueObj.getJSONObject("mm").length() == 0)
                        mm = 0;
                    else
                        mm = Integer.parseInt(valueObj.getJSONObject("mm").getString("#"));
                }
                // For "#":"80" pos becomes 0.8, and refreshScreen turns it back into 80 for the
                // label, the seek bar and both panels.
                if (valueObj.has("pos")) {
                    if (valueObj.getJSONObject("pos").length() == 0)
                        pos = 0;
                    else
                        pos = Float.parseFloat(valueObj.getJSONObject("pos").getString("#")) / 100.0f;
                }
				refreshScreen(am, mm, pos,
								mainImage1, mainImage2, 
								subImage1, subImage2,
								open, stop, close,
								posText, posSeeBar);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static void refreshScreen(int am, int mm, float pos,
									ImageView mainImage1,
									ImageView mainImage2,
									ImageView subImage1,
									ImageView subImage2,
									ImageView open,
								    ImageView stop,
								    ImageView close,
									TextView posText,
								    SeekBar posSeeBar) {
		// Skips drawing when onCreate has not run or onDestroy has cleared the static views.
		if (subImage1 != null && subImage2 != null &&
            mainImage1 != null && mainImage2 != null &&
            posText != null && posSeeBar != null)
		{
			// The resource id for each status icon comes from ControlsList.changeAMWImage, keyed
			// by "am" or "mm" and the parsed number.
			subImage1.setBackgroundResource(ControlsList.changeAMWImage("am",
					am));
			subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm",
					mm));
            // The same percentage drives both panels, and only the boolean flag differs between
            // them.
            ControlsList.operateDoorLeftRight(mainImage1,
                                                pos * 100,
                                                true);
            ControlsList.operateDoorLeftRight(mainImage2,
                                                pos * 100,
												false);
            posText.setText (String.format("Position: %d", (int)(pos * 100)) + "%");
            posSeeBar.setProgress((int) (pos * 100));
            
			// A redraw after a state message removes the grey tint left by a command tap.
			close.getBackground().setColorFilter(null);
			open.getBackground().setColorFilter(null);
			stop.getBackground().setColorFilter(null);
		}
	}
	
    /**
     * The popup is shown over commondefine.CURRENT_ACTIVITY, which is this activity only between
     * onResume and onPause.
     */
    private static void recvPopupMessage(Message msg) {
    	commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
    }
    
    /**
     * Id from the "curId" extra, sent with open, stop, close and setpos and used for the first
     * value request.
     */
    private String m_curId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
		setContentView(R.layout.curtaingrouplayout);
		// get a intent object
		Intent intent = getIntent();
		// get current message object id
		m_curId = intent.getStringExtra("curId");
		// get title
		String title = intent.getStringExtra("title");
		// get back string
		String backStr = intent.getStringExtra("back");
		// set title
		TextView m_titleView = (TextView)findViewById(R.id.id_title);
		m_titleView.setText(title);
		m_titleView.setTypeface(commondefine.tf);
		m_mainImage1 = (ImageView)findViewById(R.id.id_image_mainview1);
		m_mainImage2 = (ImageView)findViewById(R.id.id_image_mainview2);
		m_subImage1 = (ImageView)findViewById(R.id.id_image_subview1);
		m_subImage2 = (ImageView)findViewById(R.id.id_image_subview2);
		m_positionText = (TextView)findViewById(R.id.id_pos);
        m_positionText.setTypeface(commondefine.tf);
        m_posseekbar = (SeekBar)findViewById(R.id.id_posseekBar);
        // With the maximum at 100, progress matches the 0 to 100 percentage used on screen and in
        // setpos.
        m_posseekbar.setMax(100);
        m_posseekbar.setOnSeekBarChangeListener(this);
        m_open = (ImageView)findViewById(R.id.id_openpos);
        m_open.setOnClickListener(this);
        m_stop = (ImageView)findViewById(R.id.id_stoppos);
        m_stop.setOnClickListener(this);
        m_close = (ImageView)findViewById(R.id.id_closepos);
        m_close.setOnClickListener(this);

		Button btn = (Button)findViewById(R.id.id_back);
        btn.setText(backStr);
		btn.setOnClickListener(this);
        btn.setTypeface(commondefine.tf);
        
        // Registers this one id as JSonParser.m_currentObjectIds, then asks for its current value.
        final ArrayList<String> curIds = new ArrayList<String>();
        curIds.add(m_curId);
        JSonParser.m_currentObjectIds = curIds;
        commondefine.JSONPARSER.getCurrentValue(curIds);
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_back:
                finish();
                break;
            case R.id.id_openpos:
                // Sends the command for m_curId, then greys the pressed button with SRC_ATOP until
                // refreshScreen resets its filter.
                commondefine.JSONPARSER.sendChangeRequest(m_curId, "open");
				Drawable drawable = m_open.getBackground();
                drawable.setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
                break;
            case R.id.id_stoppos:
                commondefine.JSONPARSER.sendChangeRequest(m_curId, "stop");
                drawable = m_stop.getBackground();
                drawable.setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
                break;
            case R.id.id_closepos:
                commondefine.JSONPARSER.sendChangeRequest(m_curId, "close");
                drawable = m_close.getBackground();
                drawable.setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Updates the label on every change, both while dragging and when refreshScreen sets the
        // progress.
        switch (seekBar.getId()){
            case R.id.id_posseekBar:
                m_positionText.setText(String.format("Position: %d", progress) + "%");
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The setpos request goes out only on release, carrying the final progress as a string.
        switch (seekBar.getId()){
        case R.id.id_posseekBar:
            commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_curId, 
                    String.valueOf(seekBar.getProgress()));
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        commondefine.CURRENT_ACTIVITY = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the reference while paused keeps popups from being shown over this activity in
        // the background.
        commondefine.CURRENT_ACTIVITY = null;
    }

    @Override
    protected void onDestroy() {
        // Only clears the views when they still belong to this instance.
        if (m_mainImage1 != null && m_mainImage1.getContext() == this) {
            // A view's getContext() is the activity that inflated it, so a different context means
            // a newer instance owns the static views and they are left alone.
            m_mainImage1 = null;
            m_mainImage2 = null;
            m_subImage1 = null;
            m_subImage2 = null;
            m_open = null;
            m_stop = null;
            m_close = null;
            m_positionText = null;
            m_posseekbar = null;
        }
        super.onDestroy();
    }
}
