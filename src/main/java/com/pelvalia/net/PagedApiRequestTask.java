/*
 * Loads pages one after another on the worker thread by calling nextPage() on the paged request.
 * Every page except the last is published as progress and the last is delivered through
 * onPostExecute, so the listener sees each page once, in order. Each response is stamped with a
 * zero-based page index taken from the request's page counter.
 */
package com.pelvalia.net;

class PagedApiRequestTask extends ApiRequestTask {

    final PagedApiRequest source;

    private final int maxPages;
    private int pagesLoaded;

    public PagedApiRequestTask(PagedApiRequest parentRequest, int maxPages)
    {
        super(parentRequest);
        this.source = parentRequest;
        this.maxPages = maxPages;
    }

    protected PagedResponse fetchPages(Void... params)
    {
        PagedResponse response = this.source.nextPage();
        response.pageIndex = source.pageCount - 1;
        pagesLoaded++;

        // Stops at maxPages, at the first failed page or when no further page is announced; e.g.
        // maxPages 2 with three pages available publishes page 0 and returns page 1.
        while (pagesLoaded < this.maxPages && response.isSuccess() && response.hasMorePages())
        {
            publishProgress(new PagedResponse[] { response });
            response = source.nextPage();
            response.pageIndex = source.pageCount - 1;
            pagesLoaded++;
        }

        return response;
    }

    protected void deliverProgress(PagedResponse... progress)
    {
        if (!isCancelled())
        {
            source.listener.onResponse(progress[0]);
        }
    }

    protected void deliverPage(PagedResponse response)
    {
        if (!isCancelled())
        {
            source.listener.onResponse(response);
        }
    }

    @Override
    protected LayarResponse executeRequest(Void[] params)
    {
        return fetchPages(params);
    }

    @Override
    protected void onProgressUpdate(Object[] values)
    {
        deliverProgress((PagedResponse[]) values);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        deliverPage((PagedResponse) result);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return fetchPages((Void[]) params);
    }

}
