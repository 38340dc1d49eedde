/*
 * Blends each new frame with this filter's own previous output. The filter lists itself as its
 * second source, so each call of a passes the incoming texture on for texOut and a feedback
 * texture for itself. On the first call, or when texOut changes, f is called, the sources are
 * registered again and the timer is reset.
 */
package gr.welvenor.motion.filter;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;

import gr.welvenor.motion.util.GlCapabilities;
import project.android.imageprocessing.a.c_2;
import project.android.imageprocessing.c.b_2;

public class CrossfadeFilter extends c_2 {

    /**
     * BLUR lies inside the clamp range of 0 to 0.99, so each output is 0.1 of u_Texture0 plus 0.9
     * of u_Texture1. If u_Texture0 jumps from 0 to 1 and u_Texture1 holds the prior output, a
     * pixel reads 0.1, 0.19 and 0.271 over three frames.
     */
    private final static String FRAG_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D u_Texture0;\n" +
            "uniform sampler2D u_Texture1;\n" +
            "varying vec2 v_TexCoord;\n" +
            "#define BLUR 0.9\n" +
            "void main()\n" +
            "{\n" +
            "\tvec2 uv = v_TexCoord;\n" +
            "    gl_FragColor = mix(texture2D(u_Texture0, uv), texture2D(u_Texture1, uv), clamp(BLUR,0.,1.-1e-2));\n" +
            "}\n";

    BitmapFactory.Options opts = new BitmapFactory.Options();
    long lastFrameTime;

    public CrossfadeFilter() {
        super(2);
        opts.inScaled = false;
    }

    @Override
    public void a(int texIn, b_2 texOut, boolean doNorm) {
        if (f.size() < 2 || !texOut.equals(f.get(0))) {
            f();
            a(texOut, 0);
            a(this, 1);
            lastFrameTime = System.currentTimeMillis();
        }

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
        // Half-float storage on GLES 3 keeps the small per-frame changes of the repeated 0.9 mix,
        // which 8-bit channels round to steps of 1/255.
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
                    GLES20.GL_UNSIGNED_BYTE,null);
        }

    }

    @Override
    protected String a() {
        return FRAG_SHADER;
    }


}
