/*
 * download blocks the thread that calls it, streaming the reply into the file in 4 KB chunks and
 * posting a progress message after each chunk. The static cancelled flag is the only link between
 * the download thread and the listener handler: the handler sets it and the read loop checks it.
 */
package com.jalrirex.common;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version of the app to update/jalrirex_update.apk on the external storage (the
 * /sdcard/update/jalrirex_update.apk the screens install), telling the screen's handler 4 (progress in "size"),
 * 5 (done) or -1 ("error"). Message 0 to getListenerHandler() stops a download under way.
 */
public class DownLoadApk {
	/**
	 * Volatile because the listener handler sets it on the main thread while the download thread
	 * reads it.
	 */
	private static volatile boolean cancelled;
	private static Handler listenerHandler;

	/**
	 * Created once on the main looper; synchronized so concurrent first calls share one handler.
	 */
	public static synchronized Handler getListenerHandler() {
		if (listenerHandler == null) {
			listenerHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						cancelled = true;
				}
			};
		}
		return listenerHandler;
	}

	public static void download(String url, Handler handler) {
		// Reset at each start so that an earlier stop does not end this download.
		cancelled = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			// Is -1 when the server sends no length, and progress then stays at 0.
			int total = conn.getContentLength();
			File file = new File(Environment.getExternalStorageDirectory(), "update/jalrirex_update.apk");
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int done = 0;
			try {
				// Checked before each read; a stopped download keeps its partial file and sends
				// neither 5 nor -1.
				for (int n; !cancelled && (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					Message progress = handler.obtainMessage(4);
					Bundle data = new Bundle();
					// Computed in long so done*100 cannot overflow: 1500000 bytes done of 3000000
					// gives 50.
					data.putInt("size", total > 0 ? (int) (done * 100L / total) : 0);
					progress.setData(data);
					handler.sendMessage(progress);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			if (!cancelled)
				handler.sendEmptyMessage(5);
		} catch (Exception e) {
			Message error = handler.obtainMessage(-1);
			Bundle data = new Bundle();
			data.putString("error", "下载失败: " + e.getMessage());
			error.setData(data);
			handler.sendMessage(error);
		}
	}
}
