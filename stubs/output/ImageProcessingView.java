package output;

// Stand-in for the image-processing library's preview view, part of a GL renderer that is not
// rebuilt here: a GLSurfaceView that renders its pipeline when asked.

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.d.a.e_2;

import project.android.imageprocessing.a_2;

public class ImageProcessingView extends GLSurfaceView {

    public ImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPipeline(a_2 pipeline) {
        setEGLContextClientVersion(2);
        setRenderer(pipeline);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        pipeline.setView(this);
    }

    /** Hands the video writer this view's EGL context, on the GL thread, with its EGL flags. */
    public void a(final e_2 writer, final int flags) {
        queueEvent(new Runnable() {
            public void run() {
                writer.a(EGL14.eglGetCurrentContext(), flags);
            }
        });
    }
}
