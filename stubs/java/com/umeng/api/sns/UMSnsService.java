// Stand-in for Umeng share (com.umeng.api.sns.UMSnsService): hands the text on to Android's share chooser.
package com.umeng.api.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UMSnsService {
	// The callback (the app passes null) is not used.
	public static void shareToSina(Context context, String text, Object listener) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, null);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
