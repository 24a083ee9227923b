/*
 * Implements the app's LocationManager on the platform location service. startLocation picks GPS
 * or network from the mode, falls back to the other provider, subscribes this object for updates
 * on the main looper and replays the last known fix. Each fix starts a Geocoder lookup on a
 * background thread that refreshes the static address and is passed to the callback as a
 * KDLocation. Failures and the replayed fix are posted to the main thread, so they arrive only
 * after startLocation has returned.
 */
package com.melvenix.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.data.prefs.AppPrefs;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位接口的实现：位置取自系统的 LocationManager（0：网络定位，1：GPS定位），
 * 并用系统 Geocoder 取得最近一次定位的地址描述
 */
public class BaiduLocationManager implements LocationManager, LocationListener {

	//没有可用的定位方式
	private static final int ERROR_NO_PROVIDER = 1;
	//没有定位权限
	private static final int ERROR_NO_PERMISSION = 2;

	//最近一次定位的地址描述
	public static String mLocationAddress;

	private final Context mContext;
	private final android.location.LocationManager mManager;
	private LocationCallback mLocationCallback;
	private int mLocationMode;
	private boolean mStarted = false;
	//回调一律在 startLocation 返回之后交给主线程，调用者先更新界面（“定位中”）再收到结果
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BaiduLocationManager(Context context) {
		mContext = context;
		mManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The stored mode is read only here; setLocationMode changes it for the next
		// startLocation, and any value other than 1 means network first.
		mLocationMode = AppPrefs.getLocationMode();
	}

	@Override
	public void setLocationMode(int option) {
		mLocationMode = option;
	}

	@Override
	public void startLocation() {
		String provider = mLocationMode == 1 ? android.location.LocationManager.GPS_PROVIDER
				: android.location.LocationManager.NETWORK_PROVIDER;
		// Example: mode 1 with GPS off but network on subscribes to the network provider; with
		// both off, error 1 is posted and nothing is started.
		if (!mManager.isProviderEnabled(provider)) {
			//首选方式不可用时换另一种
			provider = mLocationMode == 1 ? android.location.LocationManager.NETWORK_PROVIDER
					: android.location.LocationManager.GPS_PROVIDER;
			if (!mManager.isProviderEnabled(provider)) {
				fail(ERROR_NO_PROVIDER, "location service disabled");
				return;
			}
		}
		try {
			// Zero minimum time and distance request every update the provider produces.
			mManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			// Set before the last fix is posted so that onLocationChanged accepts it; if
			// stopLocation runs before the post, that fix is dropped.
			mStarted = true;
			final Location last = mManager.getLastKnownLocation(provider);
			if (last != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onLocationChanged(last);
					}
				});
			}
		} catch (SecurityException e) {
			// If requestLocationUpdates throws, mStarted is not set and the caller receives error
			// 2 on the main thread.
			fail(ERROR_NO_PERMISSION, e.getMessage());
		}
	}

	@Override
	public void stopLocation() {
		if (mStarted) {
			mManager.removeUpdates(this);
			mStarted = false;
		}
	}

	@Override
	public void setLocationCallback(LocationCallback locationCallback) {
		mLocationCallback = locationCallback;
	}

	@Override
	public boolean isStarted() {
		return mStarted;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Drops fixes after stopLocation, including a replayed one still waiting on the handler.
		if (!mStarted) {
			return;
		}
		// The lookup runs in parallel, so mLocationAddress can still hold the previous fix's
		// address when the callback below is called.
		updateAddress(location.getLatitude(), location.getLongitude());
		if (mLocationCallback != null) {
			mLocationCallback.locationSuccess(new KDLocation(location));
		}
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

	/**
	 * Always posted, even when called on the main thread, and the callback is read when the
	 * runnable runs, not when fail is called.
	 */
	private void fail(final int errorCode, final String errorMessage) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLocationCallback != null) {
					mLocationCallback.locationFail(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * 在后台线程中取得定位点的地址描述
	 */
	private void updateAddress(final double lat, final double lon) {
		if (!Geocoder.isPresent()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(mContext, Locale.getDefault()).getFromLocation(lat, lon, 1);
					// Asks for at most one result and takes only its first address line; with no
					// result or an IOException the previous address is kept.
					if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
						mLocationAddress = list.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
