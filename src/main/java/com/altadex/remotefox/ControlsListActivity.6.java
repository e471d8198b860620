package com.altadex.remotefox;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.commondefine;
import com.altadex.subview.blinds.BlindsActivity;
import com.altadex.subview.curtains.CurtainActivity;
import com.altadex.subview.curtains.CurtainGroupActivity;
import com.altadex.subview.rollershutter.RollerShutterActivity;
import com.altadex.subview.screen.ScreenActivity;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Screen that drives the currently selected shading device. The flipper, the id list and the title
 * are static, so the static loadView* methods can rebind whatever page is showing.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * hideKeyboard takes the input service from here, so this must be set before it is called.
     */
    private static Context m_context = null;

    /**
     * Every loadView* method binds to vf.getCurrentView(). The flipper must already show the
     * layout for that device type, or a findViewById lookup returns null and the method aborts in
     * its catch block.
     */
    private static ViewFlipper vf;
    /**
     * All controls send commands to element 0. The list must hold at least one id whenever the
     * user touches a control, or get(0) throws inside the listener.
     */
    private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();
    /**
     * Keeps its previous value when a description arrives without an "i" key.
     */
    private static String landscape_currentOJId = "";
    private static String m_currentTitle = "";

    /**
     * Binds the blinds page: position and blade sliders, up/stop/down and blade up/down buttons,
     * and three blade presets. Then it hands the description to BlindsActivity to fill the
     * widgets. It must run on the UI thread because it touches views. objectId is not read;
     * commands use m_currentObjectIds.get(0).
     */
    private static void loadViewBlindsGrp(JSONObject message, String objectId){
        try {
            // Only overwritten when present, so a description without "i" leaves the id from an
            // earlier load in place.
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            // Every lookup below resolves against this page. Ids that the layout lacks yield null,
            // and the resulting exception ends binding part-way; listeners attached before that
            // point stay attached.
            View view = vf.getCurrentView();
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final ImageView m_subImage3 = (ImageView)view.findViewById(R.id.id_image_subview3);

            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            final TextView m_bladesText = (TextView)view.findViewById(R.id.id_blades);

            m_positionText.setTypeface(commondefine.tf);
            m_bladesText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            // Slider range 0..100 is read as a percentage. The blade presets below send values
            // inside the same range.
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The percent sign is appended outside the format string because a bare "%"
                    // inside it would have to be escaped as "%%". For example, progress 42 gives
                    // "Position: 42%". fromUser is ignored, so progress set from code also
                    // refreshes the label.
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The request is sent only when the drag is released, so one drag gives one
                    // request rather than one per step. Progress set from code never reaches this
                    // callback, so filling the slider from a description sends nothing back.
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });
            SeekBar m_bladesseekbar = (SeekBar) view.findViewById(R.id.id_bladesseekBar);
            m_bladesseekbar.setMax(100);
            m_bladesseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_bladesText.setText(String.format("Blades: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView uppos = (ImageView)view.findViewById(R.id.id_uppos);
            uppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read when the click happens, not when the page is bound. A click
                    // therefore goes to whatever id is first in the list at that moment.
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "up");
                    // Tints the pressed button's background gray. Nothing in this class removes
                    // the filter again.
                    Drawable d = uppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)view.findViewById(R.id.id_downpos);
            downpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "down");
                    Drawable d = downpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });

            final ImageView upblades = (ImageView)view.findViewById(R.id.id_upblades);
            upblades.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "bup");
                    Drawable d = upblades.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downblades = (ImageView)view.findViewById(R.id.id_downblades);
            downblades.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "bdown");
                    Drawable d = downblades.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });


            // The three presets send fixed blade values: full open sends "0", full close sends
            // "100", and half open sends "50". They go out at once, without moving the slider or
            // label here.
            ImageView image = (ImageView)view.findViewById(R.id.id_bladesfullopen);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0),  "0");
                }
            });
            ImageView image1 = (ImageView)view.findViewById(R.id.id_bladesfullclose);
            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0),  "100");
                }
            });
            ImageView image2 = (ImageView)view.findViewById(R.id.id_bladeshalfopen);
            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setblades", m_currentObjectIds.get(0),  "50");
                }
            });

            // Hand the received description to the blinds view so it fills in the widgets
            Message msg = new Message();
            // The JSON rides in msg.obj. The message is passed straight to the call below rather
            // than posted to a Handler, so it is handled synchronously on this thread.
            msg.obj = message;

            // Arguments are positional and in the receiver's order: down blades comes before up
            // blades, and position text and slider come last. Reordering the widgets here would
            // wire them to the wrong roles.
            BlindsActivity.recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, uppos, downpos, stoppos,  downblades, upblades, m_bladesseekbar, m_posseekbar, m_bladesText, m_positionText);

        }catch (Exception e){
            // Any binding or JSON failure is only printed. The page then stays as far as it got,
            // and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for the view that currently has focus in this activity. It does
     * nothing when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was opened with
     * SHOW_FORCED on screen.
     */
    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager)ControlsListActivity.m_context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = getCurrentFocus();

        if(v != null)
        {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Binds the single-curtain page: position slider plus open/stop/close buttons, then passes the
     * description to CurtainActivity. The preconditions are the same as for the blinds loader: UI
     * thread, matching page shown, and a non-empty id list at click time.
     */
    private static void loadViewCurtains(JSONObject message, String objectId){
        try {
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            View view = vf.getCurrentView();
            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_mainImage2 = (ImageView)view.findViewById(R.id.id_image_mainview2);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView openpos = (ImageView)view.findViewById(R.id.id_openpos);
            openpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "open");
                    Drawable d = openpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest( m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView closepos = (ImageView)view.findViewById(R.id.id_closepos);
            closepos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "close");
                    Drawable d = closepos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });

            Message msg = new Message();
            msg.obj = message;

            // This receiver takes the buttons in close, stop, open order, unlike
            // CurtainGroupActivity below, which takes open, stop, close. Each call must match its
            // own receiver.
            CurtainActivity.recvDescriptionMessage(msg, m_mainImage1, m_mainImage2, m_subImage1, m_subImage2, closepos, stoppos, openpos, m_positionText, m_posseekbar);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the curtain-group page. Its widgets and commands match the single-curtain page, but
     * the description goes to CurtainGroupActivity.
     */
    private static void loadViewCurtainsGrp(JSONObject message, String objectId){
        try {
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            View view = vf.getCurrentView();
            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_mainImage2 = (ImageView)view.findViewById(R.id.id_image_mainview2);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos",  m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView openpos = (ImageView)view.findViewById(R.id.id_openpos);
            openpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest( m_currentObjectIds.get(0), "open");
                    Drawable d = openpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView closepos = (ImageView)view.findViewById(R.id.id_closepos);
            closepos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "close");
                    Drawable d = closepos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });

            Message msg = new Message();
            msg.obj = message;

            // The button order here is open, stop, close, which is the reverse of the
            // CurtainActivity call above.
            CurtainGroupActivity.recvDescriptionMessage(msg, m_mainImage1, m_mainImage2, m_subImage1, m_subImage2, openpos, stoppos, closepos, m_positionText, m_posseekbar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the screen page: position slider plus up/stop/down buttons. It uses two sub images,
     * where the roller shutter uses three. Then it passes the description to ScreenActivity.
     */
    private static void loadViewScreen(JSONObject message, String objectId){
        try {
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            View view = vf.getCurrentView();
            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView uppos = (ImageView)view.findViewById(R.id.id_uppos);
            uppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "up");
                    Drawable d = uppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)view.findViewById(R.id.id_downpos);
            downpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "down");
                    Drawable d = downpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });

            Message msg = new Message();
            msg.obj = message;

            // The order is up, down, stop, followed by text and slider. This differs from the
            // curtain calls, where stop sits between the other two buttons.
            ScreenActivity.recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, uppos, downpos, stoppos, m_positionText, m_posseekbar);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds the roller-shutter page: position slider, up/stop/down buttons and three sub images.
     * Then it passes the description to RollerShutterActivity. The preconditions match the other
     * loaders.
     */
    private static void loadViewRollshutter(JSONObject message, String objectId){
        try {
            if(message.has("i"))
            {
                landscape_currentOJId = message.getString("i");
            }

            View view = vf.getCurrentView();
            final TextView titleView = (TextView)view.findViewById(R.id.id_title);
            titleView.setTypeface(commondefine.tf);
            titleView.setText(m_currentTitle);
            final ImageView m_mainImage1 = (ImageView)view.findViewById(R.id.id_image_mainview1);
            final ImageView m_subImage1 = (ImageView)view.findViewById(R.id.id_image_subview1);
            final ImageView m_subImage2 = (ImageView)view.findViewById(R.id.id_image_subview2);
            final ImageView m_subImage3 = (ImageView)view.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView)view.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);

            SeekBar m_posseekbar = (SeekBar) view.findViewById(R.id.id_posseekBar);
            m_posseekbar.setMax(100);
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, "setpos", m_currentObjectIds.get(0),  String.valueOf(seekBar.getProgress()));
                }
            });

            final ImageView uppos = (ImageView)view.findViewById(R.id.id_uppos);
            uppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "up");
                    Drawable d = uppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)view.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "stop");
                    Drawable d = stoppos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)view.findViewById(R.id.id_downpos);
            downpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(m_currentObjectIds.get(0), "down");
                    Drawable d = downpos.getBackground();
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });



            Message msg = new Message();
            msg.obj = message;
            // The argument order matches the screen call, with one extra sub image after the
            // second.
            RollerShutterActivity.recvDescriptionMessage(msg, m_mainImage1, m_subImage1, m_subImage2, m_subImage3, uppos, downpos, stoppos, m_positionText, m_posseekbar);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
