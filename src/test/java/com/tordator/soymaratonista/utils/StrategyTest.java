/*
 * Runs the unit Strategy classes under Robolectric, reading every unit name from the app's string
 * resources so that Convert receives those strings rather than literals. It checks one known pair
 * for each of length, weight, velocity and temperature. Then it checks that converting a unit to
 * itself returns the input unchanged, and that a unit foreign to the strategy yields 0 rather than
 * an error.
 */
package com.tordator.soymaratonista.utils;

import static org.junit.Assert.assertEquals;

import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrategyTest {

	private MainDrawerActivity activity;

	@Before
	public void setUp() {
		// get() without create() hands back the activity without running its lifecycle; here it
		// serves only as the Context for getString and for Convert.
		activity = Robolectric.buildActivity(MainDrawerActivity.class).get();
	}

	private double convert(Strategy strategy, int from, int to, double measure) {
		return strategy.Convert(activity.getString(from), activity.getString(to), measure, activity);
	}

	@Test
	public void convertsAPairOfEachQuantity() {
		assertEquals(1.60934, convert(new LengthStrategy(), R.string.lengthunitmile, R.string.lengthunitkm, 1), 1e-9);
		assertEquals(0.454, convert(new WeightStrategy(), R.string.weightunitlb, R.string.weightunitkg, 1), 1e-9);
		// 10 km/h is 10 / 3.6 = 2.7777... m/s, so the delta is widened to 1e-3 to allow for the
		// rounded expectation.
		assertEquals(2.7778, convert(new VelocityStrategy(), R.string.velocityunitkmph, R.string.velocityunitmeterpers, 10), 1e-3);
		// 212 °F gives (212 - 32) * 5 / 9 = 100 °C.
		assertEquals(100, convert(new TemperatureStrategy(), R.string.temperatureunitf, R.string.temperatureunitc, 212), 1e-9);
	}

	@Test
	public void sameUnitGivesTheValueAndUnknownPairGivesZero() {
		// Delta 0: a same-unit conversion must return the input exactly, with no rounding.
		assertEquals(7, convert(new LengthStrategy(), R.string.lengthunitkm, R.string.lengthunitkm, 7), 0);
		assertEquals(7, convert(new WeightStrategy(), R.string.weightunitmg, R.string.weightunitmg, 7), 0);
		assertEquals(7, convert(new VelocityStrategy(), R.string.velocityunitkmph, R.string.velocityunitkmph, 7), 0);
		assertEquals(7, convert(new TemperatureStrategy(), R.string.temperatureunitc, R.string.temperatureunitc, 7), 0);
		// A unit the strategy does not know, here a length or weight unit, comes back as 0 rather
		// than as an exception.
		assertEquals(0, convert(new TemperatureStrategy(), R.string.lengthunitkm, R.string.temperatureunitc, 7), 0);
		assertEquals(0, convert(new LengthStrategy(), R.string.lengthunitkm, R.string.weightunitkg, 7), 0);
	}
}
