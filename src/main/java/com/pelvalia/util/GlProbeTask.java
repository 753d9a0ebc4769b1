/*
 * Runnable behind GlProbe: on its own thread it brings up a minimal OpenGL ES 2 context on a 16×16
 * pbuffer, copies the vendor and renderer strings into the owning GlProbe, destroys the surface
 * and context, releases the latch, and then sleeps briefly before the thread ends.
 */
package com.pelvalia.util;

import android.annotation.SuppressLint;
import android.opengl.EGL14;
import android.opengl.GLES20;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class GlProbeTask implements Runnable {
   final CountDownLatch latch;
   final GlProbe owner;

   GlProbeTask(GlProbe glProbe, CountDownLatch latch) {
      this.owner = glProbe;
      this.latch = latch;
   }

   @Override
   @SuppressLint("InlinedApi")
   public void run() {
      try {
         int[] version = new int[2];
         int[] attribs = new int[]{EGL10.EGL_WIDTH, 16, EGL10.EGL_HEIGHT, 16, EGL10.EGL_NONE};
         EGL10 egl = (EGL10)EGLContext.getEGL();
         EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
         egl.eglInitialize(dpy, version);
         EGLConfig config = this.owner.chooseEglConfig(egl, dpy);
         int[] attrib_list = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
         EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, attrib_list);
         EGLSurface surface = egl.eglCreatePbufferSurface(dpy, config, attribs);
         // The GLES20 queries below read from whatever context is current on this thread, so
         // eglMakeCurrent has to come first.
         egl.eglMakeCurrent(dpy, surface, surface, ctx);
         this.owner.vendor = GLES20.glGetString(GLES20.GL_VENDOR);
         this.owner.renderer = GLES20.glGetString(GLES20.GL_RENDERER);
         egl.eglDestroySurface(dpy, surface);
         // If any step above throws, the exception leaves run after the finally block, so the
         // sleep below is skipped.
         egl.eglDestroyContext(dpy, ctx);
      } finally {
         // Released before the sleep, so GlProbe's constructor does not wait for it; also released
         // where there is no GL to probe, which leaves vendor and renderer null.
         this.latch.countDown();
      }
      int sleepTime = 150;
      // The 150 ms pause becomes 500 ms only when both strings match these exact values.
      if("Hisilicon Technologies".equals(this.owner.vendor) && "Immersion.16".equals(this.owner.renderer)) {
         sleepTime = 500;
      }

      try {
         Thread.sleep(sleepTime);
      } catch (InterruptedException e) {
         ;
      }

   }
}
