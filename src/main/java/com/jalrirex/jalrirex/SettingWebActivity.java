package com.jalrirex.jalrirex;

import android.app.Activity;

public class SettingWebActivity extends Activity {
}
