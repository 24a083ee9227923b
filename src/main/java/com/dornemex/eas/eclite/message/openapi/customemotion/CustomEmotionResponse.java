/*
 * Replaces emotionDetails with the data array deserialized by Gson into EmotionDetail objects.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.dornemex.eas.eclite.support.net.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情返回：data 为我的全部自定义表情
 */
public class CustomEmotionResponse extends Response {
    public List<EmotionDetail> emotionDetails = new ArrayList<EmotionDetail>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // The TypeToken keeps the generic List<EmotionDetail> type that Gson would otherwise lose.
        // A missing data array throws.
        emotionDetails = new Gson().fromJson(json.getJSONArray("data").toString(), new TypeToken<List<EmotionDetail>>() {
        }.getType());
    }
}
