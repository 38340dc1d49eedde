/*
 * Runs the start screen: it probes the GL extensions once, asks for ad consent and initializes the
 * ad SDK with the result, and starts CameraActivity with the picked effect once camera, storage
 * and audio permissions are all granted. A pick is stored in selectedEffect; the permission check
 * then either starts the camera at once or requests the permissions, in which case
 * onRequestPermissionsResult starts it after a full grant.
 */
package gr.welvenor.motion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appbrain.f_2;
import com.appodeal.ads.Appodeal;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.ArrayList;

import gr.welvenor.motion.util.GlCapabilities;

public class MainActivity extends Activity{


    final float[] speedValues = new float[]{0.33f, 0.5f, 0.66f, 0.75f, 0.8f, 1.25f, 1.33f, 1.5f, 2f,3f};
    private f_2 appBrain;
    /**
     * Stays -1 until an effect button is pressed; a click whose id matches no effect keeps the
     * previous pick.
     */
    int selectedEffect = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        queryGlExtensions();
        requestConsent();
        appBrain = f_2.a().a(com.appbrain.a_2.e).a(this).a((Context)this);
        // A failing rate prompt or storage setup is printed and ignored so the start screen still
        // opens.
        try {
            RateDialog.checkRatePrompt(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StorageHelper.initDirectory();
        }catch(Exception e){e.printStackTrace();}
    }



    /**
     * Three ad networks and the location permission check are disabled before initialize is called
     * with the consent flag.
     */
    private void initAppodeal(boolean consent) {
        Appodeal.disableLocationPermissionCheck();
        Appodeal.disableNetwork(this, "facebook");
        Appodeal.disableNetwork(this, "flurry");
        Appodeal.disableNetwork(this, "mopub");
        Log.i("Appodeal","Init with consent "+consent);
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 519, consent);
    }
    private void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(MainActivity.this);
        String[] publisherIds = {"YOUR_ADMOB_PUBLISHER_ID"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                boolean status = ConsentInformation.getInstance(getApplicationContext()).d();

                initAppodeal(!status);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                initAppodeal(false);
            }
        });
    }


    // click methods
    public void buttonClicked(View view) {
        if (view.getId() == R.id.slow) {
            selectedEffect = EffectType.SLOW;
        } else if (view.getId() == R.id.fast) {
            selectedEffect = EffectType.FAST;
        } else if (view.getId() == R.id.blur) {
            selectedEffect = EffectType.BLUR;
        } else if (view.getId() == R.id.stop) {
            selectedEffect = EffectType.STOP;
        } else if (view.getId() == R.id.haze) {
            selectedEffect = EffectType.HAZE;
        } else if (view.getId() == R.id.move) {
            selectedEffect = EffectType.MOVE;
        }
        // Permissions are checked on every pick, so a permission denied earlier is requested
        // again.
        checkPermissionsAndStart();

    }

    @Override
    public void onBackPressed() {


        if (!appBrain.b(this)) {
            super.onBackPressed();
        }

    }

    public void checkPermissionsAndStart() {
        // All three permissions must be granted to start; if any one is missing, all three are
        // requested together under code 122.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {

            startCamera();
        } else {

            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.RECORD_AUDIO);

            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]), 122);

        }

    }

    private void startCamera() {
        Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
        intent.putExtra("effect", selectedEffect);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions,
                                           int[] grantResults) {
        // An empty result, as when the request is cancelled, does nothing; a single denial also
        // leaves the user on this screen until they pick again.
        if (grantResults != null && grantResults.length != 0) {
            boolean success = true;
            switch (code) {
                case 122:
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            success = false;
                            break;
                        }
                    }

                    if (success) {

                        // The storage directory is set up again now that write permission is known
                        // to be granted.
                        StorageHelper.initDirectory();

                        startCamera();
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(code, permissions,
                            grantResults);
            }
        }
    }

    /**
     * The extension string is read between surface.b() and surface.c(), eglCore.a() is called
     * last, and GlCapabilities.parseExtensions receives the raw string.
     */
    private void queryGlExtensions() {
        com.d.b.a_2 eglCore = new com.d.b.a_2(null,
                2);
        com.d.b.c_2 surface = new com.d.b.c_2(eglCore, 1, 1);
        surface.b();
        String ext = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        Log.e("Extensions", ext);
        GlCapabilities.parseExtensions(ext);
        surface.c();
        eglCore.a();
    }

}
