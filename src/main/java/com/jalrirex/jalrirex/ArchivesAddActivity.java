package com.jalrirex.jalrirex;

import android.app.Activity;

public class ArchivesAddActivity extends Activity {
}
