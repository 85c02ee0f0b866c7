/*
 * Drives the unit converter and the about screen through the drawer, as a person would. The
 * converter test picks the quantity and units by their labels in three spinners, types values and
 * reads the result after each change. The about test waits for the version label to fill. Each
 * spinner change is followed by an idle so the result is recomputed before the next step.
 */
package com.tordator.soymaratonista.fragment;

import static com.tordator.soymaratonista.AppTestSupport.idle;
import static com.tordator.soymaratonista.AppTestSupport.launchToHome;
import static com.tordator.soymaratonista.AppTestSupport.openDrawerRow;
import static com.tordator.soymaratonista.AppTestSupport.shownFragment;
import static com.tordator.soymaratonista.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculaFragmentTest {

	@Test
	public void convertsWhatThePersonTypes() {
		MainDrawerActivity activity = launchToHome();
		openDrawerRow(activity, 4, CalculaFragment.class);
		final View v = shownFragment(activity).getView();
		// The spinners get their adapters only after the fragment is shown, so select() would find
		// no items before this point.
		waitUntil(() -> ((Spinner) v.findViewById(R.id.sp_from)).getAdapter() != null);
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getSupportActionBar().getNavigationMode());

		EditText value = (EditText) v.findViewById(R.id.et_value);
		TextView result = (TextView) v.findViewById(R.id.tv_result);
		select(v, R.id.sp_from, "km");
		select(v, R.id.sp_to, "milla");
		value.setText("10");
		// 10 km is about 6.2137 miles, so the result here shows four decimals.
		assertEquals("6.2137", result.getText().toString());

		// Empty input and a lone minus sign cannot be parsed as a number. Both leave the result
		// blank rather than showing the previous value or an error.
		value.setText("");
		assertEquals("", result.getText().toString());
		value.setText("-");
		assertEquals("", result.getText().toString());

		// Changing the quantity swaps the units on offer, so both units are picked again
		// afterwards.
		select(v, R.id.sp_quantity, "Temperatura");
		select(v, R.id.sp_from, "°C");
		select(v, R.id.sp_to, "°F");
		value.setText("37");
		// 37 × 9/5 + 32 = 98.6.
		assertEquals("98.6", result.getText().toString());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		MainDrawerActivity activity = launchToHome();
		openDrawerRow(activity, 5, AppInfoFragment.class);
		final View v = shownFragment(activity).getView();
		waitUntil(() -> ((TextView) v.findViewById(R.id.tv_app_version)).getText().length() > 0);
		assertEquals("Versión 1.0", ((TextView) v.findViewById(R.id.tv_app_version)).getText().toString());
		assertTrue(v.findViewById(R.id.tv_app_version).isShown());
	}

	/**
	 * Picks the first item whose toString equals the label, then idles so the selection listener
	 * runs. A label that is not offered fails the test with the label as its message.
	 */
	private static void select(View v, int spinnerId, String label) {
		Spinner spinner = (Spinner) v.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError(label);
	}
}
