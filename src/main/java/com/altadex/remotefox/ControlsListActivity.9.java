package com.altadex.remotefox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.altadex.common.JSonParser;
import com.altadex.common.commondefine;
import com.altadex.subview.camera.CameraActivity;
import com.altadex.subview.camera.RtspMediaStream;
import com.altadex.subview.camera.RtspPlayer;
import com.altadex.subview.camera.RtspPlayerListener;
import com.altadex.subview.coolingheating.AirCondition;
import com.altadex.subview.irrigation.IrrigationActivity;
import com.altadex.subview.irrigation.IrrigationGroupActivity;
import com.altadex.subview.scene.SceneActivity;
import com.altadex.subview.webpage.WebPageActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the ViewFlipper's current page with the view for one control type. All state lives in
 * static fields, so it is shared by every instance and survives recreation of the activity. Each
 * loadView* method works on vf's current child, so the matching layout must already be showing
 * when it is called. Any exception is printed and leaves the view partly filled.
 */
public class ControlsListActivity extends Activity implements
														   View.OnClickListener,
														   AdapterView.OnItemClickListener
{
	private static ControlsListActivity cla;
	private static int mCurrentPosition;
	private static ViewFlipper vf;

	private static JSONArray m_dataSourceSceneManager = null;
	private static JSONObject m_currentObject = null;
	private static Context m_context = null;
	private static boolean doubleback = false;
	private static ArrayList<String> m_currentObjectIds = new ArrayList<>();

	private static String landscape_currentOJId = "";
	private static String m_currentTitle = "";
	
	private static ImageView m_cameraview = null;
	private static SurfaceView m_rtspview;
	
	private static HashMap<Integer,SurfaceView> m_rtspCameraViewArray = new HashMap<>();

	private static int videoWidth = 0;
    private static int videoHeight = 0;
    private static ProgressBar cameraProgressBar = null;
    
    private static boolean calledChartsAlready = false;
    
       
	private static void loadViewAircondition(JSONObject dataObject, String descripId) {
		try {
			// The id is replaced only if "i" is present; otherwise the previous object's id stays.
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
			
			View view = vf.getCurrentView();
			
	        TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
						
			ImageView m_mainImage = (ImageView) view.findViewById(R.id.id_image_mainview);
			ImageView m_switchImage = (ImageView) view.findViewById(R.id.id_image_switch1);		
			m_switchImage.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The id is read when the switch is tapped, not when the view loads, so it
					// follows later changes to m_currentObjectIds. An empty list throws at that
					// point.
					commondefine.JSONPARSER.sendPowerRequest((String) m_currentObjectIds.get(0));
				}
			});
			
			Message msg = new Message();
			msg.obj = dataObject;
			AirCondition.recvDescriptionMessage(msg, m_mainImage, m_switchImage, descripId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
	
	@SuppressLint("SetJavaScriptEnabled") 
	private static void loadViewWebPage(JSONObject dataObject, String descripId) {
		try {
			if (commondefine.debug) Log.d("CLAct", "loadViewWebPage called");
			if (dataObject.has("i")) {
				landscape_currentOJId = dataObject.getString("i");
			}
			
			View view = vf.getCurrentView();
			
	        TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
				
			WebView m_webview = (WebView) view.findViewById(R.id.id_webpage);
		    // A plain WebViewClient keeps link navigation inside this WebView instead of handing
		    // it to an external browser.
		    m_webview.setWebViewClient(new WebViewClient());
		    m_webview.getSettings().setJavaScriptEnabled(true);

			Message msg = new Message();
			msg.obj = dataObject;
			
			WebPageActivity.recvDescriptionMessage(msg, m_webview);
			
			// The static flag makes the deep-structure refetch happen once rather than on every
			// web page load, and it outlives this activity instance. doubleback is cleared along
			// with it.
			if (!calledChartsAlready) {
				calledChartsAlready = true;
				if (commondefine.debug) Log.d("CLAct", "doing hack for charts");
				// fetch the deep structure of the current object once more
				m_currentObject = JSonParser.getDeepStructure(m_currentObject, false);
				doubleback = false;
			} // only do this once
						
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
	
	private static void loadViewCamera(JSONObject dataObject, String descripId) {
		try {
			if (commondefine.debug) Log.v("landscape","beginning of loadViewCamera");
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
			
					
			 m_rtspCameraViewArray.clear();
			 Thread.sleep(500);						
			View view = vf.getCurrentView();
		    
		    TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
		 
			// This local shadows the static m_cameraview, which this method leaves untouched.
			ImageView m_cameraview = (ImageView) view.findViewById(R.id.id_cameraview);
			m_rtspview = (SurfaceView) view.findViewById(R.id.svPlayer);
			cameraProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
			
			cameraProgressBar.setVisibility(View.GONE);
			
			m_rtspview.setVisibility(View.GONE);
			m_cameraview.setVisibility(View.GONE);
					
			// Handler() binds to the calling thread's Looper and throws without one, so this must
			// run on a thread that has a Looper, such as the UI thread.
			Handler item = new Handler();
			
			Message msg = new Message();
			msg.obj = dataObject;
			
			final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
			ViewTreeObserver vto = frameLayout.getViewTreeObserver(); 
			// Width and height are only known after layout, so they are read in the first global
			// layout pass. The listener removes itself so later passes don't overwrite them.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			    
				@Override 
			    public void onGlobalLayout() { 
			    	layoutWidth_camera = frameLayout.getWidth();
					layoutHeight_camera = frameLayout.getHeight(); 
			    
			    frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
			    if (commondefine.debug) Log.d("rtsp","framelayout heightzz: " + layoutHeight_camera);
			    if (commondefine.debug) Log.d("rtsp","framelayout widthtzz: " + layoutWidth_camera);
			} 
			});
			
			RtspPlayer player1 = new RtspPlayer();
	    	RtspMediaStream rtspStream1 = new RtspMediaStream();
	    	player1.setListener(new RtspPlayerListener());
	    	m_rtspview.getHolder().addCallback(rtspStream1);
	    	
	    	if (commondefine.debug) Log.v("landscape","before camera recv desc....");
	    	
			CameraActivity.recvDescriptionMessage(msg, m_cameraview, m_rtspview, item, player1, rtspStream1, cameraProgressBar);
		  
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
	
	private static void loadViewVisuText(JSONObject dataObject, String descripId) {
		try {
			
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");			
			
			View view = vf.getCurrentView();
						
			TextView titled = (TextView)view.findViewById(R.id.id_textedittitle);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
			
	        final EditText contents = (EditText)view.findViewById(R.id.id_textcontent);
	        contents.setTypeface(commondefine.tf);

	        String currentContent = "";
	        // A missing "v" or an empty "ct" object leaves the field empty. If "v" exists without
	        // "ct", the lookup throws and the catch skips the rest of the setup.
	        if (dataObject.has("v")) {
				if (dataObject.getJSONObject("v").getJSONObject("ct").length() > 0) {
					 currentContent = dataObject.getJSONObject("v").getJSONObject("ct").getString("#");
				}
			}
	       
	        contents.setText(currentContent);
	        final Button doneBtn = (Button) view.findViewById(R.id.id_done);
	        
	        // Only the "fox.visu.txtedit" descriptor is editable. Any other descriptor shows the
	        // text read-only, with the done button hidden.
	        if (descripId.equals("fox.visu.txtedit")){
	        	contents.setEnabled(true);
	        	doneBtn.setEnabled(true);	        	
	        }
	        else{
	        	contents.setEnabled(false);
	        	doneBtn.setVisibility(View.GONE);
	        	doneBtn.setEnabled(false);
	        }
	       
			doneBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String editString = contents.getText().toString();
					if (commondefine.debug) Log.v("CLAct","editString: " + editString);
					// Only spaces and commas are percent-encoded here, and every other character
					// is sent as typed. The scene name, by contrast, goes through URLEncoder.
					editString = editString.replace(" ", "%20");
					editString = editString.replace(",", "%2C");
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "ct", m_currentObjectIds.get(0), String.valueOf(editString));
				}
			});
			
			doneBtn.setTypeface(commondefine.tf);
						
				
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
	
		
	private static void loadViewSceneManager(JSONObject dataObject, String descripId) {
		try {
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
			
			final View view = vf.getCurrentView();
			TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
						
			// m_context must be an Activity. Otherwise the cast throws, and the add button gets no
			// listener.
			final Activity activity = (Activity)m_context;	        
			ImageView image = (ImageView)view.findViewById(R.id.id_image_add); 
			image.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {

					View promptsView = LayoutInflater.from(view.getContext()).inflate(R.layout.channelsettinglayout,
							null);						
				
					// create alert dialog
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							 view.getContext());
					
					TextView title = new TextView(m_context);					
					title.setTypeface(commondefine.tf);
					title.setText(activity.getResources().getString(R.string.addscene));
					title.setPadding(10, 10, 10, 10);
					title.setGravity(Gravity.CENTER);
					title.setTextSize(23);
					
					alertDialog.setCustomTitle(title);
					alertDialog.setMessage(activity.getResources().getString(R.string.enterscenename));
					alertDialog.setView(promptsView);

					final EditText userInput = (EditText) promptsView
							.findViewById(R.id.editTextDialogUserInput);
					
					userInput.setInputType(InputType.TYPE_CLASS_TEXT);
					
					// Cancel only dismisses the dialog.
					alertDialog
							.setNeutralButton(activity.getResources().getString(R.string.cancel), null);
					
					alertDialog
						.setPositiveButton(activity.getResources().getString(R.string.save),
					  	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								// Empty names are dropped without feedback. URLEncoder turns
								// spaces into "+". UTF-8 is always supported by Java, so the catch
								// is not reached in practice.
								if (!userInput.getText().toString().isEmpty())
								commondefine.JSONPARSER.sendChangeRequestWithString(0, "newscene", m_currentObjectIds.get(0),
								URLEncoder.encode(userInput.getText().toString(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}							
							
						}
					  });
				 
					// show it
					alertDialog.show();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
	
	/**
	 * Applies a scene update. The full list is replaced only when the array holds scene objects.
	 * Change entries then patch it by "resp.id" according to "resp.#": 1 appends the entry, 2
	 * removes the entry with the same id, 3 replaces it in place, and 0 or missing does nothing.
	 */
	private static void analysisRecievedDataSceneManager(JSONArray array) throws JSONException
	{									
		JSONArray tmpAry1 = getSceneObjectsScene(array);
		if (tmpAry1.length() > 0){		
			m_dataSourceSceneManager = getUnRepeatedAryScene(tmpAry1); 				
		}
			
		JSONArray tmpAry2 = getChangedSceneObjectsScene(array);
		
		if (tmpAry2.length() > 0){
			JSonParser.performGetDescription();
			
			JSONObject dic1, dic2, obj;
			int i, j;
			String id1, id2;
			int kind;
			try {
				for(i=0; i<tmpAry2.length();i++)
				{
					dic1 = (JSONObject)tmpAry2.getJSONObject(i);
					
					id1 = null;
					if(dic1.has("resp")){
						obj= dic1.getJSONObject("resp");
						if(obj.has("id"))							
							id1 = obj.getString("id");
					}
					kind = 0;
					if(dic1.has("resp"))
					{
						obj = dic1.getJSONObject("resp");
						if(obj.has("#"))							
							kind = obj.getInt("#");
					}					
					
					// A new scene is appended without checking for an existing id.
					if(kind == 1)
					{						
						m_dataSourceSceneManager.put(dic1);
						continue;
						
					}					
					
					for(j=0; j<m_dataSourceSceneManager.length();j++)
					{
						dic2 = (JSONObject)m_dataSourceSceneManager.getJSONObject(j);
						
						id2 = null;
						if(dic2.has("resp")){
							obj= dic2.getJSONObject("resp");
							if(obj.has("id"))							
								id2 = obj.getString("id");
						}
						
						// Entries without an id cannot be matched, so they are skipped against
						// every element.
						if(id1 == null){
							continue;
						}

						if(id1.equals(id2)){
							switch(kind){
								case 2:
									JSONObject object = m_dataSourceSceneManager.getJSONObject(j);
									m_dataSourceSceneManager = JSonParser.RemoveJSONArray(m_dataSourceSceneManager, object); 
									break;
							
								case 3:
									m_dataSourceSceneManager.put(j, dic1);
									break;																		
							}
							
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// The list is refreshed even when the array carried neither scene objects nor changes.
		refreshLisView();
	}
	
			
	private static void loadViewScene(JSONObject dataObject, String descripId) {
		try {
			if (dataObject.has("i")) {
				landscape_currentOJId = dataObject.getString("i");
			}
			
			final Activity activity = (Activity)m_context;	        
			View view = vf.getCurrentView();
			
	        TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
		     
			TextView m_statusText = (TextView) view.findViewById(R.id.id_status);
			m_statusText.setTypeface(commondefine.tf);
			
			final ImageView m_call = (ImageView) view.findViewById(R.id.id_call);
			m_call.setOnClickListener( new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "call", m_currentObjectIds.get(0), "0");
                    // grey out the button, then send a delayed message to the handler
					m_call.getBackground().setColorFilter(0xFF888888, android.graphics.PorterDuff.Mode.SRC_ATOP);
					// The press is shown by greying the button. Message 25 carries the button to
					// m_Handler 200 ms later.
					Message msg = m_Handler.obtainMessage();
	                msg.what = 25;
	                msg.obj = m_call;
	            	m_Handler.sendMessageDelayed(msg, 200);	
				}
			});
			
			final ImageView m_store = (ImageView) view.findViewById(R.id.id_store);
			m_store.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
					builder.setMessage(activity.getResources().getString(R.string.areyousure));
					// The labels are swapped against the button slots. The positive slot reads
					// "no" and only dismisses; the neutral slot reads "yes" and sends the store
					// request.
					builder.setPositiveButton(activity.getResources().getString(R.string.no), null);
					builder.setNeutralButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							commondefine.JSONPARSER.sendChangeRequestWithString(1, "store", m_currentObjectIds.get(0), "0");
						}
					});
					builder.show();
					// The button is greyed as soon as the dialog opens, before the user confirms
					// or cancels.
					m_store.getBackground().setColorFilter(0xFF888888, android.graphics.PorterDuff.Mode.SRC_ATOP);
					Message msg = m_Handler.obtainMessage();
	                msg.what = 25;
	                msg.obj = m_store;
	            	m_Handler.sendMessageDelayed(msg, 200);				
					
				}
			});
			
			
			final ImageView m_off = (ImageView)view. findViewById(R.id.id_off);
			m_off.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commondefine.JSONPARSER.sendChangeRequestWithString(1, "off", m_currentObjectIds.get(0), "0");
					m_off.getBackground().setColorFilter(0xFF888888, android.graphics.PorterDuff.Mode.SRC_ATOP);
					Message msg = m_Handler.obtainMessage();
	                msg.what = 25;
	                msg.obj = m_off;
	            	m_Handler.sendMessageDelayed(msg, 200);	
				}
			});
			
			Message msg = new Message();
			msg.obj = dataObject;
			SceneActivity.recvDescriptionMessage(msg, m_statusText, m_call, m_store, m_off);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
	
	private static void loadViewIrrigation(JSONObject dataObject, String descripId) {
		try {
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
		
			
			View view = vf.getCurrentView();
			
			TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
			
			ImageView m_mainImage = (ImageView) view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView) view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView) view.findViewById(R.id.id_image_subview2);
			ImageView m_switchImage = (ImageView) view.findViewById(R.id.id_image_switch1);		
			m_switchImage.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{					
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
				}
			});
			
			Message msg = new Message();
			msg.obj = dataObject;
			IrrigationActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, descripId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
	
	private static void loadViewIrrigationGroup(JSONObject dataObject, String descripId) {
		try {
			if (dataObject.has("i")) landscape_currentOJId = dataObject.getString("i");
		
			
			View view = vf.getCurrentView();
			
			TextView titled = (TextView)view.findViewById(R.id.id_title);
	        titled.setTypeface(commondefine.tf);
	        titled.setText(m_currentTitle);
			
			ImageView m_mainImage = (ImageView) view.findViewById(R.id.id_image_mainview);
			ImageView m_subImage1 = (ImageView) view.findViewById(R.id.id_image_subview1);
			ImageView m_subImage2 = (ImageView) view.findViewById(R.id.id_image_subview2);
			ImageView m_switchImage = (ImageView) view.findViewById(R.id.id_image_switch1);		
			m_switchImage.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{					
					commondefine.JSONPARSER.sendPowerRequest(m_currentObjectIds.get(0));
				}
			});
			
			Message msg = new Message();
			msg.obj = dataObject;
			IrrigationGroupActivity.recvDescriptionMessage(msg, m_mainImage, m_subImage1, m_subImage2, m_switchImage, descripId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
	
	/**
	 * These are filled by the global layout listener in loadViewCamera. They stay 0 until the
	 * frame layout has been laid out once, so sizes computed before that come out as 0.
	 */
	private static int layoutWidth_camera = 0;
	private static int layoutHeight_camera = 0;
	
	public static void setM_rtspview() {
		if (commondefine.debug) Log.d("rtsp","at ControlsListActivity");
		// Only loadViewCamera sets the progress bar. The try keeps an earlier call from aborting
		// the resize.
		try {
			cameraProgressBar.setVisibility(View.GONE);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// set the size of the surfaceview according to the media which gets streamed
        
        FrameLayout.LayoutParams params;
        
        // This branch is taken only when the width strictly exceeds the height, so a square video
        // goes to the branch below.
        if (videoWidth > videoHeight) {
            // calculate scale according to original formor
            if (commondefine.debug) Log.d("rtsp","first calculation");
            // Scale the height to fill the layout width while keeping the video's aspect ratio.
            // Multiplying before dividing keeps precision in integer math. For example, a layout
            // 1080 wide and a 1920x1080 video give 1080*1080/1920 = 607, with 607.5 truncated.
            int newHight = layoutWidth_camera * videoHeight / videoWidth;
            params = new FrameLayout.LayoutParams(
                    layoutWidth_camera, newHight);
            if (commondefine.debug) Log.d("rtsp","we got a new resolution: "+layoutWidth_camera+" X "+newHight);
                   // set orientation in framelayout to center
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        else {
        	// For portrait or square video, scale the width to fill the layout height. For
        	// example, a layout 800 high and a 480x640 video give 800*480/640 = 600.
        	if (commondefine.debug) Log.d("rtsp","second calculation");
             // calculate scale according to original formor
            int newWidth = layoutHeight_camera * videoWidth / videoHeight;
                   params = new FrameLayout.LayoutParams(newWidth,
                           layoutHeight_camera);
                   if (commondefine.debug) Log.d("rtsp","we got a new resolution: "+newWidth+" X "+layoutHeight_camera);
                   // set orientation in framelayout to center
                   params.gravity = Gravity.CENTER_HORIZONTAL;
        }
       	// set the final param value for using it in the runnable
       	final FrameLayout.LayoutParams finalParams = params; 
        // The new params are applied on the UI thread whichever thread calls this method, because
        // Android views may only be changed there.
        cla.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 // When no single surface is set, fall back to the view stored for
				 // mCurrentPosition. loadViewCamera clears that map each time it runs.
				 if (m_rtspview != null)
				 {
					 m_rtspview.setLayoutParams(finalParams);
					 
				 }else if(m_rtspCameraViewArray.size() > 0) 					            {
					 					 (m_rtspCameraViewArray.get(mCurrentPosition)).setLayoutParams(finalParams);
				 }
			}
        });
		
		
	}
	   
}
