/* Stand-in for the Baidu location SDK (not served): start() reports one fix from the system property "box.location" ("lat,lng,city"), else Android's last known GPS then network location, else none. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		final BDLocation location = lastKnown(context);
		// With no fix the listeners hear nothing here, while the real client still calls back with
		// an error location type.
		if (location == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/** The current fix as start() reports it, or null; the AR stand-in places the member by it too. */
	public static BDLocation lastKnown(Context context) {
		String setting = System.getProperty("box.location");
		if (setting != null) {
			String[] parts = setting.split(",", 3);
			return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), 0,
					parts.length > 2 ? parts[2].trim() : null);
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// For device fixes the city is always null here, while the real SDK can supply one.
			return fix == null ? null : new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), null);
		} catch (SecurityException e) {
			// the app holds no location permission
			return null;
		}
	}
}
