/*
 * Shows one image whose address arrives in the "Data" extra, passing the address and the ImageView
 * to BgView. A back button finishes the screen. After building its handler, onCreate checks
 * connectivity. If no network is available, it posts message 2, which shows a network-error
 * dialog; message 9 shows a failure toast instead.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalrirex.common.Common;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

public class DiseaseDetailPicActivity extends Activity {
	private ImageView imageview;
	private Button goback;
	String data_parm;
	private static Context context;
	/**
	 * Static and replaced by each onCreate; messages go to the newest instance's handler.
	 */
	private static Handler mProgressHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_detail_pic_act);
		context = this;
		
	    Bundle bundle = this.getIntent().getExtras();
	    data_parm = bundle.getString("Data");
		
		imageview = (ImageView) findViewById(R.id.imageview);
		new BgView(data_parm, imageview);		
		goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
				
		mProgressHandler = new Handler() {
	        
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
				case 2: 
				//网络错误信息
				    AlertDialog.Builder b = new AlertDialog.Builder(context);
				    b.setTitle(R.string.errorTitle)
					.setMessage(R.string.errorMessageNetwork)
					.setPositiveButton(
							R.string.confirm,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
							
								}
							});
					b.show();					
					break;
				case 9:
				Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
				break;		
			}
			super.handleMessage(msg);
		}
	   };	  
	   // Called after the handler is assigned, so the message obtained for code 2 has a target.
	   checkNetworkStatus();
	}
	
	public void checkNetworkStatus(){
		if(isNetworkAvailable() == false){
			Message msg = Message.obtain(mProgressHandler, 2);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Returns true only when a connectivity service exists and its active network reports itself
	 * available. With no active network, the call on net throws; the catch leaves the result
	 * false, as it does for any other exception.
	 */
	public boolean isNetworkAvailable() {

		boolean is_network_available = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo net = cm.getActiveNetworkInfo();
				if (net.isAvailable()) {
					is_network_available = true;
				}
			}
		} catch (Exception e) {

		}

		return is_network_available;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
		
	class gobackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			DiseaseDetailPicActivity.this.finish();
		}
	}
	
	 /**
	  * The analytics agent's resume and pause calls are paired with the activity lifecycle.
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
