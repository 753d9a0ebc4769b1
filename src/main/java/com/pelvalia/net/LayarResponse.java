/*
 * Holds the status fields shared by every API reply: an error code, where 0 means success, an
 * error text, a notification count and an optional message. Subclasses call the JSON constructor
 * first and parse their own payload only when isSuccess() holds. Failures detected locally use the
 * int constructor with negative codes such as -1, -2, -3 and -10.
 */
package com.pelvalia.net;

import com.pelvalia.data.message.Message;
import com.pelvalia.data.message.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates layar response payloads.
 */
public class LayarResponse
{

	/** Number of available notifications. */
	public int notificationsCount;
	/** Message sent along with the response. */
	protected Message message;


    protected String errorMessage;
    protected int errorCode;

    public LayarResponse(JSONObject json)
    {
        try
        {
            parse(json);
        }
        catch (JSONException noJson)
        {
            // Any JSONException from parse becomes error -3, for example when neither errorCode
            // nor responseCode is present; fields assigned before the throw keep their values.
            this.errorCode = -3;
        }
    }

    public void parse(JSONObject json) throws JSONException
    {
        if(json == null)
        {
            this.errorCode = -1;
        }
        else{

            // errorCode takes precedence over responseCode, e.g. {"errorCode":20,"responseCode":0}
            // gives 20; when both are missing getInt throws.
            if (json.has("errorCode"))
            {
                this.errorCode = json.getInt("errorCode");
            }
            else
            {
                this.errorCode = json.getInt("responseCode");
            }

            if (json.has("errorString"))
            {
                this.errorMessage = json.getString("errorString");
            }
            else
            {
                // optString without a default gives an empty string, not null, when
                // responseMessage is absent.
                this.errorMessage = json.optString("responseMessage");
            }

            this.notificationsCount = json.optInt("notifications_available", 0);
			this.message = MessageManager.fromJson(json.optJSONObject("message"));
        }
    }

    /** Returns a most simple json error response. */
    public static String errorJson(int errorCode)
    {
        try
        {
            JSONObject json = new JSONObject("{}");
            json.put("responseCode", errorCode);
            // For code -2 this produces {"responseCode":-2}, which the JSON constructor reads back
            // as error code -2.
            return json.toString();
        }
        catch (JSONException noJson)
        {
            return null;
        }
    }

    public LayarResponse(int errorCode)
    {
        this.errorCode = errorCode;
    }

    /** Returns true if errorCode == 0. */
    public boolean isSuccess()
    {
        // Goes through getErrorCode() and is itself overridable, so subclasses can widen what
        // counts as success, as PoisResponse does.
        return this.getErrorCode() == 0;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    public Message getMessage()
    {
        return this.message;
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append(" responsecode "  + errorCode + "\n");
        result.append(" notificationsCount "  + notificationsCount + "\n");
        result.append(" responsecode "  + errorCode + "\n");
        result.append(" responseMessage " + errorMessage +  "\n");

        return result.toString();
    }

}
