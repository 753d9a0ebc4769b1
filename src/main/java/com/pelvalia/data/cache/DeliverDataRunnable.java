/*
 * Passes loaded data to the owning request's callback when run, on whichever thread executes it.
 */
package com.pelvalia.data.cache;

class DeliverDataRunnable implements Runnable {
  final LoadRequest owner;
  final String url;
  final Object data;

  DeliverDataRunnable(LoadRequest owner, String url, Object data) {
    this.owner = owner;
    this.url = url;
    this.data = data;
  }

  @Override
  public void run() {
    owner.callback.onLoaded(url, data);
  }
}
