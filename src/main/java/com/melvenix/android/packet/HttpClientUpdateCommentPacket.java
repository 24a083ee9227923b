/*
 * Posts a comment to "/statuses/comment.json" as a UTF-8 URL-encoded form. onSuccessPrePacket can
 * first collect ids from every preceding upload packet into the comma-joined mFileIds.
 * getPostParams adds "comment", "fileids", "id" and "cid" when they are non-empty, and "foward"
 * always. getPostEntity encodes the first value of each key. httpResponse parses the reply into
 * mComment and rethrows decoding or parsing errors as AbsException. No constructor is declared, so
 * callers set the public fields before sending.
 */
package com.melvenix.android.packet;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.melvenix.android.domain.Comment;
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

public class HttpClientUpdateCommentPacket extends HttpClientKDBasePostPacket {

	/**
	 * Kept for the life of the packet. getPostParams only adds keys, so values from an earlier
	 * call stay even if the field is cleared later.
	 */
	private HttpParameters mHttpParameters = new HttpParameters();
	public String mText;
	public Object mTag;
	public ArrayList<StatusAttachment> mAttachments;
	/**
	 * Each onSuccessPrePacket call appends here and the list is never cleared, so mFileIds covers
	 * every call so far.
	 */
	public ArrayList<String> mUploadIDs = new ArrayList<String>();
	public String mFileIds;
	public String mStatusID;
	public String mCommentID;
	/**
	 * Sent on every request as the string "true" or "false".
	 */
	public boolean mFoward = false;

	public Comment mComment;

	@Override
	public void onSuccessPrePacket(GJHttpBasePacket mPreBasePacket) {
		ArrayList<String> mTempArrayList = new ArrayList<String>();

		// Walks back to the start of the chain, taking each predecessor as an upload packet.
		// Inserting at index 0 orders the ids oldest first.
		while (mPreBasePacket != null) {
			HttpClientMultipartUploadPacket mHttpClientMultipartUploadPacket = (HttpClientMultipartUploadPacket) mPreBasePacket;
			mTempArrayList.add(0, mHttpClientMultipartUploadPacket.mID);
			mPreBasePacket = mPreBasePacket.getPreBasePacket();
		}
		mUploadIDs.addAll(mTempArrayList);
		createFileIds();
	}

	public void createFileIds() {
		StringBuffer mStringBuffer = new StringBuffer();
		// The ids ["4", "8"] give "4,8,", and an empty list gives "".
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
	public String getBranchesInterface() {
		return "/statuses/comment.json";
	}

	@Override
	public HttpEntity getPostEntity(Context mContext,
			HttpParameters appendHttpParameters,
			GJProgressListener mGJProgressListener)
			throws UnsupportedEncodingException {
		List<NameValuePair> m = new ArrayList<NameValuePair>();
		Set<String> set = appendHttpParameters.keySet();
		Iterator<String> iter = set.iterator();
		// Only the first value per key is sent, so extra values under a repeated key are dropped.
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
		// The comment text, file ids, status id and comment id are each sent only when non-empty,
		// so an unset field is left out rather than sent blank.
		if (!Utils.isEmptyString(mText)) {
			mHttpParameters.put("comment", mText);
		}
		if (!Utils.isEmptyString(mFileIds)) {
			mHttpParameters.put("fileids", mFileIds);
		}
		if (!Utils.isEmptyString(mStatusID)) {
			mHttpParameters.put("id", mStatusID);
		}
		if (!Utils.isEmptyString(mCommentID)) {
			mHttpParameters.put("cid", mCommentID);
		}
		// Unlike the other keys, "foward" is added without a condition, so it is always present,
		// "false" by default.
		mHttpParameters.put("foward", String.valueOf(mFoward));
		return mHttpParameters;
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String mEncoding,
			GJHttpBaseConnection mGJHttpBaseConnection, Object mTag)
			throws AbsException {
		try {
			String mResult = new String(responseBytes.array(), mEncoding);
			// Wrapping decoding and JSON errors in AbsException lets the caller see the failure
			// instead of reading a null mComment.
			mComment = new Comment(new JSONObject(mResult));
		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
	}
}
