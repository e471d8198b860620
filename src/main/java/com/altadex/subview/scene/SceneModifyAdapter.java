/*
 * Draws each SceneModifyData as a list row whose children are built in code on every call: a kind
 * icon, the name, and an accessory image on the right. Indentation of the icon and text, and for
 * expandable rows the opacity of the background, follow the row's level. The adapter keeps the
 * same list the activity refills, so it shows whatever that list holds when notifyDataSetChanged
 * is called.
 */
package com.altadex.subview.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.foxapp.R;
import com.altadex.common.ControlsList;
import com.altadex.common.SceneModifyData;
import com.altadex.common.commondefine;

import java.util.ArrayList;

import org.json.JSONException;

public class SceneModifyAdapter extends ArrayAdapter<SceneModifyData> {

	private int m_recource_id;
	private LayoutInflater m_inflager = null;
	private ArrayList<SceneModifyData> m_data_list = null;

	
	/**
	 * Keeps a reference to the caller's list, so the caller's clear-and-refill changes are what
	 * getView reads.
	 */
	public SceneModifyAdapter(Context context, int textViewResourceId, ArrayList<SceneModifyData> items) {
		super(context, textViewResourceId, items);
		m_data_list = items;
		m_recource_id = textViewResourceId;
		m_inflager = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as is; setCell clears its old children, so nothing from the
		// previous row remains.
		if(view == null)
			view = m_inflager.inflate(m_recource_id, null);
		
		SceneModifyData data = m_data_list.get(position);
		
		if(data != null) {
			setCell(view, data, position);
		}
		return view;
	}
	
	private void setCell(View view, SceneModifyData data, int pos) {
		ViewGroup relativeLayout = (ViewGroup) view.findViewById(R.id.id_scene_relativelayout);
		// Every child view is rebuilt here on each bind.
		relativeLayout.removeAllViews();
		
		Drawable state_normal;
		Drawable state_press;
		
		if(data.isExpandable) {
			Drawable tBG = view.getResources().getDrawable(R.drawable.cell600_120_2);
			state_normal = tBG;
			state_press = view.getResources().getDrawable(R.drawable.cell600_120_3);
			// Deeper expandable rows fade: alpha is 1 - level / 5, so level 2 gives 0.6, which is
			// opacity 153 of 255; level 4 gives 0.2, and any level above 4 is held at 0.1, which
			// keeps level 5 from reaching 0.
			float alpha = 1.0f;
			if(data.level > 4) alpha = 0.1f;
			else	alpha = 1.0f - data.level / 5.0f;
			int opacity = (int) (alpha * 255);
			Bitmap result = ControlsList.adjustOpacity(((BitmapDrawable)tBG).getBitmap(), opacity);
			
			state_normal = new BitmapDrawable(result);
		}
		else {
			state_normal = view.getResources().getDrawable(R.drawable.cell600_120_1);
			state_press = view.getResources().getDrawable(R.drawable.cell600_120_2);
		}
		
		// Pressed uses state_press; unpressed rows use state_normal whether checked or not.
		StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, state_press);
        drawable.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_checked }, state_normal);
        drawable.addState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_checked }, state_normal);
        
        if (Build.VERSION.SDK_INT >= 16)
			view.setBackgroundDrawable(drawable);
		else
			view.setBackgroundDrawable(drawable);
		
		
		/* this is left type image */
		ImageView imageview = new ImageView(view.getContext());
		FrameLayout.LayoutParams iconlayoutparams = new FrameLayout.LayoutParams(70, 70);
		iconlayoutparams.gravity = Gravity.CENTER_VERTICAL;
		// Each level shifts the 70-pixel icon 30 pixels to the right.
		iconlayoutparams.setMargins((int)data.level * 30, 10, iconlayoutparams.rightMargin, 10);
		imageview.setLayoutParams(iconlayoutparams);
		try {
			int iconImgID = ControlsList.objImgList().getInt(data.type);
			// A lookup that returns 0 falls back to the generic icon; if the lookup throws
			// JSONException, the icon is not added and the row shows only its text and accessory
			// image.
			if(iconImgID == 0) iconImgID = R.drawable.other;
			
			imageview.setBackgroundResource(iconImgID);
			relativeLayout.addView(imageview);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		/* this is objectname */
		TextView object_content = new TextView(view.getContext());
		object_content.setText(data.name);
		object_content.setTextColor(Color.WHITE);
		object_content.setTextSize(19);
		object_content.setTypeface(commondefine.tf);
		FrameLayout.LayoutParams objcontentlayoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		objcontentlayoutparams.gravity = Gravity.CENTER_VERTICAL;
		// The 80 extra pixels leave room for the 70-pixel icon plus a 10-pixel gap at the same
		// indentation.
		objcontentlayoutparams.setMargins(data.level * 30 + 80, 10, objcontentlayoutparams.rightMargin, 10);
		object_content.setLayoutParams(objcontentlayoutparams);
		relativeLayout.addView(object_content);
		
		/* this is right type image */
		ImageView rightType = new ImageView(view.getContext());
		FrameLayout.LayoutParams rightImgLayoutParams = new FrameLayout.LayoutParams(60, 60);
		rightImgLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		rightType.setLayoutParams(rightImgLayoutParams);
		// An accessoryImage of 0, as with unticked or plain rows, leaves this image with no
		// background.
		rightType.setBackgroundResource(data.accessoryImage);
		relativeLayout.addView(rightType);
	}
}
