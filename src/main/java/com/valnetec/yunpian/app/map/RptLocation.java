/*
 * Bound service that feeds position fixes to the radar screen's listener. onBind subscribes to
 * every enabled provider and keeps the newest last-known fix. setOnRadarListener replays that fix
 * so a new listener gets a position at once. onLocationChanged forwards each later fix as latitude
 * and longitude. onUnbind stops the updates and drops the listener.
 */
package com.valnetec.yunpian.app.map;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.valnetec.yunpian.app.activity.cardexchange.RadarExchangeActivity;

/**
 * Bound location service of the radar screen: reports each position the location providers give
 * to the listener. The extra "coff" stretches the report interval (1 on wifi, 3 on mobile).
 */
public class RptLocation extends Service implements LocationListener {
	/**
	 * Base interval in milliseconds. onBind multiplies it by the "coff" extra, so coff 3 asks
	 * providers for updates no more often than every 6000 ms.
	 */
	private static final long RPT_INTERVAL = 2000;

	private final IBinder mBinder = new MsgBinder();
	private LocationManager mLocationManager;
	private RadarExchangeActivity.OnRadarListener mOnRadarListener;
	private Location mLastLocation;

	public class MsgBinder extends Binder {
		public RptLocation getService() {
			return RptLocation.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		long interval = RPT_INTERVAL * intent.getIntExtra("coff", 1);
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				// A minimum distance of 0 means a fix is reported after each interval even if the
				// device has not moved.
				mLocationManager.requestLocationUpdates(provider, interval, 0, this);
				Location location = mLocationManager.getLastKnownLocation(provider);
				// Compares fix times across providers, so an older cached fix from a later
				// provider in the loop does not replace a newer one.
				if (location != null && (mLastLocation == null || location.getTime() > mLastLocation.getTime())) {
					mLastLocation = location;
				}
			}
		} catch (SecurityException e) {
			// Without the location permission nothing is reported.
		}
		return mBinder;
	}

	public void setOnRadarListener(RadarExchangeActivity.OnRadarListener listener) {
		mOnRadarListener = listener;
		// mLastLocation holds the last fix seen, so a listener set after binding is called right
		// away instead of waiting for the next update.
		if (mLastLocation != null) {
			onLocationChanged(mLastLocation);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		mLastLocation = location;
		if (mOnRadarListener != null) {
			mOnRadarListener.onRptRslt(location.getLatitude(), location.getLongitude());
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// mLocationManager is only assigned in onBind, so this relies on onBind having run for
		// this binding.
		mLocationManager.removeUpdates(this);
		mOnRadarListener = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
