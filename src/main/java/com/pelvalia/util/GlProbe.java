/*
 * Gets the GL vendor and renderer strings by running GlProbeTask on a new thread, which fills
 * these fields and counts down the latch. The constructor blocks on that latch, so the fields are
 * set once it returns, unless the wait was interrupted or no context could be made.
 */
package com.pelvalia.util;

import android.annotation.SuppressLint;
import android.opengl.EGL14;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GlProbe {
   private static final String TAG = GlProbe.class.getSimpleName();
   String vendor;
   String renderer;

   public GlProbe() {
      final CountDownLatch probed = new CountDownLatch(1);
      Thread probeThread = new Thread(new GlProbeTask(this, probed));
      probeThread.start();

      try {
         probed.await();
      } catch (InterruptedException e) {
         ;
      }

   }

   public String getRenderer() {
      return this.renderer;
   }

   @SuppressLint("InlinedApi")
   final EGLConfig chooseEglConfig(EGL10 egl, EGLDisplay display) {
      int[] configSpecs = new int[]{EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
      int[] attemptedCount = new int[1];
      // The first call passes a null array only to count the ES 2 configs; the second call fills
      // them, and the first one is returned. With zero matches, configs[0] throws.
      egl.eglChooseConfig(display, configSpecs, null, 0, attemptedCount);
      int numConfigs = attemptedCount[0];
      EGLConfig[] configs = new EGLConfig[numConfigs];
      egl.eglChooseConfig(display, configSpecs, configs, numConfigs, attemptedCount);
      return configs[0];
   }
}
