/*
 * Collects a feedback text and a category from the user, then submits them on a background thread
 * through the feedback service and reports the outcome on the main thread. The save listener
 * stores the text in a field, and the spinner stores the category in another field. The worker
 * reads both fields and posts a numeric message to mProgressHandler, which dismisses the progress
 * dialog and then either finishes with result 1 or shows an error dialog or toast. onCreate must
 * run first because it creates the handler and binds both services to this activity.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalrirex.common.Common;
import com.jalrirex.common.MyButton;
import com.jalrirex.service.FeedBackMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends Activity {

	/**
	 * Shown when a submission starts. Handler cases 2, 3, 4 and 9 dismiss it.
	 */
	private  ProgressDialog progressDialog;

	private EditText EditText_text;
	private Spinner spinner;
	private Button Button_save,Button_top_logo, goback;
	private MyButton myhome;
	/**
	 * Written on the main thread before the worker starts, then read by mthread.
	 */
	String text;
	int type,pram;
	/**
	 * Set in onCreate and used by the handler's dialogs and toasts.
	 */
	private static Context context;
	private SharedPreferences sp;
	protected final static UserMenuService user_mservice = UserMenuService.getInstance();
	protected final static FeedBackMenuService feedback_mservice = FeedBackMenuService.getInstance();
	/**
	 * Recreated on every onCreate, so messages always go to the latest handler.
	 */
	private static Handler mProgressHandler=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_act);
		context = this;
		// Binds both services to this activity before any request is made through them.
		user_mservice.setActivity(this);
		feedback_mservice.setActivity(this);
		sp = getSharedPreferences("user", MODE_PRIVATE);

		goback = (Button) this.findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());

		Button_save = (Button)this.findViewById(R.id.Button_save);
		Button_save.setOnClickListener(new Button_saveListener());
		// A focused save button is drawn at size 28 in yellow; otherwise it is drawn at size 24 in
		// white.
		Button_save.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Button_save.setTextSize(28);
					Button_save.setTextColor(Color.YELLOW);
				}
				else{
					Button_save.setTextSize(24);
					Button_save.setTextColor(Color.WHITE);
				}
			}});

		EditText_text=(EditText)this.findViewById(R.id.EditText_text);

		spinner =(Spinner)this.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> Ad=ArrayAdapter.createFromResource(this, R.array.spinnerfb, R.layout.myspinner);
		Ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(Ad);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The spinner position is sent as the feedback type. Position 0 is rejected on
				// save, so the first entry counts as no type chosen.
				type=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
		});



		// Message codes: 2 means the submission succeeded, 3 means the server returned an error
		// (the text is in obj), 4 means there was no network at submit time, 9 means no code was
		// received, and 6 means there was no network at startup.
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2://提交成功
					progressDialog.dismiss();
					Intent intent = getIntent();
					// Result code 1 tells the calling activity that the feedback was sent.
					setResult(1, intent);
					FeedBackActivity.this.finish();//结束当前的activity的生命周期
					break;
				case 3:
					progressDialog.dismiss();
					String MSG= (String) msg.obj;
					AlertDialog.Builder b= new AlertDialog.Builder(FeedBackActivity.this);
					b.setTitle(R.string.errorTitle);
					b.setMessage(MSG);
					b.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Confirming a server error also closes the screen.
							FeedBackActivity.this.finish();
						}
					});
					b.show();
					break;
				case 4:
					progressDialog.dismiss();
					AlertDialog.Builder b1 = new AlertDialog.Builder(context);
					b1.setTitle(R.string.errorTitle);
					b1.setMessage(R.string.errorMessageNetwork);
					b1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					b1.show();
					
					break;
				case 9://没有得到服务器的响应，或解析错误
					progressDialog.dismiss();
					Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
					break;
				// This case has no dismiss because it is sent only from onCreate, before any
				// progress dialog exists.
				case 6://没有网络
					AlertDialog.Builder b2= new AlertDialog.Builder(context);
					b2.setTitle(R.string.errorTitle);
					b2.setMessage(R.string.errorMessageNetwork);
					b2.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					b2.show();							
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Must come after the handler is assigned, because the message targets it.
		checkNetworkStatus();
	}
	public void checkNetworkStatus(){
		if(!isNetworkAvailable()){
			// The message is queued and handled after onCreate returns.
			Message msg = Message.obtain(mProgressHandler, 6);
			msg.sendToTarget();
		}
	}
	public boolean isNetworkAvailable() {  
		// Stays false if no manager exists, if the network is unavailable, or if any exception is
		// thrown, for example when there is no active network info.
		boolean state=false;
		try{
			final ConnectivityManager	 connectivity = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);  
			if (connectivity != null) {  
				NetworkInfo info = connectivity.getActiveNetworkInfo();  
				if (info.isAvailable()) {  
					state= true;  
				} else {  
				}  
			}  
		}catch (Exception e) {  
		}  
		return state;  
	}  
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent;
		// Child results RESULT_OK, 1, 2 and 3 are passed to the caller unchanged and this screen
		// closes. Any other code leaves it open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			intent = getIntent();
			setResult(RESULT_OK, intent);
			FeedBackActivity.this.finish();
			break;
		case 1:
			intent = getIntent();
			setResult(1, intent);
			FeedBackActivity.this.finish();	
			break;
		case 2:
			intent = getIntent();
			setResult(2, intent);
			FeedBackActivity.this.finish();	
			break;
		case 3:
			intent = getIntent();
			setResult(3, intent);
			FeedBackActivity.this.finish();	
			break;
		default:
			break;
		}
	}
	class gobackListener implements View.OnClickListener{
		@Override
		public void onClick(View v) { 
			FeedBackActivity.this.finish();	
		} 
	} 
	/**
	 * Runs off the main thread because the service call blocks, and it reports back only through
	 * handler messages.
	 */
	private final Runnable mthread = new Runnable(){
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("model", "Android");
			params.put("content", text);
			params.put("type", type+"");
			// The user's id and token are read from the user service for each request.
			params.put("id", user_mservice.getValue("id"));
			params.put("token", user_mservice.getValue("token"));

			String urlcons = "https://mobile.health-service.example/WcfRestDataSrv/MHDoctorSrv/FeekBack";
			feedback_mservice.setRetrieveUrl(urlcons);
			feedback_mservice.retrieveFeedBackInfo(params);
			String meta_code = feedback_mservice.getCode();
			String message_error = feedback_mservice.getMessage();
			// A null code means there was no response or the response could not be parsed.
			if(meta_code==null){
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}else if(20007==Integer.parseInt(meta_code)){
				Message msg = Message.obtain(mProgressHandler, 2);
				msg.sendToTarget();
			} else{
				Message msg = Message.obtain(mProgressHandler, 3, message_error);
				msg.sendToTarget();
			}
		}
	};	

	class Button_saveListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			boolean mIsSendDis = true;
			boolean mIsSendtype = true;
			text=  EditText_text.getText().toString();
			// Only an exactly empty string is rejected, so text made of spaces still passes.
			if("".equals(text)){
				Common.make_toast(getResources().getString(R.string.errorNoNull), context);
			}else{
				if(type==0){
					Common.make_toast(getResources().getString(R.string.errorNoType), context);
				}
				else{
					if(mIsSendDis&&mIsSendtype){
						// Indeterminate and not cancelable, so the user waits until the handler
						// dismisses it.
						progressDialog = ProgressDialog.show(FeedBackActivity.this, "加载中...", "请稍等...", true, false);
						// Checks the network again at submit time, because it may have changed
						// since startup.
						if (isNetworkAvailable()){
							new Thread(mthread).start();	
						}else{						
							Message msg = Message.obtain(mProgressHandler, 4);
							msg.sendToTarget();
						}
					}

				}

			}
		}
	}
	class Button_top_logoListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = getIntent();//声明intent
			// Result code 3 is returned to the caller before closing.
			setResult(3, intent);
			FeedBackActivity.this.finish();	
		} 
	}

	/*在每次activity被用户看到之前调动，在onCreate()或onRestart()回调
	后，或当activity从停止状态回到该状态时*/
	@Override
	public void onResume() {
		super.onResume();
		// Each resume is paired with the pause below so the analytics agent can track the session.
		MobclickAgent.onResume(this);
	}

	/*使activity进入暂停状态，本状态的activity不能与用户交互，但仍然存活，
	有“系统已经处于挂起状态”抑或其他情况发生时，系统会根据需求自己“杀掉”activity*/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
