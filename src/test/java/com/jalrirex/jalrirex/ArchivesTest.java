/*
 * Drives a signed-in user's archive screens against the stub server. The list is opened from the
 * home screen; the add/edit form is started from it, filled and saved; then the list is taken
 * through its lifecycle so that it reloads. Each test uses its own phone number, so records that
 * other tests stored on the server never show. Results are checked on rows rendered through the
 * adapter's getView and on the records ArchivesRoutes holds for the user.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ArchivesRoutes;
import stubserver.Users;

/** Issue 8: a user's medical archives, reached from the home screen's petal 04 (J19, J20). */
public class ArchivesTest extends AppTest {

	/** The archive list of a newly signed-in user, opened from the home screen and loaded. */
	private static ActivityController<ArchivesActivity> openList(String phone) {
		// The stored id and token must be in place before launch, so that the home screen starts
		// as this user.
		signIn(phone);
		IndexActivity home = launch();
		home.findViewById(R.id.LinearLayout_Petal_04).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ArchivesActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ArchivesActivity> list = Robolectric.buildActivity(ArchivesActivity.class, intent).setup();
		// A non-null adapter is taken as the sign that the opening load has finished.
		await(() -> list.get().getListAdapter());
		return list;
	}

	/** Back on the list after the form closed: it reloads. */
	private static void backTo(ActivityController<ArchivesActivity> list, int rows) {
		ListAdapter before = list.get().getListAdapter();
		// Pausing, stopping, restarting and resuming stands in for coming back from the closed
		// form. The reload is detected by the adapter being a different object, so a reload that
		// only changed the old adapter in place would time out here.
		list.pause().stop().restart().resume();
		await(() -> list.get().getListAdapter() != before);
		assertEquals(rows, list.get().getListAdapter().getCount());
	}

	private static String row(ArchivesActivity list, int position, int id) {
		View v = list.getListAdapter().getView(position, null, list.getListView());
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void fill(ArchivesAddActivity form, String name, int type, String text, String effect) {
		((EditText) form.findViewById(R.id.EditText_name)).setText(name);
		((Spinner) form.findViewById(R.id.spinner)).setSelection(type);
		((EditText) form.findViewById(R.id.EditText_text)).setText(text);
		((EditText) form.findViewById(R.id.EditText_effect)).setText(effect);
		form.findViewById(R.id.Button_save).performClick();
	}

	@Test
	public void theListStartsEmptyAndListsAddedRecordsWithTheirTags() {
		// A fresh number has no records, so the empty view shows, and tapping it opens the form
		// just as Button_ME does.
		ActivityController<ArchivesActivity> list = openList("13990000001");
		assertEquals(0, list.get().getListAdapter().getCount());
		assertEquals(View.VISIBLE, list.get().findViewById(android.R.id.empty).getVisibility());

		list.get().findViewById(android.R.id.empty).performClick();
		ArchivesAddActivity form = next(list.get(), ArchivesAddActivity.class);
		fill(form, "高血压", 0, "硝苯地平，每日一次", "血压平稳");
		await(form::isFinishing);
		backTo(list, 1);

		list.get().findViewById(R.id.Button_ME).performClick();
		form = next(list.get(), ArchivesAddActivity.class);
		fill(form, "头晕", 1, "早起时头晕", "");
		await(form::isFinishing);
		backTo(list, 2);

		ArchivesActivity a = list.get();
		// The newest record comes first: the 病情 record (spinner position 1), added second, is row
		// 0, and the 治疗 record is row 1. The text and effect rows carry their labels as prefixes.
		assertEquals("病情", row(a, 0, R.id.TextView_num));
		assertEquals("头晕", row(a, 0, R.id.textview_name));
		assertEquals("治疗", row(a, 1, R.id.TextView_num));
		assertEquals("高血压", row(a, 1, R.id.textview_name));
		assertEquals("治疗方法和药物:硝苯地平，每日一次", row(a, 1, R.id.textview_text));
		assertEquals("效果:血压平稳", row(a, 1, R.id.textview_effect));
		// The date cell must show exactly the timestamp of the record at index 1 of the user's
		// stored list.
		assertEquals(ArchivesRoutes.of(Users.byAccount("13990000001").id).get(1).timestamp, row(a, 1, R.id.textview_date));
	}

	@Test
	public void editingARecordChangesItInTheList() {
		ActivityController<ArchivesActivity> list = openList("13990000002");
		list.get().findViewById(R.id.Button_ME).performClick();
		ArchivesAddActivity form = next(list.get(), ArchivesAddActivity.class);
		fill(form, "胃炎", 1, "饭后胃痛", "");
		await(form::isFinishing);
		backTo(list, 1);

		ArchivesActivity a = list.get();
		// Tapping row 0 opens the form filled from that record. Its name and spinner position are
		// checked before the form is refilled.
		a.getListView().performItemClick(null, 0, 0);
		form = next(a, ArchivesAddActivity.class);
		assertEquals("胃炎", ((EditText) form.findViewById(R.id.EditText_name)).getText().toString());
		assertEquals(1, ((Spinner) form.findViewById(R.id.spinner)).getSelectedItemPosition());
		// Saving a form opened for an existing record must change that record, not add one: the
		// list still has a single row, now 治疗 with the new text and effect.
		fill(form, "胃炎", 0, "奥美拉唑两周", "好转");
		await(form::isFinishing);
		backTo(list, 1);

		assertEquals("治疗", row(a, 0, R.id.TextView_num));
		assertEquals("治疗方法和药物:奥美拉唑两周", row(a, 0, R.id.textview_text));
		assertEquals("效果:好转", row(a, 0, R.id.textview_effect));
	}

	@Test
	public void anEmptyNameOrTextIsRefused() {
		ActivityController<ArchivesActivity> list = openList("13990000003");
		list.get().findViewById(R.id.Button_ME).performClick();
		ArchivesAddActivity form = next(list.get(), ArchivesAddActivity.class);
		// An empty name is refused with the errorNoNull toast.
		fill(form, "", 0, "每日散步", "");
		assertEquals(app().getString(R.string.errorNoNull), ShadowToast.getTextOfLatestToast());
		fill(form, "失眠", 1, "", "");
		// A second toast means the empty-text save was refused as well. The form stays open and
		// nothing reaches the server.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(form.isFinishing());
		assertTrue(ArchivesRoutes.of(Users.byAccount("13990000003").id).isEmpty());
	}
}
