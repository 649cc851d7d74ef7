/* Stand-in for the Velrora cloud plugin (not served): saves a screenshot as a JPEG in the app's pictures folder. */
package com.velrora.cloud.plugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VelroraCloudUtils {

	/** The saved file's path, or null when it could not be written. */
	public static String saveScreenshot(Bitmap bitmap, Context context) {
		File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (folder == null) {
			return null;
		}
		File file = new File(folder, "screenshot_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return saved ? file.getPath() : null;
		} catch (IOException e) {
			return null;
		}
	}
}
