/*
 * Registration screen. The click handler checks the password, then the account as a mobile number,
 * then the confirmation, and shows only the first failure. On success it runs mthread, which sends
 * the token and account to the register URL through the shared user service. The handler then
 * opens the personal center (2), shows the server's message (3), reports no code (9), or reports
 * no network (4).
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrirex.common.Common;
import com.jalrirex.common.ErrorCode;
import com.jalrirex.common.RegExpValidator;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.spp.SppaConstant;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 *
 */
public class RegistrationActivity extends Activity {

	/**
	 * A shared singleton, pointed at this screen in onCreate.
	 */
	protected static final UserMenuService user_mservice = UserMenuService.getInstance();

	private Button Button_Registration;
	private EditText EditText_Email;
	private EditText EditText_Password;
	private EditText EditText_Password_Confirmution;
	/**
	 * Holds the mobile number checked by isMobileNO, sent under "email".
	 */
	public String editEmailStr;// 账户
	public String editPassword;// 密码

	private ProgressDialog progressDialog;
	private Button goback;

	/**
	 * Static, and replaced on each onCreate.
	 */
	private static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration_act);

		context = this;
		user_mservice.setActivity(this);

		EditText_Email = (EditText) findViewById(R.id.EditText_Email);// 账户
		EditText_Password = (EditText) findViewById(R.id.EditText_Password);// 密码
		EditText_Password_Confirmution = (EditText) findViewById(R.id.EditText_Password_Confirmution);// 确认密码

		// 监听注册事件
		Button_Registration = (Button) findViewById(R.id.Button_Registration);
		Button_Registration.setOnClickListener(new RegistrationButtonListener());

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
	}

	/**
	 * 注册按钮监听事件
	 */
	class RegistrationButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			editEmailStr = EditText_Email.getText().toString();
			editPassword = EditText_Password.getText().toString();
			if ("".equals(editPassword)) {
				Common.make_toast(getResources().getString(R.string.errorPass), context);
			} else if ("".equals(editEmailStr) || (!RegExpValidator.isMobileNO(editEmailStr))) {
				Common.make_toast(getResources().getString(R.string.errorPhone), context);
			} else if (!editPassword.equals(EditText_Password_Confirmution.getText().toString())) {
				Common.make_toast(getResources().getString(R.string.errorPassConfirmut), context);
			} else {
				// 开启进度条
				progressDialog = ProgressDialog.show(RegistrationActivity.this, "加载中...", "请稍等...", true, false);
				// The dialog is already showing, so the no-network path dismisses it before
				// sending 4.
				if (isNetworkAvailable()) {
					new Thread(mthread).start();
				} else {
					progressDialog.dismiss();
					Message msg = Message.obtain(mProgressHandler, 4);
					msg.sendToTarget();
				}
			}
		}
	}

	/**
	 * 注册线程
	 */
	private final Runnable mthread = new Runnable() {

		@Override
		public void run() {
			// 与登录相同的令牌
			String userpass_md5 = RegExpValidator.MD5(editEmailStr + ":contoso:" + editPassword);
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", userpass_md5);
			params.put("email", editEmailStr);
			// The URL must be set before the retrieve call, and getCode and getMessage read that
			// call's result.
			user_mservice.setRetrieveUrl(SppaConstant.JALRIREX_URL_REGISTER);
			user_mservice.retrieveUserRegistryInfo(params);
			String meta_code = user_mservice.getCode();
			String message_error = user_mservice.getMessage();

			if (meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			} else if (ErrorCode.REGISTRY_SUCCESS == (Integer.parseInt(meta_code))) {
				// 注册即登录,登录界面下次显示该账户
				SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
				// commit finishes writing on this worker thread before message 2 is sent.
				sp.edit().putString("email", editEmailStr).commit();
				Message msg = Message.obtain(mProgressHandler, 2);
				msg.sendToTarget();
			} else {
				Message msg = Message.obtain(mProgressHandler, 3, message_error);
				msg.sendToTarget();
			}
		}
	};

	/**
	 * 返回按钮监听事件
	 */
	class gobackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable() {
		boolean bisConnFlag = false;
		try {
			// "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
			ConnectivityManager conManager = (ConnectivityManager) this.getSystemService("connectivity");
			if (conManager != null) {
				NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
				// With no active network the info is null, so this call throws and the empty catch
				// leaves the flag false.
				if (networkinfo.isAvailable()) {
					bisConnFlag = true;
				}
			}
		} catch (Exception e) {
		}

		return bisConnFlag;
	}

	// 消息处理
	private Handler mProgressHandler = new Handler() {

		// Built while the activity's fields are set up on the main thread, so messages are handled
		// there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The progress dialog was already dismissed before this message was sent.
			case 4:
				AlertDialog.Builder networkBuilder = new AlertDialog.Builder(context);
				networkBuilder.setTitle(R.string.errorTitle);
				networkBuilder.setMessage(R.string.errorMessageNetwork);
				networkBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				networkBuilder.show();
				break;
			case 3:
				// 显示服务器返回的错误
				progressDialog.dismiss();
				AlertDialog.Builder errorBuilder = new AlertDialog.Builder(RegistrationActivity.this);
				errorBuilder.setTitle(R.string.errorTitle);
				errorBuilder.setMessage((String) msg.obj);
				errorBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				errorBuilder.show();
				break;
			case 2:
				// 注册成功即登录,进入个人中心
				progressDialog.dismiss();
				Intent intent = new Intent(RegistrationActivity.this, PersonalCenterActivity.class);
				Bundle mBundle = new Bundle();
				// Passes "identification" under "Data" to PersonalCenterActivity.
				mBundle.putString("Data", "identification");
				intent.putExtras(mBundle);
				RegistrationActivity.this.startActivity(intent);
				// Finishing means going back from the personal center does not return to this
				// form.
				finish();
				break;
			case 9:
				progressDialog.dismiss();
				// 显示网络失败提示
				Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
				break;
			}
		}
	};

	/**
	 * Paired with onPause so MobclickAgent sees each showing and hiding of the screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
