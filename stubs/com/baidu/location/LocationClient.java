/* Stand-in for the Baidu location SDK: delivers Android's newest last-known location
 * (and, if asked, its Geocoder address) to the registered listeners. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
	private volatile LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Here start only sets a flag, and listeners hear nothing until requestLocation is called,
	 * unlike the Baidu SDK, which begins locating on start and calls its listeners by itself.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		Location newest = newestLocation();
		if (newest == null) {
			return;
		}
		double lat = newest.getLatitude();
		double lon = newest.getLongitude();
		String addrStr = null;
		String city = null;
		LocationClientOption opt = option;
		if (opt != null && opt.isNeedAddress) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(lat, lon, 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					addrStr = address.getAddressLine(0);
					city = address.getLocality();
				}
			} catch (IOException e) {
				// no address
			}
		}
		BDLocation location = new BDLocation(lat, lon, addrStr, city);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}

	private Location newestLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// provider not permitted
			}
		}
		return newest;
	}
}
