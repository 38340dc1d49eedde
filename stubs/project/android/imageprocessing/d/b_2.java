/*
 * The path set by a(path, orientation, gallery) is the only handoff between the caller's thread
 * and the frame callback, which swaps it for null under the lock, so each request yields at most
 * one file and frames arriving with no pending path do nothing.
 */
package project.android.imageprocessing.d;

// Stand-in for the image-processing library's JPEG saver, part of a GL renderer that is not rebuilt
// here: the next frame that reaches it after a(...) is read back and written as a JPEG.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.opengl.GLES20;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class b_2 implements project.android.imageprocessing.c.b_2.Target {

    private final Context context;
    private String path;
    private int exifOrientation;
    private boolean addToGallery;
    private int[] frameBuffer;

    public b_2(Context context) {
        this.context = context;
    }

    /** Saves the next frame at path, with that EXIF orientation, and scans it into the gallery when asked. */
    public synchronized void a(String path, int exifOrientation, boolean addToGallery) {
        this.path = path;
        this.exifOrientation = exifOrientation;
        this.addToGallery = addToGallery;
    }

    @Override
    public void a(int texture, project.android.imageprocessing.c.b_2 source, boolean newData) {
        String target;
        synchronized (this) {
            target = path;
            path = null;
        }
        if (target == null) {
            return;
        }
        int width = source.g();
        int height = source.h();
        if (frameBuffer == null) {
            frameBuffer = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        // GL's rows run bottom to top.
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("b_2", "Could not save " + target, e);
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(target);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e("b_2", "Could not set the orientation of " + target, e);
        }
        if (addToGallery) {
            MediaScannerConnection.scanFile(context, new String[] {target}, new String[] {"image/jpeg"}, null);
        }
    }
}
