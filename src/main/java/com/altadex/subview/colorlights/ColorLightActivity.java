/*
 * Shows and edits the colour of the one light named by the curId extra. onCreate binds the views
 * into static fields and asks JSONPARSER for the current value. Messages posted to the static
 * m_Handler are parsed by recvDescriptionMessage and drawn by refreshScreen, which places the
 * hue/saturation crosshair of ColorSelectView1 and the brightness marker of ColorSelectView2.
 * Preset swatches and setColor send colours through performSendColorDim as a six-digit hex string.
 * The static view fields are shared with the handler, so they are usable from onCreate until
 * onDestroy clears them for the instance that bound them.
 */
package com.altadex.subview.colorlights;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from the back button, the power switch and six preset swatches all go to onClick; the
 * SeekBar callbacks are empty.
 */
public class ColorLightActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener 
{

	/**
	 * Views are static so the static handler and static helpers can reach them without an
	 * instance; onCreate assigns them and onDestroy resets them.
	 */
	private static ImageView m_mainImage 	= null;
	private static ImageView m_subImage1 	= null;
	private static ImageView m_subImage2	= null;	
	private static ImageView m_switch 		= null;
	private static ColorSelectView1 m_colorselectview1 	= null;
	private static ColorSelectView2 m_colorselectview2 	= null;	
	private static TextView m_levelText 	= null;
	private static ImageView m_currentcolorview = null;
    
    private static SeekBar m_seekbar 		= null;
    /* system variable */
    private static boolean m_firstFlag 		= false;
	
	/**
	 * m_curType is static because refreshScreen uses it to look up the main image in
	 * ControlsList.objImgList(); m_curId names the object in every request this activity sends.
	 */
	private static String m_curType 		= null;
	private String m_curId 					= null;
	/**
	 * Follows the last pw value drawn, true only when pw is 1; the switch tap in onClick reads it.
	 */
	private static boolean isOn = true;
	
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class. For
     * what 6 msg.obj holds a JSONObject, for what 7 a MessagesData, and other codes are ignored.
     */
    public static Handler m_Handler = new Handler() 
    {
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
	        {
	            case 6:
	                recvDescriptionMessage(msg);
	                break;
	            case 7:
	                recvPopupMessage(msg);
	            	break;
	        }
		}
	};
	
	
	
	/**
	 * Expects the values under "v". Each of am, mm, pw, cl, cc and cs is optional, and an absent
	 * key or an empty object leaves it 0. A non-empty entry holds its number as a string under
	 * "#"; cl, cc and cs are divided by 100, so {"cc":{"#":"50"}} gives 0.5. A missing "v" throws
	 * JSONException, which is printed and skips the refresh.
	 */
	private static void recvDescriptionMessage(Message msg)
	{
		if(msg.obj != null)
        {
            JSONObject obj          = (JSONObject) msg.obj;
            try 
            {
                JSONObject valueObj = obj.getJSONObject("v");
                int am  = 0;
                int mm  = 0;
                int pw  = 0;
				float cl= 0.f;
				float cc= 0.f;
				float cs= 0.f;
                
                if (valueObj.has("am"))
                {
                    if(valueObj.getJSONObject("am").length() == 0) am = 0;
                    else am = Integer.parseInt(valueObj.getJSONObject("am").getString("#"));
                }
                
                if (valueObj.has("mm"))
                {
                    if(valueObj.getJSONObject("mm").length() == 0) mm = 0;
                    else mm = Integer.parseInt(valueObj.getJSONObject("mm").getString("#"));
                }
                
                if (valueObj.has("pw"))
                {
                    if(valueObj.getJSONObject("pw").length() == 0) pw = 0;
                    else pw = Integer.parseInt(valueObj.getJSONObject("pw").getString("#"));
                }
				
				if (valueObj.has("cl"))
                {
                    if(valueObj.getJSONObject("cl").length() == 0) cl = 0.f;
                    else cl = Float.parseFloat(valueObj.getJSONObject("cl").getString("#"))/100.f;
                }
				
				if (valueObj.has("cc"))
                {
                    if(valueObj.getJSONObject("cc").length() == 0) cc = 0.f;
                    else cc = Float.parseFloat(valueObj.getJSONObject("cc").getString("#"))/100.f;
                }
				
				if (valueObj.has("cs"))
                {
                    if(valueObj.getJSONObject("cs").length() == 0) cs = 0.f;
                    else cs = Float.parseFloat(valueObj.getJSONObject("cs").getString("#"))/100.f;
                }
                
                refreshScreen(am,mm,pw,cl,cc,cs);
			} 
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Returns without drawing while the views are unbound, which is the case before onCreate has
	 * run and after onDestroy.
	 */
	private static void refreshScreen(int am, int mm, int pw, float cl, float cc, float cs)
	{
		if ( m_subImage1 == null ) return;
		if ( m_subImage2 == null ) return;			
		if ( m_switch == null ) return;
		if ( m_currentcolorview == null ) return;

		
		m_subImage1.setBackgroundResource(ControlsList.changeAMWImage("am",am));
		m_subImage2.setBackgroundResource(ControlsList.changeAMWImage("mm",mm));
		// If m_curType is not a key of objImgList the exception is printed, and the switch and
		// colour still update.
		try {
			ControlsList.changeImage(m_mainImage,pw,ControlsList.objImgList().getInt(m_curType));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 ControlsList.changeSwitch(m_switch,pw,0);

		float [] hsv;
		hsv = new float[3];
		// cc is a 0–1 fraction of the hue circle, so cc 0.5 with cs 1 and cl 1 gives hue 180 and a
		// cyan swatch.
		hsv[0] = 360*cc;
		hsv[1] = cs;
		hsv[2] = cl;
		m_currentcolorview.setBackgroundColor(Color.HSVToColor(hsv));

		if (pw == 1){
			isOn = true;
		}
		else {
			isOn = false;
		}
		
		if (commondefine.debug) Log.v("colour", "cc is: " + cc);	

		if (commondefine.debug) {	
			Log.v("colour", "hsv is: " + hsv[0] + ", " + hsv[1] + ", " + hsv[2]);
		}

		 // Clears the flag that onCreate and the switch tap raise.
		 m_firstFlag = false;
		 
		 // The crosshair takes cc directly rather than hsv[0]; the pixel it lands on is returned
		 // and becomes the colour handed to ColorSelectView2.
		 int color = updateCrosshairPosition(cc,hsv[1]);
		 updateBrightnessPosition(hsv[2]);

		 ChangeColor(color);
	}


		private static int updateCrosshairPosition(float hue, float sat){
			return m_colorselectview1.setCrossPosition(hue, sat);
		}


		private static void updateBrightnessPosition(float bright){
			m_colorselectview2.setBrightnessPosition(bright);
		}
	
	/**
	 * The target is commondefine.CURRENT_ACTIVITY, which onResume sets to this activity and
	 * onPause sets to null.
	 */
	private static void recvPopupMessage(Message msg)
	{
	    commondefine.POPUPMESSAGE.showPopupMessage(commondefine.CURRENT_ACTIVITY,
	    		(MessagesData)msg.obj);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.colorlightlayout);

		Intent intent = getIntent();
		m_curId 		= intent.getStringExtra("curId");
		m_curType 		= intent.getStringExtra("curType");
		String title 	= intent.getStringExtra("title");
		String back 	= intent.getStringExtra("back");
		
		TextView m_title = (TextView)findViewById(R.id.id_title);
		m_title.setText(title);
		m_title.setTypeface(commondefine.tf);

		
		m_mainImage = (ImageView)findViewById(R.id.id_image_mainview);
		m_subImage1 = (ImageView)findViewById(R.id.id_image_subview1);
		m_subImage2 = (ImageView)findViewById(R.id.id_image_subview2);
		
		/* event handling*/
		m_switch = (ImageView)findViewById(R.id.id_image_switch1);
		m_switch.setOnClickListener(this);
		
		/****************************************/
		// set up default colors
		//
		/****************************************/
		ImageView m_colorpicker = (ImageView)findViewById(R.id.id_colorpicker1);
		m_colorpicker.setOnClickListener(this);
		m_colorpicker.setBackgroundColor(Color.WHITE);
		ImageView m_colorpicker1 = (ImageView)findViewById(R.id.id_colorpicker2);
		m_colorpicker1.setOnClickListener(this);
		m_colorpicker1.setBackgroundColor(Color.YELLOW);
		ImageView m_colorpicker2 = (ImageView)findViewById(R.id.id_colorpicker3);
		m_colorpicker2.setOnClickListener(this);
		// Each swatch colour here is repeated in its onClick case; changing one without the other
		// makes the swatch show a colour other than the one it sends.
		m_colorpicker2.setBackgroundColor(0xFFFF6347);
		ImageView m_colorpicker3 = (ImageView)findViewById(R.id.id_colorpicker4);
		m_colorpicker3.setOnClickListener(this);
		m_colorpicker3.setBackgroundColor(Color.RED);
		ImageView m_colorpicker4 = (ImageView)findViewById(R.id.id_colorpicker5);
		m_colorpicker4.setOnClickListener(this);
		m_colorpicker4.setBackgroundColor(Color.GREEN);
		ImageView m_colorpicker5 = (ImageView)findViewById(R.id.id_colorpicker6);
		m_colorpicker5.setOnClickListener(this);
		m_colorpicker5.setBackgroundColor(Color.BLUE);

		m_currentcolorview = (ImageView) findViewById(R.id.id_current_color);
		
		m_colorselectview1 = (ColorSelectView1)findViewById(R.id.id_colorselectview1);
		m_colorselectview2 = (ColorSelectView2)findViewById(R.id.id_colorselectview2);

        Button btn = (Button)findViewById(R.id.id_back);
        btn.setText(back);
        btn.setOnClickListener(this);
        btn.setTypeface(commondefine.tf);
        
        // Registers this single id as the current object set before requesting its value;
        // m_firstFlag is raised afterwards and cleared by the next refreshScreen.
        ArrayList<String> curIds = new ArrayList<String>();
        curIds.add(m_curId);
        JSonParser.m_currentObjectIds = curIds;
        commondefine.JSONPARSER.getCurrentValue(curIds);
		m_firstFlag = true;
	}

	@Override
	public void onClick(View view) 
	{
		// hsv starts zero-filled; each swatch case overwrites it, but the switch case reads it
		// untouched, so hsv[2] is 0 there.
		float[] hsv = new float[3];
		switch(view.getId())
		{
			case R.id.id_back:
				// ColorSelectView1's shared bitmap is recycled and nulled here, after which its
				// onDraw draws nothing.
				ColorSelectView1.receycleBitmap();
				ColorSelectView2.receycleBitmap();
				ColorLightActivity.this.finish();
				break;
			case R.id.id_image_switch1:
				// Only asks for a power toggle; isOn is not changed here and follows the next
				// refreshScreen.
				commondefine.JSONPARSER.sendPowerRequest(m_curId);
				if(isOn){
					updateBrightnessPosition(hsv[2]);
				}
				m_firstFlag = true;
				break;
			/*************************************/
			// set default colors
			/*************************************/
			case R.id.id_colorpicker1:
					// Sends the colour, then mirrors it on screen, with hue scaled from degrees to
					// 0–1 for the crosshair. White gives hsv 0, 0, 1, so the crosshair is nudged
					// to x 45 at the left inset and sits on the bottom edge of the field.
					performSendColorDim(Color.WHITE);
					Color.colorToHSV(Color.WHITE, hsv);
					updateCrosshairPosition(hsv[0]/360,hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
					
					break;
			case R.id.id_colorpicker2:
					performSendColorDim(Color.YELLOW);
					Color.colorToHSV(Color.YELLOW, hsv);
					updateCrosshairPosition(hsv[0]/360,hsv[1]);
					updateBrightnessPosition(hsv[2]);
					m_colorselectview2.setColour(Color.HSVToColor(hsv));
			break;
			case R.id.id_colorpicker3:
				performSendColorDim(0xFFFF6347);
				Color.colorToHSV(0xFFFF6347, hsv);
				updateCrosshairPosition(hsv[0]/360,hsv[1]);
				updateBrightnessPosition(hsv[2]);
				m_colorselectview2.setColour(Color.HSVToColor(hsv));
				break;
			case R.id.id_colorpicker4:
				performSendColorDim(Color.RED);
				Color.colorToHSV(Color.RED, hsv);
				updateCrosshairPosition(hsv[0]/360,hsv[1]);
				updateBrightnessPosition(hsv[2]);
				m_colorselectview2.setColour(Color.HSVToColor(hsv));
				break;
			case R.id.id_colorpicker5:
				performSendColorDim(Color.GREEN);
				Color.colorToHSV(Color.GREEN, hsv);
				updateCrosshairPosition(hsv[0]/360,hsv[1]);
				updateBrightnessPosition(hsv[2]);
				m_colorselectview2.setColour(Color.HSVToColor(hsv));
				break;
			case R.id.id_colorpicker6:
				performSendColorDim(Color.BLUE);
				Color.colorToHSV(Color.BLUE, hsv);
				updateCrosshairPosition(hsv[0]/360,hsv[1]);
				updateBrightnessPosition(hsv[2]);
				m_colorselectview2.setColour(Color.HSVToColor(hsv));
				break;
		}
	}
	
    /**
     * Only sends; neither picker view is moved.
     */
    public void setColor(int parm_color) 
    {
		performSendColorDim(parm_color);
    }
	
	/**
	 * Needs m_colorselectview2 bound, so it works only between onCreate and onDestroy.
	 */
	public static void ChangeGradientView(int color, boolean b_send) 
	{
		if (commondefine.debug) Log.v("colour", "ChangeGradientView");

		m_colorselectview2.makeGradient(color,b_send); 

    }

	
	public static void ChangeColor(int color)
	{
		if (commondefine.debug) Log.v("colour", "ChangeColor");

		m_colorselectview2.setColour(color);
	}
	
	/**
	 * Scales hue, saturation and value each to 0–255, rounds half up, writes each as two lowercase
	 * hex digits and sends the six characters as the "hsv" value for m_curId. Red gives hsv 0, 1,
	 * 1, so hue 0, sat 255, dim 255 and the string "00ffff".
	 */
	private void performSendColorDim(int color) 
	{
		if (commondefine.debug) Log.v("colour", "performSendcolorDim");

		// we need the real values: Hue: 0 till 255; Sat: 0 till 255; Dim: 0 till 255
		
		float[] hsv;
		hsv = new float[3];
			
		if (commondefine.debug) Log.v("colour", "this is the int colour: " + color);
		Color.colorToHSV(color, hsv);
		
		if (commondefine.debug) Log.v("colour", "Hue: " + 100*hsv[0]/360);
		
		if (commondefine.debug) Log.v("colour", "Sat: " + 100*hsv[1]);
		
		if (commondefine.debug) Log.v("colour", "Dimlevel: " + 100*hsv[2]);
		
		float realHue,realSat,realDim;
		realHue = 100*hsv[0]/360;
		realHue = 255*realHue/100;
		if (commondefine.debug) Log.v("colour", "real Hue: " + realHue);
		
		realSat = 100*hsv[1];
		realSat = 255*realSat/100;
		if (commondefine.debug) Log.v("colour", "real Sat: " + realSat);
		
		realDim = 100*hsv[2];
		realDim = 255*realDim/100;
		if (commondefine.debug) Log.v("colour", "real Dimlevel: " + realDim);
		
		int hueRound = (int) round(realHue,0);
		int dimRound = (int) round(realDim,0);
		int satRound = (int) round(realSat,0);
		
		if (commondefine.debug) Log.v("colour", "hue rounded: " + hueRound);
		if (commondefine.debug) Log.v("colour", "sat rounded: " + satRound);
		if (commondefine.debug) Log.v("colour", "dim rounded: " + dimRound);

		StringBuilder sb = new StringBuilder();
    	String sHue,sDim,sSat;
    	// hex returns one digit below 16, so the zero pad keeps each field at exactly two
    	// characters; 255 is the largest value the scaling yields.
    	sHue = String.valueOf(hex(hueRound));
        if (sHue.length() < 2){
        	sHue = "0" + sHue;
        }
        sSat = String.valueOf(hex(satRound));
        if (sSat.length() < 2){
        	sSat = "0" + sSat;
        }
        sDim = String.valueOf(hex(dimRound));
    	if (sDim.length() < 2){
        	sDim = "0" + sDim;
        }
    	sb.append(sHue);
    	sb.append(sSat);
    	sb.append(sDim);
    	
    	if (commondefine.debug) Log.d("colour", "we gonna send this: " + sb.toString());

		commondefine.JSONPARSER.sendChangeRequestWithString(0,"hsv",m_curId,sb.toString());
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Makes this activity the target of popups shown by recvPopupMessage.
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
		// Leave the views alone if a newer instance has already bound its own.
		if (m_mainImage != null && m_mainImage.getContext() != this) return;
		m_mainImage = null;
		m_subImage1 = null;
		m_subImage2 = null;
		m_switch = null;
		m_colorselectview1 = null;
		m_colorselectview2 = null;
		m_levelText = null;
		m_currentcolorview = null;
		m_seekbar = null;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		//normally nothing to do here
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
		
	/**
	 * Integer.toHexString never contains spaces, so padding to 8 and then removing the spaces
	 * returns it unchanged: lowercase with no leading zeros, so 0 gives "0" and 255 gives "ff",
	 * while negatives give all eight digits.
	 */
	public static String hex(int n) {
	    // call toUpperCase() if that's required
	    return String.format("%8s", Integer.toHexString(n)).replace(" ", "");
	}
	
	/**
	 * Formats the raw IEEE bit pattern of f, not its numeric value, so 1.0f gives "3f800000".
	 */
	public static String hex(float f) {
	    return hex(Float.floatToRawIntBits(f));
	}
	
	/**
	 * Half-up at scale 0 turns 42.5 into 43 and 42.49 into 42.
	 */
	private static float round(float d, int decimalPlace) {
		// a String is passed to the BigDecimal constructor to avoid binary floating point artefacts
		BigDecimal bd = new BigDecimal(Float.toString(d));
						return bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).floatValue();
				}

}
