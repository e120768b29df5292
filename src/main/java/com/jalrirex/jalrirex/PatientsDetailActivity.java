/*
 * Shows one patient's profile from Intent extras and lets the user follow that patient. onCreate
 * wires the buttons, fills the text views from the extras and creates a Handler that turns message
 * 2 into a network error dialog and message 9 into a toast. The follow button checks connectivity,
 * then runs MyTask, which sends the follow request through the shared PatientsMenuService off the
 * UI thread and, on success, updates the button and the shown follower count. Result codes from
 * child screens started here are passed back to this screen's caller before it finishes.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.service.PatientsMenuService;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatientsDetailActivity extends Activity {
	private Button Button_ME;
	private Button Button_guanzhu;
	private Button Button_dangan;
	private Button Button_top_logo;
	private Button Button_pinglun;
	private Button goback;

	private SharedPreferences sp;
	
	private TextView TextView_name;
	private TextView TextView_sex;
	private TextView TextView_age;
	private TextView TextView_city;
	private TextView TextView_diseaseName;
	private TextView TextView_text;
	private TextView TextView_guanzhu;
	private TextView TextView_pinglun;
	private TextView TextView_dangan;
	
	private TextView TextView_collect;
	
	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity
			.getInstance();
	protected static final PatientsMenuService patients_mservice = PatientsMenuService
			.getInstance();
	protected static final UserMenuService user_mservice = UserMenuService
			.getInstance();
	private ArrayList<String> arraylist;

	/**
	 * daid and type are forwarded to the comments screen; id is the patient id appended to the
	 * follow request.
	 */
	String daid;
	String id;
	String type;
	
	/**
	 * Starts as the raw flag from the extras, is replaced by a display label in onCreate, and is
	 * set to "1" after a successful follow.
	 */
	private String isFollow;
	private String isFollowCount="1";
	
	/**
	 * Static so the listeners and MyTask reach it through the class; onCreate replaces it each
	 * time an instance is created.
	 */
	private static Handler mProgressHandler = null;
	private MyTask mTask;
	
	/**
	 * Sent as the first path segment of the follow request: 2 when the patient is already
	 * followed, 1 otherwise.
	 */
	private int isFollow_int =1;

	/**
	 * Static reference to the latest instance, used as the Context for the dialog and the toasts.
	 */
	private static Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patients_detail_act);
		context = this;
		// Registers this activity with the shared service before any request can run.
		patients_mservice.setActivity(this);
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		
		Button_ME = (Button) findViewById(R.id.Button_ME);
		Button_ME.setOnClickListener(new Button_MEButtonListener());
		Button_ME.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					Button_ME.setBackgroundResource(R.drawable.command_record_select);
				else
					Button_ME.setBackgroundResource(R.drawable.command_record);
			}
		});
		
		Button_guanzhu = (Button) findViewById(R.id.Button_guanzhu);
		Button_guanzhu.setOnClickListener(new Button_guanzhuListener());
		Button_guanzhu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					Button_guanzhu.setTextSize(28);
				else
					Button_guanzhu.setTextSize(24);
			}
		});

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		
		Button_pinglun = (Button) findViewById(R.id.Button_pinglun);
		Button_pinglun.setOnClickListener(new Button_pinglunListener());
		Button_pinglun.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					Button_pinglun.setTextSize(28);
				else
					Button_pinglun.setTextSize(24);
			}
		});
		
		Button_dangan = (Button) findViewById(R.id.Button_dangan);
		Button_dangan.setOnClickListener(new Button_danganListener());
		Button_dangan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					Button_dangan.setTextSize(28);
				else
					Button_dangan.setTextSize(24);
			}
		});
		
		TextView_name = (TextView) findViewById(R.id.TextView_name);
		TextView_sex = (TextView) findViewById(R.id.TextView_sex);
		TextView_age = (TextView) findViewById(R.id.TextView_age);
		TextView_city = (TextView) findViewById(R.id.TextView_city);
		TextView_diseaseName = (TextView) findViewById(R.id.TextView_diseaseName);
		TextView_collect = (TextView) findViewById(R.id.TextView_collect);
		TextView_text = (TextView) findViewById(R.id.TextView_text);
		TextView_guanzhu = (TextView) findViewById(R.id.TextView_guanzhu);
		TextView_pinglun = (TextView) findViewById(R.id.TextView_pinglun);
		TextView_dangan = (TextView) findViewById(R.id.TextView_dangan);
		
		
		Bundle bundle = this.getIntent().getExtras();
		
		String sex = bundle.getString("sex");
		String city = bundle.getString("city");
		String userName = bundle.getString("userName");
		String diseaseName = bundle.getString("diseaseName");
		String effect = bundle.getString("effect");
		String text = bundle.getString("text");
		String age = bundle.getString("age");
		String imageUrl = bundle.getString("imageUrl");
		String updateDate = bundle.getString("updateDate");
		type = bundle.getString("type");
		daid = bundle.getString("daid");
		id = bundle.getString("id");
		isFollow = bundle.getString("isFollow");//是否被关注
		isFollowCount = bundle.getString("isFollowCount");
		String isArchiveCount = bundle.getString("isArchiveCount");
		String isCommentCount = bundle.getString("isCommentCount");
		
		/***********************获得收集的数据*******************************/
		ArrayList<String> list_item_collect = bundle.getStringArrayList("list_item_collect");
		StringBuffer sb_item = new StringBuffer();
		int count = list_item_collect.size();
		// Above 12 entries, two are laid out per line and output stops at index 11 with an
		// ellipsis line, so 15 entries give six lines ending with entries 10 and 11 followed by
		// "...". Exactly 12 entries take the next branch.
		if(count > 12){
			for(int i =0;i<count;i++){
				if(i == 11){
					sb_item.append(list_item_collect.get(i)+"\n...");
					break;
				}
				if(i%2==0) sb_item.append(list_item_collect.get(i)+"    ");
				else sb_item.append(list_item_collect.get(i)+"\n");
			}
		}else if(count > 0){
			// Even indexes are followed by spaces and odd ones by a newline, but the last entry
			// never ends in a newline; e.g. three entries a, b, c give "a    b\nc    ".
			for(int i =0;i<count;i++){
				if(i%2==0||i==(count-1)){
					sb_item.append(list_item_collect.get(i)+"    ");
				}else{
					sb_item.append(list_item_collect.get(i)+"\n");
				}
			}
		} else{
			// An empty list shows the no-favourites message instead.
			sb_item.append("暂无收藏！");
		}
		TextView_collect.setText(sb_item);
		/***********************结束获得收集的数据*******************************/
		Resources res = getResources();
		String planets[] = res.getStringArray(R.array.spinnerNum);
		// The age extra is used as an index into the spinnerNum array, so "3" shows its fourth
		// entry.
		age =  planets[Integer.parseInt(age)];
		
		TextView_name.setText(userName);
		
		// Code "1" maps to the female label and "2" to the male label; any other value, including
		// null, shows the private label.
		if("1".equals(sex))
			sex = "女";
		else if("2".equals(sex))
			sex = "男";
		else
			sex = "保密";
		TextView_sex.setText(sex);
		
		TextView_age.setText(age);
		TextView_city.setText(city);
		TextView_diseaseName.setText(diseaseName);
		TextView_text.setText(text);
		TextView_guanzhu.setText(isFollowCount);
		TextView_pinglun.setText(isCommentCount);
		TextView_dangan.setText(isArchiveCount);
		
		// Only the string "1" counts as followed; it sets the request code to 2 and swaps the flag
		// for the followed label shown on the button.
		if("1".equals(isFollow)){
			isFollow_int =2;
			isFollow="已关注";
		}else{
			isFollow_int =1;
			isFollow="未关注";
		}
		Button_guanzhu.setText(isFollow);
		new BgView(this, imageUrl,(ImageView) findViewById(R.id.ImageView_per)); 
		
		
		// Message codes other than 2 and 9 get no handling beyond the base class.
		mProgressHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
			
				switch(msg.what){
				case 2:
					AlertDialog.Builder b = new AlertDialog.Builder(context);
			        b.setTitle(R.string.errorTitle);
			        b.setMessage(R.string.errorMessageNetwork);
			        b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {

			           }
			       });
			        b.show();
					break;
				case 9:
					Common.make_toast(PatientsDetailActivity.this.getResources().
							getString(R.string.errorNetworkFailed),
							PatientsDetailActivity.context);
					break;
				
					
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Result codes 1, 2, 3 and RESULT_OK (-1) are each handed to this screen's caller with the
	    // original intent and close this screen; any other code, including RESULT_CANCELED, leaves
	    // it open.
	    switch (resultCode) { 
	    case 2:
	        Intent intent = getIntent();
	        setResult(2, intent);
	        finish();
	        break;
	    case RESULT_OK:
	        Intent intent1 = getIntent();
	        setResult(RESULT_OK, intent1);
	        finish();
	        break;
	    case 1:
	        Intent intent2 = getIntent();
	        setResult(1, intent2);
	        finish();
	        break; 
	    case 3:
	        Intent intent3 = getIntent();
	        setResult(3, intent3);
	        finish(); 
	        break;            
	    } 
	} 
	class Button_MEButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(PatientsDetailActivity.this, ArchivesAddActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("sty", "add");
			intent.putExtras(mBundle);
			// Request code 0; the outcome is handled only by result code in onActivityResult.
			startActivityForResult(intent,0);
		}
	}
	
	class Button_danganListener implements View.OnClickListener {
		public void onClick(View v) {
		}
	}

	class Button_guanzhuListener implements View.OnClickListener {
		public void onClick(View v) {
			// With no network, message 9 posts a toast and no request is started.
			if (!PatientsDetailActivity.BgJalriRex_Activity.isNetworkAvailable()){
				Message msg = null;
				msg = Message.obtain(PatientsDetailActivity.mProgressHandler,
						9);
				msg.sendToTarget();
			}else{
				// Both forms of the flag are checked because it holds the label after onCreate and
				// "1" after MyTask succeeds; either way a second request is not sent.
				if("已关注".equals(isFollow)||"1".equals(isFollow))
					Common.make_toast("已关注", PatientsDetailActivity.context);
				else{
					//开线程开始执行
					mTask = new MyTask();
					mTask.execute();
				}
			}
				
		}
	}	
	private class MyTask extends AsyncTask<String, Integer, String>
	{
	    @SuppressWarnings("unused")
		private static final String TAG = "Rock";

	    @Override
	    protected void onPreExecute()
	    {
	        //如果你想在执行前做点什么可以写在这儿
	    }
	    
	    @Override
	    protected String doInBackground(String... params)
	    {
			// The path is built from isFollow_int, the logged-in user's id and token from
			// UserMenuService, and this patient's id.
			String urlcons = "https://mobile.healthapp.example/WcfRestDataSrv/MHDoctorSrv/Attention/"
					+isFollow_int
					+"/" + PatientsDetailActivity.user_mservice.getValue("id")
					+ "/" + PatientsDetailActivity.user_mservice.getValue("token")
					+ "/" + PatientsDetailActivity.this.id;
			
			// The URL is set on the shared singleton and the request is run on it, so
			// onPostExecute reads the code and message from that same object.
			PatientsDetailActivity.patients_mservice.setRetrieveUrl(urlcons);
			
			PatientsDetailActivity.patients_mservice.retrievePatientsFollowInfo();
	        return null;
	    }

	    @Override
	    protected void onPostExecute(String result)
	    {
	        String meta_code = PatientsDetailActivity.patients_mservice.getCode();
	        String meta_message = PatientsDetailActivity.patients_mservice.getMessage();
	        // A null code is treated as a failed request and shows the network toast; any non-null
	        // code counts as success, whatever its value.
	        if (meta_code == null) {
				Message msg = null;
				msg = Message.obtain(PatientsDetailActivity.mProgressHandler,
						9);
				msg.sendToTarget();
				return;
			}
			Button_guanzhu.setText("已关注");
			isFollow = "1";
			
			// The shown count is the extra plus one, e.g. "4" becomes 5; isFollowCount itself
			// keeps its old value.
			int count = Integer.parseInt(isFollowCount)+1;
			TextView_guanzhu.setText(count+"");
	    }

	    @Override
	    protected void onCancelled()
	    {
	        //
	    }
	}
	class gobackListener implements View.OnClickListener {
		public void onClick(View v) {
			PatientsDetailActivity.this.finish();

		}
	}
	
	class Button_pinglunListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(PatientsDetailActivity.this, CommentsActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("daid", daid);
			mBundle.putString("type", type);
			intent.putExtras(mBundle);
			// Passes daid and type to the comments screen; its result codes come back through
			// onActivityResult.
			startActivityForResult(intent,0);
		}
	}

	class Button_top_logoListener implements View.OnClickListener {
		public void onClick(View v) {
	        Intent intent = getIntent();
	        // Returns result code 3 to the caller and closes, matching how a code 3 from a child
	        // screen is passed on.
	        setResult(3, intent);
	        finish();
		}
	}
	private List<Map<String, Object>> getData(List<Map<String, Object>> list) {
		return list;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent call in onPause so each visible period of this screen is
		// tracked.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
