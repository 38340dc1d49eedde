/*
 * Static helper that reads the rotation of an activity's default display and turns the
 * quarter-turn index into degrees; it keeps no state.
 */
package gr.welvenor.motion;

import android.app.Activity;

public class DisplayRotationHelper {

    /**
     * The display's current rotation in degrees: 0, 90, 180 or 270. Surface.ROTATION_0 to
     * ROTATION_270 are 0 to 3, one per quarter turn.
     */
    public static int getDisplayRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }
}
