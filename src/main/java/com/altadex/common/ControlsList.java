/*
 * Fills a recycled list row with the icon, titles and right-hand controls for one building
 * control, such as a light, blind, sensor or thermostat. The control is chosen by its type string,
 * and the row shows values read from its JSON. setCell resets the row, removing views that an
 * earlier bind added, and then hands off to one setter per family of types. Each setter adds image
 * views plus transparent buttons. Their click listeners send requests through
 * commondefine.JSONPARSER, using the control id and the values captured at bind time. Control
 * values are mostly read through three helpers that fall back to 0 or an empty string.
 * createScheduleEntry separately turns a cron-style string into a ScheduleEntry.
 */
package com.altadex.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.remotefox.ControlsListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every row bound through it shares the static fields below. Its
 * methods create and attach views, so they have to run on the Android UI thread.
 */
public class ControlsList {

    /**
     * Builds a new map from control type string to drawable resource id on each call, so a caller
     * that calls has and then getInt builds it twice. A type with no key here gets the fallback
     * image in setCell. For such a type, the getInt in setPower, setEnable, setPowerForValve and
     * setTempControl throws a JSONException, which they catch and print. If a put throws, the map
     * built so far is returned.
     */
    public static JSONObject objImgList ()    {
        JSONObject imgList=new JSONObject();
        try {
            imgList.put("fox.visu",R.drawable.home);
            imgList.put("fox.visu.button", R.drawable.visubutton);
            imgList.put("fox.visu.switch", R.drawable.visubutton);
            imgList.put("fox.visu.slider", R.drawable.visuslider);
            imgList.put("fox.visu.txtedit", R.drawable.texteditobject);
            imgList.put("fox.visu.txtview", R.drawable.textviewobject);
            imgList.put("fox.actuator.analogue", R.drawable.analogue);
            imgList.put("fox.message", R.drawable.messageobject);
            imgList.put("fox.sensor.speed", R.drawable.speed);
            imgList.put("fox.sensor.humidity", R.drawable.humidity);
            imgList.put("fox.area", R.drawable.area);
            imgList.put("fox.folder", R.drawable.folder);
            imgList.put("fox.page", R.drawable.page);
            imgList.put("fox.building", R.drawable.building);
            imgList.put("fox.house", R.drawable.home);
            imgList.put("fox.floor", R.drawable.floor);
            imgList.put("fox.room", R.drawable.room);
            imgList.put("fox.light", R.drawable.light);
            imgList.put("fox.grp.light", R.drawable.lightgroup);
            imgList.put("fox.dimlight", R.drawable.dimlight);
            imgList.put("fox.grp.dimlight", R.drawable.dimlightgroup);
            imgList.put("fox.rgblight", R.drawable.colorlight);
            imgList.put("fox.twlight", R.drawable.twlight);
            imgList.put("fox.scene", R.drawable.scene);
            imgList.put("fox.scenemgr", R.drawable.scenemanager);
            imgList.put("fox.sequence", R.drawable.sequence);
            imgList.put("fox.blinds", R.drawable.blinds);
            imgList.put("fox.grp.blinds", R.drawable.blindsgroup);
            imgList.put("fox.rollershutter", R.drawable.rollerheader);
            imgList.put("fox.grp.rollershutter", R.drawable.rollerheadergroup);
            imgList.put("fox.screen", R.drawable.screenheader);
            imgList.put("fox.window", R.drawable.windowsheader);
            imgList.put("fox.grp.window", R.drawable.windowsheadergroup);
            imgList.put("fox.actuator.irrigation", R.drawable.irrigation);
            imgList.put("fox.grp.actuator.irrigation", R.drawable.irrigationgroup);
            imgList.put("fox.awning", R.drawable.awning);
            imgList.put("fox.curtain", R.drawable.curtainheader);
            imgList.put("fox.grp.curtain", R.drawable.curtainheadergroup);
            imgList.put("fox.socket", R.drawable.powersocket);
            imgList.put("fox.grp.socket", R.drawable.powersocketgroup);
            imgList.put("fox.actuator.digital", R.drawable.digitalactuator);
            imgList.put("fox.grp.actuator.digital", R.drawable.digitalactuatorgroup);
            imgList.put("fox.valve", R.drawable.valve);
            imgList.put("fox.dooropener", R.drawable.dooropener);
            imgList.put("fox.garage", R.drawable.garage);
            imgList.put("fox.doorstation", R.drawable.doorstation);
            imgList.put("fox.voipdialer", R.drawable.voipdialler);
            imgList.put("fox.sensor.digital", R.drawable.digitalsensor);
            imgList.put("fox.sensor.analogue", R.drawable.analoguesensor);
            imgList.put("fox.sensor.temp", R.drawable.temperaturesensor);
            imgList.put("fox.sensor.voltage", R.drawable.voltagesensor);
            imgList.put("fox.sensor.frequency", R.drawable.frequencysensor);
            imgList.put("fox.sensor.illuminance", R.drawable.illuminancesensor);
            imgList.put("fox.sensor.volflow", R.drawable.volumetricflowsensor);
            imgList.put("fox.sensor.current", R.drawable.currentsensor);
            imgList.put("fox.sensor.co2", R.drawable.co2sensor);
            imgList.put("fox.sensor.power", R.drawable.electricalpowersensor);
            imgList.put("fox.sensor.rain", R.drawable.rainsensor);
            imgList.put("fox.tempcontrol", R.drawable.temperaturecontrol);
            imgList.put("fox.visu.webpage", R.drawable.webpage);
            imgList.put("sallegra.visu.charts", R.drawable.webpage);
            imgList.put("sallegra.visu.energy", R.drawable.webpage);
            imgList.put("sallegra.visu.embedded", R.drawable.webpage);
            imgList.put("fox.charts.pie", R.drawable.piechart);
            imgList.put("fox.charts.column", R.drawable.columnchart);
            imgList.put("fox.charts.lines", R.drawable.linechart);
            imgList.put("fox.charts.livetext", R.drawable.livetextchart);
            imgList.put("fox.charts.table", R.drawable.tablechart);
            imgList.put("fox.tv.simple", R.drawable.tvremote);
            imgList.put("fox.camera", R.drawable.camera);
            imgList.put("fox.scheduler", R.drawable.scheduler);
            imgList.put("fox.hvac.compheat", R.drawable.heatingcomponent);
            imgList.put("fox.hvac.compcool", R.drawable.coolingcomponent);
            imgList.put("fox.hvac.comphc", R.drawable.heatcoolcomponent);
            imgList.put("fox.ac.onoff", R.drawable.aircondition);
            imgList.put("fox.ventilation", R.drawable.ventilation);
            imgList.put("fox.visu.elevator", R.drawable.awningheader);
            imgList.put("fox.hvac.weeklysched", R.drawable.weeklyscheduler);
            imgList.put("sallegra.counter.electricity", R.drawable.electricalcounter);
            imgList.put("sallegra.counter.gas", R.drawable.gascounter );
            imgList.put("sallegra.counter.water", R.drawable.watercounter);
            imgList.put("fox.detector.gas", R.drawable.gasdetector);
            imgList.put("fox.detector.smoke", R.drawable.smokedetector);
            imgList.put("fox.alarm.siren", R.drawable.siren);
            imgList.put("fox.visu.msc", R.drawable.multistatecombo);
            imgList.put("fox.visu.msv", R.drawable.multistateview);
            // This drawable is also a base in changeImage, which swaps it to coolingcomponenton
            // when the value is nonzero.
            imgList.put("fox.tempcontrol.coolingheating", R.drawable.heatingcomponenton);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgList;
    }

    /**
     * Log tag for the verbose traces that are printed only while commondefine.debug is on.
     */
    private static final String TAG = ControlsList.class.getCanonicalName();

    static String selectedID = "";
    static ControlsData data = null;
    static JSONObject movingResultDic = new JSONObject();

    public static void setClientView (ViewGroup ll) {
    }

    /**
     * Maps an indicator kind and a 0 or 1 value to a drawable. Any other kind or value yields 0,
     * and setBackgroundResource(0) clears the indicator. A missing key, which getIntValueFromJson
     * reads as 0, shows the value-0 image rather than nothing. For mm the pairing is lockon for 0
     * and lock for 1. Example: ("wa", 1) returns windalarmon and ("wa", 2) returns 0. A null kind
     * throws NullPointerException.
     */
    public static int changeAMWImage (String kind, int value) {
        if (kind.equals("mm")) {
            if (value == 0)
                return R.drawable.lockon;
            else if (value == 1)
                return R.drawable.lock;
        } else if (kind.equals("am")) {
            if(value == 0)
                return R.drawable.automatic;
            else if (value == 1)
                return R.drawable.automaticon;
        } else if (kind.equals("wa")) {
            if(value == 0)
                return R.drawable.windalarm;
            else if (value == 1)
                return R.drawable.windalarmon;
        } else if (kind.equals("ra")) {
            if(value == 0)
                return R.drawable.rain;
            else if (value == 1)
                return R.drawable.rainon;
        }
        return 0;
    }
    /**
     * Binds a recycled row to one control, and the order of the steps matters. First it strips the
     * views the last bind added, then it clears the side images and titles, and only then
     * dispatches by type. Setters only add views and never remove their own, so without the strip
     * the controls of several binds would stack on one row. Any exception, for example a layout
     * missing one of the looked-up ids, is caught and printed, which leaves the row half bound.
     */
    @SuppressLint("NewApi")
    public static void setCell(View view, ControlsData data) {
        try {
            // Zero marks that the type has no entry in objImgList; it is replaced by the generic
            // image before use.
            int imgName = 0;
            ArrayList<String> objIdAry = new ArrayList<>();
            try {
                // objImgList is built once for has and again for getInt. A JSONException here is
                // printed, and the fallback image is used.
                if(objImgList().has(data.controlType))
                    imgName = objImgList().getInt(data.controlType);
                else
                    imgName = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            objIdAry.add(data.controlId);
            // The row must be a ViewGroup; a plain View throws ClassCastException into the outer
            // catch.
            ViewGroup viewGroup = ((ViewGroup) view);
            int count = viewGroup.getChildCount();
            // Keep the layout's own children, drop the ones added for a previous control
            if(count > 5) {
                // Walks from the last index down, so removing a child never shifts a child not yet
                // visited. With eight children, removing index 7 leaves 0 to 6 in place.
                for (int i = count - 1; i >= 0; i--) {
                    View currentChild = viewGroup.getChildAt(i);
                    // The empty branch keeps the five listed layout views. Views that setters
                    // create get no id, so they never match and are removed. Any other direct
                    // child of the row outside this list is removed as well.
                    if(currentChild.getId() == R.id.id_image_mainview
                            ||  currentChild.getId() == R.id.id_controltitleframe
                            ||  currentChild.getId() ==  R.id.id_controlImageframe
                            ||  currentChild.getId()  ==R.id.left_image_panel
                            ||  currentChild.getId() == R.id.id_accessory) {

                    }
                    else {
                        viewGroup.removeView(currentChild);
                    }
                }
            }

            // The side indicators are blanked before dispatch. A type whose setter does not set
            // them, such as a sensor, then shows none of the previous control's am, mm, wa or ra
            // images.
            View infoImage = view.findViewById(R.id.id_controlLeftTopImage);
            infoImage.setBackgroundResource(0);

            View childTop = view.findViewById(R.id.top_image);
            childTop.setBackgroundResource(0);

            View childMiddle = view.findViewById(R.id.middle_image);
            childMiddle.setBackgroundResource(0);

            View childBottom = view.findViewById(R.id.bottom_image);
            childBottom.setBackgroundResource(0);

            View mainImage = view.findViewById(R.id.id_image_mainview);
            // Types missing from objImgList show the generic other drawable.
            if (imgName == 0) imgName = R.drawable.other;
            mainImage.setBackgroundResource(imgName);

            // This second frame holds the moving pictures for blinds, shutters, windows and
            // curtains, and the elevator level. It is emptied for every type, so those pictures
            // never survive into a row of another type.
            FrameLayout mainImage1 = (FrameLayout) view.findViewById(R.id.id_image_mainview1);
            mainImage1.removeAllViews();

            String typeString = data.controlType;

            // Text-like types split the row into an upper title and a lower content line. Every
            // other type uses the single main title and blanks the other three text views.
            if (typeString.equals("fox.visu.txtedit") ||
                    typeString.equals("fox.visu.txtview") ||
                    typeString.equals("fox.message")) {
                TextView title = (TextView) view.findViewById(R.id.id_controltitleUp);
                title.setTypeface(commondefine.tf);
                title.setText(data.controlName);
                if (typeString.equals("fox.visu.txtedit") ||
                        typeString.equals("fox.visu.txtview")) {

                    // Defaults to an empty line when the value has no ct object; the helper also
                    // returns empty when ct lacks its # field.
                    String txt = "";
                    if (data.controlValue != null && data.controlValue.has("ct")) {
                        try {
                            txt = getStringValueFromJson(data.controlValue, "ct", "#");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    TextView content = (TextView) view.findViewById(R.id.id_controltitleDown);
                    content.setText(txt);
                    content.setTypeface(commondefine.tf);
                } else if (typeString.equals("fox.message")) {
                    TextView content = (TextView) view.findViewById(R.id.id_controltitleDown);
                    content.setText(data.controlName);
                    content.setTypeface(commondefine.tf);
                }
                // This blanks the lower line that was just filled. For these three types, the
                // dispatch at the end of setCell writes that line again through setText or
                // setMessage, so the visible content comes from there.
                title = (TextView) view.findViewById(R.id.id_controltitle);
                title.setText(" ");
                title.setTypeface(commondefine.tf);
                title = (TextView) view.findViewById(R.id.id_controltitleDown);
                title.setText(" ");
                title.setTypeface(commondefine.tf);
                title = (TextView) view.findViewById(R.id.id_controltitleLeftTop);
                title.setText(" ");
                title.setTypeface(commondefine.tf);

            } else {
                TextView title = (TextView) view.findViewById(R.id.id_controltitle);
                title.setText(data.controlName);
                title.setTypeface(commondefine.tf);
                title = (TextView) view.findViewById(R.id.id_controltitleUp);
                title.setText(" ");
                title.setTypeface(commondefine.tf);
                title = (TextView) view.findViewById(R.id.id_controltitleDown);
                title.setText(" ");
                title.setTypeface(commondefine.tf);
                title = (TextView) view.findViewById(R.id.id_controltitleLeftTop);
                title.setText(" ");
                title.setTypeface(commondefine.tf);
            }

            // The accessory text is reset to empty on every bind and shows > only when
            // accessoryType is true, so a recycled row never keeps the marker of the previous
            // control.
            TextView accessory = (TextView) view.findViewById(R.id.id_accessory);
            accessory.setText("");
            accessory.setTypeface(commondefine.tf);
           if(data.accessoryType) {
               accessory.setText(">");
           }

            // Dispatch compares the exact type string. Group types reuse the single-device
            // setters. Types without a branch, such as the folder, page, chart and camera keys,
            // get only the icon and titles set above.
            if (data.controlType.equals("fox.blinds")) {
                setBlinds(data, view);
            } else if (data.controlType.equals("fox.grp.blinds")) {
                setBlinds(data, view);
            } else if (data.controlType.equals("fox.rollershutter")) { setGeneralUpDown(data, view, R.drawable.roller, true);
            } else if (data.controlType.equals("fox.grp.rollershutter")) { setGeneralUpDown(data, view, R.drawable.roller, true);
            } else if (data.controlType.equals("fox.screen")) {
                // Screens pass false for wa, so their middle indicator stays cleared, while roller
                // shutters above show the wind alarm.
                setGeneralUpDown(data, view, R.drawable.screeninter, false);
            } else if (data.controlType.equals("fox.window")) {
                setWindow(data, view);
            } else if (data.controlType.equals("fox.grp.window")) {
                setWindow(data, view);
            } else if (data.controlType.equals("fox.awning")) { setGeneralOpenClose(data, view, R.drawable.awninginter, true);
            } else if (data.controlType.equals("fox.curtain")) {
                setCurtains(data, view);
            } else if (data.controlType.equals("fox.grp.curtain")) {
                setCurtains(data, view);

            } else if (data.controlType.equals("fox.light")) {
                // Lights pass true for both am and mm, so the top automatic and bottom lock
                // indicators are drawn. The HVAC types and the visual switch below pass false and
                // show neither.
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.grp.light")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.dimlight")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.grp.dimlight")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.rgblight")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.twlight")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.sequence")) {
                setSequence(data, view);
            } else if (data.controlType.equals("fox.scene")) {
                // Scene, door opener and garage each send one fixed command string: call, open and
                // tg respectively.
                setSingleCommand(data, view, "call");
            } else if (data.controlType.equals("fox.dooropener")) {
                setSingleCommand(data, view, "open");
            } else if (data.controlType.equals("fox.garage")) {
                setSingleCommand(data, view, "tg");
            } else if (data.controlType.equals("fox.socket")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.grp.socket")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.actuator.digital")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.grp.actuator.digital")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.actuator.irrigation")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.grp.actuator.irrigation")) {
                setPower(data, view, true, true, "pw");
            } else if (data.controlType.equals("fox.valve")) {
                // Valves, detectors and the siren show a dimmed switch. Detectors read their state
                // from out and the others from pw, yet a click on any of them sends a power
                // request.
                setPowerForValve(data, view, "pw");
            } else if (data.controlType.equals("fox.hvac.compheat")) {
                setPower(data, view, false, false, "pw");
            } else if (data.controlType.equals("fox.hvac.compcool")) {
                setPower(data, view, false, false, "pw");
            } else if (data.controlType.equals("fox.hvac.comphc")) {
                setPower(data, view, false, false, "pw");
            } else if (data.controlType.equals("fox.ac.onoff")) {
                setPower(data, view, false, false, "pw");
            } else if (data.controlType.equals("fox.sensor.digital")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.analogue")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.temp")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.voltage")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.frequency")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.illuminance")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.volflow")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.current")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.co2")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.power")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.rain")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.speed")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.sensor.humidity")) {
                setSensor(data, view);
            } else if (data.controlType.equals("fox.visu.elevator")) {
                setElevator(data, view);
            } else if (data.controlType.equals("fox.tempcontrol")) {
                setTempControl(data, view);
            } else if (data.controlType.equals("fox.ventilation")) {
                setVentilation(data, view);
            } else if (data.controlType.equals("fox.visu.button")) {
                setTrigger(data, view, "button");
            } else if (data.controlType.equals("fox.visu.switch")) {
                // The visual switch reads its state from the state object, and its click sends an
                // explicit new value through sendSwitchRequest rather than a power request.
                setPower(data, view, false, false, "state");
            } else if (data.controlType.equals("fox.visu.slider")) {
                // Both slider types read their current position from cv. The string passed here
                // only names the key that is sent back when the user releases the thumb.
                setSlider(data, view, "val");
            } else if (data.controlType.equals("fox.actuator.analogue")) {
                setSlider(data, view, "in");
            } else if (data.controlType.equals("fox.message")) {
                setMessage(data, view);
            } else if (data.controlType.equals("fox.visu.txtview")) {
                setText(data, view);
            } else if (data.controlType.equals("fox.visu.txtedit")) {
                setText(data, view);
            } else if (data.controlType.equals("fox.hvac.weeklysched")) {
                // Weekly schedulers show an enable switch driven by the enabled object.
                setEnable(data, view);
            } else if (data.controlType.equals("sallegra.counter.electricity")) {
                setCounter(data, view);
            } else if (data.controlType.equals("sallegra.counter.gas")) {
                setCounter(data, view);
            } else if (data.controlType.equals("sallegra.counter.water")) {
                setCounter(data, view);
            } else if (data.controlType.equals("fox.detector.gas")) {
                setPowerForValve(data, view, "out");
            } else if (data.controlType.equals("fox.detector.smoke")) {
                setPowerForValve(data, view, "out");
            } else if (data.controlType.equals("fox.alarm.siren")) {
                setPowerForValve(data, view, "pw");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the blind picture down from above its frame. The top margin runs from minus the
     * height at pos 0 to 0 at pos 100, truncated to int. Example with a 56 px height and pos 25:
     * -56 + 14 = -42. The view must already carry FrameLayout.LayoutParams, or the cast throws.
     */
    public static  void operateBlindsPos(View view, float pos, float blades) {

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)view.getLayoutParams();
        int nTop = (int) (-param.height + (param.height * pos / 100));
        param.setMargins(param.leftMargin, nTop, param.rightMargin, param.bottomMargin);
        if(commondefine.debug==true) {
            Log.d("Top Tracker: MaginsInfo", "" + param.leftMargin);
        }
        if(commondefine.debug==true) {
            Log.d("Top Tracker : nTop","" + nTop);
        }
        view.setLayoutParams(param);

        // The blade value picks one of seven slat-angle images in bands of 15. A value of 20 gives
        // blindsangle30, and a negative value gives blindsangle15. A value above 100 matches no
        // branch and leaves the background unchanged.
        if (blades < 15)
            view.setBackgroundResource(R.drawable.blindsangle15);
        else if (blades < 30)
            view.setBackgroundResource(R.drawable.blindsangle30);
        else if (blades < 45)
            view.setBackgroundResource(R.drawable.blindsangle45);
        else if (blades < 60)
            view.setBackgroundResource(R.drawable.blindsangle60);
        else if (blades < 75)
            view.setBackgroundResource(R.drawable.blindsangle75);
        else if (blades < 90)
            view.setBackgroundResource(R.drawable.blindsangle90);
        else if (blades <= 100)
            view.setBackgroundResource(R.drawable.blindsangle100);
    }

    /**
     * Uses the same top-margin formula as operateBlindsPos and also centers the picture
     * horizontally. At pos 0 it sits a full height above the frame's top, and at pos 100 its
     * margin is 0.
     */
    public static   void operateDoor(View pic, float pos) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) pic.getLayoutParams();
        int nTop = (int) (-param.height + (param.height * pos / 100));
        param.setMargins(param.leftMargin, nTop, param.rightMargin, param.bottomMargin);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        pic.setLayoutParams(param);

    }

    /**
     * Slides a side picture outward: pos 0 leaves it against its edge, and pos 100 moves it out by
     * its full width, the opposite direction to the vertical helpers. Example with width 22 px and
     * pos 50: the margin is -11. The left case sets the left margin with LEFT gravity, and the
     * right case sets the right margin with RIGHT gravity, so two halves built from both open
     * symmetrically.
     */
    public static  void operateDoorLeftRight(View pic, float pos, boolean bLeft) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)pic.getLayoutParams();

        if(bLeft == true) {
            param.gravity = Gravity.LEFT;
            int nLeft = (int)(-(param.width * pos/100));
            param.setMargins(nLeft, param.topMargin, param.rightMargin, param.bottomMargin);
        }
        else {
            param.gravity = Gravity.RIGHT;
            int nRight = (int)(-(param.width * pos/100));
            param.setMargins(param.leftMargin, param.topMargin, nRight, param.bottomMargin);
        }

        pic.setLayoutParams(param);
    }

    /**
     * Shows the base image for value 0 and the matching lit variant for any other value, negative
     * values included. When the value is nonzero and resid has no branch, the background is not
     * touched, so it keeps the base icon that setCell already set on this view.
     */
    public static void changeImage(View view, int value, int resid) {
        if(value == 0) {
            view.setBackgroundResource(resid);

        } else {
            // Each branch pairs a base icon from objImgList with its on form. temperaturecontrol
            // maps to itself, so that icon does not change, and heatingcomponenton maps to
            // coolingcomponenton.
            if (resid == R.drawable.light)
                view.setBackgroundResource(R.drawable.lighton);
            else if (resid == R.drawable.dimlight)
                view.setBackgroundResource(R.drawable.dimlighton);
            else if (resid == R.drawable.colorlight)
                view.setBackgroundResource(R.drawable.colorlighton);
            else if (resid == R.drawable.lightgroup)
                view.setBackgroundResource(R.drawable.lightgroupon);
            else if (resid == R.drawable.dimlightgroup)
                view.setBackgroundResource(R.drawable.dimlightgroupon);
            else if (resid == R.drawable.digitalactuatorgroup)
                view.setBackgroundResource(R.drawable.digitalactuatorgroupon);
            else if (resid == R.drawable.powersocketgroup)
                view.setBackgroundResource(R.drawable.powersocketgroupon);
            else if (resid == R.drawable.digitalactuator)
                view.setBackgroundResource(R.drawable.digitalactuatoron);
            else if (resid == R.drawable.powersocket)
                view.setBackgroundResource(R.drawable.powersocketon);
            else if (resid == R.drawable.heatingcomponent)
                view.setBackgroundResource(R.drawable.heatingcomponenton);
            else if (resid == R.drawable.coolingcomponent)
                view.setBackgroundResource(R.drawable.coolingcomponenton);
            else if (resid == R.drawable.heatcoolcomponent)
                view.setBackgroundResource(R.drawable.heatcoolcomponenton);
            else if (resid == R.drawable.aircondition)
                view.setBackgroundResource(R.drawable.airconditionon);
            else if (resid == R.drawable.temperaturecontrol)
                view.setBackgroundResource(R.drawable.temperaturecontrol);
            else if (resid == R.drawable.weeklyscheduler)
                view.setBackgroundResource(R.drawable.weeklyscheduleron);
            else if (resid == R.drawable.irrigation)
                view.setBackgroundResource(R.drawable.irrigationon);
            else if (resid == R.drawable.irrigationgroup)
                view.setBackgroundResource(R.drawable.irrigationgroupon);
            else if (resid == R.drawable.visubutton)
                view.setBackgroundResource(R.drawable.visubutton_1);
            else if (resid == R.drawable.twlight)
                view.setBackgroundResource(R.drawable.twlighton);
            else if (resid == R.drawable.gasdetector)
                view.setBackgroundResource(R.drawable.gasdetectoron);
            else if (resid == R.drawable.smokedetector)
                view.setBackgroundResource(R.drawable.smokedetectoron);
            else if (resid == R.drawable.siren)
                view.setBackgroundResource(R.drawable.sirenon);
            else if (resid == R.drawable.heatingcomponenton)
                view.setBackgroundResource(R.drawable.coolingcomponenton);
        }
    }
    /**
     * A value above 0 shows the on switch, 0 shows the off switch, and a negative value sets
     * nothing, which leaves a fresh ImageView without a background. A spec of 1 forces the on
     * image whatever the value is; every call in this class passes 0.
     */
    @SuppressLint("NewApi")
    public static void changeSwitch(View view, int value, int spec)	{
        if(value > 0) {
            view.setBackgroundResource(R.drawable.onswich);
        } else if(value == 0) {
            view.setBackgroundResource(R.drawable.offswich);
        }
        if(spec == 1) {
            view.setBackgroundResource(R.drawable.onswich);
        }
    }

    /**
     * Converts density-independent units using the screen's reported horizontal dpi over the
     * baseline 160, not the density bucket. Example: an xdpi of 320 turns 60 dp into 120 px. An
     * xdpi of 403 gives 60 × 2.51875 = 151.125, which rounds to 151.
     */
    public  static int dpToPx(Context myContext, int dp) {
        DisplayMetrics displayMetrics = myContext.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Returns the first direct child whose tag is an Integer equal to id. It returns null when the
     * group is null or nothing matches. Sensor and counter readouts carry tag 5, and the
     * temperature and ventilation readouts carry tag 4.
     */
    private static  View getChild(ViewGroup vg, int id) {
        if(vg != null) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                Object tag = child.getTag();
                if (tag instanceof Integer && ((Integer)tag) == id)
                    return child;
            }
            return null;
        }
        else
            return null;
    }

    static String controlName = "";
    static int nValue = 0;
    static int nUpValueMove = 0;
    static int nDownValueMove = 0;
    static boolean isDownMoving = false;
    static boolean isUpMoving = false;
    /**
     * Local int variables named movingState in the blind, shutter, window and curtain setters
     * shadow this map inside those methods.
     */
    static HashMap<String, Integer> movingState = new HashMap<String, Integer>();
    static boolean isOpenMoving = false;
    static boolean isCloseMoving = false;
    static int nSequencePos = 0;

    /**
     * Adds a switch image and an invisible 120 dp button over the row's right end, both driven by
     * the power key's # field as read at bind time. The am and mm flags decide whether the top and
     * bottom indicators are drawn. The button is added after the image, so it lies above it and
     * takes the touches. Clicks depend on the key: pw sends a power request, state sends the
     * opposite of the bound value, and any other key does nothing.
     */
    public static void setPower(final ControlsData data, View view, boolean am, boolean mm, final String power) {

        try {
            if (commondefine.debug) {
                Log.v(TAG, "we are here ate setLight");
            }

            final String id = data.controlId;

            if (am) {
                View child = view.findViewById(R.id.top_image);
                child.setBackgroundResource(changeAMWImage("am", getIntValueFromJson(data.controlValue, "am", "#")));
            }
            if (mm) {
                View childBottom = view.findViewById(R.id.bottom_image);
                childBottom.setBackgroundResource(changeAMWImage("mm", getIntValueFromJson(data.controlValue, "mm", "#")));
            }
            ImageView child1 = null;
            child1 = new ImageView(view.getContext());
            Button button = new Button(view.getContext());
            // Not focusable, so the button does not take focus away from the list row.
            button.setFocusable(false);
            // Fully transparent but still clickable; the visible switch is the ImageView
            // underneath.
            button.setAlpha(0);
            final int powerValue = getIntValueFromJson(data.controlValue, power, "#");

            RelativeLayout.LayoutParams buttonParams;

            buttonParams = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 120), ViewGroup.LayoutParams.MATCH_PARENT);
            buttonParams.rightMargin = 1;
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            button.setLayoutParams(buttonParams);
            // The switch image is 75 × 40 dp and placed 25 dp from the right edge, so it lies
            // inside the 120 dp span that the button covers.
            int offset = 25;
            int defW = 75;
            int defH = 40;

            RelativeLayout.LayoutParams params = null;

            params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), defW), dpToPx(view.getContext(), defH));

            params.rightMargin = dpToPx(view.getContext(), offset);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            changeSwitch(child1, powerValue, 0);
            child1.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                // Uses the id and powerValue captured at bind time, not a fresh reading of the
                // device.
                public void onClick(View v) {
                    if (power.equals("pw")) {
                        commondefine.JSONPARSER.sendPowerRequest(id);
                    } else if (power.equals("state")) {
                        int value = 0;
                        // A bound 0 sends 1, and any other bound value, such as 1 or 2, sends 0.
                        if (powerValue == 0) {
                            value = 1;
                        }
                        commondefine.JSONPARSER.sendSwitchRequest(0, id, "sw", value);
                    }

                }
            });
            ((ViewGroup) view).addView(child1);
            ((ViewGroup) view).addView(button);
            // Swaps the main icon to its on variant when the bound value is nonzero.
            try {
                changeImage(view.findViewById(R.id.id_image_mainview), powerValue, objImgList().getInt(data.controlType));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same switch layout as setPower, without indicators, but is driven by the enabled
     * object. The new value is computed at bind time: a bound 0 sends 1 and any other value sends
     * 0. A second tap before the row is rebound therefore sends the same value again.
     */
    public static void setEnable(final ControlsData data, View view) {

        try {
            if (commondefine.debug) {
                Log.v(TAG, "we are here at setEnable");
            }

            final String id = data.controlId;
            ImageView child1 = null;
            child1 = new ImageView(view.getContext());

            Button button = new Button(view.getContext());
            button.setFocusable(false);
            button.setAlpha(0);

            final int powerValue = getIntValueFromJson(data.controlValue, "enabled", "#");

            RelativeLayout.LayoutParams buttonParams;

            buttonParams = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 120), ViewGroup.LayoutParams.MATCH_PARENT);
            buttonParams.rightMargin = 1;
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            button.setLayoutParams(buttonParams);
            int offset = 25;
            int defW = 75;
            int defH = 40;

            RelativeLayout.LayoutParams params = null;

            params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), defW), dpToPx(view.getContext(), defH));

            params.rightMargin = dpToPx(view.getContext(), offset);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            changeSwitch(child1, powerValue, 0);
            child1.setLayoutParams(params);
            int newPowerValues = 0;
            if (powerValue == 0) newPowerValues = 1;
            final int newPowerValues1 = newPowerValues;
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    commondefine.JSONPARSER.sendEnableRequest(id, newPowerValues1);
                }
            });
            ((ViewGroup) view).addView(child1);
            ((ViewGroup) view).addView(button);
            try {
                changeImage(view.findViewById(R.id.id_image_mainview), powerValue, objImgList().getInt(data.controlType));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layout as setPower and reads the given key, but the switch image is disabled
     * and drawn at 90 of 255 alpha, about 35 percent. The click sends a power request for the id,
     * whatever key was read.
     */
    public static void setPowerForValve(final ControlsData data, View view, String value) {

        try {
            final String id = data.controlId;

            ImageView child1 = null;
            child1 = new ImageView(view.getContext());

            Button button = new Button(view.getContext());
            button.setFocusable(false);
            button.setAlpha(0);
            final int powerValue = ControlsList.getIntValueFromJson(data.controlValue, value, "#");

            RelativeLayout.LayoutParams buttonParams;

            buttonParams = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 120), ViewGroup.LayoutParams.MATCH_PARENT);
            buttonParams.rightMargin = 1;
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            button.setLayoutParams(buttonParams);
            int offset = 25;
            int defW = 75;
            int defH = 40;

            RelativeLayout.LayoutParams params = null;

            params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), defW), dpToPx(view.getContext(), defH));

            params.rightMargin = dpToPx(view.getContext(), offset);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            changeSwitch(child1, powerValue, 0);
            child1.setEnabled(false);
            Drawable InputImageDrawable2 = child1.getBackground();
            // The switch background must be a BitmapDrawable. A negative value leaves no
            // background, so getBitmap throws NullPointerException, and the catch stops the method
            // before anything is added.
            Bitmap InputImageBitmap = ((BitmapDrawable) InputImageDrawable2).getBitmap();
            int opacity = 90;

            Bitmap opaqueBitmap = ControlsList.adjustOpacity(InputImageBitmap, opacity);
            Drawable opaqueImageDrawable = new BitmapDrawable(opaqueBitmap);
            child1.setBackgroundDrawable(opaqueImageDrawable);
            child1.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendPowerRequest(id);
                }
            });
            ((ViewGroup) view).addView(child1);
            ((ViewGroup) view).addView(button);
            try {
                changeImage(view.findViewById(R.id.id_image_mainview), powerValue, objImgList().getInt(data.controlType));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Draws the am, mm and wa indicators, a 22 × 28 dp slat picture placed by position and blade
     * angle, and the up and down controls. The moving state ms only decides which arrow becomes a
     * stop button.
     */
    public static void setBlinds(ControlsData data, View view) {

        try {
            FrameLayout mainImage = (FrameLayout) view.findViewById(R.id.id_image_mainview1);
            mainImage.removeAllViews();
            final String id = data.controlId;
            View child;

            child = view.findViewById(R.id.top_image);
            child.setBackgroundResource(changeAMWImage("am", getIntValueFromJson(data.controlValue, "am", "#")));
            child = view.findViewById(R.id.bottom_image);
            child.setBackgroundResource(changeAMWImage("mm", getIntValueFromJson(data.controlValue, "mm", "#")));
            child = view.findViewById(R.id.middle_image);
            child.setBackgroundResource(changeAMWImage("wa", getIntValueFromJson(data.controlValue, "wa", "#")));

            int movingState = getIntValueFromJson(data.controlValue, "ms", "#");
            int pos = getIntValueFromJson(data.controlValue, "pos", "#");
            // The blade angle comes from the blades field of the same pos object that holds the
            // position under #; a missing field reads as 0 and picks the flattest band.
            int blades = getIntValueFromJson(data.controlValue, "pos", "blades");

            Context context = view.getContext();

            child = new View(view.getContext());
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(dpToPx(context, 22), dpToPx(context, 28));
            child.setLayoutParams(param);
            operateBlindsPos(child, pos, blades);
            mainImage.addView(child);

            // setUp and setDown read the same moving state: 2 turns the up control into a stop,
            // and 3 turns the down control into a stop.
            setUp(movingState, view, id);
            setDown(movingState, view, id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does the same as setBlinds; setCell calls setBlinds directly for the group type.
     */
    public static void setBlindsGroup(ControlsData data, View view) {

        setBlinds(data, view);
    }
    /**
     * Vertical picture variant for shutters and screens: the given image slides down with pos
     * through operateDoor, next to up and down controls. With wa false, the middle indicator keeps
     * the cleared state from setCell.
     */
    public static void setGeneralUpDown(ControlsData data, View view, int image, boolean wa) {

        try {
            FrameLayout mainImage = (FrameLayout) view.findViewById(R.id.id_image_mainview1);
            mainImage.removeAllViews();

            final String id = data.controlId;
            View child;

            child = view.findViewById(R.id.top_image);
            child.setBackgroundResource(changeAMWImage("am", getIntValueFromJson(data.controlValue, "am", "#")));
            child = view.findViewById(R.id.bottom_image);
            child.setBackgroundResource(changeAMWImage("mm", getIntValueFromJson(data.controlValue, "mm", "#")));

            if(wa) {
                child = view.findViewById(R.id.middle_image);
                child.setBackgroundResource(changeAMWImage("wa", getIntValueFromJson(data.controlValue, "wa", "#")));
            }

            int movingState = getIntValueFromJson(data.controlValue, "ms", "#");
            int pos = getIntValueFromJson(data.controlValue, "pos", "#");

            Context context = view.getContext();
            child = new View(view.getContext());
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(dpToPx(context, 22), dpToPx(context, 28));
            child.setLayoutParams(param);
            operateDoor(child, pos);
            child.setBackgroundResource(image);
            mainImage.addView(child);

            setUp(movingState, view, id);
            setDown(movingState, view, id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the rain indicator in the middle slot and one 11 × 30 dp sash that slides left as pos
     * grows, with close and open controls. At pos 100 it is moved out by its full width.
     */
    public static void setWindow(ControlsData data, View view) {

        try {
            FrameLayout mainImage = (FrameLayout) view.findViewById(R.id.id_image_mainview1);
            mainImage.removeAllViews();

            final String id = data.controlId;
            View child;

            child = view.findViewById(R.id.top_image);
            child.setBackgroundResource(changeAMWImage("am", getIntValueFromJson(data.controlValue, "am", "#")));
            child = view.findViewById(R.id.bottom_image);
            child.setBackgroundResource(changeAMWImage("mm", getIntValueFromJson(data.controlValue, "mm", "#")));
            child = view.findViewById(R.id.middle_image);
            child.setBackgroundResource(changeAMWImage("ra", getIntValueFromJson(data.controlValue, "ra", "#")));

            int movingState = getIntValueFromJson(data.controlValue, "ms", "#");
            int pos = getIntValueFromJson(data.controlValue, "pos", "#");

            Context context = view.getContext();
            child = new View(view.getContext());
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(dpToPx(context, 11), dpToPx(context, 30));
            child.setLayoutParams(param);
            operateDoorLeftRight(child, pos, true);
            child.setBackgroundResource(R.drawable.leftwindows);
            mainImage.addView(child);

            // Close sits at the right edge and open sits 60 dp in. Close shows stop when the
            // moving state is 2, and open shows stop when it is 3.
            setClose(movingState, view, id);
            setOpen(movingState, view, id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works like setGeneralUpDown, with the picture sliding vertically with pos, but the controls
     * are close and open, and the commands sent are close, open or stop.
     */
    public static void setGeneralOpenClose(ControlsData data, View view, int image, boolean wa) {

        try {
            FrameLayout mainImage = (FrameLayout) view.findViewById(R.id.id_image_mainview1);
            mainImage.removeAllViews();

            final String id = data.controlId;
            View child;

            child = view.findViewById(R.id.top_image);
            child.setBackgroundResource(changeAMWImage("am", getIntValueFromJson(data.controlValue, "am", "#")));
            child = view.findViewById(R.id.bottom_image);
            child.setBackgroundResource(changeAMWImage("mm", getIntValueFromJson(data.controlValue, "mm", "#")));

            if (wa) {
                child = view.findViewById(R.id.middle_image);
                child.setBackgroundResource(changeAMWImage("wa", getIntValueFromJson(data.controlValue, "wa", "#")));
            }
            int movingState = getIntValueFromJson(data.controlValue, "ms", "#");
            int pos = getIntValueFromJson(data.controlValue, "pos", "#");

            Context context = view.getContext();
            child = new View(view.getContext());
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(dpToPx(context, 22), dpToPx(context, 28));
            child.setLayoutParams(param);
            operateDoor(child, pos);
            child.setBackgroundResource(image);
            mainImage.addView(child);

            setClose(movingState, view, id);
            setOpen(movingState, view, id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two 11 × 28 dp curtain halves slide apart by the same pos: the left half to the left and the
     * right half to the right. At pos 0 both are shown, and at pos 100 each is pushed out by its
     * width. No middle indicator is set.
     */
    public static void setCurtains(ControlsData data, View view) {

        try {
            FrameLayout mainImage = (FrameLayout) view.findViewById(R.id.id_image_mainview1);
            mainImage.removeAllViews();

            final String id = data.controlId;
            View child;

            child = view.findViewById(R.id.top_image);
            child.setBackgroundResource(changeAMWImage("am", getIntValueFromJson(data.controlValue, "am", "#")));
            child = view.findViewById(R.id.bottom_image);
            child.setBackgroundResource(changeAMWImage("mm", getIntValueFromJson(data.controlValue, "mm", "#")));

            int movingState = getIntValueFromJson(data.controlValue, "ms", "#");
            int pos = getIntValueFromJson(data.controlValue, "pos", "#");

            View childLeft = new View(view.getContext());
            Context context = view.getContext();
            FrameLayout.LayoutParams paramLeft = new FrameLayout.LayoutParams(dpToPx(context, 11), dpToPx(context, 28));
            childLeft.setLayoutParams(paramLeft);
            operateDoorLeftRight(childLeft, pos, true);
            childLeft.setBackgroundResource(R.drawable.curtainside);

            View childRight = new View(view.getContext());
            context = view.getContext();
            FrameLayout.LayoutParams paramRight = new FrameLayout.LayoutParams(dpToPx(context, 11), dpToPx(context, 28));
            childRight.setLayoutParams(paramRight);
            operateDoorLeftRight(childRight, pos, false);
            childRight.setBackgroundResource(R.drawable.curtainside);

            mainImage.addView(childRight);
            mainImage.addView(childLeft);

            setClose(movingState, view, id);
            setOpen(movingState, view, id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the up arrow image and an invisible button over the same 60 dp slot, 50 dp from the
     * right. Moving state 2 turns the image into stop and the click into a stop command; 1, 3 and
     * any other value send up. The arrow is tinted white at bind and gray after a tap until the
     * row is rebound. In the default case the tap sends without graying.
     */
    public static void setUp(final int movingState, View view, final String id) {

        try {
            ImageView childUp = new ImageView(view.getContext());
            ViewGroup ve = (ViewGroup) view;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));
            params.rightMargin = dpToPx(view.getContext(), 50);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            childUp.setLayoutParams(params);
            Button buttonUp = new Button(view.getContext());
            buttonUp.setFocusable(false);
            buttonUp.setAlpha(0);
            RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
            paramsButton.rightMargin = dpToPx(view.getContext(), 50);
            paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonUp.setLayoutParams(paramsButton);

            switch (movingState) {
                case 1:
                    childUp.setBackgroundResource(R.drawable.up);
                    break;
                case 2:
                    childUp.setBackgroundResource(R.drawable.stop);
                    break;
                case 3:
                    childUp.setBackgroundResource(R.drawable.up);
                    break;
                default:
                    childUp.setBackgroundResource(R.drawable.up);
                    break;
            }
            // SRC_ATOP keeps the drawable's shape and paints it in the filter color, so any arrow
            // artwork renders white.
            Drawable d = childUp.getBackground();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            d.setColorFilter(filter);
            buttonUp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (movingState) {
                        case 1:
                            if (commondefine.debug) {
                                Log.v(TAG, "up case 1");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "up");
                            Drawable d = childUp.getBackground();
                            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d.setColorFilter(filter);
                            break;
                        case 2:
                            if (commondefine.debug) {
                                Log.v(TAG, "up case 2");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "stop");
                            Drawable d1 = childUp.getBackground();
                            PorterDuffColorFilter filter1 = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d1.setColorFilter(filter1);
                            break;
                        case 3:
                            if (commondefine.debug) {
                                Log.v(TAG, "up case 3");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "up");
                            Drawable d2 = childUp.getBackground();
                            PorterDuffColorFilter filter2 = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d2.setColorFilter(filter2);
                            break;
                        default:
                            commondefine.JSONPARSER.sendRollRequest(id, "up");
                            break;
                    }
                }
            });
            // The image is added after the button and is drawn above it. The image has no click
            // listener, so taps on it fall through to the transparent button that covers the same
            // slot.
            ve.addView(buttonUp);
            ve.addView(childUp);
        }
        catch (Exception e) {
            e.printStackTrace();
        }	}

    /**
     * Mirrors setUp at the right edge: moving state 3 shows stop and sends stop, and every other
     * value shows the down arrow and sends down.
     */
    public static void setDown(final int movingState, View view, final String id) {

        try {
            ViewGroup ve = (ViewGroup) view;
            ImageView childDown = new ImageView(view.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));
            // The image margin is 10 raw pixels, not dp, while the button sits at margin 0, so on
            // dense screens the arrow is drawn just inside the button's span.
            params.rightMargin = 10;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            childDown.setLayoutParams(params);

            Button buttonDown = new Button(view.getContext());
            buttonDown.setAlpha(0);
            buttonDown.setFocusable(false);
            RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
            paramsButton.rightMargin = 0;
            paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonDown.setLayoutParams(paramsButton);
            switch (movingState) {
                case 1:
                    childDown.setBackgroundResource(R.drawable.down);
                    break;
                case 2:
                    childDown.setBackgroundResource(R.drawable.down);
                    break;
                case 3:
                    childDown.setBackgroundResource(R.drawable.stop);
                    break;
                default:
                    childDown.setBackgroundResource(R.drawable.down);
                    break;
            }
            Drawable d = childDown.getBackground();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            d.setColorFilter(filter);
            buttonDown.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (movingState) {
                        case 1:
                            if (commondefine.debug) {
                                Log.v(TAG, "down case 1");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "down");
                            Drawable d = childDown.getBackground();
                            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d.setColorFilter(filter);

                            break;
                        case 2:
                            if (commondefine.debug) {
                                Log.v(TAG, "down case 2");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "down");
                            Drawable d1 = childDown.getBackground();
                            PorterDuffColorFilter filter1 = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d1.setColorFilter(filter1);
                            break;
                        case 3:
                            if (commondefine.debug) {
                                Log.v(TAG, "down case 3");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "stop");
                            Drawable d2 = childDown.getBackground();
                            PorterDuffColorFilter filter2 = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d2.setColorFilter(filter2);
                            break;
                        default:
                            commondefine.JSONPARSER.sendRollRequest(id, "down");
                            break;
                    }
                }
            });
            ve.addView(buttonDown);
            ve.addView(childDown);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same right-edge slot as setDown, but stop replaces close when the moving state is
     * 2, matching setUp's rule; every other state sends close.
     */
    public static void setClose(final int movingState, View view, final String id) {

        try {
            ViewGroup ve = (ViewGroup) view;
            ImageView childClose = new ImageView(view.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));
            params.rightMargin = 10;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            childClose.setLayoutParams(params);
            Button buttonClose = new Button(view.getContext());
            buttonClose.setFocusable(false);
            buttonClose.setAlpha(0);
            RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
            paramsButton.rightMargin = 0;
            paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonClose.setLayoutParams(paramsButton);
            switch (movingState) {
                case 1:
                    childClose.setBackgroundResource(R.drawable.close);
                    break;
                case 2:
                    childClose.setBackgroundResource(R.drawable.stop);
                    break;
                case 3:
                    childClose.setBackgroundResource(R.drawable.close);
                    break;
                default:
                    childClose.setBackgroundResource(R.drawable.close);
                    break;
            }
            Drawable d = childClose.getBackground();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            d.setColorFilter(filter);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (movingState) {
                        case 1:
                            if (commondefine.debug) {
                                Log.v(TAG, "close case 1");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "close");
                            Drawable d = childClose.getBackground();
                            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d.setColorFilter(filter);
                            break;
                        case 2:
                            if (commondefine.debug) {
                                Log.v(TAG, "close case 2");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "stop");
                            Drawable d1 = childClose.getBackground();
                            PorterDuffColorFilter filter1 = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d1.setColorFilter(filter1);
                            break;
                        case 3:
                            if (commondefine.debug) {
                                Log.v(TAG, "close case 3");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "close");
                            Drawable d2 = childClose.getBackground();
                            PorterDuffColorFilter filter2 = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d2.setColorFilter(filter2);
                            break;
                        default:
                            commondefine.JSONPARSER.sendRollRequest(id, "close");
                            break;
                    }
                }
            });
            ve.addView(buttonClose);
            ve.addView(childClose);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Occupies a slot 60 dp from the right. Moving state 3 shows stop and sends stop, matching
     * setDown, and every other state shows and sends open.
     */
    public static void setOpen(final int movingState, View view, final String id) {

        try {
            ViewGroup ve = (ViewGroup) view;
            ImageView childOpen = new ImageView(view.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));
            params.rightMargin = dpToPx(view.getContext(), 60);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            childOpen.setLayoutParams(params);
            Button buttonOpen = new Button(view.getContext());
            buttonOpen.setFocusable(false);
            buttonOpen.setAlpha(0);
            RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
            paramsButton.rightMargin = dpToPx(view.getContext(), 60);
            paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonOpen.setLayoutParams(paramsButton);

            switch (movingState) {
                case 1:
                    childOpen.setBackgroundResource(R.drawable.open);
                    break;
                case 2:
                    childOpen.setBackgroundResource(R.drawable.open);
                    break;
                case 3:
                    childOpen.setBackgroundResource(R.drawable.stop);
                    break;
                default:
                    childOpen.setBackgroundResource(R.drawable.open);
                    break;
            }
            Drawable d = childOpen.getBackground();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            d.setColorFilter(filter);
            buttonOpen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (movingState) {
                        case 1:
                            if (commondefine.debug) {
                                Log.v(TAG, "open case 1");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "open");
                            Drawable d = childOpen.getBackground();
                            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d.setColorFilter(filter);
                            break;
                        case 2:
                            if (commondefine.debug) {
                                Log.v(TAG, "open case 2");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "open");
                            Drawable d1 = childOpen.getBackground();
                            PorterDuffColorFilter filter1 = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d1.setColorFilter(filter1);
                            break;
                        case 3:
                            if (commondefine.debug) {
                                Log.v(TAG, "open case 3");
                            }
                            commondefine.JSONPARSER.sendRollRequest(id, "stop");
                            Drawable d2 = childOpen.getBackground();
                            PorterDuffColorFilter filter2 = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                            d2.setColorFilter(filter2);
                            break;
                        default:
                            commondefine.JSONPARSER.sendRollRequest(id, "open");
                            break;
                    }
                }
            });
            ve.addView(buttonOpen);
            ve.addView(childOpen);
        }


        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a gray readout tagged 5 at the right edge. It shows the out value, formatted for the
     * sensor type by changeStatus, with the unit found under u in the controlS entry that has a
     * field equal to out.
     */
    public static void setSensor(ControlsData data, View view) {

        try {
            ViewGroup ve = (ViewGroup) view;
            TextView child = new TextView(view.getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.rightMargin = 20;
            child.setTextColor(Color.GRAY);
            child.setTag(5);
            child.setTextSize(14);
            // The second setGravity call replaces the first, so the text is centered within its
            // wrap-content width.
            child.setGravity(Gravity.RIGHT);
            child.setGravity(Gravity.CENTER);
            child.setTypeface(commondefine.tf);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            child.setLayoutParams(params);

            // The value is read as text and then parsed, so a non-numeric out value throws
            // NumberFormatException into the catch, and no readout is added.
            float value = getFloatValueFromJson(data.controlValue, "out", "#");

            // getValue returns null when no entry matches and an empty string when the matching
            // entry has no u; changeStatus treats null as empty. A null controlS throws out of
            // getValue, and the catch leaves the row without a readout.
            String unit = getValue(data.controlS, "out", "u");
            changeStatus(child, "", value, data.controlType, unit);
            ve.addView(child);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same readout as setSensor, but it shows the # field of the value object with no unit.
     */
    public static void setCounter(ControlsData data, View view) {

        try {
            ViewGroup ve = (ViewGroup) view;
            TextView child = new TextView(view.getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.rightMargin = 20;
            child.setTextColor(Color.GRAY);
            child.setTag(5);
            child.setTextSize(14);
            child.setGravity(Gravity.RIGHT);
            child.setGravity(Gravity.CENTER);
            child.setTypeface(commondefine.tf);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            child.setLayoutParams(params);

            float value = getFloatValueFromJson(data.controlValue, "value", "#");

            String unit = "";
            changeStatus(child, "", value, data.controlType, unit);
            ve.addView(child);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the current level number inside the picture frame, with cyan text when ack is 1 and
     * white otherwise, and a gray background when pos is 1. A trigger button that sends the
     * trigger command is added beside it.
     */
    public static void setElevator(ControlsData data, View view) {
        try {
            FrameLayout mainImage = (FrameLayout) view.findViewById(R.id.id_image_mainview1);
            mainImage.removeAllViews();
            TextView child = new TextView(view.getContext());

            int pos = getIntValueFromJson(data.controlValue, "pos", "#");
            int ack = getIntValueFromJson(data.controlValue, "ack", "#");
            int level = getIntValueFromJson(data.controlValue, "level", "#");

            Context context = view.getContext();
            FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(dpToPx(context, 22), dpToPx(context, 28));
            child.setLayoutParams(param1);
            child.setTypeface(commondefine.tf);
            if (ack == 1) {
                child.setTextColor(Color.rgb(0, 255, 255));
            } else {
                child.setTextColor(Color.WHITE);
            }

            if (pos == 1) {
                child.setBackgroundColor(Color.GRAY);
            } else {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
            child.setTextSize(18);
            child.setGravity(Gravity.CENTER);
            child.setText(Integer.toString(level));
            mainImage.addView(child);

            setTrigger(data, view, "trigger");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the main icon according to cmode, shows the target temperature ttemp with its unit 120
     * dp from the right, and adds down and up controls. Both buttons send the target captured at
     * bind time unchanged; only the direction word and code differ, up with 1 and down with 2.
     * Example: a bound 21.5 sends "21.5" either way.
     */
    public static void setTempControl(final ControlsData data, View view) {

        try {
            int cmode = getIntValueFromJson(data.controlValue, "cmode", "#");
            // getInt throws if the type has no image entry, and the catch then skips the rest of
            // this setup.
            changeImage(view.findViewById(R.id.id_image_mainview), cmode, objImgList().getInt(data.controlType));
            ViewGroup ve = (ViewGroup) view;
            final String id = data.controlId;
            TextView child = new TextView(view.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = dpToPx(view.getContext(), 120);
            child.setTextColor(Color.GRAY);
            child.setTag(4);
            child.setTextSize(14);
            child.setGravity(Gravity.RIGHT);
            child.setGravity(Gravity.CENTER);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            child.setLayoutParams(params);
            child.setTypeface(commondefine.tf);

            final float value = getFloatValueFromJson(data.controlValue, "ttemp", "#");

            String unit = getValue(data.controlS, "ttemp", "u");

            changeStatus(child, "", value, data.controlType, unit);
            ve.addView(child);
            ImageView childDown = new ImageView(view.getContext());
            Button buttonDown = new Button(view.getContext());
            buttonDown.setAlpha(0);
            buttonDown.setFocusable(false);
            RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
            paramsButton.rightMargin = 0;
            paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonDown.setLayoutParams(paramsButton);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));
            params1.rightMargin = 10;
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            childDown.setLayoutParams(params1);
            childDown.setBackgroundResource(R.drawable.down);
            Drawable d = childDown.getBackground();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            d.setColorFilter(filter);

            buttonDown.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendSetRequest(id, "down", "2", Float.toString(value));
                    Drawable d = childDown.getBackground();
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    d.setColorFilter(filter);
                }
            });

            ImageView childUp = new ImageView(view.getContext());
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));
            params2.rightMargin = dpToPx(view.getContext(), 50);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            childUp.setLayoutParams(params2);
            childUp.setBackgroundResource(R.drawable.up);
            d = childUp.getBackground();
            filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            d.setColorFilter(filter);
            Button buttonUp = new Button(view.getContext());
            buttonUp.setFocusable(false);
            buttonUp.setAlpha(0);
            RelativeLayout.LayoutParams paramsButton1 = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
            paramsButton1.rightMargin = dpToPx(view.getContext(), 50);
            paramsButton1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonUp.setLayoutParams(paramsButton1);

            buttonUp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    commondefine.JSONPARSER.sendSetRequest(id, "up", "1", Float.toString(value));
                    Drawable d = childUp.getBackground();
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    d.setColorFilter(filter);
                }
            });
            // The images are added before the buttons, so the transparent buttons lie on top and
            // receive the taps.
            ve.addView(childUp);
            ve.addView(childDown);
            ve.addView(buttonUp);
            ve.addView(buttonDown);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the fan level cl, with 100 shown as AUTO and 0 as OFF. It adds up and down controls
     * that send setlv with code 1 or 2 and a level computed from the value captured at bind time.
     */
    public static void setVentilation(final ControlsData data, View view) {
        try {
            final String id = data.controlId;
            ViewGroup ve = (ViewGroup) view;

            TextView child = new TextView(view.getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.rightMargin = dpToPx(view.getContext(), 120);
            child.setTextColor(Color.GRAY);
            child.setTag(4);
            child.setTextSize(14);
            child.setGravity(Gravity.RIGHT);
            child.setGravity(Gravity.CENTER);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            child.setLayoutParams(params);
            child.setTypeface(commondefine.tf);
            // Read as an int, so a fractional cl is cut to its integer part, then passed to
            // changeStatus as a float.
            final int value = getIntValueFromJson(data.controlValue, "cl", "#");

            changeStatus(child, "", value, data.controlType, "");
            ve.addView(child);

            ImageView childUp = new ImageView(view.getContext());

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));
            params1.rightMargin = dpToPx(view.getContext(), 50);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            childUp.setLayoutParams(params1);
            childUp.setBackgroundResource(R.drawable.up);
            Button buttonUp = new Button(view.getContext());
            buttonUp.setFocusable(false);
            buttonUp.setAlpha(0);
            RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
            paramsButton.rightMargin = dpToPx(view.getContext(), 50);
            paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonUp.setLayoutParams(paramsButton);
            Drawable d = childUp.getBackground();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            d.setColorFilter(filter);
            buttonUp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both 0 and 100 restart from 0, so up sends 1 and down sends -1 from either.
                    // Any other level steps by one: 3 sends 4 up and 2 down, and 99 sends no 100,
                    // the AUTO value. changeStatus shows 100 as AUTO and 0 as OFF.
                    int i = value;
                    if (value == 0) {
                        i = 0;
                    } else if (value == 100) {
                        i = 0;
                    }
                    // When this guard fails, the tap still grays the icon even though no request
                    // goes out.
                    if (i < 99)
                    commondefine.JSONPARSER.sendVentRequest(id, "setlv", "1", Integer.toString(i + 1));
                    Drawable d = childUp.getBackground();
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    d.setColorFilter(filter);
                }
            });
            ImageView childDown = new ImageView(view.getContext());
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));
            params2.rightMargin = 10;
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            childDown.setLayoutParams(params2);
            childDown.setBackgroundResource(R.drawable.down);
            Button buttonDown = new Button(view.getContext());
            buttonDown.setAlpha(0);
            buttonDown.setFocusable(false);
            RelativeLayout.LayoutParams paramsButton1 = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT);
            paramsButton1.rightMargin = 0;
            paramsButton1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonDown.setLayoutParams(paramsButton1);
            d = childDown.getBackground();
            filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            d.setColorFilter(filter);

            buttonDown.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Down has no lower guard, so a bound 1 sends 0, which then reads back as OFF.
                    int i = value;
                    if (value == 0) {
                        i = 0;
                    } else if (value == 100) {
                        i = 0;
                    }
                    commondefine.JSONPARSER.sendVentRequest(id, "setlv", "2", Integer.toString(i - 1));
                    Drawable d = childDown.getBackground();
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    d.setColorFilter(filter);
                }
            });

            ve.addView(childUp);
            ve.addView(childDown);
            ve.addView(buttonUp);
            ve.addView(buttonDown);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scales every pixel's alpha by opacity/255 and leaves the color channels as they are. Only
     * the low 8 bits of opacity count: 90 gives about 35 percent, and 300 becomes 44. A mutable
     * bitmap is changed in place and returned, while an immutable one is first copied to
     * ARGB_8888, leaving the original untouched.
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap mutableBitmap = bitmap.isMutable()
                ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(mutableBitmap);
        // The fill color has alpha equal to opacity and zero color channels. DST_IN keeps the
        // destination's color and multiplies its alpha by that alpha.
        int colour = (opacity & 0xFF) << 24;
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }

    /**
     * Adds a visible 40 × 60 dp trigger button 10 dp from the right. A tap sends the given command
     * with value 1 and turns the button gray. Any color filter on the new background is cleared at
     * bind.
     */
    public static void setTrigger(final ControlsData data, View view, String command) {
        try {
            final String id = data.controlId;

            ViewGroup ve = (ViewGroup) view;
            Button childButton = new Button(view.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 40), dpToPx(view.getContext(), 60));
            params.rightMargin = dpToPx(view.getContext(), 10);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            childButton.setLayoutParams(params);
            childButton.setBackgroundResource(R.drawable.trigger);
            final String finalCommand = command;
            childButton.getBackground().setColorFilter(null);
            childButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    commondefine.JSONPARSER.sendChangeRequestWithString(0, finalCommand, id, Integer.toString(1));
                    Drawable d = childButton.getBackground();
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    d.setColorFilter(filter);
                }
            });

            ve.addView(childButton);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a 0 to 100 seek bar, 120 dp wide, at the right. Only releasing the thumb sends a value,
     * named by command, so a drag sends one request rather than one per step.
     */
    public static void setSlider(final ControlsData data, View view, final String command) {

        try {
            ViewGroup ve = (ViewGroup) view;
            // The start position is read from cv whichever command key is passed, and a cv above
            // 100 shows as a full bar.
            int currentValue = getIntValueFromJson(data.controlValue, "cv", "#");
            final String id = data.controlId;
            SeekBar childSlider = new SeekBar(view.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 120), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            childSlider.setMax(100);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            childSlider.setLayoutParams(params);
            childSlider.setProgress(currentValue);
            childSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Sends the final position as text; a release at 42 sends "42" under the command
                // key.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seekBar.setProgress(seekBar.getProgress());
                    commondefine.JSONPARSER.sendChangeRequestWithString(0, command, id, Integer.toString(seekBar.getProgress()));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBar.setProgress(progress);
                }
            });

            Drawable thumb = view.getResources().getDrawable(R.drawable.red_scrubber_control);
            Drawable progress = view.getResources().getDrawable(R.drawable.red_scrubber_progress);

            childSlider.setThumb(thumb);
            childSlider.setProgressDrawable(progress);
            ve.addView(childSlider);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The 60 dp call image is itself the click target; no invisible button is added.
     */
    public static void setSingleCommand(final ControlsData data, View view, final String command) {

        try {
            ViewGroup ve = (ViewGroup) view;
            final String id = data.controlId;
            final ImageView child = new ImageView(view.getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));

            params.rightMargin = dpToPx(view.getContext(), 10);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            child.setLayoutParams(params);
            child.setBackgroundResource(R.drawable.call);
            child.getBackground().setColorFilter(null);
            child.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    commondefine.JSONPARSER.sendChangeRequest(id, command);
                    Drawable d = child.getBackground();
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    d.setColorFilter(filter);
                    // The message is obtained from the activity's static handler and carries what
                    // 25 and the tapped image, delivered 200 ms later. That handler has to exist
                    // before the first tap.
                    Message msg = ControlsListActivity.m_Handler.obtainMessage();
                    msg.obj = child;
                    msg.what = 25;
                    ControlsListActivity.m_Handler.sendMessageDelayed(msg, 200);
                }
            });
            ve.addView(child);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the lower line with the message text, the upper-left line with its time, and the info
     * slot with a severity image. Severity is compared as text: 1 to 5 pick info, warning, error,
     * alarm and fatal, and anything else leaves the slot cleared. A failure inside the inner block
     * keeps whatever text and date were read before it.
     */
    public static void setMessage(final ControlsData data, View view) {

        try {
            View infoImage = view.findViewById(R.id.id_controlLeftTopImage);
            infoImage.setBackgroundResource(0);

            infoImage = view.findViewById(R.id.id_controlLeftTopImage);
            String txt = "", txtImage, txtDate = "";

            try {
                txt = getStringValueFromJson(data.controlValue, "msg", "#");
                txtImage = getStringValueFromJson(data.controlValue, "msg", "severity");
                if (txtImage.equals("1")) {
                    infoImage.setBackgroundResource(R.drawable.info);
                } else if (txtImage.equals("2")) {
                    infoImage.setBackgroundResource(R.drawable.warning);
                } else if (txtImage.equals("3")) {
                    infoImage.setBackgroundResource(R.drawable.error);
                } else if (txtImage.equals("4")) {
                    infoImage.setBackgroundResource(R.drawable.alarm);
                } else if (txtImage.equals("5")) {
                    infoImage.setBackgroundResource(R.drawable.fatal);
                }

                txtDate = getStringValueFromJson(data.controlValue, "msg", "ts");
                // ts is taken as epoch milliseconds and formatted as day/month/year
                // hours:minutes:seconds in the default time zone. A missing ts gives an empty
                // string, parseLong throws, and the date line stays empty, while a non-numeric ts
                // is shown as it is.
                long mil = Long.parseLong(txtDate);
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mil);
                txtDate = formatter.format(calendar.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView content = (TextView) view.findViewById(R.id.id_controltitleDown);
            content.setText(txt);
            TextView contentLeft = (TextView) view.findViewById(R.id.id_controltitleLeftTop);
            contentLeft.setText(txtDate);
            content.setTypeface(commondefine.tf);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the ct text to the lower line, or an empty string when ct or its # field is missing.
     */
    public static void setText(final ControlsData data, View view) {
        try {
            String txt = getStringValueFromJson(data.controlValue, "ct", "#");
            TextView content = (TextView) view.findViewById(R.id.id_controltitleDown);
            content.setText(txt);
            content.setTypeface(commondefine.tf);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At pos 0 or 100 the control shows a right arrow, and a tap sends next. At any position in
     * between it shows stop, and a tap sends reset. The 100 dp invisible button covers the 60 dp
     * image.
     */
    public static void setSequence(final ControlsData data, View view) {

        try {
            ViewGroup ve = (ViewGroup) view;
            final String id = data.controlId;
            final ImageView child = new ImageView(view.getContext());
            final int value = getIntValueFromJson(data.controlValue, "pos", "#");

            Button button = new Button(view.getContext());
            button.setFocusable(false);
            button.setAlpha(0);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 100), ViewGroup.LayoutParams.MATCH_PARENT);
            buttonParams.rightMargin = dpToPx(view.getContext(), 0);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            button.setLayoutParams(buttonParams);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(view.getContext(), 60), dpToPx(view.getContext(), 60));
            params.rightMargin = dpToPx(view.getContext(), 10);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            child.setLayoutParams(params);

            if (value == 0 || value == 100) {
                child.setBackgroundResource(R.drawable.right);
            } else {
                child.setBackgroundResource(R.drawable.stop);
            }

            child.getBackground().setColorFilter(null);
            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (value == 0 || value == 100)
                        commondefine.JSONPARSER.sendRollRequest(id, "next");
                    else
                        commondefine.JSONPARSER.sendRollRequest(id, "reset");
                    Drawable d = child.getBackground();
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    d.setColorFilter(filter);

                }
            });
            ve.addView(child);
            ve.addView(button);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads mainValue[Unit][Val] as an int. A null mainValue or a missing Unit or Val gives 0. If
     * Unit is not an object or Val cannot be read as an int, the exception is printed and the
     * result is also 0. Example: {"pw": {"#": 1}} with ("pw", "#") returns 1.
     */
    public static int getIntValueFromJson(JSONObject mainValue, String Unit, String Val) {

        int value = 0;
        if (mainValue != null && mainValue.has(Unit)) {

            JSONObject obj = null;
            try {
                obj = mainValue.getJSONObject(Unit);
                if (obj.has(Val))
                    value = obj.getInt(Val);
                else
                    value = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Uses the same two-level lookup, but the field is fetched as text and then parsed, so 21.5
     * and "21.5" both give 21.5. Only JSONException is caught here, so a non-numeric field throws
     * NumberFormatException to the caller.
     */
    public static float getFloatValueFromJson(JSONObject mainValue, String Unit, String Val) {

        float value = 0;
        if (mainValue != null && mainValue.has(Unit)) {

            JSONObject obj = null;
            try {
                obj = mainValue.getJSONObject(Unit);
                if (obj.has(Val))
                    value = Float.parseFloat(obj.getString(Val));
                else
                    value = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Uses the same lookup but returns text; getString turns a number into its text, so a severity
     * stored as 3 comes back as "3". Any missing piece gives an empty string.
     */
    public static String getStringValueFromJson(JSONObject mainValue, String Unit, String Val) {
        String value = "";
        if (mainValue != null && mainValue.has(Unit)) {

            JSONObject obj = null;
            try {
                obj = mainValue.getJSONObject(Unit);
                if (obj.has(Val))
                    value = obj.getString(Val).toString();
                else
                    value = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Builds a ScheduleEntry from a SchedulerData. It copies the id and duration, resets the
     * weekdays to 0, and sets an optional calendar. It then reads a cron string of 6 or 7
     * space-separated fields: second, minute, hour, day of month, month, weekday and an optional
     * year. Any other field count leaves the time and day sets unset. Example: "0 30 7 * * 1-5"
     * gives 7:30:00 with weekdays 1 to 5 and no days or months added.
     */
    public static ScheduleEntry createScheduleEntry(final SchedulerData sd, JSONObject myCal) {
        ScheduleEntry se = new ScheduleEntry();

        // Starting from 0 means only the weekday field below adds weekdays, so a missing cron or a
        // wrong field count leaves none set.
        se.setWeekdays(0);
        se.setId(sd.id);
        se.setDuration(sd.duration);

        if (sd.cal != null) {
            String cal = sd.cal;
            // A leading ! is stripped before the id is stored, and setExecuteOnDaysInCal then
            // receives false; without it, the id is stored as it is and the flag is true.
            boolean excl = cal.startsWith("!");

            if (excl)
                cal = cal.substring(1);

            try {
                // myCal maps calendar ids to display names. It must be non-null when a calendar is
                // set, because only JSONException is caught here. An unknown id keeps the id
                // without a name.
                if (myCal.has(cal))
                    se.getCalendarNode().name = myCal.getString(cal);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            se.getCalendarNode().id = cal;
            se.setExecuteOnDaysInCal(!excl);
        }

        if (sd.cron != null) {
            // Fields are split on single spaces, so two spaces in a row produce an empty field and
            // change the field count.
            final String[] cr = sd.cron.split(" ");

            if (cr.length == 6 || cr.length == 7) {
                // val carries over between fields: when a field does not parse, the previous
                // field's number is reused. Example: "15 x 7 * * *" sets the minute to 15.
                int val = 0;

                try {
                    val = Integer.parseInt(cr[0]);
                } catch (final NumberFormatException ignored) {
                }

                se.setSec(val);

                try {
                    val = Integer.parseInt(cr[1]);
                } catch (final NumberFormatException ignored) {
                }

                se.setMin(val);

                try {
                    val = Integer.parseInt(cr[2]);
                } catch (final NumberFormatException ignored) {
                }

                se.setHour(val);

                {
                    // Day of month: * adds nothing, and ? is not special here, so it parses as
                    // nothing and adds nothing. A single day is added when it is above 0, with no
                    // upper check. A from-to range is added only when from > 0, to <= 31 and from
                    // <= to. Example: "1,15-17" adds 1, 15, 16 and 17, while "20-10" adds nothing.
                    final String dof = cr[3];

                    if (!dof.equals("*")) {
                        final String[] comma = dof.split(",");

                        if (comma.length > 0) {
                            for (int i = 0; i < comma.length; ++i) {
                                final String[] line = comma[i].split("-");

                                if (line.length == 1) {
                                    val = 0;

                                    try {
                                        val = Integer.parseInt(line[0]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    if (val > 0)
                                        se.addDay(val);
                                } else if (line.length == 2) {
                                    int valFrom = 0;
                                    int valTo = 0;

                                    try {
                                        valFrom = Integer.parseInt(line[0]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    try {
                                        valTo = Integer.parseInt(line[1]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    if (valFrom > 0 && valTo <= 31 && valFrom <= valTo) {
                                        for (int j = valFrom; j <= valTo; ++j) {
                                            se.addDay(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                {
                    // Months follow the same rules, with both * and ? skipped and ranges capped at
                    // 12; "3-5" adds 3, 4 and 5.
                    final String m = cr[4];

                    if (!m.equals("*") && !m.equals("?")) {
                        final String[] comma = m.split(",");

                        if (comma.length > 0) {
                            for (int i = 0; i < comma.length; ++i) {
                                final String[] line = comma[i].split("-");

                                if (line.length == 1) {
                                    val = 0;

                                    try {
                                        val = Integer.parseInt(line[0]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    if (val > 0)
                                        se.addMonth(val);
                                } else if (line.length == 2) {
                                    int valFrom = 0;
                                    int valTo = 0;

                                    try {
                                        valFrom = Integer.parseInt(line[0]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    try {
                                        valTo = Integer.parseInt(line[1]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    if (valFrom > 0 && valTo <= 12 && valFrom <= valTo) {
                                        for (int j = valFrom; j <= valTo; ++j) {
                                            se.addMonth(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                {
                    // Both * and ? set all seven weekday bits, 127. Otherwise the weekdays stay at
                    // the 0 set at the top, and days are added one by one.
                    final String wd = cr[5];

                    if (wd.equals("*"))
                        se.setWeekdays(127);
                    else if (wd.equals("?"))
                        se.setWeekdays(127);
                    else {
                        final String[] comma = wd.split(",");

                        if (comma.length > 0) {
                            for (int i = 0; i < comma.length; ++i) {
                                final String[] line = comma[i].split("-");

                                if (line.length == 1) {
                                    val = 0;

                                    // A trailing L sets the weekday flag WEEKDAY_LAST and uses the
                                    // number before it, so "5L" adds weekday 5.
                                    if (line[0].contains("L")) {
                                        se.setWeekdaysFlag(ScheduleEntry.WEEKDAY_LAST);
                                        String s = line[0].substring(0, line[0].length() - 1);

                                        try {
                                            val = Integer.parseInt(s);
                                        } catch (final NumberFormatException ignored) {
                                        }
                                    } else if (line[0].contains("#")) {
                                        // n#k sets weekday flag k and adds weekday n, so "2#3"
                                        // sets flag 3 and adds 2. The part after # is parsed
                                        // without a guard, so "2#x" or "2#" throws out of this
                                        // method.
                                        String[] sp = line[0].split("#");
                                        int flag = Integer.parseInt(sp[1]);
                                        se.setWeekdaysFlag(flag);

                                        try {
                                            val = Integer.parseInt(sp[0]);
                                        } catch (final NumberFormatException ignored) {
                                        }
                                    } else try {
                                        val = Integer.parseInt(line[0]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    if (val > 0)
                                        se.addWeekday(val);
                                } else if (line.length == 2) {
                                    int valFrom = 0;
                                    int valTo = 0;

                                    try {
                                        valFrom = Integer.parseInt(line[0]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    try {
                                        valTo = Integer.parseInt(line[1]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    // Weekday ranges need from > 0, to <= 12 and from <= to; "2-6"
                                    // adds 2 through 6, while "0-6" adds nothing.
                                    if (valFrom > 0 && valTo <= 12 && valFrom <= valTo) {
                                        for (int j = valFrom; j <= valTo; ++j) {
                                            se.addWeekday(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The year field is read only from 7-field strings. A single year must be above
                // 1970, and a range must also end no later than 2099.
                if (cr.length == 7) {
                    final String y = cr[6];

                    if (!y.equals("*")) {
                        final String[] comma = y.split(",");

                        if (comma.length > 0) {
                            for (int i = 0; i < comma.length; ++i) {
                                final String[] line = comma[i].split("-");

                                if (line.length == 1) {
                                    val = 0;

                                    try {
                                        val = Integer.parseInt(line[0]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    if (val > 1970)
                                        se.addYear(val);
                                } else if (line.length == 2) {
                                    int valFrom = 0;
                                    int valTo = 0;

                                    try {
                                        valFrom = Integer.parseInt(line[0]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    try {
                                        valTo = Integer.parseInt(line[1]);
                                    } catch (final NumberFormatException ignored) {
                                    }

                                    if (valFrom > 1970 && valTo <= 2099 && valFrom <= valTo) {
                                        for (int j = valFrom; j <= valTo; ++j) {
                                            se.addYear(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return se;
    }
    /**
     * Scans an array of objects. In each object, the first key whose text value equals val selects
     * that object, and the method returns that object's value field, or "" if it has none. With no
     * match the result is null. Example: [{"n": "out", "u": "W"}] with ("out", "u") returns "W".
     * Any key can match, and a JSONException ends the scan with null.
     */
    private static String getValue(JSONArray target, String val, String value) {
        String result = null;
        try {
            for(int i = 0 ; i < target.length() ; i++) {
                JSONObject json = target.getJSONObject(i);
                Iterator<String> iterator = json.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    // getString turns any value into text, so a number or nested object is
                    // compared by its text form.
                    if(json.getString(key).equals(val)) {
                        if(json.has(value)){
                            return json.getString(value);
                        } else {
                            return "";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Formats a reading by type. Most types use one decimal in the default locale, so 21.46 shows
     * as 21.5, or as 21,5 under a comma-decimal locale. Digital and illuminance values are cut to
     * an integer, so 123.9 shows as 123. Types that are not listed leave the text as it was, which
     * is empty for a new TextView.
     */
    private static void changeStatus(final TextView view, final String id, final float newValue, String objKind, String unt) {

        // A null unit becomes empty, so concatenation never appends the word null.
        final String unit = (unt == null) ? "" : unt;

        if (objKind.equals("fox.sensor.digital")) {
            view.setText(String.valueOf((int) newValue) + unit);
        } else if (objKind.equals("fox.sensor.analogue")) {
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.temp")) {
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.voltage")) {
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.frequency")) {
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.illuminance")) {
            view.setText(String.format("%d", (int) newValue) + unit);
        } else if (objKind.equals("fox.sensor.volflow")) {
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.current")) {
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.co2")) {
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.power")) {
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.speed")){
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.humidity")){
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("sallegra.counter.electricity")){
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("sallegra.counter.gas")){
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("sallegra.counter.water")){
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.sensor.rain")) {
            // Only 1 and 0 are named; any other rain value leaves the readout empty.
            if ((int) newValue == 1) {
                view.setText("Rain");
            } else if ((int) newValue == 0) {
                view.setText("No Rain");
            }
        }  else if (objKind.equals("fox.tempcontrol")) {
            view.setText(String.format("%.1f", newValue) + unit);
        } else if (objKind.equals("fox.ventilation")) {
            // 100 reads as AUTO and 0 as OFF. Other levels print as integers with the unit, which
            // setVentilation passes as empty.
            if (newValue == 100) {
                view.setText("AUTO");
            } else if (newValue == 0) {
                view.setText("OFF");
            } else {
                view.setText(String.valueOf((int) newValue) + unit);
            }
        }
    }
}
