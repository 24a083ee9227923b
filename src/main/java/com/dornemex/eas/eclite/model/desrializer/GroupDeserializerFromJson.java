/*
 * Gson deserializer that builds a Group from a server JSON object key by key, leaving most absent
 * or JSON-null keys at the Group defaults. groupName and manager get explicit defaults, and
 * unreadCount is clamped so it is never negative. Keys inside "param" are read after the top-level
 * ones and overwrite them where both exist, as with mcallStatus. The nested "lastMsg" is handed
 * back to the Gson context, which uses whatever deserializer is registered for RecMessageItem, and
 * its id and send time then replace the top-level lastMsgId and lastMsgSendTime.
 */
package com.dornemex.eas.eclite.model.desrializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.lang.reflect.Type;

public class GroupDeserializerFromJson implements JsonDeserializer<Group> {
    /**
     * Returns the raw JsonElement cast to T, or null when the object or key is null, the object is
     * JSON null, the key is absent or its value is JSON null; a T that is not a JsonElement type
     * fails with ClassCastException at the caller.
     */
    public static <T> T getValue(JsonObject jObject, String key) {
        return (T) ((key == null || jObject == null || jObject.isJsonNull() || !jObject.has(key) || jObject.get(key).isJsonNull()) ? null : jObject.get(key));
    }

    @Override
    public Group deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Group group = new Group();
        // Gson throws IllegalStateException here when the element is not a JSON object.
        JsonObject jObject = json.getAsJsonObject();
        if (JsonObjectUtils.isValueNotNull(jObject, "groupId")) {
            group.groupId = jObject.get("groupId").getAsString();
        }
        if (JsonObjectUtils.isValueNotNull(jObject, "groupType")) {
            group.groupType = jObject.get("groupType").getAsInt();
        }

        // groupName is never null after this: an absent or null value becomes the empty string.
        if (jObject.has("groupName") && !jObject.get("groupName").isJsonNull()) {
            group.groupName = jObject.get("groupName").getAsString();
        } else {
            group.groupName = "";
        }
        // Top-level mcallStatus is read first; a non-null param.mcallStatus below overwrites it.
        if (jObject.has("mcallStatus") && !jObject.get("mcallStatus").isJsonNull()) {
            group.mCallStatus = jObject.get("mcallStatus").getAsInt();
        }
        if (JsonObjectUtils.isValueNotNull(jObject, "unreadCount")) {
            group.unreadCount = jObject.get("unreadCount").getAsInt();
        }
        if (JsonObjectUtils.isValueNotNull(jObject, "headerUrl")) {
            group.headerUrl = jObject.get("headerUrl").getAsString();
        }

        // Runs after the read, so any parsed negative count is bounded, e.g. -3 becomes 0.
        if (group.unreadCount < 0) {
            group.unreadCount = 0;
        }
        if (jObject.has("param") && !jObject.get("param").isJsonNull()) {
            // getAsJsonObject requires param to be a JSON object.
            JsonObject param = jObject.get("param").getAsJsonObject();
            if (param != null) {
                if (param.has("notifyDesc") && !param.get("notifyDesc").isJsonNull()) {
                    group.notifyDesc = param.get("notifyDesc").getAsString();
                }
                if (param.has("notifyType")) {
                    group.notifyType = param.get("notifyType").getAsInt();
                }
                if (param.has("mcallStatus") && !param.get("mcallStatus").isJsonNull()) {
                    group.mCallStatus = param.get("mcallStatus").getAsInt();
                }
                if (param.has("mcallStartTime") && !param.get("mcallStartTime").isJsonNull()) {
                    group.mCallStartTime = param.get("mcallStartTime").getAsLong();
                }
                if (param.has("mcallCreator") && !param.get("mcallCreator").isJsonNull()) {
                    // The same creator string is stored in two fields.
                    group.mCallOrganizer = param.get("mcallCreator").getAsString();
                    group.mcallCreator = param.get("mcallCreator").getAsString();
                }
                if (param.has("channelId") && !param.get("channelId").isJsonNull()) {
                    group.channelId = param.get("channelId").getAsString();
                }

                if (param.has("micDisable") && !param.get("micDisable").isJsonNull()) {
                    group.micDisable = param.get("micDisable").getAsInt();
                }
            }
        }
        if (JsonObjectUtils.isValueNotNull(jObject, "status")) {
            group.status = jObject.get("status").getAsInt();
        }
        if (jObject.has("lastMsgId") && !jObject.get("lastMsgId").isJsonNull()) {
            group.lastMsgId = jObject.get("lastMsgId").getAsString();
        }
        if (jObject.has("lastMsgSendTime") && !jObject.get("lastMsgSendTime").isJsonNull()) {
            group.lastMsgSendTime = jObject.get("lastMsgSendTime").getAsString();
        }
        if (jObject.has("menu") && !jObject.get("menu").isJsonNull()) {
            // The menu is kept as raw JSON text from toString, not parsed into objects.
            group.menuStr = jObject.get("menu").toString();

        }

        if (JsonObjectUtils.isValueNotNull(jObject, "fold")) {
            // The JSON boolean is stored as 1 for true and 0 for false; an absent key leaves the
            // default.
            group.fold = jObject.get("fold").getAsBoolean() ? 1 : 0;
        }

        // manager is always set: absent or null gives 0.
        if (jObject.has("manager") && !jObject.get("manager").isJsonNull()) {
            group.manager = jObject.get("manager").getAsInt();
        } else {
            group.manager = 0;
        }

        // Must stay after the lastMsgId and lastMsgSendTime reads above: a non-null deserialized
        // message overwrites both and also supplies lastMsgContent.
        if (jObject.has("lastMsg")) {
            group.lastMsg = context.deserialize(jObject.get("lastMsg"), RecMessageItem.class);
            if (group.lastMsg != null) {
                group.lastMsgContent = group.lastMsg.content;
                group.lastMsgId = group.lastMsg.msgId;
                group.lastMsgSendTime = group.lastMsg.sendTime;
            }
        }

        if (jObject.has("participantIds") && !jObject.get("participantIds").isJsonNull()) {
            JsonArray ja = jObject.get("participantIds").getAsJsonArray();
            for (int j = 0; j < ja.size(); j++) {
                //群组成员由网络获取后不缓存到本地
            }


        }

        if (jObject.has("managerIds") && !jObject.get("managerIds").isJsonNull()) {
            // Stores the array as JSON text, e.g. ["a","b"], rather than as a list.
            group.managerIds = jObject.get("managerIds").toString();
        }

        return group;
    }
}
