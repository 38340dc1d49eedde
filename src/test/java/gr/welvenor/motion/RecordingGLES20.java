/*
 * Shadow that replaces GLES20 calls in tests. glActiveTexture and glBindTexture keep a table of
 * the textures bound on units 0 to 2, each glDrawArrays copies that table into draws, and
 * glUniform1f appends to floats. All state is static, so tests clear it themselves.
 */
package gr.welvenor.motion;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's GL, which also notes the textures on units 0..2 at each draw and each float uniform. */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {

    static final List<int[]> draws = new ArrayList<>();
    static final List<Float> floats = new ArrayList<>();
    private static final int[] bound = new int[3];
    private static int unit;

    static void clear() {
        draws.clear();
        floats.clear();
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        unit = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        // Binds on unit 3 and above are ignored.
        if (unit < bound.length) {
            bound[unit] = texture;
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // A copy, so later binds cannot change a recorded draw.
        draws.add(bound.clone());
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        floats.add(x);
    }
}
