package com.jalrirex.wheel.widget;

import android.content.Context;
import android.view.View;

public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
