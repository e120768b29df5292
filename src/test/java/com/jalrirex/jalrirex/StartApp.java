/*
 * Launches the splash screen as the launcher would and prints what it and the home screen show
 * instead of asserting. The output covers the version, the weather fields, the seven petal labels
 * and any screen home starts next. It follows the same splash-to-home handover that StartTest
 * asserts.
 */
package com.jalrirex.jalrirex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: the app launched as the launcher does, with the replacement server; prints what it shows. */
public class StartApp extends AppTest {


	@Test
	public void start() {
		// An ACTION_MAIN intent with CATEGORY_LAUNCHER, as the launcher sends it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		System.out.println("SplashActivity: " + text(splash, R.id.TextView_ver));
		IndexActivity home = next(splash, IndexActivity.class);
		// This field fills once the weather arrives; reading earlier would print empty fields.
		await(() -> text(home, R.id.TextView_Clothing_index).length() > 0);
		System.out.println("IndexActivity (home):");
		System.out.println("  weather: " + text(home, R.id.TextView_Clothing_index) + " "
				+ text(home, R.id.TextView_Temperature) + " " + text(home, R.id.TextView_Allergy_index) + " "
				+ text(home, R.id.TextView_date));
		int[] petals = { R.id.TextView_Petal_01, R.id.TextView_Petal_02, R.id.TextView_Petal_03, R.id.TextView_Petal_04,
				R.id.TextView_Petal_05, R.id.TextView_Petal_06, R.id.TextView_Petal_07 };
		StringBuilder labels = new StringBuilder("  petals:");
		for (int id : petals)
			labels.append(' ').append(text(home, id));
		System.out.println(labels);
		// On a first run with no saved city, home starts another screen and finishes itself, which
		// the printed note marks.
		Intent next = shadowOf(home).getNextStartedActivity();
		if (next != null)
			System.out.println("  then started " + next.getComponent().getShortClassName()
					+ (home.isFinishing() ? " (first run: no city saved, the IP lookup answered a reserved address)" : ""));
	}
}
