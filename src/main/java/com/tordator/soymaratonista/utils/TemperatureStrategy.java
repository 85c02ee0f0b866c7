/*
 * Converts between the Celsius and Fahrenheit resource labels; equal labels return the measure
 * unchanged and any other pair returns 0.
 */
package com.tordator.soymaratonista.utils;

import com.tordator.soymaratonista.R;

import org.holoeverywhere.app.Activity;

public class TemperatureStrategy implements Strategy {

	@Override
	public double Convert(String from, String to, double measure,
			Activity context) {
		double result = 0;
		// measure * 9 runs first in double arithmetic, so 9 / 5 never truncates: 100 gives 100 × 9
		// / 5 + 32 = 212.
		if(from.equals(context.getResources().getString(R.string.temperatureunitc)) 
		&& to.equals(context.getResources().getString(R.string.temperatureunitf)))
		result = measure * 9 / 5 + 32;
		else if (from.equals(context.getResources().getString(R.string.temperatureunitf)) 
		&& to.equals(context.getResources().getString(R.string.temperatureunitc)))
		result = (measure -32)*5 / 9;
		else if(from.equals(to)) result = measure;
		return result;
	}

}
