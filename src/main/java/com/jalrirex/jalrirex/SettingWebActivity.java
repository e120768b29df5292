/*
 * Shows a web page inside the app. The launching intent's "name" extra becomes the top-bar title
 * and its "DataUrl" extra is loaded into an embedded WebView. The back button only finishes the
 * screen, and resume and pause are reported to MobclickAgent.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

/**
 * 网页界面(找回密码、服务条款、关于我们)
 *
 */
public class SettingWebActivity extends Activity {

	private TextView TextView_top_logo;
	private WebView mwebview;
	private Button goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingweb_act);

		// The launcher must supply both "name" and "DataUrl"; getExtras returns null for an intent
		// without extras, and the calls below would then fail.
		Bundle bundle = getIntent().getExtras();

		TextView_top_logo = (TextView) findViewById(R.id.TextView_top_logo);
		TextView_top_logo.setText(bundle.getString("name"));

		// 页面在本界面内打开
		mwebview = (WebView) findViewById(R.id.mwebview);
		mwebview.setWebViewClient(new WebViewClient());
		mwebview.loadUrl(bundle.getString("DataUrl"));

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
	}

	/**
	 * 返回按钮监听事件
	 */
	class gobackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below, so each visible period of the screen
		// is reported as one span.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
