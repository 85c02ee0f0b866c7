/*
 * Sets up a Google Map by turning on the my-location layer. It then either waits for a location
 * fix and animates the camera there, or, given a Center, animates to that center and adds a marker
 * for it. It also forwards watermarking to the shared library helper. Because zoomToLocation
 * clears the location listener after animating, the automatic zoom follows only the first fix and
 * ignores later movement.
 */
package com.tordator.soymaratonista.utils;

import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.object.Center;
import com.tordator.soymaratonista.object.ServiceCenter;

public class Utils {

	public static void setupMap(final GoogleMap map, final int zoom) {
		initMap(map);
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			
			@Override
			public void onMyLocationChange(Location loc) {
				zoomToLocation(map,
						new LatLng(loc.getLatitude(),
								loc.getLongitude()),zoom);
			}
		});

	}

	/**
	 * Returns the added marker when a center is given, and null when center is null and the map
	 * falls back to zooming to the user's first location fix.
	 */
	public static Marker setupMap(final GoogleMap map, final Center center,
			final int zoom) {
		Marker marker = null;
		if (center == null)
			setupMap(map, zoom);
		else {
			initMap(map);
			zoomToLocation(map, center.getLatLng(),zoom);
			marker = addMarker(map, center);
		}
		return marker;
	}

	private static void zoomToLocation(GoogleMap map, LatLng locLatLng, int zoom) {
		CameraPosition cameraPosition = new CameraPosition.Builder().target( 
                locLatLng )
				.zoom(zoom) 
                .build();              
		map.animateCamera(CameraUpdateFactory   
                .newCameraPosition(cameraPosition));
		map.setOnMyLocationChangeListener(null);
	}

	private static Marker addMarker(final GoogleMap map, Center center) {
		BitmapDescriptor bd;
		// A ServiceCenter gets the support icon and any other Center the shop icon; the marker
		// shows the center's name as its title and its address as its snippet.
		if (center instanceof ServiceCenter) bd = BitmapDescriptorFactory.fromResource(R.drawable.support_icon);
		else bd = BitmapDescriptorFactory.fromResource(R.drawable.shop_icon);
		return  map.addMarker(new MarkerOptions()
		.position(center.getLatLng()).title(center.getName())
		.snippet(center.getAddress()).icon(bd));
	}

	private static void initMap(final GoogleMap map) {
		map.setMyLocationEnabled(true);
	}
	
	public static Bitmap setWaterMark(Bitmap image, Bitmap watermark, int verticalPadding, int horizontalPadding, int alpha, float percSize, boolean alignRight){
		return com.tordator.android.utils.Utils.setWaterMark(image,watermark,verticalPadding,horizontalPadding,alpha,percSize,alignRight);
	}
	
}
