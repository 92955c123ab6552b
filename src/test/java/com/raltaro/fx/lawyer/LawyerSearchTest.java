/*
 * Drives the lawyer search end to end under Robolectric. The form in the tab host is filled as a
 * user would fill it, and its button starts the list page. The test builds that page from the
 * recorded intent, then checks both the rows shown and the exact request the server got. Other
 * tests open the list directly through search(), which fills the intent with the form's empty
 * values. They exercise paging through the footer, refresh, the retry layout after an empty or
 * failed query, and a row for a lawyer with no intro.
 */
package com.raltaro.fx.lawyer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.lawyerActivities.LawyerListActivity;
import com.raltaro.fx.activities.lawyerActivities.SearchLawyersActivity;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.views.listViews.LawyerListView;

/** F2: search lawyers by criteria (SearchLawyersActivity → LawyerListActivity). */
public class LawyerSearchTest extends LawyerTestCase {

	@Test
	public void theFormsCriteriaReachTheServerAndTheListShowsTheLawyersMatchingAll() {
		// City 674 is the city chosen for the tab; it comes back as cityId=674 in the expected
		// request.
		openLawyerTab(674).findViewById(R.id.search_lawyer).performClick();
		// The click switches the tab host's page asynchronously, so the form is read only once the
		// group's current activity is the search page.
		idleUntil(() -> groupActivity() instanceof SearchLawyersActivity);
		Activity form = groupActivity();
		// Spinner entries come from loaded data, so each choice first waits until its text appears
		// in the adapter instead of assuming the list is already filled.
		selectWhenListed(form, R.id.specialty_sp, "婚姻家庭");
		selectWhenListed(form, R.id.specialty_2_sp, "离婚纠纷");
		selectWhenListed(form, R.id.work_year_sp, "10年以上");
		selectWhenListed(form, R.id.language_sp, "英语");
		selectWhenListed(form, R.id.dialect_sp, "粤语");
		selectWhenListed(form, R.id.charge_sp, "按小时计费");
		// The male radio is what later reaches the server as sex=1.
		form.findViewById(R.id.male).performClick();
		((EditText) form.findViewById(R.id.family_name_et)).setText("张");
		((EditText) form.findViewById(R.id.name_et)).setText("伟");
		((EditText) form.findViewById(R.id.other_et)).setText("明法 律师");
		form.findViewById(R.id.search_btn).performClick();

		// The form runs inside the tab host, so the started intent may be recorded on its parent;
		// started() looks at both.
		Intent intent = started(form);
		assertEquals(LawyerListActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the start, so the list page is built by hand from that intent.
		Activity list = Robolectric.buildActivity(LawyerListActivity.class, intent).setup().get();
		assertEquals("律师列表", text(list, R.id.title));
		idleUntil(() -> names(list).size() > 0);
		assertEquals(Arrays.asList("张伟 律师"), names(list));
		// Exactly one request carries every criterion: the spinner choices as ids rather than
		// texts, the radio as sex=1, the given and family name in name and last, and the free text
		// in title. The text values are URL-encoded with the space as +, and page=1 marks the
		// first page.
		assertEquals(1, requests("interface=getLawyerBywhere&cityId=674&speId=11&pTime=4&la=2&dia=1&charge=2"
				+ "&sex=1&name=%E4%BC%9F&last=%E5%BC%A0&title=%E6%98%8E%E6%B3%95+%E5%BE%8B%E5%B8%88&page=1").size());
	}

	@Test
	public void withoutCriteriaAllLawyersComePageByPageAndRefreshAddsNothingNew() {
		// With no criteria every lawyer matches, and the first page holds ten rows.
		Activity list = search();
		assertEquals(10, names(list).size());
		listOf(list).footerLayout.performClick();
		// The footer asks for page 2, which adds the remaining two of twelve.
		idleUntil(() -> names(list).size() == 12);
		// The unchosen criteria reach the server as empty values, even though search() put -1 in
		// the extras.
		assertEquals(1, requests("getLawyerBywhere&cityId=&speId=&pTime=&la=&dia=&charge=&sex=&name=&last=&title=&page=2").size());
		listOf(list).footerLayout.performClick();
		// A third page comes back empty, which shows the no-more toast and hides the footer.
		idleUntilToast("没有更多律师了");
		assertEquals(View.GONE, listOf(list).footerLayout.getVisibility());

		// The refreshing toast appears at once. After the reload the twelve rows remain without
		// duplicates, and the footer is visible again so paging can resume.
		list.findViewById(R.id.refreshBtn).performClick();
		assertEquals("正在刷新", toast());
		idleUntilToast("列表刷新完成");
		assertEquals(12, names(list).size());
		assertEquals(View.VISIBLE, listOf(list).footerLayout.getVisibility());
	}

	@Test
	public void aRefreshThatBringsANewLawyerLeavesMoreOnPageTwo() {
		Activity list = search();
		// Lawyer 13 is a copy of seed lawyer 1 with integral 99999, added after the first page was
		// loaded.
		addLawyer(1, 13, "integral", 99999);
		list.findViewById(R.id.refreshBtn).performClick();
		// With thirteen lawyers on the server the refresh shows eleven rows, so page 2 must still
		// bring the other two.
		idleUntil(() -> names(list).size() == 11);
		listOf(list).footerLayout.performClick();
		// The wait also stops on the no-more toast, so a wrong page fails the assertions below
		// instead of timing out.
		idleUntil(() -> names(list).size() == 13 || "没有更多律师了".equals(toast()));
		assertEquals(1, requests("&title=&page=2").size());
		assertEquals(13, names(list).size());
	}

	@Test
	public void anEmptyResultOrNoServerShowsTheRetryLayout() {
		// search() takes key/value pairs; only name is set here, to a name no lawyer has, so the
		// result is empty.
		Activity list = search("name", "无此人");
		assertEquals("查询结果为空", toast());
		assertEquals(View.VISIBLE, listOf(list).retryLayout.getVisibility());

		// With the server stopped the retry click fails, and the retry layout stays visible.
		server.stop();
		listOf(list).retryTv.performClick();
		idleUntilToast("查询失败");
		assertEquals(View.VISIBLE, listOf(list).retryLayout.getVisibility());
	}

	/** Selects the spinner entry with this text, as the user picks it. */
	private void selectWhenListed(Activity form, int id, String entry) {
		Spinner spinner = (Spinner) form.findViewById(id);
		// While data loads the adapter may be null or empty; position() then gives -1 and the wait
		// goes on.
		idleUntil(() -> position(spinner.getAdapter(), entry) >= 0);
		spinner.setSelection(position(spinner.getAdapter(), entry));
		// The second wait confirms the spinner reports the entry as selected before the next field
		// is set.
		idleUntil(() -> entry.equals(String.valueOf(spinner.getSelectedItem())));
	}

	private static int position(Adapter adapter, String entry) {
		// Items are compared through String.valueOf, so both plain strings and objects with a
		// matching toString work. The first match wins; a null or empty adapter gives -1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (entry.equals(String.valueOf(adapter.getItem(i)))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aLawyerWithoutIntroIsListed() {
		// A bare Activity hosts the view, so no server or tab host is involved.
		LawyerListView list = new LawyerListView(Robolectric.buildActivity(Activity.class).setup().get());
		Lawyer lawyer = new Lawyer();
		lawyer.setLawyerName("张伟");
		list.addToListView(new ArrayList<Lawyer>(Arrays.asList(lawyer)), LawyerListView.BOTTOM);
		// Without an intro the row's intro text is the label followed by two spaces, not a null.
		assertEquals("简介：  ", ((Map<?, ?>) list.listView.getAdapter().getItem(0)).get("intro"));
	}

	/** Opens the list with the extras the search form sends, nothing chosen but the given ones. */
	private Activity search(Object... chosen) {
		Intent intent = new Intent();
		// -1 for every numeric criterion and an empty string for every text one mean nothing
		// chosen.
		for (String key : new String[] { "cityId", "speId", "pTime", "la", "dia", "charge", "sex" }) {
			intent.putExtra(key, -1);
		}
		for (String key : new String[] { "name", "last", "title" }) {
			intent.putExtra(key, "");
		}
		// chosen is read in pairs, and an odd trailing key is ignored. An Integer value is put as
		// an int extra; anything else is cast to String.
		for (int i = 0; i + 1 < chosen.length; i += 2) {
			if (chosen[i + 1] instanceof Integer) {
				intent.putExtra((String) chosen[i], (Integer) chosen[i + 1]);
			} else {
				intent.putExtra((String) chosen[i], (String) chosen[i + 1]);
			}
		}
		// The component names the list page, as the form's own start would.
		intent.setClassName("com.raltaro.fx", LawyerListActivity.class.getName());
		Activity list = Robolectric.buildActivity(LawyerListActivity.class, intent).setup().get();
		// The list is ready once its progress layout is hidden, whether rows, an empty result or a
		// failure followed.
		idleUntil(() -> listOf(list).progressLayout.getVisibility() == View.GONE);
		return list;
	}
}
