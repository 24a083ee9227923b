/*
 * Subclass of android.location.Location used to hand location results around; its no-argument
 * constructor passes "" as the provider name.
 */
package com.melvenix.android.location;

import android.location.Location;

/**
 * 定位后的位置信息描述
 * 
 * @see android.location.Location 
 *
 */

public class KDLocation extends Location {

	public KDLocation(String provider) {
		super(provider);
	}
	
	public KDLocation(Location l) {
		super(l);
	}
	
	public KDLocation() {
		super("");
	}
}
