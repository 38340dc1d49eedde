/*
 * Runs the capture screen for one effect chosen by the caller: it builds the camera source, a
 * single effect filter and two outputs into one processing pipeline, takes snapshots and records
 * video on button clicks, and rounds device orientation to turn the buttons and the saved media.
 * The speed picked on the seek bar is written to the static field com.d.a.c_2.c, which
 * PreviewCamera reads to decide the recording hint. Recording runs in a fixed order:
 * startRecording builds the muxer and writers, a(...) collects the writers and starts output once
 * all needed ones have arrived, and stopRecording waits on the muxer, checks the file and opens
 * ResultActivity.
 */
package gr.welvenor.motion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.d.a.e_2;

import java.io.File;
import java.io.IOException;

import camera.PreviewCamera;
import gr.welvenor.motion.factory.FilterFactory;
import gr.welvenor.motion.filter.ColorAdjustFilter;
import gr.welvenor.motion.filter.CrossfadeFilter;
import gr.welvenor.motion.filter.FrameSkipFilter;
import gr.welvenor.motion.filter.NearestColorFilter;
import gr.welvenor.motion.filter.OverlayBlendFilter;
import output.ImageProcessingView;

/**
 * Receives writer callbacks through a(...) and b(...), and preview-size callbacks from
 * PreviewCamera through setAspectRatio and reloadEffect.
 */
public class CameraActivity extends Activity implements
        com.d.a.c_2.a_2, PreviewCamera.PreviewListener {

    private ImageProcessingView previewView;
    private project.android.imageprocessing.c.b_2 cameraSource;
    private project.android.imageprocessing.a_2 filterPipeline;
    private output.a_2 frameOutput;
    private project.android.imageprocessing.d.b_2 fileSaver;
    private com.d.a.d_2 muxer;
    /**
     * Inverted by the turn button and handed to the camera source on each press; starts false.
     */
    private boolean flipped = false;
    private project.android.imageprocessing.a.a_2 effectFilter = null;
    String videoPath;
    String lastSavedPath;
    ImageView snapButton, videoButton, turnButton;
    int effectType;
    FilterFactory effectFactory;
    /**
     * Exif orientation constant set by rotateButtons and passed with each snapshot; it keeps the
     * int default of 0 until the first orientation event arrives.
     */
    int orientation;
    String photoFileName;
    e_2 videoWriter;
    com.d.a.b_2 audioWriter;
    String unusedPath = null;

    /**
     * Device orientation rounded to 0, 90, 180 or 270; startRecording swaps the frame dimensions
     * when it is 90 or 270, and a(...) hands it to the video writer.
     */
    private int rotation = 0;
    /**
     * Last value passed to rotateButtons, kept so the buttons are only re-animated when the sum
     * changes.
     */
    private int displayRotation = 0;
    /**
     * The video button toggles this flag, and startRecording and stopRecording also set it
     * directly.
     */
    boolean recording = false;
    boolean playSounds=true;
    boolean unusedFlag = false;
    int unusedCounter = 0;
    boolean unusedEnabled = true;
    String folderName = "camerart";
    boolean audioEnabled = true;
    LinearLayout speedLayout;
    /**
     * Indexed by seek bar progress 0 to 5, one array for the fast effect and one for the slow
     * effect; index 4 is the starting value, 2x fast or 0.5x slow.
     */
    final float[] fastSpeeds = new float[]{1f, 1.25f, 1.33f, 1.5f, 2f,
            3f};
    final float[] slowSpeeds = new float[]{1f, 0.8f, 0.75f, 0.66f, 0.5f,
            0.33f};
    /**
     * At most one sound player is held at a time: each new sound releases the previous player
     * first.
     */
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle st) {
        super.onCreate(st);
        // A failing rate prompt is printed and ignored so the camera screen still opens.
        try {
            RateDialog.checkRatePrompt(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title feature has to be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((CameraApplication) getApplication())
                .addOrientationCallback(orientationListener);
        boolean firstTime = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("first", true);
        setContentView(R.layout.camera_layout);
        speedLayout = findViewById(R.id.speedlayout);
        previewView = findViewById(R.id.preview);
        // Speed starts at 1 for every effect; it is overwritten further down once the seek bar's
        // starting value is known.
        com.d.a.c_2.c = 1;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // hd_video defaults to true here and the value read is written back, so the key exists
        // from the first launch; PreviewCamera reads the same key with a default of false.
        boolean hdVideo = prefs.getBoolean("hd_video", true);
        prefs.edit().putBoolean("hd_video",hdVideo).commit();
            turnButton = findViewById(R.id.turn);
            snapButton = findViewById(R.id.snap);
            videoButton = findViewById(R.id.video);

        // init
        filterPipeline = new project.android.imageprocessing.a_2();

        previewView.setPipeline(filterPipeline);



        // Cleared when the camera cannot be opened; all wiring below is then skipped, the dialog
        // button finishes the activity, and cameraSource stays null, which onPause and onResume
        // check for.
        boolean ok = true;
        try {
            cameraSource = new PreviewCamera(previewView,this);
        } catch (Throwable th) {

            ok = false;
            new AlertDialog.Builder(CameraActivity.this)
                    .setTitle("Could not connect to the camera")
                    .setMessage(
                            "It seems that some other application is using the camera, please kill all other camera applications before using our app")
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    CameraActivity.this.finish();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }
        if (ok) {

            // Only in portrait is the camera source called with c(1); landscape makes no call.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                cameraSource.c(1);
            }

            photoFileName = StorageHelper.newImagePath();



            frameOutput = new output.a_2(filterPipeline);

            fileSaver = new project.android.imageprocessing.d.b_2(
                    this);

            // The effect extra must be one of the six EffectType values handled here; for any
            // other value effectFilter is still null when it is attached below.
            effectType = getIntent().getExtras().getInt("effect");
            // Slow and fast use the same filter and are the only effects that show the speed bar;
            // they differ only in which speed array the seek bar reads.
            if (effectType == EffectType.SLOW) {
                this.effectFilter = new ColorAdjustFilter();
                speedLayout.setVisibility(View.VISIBLE);
            } else if (effectType == EffectType.FAST) {
                this.effectFilter = new ColorAdjustFilter();
                speedLayout.setVisibility(View.VISIBLE);
            } else if (effectType == EffectType.BLUR) {
                this.effectFilter = new CrossfadeFilter();
                com.d.a.c_2.c = 1;
            } else if (effectType == EffectType.STOP) {
                this.effectFilter = new FrameSkipFilter();
                com.d.a.c_2.c = 1;
            } else if (effectType == EffectType.HAZE) {
                this.effectFilter = new NearestColorFilter(this,
                        R.drawable.noisy);

                com.d.a.c_2.c = 1;
            } else if (effectType == EffectType.MOVE) {
                this.effectFilter = new OverlayBlendFilter(this,
                        R.drawable.noisy);
                com.d.a.c_2.c = 1;
            }
            // The seek bar runs from 0 to 5 and starts at 4, so a slow clip starts at 0.5x and a
            // fast one at 2x; every other effect keeps 1x.
            float speed = 1f;
            SeekBar sb = findViewById(R.id.speedline);
            sb.setMax(5);
            sb.setProgress(4);
            final TextView speedText = findViewById(R.id.speedtext);
            if (effectType == EffectType.SLOW) {
                speed = slowSpeeds[4];
            }
            if (effectType == EffectType.FAST) {
                speed = fastSpeeds[4];
            }
            speedText.setText("" + speed +"X");
            // PreviewCamera compares this shared value against 1 and sets the recording hint when
            // it is lower, so slow speeds turn the hint on.
            com.d.a.c_2.c = speed;

            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                // Progress indexes the 6-entry arrays directly, which stays in range because the
                // maximum is 5; for effects other than slow and fast the value written stays 1.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    float speed = 1f;
                    if (effectType == EffectType.SLOW) {
                        speed = slowSpeeds[progress];
                    }
                    if (effectType == EffectType.FAST) {
                        speed = fastSpeeds[progress];
                    }
                    com.d.a.c_2.c = speed;
                    speedText.setText("" + speed +"X");
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });



            // Now we attach the OpenGL renderers to the camera and the
            // effect
            effectFilter.a(frameOutput);
            effectFilter.a(fileSaver);
            // The filter is given both outputs before the camera source is given the filter, the
            // same order reloadEffect follows when it swaps filters.
            cameraSource.a(effectFilter);

            this.filterPipeline.b(cameraSource);
            // important to start the pipeline only when all
            // renderers are attached
            this.filterPipeline.d();

            // Every touch is forwarded to the camera source and consumed by returning true; an
            // exception from the source is printed rather than propagated.
            previewView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    try {
                        ((project.android.imageprocessing.c.a_2) cameraSource)
                                .a(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            });

        }

    }





    /**
     * Registered with the application in onCreate and called for each orientation reading.
     */
    private CameraApplication.OrientationCallback orientationListener = new CameraApplication.OrientationCallback() {

        @Override
        public void onOrientationChanged(int orientation) {
            // The sensor reports ORIENTATION_UNKNOWN when the device lies flat; those readings
            // keep the last rotation.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                return;
            rotation = roundOrientation(orientation);
            // The sum is not reduced modulo 360, so only 90, 180 and 270 pick a turned layout in
            // rotateButtons; any other sum, such as 360, is treated as upright.
            int newRotation = rotation
                    + DisplayRotationHelper.getDisplayRotation(CameraActivity.this);
            if (displayRotation != newRotation) {
                displayRotation = newRotation;
                rotateButtons(displayRotation);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // An active clip is finished first, which can also open ResultActivity before this
        // activity closes.
        if (recording){
            stopRecording();
        }
        Appodeal.show(CameraActivity.this, 3);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraSource != null) {
            ((project.android.imageprocessing.c.a_2) cameraSource).w();
        }
        // The recording flag is not cleared here, so after returning, the next press of the video
        // button toggles it off and runs stopRecording.
        if (recording){
            frameOutput.f();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        System.gc();
        try {
            // Any throwable from resuming the camera source finishes the activity.
            if (cameraSource != null) {
                ((project.android.imageprocessing.c.a_2) cameraSource).x();
            }
        } catch (Throwable th) {
            finish();
        }
        // Re-read on every resume so a changed sound setting applies when the user returns.
        playSounds = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("play_sounds",true);


    }

    public void takeSnapshot() {
        // Each snapshot asks for a new path, and lastSavedPath records the latest one.
        String path = StorageHelper.newImagePath();
        fileSaver.a(path,orientation,true);
        lastSavedPath = path;
        Toast.makeText(this, "Saved to media Gallery, file:" + path,
                Toast.LENGTH_SHORT).show();

        if (playSounds) {
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(this, R.raw.shutter);
            player.start();
        }

    }

    // click methods
    public void buttonClicked(View view) {
        if (view.getId() == R.id.snap) {
            takeSnapshot();
        } else if (view.getId() == R.id.turn) {
            // Each press inverts flipped and passes the new value to the camera source.
            flipped = !flipped;
            ((project.android.imageprocessing.c.a_2) cameraSource).a(flipped);
        } else if (view.getId() == R.id.video) {
            // The flag is flipped before startRecording, which sets it true again; a failed start
            // leaves it false through stopRecording.
            recording = !recording;
            if (recording) {
                // The speed bar is hidden while recording so the speed cannot be touched mid-clip,
                // and on stop it is shown again only for the slow and fast effects.
                speedLayout.setVisibility(View.INVISIBLE);
                if (playSounds) {
                    if (player != null) {
                        player.release();
                    }
                    player = MediaPlayer.create(this, R.raw.open);
                    player.start();
                }
                ImageView videoButton = (ImageView) view;
                videoButton.setImageResource(R.drawable.rec);
                // Each clip gets a new path here; startRecording builds the muxer on it and
                // stopRecording later checks the same file.
                videoPath = StorageHelper.newVideoPath();
                startRecording();
                // A clip that could not be started has already been stopped and reported.
                if (recording) {
                    Toast.makeText(this, "Recording ... press again to stop",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                stopRecording();
                if (effectType == EffectType.SLOW || effectType == EffectType.FAST){
                    speedLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // video
    public void startRecording() {
        recording = true;
        // Both are cleared so that a(...) only counts writers delivered for this clip.
        videoWriter = null;
        audioWriter = null;
        boolean hdResolution = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hd_resolution", false);

        try {
            // An IOException anywhere from building the muxer to muxer.a() abandons the clip.
            muxer = new com.d.a.d_2(videoPath);

            // At 90 or 270 degrees the camera source's g() and h() values are passed in swapped
            // order.
            if (rotation == 0 || rotation == 180) {
                // These objects are not kept here; videoWriter and audioWriter are assigned only
                // in a(...), which receives the writers later.
                new e_2(muxer, this, cameraSource.g(),cameraSource.h(), false);
            } else {
                new e_2(muxer, this, cameraSource.h(),cameraSource.g(), false);

            }
            // With audio off, a(...) starts output as soon as the video writer alone has arrived.
            if (audioEnabled) {
                new com.d.a.b_2(muxer, this);
            }
            muxer.a();
        } catch (IOException e) {
            // The clip cannot be written: stopping reports it as a failed clip and resets the button.
            stopRecording();
        }

    }

    public void stopRecording() {

        recording = false;
        Log.e("asking","stopRecording");
        frameOutput.f();
        if (muxer != null) {
            muxer.c();
        }
        // Blocks the calling thread, polling every 100 ms, for as long as muxer.d() returns true;
        // an interrupt is printed and polling continues.
        while (muxer != null && muxer.d()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared so a later stop, for example from onBackPressed, skips the muxer calls.
        muxer = null;
        videoButton.setImageResource(R.drawable.video);
        if (playSounds) {
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(this, R.raw.success);
            player.start();
        }
        int videoWidth = 0;
        // The clip counts as written only if its video width can be read: a missing file makes
        // setDataSource throw and a null width makes Integer.parseInt throw NumberFormatException,
        // and both land in the catch, which deletes the file.
        try {
            Log.e("MediaMetadataRetriever","");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String width = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            retriever.release();

            videoWidth = Integer.parseInt(width);
        } catch (Exception e) {
            Toast tst = Toast.makeText(getApplicationContext(),
                    "Problem saving file", Toast.LENGTH_LONG);
            tst.setGravity(Gravity.TOP, 0, 0);
            tst.show();
            new File(videoPath).delete();
            videoWidth = 0;
        }

        // a readable video width means the file was written
        if (videoWidth > 0) {
            // The scan adds the clip to the media store so other apps can see it, and
            // ResultActivity gets the path to play, share or delete.
            MediaScannerConnection.scanFile(this,
                    new String[] { videoPath }, null, null);

            Intent intent = new Intent(getApplicationContext(),
                    ResultActivity.class);
            intent.putExtra("path", videoPath);

            startActivity(intent);

        }
    }

    // / *** ORIENTATION *** //

    public static int roundOrientation(int orientation) {
        // Rounds to the nearest multiple of 90 and wraps 360 to 0: 44 gives 89/90*90 = 0, 50 gives
        // 95/90*90 = 90, and 330 gives 375/90*90 = 360, which wraps to 0.
        return ((orientation + 45) / 90 * 90) % 360;
    }

    /**
     * Buttons turn opposite to the device so they stay upright, and the matching Exif constant is
     * stored for snapshots; 90 turns them to -90, 270 to +90, 180 to -180, and any other value
     * leaves them at 0 with ORIENTATION_NORMAL.
     */
    private void rotateButtons(int rotation) {

        int opposite = 0;

        if (rotation == 90) {
            opposite = 90;
            orientation = ExifInterface.ORIENTATION_ROTATE_90;
        } else if (rotation == 270) {
            opposite = -90;
            orientation = ExifInterface.ORIENTATION_ROTATE_270;
        } else if (rotation == 180) {
            opposite = 180;
            orientation = ExifInterface.ORIENTATION_ROTATE_180;
        } else {

            orientation = ExifInterface.ORIENTATION_NORMAL;
        }

        snapButton.animate().rotation(-opposite);
        turnButton.animate().rotation(-opposite);
        videoButton.animate().rotation(-opposite);

    }


    /**
     * Swaps the effect filter in a fixed order: the pipeline's c() runs first, the old filter is
     * detached with b(...) and passed to the pipeline's a(...), a new filter from effectFactory is
     * attached, and only then is d() called, following the rule in onCreate; the render request
     * redraws the preview.
     */
    @Override
    public void reloadEffect() {
        this.filterPipeline.c();
        this.cameraSource.b(this.effectFilter);

        this.filterPipeline.a(this.effectFilter);
        this.effectFilter = this.effectFactory.createFilter(this);
        this.cameraSource.a(this.effectFilter);

        this.filterPipeline.d();
        this.previewView.requestRender();

    }

    /**
     * Posted to the UI thread because view layout may only be changed there; the preview is made
     * as wide as the display and its height scaled by width over height, so a 1080-pixel-wide
     * display with a 1280x720 preview gets 1080 * 1280 / 720 = 1920.
     */
    @Override
    public void setAspectRatio(final float width, final float height) {

        runOnUiThread(new Runnable() {
            public void run() {
                WindowManager wm = (WindowManager) previewView.getContext()
                        .getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                float w = size.x;

                int newH = (int) (w * width / height);
                ViewGroup.LayoutParams lp = previewView.getLayoutParams();
                lp.width = (int) w;
                lp.height = newH;
                previewView.setLayoutParams(lp);

            }
        });

    }

    @Override
    public void a(com.d.a.c_2 writer) {

        // Each delivered writer is sorted by type: the video writer gets the current rotation and
        // is passed to the preview view, and anything else is taken as the audio writer.
        if (writer instanceof e_2) {
            videoWriter = (e_2) writer;
            videoWriter.a(rotation);

            previewView.a(videoWriter, -1);

        } else {
            audioWriter = (com.d.a.b_2) writer;

        }

        // Writers can arrive in either order, so readiness is checked after each one: with audio
        // on, an audio writer arriving first gives false and the later video writer's call gives
        // true.
        boolean OK;
        if (audioEnabled) {
            OK = videoWriter != null && audioWriter != null;
        } else {
            OK = videoWriter != null;
        }

        if (OK) {

            // Once ready, muxer.b() runs before the video writer is given to frameOutput.
            muxer.b();
            frameOutput.a(videoWriter);
        }
    }

    @Override
    public void b(com.d.a.c_2 writer) {
        // Only the writer's class name is logged; no state changes when a writer stops.
        Log.e("Stopped",writer.getClass().getName());

    }


}
