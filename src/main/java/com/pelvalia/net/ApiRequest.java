package com.pelvalia.net;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.util.location.AddressResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is the base class for API calls. Subclasses build the response in createResponse. Every
 * response, synchronous or asynchronous, is passed to the static ParamsProvider set before it is
 * returned.
 */
public abstract class ApiRequest {
    @SuppressWarnings("unused")
    private static final String TAG = ApiRequest.class.getSimpleName();
    
    /**
     * This set is shared by all requests. Every method that reads or changes it locks on it.
     */
    private static final Set<ParamsProvider> listeners = new HashSet<ParamsProvider>();

    protected ApiResponseListener listener;

    /** Synchronous request... Must invoke on a separate thread. */
    public LayarResponse execute()
    {
        LayarResponse response = createResponse();
        // Providers are called on the calling thread before the caller receives the response.
        notifyListeners(response);
        return response;
    }

    /**
     * Executes the request asynchronously.
     * 
     * @param listener
     *            notified when the task completes, _IF_ the task is not
     *            canceled.
     * @see android.os.AsyncTask#executeOnExecutor(java.util.concurrent.Executor,
     *      Object...)
     */
    public ApiRequestTask executeAsync(ApiResponseListener listener)
    {
        this.listener = listener;
        ApiRequestTask task = new ApiRequestTask(this);
        // Since Honeycomb, execute runs tasks one at a time. The thread pool lets several requests
        // run in parallel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        }
        else
        {
            task.execute(new Void[0]);
        }
        return task;
    }

    /** Method where the request executes. */
    protected abstract LayarResponse createResponse();

    protected String buildUrl(String path)
    {
        return buildUrl(path, null);
    }

    /** Builds a properly constructed API url. */
    protected String buildUrl(String path, Map params)
    {
        Uri.Builder uri = new Uri.Builder();
        uri.path(path);

        if (params != null)
        {
            for (Iterator iter = params.keySet().iterator(); iter.hasNext();)
            {
                String s = (String) iter.next();
                // Parameter values must be Strings, otherwise this cast throws ClassCastException.
                uri.appendQueryParameter(s, ((String) params.get(s)));
            }
        }

        // Add in all the generic params.
        Map mparams = collectParams();
        // Provider parameters are appended after the caller's. A key present in both maps appears
        // twice in the query; it is not replaced.
        for (Iterator iter = mparams.keySet().iterator(); iter.hasNext();)
        {
            String s = (String) iter.next();
            uri.appendQueryParameter(s, ((String) mparams.get(s)));
        }

        // Phone id and API version are always sent.
        uri.appendQueryParameter("phoneId", LocalyticsHelper.getSessionKey());
        uri.appendQueryParameter("version", "8.4");

        //Country codes
        String countryCode = AddressResolver.getCountryCode(true);
        String localCountryCode = AddressResolver.getNetworkCountryCode();
        String language = AddressResolver.getLanguage();

        if (!TextUtils.isEmpty(countryCode)) {
            uri.appendQueryParameter("countryCode", countryCode);
        }
        if (!TextUtils.isEmpty(localCountryCode)) {
            uri.appendQueryParameter("localCountryCode", localCountryCode);
        }

        if (language != null) {
            uri.appendQueryParameter("lang", language);
        }

        // Only the path and query are set, so the result is a relative URL. The subclasses supply
        // the API host when they send it.
        return uri.build().toString();
    }

    /** Adds a provider whose parameters go with every later request and which sees every response. */
    public static void addParamsProvider(ParamsProvider provider)
    {
        synchronized (listeners)
        {
            listeners.add(provider);
        }
    }

    public static void removeParamsProvider(ParamsProvider provider)
    {
        synchronized (listeners)
        {
            listeners.remove(provider);
        }
    }

    protected static void notifyListeners(LayarResponse response)
    {
        synchronized (listeners)
        {
            for (ParamsProvider l : listeners)
            {
                l.onResponse(response);
            }
        }
    }

    /**
     * When two providers return the same key, the later one wins. HashSet iteration order is not
     * defined, so which provider wins is not defined either.
     */
    protected static Map collectParams()
    {
        Map map = new HashMap();
        synchronized (listeners)
        {
            for (ParamsProvider l : listeners)
            {
                map.putAll(l.getParams());
            }
        }
        return map;
    }
}
