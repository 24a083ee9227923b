package com.melvenix.android.util;

/**
 * 暂存需要在界面间传递的数据
 * 
 *
 */
public class IntentExtraData
{

	/**
	 * 保存需要传递的数据源
	 */
	private Object object;

	/**
	 * 该类的实例
	 */
	private static IntentExtraData instance = null;

	/**
	 * 私有构造函数，只能通过getInstance()函数获取实例
	 */
	private IntentExtraData()
	{

	}

	/**
	 * 获取IntentExtraData类的对象实例
	 * 
	 * @return IntentExtraData实例
	 */
	public static IntentExtraData getInstance()
	{
		// Not synchronized, so the first calls from different threads could each create an
		// instance.
		if (instance == null)
		{
			instance = new IntentExtraData();
		}
		return instance;
	}

	/**
	 * 暂存数据源
	 * 
	 * @param object
	 *            传递的数据源
	 */
	public void putExtra(Object object)
	{
		// There is only one slot, so a later putExtra replaces the earlier value, which stays
		// until it is overwritten.
		this.object = object;
	}

	/**
	 * 获取数据源
	 * 
	 * @return 数据源
	 */
	public Object getExtra()
	{
		return object;
	}
}
