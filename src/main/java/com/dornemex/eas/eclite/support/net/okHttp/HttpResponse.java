/*
 * Plain holder for one HTTP response, filled through public fields; headers start as an empty map,
 * other fields at Java defaults.
 */
package com.dornemex.eas.eclite.support.net.okHttp;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * http 请求的反馈对象
 */
public class HttpResponse {
    public Map<String, String> httpHeader = new HashMap<>();
    public int code;
    public boolean isSuccessful;
    public String errorMsg;
    public byte[] httpResponseBody;
    public long contentLenght;
    public InputStream fileStream;
}
