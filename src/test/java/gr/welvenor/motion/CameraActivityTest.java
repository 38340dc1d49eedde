/*
 * Robolectric tests of CameraActivity. A @Before step fakes two cameras and media info, and each
 * test builds the activity through controller or open. frames stands in for the GL thread by
 * calling the pipeline's renderer callbacks directly. Private state is read by reflection through
 * field. RecordingGLES20, installed as the GLES20 shadow, records the bound textures at each draw
 * and every float uniform, which the tests count and compare; tests that compare those records
 * clear them after opening an activity and before calling frames.
 */
package gr.welvenor.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import gr.welvenor.motion.filter.ColorAdjustFilter;
import gr.welvenor.motion.filter.CrossfadeFilter;
import gr.welvenor.motion.filter.FrameSkipFilter;
import gr.welvenor.motion.filter.NearestColorFilter;
import gr.welvenor.motion.filter.OverlayBlendFilter;

/** The camera screen, with the test playing the GL thread through the pipeline's renderer callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class CameraActivityTest {

    /**
     * Runs before each test: the back camera is registered as id 0 and the front as id 1, which
     * the tests expect to be opened first and after a flip, in that order.
     */
    @Before
    public void device() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The back camera lists 1280x720 and video focus; the front one keeps Robolectric's
        // 320x240, 640x480 and auto focus.
        Camera.Parameters parameters = Camera.open(0).getParameters();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        // Every media source gets a 100 ms duration and no preparation delay, so the sound players
        // the activity creates have media info to load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The GL records are static and would otherwise carry over from the previous test.
        RecordingGLES20.clear();
    }

    /**
     * Walks from the runtime class up through its superclasses until one declares the name, so
     * private fields of a parent class are found too; the loop has no end condition, so the name
     * must exist somewhere in the hierarchy.
     */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
    }

    /**
     * Builds CameraActivity with the effect extra and runs it through setup; tests that pause and
     * resume keep the controller, and the others use open.
     */
    static ActivityController<CameraActivity> controller(int effect) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("effect", effect);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    static CameraActivity open(int effect) {
        return controller(effect).get();
    }

    /** Plays the GL thread: the surface, then that many frames. */
    static void frames(CameraActivity activity, int count) throws Exception {
        // The renderer callbacks get null for their GL arguments; surface creation and the 320x470
        // size change repeat on every call, before the requested number of onDrawFrame calls.
        project.android.imageprocessing.a_2 pipeline =
                (project.android.imageprocessing.a_2) field(activity, "filterPipeline");
        pipeline.onSurfaceCreated(null, null);
        pipeline.onSurfaceChanged(null, 320, 470);
        for (int i = 0; i < count; i++) {
            pipeline.onDrawFrame(null);
        }
    }

    /**
     * Reads cameraSource's field g as a Camera; after a flip or a pause and resume it returns the
     * newly opened instance, so tests keep the old reference to compare against.
     */
    static Camera camera(CameraActivity activity) throws Exception {
        return (Camera) field(field(activity, "cameraSource"), "g");
    }

    @Test
    public void cameraScreenStartsThePreviewSizedFromTheCamera() throws Exception {
        CameraActivity activity = open(EffectType.BLUR);
        frames(activity, 1);

        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // 1280x720 is taken because device() added it to the back camera's list; the flip test
        // shows which size a camera without it gets.
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams size = activity.findViewById(R.id.preview).getLayoutParams();
        assertEquals(width, size.width);
        assertEquals(width * 1280 / 720, size.height);
        assertEquals("camera, filter, screen", 3, RecordingGLES20.draws.size());
    }

    /**
     * With no camera info registered, the camera cannot open and an alert appears; the dialog
     * delivers its button click through a handler message, so the main looper must idle before the
     * activity is finishing.
     */
    @Test
    public void cameraThatCannotOpenShowsADialogWhoseButtonCloses() {
        ShadowCamera.clearCameraInfo();
        CameraActivity activity = open(EffectType.SLOW);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not connect to the camera", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachEffectDrawsThroughItsOwnFilter() throws Exception {
        Class<?>[] filters = {ColorAdjustFilter.class, ColorAdjustFilter.class, CrossfadeFilter.class,
                FrameSkipFilter.class, NearestColorFilter.class, OverlayBlendFilter.class};
        int[] effects = {EffectType.SLOW, EffectType.FAST, EffectType.BLUR, EffectType.STOP,
                EffectType.HAZE, EffectType.MOVE};
        for (int i = 0; i < effects.length; i++) {
            CameraActivity activity = open(effects[i]);
            RecordingGLES20.clear();
            frames(activity, 2);
            assertEquals(filters[i], field(activity, "effectFilter").getClass());
            assertEquals("camera, filter, screen twice", 6, RecordingGLES20.draws.size());
        }
        // The last frame of FAST's colour filter: saturation 1, contrast 1, brightness 0.
        // Robolectric keeps one set of camera parameters, so FAST goes first.
        CameraActivity fast = open(EffectType.FAST);
        RecordingGLES20.clear();
        frames(fast, 1);
        // The records hold only these three floats, so in that frame no other stage set a float
        // uniform.
        assertEquals("[1.0, 1.0, 0.0]", RecordingGLES20.floats.toString());
    }

    @Test
    public void feedbackFiltersFeedTheirInputFor600msThenTheirOwnLastOutput() throws Exception {
        int[] effects = {EffectType.BLUR, EffectType.STOP, EffectType.HAZE, EffectType.MOVE};
        CameraActivity[] activities = new CameraActivity[effects.length];
        int[][] first = new int[effects.length][];
        int[] shown = new int[effects.length];
        for (int i = 0; i < effects.length; i++) {
            activities[i] = open(effects[i]);
            RecordingGLES20.clear();
            frames(activities[i], 1);
            // Index 1 is the filter pass, between the camera pass at 0 and the screen pass at 2.
            first[i] = RecordingGLES20.draws.get(1);
            // Unit 0 of the screen pass is the filter's output for this frame.
            shown[i] = RecordingGLES20.draws.get(2)[0];
            assertEquals("the input stands for the last output", first[i][0], first[i][1]);
            if (effects[i] == EffectType.STOP) {
                assertEquals("the frame counter", "[1.0]", RecordingGLES20.floats.toString());
            }
        }
        // Real time passes here, so the switch depends on the wall clock; all four activities wait
        // through this one sleep together.
        Thread.sleep(600);
        for (int i = 0; i < effects.length; i++) {
            RecordingGLES20.clear();
            frames(activities[i], 1);
            int[] second = RecordingGLES20.draws.get(1);
            assertEquals("the filter's own last output", shown[i], second[1]);
            assertNotEquals(second[0], second[1]);
            if (effects[i] == EffectType.STOP) {
                assertEquals("[2.0]", RecordingGLES20.floats.toString());
            }
            if (effects[i] == EffectType.HAZE || effects[i] == EffectType.MOVE) {
                assertEquals("the overlay, uploaded once", first[i][2], second[2]);
                assertNotEquals(second[0], second[2]);
                assertNotEquals(second[1], second[2]);
            }
        }
    }

    @Test
    public void speedBarSetsTheLabelTheRecordingSpeedAndTheCameraHint() throws Exception {
        // Robolectric keeps one set of camera parameters for every camera, so FAST goes first.
        CameraActivity fast = open(EffectType.FAST);
        assertEquals("2.0X", ((TextView) fast.findViewById(R.id.speedtext)).getText().toString());
        frames(fast, 1);
        // Checked after one frame, like SLOW's below; FAST expects the key to be absent, not
        // false.
        assertNull(camera(fast).getParameters().get("recording-hint"));

        CameraActivity slow = open(EffectType.SLOW);
        TextView label = slow.findViewById(R.id.speedtext);
        assertEquals(View.VISIBLE, slow.findViewById(R.id.speedlayout).getVisibility());
        assertEquals("0.5X", label.getText().toString());
        ((SeekBar) slow.findViewById(R.id.speedline)).setProgress(1);
        assertEquals("0.8X", label.getText().toString());
        assertEquals(0.8f, com.d.a.c_2.c, 0f);
        frames(slow, 1);
        // After one frame, SLOW's camera carries the hint as the string "true".
        assertEquals("true", camera(slow).getParameters().get("recording-hint"));

        CameraActivity blur = open(EffectType.BLUR);
        assertEquals(View.INVISIBLE, blur.findViewById(R.id.speedlayout).getVisibility());
        assertEquals(1f, com.d.a.c_2.c, 0f);
    }

    @Test
    public void deviceRotationTurnsTheButtonsByQuarterTurns() {
        CameraActivity activity = open(EffectType.BLUR);
        CameraApplication.OrientationHandler device =
                ((CameraApplication) activity.getApplication()).orientationListener;
        View snap = activity.findViewById(R.id.snap);

        device.onOrientationChanged(225);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, activity.orientation);
        assertEquals(90f, snap.getRotation(), 0f);

        device.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, activity.orientation);

        device.onOrientationChanged(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ExifInterface.ORIENTATION_NORMAL, activity.orientation);
        assertEquals(0f, snap.getRotation(), 0f);
    }

    @Test
    public void snapshotSavesTheNextFrameAsAJpegTurnedAsTheDevice() throws Exception {
        CameraActivity activity = open(EffectType.MOVE);
        ((CameraApplication) activity.getApplication()).orientationListener.onOrientationChanged(100);
        activity.findViewById(R.id.snap).performClick();
        String path = activity.lastSavedPath;
        assertEquals("Saved to media Gallery, file:" + path, ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.shutter, shadowOf(activity.player).getSourceResId());

        frames(activity, 1);
        ExifInterface jpeg = new ExifInterface(path);
        assertEquals(720, jpeg.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, jpeg.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }
    @Test
    public void flipSwapsBetweenTheFrontAndBackCameras() throws Exception {
        CameraActivity activity = open(EffectType.HAZE);
        frames(activity, 1);
        Camera back = camera(activity);

        activity.findViewById(R.id.turn).performClick();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        // A camera without 1280x720 or video focus previews at its nearest size, in its own focus.
        Camera.Parameters front = camera(activity).getParameters();
        assertEquals(640, front.getPreviewSize().width);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, front.getFocusMode());
        shadowOf(Looper.getMainLooper()).idle();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width * 640 / 480, activity.findViewById(R.id.preview).getLayoutParams().height);

        activity.findViewById(R.id.turn).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void tapOnThePreviewAsksTheCameraToFocus() throws Exception {
        CameraActivity activity = open(EffectType.STOP);
        activity.findViewById(R.id.preview).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeOpensItAgain() throws Exception {
        ActivityController<CameraActivity> controller = controller(EffectType.FAST);
        CameraActivity activity = controller.get();
        frames(activity, 1);
        Camera first = camera(activity);

        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("play_sounds", false).commit();
        controller.resume();
        assertNotSame(first, camera(activity));
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertFalse(activity.playSounds);
    }

    @Test
    public void recordingWritesAClipAndOpensItsResultScreen() throws Exception {
        CameraActivity activity = open(EffectType.SLOW);
        ((CameraApplication) activity.getApplication()).orientationListener.onOrientationChanged(90);
        frames(activity, 1);
        ImageView video = activity.findViewById(R.id.video);

        video.performClick();
        assertEquals("Recording ... press again to stop", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.rec, shadowOf(video.getDrawable()).getCreatedFromResId());
        assertEquals(R.raw.open, shadowOf(activity.player).getSourceResId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.speedlayout).getVisibility());
        assertEquals(90, field(activity.videoWriter, "degrees"));
        File clip = new File(activity.videoPath);
        for (int i = 0; i < 100 && clip.length() == 0; i++) {
            frames(activity, 1);
            Thread.sleep(20);
        }
        assertTrue("samples written", clip.length() > 0);

        // The stopping click reads the clip's width through MediaMetadataRetriever; registering
        // 1280 makes it readable, so the result screen opens with the path, and the speed row and
        // video icon come back.
        ShadowMediaMetadataRetriever.addMetadata(activity.videoPath,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        video.performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(activity.videoPath, result.getStringExtra("path"));
        assertEquals(R.drawable.video, shadowOf(video.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speedlayout).getVisibility());
    }

    @Test
    public void aClipWhoseWidthCannotBeReadIsDeleted() throws Exception {
        CameraActivity activity = open(EffectType.BLUR);
        frames(activity, 1);
        activity.findViewById(R.id.video).performClick();
        frames(activity, 1);
        activity.findViewById(R.id.video).performClick();

        assertEquals("Problem saving file", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.videoPath).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A clip that cannot even be created, its folder now a file, is reported and the button reset.
        File folder = new File(activity.videoPath).getParentFile();
        // delete succeeds only on an empty folder, so the assertion also checks that the deleted
        // clip was the only file there.
        assertTrue(folder.delete() && folder.createNewFile());
        // Clears the earlier toast, so the assertion below can pass only on a new one.
        ShadowToast.reset();
        ImageView video = activity.findViewById(R.id.video);
        video.performClick();
        assertFalse(activity.recording);
        assertEquals(R.drawable.video, shadowOf(video.getDrawable()).getCreatedFromResId());
        assertEquals("Problem saving file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backStopsARecordingFirstThenCloses() throws Exception {
        CameraActivity activity = open(EffectType.STOP);
        frames(activity, 1);
        activity.findViewById(R.id.video).performClick();

        activity.onBackPressed();
        assertFalse(activity.recording);
        assertNull(field(activity, "muxer"));
        assertTrue(activity.isFinishing());
    }
}
