/*
 * Converts a length between two unit names by walking one if/else chain. Each branch compares both
 * names with the app's string resources for kilometre, mile, metre, centimetre, millimetre, inch
 * and feet, then scales the measure by a fixed factor. The first branch whose pair matches decides
 * the result. Equal names return the measure unchanged, and any pair the chain does not know
 * yields 0. Nothing is stored between calls, and the Activity serves only to reach the resources.
 */
package com.tordator.soymaratonista.utils;

import com.tordator.soymaratonista.R;

import org.holoeverywhere.app.Activity;

/**
 * Holds no fields, so one instance can serve every call, and as a Strategy it can be swapped with
 * the temperature, velocity or weight converter behind the same Convert signature. Each pair is
 * written out directly rather than routed through a base unit. Adding a unit therefore means
 * adding two branches, one per direction, against every unit already listed: fourteen new branches
 * for an eighth unit.
 */
public class LengthStrategy implements Strategy{

	/**
	 * from and to are compared with String.equals, which is exact and case-sensitive, so callers
	 * must pass the very text of the unit resources, such as the labels a list of choices was
	 * filled with; a trimmed or differently cased label will not match. A null from throws
	 * NullPointerException. measure may be any double, including negatives, since every branch is
	 * a plain multiply or divide.
	 */
	@Override
	public double Convert(String from, String to, double measure,
			Activity context) {
		// Stays 0 when no branch matches, such as a weight or temperature label passed in by
		// mistake. A returned 0 can therefore mean either a zero measure or an unknown pair, and
		// callers that need to tell these apart must check the labels themselves.
		double result = 0;
		// The pair branches cover all 42 ordered pairs of the seven distinct units. The
		// from.equals(to) test sits last and is reached only after every pair test failed, so 5 km
		// to km returns 5. For example, a marathon of 42.195 km to miles is 42.195 × 0.62137 ≈
		// 26.219. Metre to inch goes through centimetres: 1 × 100.0 / 2.54 ≈ 39.37. Some
		// directions reuse one constant by dividing, as metre to mile does with 1609.34. Others
		// carry their own rounded constant, so 10 km to miles gives 6.2137, and converting back
		// with 1.60934 gives about 9.99996 km.
		if(from.equals(context.getResources().getString(R.string.lengthunitkm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile))) result = measure * 0.62137;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm))) result = measure * 1.60934;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm))) result = measure * 1609.34;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile))) result = measure / 1609.34;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm))) result = measure * 160934;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile))) result = measure / 160934;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm))) result = measure * 1609340.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile))) result = measure / 1609340.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch))) result = measure * 63360.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile))) result = measure / 63360.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet))) result = measure * 5280.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmile))) result = measure / 5280.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm))) result = measure * 1000.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm))) result = measure * 0.001;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm))) result = measure * 100000.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm))) result = measure / 100000;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm))) result = measure * 1000000.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm))) result = measure / 1000000.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet))) result = measure * 3280.84;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm))) result = measure / 3280.84;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch))) result = measure * 39370.1;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitkm))) result = measure / 39370.1;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm))) result = measure * 100;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm))) result = measure / 100;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm))) result = measure * 1000.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm))) result = measure / 1000;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch))) result = measure * 100.0 / 2.54;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm))) result = measure * 2.54 / 100.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet))) result = measure * 3.28084;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitm))) result = measure / 3.28084;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm))) result = measure * 10;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm))) result = measure / 10;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm))) result = measure * 2.54;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch))) result = measure / 2.54;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet))) result = measure * 0.03281;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitcm))) result = measure * 30.48;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet))) result = measure * 0.00328;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm))) result = measure * 304.8;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch))) result = measure / 25.4;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitmm))) result = measure * 25.4;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch))) result = measure * 12.0;
		else if (from.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitinch)) && to.equals(context.getApplicationContext().getResources().getString(R.string.lengthunitfeet))) result = measure / 12.0;
		else if(from.equals(to)) result = measure;
		// Returns the raw double without rounding, for example 1 inch to millimetres gives 1 ×
		// 25.4, so formatting for display is up to the caller.
		return result;
	}

}
