// Stand-in for the Baidu Map SDK's GeoCoder, written for this project.
// Looks places up through android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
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
	private static Context geocoderContext;
	private static Geocoder geocoder;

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

	// One Android geocoder for the Context, shared with LocationClient
	public static synchronized Geocoder geocoder(Context context) {
		if (geocoder == null || geocoderContext != context) {
			geocoderContext = context;
			geocoder = new Geocoder(context, Locale.getDefault());
		}
		return geocoder;
	}

	// Looks the city (and address) up and posts the result to the listener on the main thread
	@SuppressWarnings("deprecation")
	public boolean geocode(GeoCodeOption option) {
		String name = option.city;
		if (option.address != null && option.address.length() > 0) {
			name = name == null ? option.address : name + " " + option.address;
		}
		if (context == null || name == null) {
			post(null);
		} else if (Build.VERSION.SDK_INT >= 33) {
			// from Android 13 on the blocking lookup is deprecated: ask with a listener
			geocoder(context).getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					post(found);
				}

				@Override
				public void onError(String message) {
					post(null);
				}
			});
		} else {
			// Below Android 13 this lookup blocks the calling thread, unlike the SDK's geocode,
			// which returns at once; the listener still hears later through the main-thread post.
			try {
				post(geocoder(context).getFromLocationName(name, 1));
			} catch (IOException e) {
				post(null);
			}
		}
		return true;
	}

	/**
	 * Every failure, including a missing Context or an I/O error, comes out as RESULT_NOT_FOUND;
	 * the SDK also has other codes, such as NETWORK_ERROR.
	 */
	private void post(List<Address> found) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		Address address = found != null && !found.isEmpty() ? found.get(0) : null;
		if (address != null && address.hasLatitude() && address.hasLongitude()) {
			result.location = new LatLng(address.getLatitude(), address.getLongitude());
			result.error = SearchResult.ERRORNO.NO_ERROR;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
