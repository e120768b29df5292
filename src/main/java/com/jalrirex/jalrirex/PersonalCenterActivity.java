/*
 * Shows the signed-in user's personal-center menu as a list and opens a different screen or action
 * for each row. onCreate registers this activity with three singleton services, then starts two
 * background tasks. UserMyTask queries the user record using the stored id and token. If that
 * query returns no code, it posts message 9 to mProgressHandler, which shows a network-failure
 * toast on the main thread. MyTask fetches the menu items and, in onPostExecute, turns them into
 * list rows and binds the click routing. Other code can reach the static exitHandler through
 * getExitHandler to finish this screen (message 0) or reload the menu (message 1).
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalrirex.bean.LocationInfo;
import com.jalrirex.bean.PersonalGridInfo;
import com.jalrirex.common.AsyncImageLoader;
import com.jalrirex.common.Common;
import com.jalrirex.common.PersonalGridAdapter;
import com.jalrirex.service.PersonalCenterMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonalCenterActivity extends Activity {
	private static Context context;
	
    private static Handler exitHandler = null;
 	private ListView listview;
 	private PersonalGridAdapter adapter;
 	private List<PersonalGridInfo> list;
    private MyTask mTask;
	private Map<String, Object> map;
	private List<Map<String, Object>> mData;
	private Button goback;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	
	 static final protected LocationInfo locationinfo =  LocationInfo.getInstance();
	 static final protected UserMenuService user_mservice = UserMenuService.getInstance();
	 static final protected PersonalCenterMenuService personalcenter_mservice = PersonalCenterMenuService.getInstance(); 
	 private  UserMyTask UsermTask;
	 private static Handler mProgressHandler = null;
	 private SharedPreferences sp;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalcenter_act);
    	
        // Kept static so mProgressHandler can build its toast from the last created instance.
        context = this;
        // The services are handed this activity before either task is started below, so the
        // background calls already see it.
        locationinfo.setActivity(this);
		user_mservice.setActivity(this);
		personalcenter_mservice.setActivity(this);
		
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());


		/*
		 * 出错处理进度提示框
		 */
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 9:
					Common.make_toast(getResources().getString(
							R.string.errorNetworkFailed), context);
					break;

				}

			}
		};
		sp=getSharedPreferences("user",Context.MODE_PRIVATE);
         
    	    UsermTask = new UserMyTask();
         	UsermTask.execute();
	    // Assigned only in onCreate, so getExitHandler returns null until the first instance has
	    // been created.
	    exitHandler = new Handler(){ 
	    public void handleMessage(Message msg) {
		    switch(msg.what){
		    case 0:
		    	PersonalCenterActivity.this.finish();
			break;
		    case 1:
		    	// A fresh MyTask is needed because an AsyncTask instance can be executed only
		    	// once.
		    	mTask = new MyTask();
	        	mTask.execute();
			break;
		    }
		    super.handleMessage(msg);
		}

	};
	
		mTask = new MyTask();
	 	mTask.execute();
	}
	
	
	private List<Map<String,Object>> getData(List<Map<String,Object>> brands_list) {
			return mList;
	}
	
	
	
	protected void onRestart(){
		super.onRestart();

	}
	
	protected void onStop(){
		super.onStop();
	}
	protected void onDestroy(){
		super.onDestroy();
	}
	protected void onStart(){
		super.onStart();

	}

/**
 * Static entry point through which other screens send 0 (close) or 1 (reload menu) to the most
 * recently created instance.
 */
public static Handler getExitHandler(){
		
		return exitHandler;
		
	}
	

	private class MyTask extends AsyncTask<String,Integer,String>{
		private static final String TAG="Rock";
		
		

		@Override
		protected void onCancelled() {
			
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The user id appears in both the path and the userId query parameter, followed by the
			// stored token.
			String urlcons="https://mobile.app-server.example/api/presonal/users/"
                   +user_mservice.getValue("id")
                   +"/list?userId="
				   +user_mservice.getValue("id")
				   +"&token="
				   +user_mservice.getValue("token")
				   +"&apikey=YOUR_API_KEY";
			personalcenter_mservice.setRetrieveUrl(urlcons);
		
			
			// Runs off the main thread. The results are read later in onPostExecute through
			// getList_jobj_item rather than through this method's return value, which is always
			// null.
			personalcenter_mservice.retrievePersonalGridInfo();
			

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			listview = (ListView) findViewById(R.id.listView);
	        list = new ArrayList<PersonalGridInfo>();
	        // Builds one row per retrieved item, in the same order, so a list position equals the
	        // index into getList_jobj_item; the click handler below relies on this. Each row takes
	        // the item's name and image URL values, cast to String.
	        for(int i=0;i<personalcenter_mservice.getList_jobj_item().size();i++){
	          
		      list.add(new PersonalGridInfo((String)personalcenter_mservice.getList_jobj_item().get(i).get("JSONObj_item_name"),
				                     	(String)personalcenter_mservice.getList_jobj_item().get(i).get("JSONObj_item_imagesURL")));
					
	         }
	       
	        adapter= new PersonalGridAdapter(PersonalCenterActivity.this);
		    adapter.setList(list);
		    listview.setAdapter(adapter);
	
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map = personalcenter_mservice.getList_jobj_item().get(position);
					
				    // Routing by position: 0 opens notifications, 1 opens MeActivity, 3 opens
				    // health tips with param_int set to 3, and 4 shares a fixed text to Sina
				    // Weibo. Any other position, such as 2 or 5, opens CollectActivity.
				    if(position == 0){
				    	Intent intent = new Intent();
						intent.setClass(PersonalCenterActivity.this, NotificationsListActivity.class);
						PersonalCenterActivity.this.startActivityForResult(intent, 0);	
				    }
				    else if(position == 3){				    	
				    	Intent intent = new Intent();
						intent.setClass(PersonalCenterActivity.this, HealthTipsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("param_int", position);
						intent.putExtras(bundle);
						PersonalCenterActivity.this.startActivityForResult(intent, 0);	
				    }
				    else if(position==4){
				    	//提交至新浪微博
				       UMSnsService.shareToSina(PersonalCenterActivity.this,"乐安医生-移动健康小医生。\n呵护健康关注生命，生命之树长青!",null);
				    }
				    else if (position ==1){
						Intent intent = new Intent();
						intent.setClass(PersonalCenterActivity.this, MeActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtras(bundle);
						PersonalCenterActivity.this.startActivityForResult(intent, 0);
				    } else {
				    	Intent intent = new Intent();
						intent.setClass(PersonalCenterActivity.this, CollectActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtras(bundle);
						PersonalCenterActivity.this.startActivityForResult(intent, 0);	
				    }
				}
 				
			});
			

		}
		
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

	   /**
		 * 创建一个用户信息查询AsynTask任务
		 * 
		 */
	
	private class UserMyTask extends AsyncTask<String, Integer, String> {

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected String doInBackground(String... arg0) {
				String urlcons = "https://mobile.app-server.example/WcfRestDataSrv/MHDoctorSrv/UserQuery/"
						+ user_mservice.getValue("id") +"/"+user_mservice.getValue("token");

				user_mservice.setRetrieveUrl(urlcons);
				user_mservice.retrieveUserQueryInfo();

				// A null code after the query is treated as a network failure.
				String user_login_meta_code = user_mservice.getCode();
				if (user_login_meta_code == null) {
					// 网络故障
					Message msg = Message.obtain(mProgressHandler, 9);
					msg.sendToTarget();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				

			}
		}
		class gobackListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				// The back button simply closes this screen.
				PersonalCenterActivity.this.finish();
			}
			
		}
}
