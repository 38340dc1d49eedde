package output;

// Stand-in for the image-processing library's screen output, part of a GL renderer that is not
// rebuilt here: it draws each new texture onto the view's surface and, while a video writer is set,
// onto the writer's surface too.

import android.opengl.GLES20;

import com.d.a.e_2;

import project.android.imageprocessing.c.b_2;

public class a_2 extends b_2 implements b_2.Target {

    private final project.android.imageprocessing.a_2 pipeline;
    private volatile e_2 writer;

    public a_2(project.android.imageprocessing.a_2 pipeline) {
        this.pipeline = pipeline;
    }

    /** Hands every following frame to that video writer as well. */
    public void a(e_2 writer) {
        this.writer = writer;
    }

    /** Stops handing frames to the video writer. */
    public void f() {
        writer = null;
    }

    @Override
    public void a(int texture, b_2 source, boolean newData) {
        inputs[0] = texture;
        GLES20.glViewport(0, 0, pipeline.getWidth(), pipeline.getHeight());
        draw();
        e_2 current = writer;
        if (current != null) {
            current.a(new Runnable() {
                public void run() {
                    draw();
                }
            });
        }
    }
}
