/*
 * Stand-in for Google Maps (Play services, old API): a renderer, so this map draws nothing. It
 * keeps what it is given, and its snapshot is a bitmap of the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final View view;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	CameraPosition camera;

	GoogleMap(View view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMapType(int type) {
	}

	/**
	 * The listener is dropped and never called, unlike Play services.
	 */
	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public void animateCamera(CameraUpdate update) {
		// Jumps at once, whereas the real map animates the move.
		camera = update.position;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Called before snapshot returns, whereas Play services calls back later.
		callback.onSnapshotReady(bitmap);
	}
}
