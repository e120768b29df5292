/*
 * Shows a list of body parts fetched in the background and sends the user on to the symptom
 * screen, either by tapping a part or by searching. onCreate starts MyTask, which points the
 * shared BodyMenuService at its endpoint and fetches; onPostExecute then binds the service's list
 * to MyAdapter, and onRestart binds it again. A search comes back as an ACTION_SEARCH intent
 * through onCreate or onNewIntent, is saved as a recent suggestion and forwarded as a keyword, and
 * this screen closes. Two static handlers, created in each onCreate and exposed by static getters,
 * let other code show error dialogs or finish the current instance.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrirex.bean.LocationInfo;
import com.jalrirex.common.Common;
import com.jalrirex.common.MyButton;
import com.jalrirex.service.BodyMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** JalriRex body list UI handler **/

public class DiagnosisBodyActivity extends ListActivity {

	/* Voice Recognition request */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * Static, so it holds whichever instance ran onCreate last; handler codes 6 and 9 build their
	 * dialogs on it.
	 */
	private static Context context;
	private SharedPreferences sp;
	/**
	 * The same list object the body service holds, since getData does not copy it; MyAdapter and
	 * onListItemClick read it through the keys JSONObj_item_CnName and JSONObj_item_bodyID.
	 */
	private List<Map<String, Object>> mData;
	private MyTask mTask;
	private Button goback;
	private MyButton myhome;

	/** Loading progress bar */
	private ProgressDialog progressDialog;

	/** Body menu service */
	protected static final BodyMenuService body_mservice = BodyMenuService
			.getInstance();

	/** Define handler for handling callback messages */
	private static Handler mProgressHandler = null;
	private static Handler exitHandler = null;

	/** Transition */
	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity
			.getInstance();

	public final class ViewHolder {
		public TextView TextView_Body;
		public ImageView ImageView_Pic;
	}

	/** User information */
	protected final static UserMenuService user_mservice = UserMenuService
			.getInstance();

	/** Location information */
	protected final static LocationInfo locationinfo = LocationInfo
			.getInstance();

	/** Create main interface using buttons, text, and images */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnosis_body_act);

		context = this;

		/** Load user, body, and location information */
		body_mservice.setActivity(this);
		// Each shared service is handed this instance before the background fetch below is
		// started.
		user_mservice.setActivity(this);
		locationinfo.setActivity(this);

		sp = getSharedPreferences("user", MODE_PRIVATE);
		Bundle b = getIntent().getExtras();
		// getExtras() must return a bundle here because it is dereferenced directly; getInt yields
		// 0 when can_int is absent.
		int extras = b.getInt("can_int");

		mTask = new MyTask();
		// The fetch runs on a worker thread, and rows appear only once onPostExecute sets the
		// adapter.
		mTask.execute();

		Button_ME = (Button) findViewById(R.id.Button_ME);
		Button_ME.setOnClickListener(new Button_MEListener());

		/** Search button */
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		// Covers the case where this activity was itself launched by a search; later searches
		// arrive through onNewIntent.
		handleSearchQuery(getIntent());

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());

		// Replaced on every onCreate. Code 4 reports that there is no data, 6 reports a network
		// error, and 9 builds an exit confirmation; the confirm buttons only close their dialogs.
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				/* no data */
				case 4:

					// The null check lets code 4 arrive whether or not a progress dialog was ever
					// opened.
					if (progressDialog != null)
						progressDialog.dismiss();

					AlertDialog.Builder b2 = new AlertDialog.Builder(
							DiagnosisBodyActivity.this);
					b2.setTitle(R.string.errorTitle);
					b2.setMessage(R.string.errorNoData);
					b2.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					b2.show();

					break;

				/* network error */
				case 6:

					AlertDialog.Builder b = new AlertDialog.Builder(
							DiagnosisBodyActivity.context);
					b.setTitle(R.string.errorTitle);
					b.setMessage(R.string.errorMessageNetwork);
					b.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					b.show();

					break;

				/* exit dialog */
				case 9:
					String message = "Are you sure you want to exit?";
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DiagnosisBodyActivity.context);
					builder.setMessage(message).setCancelable(false);
					final AlertDialog alert = builder.create();
					break;
				}
			}
		};

		/*
		 * Send message to exit AlertDialog class and finish current activity
		 */
		exitHandler = new Handler() {
			// Any sender can post what 0 to close this instance; other codes are ignored.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				/** Close current activity */
				case 0:
					DiagnosisBodyActivity.this.finish();
					break;
				default:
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

	/*
	 * can enter keyword for seaching symptom list
	 */
	private void handleSearchQuery(Intent queryIntent) {
		final String queryAction = queryIntent.getAction();
		// Only ACTION_SEARCH intents are acted on, so a normal launch passes through untouched.
		if (Intent.ACTION_SEARCH.equals(queryAction)) {

			onSearch(queryIntent);
		}
	}

	private void saveRecentSearchHistory(String queryKeyword) {

		// The suggestion mode passed with the authority must match the mode the suggestion
		// provider was set up with.
		SearchRecentSuggestions searchRecentSuggestions = new SearchRecentSuggestions(
				this, SearchSuggestionSampleProvider.AUTHORITY, 1);
		searchRecentSuggestions.saveRecentQuery(queryKeyword, null);

	}

	@Override
	protected void onNewIntent(Intent intent) {

		// setIntent makes later getIntent calls return the search intent rather than the launch
		// intent.
		setIntent(intent);
		handleSearchQuery(intent);
	}

	private void onSearch(Intent intent) {
		String queryString = intent.getStringExtra(SearchManager.QUERY);
		saveRecentSearchHistory(queryString);

		// The query is saved to history first, but only a non-empty one opens the symptom screen;
		// an empty query is saved and nothing opens.
		if (!"".equals(queryString)) {
			Intent it = new Intent(this, DiagnosisBodyDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("keyword", queryString);
			it.putExtras(mBundle);
			// The keyword extra makes the detail screen run its search task instead of the body-ID
			// fetch; this screen finishes at once, so no result comes back here.
			startActivityForResult(it, 0);
			finish();
		}
	}

	private Button Button_ME;

	class Button_MEListener implements View.OnClickListener {
		public void onClick(View v) {
			// Opens the system search UI, whose query returns as an ACTION_SEARCH intent to
			// handleSearchQuery.
			onSearchRequested();
		}
	}

	/*
	 * call back after voice reconition by google search
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only voice results with RESULT_OK are shown; every other result, including those for
		// request code 0 from the detail screen, goes straight to super.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {

			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// The first entry is the recognizer's top match, which is shown as a toast.
			String text = matches.get(0);

			Common.make_toast(text + "", context);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * List adapter showing the body part names
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The count follows the shared list directly, so mData must be non-null before the
			// adapter is set.
			return mData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String mCnName = (String) mData.get(position).get(
					"JSONObj_item_CnName");

			ViewHolder holder = new ViewHolder();
			// A recycled row is reused when the ListView passes one, and inflation happens only
			// when it is null; the text is set on every call so a reused row never shows a stale
			// name.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.diagnosis_body_list, null);
			}
			holder.TextView_Body = (TextView) convertView
					.findViewById(R.id.TextView_Body);
			holder.TextView_Body.setText(mCnName);

			return convertView;
		}

	}

	/*
	 * Returns the body list unchanged
	 */
	private List<Map<String, Object>> getData(
			List<Map<String, Object>> list_jobj_item) {

		// Returns the same reference, so mData and the service share one list.
		return list_jobj_item;
	}

	/*
	 * after restart this activity, get new list_jobj_item and reset list
	 * adapter
	 */
	protected void onRestart() {

		// Rebinds on return from another screen so the list shows whatever the service holds now.
		mData = getData(body_mservice.getList_jobj_item());
		MyAdapter adapter = new MyAdapter(this);
		this.setListAdapter(adapter);

		super.onRestart();
	}

	/*
	 * listview, click each item and go into the detail body activity
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String bodyID = (String) mData.get(position).get("JSONObj_item_bodyID");
		String name = (String) mData.get(position).get("JSONObj_item_CnName");

		Intent intent = new Intent();
		intent.setClass(this, DiagnosisBodyDetailActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putString("name", name);
		// bodyID arrives as a string and is parsed here; for example "12" is sent as int 12 under
		// Data, while a non-numeric value throws NumberFormatException. No keyword extra is sent,
		// so the detail screen takes its body-ID path.
		mBundle.putInt("Data", Integer.parseInt(bodyID));

		intent.putExtras(mBundle);
		startActivityForResult(intent, 0);
	}

	/** Close this activity */
	class gobackListener implements View.OnClickListener {
		public void onClick(View v) {

			DiagnosisBodyActivity.this.finish();
		}
	}

	class Button_top_logoListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = getIntent();
			// Result code 3 is returned along with the intent this screen was started with.
			setResult(3, intent);
			finish();
		}
	}

	/*
	 * Return Handler that finishes this activity
	 */
	public static Handler getExitHandler() {
		// Both getters return null until onCreate has run once.
		return exitHandler;
	}

	/**
	 * Return Handler for passing Progress Bar message
	 */
	public static Handler getProgressHandler() {
		return mProgressHandler;
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		private static final String TAG = "Rock";

		protected void onPreExecute() {

		}

		protected String doInBackground(String... params) {

			String urlcons = "http://mobile.healthapp.example/api/users/";
			// The URL must be set on the shared service before retrieveBodyInfo, and the list must
			// be ready when that call returns, because onPostExecute reads it right after.
			body_mservice.setRetrieveUrl(urlcons);

			body_mservice.retrieveBodyInfo();

			return null;
		}

		protected void onPostExecute(String result) {

			// Runs on the UI thread after doInBackground returns, which is where setListAdapter
			// has to be called.
			mData = getData(body_mservice.getList_jobj_item());
			MyAdapter adapter = new MyAdapter(DiagnosisBodyActivity.this);
			DiagnosisBodyActivity.this.setListAdapter(adapter);
		}

		protected void onCancelled() {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the call in onPause below so each visible period is reported to
		// MobclickAgent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
