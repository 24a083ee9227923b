package com.melvenix.android.network.base;

import android.content.Context;

import com.melvenix.android.network.GJHttpEngine;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import oauth.signpost.http.HttpRequest;
import oauth.signpost.http.HttpResponse;

/**
 *     描述:      基础http链接对象，任何http请求链接必须继承此类,此类定义HTTP请求过程中,
 *     必须具备的方法，这些方法可以通过继承或者包装的方法达到。
 */
public abstract class GJHttpBaseConnection implements HttpRequest, HttpResponse{

    /**
     * Subclasses must set this before getRequestUrl is called. It holds the full address,
     * including the query string.
     */
    protected URL mRequestUrl; // 请求URL对象
    
    /**
     * 初始化请求数据对象
     *
     * @param oBasePacket 请求的BasePacket
     */
    public abstract void initRequestData(GJHttpBasePacket oBasePacket);


    /**
     * 设置连接超时
     * @param timeOut 毫秒
     */
    public abstract void setConnectTimeout(int timeOut);
    
    /**
     * 设置读取超时
     * @param timeOut 毫秒
     */
    public abstract void setReadTimeout(int timeOut);
    
    /**
     * 设置请求方式
     * @param method GJOutPacket.Method.GET|GJOutPacket.Method.POST
     * @throws ProtocolException
     * @throws URISyntaxException 
     */
    public abstract void setRequestMethod(GJOutPacket.Method method) throws ProtocolException, URISyntaxException;
    
    /**
     * 获取session（cookie）
     *
     * @return
     */
    public abstract List<?> getSession();
    
    /**
     * 获取Cookie
     * 
     * @return
     */
    public abstract List<?> getCookieValue();

    
    /**
     * 初始化请求参数
     *
     * @param oContext 
     * @param oBasePacket
     * @param oHttpEngine
     * @throws IOException
     */
    public abstract void initRequestParams(Context oContext, GJHttpBasePacket oBasePacket,GJHttpEngine oHttpEngine) throws IOException;
    
    /**
     * 送出数据流（数据流中不包含请求的头）
     *
     * @param oContext
     * @param oBasePacket
     * @param oHttpEngine
     * @throws IOException
     */
    public abstract void sendOutputData(Context oContext, GJHttpBasePacket oBasePacket,GJHttpEngine oHttpEngine) throws IOException;
    
    /**
     * 链接
     *
     * @throws IOException
     */
    public abstract void connect() throws IOException;
    
    /**
     * 接收数据
     *
     * @param oContext
     * @param oBasePacket
     * @param oHttpEngine
     * @return
     * @throws IOException
     */
    public abstract String recInputData(Context oContext, GJHttpBasePacket oBasePacket,GJHttpEngine oHttpEngine) throws IOException;
    
    /**
     * close connection
     */
    public abstract void disconnect();
    
    /**
     * 提取请求错误的信息
     */
    public abstract String getErrorMsg();
    
    /**
     * 获取返回数据的编码格式
     *
     * @param oBasePacket HttpBaseConnection 继承类的BasePacket
     * @return
     */
    public abstract String getResponseEncoding(GJHttpBasePacket oBasePacket);
    
    /**
     * 按返回数据的编码转换输入流（gzip编码时解压）
     * @param oInputStream
     * @param encoding
     * @return
     */
    public static InputStream transformInputStreamByEncoding(InputStream oInputStream, String encoding) throws IOException {
    	// Any encoding other than "gzip" (compared ignoring case), including null, returns the
    	// same stream unwrapped.
    	InputStream oReInputStream = oInputStream;
    	if ("gzip".equalsIgnoreCase(encoding)) {
    		// GZIPInputStream reads the gzip header here, so a body that is not really gzip fails
    		// with an IOException at this point.
    		oReInputStream = new GZIPInputStream(oInputStream);
    	}
    	return oReInputStream;
    }

    /**
     * 获取请求的URL地址（包括参数）
     */
	@Override
	public String getRequestUrl() {
		// Throws NullPointerException if no URL has been set yet.
		return mRequestUrl.toString();
	}

}
