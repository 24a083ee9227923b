/*
 * GET packet for inbox messages. The constructors turn an optional type and time bounds into query
 * parameters, and httpResponse parses the trimmed body into an Inbox.
 */
package com.melvenix.android.packet;

import com.melvenix.android.domain.Inbox;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.HttpClientKDBaseGetPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

public class HttpClientInBoxPacket extends HttpClientKDBaseGetPacket
{
	private HttpParameters mHttpParameters = new HttpParameters();
	public Long mSinceTime;
	public Long mMaxTime;
	public String mType;
	public Inbox mInbox;
	
	public HttpClientInBoxPacket(String type,Long since_time,Long max_time)
	{
		this.mSinceTime = since_time;
		this.mMaxTime = max_time;
		this.mType = type;
		
		// Each of type, max_time and since_time is added only when it is non-null.
		if(this.mType!=null)
		{
			mHttpParameters.put("type", this.mType);
		}
		if(this.mMaxTime!=null)
		{
			mHttpParameters.put("max_time", String.valueOf(this.mMaxTime));
		}
		if(this.mSinceTime!=null)
		{
			mHttpParameters.put("since_time", String.valueOf(this.mSinceTime));
		}
	}
	
	public HttpClientInBoxPacket(String type)
	{		
		// -1 is a Long, not null, so this constructor sends max_time=-1 and since_time=-1 together
		// with the type.
		this(type,Long.valueOf(-1),Long.valueOf(-1));
	}
	
	public HttpClientInBoxPacket(Long since_time)
	{		
		// No type is sent, and max_time is still sent as -1 alongside the given since_time.
		this(null,since_time,Long.valueOf(-1));
	}
	
	@Override
	public String getBranchesInterface() {
		return "/inbox/messages.json";
	}
	
	@Override
	public HttpParameters getUrlParams() {
		return mHttpParameters;
	}

	@Override
	public void httpResponse(ByteBuffer byteBuffer, String charsetName,
			GJHttpBaseConnection httpconn, Object msgParam) {
		try
		{
			String RetString = new String(byteBuffer.array(), charsetName);
			// Trimming removes leading and trailing whitespace before Inbox parses the text.
			RetString = RetString.trim();
			// On failure mInbox keeps its previous value, which is null on a fresh packet.
			mInbox = new Inbox(RetString);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (WeiboException e) {
            e.printStackTrace();
        }
	}
}
