/*
 * Shares a status with optional location, address and a single file as a multipart POST to
 * "/statuses/upload.json". getPostParams returns a fresh empty map. getPostEntity writes the text,
 * coordinates and address into the map it is given, adds the first value of each key as a UTF-8
 * text part, then adds the file part. The entity is wrapped with the progress listener. The
 * shorter constructors all chain to the five-argument one, passing zero coordinates and null for a
 * missing address or file. httpResponse parses the reply into mStatus or rethrows errors as
 * AbsException.
 */
package com.melvenix.android.packet;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;

import com.melvenix.android.domain.Status;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.UtilClass.ProgressHttpEntityWrapper;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;

import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpParameters.FileParameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 * 
 */
public class HttpClientStatusesUploadPacket extends HttpClientKDBasePostPacket {
	public String mText;
	public double mLat;
	public double mLong;
	public String mAddress;
	/**
	 * When null, no file part is added and the request carries text parts only.
	 */
	public FileParameter mFileParameter;

	public HttpClientStatusesUploadPacket(String text, double lat, double lng,
			String address, FileParameter fileParameter) {
		super();
		this.mText = text;
		this.mLat = lat;
		this.mLong = lng;
		this.mAddress = address;
		this.mFileParameter = fileParameter;
	}

	public HttpClientStatusesUploadPacket(String text, double lat, double lng,
			String address) {
		this(text, lat, lng, address, null);
	}

	public HttpClientStatusesUploadPacket(String text,
			FileParameter fileParameter) {
		// Passing 0, 0 means getPostEntity sends no "lat" or "long", because it requires both to
		// be non-zero.
		this(text, 0, 0, null, fileParameter);
	}

	public HttpClientStatusesUploadPacket(String text) {
		this(text, 0, 0, null, null);
	}

	public Status mStatus;

	@Override
	public String getBranchesInterface() {
		return "/statuses/upload.json";
	}

	@Override
	public HttpEntity getPostEntity(Context mContext,
			HttpParameters mHttpParameters,
			GJProgressListener mGJProgressListener)
			throws UnsupportedEncodingException {
		// These puts change the caller's map, so the keys are still there after this method
		// returns.
		if (!Utils.isEmptyString(mText)) {
			mHttpParameters.put("status", mText);
		}
		// Both values must be non-zero. A point with latitude exactly 0.0 is sent without
		// coordinates.
		if (mLat != 0.0 && mLong != 0.0) {
			mHttpParameters.put("lat", String.valueOf(mLat));
			mHttpParameters.put("long", String.valueOf(mLong));
		}
		if (!Utils.isEmptyString(mAddress)) {
			mHttpParameters.put("address", mAddress);
		}

		MultipartEntityBuilder mpebuilder = MultipartEntityBuilder.create();
		mpebuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		mpebuilder.setCharset(Charset.forName("UTF-8"));
		Iterator<String> mIterator = mHttpParameters.keySet().iterator();
		String key;
		while (mIterator.hasNext()) {
			key = mIterator.next();
			// Only the first value of each key becomes a part, encoded as UTF-8 text.
			StringBody mStringBody = new StringBody(
					mHttpParameters.getFirst(key), Charset.forName("utf-8"));
			mpebuilder.addPart(key, mStringBody);
		}
		if (mFileParameter != null) {
			// Builds the file part from the parameter's path, name and type. It is added under the
			// parameter's key, after all text parts.
			FileBody mFileBody = new FileBody(new File(mFileParameter.path),
					mFileParameter.name, mFileParameter.fileType, "utf-8");
			mpebuilder.addPart(mFileParameter.key, mFileBody);
		}
		return new ProgressHttpEntityWrapper(mpebuilder.build(),
				mGJProgressListener);
	}

	@Override
	public HttpParameters getPostParams() {
		// Returns a new empty map on each call, because this packet's fields are written in
		// getPostEntity instead.
		HttpParameters mHttpParameters = new HttpParameters();
		return mHttpParameters;
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String mEncoding,
			GJHttpBaseConnection mGJHttpBaseConnection, Object mTag)
			throws AbsException {
		try {
			String mResult = new String(responseBytes.array(), mEncoding);
			mStatus = new Status(new JSONObject(mResult));
		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
	}
}
