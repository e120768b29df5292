/*
 * Shows a list of health tips fetched over the network. onCreate wires the views and two handlers,
 * then starts MyTask, which builds a request path from the user service's id and token and asks
 * the shared HealthTipsMenuService singleton to retrieve the list. Back on the UI thread, MyTask
 * stores that list in mData and installs MyAdapter, which renders a title and timestamp for each
 * row. Tapping a row passes only its position to HealthTipsDetailActivity, which reads the same
 * singleton list, so the list there must still match the one shown here. Result codes from child
 * screens are forwarded to this activity's caller before it closes.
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
import com.jalrirex.service.HealthTipsMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.Map;

//＊＊＊＊＊＊健康讲座列表页面＊＊＊＊＊＊//
public class HealthTipsActivity extends ListActivity {

	private MyButton myhome;

	private ProgressBar progressBar_Loading;
	private TextView TextView_Loading;
	/**
	 * Static so the anonymous handlers can reach a context for toasts; it is reassigned on every
	 * onCreate, so it refers to the latest instance.
	 */
	private static Context context;

	private MyTask mTask;
	private Button goback;

	protected static final HealthTipsMenuService healthtips_mservice = HealthTipsMenuService
			.getInstance();

	/**
	 * Exposed through getExitHandler so other code can close this screen by sending a message with
	 * what 0; it is replaced each time onCreate runs.
	 */
	private static Handler exitHandler = null;

	/**
	 * Receives what 9 from MyTask's background thread when the service returns no code, and shows
	 * a network-failure toast on the main thread.
	 */
	private static Handler mProgressHandler = null;

	protected static final UserMenuService user_mservice = UserMenuService
			.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthtips_act);
		context = this;
		// Both services are singletons, so this activity stays the one they hold until another
		// screen registers itself.
		healthtips_mservice.setActivity(this);
		user_mservice.setActivity(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		TextView_Loading = (TextView) findViewById(R.id.TextView_Loading);
		progressBar_Loading = (ProgressBar) findViewById(R.id.progressBar_Loading);

		myhome = new MyButton(this);

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());

		exitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					finish();
					break;
				}
				super.handleMessage(msg);
			}
		};

		mProgressHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 9:
					Common.make_toast(HealthTipsActivity.this.getResources()
							.getString(R.string.errorNetworkFailed),
							HealthTipsActivity.context);
					break;
				}
			}
		};

		// The task starts after both handlers exist, because doInBackground may post to
		// mProgressHandler.
		mTask = new MyTask();
		mTask.execute();// 启动后台任务获取健康讲座列表

	}

	protected void onStart() {
		super.onStart();

	}

	protected void onRestart() {
		super.onRestart();

	}

	protected void onStop() {
		super.onStop();

	}

	/**
	 * Result codes RESULT_OK, 1, 2 and 3 from a child screen are passed back to this activity's
	 * caller unchanged and this screen finishes, so a close request ripples up the stack; any
	 * other code leaves this screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 1:
			intent = getIntent();
			setResult(1, intent);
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
		}
	}

	/**
	 * Set only in MyTask.onPostExecute to the same list object the service holds; the adapter and
	 * click handling both index into it by row position.
	 */
	private List<Map<String, Object>> mData;

	/**
	 * 返回一个前面获得到的数据
	 * 
	 * @param category
	 *            ,返回健康讲座
	 * @return List<Map<String, Object>>,在这里把我的线程返回的数据存放好
	 */
	private List<Map<String, Object>> getData(
			List<Map<String, Object>> list_jobj_item, String category) {
		return list_jobj_item;
	}

	/**
	 * 将我的讲座主页面的ListView的点击设置成跳转到其他页面
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String title = (String) mData.get(position).get("JSONObj_item_text");// mData.get（）方法的返回值是Map类型,现在取得列表中点击事件的责任区数据

		Intent intent = new Intent(HealthTipsActivity.this,
				HealthTipsDetailActivity.class);// 建立一个Intent

		// 通过Intent传递多个值：使用Bundle java Hashmap
		Bundle mBundle = new Bundle();
		// Only the row index is sent; the detail screen looks the item up in the service's list at
		// that index.
		mBundle.putInt("Data", position);
		intent.putExtras(mBundle);// 将Bundle添加到intent中
		startActivity(intent);// 将intent传递给startActivity启动第二个Activity,节点之间通过Intent传递消息和数据
	}

	/**
	 * 自定义适配器
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// getCount reads mData on every call, which is why the adapter is only installed after
			// mData is assigned in onPostExecute.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String mTitle = (String) mData.get(position).get("JSONObj_item_title");
			String mText_ValidUntil = (String) mData.get(position).get("JSONObj_item_timestamp");
			String mURL = (String) mData.get(position).get("JSONObj_item_imageURL");

			// A recycled convertView is reused and its text views looked up again each time; any
			// exception while binding is swallowed and the view is returned as it is.
			try {
				ViewHolder holder = new ViewHolder();
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.healthtips_list,
							null);
				}

				holder.TextView_title = (TextView) convertView
						.findViewById(R.id.TextView_title);
				holder.TextView_date = (TextView) convertView
						.findViewById(R.id.TextView_date);
				holder.TextView_title.setText(mTitle);
				holder.TextView_date.setText(mText_ValidUntil);

			} catch (Exception e) {
				
			}

			return convertView;
		}
	}

	// 列表项中控件的持有类
	public final class ViewHolder {
		public TextView TextView_title,TextView_date;
		public ImageView ImageView_user_pic;
	}

	/**
	 * 后台运行的线程，处理获取服务器返回的健康讲座列表的数据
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
			// The path ends with the user's id and then the token from UserMenuService, each after
			// a slash.
			String urlcons = "https://mobile.healthapp.example/WcfRestDataSrv/MHDoctorSrv/HealthTips/"
					+ user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");

			healthtips_mservice.setRetrieveUrl(urlcons);
			healthtips_mservice.retrieveHealthTipsInfo();

			String meta_code = healthtips_mservice.getCode();

			// A null code from the service is treated as a failed request; the message is sent to
			// the handler so the toast is shown on the main thread rather than this worker thread.
			if (meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}

			// The result is not used; onPostExecute reads the list straight from the service
			// instead.
			return null;
		}

		protected void onPostExecute(String result) {
			TextView_Loading.setVisibility(View.GONE);
			progressBar_Loading.setVisibility(View.GONE);
			// getData ignores the category argument and returns the list unchanged.
			mData = getData(healthtips_mservice.getList_jobj_item(), "all");
			MyAdapter adapter = new MyAdapter(HealthTipsActivity.this);
			setListAdapter(adapter);
		}

		// 后台任务被取消时调用
		@Override
		protected void onCancelled() {
		}
	}

	public static Handler getExitHandler() {
		return exitHandler;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library records the span this screen
		// is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 事件监听,返回按钮
	 * 
	 */
	class gobackListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	}

	/**
	 * 事件监听，返回首页按钮
	 * 
	 */
	class Button_top_logoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Result code 3 is one of the codes forwarded by onActivityResult, so each parent
			// screen that handles results that way also finishes.
			Intent intent = getIntent();
			setResult(3, intent);
			finish();
		}
	}

}
