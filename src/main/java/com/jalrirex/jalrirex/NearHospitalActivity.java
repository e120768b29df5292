/*
 * Shows a list of nearby hospitals fetched from a remote service and lets the user filter it,
 * change the radius or city, search by keyword and open a detail screen for an entry. Loading runs
 * in AsyncTasks. MyTask and SearchMyTask send a parameter map through the shared
 * NearHospitalMenuService in the background. Then, on the UI thread, they filter its item list
 * with getData by the current intParm and install a fresh MyAdapter that reads mData. MyTask_1 to
 * MyTask_3 skip the network and only refilter the list the service already holds, while the static
 * handlers let background code report failures on the main thread. The result of
 * BgJalriRexActivity.checkWifi() switches the whole screen between a city-based mode and a
 * location-and-radius mode.
 */
package com.jalrirex.jalrirex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrirex.bean.LocationInfo;
import com.jalrirex.common.Common;
import com.jalrirex.service.GoogleWeatherApiMenuService;
import com.jalrirex.service.NearHospitalMenuService;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 找医院---列表资讯
*/
public class NearHospitalActivity extends ListActivity{
	/**
	 * Request code matched in onActivityResult to recognise results of a voice-recognition
	 * activity.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;//为部署语音而设定的值
	/**
	 * Static so handler code and tasks can reach the current instance for toasts and dialogs;
	 * onCreate overwrites it each time an instance is created.
	 */
	private static Context context;
	/**
	 * Created in onCreate and handed out by getProgressHandler, so request tasks can post message
	 * 9 from their background thread.
	 */
	private static Handler mProgressHandler = null;
	/**
	 * Shared singleton that performs each request and holds the code and item list read through
	 * getCode and getList_jobj_item, so the newest retrieve decides what later refilters show.
	 */
	protected static final NearHospitalMenuService nearhospital_mservice = NearHospitalMenuService.getInstance();
	/**
	 * Rows currently shown; getCount, getView and onListItemClick all index into it by position,
	 * so replacing it must be followed by a new adapter.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Created in onCreate and exposed by getExitHandler; message 0 finishes this activity.
	 */
	private static Handler exitHandler = null;
	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity.getInstance();
	private Button goback;						//返回按钮
	protected static final UserMenuService user_mservice = UserMenuService.getInstance();
	/**
	 * Location singleton supplying latitude, longitude and address text to both request tasks.
	 */
	protected static final LocationInfo locationinfo = LocationInfo.getInstance();
	/**
	 * Used only when the location has no address text: the city is then taken from the first item
	 * of this service's list.
	 */
	protected static final GoogleWeatherApiMenuService GWA_mservice = GoogleWeatherApiMenuService.getInstance();
	private TextView TextView_Loading;
	private ProgressBar progressBar_Loading;
	/**
	 * City sent in city mode and shown on Button_city; resolved from the "preferen_city"
	 * preferences in onCreate and again in onResume.
	 */
	private String prefeN_city;
	private Button Button_city,Button01,Button02,Button03,Button_ME;
	private Spinner spinner_Button01;
	private ProgressDialog progressDialog;
	private MyTask mTask;
	private MyTask_1 mTask_1;
	private MyTask_2 mTask_2;
	private MyTask_3 mTask_3;
	private SearchMyTask SearchmTask;
	private SharedPreferences sp;
	/**
	 * Filter for getData: 9 keeps every item, any other value keeps items whose JSONObj_item_type
	 * equals its decimal text; the three tabs set 9, 0 and 3.
	 */
	int intParm = 9;
	/**
	 * Radius sent as "la", set from the spinner position; the default 1000 matches spinner
	 * position 0.
	 */
	int intDistances = 1000;
	/**
	 * Last search keyword, read by SearchMyTask in the background.
	 */
	String queryString = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearhospital_act);
		// Assigned before the services receive this activity and before any handler or task could
		// use it.
		context = this;
		nearhospital_mservice.setActivity(this);
		user_mservice.setActivity(this);
		locationinfo.setActivity(this);
		sp = getSharedPreferences("user",Context.MODE_PRIVATE);//用户信息
		TextView_Loading = (TextView) findViewById(R.id.TextView_Loading);
		progressBar_Loading = (ProgressBar) findViewById(R.id.progressBar_Loading);
		Button_ME = (Button) findViewById(R.id.Button_ME);//MainMenu的图标
		Button_ME.setOnClickListener(new Button_MEListener());
		// Typed keys then start this activity's local search, as Button_ME does through
		// onSearchRequested.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);//搜索框
		// Runs before the list setup, so a launch by a search intent creates SearchmTask first and
		// the check near the end of onCreate then skips the plain city load.
		handleSearchQuery(getIntent());			//搜索返回的结果
		goback = (Button) this.findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		// Resolves the city: a non-empty "str_city" wins, otherwise "nearhospital_city" with "上海"
		// as default; a "str_city_child" of "香港", "澳门" or "台湾" then overrides both. Example:
		// str_city "", nearhospital_city unset, str_city_child "澳门" gives "澳门".
		SharedPreferences settings = getSharedPreferences("preferen_city", Context.MODE_PRIVATE);
		prefeN_city = settings.getString("str_city", "");	//取得用户在设置中所选择的城市
		if(prefeN_city.equals("")){
			prefeN_city = settings.getString("nearhospital_city", "上海");
		}
		String city_child = settings.getString("str_city_child", "上海");
		if(city_child.equals("香港") || city_child.equals("澳门") || city_child.equals("台湾")){
			prefeN_city = city_child;
		}
		Button_city = (Button) this.findViewById(R.id.Button_city);
		Button_city.setText(prefeN_city);//城市
		// Opens the city picker with indexOrNearhosp 3 and finishes this screen, so the list is
		// built anew when this activity starts again.
		Button_city.setOnClickListener(new View.OnClickListener() {//点击城市
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NearHospitalActivity.this, PreNearHospital.class);
				Bundle bundle = new Bundle();
				bundle.putInt("indexOrNearhosp", 3);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		
		
		
		
		spinner_Button01 = (Spinner) this.findViewById(R.id.spinner_Button01);
		Button01 = (Button) this.findViewById(R.id.Button01);
		Button02 = (Button) this.findViewById(R.id.Button02);
		Button03 = (Button) this.findViewById(R.id.Button03);
		final Drawable warehouse_dark_zuo = this.getResources().getDrawable(R.drawable.warehouse_dark_zuo);
		final Drawable warehouse_light_zuo = this.getResources().getDrawable(R.drawable.warehouse_light_zuo);
		final Drawable warehouse_dark_zhong = this.getResources().getDrawable(R.drawable.warehouse_dark_zhong);
		final Drawable warehouse_light_zhong = this.getResources().getDrawable(R.drawable.warehouse_light_zhong);
		final Drawable warehouse_dark_you = this.getResources().getDrawable(R.drawable.warehouse_dark_you);
		final Drawable warehouse_light_you = this.getResources().getDrawable(R.drawable.warehouse_light_you);
		final Drawable warehouse_dark_spinner = this.getResources().getDrawable(R.drawable.warehouse_dark_spinner);
		final Drawable warehouse_light_spinner = this.getResources().getDrawable(R.drawable.warehouse_light_spinner);
		// The initial look marks the first tab or the spinner as chosen, matching the default
		// intParm 9.
		spinner_Button01.setBackgroundDrawable(warehouse_dark_spinner);
		Button01.setBackgroundDrawable(warehouse_dark_zuo);
		Button02.setBackgroundDrawable(warehouse_light_zhong);
		Button03.setBackgroundDrawable(warehouse_light_you);
		// City mode shows the city button and Button01; otherwise the spinner is shown, and its
		// selections trigger the loads.
		if(!BgJalriRexActivity.checkWifi()){
			Button_city.setVisibility(View.VISIBLE);
			Button01.setVisibility(View.VISIBLE);
		}else{
			spinner_Button01.setVisibility(View.VISIBLE);
		}
		// First tab: shows every item of the current result again.
		Button01.setOnClickListener(new View.OnClickListener() {		//点击
			
			@Override
			public void onClick(View v){
				Button01.setBackgroundDrawable(warehouse_dark_zuo);
				Button02.setBackgroundDrawable(warehouse_light_zhong);
				Button03.setBackgroundDrawable(warehouse_light_you);
				// Execute comes before intParm is set, yet onPostExecute runs on the main thread
				// only after this click handler returns, so it already sees the new filter value;
				// the other tabs and the focus listeners rely on the same order.
				mTask_1 = new MyTask_1();
				mTask_1.execute();
				intParm = 9;
			}
		});
		// Second tab keeps only items of type "0".
		Button02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button01.setBackgroundDrawable(warehouse_light_zuo);
				spinner_Button01.setBackgroundDrawable(warehouse_light_spinner);
				Button02.setBackgroundDrawable(warehouse_dark_zhong);
				Button03.setBackgroundDrawable(warehouse_light_you);
				mTask_2 = new MyTask_2();
				mTask_2.execute();
				intParm = 0;
			}
		});
		// Third tab keeps only items of type "3".
		Button03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button01.setBackgroundDrawable(warehouse_light_zuo);
				spinner_Button01.setBackgroundDrawable(warehouse_light_spinner);
				Button02.setBackgroundDrawable(warehouse_light_zhong);
				Button03.setBackgroundDrawable(warehouse_dark_you);
				mTask_3 = new MyTask_3();
				mTask_3.execute();
				intParm = 3;
			}
		});
		// Focusing a tab does the same as clicking it, so moving focus with keys also refilters
		// the list.
		Button01.setOnFocusChangeListener(new OnFocusChangeListenerbt01());
		Button02.setOnFocusChangeListener(new OnFocusChangeListenerbt02());
		Button03.setOnFocusChangeListener(new OnFocusChangeListenerbt03());
		Button_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Button_city.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectedcity));
				}else{
					Button_city.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectcity));
				}
			}
		});
		// Messages posted from doInBackground are handled on the main thread, because this handler
		// is bound to the thread that created it.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AlertDialog.Builder b;	
				switch (msg.what) {
				// Reports that no data was found, in a dialog whose button only closes it.
				case 4:
					progressDialog.dismiss();
					b = new AlertDialog.Builder(NearHospitalActivity.this);
					b.setTitle(R.string.errorTitle);
					b.setMessage(R.string.errorNoData);
					b.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
					// do nothing!!!
					public void onClick(DialogInterface dialog,
					int which) {
					}
					
					});
					b.show();
					break;
				// Network error dialog; confirming it closes the whole activity.
				case 6:
					b = new AlertDialog.Builder(NearHospitalActivity.context);
					b.setTitle(R.string.errorTitle);
					b.setMessage(R.string.errorMessageNetwork);
					b.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							NearHospitalActivity.this.finish();
						}
					});
					b.show();
					break;
				// Sent by both request tasks when the service returned no code.
				case 9:
					// Any exception from dismissing is swallowed so the toast below is still
					// shown.
					try{
						progressDialog.dismiss();
					}catch(Exception e){
						
					}
					Common.make_toast(getResources().getString(R.string.errorNetworkFailed), NearHospitalActivity.context);
				break;
				default:
				break;
				}
				}
		};

		
		// Only message 0 acts; other codes are passed to the base handler and otherwise ignored.
		exitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:	
					finish();
				break;
				default:
				break;
				}
					super.handleMessage(msg);
			}
		};
		
		// Entries come from R.array.spinnerDistances; their order must match the positions used in
		// onItemSelected.
		ArrayAdapter<CharSequence> Ad = ArrayAdapter.createFromResource(this, 
				R.array.spinnerDistances, R.layout.myspinner);
		Ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_Button01.setAdapter(Ad);
		spinner_Button01.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					spinner_Button01.setBackgroundDrawable(warehouse_dark_spinner);
					Button02.setBackgroundDrawable(warehouse_light_zhong);
					Button03.setBackgroundDrawable(warehouse_light_you);
				}
			}
		});
		spinner_Button01.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				spinner_Button01.setBackgroundDrawable(warehouse_dark_spinner);
				Button02.setBackgroundDrawable(warehouse_light_zhong);
				Button03.setBackgroundDrawable(warehouse_light_you);
				// Returning false lets the spinner still handle the touch and open its list.
				return false;
			}
		});
		spinner_Button01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps position to radius in metres: 0→1000, 1→2000, 2→4000, 3→8000, 4→25000, and
				// any other position keeps the previous radius. Selecting position 2 thus sends la
				// "4000".
				switch(position){
				case 0:
					intDistances = 1000;
					break;
				case 1:
					intDistances = 2000;
					break;
				case 2:
					intDistances = 4000;
					break;
				case 3:
					intDistances = 8000;
					break;
				case 4:
					intDistances = 25000;
					break;
				default:
					break;
				}
				// Each selection starts a full reload with the new radius and resets the filter to
				// all items.
				mTask = new MyTask();
				mTask.execute();
				intParm = 9;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		});
		
		if(!BgJalriRexActivity.checkWifi() && SearchmTask == null){	// a search's results are not replaced by the city's list
			mTask = new MyTask();
			mTask.execute();
		}
		// None of these buttons can take focus until the first key release, where onKeyUp makes
		// them focusable again.
		goback.setFocusable(false);
		Button01.setFocusable(false);
		Button02.setFocusable(false);
		Button03.setFocusable(false);
		Button_ME.setFocusable(false);
		Button_city.setFocusable(false);
	}


	private boolean checkNetwork(){ 
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.getState() == NetworkInfo.State.CONNECTED 
        		&& network.isAvailable()) { // 网络可用 
        	return true;	} else { // 网络断开 
        		return false;}
       }
	
	@Override
	protected void onStart(){
		super.onStart();
	}
		
	/**
	 * Only ACTION_SEARCH intents start a search; a normal launch passes through untouched.
	 */
	private void handleSearchQuery(Intent queryIntent) {
		    String queryAction = queryIntent.getAction();
		    if (Intent.ACTION_SEARCH.equals(queryAction)) {
		    	onSearch(queryIntent);
		    }
	}
	@Override
	protected void onNewIntent(Intent intent) {
		  // Replaces the stored intent so later getIntent calls see the search that just arrived,
		  // then handles it at once.
		  setIntent(intent);
		  handleSearchQuery(intent);
	}
	
	private void onSearch(Intent intent) {
		    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
		        queryString = intent.getStringExtra(SearchManager.QUERY);
		        // Begin the search operation (typically executed in background)
		        // Record the query string in the recent queries suggestions provider
		        saveRecentSearchHistory(queryString);
		        // The query is saved to history even when empty, but only a non-empty one starts
		        // SearchmTask and is echoed as a toast.
		        if(!"".equals(queryString)){
		        	SearchmTask = new SearchMyTask();
		        	SearchmTask.execute();
		        	Common.make_toast(queryString,NearHospitalActivity.context);
		        }
		   }
	}
	
	/**
	 * Stores the keyword in the recent-query list of SearchSuggestionSampleProvider so it can be
	 * offered as a suggestion later.
	 */
	private void saveRecentSearchHistory(String queryKeyword) {
		        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, 
		                SearchSuggestionSampleProvider.AUTHORITY, 
		                1);
		        suggestions.saveRecentQuery(queryKeyword, null);
	}
	
	/**
	 * 语音识别
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode,Intent data) { 
	   // Only a successful voice-recognition result is acted on, by showing its first match as a
	   // toast; every result still reaches the superclass.
	   if(requestCode==VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK){
		   ArrayList<String> matches =data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		   Common.make_toast(matches.get(0)+"222222222",NearHospitalActivity.context);
	   }
	   super.onActivityResult(requestCode, resultCode, data);
	 }
	
	/**
	 * 初始化 ListView 的数据
	 */
	private List<Map<String, Object>> getData(List<Map<String, Object>> list,int parm) {
		// Item types are compared as text, so the filter number is turned into its string form:
		// parm 3 gives "3".
		String strparm = parm+"";
		List<Map<String, Object>> list_c = new ArrayList<Map<String, Object>>();
		// With parm 9 the first pass returns a copy of the whole list; an empty list skips the
		// loop and returns the empty list_c, which is the same result.
		for(int i=0; i<list.size();i++){
			if(parm == 9)
				return new ArrayList<Map<String, Object>>(list);
			if(strparm.equals(list.get(i).get("JSONObj_item_type"))){
				// Each kept item is copied into a new map with only these six keys, so any other
				// key of the service item is dropped.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("JSONObj_item_distance",list.get(i).get("JSONObj_item_distance"));
				map.put("JSONObj_item_name",list.get(i).get("JSONObj_item_name"));
				map.put("JSONObj_item_imageUrl",list.get(i).get("JSONObj_item_imageUrl"));
				map.put("JSONObj_item_type",list.get(i).get("JSONObj_item_type"));
				map.put("JSONObj_item_id",list.get(i).get("JSONObj_item_id"));
				map.put("JSONObj_item_address",list.get(i).get("JSONObj_item_address"));
				list_c.add(map);
			}
		}
				// For parm 0 and items typed "0", "3", "0", two copies are returned.
				list = list_c;
			return list;
	}


	@Override
	protected void onRestart() {		
		super.onRestart();
	}

	/**
	 * 列表点击
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads type and id straight from mData, because the adapter's getItem returns null; both
		// go to NearHospitalDetailActivity as "type" and "item_id".
		String type = (String)mData.get(position).get("JSONObj_item_type");
		String item_id = (String)mData.get(position).get("JSONObj_item_id");
		final Intent intent = new Intent();
		intent.setClass(NearHospitalActivity.this,NearHospitalDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("type",type);
		mBundle.putString("item_id",item_id);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	
		
	/**
	 * 监听按键开始
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The first key release makes every button focusable again after onCreate disabled them.
		if(!goback.isFocusable()){
			goback.setFocusable(true);
			Button01.setFocusable(true);
			Button02.setFocusable(true);
			Button03.setFocusable(true);
			Button_ME.setFocusable(true);
			Button_city.setFocusable(true);
		}
		// While the list has focus, key 21 moves to the tab before the current filter (0 to
		// Button01, 3 to Button02) and key 22 to the tab after it (9 to Button02, 0 to Button03);
		// the focused tab then reloads through its focus listener.
		if(getListView().hasFocus()){
			if(21 == keyCode){
				if(intParm == 0){
					spinner_Button01.requestFocus();
					Button01.requestFocus();
				}else if(intParm == 3){
					Button02.requestFocus();
				}
			}
			if(22 == keyCode){
				if(intParm == 9){
					Button02.requestFocus();
				}else if(intParm == 0){
					Button03.requestFocus();
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Groups the row's views; getView fills a fresh one on each call and never stores it with the
	 * row.
	 */
	public final class ViewHolder {
		public TextView TextView_type;
		public TextView TextView_name;
		public TextView TextView_distances;
		public ImageView ImageView_icon;
		public ImageView ImageView_go_arrow;
	}

	
	/**
	 * Adapter over the activity's mData with no copy of its own, so count and rows reflect
	 * whatever list mData points to when the ListView asks.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Stays null, so the arrow image of every row is cleared.
		 */
		Drawable drawable02 = null;
		String distance;		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * Rows are not looked up through getItem or getItemId; onListItemClick reads mData
		 * instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String imageUrl = (String)mData.get(position).get("JSONObj_item_imageUrl");
			String str_distance = (String)mData.get(position).get("JSONObj_item_distance");
			String name = (String)mData.get(position).get("JSONObj_item_name");
			String address = (String)mData.get(position).get("JSONObj_item_address");
			String s = (String)mData.get(position).get("JSONObj_item_type");
			// A distance text longer than three characters is shown in kilometres with one
			// decimal, shorter ones in metres: "1500" becomes 距离1.5公里 and "850" becomes 距离850米.
			if(str_distance.length()>3){
				DecimalFormat df = new DecimalFormat("#.0");
				distance = "距离"+df.format(Double.parseDouble(str_distance)/1000)+"公里";
			}else{
				distance = "距离"+str_distance+"米";
			}
				
			ViewHolder holder;
			// A row is inflated only when the ListView offers no recycled one.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearhostpital_list, null);
			}
			// Built with the row's image URL and icon view on every call, recycled rows included.
			BgView bgview = new BgView(NearHospitalActivity.this,imageUrl,
					(ImageView)convertView.findViewById(R.id.ImageView_icon));
			holder = new ViewHolder();	/***属性初始化***/
			holder.TextView_type = (TextView) convertView.findViewById(R.id.TextView_type);
			holder.TextView_type.setText(address);
			holder.TextView_name = (TextView) convertView.findViewById(R.id.TextView_name);
			holder.TextView_name.setText(name);
			holder.TextView_distances = (TextView) convertView.findViewById(R.id.TextView_distances);			
			// In city mode the distance stays blank, matching requests that send zero coordinates
			// and radius.
			if(!BgJalriRexActivity.checkWifi()){
				holder.TextView_distances.setText("");
			}else{
				holder.TextView_distances.setText(distance);
			}			
			holder.ImageView_go_arrow = (ImageView) convertView.findViewById(R.id.ImageView_go_arrow);
			holder.ImageView_go_arrow.setImageDrawable(drawable02);
			return convertView;
		}
	}

	
	/**
	 * Opens the search dialog through onSearchRequested.
	 */
	class Button_MEListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onSearchRequested();
		}
	}
	
	/**
	 * Finishes this activity with result code 3 and the intent it was started with.
	 */
	class Button_top_logoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = NearHospitalActivity.this.getIntent();                   

			NearHospitalActivity.this.setResult(3, intent);                               
			NearHospitalActivity.this.finish();                            
		}
	}
	
	/**
	 * Returns null until some instance has run onCreate.
	 */
	public static Handler getExitHandler() {
		return exitHandler;
	}

	public static Handler getProgressHandler() {
		return mProgressHandler;
	}
	
	@Override
	public void onResume() {
		// In city mode re-reads the same preferences as onCreate so a changed city shows on the
		// button; the list itself is not reloaded here.
		if(!BgJalriRexActivity.checkWifi()){
			SharedPreferences settings = getSharedPreferences("preferen_city", Context.MODE_PRIVATE);
			prefeN_city = settings.getString("str_city", "");
			String city_child = settings.getString("str_city_child", "上海");
			if(prefeN_city.equals("")){
				prefeN_city = settings.getString("nearhospital_city", "上海");
			}
			if(city_child.equals("香港") || city_child.equals("澳门") || city_child.equals("台湾")){			
				prefeN_city = city_child;
			}
			Button_city.setVisibility(View.VISIBLE);
			Button_city.setText(prefeN_city);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		// Pairs MobclickAgent.onPause with the onResume call above so usage sessions are closed.
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
    class gobackListener implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
    		finish();
    	}
    }
	
	private class OnFocusChangeListenerbt01 implements View.OnFocusChangeListener{

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus on Button01 marks it chosen and shows all items of the held result.
		if(hasFocus){
			Button01.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_dark_zuo));
			Button02.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zhong));
			Button03.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_you));
			mTask_1 = new MyTask_1();
			mTask_1.execute();
			intParm = 9;
		}
	}
	
	}
	
	private class OnFocusChangeListenerbt02 implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus on Button02 marks it chosen and keeps type "0" items.
			if(hasFocus){
				spinner_Button01.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_spinner));
				Button01.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zuo));
				Button02.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_dark_zhong));
				Button03.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_you));
				mTask_2 = new MyTask_2();
				mTask_2.execute();
				intParm = 0;
			}
		}
		
	}
		
	private class OnFocusChangeListenerbt03 implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus on Button03 marks it chosen and keeps type "3" items.
			if(hasFocus){
				spinner_Button01.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_spinner));
				Button01.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zuo));
				Button02.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_light_zhong));
				Button03.setBackgroundDrawable(getResources().getDrawable(R.drawable.warehouse_dark_you));
				mTask_3 = new MyTask_3();
				mTask_3.execute();
				intParm = 3;
			}
		}
		
	}
	
	//返回的附近医院列表 -- 异步更新界面
    private class MyTask extends AsyncTask<String, Integer, String> {
    	private static final String TAG = "bkin";
    	@Override
    	protected void onPreExecute(){
    		// Shows the loading text and bar before the request starts.
    		TextView_Loading.setVisibility(View.VISIBLE);
    		progressBar_Loading.setVisibility(View.VISIBLE);
    	}
        @Override
        protected void onCancelled() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The default request uses device coordinates and the chosen radius.
            String urlcons = "http://mobile.service.example/WcfRestDataSrv/MHDoctorSrv/NearHospitalFromPost";
			Map<String,String> params_lbs = new HashMap<String,String>();
			params_lbs.put("mlat",""+locationinfo.getLatitude());
			params_lbs.put("mlng",""+locationinfo.getLongitude());
			params_lbs.put("la",""+intDistances);
			// Without address text the city comes from the first weather item, so that list must
			// hold at least one entry here.
			if(locationinfo.getStrAddr() == null){
				String city = (String)GWA_mservice.getList_jobj_item().get(0).get("response_weather_city");
				params_lbs.put("city",city);
			}else{
				params_lbs.put("city",Common.stringSplit(locationinfo.getStrAddr()));
			}
			// City mode switches to the TV endpoint and sends "0" for latitude, longitude and
			// radius plus the user's city, overwriting the values set above.
			if(!BgJalriRexActivity.checkWifi()){
				urlcons = "http://mobile.service.example/WcfRestDataSrv/MHDoctorSrv/NearHospitalFromPostTV";
				params_lbs.put("mlat","0");
				params_lbs.put("mlng","0");
				params_lbs.put("la","0");
				params_lbs.put("city",prefeN_city);
			}

            // The URL is set just before each retrieve, because the service is shared with
            // SearchMyTask, which uses another endpoint.
            nearhospital_mservice.setRetrieveUrl(urlcons);
            nearhospital_mservice.retrieveNearHospitalInfo(params_lbs);
            String meta_code = nearhospital_mservice.getCode();
            // A null code makes the progress handler show the network-failure toast; onPostExecute
            // still runs and shows whatever list the service holds.
            if(meta_code == null){
            	Message msg = Message.obtain(NearHospitalActivity.getProgressHandler(),9);
    			msg.sendToTarget();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        	TextView_Loading.setVisibility(View.GONE);
    		progressBar_Loading.setVisibility(View.GONE);
			// Runs on the main thread, filters with the current intParm and swaps in a new
			// adapter.
			mData = getData(nearhospital_mservice.getList_jobj_item(),intParm);
			MyAdapter adapter = new MyAdapter(NearHospitalActivity.this);
			setListAdapter(adapter);
        }
    }
    
    private class MyTask_1 extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // No background work: onPostExecute only refilters the service's current list with
            // intParm, which the caller has already changed.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
			mData = getData(nearhospital_mservice.getList_jobj_item(),intParm);
    		MyAdapter adapter = new MyAdapter(NearHospitalActivity.this);
			setListAdapter(adapter);
        }
    }
    
    private class MyTask_2 extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Same as MyTask_1; used by the second tab.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
			mData = getData(nearhospital_mservice.getList_jobj_item(),intParm);
    		MyAdapter adapter = new MyAdapter(NearHospitalActivity.this);
			setListAdapter(adapter);
        }
    }
    
    private class MyTask_3 extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Same as MyTask_1; used by the third tab.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
			mData = getData(nearhospital_mservice.getList_jobj_item(),intParm);
    		MyAdapter adapter = new MyAdapter(NearHospitalActivity.this);
			setListAdapter(adapter);
        }
    }
    
    
	//返回的搜索医院列表 -- 异步更新界面
    private class SearchMyTask extends AsyncTask<String, Integer, String> {
    	private static final String TAG = "bkin";
    	@Override
    	protected void onPreExecute(){
    		TextView_Loading.setVisibility(View.VISIBLE);
    		progressBar_Loading.setVisibility(View.VISIBLE);
    	}
        @Override
        protected String doInBackground(String... params) {
			Map<String,String> params_lbs = new HashMap<String,String>();
			// Adds the keyword and the user's id and token to the location and radius fields;
			// unlike MyTask, the city always comes from the address text.
			params_lbs.put("keyword",queryString);
			params_lbs.put("id",user_mservice.getValue("id"));
			params_lbs.put("token",user_mservice.getValue("token"));
			params_lbs.put("mlat",""+locationinfo.getLatitude());
			params_lbs.put("mlng",""+locationinfo.getLongitude());
			params_lbs.put("la",""+intDistances);
			params_lbs.put("city",Common.stringSplit(locationinfo.getStrAddr()));
            // Search goes to an HTTPS endpoint of the same service.
            String urlcons = "https://mobile.service.example/WcfRestDataSrv/MHDoctorSrv/SearchNearList";
            nearhospital_mservice.setRetrieveUrl(urlcons);
            nearhospital_mservice.retrieveNearHospitalInfo(params_lbs);
            String meta_code = nearhospital_mservice.getCode();
            if(meta_code == null){
            	Message msg = Message.obtain(NearHospitalActivity.getProgressHandler(),9);
    			msg.sendToTarget();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        	TextView_Loading.setVisibility(View.GONE);
    		progressBar_Loading.setVisibility(View.GONE);
			// Search results are filtered by the current intParm as well, so a chosen tab also
			// limits them.
			mData = getData(nearhospital_mservice.getList_jobj_item(),intParm);
			MyAdapter adapter = new MyAdapter(NearHospitalActivity.this);
			setListAdapter(adapter);
        }
    }

	
}
