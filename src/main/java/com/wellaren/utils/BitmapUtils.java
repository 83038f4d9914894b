/*
 * Scales bitmaps and writes them as JPEG files, at quality 90, into the app's cache directory.
 * bitmap2Path wraps bitmap2File and turns a null bitmap or a file that cannot be opened into null.
 */
package com.wellaren.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtils {

	/**
	 * Counter appended to file names so two files made in the same millisecond still differ, for
	 * example img_<time>_0.jpg and then img_<time>_1.jpg.
	 */
	private static int fileCount;

	/** the bitmap scaled to width x height */
	public static Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** writes the bitmap to a new JPEG file in the app's cache directory (for upload) */
	public static File bitmap2File(Bitmap bitmap, Context context) throws FileNotFoundException {
		File file = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + "_"
				+ (fileCount++) + ".jpg");
		// Opening the stream creates the file. If that fails, the FileNotFoundException propagates
		// to the caller.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			try {
				// Closed in finally, so the stream is released even if compress throws.
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/** path of the written file (for sharing); null when there is no bitmap or it cannot be written */
	public static String bitmap2Path(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		try {
			return bitmap2File(bitmap, context).getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
