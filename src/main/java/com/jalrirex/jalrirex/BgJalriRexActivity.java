package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalrirex.service.ClientDownMenuService;
import com.jalrirex.spp.SppaConstant;

import java.io.File;

/**
 * Base of the splash, home and settings screens: network checks for every screen, the upgrade
 * record, installing a downloaded version and the app's notification.
 */
public class BgJalriRexActivity extends Activity {
	private static BgJalriRexActivity instance;
	private static Context appContext;
	protected static final ClientDownMenuService clientdown_mservice = ClientDownMenuService.getInstance();
	protected boolean isUpgrading = false;
	protected NotificationManager nm;
	protected int notification_id = 19172439;

	/** The latest of these screens; other screens ask it about the network. */
	public static BgJalriRexActivity getInstance() {
		if (instance == null)
			instance = new BgJalriRexActivity();
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		appContext = getApplicationContext();
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Once the home or settings screen is set up, offers a newer version. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		offerUpgrade();
	}

	/**
	 * Offers the version of the record the splash fetched if it is newer than this one, and then
	 * answers true; continuing sends 3 (download) to the screen's handler.
	 */
	protected boolean offerUpgrade() {
		final Handler handler = this instanceof IndexActivity ? IndexActivity.mProgressHandler
				: this instanceof SettingActivity ? SettingActivity.mProgressHandler : null;
		if (handler == null || !clientdown_mservice.isSuccessed()
				|| !isNewer(clientdown_mservice.getUpgradeVersion(), SppaConstant.APP_VERSION))
			return false;
		isUpgrading = true;
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.upgradedialog);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.clienttips)).setText(clientdown_mservice.getIntroductionUpgrade());
		dialog.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				handler.sendEmptyMessage(3);
			}
		});
		dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				isUpgrading = false;
			}
		});
		dialog.show();
		return true;
	}

	/** True when the dotted version a is after b (1.2 after 1.1.1); a version that is not numbers is not. */
	private static boolean isNewer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		try {
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
				if (d != 0)
					return d > 0;
			}
		} catch (NumberFormatException e) {
		}
		return false;
	}

	private static NetworkInfo activeNetwork() {
		if (appContext == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/** True when the device is on Wi-Fi, so its location can be used. */
	public static boolean checkWifi() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when any network is connected. */
	public static boolean checkNetwork() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public boolean isNetworkAvailable() {
		return checkNetwork();
	}

	/** Hands a downloaded version to the package installer. */
	protected void SetupFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	protected void clearRecentSearchHistory() {
		new SearchRecentSuggestions(this, SearchSuggestionSampleProvider.AUTHORITY,
				SearchSuggestionSampleProvider.MODE).clearHistory();
	}
}
