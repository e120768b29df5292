/*
 * Shows the comments for one item, identified by the "daid" and "type" extras. MyTask fetches the
 * comments in the background through the shared CommentsMenuService singleton and binds them to
 * the list through MyAdapter. onCreate connects the services to this activity, starts the first
 * load and creates two static handlers that other classes reach through getProgressHandler and
 * getExitHandler. The top button and the empty-list view both open CommentsNewActivity for a
 * result. onActivityResult either reloads the list or finishes and passes the result code back to
 * the caller.
 */
package com.jalrirex.jalrirex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrirex.bean.LocationInfo;
import com.jalrirex.common.Common;
import com.jalrirex.common.VeDate;
import com.jalrirex.service.CommentsMenuService;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.Map;

public class CommentsActivity extends ListActivity {
	String daid;
	String type;
	int m_nLastItem = 0;
	/**
	 * While this is 0, the tasks show the loading text and spinner before a fetch and hide them
	 * afterwards.
	 */
	int isLoading = 0;
	private Button list_empty;

	private static final String TAG = null;

	/**
	 * Rows returned by the service, each a map read by getView through its JSONObj_item_* keys; it
	 * is assigned before any adapter is created, because the adapter reads it directly.
	 */
	private List<Map<String, Object>> mData;

	private MyAdapter adapter;

	private SharedPreferences sp;

	ProgressBar progressBar;

	private TextView TextView_Loading;

	private ProgressBar progressBar_Loading;

	private Button goback;

	private Button Button_ME;

	private MyTask mTask;

	/**
	 * Static so the handlers can build dialogs and toasts from it; onCreate reassigns it, so it
	 * points at the most recently created instance.
	 */
	private static Context context;

	/**
	 * Posted to with message codes 2, 6 and 9 (see handleMessage below); static so background code
	 * can reach it without an activity reference.
	 */
	private static Handler mProgressHandler = null;
	/**
	 * The same singleton instances are used by CommentsNewActivity, so the URL, code and list they
	 * hold reflect whichever caller used them last.
	 */
	protected static final CommentsMenuService comments_mservice = CommentsMenuService
			.getInstance();

	/**
	 * Finishes this activity when it receives message 0.
	 */
	private static Handler exitHandler = null;

	protected static final UserMenuService user_mservice = UserMenuService
			.getInstance();
	protected static final LocationInfo locationinfo = LocationInfo
			.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_act);
		context = this;
		// The services need the current activity before MyTask calls into them, so these calls
		// come before mTask.execute.
		comments_mservice.setActivity(this);
		user_mservice.setActivity(this);
		locationinfo.setActivity(this);
		sp = this.getSharedPreferences("user", MODE_PRIVATE);
		TextView_Loading = (TextView) findViewById(R.id.TextView_Loading);
		progressBar_Loading = (ProgressBar) findViewById(R.id.progressBar_Loading);
		// The launching intent must carry extras; getExtras returns null otherwise, and the next
		// line would throw.
		Bundle bundle = getIntent().getExtras();
		daid = bundle.getString("daid");
		type = bundle.getString("type");
		mTask = new MyTask();
		mTask.execute();
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		Button_ME =  (Button)findViewById(R.id.Button_ME);
		Button_ME.setOnClickListener(new Button_MEListener());
		// Swaps the button drawable so the button shows when it has key focus, and restores it
		// when focus leaves.
		Button_ME.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Button_ME.setBackgroundResource(R.drawable.command_record_select);
				}else{
					Button_ME.setBackgroundResource(R.drawable.command_record);
				}
			}
		});
		// ListActivity shows the android.R.id.empty view only while the list has no rows; tapping
		// it opens the composer exactly as Button_ME does.
		list_empty = (Button)findViewById(android.R.id.empty);
		list_empty.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v){
						Intent intent = new Intent(CommentsActivity.this,CommentsNewActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("daid", daid);
						mBundle.putString("act", "CommentsActivity");
						mBundle.putString("type", type);
						intent.putExtras(mBundle);
						startActivityForResult(intent,0);
					}
				});
		mProgressHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg){
				// Code 2 shows an informational alert, code 6 shows a network alert whose confirm
				// button closes this screen, and code 9 (sent by MyTask when no code came back)
				// shows a toast.
				switch (msg.what){
				case 2:
					AlertDialog.Builder b3 = new AlertDialog.Builder(CommentsActivity.this);
					b3.setTitle(R.string.errorTitle);
					b3.setMessage(R.string.errorNoSupportView);
					b3.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					b3.show();
					break;
				case 6:
					AlertDialog.Builder b = new AlertDialog.Builder(CommentsActivity.context);
					b.setTitle(R.string.errorTitle);
					b.setMessage(R.string.errorMessageNetwork);
					b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					b.show();
					break;
					
				case 9:
					Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
					break;
				default:
					break;
				}
			}
		};
		exitHandler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what){
				case 0:
					finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Only resultCode matters here. Value 1 equals RESULT_FIRST_USER, which CommentsNewActivity
	 * returns after a successful post, so the list is reloaded. RESULT_OK, 2 and 3 are forwarded
	 * unchanged to this activity's caller.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		switch(resultCode){
		case RESULT_OK:
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 1:
			mTask = new MyTask();
			mTask.execute();
			break;
		case 2:
			intent = this.getIntent();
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

	/**
	 * Returns the service's list itself, so mData and the service share one list object.
	 */
	private List<Map<String, Object>> getData(List<Map<String, Object>> list) {

		return list;
	}

	/**
	 * listview自定义组件
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter(Context context) {

			this.mInflater = LayoutInflater.from(context);
		}

		private LayoutInflater mInflater;

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView when the list supplies one, so every field of the row is set again
		 * on each call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			String timestamp = (String) mData.get(position).get(
					"JSONObj_item_timestamp");
			String strName = (String) mData.get(position).get(
					"JSONObj_item_name");
			String text = (String) mData.get(position).get("JSONObj_item_text");
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comments_list, null);
			}
			TextView textView_text = (TextView) convertView
					.findViewById(R.id.TextView_text);
			textView_text.setText(text);
			TextView TextView_name = (TextView) convertView
					.findViewById(R.id.TextView_name);
			TextView_name.setText(strName);
			TextView TextView_time = (TextView) convertView
					.findViewById(R.id.Textview_time);
			// The timestamp string is parsed by VeDate.StrToDate, and the resulting date is turned
			// into display text by getHowLongStr.
			String mText_ValidUntil = VeDate.getHowLongStr(VeDate
					.StrToDate(timestamp));
			TextView_time.setText(mText_ValidUntil);
			String strPic = (String) mData.get(position).get(
			"JSONObj_item_imagesURL");
			// Hands the row's image URL and its ImageView to a new BgView; one is created for
			// every bound row.
			new BgView(CommentsActivity.this,strPic,(ImageView)convertView.findViewById(R.id.ImageView_Pic));
			return convertView;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * These getters return the handlers created by the most recent onCreate, because the fields
	 * are static.
	 */
	public static Handler getExitHandler() {
		return exitHandler;
	}

	public static Handler getProgressHandler() {
		return mProgressHandler;
	}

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
			// The path segments are the item id, the type, then the user id and token, both read
			// from the user service.
			String urlcons = "https://mobile.example/WcfRestDataSrv/MHDoctorSrv/CommentNew/"
					+ daid + "/" + type + "/"
					+ user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");
			// Set URL, retrieve, then read the code: the singleton keeps state between these
			// calls, so this order is required.
			comments_mservice.setRetrieveUrl(urlcons);
			comments_mservice.retrieveCommentsInfo();
			String user_login_meta_code = comments_mservice.getCode();
			// A null code is reported as a network failure through message 9; onPostExecute still
			// runs and binds whatever list the service holds.
			if (user_login_meta_code == null) {
				Message msg = Message.obtain(CommentsActivity.mProgressHandler,
						9);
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
			// Runs on the UI thread and installs a new adapter on each load instead of notifying
			// the old one.
			mData = getData(comments_mservice.getList_jobj_item());
			adapter = new MyAdapter(CommentsActivity.this);
			setListAdapter(adapter);
		}

		@Override
		protected void onCancelled() {
		}
	}

	class TextViewLoadingListener implements View.OnClickListener {

		public void onClick(View v) {
			GetDataTaskAddLastitem task = new GetDataTaskAddLastitem();
			task.execute();
		}
	}

	private class GetDataTaskAddFirstitem extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(1000);

			} catch (Exception e) {
				e.printStackTrace();
			}
			String urlcons = "https://mobile.example/WcfRestDataSrv/MHDoctorSrv/CommentNew/"
					+ daid + "/"
					+ type + "/"
					+ user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");
			comments_mservice.setRetrieveUrl(urlcons);
			comments_mservice.retrieveCommentsInfo();
			comments_mservice.getCode();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isLoading == 0) {
				TextView_Loading.setVisibility(View.GONE);
				progressBar_Loading.setVisibility(View.GONE);
			}
			mData = getData(comments_mservice.getList_jobj_item());
			adapter = new MyAdapter(CommentsActivity.this);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private class GetDataTaskAddLastitem extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(1000);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressBar.setVisibility(View.GONE);
			for (int i = 0; i < 1; i++) {
				mData.add(mData.get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Request code 0 is not checked; the composer's result is handled by resultCode alone in
	 * onActivityResult.
	 */
	class Button_MEListener implements View.OnClickListener {
		public void onClick(View v){
			Intent intent = new Intent(CommentsActivity.this,CommentsNewActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("daid", daid);
			mBundle.putString("act", "CommentsActivity");
			mBundle.putString("type", type);
			intent.putExtras(mBundle);
			startActivityForResult(intent,0);
		}
	}
	
	class gobackListener implements View.OnClickListener {

		/**
		 * Finishing without setResult returns RESULT_CANCELED, which the caller's onActivityResult
		 * may not handle at all.
		 */
		public void onClick(View v) {

			finish();
		}
	}

	class Button_top_logoListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = getIntent();
			setResult(3, intent);
			finish();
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
