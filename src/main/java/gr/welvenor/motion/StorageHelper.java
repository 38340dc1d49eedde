/*
 * Resolves a folder named motion_camera under the public pictures directory, or under the storage
 * root before Froyo, and creates it when absent. It then hands out new .jpg and .mp4 paths in that
 * folder, named from the current time in milliseconds.
 */
package gr.welvenor.motion;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageHelper {

	private static File directory ;


	public static void initDirectory(){
		final File  parent ;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
			parent = Environment.getExternalStorageDirectory();
		}else{
			parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		if (parent==null){
			directory = Environment.getExternalStorageDirectory();
		}

		directory = new File (parent, "motion_camera");

		if(!directory.exists()){
			directory.mkdirs();
		}else{
			final String[] files = directory.list();
			System.out.println();
		}


		System.out.println();

	}

	public static String newImagePath(){
		String res = null;
		// Null is returned until initDirectory has run and the folder exists, so callers must
		// check the result.
		if (directory!=null && directory.exists()){
			final File img = new File(directory,"motion"+System.currentTimeMillis()+".jpg");
			res = img.getAbsolutePath();
		}
		return res;

	}

	public static String newVideoPath(){
		String res = null;
		if (directory!=null && directory.exists()){
			final File video = new File(directory,"motion"+System.currentTimeMillis()+".mp4");
			res = video.getAbsolutePath();
		}
		return res;

	}

}
