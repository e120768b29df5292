/*
 * Shows the signed-in user's profile and links to profile editing and settings. onCreate and each
 * onRestart start a MyTask, which hides the edit and settings buttons and queries UserMenuService
 * on a background thread. The task then restores the buttons and fills the text views from the
 * service's first result map. Two static handlers are replaced by each new instance:
 * mProgressHandler shows offline and no-response feedback, and exitHandler, exposed through
 * getExitHandler, closes the current screen when sent message 0. Result codes from child screens
 * are passed up to this screen's caller.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.common.MyButton;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 个人信息界面
 *
 */
public class MeActivity extends Activity {

	private TextView TextView_user_name;
	private TextView address;
	private TextView TextView_sex;
	private TextView registeredDate;
	private TextView TextView_ageGroup;
	private TextView phoneNumber;
	private TextView email;
	private Button goback;
	private Button Button_setting;
	private Button set;
	private Button updateUser;
	private MyButton myhome;

	/**
	 * Opened in onCreate, but no method shown here reads it.
	 */
	private SharedPreferences sp;

	private List<Map<String, Object>> mData;
	private ImageView ImageView_user_img;
	private MyTask mTask;

	/**
	 * Static, so it refers to the latest instance; the offline dialog is built on it.
	 */
	private static Context context;

	protected static final UserMenuService user_mservice = UserMenuService.getInstance();

	String style = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.me_act);

		context = this;
		// Must run before MyTask starts, because the query uses the shared service's current
		// activity.
		user_mservice.setActivity(this);
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);

		// 监听返回键
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());

		// 初始化返回首页按钮
		myhome = new MyButton(this);
		Integer[] integers = new Integer[3];
		integers[0] = R.drawable.key_touch;
		integers[1] = R.drawable.key_touch;
		integers[2] = R.drawable.key_touch;

		// 文本框赋值
		TextView_user_name = (TextView) findViewById(R.id.TextView_user_name);
		TextView_sex = (TextView) findViewById(R.id.TextView_sex);
		address = (TextView) findViewById(R.id.address);
		registeredDate = (TextView) findViewById(R.id.registeredDate);
		address = (TextView) findViewById(R.id.address);
		TextView_ageGroup = (TextView) findViewById(R.id.TextView_ageGroup);
		phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		email = (TextView) findViewById(R.id.email);

		// 监听修改个人信息事件
		updateUser = (Button) findViewById(R.id.updateUser);
		updateUser.setOnClickListener(new updateUserListener());
		updateUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					updateUser.setTextColor(Color.BLUE);
				} else {
					updateUser.setTextColor(Color.WHITE);
				}
			}
		});

		// 监听设置按钮事件
		Button_setting = (Button) findViewById(R.id.Button_setting);
		set = (Button) findViewById(R.id.set);
		Button_setting.setOnClickListener(new Button_settingListener());
		Button_setting.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Button_setting.setBackgroundResource(R.drawable.button_settingpress);
				} else {
					Button_setting.setBackgroundResource(R.drawable.button_setting);
				}
			}
		});
		set.setOnClickListener(new Button_settingListener());
		set.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					set.setTextColor(Color.BLUE);
				} else {
					set.setTextColor(Color.WHITE);
				}
			}
		});

		// 图像
		ImageView_user_img = (ImageView) findViewById(R.id.ImageView_user_img);
		ImageView_user_img.setOnClickListener(new ImageView_user_imgListener());

		// The task runs before the handlers below are assigned, so a no-response post from
		// doInBackground could find mProgressHandler still null or set by an earlier instance.
		mTask = new MyTask();
		mTask.execute();

		// Other screens can call getExitHandler and send message 0 to close this screen; other
		// message codes are ignored.
		exitHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					MeActivity.this.finish();
					break;
				}
				super.handleMessage(msg);
			}
		};

		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Offline: the dialog's confirm button closes this screen, unlike the login
				// screen's dialog.
				case 6:
					AlertDialog.Builder networkBuilder = new AlertDialog.Builder(context);
					networkBuilder.setTitle(R.string.errorTitle);
					networkBuilder.setMessage(R.string.errorMessageNetwork);
					networkBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MeActivity.this.finish();
						}
					});
					networkBuilder.show();
					break;
				case 9:
					// 显示网络失败提示
					Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Runs after the handlers exist, so message 6 always has a target.
		checkNetworkStatus();

		// Gives the edit button initial focus, which triggers its blue focus colour.
		updateUser.requestFocus();

	}

	/**
	 * 是否开启网络
	 */
	public void checkNetworkStatus() {
		if (!isNetworkAvailable()) {

			Message msg = Message.obtain(mProgressHandler, 6);
			msg.sendToTarget();

		}
	}

	/**
	 * Same rule as the login screen: any exception counts as offline, and a network counts only if
	 * the active one reports itself available.
	 */
	public boolean isNetworkAvailable() {
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) this.getSystemService("connectivity");
			if (conManager != null) {
				NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
				if (networkinfo.isAvailable()) {
					bisConnFlag = true;
				}
			}
		} catch (Exception e) {
		}

		return bisConnFlag;
	}

	/**
	 * 返回首页
	 */
	class Button_top_logoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Result 3 is one of the codes that onActivityResult in both activities passes up to
			// their callers.
			Intent intent = getIntent();
			setResult(3, intent);
			MeActivity.this.finish();
		}
	}

	/**
	 * 监听头像点击事件并跳转
	 */
	class ImageView_user_imgListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MeActivity.this, UpdateUserActivity.class);
			Bundle mBundle = new Bundle();
			intent.putExtras(mBundle);
			MeActivity.this.startActivityForResult(intent, 0);
		}
	}

	/**
	 * 监听返回按钮
	 */
	class gobackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MeActivity.this.finish();
		}
	}

	/**
	 * 监听设置按钮
	 */
	class Button_settingListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intents = new Intent();
			intents.setClass(MeActivity.this, SettingActivity.class);
			MeActivity.this.startActivityForResult(intents, 0);
		}
	}

	/**
	 * 监听修改个人信息事件
	 */
	class updateUserListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MeActivity.this, UpdateUserActivity.class);
			Bundle mBundle = new Bundle();
			intent.putExtras(mBundle);
			MeActivity.this.startActivityForResult(intent, 0);
		}
	}

	/**
	 * 加载用户信息的异步任务
	 *
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		// 这里是开始线程之前，可以进行一些UI上的初始化
		protected void onPreExecute() {
			// The buttons are hidden while data loads and shown again in onPostExecute.
			Button_setting.setVisibility(View.GONE);
			updateUser.setVisibility(View.GONE);
		}

		@Override
		// 该方法运行在后台线程中，因此就不能在该线程中更新UI，UI线程为主线程。
		protected String doInBackground(String... params) {

			// The id and token come from values already held by the shared service, such as those
			// from a login.
			final String urlcons = "https://mobile.contoso.example/WcfRestDataSrv/MHDoctorSrv/UserQuery/" + user_mservice.getValue("id") + "/" + user_mservice.getValue("token");
			user_mservice.setRetrieveUrl(urlcons);
			user_mservice.retrieveUserQueryInfo();
			String meta_code = user_mservice.getCode();
			// Only a missing code is reported; the result list is read later in onPostExecute
			// whatever the code was.
			if (meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}
			return null;
		}

		@Override
		// 耗时方法结束后执行，运行在UI线程中，恢复按钮并显示数据
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the views can be filled directly from the service's
			// current list.
			Button_setting.setVisibility(View.VISIBLE);
			updateUser.setVisibility(View.VISIBLE);
			mData = getData(user_mservice.getList_jobj_item());
		}
	}

	/**
	 * 数据转换
	 *
	 */
	private List<Map<String, Object>> getData(List<Map<String, Object>> userlist) {

		try {
			// Everything reads the first map; an empty or null list throws here, the outer catch
			// swallows it, and the views keep their previous text.
			String pic_path = (String) userlist.get(0).get("response_user_imageUrl");
			new BgView(this, pic_path, (ImageView) findViewById(R.id.ImageView_user_img));

			String sex = null;
			System.out.println(userlist.get(0).get("response_user_userName") + ":userName");
			TextView_user_name.setText((String) userlist.get(0).get("response_user_userName"));

			// The sex code "2" shows 女 and "1" shows 男; any other value, including a missing one,
			// shows 保密.
			if ("2".equals(userlist.get(0).get("response_user_sex"))) {
				sex = "女";
			} else if ("1".equals(userlist.get(0).get("response_user_sex"))) {
				sex = "男";
			} else {
				sex = "保密";
			}

			String[] planets = getResources().getStringArray(R.array.spinnerNum);
			// The first array entry is the default. For example, an age-group value of "3" selects
			// planets[3], while a non-numeric or out-of-range value throws and keeps planets[0].
			String ageGroup = planets[0];
			try {
				// Reads from the service's list rather than the parameter; onPostExecute passes
				// that same list in.
				ageGroup = planets[Integer.parseInt((String) user_mservice.getList_jobj_item().get(0).get("response_user_ageGroup"))];
			} catch (RuntimeException e) { // 年龄段为空或不是数字：未填
			}

			TextView_sex.setText(sex);
			address.setText("地址:" + userlist.get(0).get("response_user_address"));
			registeredDate.setText("注册时间:" + userlist.get(0).get("response_user_registeredDate"));

			// The placeholder entry is shown as 未填, meaning not filled in.
			if ("选年龄".equals(ageGroup)) {
				ageGroup = "未填";
			}
			TextView_ageGroup.setText(ageGroup);
			phoneNumber.setText("电话:" + userlist.get(0).get("response_user_phoneNumber"));
			email.setText("邮件:" + userlist.get(0).get("response_user_email"));

		} catch (Exception ecxc) {

		}

		// Returns the input list unchanged, whether or not filling the views succeeded.
		return userlist;
	}

	@Override
	protected void onRestart() {
		// A new task is created each time, because an AsyncTask can execute only once; this
		// reloads the profile after returning from the edit or settings screens.
		mTask = new MyTask();
		mTask.execute();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1, 2, 3 and RESULT_OK are passed to this screen's caller with its launch intent,
		// and the screen closes; other codes, such as a plain Back from a child, keep it open.
		switch (resultCode) {
		case 1:
			Intent intent1 = getIntent();
			setResult(1, intent1);
			finish();
			break;
		case 2:
			Intent intent2 = getIntent();
			setResult(2, intent2);
			finish();
			break;
		case 3:
			Intent intent3 = getIntent();
			setResult(3, intent3);
			finish();
			break;
		case RESULT_OK:
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

	/**
	 * 获取退出处理器
	 */
	public static Handler getExitHandler() {
		// Returns the handler of the most recently created instance, or null before any onCreate
		// has run.
		return exitHandler;
	}

	private static Handler mProgressHandler = null;
	private static Handler exitHandler = null;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}
}
