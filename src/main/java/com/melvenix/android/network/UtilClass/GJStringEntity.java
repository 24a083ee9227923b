/*
 * String body with progress reporting; either constructor encodes the text through the base class,
 * which may throw UnsupportedEncodingException for an unknown charset, and writeTo counts the
 * encoded bytes through a GJOutputStream.
 */
package com.melvenix.android.network.UtilClass;

import ch.boye.httpclientandroidlib.entity.StringEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class GJStringEntity extends StringEntity {
	private final GJProgressListener listener;

	public GJStringEntity(String s, GJProgressListener listener)
			throws UnsupportedEncodingException {
		super(s);
		this.listener = listener;
	}

	public GJStringEntity(String s, String charset, GJProgressListener listener)
			throws UnsupportedEncodingException {
		super(s, charset);
		this.listener = listener;
	}

	/**
	 * The total passed on is the encoded byte length, not the string's character count.
	 */
	public void writeTo(OutputStream outStream) throws IOException {
		super.writeTo(new GJOutputStream(outStream, this.listener,
				getContentLength()));
	}
}
