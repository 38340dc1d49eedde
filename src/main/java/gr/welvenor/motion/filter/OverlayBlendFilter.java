/*
 * Moves each pixel of the incoming frame to the closest color among nearby pixels of this filter's
 * previous output, or replaces it with a texel from a third sampler. Three sources are registered:
 * texOut, the filter itself and passA. Each call of a feeds them the incoming texture, a feedback
 * texture and the overlay texture. The overlay bitmap is decoded in the constructor, uploaded
 * lazily in a and deleted in c, and an overlayTextureId of 0 means it is not uploaded.
 */
package gr.welvenor.motion.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;

import gr.welvenor.motion.util.BitmapLoader;
import gr.welvenor.motion.util.GlCapabilities;
import project.android.imageprocessing.a.c_2;
import project.android.imageprocessing.c.b_2;

public class OverlayBlendFilter extends c_2 {

    /**
     * The neighbors sit 0.003 texture units away on each axis. u_Texture2 is read at uv/2, so only
     * its coordinates 0 to 0.5 are used, stretched twice over the frame. The pixel is brightened
     * by adding smoothstep between its lowest and highest rgb channel and halving, so (0.2, 0.4,
     * 0.6, 1) becomes (0.1, 0.45, 0.8, 1). It is then compared with that texel, which is output
     * unchanged when it is nearer than every neighbor.
     */
    private final static String FRAG_SHADER = "" +
            "precision highp float;\n"+
            "uniform sampler2D u_Texture0;\n" +
            "uniform sampler2D u_Texture1;\n" +
            "uniform sampler2D u_Texture2;\n" +
            "varying vec2 v_TexCoord;\n"+
            "void main()\n"+
            "{\n"+
             "\tvec2 uv = v_TexCoord;\n"+
            "    vec4 tex00 = texture2D(u_Texture0, uv);\n"+
            "    float gt = 0.0;//iGlobalTime*.2;\n"+
            "    vec3 px = vec3(0.003, 0.003,0.0);\n"+
            "    vec4 tex10 = texture2D(u_Texture1, uv - px.xz);\n"+
            "    vec4 tex20 = texture2D(u_Texture1, uv + px.xz);\n"+
            "    vec4 tex01 = texture2D(u_Texture1, uv - px.zy);\n"+
            "    vec4 tex02 = texture2D(u_Texture1, uv + px.zy);\n"+
            "    vec4 tex11 = texture2D(u_Texture2, uv/2.);\n"+
            "    float minDist = 2.0;\n"+
            "    float dist;\n"+
            "    vec4 minTex = tex00;\n"+
            "    //tex00 *= tex00.bgra;\n"+
            "    if ((dist = distance(tex00,tex10))<minDist) { minDist = dist; minTex = tex10; }\n"+
            "    if ((dist = distance(tex00,tex01))<minDist) { minDist = dist; minTex = tex01; }\n"+
            "    if ((dist = distance(tex00,tex20))<minDist) { minDist = dist; minTex = tex20; }\n"+
            "    if ((dist = distance(tex00,tex02))<minDist) { minDist = dist; minTex = tex02; }\n"+
            "    tex00 += smoothstep(min(min(tex00.r,tex00.g),tex00.b),max(max(tex00.r,tex00.g),tex00.b),tex00);\n"+
            "    tex00 /= 2.0;\n"+
            "    if ((dist = distance(tex00,tex11))<minDist) { \n"+
            "        minDist = dist; \n"+
            "        minTex = tex11;///max(max(tex11.r,tex11.g),tex11.b);\n"+
            "    }\n"+
            "    gl_FragColor = minTex;\n"+
            "}\n" +
            "";

    project.android.imageprocessing.a.a.a_2 passA = new project.android.imageprocessing.a.a.a_2();
    project.android.imageprocessing.a.a.a_2 passB = new project.android.imageprocessing.a.a.a_2();


    private Bitmap overlayBitmap;
    BitmapFactory.Options opts = new BitmapFactory.Options();
    private int overlayTextureId;
    long lastFrameTime;

    /**
     * The overlay is decoded once in RGB_565, at two bytes per pixel, and is kept so that a can
     * upload it again after c has deleted the texture.
     */
    public OverlayBlendFilter(Context context, int resId) {
        super(3);
        opts.inScaled = false;
        overlayBitmap = BitmapLoader.getInstance().decodeResource(context, resId, Bitmap.Config.RGB_565);
    }

    @Override
    public void c() {
        super.c();
        if (overlayTextureId != 0) {
            int[] textureIds = {overlayTextureId};
            GLES20.glDeleteTextures(1, textureIds, 0);
            overlayTextureId = 0;
        }
    }

    @Override
    public void a(int texIn, b_2 texOut, boolean doNorm) {
        if (f.size() < 2 || !texOut.equals(f.get(0))) {
            f();
            a(texOut, 0);
            a(this, 1);
            a(passA, 2);
            lastFrameTime = System.currentTimeMillis();
        }

        // upload the overlay bitmap on first use, on the GL thread
        if (overlayTextureId == 0) {
            overlayTextureId = project.android.imageprocessing.b.a_2.a(overlayBitmap);
        }

        super.a(texIn, texOut, doNorm);

        // Until 600 ms after the sources were last registered, or whenever g is null, the feedback
        // slot gets the incoming texture.
        if (System.currentTimeMillis() - lastFrameTime < 600) {
            super.a(texIn, this, doNorm);
        } else {
            if (g != null) {
                super.a(g[0], this, doNorm);
            } else {
                super.a(texIn, this, doNorm);
            }

        }

        // The overlay texture goes out on every call, after texOut and the feedback slot.
        super.a(overlayTextureId, passA, doNorm);


    }

    @Override
    protected void i_() {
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
