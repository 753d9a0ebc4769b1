/*
 * A Runnable that carries one failed URL to the owning LoadRequest's callback. The callback is
 * read when the Runnable runs, not when it is constructed.
 */
package com.pelvalia.data.cache;

class DeliverFailureRunnable implements Runnable {
  final LoadRequest owner;
  final String url;

  DeliverFailureRunnable(LoadRequest owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  @Override
  public void run() {
    // Null check lets the callback be detached before this runs.
    if (owner.callback != null) {
      owner.callback.onFailed(url);
    }
  }
}
