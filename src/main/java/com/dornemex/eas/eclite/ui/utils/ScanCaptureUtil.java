/*
 * Sends form POSTs, each carrying the openToken header, to the EMP server through the shared
 * HttpRemoter client. shareWeibo posts the app version, with any hyphenated build suffix removed,
 * to the share action and returns the success flag from the JSON reply. getSuccessful posts the
 * given pairs to any URL and reports only whether the status was 200. Both log every exception and
 * return false in that case.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.dornemex.eas.eclite.support.net.HttpRemoter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class ScanCaptureUtil {
	
	public static boolean shareWeibo()
	{
		return shareWeibo(null);
	}

	public static boolean shareWeibo(final Context ctx)
	{
		HttpClient httpClient = HttpRemoter.getEMPServerRemoter().getHttpClient();
		boolean rtn = false;
		InputStream is = null;
		try
		{
			String version = AndroidUtils.System.getVersionName();

			// The limit of 4 keeps anything past the third dot inside the last piece. For example,
			// 3.2.1-beta splits into 3, 2 and 1-beta. That last piece has a hyphen after its first
			// character, so the cut length is 10 - 6 - 1 = 3 and the version sent is 3.2.
			String[] vs = version.split("[.]", 4);
			// 过滤掉测试版次号
			if (vs[vs.length - 1].indexOf("-") > 0)
			{
				version = version.substring(0,
						version.length() - vs[vs.length - 1].length() - 1);
			}

			URI uri = new URI(HttpRemoter.getEMPServerRemoter().getURL() + "/ecLite/share.action");

			HttpResponse response = null;
			HttpPost httpForm = null;

			httpForm = new HttpPost(uri);
			httpForm.addHeader("openToken", HttpRemoter.openToken);

			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("version", version));

			httpForm.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			response = httpClient.execute(httpForm);

			if (response.getStatusLine().getStatusCode() == 200)
			{
				is = response.getEntity().getContent();

			}

			BufferedReader re = null;
			try
			{
				re = new BufferedReader(new InputStreamReader(is));
				String temp = "";
				StringBuilder result = new StringBuilder();
				// Lines are joined without separators before parsing, which JSON tolerates because
				// its line breaks are only whitespace.
				while ((temp = re.readLine()) != null)
				{
					result.append(temp);
				}

				JSONObject jsonObj = new JSONObject(result.toString());
				// A body without a success key leaves the result false, and so does any read or
				// parse error caught below.
				if(jsonObj.has("success")){
					rtn = jsonObj.getBoolean("success");
				}

			} catch (Exception e)
			{
				LogUtil.e("ScanCaptureUtil","ScanCaptureUtil Error!",e);
			} finally
			{
				try
				{
					re.close();
				} catch (Exception e)
				{
				}
			}
		} catch (Exception e)
		{
			LogUtil.i("ScanCaptureUtil", e.getMessage(),e);
		} finally
		{
			IOUtils.closeQuietly(is);
		}
		
		return rtn;
	}

	public static boolean getSuccessful(String url, List<NameValuePair> pairs)
	{
		return getSuccessful(null, url, pairs);
	}
	
	public static boolean getSuccessful(final Context ctx, String url, List<NameValuePair> pairs)
	{
		HttpClient httpClient = HttpRemoter.getEMPServerRemoter().getHttpClient();
		boolean rtn = false;
		InputStream is = null;
		HttpPost httpPost = null;
		try
		{
			URI uri = new URI(url);

			httpPost = new HttpPost(uri);
			httpPost.addHeader("openToken", HttpRemoter.openToken);
			
			// A null or empty pair list sends the POST with no body at all.
			if(pairs != null && pairs.size() > 0){
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			
			HttpResponse response = httpClient.execute(httpPost);

			// Only the status code decides the result, and the response body is never read.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				rtn = true;
			}else{
				httpPost.abort();
			}

		}catch(Exception e){
			LogUtil.i("ScanCaptureUtil", e.getMessage(),e);
		} finally
		{
			// Every path ends by aborting the request and releasing its connection, so the shared
			// client gets the connection back.
			if (httpPost != null)
			{
				httpPost.abort();
				httpPost.releaseConnection();
			}
			IOUtils.closeQuietly(is);
		}
		
		return rtn;
	}

}
