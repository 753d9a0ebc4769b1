package com.pelvalia.data.cache;

class ReloadRunnable implements Runnable {
  final LoadRequest owner;
  final String url;

  ReloadRunnable(LoadRequest owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  @Override
  public void run() {
    // Routes through the owner's onFailed, not the callback directly.
    owner.onFailed(url);
  }
}
