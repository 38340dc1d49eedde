/*
 * Robolectric tests of ResultActivity's play, share, delete and back actions. Before each test,
 * the external and public storage directories both point to one temporary directory and
 * StorageHelper prepares its folders there. open writes a small file at the given path and starts
 * the activity with that path as its extra; intents are read back with getNextStartedActivity.
 */
package gr.welvenor.motion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    // One folder for every test, as FileProvider keeps the roots that it saw first.
    private static Path storage;

    @Before
    public void storage() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        // As on a device, and unlike Robolectric's default, Pictures lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Runs after both setters, so it sees the temporary directory rather than Robolectric's
        // default.
        StorageHelper.initDirectory();
    }

    private static ResultActivity open(String path) throws Exception {
        // The file must exist before the activity starts; its three bytes only make it non-empty.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[] {1, 2, 3});
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    public void playOpensTheClipThroughTheFileProvider() throws Exception {
        String path = StorageHelper.newVideoPath();
        ResultActivity activity = open(path);

        activity.findViewById(R.id.play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        Uri uri = play.getData();
        assertEquals("gr.welvenor.motion.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(new File(path).getName()));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareOffersAVideoOrAPhotoByTheFileName() throws Exception {
        ResultActivity video = open(StorageHelper.newVideoPath());
        video.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals("gr.welvenor.motion.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        ResultActivity photo = open(StorageHelper.newImagePath());
        photo.findViewById(R.id.share).performClick();
        // Reads the inner intent straight from the chooser.
        send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
    }

    @Test
    public void deleteRemovesTheFileAndItsMediaStoreRow() throws Exception {
        // Robolectric's media store deletes by id alone: here the delete is only noted.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        String path = StorageHelper.newVideoPath();
        ResultActivity activity = open(path);

        // Delete removes the file and issues one delete on the external video table, matching the
        // _data column to the path.
        activity.findViewById(R.id.delete).performClick();
        assertFalse(new File(path).exists());
        assertEquals("file deleted", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.DeleteStatement row =
                shadowOf(activity.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(MediaStore.Video.Media.DATA + "=?", row.getWhere());
        assertArrayEquals(new String[] {path}, row.getSelectionArgs());
    }

    @Test
    public void backCloses() throws Exception {
        ResultActivity activity = open(StorageHelper.newVideoPath());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
