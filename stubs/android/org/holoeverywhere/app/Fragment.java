/*
 * Stand-in for HoloEverywhere 1.6's Fragment: a thin layer over ActionBarSherlock's
 * SherlockFragment whose views are built with HoloEverywhere's LayoutInflater.
 */
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends SherlockFragment {

	@Override
	public final void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		onAttach((Activity) activity);
	}

	public void onAttach(Activity activity) {
	}

	@Override
	public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(getLayoutInflater(), container, savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public LayoutInflater getLayoutInflater() {
		return (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	public Object getSystemService(String name) {
		return getActivity().getSystemService(name);
	}

	public ActionBar getSupportActionBar() {
		return getSherlockActivity().getSupportActionBar();
	}
}
