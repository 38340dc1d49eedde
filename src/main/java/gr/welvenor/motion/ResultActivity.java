/*
 * Shows the outcome of one recording: it reads the file path from the starting intent, shows a
 * thumbnail and at most one native ad, and lets the user play, share or delete the file through a
 * content URI from the app's FileProvider. Leaving the screen shows an ad before closing.
 */
package gr.welvenor.motion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;

import java.io.File;
import java.util.List;

public class ResultActivity extends Activity {
	String videoPath;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		// Only one native ad is asked for, and the slot stays empty when none is ready.
		final List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
		if (!nativeAds.isEmpty()){
			NativeAdViewContentStream nativeAdView = new NativeAdViewContentStream(this, nativeAds.get(0), "");
			FrameLayout frameLayout = findViewById(R.id.myNativeView);
			frameLayout.addView(nativeAdView);
		}
		Bundle extras = getIntent().getExtras();
		videoPath = extras.getString("path");
		try {
			// A thumbnail failure is printed and leaves the rest of the screen working.
			ImageView playButton = findViewById(R.id.play);
			Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoPath,
					MediaStore.Video.Thumbnails.MICRO_KIND);
			playButton.setImageBitmap(bMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void buttonClicked(View view) {
		// The URI is built for every button; the authority string must match a provider declared
		// in the manifest, or getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(
			    this,
			  "gr.welvenor.motion.provider",
				new File(videoPath));
		if (view.getId() == R.id.play) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);

			intent.setDataAndType(uri, "video/*");
			// Read and write grants let the chosen player open the file through the content URI.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivity(intent);

		} else if (view.getId() == R.id.share) {

			shareFile(uri);

		} else if (view.getId() == R.id.delete) {
			// Both the file and its media store row are removed, the row matched by its path; the
			// toast only reports the file deletion.
			boolean succ = new File(videoPath).delete();
			getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,MediaStore.Video.Media.DATA+"=?",new String[]{videoPath});

			if (succ) {
				Toast.makeText(this, "file deleted", Toast.LENGTH_SHORT).show();
			}
		}
			

		
	}
	
	private void shareFile(Uri uri) {
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// The MIME type follows the extension: a path ending in jpg is shared as a photo,
			// anything else as an MP4 video.
			if (videoPath.endsWith("jpg")){
				sendIntent.setType("image/jpeg");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "A photo");
			}else{
				sendIntent.setType("video/mp4");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "A video");
			}
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					"Made by Sketch Camera\n https://play.google.com/store/apps/details?id="
							+ getApplicationContext().getPackageName());

			startActivity(Intent.createChooser(sendIntent, "share"));
		} catch (Exception e) {
			// Any failure while building or starting the share shows a generic toast.
			Toast.makeText(this, "An Unexpected error occured",
					Toast.LENGTH_SHORT).show();
		}

	}


	@Override
	public void onBackPressed() {
		Appodeal.show(ResultActivity.this, 3);
		super.onBackPressed();
	}
}
