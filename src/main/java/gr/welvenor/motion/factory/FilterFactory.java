/*
 * Base factory whose createFilter returns null unless a subclass overrides it.
 */
package gr.welvenor.motion.factory;

import android.content.Context;

import project.android.imageprocessing.a.a_2;

public abstract class FilterFactory {
    
    public a_2 createFilter(Context context) {
        return null;
    }

}
