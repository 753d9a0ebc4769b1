/*
 * Adds two paging fields to LayarResponse parsing, read from the same JSON; a caller checks
 * hasMorePages and passes getPageKey to ask for the next page.
 */
package com.pelvalia.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response that is one page of a result: "morePages" says whether another page follows, and
 * "nextPageKey" is the pageKey that requests it.
 */
public class PagedResponse extends LayarResponse
{
    /** Index of this page, from 0; PagedApiRequestTask sets it. */
    public int pageIndex;

    private boolean morePages;
    private String pageKey;

    public PagedResponse(JSONObject json)
    {
        super(json);
    }

    public PagedResponse(int errorCode)
    {
        super(errorCode);
    }

    @Override
    public void parse(JSONObject json) throws JSONException
    {
        super.parse(json);
        // With null JSON both fields keep their defaults, false and null, so no next page is
        // offered.
        if (json != null)
        {
            // More pages count only with a key to ask for them.
            pageKey = json.optString("nextPageKey", null);
            // For {"morePages": true} with no nextPageKey, pageKey is null and morePages stays
            // false.
            morePages = json.optBoolean("morePages", false) && pageKey != null;
        }
    }

    public boolean hasMorePages()
    {
        return morePages;
    }

    public String getPageKey()
    {
        return pageKey;
    }
}
