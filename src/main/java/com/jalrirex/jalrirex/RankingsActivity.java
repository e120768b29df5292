/*
 * Shows hospital rankings as a grouped list whose data is loaded in the background, either all
 * rankings through Button03 or one branch picked in the spinner. Each load is an AsyncTask that
 * points the shared rankings service at the rankings URL and fetches. When the service returns no
 * code, the task posts message 9 to a handler that shows a network-error toast. When a load
 * finishes, initData flattens the service's groups into list, each title row followed by its
 * hospital rows, and a new MyAdapter draws the title rows as disabled headers. param remembers
 * which control last took focus, so D-pad keys in the list can move focus back to it.
 */
package com.jalrirex.jalrirex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.service.RankingsMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingsActivity extends ListActivity  {

	protected static final RankingsMenuService
								rankings_mservice =  RankingsMenuService.getInstance();
	protected static final UserMenuService 
								user_mservice =  UserMenuService.getInstance();
	protected static final BgJalriRexActivity
	 							BgJalriRex_Activity = BgJalriRexActivity.getInstance();

    /**
     * Flat rows for the list. Title maps hold only "title", and hospital maps hold "yyid",
     * "numberid" and "name". initData rebuilds it after each load, and the adapter and the click
     * handler read it by position.
     */
    private List<Map<String, Object>> list = null;
    /**
     * Every group title seen so far; a row counts as a header when its "title" is in here.
     * initData appends to it without clearing, so titles from earlier loads stay in it.
     */
    private List<String> groupkey = new ArrayList<String>();
    /**
     * Scratch list for one group's hospitals, cleared per group. Its maps are added to list before
     * the next clear, so clearing it does not empty list.
     */
    private List<Map<String, Object>> aList = new ArrayList<Map<String, Object>>();
    
    private Spinner spinner_Button01;
    private Button Button03;
    private TextView TextView_top_logo;
    private TextView TextView_Loading;
    private ProgressBar progressBar_Loading;
    public static TextView txtOverlay;
    private Button goback;
    
	private MyTask mTask;
	private MyTask_Branch mTask_Branch;
	/**
	 * Static so the background tasks can post to it. It is created in onCreate on the main thread,
	 * so handleMessage runs there.
	 */
	private static Handler mProgressHandler = null;
	private static Context context;
	
	/**
	 * Read once in onCreate and passed to every retrieve call.
	 */
	boolean checkWifi = false;
	/**
	 * Spinner position of the chosen branch. It is written on the main thread and read by
	 * MyTask_Branch in the background.
	 */
	int intBranch = 0;
	/**
	 * Which control last took focus: 1 for the spinner, 3 for Button03, 0 before either. onKeyUp
	 * relies on it.
	 */
	private int param = 0;
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rankings_act);
        // Registers this activity with both singleton services before any task can run.
        user_mservice.setActivity(this);
        rankings_mservice.setActivity(this);     
        
        context = this;

        checkWifi = BgJalriRexActivity.checkWifi();        
        
        TextView_Loading = (TextView) findViewById(R.id.TextView_Loading);
        progressBar_Loading = (ProgressBar) findViewById(R.id.progressBar_Loading);
        
        goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		
		spinner_Button01 = (Spinner)findViewById(R.id.spinner_Button01);
		
		Button03 = (Button)findViewById(R.id.Button03);
		
		final Drawable warehouse_dark_spinner = getResources().getDrawable(R.drawable.warehouse_dark_spinner);
		final Drawable warehouse_light_spinner = getResources().getDrawable(R.drawable.warehouse_light_spinner);

		final Drawable warehouse_dark_zhong = getResources().getDrawable(R.drawable.warehouse_dark_zhong);
		final Drawable warehouse_light_zhong = getResources().getDrawable(R.drawable.warehouse_light_zhong);

		// Starts with the spinner drawn as the active control (dark) and Button03 as inactive
		// (light).
		spinner_Button01.setBackgroundDrawable(warehouse_dark_spinner);
		Button03.setBackgroundDrawable(warehouse_light_zhong);
		
		// Gaining focus, as from the D-pad, swaps the drawables, loads all rankings and marks
		// Button03 as the last focused control.
		Button03.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					spinner_Button01.setBackgroundDrawable(warehouse_light_spinner);
					Button03.setBackgroundDrawable(warehouse_dark_zhong);
					mTask = new MyTask();  						
					mTask.execute( );
					
					param = 3;
				 }
			}
		});
		
		// A tap swaps the drawables and loads as well, but leaves param unchanged.
		Button03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spinner_Button01.setBackgroundDrawable(warehouse_light_spinner);
				Button03.setBackgroundDrawable(warehouse_dark_zhong);
				mTask = new MyTask();  						
				mTask.execute( );
			}
		});
		
		// Both tasks post message 9 when the service returns no code.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 9:
						Common.make_toast(getResources().getString(R.string.errorNetworkFailed),
  		            					context);
					break;
				}
			}
		};
		
		ArrayAdapter<CharSequence> Ad;
    	Ad = ArrayAdapter.createFromResource(
    			this,R.array.spinnerBranch, R.layout.myspinner );
    	Ad.setDropDownViewResource(
    			android.R.layout.simple_spinner_dropdown_item );
    	spinner_Button01.setAdapter( Ad );
		
		// Mirrors Button03's focus listener: it loads the current branch, restores the spinner's
		// active look and sets param to 1.
		spinner_Button01.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mTask_Branch = new MyTask_Branch();  						
					mTask_Branch.execute( );
					
					spinner_Button01.setBackgroundDrawable(warehouse_dark_spinner);
					Button03.setBackgroundDrawable(warehouse_light_zhong);
					
					param = 1;
				}
			}
		}); 
	   
		// Only restyles the spinner. Returning false lets the spinner still handle the touch
		// itself.
		spinner_Button01.setOnTouchListener(new Spinner.OnTouchListener(){
			public boolean onTouch(View view, MotionEvent event) { 
				
				spinner_Button01.setBackgroundDrawable(warehouse_dark_spinner);
				Button03.setBackgroundDrawable(warehouse_light_zhong);
				
				return false;
			}
		}); 
		 
		// Stores the position before starting the task, so the background fetch reads the new
		// branch.
		spinner_Button01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
			       View view, int position, long id) {
			
				intBranch = position;
				mTask_Branch = new MyTask_Branch();  						
				mTask_Branch.execute( );
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
		}); 
		
		// If the spinner can take focus, this fires its focus listener and with it a branch load.
		spinner_Button01.requestFocus();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}
    
    
    // Flattens the ranking groups into one list: a title row followed by its hospitals.
    public void initData(){
		// the service's lists are refilled on a background thread by the next load
		synchronized (rankings_mservice) {
		list = new ArrayList<Map<String, Object>>();
		// Example: group A with two hospitals and group B with one give list [title A, h1, h2,
		// title B, h3], five rows where indices 0 and 3 are headers.
		for (int i=0; i<rankings_mservice.getList_jobj_item().size(); i++){
    		Map<String, Object> map_item_title = new HashMap<String, Object>();

    		String title = (String) rankings_mservice.getList_jobj_item().get(i).get("JSONObj_item_title");
    		groupkey.add(title);
    		
    		map_item_title.put("title", title);
    		list.add(map_item_title);
    		
    		aList.clear();
    		// Each element of list_jobj_hospital must be a Map whose three hospital keys hold
    		// Strings, or the casts throw ClassCastException.
    		for (int j=0; j<((List) rankings_mservice.getList_jobj_item().get(i).get("list_jobj_hospital")).size(); j++){
    			Map<String, Object> map_item = new HashMap<String, Object>();
	    		
	    		String name = (String) ((Map) ((List) rankings_mservice.getList_jobj_item().get(i).get("list_jobj_hospital")).get(j)).get("JSONObj_item_hospital_name");
	    		String numberid = (String) ((Map) ((List) rankings_mservice.getList_jobj_item().get(i).get("list_jobj_hospital")).get(j)).get("JSONObj_item_hospital_numberid");
	    		String yyid = (String) ((Map) ((List) rankings_mservice.getList_jobj_item().get(i).get("list_jobj_hospital")).get(j)).get("JSONObj_item_hospital_id");
	    		
	    		map_item.put("yyid", yyid);
	    		map_item.put("numberid", numberid);
	    		map_item.put("name", name);
	    		aList.add(map_item);	    		
    		}
    		
    		list.addAll(aList);
		}
		}
    }  
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// MyAdapter.isEnabled disables header rows, so the position normally points at a hospital
		// map and yyid is that hospital's id.
		String yyid = (String) list.get(position).get("yyid");
		Intent intent = new Intent();
		intent.setClass(RankingsActivity.this,
				 NearHospitalDetailActivity.class);
		Bundle mBundle = new Bundle();
		// Passes type "0" and the hospital's yyid as item_id to the detail screen.
		mBundle.putString("type", "0");
		mBundle.putString("item_id", yyid);
		intent.putExtras(mBundle);
		startActivity(intent);	  	    	      
	}
    
    
    @Override
	protected void onRestart() {
		super.onRestart();
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can record the time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}    
    
    
    /**
     * Reads the activity's list directly, so list must already be filled by initData. Each
     * finished load creates a new adapter.
     */
    private class MyAdapter extends BaseAdapter{
    	String title;
    	@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position).get("title");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			boolean enableFlag = false;
			
			// Hospital maps have no "title", so get returns null and they fall through to the
			// default enabled state.
			if(groupkey.contains(list.get(position).get("title"))){
				enableFlag = false;
				return enableFlag;
			}
			
			return super.isEnabled(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Views are not reused. Each call inflates a fresh header or item layout.
			if (groupkey.contains(list.get(position).get("title"))) {
               view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.addexam_list_item_tag, null);
            } else {  
               view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.addexam_list_item, null);
            } 
			
			TextView text = (TextView)view.findViewById(R.id.addexam_list_item_text);
			TextView text_id = (TextView)view.findViewById(R.id.addexam_list_item_id);
			if (groupkey.contains(list.get(position).get("title"))) {
				// Header text wraps the group title in a fixed prefix and parentheses.
				text.setText("全国最佳医院排行(" + list.get(position).get("title") + ")");
			}
			else {
			
				text.setText((String) list.get(position).get("name"));
				text_id.setText("NO." + list.get(position).get("numberid"));
				// numberid must be a decimal string, or parseInt throws. Ranks below 4 turn red:
				// "2" is shown red, while "4" keeps the layout's color.
				if(Integer.parseInt((String)list.get(position).get("numberid")) < 4)
					text_id.setTextColor(Color.RED);
			}

			return view;
		}   	
    }
    
    private class GetTitleTask extends AsyncTask<String, Integer, String>{
		private static final String TAG = "Rock";

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Returns the first argument; calling execute with no arguments would throw
			// ArrayIndexOutOfBoundsException.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onCancelled() {

		}
	}
    
    /**
     * Loads all rankings for Button03. Unlike MyTask_Branch it does not show the loading views
     * first; it only hides them when done.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			String urlcons;
			
			urlcons = "http://service.example/WcfRestDataSrv/MHDoctorSrv/Rankings";
		
			rankings_mservice.setRetrieveUrl(urlcons);
			rankings_mservice.retrieveRankingsInfo(checkWifi);
			
			String meta_code;
			meta_code = rankings_mservice.getCode();
			// A null code is treated as a failed fetch. The message goes to the main-thread
			// handler because this code runs off the main thread.
			if(meta_code == null){ 
	  		 	Message msg = Message.obtain(mProgressHandler, 9);  
			  	msg.sendToTarget();
			}
			
			return null;
		}

		/**
		 * Runs on the main thread after the fetch, whether or not it succeeded, and rebuilds the
		 * list from whatever the service now holds.
		 */
		@Override
		protected void onPostExecute(String result) {
			TextView_Loading.setVisibility(View.GONE);
			progressBar_Loading.setVisibility(View.GONE);
			initData();
	        MyAdapter adapter = new MyAdapter();  
	        setListAdapter(adapter);  
			
		}

		@Override
		protected void onCancelled() {


		}
				
	}
    
    /**
     * Loads the rankings for the branch at intBranch and shows the loading text and progress bar
     * while it runs.
     */
    private class MyTask_Branch extends AsyncTask<String, Integer, String> {
    	private static final String TAG = "bkin";
		@Override
		protected void onPreExecute() {
			TextView_Loading.setVisibility(View.VISIBLE);
			progressBar_Loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String urlcons;
			
			urlcons = "http://service.example/WcfRestDataSrv/MHDoctorSrv/Rankings";
		
			rankings_mservice.setRetrieveUrl(urlcons);
			rankings_mservice.retrieveRankingsBranchInfo(checkWifi, intBranch);
			
			String meta_code;
			meta_code = rankings_mservice.getCode();
			if(meta_code == null){ 
	  		 	Message msg = Message.obtain(mProgressHandler, 9);  
			  	msg.sendToTarget();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			TextView_Loading.setVisibility(View.GONE);
			progressBar_Loading.setVisibility(View.GONE);
			initData();
	        MyAdapter adapter = new MyAdapter();  
	        setListAdapter(adapter);  
		}

		@Override
		protected void onCancelled() {


		}
				
	}
    
    class gobackListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			finish();
		}	
	}

	/**
	 * When the list has focus, D-pad left returns to the spinner only if Button03 was last
	 * focused, and right moves to Button03 only if the spinner was. The key then still goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	
		if(getListView().hasFocus()){
			if( KeyEvent.KEYCODE_DPAD_LEFT == keyCode && param == 3){
				spinner_Button01.requestFocus();
			}
			
			if( KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && param == 1){
				Button03.requestFocus();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

}
