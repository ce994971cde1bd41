/*
 * Static helpers for media files on external storage: the save folders for photos and videos, free
 * and total space in MiB, loading a raw resource as a bitmap, and writing bitmaps as JPEG.
 * write_bitmap creates missing parent folders, writes at full quality and then passes the path to
 * MediaScannerNotifier. write_cover writes a low-quality JPEG to a folder plus a name and stops
 * there. I/O errors are printed and not returned.
 */
package com.zenvevan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class FileManageSys {

	private static final String TAG = "FileManageSys";

	public final static String DCIM_PATH = "/WIFI GO/WIFI GO_P/";
	public final static String VIDEO_PATH = "/WIFI GO/WIFI GO_V/";
	/**
	 * Formats a time as 17 digits, from the year down to milliseconds.
	 */
	public static SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	private static String last_time = null;

	// photo save path
	private static String snapshot_path = Environment.getExternalStorageDirectory().getAbsolutePath() + DCIM_PATH;
	/**
	 * Both paths are built once, at class load, from the storage root plus a folder ending in a
	 * slash, so file names can be appended directly.
	 */
	private static String record_path = Environment.getExternalStorageDirectory().getAbsolutePath() + VIDEO_PATH;

	public static String get_snapshot_path() {
		Log.e("*****photopath*****", snapshot_path);
		return snapshot_path;
	}

	public static String get_record_path() {
		Log.e("*****videopath*****", record_path);
		return record_path;
	}

	public static long get_available_size() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		// Four blocks are held back, then blocks times block size is cut to MiB with integer
		// division: 1000 free blocks of 4096 bytes give 996 × 4096 = 4,079,616 bytes, which is 3
		// MiB.
		long availableSpare = (sf.getAvailableBlocks() - 4);
		long sdsize = (availableSpare * blockSize) / 1024 / 1024;

		return sdsize;
	}

	public static long get_total_size() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stf = new StatFs(path.getPath());
		long blockSize = stf.getBlockSize();
		long totalBlocks = stf.getBlockCount();
		// Same conversion without the reserve: 2,000,000 blocks of 4096 bytes give 7812 MiB.
		long totalsize = (totalBlocks * blockSize) / 1024 / 1024;

		return totalsize;
	}

	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// decodeStream returns null when the data cannot be decoded, and that null is passed back
		// to the caller.
		Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Returns false only for a null bitmap; write_bitmap reports no failure, so every other case
	 * returns true.
	 */
	public static boolean savePicture(Context context, Bitmap bitmap, String path) {
		if (bitmap == null) {
			System.out.println("-----bitmap null -----------");
			return false;
		}

		write_bitmap(path, context, bitmap);

		return true;

	}

	public static void write_bitmap(String path, Context context, Bitmap bitmap) {
		File f;
		f = new File(path);
		Log.e(TAG, "f path--->" + f.getPath() + " path " + path);
		// The folder may have been deleted since the screen made it.
		f.getParentFile().mkdirs();
		try {
			// A failed create is ignored, because FileOutputStream below opens or creates the file
			// itself and is the step that aborts.
			f.createNewFile();
		} catch (IOException e) {

		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Returning here also skips the media scanner notice.
			return;
		}
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			Log.e(TAG, "压缩图片--->");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		new MediaScannerNotifier(context, path);
	}

	public static void write_cover(String path, Context context, Bitmap bitmap, String pic_name) {
		File f;
		// The name is appended with no separator, so path must end with one.
		f = new File(path + pic_name);
		System.out.println("------------save: " + f.getPath());
		f.getParentFile().mkdirs();
		try {
			f.createNewFile();
		} catch (IOException e) {

		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			// Quality 15 gives a small file at the cost of detail, and unlike write_bitmap no
			// scanner notice follows.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 15, fOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
