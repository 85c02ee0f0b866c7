/*
 * Exercises the list screens that read content from the server run by ContentRule. It covers tips,
 * the Entérate, Planifica and calendar tabs, the video channel, paging, search, and the retry
 * prompt on server errors. Content is added with item() before launching. Each test then opens a
 * screen, polls rows() until the expected rows are laid out, opens a detail, and comes back with
 * Up. The helpers share the activity field, so launchToHome must run before any of them.
 */
package com.tordator.soymaratonista.fragment.list;

import static com.tordator.soymaratonista.AppTestSupport.actionBar;
import static com.tordator.soymaratonista.AppTestSupport.idle;
import static com.tordator.soymaratonista.AppTestSupport.launchToHome;
import static com.tordator.soymaratonista.AppTestSupport.openDrawerRow;
import static com.tordator.soymaratonista.AppTestSupport.shownFragment;
import static com.tordator.soymaratonista.AppTestSupport.tapActionItem;
import static com.tordator.soymaratonista.AppTestSupport.tapUp;
import static com.tordator.soymaratonista.AppTestSupport.waitForActionItem;
import static com.tordator.soymaratonista.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordator.soymaratonista.ContentRule;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.CalendarDetailFragment;
import com.tordator.soymaratonista.fragment.MainFragment;
import com.tordator.soymaratonista.fragment.NewsDetailFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.CalendarTabManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.EnterateTabManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.PlanificaTabManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.VideoTabManagerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {

	@Rule
	public ContentRule content = new ContentRule();

	private MainDrawerActivity activity;

	/** The list fragment on screen, directly or inside a tab manager. */
	private ListFragment shownList() {
		Fragment shown = shownFragment(activity);
		// Tab managers host their list in the child frame news_list_frag, while plain list screens
		// are the fragment itself.
		if (shown != null && !(shown instanceof ListFragment)) {
			shown = shown.getChildFragmentManager().findFragmentById(R.id.news_list_frag);
		}
		// Null until a list with a view exists, so callers can poll it.
		return shown instanceof ListFragment && shown.getView() != null ? (ListFragment) shown : null;
	}

	/** Waits for the list on screen to show that many rows, the first titled so, and lays them out. */
	private ListView rows(final int count, final String first) {
		// A one-element array lets the lambda hand the ListView it found back out.
		final ListView[] list = new ListView[1];
		waitUntil(() -> {
			if (shownList() == null) {
				return false;
			}
			list[0] = (ListView) shownList().getView().findViewById(R.id.lv_entries);
			list[0].measure(0, 0);
			// Laying out on every poll, 2000 pixels high, creates row views for all rows these
			// tests expect, which rowText reads.
			list[0].layout(0, 0, 480, 2000);
			// Matching both the count and the first title tells a new page apart from the one
			// shown before, which may have the same count.
			return list[0].getAdapter() != null && list[0].getAdapter().getCount() == count && list[0].getChildCount() > 0
					&& first.equals(rowText(list[0], 0));
		});
		return list[0];
	}

	/**
	 * Walks the view tree depth-first and returns true when any TextView with exactly this text is
	 * on screen. A hidden match does not stop the search.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.isShown();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String rowText(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.tv_entry)).getText().toString();
	}

	/**
	 * Every tip gets a link on example.org ending in its name, which sharing puts at the start of
	 * its text.
	 */
	private void tip(String name, String title, String body) throws Exception {
		content.item("posts/tips", name, body, "title: " + title, "link: http://example.org/" + name);
	}

	/**
	 * Position of the search item among the action items, passed to tapActionItem and
	 * waitForActionItem.
	 */
	private static final int SEARCH = 1;

	/** The search field that the tapped search item opened in the action bar. */
	private EditText searchField() {
		// Returns the first visible EditText among the bar's direct children, or null if the
		// search item has not opened one.
		ViewGroup bar = actionBar(activity);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof EditText && bar.getChildAt(i).isShown()) {
				return (EditText) bar.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Polls until the shown fragment is of the given type, then returns it.
	 */
	private Fragment detail(Class<?> type) {
		waitUntil(() -> type.isInstance(shownFragment(activity)));
		return shownFragment(activity);
	}

	@Test
	public void tipsListOpensDetailThatShares() throws Exception {
		tip("01", "[Salud] Agua", "<p>Bebe agua</p>");
		tip("02", "[Salud] Sueño", "<p>Duerme ocho horas</p>");
		activity = launchToHome();
		openDrawerRow(activity, 1, TipsListFragment.class);
		// Rows keep the full title, bracketed tag included.
		ListView list = rows(2, "[Salud] Agua");
		assertEquals("[Salud] Sueño", rowText(list, 1));

		list.getChildAt(1).performClick();
		NewsDetailFragment detail = (NewsDetailFragment) detail(NewsDetailFragment.class);
		View v = detail.getView();
		waitUntil(() -> ((TextView) v.findViewById(R.id.news_detail_tv)).getText().length() > 0);
		// The detail title drops the bracketed tag and keeps the leading space. With no image, the
		// image view is gone.
		assertEquals(" Sueño", ((TextView) v.findViewById(R.id.news_detail_title_tv)).getText().toString());
		assertEquals("Duerme ocho horas", ((TextView) v.findViewById(R.id.news_detail_tv)).getText().toString());
		assertEquals(View.GONE, v.findViewById(R.id.news_detail_iv).getVisibility());

		tapActionItem(activity, MainDrawerActivity.MENU_SHARE);
		Intent send = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share keeps the full title as its subject and puts the link before the app's share
		// message.
		assertEquals("[Salud] Sueño", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://example.org/02\n" + activity.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
		tapUp(activity);
		// Up returns to the same list, with the same first row.
		rows(2, "[Salud] Agua");
	}

	@Test
	public void enterateAndPlanificaTabsListArticlesWithImages() throws Exception {
		// Each article names an image that content.image serves from the same category.
		content.item("posts/enterate_noticias", "01", "<p>Maratón de Caracas</p>", "title: Noticia uno", "image: uno.png");
		content.image("posts/enterate_noticias", "uno.png");
		content.item("posts/enterate_nutricion", "01", "<p>Come frutas</p>", "title: Frutas", "image: frutas.png");
		content.image("posts/enterate_nutricion", "frutas.png");
		content.item("posts/planifica_10", "01", "<p>Semana uno</p>", "title: Plan 10K", "image: plan.png");
		content.image("posts/planifica_10", "plan.png");
		activity = launchToHome();

		activity.findViewById(R.id.btn_planifica).performClick();
		waitUntil(() -> shownFragment(activity) instanceof PlanificaTabManagerFragment
				&& activity.getSupportActionBar().getTabCount() == 7);
		// The fourth of Planifica's seven tabs lists posts/planifica_10.
		activity.getSupportActionBar().getTabAt(3).select();
		rows(1, "Plan 10K");
		// The search item is offered once a list is shown.
		waitForActionItem(activity, SEARCH);

		// Back home first, since the Entérate button is on the home screen.
		openDrawerRow(activity, 0, MainFragment.class);
		activity.findViewById(R.id.btn_enterate).performClick();
		waitUntil(() -> shownFragment(activity) instanceof EnterateTabManagerFragment
				&& activity.getSupportActionBar().getTabCount() == 5);
		// The first of the five Entérate tabs is headed NOTICIAS and lists
		// posts/enterate_noticias; the third lists posts/enterate_nutricion.
		assertEquals("NOTICIAS", activity.getSupportActionBar().getTabAt(0).getText().toString());
		rows(1, "Noticia uno");
		activity.getSupportActionBar().getTabAt(2).select();
		ListView list = rows(1, "Frutas");
		waitForActionItem(activity, SEARCH);
		final ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.iv_entry);
		// Thumbnails load after the rows appear, so the test polls for them.
		waitUntil(() -> thumbnail.getDrawable() != null);

		list.getChildAt(0).performClick();
		View v = detail(NewsDetailFragment.class).getView();
		final ImageView image = (ImageView) v.findViewById(R.id.news_detail_iv);
		waitUntil(() -> image.getDrawable() != null);
		assertEquals(40, image.getDrawable().getIntrinsicWidth());
		// The body may be padded with whitespace, hence the trim.
		assertEquals("Come frutas", ((TextView) v.findViewById(R.id.news_detail_tv)).getText().toString().trim());
	}

	@Test
	public void calendarTabsListRacesWithWhenAndWhere() throws Exception {
		content.item("calendario/venezuela", "01", "Salida frente al museo.", "title: [10K] Carrera del Ávila",
				"when: sáb 1 mar 2014", "where: Caracas");
		// The second event has only a date, with no description and no place.
		content.item("calendario/venezuela", "02", "", "title: [5K] Carrera sin lugar", "when: dom 2 mar 2014");
		activity = launchToHome();
		activity.findViewById(R.id.btn_calendario).performClick();
		waitUntil(() -> shownFragment(activity) instanceof CalendarTabManagerFragment
				&& activity.getSupportActionBar().getTabCount() == 11);
		// The tenth of the eleven calendar tabs lists calendario/venezuela.
		activity.getSupportActionBar().getTabAt(9).select();
		ListView list = rows(2, "[10K] Carrera del Ávila");
		waitForActionItem(activity, SEARCH);

		// an event with only its date
		list.getChildAt(1).performClick();
		final View only = detail(CalendarDetailFragment.class).getView();
		waitUntil(() -> ((TextView) only.findViewById(R.id.news_detail_tv_1)).getText().length() > 0);
		assertEquals("Cuándo: dom 2 mar 2014", ((TextView) only.findViewById(R.id.news_detail_tv_1)).getText().toString());
		// With no description, the description field stays empty instead of showing its label.
		assertEquals("", ((TextView) only.findViewById(R.id.news_detail_tv_4)).getText().toString());
		tapUp(activity);
		list = rows(2, "[10K] Carrera del Ávila");

		list.getChildAt(0).performClick();
		View v = detail(CalendarDetailFragment.class).getView();
		waitUntil(() -> ((TextView) v.findViewById(R.id.news_detail_tv_4)).getText().length() > 0);
		// As with tips, the bracketed tag is dropped from the detail title.
		assertEquals(" Carrera del Ávila", ((TextView) v.findViewById(R.id.news_detail_title_tv)).getText().toString());
		assertEquals("Cuándo: sáb 1 mar 2014", ((TextView) v.findViewById(R.id.news_detail_tv_1)).getText().toString());
		assertEquals("Dónde: Caracas", ((TextView) v.findViewById(R.id.news_detail_tv_3)).getText().toString());
		assertEquals("Descripción: Salida frente al museo.", ((TextView) v.findViewById(R.id.news_detail_tv_4)).getText().toString());
		tapUp(activity);
		rows(2, "[10K] Carrera del Ávila");
	}

	@Test
	public void videoChannelIsPagedOnTheServerAndOpensTheLink() throws Exception {
		// v01 to v11 each have a link; v12 below has none.
		for (int i = 1; i <= 11; i++) {
			String id = String.format("v%02d", i);
			content.item("videos", id, "", "title: Video " + i, "link: http://example.org/watch/" + id, "image: t.png");
		}
		content.item("videos", "v12", "", "title: Video 12", "image: t.png");
		content.image("videos", "t.png");
		activity = launchToHome();
		openDrawerRow(activity, 3, VideoTabManagerFragment.class);
		// Twelve videos give a first page of ten. The next link asks the server for the rest,
		// Video 11 and Video 12.
		rows(10, "Video 1");
		shownList().getView().findViewById(R.id.tv_next).performClick();
		ListView list = rows(2, "Video 11");

		list.getChildAt(0).performClick();
		Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping a video opens its link with ACTION_VIEW.
		assertEquals("http://example.org/watch/v11", view.getDataString());
		// a video with no web link opens nothing
		list.getChildAt(1).performClick();
		assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pagingLinksAndSearch() throws Exception {
		for (int i = 1; i <= 23; i++) {
			// Only tip 17's body mentions hydration, so it alone matches the search.
			tip(String.format("%02d", i), "Tip " + i, i == 17 ? "<p>Hidratación en carrera</p>" : "<p>Consejo</p>");
		}
		activity = launchToHome();
		openDrawerRow(activity, 1, TipsListFragment.class);
		// 23 tips at ten per page make three pages of 10, 10 and 3 rows.
		rows(10, "Tip 1");
		View page = shownList().getView();
		// On the first page, the first and previous links are gone.
		assertEquals(View.GONE, page.findViewById(R.id.tv_first).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_prev).getVisibility());
		LinearLayout links = (LinearLayout) page.findViewById(R.id.numeric_buttons_container);
		assertEquals(3, links.getChildCount());
		// There is one numeric link per page. The current page's link has no click listener, while
		// the others do.
		assertTrue(!links.getChildAt(0).hasOnClickListeners() && links.getChildAt(2).hasOnClickListeners());

		// The second numeric link opens page 2, which starts at Tip 11.
		links.getChildAt(1).performClick();
		rows(10, "Tip 11");
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_prev).getVisibility());
		page.findViewById(R.id.tv_last).performClick();
		// The last page holds the remaining three tips, Tip 21 to Tip 23, and hides the next and
		// last links.
		rows(3, "Tip 21");
		assertEquals(View.GONE, page.findViewById(R.id.tv_next).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_last).getVisibility());
		page.findViewById(R.id.tv_prev).performClick();
		rows(10, "Tip 11");
		page.findViewById(R.id.tv_first).performClick();
		rows(10, "Tip 1");

		tapActionItem(activity, SEARCH);
		EditText search = searchField();
		search.setText("HIDRATACIÓN");
		// The upper-case query matches "Hidratación" in the body, so case is ignored. The result
		// fits one page, shown with one link.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		rows(1, "Tip 17");
		assertEquals(1, links.getChildCount());
		// An empty search brings back the full list with its three page links.
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		rows(10, "Tip 1");
		assertEquals(3, links.getChildCount());
	}

	/** Searches through the action bar's search field. */
	private void search(String text) {
		tapActionItem(activity, SEARCH);
		EditText search = searchField();
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** A search before the list has loaded finds nothing and leaves the list empty. */
	private void searchBeforeLoad() {
		search("agua");
		assertEquals(null, shownList().getView().<ListView>findViewById(R.id.lv_entries).getAdapter());
	}

	/** Declines the retry, then asks for the first page again once the content is there. */
	private void declineAndReload(String category, String title) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining leaves the failed page on screen, with the first-page link visible so it can
		// be asked for again.
		idle();
		// Stopping and then starting leaves the server running whichever state it was in; the
		// calendar and video cases call this after a stop.
		content.stop();
		content.start();
		// The item goes in after the restart and is the single row expected back.
		content.item(category, "01", "", "title: " + title, "link: http://example.org/" + title);
		View first = shownList().getView().findViewById(R.id.tv_first);
		assertEquals(View.VISIBLE, first.getVisibility());
		first.performClick();
		rows(1, title);
	}

	@Test
	public void serverErrorsOfferARetry() throws Exception {
		// With the server stopped from the start, the first list load fails.
		content.stop();
		activity = launchToHome();
		ShadowDialog.reset();
		openDrawerRow(activity, 1, TipsListFragment.class);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.reconnect_msg), shadowOf(retry).getMessage().toString());
		// Besides the prompt, the screen itself shows the connection error text.
		waitUntil(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.connection_error)));
		searchBeforeLoad();

		// The server is up again and holds the tip before Retry is pressed, so the retried load
		// succeeds.
		content.start();
		tip("01", "Agua", "<p>Bebe agua</p>");
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rows(1, "Agua");

		// An unknown category answers 404, which also ends in the prompt.
		ShadowDialog.reset();
		openDrawerRow(activity, 0, MainFragment.class);
		activity.findViewById(R.id.btn_enterate).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(activity.getString(R.string.reconnect_msg),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		searchBeforeLoad();
		// A declined retry leaves the failed page to be asked for again.
		declineAndReload("posts/enterate_noticias", "Noticia");

		// A stopped server fails the calendar load in the same way, and the first calendar tab is
		// then reloaded with an item from calendario/argentina.
		content.stop();
		ShadowDialog.reset();
		openDrawerRow(activity, 0, MainFragment.class);
		activity.findViewById(R.id.btn_calendario).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		searchBeforeLoad();
		declineAndReload("calendario/argentina", "Carrera");

		content.stop();
		ShadowDialog.reset();
		// The video channel fails and recovers in the same way.
		openDrawerRow(activity, 3, VideoTabManagerFragment.class);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		declineAndReload("videos", "Video");
	}
}
