/*
 * Decodes the new merge id from the body's data value; a missing data key makes getString throw.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class MergeMsgCreateResponse extends Response {

    public String mergeId;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        if(bodyJSON != null) {
            mergeId = bodyJSON
                    .getString("data");
        }

    }
}
