/*
 * Shows one irrigation object and lets the user switch it. onCreate binds the views into static
 * fields, stores the object id in the shared JSON parser and requests its current value. The
 * static Handler parses what 6 messages into am, mm and pw and redraws, and shows what 7 messages
 * as popups on the current activity. There is no timer, so the screen changes only when a
 * description message arrives. Two switch images send the same power request, and onDestroy clears
 * the static views only if they still belong to this instance.
 */
package com.altadex.subview.irrigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.JSonParser;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IrrigationActivity extends Activity implements View.OnClickListener {

    /**
     * The views are static so that the static Handler can reach them; refreshScreen does nothing
     * while any of them is null.
     */
    private static ImageView m_mainImage = null;
    private static ImageView m_subImage1 = null;
    private static ImageView m_subImage2 = null;
    private static ImageView m_switchImage = null;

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
                    recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_curType);
                    break;
                }
            }

        }
    };

    /**
     * The values are locals that start at 0, so a key missing from "v" draws as 0 instead of
     * keeping an earlier value. For example, {"v":{"pw":{"#":"1"}}} draws am 0, mm 0 and pw 1. A
     * missing "v" or "#" is printed and skips the redraw. A non-numeric "#" throws
     * NumberFormatException, which is not caught here.
     */
    public static void recvDescriptionMessage(Message msg, ImageView m_mainImage, ImageView m_subImage1, ImageView m_subImage2, ImageView m_switchImage, String m_curType) {
        if (msg.obj != null) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            try {
                JSONObject property1 = jsonObject.getJSONObject("v");
                int am = 0, mm = 0, pw = 0;
                if (property1.has("am")) {
                    if (property1.getJSONObject("am").length() == 0)
                        am = 0;
                    else
                        am = Integer.parseInt((property1.getJSONObject("am").getString("#")));
                }

                if (property1.has("mm")) {
                    if (property1.getJSONObject("mm").length() == 0)
                        mm = 0;
                    else
                        mm = Integer.parseInt((property1.getJSONObject("mm").getString("#")));
                }

                if (property1.has("pw")) {
                    if (property1.getJSONObject("pw").length() == 0)
                        pw = 0;
                    else
                        pw = Integer.parseInt((property1.getJSONObject("pw").getString("#")));
                }
                refreshScreen(am, mm, pw, m_mainImage, m_subImage1, m_subImage2, m_switchImage, m_curType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * am and mm select the sub-image resources, and pw drives both the main image and the left
     * switch image.
     */
    private static void refreshScreen(int am, int mm, int pw, ImageView m_mainImage, ImageView m_subImage1, ImageView m_subImage2, ImageView m_switchImage, String m_curType) {
        if (m_subImage1 == null || m_subImage2 == null || m_mainImage == null || m_switchImage == null)
            return;
        m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am", am));
        m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm", mm));
        try {
            // If the type has no integer entry, the catch leaves the main image unchanged, but the
            // switch is still updated.
            ControlsList.changeImage(m_mainImage, pw, ControlsList.objImgList().getInt(m_curType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ControlsList.changeSwitch(m_switchImage, pw, 0);
    }

    /**
     * The popup goes to CURRENT_ACTIVITY, which onResume sets and onPause clears.
     */
    private static void recvPopupMessage(Message msg) {
        commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData) msg.obj);
    }


    /**
     * This id from the intent is used for the value request and for power requests.
     */
    private String m_curId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_irrigation);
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
        // Only the left switch is kept for redraws.
        m_switchImage = (ImageView) findViewById(R.id.id_image_switch1);
        m_switchImage.setOnClickListener(this);

        // The right switch only gets a click listener, so refreshScreen never changes its image.
        ImageView rightSwitchImage = (ImageView) findViewById(R.id.id_image_switch2);
        rightSwitchImage.setOnClickListener(this);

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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back: {
                finish();
                break;
            }

            // Both switch ids fall through to the same power request. The display changes only
            // when a later description message arrives.
            case R.id.id_image_switch1:
            case R.id.id_image_switch2: {
                commondefine.JSONPARSER.sendPowerRequest(m_curId);
                break;
            }
            default: {
                break;
            }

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
        commondefine.CURRENT_ACTIVITY = null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have rebound the static views in its own onCreate before
        // this one is destroyed. The context check keeps this instance from clearing that
        // instance's views. After clearing, late messages hit the null guard in refreshScreen.
        if (m_mainImage != null && m_mainImage.getContext() == this) {
            m_mainImage = null;
            m_subImage1 = null;
            m_subImage2 = null;
            m_switchImage = null;
        }
    }

}
