/*
 * Forwards only the first auto-focus result to the wrapped callback and then drops its reference,
 * so later results are ignored; CameraRenderManager.autoFocus wraps each caller's callback in one.
 */
package com.pelvalia.camera;

class OneShotAutoFocusCallback
    implements android.hardware.Camera.AutoFocusCallback
{

    private android.hardware.Camera.AutoFocusCallback delegate;
    private boolean fired;

    public OneShotAutoFocusCallback(android.hardware.Camera.AutoFocusCallback autofocuscallback)
    {
        delegate = autofocuscallback;
    }

    public void onAutoFocus(boolean flag, android.hardware.Camera camera)
    {
        if (!fired)
        {
            fired = true;
            delegate.onAutoFocus(flag, camera);
            delegate = null;
        }
    }
}
