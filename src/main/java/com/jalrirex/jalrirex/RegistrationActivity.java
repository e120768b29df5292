package com.jalrirex.jalrirex;

import android.app.Activity;

public class RegistrationActivity extends Activity {
}
