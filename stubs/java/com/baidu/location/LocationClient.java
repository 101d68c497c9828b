// Stand-in for the Baidu Location SDK's LocationClient, written for this project.
// Reports Android's last known location, named through android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		// GeoCoder's API takes no Context, so it borrows this one
		GeoCoder.context = this.context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
		// start() reports once, right away; the SDK keeps locating while started when a scan span
		// is set, but here only requestLocation() brings another report.
		report();
	}

	public void requestLocation() {
		if (started) {
			report();
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	// Looks up the location and posts it to the listeners on the main thread
	@SuppressWarnings("deprecation")
	private void report() {
		Location last = lastKnownLocation();
		// With no last known fix the listeners hear nothing, whereas the SDK still calls them with
		// an error location type.
		if (last == null) {
			return;
		}
		String city = null;
		String district = null;
		if (Geocoder.isPresent()) {
			try {
				// This reverse lookup blocks the calling thread, unlike the SDK, which locates in
				// the background; only the delivery goes through the main looper.
				List<Address> found = GeoCoder.geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
					district = address.getSubLocality();
				}
			} catch (IOException e) {
				// city and district stay unknown
			}
		}
		final BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(), city, district);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	// Newest fix among the enabled GPS, network and passive providers
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		try {
			List<String> enabled = manager.getProviders(true);
			String[] names = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
					LocationManager.PASSIVE_PROVIDER};
			for (String name : names) {
				if (enabled == null || !enabled.contains(name)) {
					continue;
				}
				Location location = manager.getLastKnownLocation(name);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// no location permission
		}
		return best;
	}
}
