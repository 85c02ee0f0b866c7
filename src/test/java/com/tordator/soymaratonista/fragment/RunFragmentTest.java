/*
 * Exercises run tracking with simulated GPS fixes. A run is started, paused, resumed and stopped,
 * and its distance is checked against fixed latitude steps. The saved record, the route image and
 * the share are checked afterwards. openRun and showRun leave the fragment's root view in v, which
 * text() and click() read. fix() feeds each location through the shadow LocationManager and idles,
 * so the fragment handles it before the next assertion.
 */
package com.tordator.soymaratonista.fragment;

import static com.tordator.soymaratonista.AppTestSupport.actionItem;
import static com.tordator.soymaratonista.AppTestSupport.idle;
import static com.tordator.soymaratonista.AppTestSupport.launchToHome;
import static com.tordator.soymaratonista.AppTestSupport.shownFragment;
import static com.tordator.soymaratonista.AppTestSupport.tapActionItem;
import static com.tordator.soymaratonista.AppTestSupport.tapUp;
import static com.tordator.soymaratonista.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.tordator.android.utils.FileUtils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.object.CarreraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RunFragmentTest {

	// 0.001 degrees of latitude on the app's sphere
	private static final double STEP = 6366000 * Math.toRadians(0.001);

	/**
	 * Both are set by the run-screen helpers; text(), click() and fix() fail if those have not
	 * run.
	 */
	private MainDrawerActivity activity;
	private View v;

	private RunFragment openRun() {
		activity = launchToHome();
		return showRun();
	}

	private RunFragment showRun() {
		// Resetting first means getLatestDialog only sees dialogs raised from this visit.
		ShadowDialog.reset();
		activity.findViewById(R.id.btn_run).performClick();
		waitUntil(() -> shownFragment(activity) instanceof RunFragment);
		RunFragment run = (RunFragment) shownFragment(activity);
		v = run.getView();
		// The map container must be visible and its child fragment attached before fixes are fed
		// in.
		waitUntil(() -> ((View) v.findViewById(R.id.map_fragment)).getVisibility() == View.VISIBLE
				&& run.getChildFragmentManager().findFragmentById(R.id.map_fragment) != null);
		return run;
	}

	/**
	 * Only latitude varies between fixes. Longitude stays fixed, and accuracy is set to 1 m so
	 * every fix counts as precise.
	 */
	private void fix(double latitude) throws InterruptedException {
		Thread.sleep(5); // fixes come some time apart, never in the same millisecond
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(-66.9);
		location.setTime(System.currentTimeMillis());
		location.setAccuracy(1);
		shadowOf(locationManager()).simulateLocation(location);
		idle();
	}

	private LocationManager locationManager() {
		return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	private static void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String text(int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		v.findViewById(id).performClick();
		idle();
	}

	/**
	 * Share is addressed by the enum constant's position among the action items.
	 */
	private static final int SHARE = MainDrawerActivity.Constants.MENU_SHARE.ordinal();

	@Test
	public void trackedRunIsMeasuredAndSaved() throws Exception {
		openRun();
		// The start button stays hidden until the first fix arrives.
		assertEquals(View.GONE, v.findViewById(R.id.run_button_start).getVisibility());
		fix(10.5);
		assertEquals(View.VISIBLE, v.findViewById(R.id.run_button_start).getVisibility());

		click(R.id.run_button_start);
		// Trace: 10.5 to 10.501 adds one STEP. 10.501 to 10.50101 is dropped as jitter. 10.50101
		// to 10.502 adds 0.99 STEP. That gives 1.99 × 111.1 m ≈ 221 m, shown as 0.22 km.
		fix(10.5);
		fix(10.501);
		fix(10.50101); // about 1 m: jitter, ignored
		fix(10.502);
		assertEquals("0.22", text(R.id.run_distance_tv));

		click(R.id.run_button_pause);
		Thread.sleep(3000); // paused time is not counted
		// A fix taken while paused adds nothing.
		fix(10.503);
		assertEquals("0.22", text(R.id.run_distance_tv));
		click(R.id.run_button_start);
		// After resuming, the first fix at 10.503 starts a new leg rather than joining 10.502.
		// Then 10.503 to 10.504 adds one STEP, giving 2.99 STEP ≈ 332 m, shown as 0.33.
		fix(10.503);
		fix(10.504);
		fix(10.504); // the last step stands still
		assertEquals("0.33", text(R.id.run_distance_tv));
		// Speed shows the last step's value, which is zero because the final fix did not move.
		assertEquals("0", text(R.id.run_velocity_tv));

		Thread.sleep(50);
		click(R.id.run_button_stop);
		// the second press waits for the run to be saved
		assertEquals(View.GONE, v.findViewById(R.id.run_button_stop).getVisibility());
		// One second of main-looper time lets the saving finish. After it, the stop button, the
		// summary dialog and the share action appear.
		advance(1);
		String elapsed = text(R.id.run_elapsed_time_tv);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && actionItem(activity, SHARE) != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, v.findViewById(R.id.run_button_stop).getVisibility());

		File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
		// Exactly one route image, named ruta_ plus digits, is written to the app's folder.
		File[] routes = folder.listFiles((dir, name) -> name.matches("ruta_\\d+\\.jpg"));
		assertEquals(1, routes.length);
		@SuppressWarnings("unchecked")
		ArrayList<String> saved = (ArrayList<String>) FileUtils.readListFromFile(activity, activity.getString(R.string.lista_carreras));
		assertEquals(1, saved.size());
		CarreraInfo info = new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(saved.get(0), CarreraInfo.class);
		// the jitter fix adds nothing but the next step starts from it
		assertEquals(2.99 * STEP, info.getDistance(), 0.01);
		// The 3 s pause is left out of the counted time, so it stays under 3000 ms.
		assertTrue(info.getMillis() > 0 && info.getMillis() < 3000);
		// the record keeps the run's whole time and its average speed, not the last step's
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS");
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Formatting in UTC turns the millis into a clock time with no zone offset, which must
		// match the elapsed label.
		assertEquals(elapsed, time.format(info.getMillis()));
		assertTrue(info.getSpeed() > 0);
		// The record points at the route image, which sharing then sends as its stream.
		assertEquals(routes[0].getAbsolutePath(), info.getPath());
		tapActionItem(activity, SHARE);
		Intent share = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(routes[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// A further stop press after saving clears the screen for a new run.
		click(R.id.run_button_stop);
		assertEquals("0", text(R.id.run_distance_tv));
		assertEquals(View.VISIBLE, v.findViewById(R.id.run_button_start).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.run_button_stop).getVisibility());
	}

	@Test
	public void gpsOffAsksToEnableIt() {
		activity = launchToHome();
		// With GPS off, opening the run screen prompts the user instead of tracking.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ShadowDialog.reset();
		activity.findViewById(R.id.btn_run).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.enable_gps_msg), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void upLeavesWhenStoppedAndAsksWhileRunning() throws Exception {
		openRun();
		// No run has started yet, so Up leaves at once without a dialog.
		tapUp(activity);
		waitUntil(() -> shownFragment(activity) instanceof MainFragment);
		assertNull(ShadowDialog.getLatestDialog());

		showRun();
		// A fix is needed first, because the start button stays hidden until one arrives.
		fix(10.5);
		click(R.id.run_button_start);
		tapUp(activity);
		// While running, Up asks before leaving, and the negative answer keeps the run screen.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.close_run_msg), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(shownFragment(activity) instanceof RunFragment);
		tapUp(activity);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive answer leaves for the home screen.
		waitUntil(() -> shownFragment(activity) instanceof MainFragment);
		// leaving the run ends its location updates
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}
}
