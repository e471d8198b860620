package com.altadex.remotefox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.commondefine;
import com.altadex.subview.sequence.SequenceActivity;
import com.altadex.subview.temperature.TemperatureActivity;
import com.altadex.subview.ventilation.VentilationActivity;
import java.util.ArrayList;
import org.json.JSONObject;

// Loads the control views for the sequence, temperature, ventilation and simple TV remote
// screens, and wires their buttons to send requests.
public class ControlsListActivity  extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener  {

	private static Context m_context = null;
 	private static ViewFlipper vf;
	
	/**
	 * Every button handler reads index 0 of this list when it is clicked, not when it is wired.
	 * The list must hold at least one id by then. An empty list throws IndexOutOfBoundsException
	 * inside the click callback, outside the loaders' try blocks.
	 */
	private static ArrayList<String> m_currentObjectIds = new ArrayList<String>();	

	/**
	 * Each loader overwrites this with the "i" field of its JSON. If "i" is missing, the id from
	 * the previously loaded screen stays.
	 */
	private static String landscape_currentOJId = "";

	private static String m_currentTitle = "";
	
	/**
	 * These three are created once and then shared by every later temperature screen, because they
	 * are static and guarded by null checks below.
	 */
	private static Spinner tempControlSpinner = null;
	private static ArrayAdapter<String> tempControlAdapter = null;
	private static ArrayList<String> tempControlArrayList = null;

 

	@SuppressWarnings("deprecation")
	private static void loadViewSequence(JSONObject object,String type) {
			
		// Any exception aborts the rest of this setup. Listeners wired before the failure stay
		// attached, and the ones after it are never set.
		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			         
			// The flipper must already show the sequence layout. A view without these ids makes
			// findViewById return null, and the NullPointerException ends setup in the catch.
			View view = vf.getCurrentView();
			
			TextView title = (TextView) view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);
			
			TextView m_positionText = (TextView) view.findViewById(R.id.id_pos);
		
			TextView m_stepText = (TextView) view.findViewById(R.id.id_step);
		
			m_positionText.setTypeface(commondefine.tf);
		
			m_stepText.setTypeface(commondefine.tf);
			
			final ImageView leftpos = (ImageView) view
					.findViewById(R.id.id_leftpos);
			leftpos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequest(
								m_currentObjectIds.get(0), "prev");
					// The gray filter stays on the background after the click. Nothing in this
					// class clears it.
					leftpos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});

			final ImageView stoppos = (ImageView) view.findViewById(R.id.id_stoppos);
			stoppos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequest(
								m_currentObjectIds.get(0), "reset");
					stoppos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
				}
			});

			final ImageView rightpos = (ImageView) view.findViewById(R.id.id_rightpos);
			rightpos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				 
					commondefine.JSONPARSER.sendChangeRequest(
								m_currentObjectIds.get(0), "next");
					rightpos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
				}
			});
			
			
			// The Message only carries the JSON object to the receiver. No handler or target is
			// set on it.
			Message msg = new Message();
			msg.obj = object;
			
			SequenceActivity.recvDescriptionMessage(msg, m_positionText, m_stepText,leftpos,rightpos,stoppos);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private static void loadViewTempControl(JSONObject object,String type) {

		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			 
			
			View view = vf.getCurrentView();
	
			TextView title = (TextView) view.findViewById(R.id.id_title);
			
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);
			
			final ImageView m_mainImage = (ImageView) view
					.findViewById(R.id.id_image_mainview);

			final ImageView m_autoImage = (ImageView) view
					.findViewById(R.id.id_auto_image);

			final ImageView m_alarm = (ImageView) view.findViewById(R.id.id_alarm);

			final TextView m_temperatureText1 = (TextView) view
					.findViewById(R.id.id_curtemp);

			final TextView m_mode = (TextView) view.findViewById(R.id.id_mode);

			final TextView m_temperatureText3 = (TextView) view
					.findViewById(R.id.id_temperature);

			m_temperatureText1.setTypeface(commondefine.tf);
		 
			m_mode.setTypeface(commondefine.tf);

			m_temperatureText3.setTypeface(commondefine.tf);

			TextView mode = (TextView) view.findViewById(R.id.id_mode);
			mode.setTypeface(commondefine.tf);

			TextView tvcurrentmode = (TextView) view
					.findViewById(R.id.tv_currentmode);
			tvcurrentmode.setTypeface(commondefine.tf);

			TextView m_currentmode = (TextView) view
					.findViewById(R.id.current_mode);
			m_currentmode.setTypeface(commondefine.tf);

			TextView auto = (TextView) view.findViewById(R.id.id_auto);
			auto.setTypeface(commondefine.tf);

			TextView setMode = (TextView) view.findViewById(R.id.tv_setMode);
			setMode.setTypeface(commondefine.tf);

			final ImageView m_coolingHeating = (ImageView) view
					.findViewById(R.id.id_coolingheating);

			final TextView m_temperatureUnit = (TextView) view
					.findViewById(R.id.id_temperatureunit);
			m_temperatureUnit.setTypeface(commondefine.tf);
			
			// The mode labels are copied once from weeklySchedulerMode, in its key iteration
			// order. Later changes to that map do not reach this list.
			if (tempControlArrayList == null) {
				tempControlArrayList = new ArrayList<String>();

				for (int key : commondefine.weeklySchedulerMode.keySet()) {
					tempControlArrayList.add(commondefine.weeklySchedulerMode
							.get(key));
				}
			}
			// Only the first call looks up the spinner and builds the adapter. Later calls skip
			// this block and keep passing the spinner found on that first call.
			if (tempControlAdapter == null) {

				tempControlSpinner = (Spinner) view.findViewById(R.id.spinner);
				tempControlAdapter = new ArrayAdapter<String>(
						m_context,
						R.layout.spinner_layout,
						tempControlArrayList);
				
				tempControlAdapter
						.setDropDownViewResource(R.layout.spinner_dropdown_item);

				tempControlSpinner.setAdapter(tempControlAdapter);
			}
			
			m_temperatureText3.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
											  KeyEvent event) {
					boolean handled = false;
					// Only the Search and Done keyboard actions send the entered text. Returning
					// false for other actions leaves them to the default handling. The text is
					// sent as typed, so it may be empty.
					if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)) {
						commondefine.JSONPARSER.sendChangeRequestWithString(0, "ttemp",m_currentObjectIds.get(0), v.getText().toString());
					 	
				     	handled = true;
				    }
				    return handled;
				}
			});
			// If "v" is absent, ttemp stays 0. If "v" is present without a "ttemp" object,
			// getJSONObject throws JSONException and setup stops in the catch.
			float ttemp = 0 ;
			if (object.has("v")) {
				if( object.getJSONObject("v").getJSONObject("ttemp").length()==0){
					ttemp = 0;
				} else  {
					// For example, "#" of "21.5" gives 21.5. A value that is not a number throws
					// NumberFormatException, and the up/down buttons are then never wired.
					ttemp = Float.parseFloat(object.getJSONObject("v").getJSONObject("ttemp").getString("#"));
		 		}
			}
			
			// The up and down handlers send this value as it was when the view loaded. Later
			// updates to the target temperature do not change what they send.
			final float finalTtemp = ttemp;
			final ImageView uppos = (ImageView) view
					.findViewById(R.id.id_uppos);
			uppos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					// Up passes "1" and down passes "2" together with the same captured
					// temperature. Any step change is left to the receiving side.
					commondefine.JSONPARSER.sendSetRequest(
								m_currentObjectIds.get(0), "up",
								"1", String.valueOf(finalTtemp));
			 
					uppos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});

			final ImageView downpos = (ImageView) view
					.findViewById(R.id.id_downpos);
			downpos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendSetRequest(
								m_currentObjectIds.get(0),
								"down", "2", String.valueOf(finalTtemp));

					downpos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});

			Message msg = new Message();
			msg.obj = object;
			 
			if (commondefine.debug) Log.d("temp","controlslistactivity before recv..-");
			// This call is made last so that the receiver gets views whose typefaces and listeners
			// are already set.
			TemperatureActivity.recvDescriptionMessage(msg, m_temperatureText1, tempControlSpinner,	m_autoImage,
					m_coolingHeating,m_alarm,
					m_temperatureText3,m_temperatureUnit,m_mainImage,uppos,downpos,type,m_currentmode,m_context, m_currentObjectIds.get(0));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private static void loadViewVentilation(JSONObject object,String type) {

		try {
			if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			View view = vf.getCurrentView();
		 
			TextView title = (TextView) view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);
			 
			TextView m_ventilationText1 = (TextView) view
					.findViewById(R.id.id_currentleven);
			 
			TextView m_ventilationText2 = (TextView) view
					.findViewById(R.id.id_auto);

			TextView m_ventilationText3 = (TextView) view.findViewById(R.id.id_off);
			

			m_ventilationText1.setTypeface(commondefine.tf);
			 

			m_ventilationText2.setTypeface(commondefine.tf);
			m_ventilationText2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 
					// Auto sends level 100 and Off sends level 0, both with "1" as the third
					// argument.
					commondefine.JSONPARSER.sendVentRequest(
								m_currentObjectIds.get(0),
								"setlv", "1", String.valueOf(100));

					m_ventilationText2.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});
			
			m_ventilationText3.setTypeface(commondefine.tf);
			m_ventilationText3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 
					commondefine.JSONPARSER.sendVentRequest(
								m_currentObjectIds.get(0),
								"setlv", "1", String.valueOf(0));

					m_ventilationText3.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});
			
			// Without "v", the current level stays 0. A "cl" entry holding a non-integer such as
			// "2.5" makes parseInt throw, and setup stops there.
			int mCurrentValue = 0; 
			if (object.has("v")) {
				 if( object.getJSONObject("v").getJSONObject("cl").length()==0)
				 { 
					 mCurrentValue = 0;
				 } else {
					 mCurrentValue = Integer.parseInt(object.getJSONObject("v").getJSONObject("cl").getString("#")); 
				 }
			}
			
			
			final ImageView uppos = (ImageView) view
					.findViewById(R.id.id_uppos);
			// Both arrow buttons capture the level at load time. With a "cl" of 3, up sends "4"
			// and down sends "2". With a "cl" of 0, down sends "-1".
			final int finalMCurrentValue = mCurrentValue;
			uppos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendVentRequest(
								m_currentObjectIds.get(0), "setlv",
								"1", String.valueOf(finalMCurrentValue + 1));
					uppos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);
				}
			});

			final ImageView downpos = (ImageView) view
					.findViewById(R.id.id_downpos);
			final int finalMCurrentValue1 = mCurrentValue;
			downpos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendVentRequest(
								m_currentObjectIds.get(0), "setlv",
								"2", String.valueOf(finalMCurrentValue1 - 1));
					downpos.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP);

				}
			});
			
			Message msg = new Message();
			msg.obj = object;
			
			// The receiver is handed the Auto and Off views whose click listeners were set above.
			VentilationActivity.recvDescriptionMessage(msg, m_ventilationText1, m_ventilationText2,m_ventilationText3
					,uppos,downpos);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private static void loadViewSimpleTVRemote(JSONObject object,String type) {
		try {
		 	if (object.has("i")) {
				landscape_currentOJId = object.getString("i");
			}
			// The flipper must already show the TV remote layout before this runs.
			View view = vf.getCurrentView();
 
 			TextView title = (TextView) view.findViewById(R.id.id_title);
			title.setTypeface(commondefine.tf);
			title.setText(m_currentTitle);
			 
			ImageView volumeup = (ImageView) view.findViewById(R.id.id_volumup);
			volumeup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					// Volume, digits and channel entry pass 0 as the first argument. Arrows, exit,
					// menu, power and channel up/down pass 1. Keep that split when adding keys.
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"volup",
								m_currentObjectIds.get(0), "1");

				}
			});

			ImageView volumedown = (ImageView) view.findViewById(R.id.id_volumdown);
			volumedown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"voldn",
								m_currentObjectIds.get(0), "1");

				}
			});
			
			ImageView arrowup = (ImageView) view.findViewById(R.id.id_arrowup);
			arrowup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"up",
								m_currentObjectIds.get(0), "0");

				}
			});

			ImageView arrowdown = (ImageView) view.findViewById(R.id.id_arrowdown);
			arrowdown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"down",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView arrowleft = (ImageView) view.findViewById(R.id.id_arrowleft);
			arrowleft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"left",
								m_currentObjectIds.get(0), "0");

				}
			});

			ImageView arrowright = (ImageView) view.findViewById(R.id.id_arrowright);
			arrowright.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"right",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView exit = (ImageView) view.findViewById(R.id.id_exit);
			exit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"exit",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView menu = (ImageView) view.findViewById(R.id.id_menu);
			menu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"menu",
								m_currentObjectIds.get(0), "0");
				}
			});
			
			ImageView power = (ImageView) view.findViewById(R.id.id_power);
			power.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"power",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView chup = (ImageView) view.findViewById(R.id.id_chup);
			chup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"chup",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView chdown = (ImageView) view.findViewById(R.id.id_chdown);
			chdown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								1,
								"chdn",
								m_currentObjectIds.get(0), "0");

				}
			});

			// Each digit key sends its own digit as the value string, "0" through "9".
			ImageView num0 = (ImageView) view.findViewById(R.id.id_num0);
			num0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "0");

				}
			});
			
			ImageView num1 = (ImageView) view.findViewById(R.id.id_num1);
			num1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "1");

				}
			});
			
			
			ImageView num2 = (ImageView) view.findViewById(R.id.id_num2);
			num2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "2");

				}
			});
			
			ImageView num3 = (ImageView) view.findViewById(R.id.id_num3);
			num3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "3");

				}
			});
			
			ImageView num4 = (ImageView) view.findViewById(R.id.id_num4);
			num4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "4");

				}
			});
			
			ImageView num5 = (ImageView) view.findViewById(R.id.id_num5);
			num5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "5");

				}
			});

			ImageView num6 = (ImageView) view.findViewById(R.id.id_num6);
			num6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "6");

				}
			});
			
			ImageView num7 = (ImageView) view.findViewById(R.id.id_num7);
			num7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "7");

				}
			});
			
			ImageView num8 = (ImageView) view.findViewById(R.id.id_num8);
			num8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "8");

				}
			});
			
			ImageView num9 = (ImageView) view.findViewById(R.id.id_num9);
			num9.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					commondefine.JSONPARSER.sendChangeRequestWithString(
								0,
								"num",
								m_currentObjectIds.get(0), "9");

				}
			});
			// This cast needs the stored context to be an Activity. Otherwise a ClassCastException
			// ends setup here, and only the channel-set button is left unwired.
			final Activity activity = (Activity)m_context;
			ImageView chset = (ImageView) view.findViewById(R.id.id_chset);
			chset.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			 
					LayoutInflater li = LayoutInflater.from(v.getContext());
					View promptsView = li.inflate(R.layout.channelsettinglayout, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());

					// A custom title view is used so the dialog title can take the shared typeface
					// and centered layout.
					TextView titleView = new TextView(m_context);
					titleView.setText(activity.getResources().getString(R.string.channel));
					titleView.setPadding(10, 10, 10, 10);

					titleView.setGravity(Gravity.CENTER);
					titleView.setTextSize(23);
					titleView.setTypeface(commondefine.tf);
					alertDialogBuilder.setCustomTitle(titleView);
					alertDialogBuilder.setMessage(activity.getResources().getString(R.string.enterchannelnumber));
					alertDialogBuilder.setView(promptsView);
					final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
					// The number-with-decimal input type lets the user type a "." as well as
					// digits. The text is sent unchanged.
					userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

					// With cancel disabled, the dialog closes only through Send or Cancel, not by
					// back press or outside touch.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.Send),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									// send the entered channel number
									String channel = userInput.getText().toString();
									// An empty field sends nothing, and the dialog still closes.
									if (!channel.isEmpty()) {
										commondefine.JSONPARSER.sendChangeRequestWithString(
													0,
													"ch",
													m_currentObjectIds.get(0), channel);
									}
								}
							});

					alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				 }
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
