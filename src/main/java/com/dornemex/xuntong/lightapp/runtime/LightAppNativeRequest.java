/*
 * Parses one bridge call string into a method name, optional JSON params and a callback ID, and
 * carries the activity or fragment the call came from so a handler can reply through it. Parsing
 * splits on the first and last colon, so the params may contain colons once decoded.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.net.Uri;

import com.dornemex.eas.eclite.ui.portal.CloudAppFragment;

import org.json.JSONObject;

/**
 * 轻应用通过 JS 桥发起的原生调用。
 * 调用地址格式：xuntong:方法名:参数（URI 编码的 JSON，可为空）:回调ID
 */
public class LightAppNativeRequest {

    private static final String SCHEMA = "xuntong:";

    private LightAppActivity context;
    private CloudAppFragment cloudAppFragment;
    private String method;
    private JSONObject params;
    private String callbackId;

    /**
     * 解析调用地址
     *
     * @param reqString xuntong:方法名:参数:回调ID
     */
    public void parse(String reqString) throws Exception {
        // The prefix is optional; a string without it is parsed the same way.
        String body = reqString.startsWith(SCHEMA) ? reqString.substring(SCHEMA.length()) : reqString;
        int first = body.indexOf(':');
        int last = body.lastIndexOf(':');
        if (first < 0) {
            method = body;
            return;
        }
        method = body.substring(0, first);
        callbackId = body.substring(last + 1);
        // Example: "xuntong:foo:%7B%22a%22%3A1%7D:7" gives method "foo", params {"a":1} and
        // callback "7"; "xuntong:foo:7" has first equal to last, so params stay null;
        // "xuntong:foo" returns early with a null callback ID. Invalid JSON makes the JSONObject
        // constructor throw JSONException out of parse.
        String paramString = first < last ? Uri.decode(body.substring(first + 1, last)) : "";
        if (paramString.trim().length() > 0) {
            params = new JSONObject(paramString);
        }
    }

    public String getMethod() {
        return method;
    }

    /**
     * @return 调用参数，未带参数时为 null
     */
    public JSONObject getParams() {
        return params;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public LightAppActivity getContext() {
        return context;
    }

    public void setContext(LightAppActivity context) {
        this.context = context;
    }

    public CloudAppFragment getCloudAppFragment() {
        return cloudAppFragment;
    }

    public void setCloudAppFragment(CloudAppFragment cloudAppFragment) {
        this.cloudAppFragment = cloudAppFragment;
    }
}
