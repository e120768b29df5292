/*
 * Settings screen that shows the stored email, a fixed version string, the service token and the
 * registration date, and turns each row into a button that highlights yellow on focus and plays a
 * fade animation when clicked. The rows open web pages or the feedback screen, run an update
 * check, ask before clearing storage, or log out. A new download is driven through the static
 * mProgressHandler: message 3 shows the progress dialog and starts a ThreadForRunnable worker that
 * is handed the same handler, 4 moves the bar, 5 installs the downloaded file and closes the
 * screen, and -1 shows an error. Logging out blanks the saved tokens, posts an exit message to two
 * other screens, then finishes.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.common.DownLoadApk;
import com.jalrirex.common.ThreadForRunnable;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingActivity extends BgJalriRexActivity {
	/**
	 * Static, and overwritten with the newest instance in each onCreate; the handler and the
	 * download worker read it, so it points at whichever SettingActivity was created last.
	 */
	private static Context context;
	private LinearLayout LinearLayout_aboutour;
	private LinearLayout LinearLayout_terms;
	private LinearLayout LinearLayout_cache;
	private LinearLayout LinearLayout_Preferences;
	private LinearLayout LinearLayout_checknewversion;
	private LinearLayout LinearLayout_outmeehealth;
	private LinearLayout LinearLayout_jalrirex_fb;
	private LinearLayout LinearLayout_outweibo;
	private Button goback;
	private TextView TextView_jalrirex_name;
	private TextView TextView_Versionnumber;
	private TextView TextView_cnumber;
	private TextView TextView_ctime;
	/**
	 * Shared instance from getInstance(); onCreate registers this activity with it, and the token,
	 * registration date and logout all go through it.
	 */
	protected static final UserMenuService user_mservice = UserMenuService.getInstance();
	private Animation myAnimation_Alpha;

	private SharedPreferences sp;  
	
	/**
	 * Built once per onCreate and only shown when the handler receives message 3; the handler
	 * checks it for null before every use.
	 */
	private ProgressDialog progressDialog_d=null;
     /**
      * Static so code outside this activity can post to it; each onCreate replaces it with a
      * handler bound to the new instance's dialog. Codes used: 3 start, 4 progress, 5 done, -1
      * error.
      */
     public static Handler mProgressHandler = null;
  	   
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_act);

		context = this;
		
		user_mservice.setActivity(this);
		
		// The "user" preferences file holds the email shown below and the token keys that both
		// logout helpers blank.
		sp = getSharedPreferences("user", MODE_PRIVATE);  
		// Kept for clearnCrash1, which calls a method on this object by reflection.
		pm = SettingActivity.this.getPackageManager(); 
		
		

		LinearLayout_outmeehealth = (LinearLayout) findViewById(R.id.LinearLayout_outmeehealth);
		LinearLayout_outmeehealth.setOnClickListener(new LinearLayout_outmeehealthListener());
		// Same focus pattern as every row below: yellow while focused, back to the item_background
		// drawable when focus leaves, so keypad navigation shows the current row.
		LinearLayout_outmeehealth.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					LinearLayout_outmeehealth.setBackgroundColor(Color.YELLOW);
				} else {
					LinearLayout_outmeehealth.setBackgroundResource(R.drawable.item_background);
				}
			}
		});

		LinearLayout_jalrirex_fb = (LinearLayout) findViewById(R.id.LinearLayout_jalrirex_fb);
		LinearLayout_jalrirex_fb.setOnClickListener(new LinearLayout_jalrirex_fbListener());
		LinearLayout_jalrirex_fb.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					LinearLayout_jalrirex_fb.setBackgroundColor(Color.YELLOW);
				} else {
					LinearLayout_jalrirex_fb.setBackgroundResource(R.drawable.item_background);
				}
			}
		});
		

		

	
		
		TextView_jalrirex_name = (TextView) findViewById(R.id.TextView_jalrirex_name);
		// Passing null as the default leaves the text empty when no email has been saved.
		TextView_jalrirex_name.setText(sp.getString("email", null));
		
		TextView_Versionnumber = (TextView) findViewById(R.id.TextView_Versionnumber);
		TextView_Versionnumber.setText("1.1.1");
		TextView_cnumber = (TextView) findViewById(R.id.TextView_cnumber);
		TextView_cnumber.setText(user_mservice.getValue("token"));
		TextView_ctime = (TextView) findViewById(R.id.TextView_ctime);
		// Reads the first element of the service's item list, so at least one item must be loaded
		// before this screen opens or get(0) throws.
		TextView_ctime.setText((String)user_mservice.getList_jobj_item().get(0).get("response_user_registeredDate"));
		
		LinearLayout_checknewversion = (LinearLayout) findViewById(R.id.LinearLayout_checknewversion);
		LinearLayout_checknewversion.setOnClickListener(new LinearLayout_checknewversionListener());
		LinearLayout_checknewversion.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					LinearLayout_checknewversion.setBackgroundColor(Color.YELLOW);
				} else {
					LinearLayout_checknewversion.setBackgroundResource(R.drawable.item_background);
				}
			}
		});		
		LinearLayout_aboutour = (LinearLayout) findViewById(R.id.LinearLayout_aboutour);
		LinearLayout_aboutour.setOnClickListener(new LinearLayout_aboutourListener());
		LinearLayout_aboutour.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					LinearLayout_aboutour.setBackgroundColor(Color.YELLOW);
				} else {
					LinearLayout_aboutour.setBackgroundResource(R.drawable.item_background);
				}
			}
		});
		LinearLayout_terms = (LinearLayout) findViewById(R.id.LinearLayout_terms);
		LinearLayout_terms.setOnClickListener(new LinearLayout_termsListener());
		LinearLayout_terms.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					LinearLayout_terms.setBackgroundColor(Color.YELLOW);
				} else {
					LinearLayout_terms.setBackgroundResource(R.drawable.item_background);
				}
			}
		});
		LinearLayout_cache = (LinearLayout) findViewById(R.id.LinearLayout_cache);
		LinearLayout_cache.setOnClickListener(new LinearLayout_cacheListener());
		LinearLayout_cache.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					LinearLayout_cache.setBackgroundColor(Color.YELLOW);
				} else {
					LinearLayout_cache.setBackgroundResource(R.drawable.item_background);
				}
			}
		});


		// Horizontal, non-indeterminate style is what lets setProgress from message 4 move a
		// visible bar.
		progressDialog_d = new ProgressDialog(this);
		progressDialog_d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog_d.setIndeterminate(false);
		progressDialog_d.setMessage("下载中，请稍候...");
		progressDialog_d.setCancelable(true);
		
		
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		
		

		// Created on the UI thread inside onCreate, so messages posted by the background worker
		// are handled on the UI thread, where touching the dialog is allowed.
		mProgressHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					if (progressDialog_d != null) {
						progressDialog_d.show();						
						// Every key on the open dialog, including back, is consumed by returning
						// true, so the dialog cannot be dismissed by a key press; instead a
						// confirm box is shown.
						progressDialog_d.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
									// Only the key-down half of a press opens the confirm box; the
									// key-up half is consumed silently, so one press asks once.
									if (event.getAction() != KeyEvent.ACTION_DOWN)
										return true; // 按下时问一次，抬起不再问
									AlertDialog.Builder b = new AlertDialog.Builder(SettingActivity.this);
									b.setTitle(R.string.errorTitle);
									b.setMessage(R.string.warn_cancel);
									b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {	
										  @Override
										  public void onClick(DialogInterface dialog, int which) {
										  try{
											  // Message code 0 to the download class's handler; if
											  // that handler is null, sendToTarget throws, the
											  // catch swallows it, and the dialog is still
											  // dismissed.
											  Message message = Message.obtain(DownLoadApk.getListenerHandler(),0);
										      message.sendToTarget();
										  }catch(Exception ex){
										    
										  }
										  progressDialog_d.dismiss(); 
										  }
									    });    
									b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {		
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
											}						
									  });	  
									b.show();
									
								
								return true;
							}
						});
						
						// The worker gets the context, the dialog and this handler so it can post
						// codes 4, 5 and -1 back here while it runs.
						String atest = clientdown_mservice.getDownClientUrl();						
						ThreadForRunnable thread = new ThreadForRunnable(SettingActivity.context,progressDialog_d,mProgressHandler,atest);
						new Thread(thread).start();
					}
					break;

				case 4:
					if (progressDialog_d != null) {
						// The worker's "size" value is handed straight to setProgress, so it is
						// read against the dialog's maximum, which this code does not set.
						int size = msg.getData().getInt("size");
						progressDialog_d.setProgress(size);
					}
					break;

				case 5:
					if (progressDialog_d != null) {
						try {
							// Steps run in order: close the dialog, clear the upgrade flag,
							// install the file at the fixed path, then finish with RESULT_OK; any
							// exception stops the remaining steps silently.
							progressDialog_d.dismiss();		
							isUpgrading = false;
							File f = new File("/sdcard/update/jalrirex_update.apk");							
						    SetupFile(f);
						    OnCloseAllActivity();
						} catch (Exception e) {
						}
					}
					break;

				case -1:
					String error = msg.getData().getString("error");
					// The worker puts its message under "error"; it is shown as a toast before the
					// dialog is closed.
					Common.make_toast(error, context);
					if (progressDialog_d != null) {
						progressDialog_d.dismiss();
					}
					break;
				}				
				super.handleMessage(msg);
			}

		};
		
			
	}
	
	/**
	 * Sends RESULT_OK back to whichever activity started this one, reusing the launch intent as
	 * the result data, then closes.
	 */
	public void OnCloseAllActivity() {		
		Intent intent = getIntent();	
		setResult(Activity.RESULT_OK, intent);
		finish(); 		
	}
	protected void onRestart() {
		super.onRestart();
	}
	
	
	public void MainUpdateDialog(Activity mActivity) {	
		// A "latest version" toast is shown only when offerUpgrade() returns false; when it
		// returns true, showing the offer is left to that method.
		if (!offerUpgrade())
			Common.make_toast("已是最新版本", context);
	}
	PackageManager pm;
	/**
	 * Total size of the data partition, not the free space: block count times block size, e.g.
	 * 1,000,000 blocks of 4096 bytes gives 4,096,000,000. blockSize is a long, so the product is
	 * computed in long arithmetic.
	 */
	private long getEnvironmentSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		return stat.getBlockCount() * blockSize;
	}
	
	/**
	 * Looks up freeStorageAndNotify(long, IPackageDataObserver) by reflection and asks it to free
	 * the partition total minus one byte, which is more than can ever be free. Every reflection
	 * failure is printed and ignored, so the user gets no message either way.
	 */
	public void clearnCrash1() {
		try {					
			Method getPackageSizeInfo = pm.getClass().getMethod("freeStorageAndNotify", Long.TYPE,IPackageDataObserver.class);  
			Long b=getEnvironmentSize() - 1;
			Object[] objArr = new Object[2];				  
			objArr[0] = b;
			// The observer is empty, so when the request completes nothing is reported and the
			// screen is not refreshed.
			objArr[1] = new IPackageDataObserver.Stub()  
			 {  
				  public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException  
				  {	   
				  }	    
			 };   
			getPackageSizeInfo.invoke(pm, objArr);  
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
}
	
	

//清除本地缓存	
	class LinearLayout_cacheListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Every click handler reloads the alpha animation into the shared field before
			// starting it on its own row.
			myAnimation_Alpha =AnimationUtils.loadAnimation(SettingActivity.this, R.anim.my_alpha_action);    
			LinearLayout_cache.startAnimation(myAnimation_Alpha);   
			
			AlertDialog.Builder b = new AlertDialog.Builder(SettingActivity.this);
				b.setTitle("提示");
				b.setMessage("是否清理缓存");
				b.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}						
				});
				// Only the confirm button clears; cancel just closes the dialog.
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearnCrash1();
					}						
				});
				b.show();
			   
		}

	}
	
	//设置返回箭头	
	class gobackListener implements OnClickListener {

	/**
	 * Closes without setting a result.
	 */
	public void onClick(View v) {
		finish();

	}
	
}
	//服务条款
	class LinearLayout_termsListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			myAnimation_Alpha =AnimationUtils.loadAnimation(SettingActivity.this, R.anim.my_alpha_action);    
			LinearLayout_terms.startAnimation(myAnimation_Alpha);  
			// Terms and About share SettingWebActivity; it receives the page address under
			// "DataUrl" and the title under "name", and is started with request code 0.
			Intent intent = new Intent(SettingActivity.this, SettingWebActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("DataUrl", "http://mobile.vendor.example/app/Legal.aspx");
			mBundle.putString("name", "服务条款");
			intent.putExtras(mBundle);
			startActivityForResult(intent, 0);
		}

	}
	
	//首选项
	class LinearLayout_PreferencesListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The Preferences row only animates here; the click opens nothing.
			myAnimation_Alpha =AnimationUtils.loadAnimation(SettingActivity.this, R.anim.my_alpha_action);    
			LinearLayout_Preferences.startAnimation(myAnimation_Alpha);  		
		}

	}
	
	//检查最新版本
	class LinearLayout_checknewversionListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			myAnimation_Alpha =AnimationUtils.loadAnimation(SettingActivity.this, R.anim.my_alpha_action);    
			LinearLayout_checknewversion.startAnimation(myAnimation_Alpha);  
			// Passes this activity, but whether an upgrade offer appears depends only on
			// offerUpgrade().
			MainUpdateDialog(SettingActivity.this);
		}
	}
	//关于我们
	class LinearLayout_aboutourListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			myAnimation_Alpha =AnimationUtils.loadAnimation(SettingActivity.this, R.anim.my_alpha_action);    
			LinearLayout_aboutour.startAnimation(myAnimation_Alpha);  
			
			Intent intent = new Intent(SettingActivity.this, SettingWebActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("DataUrl", "http://mobile.vendor.example/app/AboutMe.aspx");
			mBundle.putString("name", "关于我们");
			intent.putExtras(mBundle);
			startActivityForResult(intent, 0);
		}
	}
	
	//意见反馈
	class LinearLayout_jalrirex_fbListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			myAnimation_Alpha =AnimationUtils.loadAnimation(SettingActivity.this, R.anim.my_alpha_action);    
			LinearLayout_jalrirex_fb.startAnimation(myAnimation_Alpha);  
			
			// The feedback screen is started with an empty bundle and request code 0.
			Intent intent = new Intent(SettingActivity.this, FeedBackActivity.class);
			Bundle mBundle = new Bundle();
			intent.putExtras(mBundle);
			startActivityForResult(intent, 0);
		}
	}
	
	
//微博登出
	private void saveSharePreferences_weibo(boolean mIsSaveUser) {		
		// Reloads the preferences object before editing. Both token keys are set to empty strings
		// only when the flag is true; with false nothing changes.
		sp = getSharedPreferences("user", Activity.MODE_PRIVATE);		

		String _key_str_access_token = "accessToken";		
		String _key_str_accessTokenSecret = "accessTokenSecret";		

			
		if (mIsSaveUser) {
			// Each edit is committed on its own, so the two writes are saved one after the other.
			sp.edit().putString(_key_str_access_token, "").commit();
			sp.edit().putString(_key_str_accessTokenSecret, "").commit();

		}
		

	}
	
	//退出登录
	class LinearLayout_outmeehealthListener implements OnClickListener {
		@Override
		public void onClick(View v) {			
			myAnimation_Alpha =AnimationUtils.loadAnimation(SettingActivity.this, R.anim.my_alpha_action);    
			LinearLayout_outmeehealth.startAnimation(myAnimation_Alpha);  
			
			AlertDialog.Builder b2 = new AlertDialog.Builder(SettingActivity.this);
			b2.setTitle(R.string.quit_account);
			b2.setMessage(R.string.warn_account);
			b2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}						
			});
			b2.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Order matters: the tokens are cleared first, then Me and PersonalCenter get
					// exit code 0, then this screen closes. If the first send throws, the second
					// is skipped, but finish still runs.
					saveSharePreferences_outmeehealth(true);
					try{
					      Message message = Message.obtain(MeActivity.getExitHandler(),0);
					      message.sendToTarget();
	                       
					      Message message1 = Message.obtain(PersonalCenterActivity.getExitHandler(),0);
					      message1.sendToTarget();
					  }catch(Exception ex){
					    
					  }
					finish();
				}						
			});
			b2.show();  
		}
	}
	
	//退出登录
	private void saveSharePreferences_outmeehealth(boolean mIsSaveUser) {		
		sp = getSharedPreferences("user", Activity.MODE_PRIVATE);			
		if (mIsSaveUser) {
			// Same blanking of both token keys as the weibo helper, plus two calls to the shared
			// service.
			sp.edit().putString("accessToken", "").commit();
			sp.edit().putString("accessTokenSecret", "").commit();
			user_mservice.setValue("token");
			user_mservice.setValue("id");
		}

	}
	

    String isTransparentAll,ischeck;
    
    public void onResume() {
		super.onResume();
		// Analytics session calls are paired: onResume starts timing this screen and onPause stops
		// it.
		MobclickAgent.onResume(this);
	}
    public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
