/*
 * Base packet for requests to the configured server. It seeds host, port and HTTPS from
 * MelvenixConfiguration, fixes a 10-second connect timeout and UTF-8 request encoding, and wraps
 * HTTP errors in WeiboException. getBranches assembles the request path from three parts: a branch
 * prefix, a network-type segment that HttpManager fills in before sending, and the subclass's
 * getBranchesInterface.
 */
package com.melvenix.android.network;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.base.GJHttpClientPacket;
import com.melvenix.android.network.exception.AbsException;

public abstract class HttpClientKDPacket extends GJHttpClientPacket
{
	private int		mPort		= MelvenixConfiguration.port;
	private String	mHost		= MelvenixConfiguration.ip;
	private String	mBranchType	= "/snsapi";
	private boolean	useHttps	= MelvenixConfiguration.isHttps;
	private String	mNetWorkType= "";
	/**
	 * When true, HttpManager clears the network-type segment instead of stamping its current
	 * value.
	 */
	private boolean isRemoveNetworkType=false;
	
	public boolean isRemoveNetworkType()
	{
		return isRemoveNetworkType;
	}

	public void setRemoveNetworkType(boolean removeNetworkType)
	{
		isRemoveNetworkType = removeNetworkType;
	}

	public HttpClientKDPacket()
	{
		// Applies the configured HTTPS flag; subclasses that call setURLUseHttps in their own
		// constructors override it.
		setURLUseHttps(useHttps);
	}

	@Override
	public int getConnectTimeout()
	{
		return 10 * 1000;
	}
	
	@Override
	public boolean getSSL()
	{
	    // True for any host string beginning with "192". A host name rather than a numeric address
	    // gives false.
	    return mHost.startsWith("192");
	}

	@Override
	public boolean isSuccessRequestCode(int mHttpCode)
	{
		return super.isSuccessRequestCode(mHttpCode);
	}

	@Override
	public AbsException getException(String msg, int mHttpCode)
	{
		return new WeiboException(msg, mHttpCode);
	}

	@Override
	public String getHost()
	{
		return mHost;
	}

	@Override
	public int getPort()
	{
		return mPort;
	}


	public void setHost(String mHost)
	{
		this.mHost = mHost;
	}


	public boolean isOAuth()
	{
		return true;
	}

	@Override
	public final String getRequestEncoding()
	{
		return "utf-8";
	}

	public void setBranchType(String mBranchType)
	{
		// Null is stored as "", so getBranches never inserts the text "null" into the path.
		this.mBranchType = (mBranchType == null) ? "" : mBranchType;
	}

	public String getBranchType()
	{
		return mBranchType;
	}

	public void setNetWorkType(String mNetWorkType)
	{
		this.mNetWorkType = (mNetWorkType == null) ? "" : mNetWorkType;
	}

	public String getNetWorkType()
	{
		return mNetWorkType;
	}

	@Override
	public String getBranches()
	{
		// With branch type "/snsapi", network type "" and interface "/user/list", the path is
		// "/snsapi/user/list".
		return String.format("%s%s%s", getBranchType(), getNetWorkType(), getBranchesInterface());
	}

	public abstract String getBranchesInterface();

}
