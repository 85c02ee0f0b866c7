/*
 * Converts a number between two units of one quantity. prepareLayout runs on the UI thread, looks
 * up the spinners, the edit text and the result label, then wires the listeners. Picking a
 * quantity reloads both unit spinners from the matching UNITS array, and any unit change or edit
 * of the value calls convert. convert picks the Strategy by the quantity's position, passes it the
 * two selected unit labels as text and shows the result with at most four decimals. STRATEGIES,
 * UNITS and the quantities array must keep the same order.
 */
package com.tordator.soymaratonista.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.utils.LengthStrategy;
import com.tordator.soymaratonista.utils.Strategy;
import com.tordator.soymaratonista.utils.SupportFragment;
import com.tordator.soymaratonista.utils.TemperatureStrategy;
import com.tordator.soymaratonista.utils.VelocityStrategy;
import com.tordator.soymaratonista.utils.WeightStrategy;

import java.text.DecimalFormat;

import org.holoeverywhere.LayoutInflater;

/**
 * Unit converter. The quantity picks the Strategy and its unit labels; the value typed is
 * converted from one unit to the other as soon as any of them changes.
 */
public class CalculaFragment extends SupportFragment {

	// Same order as R.array.calcula_quantities
	private static final Strategy[] STRATEGIES = { new LengthStrategy(), new WeightStrategy(),
			new VelocityStrategy(), new TemperatureStrategy() };
	/**
	 * UNITS[i] holds the unit labels for STRATEGIES[i]; the strategy receives the selected label
	 * text, not an index, so these texts are what it gets to work with.
	 */
	private static final int[] UNITS = { R.array.calcula_length_units, R.array.calcula_weight_units,
			R.array.calcula_velocity_units, R.array.calcula_temperature_units };

	private MainDrawerActivity activity;

	private View v;

	/**
	 * Set only in prepareLayout; convert reads them, and it is only reached through listeners
	 * attached there.
	 */
	private Spinner quantitySpinner;
	private Spinner fromSpinner;
	private Spinner toSpinner;
	private EditText valueET;
	private TextView resultTV;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainDrawerActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		try {
			this.v = inflater.inflate(R.layout.fragment_calcula, container, false);
			doBackgroundInit();
			v = this.v;
		} catch (RuntimeException e) {
			Log.e(activity.getString(R.string.app_name), activity.getString(R.string.fragment_error_message), e);
			v = new View(activity);
		}
		return v;
	}

	@Override
	public void prepareLayout() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.initCommonViewParams(activity, v);
				activity.setDrawerIndicatorEnabled(true);

				quantitySpinner = (Spinner) v.findViewById(R.id.sp_quantity);
				fromSpinner = (Spinner) v.findViewById(R.id.sp_from);
				toSpinner = (Spinner) v.findViewById(R.id.sp_to);
				valueET = (EditText) v.findViewById(R.id.et_value);
				resultTV = (TextView) v.findViewById(R.id.tv_result);

				// One listener serves both unit spinners, since a change to either needs the same
				// recomputation.
				AdapterView.OnItemSelectedListener unitListener = new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						convert();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				};
				fromSpinner.setOnItemSelectedListener(unitListener);
				toSpinner.setOnItemSelectedListener(unitListener);

				quantitySpinner.setAdapter(createAdapter(R.array.calcula_quantities));
				quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Both unit spinners get fresh adapters built from the same array, so from
						// and to always offer the same units; a new adapter starts on its first
						// entry.
						fromSpinner.setAdapter(createAdapter(UNITS[position]));
						toSpinner.setAdapter(createAdapter(UNITS[position]));
						// Recomputes at once for the new quantity; convert itself returns early
						// while a unit spinner has no selection.
						convert();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				valueET.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Every edit recomputes, so the result follows typing character by
						// character; partial input such as "-" or "." makes parseDouble throw,
						// which blanks the result.
						convert();
					}
				});
			}
		});
	}

	/**
	 * Builds a spinner adapter over a string-array resource with the platform's simple item and
	 * dropdown layouts; used for the quantities and for each unit set.
	 */
	private ArrayAdapter<CharSequence> createAdapter(int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Shows the converted value, or nothing while the value is empty or not a number.
	 */
	private void convert() {
		// Guards the moments when a unit spinner has no adapter or an empty one; otherwise
		// toString on a null item would throw.
		if (fromSpinner.getSelectedItem() == null || toSpinner.getSelectedItem() == null) {
			return;
		}
		// Starts empty so that a failed parse clears any earlier result instead of leaving a stale
		// number on screen.
		String result = "";
		try {
			// parseDouble ignores surrounding blanks and accepts signs and exponents, so "1e3"
			// gives 1000.0, while "" and "12,5" throw NumberFormatException.
			double measure = Double.parseDouble(valueET.getText().toString());
			// The position must be a valid index into STRATEGIES; an out-of-range one throws an
			// exception that the catch below does not handle.
			Strategy strategy = STRATEGIES[quantitySpinner.getSelectedItemPosition()];
			// The pattern "0.####" keeps at least one integer digit and at most four decimals,
			// dropping trailing zeros: 3.14159 shows as 3.1416, 2.5 as 2.5 and 0.00001 as 0.
			result = new DecimalFormat("0.####").format(strategy.Convert(fromSpinner.getSelectedItem().toString(),
					toSpinner.getSelectedItem().toString(), measure, activity));
		} catch (NumberFormatException e) {
			// Empty or not a number: no result
		}
		resultTV.setText(result);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This screen has no tabs, so any left behind by a tabbed section are removed whenever it
		// comes back to the foreground.
		ActionBar actionbar = getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionbar.removeAllTabs();
	}
}
