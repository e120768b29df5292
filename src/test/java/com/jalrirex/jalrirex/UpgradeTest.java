/*
 * Checks the upgrade offer. The splash fetches a version record into the ClientDownMenuService
 * singleton, and home or settings offers a dialog when that record names a newer version than the
 * app's 1.1.1. Choosing continue downloads the file through a ProgressDialog and then starts an
 * installer intent. homeOffering sets StartRoutes' version, clears the record's success flag and
 * waits for the splash to set it again, so home sees a fresh record. Because the singleton and
 * StartRoutes carry over between tests, the @After method resets both.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalrirex.service.ClientDownMenuService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StartRoutes;

public class UpgradeTest extends AppTest {

	/**
	 * This is the same instance the app uses, so values set here stay in place between tests
	 * unless reset.
	 */
	private static final ClientDownMenuService record = ClientDownMenuService.getInstance();

	/** The home screen, started once the splash has fetched the record offering this version. */
	private static IndexActivity homeOffering(String version) {
		StartRoutes.setUpgradeVersion(version);
		app().getSharedPreferences("preferen_city", 0).edit().putString("weather_city", "上海市").commit();
		// Clearing the flag first makes the await below wait for this splash's fetch, not an
		// earlier test's.
		record.setSuccessed(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		await(record::isSuccessed);
		return next(splash, IndexActivity.class);
	}

	/** Answers the question with "continue": the download starts. */
	private static ProgressDialog continueDownload() {
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
		// Running the main looper's pending tasks shows the progress dialog before it is read as
		// the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@After
	public void offerTheDataVersionAgain() {
		// Restores StartRoutes' default and the record's version, both of which homeOffering and
		// the download tests change.
		StartRoutes.setUpgradeVersion(null);
		record.setUpgradeVersion("1.1.1");
	}

	@Test
	public void aNewerVersionIsOfferedAndLaterClosesTheQuestion() {
		IndexActivity home = homeOffering("1.2.0");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("修复已知问题，提升稳定性。", ((TextView) ask.findViewById(R.id.clienttips)).getText().toString());
		// isUpgrading is set while the question is open and cleared by cancel.
		assertTrue(home.isUpgrading);
		ask.findViewById(R.id.buttonCancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(home.isUpgrading);
		// Cancel only hides the question; no other dialog follows it.
		assertEquals(ask, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theCurrentVersionIsNotOffered() {
		homeOffering("1.1.1");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aStartThatCannotReachTheServerOffersNoEarlierRecord() throws Exception {
		// The first call fetches a record offering 1.3.0. The next start runs with http and https
		// closed, and home must not offer that earlier record.
		homeOffering("1.3.0");
		closed(() -> {
			IndexActivity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), IndexActivity.class);
			assertFalse(home.isUpgrading);
		}, "http", "https");
	}

	@Test
	public void settingsCheckSaysItIsTheLatestOrOffersTheNewerVersion() {
		signIn("13941000001");
		// With 1.1.1 offered, the check in settings only shows a toast.
		SettingActivity set = PersonalTest.settings(PersonalTest.me(PersonalTest.personalCenter(homeOffering("1.1.1"))));
		set.findViewById(R.id.LinearLayout_checknewversion).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isUpgrading);

		set = PersonalTest.settings(PersonalTest.me(PersonalTest.personalCenter(homeOffering("1.3.0"))));
		// With 1.3.0, home already offers it on opening. That question is cancelled first so that
		// the next latest dialog is the one from settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick(); // the offer on opening
		set.findViewById(R.id.LinearLayout_checknewversion).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(set.isUpgrading);
		continueDownload();
		// Continuing from settings finishes the settings screen.
		assertTrue(await(set::isFinishing));
	}

	@Test
	public void continueDownloadsToTheEndAndHandsTheFileToTheInstaller() {
		IndexActivity home = homeOffering("1.2.0");
		ProgressDialog progress = continueDownload();
		assertTrue(await(home::isFinishing));
		// A finished download shows 100 on the progress dialog, hides it, finishes home and starts
		// ACTION_VIEW on the saved APK with the package-archive type.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///sdcard/update/jalrirex_update.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aKeyOnTheProgressThenConfirmCancelsTheDownload() throws InterruptedException {
		IndexActivity home = homeOffering("1.2.0");
		synchronized (StartRoutes.class) { // the server's download waits until the cancel is in
			ProgressDialog progress = continueDownload();
			// A key on the progress dialog asks whether to cancel, and the positive button
			// confirms.
			progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
			AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
			sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(progress.isShowing());
		}
		// Once the lock is released the download may proceed, so the pause and idle give it time.
		// Home must then neither finish nor start the installer.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aFailingDownloadShowsTheError() {
		IndexActivity home = homeOffering("1.2.0");
		// Set after the record is fetched, so the download uses this URL. The server answers 404,
		// which appears in a toast.
		record.setDownClientUrl("http://mobile.sample-clinic.example/download/missing.apk");
		ProgressDialog progress = continueDownload();
		assertEquals("下载失败: HTTP 404", await(ShadowToast::getTextOfLatestToast));
		assertFalse(progress.isShowing());
		assertFalse(home.isFinishing());
	}
}
