/*
 * Holds one global flag that parseExtensions sets from a GL extension string; it stays false until
 * the first call, and each call overwrites it.
 */
package gr.welvenor.motion.util;

/**
 * What the GPU offers, read once at launch from the GL extension list. The feedback filters keep
 * their targets in half floats when gles3Available is set.
 */
public class GlCapabilities {

    public static boolean gles3Available = false;

    /**
     * Sets gles3Available to whether the list names half-float colour buffers. A null list, as from
     * a context that could not be made current, leaves it false.
     */
    public static void parseExtensions(String extensions) {
        // A substring test on the whole string.
        gles3Available = extensions != null && extensions.contains("GL_EXT_color_buffer_half_float");
    }
}
