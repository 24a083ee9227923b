/*
 * Static-only factory with a private constructor; every getLoactionManager call builds a new
 * LocationManager implementation bound to the given Context.
 */
package com.melvenix.android.location;

import android.content.Context;

/**
 * 定位接口对象的工厂类，返回使用百度实现了定位接口的LocationManager 类。
 *
 */
public class LocationManagerFactory {

	private LocationManagerFactory()
	{
		
	}
	
	public static LocationManager getLoactionManager(Context context) {
		return new BaiduLocationManager(context);
	}
}
