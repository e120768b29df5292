/*
 * Lets the user write a comment of up to 140 characters and posts it for the item given by the
 * "daid" and "type" extras, using the shared CommentsMenuService. Tapping save checks for text and
 * a network, shows a progress dialog and runs mthread on a new thread. mthread sends the form and
 * posts a result code to mProgressHandler, which updates the UI thread. Code 20004 finishes with
 * RESULT_FIRST_USER, and CommentsActivity treats that as a request to reload.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.common.MyButton;
import com.jalrirex.service.CommentsMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class CommentsNewActivity extends Activity {
	
	private Button Button_save;
	private EditText EditText_text;
	private MyButton myhome;
	/**
	 * Assigned by the save listener before mthread starts, then read on the worker thread.
	 */
	String text;
	/**
	 * Created in the save listener; handler cases 2, 3 and 9 dismiss it, and only mthread sends
	 * those codes, after the dialog is shown.
	 */
	private ProgressDialog progressDialog;
	private Button Button_top_logo;
	String daid;
	String act;
	private SharedPreferences sp;
	private Button goback;
	protected static final UserMenuService user_mservice = UserMenuService.getInstance();
	protected static final CommentsMenuService comments_mservice = CommentsMenuService.getInstance();
	private static Context context;
	/**
	 * Handles message codes 2, 3, 4, 6 and 9 posted by mthread, the save listener and
	 * checkNetworkStatus.
	 */
	private static Handler mProgressHandler = null;
	String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentsnew_act);	
		context = this;
		user_mservice.setActivity(this);
		comments_mservice.setActivity(this);
		sp = this.getSharedPreferences("user", Activity.MODE_PRIVATE);
		goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());	
		// Requires extras; getExtras returns null without them, and the reads below would throw.
		Bundle bundle = getIntent().getExtras();	
		daid = bundle.getString("daid");
		type = bundle.getString("type");
		act = bundle.getString("act");
		Button_save =  (Button)findViewById(R.id.Button_save);
		Button_save.setOnClickListener(new Button_saveListener());
		// Enlarges the save text and turns it yellow while the button has key focus.
		Button_save.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Button_save.setTextSize(30);
					Button_save.setTextColor(Color.YELLOW);
				}else{
					Button_save.setTextSize(26);
					Button_save.setTextColor(Color.WHITE);
				}
			}
		});
		EditText_text = (EditText)findViewById(R.id.EditText_text);
		final TextView tv_num=(TextView) findViewById(R.id.tv_num);
	        tv_num.setText("140");  //默认最多140字
	        EditText_text.addTextChangedListener(new TextWatcher()
	        {
	            // Holds the latest text from onTextChanged, so afterTextChanged can check its
	            // length.
	            private CharSequence temp;
	            private int selectionStart;  
	            private int selectionEnd;   
	            
	            @Override
	            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) 
	            {   
	            	
	            }
	            
	            @Override
	            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
	            {	            	
	                temp = charSequence;
	            }  
	        
	            @Override
	            public void afterTextChanged(Editable editable)
	            {  
	                // Shows the characters remaining; for example, 130 typed characters display
	                // 10.
	                int number=140-editable.length();
	                tv_num.setText(""+number);
	                
	                selectionStart = EditText_text.getSelectionStart();
	                selectionEnd = EditText_text.getSelectionEnd();
	                // Over 140 characters, removes the character just before the cursor (from
	                // selectionStart-1 to selectionEnd) and writes the text back into the field.
	                if (temp.length() > 140) 
	                {  
	                    editable.delete(selectionStart-1, selectionEnd);  
	                    int tempSelection = selectionStart;  
	                    EditText_text.setText(editable);  
	                    EditText_text.setSelection(tempSelection);
	                }
	        }   
		});
		
		mProgressHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg){
				// Code 2 means success and returns RESULT_FIRST_USER. Code 3 shows the server
				// message passed in msg.obj, and its confirm button closes the screen. Codes 4 and
				// 6 warn about the network and leave the screen open. Code 9 shows a toast.
				switch (msg.what){
				case 2:
					progressDialog.dismiss();
					Intent intent = getIntent();
					setResult(RESULT_FIRST_USER, intent);
					finish();
					break;
				case 3:
					progressDialog.dismiss();
					AlertDialog.Builder b2 = new AlertDialog.Builder(CommentsNewActivity.this);
					b2.setTitle(R.string.errorTitle);
					b2.setMessage((String) msg.obj);
					b2.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					b2.show();
					break;
				case 4:
					AlertDialog.Builder builder = new AlertDialog.Builder(CommentsNewActivity.context);
					builder.setTitle(R.string.errorTitle);
					builder.setMessage(R.string.errorMessageNetwork);
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
					break;
				case 6:
					AlertDialog.Builder b = new AlertDialog.Builder(CommentsNewActivity.context);
					b.setTitle(R.string.errorTitle);
					b.setMessage(R.string.errorMessageNetwork);
					b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					b.show();
					break;	
				case 9:
					progressDialog.dismiss();
					Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Runs after mProgressHandler is assigned, because it may post message 6 to it.
		checkNetworkStatus();
	}

	public void checkNetworkStatus() {
		if (isNetworkAvailable() == false) {
			Message msg = Message.obtain(mProgressHandler, 6);
			msg.sendToTarget();
		}
	}

	/**
	 * When there is no active network, getActiveNetworkInfo returns null; the resulting exception
	 * is caught, so the method returns false.
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info.isAvailable()) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	class Button_saveListener implements View.OnClickListener{

		public void onClick(View v) {			
			text = EditText_text.getText().toString();
			// Only an exactly empty string is rejected; text made of spaces is sent.
			if("".equals(text)){
				Common.make_toast(getResources().getString(R.string.errorNoNull), context);
			}else{
				boolean mIsSendDis = true;
				if (mIsSendDis) {
					if (isNetworkAvailable() == true) {
						// The final false makes the dialog non-cancelable, so only the handler's
						// dismiss closes it.
						progressDialog = ProgressDialog.show(
								CommentsNewActivity.this, "加载中...", "请稍等...",
								true, false);
						new Thread(mthread).start();
					} else {
						Message msg = Message.obtain(mProgressHandler, 4);
						msg.sendToTarget();
					}

				}
			}
		}
		
	}
	
	private final Runnable mthread = new Runnable() {

		public void run() {
			// Form fields sent to the add-comment endpoint: item id, type, user id, token and the
			// comment text.
			Map<String, String> params = new HashMap<String, String>();
			params.put("daid", daid);
			params.put("type", type);
			params.put("urid", user_mservice.getValue("id"));
			params.put("token", user_mservice.getValue("token"));
			params.put("comment", text);
			String urlcons = "https://mobile.example/WcfRestDataSrv/MHDoctorSrv/AddCommentNew";
			comments_mservice.setRetrieveUrl(urlcons);
			comments_mservice.retrieveAddCommentsParams(params);
			// The code and message are read from the singleton right after the request, before any
			// other caller can replace them.
			String meta_code = comments_mservice.getCode();
			String message_error = comments_mservice.getMessage();
			if(meta_code == null){
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}else if(20004 == Integer.parseInt(meta_code)){
				Message msg = Message.obtain(mProgressHandler, 2);
				msg.sendToTarget();
			}else{
				Message msg = Message.obtain(mProgressHandler, 3,message_error);
				msg.sendToTarget();
			}
		}
	};
	class Button_top_logoListener implements View.OnClickListener{

		public void onClick(View v) {
			Intent intent = getIntent();
			setResult(3, intent);
			finish();
		}
		
	}
	class gobackListener implements View.OnClickListener {

		/**
		 * Finishing without setResult returns RESULT_CANCELED, which falls into the default case
		 * of CommentsActivity.onActivityResult, so no reload happens.
		 */
		public void onClick(View v) {
			finish();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Forwards RESULT_OK, RESULT_FIRST_USER, 2 and 3 unchanged to this activity's caller and
	 * finishes; other codes are ignored.
	 */
	protected  void onActivityResult(int requestCode,int resultCode,Intent data){
		switch(resultCode){
		case RESULT_OK:
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case RESULT_FIRST_USER:
			intent = getIntent();
			setResult(RESULT_FIRST_USER, intent);
			finish();
			break;
		case 2:
			intent = getIntent();
			setResult(2, intent);
			finish();
			break;
		case 3:
			intent = getIntent();
			setResult(3, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// MobclickAgent.onResume and onPause are called in pairs from these two lifecycle methods.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
