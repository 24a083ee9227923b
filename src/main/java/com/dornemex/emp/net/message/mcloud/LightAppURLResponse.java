/*
 * Reads one light app's URL, name and two title colors from the data object, and exposes them
 * through getters.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class LightAppURLResponse extends Response
{

    private String lightAppURL;
    private String name;
    private String titleBgColor;
    private String prograssBarBgColor;
    
    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception
    {

        if (!bodyJSON.isNull("data"))
        {
            // If data is an empty string, parsing is skipped and all four fields stay null.
            // Otherwise data must be an object, or getJSONObject throws.
            if (bodyJSON.optString("data").length() != 0)
            {
                JSONObject obj = bodyJSON.getJSONObject("data");

                lightAppURL = obj.optString("url");
                name = obj.optString("name");
                titleBgColor = obj.optString("titleBgColor");
                // The titlePbColor key is stored as prograssBarBgColor; missing keys give empty
                // strings.
                prograssBarBgColor = obj.optString("titlePbColor");
                
            }
        }
    }
    
    public String getLightAppURL()
    {
        return lightAppURL;
    }
    
    public String getName() {
		return name;
	}

	public String getTitleBgColor() {
		return titleBgColor;
	}

	public String getPrograssBarBgColor() {
		return prograssBarBgColor;
	}
}
