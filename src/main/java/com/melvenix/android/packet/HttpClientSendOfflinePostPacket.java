/*
 * Posts an offline-recorded entry after the upload packets ahead of it have finished, sending
 * their ids as "photoId". onSuccessPrePacket first runs saveSuccessData from the packet after the
 * given predecessor. That call walks backwards to the nearest earlier
 * HttpClientSendOfflinePostPacket holding data, stores a Sign built from its JSON, removes its
 * offline record and sets its isSuccess. It then gathers ids from the run of upload packets
 * directly before, oldest first, and createFileIds joins them. mHttpParameters and mJsonObject
 * come from the superclass.
 */
package com.melvenix.android.packet;

import com.melvenix.android.dao.SignDaoHelper;
import com.melvenix.android.dao.SignOfflineDaoHelper;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.Utils;

import java.util.ArrayList;

import oauth.signpost.http.HttpParameters;

public class HttpClientSendOfflinePostPacket extends HttpClientKDCommonPostPacket {

	/**
	 * Each onSuccessPrePacket call appends to this list and nothing clears it, so ids from every
	 * call end up in mFileIds.
	 */
	public ArrayList<String> mUploadIDs = new ArrayList<String>();
	public DataSignInfoOffLine data;
	public boolean isSuccess;
	/**
	 * Comma-joined upload ids with a trailing comma, for example "7,9,". It stays null until some
	 * upload id has been collected.
	 */
	public String mFileIds;
	private SignOfflineDaoHelper mSignOfflineDaoHelper = new SignOfflineDaoHelper(
			"");
	private SignDaoHelper mSignDaoHelper = new SignDaoHelper("");

	public HttpClientSendOfflinePostPacket(boolean isCacheable) {
		super(isCacheable);
	}

	@Override
	public void onSuccessPrePacket(GJHttpBasePacket mPreBasePacket) {
		GJHttpBasePacket mTemp = mPreBasePacket.getNextBasePacket();
		saveSuccessData(mTemp);
		ArrayList<String> mTempArrayList = new ArrayList<String>();
		HttpClientMultipartUploadPacket mHttpClientMultipartUploadPacket;

		// The walk stops at the first predecessor that is not an upload packet, so only the
		// contiguous run directly before is used. Inserting at index 0 reverses the walk: stepping
		// back through C, B, A yields [A, B, C].
		while (mPreBasePacket != null
				&& mPreBasePacket instanceof HttpClientMultipartUploadPacket) {
			mHttpClientMultipartUploadPacket = (HttpClientMultipartUploadPacket) mPreBasePacket;
			mTempArrayList.add(0, mHttpClientMultipartUploadPacket.mID);
			mPreBasePacket = mPreBasePacket.getPreBasePacket();
		}
		// mFileIds is rebuilt only when at least one id was found, so a call with no upload
		// predecessors leaves any earlier value as it is.
		if (mTempArrayList != null && !mTempArrayList.isEmpty()) {
			mUploadIDs.addAll(mTempArrayList);
			createFileIds();
		}
	}

	@Override
	public void onFailPrePacket(GJHttpBasePacket mPreBasePacket,
			AbsException mAbsException) {
		super.onFailPrePacket(mPreBasePacket, mAbsException);
	}

	// 是否在失败时联接之前网络操作
	@Override
	public boolean getContinueLink() {
		return true;
	}

	public void createFileIds() {
		// The ids ["7", "9"] give "7,9,", and an empty list gives "".
		StringBuffer mStringBuffer = new StringBuffer();
		for (String temp : mUploadIDs) {
			mStringBuffer.append(temp);
			mStringBuffer.append(",");
		}
		mFileIds = mStringBuffer.toString();
	}

	@Override
	public HttpParameters getPostParams() {
		// "photoId" is added to the inherited map only when there are ids. It is written on every
		// call and never removed.
		if (!Utils.isEmptyString(mFileIds)) {
			mHttpParameters.put("photoId", mFileIds);
		}
		return mHttpParameters;
	}

	public void saveSuccessData(GJHttpBasePacket mCurBasePacket) {
		try {
			// The loop steps back before testing, so the packet passed in is never checked itself.
			// Earlier offline packets whose data is null are passed over.
			while (mCurBasePacket != null) {
				mCurBasePacket = mCurBasePacket.getPreBasePacket();
				if (mCurBasePacket instanceof HttpClientSendOfflinePostPacket) {
					if (((HttpClientSendOfflinePostPacket) mCurBasePacket).data != null) {
						Sign mSign = new Sign(
								((HttpClientSendOfflinePostPacket) mCurBasePacket).mJsonObject);
						if (mSign != null) {
							// The old Sign with this data.id is deleted before the new one is
							// inserted, and only then is the offline record removed. If any step
							// throws, the empty catch stops the rest and isSuccess stays false.
							mSignDaoHelper
									.deleteSign(((HttpClientSendOfflinePostPacket) mCurBasePacket).data.id);
							mSignDaoHelper.insert(mSign);
							mSignOfflineDaoHelper
									.deleteSign(((HttpClientSendOfflinePostPacket) mCurBasePacket).data.id);
							((HttpClientSendOfflinePostPacket) mCurBasePacket).isSuccess = true;
						}
						// Only the nearest matching predecessor is handled. Older ones further
						// back are left untouched.
						return;
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
