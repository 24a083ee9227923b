package com.melvenix.android.location;

/**
 * 定位结果返回接口
 *
 */
public interface LocationCallback {
	/**
	 * 定位成功调用的函数
	 * @param kdLocation
	 */
	public void locationSuccess(KDLocation kdLocation);
	
	/**
	 * 定位失败调用的函数
	 * @param errorCode
	 * @param errorMessage
	 */
	public void locationFail(int errorCode, String errorMessage);
}
