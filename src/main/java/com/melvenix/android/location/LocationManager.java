package com.melvenix.android.location;

/**
 * 位置管理人接口，这个接口将定位过程中所使用的各个函数暴露出去。
 * <p>
 * 首先，调用setLocationMode 函数来设置定位类型。<br>
 * 然后，调用setLocationCallback 函数来设置定位返回结果对象LocationCallBack 。<br>
 * 最后，调用startLocation 函数来启动定位服务 <br>
 * 当没有位置返回要求时，调用 stopLocation 函数来结束定位功能。
 * </p>
 *
 */
public interface LocationManager {
	
	/**
	 * 设置定位类型
	 * @param option 定位类型
	 */
	public void setLocationMode(int option);
	
	/**
	 * 开始定位
	 */
	public void startLocation();
	
	/**
	 * 结束定位
	 */
	public void stopLocation();
	
	/**
	 * 设置定位的返回类，当定位功能成功或者失败均由locationCallback 响应
	 * @param locationCallback 定位响应回调函数类
	 */
	public void setLocationCallback(LocationCallback locationCallback);

	/**
	 * 通过这个函数来判断定位服务是否已经开始运行
	 * @return true/false
	 */
	public boolean isStarted();
}
