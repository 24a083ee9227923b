/*
 * Posts a status as a UTF-8 URL-encoded form, choosing the endpoint from mSign and mGroupID.
 * onSuccessPrePacket can first gather ids from every preceding upload packet into mFileIds.
 * getPostParams copies the non-empty fields into a private map, and getPostEntity encodes the
 * first value of each key in the map it receives. httpResponse parses the reply into mStatus,
 * stamps it with the request's coordinates and rethrows decoding or parsing errors as
 * AbsException. getNetWorkType uses mNetWorkType when it is set.
 */
package com.melvenix.android.packet;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.UtilClass.GJUrlEncodedFormEntity;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientStatusesUpdatePacket extends HttpClientKDBasePostPacket {
	/**
	 * This map lives as long as the packet. getPostParams only adds keys, so a field cleared after
	 * an earlier call leaves its key in the map.
	 */
	private HttpParameters mHttpParameters = new HttpParameters();
	public String mText;
	public String mAddress;
	public double mLat;
	public double mLong;
	public Object mTag;
	public String mGroupID;
	public ArrayList<StatusAttachment> mAttachments;
	/**
	 * Collects ids across calls. createFileIds joins the whole list, so ids from earlier calls
	 * stay in mFileIds.
	 */
	public ArrayList<String> mUploadIDs = new ArrayList<String>();
	public String mFileIds;

	public String mNetWorkType;
	public boolean mSign = false;

	public HttpClientStatusesUpdatePacket() {
		super();
	}

	public HttpClientStatusesUpdatePacket(String mNetWorkType) {
		super();
		this.mNetWorkType = mNetWorkType;
	}

	/**
	 * Setting this flag makes getBranchesInterface pick the share endpoint, whatever mGroupID
	 * holds.
	 */
	public HttpClientStatusesUpdatePacket(boolean mSign) {
		super();
		this.mSign = mSign;
	}

	public Status mStatus;

	@Override
	public void onSuccessPrePacket(GJHttpBasePacket mPreBasePacket) {
		ArrayList<String> mTempArrayList = new ArrayList<String>();

		// Walks the whole chain back to its start, taking each predecessor as an upload packet.
		// Inserting at index 0 puts the oldest id first.
		while (mPreBasePacket != null) {
			HttpClientMultipartUploadPacket mHttpClientMultipartUploadPacket = (HttpClientMultipartUploadPacket) mPreBasePacket;
			mTempArrayList.add(0, mHttpClientMultipartUploadPacket.mID);
			mPreBasePacket = mPreBasePacket.getPreBasePacket();
		}
		mUploadIDs.addAll(mTempArrayList);
		createFileIds();
	}

	public void createFileIds() {
		// For example ["a", "b"] gives "a,b," with a trailing comma, and an empty list gives "".
		StringBuffer mStringBuffer = new StringBuffer();
		for (String temp : mUploadIDs) {
			mStringBuffer.append(temp);
			mStringBuffer.append(",");
		}
		mFileIds = mStringBuffer.toString();
	}

	@Override
	public void onFailPrePacket(GJHttpBasePacket mPreBasePacket,
			AbsException mAbsException) {
		super.onFailPrePacket(mPreBasePacket, mAbsException);
	}

	@Override
	public String getNetWorkType() {
		// A null or empty mNetWorkType falls back to the superclass value.
		return Utils.isEmptyString(mNetWorkType) ? super.getNetWorkType()
				: mNetWorkType;
	}

	@Override
	public String getBranchesInterface() {
		// mSign is checked first. With mSign false and mGroupID "12" the result is
		// "/group/statuses/update.json", and with mGroupID empty it is "/statuses/update.json".
		return mSign ? "/attendance/share_sign.json"
				: !Utils.isEmptyString(mGroupID) ? "/group/statuses/update.json"
						: "/statuses/update.json";
	}

	@Override
	public HttpEntity getPostEntity(Context mContext,
			HttpParameters appendHttpParameters,
			GJProgressListener mGJProgressListener)
			throws UnsupportedEncodingException {
		List<NameValuePair> m = new ArrayList<NameValuePair>();
		Set<String> set = appendHttpParameters.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			m.add(new BasicNameValuePair(key, appendHttpParameters
					.getFirst(key)));
		}
		GJUrlEncodedFormEntity mGJUrlEncodedFormEntity = new GJUrlEncodedFormEntity(
				m, "utf-8", null);
		mGJUrlEncodedFormEntity.setContentEncoding("utf-8");
		return mGJUrlEncodedFormEntity;
	}

	@Override
	public HttpParameters getPostParams() {
		if (!Utils.isEmptyString(mText)) {
			mHttpParameters.put("status", mText);
		}
		if (!Utils.isEmptyString(mFileIds)) {
			mHttpParameters.put("fileids", mFileIds);
		}
		// Coordinates are sent only when both are non-zero. For example lat 0.0 with long 113.9
		// sends neither, and in that case "lat" and "long" are left out together.
		if (mLat != 0.0 && mLong != 0.0) {
			mHttpParameters.put("lat", String.valueOf(mLat));
			mHttpParameters.put("long", String.valueOf(mLong));
		}
		if (!Utils.isEmptyString(mAddress)) {
			mHttpParameters.put("address", mAddress);
		}
		if (!Utils.isEmptyString(mGroupID)) {
			mHttpParameters.put("group_id", mGroupID);
		}
		return mHttpParameters;
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String mEncoding,
			GJHttpBaseConnection mGJHttpBaseConnection, Object mTag)
			throws AbsException {
		try {
			String mResult = new String(responseBytes.array(), mEncoding);
			mStatus = new Status(new JSONObject(mResult));
			// The coordinates come from this request's fields, not from the reply, so a status
			// parsed without location still carries mLat and mLong.
			mStatus.latitude = mLat;
			mStatus.longitude = mLong;
		} catch (UnsupportedEncodingException e) {
			// Wrapping the error lets the caller see the failure instead of reading a null
			// mStatus.
			throw new AbsException(e);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
	}
}
