/*
 * Form-encoded body built from name/value pairs by the base class, with progress reporting:
 * writeTo sends the encoded form through a GJOutputStream that counts bytes against the encoded
 * length.
 */
package com.melvenix.android.network.UtilClass;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class GJUrlEncodedFormEntity extends UrlEncodedFormEntity {
	private final GJProgressListener listener;

	/**
	 * Leaves the charset to the base class's default; the other constructor names it explicitly.
	 */
	public GJUrlEncodedFormEntity(List<? extends NameValuePair> parameters,
			GJProgressListener listener) throws UnsupportedEncodingException {
		super(parameters);
		this.listener = listener;
	}

	public GJUrlEncodedFormEntity(List<? extends NameValuePair> parameters,
			String charset, GJProgressListener listener)
			throws UnsupportedEncodingException {
		super(parameters, charset);
		this.listener = listener;
	}

	public void writeTo(OutputStream outStream) throws IOException {
		super.writeTo(new GJOutputStream(outStream, this.listener,
				getContentLength()));
	}
}
