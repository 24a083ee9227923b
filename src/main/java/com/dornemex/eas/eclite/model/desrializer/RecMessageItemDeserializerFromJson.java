/*
 * Gson deserializer that builds a RecMessageItem from a message JSON object. msgId, fromUserId,
 * sendTime and content are read without presence checks, so they must exist in the input, while
 * the other keys are optional. When "param" is present its full text is kept in paramJson, and
 * several fields are pulled out of it: notify data, importance and background type. These fields,
 * together with msgType, decide notifyStatus and whether the message is flagged as an image.
 */
package com.dornemex.eas.eclite.model.desrializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.lang.reflect.Type;

public class RecMessageItemDeserializerFromJson implements JsonDeserializer<RecMessageItem> {
    @Override
    public RecMessageItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        RecMessageItem message = new RecMessageItem();
        JsonObject jMsg = json.getAsJsonObject();
        message.msgId = jMsg.get("msgId").getAsString();
        message.fromUserId = jMsg.get("fromUserId").getAsString();
        if (jMsg.has("nickname") && !jMsg.get("nickname").isJsonNull()) {
            message.nickname = jMsg.get("nickname").getAsString();
        }
        message.sendTime = jMsg.get("sendTime").getAsString();
        // content must exist; an explicit JSON null becomes the empty string.
        if (!jMsg.get("content").isJsonNull()) {
            message.content = jMsg.get("content").getAsString();
        } else {
            message.content = "";
        }

        if (JsonObjectUtils.isValueNotNull(jMsg, "msgLen")) {
            message.msgLen = jMsg.get("msgLen").getAsInt();
        }
        if (JsonObjectUtils.isValueNotNull(jMsg, "msgType")) {
            message.msgType = jMsg.get("msgType").getAsInt();
        }
        if (JsonObjectUtils.isValueNotNull(jMsg, "status")) {
            message.status = jMsg.get("status").getAsInt();
        }
        if (JsonObjectUtils.isValueNotNull(jMsg, "direction")) {
            message.direction = jMsg.get("direction").getAsInt();
        }
        if (jMsg.has("sourceMsgId") && !jMsg.get("sourceMsgId").isJsonNull()) {
            message.sourceMsgId = jMsg.get("sourceMsgId").getAsString();
        }
        if (jMsg.has("fromClientId") && !jMsg.get("fromClientId").isJsonNull()) {
            //这个目前无实际用处
        }
        if (jMsg.has("param") && !jMsg.get("param").isJsonNull()) {
            // The whole param object is kept as text so later code can parse it again, as
            // SearchInfoDeserializerFromJson does for shared files.
            message.paramJson = jMsg.get("param").toString();
            JsonObject jParam = jMsg.getAsJsonObject("param");
            if (jParam.has("notifyDesc")) {
                message.notifyDesc = jParam.get("notifyDesc").getAsString();
            }
            if (jParam.has("notifyType")) {
                message.notifyType = jParam.get("notifyType").getAsInt();
            }
            // Depends on notifyDesc just above and status read earlier: a blank notifyDesc gives
            // 1, otherwise status is copied, e.g. notifyDesc "x" with status 3 gives 3.
            message.notifyStatus = StringUtils.isBlank(message.notifyDesc) ? 1 : message.status;
            if (jParam.has("important")) {
                message.important = jParam.get("important").getAsBoolean();
            }
            if (jParam.has("bgType")) {
                message.bgType = jParam.get("bgType").getAsString();
            } else {
                // bgType defaults to "0" only when param exists; without param it keeps the
                // RecMessageItem default.
                message.bgType = "0";
            }

            // Image flag is set only when param has "ext": msgType 4 always counts as an image,
            // and msgType 8 or 10 count only when ImageUitls.isImageByExt accepts the ext string.
            if (jParam.has("ext")) {
                if (message.msgType == 4) {
                    message.setIsImg(true);
                } else if (message.msgType == 8 || message.msgType == 10) {
                    String type = jParam.get("ext").getAsString();
                    if (ImageUitls.isImageByExt(type)) {
                        message.setIsImg(true);
                    }
                }
            }

        }

        return message;
    }
}
