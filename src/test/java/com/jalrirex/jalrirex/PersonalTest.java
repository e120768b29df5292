/*
 * Drives the personal center, the profile screen (me), profile editing, settings and logout
 * through the UI against the stubserver Users records, asserting what each screen shows and what
 * each save writes back. The helpers chain in the order the screens open: personalCenter from
 * home, me from a center, edit from me, save on the edit screen, and settings from me. Each helper
 * clicks a view, takes the next started activity and waits for its data before returning. Tests
 * change a signed-in Users.User record directly, so the next opening of me shows the changed
 * record. UpgradeTest reuses personalCenter, me and settings.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Users;

public class PersonalTest extends AppTest {


	/** Home, petal 01 (logged in), the personal center with its rows loaded. */
	static PersonalCenterActivity personalCenter(IndexActivity home) {
		// Clicking petal 01 while signed in starts the personal center;
		// logoutReturnsPetal01ToTheLoginScreen checks the signed-out case, where it starts the
		// login screen.
		home.findViewById(R.id.LinearLayout_Petal_01).performClick();
		PersonalCenterActivity pc = next(home, PersonalCenterActivity.class);
		// Waiting for the adapter lets callers read and click rows as soon as this returns.
		await(() -> ((ListView) pc.findViewById(R.id.listView)).getAdapter() != null);
		return pc;
	}

	/** The screen a personal center row starts. */
	private static Intent row(PersonalCenterActivity pc, int position) {
		ListView list = (ListView) pc.findViewById(R.id.listView);
		// The same position is passed as both position and id, and no row view is needed for the
		// click.
		list.performItemClick(null, position, position);
		// getNextStartedActivity also removes the intent from the shadow's queue, so consecutive
		// row() calls each see only their own start.
		return shadowOf(pc).getNextStartedActivity();
	}

	/** "Me" from the personal center, once the server's record is shown. */
	static MeActivity me(PersonalCenterActivity pc) {
		((ListView) pc.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		MeActivity me = next(pc, MeActivity.class);
		// The registration date comes from the server's record, so once it is non-empty the test
		// reads loaded values rather than the layout's defaults.
		await(() -> text(me, R.id.registeredDate).length() > 0);
		return me;
	}

	/** The showing dialog with this message. */
	private static AlertDialog dialog(String message) {
		return await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The shadow's message is a CharSequence, so it is compared through String.valueOf.
			// Returning null while nothing matches keeps await polling.
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
		});
	}

	@Test
	public void personalCenterListsItsFiveRowsAndEachOpensItsScreen() {
		signIn("13940000001");
		PersonalCenterActivity pc = personalCenter(launch());
		ListView list = (ListView) pc.findViewById(R.id.listView);
		String[] names = { "消息通知", "个人资料", "我的收藏", "健康贴士", "分享给好友" };
		// There are five rows. The first four start activities and are checked by class name; the
		// fifth starts a share chooser.
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++)
			assertEquals(names[i], ((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.TextView_itemText)).getText().toString());
		Class<?>[] screens = { NotificationsListActivity.class, MeActivity.class, CollectActivity.class,
				HealthTipsActivity.class };
		for (int i = 0; i < 4; i++)
			assertEquals(screens[i].getName(), row(pc, i).getComponent().getClassName());
		Intent share = row(pc, 4);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the real ACTION_SEND intent, which is read back from its EXTRA_INTENT
		// parcelable.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("乐安医生-移动健康小医生。\n呵护健康关注生命，生命之树长青!", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void meShowsTheServersRecord() {
		Users.User user = signIn("13940000002");
		user.userName = "王小明";
		// The record holds codes, not labels. For example, sex "1" shows as 男 and ageGroup "3" as
		// 26-35岁 on me.
		user.sex = "1";
		user.ageGroup = "3";
		user.address = "上海市黄浦区南京东路1号";
		user.email = "wxm@example.com";
		// The record is changed after signIn but before launch, so the first me() already shows
		// it.
		IndexActivity home = launch();
		MeActivity me = me(personalCenter(home));
		assertEquals("王小明", text(me, R.id.TextView_user_name));
		assertEquals("男", text(me, R.id.TextView_sex));
		assertEquals("26-35岁", text(me, R.id.TextView_ageGroup));
		assertEquals("电话:13940000002", text(me, R.id.phoneNumber));
		assertEquals("邮件:wxm@example.com", text(me, R.id.email));
		assertEquals("地址:上海市黄浦区南京东路1号", text(me, R.id.address));
		// registeredDate is not set here, so the expected text uses whatever the record already
		// holds.
		assertEquals("注册时间:" + user.registeredDate, text(me, R.id.registeredDate));

		user.ageGroup = ""; // none given: the rest is shown all the same
		// A second center-and-me pass from the same home refetches the record and shows the empty
		// ageGroup as 未填.
		me = me(personalCenter(home));
		assertEquals("未填", text(me, R.id.TextView_ageGroup));
		assertEquals("男", text(me, R.id.TextView_sex));
		assertEquals("邮件:wxm@example.com", text(me, R.id.email));
	}

	/**
	 * Opens the edit screen from me and fills its four text fields. The spinners are left to the
	 * caller, and nothing is sent until save().
	 */
	private static UpdateUserActivity edit(MeActivity me, String name, String phone, String email, String address) {
		me.findViewById(R.id.updateUser).performClick();
		UpdateUserActivity upd = next(me, UpdateUserActivity.class);
		((EditText) upd.findViewById(R.id.EditText_UserName)).setText(name);
		((EditText) upd.findViewById(R.id.EditText_phoneNumber)).setText(phone);
		((EditText) upd.findViewById(R.id.EditText_email)).setText(email);
		((EditText) upd.findViewById(R.id.EditText_address)).setText(address);
		return upd;
	}

	private static void save(UpdateUserActivity upd) {
		upd.findViewById(R.id.Button_upload).performClick();
		// A successful upload shows the R.string.uploadSuss dialog. Confirming it is what lets the
		// edit screen finish.
		dialog(app().getString(R.string.uploadSuss)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(upd::isFinishing));
	}

	@Test
	public void editedProfileIsSavedAndShownAgainOnMe() {
		Users.User user = signIn("13940000003");
		PersonalCenterActivity pc = personalCenter(launch());
		UpdateUserActivity upd = edit(me(pc), "李娜", "13940000033", "lina@example.com", "广东省广州市天河区天河路385号");
		((Spinner) upd.findViewById(R.id.spinner_age)).setSelection(5);
		((Spinner) upd.findViewById(R.id.spinner_sex)).setSelection(2);
		// Spinner selections reach the activity's age and mFemaleOrMale_int fields through its
		// listeners, so the test waits for them before saving. Index 5 later shows as 46-55岁 and
		// index 2 as 女.
		await(() -> upd.age == 5 && upd.mFemaleOrMale_int == 2);
		save(upd);
		// The record's city is derived from the saved address: 广东省广州市天河区天河路385号 gives 广州.
		assertEquals("广州", user.city);
		MeActivity me = me(pc);
		assertEquals("李娜", text(me, R.id.TextView_user_name));
		assertEquals("女", text(me, R.id.TextView_sex));
		assertEquals("46-55岁", text(me, R.id.TextView_ageGroup));
		assertEquals("电话:13940000033", text(me, R.id.phoneNumber));
		assertEquals("邮件:lina@example.com", text(me, R.id.email));
		assertEquals("地址:广东省广州市天河区天河路385号", text(me, R.id.address));
	}

	@Test
	public void aPickedPhotoIsUploadedAndShownOnMe() {
		Users.User user = signIn("13940000004");
		PersonalCenterActivity pc = personalCenter(launch());
		// The email is left empty; save() below still reaches the success dialog, so an empty
		// email is accepted.
		UpdateUserActivity upd = edit(me(pc), "赵六", "13940000004", "", "北京市朝阳区");
		upd.findViewById(R.id.ImageView_UserImage).performClick();
		// Item 0 of the photo-source dialog starts ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		Intent pick = shadowOf(upd).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a picked content URI makes the activity start the crop action on it.
		shadowOf(upd).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(upd).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The 120x120 bitmap returned in the crop result's "data" extra is what gets uploaded; its
		// width is checked on me below.
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		shadowOf(upd).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		save(upd);
		// After the upload, the record holds an http image URL, which me then loads.
		assertTrue(user.imageUrl.startsWith("http://"));
		MeActivity me = me(pc);
		assertEquals("赵六", text(me, R.id.TextView_user_name));
		ImageView avatar = (ImageView) me.findViewById(R.id.ImageView_user_img);
		// the 120x120 crop, not the 80x80 placeholder
		assertTrue(await(() -> avatar.getDrawable().getIntrinsicWidth() == 120));
	}

	@Test
	public void badNameOrEmailShowTheirErrorsAndSendNothing() {
		Users.User user = signIn("13940000005");
		UpdateUserActivity upd = edit(me(personalCenter(launch())), "", "13940000005", "", "");
		// Three invalid inputs are checked in order: an empty name, a name containing '!', then a
		// valid name with an incomplete email. Both name cases give the same message.
		String[][] cases = { { "", "" }, { "李!", "" }, { "李娜", "lina@" } };
		int[] errors = { R.string.erroruserNoNullOrFormat, R.string.erroruserNoNullOrFormat, R.string.errorEmail };
		for (int i = 0; i < cases.length; i++) {
			((EditText) upd.findViewById(R.id.EditText_UserName)).setText(cases[i][0]);
			((EditText) upd.findViewById(R.id.EditText_email)).setText(cases[i][1]);
			upd.findViewById(R.id.Button_upload).performClick();
			assertEquals(app().getString(errors[i]), ShadowToast.getTextOfLatestToast());
		}
		// No dialog at all means no upload was attempted, and the record's name stays empty.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", user.userName);
	}

	/** Settings, from me's settings button. */
	static SettingActivity settings(MeActivity me) {
		// UpgradeTest opens settings through this helper too.
		me.findViewById(R.id.Button_setting).performClick();
		return next(me, SettingActivity.class);
	}

	@Test
	public void logoutReturnsPetal01ToTheLoginScreen() {
		signIn("13940000006");
		IndexActivity home = launch();
		PersonalCenterActivity pc = personalCenter(home);
		MeActivity me = me(pc);
		SettingActivity set = settings(me);
		// The sign-out row asks first with R.string.warn_account. Confirming finishes settings, me
		// and the center together.
		set.findViewById(R.id.LinearLayout_outmeehealth).performClick();
		AlertDialog quit = dialog(app().getString(R.string.warn_account));
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> set.isFinishing() && me.isFinishing() && pc.isFinishing());
		assertTrue(set.isFinishing() && me.isFinishing() && pc.isFinishing());
		// Petal 01 now starts the login screen, which shows the signed-in state was cleared.
		home.findViewById(R.id.LinearLayout_Petal_01).performClick();
		assertEquals(LoginRegistrationActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearCacheAsksFirst() {
		signIn("13940000007");
		PersonalCenterActivity pc = personalCenter(launch());
		SettingActivity set = settings(me(pc));
		set.findViewById(R.id.LinearLayout_cache).performClick();
		// Confirming the cache dialog leaves settings open, unlike logout.
		dialog("是否清理缓存").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(!set.isFinishing());
	}
}
