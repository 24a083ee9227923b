/*
 * GET packet for the list of teams the user has already applied to join. httpResponse decodes the
 * body as JSON and copies the success flag, the error code and, on failure, the error message into
 * public fields.
 */
package com.melvenix.android.packet;

import com.melvenix.android.network.HttpClientKDBaseGetPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经申请加入的团队列表
 */
public class HttpClientApplyingJoinTeamsPacket extends HttpClientKDBaseGetPacket
{
    public String mTeamID;

    public String mComment;

    public boolean bSuccess;

    public int iErrorCode;

    public String mErrorMsg;

    /**
     * Nothing in this class adds entries, so getUrlParams returns an empty set.
     */
    private HttpParameters mHttpParameters = new HttpParameters();

    @Override
    public String getBranchesInterface()
    {
        return  "/team/list/applying-join-teams.json";
    }

    @Override
    public void httpResponse(ByteBuffer byteBuffer, String charsetName, GJHttpBaseConnection httpconn, Object msgParam)
    {
        try
        {
            String RetString = new String(byteBuffer.array(), charsetName);
            JSONObject dataRetObj = new JSONObject(RetString);
            // A missing "success" key counts as failure, and a missing errorCode reads as 0.
            bSuccess = dataRetObj.optBoolean("success", false);
            iErrorCode = dataRetObj.optInt("errorCode", 0);
            if (bSuccess)
            {
                JSONObject dataObj = dataRetObj.optJSONObject("data");
            }
            else
            {
                // Read only on failure, so after a success mErrorMsg keeps whatever it held
                // before.
                mErrorMsg = dataRetObj.optString("errorMessage", "");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Decoding and parse errors are printed and swallowed, so the fields keep their
            // previous values (false, 0 and null on a fresh packet).
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public HttpParameters getUrlParams()
    {
        return mHttpParameters;
    }
}
