/*
 * Tests nearby hospitals and pharmacies, choosing a city, place details, the map and the rankings
 * against the stub server. On Wi-Fi the list comes from a simulated GPS fix and a shadowed
 * geocoder. Off Wi-Fi it follows the cities saved in the preferen_city preferences, which
 * nearFromHome seeds as 上海市黄浦区. Rows are compared as chosen TextViews' texts joined by spaces,
 * with assertRows polling until they match. A detail screen counts as loaded once its map button
 * shows.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.jalrirex.bean.InitializeBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: nearby hospitals and pharmacies, choosing a city, a hospital's details and map, the rankings. */
public class HospitalTest extends AppTest {

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}


	/** The list's rows: each row's texts, joined by a space. */
	private static List<String> rows(ListActivity screen, int... ids) {
		ListAdapter a = screen.getListAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, screen.getListView());
			// Every text is added after a space and the result is trimmed. So a NEAR row reads,
			// for example, "广州天河仁爱医院 距离600米", and a single id gives the bare text.
			String s = "";
			for (int id : ids)
				s += " " + text(row, id);
			out.add(s.trim());
		}
		return out;
	}

	/** Waits for the list to show these rows. */
	private static void assertRows(ListActivity screen, int[] ids, String... expected) {
		List<String> want = Arrays.asList(expected);
		await(() -> screen.getListAdapter() != null && rows(screen, ids).equals(want));
		assertEquals(want, rows(screen, ids));
	}

	/**
	 * NEAR takes a place's name and distance; RANK takes a ranking row's text and its number cell.
	 */
	private static final int[] NEAR = { R.id.TextView_name, R.id.TextView_distances };
	private static final int[] RANK = { R.id.addexam_list_item_text, R.id.addexam_list_item_id };

	/** Off Wi-Fi, with the city the first run saved (上海市黄浦区): the home screen, its petal 05 clicked. */
	private static IndexActivity nearFromHome() {
		app().getSharedPreferences("preferen_city", 0).edit().putString("weather_city", "上海市")
				.putString("nearhospital_city", "上海市黄浦区").commit();
		IndexActivity home = launch();
		home.findViewById(R.id.LinearLayout_Petal_05).performClick();
		return home;
	}

	private static NearHospitalActivity shanghai() {
		NearHospitalActivity near = next(nearFromHome(), NearHospitalActivity.class);
		assertRows(near, NEAR, "上海外滩中心医院", "上海徐汇康复医院", "上海浦东儿童医院", "南京路大药房");
		return near;
	}

	private static NearHospitalDetailActivity open(ListActivity list, int position) {
		list.getListView().performItemClick(null, position, position);
		NearHospitalDetailActivity detail = next(list, NearHospitalDetailActivity.class);
		await(() -> detail.findViewById(R.id.Button_map).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static void tap(View view, int x, int y) {
		// A down and an up event with the same time and position make a tap; x and y are in the
		// view's own pixels.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	@Config(shadows = StartTest.GeocoderAt.class)
	public void onWifiTheListHoldsThePlacesWithinEachDistanceAndTabsFilterThem() {
		// On Wi-Fi the screen is expected to use the device's position. The geocoder shadow
		// returns the Guangzhou address and the GPS fix is simulated, so the list holds Guangzhou
		// places and the city button is hidden.
		wifi(true);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "广东省广州市天河区天河路385号");
		StartTest.GeocoderAt.address = address;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.32);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		IndexActivity home = launch();
		home.findViewById(R.id.LinearLayout_Petal_05).performClick();
		NearHospitalActivity near = next(home, NearHospitalActivity.class);
		assertEquals(View.GONE, near.findViewById(R.id.Button_city).getVisibility());

		String[] within = { "广州天河仁爱医院 距离600米", "天河康宁大药房 距离900米", "广州珠江儿童医院 距离1.6公里",
				"广州越秀中医医院 距离3.2公里", "越秀百姓大药房 距离3.5公里", "广州白云人民医院 距离6.5公里",
				"广州番禺第二医院 距离15.0公里" };
		// shown[i] is how many of the distance-sorted rows selection i keeps. Selection 0 (1 km)
		// keeps 2 rows, 600 m and 900 m; selection 4 (25 km) keeps all 7. Because the list is
		// sorted, each filter is a prefix of within.
		int[] shown = { 2, 3, 5, 6, 7 }; // within 1, 2, 4, 8 and 25 km
		assertRows(near, NEAR, Arrays.copyOf(within, shown[0]));
		for (int i = 1; i < shown.length; i++) {
			((Spinner) near.findViewById(R.id.spinner_Button01)).setSelection(i);
			assertRows(near, NEAR, Arrays.copyOf(within, shown[i]));
		}
		near.findViewById(R.id.Button02).performClick();
		// With the 25 km selection still active, Button02 keeps only the hospitals (rows 0, 2, 3,
		// 5 and 6) and Button03 only the pharmacies (rows 1 and 4).
		assertRows(near, NEAR, within[0], within[2], within[3], within[5], within[6]);
		near.findViewById(R.id.Button03).performClick();
		assertRows(near, NEAR, within[1], within[4]);
	}

	@Test
	public void offWifiTheChosenCitysPlacesAreListedAndChoosingAnotherCityChangesThem() {
		NearHospitalActivity near = shanghai();
		assertEquals("上海市黄浦区", text(near, R.id.Button_city));
		near.findViewById(R.id.Button_city).performClick();
		PreNearHospital pre = next(near, PreNearHospital.class);
		// Opening the city choice finishes the nearby screen; the choice screen starts a new one.
		assertTrue(near.isFinishing());

		// The province's index in InitializeBean.provice is used both as the province spinner's
		// position and as the expandable list's group.
		int guangdong = Arrays.asList(InitializeBean.provice).indexOf("广东省");
		Spinner city = (Spinner) pre.findViewById(R.id.city);
		((Spinner) pre.findViewById(R.id.province)).setSelection(guangdong);
		// Changing the province refills the city spinner, so the test waits until its first entry
		// is 广州市.
		assertEquals("广州市", await(() -> "广州市".equals(city.getAdapter().getItem(0)) ? "广州市" : null));
		ExpandableListView cities = (ExpandableListView) pre.findViewById(R.id.expandableListView);
		cities.expandGroup(guangdong);
		// Tapping Guangdong's child 0 saves 广州市 as weather_city and opens a list for 广东省广州市. That
		// list holds eight places, one more than the Wi-Fi test saw within 25 km.
		cities.performItemClick(null, cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(guangdong, 0)), 0);
		assertEquals("广州市", app().getSharedPreferences("preferen_city", 0).getString("weather_city", ""));

		NearHospitalActivity chosen = next(pre, NearHospitalActivity.class);
		assertEquals("广东省广州市", text(chosen, R.id.Button_city));
		assertRows(chosen, NEAR, "广州天河仁爱医院", "天河康宁大药房", "广州珠江儿童医院", "广州越秀中医医院", "越秀百姓大药房",
				"广州白云人民医院", "广州番禺第二医院", "广州从化山区医院");
	}

	@Test
	public void theSpinnersChoiceReachesTheNearbyListAndStaysWhenItResumes() {
		NearHospitalActivity near = shanghai();
		near.findViewById(R.id.Button_city).performClick();
		PreNearHospital pre = next(near, PreNearHospital.class);
		Spinner city = (Spinner) pre.findViewById(R.id.city);
		((Spinner) pre.findViewById(R.id.province)).setSelection(Arrays.asList(InitializeBean.provice).indexOf("浙江省"));
		await(() -> "杭州市".equals(city.getSelectedItem()));
		// Pressing ok passes the spinners' province and city to the new nearby screen. After a
		// pause and resume, the button must still read 浙江省杭州市.
		pre.findViewById(R.id.ok).performClick();
		ActivityController<NearHospitalActivity> chosen = Robolectric.buildActivity(NearHospitalActivity.class,
				shadowOf(pre).getNextStartedActivity()).setup();
		assertEquals("浙江省杭州市", text(chosen.get(), R.id.Button_city));
		assertRows(chosen.get(), NEAR, "杭州西湖中心医院");
		chosen.pause().resume();
		assertEquals("浙江省杭州市", text(chosen.get(), R.id.Button_city));
	}

	@Test
	public void aKeywordListsThePlacesWhoseNameOrAddressHoldsItAndANonMatchingOneNone() {
		IndexActivity home = nearFromHome();
		ActivityController<NearHospitalActivity> screen = Robolectric.buildActivity(NearHospitalActivity.class,
				await(() -> shadowOf(home).getNextStartedActivity())).setup();
		assertRows(screen.get(), NEAR, "上海外滩中心医院", "上海徐汇康复医院", "上海浦东儿童医院", "南京路大药房");
		// the search dialog's answer, to the screen it was opened from
		screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "儿童"));
		assertRows(screen.get(), NEAR, "广州珠江儿童医院", "上海浦东儿童医院");
		assertEquals("儿童", ShadowToast.getTextOfLatestToast());
		screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "九江路"));
		assertRows(screen.get(), NEAR, "上海外滩中心医院");
		screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "牙科诊所"));
		assertRows(screen.get(), NEAR);

		// started with a search, as after a rotation: the city's list does not replace the answer
		NearHospitalActivity again = Robolectric.buildActivity(NearHospitalActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "九江路")).setup().get();
		// settle() lets every queued task finish, so the city's own load has had its chance to
		// replace the search answer and must not have done so.
		settle();
		assertEquals(Arrays.asList("上海外滩中心医院"), rows(again, NEAR));
	}

	@Test
	public void aHospitalOpensWithItsPhoneAddressLevelIntroductionAndDoctors() {
		NearHospitalActivity near = shanghai();
		NearHospitalDetailActivity detail = open(near, 0);
		assertEquals("医院详情", text(detail, R.id.TextView_top_title));
		assertEquals("上海外滩中心医院", text(detail, R.id.TextView_nearName));
		// The phone number is shown with the 电话: prefix.
		assertEquals("电话:021-63550201", text(detail, R.id.TextView_phoneNumber));
		assertEquals("上海市黄浦区九江路150号", text(detail, R.id.TextView_address));
		assertEquals("三级甲等", text(detail, R.id.TextView_level));
		assertEquals("黄浦区的综合医院，心内科、消化科、普外科为重点学科。", text(detail, R.id.TextView_introduction));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.LinearLayout_xiangxi).getVisibility());
		GridView doctors = (GridView) detail.findViewById(R.id.gridview);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < doctors.getAdapter().getCount(); i++)
			names.add(text(doctors.getAdapter().getView(i, null, doctors), R.id.TextView_itemText));
		assertEquals(Arrays.asList("张伟", "王芳", "李娜", "刘洋"), names);

		// Row 3 is a pharmacy: its level, introduction and doctors sections are hidden.
		NearHospitalDetailActivity shop = open(near, 3);
		assertEquals("药店详情", text(shop, R.id.TextView_top_title));
		assertEquals("南京路大药房", text(shop, R.id.TextView_nearName));
		assertEquals(View.GONE, shop.findViewById(R.id.TextView_level).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.LinearLayout_xiangxi).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.LinearLayout_gridview).getVisibility());
	}

	@Test
	public void theMapShowsTheHospitalsMarkerWhoseTapOpensTheBubbleWithItsName() {
		NearHospitalDetailActivity detail = open(shanghai(), 0);
		detail.findViewById(R.id.Button_map).performClick();
		next(detail, BaiduMapActivity.class);
		MapView map = BaiduMapActivity.mMapView;
		// The first overlay holds exactly one marker, at the hospital's position in millionths of
		// a degree (31.2365, 121.484), each allowed to be off by 1.
		OverlayItem marker = ((OverItemT) map.getOverlays().get(0)).getItem(0);
		assertEquals(1, ((OverItemT) map.getOverlays().get(0)).size());
		assertEquals("上海外滩中心医院", marker.getTitle());
		assertEquals(31236500, marker.getPoint().getLatitudeE6(), 1);
		assertEquals(121484000, marker.getPoint().getLongitudeE6(), 1);
		assertEquals(View.GONE, BaiduMapActivity.mPopView.getVisibility());

		// The projection turns the marker into screen pixels. A tap 5 px above that point must
		// open the bubble with the name, and a tap 60 px below must hide it.
		Point at = map.getProjection().toPixels(marker.getPoint(), null);
		tap(map, at.x, at.y - 5);
		assertEquals(View.VISIBLE, BaiduMapActivity.mPopView.getVisibility());
		assertEquals("上海外滩中心医院", text(BaiduMapActivity.mPopView, R.id.map_bubbleTitle));
		tap(map, at.x, at.y + 60);
		assertEquals(View.GONE, BaiduMapActivity.mPopView.getVisibility());
	}

	@Test
	public void rankingsShowEachDepartmentsListUnderADisabledHeaderAndAHospitalOpensItsDetails() {
		app().getSharedPreferences("preferen_city", 0).edit().putString("weather_city", "上海市").commit();
		IndexActivity home = launch();
		home.findViewById(R.id.LinearLayout_Petal_02).performClick();
		RankingsActivity rankings = next(home, RankingsActivity.class);
		// Row 0 is the heading, built from the department name, and rows 1 to 5 are hospitals with
		// NO.n. The heading is disabled while the hospital rows are enabled, and only the NO.3
		// row's number is red.
		assertRows(rankings, RANK, "全国最佳医院排行(心血管内科)", "北京朝阳心脏病医院 NO.1", "北京东城中心医院 NO.2",
				"上海外滩中心医院 NO.3", "成都天府中心医院 NO.4", "武汉江汉中心医院 NO.5");
		ListAdapter list = rankings.getListAdapter();
		assertFalse(list.isEnabled(0));
		assertTrue(list.isEnabled(1));
		assertEquals(Color.RED, ((TextView) list.getView(3, null, rankings.getListView()).findViewById(R.id.addexam_list_item_id)).getCurrentTextColor());
		assertTrue(Color.RED != ((TextView) list.getView(4, null, rankings.getListView()).findViewById(R.id.addexam_list_item_id)).getCurrentTextColor());

		// The wait is on adapter item 0 equalling the bare department name, while the rendered
		// heading wraps it. Every department from index 1 on must show the heading plus five
		// hospitals, six rows in all.
		String[] branches = rankings.getResources().getStringArray(R.array.spinnerBranch);
		assertEquals(16, branches.length);
		Spinner spinner = (Spinner) rankings.findViewById(R.id.spinner_Button01);
		for (int i = 1; i < branches.length; i++) {
			spinner.setSelection(i);
			String branch = branches[i];
			await(() -> branch.equals(rankings.getListAdapter().getItem(0)));
			List<String> shown = rows(rankings, RANK);
			assertEquals("全国最佳医院排行(" + branch + ")", shown.get(0));
			assertEquals(6, shown.size());
		}

		// Button03 shows the overall ranking of ten hospitals. Row 1 opens that hospital's
		// details, just as the nearby list does.
		rankings.findViewById(R.id.Button03).performClick();
		assertRows(rankings, RANK, "全国最佳医院排行(综合)", "北京东城中心医院 NO.1", "上海外滩中心医院 NO.2", "广州天河仁爱医院 NO.3",
				"成都天府中心医院 NO.4", "武汉江汉中心医院 NO.5", "北京海淀人民医院 NO.6", "杭州西湖中心医院 NO.7",
				"西安雁塔中心医院 NO.8", "上海徐汇康复医院 NO.9", "广州越秀中医医院 NO.10");
		NearHospitalDetailActivity detail = open(rankings, 1);
		assertEquals("医院详情", text(detail, R.id.TextView_top_title));
		assertEquals("北京东城中心医院", text(detail, R.id.TextView_nearName));
	}
}
