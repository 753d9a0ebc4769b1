package com.pelvalia.util;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Each new context shares with the most recent one still alive, so contexts alive at the same
 * time share resources. Each GLSurfaceView calls it from its own GL thread.
 */
public class SharedEglContextFactory implements GLSurfaceView.EGLContextFactory {
  private static final String TAG = SharedEglContextFactory.class.getSimpleName();

  /**
   * A shared {@link javax.microedition.khronos.egl.EGLContext} is necessary to share resources for
   * tasks that run on different rendering threads managed by different {@link GLSurfaceView}
   * instances.
   */
  private EGLContext sharedContext;

  /** The contexts created and not yet destroyed, oldest first. */
  private final List<EGLContext> contexts = new ArrayList<EGLContext>();

  private int contextCount = 0;

  @Override
  public synchronized EGLContext createContext(EGL10 egl10, EGLDisplay eglDisplay,
      EGLConfig eglConfig) {
    Log.d(TAG, "createContext: sharedContext = " + sharedContext);
    int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
    // The first context has nothing to share with and gets EGL_NO_CONTEXT; the attribute list ends
    // with EGL_NONE.
    EGLContext context = egl10.eglCreateContext(eglDisplay, eglConfig,
        sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext, attrib_list);
    sharedContext = context;
    contexts.add(context);
    contextCount++;
    return context;
  }

  @Override
  public synchronized void destroyContext(EGL10 egl10, EGLDisplay eglDisplay, EGLContext eglContext) {
    Log.d(TAG, "destroyContext");
    if (!egl10.eglDestroyContext(eglDisplay, eglContext)) {
      Log.e(TAG, "display: " + eglDisplay + " context: " + eglContext);
    }
    // The count drops even when eglDestroyContext fails; at zero the next context starts a new
    // share group, else it shares with the newest one left.
    contexts.remove(eglContext);
    contextCount--;
    if (contextCount == 0) {
      sharedContext = null;
    } else if (eglContext == sharedContext) {
      sharedContext = contexts.get(contexts.size() - 1);
    }
  }

}
