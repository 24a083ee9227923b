/*
 * Runs one request through a CloseableHttpClient taken from HttpClientHelper. An HttpGet or
 * HttpPost is built from the stored URL, and a per-instance HttpClientContext holds the cookies.
 * The expected sequence is construction, initRequestData for headers, initRequestParams for a POST
 * body, then connect. After that, recInputData streams the entity into the engine buffer or into a
 * cache file. The same object also serves as the OAuth request and response wrapper, and
 * getStatusCode or getReasonPhrase connect on first use.
 */
package com.melvenix.android.network.base;

import android.content.Context;
import android.util.Log;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.ParseException;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.protocol.HttpClientContext;
import ch.boye.httpclientandroidlib.cookie.Cookie;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.message.AbstractHttpMessage;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.melvenix.android.network.GJHttpEngine;
import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.http.HttpClientHelper;
import com.melvenix.android.network.util.GJFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GJHttpClient extends GJHttpBaseConnection 
{
	/**
	 * Null until connect succeeds; recInputData, getResponseEncoding and getErrorMsg read it
	 * without a null check.
	 */
	private HttpResponse mHttpResponse;
	/**
	 * Created once per instance, so cookies received by one execute are sent on later executes of
	 * this same object.
	 */
	private HttpClientContext mHCContext;
	private AbstractHttpMessage mHttpMessage;
	//错误重试  当前请求次数
	private int retryCount = 1;
	//错误重试 最大请求次数
	private static int MAX_RETRY_COUNT = 3;
	private CloseableHttpClient mDefaultHttpClient;

	public GJHttpClient(URL oRequestUrl, GJOutPacket.Method oMethod,boolean isTest) throws URISyntaxException
	{
		// The test client and the normal client both come from HttpClientHelper and are cast to
		// CloseableHttpClient.
		mDefaultHttpClient = isTest ? (CloseableHttpClient) HttpClientHelper.getTestHttpClient()
                : (CloseableHttpClient) HttpClientHelper.getHttpClient();
		// Must be set before setRequestMethod, which builds the message from mRequestUrl.toURI().
		mRequestUrl = oRequestUrl;
		mHCContext = HttpClientContext.create();
		setRequestMethod(oMethod);
	}


	public GJHttpClient(URL oRequestUrl,GJOutPacket.Method oMethod) throws URISyntaxException 
	{
		this(oRequestUrl, oMethod,false);
	}

	@Override
	public void initRequestData(GJHttpBasePacket oHttpPacket)
	{
		GJHttpClientPacket oHttpClientPacket = (GJHttpClientPacket)oHttpPacket;
		// The packet must be a GJHttpClientPacket, or the cast throws ClassCastException. The
		// final flag tells it whether the message is a POST.
		oHttpClientPacket.initRequestHeaders(mRequestUrl, mHttpMessage, (mHttpMessage instanceof HttpPost)?true:false);
	}
	

	@Override
	public void setConnectTimeout(int timeOut) {
		// Neither timeout setter may be called; both throw UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReadTimeout(int timeOut) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Replaces the message outright, so any headers or body set on the old message are lost; call
	 * this before initRequestData.
	 */
	@Override
	public void setRequestMethod(GJOutPacket.Method method) throws URISyntaxException {
		if (GJOutPacket.Method.POST==method){
			mHttpMessage = new HttpPost(mRequestUrl.toURI());
		} else {
			mHttpMessage = new HttpGet(mRequestUrl.toURI());
		}
	}

	@Override
	public GJOutPacket.Method getMethod() {
		
		// The method is taken from the message's runtime type, not from any stored value.
		return (mHttpMessage instanceof HttpPost)? GJOutPacket.Method.POST : GJOutPacket.Method.GET;
	}

	
	@Override
	public List<Cookie> getSession() {
		return mHCContext.getCookieStore().getCookies();
	}
	
	/**
	 * 获取Cookie
	 *
	 * @return
	 */
	@Override
	public List<?> getCookieValue(){
		return mHCContext.getCookieStore().getCookies();
	}

	@Override
	public void initRequestParams(Context oContext, GJHttpBasePacket oHttpPacket,final GJHttpEngine engine) throws IOException {
		
		// Only a POST gets a body. The upload progress is sent to the engine with false as the
		// last argument, while download progress uses true.
		if (mHttpMessage instanceof HttpPost){
			HttpPost oHttpPost = (HttpPost)mHttpMessage;
			GJHttpClientPacket oHttpClientPacket = (GJHttpClientPacket)oHttpPacket;
			
			HttpEntity oEntity = oHttpClientPacket.getPostEntity(oContext, oHttpClientPacket.getPostParams(), new GJProgressListener() {
				@Override
				public void transferred(long now, long total) {
					engine.updateProgress(now, total, false);
				}
			});
			// A null entity leaves the POST without a body.
			if (oEntity!=null){
				oHttpPost.setEntity(oEntity);
			}
		} 
	}

	/**
	 * Empty, because the body goes out with the entity when connect runs execute.
	 */
	@Override
	public void sendOutputData(Context oContext, GJHttpBasePacket oHttpPacket,
			GJHttpEngine oHttpEngine) throws UnsupportedEncodingException {
		
	}
	

	@Override
	public String recInputData(Context oContext, GJHttpBasePacket oHttpPacket,
			GJHttpEngine oHttpEngine) throws IOException {
		int iVal = 0;
		// 已接收的字节数
		int hasRec = 0;
		// connect must have succeeded first. A response without an entity raises IOException here,
		// before getResponseEncoding reads that entity.
		if (mHttpResponse.getEntity()==null)throw new IOException("NO RESPONSE DATA");
    	InputStream oOriginInputStream = mHttpResponse.getEntity().getContent();
    	
		// Wrapped in a GZIPInputStream only when the Content-Encoding is "gzip"; the default
		// "utf-8" from getResponseEncoding leaves the stream as is.
		InputStream oInputStream = transformInputStreamByEncoding(oOriginInputStream,getResponseEncoding(oHttpPacket));
    	// Reads in chunks of 7 × 1024 = 7168 bytes.
    	byte[] oValues  = new byte[7 * 1024];
    	long lCunZi = mHttpResponse.getEntity().getContentLength();
    	
		File oCacheFile = oHttpPacket.getCacheFile();
		// With no cache file, or when the file cannot be created, the data goes into the engine
		// buffer in memory.
		if (oCacheFile==null || !GJFileUtil.createFile(oCacheFile.getAbsolutePath())){
			while ((iVal = oInputStream.read(oValues)) != -1)
	        {	
				// Cancellation is checked once per chunk; the bytes already buffered are kept and
				// "" is returned.
				if (oHttpEngine.isCancelled()) {
					oInputStream.close();
					oOriginInputStream.close();
					return "";
				}
	        	hasRec += iVal;
	        	oHttpEngine.putByteToBufer(oValues, 0, iVal);
	        	oHttpEngine.updateProgress(hasRec, lCunZi,true);
	        }
		} else {
			// An unknown length (0 or less) falls back to the "filesize" response header. A value
			// that cannot be parsed leaves -1, and with no such header the original length stays.
			if (lCunZi<=0){
				Header header = mHttpResponse.getFirstHeader("filesize");
				if (header!=null && header.getValue()!=null){
					lCunZi = -1;
					try {
						lCunZi = Long.parseLong(header.getValue());
					}catch (NumberFormatException e){
						
					}
				}
			}
			
			FileOutputStream oOutputStream = new FileOutputStream(oCacheFile);
			while ((iVal = oInputStream.read(oValues)) != -1)
	        {	
				 // On cancellation the partly written file is closed and left on disk.
				 if (oHttpEngine.isCancelled()){
					 oOutputStream.close();
					 return "";
				 }
	        	hasRec += iVal;
	        	oOutputStream.write(oValues, 0, iVal);
	        	oHttpEngine.updateProgress(hasRec, lCunZi,true);
	        }
	        oOutputStream.flush();
			oOutputStream.close();
		}

		oInputStream.close();
    	oOriginInputStream.close();
    	// Every path returns an empty string; the data itself ends up in the engine buffer or in
    	// the cache file.
    	return "";
	}

	@Override
	public void connect() throws IOException {
		try{
			mHttpResponse = 
					mDefaultHttpClient.execute((mHttpMessage instanceof HttpPost) ?  
							(HttpPost)mHttpMessage:(HttpGet)mHttpMessage, mHCContext);
		} catch (Throwable e) {
			// An error that does not qualify for a retry is rethrown unchanged.
			if (!httpRetry (e)){
				throw e;
			}
		}
	}

	
	private boolean httpRetry (Throwable e) throws IOException{
		boolean bRetry = false;
		// Retries only when the message contains "Connection reset by peer" and retryCount < 3.
		// Counts 1 and 2 each allow one more attempt, then 3 stops. A failing retry recurses
		// through connect, so it may throw from here.
		if (e.getMessage() != null && e.getMessage().contains("Connection reset by peer") && retryCount < MAX_RETRY_COUNT){
			retryCount += 1;
			bRetry = true;
			Log.i("HttpEngine", "请求["+mRequestUrl+"]："+"失败，符合重试条件,正在重试...");
			connect();
		}
		return bRetry;
	}
	@Override
	public void disconnect() {
	}

	@Override
	public String getReasonPhrase() throws IOException {
		// Connects lazily, so asking for the status first runs the request.
		if (mHttpResponse==null)connect();
		return mHttpResponse.getStatusLine().getReasonPhrase();
	}

	@Override
	public int getStatusCode() throws IOException {
		if (mHttpResponse==null)connect();
		return mHttpResponse.getStatusLine().getStatusCode();
	}
	
	/**
	 * Reads headers from the outgoing request message, not from the response, and returns an empty
	 * list when none match.
	 */
	public List<Header> getHeaderField(String sKey){
		Header[] headers = mHttpMessage.getHeaders(sKey);
		List<Header> mValueList = new ArrayList<Header>();
		if (headers!=null&&headers.length>0){
			for (int i=0;i<headers.length;i++){
				mValueList.add(headers[i]);
			}
		}
		return mValueList;
	} 

	@Override
	public String getResponseEncoding(GJHttpBasePacket oHttpPacket) {
		String sEncoding = "utf-8";
		// Assumes a response with an entity; "utf-8" is used when the Content-Encoding header is
		// missing.
		Header oEncoding = mHttpResponse.getEntity().getContentEncoding();
		if (oEncoding!=null)sEncoding = oEncoding.getValue();
		return sEncoding;
	}

	@Override
	public InputStream getContent() throws IOException {
		// Null before connect.
		return (mHttpResponse != null)? mHttpResponse.getEntity().getContent() : null;
	}

	@Override
	public InputStream getMessagePayload() throws IOException {
		// Null for a GET.
		return (mHttpMessage instanceof HttpPost)? ((HttpPost)mHttpMessage).getEntity().getContent() : null;
	}

	@Override
	public String getContentType() {
		// A content type is given only for a POST whose entity carries a Content-Type header; all
		// other cases return null.
		if (mHttpMessage instanceof HttpPost){
			HttpEntity oHttpEntity = ((HttpPost)mHttpMessage).getEntity();
			if (oHttpEntity!=null){
				Header oCttypeHeader = oHttpEntity.getContentType();
				if (oCttypeHeader!=null){
					return oCttypeHeader.getValue();
				}
			}
		}

		return null;
	}

	@Override
	public Object unwrapRequest() {
		return mHttpMessage;
	}

	@Override
	public Object unwrapResponse() {
		return mHttpResponse;
	}

	@Override
	public void setHeader(String name, String value) {
		mHttpMessage.setHeader(name,value);
	}

	@Override
	public String getHeader(String name) {
		Header oHeader = mHttpMessage.getFirstHeader(name);
		return (oHeader==null)? null : oHeader.getValue();
	}


	@Override
	public Map<String, String> getAllHeaders() {
		Header[] origHeaders = mHttpMessage.getAllHeaders();
		Map<String, String> headers = new HashMap<String, String>();
		// When a header name repeats, the last value wins in the map.
		for( Header h : origHeaders ) {
		    headers.put(h.getName(), h.getValue());
		}
		return headers;
	}

	@Override
	public void setRequestUrl(String sUrl) {
		// The URL is replaced only while no message exists; once setRequestMethod has built a
		// message, calls have no effect. A malformed URL is logged and the old value stays.
		if (mHttpMessage==null){
			try {
				mRequestUrl = new URL(sUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public String getErrorMsg() {
		
		try {
			// Reads the whole response entity as text; a parse or IO failure is logged and "" is
			// returned.
			return EntityUtils.toString(mHttpResponse.getEntity());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "";
	}






}
