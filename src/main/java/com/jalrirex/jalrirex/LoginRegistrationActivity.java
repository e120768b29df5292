/*
 * Lets a user sign in with a mobile number and password, and offers registration, password
 * recovery and a "remember me" option. A login click validates both fields, shows a progress
 * dialog and runs mthread on a worker thread. mthread calls the shared UserMenuService, then posts
 * a result code to mProgressHandler, which updates the UI on the main thread. Code 2 means
 * success, 3 a server error, 4 no network and 9 no response. Credentials live in the "user"
 * SharedPreferences, where the remembered password is the login token rather than the typed text.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalrirex.common.Common;
import com.jalrirex.common.RegExpValidator;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆注册界面
 *
 */
public class LoginRegistrationActivity extends Activity {
	/*
	 * mIsSendPass=true,密码已输入
	 * mIsSendEmail=true,账户输入格式正确
	 */
	public boolean mIsSendPass = false;
	/**
	 * Both flags are written only by the login click handler and are overwritten on each click.
	 */
	public boolean mIsSendEmail = false;

	/**
	 * Process-wide singleton shared with other screens; onCreate binds it to this activity before
	 * any request is made.
	 */
	protected static final UserMenuService user_mservice = UserMenuService.getInstance();

	private Button Button_Login;
	private Button Button_Registration;
	private EditText EditText_Email;
	private EditText EditText_Password;
	private Button TextView_Forgotpassword;
	private CheckBox CheckBox_RememberMe;
	public String editEmailStr;// 账户
	public String editPassword;// 密码
	private SharedPreferences sp;

	private ProgressDialog progressDialog;
	private Button goback;

	/**
	 * Static, so it points at the most recently created instance; the toasts and the no-network
	 * dialog use it.
	 */
	private static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_registration_act);// 设置界面

		context = this;
		user_mservice.setActivity(this);

		// 监听登陆事件
		Button_Login = (Button) findViewById(R.id.Button_Login);
		Button_Login.setOnClickListener(new LoginButtonListener());
		Button_Login.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Button_Login.setTextSize(30f);
					Button_Login.setTextColor(Color.YELLOW);
				} else {
					Button_Login.setTextSize(26f);
					Button_Login.setTextColor(Color.WHITE);
				}
			}
		});

		// 监听注册事件
		Button_Registration = (Button) findViewById(R.id.Button_Registration);
		Button_Registration.setOnClickListener(new RegistrationButtonListener());
		Button_Registration.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Button_Registration.setTextSize(30f);
					Button_Registration.setTextColor(Color.YELLOW);
				} else {
					Button_Registration.setTextSize(26f);
					Button_Registration.setTextColor(Color.WHITE);
				}
			}
		});

		EditText_Email = (EditText) findViewById(R.id.EditText_Email);// 账户
		EditText_Password = (EditText) findViewById(R.id.EditText_Password);// 密码
		EditText_Password.setOnKeyListener(onKey);

		// 监听忘记密码事件
		TextView_Forgotpassword = (Button) findViewById(R.id.Button_Forgotpassword);
		TextView_Forgotpassword.setOnClickListener(new TextView_ForgotpasswordListener());
		TextView_Forgotpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					TextView_Forgotpassword.setTextSize(30f);
				} else {
					TextView_Forgotpassword.setTextSize(26f);
				}
			}
		});

		// CheckBox是否记住用户名与密码
		CheckBox_RememberMe = (CheckBox) findViewById(R.id.CheckBox_RememberMe);
		// sp must be assigned here before any login, because loginToken reads the remembered token
		// from it.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Restores the remembered account and token only when the stored account is non-null and
		// non-empty; otherwise both fields are left as inflated.
		if (!("".equals(sp.getString("email_CheckBox", null))) && (sp.getString("email_CheckBox", null) != null)) {
			CheckBox_RememberMe.setChecked(true);
			EditText_Email.setText(sp.getString("email_CheckBox", null));
			EditText_Password.setText(sp.getString("password_CheckBox", null));
		}
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());

		// Runs after the remember-me restore, so the account saved on the last successful login
		// replaces whatever account text was filled in above.
		EditText_Email.setText(sp.getString("email", null));

	}

	/**
	 * 密码框按键监听(不拦截任何按键)
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning false lets every key reach the password field's normal handling.
			return false;
		}
	};

	/**
	 * 登录按钮监听事件
	 */
	class LoginButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			editEmailStr = EditText_Email.getText().toString();
			editPassword = EditText_Password.getText().toString();
			// The password is checked first, so with both fields empty only the password error
			// toast appears.
			if ("".equals(editPassword)) {
				mIsSendPass = false;
				Common.make_toast(getResources().getString(R.string.errorPass), context);
			} else {
				mIsSendPass = true;
				// An empty or badly formed account shows the phone-number error and starts no
				// request.
				if ("".equals(editEmailStr) || (!RegExpValidator.isMobileNO(editEmailStr))) {
					mIsSendEmail = false;
					Common.make_toast(getResources().getString(R.string.errorPhone), context);
				} else {
					mIsSendEmail = true;

					if (mIsSendEmail == true && mIsSendPass == true) {
						// 开启进度条
						progressDialog = ProgressDialog.show(LoginRegistrationActivity.this, "加载中...", "请稍等...", true, false);
						// The progress dialog is already showing, so the offline branch must
						// dismiss it before posting code 4, because the code 4 handler does not
						// dismiss it.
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

		}
	}

	/**
	 * 登录线程
	 */
	private final Runnable mthread = new Runnable() {

		@Override
		public void run() {
			// Runs on the worker thread and reads editEmailStr and editPassword, which the click
			// handler set just before starting the thread.
			String userpass_md5 = loginToken();
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", userpass_md5);
			params.put("email", editEmailStr);
			final String urlcons = "https://mobile.contoso.example/WcfRestDataSrv/MHDoctorSrv/UserLoginFormPost";
			user_mservice.setRetrieveUrl(urlcons);
			user_mservice.retrieveUserLoginInfo(params);
			// The code and message are read from the singleton after the call, so they reflect
			// this request only if no other screen used the service in between.
			String meta_code = user_mservice.getCode();
			String message_error = user_mservice.getMessage();

			// A null code is treated as no response (code 9); a numeric code of 20001 means
			// success, and any other code passes the server's message to the dialog as code 3.
			if (meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			} else if (20001 == (Integer.parseInt(meta_code))) {
				// Saves the credentials on the worker thread before posting success, so they are
				// stored before the handler finishes this screen.
				saveSharePreferences(true);
				Message msg = Message.obtain(mProgressHandler, 2);
				msg.sendToTarget();
			} else {
				Message msg = Message.obtain(mProgressHandler, 3, message_error);
				msg.sendToTarget();
			}

		}
	};

	/**
	 * 注册按钮监听事件
	 */
	class RegistrationButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isNetworkAvailable()) {
				Intent intent = new Intent();
				intent.setClass(LoginRegistrationActivity.this, com.jalrirex.jalrirex.RegistrationActivity.class);

				Bundle bundle = new Bundle();
				String value = "aaaaaa";
				bundle.putString("Data", value);// 向下级activity传递值
				intent.putExtras(bundle);

				LoginRegistrationActivity.this.startActivityForResult(intent, 0);
				finish();
			} else {
				Message msg = Message.obtain(mProgressHandler, 4);
				msg.sendToTarget();
			}

		}
	}

	/**
	 * 忘记密码按钮监听事件
	 */
	class TextView_ForgotpasswordListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isNetworkAvailable()) {
				Intent intent = new Intent(LoginRegistrationActivity.this, SettingWebActivity.class);

				Bundle mBundle = new Bundle();
				mBundle.putString("DataUrl", "http://mobile.contoso.example/Contoso/ForgotPassword.aspx");
				mBundle.putString("name", "找回密码");
				intent.putExtras(mBundle);

				LoginRegistrationActivity.this.startActivityForResult(intent, 0);
			} else {
				Message msg = Message.obtain(mProgressHandler, 4);
				msg.sendToTarget();
			}

		}
	}

	/**
	 * 返回按钮监听事件
	 */
	class gobackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 保存账户密码
	 */
	private void saveSharePreferences(boolean mIsSaveUser) {
		// mIsSaveUser controls only the plain account key; the remember-me pair depends only on
		// the checkbox.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		if (mIsSaveUser) {
			sp.edit().putString("email", EditText_Email.getText().toString()).commit();
		}
		// An unchecked box leaves earlier remembered values in place; this method never removes
		// them.
		if (CheckBox_RememberMe.isChecked()) {
			sp.edit().putString("email_CheckBox", EditText_Email.getText().toString()).commit();
			// Stores the token, not the typed password. Example: a first login with password "abc"
			// stores the hash; on the next launch that hash is filled into the password field and
			// is sent unchanged by loginToken.
			sp.edit().putString("password_CheckBox", loginToken()).commit();
		}

	}

	/**
	 * 登录令牌：账户与密码组合后取MD5；记住的是令牌而不是密码，回填的令牌原样使用
	 */
	private String loginToken() {
		// If the field still holds the remembered token, it is used as is, so it is not hashed
		// twice; otherwise the account and password are joined with a fixed separator and hashed
		// with MD5.
		return editPassword.equals(sp.getString("password_CheckBox", null)) ? editPassword
				: RegExpValidator.MD5(editEmailStr + ":contoso:" + editPassword);
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable() {
		// Any exception during the check is swallowed and the result stays false, so an error
		// counts as offline.
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) this.getSystemService("connectivity");
			if (conManager != null) {
				NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
				// A network counts only if the active one reports itself available; a connected
				// but unavailable network returns false.
				if (networkinfo.isAvailable()) {
					bisConnFlag = true;
				}
			}
		} catch (Exception e) {
		}

		return bisConnFlag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1, 2, 3 and RESULT_OK are passed up to this screen's caller with its own
		// launch intent, and the screen closes; any other code leaves it open.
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

	// 消息处理
	private Handler mProgressHandler = null;

	{
		// Built in an instance initializer, so it is created while the activity is constructed on
		// the main thread and handles messages there even when they are posted from mthread.
		mProgressHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Offline case: shows a dialog whose button only closes it; the login screen stays
				// open.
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
				// The server's message arrives as msg.obj; the progress dialog started by the
				// login click is dismissed first.
				case 3:
					// 显示对话框错误
					progressDialog.dismiss();
					AlertDialog.Builder errorBuilder = new AlertDialog.Builder(LoginRegistrationActivity.this);
					errorBuilder.setTitle(R.string.errorTitle);
					errorBuilder.setMessage((String) msg.obj);
					errorBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					errorBuilder.show();

					break;
				// Success: opens the personal center with a fixed marker value and closes the
				// login screen, so Back does not return here.
				case 2:
					// 跳转登录成功界面并传值
					progressDialog.dismiss();
					Intent intent = new Intent(LoginRegistrationActivity.this, PersonalCenterActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("Data", "identification");// 向下级activity传递值
					intent.putExtras(mBundle);
					LoginRegistrationActivity.this.startActivity(intent);
					finish();

					break;

				// No response code: drops the progress dialog and shows only a toast, so the user
				// can retry.
				case 9:
					progressDialog.dismiss();
					// 显示网络失败提示
					Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
					break;

				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below to measure how long the screen stays in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
