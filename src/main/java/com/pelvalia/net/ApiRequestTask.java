/*
 * Runs the request's synchronous execute() on an AsyncTask worker thread, then hands the response
 * to the request's listener on the UI thread unless the task was cancelled.
 */
package com.pelvalia.net;

import android.os.AsyncTask;

public class ApiRequestTask extends AsyncTask {

    final ApiRequest request;

    public ApiRequestTask(ApiRequest parentRequest)
    {
        this.request = parentRequest;
    }

    protected LayarResponse executeRequest(Void... params)
    {
        return request.execute();
    }

    protected void deliver(LayarResponse response)
    {
        // The listener is read from the request at delivery time; when it is null the result is
        // dropped.
        if (!isCancelled() && request.listener != null)
        {
            request.listener.onResponse(response);
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        deliver((LayarResponse) result);
    }

    protected Object doInBackground(Object[] params)
    {
        return executeRequest((Void[]) params);
    }

}
