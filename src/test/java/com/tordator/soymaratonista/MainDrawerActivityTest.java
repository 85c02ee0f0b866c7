/*
 * End-to-end checks of the drawer activity's navigation under Robolectric: the startup notice and
 * whether it is remembered, the home button toggling the drawer, drawer rows and home buttons
 * opening sections, the back stack and the exit dialog, tab mode surviving drawer use, and state
 * kept across recreation. Every step that triggers posted or background work is followed by
 * waitUntil, and settle finishes drawer slides. ShadowDialog.reset clears the latest dialog, so a
 * later null check only sees dialogs raised after that point.
 */
package com.tordator.soymaratonista;

import static com.tordator.soymaratonista.AppTestSupport.launch;
import static com.tordator.soymaratonista.AppTestSupport.launchToHome;
import static com.tordator.soymaratonista.AppTestSupport.openDrawerRow;
import static com.tordator.soymaratonista.AppTestSupport.shownFragment;
import static com.tordator.soymaratonista.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.tordator.android.utils.FileUtils;
import com.tordator.soymaratonista.fragment.AppInfoFragment;
import com.tordator.soymaratonista.fragment.CalculaFragment;
import com.tordator.soymaratonista.fragment.MainFragment;
import com.tordator.soymaratonista.fragment.RunFragment;
import com.tordator.soymaratonista.fragment.list.CarreraListFragment;
import com.tordator.soymaratonista.fragment.list.TipsListFragment;
import com.tordator.soymaratonista.fragment.manager.GalleryManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.CalendarTabManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.EnterateTabManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.PlanificaTabManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.VideoTabManagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {

	@Test
	public void launchShowsNoticeThenHomeAndDrawerRows() {
		final MainDrawerActivity activity = launch();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());

		notice.findViewById(R.id.btn_salir).performClick();
		waitUntil(() -> shownFragment(activity) instanceof MainFragment);
		assertFalse(notice.isShowing());

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Six rows, one per section; the tests below address them as positions 0 to 5.
		assertEquals(6, drawer.getAdapter().getCount());
	}

	@Test
	public void noticeTickedIsNotShownAgainAndBackAlsoOpensHome() {
		MainDrawerActivity first = launch();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		// Backing out of the notice also continues to Home, and without the tick nothing is
		// stored, so the flag reads back as null.
		notice.onBackPressed();
		waitUntil(() -> shownFragment(first) instanceof MainFragment);
		assertEquals(null, FileUtils.readBoolFromFile(first, "HAS_SHOWN_DIALOG"));

		// Reset so that the lookups below see only the second launch's dialog.
		ShadowDialog.reset();
		MainDrawerActivity second = launch();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		notice = ShadowDialog.getLatestDialog();
		((CheckBox) notice.findViewById(R.id.not_show_cb)).setChecked(true);
		notice.findViewById(R.id.btn_salir).performClick();
		waitUntil(() -> shownFragment(second) instanceof MainFragment);
		assertEquals(Boolean.FALSE, FileUtils.readBoolFromFile(second, "HAS_SHOWN_DIALOG"));

		ShadowDialog.reset();
		MainDrawerActivity third = launch();
		waitUntil(() -> shownFragment(third) instanceof MainFragment);
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void homeButtonTogglesDrawerAndChildScreenBlocksIt() {
		final MainDrawerActivity activity = launchToHome();
		final DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		final View drawer = activity.findViewById(R.id.left_drawer);

		// On a top-level section the home button toggles the drawer: the first press opens it, the
		// second closes it.
		pressHome(activity);
		settle(drawerLayout, drawer, true);
		pressHome(activity);
		settle(drawerLayout, drawer, false);

		activity.findViewById(R.id.btn_run).performClick();
		waitUntil(() -> shownFragment(activity) instanceof RunFragment);
		// On a child screen such as RunFragment, the same press must leave the drawer shut.
		pressHome(activity);
		settle(drawerLayout, drawer, false);
		assertFalse(drawerLayout.isDrawerVisible(drawer));
	}

	@Test
	public void eachDrawerRowOpensItsSectionAndClosesTheDrawer() {
		MainDrawerActivity activity = launchToHome();
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View drawer = activity.findViewById(R.id.left_drawer);
		Class<?>[] sections = { MainFragment.class, TipsListFragment.class, CarreraListFragment.class,
				VideoTabManagerFragment.class, CalculaFragment.class, AppInfoFragment.class };
		// Starts at row 1 because Home is already shown, and ends with row 0, so every row, Home
		// included, is reached from another section.
		for (int row : new int[] { 1, 2, 3, 4, 5, 0 }) {
			pressHome(activity);
			settle(drawerLayout, drawer, true);
			ShadowDialog.reset();
			openDrawerRow(activity, row, sections[row]);
			settle(drawerLayout, drawer, false);
		}
	}

	@Test
	public void homeButtonsOpenTheirSections() {
		final MainDrawerActivity activity = launchToHome();
		// buttons[i] must open sections[i]; after each, row 0 returns to Home so the next button
		// is on screen again.
		int[] buttons = { R.id.btn_calendario, R.id.btn_enterate, R.id.btn_planifica, R.id.btn_multimedia };
		final Class<?>[] sections = { CalendarTabManagerFragment.class, EnterateTabManagerFragment.class,
				PlanificaTabManagerFragment.class, GalleryManagerFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			final Class<?> section = sections[i];
			activity.findViewById(buttons[i]).performClick();
			waitUntil(() -> section.isInstance(shownFragment(activity)));
			ShadowDialog.reset();
			openDrawerRow(activity, 0, MainFragment.class);
		}
	}

	@Test
	public void backPopsChildThenSectionThenAsksToExit() {
		final MainDrawerActivity activity = launchToHome();
		activity.findViewById(R.id.btn_run).performClick();
		waitUntil(() -> shownFragment(activity) instanceof RunFragment);
		// Cleared so that the null check further down only sees dialogs raised after this point.
		ShadowDialog.reset();
		// Back from a child screen returns to the section it was opened from.
		activity.onBackPressed();
		waitUntil(() -> shownFragment(activity) instanceof MainFragment);

		openDrawerRow(activity, 5, AppInfoFragment.class);
		openDrawerRow(activity, 4, CalculaFragment.class);
		// Back after switching sections through the drawer returns to the earlier section without
		// asking to exit.
		activity.onBackPressed();
		waitUntil(() -> shownFragment(activity) instanceof AppInfoFragment);
		assertEquals(null, ShadowDialog.getLatestDialog());

		// Leaving Home was not recorded, so About is the root.
		activity.onBackPressed();
		// With nothing left to pop, back raises the exit AlertDialog, and its positive button
		// finishes the activity.
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawerClosedAnyWayKeepsTabsAndBackClosesItFirst() {
		final MainDrawerActivity activity = launchToHome();
		final DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		final View drawer = activity.findViewById(R.id.left_drawer);
		final ActionBar bar = activity.getSupportActionBar();
		openDrawerRow(activity, 3, VideoTabManagerFragment.class);
		// Tabs may appear only after posted work has set up the video section, so this waits for
		// them.
		waitUntil(() -> bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS);

		// Swiped open, then the section on screen tapped again.
		drawerLayout.openDrawer(drawer);
		settle(drawerLayout, drawer, true);
		// Tapping the current section's row closes the drawer, and tab mode stays.
		openDrawerRow(activity, 3, VideoTabManagerFragment.class);
		settle(drawerLayout, drawer, false);
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());

		// Opened by the home button, closed by a swipe.
		pressHome(activity);
		settle(drawerLayout, drawer, true);
		// While the drawer is open the action bar is in standard mode; closing the drawer by a
		// swipe brings the tabs back.
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
		drawerLayout.closeDrawer(drawer);
		settle(drawerLayout, drawer, false);
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		ShadowDialog.reset();
		// On a root section with the drawer shut, back asks to exit; the negative button keeps the
		// app running.
		activity.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// Back with the drawer open closes it, however it was opened.
		ShadowDialog.reset();
		pressHome(activity);
		settle(drawerLayout, drawer, true);
		activity.onBackPressed();
		settle(drawerLayout, drawer, false);
		drawerLayout.openDrawer(drawer);
		settle(drawerLayout, drawer, true);
		activity.onBackPressed();
		settle(drawerLayout, drawer, false);
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
	}

	@Test
	public void rotationKeepsSectionsAndShowsNoNotice() {
		// The controller is built directly so that recreate can be called on it later.
		ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class,
				AppTestSupport.launchIntent()).setup();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_salir).performClick();
		waitUntil(() -> shownFragment(controller.get()) instanceof MainFragment);
		openDrawerRow(controller.get(), 5, AppInfoFragment.class);
		Fragment about = controller.get().getFragment(MainDrawerActivity.Constants.SECTION_ABOUT);
		MainDrawerActivity before = controller.get();
		ShadowDialog.reset();

		// recreate builds a new activity instance through the full lifecycle with the saved state,
		// as a rotation does.
		controller.recreate();
		final MainDrawerActivity after = controller.get();
		assertNotSame(before, after);
		waitUntil(() -> shownFragment(after) instanceof AppInfoFragment);
		// The fragment manager keeps the same fragment instance across recreation instead of
		// making a new one.
		assertSame(about, after.getFragment(MainDrawerActivity.Constants.SECTION_ABOUT));
		// The notice was dismissed without the tick, yet recreation must not show it again.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	private static void pressHome(MainDrawerActivity activity) {
		// Builds a menu item with id android.R.id.home and passes it to the handler, as a tap on
		// the home icon would.
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, "home"));
	}

	private static void settle(final DrawerLayout layout, final View drawer, final boolean open) {
		waitUntil(() -> {
			// computeScroll advances the drawer's slide by one step; without it, a drawer in
			// mid-slide might never reach a final state.
			layout.computeScroll();
			// isDrawerOpen checks the logical state, and isDrawerVisible is false only once the
			// drawer is entirely off screen, so closed means fully slid out.
			return layout.isDrawerOpen(drawer) == open && layout.isDrawerVisible(drawer) == open;
		});
	}
}
