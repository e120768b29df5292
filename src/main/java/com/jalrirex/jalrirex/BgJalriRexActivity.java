package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.jalrirex.service.ClientDownMenuService;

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
