package com.altadex.imsdroid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialerUtils {
	/**
	 * Labels a dialer key: its first text view shows the number, the second the letters. The tag
	 * is the key's code, 0-9, 10 for * and 11 for #, which the click listener reads back.
	 */
	public static void setDialerTextButton(View key, String num, String letters, int tag, View.OnClickListener listener) {
		if (key == null) {
			return;
		}
		label(key, new String[]{num, letters}, 0);
		key.setTag(tag);
		key.setOnClickListener(listener);
	}

	/** sets texts[index..] on the text views in and under view, in layout order */
	private static int label(View view, String[] texts, int index) {
		if (view instanceof TextView && index < texts.length) {
			((TextView) view).setText(texts[index]);
			return index + 1;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				index = label(group.getChildAt(i), texts, index);
			}
		}
		return index;
	}
}
