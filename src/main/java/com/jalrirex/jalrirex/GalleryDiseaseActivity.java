/*
 * Shows a list of disease gallery items, fetched once through GalleryDiseaseMenuService and then
 * filtered on the device into three item types chosen by three tab buttons. onCreate starts
 * MyTask, which calls the service in the background with the user's id and token and then, on the
 * main thread, filters the service's item list by intParm and installs a fresh MyAdapter over
 * mData. Tab clicks or focus changes set intParm and run an empty task whose onPostExecute filters
 * the same cached list again, with no new request. Tapping a row opens DiseaseActivity or
 * DiseaseDetailActivity depending on the item type, and some result codes from them are passed
 * back to this screen's caller before it finishes. Two static handlers let other code show network
 * and data errors or close this screen.
 */
package com.jalrirex.jalrirex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;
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
import com.jalrirex.service.GalleryDiseaseMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GalleryDiseaseActivity extends ListActivity {

	protected static final GalleryDiseaseMenuService GalleryDisease_mservice = GalleryDiseaseMenuService.getInstance();
	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity.getInstance();
	protected static final UserMenuService  user_mservice= UserMenuService.getInstance();
	protected static final LocationInfo locationinfo = LocationInfo.getInstance();	
	/**
	 * Rows currently shown, rebuilt by getData on each tab change; MyAdapter and onListItemClick
	 * both index into it by position, so it must be replaced before a new adapter is installed.
	 */
	private LinkedList<Map<String, Object>> mData;  
	private Button Button01;  
	private Button Button02;
	private Button Button03;  
	private Button goback;
	ProgressBar progressBar;
	/**
	 * Static so other classes can reach these handlers through getProgressHandler and
	 * getExitHandler; each onCreate replaces them with ones bound to the newest instance.
	 */
	private static Handler mProgressHandler = null;
	private static Handler exitHandler = null;  
    private Button Button_ME;
	/**
	 * Item type of the selected tab (1, 2 or 3), compared as a string against each item's
	 * "JSONObj_item_type"; 3 is the tab shown first.
	 */
	int intParm = 3;
	int m_nLastItem = 0;
	int isLoading = 0;
	boolean checkWifi = false;
	private int param = 0; 
	/**
	 * Holds this activity so the progress handler can build dialogs and toasts with it; each
	 * onCreate overwrites it.
	 */
	private static Context context;
	private SharedPreferences sp;
	private MyAdapter adapter;
	private TextView TextView_Loading;
	private ProgressBar progressBar_Loading;
	private MyTask mTask;
	private MyTask_1 mTask_1;
	private MyTask_2 mTask_2;
	private MyTask_3 mTask_3;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallerydisease_act);		
        context = this;

        // The shared singletons are given this activity before any task runs, since MyTask's
        // background work goes through them.
        GalleryDisease_mservice.setActivity(this);
     		user_mservice.setActivity(this);
        locationinfo.setActivity(this);

       	checkWifi = BgJalriRexActivity.checkWifi();	 
     		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
     		this.getIntent().getExtras().getInt("can_int");

    		TextView_Loading = (TextView)findViewById(R.id.TextView_Loading);
    		progressBar_Loading = (ProgressBar)findViewById(R.id.progressBar_Loading);
     	
     		Button_ME = (Button)findViewById(R.id.Button_ME);
     		Button_ME.setOnClickListener(new Button_MEListener());
     		 
	    	// Typing on the keyboard with no focused input starts a local search, which comes back
	    	// through onNewIntent or the launch intent.
	    	setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
	        // If this screen was started by a search, onSearch launches DiseaseActivity and
	        // finishes this one, though MyTask is still started just below.
	        handleSearchQuery(getIntent());	    	
	        mTask = new MyTask();
	    	mTask.execute();
	        
		    goback = (Button) findViewById(R.id.goback);
		    goback.setOnClickListener(new gobackListener());
			Button01 = (Button) findViewById(R.id.Button01);  
			Button02 = (Button) findViewById(R.id.Button02);
			Button03 = (Button) findViewById(R.id.Button03);
			
			final Drawable warehouse_dark_zhong = getResources().getDrawable(R.drawable.warehouse_dark_zhong);
			final Drawable warehouse_light_zhong = getResources().getDrawable(R.drawable.warehouse_light_zhong);
			// Button03 starts dark and the other two light, matching the default intParm of 3.
			Button02.setBackgroundDrawable(warehouse_light_zhong);
			Button03.setBackgroundDrawable(warehouse_dark_zhong);
			Button01.setBackgroundDrawable(warehouse_light_zhong);
			
			 Button02.setOnClickListener(new View.OnClickListener(){  
				 public void onClick(View v) {  
			     Button02.setBackgroundDrawable(warehouse_dark_zhong);  
			     Button03.setBackgroundDrawable(warehouse_light_zhong);  
			     Button01.setBackgroundDrawable(warehouse_light_zhong);  
         
				// execute is called before intParm is set, but onPostExecute is posted to the main
				// thread and only runs after this click handler returns, so it filters with the
				// new value 2.
				mTask_2 = new MyTask_2();
				mTask_2.execute();
				intParm = 2;         
  

			     }  
			 });  			
			 Button03.setOnClickListener(new View.OnClickListener(){  
				 public void onClick(View v) {  
			     Button02.setBackgroundDrawable(warehouse_light_zhong);  
			     Button03.setBackgroundDrawable(warehouse_dark_zhong);  
			     Button01.setBackgroundDrawable(warehouse_light_zhong);    
			     
					mTask_3 = new MyTask_3();
					mTask_3.execute();
					intParm = 3;       

			     }  
			 });  				
			Button01.setOnClickListener(new View.OnClickListener(){  
				 public void onClick(View v) {  
			     Button02.setBackgroundDrawable(warehouse_light_zhong);  
			     Button03.setBackgroundDrawable(warehouse_light_zhong);  
			     Button01.setBackgroundDrawable(warehouse_dark_zhong);  
			     
					mTask_1 = new MyTask_1();
					mTask_1.execute();
					intParm = 1;       
  

			     }  
			 });  

	        Button01.setOnFocusChangeListener(new OnFocusChangeListenerbt01());
	        Button02.setOnFocusChangeListener(new OnFocusChangeListenerbt02());
	        Button03.setOnFocusChangeListener(new OnFocusChangeListenerbt03());	 		
			    
			// Message codes: 6 shows a network error dialog, 9 shows a network failure toast, 2
			// shows an unsupported-view dialog and 4 shows a no-data dialog; any other code is
			// ignored.
			mProgressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					AlertDialog.Builder b;						
					switch(msg.what) {
					case 6:
						b = new AlertDialog.Builder(context);
						b.setTitle(R.string.errorTitle);
						b.setMessage(R.string.errorMessageNetwork);
						b.setPositiveButton(R.string.confirm, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
						b.show();
						break;
					case 9:
						Common.make_toast(getResources().getString(R.string.errorNetworkFailed),context);
						break;
					case 2:
						b = new AlertDialog.Builder(GalleryDiseaseActivity.this);
						b.setTitle(R.string.errorTitle);
						b.setMessage(R.string.errorNoSupportView);
						b.setPositiveButton(R.string.confirm, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
						b.show();
						break;
					case 4:
						b = new AlertDialog.Builder(GalleryDiseaseActivity.this);
						b.setTitle(R.string.errorTitle);
						b.setMessage(R.string.errorNoData);
						b.setPositiveButton(R.string.confirm, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
						b.show();
						break;
					}
				}
			}; 	
			
			// Code 0 finishes this screen, so other code can close it through getExitHandler.
			exitHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what) {
					case 0:
						GalleryDiseaseActivity.this.finish();
						break;
					}
					super.handleMessage(msg);
				}
			};  
			
			// While these buttons cannot take focus, their focus listeners cannot switch tabs or
			// start tasks; onKeyUp makes them focusable again on the first key release.
			goback.setFocusable(false);
			Button01.setFocusable(false);
			Button02.setFocusable(false);
			Button03.setFocusable(false);
			Button_ME.setFocusable(false);		
			
		   
	}  
	
	/**
	 * Only posts code 6, the network error dialog, when the network is unavailable; it does
	 * nothing when the network is up.
	 */
	public void checkNetworkStatus() {
		if(BgJalriRex_Activity.isNetworkAvailable() == false) {
			Message msg = Message.obtain(mProgressHandler, 6);
			msg.sendToTarget();
		}
	}
	
    private void handleSearchQuery(Intent queryIntent) {
        String queryAction = queryIntent.getAction();
        if (Intent.ACTION_SEARCH.equals(queryAction)) {
            onSearch(queryIntent);
        }
    }    

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleSearchQuery(intent);
    }    
       
    /**
     * The query is saved to recent suggestions even when it is empty; only a non-empty query opens
     * DiseaseActivity with it under "keyword" and closes this screen.
     */
    private void onSearch(Intent intent) {
        String queryKeyword = intent.getStringExtra(SearchManager.QUERY);
        saveRecentSearchHistory(queryKeyword);
        if (!"".equals(queryKeyword)) {
	    		Intent intent1 = new Intent(this, DiseaseActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("keyword", queryKeyword);
				intent1.putExtras(mBundle);
				startActivityForResult(intent1, 0);
				finish();        	
            Common.make_toast(queryKeyword,context);
        }
    }    

    private void saveRecentSearchHistory(String queryKeyword) {
        // Mode 1 is SearchRecentSuggestions.DATABASE_MODE_QUERIES, so only the query line is
        // stored and the second argument may be null.
        SearchRecentSuggestions searchSuggestions =
                new SearchRecentSuggestions(this,
                        SearchSuggestionSampleProvider.AUTHORITY, 
                        1);
        searchSuggestions.saveRecentQuery(queryKeyword, null);
    } 

	
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result codes 1, 2, 3 and RESULT_OK from a child screen are handed on to this screen's
        // caller with the same code and this screen closes; any other code, such as
        // RESULT_CANCELED from the back key, leaves it open.
        switch(resultCode)
        {
            case 1:
            {
                Intent intent = getIntent();
                setResult(1, intent);
                finish();
                break;
            }

            case 2:
            {
                Intent intent = getIntent();
                setResult(2, intent);
                finish();
                break;
            } 
            
            case 3:
            {
                Intent intent = getIntent();
                setResult(3, intent);
                finish();
                break;
            } 
            
            case RESULT_OK:
            {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            }                 
        
            
        
        }  // End Switch
    } //End activitiResult 

	/**
	 * Builds a new list of the entries whose "JSONObj_item_type" equals parm as a string, keeping
	 * four keys of each and preserving order. For example parm 2 keeps only items whose type is
	 * the String "2"; a type stored as a number never matches, since String.equals is false for
	 * non-String values. An empty input gives an empty list.
	 */
	private LinkedList<Map<String, Object>> getData(List<Map<String, Object>> list ,int parm) {  
		String strparm = String.valueOf(parm);
		  
		LinkedList<Map<String, Object>> Linkelist = new LinkedList<Map<String, Object>>();  
        // 只保留与当前类型相同的条目
		for(int i = 0; i < list.size(); i++){ 
		if(strparm.equals(list.get(i).get("JSONObj_item_type"))){
        	HashMap<String, Object> map = new HashMap<String, Object>();  
        	map.put("JSONObj_item_text", list.get(i).get("JSONObj_item_text"));
        	map.put("JSONObj_item_name", list.get(i).get("JSONObj_item_name")); 
        	map.put("JSONObj_item_id", list.get(i).get("JSONObj_item_id")); 
        	map.put("JSONObj_item_type", list.get(i).get("JSONObj_item_type")); 
        	
        	Linkelist.add(map);  
		}
        } 		
        return Linkelist;  
    }

    @Override 
    protected void onStart() {
        super.onStart();
  
    }
  
    @Override 
    protected void onRestart() {
        super.onRestart();

    }	
	
    public static Handler getExitHandler(){ 
        return exitHandler; 
}  
    
    public static Handler getProgressHandler(){ 
        return mProgressHandler; 
}  
    
    @Override  
    public void onResume(){  
        super.onResume();   
        // Reports resume and pause to MobclickAgent so it can track this screen's sessions; both
        // calls must stay paired.
        MobclickAgent.onResume(this);  
    }  
       
    @Override  
    public void onPause(){  
        super.onPause();   
        MobclickAgent.onPause(this);  
    }  	
	
	//实现itemclick 事件  
    @Override  
	protected void onListItemClick(ListView l, View v, int position, long id) {  
    	// mData is the list the current adapter shows, so position maps straight to the tapped
    	// row.
    	final String name = (String) mData.get(position).get("JSONObj_item_name");
    	final String item_id = (String) mData.get(position).get("JSONObj_item_id");
    	final String item_type = (String) mData.get(position).get("JSONObj_item_type");
    	
    	// Type "3" rows open DiseaseActivity with the row id as "BranchID"; all other types open
    	// DiseaseDetailActivity with it as "JBID". Both use request code 0, and their results
    	// arrive in onActivityResult.
    	if("3".equals(item_type)){
        	
    		Intent intent = new Intent(this, DiseaseActivity.class);
    		Bundle mBundle = new Bundle();
    		mBundle.putString("BranchID", item_id);
    		mBundle.putString("JB_name", name);
    		intent.putExtras(mBundle);
    		startActivityForResult(intent ,0);		
    	}else{  
    		Intent intent = new Intent(this, DiseaseDetailActivity.class);
    		Bundle mBundle = new Bundle();
    		mBundle.putString("JBID", item_id);
    		mBundle.putString("JB_name", name);
    		intent.putExtras(mBundle);
    		startActivityForResult(intent ,0);
    	} 		
	}
       
	/**
	 * Reads the outer mData on every call rather than keeping its own copy, so each tab change
	 * installs a new adapter right after mData is replaced.
	 */
	public  class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        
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
         * Inflates a gallerydisease_list row only when no recycled view is given, then sets its
         * TextView_item to the item name in both cases.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            
        	final String name = (String) mData.get(position).get("JSONObj_item_name");            

            if (convertView == null) {
                convertView = LayoutInflater.from(GalleryDiseaseActivity.this.getApplicationContext()).inflate(R.layout.gallerydisease_list, null);
          
	            final TextView testView01 = (TextView) convertView.findViewById(R.id.TextView_item);
	            testView01.setText(name); 
               
            }else{
            
	            final TextView testView01 = (TextView) convertView.findViewById(R.id.TextView_item);     
	            testView01.setText(name); 
	            
   
            }

            return convertView;
        }

	}	
	
	/**
	 * The first key release after onCreate makes the buttons focusable again, so later focus moves
	 * can select tabs.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(goback.isFocusable() == false){
			goback.setFocusable(true);
			Button01.setFocusable(true);
			Button02.setFocusable(true);
			Button03.setFocusable(true);
			Button_ME.setFocusable(true);
		}

		// Left and right from the list move focus to a neighbouring tab, which fires its focus
		// listener and switches the filter. Left goes from tab 3 to Button02 and from tab 1 to
		// Button03; right goes from tab 2 to Button03 and from tab 3 to Button01; left on tab 2
		// and right on tab 1 leave focus alone.
		if(getListView().hasFocus()){
		    if ( KeyEvent.KEYCODE_DPAD_LEFT== keyCode ) //向左的時候 
		    { 
		    	if(intParm == 3){
		    		Button02.requestFocus();
		    	}else if(intParm == 1){
		    		Button03.requestFocus();
		    	} 
		       
		    } 
		    
		    if ( KeyEvent.KEYCODE_DPAD_RIGHT== keyCode ) //向右的時候 
		    { 
		    	if(intParm == 2){
		    		Button03.requestFocus();
		    	}else if(intParm == 3){
		    		Button01.requestFocus();
		    	} 		      
		    } 		
	
		}
  
		return super.onKeyUp(keyCode, event);
	}	
	
    class gobackListener implements View.OnClickListener {  
        public void onClick(View v) {
        	GalleryDiseaseActivity.this.finish();
        }  
    }
    
    class Button_MEListener implements View.OnClickListener {  
        public void onClick(View v) {
    		// Opens the system search UI; a submitted query comes back through onNewIntent to
    		// onSearch.
    		GalleryDiseaseActivity.this.onSearchRequested(); 
        }  
    }    
    
    /**
     * Gives this screen's caller result code 3 and closes, the same code that onActivityResult
     * passes on from a child.
     */
    class Button_top_logoListener implements View.OnClickListener {  
        public void onClick(View v) {
            Intent intent = GalleryDiseaseActivity. this.getIntent ();
            GalleryDiseaseActivity.this.setResult(3, intent);
            GalleryDiseaseActivity.this.finish();
        	
        }  
    }  
    
    /**
     * Same request as MyTask, but after filtering it also calls notifyDataSetChanged and it has no
     * onPreExecute, so the loading indicators are only hidden here.
     */
    private class GetDataTaskAddFirstitem extends AsyncTask<Void,Void,Void> { 
		@Override
		protected Void doInBackground(Void... arg0) { 
    		
            // The request URL carries the user's id and token as path segments, read from
            // UserMenuService on the background thread.
            String urlcons = "https://mobile.app-service.example/WcfRestDataSrv/MHDoctorSrv/Disease/0/" + user_mservice.getValue("id") + "/" + user_mservice.getValue("token");
            GalleryDisease_mservice.setRetrieveUrl(urlcons);
            GalleryDisease_mservice.retrieveGalleryDiseaseInfo(checkWifi);
			String meta_code = GalleryDisease_mservice.getCode();	            
			// A null code from the service means the request failed; code 9 shows the network
			// failure toast on the main thread.
			if (meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
	            msg.sendToTarget();
			} 
	        return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (isLoading == 0) {
				TextView_Loading.setVisibility(View.GONE);
				progressBar_Loading.setVisibility(View.GONE);
			}
	    	mData= getData(GalleryDisease_mservice.getList_jobj_item(),intParm);  
	    	adapter = new MyAdapter(GalleryDiseaseActivity.this);   	
	    	setListAdapter(adapter); 
			GalleryDiseaseActivity.this.adapter.notifyDataSetChanged();
		}
		
	}    
    
    private class MyTask extends AsyncTask<String, Integer, String> {
	    private static final String TAG = "Rock";
	 
	    @Override
	    protected void onPreExecute() {
			// The loading text and spinner are shown and hidden only while isLoading is 0.
			if (isLoading == 0) {
				TextView_Loading.setVisibility(View.VISIBLE);
				progressBar_Loading.setVisibility(View.VISIBLE);
			}
	    }
	 
	    @Override
	    protected String doInBackground(String... arg0) { 
           // Runs off the main thread: it sets the service URL, fetches and parses through the
           // service, and leaves the items in the service for onPostExecute to read.
           String urlcons = "https://mobile.app-service.example/WcfRestDataSrv/MHDoctorSrv/Disease/0/" + user_mservice.getValue("id") + "/" + user_mservice.getValue("token");
           GalleryDisease_mservice.setRetrieveUrl(urlcons);
           GalleryDisease_mservice.retrieveGalleryDiseaseInfo(checkWifi);
		   String meta_code = GalleryDisease_mservice.getCode();	            
		   if (meta_code == null) {
	           try	{
					Message msg = Message.obtain(mProgressHandler, 9);
		            msg.sendToTarget();
	           } catch (Exception e) {
	           }    		
			} 
           
	        return null;                
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
			if (isLoading == 0) {
				TextView_Loading.setVisibility(View.GONE);
				progressBar_Loading.setVisibility(View.GONE);
			}
	    	// Runs on the main thread after the fetch and filters by whatever tab is selected at
	    	// that moment, so a tab change made during the request is respected.
	    	mData= getData(GalleryDisease_mservice.getList_jobj_item(),intParm);  
	    	adapter = new MyAdapter(GalleryDiseaseActivity.this);   	
	    	setListAdapter(adapter); 
	    }
	 
	    @Override
	    protected void onCancelled() {

	    }
    }    

    /**
     * The background step does nothing; the task only defers the refilter of the service's cached
     * list to the main thread, as do MyTask_2 and MyTask_3.
     */
    private class MyTask_1 extends AsyncTask<String, Integer, String> {
	 
	    @Override
	    protected String doInBackground(String... arg0) { 
	           
	        return null;                
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	    	mData= getData(GalleryDisease_mservice.getList_jobj_item(),intParm);  
	    	adapter = new MyAdapter(GalleryDiseaseActivity.this);   	
	    	setListAdapter(adapter); 
	    }
    }   
    private class MyTask_2 extends AsyncTask<String, Integer, String> {
    	 
	    @Override
	    protected String doInBackground(String... arg0) { 
	           
	        return null;                
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	    	mData= getData(GalleryDisease_mservice.getList_jobj_item(),intParm);  
	    	adapter = new MyAdapter(GalleryDiseaseActivity.this);   	
	    	setListAdapter(adapter); 
	    }
    }   
    private class MyTask_3 extends AsyncTask<String, Integer, String> {
    	 
	    @Override
	    protected String doInBackground(String... arg0) { 
	           
	        return null;                
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	    	mData= getData(GalleryDisease_mservice.getList_jobj_item(),intParm);  
	    	adapter = new MyAdapter(GalleryDiseaseActivity.this);   	
	    	setListAdapter(adapter); 
	    }
    }       
    
	/**
	 * Gaining focus marks Button01 dark and the others light, refilters to type 1 and records it
	 * in both intParm and param.
	 */
	private class OnFocusChangeListenerbt01 implements View.OnFocusChangeListener { 
		public void onFocusChange(View v, boolean hasFocus){
			if(hasFocus){
			    Button02.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zhong));  
			    Button03.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zhong));  
			    Button01.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_dark_zhong));   
   
				mTask_1 = new MyTask_1();
				mTask_1.execute();
				intParm = 1;
				param = 1;
			}  
		}
	}
	
	/**
	 * Same as OnFocusChangeListenerbt01 for Button02 and type 2.
	 */
	private class OnFocusChangeListenerbt02 implements View.OnFocusChangeListener { 
		public void onFocusChange(View v, boolean hasFocus){
			if(hasFocus){
			    Button02.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_dark_zhong));  
			    Button03.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zhong));  
			    Button01.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zhong));   
				
				mTask_2 = new MyTask_2();
				mTask_2.execute();
				intParm = 2;
				param = 2;
			}  
		}
	}
	
	
	/**
	 * Same as OnFocusChangeListenerbt01 for Button03 and type 3.
	 */
	private class OnFocusChangeListenerbt03 implements View.OnFocusChangeListener { 
		public void onFocusChange(View v, boolean hasFocus){
			if(hasFocus){
			    Button02.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zhong));  
			    Button03.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_dark_zhong));  
			    Button01.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zhong));    
   
				mTask_3 = new MyTask_3();
				mTask_3.execute();
				intParm = 3; 
				param = 3;

			}  
			
		}
	}	

}
