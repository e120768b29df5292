/*
 * Shows the user's notifications in a list. onCreate sets up the back button and two handlers,
 * then starts MyTask, which fetches the first page from the notifications service in the
 * background. On the main thread, MyTask stores the result in mData and installs MyAdapter, which
 * draws one row per entry. The static exitHandler, reachable through getExitHandler, lets other
 * code close this screen by sending message 0, and onActivityResult passes result codes from child
 * screens back to this screen's caller.
 */
package com.jalrirex.jalrirex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.common.MyButton;
import com.jalrirex.service.NotificationsMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.Map;

public class NotificationsListActivity extends ListActivity {
	protected static final NotificationsMenuService notifications_mservice = NotificationsMenuService
			.getInstance();
	/**
	 * Static and replaced by each new instance; the network-failure toast uses it as its context.
	 */
	private static Context context;
	private static Handler ListBrandsHandler = null;
	private static Handler exitHandler = null;
	private Button goback;
	protected static final UserMenuService user_mservice = UserMenuService
			.getInstance();
	/**
	 * Null until MyTask's onPostExecute runs; the adapter that reads it is created only after it
	 * is set.
	 */
	private List<Map<String, Object>> mData;
	private static Handler mProgressHandler = null;
	private MyTask mTask;
	private TextView TextView_Loading;
	private ProgressBar progressBar_Loading;
	private MyButton myhome;

	/**
	 * 当程序第一次进来的操作
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_act);
		context = this;
		notifications_mservice.setActivity(this);
		user_mservice.setActivity(this);
		// 以下是屏幕适配一段
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int ScreenHeight = dm.heightPixels;
		TextView_Loading = (TextView) findViewById(R.id.TextView_Loading);
		progressBar_Loading = (ProgressBar) findViewById(R.id.progressBar_Loading);
		myhome = new MyButton(this);

		// 当顶部的返回按钮被按下
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());

		// Message 0 finishes this activity; the handler is static so other screens can post to it
		// through getExitHandler.
		exitHandler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					finish();
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Code 9 is posted from MyTask's background thread when the service returns no code; this
		// handler was created on the main thread, so the toast is shown there.
		mProgressHandler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 9:// 当网络链接发生异常的时候
					Common.make_toast(getResources().getString(
							R.string.errorNetworkFailed), context);
					break;
				}

			}

		};
		mTask = new MyTask();
		mTask.execute();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Forwards a child screen's result to this screen's caller. RESULT_OK, 1, 2 and 3 are each
	 * passed on with this activity's own intent, and the screen finishes; any other result code
	 * leaves it open. Example: a child that finishes with code 2 makes this screen finish with
	 * code 2 as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case RESULT_OK:
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			setResult(RESULT_OK, intent);

			this.finish();
			break;
		case 1:
			Intent intent1 = getIntent();
			setResult(1, intent1);

			this.finish();
			break;
		case 2:
			Intent intent2 = getIntent();
			setResult(2, intent2);

			this.finish();
			break;
		case 3:
			Intent intent3 = getIntent();
			setResult(3, intent3);

			this.finish();
			break;
		}
	}

	private List<Map<String, Object>> getData(
			List<Map<String, Object>> list_jobj_item, String filter) {

		return list_jobj_item;
	}

	/**
	 * 当点击element的操作
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String JSONObj_item_loginname = null;
		JSONObj_item_loginname = (String) mData.get(position).get(
				"JSONObj_item_text");
	}

	/**
	 * 获得退出的handler
	 * */
	public static Handler getExitHandler() {
		return exitHandler;
	}

	public void onResume() {
		super.onResume();
		// 友盟添加统计开始
		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();
		// 友盟添加统计结束
		MobclickAgent.onPause(this);

	}

	/**
	 * Returns code 3 to the caller and closes, the same code that onActivityResult passes on from
	 * a child screen.
	 */
	class Button_top_logoListener implements View.OnClickListener {
		public void onClick(View v) {

			Intent intent = getIntent();
			setResult(3, intent);

			NotificationsListActivity.this.finish();
		}
	}

	/**
	 * Draws each notification from mData by position; getCount follows the size of mData, so mData
	 * must be set before this adapter is attached.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 动态布局映射

		/**
		 * 取得组件
		 * 
		 * @param context
		 */
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Inflates a row only when no recycled view is given, then looks up the three text views
		 * and fills in name, timestamp and text. Any exception while binding is caught, and the
		 * view is returned as it stands.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String JSONObj_item_name = (String) mData.get(position).get(
					"JSONObj_item_name");
			String JSONObj_item_text = (String) mData.get(position).get(
					"JSONObj_item_text");
			String JSONObj_item_timestamp = (String) mData.get(position).get(
					"JSONObj_item_timestamp");
			String JSONObj_item_imagesURL = (String) mData.get(position).get(
					"JSONObj_item_imagesURL");
			try {
				ViewHolder holder = new ViewHolder();
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.notifications_list,
							null);
				}
				holder.TextView_name = (TextView) convertView
						.findViewById(R.id.TextView_name);
				holder.TextView_times = (TextView) convertView
						.findViewById(R.id.TextView_times);
				holder.TextView_text = (TextView) convertView
						.findViewById(R.id.TextView_text);

				holder.TextView_name.setText(JSONObj_item_name);
				holder.TextView_times.setText(JSONObj_item_timestamp);
				holder.TextView_text.setText(JSONObj_item_text);
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	/**
	 * Row view references, filled during each getView call.
	 */
	public final class ViewHolder {
		public ImageView ImageView_user_pic;
		public TextView TextView_name;
		public TextView TextView_text;
		public TextView TextView_times;
	}

	/**
	 * Shows the loading indicators, then requests the first page of notifications for the stored
	 * user id and token.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		private static final String TAG = "Rock";

		@Override
		protected void onPreExecute() {
			TextView_Loading.setVisibility(View.VISIBLE);
			progressBar_Loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			int item_pos = 0;

			// The path segments are page position, user id and token, in that order; item_pos is
			// fixed at 0, so only the first page is requested.
			String urlcons = "https://mobile.clinicdata.example/WcfRestDataSrv/MHDoctorSrv/Notification"
					+ "/" + item_pos + "/" + user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");
			notifications_mservice.setRetrieveUrl(urlcons);
			notifications_mservice.retrieveNotificationsInfo();

			String meta_code = notifications_mservice.getCode();
			if (meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// Hides the loading indicators and binds the list to the service's current data
			// through a new adapter.
			TextView_Loading.setVisibility(View.GONE);
			progressBar_Loading.setVisibility(View.GONE);
			mData = getData(
					notifications_mservice.getList_jobj_item(),
					"all");

			MyAdapter adapter = new MyAdapter(NotificationsListActivity.this);
			setListAdapter(adapter);
		}

		@Override
		protected void onCancelled() {
		}
	}
	/**
	 * Closes without setting a result, unlike the forwarding paths above.
	 */
	class gobackListener implements View.OnClickListener {

		public void onClick(View v) {

			finish();

		}
	}

}
