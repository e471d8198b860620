package com.altadex.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel picker: shows a list of items of which one, the current item, is selected.
 */
public class WheelView extends View {
	private int currentItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** position of the selected item */
	public int getCurrentItem() {
		return currentItem;
	}
}
