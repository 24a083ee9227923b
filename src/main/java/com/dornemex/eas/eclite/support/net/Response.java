/*
 * Abstract base for server replies. decode reads UTF-8 JSON, fills success, error and errorCode
 * from the top level, then passes the object to the subclass's decodeBody when a data entry is
 * present. The exception flag, status code and headers are set by callers. NetInterface reads the
 * type and error fields to choose error dialogs. The static helpers read JSON values with defaults
 * for missing or null keys.
 */
package com.dornemex.eas.eclite.support.net;

import ch.boye.httpclientandroidlib.Header;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Response implements Message {
	protected final String TAG = getClass().getSimpleName();
	
	public boolean success;
	
	private boolean isOpen = false;
    protected int errorCode;
    protected String error = "";
    protected boolean exception;
    protected String exceptionMsg;
    
    
    public String current3gol;
    /**异常的状态码*/
    protected int exceptionStatusCode;
    /**
     * Holds the object parsed by the last decode, even when decodeBody was skipped.
     */
    protected JSONObject json = null;
    /**
     * 请求成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 请求失败，服务器错误
     */
    public static final int CODE_ERROR = 1;
    /**
     * 请求失败，客户端网络异常
     */
    public static final int CODE_CLIENT_ERROR = -1;
	
    /**
     * 本次请求所属的服务器类型
     */
    private int type;

    private Header[] headers;

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public Header[] getHeaders() {
        return headers;
    }

    /**
     * 是否是虚拟的错误响应对象
     *
     * @return
     */
    public boolean isFakeMessage() {
        // -1 is the request type that NetInterface copies in and that the default interceptor
        // blocks.
        return getType() == -1;
    }

    /**
     * 获取本次请求所属的服务器类型
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * 设置本次请求所属的服务器类型
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    public boolean isEMPServerMessage() {
        return getType() == 0 || getType() == 1;
    }

    public boolean isServerEndPointMissing() {
        // Only status 404 counts; NetInterface drops such responses when the request's endpoint is
        // optional.
        return exceptionStatusCode == 404;
    }

	/**
	 * 验证OpResult
	 */
	public OpResult validate() {
		return OpResult.OK;
	}
	
    /**
     * 异常的状态码，如404
     * @return
     */
    public int getExceptionStatusCode() {
        return exceptionStatusCode;
    }

    /**
     * 异常的状态码，如404
     */
    public void setExceptionStatusCode(int exceptionStatusCode) {
        this.exceptionStatusCode = exceptionStatusCode;
    }
    
    /**
     * 消息解码
     */
    public void decode(byte[] msgBytes) throws Exception {
    	// A response already flagged by raiseException or setException fails here, before any
    	// bytes are parsed.
    	if (isException()) {
            throw new MessageException("消息错误：" + error);
        }
    	
        JSONObject json = decodeHeader(msgBytes);
        this.json = json;
        // 只在data存在时解析body
        if (json != null && !json.isNull("data")) {
            decodeBody(json);
        }
    }
    
    /**
     * 消息解码Header
     */
    public JSONObject decodeHeader(byte[] msgBytes) throws Exception {
        JSONObject json = null;
        // Every failure is logged and swallowed, and fields set before it remain. If "error" is
        // missing, success is already set, error keeps its prior value and errorCode is unchanged.
        try {
            String msgString = new String(msgBytes, "UTF-8");
            LogUtil.i("HttpRemoter", "返回消息(" + getClass().getSimpleName() + "):" + msgString);
            json = new JSONObject(msgString);
            this.success = json.getBoolean("success");
            this.error = json.getString("error");
            this.errorCode = json.getInt("errorCode");
            if (!this.success && this.error == null) {
                this.error = "服务器返回未知错误！";
            }
        } catch (Throwable e) {
            LogUtil.i("HttpRemoter", "返回消息(" + getClass().getSimpleName() + "):" + e.getMessage());
        }
        return json;
    }

    /**
     * 消息解码Body
     */
    protected abstract void decodeBody(JSONObject json) throws Exception;
    
    /**
     * Session是否过期（由服务器端进行Session验证）
     * 
     * @return
     */
    public boolean isSessionTimeout() {
        // errorCode 2 is the same code that handleCommonError treats as session expiry.
        return (!isOk() && errorCode == 2);
    }
    
    /**
     * 请求是否成功
     * 
     * @return
     */
    public boolean isOk() {
        // Needs both no transport exception and success true from the server.
        return !exception && success;
    }

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public boolean isException() {
		return exception;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}
	
	public String getExceptionMsg() {
        return exceptionMsg;
    }

	public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
	
	//获取解析后的json对象
	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}
	
	public void raiseException(String msg) {
		// -1 is CODE_CLIENT_ERROR, which handleCommonError shows as an alert with msg.
		this.errorCode = CODE_CLIENT_ERROR;
		this.error = msg;
		this.exception = true;
		this.exceptionMsg = msg;
	}
	
	public static String getString(JSONObject o, String key) throws Exception {
        // Missing keys and JSON null give the default, so {"n":null} gives 0 from getInt and ""
        // from getString; a present value is converted by the opt methods.
        return o.has(key) && !o.isNull(key) ? o.optString(key) : "";
    }
	
	public static long getLong(JSONObject o, String key) throws Exception {
        return o.has(key) && !o.isNull(key) ? o.optLong(key) : 0;
    }
	
	public static int getInt(JSONObject o, String key) throws Exception {
        return o.has(key) && !o.isNull(key) ? o.optInt(key) : 0;
    }
	
	public static double getDouble(JSONObject o, String key) throws Exception {
        return o.has(key) && !o.isNull(key) ? o.optDouble(key) : 0;
    }
	
	public static boolean getBoolean(JSONObject o, String key) throws Exception {
        return o.has(key) && !o.isNull(key) ? o.optBoolean(key) : false;
    }
	
	public static JSONArray getJSONArray(JSONObject o, String key) throws Exception {
        return o.has(key) && !o.isNull(key) ? o.optJSONArray(key) : null;
    }

    public String getCurrent3gol() {
        return current3gol;
    }

    public void setCurrent3gol(String current3gol) {
        this.current3gol = current3gol;
    }
}
