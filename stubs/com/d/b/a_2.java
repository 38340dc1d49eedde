package com.d.b;

// Stand-in for the recording library's EGL core, outside code that can't be had: an EGL display and
// context on Android's EGL14, GLES 2, or GLES 3 first when flags has 2, recordable when flags has 1,
// sharing another context's objects when one is given.

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

public class a_2 {

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    final EGLDisplay display;
    EGLConfig config;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;

    public a_2(EGLContext shared, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        if (shared == null) {
            shared = EGL14.EGL_NO_CONTEXT;
        }
        if ((flags & 2) != 0) {
            create(shared, flags, 3);
        }
        if (context == EGL14.EGL_NO_CONTEXT) {
            create(shared, flags, 2);
        }
        if (context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("No EGL context");
        }
    }

    private void create(EGLContext shared, int flags, int version) {
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE,
                version == 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                // Without flag 1 the list ends here.
                (flags & 1) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return;
        }
        EGLContext created = EGL14.eglCreateContext(display, configs[0], shared,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE}, 0);
        if (created != null && !created.equals(EGL14.EGL_NO_CONTEXT)) {
            config = configs[0];
            context = created;
        }
    }

    /** Releases the context and the display. */
    public void a() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
        context = EGL14.EGL_NO_CONTEXT;
    }

    /** A window surface over a Surface or SurfaceTexture. */
    public EGLSurface createWindowSurface(Object surface) {
        return EGL14.eglCreateWindowSurface(display, config, surface, new int[] {EGL14.EGL_NONE}, 0);
    }

    public void makeCurrent(EGLSurface surface) {
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    /** Shows what was drawn on the surface, stamped with that time. */
    public void swapBuffers(EGLSurface surface, long nanos) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nanos);
        EGL14.eglSwapBuffers(display, surface);
    }

    public void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }
}
