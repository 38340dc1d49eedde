/*
 * Eagerly built singleton around BitmapFactory; decodeResource makes new options on each call, so
 * calls share no state.
 */
package gr.welvenor.motion.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    private static final BitmapLoader instance = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return instance;
    }

    /**
     * Decodes the resource at its own size, without density scaling, in the given config.
     */
    public Bitmap decodeResource(Context context, int resId, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Without this, a resource in a density folder is scaled to the screen density and decodes
        // at a size unlike the file's.
        opts.inScaled = false;
        opts.inPreferredConfig = config;
        return BitmapFactory.decodeResource(context.getResources(), resId, opts);
    }
}
