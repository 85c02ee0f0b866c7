/*
 * Checks the saved-runs list, which is fed by writing run records straight into the lista_carreras
 * file before the screen opens. It covers display in kilometres, the marker on the shortest run,
 * deleting ticked runs, row recycling, opening a saved run, and the empty-list message. openMyRuns
 * leaves the laid-out ListView in list, and row() reads it by position among the laid-out
 * children, not by adapter index.
 */
package com.tordator.soymaratonista.fragment.list;

import static com.tordator.soymaratonista.AppTestSupport.actionItem;
import static com.tordator.soymaratonista.AppTestSupport.idle;
import static com.tordator.soymaratonista.AppTestSupport.launchToHome;
import static com.tordator.soymaratonista.AppTestSupport.openDrawerRow;
import static com.tordator.soymaratonista.AppTestSupport.shownFragment;
import static com.tordator.soymaratonista.AppTestSupport.tapActionItem;
import static com.tordator.soymaratonista.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordator.android.utils.FileUtils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.RunFragment;
import com.tordator.soymaratonista.object.CarreraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CarreraListFragmentTest {

	private MainDrawerActivity activity;
	private ListView list;

	/**
	 * Each distance becomes a Gson record with 30 minutes, speed 2.5 and a route file in the files
	 * dir named after the distance; for example, 5000 gives ruta_5000.jpg. With no distances no
	 * file is written, which the empty-list test relies on.
	 */
	private ListView openMyRuns(double... distances) throws Exception {
		activity = launchToHome();
		if (distances.length > 0) {
			ArrayList<String> runs = new ArrayList<String>();
			for (double distance : distances) {
				CarreraInfo info = new CarreraInfo();
				info.setDistance(distance);
				info.setMillis(1800000);
				info.setSpeed(2.5);
				info.setStartTime(1400000000000L);
				File route = new File(activity.getFilesDir(), "ruta_" + (int) distance + ".jpg");
				try (FileOutputStream out = new FileOutputStream(route)) {
					// One byte is enough for the route file to exist when it is shared.
					out.write(new byte[] { 1 });
				}
				info.setPath(route.getAbsolutePath());
				runs.add(new Gson().toJson(info));
			}
			FileUtils.writeListToFile(activity, activity.getString(R.string.lista_carreras), runs);
		}
		// Reset before opening, so the empty-list test sees only this screen's dialog.
		ShadowDialog.reset();
		openDrawerRow(activity, 2, CarreraListFragment.class);
		list = (ListView) shownFragment(activity).getView().findViewById(R.id.lv_entries);
		waitUntil(() -> list.getAdapter() != null);
		// Measuring and a fixed layout make the rows exist as children.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		idle();
		return list;
	}

	private View row(int i) {
		return list.getChildAt(i);
	}

	@Test
	public void listsRunsInKmAndMarksTheShortest() throws Exception {
		openMyRuns(5000, 3000, 8000);
		assertEquals(3, list.getChildCount());
		// Distance is stored in metres and shown in kilometres, so 5000 gives "5 km".
		assertTrue(((TextView) row(0).findViewById(R.id.tv_entry)).getText().toString().startsWith("Distancia: 5 km.\nFecha: "));
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_best).getVisibility());
		// 3000 is the smallest of 5000, 3000 and 8000, so only the second row carries the marker.
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_best).getVisibility());
		assertEquals(View.INVISIBLE, row(2).findViewById(R.id.iv_best).getVisibility());
	}

	@Test
	public void deletesTickedRunsAndRewritesTheFile() throws Exception {
		openMyRuns(5000, 3000, 8000);
		((CheckBox) row(1).findViewById(R.id.cb_entry)).setChecked(true);
		// The subtitle counts the ticked rows.
		assertEquals("Seleccionados: 1", activity.getSupportActionBar().getSubtitle());
		tapActionItem(activity, MainDrawerActivity.Constants.MENU_DELETE.ordinal());
		// Deleting rewrites the file, so the test waits until the file holds two records.
		waitUntil(() -> ((ArrayList<?>) FileUtils.readListFromFile(activity, activity.getString(R.string.lista_carreras))).size() == 2);
		assertEquals(2, list.getAdapter().getCount());
		// With 3000 gone, the runs left are 5000 and 8000, in their saved order.
		assertEquals(8000, ((CarreraInfo) list.getAdapter().getItem(1)).getDistance(), 0);
	}

	@Test
	public void aRecycledRowShowsItsOwnRunUnticked() throws Exception {
		openMyRuns(1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000);
		// A 150-pixel-high list shows only the first rows, so scrolling 2000 pixels pushes the
		// ticked row out and its view gets reused.
		list.layout(0, 0, 480, 150);
		idle();
		((CheckBox) row(0).findViewById(R.id.cb_entry)).setChecked(true);
		list.scrollListBy(2000);
		list.layout(0, 0, 480, 150);
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// No row, old or reused, shows a tick after the scroll.
			assertFalse(((CheckBox) row(i).findViewById(R.id.cb_entry)).isChecked());
		}
		// After the scroll, the selection count is empty and delete is no longer offered.
		assertEquals("", activity.getSupportActionBar().getSubtitle());
		assertNull(actionItem(activity, MainDrawerActivity.Constants.MENU_DELETE.ordinal()));
	}

	@Test
	public void opensASavedRunWithItsValues() throws Exception {
		openMyRuns(5000);
		row(0).findViewById(R.id.tv_entry).performClick();
		waitUntil(() -> shownFragment(activity) instanceof RunFragment);
		View v = shownFragment(activity).getView();
		// 5000 m shows as 5 km, and the speed 2.5 is shown as stored.
		waitUntil(() -> "5".equals(((TextView) v.findViewById(R.id.run_distance_tv)).getText().toString()));
		assertEquals("2.5", ((TextView) v.findViewById(R.id.run_velocity_tv)).getText().toString());
		// 80 kg at 9 km/h for half an hour
		assertEquals("427", ((TextView) v.findViewById(R.id.run_calories_tv)).getText().toString());
		// 1800000 ms is 30 minutes.
		assertEquals("00:30:00.000", ((TextView) v.findViewById(R.id.run_elapsed_time_tv)).getText().toString());
		// The live-time row is hidden when viewing a saved run.
		assertEquals(View.GONE, ((View) v.findViewById(R.id.run_time_tv).getParent()).getVisibility());
		tapActionItem(activity, MainDrawerActivity.Constants.MENU_SHARE.ordinal());
		Intent share = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing sends the record's route file.
		assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "ruta_5000.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void emptyListSaysSo() throws Exception {
		openMyRuns();
		// With no saved runs, the screen shows a dialog saying so.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("No hay carreras guardadas.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
