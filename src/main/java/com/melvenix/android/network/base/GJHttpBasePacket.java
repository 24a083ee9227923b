/*
 * Describes one HTTP request through overridable defaults: host, path, port, query parameters,
 * scheme, timeouts, cache file and OAuth consumer. getRequestUrl builds the full address from
 * getHost, getBranches, getPort, getUrlParams and the https flag. Packets can be chained into a
 * doubly linked list with next. getHeadPacket follows the back links, getTailPacket follows the
 * forward links, and clearLink cuts only the forward links. Subclasses must supply the request
 * encoding, the host, the path and httpResponse, which handles the received bytes.
 */
package com.melvenix.android.network.base;

import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.http.HttpParameters;

/**
 *     描述:         HTTP请求的基础封包对象，继承此类，设置发送的信息。
 *                      1.设置链接和接受的行为
 *                      2.设置Cookie和Session的行为
 *                      3.设置URL对应的参数的行为
 *                      4.设置HTTP的头信息
 *                      5.设置HTTPS的行为
 *                      6.设置HTTP接口请求接受的数据 
 */
public abstract class GJHttpBasePacket implements GJInpacket, GJOutPacket{

    // 通用参数固定配置 key 值
    public static final String HTTPPACK_PARAM_KEY = "param";
    public static final String HTTPPACK_SIGN_KEY = "sign";
    public static final String HTTPPACK_ACTION_KEY = "action";
    // http 请求响应码
    public static final int HTTP_ERROR_REQUEST = -999;
    // 程序逻辑错误数据包
    public static final int OTHER_ERROR_REQUEST = -998;

    // 时间设定
    protected static final int TIME_OUT = 30 * 1000; // 超时时长
    protected static final String CONNECT_CHAR = "="; // 连接字符
    protected static final String AND_CHAR = "&"; // 间隔字符

    protected String responseMes; // 返回数据
    protected int responseCode; // 链接响应码
    /**
     * Static, so every packet shares this one soft reference rather than holding its own.
     */
    private static SoftReference<String>  mGeneralParams; // 通用参数
    // 当前请求是否成功
    public int iRet = HTTP_ERROR_REQUEST;
    /**
     * Stays null until setHeads is called.
     */
    public Map<String, String> heads;
    // 是否继续执行后续链接
    private boolean bIsContinueIfFail = false;
    // 是否使用https
    private boolean bHttps = false;
    // 下个请求包
    private GJHttpBasePacket mNextBasePacket;
    // 前个请求包
    private GJHttpBasePacket mPreBasePacket;
    // =============OAuth授权类=========================
    private OAuthConsumer mOAuthConsumer;

    
    
    /**
     * 设置网络头信息  
     *
     * @param heads
     */
    public void setHeads(Map<String, String> heads){
            // Keeps the caller's map itself, so later changes the caller makes to that map show
            // through here.
            this.heads=heads;
    }

    
    /**
     * 设置请求方式
     *
     * @return
     */
    @Override
    public Method getMethod(){
            // GET unless a subclass overrides it; GJHttpClient reads the method when it picks
            // HttpPost or HttpGet.
            return Method.GET;
    }
    
    /**
     * 获取请求的编码
     *
     * @return
     */
    public abstract String getRequestEncoding();
    

    /**
     * 获取读取超时时间
     *
     * @return
     */
    @Override
    public int getReadTimeOut(){
            // Both timeouts default to TIME_OUT, which is 30 000 ms.
            return TIME_OUT;
    }
    
    /**
     * 获取链接超时时间
     *
     * @return
     */
    @Override
    public int getConnectTimeout(){
            return TIME_OUT;
    }


    /**
     * 获取请求的URL地址
     *
     * @return
     * @throws MalformedURLException 
     */
    @Override
    public String getRequestUrl() throws MalformedURLException{
            // Collects the query part; it stays empty when getUrlParams returns null.
            StringBuffer oBuffer = new StringBuffer();
            HttpParameters urlParams=this.getUrlParams();
           if(urlParams!=null){
                   // Each key adds its own query-string text, and "&" is added only while more
                   // keys follow, so no separator trails at the end.
                   Iterator<String> iterator = urlParams.keySet().iterator();
                   while(iterator.hasNext()){
                           String key = iterator.next();
                           oBuffer.append(urlParams.getAsQueryString(key));
                           if(iterator.hasNext()) oBuffer.append(AND_CHAR);
                   }
           }
            String sParam = oBuffer.toString();
            // Spaces are escaped only after all parameters have been joined; no other character is
            // touched here.
            sParam =sParam.replaceAll(" ", "%20");
            return  new URL(this.getUseHttps()? "https" : "http",getHost(),getPort(),(sParam.length()>0)? String.format("%s?%s",getBranches(),sParam):getBranches()).toString();
    }
    
    /**
     * 获取请求的主机地址
     * @return
     */
    public abstract String getHost();

    /**
     * 返回请求网络地址的分支结构（主机后的路径部分）
     * @return
     */
    public abstract String getBranches();
    
    /**
     * 获取自定义的端口（默认不设置，返回-1）
     * @return
     */
    public int getPort(){
            // -1 tells java.net.URL to leave the port out, so the scheme's default port applies.
            return -1;
    }
    
    /**
     * 获取URL参数
     * @return
     */
    public HttpParameters getUrlParams(){
            // Null means no query string is added.
            return null;
    }
    
    /**
     * 获取POST请求参数
     * @return
     */
    public HttpParameters getPostParams(){
            // GJHttpClient passes this value to getPostEntity when it builds a POST body.
            return null;
    }

    
    /**
     * 判断请求成功！，需要根据实际的请求返回码和程序逻辑错误码综合判断
     *
     * @param responseCode
     * @return
     */
    public boolean isSuccessRequestCode(int responseCode) {
        // Only 200 or 206 count as success by default; 204, for example, returns false.
        return(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL);
    }

    
    /**
     * 获取异常对封装隔离
     *
     * @param responseMes
     * @param responseCode
     * @return
     */
    public AbsException getException(String responseMes, int responseCode) {
        return new AbsException(responseMes, responseCode);
    }
    
    /**
     * 请求返回错误的时候，是否读取body
     *
     * @param responseCode
     * @return
     */
    public boolean isReadRequestBody(int responseCode) {
        // By default the body is read even when the request has failed.
        return true;
    }
    
    /**
     * 访问返回数据后的数据处理
     *
     * @param oBuffer
     * @param sChareSet
     * @param oHttpConnection
     * @param oObject
     * @throws AbsException
     */
    @Override
    public abstract void httpResponse(ByteBuffer oBuffer,String sChareSet,GJHttpBaseConnection oHttpConnection,Object oObject) throws AbsException;

    
    /**
     * 设置当前链接请求若远程访问失败是否继续向下执行请求（链式访问的时候有效,否则忽略,之前未设置默认为false）
     *
     * @param bValue
     */
    public void setContinueLink(boolean bValue){
            // This flag is stored on the packet it is called on; next() writes it onto the packet
            // that follows.
            this.bIsContinueIfFail = bValue;
    }
    
    /**
     * 获取当前链接状态
     *
     * @return
     */
    public boolean getContinueLink(){
            return this.bIsContinueIfFail;
    }
    
    /**
     * 设置URL协议为https(默认采用http)
     * @param bValue 
     */
    public void setURLUseHttps(boolean bValue){
            // Read only by getRequestUrl when it chooses between "https" and "http".
            this.bHttps = bValue;
    }
    
    /**
     * 是否使用安全协议
     * @return
     */
    public boolean getUseHttps(){
            return this.bHttps;
    }
    
    /**
     * 设置OAuth授权信息
     *
     * @param oOAuthConsumer
     */
    public void setOAuthConsumer(OAuthConsumer oOAuthConsumer){
            this.mOAuthConsumer = oOAuthConsumer;
    }
    
    /**
     * 获取OAuth授权信息
     *
     * @return
     */
    public OAuthConsumer getOAuthConsumer(){
            return this.mOAuthConsumer;
    }
    
    /**
     * 设置保存缓存数据文件，若改方法返回null,则数据存储在内存中。若有返回值,则数据保存于磁盘中。
     *
     * @return
     */
    public File getCacheFile(){
            // When this returns a file and GJHttpClient.recInputData can create it, the response
            // goes to that file; otherwise it is passed to the engine buffer.
            return null;
    }
    
    /**
     * 是否采用SSL证书(默认返回true)
     *
     * @return
     */
    public boolean getSSL(){
            return true;
    }
    
    /**
     * 重写此方法，请在HTTP请求成功后，请求下一次链接前修改mNextHttpPacket中值（HTTP为链式访问的时候有效）
     * @param preBasePacket this basePacket
     */
    public void onSuccessPrePacket(GJHttpBasePacket preBasePacket){
            // No-op hook; subclasses override it to change the next packet before the next request
            // runs.
            return;
    }
    
    /**
     * No-op hook run with the preceding packet and its failure.
     */
    public void onFailPrePacket(GJHttpBasePacket preBasePacket, AbsException exception){
            return;
    }

	/**
	 * Links both ways and returns the new packet, so a.next(b, true).next(c, false) builds a → b →
	 * c, with b set to continue after a failure and c set not to.
	 */
	public GJHttpBasePacket next(GJHttpBasePacket oNextBasePacket,boolean bContinue) {
		mNextBasePacket = oNextBasePacket;
		oNextBasePacket.setPreBasePacket(this);
		oNextBasePacket.setContinueLink(bContinue);
		return oNextBasePacket;
	}
	
	/**
	 * Same as the two-argument form, with the continue flag always false.
	 */
	public GJHttpBasePacket next(GJHttpBasePacket oNextBasePacket) {
		mNextBasePacket = oNextBasePacket;
		oNextBasePacket.setPreBasePacket(this);
		oNextBasePacket.setContinueLink(false);
		return oNextBasePacket;
	}
	
	/**
	 * Follows the back links until a packet has none; the chain must not contain a cycle, or this
	 * loop never ends.
	 */
	public GJHttpBasePacket getHeadPacket(){
		GJHttpBasePacket oBasePacket = this;
		while (true){
			if (oBasePacket.getPreBasePacket()==null){
				break;
			}
			oBasePacket = oBasePacket.getPreBasePacket();
		}
		return oBasePacket;
	}
	
	/**
	 * Follows the forward links; with a → b → c, any of the three returns c.
	 */
	public GJHttpBasePacket getTailPacket(){
		GJHttpBasePacket oBasePack = this;
		while (true){
			if (oBasePack.getNextBasePacket()==null){
				break;
			}
			oBasePack = oBasePack.getNextBasePacket();
		}
		return oBasePack;
	}
	
	/**
	 * Begins at the head and nulls each forward link in turn. The back links are kept, so
	 * getHeadPacket still finds the old head, while getTailPacket returns the packet it is called
	 * on.
	 */
	public void clearLink(){
		GJHttpBasePacket oBasePacket = getHeadPacket();

		do {
			GJHttpBasePacket oTmpBasePack = oBasePacket.getNextBasePacket();
			oBasePacket.setNextBasePacket(null);
			oBasePacket = oTmpBasePack;
		} while (oBasePacket!=null);
	}
	
	protected void setNextBasePacket(GJHttpBasePacket oNextBasePacket){
		mNextBasePacket = oNextBasePacket;
	}
	
	protected void setPreBasePacket(GJHttpBasePacket oPreBasePacket){
		mPreBasePacket = oPreBasePacket;
	}
	
	public GJHttpBasePacket getNextBasePacket(){
		return mNextBasePacket;
	}
	
	public GJHttpBasePacket getPreBasePacket(){
		return mPreBasePacket;
	}

	/**
	 * 请求取消
	 */
	public void httpCancel(){}
	
	/**
	 * 清空软引用的通用参数
	 */
	@Override
	protected void finalize() throws Throwable {
		// The field is static, so finalizing any single packet clears the general parameters for
		// every packet.
		if (mGeneralParams!=null){
			mGeneralParams.clear();
			mGeneralParams = null;
		}
		super.finalize();
	}


	/**
	 * 设置请求的对象属性
	 * @param oHttpConn
	 * @return
	 */
	@Override
	public boolean setRequestProperty(GJHttpBaseConnection oHttpConn) throws SocketTimeoutException, IOException{
		// Returns false by default, with no request properties set.
		return false;
	}
	
	/**
	 * 将请求Key转换成字符串
	 * @return
	 */
	@Override
	public String toKeyString(){
		// The key methods and the save or restore helpers below return null or false unless a
		// subclass or caller replaces them.
		return null;
	}
	
	/**
	 * 将字符串关键字转化为实体对象属性key
	 * @param sKey
	 * @return
	 */
	@Override
	public boolean restoreKey(String sKey){
		return false;
	}
	
	/**
	 * 将HTTP请求序列化为字符串
	 * @return
	 */
	public static String toSaveString(GJHttpBasePacket oBasePacket){
		return null;
	}
	
	/**
	 * 将字符串转换为实体
	 * @param strObj
	 * @return
	 */
	public static GJHttpBasePacket restoreHttpPacket(String strObj){
		return null;
	}
	
}
