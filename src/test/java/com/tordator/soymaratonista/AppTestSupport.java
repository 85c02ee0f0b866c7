/*
 * Helpers that drive the real MainDrawerActivity under Robolectric. launch marks storage as
 * mounted, registers a media provider, builds the activity from the launcher intent and idles the
 * main looper; launchToHome also dismisses the startup notice. Posted main-looper work runs only
 * when the test idles the looper, so every wait goes through waitUntil, which polls a condition
 * while idling and sleeping so background threads can post their results. shownFragment,
 * actionItem and the tap helpers read and act on the screen as a user would.
 */
package com.tordator.soymaratonista;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tordator.soymaratonista.fragment.MainFragment;
import com.tordator.soymaratonista.fragment.manager.ParentChildManagerFragment;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does and runs the main looper while background work finishes.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static MainDrawerActivity launch() {
		// A phone has its external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaStoreProvider under the media store's authority, so the app's media calls
		// reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class, launchIntent());
		// setup drives the lifecycle through create, start, post-create, resume and visible, in
		// that order.
		controller.setup();
		// Runs whatever the lifecycle posted to the main looper before the activity is handed
		// back.
		idle();
		return controller.get();
	}

	/** The manifest's launcher intent, as Android's launcher sends it. */
	public static Intent launchIntent() {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity declared in the manifest,
		// and returns null if none is declared.
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** Launches the app, dismisses the startup notice and waits for Home. */
	public static MainDrawerActivity launchToHome() {
		final MainDrawerActivity activity = launch();
		// Awaited rather than read at once, since the notice may appear only after posted work has
		// run.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_salir).performClick();
		waitUntil(() -> shownFragment(activity) instanceof MainFragment);
		return activity;
	}

	/** The section in content_frame, or the fragment shown inside its manager's container. */
	public static Fragment shownFragment(MainDrawerActivity activity) {
		// A section counts as shown only once its view exists; a fragment that has been added but
		// has no view yet gives null.
		Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (section == null || section.getView() == null) {
			return null;
		}
		if (section instanceof ParentChildManagerFragment) {
			// Manager sections host their list in a child fragment manager under news_list_frag,
			// so the child is returned instead, again only once it has a view.
			Fragment inner = section.getChildFragmentManager().findFragmentById(R.id.news_list_frag);
			return inner != null && inner.getView() != null ? inner : null;
		}
		return section;
	}

	/** Taps a drawer row and waits for the section to show. */
	public static void openDrawerRow(final MainDrawerActivity activity, int position, final Class<?> shown) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// performItemClick needs the row's child view and uses the position as the id too,
		// matching MenuListAdapter's ids; getChildAt indexes visible rows only, so the row must be
		// on screen without scrolling.
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		waitUntil(() -> shown.isInstance(shownFragment(activity)));
	}

	/** The action bar that the window built. */
	public static ViewGroup actionBar(MainDrawerActivity activity) {
		// The platform's own action_bar id is looked up at runtime by name rather than taken from
		// android.R.
		return (ViewGroup) activity.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
	}

	/** The view of a menu item in the action bar, or null while it doesn't show. */
	public static View actionItem(MainDrawerActivity activity, int id) {
		// Idles first so that a pending menu change is laid out before the lookup; isShown also
		// rejects an item when it or any of its parents is hidden.
		idle();
		View item = actionBar(activity).findViewById(id);
		return item != null && item.isShown() ? item : null;
	}

	public static void waitForActionItem(final MainDrawerActivity activity, final int id) {
		waitUntil(() -> actionItem(activity, id) != null);
	}

	/** Waits for a menu item in the action bar and taps it. */
	public static void tapActionItem(MainDrawerActivity activity, int id) {
		waitForActionItem(activity, id);
		// Looked up again after waiting, because waitForActionItem returns nothing.
		actionItem(activity, id).performClick();
		idle();
	}

	/** Taps Up, the home button of the action bar. */
	public static void tapUp(MainDrawerActivity activity) {
		((View) activity.findViewById(android.R.id.home).getParent().getParent()).performClick();
		idle();
	}

	public static void idle() {
		// Runs every task queued on the main looper, including tasks posted while it runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitUntil(Callable<Boolean> condition) {
		// Gives up after 15 seconds of wall time; the deadline is only checked after a false
		// result, so a condition that is already true returns without idling.
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > deadline) {
					// fail throws an AssertionError, which is not an Exception, so it passes the
					// catch below unchanged.
					fail("timed out");
				}
				idle();
				// The short sleep lets background threads make progress before the next idle,
				// instead of spinning.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Wraps InterruptedException or anything the condition throws, so callers need no
			// throws clause.
			throw new AssertionError(e);
		}
	}
}
