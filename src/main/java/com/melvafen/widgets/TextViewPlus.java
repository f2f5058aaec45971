/*
 * Adds nothing to TextView, keeping only the constructor that layout inflation calls.
 */
package com.melvafen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the chat rows.
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
