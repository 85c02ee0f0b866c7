/*
 * Converts a speed between four unit labels read from string resources: miles per hour, kilometres
 * per hour, metres per second and feet per second. One if/else chain does the work, and its first
 * matching pair picks the formula. Equal labels return the measure unchanged, and any unknown pair
 * returns 0.
 */
package com.tordator.soymaratonista.utils;

import com.tordator.soymaratonista.R;

import org.holoeverywhere.app.Activity;

public class VelocityStrategy implements Strategy {

	/**
	 * from and to must equal the resource text exactly, since matching uses case-sensitive
	 * String.equals; a null from throws NullPointerException.
	 */
	@Override
	public double Convert(String from, String to, double measure,
			Activity context) {
		double result = 0;
		// The twelve pair branches cover every ordered pair of the four units. Going from a
		// per-hour to a per-second unit multiplies by the distance factor and divides by 60 * 60.
		// For example, 60 mph to metres per second is 60 × 1609.34 / 3600 ≈ 26.82, and 36 km/h is
		// 36 × 1000.0 / 3600 = 10. The int 3600 joins double arithmetic because measure is a
		// double, so nothing truncates.
		if (from.equals(context.getResources().getString(
				R.string.velocityunitmilesperh))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitkmph)))
			result = measure * 1.60934;
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitkmph))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitmilesperh)))
			result = measure * 0.62137;
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitmilesperh))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitmeterpers)))
			result = (measure * 1609.34) / (60 * 60);
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitmeterpers))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitmilesperh)))
			result = (measure * (60 * 60)) / 1609.34;
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitmilesperh))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitfeetpers)))
			result = (measure * 5280.0) / (60 * 60);
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitfeetpers))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitmilesperh)))
			result = (measure * (60 * 60)) / 5280.0;
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitkmph))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitmeterpers)))
			result = (measure * 1000.0) / (60 * 60);
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitmeterpers))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitkmph)))
			result = (measure * (60 * 60)) / 1000;
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitkmph))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitfeetpers)))
			result = (measure * 3280.84) / (60 * 60);
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitfeetpers))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitkmph)))
			result = (measure * (60 * 60)) / 3280.84;
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitmeterpers))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitfeetpers)))
			result = measure * 3.28084;
		else if (from.equals(context.getResources().getString(
				R.string.velocityunitfeetpers))
				&& to.equals(context.getResources().getString(
						R.string.velocityunitmeterpers)))
			result = measure / 3.28084;
		else if (from.equals(to))
			result = measure;
		return result;
	}

}
