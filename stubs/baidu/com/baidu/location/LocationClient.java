/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which is not served; it stands for the
 * device's positioning, with just what lbs/LBSManager calls. requestLocation() takes Android's
 * newest last known location and asks android.location.Geocoder for its address, then hands both
 * to the registered listeners on the main thread. With no fix it reports nothing. Coordinates are
 * the device's own (no bd09ll conversion); the scan span is not repeated.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Locates on a worker thread (the geocoder may go to the network) and reports on the main thread. */
	public void requestLocation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate();
				if (location == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
							if (started) {
								l.onReceiveLocation(location);
							}
						}
					}
				});
			}
		}).start();
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null; // no location permission: no fix
		}
		if (best == null) {
			return null;
		}
		Address address = null;
		try {
			List<android.location.Address> found = new Geocoder(context, Locale.CHINA)
					.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				address = new Address(found.get(0));
			}
		} catch (Exception e) {
			// no geocoder or no network: the fix is reported without an address
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), address);
	}
}
