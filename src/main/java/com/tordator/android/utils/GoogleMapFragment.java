package com.tordator.android.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * SupportMapFragment that reports its GoogleMap to a listener once the view exists.
 */
public class GoogleMapFragment extends SupportMapFragment {
/**
 * Interface used to relay an event when the GoogleMap is ready to be interacted with.
 */
public interface OnMapReadyListener {
	/**
	 * Called when the GoogleMap is ready.
	 * @param map the GoogleMap.
	 */
	public void onMapReady(GoogleMap map);
}

private OnMapReadyListener listener;

/**
 * Returns the GoogleMapFragment to be used in this app.
 * @return the GoogleMapFragment to be used in this app.
 */
public static SupportMapFragment newInstance() {
	return newGoogleMapFragment();
}

/**
 * Returns the GoogleMapFragment.
 * @return the GoogleMapFragment
 */
public static GoogleMapFragment newGoogleMapFragment() {
	return new GoogleMapFragment();
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The map view is created by the superclass before getMap() is asked for.
	View v = super.onCreateView(inflater, container, savedInstanceState);

	// A listener set through setOnMapReadyListener takes precedence. Otherwise the parent fragment
	// is used if it implements OnMapReadyListener.
	if (listener == null) {
		Fragment fragment = getParentFragment();
		if (fragment != null && fragment instanceof OnMapReadyListener) {
			listener = (OnMapReadyListener) fragment;
		}
	}

	if (listener != null) {
		// Called every time the view is created, including after recreation. getMap() may be null
		// if the map cannot be shown.
		listener.onMapReady(getMap());
	}

	return v;
}

/**
 * Allows you to set a listener to notify you when the GoogleMap is loaded.
 * @param listener the listener.
 */
public void setOnMapReadyListener(OnMapReadyListener listener) {
	this.listener = listener;
}
}
