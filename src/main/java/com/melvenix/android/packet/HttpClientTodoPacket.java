package com.melvenix.android.packet;

import com.melvenix.android.domain.Todo;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.HttpClientKDBaseGetPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

public class HttpClientTodoPacket extends HttpClientKDBaseGetPacket {

	public Todo mTodo;
	private HttpParameters mHttpParameters = new HttpParameters();
	public String mStatus;

	public HttpClientTodoPacket(String mStatus) {
		super();
		this.mStatus = mStatus;
		// A null status adds no parameter, so the request carries none.
		if (mStatus != null)
			mHttpParameters.put("mStatus", mStatus);
	}

	@Override
	public String getBranchesInterface() {
		return "/todo/list.json";
	}

	@Override
	public HttpParameters getUrlParams() {
		return mHttpParameters;
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String mEncoding,
			GJHttpBaseConnection mGJHttpBaseConnection, Object mTag) throws AbsException {
		try {
			// Decodes the entire backing array, not only position to limit, and trims whitespace
			// before parsing.
			String mResult = new String(responseBytes.array(), mEncoding).trim();
			// mTodo keeps its previous value if decoding or parsing throws.
			this.mTodo = new Todo(mResult);
		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		} catch (WeiboException e) {
			throw new AbsException(e);
		}
	}
}
