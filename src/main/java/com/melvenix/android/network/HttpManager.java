/*
 * Process-wide singleton that owns a concurrent engine manager created with
 * MAX_CONCURRENTHTTP_TASK and a serial one, and registers itself as the packet builder of both.
 * When BOPacketBuilder is called on a packet, it stamps the current network type into the packet's
 * path unless the packet opts out. It also gives OAuth packets the shared consumer if they have
 * none. A packet uses the consumer and network type that are in effect when it is adapted.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.UtilClass.GJHttpBOPacketBuilder;
import com.melvenix.android.network.base.GJHttpBasePacket;

import oauth.signpost.OAuthConsumer;

public class HttpManager extends GJHttpBOPacketBuilder
{
	public static final int			MAX_CONCURRENTHTTP_TASK	= 10;
	private static HttpManager		_instance				= null;
	private GJHttpEngineManager		mGjHttpConcurrentEngineManager;
	private GJHttpEngineManager		mGjHttpSerialEngineManager;
	private OAuthConsumer			mAuthConsumer;
	private String mNetWork="";

	/**
	 * The first call builds the instance and both engine managers; later calls return that same
	 * instance.
	 */
	public static HttpManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new HttpManager();
		}
		return _instance;
	}

	public void setNetWork(String mNetWork)
	{
		this.mNetWork = mNetWork;
	}

	private HttpManager()
	{
		mGjHttpConcurrentEngineManager=GJHttpEngineManager.getConcurrentHttpEngineManager(MAX_CONCURRENTHTTP_TASK);
		mGjHttpConcurrentEngineManager.setBOPacketBuilder(this);
		
		mGjHttpSerialEngineManager=GJHttpEngineManager.getSerialHttpEngineManager();
		mGjHttpSerialEngineManager.setBOPacketBuilder(this);
	}

	@Override
	public void BOPacketBuilder(GJHttpEngineManager mGJHttpEngineManager, GJHttpBasePacket mGJHttpBasePacket, GJHttpEngine mGJHttpEngine)
	{
		// Every packet passed in must be an HttpClientKDPacket; any other GJHttpBasePacket makes
		// this cast throw ClassCastException.
		HttpClientKDPacket mHttpClientKDPacket = (HttpClientKDPacket) mGJHttpBasePacket;
		if (!mHttpClientKDPacket.isRemoveNetworkType())
		{
			mHttpClientKDPacket.setNetWorkType(mNetWork);
		}else{
			// setNetWorkType turns null into "", so the path gets no network segment.
			mHttpClientKDPacket.setNetWorkType(null);
		}
		// A consumer already set on the packet is kept, and packets whose isOAuth is false never
		// receive one.
		if (mHttpClientKDPacket.isOAuth() && mHttpClientKDPacket.getOAuthConsumer() == null)
		{
			mHttpClientKDPacket.setOAuthConsumer(mAuthConsumer);
		}
	}

	public OAuthConsumer getAuthConsumer()
	{
		return mAuthConsumer;
	}

	public void setAuthConsumer(OAuthConsumer mAuthConsumer)
	{
		this.mAuthConsumer = mAuthConsumer;
	}

	public GJHttpEngineManager getSerialEngineManager()
	{
		return mGjHttpSerialEngineManager;
	}

	public GJHttpEngineManager getConcurrentEngineManager()
	{
		return mGjHttpConcurrentEngineManager;
	}
}
