/*
 * Writes a packet's POST body to an HttpURLConnection, choosing the encoding by the packet's
 * request content type. Both form paths get the final parameters from the packet and set
 * Content-Length before opening the output stream, since HttpURLConnection accepts request
 * properties only before connecting. The multipart path measures every part first, then streams
 * them in the same order and reports progress to the engine as bytes go out.
 */
package com.melvenix.android.network.UtilClass;

import android.content.Context;

import com.melvenix.android.network.GJHttpEngine;
import com.melvenix.android.network.base.GJHttpURLConnectionPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Iterator;

import oauth.signpost.http.HttpParameters;

public class GJHttpURLConnectionHelper {
	/**
	 * Matched as prefixes, so a value followed by parameters still selects its path.
	 */
	public static final String CONTENTTYPE_FORM_DATA = "multipart/form-data";
	public static final String CONTENTTYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
	public static final String CONTENTTYPE_PLAIN = "text/plain";

	public static void DoPlain(Context context,
			HttpURLConnection httpURLConnection,
			GJHttpURLConnectionPacket httpUrlPacket, GJHttpEngine engine)
			throws IOException {
	
	}

	/**
	 * Sends the parameters in one write and reports progress once, full length out of full length;
	 * null parameters or bytes mean nothing is written.
	 */
	public static void DoFormUrlencoded(Context context,
			HttpURLConnection httpURLConnection,
			GJHttpURLConnectionPacket httpPacket, GJHttpEngine engine)
			throws IOException {

		// ①获取post参数
		HttpParameters comParameters = httpPacket.getFinalPostParams(context,
				httpPacket.getPostParams());
		if (comParameters != null) {
			// ②把参数数据变成字节形式，并且计算字节个数
			byte[] comData = comParameters.toBytes();
			if (comData != null) {
				// ③设置　Content-Length
				httpURLConnection.setRequestProperty("Content-Length",
						String.valueOf(comData.length));

				OutputStream outputStream = httpURLConnection
						.getOutputStream();
				outputStream.write(comData);
				outputStream.flush();
				outputStream.close();
				// ④通知
				engine.updateProgress(comData.length, comData.length, false);
			}
		}
	}

	/**
	 * Works in two passes: measure every part for Content-Length, then write the same bytes in
	 * order; a file's size must not change in between, or the sent length will not match the
	 * header.
	 */
	public static void DoFormData(Context context,
			HttpURLConnection httpURLConnection,
			GJHttpURLConnectionPacket httpPacket, GJHttpEngine engine)
			throws IOException {
		// ①获取post参数
		HttpParameters comParameters = httpPacket.getFinalPostParams(context,
				httpPacket.getPostParams());
		if (comParameters != null) {
			// ②把参数数据变成字节形式，并且计算字节个数
			byte[] comData = null;
			long comDataLen = 0; // 普通数据长度
			long comfileLen = 0; // 文件数据长度

			StringBuffer params = new StringBuffer();
			String BOUNDARY = "------------------------7dc2fd5c0894";
			String PREFIX = "--", LINEND = "\r\n";
			String finishString = PREFIX + BOUNDARY + LINEND;

			// Each text field is boundary line, Content-Disposition header, blank line, the first
			// value only, then CRLF.
			for (Iterator<String> iterator = comParameters.keySet().iterator(); iterator
					.hasNext();) {
				String key = (String) iterator.next();
				params.append(finishString);
				params.append("Content-Disposition: form-data; name=\"" + key
						+ "\"\r\n\r\n");
				params.append(comParameters.getFirst(key));
				params.append(LINEND);
			}

			if (params.length() > 0) {
				// Counted in UTF-8 bytes, not characters; with no fields comData stays null and
				// the text block is skipped.
				comData = params.toString().getBytes("utf-8");
				comDataLen = comData.length;
			}

			Hashtable<String, HttpParameters.FileParameter> fileHashtable = comParameters
					.getFiles();

			Hashtable<String, String> stringTempHashtable = new Hashtable<String, String>();
			Hashtable<String, File> fileTempHashtable = new Hashtable<String, File>();

			if (fileHashtable != null) {
				StringBuilder sb = new StringBuilder();
				for (Iterator<String> iterator = fileHashtable.keySet()
						.iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					HttpParameters.FileParameter fileParameter = fileHashtable.get(key);
					File file = new File(fileParameter.path);
					sb.delete(0, sb.length());
					sb.append(finishString);
					sb.append("Content-Disposition: form-data;name=\""
							+ fileParameter.key + "\";filename=\""
							+ fileParameter.name + "\"\r\n");
					sb.append("Content-Type:" + fileParameter.fileType
							+ "\r\n\r\n");
					// Part size is header bytes plus file bytes plus CRLF: a 90-byte header and a
					// 2,048-byte file add 2,140.
					long fileDataLen = sb.toString().getBytes("utf-8").length;
					fileDataLen += file.length();
					fileDataLen += LINEND.getBytes("utf-8").length;
					comfileLen += fileDataLen;
					// Stored under the table key so the writing pass resends exactly the measured
					// header; the name sent comes from fileParameter.key.
					stringTempHashtable.put(key, sb.toString());
					fileTempHashtable.put(key, file);
				}
			}

			// ③设置 Content-Length
			byte[] endData = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes("utf-8");
			long sum = comDataLen + comfileLen;
			// The closing boundary counts only when some part exists; with none, the header says 0
			// and nothing is written.
			if (sum > 0)
				sum += endData.length;
			long hasSend = 0;
			httpURLConnection.setRequestProperty("Content-Length",
					String.valueOf(sum));

			OutputStream outputStream = httpURLConnection.getOutputStream();

			// ④分次写入并通知进度
			if (comDataLen > 0) // 文本
			{
				hasSend += comDataLen;
				outputStream.write(comData);
				engine.updateProgress(hasSend, sum, false);
			}

			if (comfileLen > 0) // 文件
			{
				int tempInt;
				byte[] bufferOut = new byte[1024];
				// Iterates the same, unchanged table, so keys match the stored headers.
				for (Iterator<String> iterator = fileHashtable.keySet()
						.iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					String tempString = stringTempHashtable.get(key);
					byte[] tempBytes = tempString.getBytes("utf-8");
					outputStream.write(tempBytes);
					hasSend += tempBytes.length;
					engine.updateProgress(hasSend, sum, false);

					// 输出文件数据区
					FileInputStream in = new FileInputStream(
							fileTempHashtable.get(key));
					// 1,024-byte reads with a report after each: a 2,500-byte file typically
					// reports at 1,024, 2,048 and 2,500 bytes in.
					while ((tempInt = in.read(bufferOut)) != -1) {
						outputStream.write(bufferOut, 0, tempInt);
						hasSend += tempInt;
						// 通知进度
						engine.updateProgress(hasSend, sum, false);
					}
					outputStream.write(LINEND.getBytes("utf-8"));
					hasSend += LINEND.getBytes("utf-8").length;
					engine.updateProgress(hasSend, sum, false);
					in.close();
				}
			}
			if (comDataLen + comfileLen > 0) {
				outputStream.write(endData);
				// hasSend never counts the closing boundary, so the final report passes sum twice.
				engine.updateProgress(sum, sum, false);
			}
			outputStream.flush();
			outputStream.close();
		}
	}

	public static void writeDataToOutputStream(Context context,
			HttpURLConnection httpURLConnection,
			GJHttpURLConnectionPacket httpPacket, GJHttpEngine engine)
			throws IOException {
		// The content type must not be null; multipart is tested first, and anything else goes to
		// DoPlain.
		if (httpPacket.getRequestContentType().startsWith(
				CONTENTTYPE_FORM_DATA)) {
			DoFormData(context, httpURLConnection, httpPacket, engine);
		} else if (httpPacket.getRequestContentType().startsWith(
				CONTENTTYPE_FORM_URLENCODED)) {
			DoFormUrlencoded(context, httpURLConnection, httpPacket, engine);
		} else {
			DoPlain(context, httpURLConnection, httpPacket, engine);
		}
	}

}
