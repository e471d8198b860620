package com.altadex.remotefox;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.commondefine;
import com.altadex.subview.awning.AwingActivity;
import com.altadex.subview.coolingheating.CoolingComponent;
import com.altadex.subview.digitalactuators.DigitalActuatorActivity;
import com.altadex.subview.digitalactuators.DigitalActuatorGroupActivity;
import com.altadex.subview.powersockets.PowerSocketActivity;
import com.altadex.subview.powersockets.PowerSocketGroupActivity;
import com.altadex.subview.rollershutter.RollerShutterGroupActivity;
import com.altadex.subview.windows.WindowActivity;
import com.altadex.subview.windows.WindowGroupActivity;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Holds the shared view-loading helpers that fill the page currently shown by the flipper for one
 * selected control. Each helper wires that page's buttons to send commands for the first current
 * object id, then hands the JSON description to the matching subview class to draw the state. All
 * of this state is static, so it is shared by every instance of this activity.
 */
public class ControlsListActivity
		extends Activity
        implements View.OnClickListener,
                AdapterView.OnItemClickListener {

    /**
     * Every loader reads views from whatever page this flipper shows when it runs. The flipper
     * must be set and already showing the layout for that control type before a loader is called.
     */
    private static ViewFlipper vf;
    /**
     * The button and seek bar handlers read only element 0, and read it when the user acts rather
     * than when the page is built. So they always target the object that is first in the list at
     * that moment. The list must hold at least one id by then.
     */
    private static ArrayList<String> m_currentObjectIds = new ArrayList<>();
    /**
     * Set by every loader from the "i" key of the description. It is left unchanged when the key
     * is absent.
     */
    private static String landscape_currentOJId = "";

    /**
     * Shown as the page title by every loader. It must be set before the loader runs, or the title
     * shows the previous value or the empty default.
     */
    private static String m_currentTitle = "";

    /**
     * Fills the roller shutter group page with a 0..100 position bar and up, stop and down buttons
     * that each send one command. Any exception while building, including a missing view id, is
     * caught and only printed. That can leave the page partly wired.
     */
    private static void loadViewRollershutterGrp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            // findViewById on this view returns null when the shown layout lacks an id. The next
            // call on that null view throws, and the catch below ends the method.
            View lightView = vf.getCurrentView();
            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);
            ImageView m_mainImage1 = (ImageView) lightView.findViewById(R.id.id_image_mainview1);

            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);
            ImageView m_subImage3 = (ImageView) lightView.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView) lightView.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);
            final SeekBar m_posseekbar = (SeekBar) lightView.findViewById(R.id.id_posseekBar);
            // The bar runs from 0 to 100, so the value sent with "setpos" is always a whole
            // percent, such as "37".
            m_posseekbar.setMax(100);

            // the new position is sent only when the user releases the bar
            m_posseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The percent sign is appended outside the format string, where a bare "%"
                    // would be read as a conversion. For example, progress 40 gives "Position:
                    // 40%". This runs on every change, including programmatic ones, so the text
                    // follows the bar even when the bar is moved from code.
                    m_positionText.setText(String.format("Position: %d", progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    commondefine.JSONPARSER.sendChangeRequestWithString(0,
                            "setpos",
                            m_currentObjectIds.get(0),
                            String.valueOf(seekBar.getProgress()));
                }
            });
            final ImageView uppos = (ImageView)lightView.findViewById(R.id.id_uppos);
            uppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The command goes out first, and only then is the button background tinted.
                    // If the send throws, the button is not tinted.
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "up");
                    // SRC_ATOP grays only the drawn pixels of the background and keeps its
                    // transparent areas. The filter sits on the background drawable, so it stays
                    // until something clears or replaces it.
                    uppos.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)lightView.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "stop");
                    stoppos.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)lightView.findViewById(R.id.id_downpos);
            downpos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "down");
                    downpos.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;
            // This subview takes the buttons in the order up, down, stop. The window and awning
            // loaders pass theirs as close, stop, open, so the order must match each callee.
            RollerShutterGroupActivity.recvDescriptionMessage(msg,m_mainImage1,m_subImage1,
                    m_subImage2,m_subImage3,
                    uppos,downpos,stoppos,m_positionText,m_posseekbar);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same layout and bar as the shutter loader, but the buttons are looked up by the open and
     * close ids and send "open" and "close". The variable names uppos and downpos are kept, but
     * here they hold the open and close buttons.
     */
    private static void loadViewWindow(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();
            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);
            ImageView m_mainImage1 = (ImageView) lightView.findViewById(R.id.id_image_mainview1);

            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);
            ImageView m_subImage3 = (ImageView) lightView.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView) lightView.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);
            final SeekBar m_posseekbar = (SeekBar) lightView.findViewById(R.id.id_posseekBar);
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
                    commondefine.JSONPARSER.sendChangeRequestWithString(0,
                            "setpos",
                            m_currentObjectIds.get(0),
                            String.valueOf(seekBar.getProgress()));
                }
            });
            final ImageView uppos = (ImageView)lightView.findViewById(R.id.id_openpos);
            uppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "open");
                    // The background is fetched at click time, so the tint goes on whatever
                    // drawable the button holds when it is pressed.
                    Drawable d = uppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)lightView.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "stop");
                    Drawable d = stoppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)lightView.findViewById(R.id.id_closepos);
            downpos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "close");
                    Drawable d = downpos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;
            // The order here is close (downpos), stop, open (uppos), which differs from the
            // shutter group call.
            WindowActivity.recvDescriptionMessage(msg,m_mainImage1,m_subImage1,
                    m_subImage2,m_subImage3,
                    downpos,stoppos,uppos,
                    m_positionText,m_posseekbar);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Group version of the window loader. It wires the same open, stop and close commands and the
     * same 0..100 bar, but passes the description to the window group subview.
     */
    private static void loadViewWindowGrp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();
            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);
            ImageView m_mainImage1 = (ImageView) lightView.findViewById(R.id.id_image_mainview1);

            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);
            ImageView m_subImage3 = (ImageView) lightView.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView) lightView.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);
            final SeekBar m_posseekbar = (SeekBar) lightView.findViewById(R.id.id_posseekBar);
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
                    commondefine.JSONPARSER.sendChangeRequestWithString(0,
                            "setpos",
                            m_currentObjectIds.get(0),
                            String.valueOf(seekBar.getProgress()));
                }
            });
            final ImageView uppos = (ImageView)lightView.findViewById(R.id.id_openpos);
            uppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "open");
                    Drawable d = uppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)lightView.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "stop");
                    Drawable d = stoppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

                }
            });
            final ImageView downpos = (ImageView)lightView.findViewById(R.id.id_closepos);
            downpos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "close");
                    Drawable d = downpos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;
            WindowGroupActivity.recvDescriptionMessage(msg,m_mainImage1,m_subImage1,
                    m_subImage2,m_subImage3,
                    downpos,stoppos,uppos,m_positionText,m_posseekbar);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The awning page uses the window-style ids and commands (open, stop, close). It passes the
     * buttons to its subview in the close, stop, open order.
     */
    private static void loadViewAwning(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();
            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);
            ImageView m_mainImage1 = (ImageView) lightView.findViewById(R.id.id_image_mainview1);

            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);
            ImageView m_subImage3 = (ImageView) lightView.findViewById(R.id.id_image_subview3);
            final TextView m_positionText = (TextView) lightView.findViewById(R.id.id_pos);
            m_positionText.setTypeface(commondefine.tf);
            final SeekBar m_posseekbar = (SeekBar) lightView.findViewById(R.id.id_posseekBar);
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
                    commondefine.JSONPARSER.sendChangeRequestWithString(0,
                            "setpos",
                            m_currentObjectIds.get(0),
                            String.valueOf(seekBar.getProgress()));
                }
            });
            final ImageView uppos = (ImageView)lightView.findViewById(R.id.id_openpos);
            uppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "open");
                    Drawable d = uppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView stoppos = (ImageView)lightView.findViewById(R.id.id_stoppos);
            stoppos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "stop");
                    Drawable d = stoppos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            final ImageView downpos = (ImageView)lightView.findViewById(R.id.id_closepos);
            downpos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(
                            m_currentObjectIds.get(0),
                            "close");
                    Drawable d = downpos.getBackground();

                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;
            // Same argument order as the window loaders: close, stop, open, then the position text
            // and bar.
            AwingActivity.recvDescriptionMessage(msg,m_mainImage1,m_subImage1,
                    m_subImage2,m_subImage3,
                    downpos,stoppos,uppos,m_positionText,m_posseekbar);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The power socket page has no position bar. One switch image sends a power request for the
     * first current id, and the shown state comes only from the description passed on below.
     */
    private static void loadViewPowerSocket(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);
            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            // The click only sends the request. The switch image is not changed here, so any
            // visible change depends on the subview and on later descriptions.
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            // The type is forwarded only by the switch-style loaders. The position loaders accept
            // it but do not pass it on.
            PowerSocketActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1,m_subImage2,m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group version of the power socket loader. It has the same switch wiring and differs only in
     * the subview that reads the description.
     */
    private static void loadViewPowerSocketGrp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);
            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            PowerSocketGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1,m_subImage2,m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The digital actuator page uses the same layout ids and switch wiring as the power socket
     * page.
     */
    private static void loadViewDigitalActuator(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);
            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            DigitalActuatorActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1,m_subImage2,m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group version of the digital actuator loader. Its switch also sends a power request for the
     * first current id.
     */
    private static void loadViewDigitalActuatorGrp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);
            ImageView m_subImage1 = (ImageView) lightView.findViewById(R.id.id_image_subview1);
            ImageView m_subImage2 = (ImageView) lightView.findViewById(R.id.id_image_subview2);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            DigitalActuatorGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1,m_subImage2,m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The cooling and heating page has only a main image, a title and a switch. No sub images are
     * looked up or passed on.
     */
    private static void loadViewCoolingcomp(JSONObject objDesc,String type) {
        try{
            if(objDesc.has("i")) {
                landscape_currentOJId = objDesc.getString("i");
            }
            View lightView = vf.getCurrentView();

            ImageView m_mainImage = (ImageView) lightView.findViewById(R.id.id_image_mainview);

            TextView m_title = (TextView) lightView.findViewById(R.id.id_title);
            m_title.setTypeface(commondefine.tf);
            m_title.setText(m_currentTitle);

            ImageView m_switchImage = (ImageView) lightView.findViewById(R.id.id_image_switch1);
            m_switchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
                }
            });
            Message msg = new Message();
            msg.obj = objDesc;

            // Only the main image and the switch are given to the subview, together with the type.
            CoolingComponent.recvDescriptionMessage(msg, m_mainImage, m_switchImage,type);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

}
