package com.jalrirex.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * Runs the download of the new version on its own thread, reporting to the screen's handler.
 */
public class ThreadForRunnable implements Runnable {
	private Context context;
	private ProgressDialog progressDialog;
	private Handler handler;
	private String url;

	public ThreadForRunnable(Context context, ProgressDialog progressDialog, Handler handler, String url) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.handler = handler;
		this.url = url;
	}

	@Override
	public void run() {
		DownLoadApk.download(url, handler);
	}
}
