/*
 * Stand-in for HoloEverywhere 1.6's Activity: a thin layer over ActionBarSherlock's
 * SherlockFragmentActivity that hands out HoloEverywhere's LayoutInflater.
 */
package org.holoeverywhere.app;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.holoeverywhere.LayoutInflater;

public abstract class Activity extends SherlockFragmentActivity {

	private LayoutInflater inflater;

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null) {
				inflater = new LayoutInflater((android.view.LayoutInflater) super.getSystemService(name), this);
			}
			return inflater;
		}
		return super.getSystemService(name);
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	public Context getSupportActionBarContext() {
		return getSupportActionBar().getThemedContext();
	}
}
