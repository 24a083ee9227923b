/*
 * Accepts a reply without reading it: decodeBody is empty, so nothing from the body is kept.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class SubscribePublicAccountResponse extends Response {
    @Override
    protected void decodeBody(JSONObject group) throws Exception {
    }
}
