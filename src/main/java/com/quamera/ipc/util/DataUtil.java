package com.quamera.ipc.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;

/**
 * Album data shared between screens.
 */
public class DataUtil {
	/** Set when the album's files changed, so the player's album pages reload their download marks. */
	public static boolean deviceAlbumNotify = false;

	/** The length (ms) of each video in the album folder, by file name; unreadable ones are left out. */
	public static HashMap<String, Long> getVideoTime(Context context) {
		HashMap<String, Long> times = new HashMap<String, Long>();
		File[] files = new File(Utils.LOCAL_DATA_PATH).listFiles();
		if (files == null) {
			return times;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (!name.endsWith(".mp4") && !name.endsWith(".avi") && !name.endsWith(".mov")) {
				continue;
			}
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(file.getAbsolutePath());
				times.put(file.getName(), Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
				retriever.release();
			} catch (Exception e) {
			}
		}
		return times;
	}
}
