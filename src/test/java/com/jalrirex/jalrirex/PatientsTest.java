/*
 * Tests the similar-patients screens against the stub's user, archive and patient stores. The
 * signed-in user and other patients are each seeded with one condition record, and the list is
 * then opened from petal 06. tab() switches tabs by clicking a button and waiting for an adapter
 * object different from the one before. List and comment screens are built through opened(), for
 * the reason its comment gives, while detail and form screens use next(). The last test binds the
 * grid adapter directly, with no screen at all.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalrirex.bean.PatientsGridInfo;
import com.jalrirex.common.PatientsGridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.ArchivesRoutes;
import stubserver.PatientsRoutes;
import stubserver.Users;

/** Issue 9: similar patients from the home screen's petal 06, following one, comments on their record (J21–J24). */
public class PatientsTest extends AppTest {

	/**
	 * Opens the screen `from` started last, as next() does, but not made visible: these list screens empty their
	 * adapter's list from a background thread when they reload, and a layout pass meanwhile would fail.
	 */
	private static <A extends Activity> A opened(Activity from, Class<A> screen) {
		// Polls for the intent `from` started, checks that it targets `screen`, then drives
		// create, start and resume but never visible().
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).create().start().resume().get();
	}

	/** The signed-in user, named, with one condition record. */
	private static Users.User me(String phone, String name, String disease) {
		// The name is set on the record signIn() returns, then one archive of category "2" is
		// added under that id, with text built from the name.
		Users.User u = signIn(phone);
		u.userName = name;
		ArchivesRoutes.add(u.id, "2", disease, name + "的病情", "");
		return u;
	}

	/** Another user, named, with one condition record (put into the server's store). */
	private static Users.User patient(String phone, String name, String disease) {
		// Registered directly in the stub with a plain token string, unlike the signed-in user.
		Users.User u = Users.register(phone, "token" + phone);
		u.userName = name;
		ArchivesRoutes.add(u.id, "2", disease, name + "的病情", "");
		return u;
	}

	private static PatientsActivity patients() {
		IndexActivity home = launch();
		home.findViewById(R.id.LinearLayout_Petal_06).performClick();
		PatientsActivity list = opened(home, PatientsActivity.class);
		// await() is handed the adapter getter, so it waits until the first load has set a
		// non-null adapter.
		await(list::getListAdapter);
		return list;
	}


	private static String row(ListActivity list, int position, int id) {
		// Builds a fresh row each call with no recycled view, so reads show the adapter's current
		// data.
		View v = list.getListAdapter().getView(position, null, list.getListView());
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListActivity list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			out.add(row(list, i, R.id.TextView_name));
		}
		return out;
	}

	private static List<String> tab(PatientsActivity list, int button) {
		// Compared by identity: the click must replace the adapter, and reading before that would
		// return the previous tab's rows.
		ListAdapter before = list.getListAdapter();
		list.findViewById(button).performClick();
		await(() -> list.getListAdapter() != before);
		return names(list);
	}

	/** The comments on the first patient's record: patients, the patient, then 评论. */
	private static CommentsActivity commentsOnFirstPatient() {
		PatientsActivity list = patients();
		list.getListView().performItemClick(null, 0, 0);
		PatientsDetailActivity detail = next(list, PatientsDetailActivity.class);
		detail.findViewById(R.id.Button_pinglun).performClick();
		CommentsActivity comments = opened(detail, CommentsActivity.class);
		await(comments::getListAdapter);
		return comments;
	}

	@Test
	public void eachTabListsThePatientsOfItsCategory() {
		// Seeds: 乙 shares the user's disease and is followed, while 丙 has a different disease and
		// has commented on the user's record.
		Users.User me = me("13990000011", "甲", "痛风");
		Users.User same = patient("13990000012", "乙", "痛风");
		Users.User other = patient("13990000013", "丙", "偏头痛");
		PatientsRoutes.follow(me.id, same.id);
		PatientsRoutes.addComment(ArchivesRoutes.of(me.id).get(0).daid, other.id, "多喝水");

		PatientsActivity list = patients();
		// The default tab lists 乙 alone, never the signed-in user.
		assertEquals(Arrays.asList("乙"), names(list)); // 相似
		// The assigned tab holds both other patients but not the user; containsAll is used because
		// the order is not fixed.
		List<String> assigned = tab(list, R.id.Button02); // 系统分配
		assertTrue(assigned.containsAll(Arrays.asList("乙", "丙")));
		assertFalse(assigned.contains("甲"));
		// The third tab returns the followed patient and the fourth the commenter; back on the
		// first tab, the row shows that patient's disease and record text.
		assertEquals(Arrays.asList("乙"), tab(list, R.id.Button03)); // 预约面议
		assertEquals(Arrays.asList("丙"), tab(list, R.id.Button04)); // 咨询返回
		assertEquals(Arrays.asList("乙"), tab(list, R.id.Button01));
		assertEquals("痛风", row(list, 0, R.id.TextView_jibiname));
		assertEquals("乙的病情", row(list, 0, R.id.TextView_type));
	}

	@Test
	public void aSearchOpensTheDiseasesOfTheKeyword() {
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "糖尿病");
		// Only create() runs; the search intent makes the screen start the disease screen with the
		// keyword, toast the keyword and finish.
		PatientsActivity list = Robolectric.buildActivity(PatientsActivity.class, search).create().get();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(DiseaseActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("糖尿病", started.getStringExtra("keyword"));
		assertTrue(list.isFinishing());
		assertEquals("糖尿病", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPatientOpensWithTheirDetailsAndIsFollowedOnce() {
		me("13990000021", "丁", "哮喘");
		Users.User she = patient("13990000022", "戊", "哮喘");
		// City and age group set on the stub record appear on the detail screen; age group "3"
		// must show as "26-35岁".
		she.city = "杭州";
		she.ageGroup = "3";
		PatientsActivity list = patients();
		list.getListView().performItemClick(null, 0, 0);
		PatientsDetailActivity detail = next(list, PatientsDetailActivity.class);
		assertEquals("戊", text(detail, R.id.TextView_name));
		assertEquals("保密", text(detail, R.id.TextView_sex));
		assertEquals("26-35岁", text(detail, R.id.TextView_age));
		assertEquals("杭州", text(detail, R.id.TextView_city));
		assertEquals("哮喘", text(detail, R.id.TextView_diseaseName));
		assertEquals("戊的病情", text(detail, R.id.TextView_text));
		// Followers 0, comments 0 and records 1, the single archive seeded for her.
		assertEquals("0", text(detail, R.id.TextView_guanzhu));
		assertEquals("0", text(detail, R.id.TextView_pinglun));
		assertEquals("1", text(detail, R.id.TextView_dangan));
		assertEquals("暂无收藏！", text(detail, R.id.TextView_collect));
		assertEquals("未关注", text(detail, R.id.Button_guanzhu));

		detail.findViewById(R.id.Button_guanzhu).performClick();
		// The button text changes only after the server answers, so it is awaited; the follower
		// count then reads 1, on screen and in the stub.
		await(() -> "已关注".equals(text(detail, R.id.Button_guanzhu)));
		assertEquals("1", text(detail, R.id.TextView_guanzhu));
		assertEquals(1, PatientsRoutes.followers(she.id));

		// A second click only toasts the followed state; the count stays at 1, so she is followed
		// once.
		detail.findViewById(R.id.Button_guanzhu).performClick();
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(detail, R.id.TextView_guanzhu));
	}

	@Test
	public void aPostedCommentAppearsWithItsAuthorAndHowLongAgo() throws Exception {
		me("13990000031", "己", "湿疹");
		Users.User he = patient("13990000032", "庚", "湿疹");
		CommentsActivity comments = commentsOnFirstPatient();
		assertEquals(0, comments.getListAdapter().getCount());

		comments.findViewById(R.id.Button_ME).performClick();
		CommentsNewActivity form = next(comments, CommentsNewActivity.class);
		((EditText) form.findViewById(R.id.EditText_text)).setText("坚持涂药膏，别抓");
		form.findViewById(R.id.Button_save).performClick();
		await(form::isFinishing);
		ListAdapter before = comments.getListAdapter();
		// receiveResult hands the form's result code and intent to the comments screen, which must
		// then reload and set a new adapter.
		shadowOf(comments).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		await(() -> comments.getListAdapter() != before);

		assertEquals(1, comments.getListAdapter().getCount());
		assertEquals("己", row(comments, 0, R.id.TextView_name));
		assertEquals("坚持涂药膏，别抓", row(comments, 0, R.id.TextView_text));
		// A comment posted just now shows "刚刚" as its time.
		assertEquals("刚刚", row(comments, 0, R.id.Textview_time));
		assertEquals(1, PatientsRoutes.comments(ArchivesRoutes.of(he.id).get(0).daid).size());

		comments.findViewById(R.id.Button_ME).performClick();
		CommentsNewActivity failing = next(comments, CommentsNewActivity.class);
		((EditText) failing.findViewById(R.id.EditText_text)).setText("服务器不通");
		closed(() -> {
			// With https closed the save must toast the network failure, and the form must stay
			// open.
			failing.findViewById(R.id.Button_save).performClick();
			awaitToast(R.string.errorNetworkFailed);
		}, "https");
		assertFalse(failing.isFinishing()); // not taken for the earlier post
	}

	@Test
	public void anEmptyOrOverlongCommentIsRefused() {
		me("13990000041", "辛", "鼻炎");
		Users.User he = patient("13990000042", "壬", "鼻炎");
		CommentsActivity comments = commentsOnFirstPatient();
		// Clicking the empty-list view also opens the comment form.
		comments.findViewById(android.R.id.empty).performClick();
		CommentsNewActivity form = next(comments, CommentsNewActivity.class);
		// The counter starts at the 140-character limit, with nothing typed.
		assertEquals("140", text(form, R.id.tv_num));

		form.findViewById(R.id.Button_save).performClick();
		assertEquals(app().getString(R.string.errorNoNull), ShadowToast.getTextOfLatestToast());

		// pasted at the cursor: what goes beyond 140 characters is cut off
		EditText edit = (EditText) form.findViewById(R.id.EditText_text);
		// Inserting 150 characters at the cursor leaves 140, and the counter drops to 0; the form
		// stays open and nothing is posted.
		edit.getText().insert(edit.getSelectionStart(), "很".repeat(150));
		assertEquals(140, edit.getText().length());
		assertEquals("0", text(form, R.id.tv_num));
		assertFalse(form.isFinishing());
		assertTrue(PatientsRoutes.comments(ArchivesRoutes.of(he.id).get(0).daid).isEmpty());
	}

	@Test
	public void theGridAdapterBindsItsPatientCards() {
		// The adapter needs only a Context, and the GridView made here supplies the parent for its
		// views.
		PatientsGridAdapter adapter = new PatientsGridAdapter(app());
		adapter.setList(Arrays.asList(new PatientsGridInfo("癸", "痛风", ""), new PatientsGridInfo("子", "哮喘", "")));
		GridView grid = new GridView(app());
		grid.setAdapter(adapter);
		View card = adapter.getView(1, null, grid);
		assertEquals("子", ((TextView) card.findViewById(R.id.TextView_username)).getText().toString());
		assertEquals("哮喘", ((TextView) card.findViewById(R.id.TextView_diseaseName)).getText().toString());
		// Passing the card back as convertView must return that same view, rebound to position 0's
		// patient.
		assertSame(card, adapter.getView(0, card, grid));
		assertEquals("癸", ((TextView) card.findViewById(R.id.TextView_username)).getText().toString());
		assertEquals(2, adapter.getCount());
	}
}
