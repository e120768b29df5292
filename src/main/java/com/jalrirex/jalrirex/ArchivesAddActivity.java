/*
 * Form screen that saves one archive record through the shared archives service. In update mode
 * onCreate fills the form from the item the list already holds; the save button checks the fields
 * and starts mthread, which posts them and reports back to the handler with 2 (saved), 3 (server
 * message), or 9 (no code); 4 means there is no network. The click handler writes the field values
 * before starting the thread, and the thread only reads them.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalrirex.common.Common;
import com.jalrirex.common.ErrorCode;
import com.jalrirex.service.ArchivesMenuService;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.spp.SppaConstant;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加档案（sty "add"）或修改列表中第 Data 条档案（sty "update"，daid）。
 */
public class ArchivesAddActivity extends Activity {

	// 类型选项：第 0 项治疗为 "1"，第 1 项病情为 "2"
	private static final String[] TYPES = { "治疗", "病情" };

	private Button Button_save;
	private Button goback;
	private EditText EditText_name;
	private EditText EditText_text;
	private EditText EditText_effect;
	private Spinner spinner;
	private ProgressDialog progressDialog;
	/**
	 * "update" edits an existing record; any other value adds a new one.
	 */
	String sty;
	String daid;
	/**
	 * Copied from the form in the save click and read by mthread.
	 */
	String name;
	String text;
	String effect;
	String type;
	/**
	 * Static, and replaced on each onCreate; it is used for toasts and the no-network dialog.
	 */
	private static Context context;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; every new screen
	 * replaces it.
	 */
	private static Handler mProgressHandler = null;
	protected static final BgJalriRexActivity BgJalriRex_Activity = BgJalriRexActivity.getInstance();
	protected static final UserMenuService user_mservice = UserMenuService.getInstance();
	protected static final ArchivesMenuService archives_mservice = ArchivesMenuService.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_add_act);
		context = this;
		user_mservice.setActivity(this);
		archives_mservice.setActivity(this);

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		Button_save = (Button) findViewById(R.id.Button_save);
		Button_save.setOnClickListener(new Button_saveListener());
		EditText_name = (EditText) findViewById(R.id.EditText_name);
		EditText_text = (EditText) findViewById(R.id.EditText_text);
		EditText_effect = (EditText) findViewById(R.id.EditText_effect);
		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TYPES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// The extras must be present, because getString is called on them directly.
		Bundle bundle = getIntent().getExtras();
		sty = bundle.getString("sty");
		if ("update".equals(sty)) {
			// 列表刚取到的档案，按位置填入表单
			daid = bundle.getString("daid");
			// "Data" must be a valid index into the list the service holds at this moment.
			Map<String, Object> item = archives_mservice.getList_jobj_item().get(bundle.getInt("Data"));
			EditText_name.setText((String) item.get(ArchivesMenuService.JSONObj_item_name));
			// Type "1" selects item 0, and any other type selects item 1, which mirrors the
			// mapping used in the save click.
			spinner.setSelection("1".equals(item.get(ArchivesMenuService.JSONObj_item_type)) ? 0 : 1);
			EditText_text.setText((String) item.get(ArchivesMenuService.JSONObj_item_text));
			EditText_effect.setText((String) item.get(ArchivesMenuService.JSONObj_item_effect));
		}

		// Clicks cannot arrive before onCreate returns, so the handler exists before mthread can
		// post to it.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					// 保存成功，返回列表（列表在 onRestart 时重新加载）
					progressDialog.dismiss();
					finish();
					break;
				// msg.obj carries the service's message text.
				case 3:
					progressDialog.dismiss();
					AlertDialog.Builder b = new AlertDialog.Builder(ArchivesAddActivity.this);
					b.setTitle(R.string.errorTitle);
					b.setMessage((String) msg.obj);
					b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					b.show();
					break;
				// The progress dialog was never shown on this path, so this case does not dismiss
				// it.
				case 4:
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.errorTitle);
					builder.setMessage(R.string.errorMessageNetwork);
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
					break;
				// Sent when the service returned no code.
				case 9:
					progressDialog.dismiss();
					Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	class Button_saveListener implements View.OnClickListener {
		public void onClick(View v) {
			name = EditText_name.getText().toString();
			text = EditText_text.getText().toString();
			effect = EditText_effect.getText().toString();
			type = spinner.getSelectedItemPosition() == 0 ? "1" : "2";
			// Name and text are required; effect may be empty.
			if ("".equals(name) || "".equals(text)) {
				Common.make_toast(getResources().getString(R.string.errorNoNull), context);
			} else if (BgJalriRex_Activity.isNetworkAvailable()) {
				// Not cancelable, so the user stays on the screen until case 2, 3 or 9 dismisses
				// it.
				progressDialog = ProgressDialog.show(ArchivesAddActivity.this, "加载中...", "请稍等...", true, false);
				new Thread(mthread).start();
			} else {
				Message msg = Message.obtain(mProgressHandler, 4);
				msg.sendToTarget();
			}
		}
	}

	private final Runnable mthread = new Runnable() {
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("urid", user_mservice.getValue("id"));
			params.put("token", user_mservice.getValue("token"));
			params.put("type", type);
			params.put("name", name);
			params.put("text", text);
			params.put("effect", effect);
			int success;
			// The URL must be set before the retrieve call, and getCode and getMessage then read
			// that call's result from the same shared service.
			if ("update".equals(sty)) {
				params.put("daid", daid);
				archives_mservice.setRetrieveUrl(SppaConstant.JALRIREX_URL_UPDATEARCHIVESFROMPOST);
				archives_mservice.retrieveUpdateArchivesParams(params);
				// The code that counts as success differs between update and add.
				success = ErrorCode.UPDATEDATA_SUCCESS;
			} else {
				archives_mservice.setRetrieveUrl(SppaConstant.JALRIREX_URL_ADDARCHIVESFROMPOST);
				archives_mservice.retrieveAddArchivesParams(params);
				success = ErrorCode.ADDDATA_SUCCESS;
			}
			String meta_code = archives_mservice.getCode();
			if (meta_code == null) {
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			} else if (success == Integer.parseInt(meta_code)) {
				Message msg = Message.obtain(mProgressHandler, 2);
				msg.sendToTarget();
			} else {
				Message msg = Message.obtain(mProgressHandler, 3, archives_mservice.getMessage());
				msg.sendToTarget();
			}
		}
	};

	class gobackListener implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Paired with onPause so MobclickAgent sees each showing and hiding of the screen.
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
