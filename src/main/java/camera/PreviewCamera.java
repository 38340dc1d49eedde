package camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.view.View;

import com.d.a.c_2;

import java.util.List;

/**
 * Camera source that asks for a 1280x720 preview, or the listed size nearest to it, and reports that
 * size to the listener, so the view can be sized to match.
 */
public class PreviewCamera extends project.android.imageprocessing.c.a_2 {
	static int defaultHeight = 480;
	Camera.Size previewSize;
	PreviewListener listener;

	public PreviewCamera(GLSurfaceView glView, PreviewListener listener) {
		super(glView);
		previewSize = null;
		this.listener = listener;
	}

	long startTime = 0;
	long endTime = 0;
	long elapsedTime = 0;

	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		super.onFrameAvailable(texture);
	}

	@Override
	public void f() {
		// Does nothing until g is non-null.
		if (g != null) {

			int gwidth = ((View) i.getParent()).getWidth();
			int gheight = ((View) i.getParent()).getHeight();
			Camera.Parameters cameraParameters = g.getParameters();
			List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
			boolean hdVideo = PreferenceManager.getDefaultSharedPreferences(i.getContext()).getBoolean("hd_video",false);
			// 1280x720 when the camera lists it, else the listed size nearest to it in area, whatever
			// the screen size.
			Camera.Size size = sizes.get(0);
			for (Camera.Size s : sizes) {
				if (Math.abs(s.width * s.height - 1280 * 720) < Math.abs(size.width * size.height - 1280 * 720)) {
					size = s;
				}
			}
			cameraParameters.setPreviewSize(size.width, size.height);
			if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			// slow-motion speeds record with the recording hint
			if (c_2.c < 1){
				cameraParameters.setRecordingHint(true);
			}
			// Parameters take effect only once written back; the listener is told afterwards, so
			// the layout follows the size just applied.
			g.setParameters(cameraParameters);
			if (listener != null) {
				listener.setAspectRatio(size.width, size.height);
				// The effect is rebuilt only when previewSize is non-null.
				if (previewSize != null) {
					listener.reloadEffect();
				}
			}
			
		}
	}

	
	public interface PreviewListener {
		public void setAspectRatio(float width, float height);

		public void reloadEffect();
	}
}
