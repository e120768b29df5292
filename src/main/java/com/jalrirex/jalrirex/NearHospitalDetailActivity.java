/*
 * Shows the detail screen for one nearby hospital or pharmacy, chosen by the item id and type
 * passed in the launching intent. onCreate wires the views and starts MyTask, which fetches the
 * record through the shared detail service on a background thread. onPostExecute then fills the
 * screen through getData and DoctorStatus and reveals the map button. The collect button sends an
 * add-collection request on a plain thread, and both paths report back to the UI through the
 * static mProgressHandler with message codes 2, 3, 4 and 9. The map button copies the loaded
 * record's name, coordinates, icon and phone into the shared CoordinateInfo singleton before
 * opening the map screen.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrirex.bean.CoordinateInfo;
import com.jalrirex.bean.NearHospitalGridInfo;
import com.jalrirex.common.Common;
import com.jalrirex.common.MyButton;
import com.jalrirex.common.NearHospitalGridAdapter;
import com.jalrirex.service.CollectMenuService;
import com.jalrirex.service.NearHospitalDetailMenuService;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearHospitalDetailActivity extends Activity {

	/**
	 * These service and info objects are process-wide singletons; each onCreate rebinds the three
	 * services to this activity with setActivity before any request is made.
	 */
	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity
			.getInstance();
	protected static final CoordinateInfo coordinateinfo = CoordinateInfo
			.getInstance();
	protected static final NearHospitalDetailMenuService nearhospitaldetail_mservice = NearHospitalDetailMenuService
			.getInstance();
	protected static final UserMenuService user_mservice = UserMenuService
			.getInstance();
	protected static final CollectMenuService collect_mservice = CollectMenuService
			.getInstance();
	/**
	 * Static, so each newly created instance replaces it; the dialogs and toast in
	 * mProgressHandler use it as their context.
	 */
	private static Context context;
	/**
	 * Assigned in onCreate; the collect thread, the collect button and MyTask post their result
	 * codes here, and handleMessage maps each code to a dialog, a toast or finishing the screen.
	 */
	private static Handler mProgressHandler = null;
	private Button goback, Button_collect, Button_map;
	private TextView TextView_phoneNumber, TextView_address, TextView_Loading,
			TextView_top_title, TextView_nearName, TextView_level,
			TextView_introduction;
	private ProgressBar progressBar_Loading;
	private MyButton myhome;
	/**
	 * Reused across map clicks; it is cleared before each fill, so it holds exactly one entry for
	 * the current record.
	 */
	private List<Map<String, String>> list_data = new ArrayList<Map<String, String>>();
	private Map<String, String> map;
	private LinearLayout LinearLayout_xiangxi, LinearLayout_gridview,
			LinearLayout_Mark;
	private GridView gridview;
	private List<NearHospitalGridInfo> list_Near;
	private NearHospitalGridAdapter adapter;
	/**
	 * type starts as the intent's value and is used in the detail URL, then getData overwrites it
	 * with the record's own type, which the collect request sends; item_id stays as passed in.
	 */
	String type = null, item_id;
	private SharedPreferences sp;
	private MyTask mTask;
	
	private ProgressDialog progressDialog;
	/**
	 * Runs on a worker thread started by the collect button. It sends the user id, token, type and
	 * item id to the add-collection endpoint through the collect service, then reads back the
	 * service's code and message.
	 */
	private final Runnable mthread = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", user_mservice.getValue("id"));
			params.put("token", user_mservice.getValue("token"));
			params.put("type", type);
			params.put("id", item_id);
			String urlcons = "https://mobile.clinicdata.example/WcfRestDataSrv/MHDoctorSrv/AddCollection";
			collect_mservice.setRetrieveUrl(urlcons);
			collect_mservice.retrieveAddCollectionParams(params);

			String meta_code = collect_mservice.getCode();
			String message_error = collect_mservice.getMessage();
			Message msg;
			// 20004 posts message 4 (success dialog), a null code posts 9 (network-failure toast,
			// then finish), and any other code posts 3 with the server message as msg.obj, shown
			// in an error dialog.
			if (meta_code != null && 20004 == Integer
					.parseInt(meta_code)) {
				msg = Message.obtain(mProgressHandler, 4);
				msg.sendToTarget();
			} else if (meta_code == null) {
				msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			} else {
				msg = Message.obtain(mProgressHandler, 3, message_error);
				msg.sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearhospital_detail_act);
		context = this;
		nearhospitaldetail_mservice.setActivity(this);
		user_mservice.setActivity(this);
		collect_mservice.setActivity(this);
		// The caller must supply both values; they become path segments of the detail URL built in
		// MyTask.
		Bundle bundle = this.getIntent().getExtras();
		type = bundle.getString("type");
		item_id = bundle.getString("item_id");

		TextView_Loading = (TextView) findViewById(R.id.TextView_Loading);
		progressBar_Loading = (ProgressBar) findViewById(R.id.progressBar_Loading);

		sp = getSharedPreferences("user", MODE_PRIVATE);
		// 当顶部的返回按钮被按下
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		myhome = new MyButton(this);

		Integer[] integers = { R.drawable.key_touch, R.drawable.key_touch,
				R.drawable.key_touch };

		TextView_phoneNumber = (TextView) findViewById(R.id.TextView_phoneNumber);
		TextView_level = (TextView) findViewById(R.id.TextView_level);
		TextView_introduction = (TextView) findViewById(R.id.TextView_introduction);
		TextView_address = (TextView) findViewById(R.id.TextView_address);
		TextView_nearName = (TextView) findViewById(R.id.TextView_nearName);
		Button_collect = (Button) findViewById(R.id.Button_collect);
		Button_collect.setOnClickListener(new Button_collectListener());
		Button_map = (Button) findViewById(R.id.Button_map);
		Button_map.setOnClickListener(new Button_mapListener());
		Button_map.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Button_map.setBackgroundResource(R.drawable.button_mapselect);
				} else {
					Button_map.setBackgroundResource(R.drawable.button_map);
				}
			}

		});
		LinearLayout_Mark = (LinearLayout) findViewById(R.id.LinearLayout_Mark);
		LinearLayout_xiangxi = (LinearLayout) findViewById(R.id.LinearLayout_xiangxi);
		LinearLayout_gridview = (LinearLayout) findViewById(R.id.LinearLayout_gridview);
		TextView_top_title = (TextView) findViewById(R.id.TextView_top_title);

		// The task starts before the handler below is assigned; onPostExecute is posted to the
		// main thread and cannot run until onCreate returns, so mProgressHandler is set by the
		// time it sends code 9.
		mTask = new MyTask();
		mTask.execute();

		mProgressHandler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
				// Code 2 comes from the collect button when no network is available; no progress
				// dialog is open yet, so only the error dialog is shown.
				case 2:
					AlertDialog.Builder b = new AlertDialog.Builder(context);
					b.setTitle(R.string.errorTitle);
					b.setMessage(R.string.errorMessageNetwork);
					b.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								// 确定按钮的监听器覆写
								public void onClick(
										DialogInterface dialog, int which) {
								}

							});
					b.show();
					break;

				// Codes 3 and 4 both come from the collect thread, so they first dismiss the
				// progress dialog that was opened before that thread started.
				case 3:
					progressDialog.dismiss();
					AlertDialog.Builder b3 = new AlertDialog.Builder(
							NearHospitalDetailActivity.this);
					b3.setTitle(R.string.errorTitle);
					b3.setMessage((String) msg.obj);
					b3.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								// 确定按钮的监听器覆写
								public void onClick(DialogInterface dialog,
										int which) {
								}

							});
					b3.show();
					break;

				case 4:
					progressDialog.dismiss();
					AlertDialog.Builder b40 = new AlertDialog.Builder(
							NearHospitalDetailActivity.this);
					b40.setTitle(R.string.errorTitle);
					b40.setMessage(R.string.collectSuccess);
					b40.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								// 确定按钮的监听器覆写
								public void onClick(DialogInterface dialog,
										int which) {
								}

							});
					b40.show();
					break;
				case 9:// 当网络链接发生异常的时候
					// Code 9 can come from either the collect thread or MyTask; in both cases the
					// screen closes after the toast.
					Common.make_toast(getResources().getString(
							R.string.errorNetworkFailed), context);
					NearHospitalDetailActivity.this.finish();
					break;
				}
				super.handleMessage(msg);
			}

		};

	}

	/**
	 * Builds the doctor grid from the "list_jobj_doctor" entry of the first loaded record. Each
	 * element becomes a NearHospitalGridInfo holding only the doctor's name. With zero doctors,
	 * the grid section and its marker are hidden instead. Called from getData after a successful
	 * load.
	 */
	public void DoctorStatus() {

		final List<Map<String, Object>> list_item_doctor = (List<Map<String, Object>>) nearhospitaldetail_mservice
				.getList_jobj_item().get(0).get("list_jobj_doctor");
		int count = ((List<Map<String, Object>>) nearhospitaldetail_mservice
				.getList_jobj_item().get(0).get("list_jobj_doctor")).size();
		if (count != 0) {
			LinearLayout_Mark.setVisibility(View.VISIBLE);
			gridview = (GridView) findViewById(R.id.gridview);
			list_Near = new ArrayList<NearHospitalGridInfo>();
			for (int i = 0; i < count; i++) {
				list_Near.add(new NearHospitalGridInfo(
						(String) list_item_doctor.get(i).get(
								"JSONObj_item_doctor_dname")));
			}
			adapter = new NearHospitalGridAdapter(this);
			adapter.setList(list_Near);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					String JSONObj_item_doctor_ysid = (String) list_item_doctor
							.get(arg2).get("JSONObj_item_doctor_ysid");
				}
			});
		} else {
			LinearLayout_gridview.setVisibility(View.GONE);
			LinearLayout_Mark.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Fills the header from index 0 of the loaded list, so the list must hold at least one record.
	 * Example: a record whose type is "0" gets the hospital title, and any other value, such as
	 * "1", gets the pharmacy title. An empty level hides the level text, and an empty introduction
	 * hides the whole introduction block. Returns the same list it was given.
	 */
	private List<Map<String, Object>> getData(
			List<Map<String, Object>> list_jobj_item) {

		int data_parm = 0;
		String url_pic = (String) list_jobj_item.get(data_parm).get(
				"JSONObj_item_imageUrl");
		// BgView receives the image URL and the target ImageView; the created object is not kept
		// here.
		BgView bgView = new BgView(this, url_pic,
				(ImageView) findViewById(R.id.imageview));
		TextView_phoneNumber.setText("电话:"
				+ list_jobj_item.get(data_parm).get(
						"JSONObj_item_phoneNumber"));
		TextView_address.setText((String) list_jobj_item.get(data_parm).get(
				"JSONObj_item_address"));
		TextView_nearName.setText((String) list_jobj_item.get(data_parm).get(
				"JSONObj_item_name"));

		String JSONObj_item_introduction = (String) list_jobj_item
				.get(data_parm).get("JSONObj_item_introduction");
		String JSONObj_item_level = (String) list_jobj_item.get(data_parm).get(
				"JSONObj_item_level");

		if ("".equals(JSONObj_item_level)) {
			TextView_level.setVisibility(View.GONE);
		} else {
			TextView_level.setText(JSONObj_item_level);
		}
		if ("".equals(JSONObj_item_introduction)) {
			LinearLayout_xiangxi.setVisibility(View.GONE);
		} else {
			LinearLayout_xiangxi.setVisibility(View.VISIBLE);
			TextView_introduction.setText(JSONObj_item_introduction);
		}
		// Overwrites the value taken from the intent, so a later collect request uses the type
		// reported by the server.
		type = (String) list_jobj_item.get(data_parm).get("JSONObj_item_type");
		if ("0".equals(type)) {
			TextView_top_title.setText("医院详情");
		} else {
			TextView_top_title.setText("药店详情");
		}

		DoctorStatus();
		return list_jobj_item;
	}

	/**
	 * Opens the map screen with an empty bundle; the data it needs is already placed in
	 * CoordinateInfo by Button_mapListener.
	 */
	private void GotoBaiduMap() {
		Intent intent = new Intent();
		intent.setClass(NearHospitalDetailActivity.this,
				BaiduMapActivity.class);
		Bundle mBundle = new Bundle();
		intent.putExtras(mBundle);
		NearHospitalDetailActivity.this.startActivityForResult(intent, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume to the analytics agent; paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class Button_collectListener implements View.OnClickListener {
		public void onClick(View v) {
			// 当手机用户权限为匿名，用户退出，用户未授权
			if ("administrator".equals(user_mservice.getValue("token"))
					|| user_mservice.getValue("token") == null) {
				Intent intent = new Intent();
				intent.setClass(NearHospitalDetailActivity.this,
						LoginRegistrationActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				NearHospitalDetailActivity.this.startActivityForResult(intent,
						0);
			} else {
				// Logged-in path. With no network, code 2 shows an error dialog. Otherwise a
				// non-cancelable progress dialog opens and mthread runs the request; message 3 or
				// 4 later dismisses the dialog.
				boolean network_state = BgJalriRex_Activity
						.isNetworkAvailable();
				if (!network_state) {
					Message msg = Message.obtain(mProgressHandler, 2);
					msg.sendToTarget();
				} else {
					progressDialog = ProgressDialog.show(NearHospitalDetailActivity.this,
							"Loading...", "Please wait...", true, false);
					new Thread(mthread).start();
				}

			}
		}
	}

	/**
	 * The map button is made visible only after a successful load, so the detail service already
	 * holds the record read here at index 0. The loop runs once and produces a single map with
	 * name, latitude, longitude, icon URL and phone.
	 */
	class Button_mapListener implements View.OnClickListener {
		public void onClick(View v) {
			list_data.clear();
			for (int i = 0; i < 1; i++) {
				map = new HashMap<String, String>();
				map.put("name", (String) nearhospitaldetail_mservice
						.getList_jobj_item().get(0).get("JSONObj_item_name"));
				map.put("geolat", (String) nearhospitaldetail_mservice
						.getList_jobj_item().get(0).get("JSONObj_item_lat"));
				map.put("geolong", (String) nearhospitaldetail_mservice
						.getList_jobj_item().get(0).get("JSONObj_item_lng"));
				map.put("iconurl", (String) nearhospitaldetail_mservice
						.getList_jobj_item().get(0)
						.get("JSONObj_item_imageUrl"));
				map.put("phone", (String) nearhospitaldetail_mservice
						.getList_jobj_item().get(0)
						.get("JSONObj_item_phoneNumber"));
				list_data.add(map);
			}
			coordinateinfo.setCoordinate_list(list_data);
			GotoBaiduMap();
		}
	}

	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// The detail request puts item id, type, user id and token into the path, in that
			// order.
			String urlcons = "https://mobile.clinicdata.example/WcfRestDataSrv/MHDoctorSrv/NearHospitalDetail"
					+ "/" + item_id + "/"
					+ type + "/" + user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");
			nearhospitaldetail_mservice.setRetrieveUrl(urlcons);
			nearhospitaldetail_mservice.retrieveNearHospitalDetailInfo();

			String meta_code = nearhospitaldetail_mservice.getCode();
			// The return value is ignored; onPostExecute reads the code from the service again.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			TextView_Loading.setVisibility(View.GONE);
			progressBar_Loading.setVisibility(View.GONE);
			// A null code means the fetch failed: message 9 shows a toast and closes the screen.
			// Otherwise the views are filled and the map button is revealed, which makes
			// Button_mapListener reachable.
			String meta_code = nearhospitaldetail_mservice.getCode();
			if (meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			} else {
				getData(nearhospitaldetail_mservice.getList_jobj_item());
				Button_map.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Closes the screen without setting a result.
	 */
	class gobackListener implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

}
