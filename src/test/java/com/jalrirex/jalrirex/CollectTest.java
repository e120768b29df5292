/*
 * Covers adding a disease, hospital or pharmacy to a user's collection from their detail screens,
 * and reading the collection back. Helpers walk from the home screen's petals to a detail screen,
 * tap 收藏 and return the message of the dialog that answers. home() first saves 上海市黄浦区 as the city,
 * so that the nearby list holds the four places the helpers index into. The listing test stores
 * items on the server through the same HTTP client the screens use, then checks the collection's
 * tabs, popup, item taps and back key.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrirex.common.BaseAuthenicationHttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Users;

/** Issue 10: adding a disease, hospital or pharmacy to the collection, and listing the collection. */
public class CollectTest extends AppTest {

	/** The details of the first disease of the gallery's common tab (感冒). */
	private static DiseaseDetailActivity cold(IndexActivity home) {
		home.findViewById(R.id.LinearLayout_Petal_03).performClick();
		GalleryDiseaseActivity gallery = next(home, GalleryDiseaseActivity.class);
		gallery.findViewById(R.id.Button01).performClick();
		// The wait is on the first row reading 感冒, not just on an adapter, so the click cannot
		// land on the list that was shown before the tab's load answered.
		await(() -> gallery.getListAdapter() != null && "感冒".equals(((TextView) gallery.getListAdapter()
				.getView(0, null, gallery.getListView()).findViewById(R.id.TextView_item)).getText().toString()));
		gallery.getListView().performItemClick(null, 0, 0);
		return next(gallery, DiseaseDetailActivity.class);
	}

	/** The details of a place listed by petal 05 in 上海市黄浦区 (0 上海外滩中心医院, 3 南京路大药房), loaded. */
	private static NearHospitalDetailActivity shanghai(IndexActivity home, int position) {
		home.findViewById(R.id.LinearLayout_Petal_05).performClick();
		NearHospitalActivity near = next(home, NearHospitalActivity.class);
		// Four rows is the full 黄浦区 list, so the position clicked refers to loaded data.
		await(() -> near.getListAdapter() != null && near.getListAdapter().getCount() == 4);
		near.getListView().performItemClick(null, position, position);
		NearHospitalDetailActivity detail = next(near, NearHospitalDetailActivity.class);
		// The map button becoming visible is taken as the sign that the place's details have
		// loaded.
		await(() -> detail.findViewById(R.id.Button_map).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static IndexActivity home() {
		// Seeding the saved cities before launch fixes the nearby list to 上海市黄浦区's places, which
		// shanghai() counts on.
		app().getSharedPreferences("preferen_city", 0).edit().putString("weather_city", "上海市")
				.putString("nearhospital_city", "上海市黄浦区").commit();
		return launch();
	}

	/** Taps 收藏 and answers the message it then shows. */
	private static String collect(Activity detail) {
		detail.findViewById(R.id.Button_collect).performClick();
		// While the request runs, the latest dialog can be a ProgressDialog. Only a showing
		// AlertDialog that is not a progress dialog counts as the answer.
		AlertDialog d = await(() -> {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			return a != null && !(a instanceof ProgressDialog) && a.isShowing() ? a : null;
		});
		String message = String.valueOf(shadowOf(d).getMessage());
		// The positive button dismisses the message. The next collect therefore waits for a newly
		// shown dialog instead of returning this one again.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return message;
	}

	@Test
	public void collectingADiseaseOrHospitalSaysSoAgainGivesTheServersMessageAndOfflineTheNetworkError() {
		signIn("13912000001");
		IndexActivity home = home();
		DiseaseDetailActivity disease = cold(home);
		assertEquals(app().getString(R.string.collectSuccess), collect(disease));
		// Collecting the same item a second time shows the server's own duplicate message, passed
		// through unchanged.
		assertEquals("该数据已存在！", collect(disease));
		NearHospitalDetailActivity hospital = shanghai(home, 0);
		assertEquals(app().getString(R.string.collectSuccess), collect(hospital));
		assertEquals("该数据已存在！", collect(hospital));
		// With no active network both detail screens must answer with errorMessageNetwork.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(app().getString(R.string.errorMessageNetwork), collect(disease));
		assertEquals(app().getString(R.string.errorMessageNetwork), collect(hospital));
	}

	@Test
	public void loggedOutTheCollectButtonsOpenTheLoginScreen() {
		IndexActivity home = home();
		// Without signIn no id or token is stored, and each 收藏 button must start
		// LoginRegistrationActivity.
		for (Activity detail : new Activity[] { cold(home), shanghai(home, 0) }) {
			detail.findViewById(R.id.Button_collect).performClick();
			assertEquals(LoginRegistrationActivity.class.getName(),
					shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Adds an item as the app's screens do. */
	private static void add(Users.User user, String type, String id) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("userId", user.id);
		params.put("token", user.token);
		params.put("type", type);
		params.put("id", id);
		BaseAuthenicationHttpClient.doRequest(app(),
				"https://mobile.clinicdata.example/WcfRestDataSrv/MHDoctorSrv/AddCollection", params);
	}

	/** The list's rows as name/text. */
	private static List<String> rows(ListActivity screen) {
		ListAdapter a = screen.getListAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, screen.getListView());
			// Each row becomes "name/text", so one string compares both cells.
			out.add(((TextView) row.findViewById(R.id.TextView_name)).getText() + "/"
					+ ((TextView) row.findViewById(R.id.TextView_text)).getText());
		}
		return out;
	}

	private static void assertRows(CollectActivity screen, String type, String... expected) {
		List<String> want = Arrays.asList(expected);
		// Both the rows and the type heading must match, because the list and the heading can
		// change at different moments. If the 10 s wait runs out, the assertions that follow
		// report the mismatch.
		await(() -> rows(screen).equals(want) && type.equals(((TextView) screen.findViewById(R.id.TextView_type)).getText().toString()));
		assertEquals(want, rows(screen));
		assertEquals(type, ((TextView) screen.findViewById(R.id.TextView_type)).getText().toString());
	}

	@Test
	public void theCollectionListsItsKindsApartByTabsAndPopupAndAnItemOpensItsDetails() throws Exception {
		Users.User user = signIn("13912000002");
		// In this test type 1 items show under 疾病列表, type 0 under 医院列表 and type 3 under 药店列表. The
		// two diseases are added as 1004 and then 1001.
		add(user, "1", "1004");
		add(user, "0", "201");
		add(user, "3", "204");
		add(user, "1", "1001");
		IndexActivity home = launch();
		home.findViewById(R.id.LinearLayout_Petal_01).performClick();
		PersonalCenterActivity pc = next(home, PersonalCenterActivity.class);
		ListView pcList = (ListView) pc.findViewById(R.id.listView);
		await(() -> pcList.getAdapter() != null);
		// Row 2 of the personal centre's list opens the collection.
		pcList.performItemClick(null, 2, 2);
		CollectActivity c = next(pc, CollectActivity.class);
		String gastritis = "胃炎/胃黏膜的炎症，常有上腹痛、恶心和食欲不振";
		String cold = "感冒/病毒引起的上呼吸道感染，常见鼻塞、流涕、咳嗽和发热";
		await(() -> rows(c).size() == 2);
		// The collection opens on diseases in the order they were added: 1004 (胃炎), then 1001
		// (感冒), as the JBID check below confirms.
		assertEquals(Arrays.asList(gastritis, cold), rows(c));
		c.findViewById(R.id.button2).performClick();
		assertRows(c, "医院列表", "上海外滩中心医院/上海市黄浦区九江路150号");
		c.findViewById(R.id.button3).performClick();
		assertRows(c, "药店列表", "南京路大药房/上海市黄浦区南京东路600号");
		c.findViewById(R.id.button1).performClick();
		assertRows(c, "疾病列表", gastritis, cold);

		// The popup offers the same kinds as the tabs. linearlayout04 must be hidden, and tapping
		// linearlayout_all must close the popup.
		c.findViewById(R.id.Button_ME).performClick();
		PopupWindow popup = shadowOf(c.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.linearlayout04).getVisibility());
		popup.getContentView().findViewById(R.id.linearlayout02).performClick();
		assertRows(c, "医院列表", "上海外滩中心医院/上海市黄浦区九江路150号");
		popup.getContentView().findViewById(R.id.linearlayout03).performClick();
		assertRows(c, "药店列表", "南京路大药房/上海市黄浦区南京东路600号");
		popup.getContentView().findViewById(R.id.linearlayout_all).performClick();
		assertFalse(popup.isShowing());

		// The pharmacy tab chosen in the popup is still active, so row 0 is the pharmacy, and its
		// details are titled 药店详情.
		c.getListView().performItemClick(null, 0, 0);
		NearHospitalDetailActivity shop = next(c, NearHospitalDetailActivity.class);
		await(() -> "南京路大药房".equals(((TextView) shop.findViewById(R.id.TextView_nearName)).getText().toString()));
		assertEquals("药店详情", ((TextView) shop.findViewById(R.id.TextView_top_title)).getText().toString());
		c.findViewById(R.id.button1).performClick();
		assertRows(c, "疾病列表", gastritis, cold);
		c.getListView().performItemClick(null, 1, 1);
		DiseaseDetailActivity disease = next(c, DiseaseDetailActivity.class);
		// The disease screen receives the row's id and name in its public fields JBID and JB_name.
		assertEquals("1001", disease.JBID);
		assertEquals("感冒", disease.JB_name);

		// A full back press, key down and then key up, must finish the collection screen.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(c.isFinishing());
	}
}
