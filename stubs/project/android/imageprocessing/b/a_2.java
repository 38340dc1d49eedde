package project.android.imageprocessing.b;

// Stand-in for the image-processing library's texture helper, part of a GL renderer that is not
// rebuilt here.

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class a_2 {

    /** Uploads the bitmap as a new 2D texture and returns its id. */
    public static int a(Bitmap bitmap) {
        int texture = b(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    /** A new texture of that type, bound, sampled linearly and clamped at its edges. */
    public static int b(int type) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(type, texture[0]);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }
}
