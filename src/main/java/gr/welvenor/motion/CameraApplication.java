/*
 * Tracks orientation for the whole process: one orientation listener is created and enabled at
 * startup and passes each reading to every registered callback, and the storage directory is
 * prepared before any activity runs.
 */
package gr.welvenor.motion;

import android.content.Context;
import android.view.OrientationEventListener;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;

public class CameraApplication extends MultiDexApplication {

    /**
     * Callbacks are only added, never removed, so each CameraActivity created keeps receiving
     * readings.
     */
    private ArrayList<OrientationCallback> orientationCallbacks = new ArrayList<>();
    private int deviceOrientation = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        StorageHelper.initDirectory();
        orientationListener = new OrientationHandler(getApplicationContext());
        orientationListener.enable();
    }

    public void addOrientationCallback(OrientationCallback orientationCallback) {
        orientationCallbacks.add(orientationCallback);
    }

    OrientationHandler orientationListener;

    public class OrientationHandler extends OrientationEventListener {

        public OrientationHandler(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The latest raw reading is stored before the callbacks run.
            deviceOrientation = orientation;
            for (OrientationCallback orientationCallback : orientationCallbacks) {
                    orientationCallback.onOrientationChanged(orientation);
            }
        }
    }

    private long lastChangeTime = 0;

    public interface OrientationCallback {

        public abstract void onOrientationChanged(int orientation);
    }
}
