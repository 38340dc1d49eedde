package project.android.imageprocessing;

// Stand-in for the image-processing library's pipeline, a GL renderer that is not rebuilt here: the
// view's renderer, which draws every root renderer on each frame while it runs.

import android.opengl.GLSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import project.android.imageprocessing.c.b_2;

public class a_2 implements GLSurfaceView.Renderer {

    private final List<b_2> roots = new CopyOnWriteArrayList<>();
    private final List<b_2> released = new CopyOnWriteArrayList<>();
    private GLSurfaceView view;
    private volatile boolean rendering;
    private int width;
    private int height;

    public void setView(GLSurfaceView view) {
        this.view = view;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void b(b_2 root) {
        roots.add(root);
    }

    /** Starts rendering and asks for a frame. */
    public void d() {
        rendering = true;
        view.requestRender();
    }

    public void c() {
        rendering = false;
    }

    /** Keeps a renderer to release on the GL thread. */
    public void a(b_2 renderer) {
        released.add(renderer);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        for (b_2 renderer : released) {
            renderer.c();
            released.remove(renderer);
        }
        if (rendering) {
            for (b_2 root : roots) {
                root.render();
            }
        }
    }
}
