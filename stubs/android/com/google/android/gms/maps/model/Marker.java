/* Stand-in for Google Maps (Play services): a marker that the map keeps. */
package com.google.android.gms.maps.model;

public class Marker {

	final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
