package com.quamera.ipc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saving frames and making album thumbnails.
 */
public class BitmapUtil {

	/** Saves bitmap as a PNG file at path. */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		save(bitmap, path, Bitmap.CompressFormat.PNG);
	}

	/** Saves a captured frame into the album folder under a new photo name. */
	public static void caputureOneFile(Bitmap bitmap) {
		save(bitmap, Utils.LOCAL_DATA_PATH + Utils.getPhotoName(), Bitmap.CompressFormat.JPEG);
	}

	private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The image at path, decoded at a reduced size and cut to width x height. */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** A frame of the video at path (kind: MediaStore.Images.Thumbnails.MINI_KIND or MICRO_KIND), cut to width x height. */
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
