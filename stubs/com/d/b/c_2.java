package com.d.b;

// Stand-in for the recording library's offscreen surface, outside code that can't be had: an EGL
// pbuffer surface of its EGL core.

import android.opengl.EGL14;
import android.opengl.EGLSurface;

public class c_2 {

    private final a_2 core;
    private EGLSurface surface;

    public c_2(a_2 core, int width, int height) {
        this.core = core;
        surface = EGL14.eglCreatePbufferSurface(core.display, core.config,
                new int[] {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
    }

    /** Makes the surface current. */
    public void b() {
        core.makeCurrent(surface);
    }

    /** Releases the surface. */
    public void c() {
        core.releaseSurface(surface);
        surface = EGL14.EGL_NO_SURFACE;
    }
}
