/*
 * Collects the openId of each element in the data array into one comma-joined string,
 * adminOpenIds.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云之家开放平台 web解决方案：根据EID 获取管理员的openID
 */
public class GetAdminOpenIdResponse extends Response
{

    /*
     * 多个openId拼接的字符串
     */
    public String adminOpenIds = "";

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception
    {
        if (!bodyJSON.isNull("data"))
        {

            //解析获取的信息
            JSONArray data = bodyJSON.optJSONArray("data");

            // If data is not an array, optJSONArray returns null and the string is left unchanged.
            if (data != null)
            {
                for (int i = 0; i < data.length(); i++)
                {
                    // Each openId gets a trailing comma; an element with no openId adds only a
                    // comma, because optString returns an empty string.
                    adminOpenIds += data.getJSONObject(i).optString("openId") + ",";
                }

                // Drops the final comma: openIds a and b give "a,b," and then "a,b". An empty
                // array appends nothing and has no comma to strip.
                if (!StringUtils.isStickBlank(adminOpenIds) && adminOpenIds.lastIndexOf(",") != -1)
                {
                    adminOpenIds = adminOpenIds.substring(0, adminOpenIds.lastIndexOf(","));
                }
            }

        }

    }
}
