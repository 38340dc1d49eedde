/*
 * Robolectric tests of MainActivity, its permission flow and RateDialog. launch builds a fresh
 * activity each time, but shared preferences persist within a test, so launch_count and
 * date_firstlaunch add up over the launches; the rate prompt tests rely on that. find searches a
 * view tree for a TextView by its exact text, so dialog buttons are found by their label.
 */
package gr.welvenor.motion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import gr.welvenor.motion.util.GlCapabilities;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Order matters: the request is compared element by element, and the refusal test's result
     * arrays follow the same positions.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private static MainActivity launch() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static SharedPreferences prefs() {
        // The counters live in a preferences file named after the package; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("gr.welvenor.motion", 0);
    }

    /**
     * Depth first; returns the first view whose whole text equals the given text, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void launchShowsTheEffectsAndCountsTheLaunch() {
        MainActivity activity = launch();

        String[] words = {"Slow", "Fast", "Blur", "Stop", "Haze", "Move"};
        int[] ids = {R.id.slow, R.id.fast, R.id.blur, R.id.stop, R.id.haze, R.id.move};
        for (int i = 0; i < ids.length; i++) {
            Button button = activity.findViewById(ids[i]);
            assertEquals(words[i], button.getText().toString());
            assertTrue(button.isShown());
        }
        // Launching creates the image folder, so the parent of a new image path already exists.
        assertTrue(new File(StorageHelper.newImagePath()).getParentFile().isDirectory());
        assertFalse("Robolectric's GL lists no extension", GlCapabilities.gles3Available);
        // The first launch in a fresh test stores 1.
        assertEquals(1, prefs().getLong("launch_count", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void halfFloatTargetsNeedTheirExtension() {
        GlCapabilities.parseExtensions("GL_OES_texture_float GL_EXT_color_buffer_half_float");
        assertTrue(GlCapabilities.gles3Available);
        GlCapabilities.parseExtensions("GL_OES_texture_float");
        assertFalse(GlCapabilities.gles3Available);
    }

    @Test
    public void pickingAnEffectWithThePermissionsOpensTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = launch();

        activity.findViewById(R.id.haze).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(EffectType.HAZE, camera.getIntExtra("effect", -1));
    }

    @Test
    public void pickingAnEffectAsksForThePermissionsAndARefusalStays() {
        MainActivity activity = launch();

        activity.findViewById(R.id.blur).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(122, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Robolectric records a permission request as a started activity with this action; reading
        // it here removes it, so the null check below sees only what the denied result starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());

        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(122, PERMISSIONS,
                new int[] {granted, PackageManager.PERMISSION_DENIED, granted});
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(122, PERMISSIONS, new int[] {granted, granted, granted});
        assertEquals(EffectType.BLUR, shadowOf(activity).getNextStartedActivity().getIntExtra("effect", -1));
    }

    @Test
    public void backClosesTheApp() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptComesAfterTwoLaunchesAndADayThenNeverAgain() {
        launch();
        launch();
        assertNull("not before a day", ShadowDialog.getLatestDialog());
        prefs().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 24 * 60 * 60 * 1000).commit();

        MainActivity activity = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        find(prompt.getWindow().getDecorView(), "I love it!").performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=gr.welvenor.motion", market.getDataString());
        assertFalse(prompt.isShowing());

        launch();
        assertEquals("never again", prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptOffersFeedbackByEmailOrNothing() {
        MainActivity activity = launch();
        RateDialog.showRateDialog(activity, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        find(prompt.getWindow().getDecorView(), "Needs work!").performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(prompt.isShowing());

        RateDialog.showRateDialog(activity, null);
        prompt = ShadowDialog.getLatestDialog();
        find(prompt.getWindow().getDecorView(), "No, thanks").performClick();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
