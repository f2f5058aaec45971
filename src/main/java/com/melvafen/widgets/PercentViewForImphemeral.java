package com.melvafen.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PercentView of a chat-room row: the share of the room's 24 hours already gone.
 */
public class PercentViewForImphemeral extends PercentView {

	public PercentViewForImphemeral(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPercentColor(int color) {
		setColort(color);
	}
}
