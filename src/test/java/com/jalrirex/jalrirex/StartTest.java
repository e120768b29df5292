/*
 * Tests the start path. The splash hands over to home, which picks a city for its weather from one
 * of three sources: the saved preference, a GPS fix geocoded while on wifi, or, on first run, a
 * network address looked up through StartRoutes. The chosen city is saved in the "preferen_city"
 * preferences. GeocoderAt replaces Geocoder.getFromLocation so a simulated fix resolves to a set
 * address. The last test checks that both the exit menu item and the back key ask before closing
 * home.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalrirex.bean.LocationInfo;
import com.jalrirex.common.VeDate;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import android.location.Geocoder;

import stubserver.StartRoutes;

public class StartTest extends AppTest {


	@Test
	public void splashHandsOverToHomeShowingTheSavedCitysWeather() {
		// A saved weather_city means home goes straight to that city's weather.
		app().getSharedPreferences("preferen_city", 0).edit().putString("weather_city", "北京市").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("版本号:1.1.1", ((TextView) splash.findViewById(R.id.TextView_ver)).getText().toString());
		IndexActivity home = next(splash, IndexActivity.class);
		assertTrue(splash.isFinishing());
		await(() -> text(home, R.id.TextView_Clothing_index).length() > 0);
		// The field shows the saved 北京市 without its trailing 市.
		assertEquals("北京", text(home, R.id.TextView_Clothing_index));
		assertEquals("-7℃~3℃", text(home, R.id.TextView_Temperature));
		assertEquals("晴", text(home, R.id.TextView_Allergy_index));
		// The date is computed with VeDate on the same day rather than fixed.
		assertEquals(VeDate.getStringDateChinaShort(), text(home, R.id.TextView_date));
	}

	/** Geocoder's answer for the location this test sets. */
	@Implements(Geocoder.class)
	public static class GeocoderAt {
		/**
		 * This is static so the test can set it before launch. Every call returns this one
		 * address, whatever the coordinates or maxResults.
		 */
		static Address address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = GeocoderAt.class)
	public void onWifiTheLocationsCityGivesTheWeather() {
		// Wifi on, plus an enabled GPS provider with a current fix, lets home take the location
		// route.
		wifi(true);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "广东省广州市天河区天河路385号");
		GeocoderAt.address = address;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.32);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		IndexActivity home = launch();
		// The geocoded address line reaches the LocationInfo singleton, and its city 广州 then
		// drives the weather.
		assertEquals("广东省广州市天河区天河路385号", LocationInfo.getInstance().getStrAddr());
		await(() -> text(home, R.id.TextView_Clothing_index).length() > 0);
		assertEquals("广州", text(home, R.id.TextView_Clothing_index));
	}

	@Test
	public void firstRunWithAReservedAddressSavesShanghaiAndOpensTheCityChooser() {
		// With no saved city and no located address set, the lookup answers a reserved address.
		// Home then saves Shanghai, starts PreNearHospital and finishes.
		IndexActivity home = launch();
		assertEquals(PreNearHospital.class.getName(),
				await(() -> shadowOf(home).getNextStartedActivity()).getComponent().getClassName());
		assertTrue(home.isFinishing());
		// The test waits for weather_city to appear before reading both keys.
		await(() -> app().getSharedPreferences("preferen_city", 0).contains("weather_city"));
		assertEquals("上海市", app().getSharedPreferences("preferen_city", 0).getString("weather_city", ""));
		assertEquals("上海市黄浦区", app().getSharedPreferences("preferen_city", 0).getString("nearhospital_city", ""));
	}

	@Test
	public void firstRunElsewhereSavesTheCityTheNetworksAddressIsInAndShowsItsWeather() {
		// Makes StartRoutes answer with this address, which leads to Guangzhou. It is reset in
		// finally so later tests get the default lookup again.
		StartRoutes.locatedAddress = "113.108.20.1";
		try {
			IndexActivity home = launch();
			await(() -> text(home, R.id.TextView_Clothing_index).length() > 0);
			assertEquals("广州", text(home, R.id.TextView_Clothing_index));
			assertEquals("广州市", app().getSharedPreferences("preferen_city", 0).getString("weather_city", ""));
			assertEquals("广东省广州市", app().getSharedPreferences("preferen_city", 0).getString("nearhospital_city", ""));
			// Unlike the reserved-address case, home stays open.
			assertTrue(!home.isFinishing());
		} finally {
			StartRoutes.locatedAddress = null;
		}
	}

	@Test
	public void exitMenuAndBackKeyAskBeforeClosing() {
		app().getSharedPreferences("preferen_city", 0).edit().putString("weather_city", "上海市").commit();
		IndexActivity home = launch();
		// Menu.FIRST + 2 is the exit item. It only shows a dialog, so home keeps running until the
		// positive button is clicked.
		shadowOf(home).clickMenuItem(android.view.Menu.FIRST + 2);
		assertTrue(!home.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(home::isFinishing));

		IndexActivity again = launch();
		// The back key, sent straight to onKeyDown, raises a dialog titled 关闭应用程序.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("关闭应用程序", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(!again.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(again::isFinishing));
	}
}
