/*
 * Receives one fetch result: a response stream with its metadata, or an error.
 */
package com.pelvalia.data.cache;

import java.io.InputStream;

interface FetchCallback {

  public void onResponse(String url, InputStream is, ResponseInfo info);

  public void onError(String url);

}
