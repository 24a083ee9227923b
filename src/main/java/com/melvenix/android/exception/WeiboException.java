/*
 * An AbsException carrying a numeric server error code and its message, either parsed from a JSON
 * body or passed in directly; both keep their field defaults when neither is supplied.
 */
package com.melvenix.android.exception;

import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博自定义异常
 * 
 */
public class WeiboException extends AbsException {

	private static final long serialVersionUID = -2623309261327598087L;
	public int code = -1;
	public String detail_error = "";

	public WeiboException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Reads an int "code" and then a string "message" from detailMessage as JSON; null returns
	 * early and any JSONException is swallowed, so {"code":40111} sets code to 40111 but leaves
	 * detail_error at its default.
	 */
	public WeiboException(String detailMessage, int httpCode) {
		super(detailMessage, httpCode);
		try {
            if(detailMessage == null){
                return;
            }

			JSONObject jo = new JSONObject(detailMessage);
			if (jo != null && StringUtils.hasText(detailMessage)) {
				code = jo.getInt("code");
				detail_error = jo.getString("message");
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * Sets code directly without parsing detailMessage, so detail_error keeps its default.
	 */
	public WeiboException(String detailMessage, int httpCode, int code) {
		super(detailMessage, httpCode);
		this.code = code;
	}

	public WeiboException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}

	public WeiboException(Exception exception) {
		super(exception);
	}

	public WeiboException(String detailMessage, Exception exception, int httpCode) {
		super(detailMessage, exception, httpCode);
	}

	public int getCode() {
		return code;
	}

	public String getDetailError() {
		return detail_error;
	}

}
