/*
 * Download packet for an arbitrary URL. The constructor parses the URL, picks HTTPS from its
 * scheme and derives a ".tmp" cache file from the target path. The getters then split the URL into
 * host and path, with OAuth turned off. On success the temporary file is renamed to the target
 * path, and on cancel both files are deleted.
 */
package com.melvenix.android.network;

import android.net.Uri;

import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.nio.ByteBuffer;

public class HttpClientKDOutSideDowmLoadPacket extends HttpClientKDCommonGetPacket
{
	private File	mFile;

	public Uri		mUri;
	public String	mPath;

	public HttpClientKDOutSideDowmLoadPacket(String mUri, String mPath)
	{
		this.mUri = Uri.parse(mUri);
		this.mPath = mPath;
		mFile = new File(String.format("%s.tmp", this.mPath));
		// The comparison is case-sensitive, so only a scheme of exactly "https" turns HTTPS on.
		setURLUseHttps(this.mUri.getScheme().equals("https"));
	}

	@Override
	public File getCacheFile()
	{
		return mFile;
	}

	@Override
	public boolean isOAuth()
	{
		return false;
	}

	@Override
	public String getHost()
	{
		return mUri.getHost();
	}

	@Override
	public String getBranches()
	{
		// Only the path part is returned, so the URL's query string is not part of the branch.
		return mUri.getPath();
	}

	@Override
	public void httpCancel()
	{
		if (mFile != null)
		{
			mFile.delete();
			File mmFile = new File(mPath);
			mmFile.delete();
		}
	}

	@Override
	public void httpResponse(ByteBuffer mResponseBytes, String mResponseEncoding, GJHttpBaseConnection mConnection, Object mObjectData) throws AbsException
	{
		File mLibFile = new File(mPath);
		mFile.renameTo(mLibFile);
	}

}
