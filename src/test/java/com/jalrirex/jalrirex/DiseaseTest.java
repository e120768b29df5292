/*
 * Exercises the disease library from the home screen's petal 03 and self-diagnosis from petal 07
 * against the stub server's data. Lists are read by rendering each adapter row and taking one
 * TextView. assertRows polls the main looper until the rows match, so a list that is still loading
 * or still shows an old tab is waited out. Searches are checked in two halves: the manifest must
 * send ACTION_SEARCH to the screen with its searchable XML, and a screen started with a query must
 * start the result screen and finish itself.
 */
package com.jalrirex.jalrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 6: the disease library, disease details, self-diagnosis by body part and symptom, and their searches. */
public class DiseaseTest extends AppTest {

	private static List<String> rows(ListActivity screen, int textId) {
		ListAdapter a = screen.getListAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(((TextView) a.getView(i, null, screen.getListView()).findViewById(textId)).getText().toString());
		return out;
	}

	/** Waits for the list to show these rows (an empty list once the answer is in). */
	private static void assertRows(ListActivity screen, int textId, String... expected) {
		List<String> want = Arrays.asList(expected);
		// The non-null check matters when no rows are expected. Before any adapter is set, rows()
		// returns an empty list, which would otherwise match at once.
		await(() -> screen.getListAdapter() != null && rows(screen, textId).equals(want));
		assertEquals(want, rows(screen, textId));
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.TextView_top_logo)).getText().toString();
	}

	private static void click(ListActivity screen, int position) {
		screen.getListView().performItemClick(null, position, position);
	}

	private static GalleryDiseaseActivity gallery() {
		IndexActivity home = launch();
		home.findViewById(R.id.LinearLayout_Petal_03).performClick();
		return next(home, GalleryDiseaseActivity.class);
	}

	private static DiagnosisBodyActivity bodies() {
		IndexActivity home = launch();
		home.findViewById(R.id.LinearLayout_Petal_07).performClick();
		return next(home, DiagnosisBodyActivity.class);
	}

	/** The manifest makes the screen answer ACTION_SEARCH, with this searchable XML. */
	private static void assertSearchable(Class<? extends Activity> screen, int searchable) {
		// Restricting the intent to the app's package keeps other apps' searchable screens out.
		// GET_META_DATA is needed for activityInfo.metaData to be filled in.
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app().getPackageName());
		boolean found = false;
		for (ResolveInfo r : app().getPackageManager().queryIntentActivities(search, PackageManager.GET_META_DATA))
			found |= r.activityInfo.name.equals(screen.getName())
					&& r.activityInfo.metaData.getInt("android.app.searchable") == searchable;
		assertTrue(screen.getSimpleName() + " is not searchable", found);
	}

	/** The search dialog's answer: ACTION_SEARCH with the query, to the searchable screen itself. */
	private static <A extends Activity> A search(Class<A> screen, String query) {
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app(), screen).putExtra(SearchManager.QUERY, query);
		A answered = Robolectric.buildActivity(screen, search).setup().get();
		// The screen that answers the search must finish at once, having started the result
		// screen; next() then picks up the intent it started.
		assertTrue(answered.isFinishing());
		return answered;
	}

	@Test
	public void galleryTabsListTheirEntriesAndADepartmentItsDiseases() {
		GalleryDiseaseActivity gallery = gallery();
		// The default tab and Button03 list departments, Button01 the common diseases and Button02
		// further ones.
		assertRows(gallery, R.id.TextView_item, "呼吸内科", "消化内科", "神经内科");
		gallery.findViewById(R.id.Button01).performClick();
		assertRows(gallery, R.id.TextView_item, "感冒", "支气管炎", "胃炎");
		gallery.findViewById(R.id.Button02).performClick();
		assertRows(gallery, R.id.TextView_item, "哮喘", "胃溃疡", "偏头痛", "失眠");
		gallery.findViewById(R.id.Button03).performClick();
		assertRows(gallery, R.id.TextView_item, "呼吸内科", "消化内科", "神经内科");

		click(gallery, 1);
		DiseaseActivity branch = next(gallery, DiseaseActivity.class);
		// Department row 1 passes BranchID 102. The title is the department name followed by
		// 引发的疾病.
		assertEquals("102", branch.getIntent().getStringExtra("BranchID"));
		assertEquals("消化内科引发的疾病", title(branch));
		assertRows(branch, R.id.TextView_name, "胃炎", "胃溃疡");
		// The same list is checked twice, once for each of the row's two TextViews, name and
		// description.
		assertRows(branch, R.id.TextView_text, "胃黏膜的炎症，常有上腹痛、恶心和食欲不振", "胃壁黏膜的溃疡，多在饭后出现上腹痛");
	}

	@Test
	public void aKeywordListsTheDiseasesHoldingItAndANonMatchingOneNone() {
		assertSearchable(GalleryDiseaseActivity.class, R.xml.searchjbable);
		assertSearchable(NearHospitalActivity.class, R.xml.searchyyable);
		// The screen returned here is not used; the search below is answered by a separately built
		// GalleryDiseaseActivity.
		gallery();
		DiseaseActivity found = next(search(GalleryDiseaseActivity.class, "咳嗽"), DiseaseActivity.class);
		assertEquals("咳嗽引发的疾病", title(found));
		assertRows(found, R.id.TextView_name, "感冒", "支气管炎", "哮喘");

		// A keyword that matches nothing still opens DiseaseActivity, with an empty list.
		DiseaseActivity none = next(search(GalleryDiseaseActivity.class, "骨折"), DiseaseActivity.class);
		assertRows(none, R.id.TextView_name);
	}

	@Test
	public void aDiseaseShowsItsSectionsAndOpensPictureNearbyHospitalsAndWebSearch() {
		GalleryDiseaseActivity gallery = gallery();
		gallery.findViewById(R.id.Button01).performClick();
		assertRows(gallery, R.id.TextView_item, "感冒", "支气管炎", "胃炎");
		click(gallery, 0);
		DiseaseDetailActivity detail = next(gallery, DiseaseDetailActivity.class);
		assertEquals("感冒", title(detail));
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.listView);
		// The wait is for an adapter that already has all nine sections, so a partly filled one is
		// never read.
		ExpandableListAdapter sections = await(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 9 ? list.getExpandableListAdapter() : null);
		List<String> titles = new ArrayList<>();
		for (int g = 0; g < 9; g++)
			titles.add(((TextView) sections.getGroupView(g, false, null, list).findViewById(R.id.groupText)).getText().toString());
		assertEquals(Arrays.asList("概述", "病因", "症状表现", "检查", "治疗", "预防", "图片", "附近医院", "网络搜索"), titles);
		// Child 0 of group 2 (症状表现) holds the symptoms text.
		assertEquals("鼻塞、流涕、打喷嚏、咽痛，可伴有咳嗽和低热。", ((TextView) sections
				.getChildView(2, 0, true, null, list).findViewById(R.id.childText)).getText().toString());

		// Groups 6 to 8 act as links rather than expanding: a picture screen whose Data ends with
		// the disease id's image path, the nearby list, and a VIEW intent that searches the web
		// for the disease name.
		clickGroup(list, 6);
		DiseaseDetailPicActivity picture = next(detail, DiseaseDetailPicActivity.class);
		assertTrue(picture.getIntent().getStringExtra("Data").endsWith("/disease/img/1001.png"));
		ImageView image = (ImageView) picture.findViewById(R.id.imageview);
		// The drawable is awaited, not checked once, because the image only shows after loading.
		assertTrue(await(() -> image.getDrawable() != null));

		clickGroup(list, 7);
		Intent hospitals = await(() -> shadowOf(detail).getNextStartedActivity());
		assertEquals(NearHospitalActivity.class.getName(), hospitals.getComponent().getClassName());

		clickGroup(list, 8);
		Intent web = await(() -> shadowOf(detail).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://m.baidu.com/s?word=感冒", web.getDataString());
	}

	private static void clickGroup(ExpandableListView list, int group) {
		View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		// performItemClick takes a flat position that counts expanded children, so the group is
		// packed and then converted; the id passed is the group index.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.performItemClick(row, flat, group);
	}

	@Test
	public void bodyPartsListTheirSymptomsAndASymptomItsDiseases() {
		DiagnosisBodyActivity body = bodies();
		assertRows(body, R.id.TextView_Body, "头部", "胸部", "腹部", "全身");
		// Row 1 (胸部) lists its symptoms. Symptom 咳嗽 opens DiseaseActivity with extra "Date" 2003
		// and lists the same diseases as the keyword search for 咳嗽.
		click(body, 1);
		DiagnosisBodyDetailActivity symptoms = next(body, DiagnosisBodyDetailActivity.class);
		assertEquals("胸部引发的症状", title(symptoms));
		assertRows(symptoms, R.id.name, "咳嗽", "胸痛", "气喘");
		click(symptoms, 0);
		DiseaseActivity diseases = next(symptoms, DiseaseActivity.class);
		assertEquals("2003", diseases.getIntent().getStringExtra("Date"));
		assertEquals("咳嗽引发的疾病", title(diseases));
		assertRows(diseases, R.id.TextView_name, "感冒", "支气管炎", "哮喘");
	}

	@Test
	public void aSymptomKeywordListsTheMatchingSymptomsAndANonMatchingOneNone() {
		assertSearchable(DiagnosisBodyActivity.class, R.xml.searchzzable);
		bodies();
		// The keyword 痛 lists the matching symptoms from several body parts, under a title that
		// echoes the keyword. 瘙痒 gives an empty list.
		DiagnosisBodyDetailActivity found = next(search(DiagnosisBodyActivity.class, "痛"), DiagnosisBodyDetailActivity.class);
		assertEquals("痛引发的症状", title(found));
		assertRows(found, R.id.name, "头痛", "胸痛", "腹痛");

		DiagnosisBodyDetailActivity none = next(search(DiagnosisBodyActivity.class, "瘙痒"), DiagnosisBodyDetailActivity.class);
		assertRows(none, R.id.name);
	}
}
