/*
 * Lists the symptoms for one body part, or for a search keyword, and opens the disease screen for
 * a tapped symptom. onCreate reads the launch extras and starts MyTask when no keyword was passed,
 * or SearchMyTask when one was. Both tasks show the loading views, fill the shared
 * BodyDiseaseMenuService on a worker thread, and post code 9 to the progress handler when the
 * service reports no code. They then copy the service's list into mData for MyAdapter. Results
 * with codes RESULT_OK, 1, 2 or 3 from later screens are passed up to this screen's caller, and
 * this screen closes.
 */
package com.jalrirex.jalrirex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrirex.common.Common;
import com.jalrirex.common.MyButton;
import com.jalrirex.service.BodyDiseaseMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** JalriRex symptom list UI handler **/

public class DiagnosisBodyDetailActivity extends ListActivity {

	/**
	 * Static, so it refers to the last instance created; the failure toast is shown with it.
	 */
	private static Context context;

	private TextView TextView_top_logo;
	private Button goback;

	/**
	 * A private copy built by getData and rebuilt each time a task finishes; MyAdapter and
	 * onListItemClick read it.
	 */
	private List<Map<String, Object>> mData;

	private MyTask mTask;
	private SearchMyTask SearchmTask;

	/** Body disease service */
	protected static final BodyDiseaseMenuService bodydisease_mservice = BodyDiseaseMenuService
			.getInstance();

	/** Transition */
	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity
			.getInstance();

	/** Define handler for handling callback messages */
	private static Handler exitHandler = null;

	/** User information */
	protected final static UserMenuService user_mservice = UserMenuService
			.getInstance();

	/** Define handler for handling message to Progress Bar */
	private static Handler mProgressHandler = null;

	/** Progressing background task bar */
	private ProgressBar progressBar_Loading;
	/**
	 * Shown together with the progress bar while a task runs and hidden again in onPostExecute.
	 */
	private TextView TextView_Loading;

	/*
	 * body id from body mainactivity
	 */
	int bodyID;
	/**
	 * Decides which task onCreate starts: null means browse by bodyID, otherwise search by this
	 * text.
	 */
	String keyword;
	String name;

	private MyButton myhome;

	/** Create main interface using buttons, text, and images */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnosis_body_detail_act);

		context = this;

		/** Load disease information */
		bodydisease_mservice.setActivity(this);

		/** Load user information */
		user_mservice.setActivity(this);

		/** Check network */
		checkWifi = BgJalriRex_Activity.checkWifi();

		TextView_top_logo = (TextView) findViewById(R.id.TextView_top_logo);

		TextView_Loading = (TextView) findViewById(R.id.TextView_Loading);

		/** Loading indicator */
		progressBar_Loading = (ProgressBar) findViewById(R.id.progressBar_Loading);

		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when Data is absent, as on the search path, where bodyID is never used.
		bodyID = bundle.getInt("Data");

		// getString returns null when keyword is absent, which is the case when a body part was
		// tapped.
		keyword = bundle.getString("keyword");

		name = bundle.getString("name");

		myhome = new MyButton(this);

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());

		// Replaced on each onCreate; what 0 finishes this instance and other codes are ignored.
		exitHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				/** Close current activity */
				case 0:
					DiagnosisBodyDetailActivity.this.finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Created on the UI thread in onCreate, so a code 9 posted from doInBackground shows its
		// toast on the UI thread; other codes do nothing.
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				/* request failed */
				case 9:

					Common.make_toast(getResources().getString(
							R.string.errorNetworkFailed), context);

					break;
				}
			}
		};

		if (keyword == null) {

			mTask = new MyTask();
			mTask.execute();

			// The title is the body part name followed by a fixed suffix; the search branch below
			// uses the keyword with the same suffix.
			TextView_top_logo.setText(name + "引发的症状");

		} else {
			SearchmTask = new SearchMyTask();
			SearchmTask.execute();

			TextView_top_logo.setText(keyword + "引发的症状");

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/*
	 * pass the result of the next screen back and close this one
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on the result code alone, whatever the request, and returns this screen's
		// launch intent rather than the incoming data. Codes outside RESULT_OK, 1, 2 and 3, such
		// as RESULT_CANCELED from the back key, leave this screen open. For example, a child
		// finishing with 2 makes this screen finish with 2 as well, so the result moves one step
		// further up.
		switch (resultCode) {
		case RESULT_OK:

			Intent intent = getIntent();
			Bundle b = intent.getExtras();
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

	private Map<String, Object> map;
	private LinearLayout.LayoutParams linearParams;
	private LinearLayout.LayoutParams linearParams_item;

	/*
	 * copy the symptom fields into a new list
	 */
	private List<Map<String, Object>> getData(
			List<Map<String, Object>> symp_list) {
		// Builds a new list in which each source map's five fields are copied into a new HashMap;
		// a key missing from the source is stored as null, and an empty source gives an empty
		// list.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < symp_list.size(); i++) {
			// Reassigned on each pass so every entry is its own map; afterwards the field holds
			// the last entry.
			map = new HashMap<String, Object>();

			map.put("JSONObj_item_id", symp_list.get(i).get("JSONObj_item_id"));
			map.put("JSONObj_item_type",
					symp_list.get(i).get("JSONObj_item_type"));
			map.put("JSONObj_item_name",
					symp_list.get(i).get("JSONObj_item_name"));
			map.put("JSONObj_item_timestamp",
					symp_list.get(i).get("JSONObj_item_timestamp"));
			map.put("JSONObj_item_imagesURL",
					symp_list.get(i).get("JSONObj_item_imagesURL"));

			list.add(map);
		}
		return list;

	}

	/**
	 * The initializer runs when the instance is constructed, so the value set in onCreate replaces
	 * it before MyTask passes it to the service.
	 */
	boolean checkWifi = false;

	/*
	 * click each item on listview go into the correspond disease page
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String sympid = (String) mData.get(position).get("JSONObj_item_id");
		String JB_name = (String) mData.get(position).get("JSONObj_item_name");

		Intent intent = new Intent(this, DiseaseActivity.class);
		Bundle mBundle = new Bundle();
		// The symptom id travels under the key Date and the name under JB_name; the disease
		// screen's result returns to onActivityResult above.
		mBundle.putString("Date", sympid);
		mBundle.putString("JB_name", JB_name);
		intent.putExtras(mBundle);

		startActivityForResult(intent, 0);

	}

	public static Handler getExitHandler() {
		return exitHandler;
	}

	public final class ViewHolder {
		public TextView name;
		public ImageView ImageView_go_arrow;
	}

	/* listview reset adapter */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			String name = (String) mData.get(position).get(
					"JSONObj_item_name");

			// Any exception thrown while binding a row is dropped, and whatever convertView holds
			// is returned.
			try {
				// Both branches look up the name view and set its text; they differ only in
				// inflating a row when no recycled one is given.
				if (convertView == null) {

					ViewHolder holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.diagnosis_body_detail_list, null);

					holder.name = (TextView) convertView
							.findViewById(R.id.name);

					holder.name.setText(name);

				} else {
					ViewHolder holder = new ViewHolder();
					holder.name = (TextView) convertView
							.findViewById(R.id.name);

					holder.name.setText(name);
				}
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	class gobackListener implements View.OnClickListener {
		public void onClick(View v) {
			DiagnosisBodyDetailActivity.this.finish();
		}

	}

	class Button_top_logoListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = getIntent();
			setResult(3, intent);
			finish();

		}

	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		private static final String TAG = "Rock";

		/* show a progressbar */
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground starts, so the loading views are visible
			// during the fetch.
			TextView_Loading.setVisibility(View.VISIBLE);

			progressBar_Loading.setVisibility(View.VISIBLE);
		}

		/*
		 * load the symptom list of the body part in the background
		 */
		protected String doInBackground(String... params) {

			/* int body id, and get symptom list from symptom api */
			String urlcons = "https://mobile.healthapp.example/WcfRestDataSrv/MHDoctorSrv/Symptoms/"
					+ bodyID
					+ "/"
					+ user_mservice.getValue("id")
					+ "/"
					+ user_mservice.getValue("token");

			// The URL puts bodyID, the user's id and the token as path segments after the fixed
			// prefix; for example body 12 gives 12, then the id, then the token.
			bodydisease_mservice.setRetrieveUrl(urlcons);
			// Passes along both the network check from onCreate and the bodyID.
			bodydisease_mservice.retrieveSymptomInfo(checkWifi, bodyID);

			/* no code means the request failed */
			String meta_code = bodydisease_mservice.getCode();

			// A null code from the service counts as a failed request, but onPostExecute still
			// binds whatever list the service holds.
			if (meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}

			return null;
		}

		/* hide loading views and set list adapter */
		protected void onPostExecute(String result) {

			// Runs on the UI thread once the fetch returns, hiding the loading views before the
			// list is rebuilt.
			TextView_Loading.setVisibility(View.GONE);

			progressBar_Loading.setVisibility(View.GONE);
			/* put the symptom list into mData list map */
			mData = getData(bodydisease_mservice.getList_jobj_item());
			MyAdapter adapter = new MyAdapter(DiagnosisBodyDetailActivity.this);
			DiagnosisBodyDetailActivity.this.setListAdapter(adapter);

		}

		protected void onCancelled() {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the call in onPause so each visible period is reported to MobclickAgent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class SearchMyTask extends AsyncTask<String, Integer, String> {
		private static final String TAG = "Rock";

		/* show a progressbar */
		protected void onPreExecute() {
			TextView_Loading.setVisibility(View.VISIBLE);

			progressBar_Loading.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) {

			Map<String, String> params_search = new HashMap<String, String>();
			// The search sends keyword, id and token as a map to a fixed endpoint instead of
			// putting them into the path.
			params_search.put("keyword", keyword);
			params_search.put("id", user_mservice.getValue("id"));
			params_search.put("token", user_mservice.getValue("token"));
			String urlcons = "https://mobile.healthapp.example/WcfRestDataSrv/MHDoctorSrv/SearchSymptomsList";

			bodydisease_mservice.setRetrieveUrl(urlcons);
			bodydisease_mservice.retrieveSearchSymptomInfo(params_search);

			/* no code means the request failed */
			String user_login_meta_code = bodydisease_mservice.getCode();

			// Same rule as the body-ID task: a null code posts 9 and triggers the failure toast.
			if (user_login_meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			}

			return null;
		}

		/* hide loading views and set list adapter */
		protected void onPostExecute(String result) {

			TextView_Loading.setVisibility(View.GONE);

			progressBar_Loading.setVisibility(View.GONE);
			/* put the symptom list into mData list map */
			mData = getData(bodydisease_mservice.getList_jobj_item());
			MyAdapter adapter = new MyAdapter(DiagnosisBodyDetailActivity.this);
			DiagnosisBodyDetailActivity.this.setListAdapter(adapter);

		}
	}

}
