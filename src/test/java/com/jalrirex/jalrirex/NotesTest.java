/*
 * Tests the notifications, health-tips and feedback screens against the stub server, each reached
 * from a home screen with a signed-in user. Lists are read only once filled() sees an adapter,
 * because the screens set it after loading. Feedback goes through the home menu and send(), which
 * waits until the chosen spinner index is in the activity's type field before saving. Sent
 * feedback is read back from NotesRoutes' recorded list; the failure cases use closed() and a null
 * active network, and check that the form stays open and no progress dialog is left showing.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.NotesRoutes;
import stubserver.Users;

public class NotesTest extends AppTest {

	/**
	 * Reads text under any view, so adapter rows and a screen's decor view share one helper.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list's rows once its task has filled it. */
	private static ListView filled(ListActivity screen) {
		ListView list = screen.getListView();
		// The adapter stays null until loading finishes; reading its count before that would
		// throw.
		await(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void notificationsListShowsTheServersEntries() {
		signIn("13960000001");
		NotificationsListActivity notes = next(personalCenterRow(0), NotificationsListActivity.class);
		ListView list = filled(notes);
		// The stub server returns three notifications; position 2 is the last one.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("健康小助手", text(row, R.id.TextView_name));
		assertEquals("2013-01-12 14:20:00", text(row, R.id.TextView_times));
		assertEquals("您关注的病友更新了治疗档案。", text(row, R.id.TextView_text));
	}

	@Test
	public void healthTipsListShowsTitlesAndATipOpensInFull() {
		signIn("13960000002");
		HealthTipsActivity tips = next(personalCenterRow(3), HealthTipsActivity.class);
		ListView list = filled(tips);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("每天走路多少步最合适", text(row, R.id.TextView_title));
		assertEquals("2013-01-07", text(row, R.id.TextView_date));
		// Clicking position 1 opens that tip in full, and its title and date must match the row's.
		list.performItemClick(row, 1, 0);
		HealthTipsDetailActivity tip = next(tips, HealthTipsDetailActivity.class);
		View page = tip.getWindow().getDecorView();
		assertEquals("每天走路多少步最合适", text(page, R.id.TextView_title));
		assertEquals("运动与健康", text(page, R.id.TextView_source));
		assertEquals("2013-01-07", text(page, R.id.TextView_date));
		assertTrue(text(page, R.id.TextView_text).startsWith("成年人每天步行"));
		// The image is set after the text, so its drawable is awaited instead of read at once.
		assertNotNull(await(() -> ((ImageView) tip.findViewById(R.id.imageview)).getDrawable()));
	}

	private static IndexActivity home() {
		// Commits the city synchronously before launch(), as every path below starts from this
		// home screen.
		app().getSharedPreferences("preferen_city", 0).edit().putString("weather_city", "上海市").commit();
		return launch();
	}

	/** Home, petal 01 (logged in), then a row of the personal center once its rows are loaded. */
	private static PersonalCenterActivity personalCenterRow(int position) {
		IndexActivity home = home();
		home.findViewById(R.id.LinearLayout_Petal_01).performClick();
		PersonalCenterActivity pc = next(home, PersonalCenterActivity.class);
		ListView rows = (ListView) pc.findViewById(R.id.listView);
		await(() -> rows.getAdapter() != null);
		// The position picks the row: 0 opens notifications and 3 opens health tips in the tests
		// above.
		rows.performItemClick(null, position, position);
		return pc;
	}

	private static FeedBackActivity feedbackFromHomeMenu() {
		IndexActivity home = home();
		// The home screen's menu item Menu.FIRST + 1 starts the feedback form.
		shadowOf(home).clickMenuItem(Menu.FIRST + 1);
		return next(home, FeedBackActivity.class);
	}

	@Test
	public void feedbackWithTextAndCategoryReachesTheServerAndCloses() {
		Users.User user = signIn("13960000003");
		FeedBackActivity fb = feedbackFromHomeMenu();
		send(fb, "希望增加用药提醒", 2);
		assertTrue(await(fb::isFinishing));
		// The last entry recorded must hold the user id, "Android", the category index as text and
		// the message; assertEquals compares them with Feedback's equals.
		NotesRoutes.Feedback sent = NotesRoutes.feedback().get(NotesRoutes.feedback().size() - 1);
		assertEquals(new NotesRoutes.Feedback(user.id, "Android", "2", "希望增加用药提醒"), sent);
	}

	/** Fills in the feedback form with a text and a category, and saves it. */
	private static void send(FeedBackActivity fb, String text, int category) {
		((EditText) fb.findViewById(R.id.EditText_text)).setText(text);
		((Spinner) fb.findViewById(R.id.spinner)).setSelection(category);
		// Waits until the activity's type field holds the chosen index, so that the save sends
		// this category.
		await(() -> fb.type == category);
		fb.findViewById(R.id.Button_save).performClick();
	}

	private static boolean progressShowing() {
		// Only a progress dialog still on screen counts; one that was shown and then dismissed
		// does not.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void feedbackThatCannotBeSentSaysSoAndLeavesTheFormUsable() throws Exception {
		signIn("13960000005");
		FeedBackActivity first = feedbackFromHomeMenu();
		// A first successful send lets the later checks show that a failure is not taken for that
		// earlier success.
		send(first, "第一次反馈", 1);
		assertTrue(await(first::isFinishing));
		FeedBackActivity fb = feedbackFromHomeMenu();
		closed(() -> {
			send(fb, "服务器不通", 1);
			awaitToast(R.string.errorNetworkFailed);
		}, "https");
		assertFalse(fb.isFinishing()); // not taken for the earlier success
		assertFalse(progressShowing());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the form must show the offline message in a dialog, not the
		// network-failure toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(fb, "没有网络", 1);
		String offline = app().getString(R.string.errorMessageNetwork);
		// The poll returns null, and so keeps waiting, until the latest dialog's message equals
		// the offline text.
		assertEquals(offline, await(() -> offline.equals(String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())) ? offline : null));
		assertFalse(progressShowing());
	}

	@Test
	public void emptyTextOrNoCategoryShowTheirErrorsAndSendNothing() {
		signIn("13960000004");
		FeedBackActivity fb = feedbackFromHomeMenu();
		// The count taken before the clicks proves at the end that nothing was recorded.
		int before = NotesRoutes.feedback().size();
		// Empty text gives errorNoNull; text with no category chosen gives errorNoType, and
		// neither opens a dialog.
		fb.findViewById(R.id.Button_save).performClick();
		assertEquals(app().getString(R.string.errorNoNull), ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.EditText_text)).setText("没有选类型");
		fb.findViewById(R.id.Button_save).performClick();
		assertEquals(app().getString(R.string.errorNoType), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(before, NotesRoutes.feedback().size());
		assertTrue(!fb.isFinishing());
	}
}
