/*
 * Home screen of an Android app. It draws a seasonal or default background, shows seven tiles that
 * open other screens, shows a weather summary, tracks the device location and runs an app-update
 * download dialog. onCreate wires up the views, the map SDK, the location listener and the
 * download handler. On a mobile-only connection it may look up the city from the device's public
 * IP and save it to preferences before a weather task reads it. Each location fix is
 * reverse-geocoded, and the address lands in the shared LocationInfo singleton, which MyTask reads
 * to choose the city and fill the weather views. onResume starts location updates and a weather
 * refresh, onPause stops the updates, and onDestroy tears down the application-wide map manager.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.jalrirex.bean.LocationInfo;
import com.jalrirex.common.Common;
import com.jalrirex.common.DownLoadApk;
import com.jalrirex.common.ThreadForRunnable;
import com.jalrirex.common.VeDate;
import com.jalrirex.service.GoogleWeatherApiMenuService;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面
 */
public class IndexActivity extends BgJalriRexActivity {

	/**
	 * Menu item ids, offset from Menu.FIRST so they never collide with the reserved first id;
	 * onOptionsItemSelected switches on these same constants.
	 */
	private static final int UPDATING = Menu.FIRST;

	private static final int FEEDBACK = Menu.FIRST + 1;

	private static final int EXIT = Menu.FIRST + 2;

	/**
	 * Assigned by Button_dingListener each time it is clicked.
	 */
	private Animation myAnimation_Alpha;

	private TextView TextView_Temperature, TextView_Allergy_index,
			TextView_Cold_index, TextView_Clothing_index, TextView_Petal_01,
			TextView_Petal_02, TextView_Petal_03, TextView_Petal_04,
			TextView_Petal_05, TextView_Petal_06, TextView_Petal_07,
			TextView_date;

	private LinearLayout LinearLayout_Petal_01, LinearLayout_Petal_02,
			LinearLayout_Petal_03, LinearLayout_Petal_04,
			LinearLayout_Petal_05, LinearLayout_Petal_06,
			LinearLayout_Petal_07;

	private Map<String, Object> map;

	private List<Map<String, Object>> mData;

	/**
	 * Weather task; a fresh instance is created each time because an AsyncTask can be executed
	 * only once.
	 */
	private MyTask mTask;

	// for mProgressDialog
	private static Context context;

	/**
	 * Static so the download thread (ThreadForRunnable) can post progress messages back; message
	 * codes are decoded in the switch set up in onCreate.
	 */
	public static Handler mProgressHandler = null;

	/**
	 * Static and exposed through getExitHandler so other classes can close this screen by sending
	 * message 0.
	 */
	private static Handler exitHandler = null;

	/**
	 * Horizontal progress dialog reused for every download; handler codes 3, 4, 5 and -1 show,
	 * advance and dismiss it.
	 */
	private ProgressDialog progressDialog_d;

	/**
	 * Singletons shared across screens; onCreate hands each one this activity before they are
	 * used.
	 */
	protected static final LocationInfo locationinfo = LocationInfo
			.getInstance();

	// 实例化UserMenuService接口
	protected static final UserMenuService user_mservice = UserMenuService
			.getInstance();

	protected static final GoogleWeatherApiMenuService GWA_mservice = GoogleWeatherApiMenuService
			.getInstance();

	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity
			.getInstance();

	private SharedPreferences sp;

	/**
	 * Reverse geocoder whose results arrive in MySearchListener.onGetAddrResult.
	 */
	private MKSearch mMKSearch;

	/**
	 * Receives location fixes once onResume registers it with the map manager's location manager;
	 * onPause unregisters it.
	 */
	LocationListener mLocationListener = null;

	/**
	 * Last fix received, kept so Button_dingListener can push it into LocationInfo again on
	 * demand.
	 */
	private Location mlocation;

	/**
	 * Raw GPS values as received, before the offset that updateToGPSLocation applies to the
	 * LocationInfo copy.
	 */
	double latitude_gps;

	double longitude_gps;

	float accuracy_gps;

	String strAddr;

	// 定义包管理器,可以用来获取系统包一些控制操作

	PackageManager pm;

	/**
	 * D-pad position counter moved by onKeyDown; it is kept at or above zero.
	 */
	private int press = 0;

	/**
	 * City text parsed out of the IP lookup response by getposition, trimmed after the first '市'
	 * when present.
	 */
	private String posi_city; // 获取的地理位置

	/**
	 * City used for weather; read from or written to the "weather_city" preference.
	 */
	private String pref_city; // 用户选择的城市

	/**
	 * Province plus city (or a fixed district) string saved as "nearhospital_city".
	 */
	private String posinear_city; // 获取附近医院的数据

	/**
	 * Returned by getData; nothing in this class adds to it.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or those calls return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_act);

		context = this;

		// 设置context类
		locationinfo.setActivity(this);
		user_mservice.setActivity(this);
		GWA_mservice.setActivity(this);

		pm = getPackageManager();

		/* 节日主题截止时间 */
		long haomiao_now = new Date().getTime();
		// Seasonal theme cutoff in milliseconds since the epoch; up to and including this instant
		// the seasonal drawables replace the defaults.
		Long haomiao_target = Timestamp.valueOf("2013-02-25 17:00:00")
				.getTime();

		// 主页面背景设置
		RelativeLayout rLayout = (RelativeLayout) this
				.findViewById(R.id.RelativeLayout_bg);

		Resources res = this.getResources();
		Drawable drawable = res.getDrawable(R.drawable.main_background);
		Drawable drawableLand = res.getDrawable(R.drawable.mainpage_land);
		Drawable drawableTrunk = res.getDrawable(R.drawable.mainpage_trunks);
		Drawable drawableFront = res.getDrawable(R.drawable.jalrirex_doctor);
		Drawable drawablePink = res.getDrawable(R.drawable.i_pink);

		// All five drawables are swapped together so the background, land, trunk, front figure and
		// the fifth tile stay in one theme.
		if (haomiao_now <= haomiao_target) { // 节日主题
			drawable = res.getDrawable(R.drawable.spring_backgroud);
			drawableLand = res.getDrawable(R.drawable.spring_land);
			drawableTrunk = res.getDrawable(R.drawable.spring_trunks);
			drawableFront = res.getDrawable(R.drawable.spring_doctor);
			drawablePink = res.getDrawable(R.drawable.i_pink1);
		}

		rLayout.setBackgroundDrawable(drawable);
		findViewById(R.id.RelativeLayout_Body_bottom).setBackgroundDrawable(
				drawableLand);

		ImageView mImageView = (ImageView) findViewById(R.id.imageMainpage_trunks);
		mImageView.setImageDrawable(drawableTrunk);

		findViewById(R.id.frontJalrirex).setBackgroundDrawable(drawableFront);

		findViewById(R.id.LinearLayout_Petal_05).setBackgroundDrawable(
				drawablePink);

		TextView_Temperature = (TextView) this
				.findViewById(R.id.TextView_Temperature);

		TextView_Allergy_index = (TextView) this
				.findViewById(R.id.TextView_Allergy_index);
		TextView_Cold_index = (TextView) this
				.findViewById(R.id.TextView_Cold_index);
		TextView_Clothing_index = (TextView) this
				.findViewById(R.id.TextView_Clothing_index);
		TextView_date = (TextView) this.findViewById(R.id.TextView_date);

		LinearLayout_Petal_01 = (LinearLayout) this
				.findViewById(R.id.LinearLayout_Petal_01);
		LinearLayout_Petal_01
				.setOnClickListener(new LinearLayout_Petal_01Listener());
		LinearLayout_Petal_01
				.setOnFocusChangeListener(new LinearLayout_Petal_01Focus());

		LinearLayout_Petal_02 = (LinearLayout) this
				.findViewById(R.id.LinearLayout_Petal_02);
		LinearLayout_Petal_02
				.setOnClickListener(new LinearLayout_Petal_02Listener());
		LinearLayout_Petal_02
				.setOnFocusChangeListener(new LinearLayout_Petal_02Focus());

		LinearLayout_Petal_03 = (LinearLayout) this
				.findViewById(R.id.LinearLayout_Petal_03);
		LinearLayout_Petal_03
				.setOnClickListener(new LinearLayout_Petal_03Listener());
		LinearLayout_Petal_03
				.setOnFocusChangeListener(new LinearLayout_Petal_03Focus());

		LinearLayout_Petal_04 = (LinearLayout) this
				.findViewById(R.id.LinearLayout_Petal_04);
		LinearLayout_Petal_04
				.setOnClickListener(new LinearLayout_Petal_04Listener());
		LinearLayout_Petal_04
				.setOnFocusChangeListener(new LinearLayout_Petal_04Focus());

		LinearLayout_Petal_05 = (LinearLayout) this
				.findViewById(R.id.LinearLayout_Petal_05);
		LinearLayout_Petal_05
				.setOnClickListener(new LinearLayout_Petal_05Listener());
		LinearLayout_Petal_05
				.setOnFocusChangeListener(new LinearLayout_Petal_05Focus());

		LinearLayout_Petal_06 = (LinearLayout) this
				.findViewById(R.id.LinearLayout_Petal_06);
		LinearLayout_Petal_06
				.setOnClickListener(new LinearLayout_Petal_06Listener());
		LinearLayout_Petal_06
				.setOnFocusChangeListener(new LinearLayout_Petal_06Focus());

		LinearLayout_Petal_07 = (LinearLayout) this
				.findViewById(R.id.LinearLayout_Petal_07);
		LinearLayout_Petal_07
				.setOnClickListener(new LinearLayout_Petal_07Listener());
		LinearLayout_Petal_07
				.setOnFocusChangeListener(new LinearLayout_Petal_07Focus());

		TextView_Petal_01 = (TextView) this
				.findViewById(R.id.TextView_Petal_01);
		TextView_Petal_02 = (TextView) this
				.findViewById(R.id.TextView_Petal_02);
		TextView_Petal_03 = (TextView) this
				.findViewById(R.id.TextView_Petal_03);
		TextView_Petal_04 = (TextView) this
				.findViewById(R.id.TextView_Petal_04);
		TextView_Petal_05 = (TextView) this
				.findViewById(R.id.TextView_Petal_05);
		TextView_Petal_06 = (TextView) this
				.findViewById(R.id.TextView_Petal_06);
		TextView_Petal_07 = (TextView) this
				.findViewById(R.id.TextView_Petal_07);

		/** 初始化百度地图 */
		BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
		// The map manager lives on the Application and is shared; it is created and initialised
		// only when onDestroy has cleared it or this is the first launch, but start() runs every
		// time.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new BMapApiDemoApp.MyGeneralListener());
		}
		app.mBMapMan.start();

		// The search must be initialised with the started manager before reverseGeocode is called
		// from the location listener.
		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapMan, new MySearchListener());

		// 内部类定义监听器
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Null fixes are ignored, so mlocation keeps the previous fix.
				if (location != null) {
					try {
						String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",
								location.getLongitude(),
								location.getLatitude());
						// The map SDK takes coordinates as integer microdegrees, e.g. latitude
						// 31.230416 becomes 31230416.
						GeoPoint gp = new GeoPoint(
								(int) (location.getLatitude() * 1E6),
								(int) (location.getLongitude() * 1E6));
						// The address for this point arrives asynchronously in onGetAddrResult;
						// the coordinates are stored right away through updateToGPSLocation.
						mMKSearch.reverseGeocode(gp);
						mlocation = location;

						updateToGPSLocation(mlocation);
					} catch (Exception e) {
					}
				}
			}

		};

		// 关于mProgressHandler progressDialog_d 处理
		progressDialog_d = new ProgressDialog(this);
		progressDialog_d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog_d.setIndeterminate(false);
		progressDialog_d.setMessage("下载中，请稍候...");
		progressDialog_d.setCancelable(true);

		// Decodes download-progress messages: 3 starts a download, 4 sets progress, 5 installs the
		// finished file, -1 reports an error.
		mProgressHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Shows the dialog, then starts ThreadForRunnable on a new thread with this
				// handler so it can report back with codes 4, 5 or -1.
				case 3:
					if (progressDialog_d != null) {
						progressDialog_d.show();

						// 按键时确认是否取消下载
						progressDialog_d
								.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										// Key-up and other non-down events are consumed here, so
										// one key press raises the cancel prompt once, not twice.
										if (event.getAction() != KeyEvent.ACTION_DOWN)
											return true; // 按下时问一次，抬起不再问
										AlertDialog.Builder b = new AlertDialog.Builder(
												IndexActivity.this);
										b.setTitle(R.string.errorTitle);
										b.setMessage(R.string.warn_cancel);
										b.setPositiveButton(R.string.confirm,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Message 0 to the downloader's handler asks it to
														// stop; any exception from a missing handler is
														// swallowed so the dialog still closes.
														try {
															Message message = Message
																	.obtain(
																			DownLoadApk
																					.getListenerHandler(),
																			0);
															message.sendToTarget();
														} catch (Exception e) {
														}

														progressDialog_d
																.dismiss();
													}
												});
										b.setNegativeButton(R.string.cancel,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												});
										b.show();
										return true;
									}
								});

						// The download URL comes from the client-download service field used here;
						// it is read at the moment the download starts.
						String tmp = clientdown_mservice.getDownClientUrl();

						// 接下来准备下载apk
						ThreadForRunnable thread = new ThreadForRunnable(
								context, progressDialog_d, mProgressHandler,
								tmp);
						new Thread(thread).start();
					}
					break;
				// The "size" extra is passed straight to setProgress, so the sender must scale it
				// to the dialog's maximum.
				case 4:
					if (progressDialog_d != null) {
						int size = msg.getData().getInt("size");
						progressDialog_d.setProgress(size);
					}
					break;
				// After dismissing, the downloaded APK at a fixed external-storage path is handed
				// to SetupFile and this screen finishes; any failure is silently ignored.
				case 5:
					if (progressDialog_d != null) {
						try {
							progressDialog_d.dismiss();
							isUpgrading = false;

							// 覆盖安装
							File f = new File(
									"/sdcard/update/jalrirex_update.apk");
							SetupFile(f);
							finish();
						} catch (Exception e) {
						}
					}
					break;

				// Shows the "error" string from the message as a toast and closes the dialog.
				case (-1):
					String error = msg.getData().getString("error");
					Common.make_toast(error, context);

					if (progressDialog_d != null) {
						progressDialog_d.dismiss();
					}
					break;
				case 9:

					AlertDialog.Builder builder = new AlertDialog.Builder(
							IndexActivity.this);
					builder.setMessage("Are you sure you want to exit?")
							.setCancelable(false);
					builder.create();
					break;
				}

				super.handleMessage(msg);
			}

		};

		// 本地数据 首选项机制
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);

		// Only message 0 is handled; it finishes the activity.
		exitHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					finish();
					break;
				}

				super.handleMessage(msg);
			}
		};

		SharedPreferences settings = getSharedPreferences("preferen_city", Context.MODE_PRIVATE);
		// City lookup and the first weather request run only when there is network access without
		// Wi-Fi.
		if (!(BgJalriRexActivity.checkWifi())
				&& BgJalriRexActivity.checkNetwork()) { // 如果只是用手机网络

			pref_city = settings.getString("weather_city", "");

			if (pref_city.length() == 0) {

				// 网络请求不在UI线程；MyTask排在它之后，读取它保存的城市
				final SharedPreferences.Editor editor = settings.edit();
				// getposition does network I/O, so it runs in doInBackground instead of the UI
				// thread.
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... none) {
						try {
							getposition();
						} catch (StringIndexOutOfBoundsException e) { // 返回的字段不全，无法定位到城市
							// A StringIndexOutOfBoundsException means a quote was missing in the
							// lookup response; startactivity sets default city values and opens
							// the hospital-picker screen before this one finishes.
							startactivity();
							finish();
						}
						// Saved even after a fallback, in which case the defaults that
						// startactivity set are what gets stored.
						editor.putString("weather_city", pref_city);
						editor.putString("nearhospital_city", posinear_city);
						editor.commit();
						return null;
					}
				}.execute();
			}

			// Started in this branch as well as in onResume, so on a mobile-only connection two
			// weather tasks run at startup.
			mTask = new MyTask();
			mTask.execute();
		}

	}

	// 获取地理位置,判断是哪个地方
	private void getposition() {
		// Parses a response made of quoted fields: with fields "F1","F2","F3","F4","F5", F1 is the
		// country, F2 is compared with the reserved-address marker, F3 is the province, F4 the
		// city and F5 the district.
		String netIpResponse = "";

		netIpResponse = GetNetIp("http://counter.sina.com.cn/ip");

		// GetNetIp returns an empty string on any failure, which sends the user to choose a
		// location by hand.
		if (netIpResponse.length() == 0) {
			startactivity();

			finish();

		} else {
			// Each step skips to the character after a quote; if a closing quote is missing,
			// indexOf yields -1 and substring(0, -1) throws, which the caller catches.
			int posi = netIpResponse.indexOf("\"");
			String temp_substr = netIpResponse.substring(posi + 1);

			posi = temp_substr.indexOf("\"");
			String str_country = temp_substr.substring(0, posi);

			temp_substr = temp_substr.substring(posi + 1);
			temp_substr = temp_substr.substring(temp_substr.indexOf("\"") + 1);

			// A reserved-address value means the IP cannot be mapped to a city, so the
			// manual-choice fallback runs.
			posi = temp_substr.indexOf("\"");

			// 保留地址无法定位到城市
			if (temp_substr.substring(0, posi).equals("保留地址")) {
				startactivity();

				finish();

			} else {

				// Moves past the closing quote of the current field and then past the opening
				// quote of the next one.
				temp_substr = temp_substr.substring(posi + 1);
				temp_substr = temp_substr
						.substring(temp_substr.indexOf("\"") + 1);

				posi = temp_substr.indexOf("\"");
				String strprovince = temp_substr.substring(0, posi);

				temp_substr = temp_substr.substring(posi + 1);
				temp_substr = temp_substr
						.substring(temp_substr.indexOf("\"") + 1);

				posi = temp_substr.indexOf("\"");

				posi_city = temp_substr.substring(0, posi);

				temp_substr = temp_substr.substring(posi + 1);
				temp_substr = temp_substr
						.substring(temp_substr.indexOf("\"") + 1);

				posi = temp_substr.indexOf("\"");
				String strdistrict = temp_substr.substring(0, posi);

				// An empty city field means the province itself is the city; municipalities get a
				// fixed district appended for the hospital lookup.
				if (posi_city.length() == 0) {

					posi_city = strprovince;
					pref_city = posi_city;

					// For a province outside these seven values, posinear_city keeps whatever
					// value it already had.
					if (posi_city.equals("上海市")) {
						posinear_city = posi_city + "黄浦区";
					} else if (posi_city.equals("北京市")) {
						posinear_city = posi_city + "东城区";
					} else if (posi_city.equals("天津市")) {
						posinear_city = posi_city + "和平区";
					} else if (posi_city.equals("重庆市")) {
						posinear_city = posi_city + "万州区";
					} else if (posi_city.equals("香港") || posi_city.equals("澳门")
							|| posi_city.equals("台湾")) {
						posinear_city = strprovince;
					}

				} else {

					// Both indexes are taken from the untrimmed string: a slash cuts the text
					// before it, and '市' keeps the text up to and including it, so "A市B" becomes
					// "A市".
					int posi1 = posi_city.indexOf("/");
					int posi2 = posi_city.indexOf("市");

					if (posi1 != -1) {
						posi_city = posi_city.substring(0, posi1);
					}

					if (posi2 != -1) {
						posi_city = posi_city.substring(0, posi2 + 1);

					}
					pref_city = posi_city;

					// When the province is one of these whole-city regions, the province name is
					// used for weather instead of the city field.
					if (strprovince.equals("上海市") || strprovince.equals("北京市")
							|| strprovince.equals("重庆市")
							|| strprovince.equals("天津市")
							|| strprovince.equals("香港市")
							|| strprovince.equals("澳门市")
							|| strprovince.equals("台湾市")) {

						pref_city = strprovince;

					}

					// The hospital lookup key is province followed by the trimmed city, e.g.
					// province "P省" with city "C市" gives "P省C市".
					posinear_city = strprovince + posi_city;

				}
			}

		}
	}

	/**
	 * Fallback for an unknown location: sets Shanghai defaults, which the background task in
	 * onCreate then saves, and opens PreNearHospital with indexOrNearhosp 2.
	 */
	private void startactivity() {
		pref_city = "上海市";
		posinear_city = "上海市黄浦区";

		Intent intent = new Intent();

		intent.setClass(IndexActivity.this, PreNearHospital.class);

		Bundle bundle = new Bundle();
		bundle.putInt("indexOrNearhosp", 2);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * Fetches the given URL over HTTP and returns the body decoded as GB2312, with a newline after
	 * every line.
	 */
	String GetNetIp(String ipaddr) {
		/** 获取网络ip所在地信息 */
		URL infoUrl = null;
		InputStream inStream = null;
		try {
			infoUrl = new URL(ipaddr);
			URLConnection connection = infoUrl.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			// Any status other than 200, or an I/O error, falls through to return an empty string.
			int responseCode = httpConnection.getResponseCode();// 返回的状态码，来判断是否返回数据
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inStream, "GB2312"));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
					strber.append(line + "\n");
				inStream.close();
				return strber.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the mList field whatever list is passed in.
	 */
	private List<Map<String, Object>> getData(
			List<Map<String, Object>> brands_list) {
		return mList;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// History is cleared before the map manager is destroyed and the superclass teardown runs.
		clearRecentSearchHistory();

		BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
		// Nulling the shared manager makes the next onCreate build and initialise a new one.
		if (app.mBMapMan != null) {
			app.mBMapMan.destroy();
			app.mBMapMan = null;
		}
		super.onDestroy();
	}

	/**
	 * Called from the location listener and from Button_dingListener with the last fix.
	 */
	private void updateToGPSLocation(Location location) {
		if (location != null) {
			// Raw values go to the fields; LocationInfo gets the shifted ones, e.g. latitude 31.23
			// becomes 31.22412 and longitude 121.47 becomes 121.4636.
			latitude_gps = location.getLatitude();
			longitude_gps = location.getLongitude();
			accuracy_gps = location.getAccuracy();

			// 修正经纬度偏移量
			locationinfo.setLatitude((latitude_gps - 0.00588));
			locationinfo.setLongitude((longitude_gps - 0.0064));
			locationinfo.setAccuracy((accuracy_gps));

		} else {
			// 需要提示用户当前错误
			Common.make_toast("无法获取地理信息", context);
		}

	}

	/**
	 * Total size of the data partition in bytes.
	 */
	private long getEnvironmentSize() {
		File dataDir = Environment.getDataDirectory();
		String path = dataDir.getPath();
		StatFs stats = new StatFs(path);
		long blockSize = stats.getBlockSize();
		long totalBlocks = stats.getBlockCount();
		// The block size is widened to long before the multiplication, so 4096 × 1,000,000 gives
		// 4,096,000,000 without int overflow.
		long totalSize = blockSize * totalBlocks;
		return totalSize;
	}

	/**
	 * Looks up freeStorageAndNotify(long, IPackageDataObserver) on the PackageManager by
	 * reflection and invokes it.
	 */
	public void clearnCrash1() {
		try {
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = new Class[2];
			paramTypes[0] = Long.TYPE;
			paramTypes[1] = IPackageDataObserver.class;

			// If the platform has no such method, NoSuchMethodException is caught and only logged.
			Method mFreeStorageAndNotify = pm.getClass().getMethod(
					"freeStorageAndNotify", paramTypes);

			// 这个匿名类算是一个参数，需要继承IPackageDataObserver.Stub类
			try {
				// The request size is the total data-partition size minus one byte, and the
				// observer callback does nothing.
				mFreeStorageAndNotify.invoke(pm, getEnvironmentSize() - 1,
						new IPackageDataObserver.Stub() {
							public void onRemoveCompleted(String packageName,
									boolean succeeded) throws RemoteException {
							}
						});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 以下实现onCreateOptionsMenu方法来实现菜单选项。这里用add()方法
	 * 添加菜单，他有四个参数，第一个是组别，第二个是ID，第三个是显示的顺序，第四个是该选项显示的文字。当该选项被选中而触发事件
	 * ，系统会调用onOptionsItemSelected处理事件
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds only the feedback and exit items, with display order 1 and 2.
		menu.add(0, FEEDBACK, 1, "留言反馈").setIcon(R.drawable.feedback);
		menu.add(0, EXIT, 2, "退出").setIcon(R.drawable.exit);
		return super.onCreateOptionsMenu(menu);
	}

	/* 处理菜单选项 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Shows a toast saying the app is already up to date; no update check takes place.
		case UPDATING: {
			MainUpdateDialog(this);
			break;
		}
		case FEEDBACK: {
			Intent ifeed = new Intent();
			ifeed.setClass(this, FeedBackActivity.class);
			startActivity(ifeed);
			break;
		}
		// Exit asks for confirmation first; only the positive button finishes the activity.
		case EXIT:

			new AlertDialog.Builder(this)
					.setTitle(R.string.quit_title)
					.setMessage(R.string.quit_desc)
					.setIcon(R.drawable.icon)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void MainUpdateDialog(Activity mActivity) {
		Common.make_toast("已是最新版本", context);
	}

	/**
	 * Lets other classes send message 0 to close this screen; it is null until onCreate has run.
	 */
	public static Handler getExitHandler() {
		return exitHandler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Down/right moves the counter up and up/left moves it down, never below zero; these keys
		// still reach the superclass below.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			press++;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (press > 0)
				press--;
		}

		// Back is consumed (returns true) and replaced by a confirmation dialog instead of closing
		// the screen at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle("关闭应用程序")
					.setMessage(R.string.quit_desc)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Confirming removes this app's notification before the
									// activity finishes.
									nm.cancel(notification_id);
									finish();

								}
							}).show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onResume() {
		// The weather refreshes on every resume, including the first one after onCreate.
		mTask = new MyTask();
		mTask.execute();

		BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
		// Paired with removeUpdates in onPause; it relies on app.mBMapMan being non-null, which
		// onCreate ensures and only onDestroy undoes.
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		app.mBMapMan.start();

		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
		// Unregistering before stop() means the listener gets no fixes while the screen is paused.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		app.mBMapMan.stop();
		super.onPause();

		MobclickAgent.onPause(this);
	}

	class MEButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Reloads the alpha animation into a field and pushes the last stored fix into LocationInfo
	 * again.
	 */
	class Button_dingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			myAnimation_Alpha = AnimationUtils.loadAnimation(
					IndexActivity.this, R.anim.my_alpha_action);

			updateToGPSLocation(mlocation);

		}
	}

	/**
	 * Only reverse-geocode results are used; POI and route callbacks are empty.
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

		/**
		 * A null result, for example after a failed lookup, leaves the previous address in place.
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			if (result != null) {
				strAddr = result.strAddr;
				locationinfo.setStrAddr(strAddr);
			}

		}

	}

	/**
	 * Fetches weather through GoogleWeatherApiMenuService on a background thread, then writes the
	 * first returned item into the weather views on the UI thread.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		private static final String TAG = "bkin";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();

			// The default city comes from the reverse-geocoded address in LocationInfo, reduced by
			// Common.stringSplit.
			String city = Common.stringSplit(locationinfo.getStrAddr());

			param.put("city", city);

			String urlcons = "http://api.weather-app.example/WcfRestDataSrv/MHDoctorSrv/Weather";

			// On a mobile-only connection the saved preference replaces that city, with "上海" as
			// the default.
			if (!(BgJalriRexActivity.checkWifi())
					&& BgJalriRexActivity.checkNetwork()) { // 如果只是用手机网络

				SharedPreferences settings = getSharedPreferences(
						"preferen_city", 0);
				pref_city = settings.getString("weather_city", "上海");

				// A trailing '市' is dropped, e.g. "上海市" becomes "上海"; the length check guards
				// against an empty value.
				if (pref_city.length() > 0
						&& pref_city.substring(pref_city.length() - 1,
								pref_city.length()).equals("市")) {
					pref_city = pref_city.substring(0, pref_city.length() - 1);
				}

				city = pref_city;

				param.put("city", city);
			}

			// The URL must be set before the retrieve call, which reads it.
			GWA_mservice.setRetrieveUrl(urlcons);

			GWA_mservice.retrieveGoogleWeatherApiInfo(param);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any failure, such as an empty result list or a missing key, is swallowed and the
			// views keep their old text.
			try {
				String city = (String) GWA_mservice.getList_jobj_item().get(0)
						.get("response_weather_city");
				String temp2 = (String) GWA_mservice.getList_jobj_item().get(0)
						.get("response_weather_temp2");
				String temp1 = (String) GWA_mservice.getList_jobj_item().get(0)
						.get("response_weather_temp1");
				String weather_name = (String) GWA_mservice.getList_jobj_item()
						.get(0).get("response_weather_weather");

				String img = (String) GWA_mservice.getList_jobj_item().get(0)
						.get("response_weather_img");

				// The city goes into the clothing-index view, the cold-index view is cleared, and
				// the temperature reads temp2~temp1.
				TextView_Clothing_index.setText(city);
				TextView_Cold_index.setText("");
				TextView_Temperature.setText(temp2 + "~" + temp1);
				TextView_Allergy_index.setText(weather_name);

				// BgView receives the image value together with the weather ImageView.
				TextView_date.setText(VeDate.getStringDateChinaShort());

				// 获取天气图片
				BgView bgview = new BgView(img,
						(ImageView) findViewById(R.id.ImageView_Weather));

			} catch (Exception e) {
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Each petal's focus listener shows black text while focused and white, size-24 text
	 * otherwise; the other six follow the same pattern.
	 */
	class LinearLayout_Petal_01Focus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean focus) {
			if (focus) {
				TextView_Petal_01.setTextColor(Color.BLACK);
			} else {
				TextView_Petal_01.setTextColor(Color.WHITE);
				TextView_Petal_01.setTextSize(24);
			}
		}
	}

	/**
	 * Opens login/registration when the token is null or "administrator", otherwise the personal
	 * center; unlike the other petals it passes an empty bundle.
	 */
	class LinearLayout_Petal_01Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// "administrator" is compared first because equals on a null argument returns false
			// rather than throwing.
			if ("administrator".equals(user_mservice.getValue("token"))
					|| user_mservice.getValue("token") == null) {

				// 登录注册
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this,
						LoginRegistrationActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			} else {

				// 个人中心
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this,
						PersonalCenterActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			}

		}
	}

	class LinearLayout_Petal_02Focus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean focus) {
			if (focus) {
				TextView_Petal_02.setTextColor(Color.BLACK);
			} else {
				TextView_Petal_02.setTextColor(Color.WHITE);
				TextView_Petal_02.setTextSize(24);
			}
		}
	}

	/**
	 * Always opens the rankings screen with param_int 3, with no login check.
	 */
	class LinearLayout_Petal_02Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// 排行榜
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, RankingsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("param_int", 3);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);

		}
	}

	class LinearLayout_Petal_03Focus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean focus) {
			if (focus) {
				TextView_Petal_03.setTextColor(Color.BLACK);
			} else {
				TextView_Petal_03.setTextColor(Color.WHITE);
				TextView_Petal_03.setTextSize(24);
			}
		}
	}

	/**
	 * Always opens the disease gallery with param_int 1.
	 */
	class LinearLayout_Petal_03Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(IndexActivity.this,
					GalleryDiseaseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("param_int", 1);

			intent.putExtras(bundle);
			startActivityForResult(intent, 0);

		}
	}

	class LinearLayout_Petal_04Focus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean focus) {
			if (focus) {
				TextView_Petal_04.setTextColor(Color.BLACK);
			} else {
				TextView_Petal_04.setTextColor(Color.WHITE);
				TextView_Petal_04.setTextSize(24);
			}
		}
	}

	/**
	 * Logged-out users go to login/registration and logged-in users go to archives; both get
	 * param_int 2.
	 */
	class LinearLayout_Petal_04Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if ("administrator".equals(user_mservice.getValue("token"))
					|| user_mservice.getValue("token") == null) {

				// 登录注册
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this,
						LoginRegistrationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("param_int", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else {

				// 档案
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, ArchivesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("param_int", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			}

		}
	}

	class LinearLayout_Petal_05Focus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean focus) {
			if (focus) {
				TextView_Petal_05.setTextColor(Color.BLACK);
			} else {
				TextView_Petal_05.setTextColor(Color.WHITE);
				TextView_Petal_05.setTextSize(24);
			}
		}
	}

	/**
	 * Always opens the nearby-hospital screen with param_int 5.
	 */
	class LinearLayout_Petal_05Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// 附近医院
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, NearHospitalActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("param_int", 5);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);

		}
	}

	class LinearLayout_Petal_06Focus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean focus) {
			if (focus) {
				TextView_Petal_06.setTextColor(Color.BLACK);
			} else {
				TextView_Petal_06.setTextColor(Color.WHITE);
				TextView_Petal_06.setTextSize(24);
			}
		}
	}

	/**
	 * Logged-out users go to login/registration and logged-in users go to the patients screen;
	 * both get param_int 4.
	 */
	class LinearLayout_Petal_06Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if ("administrator".equals(user_mservice.getValue("token"))
					|| user_mservice.getValue("token") == null) {

				// 登录注册
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this,
						LoginRegistrationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("param_int", 4);

				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else {

				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, PatientsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("param_int", 4);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			}

		}
	}

	class LinearLayout_Petal_07Focus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean focus) {
			if (focus) {
				TextView_Petal_07.setTextColor(Color.BLACK);
			} else {
				TextView_Petal_07.setTextColor(Color.WHITE);
				TextView_Petal_07.setTextSize(24);
			}
		}
	}

	/**
	 * Always opens the body-diagnosis screen with param_int 0.
	 */
	class LinearLayout_Petal_07Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, DiagnosisBodyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("param_int", 0);

			intent.putExtras(bundle);
			startActivityForResult(intent, 0);

		}
	}

}
