/*
 * Shows a list of diseases fetched from a remote service and opens a detail screen when a row is
 * tapped. onCreate reads the launch extras and starts one of two background tasks: MyTask lists
 * diseases by symptom or branch ID, and SearchMyTask searches by keyword. Either task asks the
 * shared DiseaseMenuService for data in the background, then copies its item list into mData and
 * installs a new MyAdapter on the UI thread. Static handlers, reachable through getters, show
 * error toasts or dialogs and close the screen. Result codes that come back from the detail screen
 * are passed up to the caller.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrirex.bean.LocationInfo;
import com.jalrirex.common.Common;
import com.jalrirex.service.DiseaseMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Works through service singletons shared with other screens; onCreate points each of them at this
 * activity before any task starts.
 */
public class DiseaseActivity extends ListActivity{
	
	private MyAdapter adapter;//listview Adapter	
	private SearchMyTask SearchmTask;
	private MyTask mTask;//AsyncTask	
	/**
	 * Rows built by getData and read by the adapter and by onListItemClick; it stays null until
	 * the first task's onPostExecute fills it.
	 */
	private LinkedList<Map<String, Object>> mData;
	private static final String TAG = null;
	/**
	 * Set in onCreate. Message 9 shows a network-failure toast, 4 shows a no-data dialog and 6
	 * shows a network-error dialog.
	 */
	private static Handler mProgressHandler = null;
	protected  static final DiseaseMenuService Disease_mservice = DiseaseMenuService.getInstance();
	/**
	 * Message 0 closes this screen; other code reaches it through getExitHandler.
	 */
	private static Handler exitHandler = null;//退出软件
	private static Context context;
	protected static final BgJalriRexActivity BgJalriRex_Activity =  BgJalriRexActivity.getInstance();
	protected static final UserMenuService user_mservice = UserMenuService.getInstance();
	protected static final LocationInfo locationinfo   = LocationInfo.getInstance();
	String sympid;
	String JB_name;
	private ProgressBar progressBar_Loading;	
	private TextView TextView_Loading;
	private TextView TextView_top_logo;
	ProgressBar progressBar;
	private SharedPreferences sp;
	/**
	 * Passed to getData as a page number; nothing shown here changes it from 0.
	 */
	int intParm = 0;
	int m_nLastItem = 0;
	/**
	 * The tasks show and hide the loading views only while this is 0.
	 */
	int isLoading = 0;
	String BranchID;
	String keyword;
	private Button goback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_act);
		// Kept static so the handler can build its toast and dialog from it.
		context = this;
		Disease_mservice.setActivity(this);
		user_mservice.setActivity(this);
		locationinfo.setActivity(this);
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// The launch intent must carry extras; the symptom ID arrives under the "Date" key.
		Bundle bundle = this.getIntent().getExtras();
		//得到传过来的日期字符串
		sympid = bundle.getString("Date");	
		JB_name = bundle.getString("JB_name");
		BranchID = bundle.getString("BranchID");
		keyword =  bundle.getString("keyword");
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		TextView_Loading = (TextView)findViewById(R.id.TextView_Loading);
		progressBar_Loading = (ProgressBar)findViewById(R.id.progressBar_Loading);
		TextView_top_logo = (TextView)findViewById(R.id.TextView_top_logo);
		// A null keyword means browse by symptom or branch and title the screen with JB_name;
		// otherwise run the keyword search and title it with the keyword.
		if (keyword == null) {
			mTask = new MyTask();
			mTask.execute();
			TextView_top_logo.setText(JB_name+"引发的疾病");
		}else{
			SearchmTask = new SearchMyTask();
			SearchmTask.execute();
			TextView_top_logo.setText(keyword+"引发的疾病");
		}
		
		mProgressHandler = new Handler() {// 更新progressbar及结果的handler
			public void handleMessage(Message msg) {
				switch (msg.what) {				
				case 9:
					Common.make_toast(
							getResources().getString(
									R.string.errorNetworkFailed), context);
						break;
				case 4:
						AlertDialog.Builder b2 = new AlertDialog.Builder(
								DiseaseActivity.this);
						b2.setTitle(R.string.errorTitle);
						b2.setMessage(R.string.errorNoData);
						b2.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									};
								});
						b2.show();
						break;
				case 6:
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
				}
			}
		};
		exitHandler = new Handler() {//点退出时的handler
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					DiseaseActivity.this.finish();
				}
				super.handleMessage(msg);
			}
		};
		
	}
	//检测网络连接
	public void checkNetworkStatus() {
				// Posts message 6 when no network is available, which shows the network-error
				// dialog.
				if (BgJalriRex_Activity.isNetworkAvailable() == false) {
					Message msg = Message.obtain(mProgressHandler,
							6);
					msg.sendToTarget();
				}	
	}
	//获得跳转activity返回的结果用于区分在返回的结果是返回再选择症状界面还是在主界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1, 2, 3 and RESULT_OK close this screen and return the same code with this
		// screen's own launch intent, so the result keeps moving up the chain. Any other code,
		// such as a plain back press from the detail screen, leaves this list open.
		switch (resultCode) {
		case 1: 			
			Intent intent12 = getIntent();
			setResult(1, intent12);
			this.finish();			
			break;		
		case 2: 
			Intent intent2 = getIntent();
			setResult(2, intent2);
			this.finish();			
			break;	
		case RESULT_OK:
			Intent intent3 = getIntent();
			intent3.getExtras();
			setResult(RESULT_OK, intent3);
			this.finish();			
			break;
		case 3:
			Intent intent31 = getIntent();
			setResult(3, intent31);
			this.finish();			
			break;	
		default:			
			break;
		}
	}
	//分析从json对象传来的ListMap 包装为准备传进 MyAdapter对象的LinkedList<Map<String, Object>>格式
	private LinkedList<Map<String, Object>> getData(List<Map<String, Object>> mlist,
			int parm) {
		String pageNum = parm+"";
		LinkedList<Map<String, Object>> Linkelist =new  LinkedList<Map<String, Object>>();
		// Only these four keys are copied into each new map; other keys from the service are
		// dropped. An empty input gives an empty list and so an empty ListView.
		for(int i =0;i<mlist.size();i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("JSONObj_item_text", mlist.get(i).get("JSONObj_item_text"));
			map.put("JSONObj_item_name", mlist.get(i).get("JSONObj_item_name"));
			map.put("JSONObj_item_id", mlist.get(i).get("JSONObj_item_id"));

			map.put("JSONObj_item_progress", mlist.get(i).get("JSONObj_item_progress"));

			Linkelist.add(map);
		}
		return Linkelist;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	//监听某个列表item后的跳转响应 主要传一些参数过去
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes mData directly, which matches the adapter, since getCount is
		// mData.size().
		String JBID = (String)mData.get(position).get("JSONObj_item_id");
		String strName = (String)mData.get(position).get("JSONObj_item_name");
		Intent intent = new Intent(DiseaseActivity.this,DiseaseDetailActivity.class);
		//用Bundle携带数据
		Bundle mBundle = new Bundle();
		//保存数据
		mBundle.putString("JBID", JBID);
		mBundle.putString("JB_name", strName);
		intent.putExtras(mBundle);
		// Request code 0; onActivityResult looks only at the result code.
		startActivityForResult(intent,0);
    }
	public static Handler getExitHandler() {
		return exitHandler;
	}

	public static Handler getProgressHandler() {
		return mProgressHandler;
	}
	//在onResume onPause 两个函数中调用MobclickAgent
		@Override
		public void onResume() {
	        super.onResume();
	        // The analytics session calls must stay paired in onResume and onPause so that visit
	        // time is counted.
	        MobclickAgent.onResume(this);
	    }
		@Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
	//继承于BaseAdapter 用于显示一个由多个item组成的listviw 显示从list_JSONObj_item转化而来的值
	public class MyAdapter extends BaseAdapter {	

		private LayoutInflater mInflater;
		public MyAdapter(Context context) {

			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Both text fields are read for this position before any view is bound. A recycled
			// convertView is reused and only its two TextViews are rebound.
			String strName = (String) mData.get(position).get("JSONObj_item_name");
				String text = (String) mData.get(position).get("JSONObj_item_text");
				if (convertView == null) {
					// Inflated with no parent, so the row is not attached to the list here.
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.disease_list, null);
					TextView textView = (TextView) convertView.findViewById(R.id.TextView_text);
					textView.setText(text);
					TextView name = (TextView) convertView.findViewById(R.id.TextView_name);
					name.setText(strName);				
				}
				else {
					TextView textView = (TextView) convertView.findViewById(R.id.TextView_text);
					textView.setText(text);
					TextView name = (TextView) convertView.findViewById(R.id.TextView_name);
					name.setText(strName);
				}

			return convertView;
		}

		@Override
		public long getItemId(int position) {

			// The row ID is simply the position.
			return position;
		}

		@Override
		public Object getItem(int position) {

			return mData.get(position);
		}

		@Override
		public int getCount() {

			return mData.size();
		}
	} //MyAdapter结束
	/**
	 * Repeats onCreate's choice between the two tasks, then refreshes the adapter when it
	 * finishes.
	 */
	private class GetDataTaskAddFirstitem extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (keyword == null) {
				mTask = new MyTask();
				mTask.execute();
			} else{
				SearchmTask = new SearchMyTask();
				SearchmTask.execute();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
		}
	}

	//继承于asyncTask 用于运行Disease_mservice服务 获得所需要的内容简介 供 名称：{}\n科普内容：{} 之类
	private class MyTask extends AsyncTask<String, Integer, String> {

		private final static String TAG = "Rock";

		//执行耗时运算之前的准备工作
		@Override
		protected void onPreExecute() {
			if (isLoading == 0) {
				TextView_Loading.setVisibility(View.VISIBLE);
				progressBar_Loading.setVisibility(View.VISIBLE);
			}

		}

		/**
		 *执行后台耗时操作
		 */
		@Override
		protected String doInBackground(String... params) {
			String urlparm;
			// A null BranchID means list by symptom. For example, BranchID "12" with user id "7"
			// and token "abc" gives ".../BranchDiseaseList/12/7/abc".
			if (BranchID==null) {
				urlparm = "DiseaseList/"+sympid;
			} else{
				urlparm = "BranchDiseaseList/"+BranchID;
			}
			String urlcons = "https://mobile.health-service.example/WcfRestDataSrv/MHDoctorSrv/"+urlparm+"/"+user_mservice.getValue("id")
					+"/"+user_mservice.getValue("token");
			// The URL is stored on the shared service before the retrieve call, which reads it.
			Disease_mservice.setRetrieveUrl(urlcons);
			Disease_mservice.retrieveDiseaseInfo();
			String meta_code =Disease_mservice.getCode();	
			// A null code from the service counts as a failed request and shows the
			// network-failure toast through message 9.
			if (meta_code==null) {
				Message msg = Message.obtain(mProgressHandler,
						9);
				msg.sendToTarget();
			}

			// The return value is unused; onPostExecute reads the list straight from the service.
			return null;

		}

		/**
		 *1. 当 doInBackground执行完毕后自动被调用 2.doInBackground 的返回值会发送到 onPostExecute上
		 */
		@Override
		protected void onPostExecute(String result) {
			
			if (isLoading == 0) {
				TextView_Loading.setVisibility(View.GONE);
				progressBar_Loading.setVisibility(View.GONE);
			}
			// 该方法运行在UI进程中，可以和UI交互
			mData = getData(Disease_mservice.getList_jobj_item(),intParm); //得到加载的项目
			adapter = new MyAdapter(DiseaseActivity.this);
			setListAdapter(adapter); 
		}

		/**
		 *1.,当外部程序调用cancel()时，该方法被调用 2.其它程序可对该方法进行手工调用：mTask.cancel()，进而中断该任务
		 */
		@Override
		protected void onCancelled() {

		}

	}//自定义继承于asyncTask 类的mTask服务的自定义类结束
	
	//继承于asyncTask 用于运行Disease_mservice服务 按关键字搜索疾病
		private class SearchMyTask extends AsyncTask<String, Integer, String> {

			private final static String TAG = "Rock";

			//执行耗时运算之前的准备工作
			@Override
			protected void onPreExecute() {
				if (isLoading == 0) {
					TextView_Loading.setVisibility(View.VISIBLE);
					progressBar_Loading.setVisibility(View.VISIBLE);
				}

			}

			/**
			 *执行后台耗时操作
			 */
			@Override
			protected String doInBackground(String... params) {
				
				// The search sends keyword, id and token as a parameter map rather than as URL
				// path segments.
				Map<String, String> params_search = new HashMap<String, String>();
				params_search.put("keyword", keyword);
				params_search.put("id", user_mservice.getValue("id"));
				params_search.put("token", user_mservice.getValue("token"));
					String urlcons = "https://mobile.health-service.example/WcfRestDataSrv/MHDoctorSrv/SearchDiseaseList";
					
					Disease_mservice.setRetrieveUrl(urlcons);
					Disease_mservice.retrieveSearchDiseaseInfo(params_search);
					String meta_code = Disease_mservice.getCode();
					if (meta_code==null) {
						// Any exception thrown while posting the failure message is ignored, so
						// the task still finishes and onPostExecute runs.
						try {
							Message msg = Message.obtain(mProgressHandler,
									9);
							msg.sendToTarget();
						} catch (Exception e) {
						}
						
					}

				return null;

			}

			/**
			 *1. 当 doInBackground执行完毕后自动被调用 2.doInBackground 的返回值会发送到 onPostExecute上
			 */
			@Override
			protected void onPostExecute(String result) {

				if (isLoading == 0) {
					TextView_Loading.setVisibility(View.GONE);
					progressBar_Loading.setVisibility(View.GONE);
				}
				// 该方法运行在UI进程中，可以和UI交互
				mData = getData(Disease_mservice.getList_jobj_item(),intParm); //得到加载的项目
				adapter = new MyAdapter(DiseaseActivity.this);
				setListAdapter(adapter); 
			}

			/**
			 *1.,当外部程序调用cancel()时，该方法被调用 2.其它程序可对该方法进行手工调用：mTask.cancel()，进而中断该任务
			 */
			@Override
			protected void onCancelled() {

			}

		}//自定义继承于asyncTask 类的 SearchmTask服务的自定义类结束
	class gobackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Finishes without setting a result, so the caller receives RESULT_CANCELED.
			DiseaseActivity.this.finish();
		}

	}
}
