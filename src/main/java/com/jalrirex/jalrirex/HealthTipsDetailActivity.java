/*
 * Shows one health tip in full, chosen by the list position passed in the "Data" extra. onCreate
 * looks up the title, source, date and text views first, because getData fills them from the item
 * at that position in the HealthTipsMenuService singleton's list and hands its image address and
 * ImageView to BgView. It then builds a handler and runs checkNetworkStatus, which posts what 2 to
 * that handler so an error dialog appears when no network is available.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.common.MyButton;
import com.jalrirex.service.HealthTipsMenuService;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthTipsDetailActivity extends Activity {

	/**
	 * Index into the service's shared list, set from the "Data" extra; it must be a valid position
	 * in that list for getData to fill the views.
	 */
	int data_parm;

	String style = null;

	private Map<String, String> map = null;
	private List<Map<String, String>> list_data = new ArrayList<Map<String, String>>();

	private MyButton myhome;

	private Button Button_collection;

	private static Context context;

	private Button goback;
	private TextView TextView_title,TextView_source,TextView_date,TextView_text;

	private static Handler mProgressHandler = null;

	protected static final HealthTipsMenuService healthtips_mservice = HealthTipsMenuService
			.getInstance();
	private List<Map<String, Object>> mData;
	private SharedPreferences sp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthtips_detail_act);
		context = this;

		Intent intent = this.getIntent();
		Bundle test = intent.getExtras();
		// getExtras returns null when the intent carries no extras, so this screen expects to be
		// started with the "Data" bundle as the list screen does.
		data_parm = test.getInt("Data");

		sp =  getSharedPreferences("user", Context.MODE_PRIVATE);

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());

		myhome = new MyButton(this);

		Integer[] im = { R.drawable.key_touch, R.drawable.key_touch,
				R.drawable.key_touch };

		TextView_title = (TextView) findViewById(R.id.TextView_title);
		TextView_source = (TextView) findViewById(R.id.TextView_source);
		TextView_date = (TextView) findViewById(R.id.TextView_date);
		TextView_text = (TextView) findViewById(R.id.TextView_text);
		

		Button_collection = (Button)findViewById(R.id.Button_collection);
		Button_collection.setOnClickListener(new Button_collectionListener());
		
		// If the service list is missing or data_parm is out of range, the exception is swallowed
		// and the views keep whatever the layout gave them.
		try {
			mData = getData(healthtips_mservice.getList_jobj_item());
		} catch (Exception e) {
		}

		// Created before checkNetworkStatus runs, since that call obtains a message targeting this
		// handler.
		mProgressHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {

				// The dialog's confirm button only dismisses it; the screen stays open behind it.
				case 2:
					AlertDialog.Builder b = new AlertDialog.Builder(context);
					b.setTitle(R.string.errorTitle);
					b.setMessage(R.string.errorMessageNetwork);
					b.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					b.show();
					break;

				case 9:
					Common.make_toast(HealthTipsDetailActivity.this
							.getResources().getString(
									R.string.errorNetworkFailed), context);
					break;
				}
				super.handleMessage(msg);
			}

		};
		checkNetworkStatus();

	}

	public void checkNetworkStatus() {

		if (isNetworkAvailable() == false) {

			Message msg = Message.obtain(mProgressHandler, 2);
			msg.sendToTarget();

		}
	}

	/**
	 * Returns true only when the connectivity service reports an active network that is available;
	 * a null manager gives false, and a null active network or any other exception thrown inside
	 * the try also leaves it false.
	 */
	public boolean isNetworkAvailable() {

		boolean available = false;

		try {

			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo network = cm.getActiveNetworkInfo();
				if (network.isAvailable()) {
					available = true;
				}
			}

		} catch (Exception e) {

		}
		return available;
	}

	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Returns the list unchanged; its work is binding the selected item's image address, title,
	 * source, timestamp and text to the views, which is why it runs after they are found.
	 */
	private List<Map<String, Object>> getData(
			List<Map<String, Object>> list_jobj_item) {

		// 将下载图片显示到对应组件
		String url_pic = (String) list_jobj_item.get(data_parm).get(
				"JSONObj_item_imageURL");
		// BgView is handed the image address and the target ImageView; the returned object is not
		// kept here.
		BgView bgPreliminary = new BgView(url_pic, (ImageView)findViewById(R.id.imageview));

		TextView_title.setText((String) list_jobj_item.get(data_parm).get(
				"JSONObj_item_title"));
		TextView_source.setText((String) list_jobj_item.get(data_parm).get(
				"JSONObj_item_source"));
		String date = (String) list_jobj_item.get(data_parm).get(
				"JSONObj_item_timestamp");
		TextView_date.setText(date);
		TextView_text.setText((String) list_jobj_item.get(data_parm).get(
				"JSONObj_item_text"));

		return list_jobj_item;
	}

	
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

	class gobackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	
	class Button_collectionListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}
}
