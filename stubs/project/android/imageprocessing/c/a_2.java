package project.android.imageprocessing.c;

// Stand-in for the image-processing library's camera input, a GL renderer that is not rebuilt here:
// it opens a camera, streams its preview into an external texture and draws each frame, turned by
// c(int), into its own output texture.

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.io.IOException;

public class a_2 extends b_2 implements SurfaceTexture.OnFrameAvailableListener {

    private static final String CAMERA_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES u_Texture0;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n"
            + "}\n";

    protected Camera g;
    protected GLSurfaceView i;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private SurfaceTexture surfaceTexture;

    /** Opens the back camera; throws when it cannot. */
    public a_2(GLSurfaceView view) {
        i = view;
        inputType = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        open();
    }

    private void open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                g = Camera.open(id);
                return;
            }
        }
        throw new RuntimeException("No camera facing " + facing);
    }

    /** Sets the camera's parameters before its preview starts. */
    public void f() {
    }

    private void startPreview() {
        try {
            g.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        f();
        Camera.Size size = g.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
        g.startPreview();
    }

    @Override
    protected String a() {
        return CAMERA_SHADER;
    }

    @Override
    public int render() {
        if (surfaceTexture == null) {
            inputs[0] = project.android.imageprocessing.b.a_2.b(inputType);
            surfaceTexture = new SurfaceTexture(inputs[0]);
            surfaceTexture.setOnFrameAvailableListener(this);
            if (g != null) {
                startPreview();
            }
        }
        surfaceTexture.updateTexImage();
        return super.render();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        i.requestRender();
    }

    /** Releases the camera. */
    public void w() {
        if (g != null) {
            g.stopPreview();
            g.release();
            g = null;
        }
    }

    /** Opens the camera again, and restarts its preview once the GL side is set up. */
    public void x() {
        if (g == null) {
            open();
            if (surfaceTexture != null) {
                startPreview();
            }
        }
    }

    /** Switches to the front camera when true, the back one when false. */
    public void a(boolean front) {
        facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        w();
        x();
    }

    /** A tap asks the camera to focus. */
    public void a(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && g != null) {
            g.autoFocus(null);
        }
    }
}
