/*
 * Shows a list of patients fetched from a remote service, with four filter buttons that each
 * refetch with a different category code and redraw the list. At startup MyTask shows a loading
 * indicator and fetches category 1. The tabs MyTask_1 to MyTask_4 fetch through the same shared
 * service singleton, then rebuild mData via getData and install a fresh MyAdapter. intParm holds
 * the current category; it is used by getData, by the D-pad focus moves in onKeyUp, and as the
 * same number in the request URL. Tapping a row opens PatientsDetailActivity with that row's
 * fields, and a search query is forwarded to DiseaseActivity.
 */
package com.jalrirex.jalrirex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.jalrirex.service.PatientsMenuService;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 类似病人列表，可按类型过滤，点击进入病人详情。

public class PatientsActivity extends ListActivity{

    /**
     * Both services are process-wide singletons, so the retrieve URL, fetched list and error code
     * they hold are shared by every task started here and by any other screen using them.
     */
    protected static final UserMenuService user_mservice = UserMenuService.getInstance();
    protected static final PatientsMenuService patients_mservice = PatientsMenuService.getInstance();
    /**
     * Static reference to the current instance, used for toasts from the static handler and from
     * onSearch; it is reassigned on every onCreate.
     */
    private static Context context;
	/**
	 * Current filter code: 1, 0, 4 or 3 for Button01 to Button04. It starts at 1 to match the
	 * initial MyTask request.
	 */
	int intParm =1;

	/**
	 * Written on the background thread by MyTask.doInBackground and read in its onPostExecute; a
	 * null value is treated as a network failure.
	 */
	String error_code;
	/**
	 * Static so other classes can reach it through getProgressHandler; it is recreated in each
	 * onCreate.
	 */
	private static Handler mProgressHandler=null;
	private static Handler exitHandler = null;
	private Button Button01,Button02,Button03,Button04,goback,Button_ME;
	private ProgressBar progressBar_Loading;
	private TextView TextView_Loading;
	private MyTask mTask;
	private MyTask_1 mTask_1;
	private MyTask_2 mTask_2;
	private MyTask_3 mTask_3;
	private MyTask_4 mTask_4;
	private Button list_empty;
	/**
	 * Rows currently displayed. Each task's onPostExecute replaces it, and MyAdapter and
	 * onListItemClick index into it by list position.
	 */
	private List<Map<String,Object>> mData;

	/**
	 * Wires the views and listeners and starts the first fetch. mProgressHandler is created after
	 * MyTask.execute(), which works because onPostExecute runs on the main thread only after
	 * onCreate has returned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//为该Activity绑定布局文件
		setContentView(R.layout.patients_act);
		
		// 获取context的一个实例
        context = this;
		
		// The services are given this activity before any fetch starts, presumably so they can
		// reach it while retrieving.
		patients_mservice.setActivity(this);
		user_mservice.setActivity(this);
		
		TextView_Loading = (TextView)findViewById(R.id.TextView_Loading); 
		progressBar_Loading =(ProgressBar)findViewById(R.id.progressBar_Loading); 

		mTask = new MyTask(); 
		mTask.execute();
		
		
		Button_ME=(Button) findViewById(R.id.Button_ME);  
		Button_ME.setOnClickListener(new Button_MEListener());
		
		// Typing while this screen has focus starts a local search, which comes back as an
		// ACTION_SEARCH intent through onNewIntent.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL );
		handleSearchQuery(getIntent());
		
		Button02=(Button) findViewById(R.id.Button02);
		Button01=(Button) findViewById(R.id.Button01);
		Button03=(Button) findViewById(R.id.Button03);
		Button04=(Button) findViewById(R.id.Button04);
		// One dark and one light drawable are shared by all four buttons; dark marks the selected
		// filter, and Button01 starts selected because intParm is 1.
		final Drawable warehouse_dark_zhong = getResources().getDrawable(R.drawable.warehouse_dark_zhong);
		final Drawable warehouse_light_zhong = getResources().getDrawable(R.drawable.warehouse_light_zhong);
		Button01.setBackgroundDrawable(warehouse_dark_zhong);
		Button02.setBackgroundDrawable(warehouse_light_zhong);
		Button03.setBackgroundDrawable(warehouse_light_zhong);
		Button04.setBackgroundDrawable(warehouse_light_zhong);
		goback=(Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		Button01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button01.setBackgroundDrawable(warehouse_dark_zhong);
				Button02.setBackgroundDrawable(warehouse_light_zhong);
				Button03.setBackgroundDrawable(warehouse_light_zhong);
				Button04.setBackgroundDrawable(warehouse_light_zhong);
				
				// Setting intParm after execute() is still in time: onPostExecute, which reads
				// intParm, is posted to this same main thread and cannot run until this click
				// handler returns.
				mTask_1 = new MyTask_1();
				mTask_1.execute();
				intParm=1;//过滤相似
			}
		});
		Button02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button02.setBackgroundDrawable(warehouse_dark_zhong);
				Button01.setBackgroundDrawable(warehouse_light_zhong);
				Button03.setBackgroundDrawable(warehouse_light_zhong);
				Button04.setBackgroundDrawable(warehouse_light_zhong);
				
				mTask_2 = new MyTask_2();
				mTask_2.execute();
				intParm=0;//过滤系统分配
			}
		});
		Button03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button02.setBackgroundDrawable(warehouse_light_zhong);
				Button01.setBackgroundDrawable(warehouse_light_zhong);
				Button03.setBackgroundDrawable(warehouse_dark_zhong);
				Button04.setBackgroundDrawable(warehouse_light_zhong);
				
				mTask_3 = new MyTask_3();
				mTask_3.execute();
				intParm=4;//过滤预约面议
			}
		});
		Button04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button02.setBackgroundDrawable(warehouse_light_zhong);
				Button01.setBackgroundDrawable(warehouse_light_zhong);
				Button03.setBackgroundDrawable(warehouse_light_zhong);
				Button04.setBackgroundDrawable(warehouse_dark_zhong);
				
				mTask_4 = new MyTask_4();
				mTask_4.execute();
				intParm=3;//过滤咨询返回
			}
		});
		
		// Focusing a filter button, for example by D-pad, does the same work as clicking it:
		// highlight, fetch and set intParm.
		Button01.setOnFocusChangeListener(new OnFocusChangeListenerbt01());   
		Button02.setOnFocusChangeListener(new OnFocusChangeListenerbt02());
		Button03.setOnFocusChangeListener(new OnFocusChangeListenerbt03());   
		Button04.setOnFocusChangeListener(new OnFocusChangeListenerbt04());
		
		// Handles messages sent to this activity: what 3 shows an error dialog and what 9 shows a
		// network-failure toast.
		mProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
				// For what 3, msg.obj must be a String, because it is cast directly as the dialog
				// text.
				case 3:
					AlertDialog.Builder b1 = new AlertDialog.Builder(
							PatientsActivity.this);
					// 更改默认标题
					b1.setTitle(R.string.errorTitle);// 使用资源文件中定义好的字符串string.xml
					// 更改默认内容
					b1.setMessage((String) msg.obj);
					b1.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					b1.show();
					break;
				// Sent by MyTask.onPostExecute when the service returned no code.
				case 9:
					//网络故障
					Common.make_toast(
							getResources().getString(
									R.string.errorNetworkFailed), context);
					break;
				}
            }
        };
	  
        // While these buttons cannot take focus, their focus listeners cannot fire, so only MyTask
        // loads data at start. onKeyUp makes them focusable again on the first key release.
        goback.setFocusable(false);         // 不能获取到焦点 
        Button01.setFocusable(false);         // 不能获取到焦点 
        Button02.setFocusable(false);         // 不能获取到焦点 
        Button03.setFocusable(false);         // 不能获取到焦点 
        Button04.setFocusable(false);         // 不能获取到焦点
        Button_ME.setFocusable(false);         // 不能获取到焦点
    }

    /**
     * Builds the displayed rows from the service list. parm 9 returns the input list unchanged,
     * and parm 4 copies every row. Any other parm keeps only rows whose JSONObj_item_type equals
     * parm as a string. Each kept row is copied key by key into a new map.
     */
    private List<Map<String, Object>> getData(List<Map<String, Object>> p_list,int parm) {
    	
    	String strparm =parm+"";
        List<Map<String, Object>> list_c = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> list_collect;
        
        for(int i=0;i<p_list.size();i++){
        	
        	// 9 表示不过滤，直接返回原列表
        	if(parm==9){
        		return p_list;
        	}
	        // Example: parm 0 gives strparm "0", so a row whose type is "0" is kept and one whose
	        // type is "1" is skipped. The type must be stored as a String, since an Integer 0
	        // would not equal "0".
	        if(!(strparm.equals(p_list.get(i).get("JSONObj_item_type"))||parm==4)){
	        	continue;
	        }
        	
        	Map<String, Object> map = new HashMap<String, Object>();

            map.put("JSONObj_item_userName",p_list.get(i).get("JSONObj_item_userName"));
            map.put("JSONObj_item_imageUrl", p_list.get(i).get("JSONObj_item_imageUrl"));
            map.put("JSONObj_item_diseaseName", p_list.get(i).get("JSONObj_item_diseaseName"));
            map.put("JSONObj_item_sex", p_list.get(i).get("JSONObj_item_sex"));
            map.put("JSONObj_item_city", p_list.get(i).get("JSONObj_item_city"));
            map.put("JSONObj_item_id", p_list.get(i).get("JSONObj_item_id"));
            map.put("JSONObj_item_updateDate", p_list.get(i).get("JSONObj_item_updateDate"));
            map.put("JSONObj_item_email", p_list.get(i).get("JSONObj_item_email"));
            map.put("JSONObj_item_age", p_list.get(i).get("JSONObj_item_age"));
            map.put("JSONObj_item_type", p_list.get(i).get("JSONObj_item_type"));
            map.put("JSONObj_item_daid", p_list.get(i).get("JSONObj_item_daid"));
            map.put("JSONObj_item_effect", p_list.get(i).get("JSONObj_item_effect"));
            map.put("JSONObj_item_text", p_list.get(i).get("JSONObj_item_text"));
            map.put("JSONObj_item_isFollow", p_list.get(i).get("JSONObj_item_isFollow"));
            map.put("JSONObj_item_isFollowCount", p_list.get(i).get("JSONObj_item_isFollowCount"));
            map.put("JSONObj_item_isArchiveCount", p_list.get(i).get("JSONObj_item_isArchiveCount"));
            map.put("JSONObj_item_isCommentCount", p_list.get(i).get("JSONObj_item_isCommentCount"));
            // The collect list is put into the new map by reference, so the copied row and the
            // service row share one list object.
            list_collect= (List<Map<String,Object>>) p_list.get(i).get("list_item_collect");
            map.put("list_item_collect",list_collect);

            list_c.add(map);
        }
        p_list=list_c;
        return p_list;
    }
    /**
     * Reads every field of the tapped row from mData at the same position the adapter drew and
     * passes them to the detail screen as Bundle strings. The collect entries are reduced to their
     * names only.
     */
    @Override  
	protected void onListItemClick(ListView l, View v, int position, long id) {  
		 
		String userName = (String) mData.get(position).get("JSONObj_item_userName");
		String imageUrl = (String) mData.get(position).get("JSONObj_item_imageUrl");
		String diseaseName = (String) mData.get(position).get("JSONObj_item_diseaseName");
		String sex = (String) mData.get(position).get("JSONObj_item_sex");
		String city = (String) mData.get(position).get("JSONObj_item_city");
		String ids = (String) mData.get(position).get("JSONObj_item_id");
		String updateDate = (String) mData.get(position).get("JSONObj_item_updateDate");
		String email = (String) mData.get(position).get("JSONObj_item_email");
		String age = (String) mData.get(position).get("JSONObj_item_age");
		String type = (String) mData.get(position).get("JSONObj_item_type");
		String daid = (String) mData.get(position).get("JSONObj_item_daid");
		String effect = (String) mData.get(position).get("JSONObj_item_effect");
		String text = (String) mData.get(position).get("JSONObj_item_text");
        String isFollow = (String) mData.get(position).get("JSONObj_item_isFollow");
        String isFollowCount = (String) mData.get(position).get("JSONObj_item_isFollowCount");
        String isArchiveCount = (String) mData.get(position).get("JSONObj_item_isArchiveCount");
        String isCommentCount = (String) mData.get(position).get("JSONObj_item_isCommentCount");
        List<Map<String, Object>> list_collect = (List<Map<String, Object>>) mData.get(position).get("list_item_collect");
        ArrayList<String> arraylist = new ArrayList<String>();
        // Every row must carry a non-null list_item_collect, since its size is read here without a
        // check.
        for(int k=0;k<list_collect.size();k++){
        	arraylist.add((String) list_collect.get(k).get("JSONObj_item_collect_name"));
        }

		
		Intent intent01 = new Intent(this,  PatientsDetailActivity.class); // 跳转到病人详情页


		Bundle mBundle = new Bundle();
		mBundle.putString("userName", userName);
		mBundle.putString("imageUrl", imageUrl);
		mBundle.putString("diseaseName", diseaseName);
		mBundle.putString("sex", sex);
		mBundle.putString("city", city);
		mBundle.putString("id", ids);
		mBundle.putString("updateDate", updateDate);
		mBundle.putString("email", email);
		mBundle.putString("age", age);
		mBundle.putString("type", type);
		mBundle.putString("daid", daid);
		mBundle.putString("effect", effect);
		mBundle.putString("text", text);
		mBundle.putString("isFollow", isFollow);
		mBundle.putString("isFollowCount", isFollowCount);
		mBundle.putString("isArchiveCount", isArchiveCount);
		mBundle.putString("isCommentCount", isCommentCount);
		mBundle.putStringArrayList("list_item_collect", arraylist);
		intent01.putExtras(mBundle);
		// Request code 0; the detail screen's result code decides in onActivityResult whether this
		// screen closes as well.
		startActivityForResult(intent01,0);     
	}

	/**
	 * Only ACTION_SEARCH intents are acted on, so a normal launch intent passes through without
	 * effect.
	 */
	private void handleSearchQuery(Intent queryIntent) {
		final String queryAction = queryIntent.getAction();
		if (Intent.ACTION_SEARCH.equals(queryAction)) {
			onSearch(queryIntent);
		}
	}
	/**
	 * Keeps getIntent() current, because onActivityResult hands getIntent() back to the caller.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleSearchQuery(intent);
	}

	/**
	 * Sends the search text under the key "keyword" to DiseaseActivity, then closes this screen
	 * and toasts the query.
	 */
	private void onSearch(Intent intent) {
		final String query = intent.getStringExtra(SearchManager.QUERY);
		
		//传给搜索Activity
    	//新建一个Intent对象
		Intent intent01 = new Intent( PatientsActivity.this,  DiseaseActivity.class);
		//创建一个包裹
		Bundle mBundle = new Bundle();
		mBundle.putString("keyword", query); //以键“keyword”存放字符串 query
		//把包裹放进意图里面
		intent01.putExtras(mBundle);
		//开启一个新的带返回结果的活动
		startActivityForResult(intent01,0);
		
		// Because this activity finishes right after starting DiseaseActivity, the search screen
		// replaces it in the back stack.
		finish();
        Common.make_toast(query, context);
	}
	//子Activity返回结果时的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//根据返回的结果码处理
		switch (resultCode) {
		// Result codes RESULT_OK, 2 and 3 are passed up to this screen's caller with the current
		// intent, and this screen closes too. Any other code leaves it open.
		case RESULT_OK:
			Intent intent = getIntent(); 
			setResult(RESULT_OK, intent); 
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
	//启动一条线程，填充MyAdapter
	private class MyTask extends AsyncTask<String, Integer, String> {
		private String message_error;

		//任务开始
		@Override
		protected void onPreExecute() {
			TextView_Loading.setVisibility(View.VISIBLE);
			progressBar_Loading.setVisibility(View.VISIBLE);

			
	  	}
		/**
		 * Requests category 1 for the logged-in user. The user id and token are read from
		 * user_mservice and appended as path segments.
		 */
		@Override
	 protected String doInBackground(String... params) {
			String urlcons = "https://mobile.clinic-app.example/WcfRestDataSrv/MHDoctorSrv/similarpatientsNew/1/"
					+ user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");
			patients_mservice.setRetrieveUrl(urlcons);
			patients_mservice.retrievePatientsInfo();
			message_error = patients_mservice.getMessage();
			// The message and code are captured here so onPostExecute can decide between showing
			// the list and showing the failure toast.
			error_code = patients_mservice.getCode();
				return null;
			}
	 
		@Override
		protected void onPostExecute(String result) {
			
			TextView_Loading.setVisibility(View.GONE);
			progressBar_Loading.setVisibility(View.GONE);
			
        	// A null code means no usable reply; the list is left as it was and what 9 triggers
        	// the network-failure toast.
        	if (error_code == null ){
        		Message msg = Message.obtain(mProgressHandler, 9);
  				msg.sendToTarget();
        	}
        	// Any non-null code counts as success here, and the list is rebuilt with the current
        	// intParm.
        	if(error_code != null){
        		mData=getData(patients_mservice.getList_jobj_item(),intParm);
        		MyAdapter adapter = new MyAdapter(PatientsActivity.this);
        		PatientsActivity.this.setListAdapter(adapter);
        		}
			
		}

		@Override
		protected void onCancelled() {
		}
	}

	//启动一条线程，填充MyAdapter
	private class MyTask_1 extends AsyncTask<String, Integer, String> {
	/**
	 * Same request as MyTask (category 1), but without the loading indicator or the error-code
	 * check; onPostExecute uses whatever list the service holds.
	 */
	@Override
	 protected String doInBackground(String... params) {
			
			String urlcons = "https://mobile.clinic-app.example/WcfRestDataSrv/MHDoctorSrv/similarpatientsNew/1/"
					+ user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");
			patients_mservice.setRetrieveUrl(urlcons);
			patients_mservice.retrievePatientsInfo();
				return null;
			}
	 
		@Override
		protected void onPostExecute(String result) {
        		// Reads intParm when the result arrives, so a tab switched in the meantime decides
        		// how this data is filtered.
        		mData=getData(patients_mservice.getList_jobj_item(),intParm);
        		MyAdapter adapter = new MyAdapter(PatientsActivity.this);
        		PatientsActivity.this.setListAdapter(adapter);
		}
	}
	//启动一条线程，填充MyAdapter
	private class MyTask_2 extends AsyncTask<String, Integer, String> {
	@Override
	 protected String doInBackground(String... params) {
			// Category 0 in the URL, matching intParm 0 set by Button02.
			String urlcons = "https://mobile.clinic-app.example/WcfRestDataSrv/MHDoctorSrv/similarpatientsNew/0/"
					+ user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");
			patients_mservice.setRetrieveUrl(urlcons);
			patients_mservice.retrievePatientsInfo();
				return null;
			}
	 
		@Override
		protected void onPostExecute(String result) {
        		mData=getData(patients_mservice.getList_jobj_item(),intParm);
        		MyAdapter adapter = new MyAdapter(PatientsActivity.this);
        		PatientsActivity.this.setListAdapter(adapter);
		}
	}
	//启动一条线程，填充MyAdapter
	private class MyTask_3 extends AsyncTask<String, Integer, String> {
	@Override
	 protected String doInBackground(String... params) {
			// Category 4 in the URL, matching intParm 4 set by Button03. For 4, getData keeps
			// every row returned.
			String urlcons = "https://mobile.clinic-app.example/WcfRestDataSrv/MHDoctorSrv/similarpatientsNew/4/"
					+ user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");
			patients_mservice.setRetrieveUrl(urlcons);
			patients_mservice.retrievePatientsInfo();
				return null;
			}
	 
		@Override
		protected void onPostExecute(String result) {
        		mData=getData(patients_mservice.getList_jobj_item(),intParm);
        		MyAdapter adapter = new MyAdapter(PatientsActivity.this);
        		PatientsActivity.this.setListAdapter(adapter);
		}
	}
	//启动一条线程，填充MyAdapter
	private class MyTask_4 extends AsyncTask<String, Integer, String> {
	@Override
	 protected String doInBackground(String... params) {
			
			// Category 3 in the URL, matching intParm 3 set by Button04.
			String urlcons = "https://mobile.clinic-app.example/WcfRestDataSrv/MHDoctorSrv/similarpatientsNew/3/"
					+ user_mservice.getValue("id") + "/"
					+ user_mservice.getValue("token");
			patients_mservice.setRetrieveUrl(urlcons);
			patients_mservice.retrievePatientsInfo();
				return null;
			}
	 
		@Override
		protected void onPostExecute(String result) {
        		mData=getData(patients_mservice.getList_jobj_item(),intParm);
        		MyAdapter adapter = new MyAdapter(PatientsActivity.this);
        		PatientsActivity.this.setListAdapter(adapter);
		}
	}
	// 返回按钮，实现OnClickListener接口
	class gobackListener implements View.OnClickListener {
		/**
		 * Closes this screen without setting a result.
		 */
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	//搜索按钮
	class Button_MEListener implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	    	// Opens the system search UI; the query returns through onNewIntent or onCreate as
	    	// ACTION_SEARCH.
	    	PatientsActivity.this.onSearchRequested();
	    }
	}
	//Logo + 按钮
	class Button_top_logoListener implements View.OnClickListener {
	    @Override 
	    public void onClick(View v) {
	    	// Hands result code 3 and the current intent back to the caller before closing.
	    	Intent intent01 = getIntent(); 
			setResult(3, intent01); 
			finish();	//返回上级
	    }
	}
	/**
	 * Draws mData rows. The adapter keeps no copy of the data, so each task sets mData before
	 * installing a new adapter.
	 */
	public class MyAdapter extends BaseAdapter{
		Drawable drawable02 = null;
		private LayoutInflater mInflater;
		public MyAdapter(Context context){
			this.mInflater=LayoutInflater.from(context);
			}
		@Override
		public int getCount() {
			// mData must be set before the adapter is installed, or this call fails.
			return mData.size();
			}
		@Override
		public Object getItem(int position){
			// Rows are looked up by position in mData, so getItem and getItemId return
			// placeholders.
			return null;
			}
		@Override
		public long getItemId(int position){
			return 0;
			}
		@Override 
		public View getView(int position,View convertView,ViewGroup parent) {
			ViewHolder holder=null;
		
			
			String imageUrl = (String) mData.get(position).get("JSONObj_item_imageUrl");
			String str_distance = (String) mData.get(position).get("JSONObj_item_city");
			String name = (String) mData.get(position).get("JSONObj_item_userName");
			String diseaseName = (String) mData.get(position).get("JSONObj_item_diseaseName");
			String address = (String) mData.get(position).get("JSONObj_item_text");

			// The holder is only a local set of view lookups; it is not stored on the view, so the
			// views are found again on every call.
			holder = new ViewHolder();
			// Reuses the recycled row view when one is passed in, and inflates a new one only when
			// none is.
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.patients_list_item, null);//使用自定义的list_items作为布局
			}
		// 异步加载图片 
 		BgView bg_try=new BgView(PatientsActivity.this,imageUrl,  
 				(ImageView) convertView.findViewById(R.id.ImageView_icon));  
		
				
				holder.TextView_name=(TextView) convertView.findViewById(R.id.TextView_name);//查找iteml布局里的名字
				holder.TextView_name.setText(name);//将读取到的名字添加到名字布局
				holder.TextView_type=(TextView) convertView.findViewById(R.id.TextView_type);//查找iteml布局里的地址
				holder.TextView_type.setText(address);//将读取到的文本添加到地址布局
		        holder.TextView_distances=(TextView) convertView.findViewById(R.id.TextView_distances);//查找iteml布局里的距离	
				// Only an empty string hides the city view; a null city leaves it visible with
				// empty text.
				if("".equals(str_distance))
					holder.TextView_distances.setVisibility(View.GONE);
				else
					holder.TextView_distances.setVisibility(View.VISIBLE);
				holder.TextView_distances.setText(str_distance);//将读取到的城市添加到距离布局 
		        holder.TextView_jibiname=(TextView) convertView.findViewById(R.id.TextView_jibiname);//查找iteml布局里的疾病名	
		        holder.TextView_jibiname.setText(diseaseName);//将读取到的疾病名添加到疾病名布局 
				
				return convertView;
			}	 	 
	    }   
		/**
		 * Plain fields for one row's views. ImageView_icon and ImageView_go_arrow are never
		 * assigned in getView.
		 */
		public final class ViewHolder{
			public ImageView ImageView_icon,ImageView_go_arrow;//头像和箭头
			public TextView TextView_name,TextView_distances,TextView_type,TextView_jibiname;	//姓名 范围 标题	 
		}
		@Override
		protected void onRestart() {
			super.onRestart();
		}
		/**
		 * Returns the static exitHandler, which is never assigned in this class, so it returns
		 * whatever value it already holds.
		 */
		public static Handler getExitHandler() {
			return exitHandler;
		}
		/**
		 * Gives other classes access to this screen's handler, so they can post what 3 or what 9
		 * messages to it.
		 */
		public static Handler getProgressHandler() {
			return mProgressHandler;
		}
		@Override
		public void onResume() { 
			 super.onResume();
			 // Pairs with the MobclickAgent.onPause call in onPause, so the analytics agent is
			 // told each time the screen becomes visible and leaves.
			 MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() { 
			super.onPause();
			 MobclickAgent.onPause(this);
		}
	/**
	 * The first key release makes the tabs focusable again. After that, while the list has focus,
	 * left and right move focus to a tab chosen by intParm. The tab's focus listener then
	 * refetches and updates intParm.
	 */
	@Override  
	 public boolean onKeyUp(int keyCode, KeyEvent event) {  
	  
	  // goback is the flag for all six buttons, because they are made unfocusable and focusable
	  // again together.
	  if (goback.isFocusable() == false) {
		  goback.setFocusable(true);         // 恢复获取焦点   
		  Button01.setFocusable(true);         // 恢复获取焦点   
		  Button02.setFocusable(true);         // 恢复获取焦点   
		  Button03.setFocusable(true);         // 恢复获取焦点   
		  Button04.setFocusable(true);         // 恢复获取焦点
		  Button_ME.setFocusable(true);         // 恢复获取焦点
		}

	  
	  if (this.getListView().hasFocus()) {
		  
		  // 21 is the D-pad left key code: from intParm 4, 3 or 0, focus moves to Button04,
		  // Button02 or Button01; intParm 1 moves nothing.
		  if (21 == keyCode) {
			  if(intParm==4)
				  Button04.requestFocus();
			  else if(intParm==3)
				  Button02.requestFocus();
			  else if(intParm==0)
				  Button01.requestFocus();
		  }

		  // 22 is the D-pad right key code: from intParm 1, 0 or 3, focus moves to Button02,
		  // Button04 or Button03; intParm 4 moves nothing.
		  if (22 == keyCode) {
			  if(intParm==1)
				  Button02.requestFocus();
			  else if(intParm==0)
				  Button04.requestFocus();
			  else if(intParm==3)
				  Button03.requestFocus();
		  }
	  }
	  
	  return super.onKeyUp(keyCode, event);  
	 }
	//过滤按钮获得焦点时的处理
	private class OnFocusChangeListenerbt01 implements View.OnFocusChangeListener {
		/**
		 * Does the same as Button01's click only when focus is gained, so losing focus neither
		 * refetches nor changes intParm.
		 */
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				Button01.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_dark_zhong));
				Button02.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button03.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button04.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				
				mTask_1 = new MyTask_1();
				mTask_1.execute();
				intParm=1;//过滤相似
			} 
		}
	}
	/**
	 * Focus counterpart of Button02's click: highlights Button02, fetches category 0 and sets
	 * intParm to 0.
	 */
	private class OnFocusChangeListenerbt02 implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				Button01.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button02.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_dark_zhong));
				Button03.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button04.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				
				mTask_2 = new MyTask_2();
				mTask_2.execute();
				intParm=0;//过滤系统分配
			} 
		}
	}
	/**
	 * Focus counterpart of Button03's click: highlights Button03, fetches category 4 and sets
	 * intParm to 4.
	 */
	private class OnFocusChangeListenerbt03 implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				Button01.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button02.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button03.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_dark_zhong));
				Button04.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				
				mTask_3 = new MyTask_3();
				mTask_3.execute();
				intParm=4;//过滤预约面议
			} 
		}
	}
	/**
	 * Focus counterpart of Button04's click: highlights Button04, fetches category 3 and sets
	 * intParm to 3.
	 */
	private class OnFocusChangeListenerbt04 implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				Button01.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button02.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button03.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button04.setBackgroundDrawable( getResources().getDrawable(R.drawable.warehouse_dark_zhong));
				
				mTask_4 = new MyTask_4();
				mTask_4.execute();
				intParm=3;//过滤咨询返回
			} 
		}
	}
}
