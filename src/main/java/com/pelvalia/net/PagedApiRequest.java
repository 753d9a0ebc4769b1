package com.pelvalia.net;

import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Paged requests implement the {@link #nextPage()} service. The routine
 * {@link #execute()} loads the next page.
 */
public abstract class PagedApiRequest extends ApiRequest
{

    /**
     * Number of pages requested so far. Once this is above zero and pageKey is null, no pages are
     * left.
     */
    int pageCount = 0;
    protected String pageKey = null;

    @Override
    @SuppressWarnings("unchecked")
    protected String buildUrl(String path, @SuppressWarnings("rawtypes") Map params)
    {
        // A null map is replaced so the page key can be added. A caller's map gets pageKey written
        // into it.
        if (params == null)
        {
            params = new HashMap();
        }

        if (pageKey != null)
        {
            params.put("pageKey", pageKey);
        }

        return super.buildUrl(path, params);
    }

    /**
     * Loads the next page and updates the page key used for paging
     * requests. If this object has already loaded a page and no pageKey is
     * available the method will return null.
     */
    public PagedResponse nextPage()
    {
        // After the last page this returns null instead of starting again from the first page.
        if (pageCount > 0 && this.pageKey == null)
        {
            return null;
        }

        // The count is incremented before the request so that pageIndex, which is pageCount - 1,
        // numbers pages from 0.
        pageCount++;
        PagedResponse layarResponse = (PagedResponse) super.execute();

        if (layarResponse.hasMorePages())
        {
            this.pageKey = layarResponse.getPageKey();
        }
        else
        {
            this.pageKey = null;
        }

        return layarResponse;
    }

    /**
     * Executes the request asynchronously and loads all pages.
     * 
     * @see android.os.AsyncTask#executeOnExecutor(java.util.concurrent.Executor,
     *      Object...)
     */
    @Override
    public ApiRequestTask executeAsync(ApiResponseListener listener)
    {
        // Integer.MAX_VALUE means pages keep loading until the server reports no more.
        return executeAsync(listener, Integer.MAX_VALUE);
    }

    /**
     * Executes the request asynchronously, loading at most maxPages pages.
     * 
     * @see android.os.AsyncTask#executeOnExecutor(java.util.concurrent.Executor,
     *      Object...)
     */
    public ApiRequestTask executeAsync(ApiResponseListener listener, int maxPages)
    {
        this.listener = listener;
        ApiRequestTask task = new PagedApiRequestTask(this, maxPages);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        }
        else
        {
            task.execute(new Void[0]);
        }
        return task;
    }

    @Override
    public LayarResponse execute()
    {
        // Each call loads the next page, so repeated execute calls step through the pages.
        return nextPage();
    }

}
