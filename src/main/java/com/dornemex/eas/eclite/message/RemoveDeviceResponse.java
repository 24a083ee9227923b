/*
 * Handles the token-removal reply only by logging the body under a fixed tag; nothing is stored.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import org.json.JSONObject;

public class RemoveDeviceResponse extends Response {
    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        LogUtil.i("dalvikvm-T9", bodyJSON.toString());
    }
}
