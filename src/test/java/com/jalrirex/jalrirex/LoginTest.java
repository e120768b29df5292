/*
 * Drives the login, registration and web-page screens as real activities under Robolectric,
 * starting each scenario from a home screen that already has a city stored. The helpers chain
 * together: home() seeds preferences and launches, loginScreen() clicks petal 01 and takes the
 * screen it started, and register() fills and submits the registration form. assertLoggedInAs()
 * checks the personal-center intent and compares the id and token in default preferences with the
 * stub server's record. Tests that reuse one home screen call logout() between logins, because
 * assertLoggedInAs() and the next petal-01 click both go through those same default preferences.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrirex.common.RegExpValidator;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Users;

/** Log in, register and the web pages (issue 3), from the home screen's petal 01. */
public class LoginTest extends AppTest {

	/** The home screen (a city already chosen) and the login screen its petal 01 opens. */
	private static LoginRegistrationActivity loginScreen(IndexActivity home) {
		// The click only records a started intent; next() is given the class the petal must have
		// started and returns that screen.
		home.findViewById(R.id.LinearLayout_Petal_01).performClick();
		return next(home, LoginRegistrationActivity.class);
	}

	private static IndexActivity home() {
		// Written with commit() rather than apply() so the city is stored synchronously before
		// launch() builds the home screen.
		app().getSharedPreferences("preferen_city", 0).edit().putString("weather_city", "上海市").commit();
		return launch();
	}

	/**
	 * The cast assumes the id names an EditText; any other view fails here with a
	 * ClassCastException.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}


	/**
	 * Submits the three values exactly as given, with no checks of its own, so tests pass
	 * mismatched or malformed input on purpose and then read the screen's response.
	 */
	private static RegistrationActivity register(LoginRegistrationActivity login, String phone, String pass, String again) {
		login.findViewById(R.id.Button_Registration).performClick();
		RegistrationActivity reg = next(login, RegistrationActivity.class);
		type(reg, R.id.EditText_Email, phone);
		type(reg, R.id.EditText_Password, pass);
		type(reg, R.id.EditText_Password_Confirmution, again);
		reg.findViewById(R.id.Button_Registration).performClick();
		return reg;
	}

	private static void assertLoggedInAs(Activity screen, String phone) {
		// The reply arrives asynchronously, so await() polls until the screen has started
		// something; it must be the personal center, with "Data" set to "identification".
		Intent center = await(() -> shadowOf(screen).getNextStartedActivity());
		assertEquals(PersonalCenterActivity.class.getName(), center.getComponent().getClassName());
		assertEquals("identification", center.getStringExtra("Data"));
		assertTrue(screen.isFinishing());
		// A login that stored nothing leaves "" in preferences, which fails these comparisons
		// against the server's user record.
		Users.User user = Users.byAccount(phone);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		assertEquals(user.id, prefs.getString("id", ""));
		assertEquals(user.token, prefs.getString("token", ""));
	}

	/** As SettingActivity's logout does. */
	private static void logout() {
		// Writes the same id and token that SettingActivity's logout writes, so the next petal-01
		// click is expected to reach the login screen again instead of the personal center.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("id", "administrator")
				.putString("token", "administrator").commit();
	}

	/** The message of the dialog shown once the progress dialog has gone. */
	private static String serverMessage() {
		// A ProgressDialog is also an AlertDialog, so while it is the latest one the lambda
		// returns null and await() keeps polling; the first other dialog holds the server's reply.
		AlertDialog shown = await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d instanceof ProgressDialog ? null : d;
		});
		return shadowOf(shown).getMessage().toString();
	}

	@Test
	public void registeringANumberLogsInAndOpensThePersonalCenter() {
		LoginRegistrationActivity login = loginScreen(home());
		RegistrationActivity reg = register(login, "13934000001", "pw1234", "pw1234");
		// A successful registration closes the login screen as well as opening the personal center
		// from the registration screen.
		assertTrue(login.isFinishing());
		assertLoggedInAs(reg, "13934000001");
		// The stored token is the MD5 of phone, a fixed middle part and password joined by colons.
		assertEquals(RegExpValidator.MD5("13934000001:contoso:pw1234"), Users.byAccount("13934000001").token);
	}

	@Test
	public void loggingInAgainWorksAndRememberMeRefillsTheFields() {
		// One home screen serves three logins: by registration, by typing the password with
		// remember-me ticked, and by clicking login with the fields left as the screen refills
		// them.
		IndexActivity home = home();
		RegistrationActivity reg = register(loginScreen(home), "13934000002", "pw5678", "pw5678");
		assertLoggedInAs(reg, "13934000002");
		logout();
		LoginRegistrationActivity login = loginScreen(home);
		// The phone field is refilled after registration alone, before remember-me was ever
		// ticked.
		assertEquals("13934000002", text(login, R.id.EditText_Email));
		type(login, R.id.EditText_Password, "pw5678");
		((CheckBox) login.findViewById(R.id.CheckBox_RememberMe)).setChecked(true);
		login.findViewById(R.id.Button_Login).performClick();
		assertLoggedInAs(login, "13934000002");

		logout();
		LoginRegistrationActivity again = loginScreen(home);
		// The third login sends no typed password, yet no value in the "user" preferences equals
		// the password, so the refilled login cannot rest on a stored plain password.
		assertTrue(((CheckBox) again.findViewById(R.id.CheckBox_RememberMe)).isChecked());
		assertEquals("13934000002", text(again, R.id.EditText_Email));
		assertFalse(app().getSharedPreferences("user", 0).getAll().containsValue("pw5678")); // the password is not kept
		again.findViewById(R.id.Button_Login).performClick();
		assertLoggedInAs(again, "13934000002");
	}

	@Test
	public void theLoginAndTheRequestsCarryingItsTokenGoOverTls() throws Exception {
		// Seeds the user with the token registration would have produced, so logging in with
		// "right" matches it.
		Users.register("13934000008", RegExpValidator.MD5("13934000008:contoso:right"));
		IndexActivity home = home();
		// closed() is given "http", and the whole flow of login plus the profile screen must still
		// pass inside it; the test name ties this to these requests going over TLS.
		closed(() -> {
			LoginRegistrationActivity login = loginScreen(home);
			type(login, R.id.EditText_Email, "13934000008");
			type(login, R.id.EditText_Password, "right");
			login.findViewById(R.id.Button_Login).performClick();
			assertLoggedInAs(login, "13934000008");
			MeActivity me = PersonalTest.me(PersonalTest.personalCenter(home));
			assertEquals("电话:13934000008", text(me, R.id.phoneNumber));
		}, "http");
	}

	@Test
	public void aLoginIsAnsweredOnTheScreenItWasSentFromWhileAnotherLoginScreenIsOpen() {
		Users.register("13934000007", RegExpValidator.MD5("13934000007:contoso:right"));
		IndexActivity home = home();
		LoginRegistrationActivity first = loginScreen(home);
		// A second login screen is created and resumed; the reply to the first screen's click must
		// still reach the first screen, which assertLoggedInAs() checks through its started intent
		// and its finishing.
		Robolectric.buildActivity(LoginRegistrationActivity.class, new Intent()).setup();
		type(first, R.id.EditText_Email, "13934000007");
		type(first, R.id.EditText_Password, "right");
		first.findViewById(R.id.Button_Login).performClick();
		assertLoggedInAs(first, "13934000007");
	}

	@Test
	public void theServersRefusalsShowItsMessage() {
		IndexActivity home = home();
		Users.register("13934000003", RegExpValidator.MD5("13934000003:contoso:right"));
		LoginRegistrationActivity login = loginScreen(home);
		type(login, R.id.EditText_Email, "13934000003");
		type(login, R.id.EditText_Password, "wrong");
		login.findViewById(R.id.Button_Login).performClick();
		assertEquals("用户名密码错误或该用户已被禁用！", serverMessage());
		// Clears the recorded dialogs so that serverMessage() waits for the registration reply
		// instead of returning the login refusal again.
		ShadowAlertDialog.reset();

		// Registering an already registered phone is refused with the server's text, and no screen
		// is started.
		RegistrationActivity reg = register(login, "13934000003", "other", "other");
		assertEquals("注册失败，Email已被注册！", serverMessage());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void withTheServerUnreachableTheLoginSaysTheNetworkFailedNotThePreviousReply() throws Exception {
		Users.register("13934000006", RegExpValidator.MD5("13934000006:contoso:right"));
		LoginRegistrationActivity login = loginScreen(home());
		type(login, R.id.EditText_Email, "13934000006");
		type(login, R.id.EditText_Password, "wrong");
		login.findViewById(R.id.Button_Login).performClick();
		assertEquals("用户名密码错误或该用户已被禁用！", serverMessage());
		closed(() -> {
			type(login, R.id.EditText_Password, "right");
			login.findViewById(R.id.Button_Login).performClick();
			awaitToast(R.string.errorNetworkFailed);
		}, "http", "https");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void inputErrorsShowTheirMessageAndSendNothing() {
		LoginRegistrationActivity login = loginScreen(home());
		// Reset here so that the final null check only sees dialogs opened by these submissions.
		ShadowDialog.reset();
		// The three cases run in parallel arrays: a valid phone with no password gives errorPass,
		// a ten-digit phone gives errorPhone, and an empty phone gives errorPhone.
		String[] phones = { "13934000004", "1393400000", "" };
		String[] passes = { "", "pw", "pw" };
		int[] errors = { R.string.errorPass, R.string.errorPhone, R.string.errorPhone };
		for (int i = 0; i < phones.length; i++) {
			type(login, R.id.EditText_Email, phones[i]);
			type(login, R.id.EditText_Password, passes[i]);
			login.findViewById(R.id.Button_Login).performClick();
			assertEquals(app().getString(errors[i]), ShadowToast.getTextOfLatestToast());
		}
		// Mismatched passwords are refused first; then an empty password is refused, and finally
		// matching passwords with a phone starting with 2 are refused as a bad phone.
		RegistrationActivity reg = register(login, "13934000004", "pw1", "pw2");
		assertEquals(app().getString(R.string.errorPassConfirmut), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.EditText_Password, "");
		reg.findViewById(R.id.Button_Registration).performClick();
		assertEquals(app().getString(R.string.errorPass), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.EditText_Password, "pw2");
		type(reg, R.id.EditText_Email, "23934000004");
		reg.findViewById(R.id.Button_Registration).performClick();
		assertEquals(app().getString(R.string.errorPhone), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // no progress dialog: nothing was sent
		// The stub server never received a registration for this phone.
		assertNull(Users.byAccount("13934000004"));
	}

	/** The web screen a click starts, with its title and the page it loads. */
	private static void assertPage(Activity from, int button, String title, String url) {
		from.findViewById(button).performClick();
		SettingWebActivity web = next(from, SettingWebActivity.class);
		assertEquals(title, text(web, R.id.TextView_top_logo));
		// The WebView shadow records the last URL passed to it, so the page is checked without any
		// network load.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.mwebview)).getLastLoadedUrl());
		// The back control must finish the web screen, leaving `from` on top for the next
		// assertPage call.
		web.findViewById(R.id.goback).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void eachWebPageOpensWithItsTitle() {
		IndexActivity home = home();
		assertPage(loginScreen(home), R.id.Button_Forgotpassword, "找回密码",
				"http://mobile.contoso.example/Contoso/ForgotPassword.aspx");

		signIn("13934000005"); // settings: petal 01, "me", its settings button
		home.findViewById(R.id.LinearLayout_Petal_01).performClick();
		PersonalCenterActivity pc = next(home, PersonalCenterActivity.class);
		ListView rows = (ListView) pc.findViewById(R.id.listView);
		await(() -> rows.getAdapter() != null);
		// Row position 1 of the personal center opens the profile screen.
		rows.performItemClick(null, 1, 1);
		MeActivity me = next(pc, MeActivity.class);
		// The registered-date field fills after the profile loads, and the settings button is
		// clicked only after that.
		await(() -> text(me, R.id.registeredDate).length() > 0);
		me.findViewById(R.id.Button_setting).performClick();
		SettingActivity set = next(me, SettingActivity.class);
		assertPage(set, R.id.LinearLayout_terms, "服务条款", "http://mobile.vendor.example/app/Legal.aspx");
		assertPage(set, R.id.LinearLayout_aboutour, "关于我们", "http://mobile.vendor.example/app/AboutMe.aspx");
	}
}
