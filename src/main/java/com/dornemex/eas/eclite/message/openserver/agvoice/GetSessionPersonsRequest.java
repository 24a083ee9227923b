/*
 * Builds the pure JSON request for the openaccess/contacts/getSessionPersons action with no form
 * parameters. The body joins the caller's group id with HttpRemoter.openToken and Me.get().id, all
 * read at the moment getPureJSON runs.
 */
package com.dornemex.eas.eclite.message.openserver.agvoice;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

//查询参与用户
public class GetSessionPersonsRequest extends Request {
    private String groupId;

    @Override
    public void genMetaData() {
        setTypeAndAction(3, "openaccess/contacts/getSessionPersons");
    }

    @Override
    public boolean isPureJSONRequestMode() {
        return true;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupId", this.groupId);
        // openToken is a static field shared by every request and read here at build time, so it
        // must be set first; a null token is dropped from the body by org.json's put.
        jsonObject.put("token", HttpRemoter.openToken);
        jsonObject.put("personId", Me.get().id);
        return jsonObject;
    }

    @Override
    public Pair[] getHeaderParams() {
        return Pair.p("appkey", "YOUR_APP_KEY").p("signature", "YOUR_SIGNATURE").get();
    }

    @Override
    public Pair[] getParams() {
        return null;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
