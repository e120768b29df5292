/*
 * Shows the detail of one disease, chosen by the JBID and JB_name extras, as an expandable list in
 * which each section heading opens to a single text row. On create, a background task fetches the
 * detail through the shared disease-detail service. getData then turns the returned maps into
 * parallel group and child rows, and fillInListContent binds or refreshes the adapter. Group
 * clicks and the results of the add-to-favorites worker thread become numbered messages for a
 * static handler. That handler, created on the main thread, opens other screens or shows dialogs
 * and toasts. The collect button sends users without a usable token to login first.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.service.CollectMenuService;
import com.jalrirex.service.DiseaseDetailMenuService;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.view.ExpandableListViewAdapter;
import com.jalrirex.view.ExpandableListViewAdapter.ListRow;
import com.jalrirex.view.ExpandableListViewAdapter.RowContent;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiseaseDetailActivity extends Activity{
	private ExpandableListViewAdapter adapter;
	/**
	 * groupList and childList are parallel: childList.get(i) holds the children of
	 * groupList.get(i). getData appends to both in step, and the adapter reads these same list
	 * objects, so they must keep equal lengths.
	 */
	private List<ListRow> groupList =new ArrayList<ListRow>();
	private List<List<ListRow>> childList = new ArrayList<List<ListRow>>();
	private ExpandableListView list;
	
	private TextView TextView_Loading;
	private ProgressBar progressBar_Loading;
	
	/**
	 * Disease id from the launching intent; it is placed in both the detail URL path and the
	 * favorites request.
	 */
	public String JBID;
	public String JB_name;
	/**
	 * Set by getData from the seventh returned item and handed to the picture screen when message
	 * 5 is handled.
	 */
	public String imgURL;
	/**
	 * Both statics are overwritten by each onCreate, so getProgressHandler returns the handler of
	 * the most recently created instance.
	 */
	private static Context context;
	private static Handler mProgressHandler = null;
	/**
	 * Process-wide singletons shared with other screens; onCreate points them at this activity
	 * with setActivity.
	 */
	protected static final UserMenuService user_mservice = UserMenuService.getInstance();
	protected static final DiseaseDetailMenuService diseasedetail_mservice = DiseaseDetailMenuService.getInstance();
	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity.getInstance();
	protected static final CollectMenuService collect_mservice = CollectMenuService.getInstance();

	private Button goback;
	private Button Button_collect;
	private TextView TextView_top_logo;
	private MyTask mTask;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_detail_act);
		context = this;
        
		diseasedetail_mservice.setActivity(this);
		user_mservice.setActivity(this);
		collect_mservice.setActivity(this);	
		
		list = (ExpandableListView) findViewById(R.id.listView);
		list.setOnGroupClickListener(onGroupClickListener);
		TextView_Loading = (TextView)findViewById(R.id.TextView_Loading);
        progressBar_Loading=(ProgressBar)findViewById(R.id.progressBar_Loading);
        goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		
		Bundle bundle = this.getIntent().getExtras();
		JBID = bundle.getString("JBID");
		JB_name = bundle.getString("JB_name");
		TextView_top_logo = (TextView) findViewById(R.id.TextView_top_logo);
		TextView_top_logo.setText(JB_name);
		
		Button_collect = (Button) findViewById(R.id.Button_collect);		
		Button_collect.setOnClickListener(new Button_collectListener());
		
		// The detail is loaded off the main thread; rows are built and bound only in
		// onPostExecute.
		mTask = new MyTask();
		mTask.execute();	
		
		// Message codes: 1 web search for the name, 2 nearby-hospital screen, 3 error dialog with
		// the server message in obj, 4 favorite-added dialog, 5 picture screen, 6 no-network
		// dialog, 9 network-failure toast.
		mProgressHandler = new Handler() {
	        
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
				case 1:
					// 用百度搜索该疾病
					Intent intent = new Intent();  
				    intent.setAction("android.intent.action.VIEW");   
				    // The disease name is appended to the query string as it is.
				    Uri content_url = Uri.parse("http://m.baidu.com/s?word="+JB_name);
				    intent.setData(content_url);  
				    startActivity(intent);
					break;
				case 2:
					// 获取定位信息
					Intent intent2 = new Intent(DiseaseDetailActivity.this,
							NearHospitalActivity.class);
					Bundle mBundle2 = new Bundle();
					intent2.putExtras(mBundle2);
					startActivityForResult(intent2, 0);
					break;
				case 3:
					// 出错显示对话框
					progressDialog.dismiss();
					AlertDialog.Builder b1 = new AlertDialog.Builder(DiseaseDetailActivity.this);
					b1.setTitle(R.string.errorTitle).setMessage((String) msg.obj).setPositiveButton(
						R.string.confirm,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
								android.content.DialogInterface dialog,
								int which) {
						}
					});
					b1.show();
					break;
				case 4:
					// 收藏成功对话框
					progressDialog.dismiss();
					AlertDialog.Builder b2 = new AlertDialog.Builder(DiseaseDetailActivity.this);
					b2.setTitle(R.string.errorTitle).setMessage(R.string.collectSuccess).setPositiveButton(
						R.string.confirm,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
								android.content.DialogInterface dialog,
								int which) {
						}
					});
					b2.show();
					break;
					
				case 5:
					// 显示图片
					Intent intent5 = new Intent(DiseaseDetailActivity.this,
					DiseaseDetailPicActivity.class);
					Bundle mBundle5 = new Bundle();
					mBundle5.putString("Data", imgURL);				
					intent5.putExtras(mBundle5);
					startActivityForResult(intent5, 0);
					break;
				case 6: 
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
					// Code 9 can also come from the detail task when no progress dialog was ever
					// shown, so any failure of dismiss is swallowed before the toast.
					try{
						progressDialog.dismiss();
				}catch(Exception e){
					
				}
				Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
				break;		
			}			
		}
	   };
	  
	}
	
    /**
     * The first call creates the adapter over groupList and childList. It can run on focus before
     * any data arrives. Later calls expand group 0 when the network check passes and call
     * notifyDataSetChanged so the adapter picks up rows added since.
     */
    public void fillInListContent() {
	if (adapter == null) {
	    adapter = new ExpandableListViewAdapter(this, groupList, childList);
	    list.setAdapter(adapter);
	    list.getCount();
	} else {
	    if(BgJalriRexActivity.checkNetwork()){
	        list.expandGroup(0);
	    }
	    adapter.notifyDataSetChanged();
	}
    }
    
    /**
     * Runs each time the window gains focus, not only once.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
	if (hasFocus)
	    fillInListContent();
	super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Appends to groupList and childList without clearing them. Each map yields one group row with
     * its title text and an expand icon. It also yields one child list holding exactly one row,
     * made of a checkbox, the detail text and a delete item. For example, 9 maps give 9 groups
     * with one child row each.
     */
    public void getData(List<Map<String, Object>> list) {
    	for (int i = 0; i < list.size(); i++) {
    		ListRow itemRow = new ListRow();
    		itemRow.setRowType(12);
    		itemRow.setLayout_id(R.layout.expandablelistview_group_row);		
    		itemRow.setSelectable(true);
    		
    			ArrayList<RowContent> rowContents = new ArrayList<RowContent>();
    			RowContent rowContent = new RowContent();
    			rowContent.setLayout_id(R.id.groupText);
    			rowContent.setType(0);
    			rowContent.setText((String) list.get(i).get("JSONObj_item_title"));
    			rowContents.add(rowContent);
    		
    			// Added empty and configured below, after the row is stored. Because the same
    			// object sits in rowContents, the later settings still apply.
    			RowContent rowcontent = new RowContent();
    			rowContents.add(rowcontent);
    			
    			itemRow.setRowContents(rowContents);		
    			groupList.add(itemRow);	
    			
    			List<ExpandableListViewAdapter.ListRow> rows = new ArrayList<ExpandableListViewAdapter.ListRow>();		
    			rowcontent.setLayout_id(R.id.expandButtonImage);
    			rowcontent.setType(5);			
    			int length = 1;
    			for (int j = 0; j < length; j++) {
    				ListRow itemRow1 = new ListRow();
    				itemRow1.setRowType(12);
    				itemRow1.setLayout_id(R.layout.expandablelistview_child_row);		
    				itemRow1.setSelectable(true);
    				
    						ArrayList<RowContent> rowContents1 = new ArrayList<RowContent>();
    						RowContent rowContent1 = new RowContent();
    						rowContent1.setLayout_id(R.id.checkBox);
    						rowContent1.setType(4);
    						rowContents1.add(rowContent1);		
    						
    						RowContent rowContent2 = new RowContent();
    						rowContent2.setLayout_id(R.id.childText);
    						rowContent2.setType(0);
    						rowContent2.setText((String) list.get(i).get("JSONObj_item_detail_text"));
    						// Reassigned on every pass from the entry at index 6, the same entry
    						// shown as group 6, whose click opens this address as a picture.
    						imgURL = (String) list.get(6).get("JSONObj_item_detail_text");
    						rowContents1.add(rowContent2);
    						
    						RowContent rowContent3 = new RowContent();
    						rowContent3.setLayout_id(R.id.delete);
    						rowContent3.setType(3);
    						rowContents1.add(rowContent3);
    						
    						itemRow1.setRowContents(rowContents1);
    				rows.add(itemRow1);
    			}
    			
    			childList.add(rows);
    	}
    }
    
    
    /**
     * Fixed positions: 6 opens the picture, 7 the nearby-hospital screen and 8 a web search.
     * Returning false lets the list still expand or collapse the group.
     */
    private OnGroupClickListener onGroupClickListener = new OnGroupClickListener() { 
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        	if(groupPosition==6){
        		Message message = Message.obtain(getProgressHandler(), 5);
        		message.sendToTarget();
        	}else if (groupPosition==7){
        		Message message = Message.obtain(getProgressHandler(), 2);
        		message.sendToTarget();
        	}else if (groupPosition==8){
	        		Message message = Message.obtain(getProgressHandler(), 1);
	        		message.sendToTarget();
        	}
        	return false;
        }
    };
	
    /**
     * A null token or the value "administrator" counts as not logged in and opens the login
     * screen. Otherwise, no network posts message 6, and a working network shows a blocking
     * progress dialog and starts mthread.
     */
    class Button_collectListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    //判断登录
		    if("administrator".equals(user_mservice.getValue("token")) || user_mservice.getValue("token") == null){
		        Intent intent = new Intent();
		        intent.setClass(DiseaseDetailActivity.this, LoginRegistrationActivity.class);
		        Bundle bundle = new Bundle();
		        intent.putExtras(bundle);
		        startActivityForResult(intent, 0);        		
		    }
		    else{
            		if(!BgJalriRex_Activity.isNetworkAvailable()){
            		    Message msg = Message.obtain(mProgressHandler, 6);
				        msg.sendToTarget();
            		}
            		else{
		            	// Indeterminate and not cancelable; it stays up until the handler
		            	// dismisses it for result code 3, 4 or 9.
		            	progressDialog = ProgressDialog.show(DiseaseDetailActivity.this, "Loading...",
							"Please wait...", true,false);
					    Thread newthread = new Thread(mthread);
					    newthread.start(); 
            		}    		
		    }
		}		   			
	    }
    
    public static Handler getProgressHandler() {
		return mProgressHandler;
    }
    
    // 添加收藏
    private final Runnable mthread = new Runnable() {
		public void run() {
		    
		    Map<String, String> params = new HashMap<String, String>();
		    
		    params.put("userId", user_mservice.getValue("id"));
		    params.put("token", user_mservice.getValue("token"));
		    params.put("type", "1");
		    params.put("id", JBID);
		   
		    String urlcons = "https://api.healthapp.example/WcfRestDataSrv/MHDoctorSrv/AddCollection";
		    collect_mservice.setRetrieveUrl(urlcons);
		    collect_mservice.retrieveAddCollectionParams(params);
		    String meta_code = collect_mservice.getCode();
		    String message_error = collect_mservice.getMessage();
    	    // A null code means the request failed (9), 20004 means added (4), and any other code
    	    // shows the service message (3).
    	    if(meta_code == null){		    	
                Message msg = Message.obtain(mProgressHandler, 9);
                msg.sendToTarget();
		    }
		    else if(20004 == Integer.parseInt(meta_code)){		    	
                Message msg = Message.obtain(mProgressHandler, 4);
                msg.sendToTarget();
		    }
		    else{		
		    	Message msg = Message.obtain(mProgressHandler, 3, message_error);
				msg.sendToTarget();
		    }
		}
    };
	
	/**
	 * Loads the disease detail into the shared service in doInBackground, then builds and binds
	 * the rows on the main thread.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
	       @Override
	       protected void onPreExecute() {

	       }
	       @Override
	        protected String doInBackground(String... params) {
                
	            // Path segments are disease id, user id and token, concatenated without encoding.
	            String urlcons = "https://api.healthapp.example/WcfRestDataSrv/MHDoctorSrv/DiseaseDetail/" + JBID + "/" + user_mservice.getValue("id") + "/" + user_mservice.getValue("token");
		    diseasedetail_mservice.setRetrieveUrl(urlcons);
		    diseasedetail_mservice.retrieveDiseaseInfo();
		    
		    String meta_code = diseasedetail_mservice.getCode();
			// Only a null code is reported here; onPostExecute still runs and reads whatever list
			// the service holds.
			if(meta_code == null){
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}
		   return null;
	        }	
	        
	        /**
	         * Hides the loading text and spinner before turning the fetched list into rows.
	         */
	        protected void onPostExecute(String result) {
				TextView_Loading.setVisibility(View.GONE);
				progressBar_Loading.setVisibility(View.GONE);
	        	getData(diseasedetail_mservice.getList_jobj_item());
	        	fillInListContent();
	        }
	        
	        @Override
			protected void onCancelled() {
				
			}	  	        
	    }
	class gobackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			DiseaseDetailActivity.this.finish();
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
