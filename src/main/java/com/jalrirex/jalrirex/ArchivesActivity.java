/*
 * Shows the current user's archive records as a list, and lets the user open a record for editing
 * or add a new one. On creation, and again on each restart, a MyTask run fetches the records. Its
 * background step builds a request path from the user id and token held by the user service, asks
 * the archives service to retrieve the records, and posts message 9 to the progress handler when
 * no code comes back. Its UI step hides the loading views, copies the service's item list into
 * mData and installs a new MyAdapter. Both the add path and the edit path start
 * ArchivesAddActivity for a result, and some of its result codes are passed back to this screen's
 * own caller. Static handlers let other code post messages that show network errors or close this
 * screen.
 */
package com.jalrirex.jalrirex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.service.ArchivesMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.Map;

public class ArchivesActivity extends ListActivity {
	private List<Map<String, Object>> mData;
	private TextView TextView_Loading;
	private Button list_empty;
	private Button Button_ME;
	private ProgressBar progressBar_Loading;
	/**
	 * Set in every onCreate, so it points at the most recently created instance; the progress
	 * handler uses it to build its dialogs and toasts.
	 */
	private static Context context;
	/**
	 * Handles message 6 with an error dialog and message 9 with a toast, and ignores every other
	 * value; it is replaced on each onCreate.
	 */
	private static Handler mProgressHandler = null;
	private MyTask mTask;
	private SharedPreferences sp;
	protected static final ArchivesMenuService archives_mservice = ArchivesMenuService.getInstance();
	/**
	 * Finishes the instance that created it when it receives message 0; it stays null until the
	 * first onCreate reaches its last step.
	 */
	private static Handler exitHandler = null;
	private Button goback;// 返回按钮

	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity.getInstance();
	protected static final UserMenuService user_mservice = UserMenuService.getInstance();

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_act);
		context = this;
		// The services are bound to this instance before MyTask starts, so the fetch below works
		// against the current activity.
		archives_mservice.setActivity(this);
		user_mservice.setActivity(this);
		sp = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Log.d("Rock", screenWidth + ":" + "screenWidth" + screenHeight + ":" + "screenHeight");
		getIntent().getExtras().getInt("can_int");

		TextView_Loading = (TextView) findViewById(R.id.TextView_Loading);
		progressBar_Loading = (ProgressBar) findViewById(R.id.progressBar_Loading);
		Button_ME = (Button) findViewById(R.id.Button_ME);
		Button_ME.setOnClickListener(new Button_MEListener());
		Button_ME.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Button_ME.setBackgroundResource(R.drawable.command_record_select);
				} else {
					Button_ME.setBackgroundResource(R.drawable.command_record);
				}
			}
		});

		// ListActivity shows this view while the adapter is empty, so tapping it opens the add
		// form with request code 1, the same as Button_ME.
		list_empty = (Button) findViewById(android.R.id.empty);
		list_empty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ArchivesActivity.this, ArchivesAddActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("sty", "add");
				intent.putExtras(mBundle);
				startActivityForResult(intent, 1);
			}
		});
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		// 处理接收子线程传过来的消息
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 6 comes from checkNetworkStatus, and message 9 comes from MyTask when
				// the service returns a null code.
				switch (msg.what) {
					case 6 : {
						AlertDialog.Builder b = new AlertDialog.Builder(context);
						b.setTitle(R.string.errorTitle);
						b.setMessage(R.string.errorMessageNetwork);
						b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						b.show();
						break;
					}
					case 9 : {
						Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
						break;
					}
				}
			}
		};
		mTask = new MyTask();
		mTask.execute();
		exitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0 : {
						ArchivesActivity.this.finish();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Relies on onCreate having already assigned mProgressHandler, because the message is
	 * addressed to that handler.
	 */
	public void checkNetworkStatus() {
		// 检查网络状态是否正常
		if (!BgJalriRex_Activity.isNetworkAvailable()) {
			// 通知用户当前网络状态异常
			Message msg = Message.obtain(mProgressHandler, 6);
			msg.sendToTarget();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Only resultCode is checked, so the add flow and the edit flow behave the same. RESULT_OK, 2
	 * and 3 are relayed to this activity's caller with the original intent, and then this screen
	 * closes. Any other code, such as RESULT_CANCELED, leaves the screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK : {
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

			case 2 : {
				Intent intent = getIntent();
				setResult(2, intent);
				finish();
				break;
			}

			case 3 : {
				Intent intent = getIntent();
				setResult(3, intent);
				finish();
				break;
			}
		}
	}

	/**
	 * Returns its argument unchanged, so mData refers to the same list object the service handed
	 * out.
	 */
	private List<Map<String, Object>> getData(List<Map<String, Object>> list_jobj) {

		return list_jobj;
	}

	/**
	 * Runs the fetch again whenever the activity comes back from the stopped state, for example
	 * after the edit form closes, so the list shows changes made there.
	 */
	protected void onRestart() { // 重新启动时运行
		mTask = new MyTask();
		mTask.execute();
		super.onRestart();
	}

	/**
	 * The list position indexes mData directly because each adapter row maps to one entry. The
	 * record's daid, its position and the update mode are passed on with request code 0.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String daid = (String) mData.get(position).get("JSONObj_item_daid");
		Intent intent = new Intent();
		intent.setClass(this, ArchivesAddActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("daid", daid);
		mBundle.putInt("Data", position);
		mBundle.putString("sty", "update");
		intent.putExtras(mBundle);
		startActivityForResult(intent, 0);

	}

	/**
	 * Groups the views of one row; a new holder is built on every getView call and never stored on
	 * the row.
	 */
	public final class ViewHolder {
		public LinearLayout linearlayout_style;
		public TextView textview_name;
		public TextView textview_text;
		public TextView textview_date;
		public TextView textview_effect;
		public TextView TextView_num;
	}

	/**
	 * Produces one row per entry in mData. getItem and getItemId return fixed values, so clicks
	 * are resolved through mData by position instead.
	 */
	public class MyAdapter extends BaseAdapter {
		Drawable drawable = getResources().getDrawable(R.drawable.archive_bing_item);
		String strStyle;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String effect = (String) mData.get(position).get("JSONObj_item_effect");
			String type = (String) mData.get(position).get("JSONObj_item_type");
			String text = (String) mData.get(position).get("JSONObj_item_text");
			String name_zz = (String) mData.get(position).get("JSONObj_item_name");
			String title = (String) mData.get(position).get("JSONObj_item_title");
			String timestamp = (String) mData.get(position).get("JSONObj_item_timestamp");
			// For example, type "1" selects the first label and the archive_zhi_item background,
			// while any other value, including a missing one, selects the second label and
			// archive_bing_item.
			if ("1".equals(type)) {
				strStyle = "治疗";
				drawable = getResources().getDrawable(R.drawable.archive_zhi_item);

			} else {
				strStyle = "病情";
				drawable = getResources().getDrawable(R.drawable.archive_bing_item);

			}

			ViewHolder holder = new ViewHolder();
			// Recycled rows are reused. Because every text and the background are set again on
			// each call, a reused row carries nothing over from its earlier position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.archives_list, null);
			}
			holder = new ViewHolder();

			holder.linearlayout_style = (LinearLayout) convertView.findViewById(R.id.linearlayout_style);
			holder.linearlayout_style.setBackgroundDrawable(drawable);
			holder.textview_name = (TextView) convertView.findViewById(R.id.textview_name);
			holder.TextView_num = (TextView) convertView.findViewById(R.id.TextView_num);
			holder.textview_effect = (TextView) convertView.findViewById(R.id.textview_effect);
			holder.textview_date = (TextView) convertView.findViewById(R.id.textview_date);
			holder.textview_text = (TextView) convertView.findViewById(R.id.textview_text);

			holder.textview_name.setText(name_zz);
			holder.TextView_num.setText(strStyle);
			holder.textview_text.setText("治疗方法和药物:" + text);
			holder.textview_effect.setText("效果:" + effect);
			holder.textview_date.setText(timestamp);

			return convertView;
		}
	}

	/**
	 * Loads the archive list off the UI thread. Loading views are shown before the request runs
	 * and hidden afterwards, and then the list adapter is rebuilt from whatever the service holds.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> { // 异步处理
		private static final String TAG = "Rock";

		@Override
		protected void onPreExecute() {
			TextView_Loading.setVisibility(View.VISIBLE);
			progressBar_Loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			// The user id and token are appended as plain path segments, with no encoding applied.
			String urlcons = "https://api.example/WcfRestDataSrv/MHDoctorSrv/Archives/0/"
					+ user_mservice.getValue("id") + "/" + user_mservice.getValue("token");
			archives_mservice.setRetrieveUrl(urlcons);
			// 调用服务器接口来获取档案信息
			archives_mservice.retrieveArchivesInfo();
			// 检查返回的Code，为空时提示网络失败
			String user_login_meta_code = archives_mservice.getCode();
			// A null code is reported through message 9 on the UI thread. The method still returns
			// normally, so onPostExecute runs and installs whatever list the service currently
			// has.
			if (user_login_meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			TextView_Loading.setVisibility(View.GONE);
			progressBar_Loading.setVisibility(View.GONE);
			// mData must be assigned before the adapter is installed, because getCount and getView
			// read it directly.
			mData = getData(archives_mservice.getList_jobj_item());
			MyAdapter adapter = new MyAdapter(ArchivesActivity.this);
			setListAdapter(adapter);
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Returns null until an instance has finished onCreate.
	 */
	public static Handler getExitHandler() {
		return exitHandler;
	}

	/**
	 * Returns null until onCreate has run; callers can post message 6 or 9 to it.
	 */
	public static Handler getProgressHandler() {
		return mProgressHandler;
	}

	class Button_MEListener implements OnClickListener {
		public void onClick(View v) {

			Intent intent = new Intent(ArchivesActivity.this, ArchivesAddActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("sty", "add");
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1);
		}
	}

	class gobackListener implements OnClickListener {
		public void onClick(View v) {
			ArchivesActivity.this.finish();
		}
	}

	class Button_top_logoListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = getIntent();
			setResult(3, intent);
			ArchivesActivity.this.finish();
		}
	}

	/**
	 * The MobclickAgent resume call is paired with the pause call in onPause, so every visible
	 * period of this screen is reported.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
