package com.d.a;

// Stand-in for the recording library's video writer, outside code that can't be had: a small
// replacement on Android's MediaCodec, an H.264 encoder fed through its input surface, on which each
// frame is drawn in an EGL context shared with the preview's.

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.io.IOException;

public class e_2 extends c_2 {

    private final int width;
    private final int height;
    volatile int degrees;
    private Surface inputSurface;
    private com.d.b.a_2 eglCore;
    private volatile EGLSurface eglSurface;

    public e_2(d_2 muxer, c_2.a_2 listener, int width, int height, boolean unused) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    /** Sets the clip's orientation, in degrees. */
    public void a(int degrees) {
        this.degrees = degrees;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 4 * width * height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        listener.a(this);
    }

    /** On the GL thread: a context shared with the current one, drawing onto the codec's input. */
    public void a(EGLContext shared, int flags) {
        eglCore = new com.d.b.a_2(shared, flags);
        eglSurface = eglCore.createWindowSurface(inputSurface);
    }

    /** On the GL thread: draws one frame onto the codec's input, stamped with the recording time. */
    public void a(Runnable drawing) {
        if (eglSurface == null || stopping) {
            return;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext context = EGL14.eglGetCurrentContext();
        eglCore.makeCurrent(eglSurface);
        GLES20.glViewport(0, 0, width, height);
        drawing.run();
        eglCore.swapBuffers(eglSurface, time() * 1000);
        EGL14.eglMakeCurrent(display, draw, read, context);
    }

    @Override
    void record() {
        while (!stopping) {
            drain(false);
        }
        codec.signalEndOfInputStream();
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglCore.a();
        }
    }
}
