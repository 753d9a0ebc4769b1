/*
 * Bound to the looper of the thread that builds the LayerController, it turns each message 0 into
 * startRequest with the parameter map it carries. It drops messages that arrive while the
 * controller is not running.
 */
package com.pelvalia.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

@SuppressLint("HandlerLeak")
class RefreshHandler extends Handler
{

    final LayerController owner;

    RefreshHandler(LayerController layercontroller)
    {
        super();
        owner = layercontroller;
    }

    @Override
    public void handleMessage(Message message)
    {
        if (!owner.isRunning())
        {
            return;
        }
        switch (message.what)
        {
            case 0:
                owner.startRequest((Map)message.obj);
                break;
            default:
                break;
        }
    }
}
