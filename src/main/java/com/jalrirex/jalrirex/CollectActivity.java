/*
 * Shows the user's saved collection as a list split by item type, chosen with three tab buttons or
 * a popup menu: type 1 is labelled the disease list, type 0 the hospital list and type 3 the
 * pharmacy list. On create, MyTask fetches the collection through the shared CollectMenuService,
 * using the id and token held by UserMenuService, and fills the list with type 1 entries. Later
 * tab changes run MyTask_1, MyTask_2 or MyTask_3. These do no network work and only refilter the
 * service's cached list by intParm through getData into a fresh MyAdapter. Two static Handlers let
 * other code show error messages or close this screen, and result codes from child screens are
 * passed back to this screen's caller.
 */
package com.jalrirex.jalrirex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrirex.bean.LocationInfo;
import com.jalrirex.common.Common;
import com.jalrirex.service.CollectMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CollectActivity extends ListActivity {
	/**
	 * Static so the Handler callbacks can build dialogs and toasts from it; each onCreate
	 * reassigns it to the newest instance.
	 */
	private static Context context;
	private Button Button_ME,goback;
	private PopupWindow popupWindow;
	private TextView TextView_Loading;
	private ProgressBar progressBar_Loading;
	private static final String TAG = null;
	/**
	 * Recreated in each onCreate and exposed by getProgressHandler; MyTask sends message 9 here
	 * when the fetch returns no code.
	 */
	private static Handler mProgressHandler = null;
	private MyAdapter adapter;
	private Button button1, button2, button3;
	/**
	 * Rows currently shown, each a map holding the four JSONObj_item_* keys copied by getData.
	 * MyAdapter reads this field directly, so it must be reassigned before a new adapter is set.
	 */
	private LinkedList<Map<String, Object>> mData;
	private SharedPreferences sp;
	private TextView TextView_type;
	ProgressBar progressBar;

	/**
	 * Shared service that downloads the collection and keeps the parsed list that every task
	 * refilters.
	 */
	protected static final CollectMenuService collect_mservice = CollectMenuService
			.getInstance();

	private static Handler exitHandler = null;

	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity
			.getInstance();

	protected static final UserMenuService user_mservice = UserMenuService
			.getInstance();
	protected static final LocationInfo locationinfo = LocationInfo
			.getInstance();

	/**
	 * Type currently shown: 1, 0 or 3, matching button1, button2 and button3. getData compares it
	 * as a string, and onKeyUp uses it to pick the neighbouring tab.
	 */
	int intParm = 1;
	// 是否是最后一行
	int m_nLastItem = 0;
	// 是否正在加载
	int isLoading = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_act);
		context = this;
		// The singleton services get this activity before any task runs, because MyTask calls them
		// right after.
		collect_mservice.setActivity(this);
		user_mservice.setActivity(this);
		locationinfo.setActivity(this);
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// 取得不同分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		// Intent中取数据
		getIntent().getExtras().getInt("can_int");
		// 初始化组件
		TextView_Loading = (TextView) findViewById(R.id.TextView_Loading);
		progressBar_Loading = (ProgressBar) findViewById(R.id.progressBar_Loading);
		TextView_type = (TextView) findViewById(R.id.TextView_type);
		// 异步更新ListView
		mTask = new MyTask();
		// onPreExecute runs synchronously inside execute, so the loading views must be looked up
		// before this line; onPostExecute cannot run until onCreate has returned.
		mTask.execute();
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		Button_ME = (Button) findViewById(R.id.Button_ME);
		Button_ME.setOnClickListener(new Button_MEListener());
		final Drawable warehouse_dark_zuo = getResources().getDrawable(
				R.drawable.warehouse_dark_zuo);
		final Drawable warehouse_light_zuo = getResources().getDrawable(
				R.drawable.warehouse_light_zuo);

		final Drawable warehouse_dark_zhong = getResources().getDrawable(
				R.drawable.warehouse_dark_zhong);
		final Drawable warehouse_light_zhong = getResources().getDrawable(
				R.drawable.warehouse_light_zhong);

		final Drawable warehouse_dark_you = getResources().getDrawable(
				R.drawable.warehouse_dark_you);
		final Drawable warehouse_light_you = getResources().getDrawable(
				R.drawable.warehouse_light_you);
		// 获取点击间切换事件
		button1.setBackgroundDrawable(warehouse_dark_zuo);
		button2.setBackgroundDrawable(warehouse_light_zhong);
		button3.setBackgroundDrawable(warehouse_light_you);
		// Each tab listener darkens its own button, lightens the other two, then runs a task that
		// refilters the cached list. Setting intParm after execute still works: onPostExecute is
		// posted to the UI thread and cannot run until this onClick returns, so it reads the new
		// value.
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				button1.setBackgroundDrawable(warehouse_dark_zuo);
				button3.setBackgroundDrawable(warehouse_light_you);
				button2.setBackgroundDrawable(warehouse_light_zhong);
				mTask_1 = new MyTask_1();
				mTask_1.execute();
				intParm = 1;
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				button2.setBackgroundDrawable(warehouse_dark_zhong);
				button1.setBackgroundDrawable(warehouse_light_zuo);
				button3.setBackgroundDrawable(warehouse_light_you);
				mTask_2 = new MyTask_2();
				mTask_2.execute();
				intParm = 0;
			}
		});

		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				button3.setBackgroundDrawable(warehouse_dark_you);
				button1.setBackgroundDrawable(warehouse_light_zuo);
				button2.setBackgroundDrawable(warehouse_light_zhong);
				mTask_3 = new MyTask_3();
				mTask_3.execute();
				intParm = 3;
			}
		});

		// 焦点变化时同样切换列表
		button1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Runs whenever focus changes, gained or lost, because hasFocus is not read; with the
			// D-pad, focus alone therefore selects a tab and reloads the list.
			public void onFocusChange(View v, boolean hasFocus) {
				button1.setBackgroundDrawable(warehouse_dark_zuo);
				button3.setBackgroundDrawable(warehouse_light_you);
				button2.setBackgroundDrawable(warehouse_light_zhong);
				mTask_1 = new MyTask_1();
				mTask_1.execute();
				intParm = 1;
			}
		});

		button2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				button2.setBackgroundDrawable(warehouse_dark_zhong);
				button1.setBackgroundDrawable(warehouse_light_zuo);
				button3.setBackgroundDrawable(warehouse_light_you);
				mTask_2 = new MyTask_2();
				mTask_2.execute();
				intParm = 0;
			}
		});

		button3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				button3.setBackgroundDrawable(warehouse_dark_you);
				button1.setBackgroundDrawable(warehouse_light_zuo);
				button2.setBackgroundDrawable(warehouse_light_zhong);
				mTask_3 = new MyTask_3();
				mTask_3.execute();
				intParm = 3;
			}
		});

		// 更新进度/设置状态
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// Codes handled: 6 shows a network error dialog whose confirm closes this screen,
				// 2 shows a view-not-supported dialog whose confirm only dismisses it, and 9 shows
				// a short network-failure toast. Any other code is ignored.
				AlertDialog.Builder b;
				switch (msg.what) {
				case 6:
					b = new AlertDialog.Builder(context);
					b.setTitle(R.string.errorTitle);
					b.setMessage(R.string.errorMessageNetwork);
					b.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();

								}
							});
					b.show();
					break;
				case 2:
					b = new AlertDialog.Builder(
							CollectActivity.this);
					b.setTitle(R.string.errorTitle);
					b.setMessage(R.string.errorNoSupportView);
					b.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

								}
							});
					b.show();
					break;
				case 9:
					Common.make_toast(
							getResources().getString(
									R.string.errorNetworkFailed), context);
					break;
				}

			}
		};
		// Lets other code close this screen by sending what 0 through getExitHandler.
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
		// The tabs start non-focusable, so their focus listeners cannot trigger reloads until
		// onKeyUp makes them focusable on the first key release.
		goback.setFocusable(false);
		button1.setFocusable(false);
		button2.setFocusable(false);
		button3.setFocusable(false);

	}

	/**
	 * Shows a full-screen popup whose three rows switch the list the same way the tabs do, without
	 * changing the tab backgrounds.
	 */
	private void openPopupwin(String text) {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View menuView = layoutInflater.inflate(R.layout.pop_view, null, true);

		LinearLayout linearlayout01 = (LinearLayout) menuView
				.findViewById(R.id.linearlayout01);
		LinearLayout linearlayout02 = (LinearLayout) menuView
				.findViewById(R.id.linearlayout02);
		LinearLayout linearlayout03 = (LinearLayout) menuView
				.findViewById(R.id.linearlayout03);
		LinearLayout linearlayout04 = (LinearLayout) menuView
				.findViewById(R.id.linearlayout04);
		linearlayout04.setVisibility(View.GONE);

		LinearLayout linearlayout_all = (LinearLayout) menuView
				.findViewById(R.id.linearlayout_all);
		RelativeLayout linearlayout_pop = (RelativeLayout) menuView
				.findViewById(R.id.linearlayout_pop);

		linearlayout03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTask_3 = new MyTask_3();
				mTask_3.execute();
				intParm = 3;
			}
		});

		linearlayout02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTask_2 = new MyTask_2();
				mTask_2.execute();
				intParm = 0;
			}
		});

		linearlayout01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTask_1 = new MyTask_1();
				mTask_1.execute();
				intParm = 1;
			}
		});

		// Tapping the surrounding layout closes the popup; choosing a row reloads the list behind
		// it and leaves the popup open.
		linearlayout_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}
		});
		linearlayout_pop.requestFocus();
		// Passing focusable true makes the popup take key events. The empty BitmapDrawable
		// background lets a PopupWindow react to the back key and to outside touches.
		popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 	
		popupWindow.setAnimationStyle(R.style.PopupCircleAnimation);
		
		// The list layout serves only as the anchor view for its window; Gravity.CENTER with zero
		// offsets centres the popup on screen.
		popupWindow.showAtLocation((View) findViewById(R.id.listLinearLayout),
				Gravity.CENTER, 0, 0);
		popupWindow.update();
	}

	class Button_MEListener implements View.OnClickListener {

		public void onClick(View v) {
			openPopupwin("");
		}
	}

	class gobackListener implements View.OnClickListener {

		public void onClick(View v) {

			finish();
		}
	}

	/**
	 * Closes with result code 3 and hands back the intent that started this screen.
	 */
	class Button_top_logoListener implements View.OnClickListener {

		public void onClick(View v) {

			Intent intent = getIntent();
			setResult(3, intent);
			finish();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For RESULT_OK, 1, 2 and 3, passes the child's result code on to this screen's caller and
		// closes. The intent returned is the one that started this screen, not the child's data.
		// Any other code keeps this screen open.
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
	 * Keeps only entries whose JSONObj_item_type equals parm as a string and copies the four item
	 * keys into new maps, in their original order. Example: parm 3 becomes "3", so an entry typed
	 * "3" is kept and one typed "1" or holding a non-String type is dropped. An empty input gives
	 * an empty list.
	 */
	private LinkedList<Map<String, Object>> getData(
			List<Map<String, Object>> list, int parm) {
		String strparm = parm + "";
		LinkedList<Map<String, Object>> Linkelist = new LinkedList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			if (strparm.equals(list.get(i).get("JSONObj_item_type"))) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("JSONObj_item_name",
						list.get(i).get("JSONObj_item_name"));
				map.put("JSONObj_item_text",
						list.get(i).get("JSONObj_item_text"));
				map.put("JSONObj_item_type",
						list.get(i).get("JSONObj_item_type"));
				map.put("JSONObj_item_id", list.get(i).get("JSONObj_item_id"));
				Linkelist.add(map);
			}

		}

		return Linkelist;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * A row of type "1" opens the disease detail for a result, which comes back through
	 * onActivityResult with request code 0. Every other type opens the hospital detail with the
	 * row's type and id and expects no result.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {

		String item_type = (String) mData.get(position).get(
				"JSONObj_item_type");
		String item_id = (String) mData.get(position).get("JSONObj_item_id");
		String strName = (String) mData.get(position).get("JSONObj_item_name");

		if ("1".equals(item_type)) {
			Intent intent = new Intent(this, DiseaseDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("JBID", item_id);
			mBundle.putString("JB_name", strName);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, NearHospitalDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", item_type);
			mBundle.putString("item_id", item_id);
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	}

	/**
	 * Repeats MyTask's fetch, but skips the loading-start step and the null-code toast. It then
	 * refilters by the current intParm instead of type 1 and notifies the new adapter.
	 */
	private class GetDataTaskAddFirstitem extends
			AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {

			String urlcons = "https://mobile.clinic-data.example/WcfRestDataSrv/MHDoctorSrv/Collection/"
					+ user_mservice.getValue("id")
					+ "/"
					+ user_mservice.getValue("token");
			collect_mservice.setRetrieveUrl(urlcons);
			collect_mservice.retrieveCollectionInfo();
			collect_mservice.getCode();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (isLoading == 0) {
				TextView_Loading.setVisibility(View.GONE);
				progressBar_Loading.setVisibility(View.GONE);
			}
			mData = getData(collect_mservice.getList_jobj_item(), intParm);
			adapter = new MyAdapter(CollectActivity.this);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Holds no data of its own: the count, the items and the rows all read the outer mData at call
	 * time.
	 */
	public class MyAdapter extends BaseAdapter {



		private LayoutInflater mInflater;

		public MyAdapter(Context context) {

			this.mInflater = LayoutInflater.from(context);

		}

		// 书写我们自己定义的一些方法 如重写父类的几个方法
		// 返还项的个数.
		public int getCount() {
			return mData.size();
		}

		// 返还相应列表项中的对象.
		public Object getItem(int position) {
			return mData.get(position);
		}

		// 返还相应列表项的id.
		public long getItemId(int position) {
			return position;
		}

		// 返还相应列表项的视图.
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			String strName = (String) mData.get(position).get(
					"JSONObj_item_name");
			String text = (String) mData.get(position).get("JSONObj_item_text");
			// Recycled rows are reused and only their two TextViews are rewritten, so every field
			// of a row must be set here or the row would show a previous item's values.
			if (convertView == null) {

				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.collection_list, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.TextView_text);
			textView.setText(text);
			TextView name = (TextView) convertView
					.findViewById(R.id.TextView_name);
			name.setText(strName);
			return convertView;
		}

	}

	private MyTask mTask;
	private MyTask_1 mTask_1;
	private MyTask_2 mTask_2;
	private MyTask_3 mTask_3;

	/**
	 * Initial load: shows the loading views, fetches the collection on a worker thread, then fills
	 * the list with type 1 entries.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		private static final String TAG = "Rock";

		@Override
		protected void onPreExecute() {
			if (isLoading == 0) {
				TextView_Loading.setVisibility(View.VISIBLE);
				progressBar_Loading.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected String doInBackground(String... params) {

			// The collection URL ends with the stored user id and token, which are read from
			// UserMenuService on the worker thread.
			String urlcons = "https://mobile.clinic-data.example/WcfRestDataSrv/MHDoctorSrv/Collection/"
					+ user_mservice.getValue("id")
					+ "/"
					+ user_mservice.getValue("token");
			collect_mservice.setRetrieveUrl(urlcons);
			collect_mservice.retrieveCollectionInfo();
			String user_login_meta_code = collect_mservice.getCode();

			// A null code counts as a failed request. Message 9 only raises a toast, and
			// onPostExecute still rebuilds the list from whatever the service holds.
			if (user_login_meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			if (isLoading == 0) {
				TextView_Loading.setVisibility(View.GONE);
				progressBar_Loading.setVisibility(View.GONE);
			}
			// Always type 1 here, which matches intParm's default and the dark first tab set in
			// onCreate.
			mData = getData(collect_mservice.getList_jobj_item(), 1);
			adapter = new MyAdapter(CollectActivity.this);
			setListAdapter(adapter);

		}

		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * MyTask_1, MyTask_2 and MyTask_3 do no background work; they reuse the list fetched earlier
	 * and differ only in the heading text they set.
	 */
	private class MyTask_1 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Filters by intParm rather than a fixed type, so the caller must set intParm before
			// this runs on the UI thread.
			mData = getData(collect_mservice.getList_jobj_item(), intParm);
			adapter = new MyAdapter(CollectActivity.this);
			setListAdapter(adapter);
			TextView_type.setText("疾病列表");
		}

	}

	private class MyTask_2 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			mData = getData(collect_mservice.getList_jobj_item(), intParm);
			adapter = new MyAdapter(CollectActivity.this);
			setListAdapter(adapter);
			TextView_type.setText("医院列表");
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

	}

	private class MyTask_3 extends AsyncTask<String, Integer, String> {

		private static final String TAG = "Rock";

		@Override
		protected void onPostExecute(String result) {
			mData = getData(collect_mservice.getList_jobj_item(), intParm);
			adapter = new MyAdapter(CollectActivity.this);
			setListAdapter(adapter);
			TextView_type.setText("药店列表");
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

	}

	/**
	 * Null until an instance has been created; after that it points at the handler of the most
	 * recent instance.
	 */
	public static Handler getExitHandler() {

		return exitHandler;
	}


	public static Handler getProgressHandler() {
		return mProgressHandler;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume, and in onPause the pause, to the MobclickAgent analytics library.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	
	/**
	 * Key codes 21 and 22 are the D-pad left and right keys. While the list has focus, they move
	 * focus to the tab next to the current type, which fires that tab's focus listener and reloads
	 * the list. Example: with type 0 shown (middle tab), left focuses button1 and right focuses
	 * button3; at the outer tabs the key moves nothing here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The first key release re-enables focus on the tabs, which was turned off at the end of
		// onCreate.
		if (!goback.isFocusable()) {
			goback.setFocusable(true);
			button1.setFocusable(true);
			button2.setFocusable(true);
			button3.setFocusable(true);
		}
		if (getListView().hasFocus()) {
			if (21 == keyCode) {
				if (intParm == 3) {
					button2.requestFocus();
				} else if (intParm == 0) {
					button1.requestFocus();
				}
			}
			if (22 == keyCode) {
				if (intParm == 1) {
					button2.requestFocus();
				} else if (intParm == 0) {
					button3.requestFocus();
				}

			}
		}
		return super.onKeyUp(keyCode, event);
	}

	

}
