/*
 * A Handler subclass with no handleMessage of its own, so only posted Runnables do anything
 * through it. It keeps a reference to its PoiActionHandler.
 */
package com.pelvalia.controller;

import android.annotation.SuppressLint;
import android.os.Handler;

/**
 * Bound to the Looper of the thread that constructs the PoiActionHandler; PoiNotifier posts its
 * dispatches through it.
 */
@SuppressLint("HandlerLeak")
class PoiActionMessageHandler extends Handler
{

    final PoiActionHandler owner;

    PoiActionMessageHandler(PoiActionHandler poiactionhandler)
    {
        super();
        owner = poiactionhandler;
    }
}
