package com.jalrirex.common;

import android.content.Context;
import android.widget.Button;

/**
 * The "home" button of a screen's title bar.
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}
}
