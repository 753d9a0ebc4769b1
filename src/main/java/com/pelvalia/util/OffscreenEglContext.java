/*
 * Owns an EGL display, an OpenGL ES 2 config, a context from the caller's factory and a
 * width×height pbuffer, all made current on the constructing thread so GL calls can run without a
 * window.
 */
package com.pelvalia.util;

import android.annotation.SuppressLint;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class OffscreenEglContext {
   private static final String TAG = OffscreenEglContext.class.getSimpleName();
   private EGL10 egl;
   private EGLDisplay display;
   private EGLSurface surface;
   private GLSurfaceView.EGLContextFactory factory;
   private EGLConfig config;
   private EGLContext context;

   public OffscreenEglContext(GLSurfaceView.EGLContextFactory factory, int width, int height) {
      int[] version = new int[2];
      int[] attributes = new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE};
      this.factory = factory;
      this.egl = (EGL10)EGLContext.getEGL();
      this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
      this.egl.eglInitialize(this.display, version);
      this.config = this.chooseConfig();
      // The factory makes the context, so destroy hands it back to the same factory's
      // destroyContext.
      this.context = factory.createContext(this.egl, this.display, this.config);
      this.surface = this.egl.eglCreatePbufferSurface(this.display, this.config, attributes);
      // A failed eglMakeCurrent is only logged with the eglGetError code; the object is still
      // built, and later GL calls on this thread have no usable context.
      if(!this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context)) {
         Log.d(TAG, "eglMakeCurrent failed!");
         Log.d(TAG, "eglGetError: " + this.egl.eglGetError());
      }

   }

   /**
    * Releases the context through the factory, then the pbuffer surface and the display. Runs on
    * the thread that made the context current.
    */
   public void destroy() {
      // Unbinding first means the context and surface are no longer current when they are
      // destroyed and the display is terminated.
      this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      this.factory.destroyContext(this.egl, this.display, this.context);
      this.egl.eglDestroySurface(this.display, this.surface);
      this.egl.eglTerminate(this.display);
   }

   @SuppressLint("InlinedApi")
   private EGLConfig chooseConfig() {
      int[] configSpecs = new int[]{EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
      int[] attemptedCount = new int[1];
      // Same two-pass query as GlProbe.chooseEglConfig: count the matches with a null array, then
      // fetch them and take the first. No match throws on configs[0].
      this.egl.eglChooseConfig(this.display, configSpecs, null, 0, attemptedCount);
      int numConfigs = attemptedCount[0];
      EGLConfig[] configs = new EGLConfig[numConfigs];
      this.egl.eglChooseConfig(this.display, configSpecs, configs, numConfigs, attemptedCount);
      return configs[0];
   }
}
