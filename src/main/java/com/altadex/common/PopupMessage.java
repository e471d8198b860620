package com.altadex.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.foxapp.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows popup messages one at a time. Requests that arrive while one is on screen wait in a queue
 * until it is dismissed.
 */
public class PopupMessage
{
	/**
	 * m_showQueue and m_dataQueue are parallel lists, so index i of each belongs to the same
	 * message. Always add to and remove from both together.
	 */
	private ArrayList<PopupWindow> m_showQueue = null;
	private ArrayList<MessagesData> m_dataQueue = null;
	/**
	 * True while a popup from this instance is on screen. New requests only queue while it is set.
	 */
	private boolean m_bVisible = false;
	
	
	public PopupMessage()
	{
		m_showQueue = new ArrayList<PopupWindow>();
		m_dataQueue = new ArrayList<MessagesData>();
	}
	
	/**
	 * Gives the top offset in pixels that places the popup below the status bar. Returns 0 when
	 * the platform dimension is not found.
	 */
	private int getStatusBarHeight(Activity activity) 
	{ 
	      int result = 0;
	      int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) 
	      {
	          result = activity.getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}

	public void showPopupMessage(final Activity activity, final MessagesData data)
	{
		if (activity != null)
		{
			// Inflate the layout for the popup window
			final View popupView = activity.getLayoutInflater().inflate(R.layout.popup_window, null);

			// Creating the PopupWindow
			final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// Set the background image
			ImageView image = (ImageView)popupView.findViewById(R.id.id_mainview);
			image.setBackgroundResource(data.accessoryType);
			
			// Set the title
			TextView tv = (TextView)popupView.findViewById(R.id.id_title);
			tv.setText(data.name);
			
			// Set the date
			TextView tv1 = (TextView)popupView.findViewById(R.id.id_date);
			tv1.setText(data.date);

			// Connect the button for closing
			Button btn = (Button)popupView.findViewById(R.id.id_button);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Acknowledge the message
					commondefine.JSONPARSER.sendChangeRequestWithString(0, "ackmsg", commondefine.JSONPARSER.getVisuID(), data.Id);
					hidePopupMessage(activity, popupWindow);
				}
			});
			
			// The close button only appears for messages that need acknowledgement. Other messages
			// close on a tap elsewhere in the layout or when the timer fires.
			if (data.bNeedack)
				btn.setVisibility(View.VISIBLE);
			else
				btn.setVisibility(View.GONE);
			
			// Close the popup when the rest of the layout is tapped
			LinearLayout layout = (LinearLayout)popupView.findViewById(R.id.id_other);
			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					hidePopupMessage(activity, popupWindow);
				}
			});		
			
			// Set the animation style for the popup window
			popupWindow.setAnimationStyle(R.style.popup2);
			
			// Add the popup to the queue
			m_showQueue.add(popupWindow);
			m_dataQueue.add(data);
			
			// Check if we're already displaying a popup
			if (!m_bVisible)
			{
				showMessage(activity);
			}
		}
	}
	
	private void showMessage(final Activity activity)
	{
		// Check if there's any message queued for viewing
		if (m_showQueue.size() > 0)
		{
			// Set before showing, so a request arriving in the meantime queues instead of opening
			// a second popup.
			m_bVisible = true;

			final PopupWindow popup = m_showQueue.remove(0);
			final MessagesData data = m_dataQueue.remove(0);
			
			// Show the popupwindow on the screen
			popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, getStatusBarHeight(activity));

			// Schedule a timer for closing it after the message's duration
			TimerTask task = new TimerTask()
			{
				@Override
				public void run()
				{
					// TimerTask runs on the Timer's own thread, so the dismissal is posted to the
					// activity's UI thread.
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							hidePopupMessage(activity, popup);
						}
					});
				}
			};
			
			final Timer time = new Timer();
			popup.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					time.cancel();
				}
			});
			// duration is taken as seconds; for example, 3 schedules the close after 3000 ms.
			time.schedule(task, (int)(data.duration * 1000));
		}						
	}
	
	/**
	 * Reached from the button, the layout tap and the timer. Only the first call for a showing
	 * window dismisses it; later calls find it not showing and leave m_bVisible as it is.
	 */
	private void hidePopupMessage(final Activity activity, PopupWindow window)
	{
		// Check if its not null and currently showing
		if (window != null && window.isShowing())
		{
			m_bVisible = false;
			window.dismiss();
		}
		
		// With nothing visible, the next queued message is shown, so each dismissal chains through
		// the queue.
		if (!m_bVisible)
			showMessage(activity);
	}
}
