/*
 * Six int constants, 0 to 5, one per effect; the tests expect each value to select its own filter
 * class.
 */
package gr.welvenor.motion;

/**
 * The motion effects that MainActivity offers and CameraActivity builds a filter for. They are
 * passed as the "effect" extra; -1 there means that none was chosen.
 */
public class EffectType {

    public static final int SLOW = 0;
    public static final int FAST = 1;
    public static final int BLUR = 2;
    public static final int STOP = 3;
    public static final int HAZE = 4;
    public static final int MOVE = 5;
}
