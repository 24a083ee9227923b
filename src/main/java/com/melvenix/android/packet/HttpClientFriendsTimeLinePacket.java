/*
 * GET packet for a status timeline at a path the caller chooses, with optional paging query
 * parameters. The response is parsed into a list of Status objects.
 */
package com.melvenix.android.packet;

import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.HttpClientKDBaseGetPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

import oauth.signpost.http.HttpParameters;

public class HttpClientFriendsTimeLinePacket extends HttpClientKDBaseGetPacket {
	private HttpParameters mHttpParameters = new HttpParameters();
	/**
	 * Returned unchanged by getBranchesInterface.
	 */
	public String url="";
	public List<Status> mStatuses = null;
	public HttpClientFriendsTimeLinePacket(String inputUrl,Paging paging) {
		super();
		url = inputUrl;
		if (paging != null) {
			// Same paging rules as BusinessPacket.friendsTimeline. For example, page -1, count 20
			// and sinceId "100" send only since_id=100 and count=20.
			if (paging.getMaxId() != null && !"".equals(paging.getMaxId())) {
				mHttpParameters.put("max_id",String.valueOf(paging.getMaxId()));
			}
			
			if (paging.getSinceId() != null && !"".equals(paging.getSinceId())) {
				mHttpParameters.put("since_id", String.valueOf(paging.getSinceId()));
			}
			
			if (-1 != paging.getPage()) {
				mHttpParameters.put("page", String.valueOf(paging.getPage()));
			}
			
			if (-1 != paging.getCount()) {
				mHttpParameters.put("count", String.valueOf(paging.getCount()));
			}
		}		
	}

	public HttpClientFriendsTimeLinePacket(String url) {
		// Passes a null paging, so no query parameters are added.
		this(url,null);
	}

	@Override
	public String getBranchesInterface() {
		return url;
	}
	
	@Override
	public void httpResponse(ByteBuffer byteBuffer, String charsetName,
			GJHttpBaseConnection httpconn, Object msgParam)
	{	
		try
		{
			// Decodes the buffer's whole backing array, so that array must hold exactly the
			// response bytes.
			String RetString = new String(byteBuffer.array(), charsetName);
			// Surrounding whitespace is trimmed before the text is parsed.
			RetString = RetString.trim();
			// If decoding or parsing throws, mStatuses keeps its earlier value, which is null on a
			// fresh packet.
			mStatuses = Status.constructStatuses(RetString);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (WeiboException e) {

            e.printStackTrace();
        }
	}

	@Override
	public HttpParameters getUrlParams() {
		return mHttpParameters;
	}
}
