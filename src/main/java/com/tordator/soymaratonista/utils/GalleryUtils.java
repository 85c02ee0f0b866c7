/*
 * Finds the image files in a folder named after the app at the root of external storage and
 * returns their absolute paths. getScreenWidth gives the display width in pixels from the same
 * activity's resources.
 */
package com.tordator.soymaratonista.utils;

import android.app.Activity;
import android.os.Environment;

import com.tordator.soymaratonista.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Lists the images of the app's folder on external storage, where photos and route images are
 * saved.
 */
public class GalleryUtils {

	private final Activity activity;

	public GalleryUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Absolute paths of the folder's image files, sorted by name so that every call gives the same
	 * order.
	 */
	public ArrayList<String> getFilePaths() {
		ArrayList<String> filePaths = new ArrayList<String>();
		File directory = new File(Environment.getExternalStorageDirectory() + File.separator
				+ activity.getString(R.string.app_name));
		// listFiles returns null when the folder is missing or can't be read, for example when
		// storage isn't mounted; the result is then an empty list rather than null.
		File[] files = directory.listFiles();
		if (files != null) {
			// File.compareTo orders by path string, and since all files share one folder, this
			// orders them by name.
			Arrays.sort(files);
			for (File file : files) {
				String name = file.getName();
				// The extension is the text after the last dot, lower-cased with Locale.US so
				// "IMG.JPG" yields "jpg" in any locale, Turkish included; a name with no dot
				// yields the whole name, which then has to match a FILE_EXTN entry to count.
				String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
				// isFile skips subfolders, even ones whose names end in an image extension.
				if (file.isFile() && AppConstant.FILE_EXTN.contains(extension)) {
					filePaths.add(file.getAbsolutePath());
				}
			}
		}
		return filePaths;
	}

	/**
	 * Screen width in pixels.
	 */
	public int getScreenWidth() {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
