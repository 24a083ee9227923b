/*
 * Gson deserializer that builds a SearchInfo search hit from an optional group, message and
 * highlight list. Group and message parsing are handed to the Gson context, so the registered
 * Group and RecMessageItem deserializers do that work. For a msgType 8 message whose sender is
 * found through Cache, the share-file attachments are parsed from the message's paramJson. The
 * first attachment's title is then set to the sender's name, and the sender is attached as the
 * hit's person.
 */
package com.dornemex.eas.eclite.model.desrializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melvenix.android.domain.SearchInfo;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchInfoDeserializerFromJson implements JsonDeserializer<SearchInfo> {
    @Override
    public SearchInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SearchInfo searchInfo = new SearchInfo();
        JsonObject jObject = json.getAsJsonObject();

        if (JsonObjectUtils.isValueNotNull(jObject, "group")) {
            searchInfo.group = context.deserialize(jObject.get("group"), Group.class);
        }
        if (JsonObjectUtils.isValueNotNull(jObject, "message")) {
            searchInfo.message = context.deserialize(jObject.get("message"), RecMessageItem.class);
            if (searchInfo.message != null) {
                if (searchInfo.message.msgType == 8) {
                    // Only msgType 8 messages with a cached sender get attachments and a person;
                    // all others leave param and person unset.
                    PersonDetail owner = Cache.getPersonDetail(searchInfo.message.fromUserId);
                    if (owner != null) {
                        try {
                            // Any exception from building the JSONObject or parsing is swallowed,
                            // so the hit still returns without attachments and person is still set
                            // below.
                            searchInfo.message.param = MessageAttach.parseShareFile(new JSONObject(searchInfo.message.paramJson), searchInfo.message);
                            if (searchInfo.message.param != null && !searchInfo.message.param.isEmpty()) {
                                MessageAttach attach = searchInfo.message.param.get(0);
                                if (attach != null) {
                                    // The first attachment's title is replaced by the sender's
                                    // name.
                                    attach.title = owner.name;
                                }
                            }
                        } catch (Exception e) {
                        }
                        searchInfo.person = owner;
                    }
                }
            }
        }

        if (JsonObjectUtils.isValueNotNull(jObject, "highlight")) {
            searchInfo.highlight = new ArrayList<String>();
            // highlight must be an array of strings; its elements are copied in order, and an
            // absent key leaves highlight null.
            JsonArray ja = jObject.get("highlight").getAsJsonArray();
            for (int j = 0; j < ja.size(); j++) {
                searchInfo.highlight.add(ja.get(j).getAsString());
            }
        }

        return searchInfo;
    }
}
