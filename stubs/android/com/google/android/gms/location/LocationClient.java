/*
 * Stand-in for Google Play services' LocationClient (old API). It hands on to Android's own
 * LocationManager and its GPS provider, so the fixes come from the platform.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

	private final LocationManager manager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connecting;
	private boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		// failedListener is never stored, so no failure is ever reported, unlike Play services,
		// which calls it when connecting fails.
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connecting) {
					connecting = false;
					connected = true;
					callbacks.onConnected(null);
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		for (android.location.LocationListener platformListener : listeners.values()) {
			manager.removeUpdates(platformListener);
		}
		listeners.clear();
		connecting = false;
		connected = false;
	}

	public Location getLastLocation() {
		// Only the GPS provider's last fix, not a fused one as in Play services; null when that
		// provider has none.
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		listeners.put(listener, platformListener);
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, platformListener,
				Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null) {
			manager.removeUpdates(platformListener);
		}
	}
}
