/*
 * Shows one dimmable light group and lets the user switch it and set its level. onCreate binds the
 * layout's views into static fields, stores the group id in the shared JSON parser and asks for
 * its current value. The static Handler turns what 6 messages into stored am, mm, pw and cl values
 * and redraws, and shows what 7 messages as popups on the current activity. A Timer also redraws
 * from the stored values every 2000 ms until onDestroy cancels it. The switch and the seek bar
 * only send requests; the stored values change only in recvDescriptionMessage.
 */
package com.altadex.subview.dimlights;

import android.app.Activity;
import android.content.Intent;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DimLightGroupActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The views are static so that the static Handler can reach them without an activity instance;
     * onCreate fills them, and refreshScreen does nothing while any of them is null.
     */
    private static ImageView m_mainImage = null;
    private static ImageView m_subImage1 = null;
    private static ImageView m_subImage2 = null;
    private static ImageView m_switchImage = null;
    private static TextView m_levelText = null;
    private static SeekBar m_seekbar = null;
    /**
     * These hold the last values parsed from a description message. They are shared by every
     * instance and stay 0 until the first message arrives.
     */
    private static int m_am = 0, m_mm = 0, m_pw = 0;
    private static float m_cl = 0f;

    /**
     * This is the type key from the launching intent, used to look up the main image entry in
     * ControlsList.objImgList().
     */
    private static String m_curType = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class.
     */
    public static Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7: {
                    recvPopupMessage(msg);
                    break;
                }
                case 6: {
                    // The static fields are passed as arguments, and the parameters of the same
                    // names shadow them inside the called method.
                    recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_seekbar, m_levelText, m_curType);
                    break;
                }
            }

        }
    };

    /**
     * msg.obj must be a JSONObject whose "v" object holds am, mm, pw and cl, each an object with
     * its value as a string under "#". An absent key keeps the stored value, while an empty object
     * resets it to 0. A missing "v" or "#" throws JSONException, which is printed and skips the
     * redraw. A non-numeric "#" throws NumberFormatException, which is not caught here.
     */
    public static void recvDescriptionMessage(Message msg, ImageView m_mainImage, ImageView m_subImage1, ImageView m_subImage2, ImageView m_switchImage, SeekBar m_seekbar, TextView m_levelText, String m_curType) {
        if (msg.obj != null) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            try {
                JSONObject property1 = jsonObject.getJSONObject("v");
                if (property1.has("am")) {
                    if (property1.getJSONObject("am").length() == 0)
                        m_am = 0;
                    else
                        m_am = Integer.parseInt((property1.getJSONObject("am").getString("#")));
                }

                if (property1.has("mm")) {
                    if (property1.getJSONObject("mm").length() == 0)
                        m_mm = 0;
                    else
                        m_mm = Integer.parseInt((property1.getJSONObject("mm").getString("#")));
                }

                if (property1.has("pw")) {
                    if (property1.getJSONObject("pw").length() == 0)
                        m_pw = 0;
                    else
                        m_pw = Integer.parseInt((property1.getJSONObject("pw").getString("#")));
                }

                if (property1.has("cl")) {
                    if (property1.getJSONObject("cl").length() == 0)
                        m_cl = 0;
                    else
                        m_cl = (Float.parseFloat((property1.getJSONObject("cl").getString("#"))) / 100.0f);
                }
                // The redraw runs even when only some keys were present, so the other values come
                // from earlier messages.
                refreshScreen(m_am, m_mm, m_pw, m_cl, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_seekbar, m_levelText, m_curType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * am and mm select the sub-image resources, and pw drives both the main image and the switch.
     * cl times 100 is truncated to an int for the label and the seek bar, so 0.457 gives 45.
     */
    private static void refreshScreen(int am, int mm, int pw, float cl, ImageView m_mainImage, ImageView m_subImage1, ImageView m_subImage2, ImageView m_switchImage, SeekBar m_seekbar, TextView m_levelText, String type) {
        // This returns early when a message or timer tick arrives before onCreate has bound the
        // views.
        if (m_subImage1 == null || m_subImage2 == null || m_mainImage == null ||
                m_switchImage == null || m_levelText == null || m_seekbar == null)
            return;

        m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
        m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
        try {
            // If type has no integer entry, the catch leaves the main image unchanged while the
            // switch, label and seek bar are still updated.
            ControlsList.changeImage(m_mainImage, pw, ControlsList.objImgList().getInt(type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ControlsList.changeSwitch(m_switchImage, pw, 0);
        m_levelText.setText(String.format("Level: %d", (int) (cl * 100)) + "%");
        m_seekbar.setProgress((int) (cl * 100));

    }

    /**
     * CURRENT_ACTIVITY is set in onResume and cleared in onPause, so the popup targets whichever
     * activity last set it.
     */
    private static void recvPopupMessage(Message msg) {
        commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
    }

    /**
     * The Timer is created in onCreate and cancelled in onDestroy.
     */
    private Timer m_timer = null;
    /**
     * This id from the intent is used for the value request, the power request and the dim
     * request.
     */
    private String m_curId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dimlightgrouplayout);
        Intent intent = getIntent();
        m_curId = intent.getStringExtra("curId");
        m_curType = intent.getStringExtra("curType");
        String title = intent.getStringExtra("title");
        String back = intent.getStringExtra("back");


        TextView tv = (TextView) findViewById(R.id.id_title);
        tv.setText(title);
        tv.setTypeface(commondefine.tf);
        m_mainImage = (ImageView) findViewById(R.id.id_image_mainview);
        m_subImage1 = (ImageView) findViewById(R.id.id_image_subview1);
        m_subImage2 = (ImageView) findViewById(R.id.id_image_subview2);
        m_levelText = (TextView) findViewById(R.id.id_level);
        m_levelText.setTypeface(commondefine.tf);
        m_seekbar = (SeekBar) findViewById(R.id.id_seekBar);
        // A maximum of 100 matches the percent scale: refreshScreen sets progress to cl times 100,
        // and onStopTrackingTouch sends the progress as is.
        m_seekbar.setMax(100);
        m_seekbar.setOnSeekBarChangeListener(this);
        m_switchImage = (ImageView) findViewById(R.id.id_image_switch);
        m_switchImage.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.id_back);
        btn.setText(back);
        btn.setOnClickListener(this);
        btn.setTypeface(commondefine.tf);

        // A one-element list holding this id is stored in JSonParser.m_currentObjectIds and passed
        // to getCurrentValue.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(m_curId);
        JSonParser.m_currentObjectIds = ids;
        commondefine.JSONPARSER.getCurrentValue(ids);
        // Redraws from the stored static values right away and then every 2000 ms, on the UI
        // thread. The catch prints the error so a failing run does not end the repeating task.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshScreen(m_am, m_mm, m_pw, m_cl, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_seekbar, m_levelText, m_curType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        m_timer = new Timer();
        // A delay of 0 runs the first tick at once. Each tick sets the seek bar from m_cl, so a
        // position the user dragged to stays only until m_cl changes or the next tick resets it.
        m_timer.schedule(task, 0, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back: {
                finish();
                break;
            }
            case R.id.id_image_switch: {
                // The power request does not change m_pw. The switch image changes only after a
                // description message updates the stored value.
                commondefine.JSONPARSER.sendPowerRequest(m_curId);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so setProgress calls from refreshScreen also rewrite the label.
        m_levelText.setText(String.format("Level: %d", progress) + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The level is sent once, on release, not at every step of the drag. The progress goes as
        // a decimal string, for example "72".
        commondefine.JSONPARSER.sendChangeRequestWithString(0, "dim", m_curId, String.valueOf(seekBar.getProgress()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        commondefine.CURRENT_ACTIVITY = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        commondefine.CURRENT_ACTIVITY = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the timer is stopped here; the static view fields keep their values.
        m_timer.cancel();
    }

}
