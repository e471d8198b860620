package com.altadex.remotefox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import com.altadex.common.MessagesData;
import com.altadex.common.commondefine;
import com.altadex.subview.awning.AwingActivity;
import com.altadex.subview.blinds.BlindsActivity;
import com.altadex.subview.blinds.BlindsGroupActivity;
import com.altadex.subview.camera.CameraActivity;
import com.altadex.subview.colorlights.ColorLightActivity;
import com.altadex.subview.coolingheating.AirCondition;
import com.altadex.subview.coolingheating.HeatingComponent;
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

/**
 * Routes a control's type string to its view id and to the activity class that displays it, and
 * keeps the message indicator in sync with the unconfirmed and total message counts.
 */
public class ControlsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Static, so the view is shared by every instance and outlives a single activity.
     * recvUnconfirmedMessage writes to whichever view was stored last.
     */
    private static ImageView m_messageImage = null;

    /**
     * Static like m_messageImage. It shows the unconfirmed count only while msg.arg1 is positive.
     */
    private static TextView m_unconfirmedText = null;

    /**
     * This is shared across all instances and calls. getViewId writes it for every recognized type
     * and reads it back as its result, so it holds the last recognized view rather than a per-call
     * value. It starts at 0, which no VIEW_ constant uses.
     */
    private static int currentView = 0;

    /**
     * View ids are distinct values from 0x1 to 0x31 but are not contiguous. 0x11 is declared
     * locally in getViewId, and 0x1a, 0x22 and 0x29 to 0x2e have no name here.
     */
    private static int VIEW_LIGHT = 0x1, VIEW_LIGHTGRP = 0x2;

    private static int VIEW_DIMLIGHT = 0x3, VIEW_DIMLIGHTGRP = 0x4;

    private static int VIEW_RGBLIGHT = 0x5, VIEW_SCENE = 0x6, VIEW_SCENEMANAGER = 0x7;

    private static int VIEW_SEQUENCE = 0x08, VIEW_BLINDS = 0x09, VIEW_BLINDSGRP = 0x0A, VIEW_ROLLSHUTTER = 0x0B;

    private static int VIEW_ROLLSHUTTERGRP = 0x0C, VIEW_SCREEN = 0x0D;

    private static int VIEW_WINDOW = 0x0E, VIEW_WINDOWGRP = 0x0F, VIEW_AWING = 0x10;

    private static int VIEW_CURTAINGRP = 0x12, VIEW_SOCKET = 0x13, VIEW_SOCKETGRP = 0x14, VIEW_ACTUTATORDIGITAL = 0x15;

    private static int VIEW_ACTUTATORDIGITALGRP = 0x16, VIEW_IRRIGATION = 0x17, VIEW_IRRIGATIONGRP = 0x18, VIEW_TEMPCONTROL = 0x19;

    private static int
            VIEW_WEBPAGE = 0x1b,
            VIEW_TVSIMPLE = 0x1c,
            VIEW_SCHEDULER = 0x1d,
            VIEW_TEXTVIEW = 0x1e,
            VIEW_TEXTEDIT = 0x1f,
            VIEW_MESSAGEDETAIL = 0x20,
            VIEW_VOIPDIALER = 0x21,
            VIEW_COMPHEAT = 0x23,
            VIEW_COMPCOOL = 0x24,
            VIEW_COMPHC = 0x25,
            VIEW_AC = 0x26,
            VIEW_VENTILATION = 0x27,
            VIEW_WEEKLYSCHED = 0x28,
            VIEW_TWLIGHT = 0x2f,
            VIEW_MULTISTATEVIEW = 0x30,
            VIEW_MULTISTATECOMBO = 0x31;

    /**
     * Maps a control type string to its view id and stores it in currentView. Matching is exact
     * and case-sensitive. A null or empty type returns -1.
     */
    private static int getViewId(String type)
    {
        // Curtain's id 0x11 is declared here rather than with the other view ids. It fills the gap
        // between VIEW_AWING (0x10) and VIEW_CURTAINGRP (0x12).
        int VIEW_CURTAIN = 0x11;
        int viewId;

        // if the function is not empty.
        if (type != null && type.length() > 0)
        {
            if (type.equals("fox.light"))
            {
                currentView = VIEW_LIGHT;
            }
            else if (type.equals("fox.grp.light"))
            {
                currentView = VIEW_LIGHTGRP;
            }
            else if (type.equals("fox.dimlight"))
            {
                currentView = VIEW_DIMLIGHT;
            }
            else if (type.equals("fox.grp.dimlight"))
            {
                currentView = VIEW_DIMLIGHTGRP;
            }
            else if (type.equals("fox.rgblight"))
            {
                currentView = VIEW_RGBLIGHT;
            }
            else if (type.equals("fox.scene"))
            {
                currentView = VIEW_SCENE;
            }
            else if (type.equals("fox.scenemgr"))
            {
                currentView = VIEW_SCENEMANAGER;
            }
            else if (type.equals("fox.sequence"))
            {
                currentView = VIEW_SEQUENCE;
            }
            else if (type.equals("fox.blinds"))
            {
                currentView = VIEW_BLINDS;
            }
            else if (type.equals("fox.grp.blinds"))
            {
                currentView = VIEW_BLINDSGRP;
            }
            else if (type.equals("fox.rollershutter"))
            {
                currentView = VIEW_ROLLSHUTTER;
            }
            else if (type.equals("fox.grp.rollershutter"))
            {
                currentView = VIEW_ROLLSHUTTERGRP;
            }
            else if (type.equals("fox.screen"))
            {
                currentView = VIEW_SCREEN;
            }
            else if (type.equals("fox.window"))
            {
                currentView = VIEW_WINDOW;
            }
            else if (type.equals("fox.grp.window"))
            {
                currentView = VIEW_WINDOWGRP;
            }
            else if (type.equals("fox.awning"))
            {
                currentView = VIEW_AWING;
            }
            else if (type.equals("fox.curtain"))
            {
                currentView = VIEW_CURTAIN;
            }
            else if (type.equals("fox.grp.curtain"))
            {
                currentView = VIEW_CURTAINGRP;
            }
            else if (type.equals("fox.socket"))
            {
                currentView = VIEW_SOCKET;
            }
            else if (type.equals("fox.grp.socket"))
            {
                currentView = VIEW_SOCKETGRP;
            }
            else if (type.equals("fox.actuator.digital"))
            {
                currentView = VIEW_ACTUTATORDIGITAL;
            }
            else if (type.equals("fox.grp.actuator.digital"))
            {
                currentView = VIEW_ACTUTATORDIGITALGRP;
            }
            else if (type.equals("fox.actuator.irrigation"))
            {
                currentView = VIEW_IRRIGATION;
            }
            else if (type.equals("fox.grp.actuator.irrigation"))
            {
                currentView = VIEW_IRRIGATIONGRP;
            }
            else if (type.equals("fox.tempcontrol"))
            {
                currentView = VIEW_TEMPCONTROL;
            }
            else if (type.equals("fox.visu.webpage"))
            {
                // Webpage, chart and "sallegra.visu" types all resolve to VIEW_WEBPAGE, so the id
                // alone cannot tell them apart. getActivityClass sends the same strings to
                // WebPageActivity.
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.pie"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.column"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.lines"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.table"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.charts.livetext"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("sallegra.visu.charts"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("sallegra.visu.energy"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("sallegra.visu.embedded"))
            {
                currentView = VIEW_WEBPAGE;
            }
            else if (type.equals("fox.tv.simple"))
            {
                currentView = VIEW_TVSIMPLE;
            }
            else if (type.equals("fox.scheduler"))
            {
                currentView = VIEW_SCHEDULER;
            }
            else if (type.equals("fox.visu.txtview"))
            {
                currentView = VIEW_TEXTVIEW;
            }
            else if (type.equals("fox.visu.txtedit"))
            {
                currentView = VIEW_TEXTEDIT;
            }
            else if (type.equals("fox.message"))
            {
                currentView = VIEW_MESSAGEDETAIL;
            }
            else if (type.equals("fox.voipdialer"))
            {
                currentView = VIEW_VOIPDIALER;
            }
            else if (type.equals("fox.hvac.compheat"))
            {
                // The compheat, compcool and comphc types keep separate ids here, but all three
                // open HeatingComponent in getActivityClass.
                currentView = VIEW_COMPHEAT;
            }
            else if (type.equals("fox.hvac.compcool"))
            {
                currentView = VIEW_COMPCOOL;
            }
            else if (type.equals("fox.hvac.comphc"))
            {
                currentView = VIEW_COMPHC;
            }
            else if (type.equals("fox.ac.onoff"))
            {
                currentView = VIEW_AC;
            }
            else if (type.equals("fox.ventilation"))
            {
                currentView = VIEW_VENTILATION;
            }
            else if (type.equals("fox.hvac.weeklysched"))
            {
                currentView = VIEW_WEEKLYSCHED;
            }
            else if (type.equals("fox.twlight"))
            {
                currentView = VIEW_TWLIGHT;
            }
            else if (type.equals("fox.visu.msc"))
            {
                currentView = VIEW_MULTISTATECOMBO;
            }
            else if (type.equals("fox.visu.msv"))
            {
                currentView = VIEW_MULTISTATEVIEW;
            }
            // An unmatched non-empty type falls through every branch and returns the id stored by
            // an earlier call, or 0 if none has matched yet. For example, "fox.camera" and
            // "fox.doorstation" have activity classes in getActivityClass but no branch here.
            viewId = currentView;
        }
        else
        {
            // an empty type leaves the stored view untouched.
            viewId = -1;
        }

        // return the view-id.
        return viewId;
    }

    /**
     * get the next activity class name.
     **/
    private static Class<?> getActivityClass(String type)
    {
        Class c = null;

        // if the function is not empty.
        if (type != null && type.length() > 0)
        {
            // These checks are independent ifs, not an else-if chain, so every test runs and the
            // last match wins. Each type string here maps to only one class, so the order does not
            // change the result. The result is null for a null, empty or unknown type, and callers
            // must handle that.
            if(type.equals("fox.light"))
                c = LightActivity.class;

            if(type.equals("fox.grp.light"))
                c = LightGroupActivity.class;

            if(type.equals("fox.dimlight"))
                c = DimLightActivity.class;

            if(type.equals("fox.grp.dimlight"))
                c = DimLightGroupActivity.class;

            if(type.equals("fox.rgblight"))
                c = ColorLightActivity.class;

            if(type.equals("fox.twlight"))
                c = TWLightActivity.class;

            if(type.equals("fox.scene"))
            {
                c = SceneActivity.class;
            }
            if(type.equals("fox.scenemgr"))
            {
                c = SceneManagerActivity.class;
            }

            if(type.equals("fox.sequence"))
                c = SequenceActivity.class;

            if(type.equals("fox.blinds"))
                c = BlindsActivity.class;

            if(type.equals("fox.grp.blinds"))
                c = BlindsGroupActivity.class;

            if(type.equals("fox.rollershutter"))
                c = RollerShutterActivity.class;

            if(type.equals("fox.grp.rollershutter"))
                c = RollerShutterGroupActivity.class;

            if(type.equals("fox.screen"))
                c = ScreenActivity.class;

            if(type.equals("fox.window"))
                c = WindowActivity.class;

            if(type.equals("fox.grp.window"))
                c = WindowGroupActivity.class;

            if(type.equals("fox.awning"))
                c = AwingActivity.class;

            if(type.equals("fox.curtain"))
                c = CurtainActivity.class;

            if(type.equals("fox.grp.curtain"))
                c = CurtainGroupActivity.class;

            if(type.equals("fox.socket"))
                c = PowerSocketActivity.class;

            if(type.equals("fox.grp.socket"))
                c = PowerSocketGroupActivity.class;

            if(type.equals("fox.actuator.digital"))
                c = DigitalActuatorActivity.class;

            if(type.equals("fox.grp.actuator.digital"))
                c = DigitalActuatorGroupActivity.class;

            if(type.equals("fox.actuator.irrigation"))
                c = IrrigationActivity.class;

            if(type.equals("fox.grp.actuator.irrigation"))
                c = IrrigationGroupActivity.class;

            if(type.equals("fox.tempcontrol"))
                c = TemperatureActivity.class;

            if(type.equals("fox.camera"))
                c = CameraActivity.class;

            // Every webpage, chart and "sallegra.visu" type lands on WebPageActivity, matching the
            // single VIEW_WEBPAGE id in getViewId.
            if(type.equals("fox.visu.webpage"))
                c = WebPageActivity.class;

            if(type.equals("sallegra.visu.charts"))
                c = WebPageActivity.class;

            if(type.equals("sallegra.visu.energy"))
                c = WebPageActivity.class;

            if(type.equals("sallegra.visu.embedded"))
                c = WebPageActivity.class;

            if(type.equals("fox.tv.simple"))
                c = TVRemoteActivity.class;

            if(type.equals("8"))
                c = SchedulerActivity.class;

            // txtview and txtedit both open TextDetailActivity, so only their view ids (0x1e and
            // 0x1f) tell them apart.
            if(type.equals("fox.visu.txtview"))
                c = TextDetailActivity.class;

            if(type.equals("fox.visu.txtedit"))
                c = TextDetailActivity.class;

            if(type.equals("fox.message"))
                c = MessageDetailActivity.class;

            if(type.equals("fox.voipdialer"))
                c = VoipDialer.class;

            if(type.equals("fox.doorstation"))
                c = DoorstationActivity.class;

            // The three HVAC component types share one activity class. Their separate view ids
            // from getViewId are what distinguish them.
            if(type.equals("fox.hvac.compheat"))
                c = HeatingComponent.class;

            if(type.equals("fox.hvac.compcool"))
                c = HeatingComponent.class;

            if(type.equals("fox.hvac.comphc"))
                c = HeatingComponent.class;

            if(type.equals("fox.ac.onoff"))
                c = AirCondition.class;

            if(type.equals("fox.ventilation"))
                c = VentilationActivity.class;

            if(type.equals("fox.ventilation"))
                c = VentilationActivity.class;

            if(type.equals("fox.ventilation"))
                c = VentilationActivity.class;

            if(type.equals("fox.hvac.weeklysched"))
                c = WeeklySchedulerActivity.class;

            if(type.equals("fox.scheduler"))
                c = SchedulerActivity.class;

            if(type.equals("fox.visu.msv"))
                c = MultistateViewActivity.class;

            if(type.equals("fox.visu.msc"))
                c = MultistateComboActivity.class;

            if(type.equals("fox.charts.lines"))
                c = WebPageActivity.class;

            if(type.equals("fox.charts.column"))
                c = WebPageActivity.class;

            if(type.equals("fox.charts.pie"))
                c = WebPageActivity.class;

            if(type.equals("fox.charts.livetext"))
                c = WebPageActivity.class;

            if(type.equals("fox.charts.table"))
                c = WebPageActivity.class;
        }

        // return the next activity name.
        return c;
    }

    /**
     * Expects msg.obj to be a MessagesData; any other non-null object makes the cast throw
     * ClassCastException. The popup is shown on commondefine.CURRENT_ACTIVITY.
     */
    private static void recvPopupMessage(Message msg)
    {
        commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY, (MessagesData)msg.obj);
    }

    /**
     * update the indicator of the unconfirmed messages.
     **/
    @SuppressLint("NewApi")
    private static void recvUnconfirmedMessage(Message msg, int countMSG)
    {
        // show the unconfirmed message.
        if(msg != null)
        {
            // show the text of the unconfirmed alert.
            if (msg.arg1 > 0)
            {
                // m_messageImage and m_unconfirmedText are static and start as null. They must be
                // assigned before a message with a count arrives, or these calls throw
                // NullPointerException.
                m_messageImage.setBackgroundResource(R.drawable.messagearrived);
                m_messageImage.setVisibility(View.VISIBLE);
                m_unconfirmedText.setVisibility(View.VISIBLE);
                m_unconfirmedText.setText(String.valueOf(msg.arg1));
            }
            else
            {
                // when there are messages, show the image.
                if(countMSG > 0)
                {
                    // msg.arg1 carries the unconfirmed count and countMSG the total. With arg1 = 3
                    // the arrived icon shows with the text "3". With arg1 = 0 and countMSG = 5 the
                    // plain icon shows and the count is hidden. When both are 0, both views are
                    // hidden. A null msg changes nothing, whatever countMSG is.
                    m_messageImage.setBackgroundResource(R.drawable.message);
                    m_messageImage.setVisibility(View.VISIBLE);
                    m_unconfirmedText.setVisibility(View.GONE);
                }
                // otherwise, hide it.
                else
                {
                    m_messageImage.setVisibility(View.GONE);
                    m_unconfirmedText.setVisibility(View.GONE);
                }
            }
        }
    }
}
