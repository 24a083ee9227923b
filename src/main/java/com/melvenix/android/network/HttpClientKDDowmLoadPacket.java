/*
 * Download packet that requests mUri and gives the request code a cache file named after the
 * target path with ".tmp" appended. On success it renames that temporary file to the target path,
 * and on cancel it deletes both the temporary and the target file.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.nio.ByteBuffer;

public class HttpClientKDDowmLoadPacket extends HttpClientKDCommonGetPacket
{
	private File	mFile;

	public String	mUri;
	public String	mPath;

	public HttpClientKDDowmLoadPacket(String mUri, String mPath)
	{
		this.mUri = mUri;
		this.mPath = mPath;
		// For mPath "a.apk" the cache file is "a.apk.tmp".
		mFile = new File(String.format("%s.tmp", this.mPath));
	}

	@Override
	public File getCacheFile()
	{
		return mFile;
	}

	@Override
	public String getBranchesInterface()
	{
		return mUri;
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
		// The response buffer is not used; the result is whatever the temporary file holds.
		mFile.renameTo(mLibFile);
	}
}
