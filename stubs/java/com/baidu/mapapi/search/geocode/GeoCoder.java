// Stand-in for the Baidu Map SDK's GeoCoder, written for this project.
// Looks places up through android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
	// The real API takes no Context: LocationClient's constructor stores the application Context here
	public static Context context;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	// Looks the city (and address) up and posts the result to the listener on the main thread
	@SuppressWarnings("deprecation")
	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		String name = option.city;
		if (option.address != null && option.address.length() > 0) {
			name = name == null ? option.address : name + " " + option.address;
		}
		if (context != null && name != null) {
			try {
				List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(name, 1);
				Address address = found != null && !found.isEmpty() ? found.get(0) : null;
				if (address != null && address.hasLatitude() && address.hasLongitude()) {
					result.location = new LatLng(address.getLatitude(), address.getLongitude());
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
			} catch (IOException e) {
				// stays RESULT_NOT_FOUND
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
