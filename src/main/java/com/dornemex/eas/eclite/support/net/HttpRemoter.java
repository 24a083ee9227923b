/*
 * Sends app requests over HTTP to one of several servers chosen by request type, and decodes the
 * replies into a Response. doRemote maps a Request's type to one of four lazily built remoter
 * singletons; each remoter supplies only a base URL and hands the work back to the static
 * doRequest. doRequest puts the headers, the form or JSON body and the shared openToken onto the
 * OkHttpModle singleton, sends the request synchronously, then copies the status and headers into
 * the Response and decodes the body. Base URLs, IP overrides, openToken and cust3gNo are static
 * state read at request time, so the setup and reg methods should run before requests do. checkDns
 * can change the IP overrides from a background thread.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.CookieManager;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.conn.ConnectionPoolTimeoutException;
import ch.boye.httpclientandroidlib.conn.params.ConnManagerParams;
import ch.boye.httpclientandroidlib.conn.params.ConnRoutePNames;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.cookie.Cookie;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.message.BasicHeader;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.network.http.HttpClientHelper;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.net.okHttp.HttpRequest;
import com.dornemex.eas.eclite.support.net.okHttp.HttpResponse;
import com.dornemex.eas.eclite.support.net.okHttp.OkHttpModle;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class HttpRemoter {
	public static final String TAG = "HttpRemoter";
	/**
	 * Values are in milliseconds (60 s); within this class getNewHttpClient applies them to
	 * connect, read and pool-wait.
	 */
	public static final int CONNECTION_TIMEOUT = 60000;
	public static final int SOCKET_TIMEOUT = 60000;
	public static final int MAX_CONNS_PER_ROUTE = 10;

	private static final String HOST_NAME = "";
	/**
	 * Optional IP overrides; when one is non-blank, getUrl(int) puts it in place of the first
	 * match of HOST_NAME in the matching base URL.
	 */
	private static String cloudIp = "";
	private static String empServerIp = "";
	private static String openIp = "";

	/**
	 * Set by the setup*EndPoint methods; remoters read these on every request through getURL, so a
	 * change takes effect without rebuilding a remoter.
	 */
	private static String openURL;
	private static String cloudURL;
	private static String empServerURL;

	/**
	 * Shared across all requests: doRequest attaches openToken as a header or a body field, and
	 * resetRemoter sets it to null; cust3gNo is only stored and logged here.
	 */
	public static String openToken = "";
	public static String cust3gNo = "";

	public abstract HttpClient getHttpClient();

	public abstract String getURL();

	public abstract void shutdown();

	/**
	 * Each subclass implements this by passing itself to the static doRequest, so its getURL picks
	 * the base URL.
	 */
	public abstract void doRequest(Request req, Response resp);

	public abstract void reset();

	public abstract void clearCookie();

	public abstract List<Cookie> getCookie();

	private static boolean isCookieSyncManagerCreated = false;
	/**
	 * One singleton per server kind; initRemoters creates any that are null, and resetRemoter and
	 * shutdownRemoters null all of them except cloudOpenRemoter.
	 */
	private static HttpRemoter cloudRemoter;
	private static HttpRemoter empserverRemoter;
	private static HttpRemoter openRemoter;
	private static HttpRemoter cloudOpenRemoter;

	/**
	 * Creates every missing remoter, so a getter that finds its own instance null also rebuilds
	 * any others that were cleared.
	 */
	public static void initRemoters() {
		if (cloudRemoter == null) {
			LogUtil.i(TAG, "Creating CloudHttpRemoter...");
			cloudRemoter = new CloudHttpRemoter();
		}

		if (cloudOpenRemoter == null) {
			LogUtil.i(TAG, "Creating CloudOpenHttpRemoter...");
			cloudOpenRemoter = new CloudOpenHttpRemoter();
		}


		if (openRemoter == null) {
			LogUtil.i(TAG, "Creating OpenHttpRemoter...");
			openRemoter = new OpenHttpRemoter();
		}

		if (empserverRemoter == null) {
			LogUtil.i(TAG, "Creating EMPServerRemoter...");

            // Only with a current person does it load the EMP URL stored under the current
            // cust3gNo, plus the stored open token and cust3gNo; the remoter itself is built
            // either way.
            if (!StringUtils.isBlank(DfineAction.currentPersonId)) {
                String eid = ShellContextParamsModule.getInstance().getCurCust3gNo();
                String baseURL = ShellSPConfigModule.getInstance().fetchString(eid, "empServerURL");

                setupEMPServerEndPoint(baseURL);
                regOpenToken(AppSPConfigModule.getInstance().getOpenToken());
                regCust3gNo(AppSPConfigModule.getInstance().getLastCust3gNo());
			}

            empserverRemoter = new EMPServerRemoter();
		}
	}

	public static void syncCookies(Activity ctx) {
	}

	/**
	 * Closes expired connections through three remoters and drops them, so the next getter
	 * rebuilds them; openToken stays null, not empty, until regOpenToken runs again.
	 */
	public static void resetRemoter() {
		if (empserverRemoter != null) {
			empserverRemoter.reset();
		}
		empserverRemoter = null;

		if (cloudRemoter != null) {
			cloudRemoter.reset();
		}
		cloudRemoter = null;

		if (openRemoter != null) {
			openRemoter.reset();
		}
		openRemoter = null;
		openToken = null;
	}

	public static void regOpenToken(String _openToken) {
		openToken = _openToken;
		LogUtil.i(TAG, "注册openToken");
	}

	public static void regCust3gNo(String _cust3gNo) {
		cust3gNo = _cust3gNo;
		LogUtil.i(TAG, "注册cust3gNo: " + cust3gNo);
	}

	public static void setupCloudServerEndPoint(String onlineURL) {
		cloudURL = onlineURL;
	}
	public static void setupOpenServerEndPoint(String onlineURL) {
		openURL = onlineURL;
	}

	public static void setupEMPServerEndPoint(String easURL) {
		empServerURL = easURL;
	}

	/**
	 * TYPE_EMPServer_COMMON, TYPE_NORMAL, TYPE_FAKE and any unknown code fall to the default
	 * branch, which goes to the EMP server remoter just as TYPE_EMPServer does.
	 */
	public static void doRemote(Request req, Response resp) {
		switch (req.getType()) {
		case Message.TYPE_EMPServer: {
			getEMPServerRemoter().doRequest(req, resp);
			break;
		}

		case Message.TYPE_CLOUD: {
			getCloudRemoter().doRequest(req, resp);
			break;
		}

		case Message.TYPE_CLOUDOPEN: {
			getCloudOpenRemoter().doRequest(req, resp);
			break;
		}


		case Message.TYPE_OPENServer: {
			getOpenRemoter().doRequest(req, resp);
			break;
		}

		default: {
			getEMPServerRemoter().doRequest(req, resp);
			break;
		}
		}
	}

	private static final int MAX_RESUME_TRY_COUNT = 2;
	/**
	 * Counts, per request object, how many retries a reset connection has had; every access
	 * synchronizes on the map itself.
	 */
	static Map<Request, Integer> resumeMapper = new HashMap<Request, Integer>();
	
	
	/**
	 * Retries only failures whose message contains "Connection reset by peer"; any other failure
	 * clears the request's count. Trace: the first reset seeds 1, passes the check, stores 2 and
	 * retries; the second reads 2, stores 3 and retries; the third reads 3 > 2, removes the entry
	 * and returns false. That makes at most two retries, each run recursively on the caller's
	 * thread and writing into the same resp.
	 */
	private static boolean shouldTryToResumeFromException(final Throwable e, final Request req, final Response resp, final HttpRemoter remoter) {
		//特征：Connection reset by peer
		if(e == null || e.getMessage() == null || !e.getMessage().contains("Connection reset by peer")) {
			
			synchronized (resumeMapper) {
				resumeMapper.remove(req);
			}
			
			return false;			
		}

		synchronized (resumeMapper) {			
			Integer resumeCount = resumeMapper.get(req);
			
			if(resumeCount == null) {
				resumeMapper.put(req, 1);
			}
	
			resumeCount = resumeMapper.get(req);
			
			if(resumeCount > MAX_RESUME_TRY_COUNT) {
				resumeMapper.remove(req);
				return false;
			}

			resumeMapper.put(req, resumeCount + 1);			
		}

		LogUtil.i(TAG, "请求消息(" + req.getClass().getSimpleName() + ")：失败，符合重试条件,正在重试...");
		doRequest(req, resp, remoter);
		
		return true;
	}
	
	/**
	 * Puts onto the shared OkHttpModle singleton, before synchRequest runs, the User-Agent, the
	 * openToken for the EMP and cloud-open types, and each extra header whose value is non-null.
	 */
	private static void initHead(Request req) {
		//生成请求头
		//带上UA，客户端版本号、Android版本号、手机品牌、型号
		OkHttpModle.getSingleton().addHeads("User-Agent", genUserAgentHeader());

		if(req.getType()== Message.TYPE_EMPServer
				||req.getType()== Message.TYPE_EMPServer_COMMON
				||req.getType()==Message.TYPE_CLOUDOPEN){
			//带上openToken
			OkHttpModle.getSingleton().addHeads("openToken", openToken);
		}
		//添加header的附加参数
		Pair[] headers = req.getHeaderParams();
		if(headers !=null){
			for (Pair h:headers
			) {
				if(h.value != null){
					OkHttpModle.getSingleton().addHeads(h.name, h.value);
				}
			}
		}
	}
	/**
	 * Builds the form body from the non-null params; it runs each time getFormDate is called.
	 * Cloud and cloud-open types carry openToken as a form field, and every other type gets it as
	 * a header on the shared OkHttpModle instead.
	 */
	private static Map<String, String> initFormDate(Request req){
		Map<String, String> formDate = new HashMap<>();
		for (Pair pair : req.getParams()) {
			if(pair.value != null){
				formDate.put(pair.name, pair.value);
			}
		}

		if(req.getType()== Message.TYPE_CLOUD
				||req.getType()==Message.TYPE_CLOUDOPEN){
			formDate.put("openToken", HttpRemoter.openToken);
		}else{
			//其他类型把openToken放在请求头里
			OkHttpModle.getSingleton().addHeads("openToken", HttpRemoter.openToken);
		}
		return formDate;
	}
	/**
	 * Adds openToken to the request's JSON for cloud and cloud-open types. Any exception,
	 * including a null JSON for those types, is printed, and the JSON obtained so far (possibly
	 * null) is returned; getJsonDate turns null into an empty string.
	 */
	private static JSONObject initJsonDate(Request req){
		JSONObject reqJSON = null;
		try {
			reqJSON = req.getPureJSON();
			if(req.getType()== Message.TYPE_CLOUD
					||req.getType()==Message.TYPE_CLOUDOPEN) {
				reqJSON.put("openToken", HttpRemoter.openToken);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return reqJSON;
	}

	/**
	 * Shared send path for every remoter. It wraps req as an always-POST HttpRequest whose URL is
	 * the remoter's base URL plus the action path. A thrown error is either retried or reported as
	 * no network; a non-200 status raises a server error and records the code; a 200 broadcasts a
	 * connect-success intent and decodes the body.
	 */
	protected static void doRequest(final Request req, final Response resp, final HttpRemoter remoter) {
		//发送HTTP请求
		int statusCode = -1;
		byte[] resultBytes = null;

		try {
			initHead(req);

			HttpRequest httpRequest = new HttpRequest() {
				@Override
				public Map<String, String> getFormDate() {
					return initFormDate(req);
				}

				@Override
				public String getUrl() {
					return remoter.getURL() + req.getActionPath();
				}

				@Override
				public Methed getMethed() {
					return Methed.POST;
				}

				@Override
				public FORM_JSON getPostWay() {
					// The request's own mode picks between the JSON and the form body builders
					// below.
					if(req.isPureJSONRequestMode()){
						return FORM_JSON.JSON;
					}else{
						return FORM_JSON.FORM;
					}
				}

				@Override
				public String getJsonDate() {

					String json;
					JSONObject reqJSON = initJsonDate(req);
					if (reqJSON != null)
						json = reqJSON.toString();
					else
						json ="";

					return json;
				}

			};



			HttpResponse httpResponse = new HttpResponse();

			OkHttpModle.getSingleton().synchRequest(httpRequest, httpResponse);

			statusCode =  httpResponse.code;

			Map<String, String> responseHeads = httpResponse.httpHeader;

            // A missing __CURRENT_EID__ response header is stored as an empty string, never as
            // null.
            String current3gol = "";
			if (responseHeads.get("__CURRENT_EID__") == null){
				current3gol ="";
			}else{
				current3gol = responseHeads.get("__CURRENT_EID__");
			}
            resp.setCurrent3gol(current3gol);

			// Copies the header map into BasicHeader form in the map's iteration order, one entry
			// per map key.
			BasicHeader[] basicHeader = new BasicHeader[responseHeads.size()];
			int i = 0;
			for (Map.Entry<String, String > entry : responseHeads.entrySet()
			) {
				basicHeader[i] = new BasicHeader(entry.getKey(), entry.getValue());
				i++;
			}

			resp.setHeaders(basicHeader);

			resultBytes = httpResponse.httpResponseBody;

			// Any code other than 200, including other 2xx codes, counts as failure: resp gets the
			// error and the code, the body is not decoded and no success broadcast is sent.
			if (statusCode != 200) {
				resp.raiseException(AndroidUtils.s(R.string.request_server_error));
				LogUtil.e(TAG, "服务端正常返回，但是HTTP状态码异常：" + statusCode);
				resp.setExceptionStatusCode(statusCode);
				return;
			}

		} catch (Throwable e) {
			
			// A started retry has already filled resp, so nothing more is done here.
			if(shouldTryToResumeFromException(e, req, resp, remoter)) {
				return;
			}
			
			// Every exception that is not retried reaches resp as a no-network error, whatever its
			// type.
			resp.raiseException(AndroidUtils.appCtx().getString(R.string.request_no_network));
			LogUtil.e(TAG, "HTTP请求异常：" + e);

			if(e instanceof ConnectionPoolTimeoutException){
				return;
			}

			if (e instanceof UnknownHostException) {
				return;
			}

			return;
		}

		// Sent only after a 200 reply, before the body is decoded.
		AndroidUtils.appCtx().sendBroadcast(new Intent("com.dornemex.network.connect.success"));

		String respName = resp.getClass().getSimpleName();

		// A null body still counts as success with nothing decoded; if decoding fails, resp gets a
		// message-format error instead.
		if (resultBytes != null) {
			try {
				resp.decode(resultBytes);
			} catch (Exception e) {
				resp.raiseException("服务器端返回错误的消息格式");
				LogUtil.i(TAG, respName + "消息解析异常：" + e, e);
				return;
			}
		}

		LogUtil.i(TAG, respName + "消息已解析成功！");
	}


	/**
	 * Each getter calls initRemoters when its instance is null, so the remoter is built on first
	 * use.
	 */
	public static HttpRemoter getCloudRemoter() {
		if (cloudRemoter == null) {
			initRemoters();
		}

		return cloudRemoter;
	}

	public static HttpRemoter getEMPServerRemoter() {
		if (empserverRemoter == null) {
			initRemoters();
		}

		return empserverRemoter;
	}

	public static HttpRemoter getOpenRemoter() {
		if (openRemoter == null) {
			initRemoters();
		}

		return openRemoter;
	}
	public static HttpRemoter getCloudOpenRemoter() {
		if (cloudOpenRemoter == null) {
			initRemoters();
		}

		return cloudOpenRemoter;
	}

    /**
     * Returns a type's base URL with its IP override applied. Cloud-open and open share openURL,
     * TYPE_NORMAL is built from MelvenixConfiguration's https flag and ip, and other codes use the
     * EMP URL. The remoters' own getURL return the raw fields without these overrides.
     */
    public static String getUrl(int type) {

        switch (type) {
            case Message.TYPE_EMPServer: {
                return StringUtils.isBlank(empServerIp) ? empServerURL : empServerURL.replaceFirst(HOST_NAME, empServerIp);
            }
            case Message.TYPE_CLOUD: {
                return StringUtils.isBlank(cloudIp) ? cloudURL : cloudURL.replaceFirst(HOST_NAME, cloudIp);
            }
            case Message.TYPE_CLOUDOPEN:
            case Message.TYPE_OPENServer: {
				return StringUtils.isBlank(openIp) ? openURL : openURL.replaceFirst(HOST_NAME, openIp);
            }
            case Message.TYPE_NORMAL:
                return (MelvenixConfiguration.isHttps ? "https://" :
                        "http://") + MelvenixConfiguration.ip;
            default: {
                return StringUtils.isBlank(empServerIp) ? empServerURL : empServerURL.replaceFirst(HOST_NAME, empServerIp);
            }
        }
    }

	/**
	 * Private, so only the nested remoter classes in this file can extend HttpRemoter.
	 */
	private HttpRemoter() {

	}

	/**
	 * Builds an HTTP/1.1 client with UTF-8, the app User-Agent, no Expect-Continue, a thread-safe
	 * connection manager for plain http on port 80, and the 60 s timeouts. When Wi-Fi is off it
	 * reads the preferred APN's proxy column and, if that is non-blank, routes through that host
	 * on port 80. Any exception yields a default client without these settings.
	 */
	private static HttpClient getNewHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUserAgent(params, genUserAgentHeader());
			HttpProtocolParams.setUseExpectContinue(params, false);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
			ConnManagerParams.setTimeout(params, CONNECTION_TIMEOUT);

			HttpClient client = new DefaultHttpClient(ccm, params);

			//WIFI状态下不走代理服务器
			WifiManager wifiManager = (WifiManager) EContactApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				//GPRS/WAP走的是代理服务器
				final Uri uri = Uri.parse("content://telephony/carriers/preferapn");
				Cursor mCursor = EContactApplication.getInstance().getContentResolver().query(uri, null, null, null, null);

				if (mCursor != null && mCursor.moveToFirst()) {
					String proxyStr = mCursor.getString(mCursor.getColumnIndex("proxy"));
					if (proxyStr != null && proxyStr.trim().length() > 0) {
						HttpHost proxy = new HttpHost(proxyStr, 80);
						client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
					mCursor.close();
				}
			}

			return client;
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * One client shared by every remoter.
	 */
	private static HttpClient defaultHttpClient;

	/**
	 * Synchronized, so remoters built at the same time get one instance. Because the client is
	 * shared, shutdown, reset or clearCookie called on one remoter acts on the client that all of
	 * them use.
	 */
	private synchronized static HttpClient createHttpClient() {
		if (defaultHttpClient == null) {
			defaultHttpClient = HttpClientHelper.createCloseableHttpClient(genUserAgentHeader(), false);
		}

		return defaultHttpClient;
	}

	/**
	 * Sends to cloudURL and delegates everything else to the shared client and the static
	 * doRequest.
	 */
	static class CloudHttpRemoter extends HttpRemoter {
		private HttpClient httpClient;

		public CloudHttpRemoter() {
			super();
			httpClient = createHttpClient();
		}

		public String getURL() {
			return cloudURL;
		}

		public void doRequest(Request req, Response resp) {
			HttpRemoter.doRequest(req, resp, this);
		}

		@Override
		public HttpClient getHttpClient() {
			return httpClient;
		}

		/**
		 * Casts the shared client to DefaultHttpClient, so every remoter sees the same cookie
		 * list.
		 */
		@Override
		public List<Cookie> getCookie() {
			return ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
		}

		@Override
		public void shutdown() {
			httpClient.getConnectionManager().shutdown();
		}

		@Override
		public void clearCookie() {
			((DefaultHttpClient) httpClient).getCookieStore().clear();
		}

		/**
		 * Closes only expired connections; live connections and cookies remain.
		 */
		@Override
		public void reset() {
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}

	/**
	 * Its base URL is openURL followed by a fixed path; empServerURL is read only by getUrl(int).
	 */
	static class EMPServerRemoter extends HttpRemoter {
		private HttpClient httpClient;

		public EMPServerRemoter() {
			super();
			httpClient = createHttpClient();
		}

		public String getURL() {
			return openURL + "/xuntong/empeclite/EAyNNmlALgk=";
		}

		public void doRequest(Request req, Response resp) {
			HttpRemoter.doRequest(req, resp, this);
		}

		@Override
		public HttpClient getHttpClient() {
			return httpClient;
		}

		@Override
		public List<Cookie> getCookie() {
			return ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
		}

		@Override
		public void shutdown() {
			httpClient.getConnectionManager().shutdown();
		}

		@Override
		public void clearCookie() {
			((DefaultHttpClient) httpClient).getCookieStore().clear();
		}

		@Override
		public void reset() {
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}

	/**
	 * Sends to openURL exactly as set.
	 */
	static class OpenHttpRemoter extends HttpRemoter {
		private HttpClient httpClient;

		public OpenHttpRemoter() {
			super();
			httpClient = createHttpClient();
		}

		public String getURL() {
			return openURL;
		}

		public void doRequest(Request req, Response resp) {
			HttpRemoter.doRequest(req, resp, this);
		}

		@Override
		public HttpClient getHttpClient() {
			return httpClient;
		}

		@Override
		public List<Cookie> getCookie() {
			return ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
		}

		@Override
		public void shutdown() {
			httpClient.getConnectionManager().shutdown();
		}

		@Override
		public void clearCookie() {
			((DefaultHttpClient) httpClient).getCookieStore().clear();
		}

		@Override
		public void reset() {
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}
	/**
	 * Shares cloudURL with CloudHttpRemoter; only the request type decides whether openToken goes
	 * in the body or a header.
	 */
	static class CloudOpenHttpRemoter extends HttpRemoter {
		private HttpClient httpClient;

		public CloudOpenHttpRemoter() {
			super();
			httpClient = createHttpClient();
		}

		public String getURL() {
			return cloudURL;
		}

		public void doRequest(Request req, Response resp) {
			HttpRemoter.doRequest(req, resp, this);
		}

		@Override
		public HttpClient getHttpClient() {
			return httpClient;
		}

		@Override
		public List<Cookie> getCookie() {
			return ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
		}

		@Override
		public void shutdown() {
			httpClient.getConnectionManager().shutdown();
		}

		@Override
		public void clearCookie() {
			((DefaultHttpClient) httpClient).getCookieStore().clear();
		}

		@Override
		public void reset() {
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}


	/**
	 * Shuts the shared client down through each non-null remoter and nulls three remoters, leaving
	 * cloudOpenRemoter in place. It clears WebView cookies when the flag is set, and any Exception
	 * is ignored.
	 */
	public static void shutdownRemoters() {
		try {
			if (empserverRemoter != null) {
				empserverRemoter.shutdown();
				empserverRemoter = null;
			}

			if (cloudRemoter != null) {
				cloudRemoter.shutdown();
				cloudRemoter = null;
			}

			if (openRemoter != null) {
				openRemoter.shutdown();
				openRemoter = null;
			}

			if (isCookieSyncManagerCreated) {
				CookieManager.getInstance().removeAllCookie();
			}
		} catch (Exception e) {

		}
	}


	public static String genUserAgentHeader() {
		String version = AndroidUtils.System.getVersionName();

		// Strips a trailing ".test" of any case, 5 characters: 7.1.2.test becomes 7.1.2.
		if (version.toLowerCase(Locale.US).endsWith(".test")) {
			//去掉版本号末尾的.test
			version = version.substring(0, version.length() - 5);
		}

		//处理版本号如7.0.0-arm
		final String[] vs = version.split("[.]");
		// Drops the whole last dot segment when it holds a dash after its first character:
		// 7.0.0-arm splits into 7, 0 and 0-arm, and substring(0, 9 - 5 - 1) leaves 7.0.
		if (vs[vs.length - 1].indexOf("-") > 0) {
			version = version.substring(0, version.length() - vs[vs.length - 1].length() - 1);
		}

		// Gives a value of the form clientId/7.1.2;Android<release>;<brand>;<model>.
		return ShellContextParamsModule.getInstance().getAppClientID() + "/" + version + ";Android" + Build.VERSION.RELEASE + ";" + Build.BRAND + ";" + Build.MODEL;
	}

	/**
	 * A non-blank value makes getUrl(int) put this IP into that type's base URL; a blank value
	 * turns the override off.
	 */
	public static void setCloudIp(String cloudIp) {
		HttpRemoter.cloudIp = cloudIp;
	}

	public static void setEmpServerIp(String empServerIp) {
		HttpRemoter.empServerIp = empServerIp;
	}

	public static String getCloudIp() {
		return cloudIp;
	}

	public static String getEmpServerIp() {
		return empServerIp;
	}

	/**
	 * Resolves a fixed host name on a new thread; if resolution fails, both the cloud and the EMP
	 * IP overrides are set to a fixed address. It does nothing while a check is marked as running.
	 */
	public static void checkDns() {
		if (!isChecking.get()) {
			new Thread() {
				@Override
				public void run() {
					isChecking.set(true);
					LogUtil.i(TAG, "dns check dns-check.example");
					try {
						InetAddress ia = InetAddress.getByName("dns-check.example");
						LogUtil.i(TAG, "dns check ok! " + ia);
					} catch (Throwable e) {
						//设备联网了，但是DNS解析失败，把cloudIp和empServerIp都设置为默认ip试一下
						setIP();
					} finally {
						isChecking.set(false);
					}
				}
			}.start();
		}
	}

	/**
	 * True while a checkDns thread runs; that thread sets and clears it itself.
	 */
	private static AtomicBoolean isChecking = new AtomicBoolean(false);

	private static void setIP() {
		LogUtil.i(TAG, "set dns-check.example ip to 203.0.113.10");
		setCloudIp("203.0.113.10");
		setEmpServerIp("203.0.113.10");
	}
}
