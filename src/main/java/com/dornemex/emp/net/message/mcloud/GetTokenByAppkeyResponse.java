/*
 * Reads oauth_token, oauth_token_secret and userId from the data object. As soon as they are
 * parsed, the token and secret are stored in UserPrefs, and userId is kept only on this response.
 */
package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class GetTokenByAppkeyResponse extends Response
{
    public String token;

    public String secret;
    public String userId;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception
    {

        if (!bodyJSON.isNull("data"))
        {
            // If data is an empty string or not an object, all three fields stay null and
            // UserPrefs is not touched.
            if (bodyJSON.optString("data").length() != 0)
            {
                JSONObject data = bodyJSON.optJSONObject("data");

                if (data != null)
                {
                    token = data.optString("oauth_token");
                    secret = data.optString("oauth_token_secret");
                    userId = data.optString("userId");

                    // Missing keys give empty strings, and those are still written to UserPrefs.
                    UserPrefs.setCurrentMelvenixToken(token);
                    UserPrefs.setCurrentMelvenixTokenSecret(secret);
                   
                }
            }
        }
    }
}
