/*
 * One conversion call that lets callers swap one unit converter for another.
 */
package com.tordator.soymaratonista.utils;

import org.holoeverywhere.app.Activity;

public interface Strategy {
	public double Convert(String from, String to, double measure, Activity context);
}
