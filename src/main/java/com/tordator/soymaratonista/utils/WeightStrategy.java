/*
 * Converts a mass between five unit labels read from string resources: kilograms, grams, pounds,
 * ounces and milligrams. One if/else chain does the work, and the first branch whose from and to
 * both match scales the measure by a fixed constant. Equal labels return the measure unchanged,
 * and an unknown pair, such as a length label, returns 0. The labels are read through the
 * application context's resources on each comparison.
 */
package com.tordator.soymaratonista.utils;

import com.tordator.soymaratonista.R;

import org.holoeverywhere.app.Activity;

/**
 * Holds no fields, so one instance may be reused, and it can stand in for the other Strategy
 * classes behind the same Convert call.
 */
public class WeightStrategy implements Strategy {

	/**
	 * from and to are matched against the resource text with exact, case-sensitive String.equals,
	 * so callers must pass those labels verbatim; a null from throws NullPointerException.
	 */
	@Override
	public double Convert(String from, String to, double measure,
			Activity context) {
		// Left at 0 when no branch matches, so a 0 result may come from a zero measure or from an
		// unknown pair.
		double result = 0;
		// The twenty pair branches cover every ordered pair of the five units. Each direction has
		// its own constant, rounded separately, so editing one does not change its reverse, and a
		// round trip is only approximate. For example, 1 kg to pounds is 2.2046, and converting
		// back with 0.454 gives 1.0008884 kg. Metric steps and the pound-to-ounce factor are
		// exact, for example 5 lb × 16.0 = 80 ounces and 500 g / 1000.0 = 0.5 kg.
		if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitkg))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitgm)))
			result = measure * 1000.0;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitgm))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitkg)))
			result = measure / 1000.0;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitkg))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitlb)))
			result = measure * 2.2046;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitlb))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitkg)))
			result = measure * 0.454;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitkg))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitounce)))
			result = measure * 35.27396;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitounce))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitkg)))
			result = measure * 0.02835;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitkg))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitmg)))
			result = measure * 1000000.0;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitmg))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitkg)))
			result = measure / 1000000.0;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitgm))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitlb)))
			result = measure * 0.0022;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitlb))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitgm)))
			result = measure * 453.6;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitgm))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitmg)))
			result = measure * 1000.0;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitmg))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitgm)))
			result = measure / 1000.0;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitgm))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitounce)))
			result = measure * 0.03527;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitounce))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitgm)))
			result = measure * 28.34952;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitlb))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitmg)))
			result = measure * 453592.37;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitmg))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitlb)))
			result = measure / 453592.37;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitounce))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitmg)))
			result = measure * 28349.52313;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitmg))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitounce)))
			result = measure / 28349.0;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitlb))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitounce)))
			result = measure * 16.0;
		else if (from.equals(context.getApplicationContext().getResources()
				.getString(R.string.weightunitounce))
				&& to.equals(context.getApplicationContext().getResources()
						.getString(R.string.weightunitlb)))
			result = measure / 16.0;
		else if (from.equals(to))
			result = measure;
		// Returns the unrounded double, leaving display formatting to the caller.
		return result;
	}

}
