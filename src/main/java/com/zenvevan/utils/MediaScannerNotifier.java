package com.zenvevan.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a saved photo or video to the media scanner, so that it shows in the phone's gallery.
 */
public class MediaScannerNotifier {

	public MediaScannerNotifier(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
