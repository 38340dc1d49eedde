/*
 * Holds a picture for several frames by choosing, per frame, between the incoming texture and this
 * filter's own previous output. The filter lists itself as its second source and counts calls of a
 * in frameCount. e sends that count to the shader as u_Frame, after d has found its location. On
 * first use or a new texOut, f is called, the sources are registered again and the timer is reset.
 */
package gr.welvenor.motion.filter;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;

import gr.welvenor.motion.util.GlCapabilities;
import project.android.imageprocessing.a.c_2;
import project.android.imageprocessing.c.b_2;

public class FrameSkipFilter extends c_2 {

    /**
     * u_Texture0 is taken only when u_Frame is a multiple of 7. Because frameCount is raised
     * before drawing, counts 7, 14 and 21 take it, while counts 1 to 6 and 8 to 13 take
     * u_Texture1.
     */
    private final static String FRAG_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D u_Texture0;\n" +
            "uniform sampler2D u_Texture1;\n" +
            "varying vec2 v_TexCoord;\n" +
            "uniform float u_Frame;\n" +
            "#define FRAME_INTERVAL 7\n" +
            "void main()\n" +
            "{\n" +
            "\tvec2 uv = v_TexCoord;\n" +
            "if (mod(u_Frame, float(FRAME_INTERVAL)) == 0.)\n" +
            "\t gl_FragColor = texture2D(u_Texture0, uv);\n" +
            " else\n" +
            "\t gl_FragColor = texture2D(u_Texture1, uv);\n" +
            "}\n";

    BitmapFactory.Options opts = new BitmapFactory.Options();
    long lastFrameTime;
    /**
     * frameCount is the frame counter sent to u_Frame, at that uniform's frameLocation.
     */
    private float frameCount = 0;
    private int frameLocation;

    public FrameSkipFilter() {
        super(2);
        opts.inScaled = false;
    }

    @Override
    protected void d() {
        super.d();
        frameLocation = GLES20.glGetUniformLocation(n, "u_Frame");
    }

    @Override
    protected void e() {
        super.e();
        GLES20.glUniform1f(frameLocation, frameCount);
    }

    @Override
    public void a(int texIn, b_2 texOut, boolean doNorm) {
        if (f.size() < 2 || !texOut.equals(f.get(0))) {
            f();
            a(texOut, 0);
            a(this, 1);
            lastFrameTime = System.currentTimeMillis();

        }

        // frameCount is never reset, not even when the sources are registered again, so the
        // 7-frame phase carries on across changes of texOut.
        frameCount++;

        super.a(texIn, texOut, doNorm);

        // for the first 600 ms the input is fed in place of this filter's previous output
        if (System.currentTimeMillis() - lastFrameTime < 600) {
            super.a(texIn, this, doNorm);
        } else {
            if (g != null) {
                super.a(g[0], this, doNorm);
            } else {
                super.a(texIn, this, doNorm);
            }
        }
    }

    @Override
    protected void i_() {
        // Half-float storage on GLES 3 keeps more precision in the fed-back texture than the 8-bit
        // fallback.
        if (GlCapabilities.gles3Available) {
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA16F,
                    g(),
                    h(),
                    0,
                    GLES30.GL_RGBA,
                    GLES30.GL_HALF_FLOAT,
                    null);
        } else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                    GLES20.GL_RGBA,
                    g(),
                    h(),
                    0,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
        }

    }

    @Override
    protected String a() {
        return FRAG_SHADER;
    }


}
