package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jalrirex.common.RegExpValidator;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Users;

/** Starts the replacement server and drives the app from its launcher, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The text of a screen's TextView. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the value is there (not null, not false), for at most 10 s. */
	protected static <T> T await(Supplier<T> value) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if ((v != null && !Boolean.FALSE.equals(v)) || System.currentTimeMillis() > end)
				return v;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for the toast with this text (a string resource) to be shown. */
	protected static void awaitToast(int text) {
		String want = app().getString(text);
		assertEquals(want, await(() -> want.equals(ShadowToast.getTextOfLatestToast()) ? want : null));
	}

	/** Waits until the AsyncTasks started so far have run and shown their results (they run one after another). */
	protected static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				done.set(true);
			}
		}.execute();
		await(done::get);
	}

	/** The launcher's start: the splash, then after its 4 s the home screen it starts. */
	protected static IndexActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		IndexActivity home = next(splash, IndexActivity.class);
		settle(); // its first tasks (the IP lookup of a first run, the weather) have run
		return home;
	}

	/** Opens the screen that the given one started last, with the intent it used. */
	protected static <A extends Activity> A next(Activity from, Class<A> screen) {
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A user registered on the server and logged in on the device (signing up itself is tested in LoginTest). */
	protected static Users.User signIn(String phone) {
		Users.User user = Users.register(phone, RegExpValidator.MD5(phone + ":contoso:secret"));
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("id", user.id)
				.putString("token", user.token).commit();
		return user;
	}

	/** Runs the steps with the server out of reach over the given schemes' proxies ("http", "https"). */
	protected static void closed(Runnable steps, String... schemes) throws Exception {
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		for (String scheme : schemes)
			System.setProperty(scheme + ".proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", port);
		}
	}

	/** On Wi-Fi (the device's location is used) or on a mobile/wired network. */
	protected static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
	}
}
