/*
 * A Runnable that defers LoadRequest.onFailed for one URL to whichever thread runs it.
 */
package com.pelvalia.data.cache;

class FailedRunnable implements Runnable {
  final LoadRequest owner;
  final String url;

  FailedRunnable(LoadRequest owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  @Override
  public void run() {
    // Routes through the owner's onFailed, not the callback directly.
    owner.onFailed(url);
  }
}
