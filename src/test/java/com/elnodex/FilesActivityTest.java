/*
 * Checks the files screen reached from board 1's flight screen. It covers how the screen lists
 * files from the snapshot and record folders, shows storage, opens photos and videos, and handles
 * back. Each test empties both folders with clear, writes files with chosen modification times,
 * then opens the screen with files(). close tears down the flight screen afterwards.
 */
package com.elnodex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvevan.utils.FileManageSys;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

/** The files screen opened from a flight screen's files button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesActivityTest {
	/**
	 * close expects this to be set, so every test has to go through files().
	 */
	private ActivityController<NewStartActivity> flight;

	@After
	public void close() {
		flight.pause().stop().destroy();
	}

	/** Opens board 1's flight screen and taps its files button. */
	private FilesActivity files() throws Exception {
		Phone.join("drone", "192.168.30.2");
		flight = Phone.fly(Phone.home(), NewStartActivity.class, false);
		// The files button is clicked first, and Phone.open then builds FilesActivity from the
		// flight screen.
		flight.get().findViewById(R.id.files).performClick();
		return Phone.open(flight.get(), FilesActivity.class).get();
	}

	/** Empties both folders: their paths are fixed once per JVM, so earlier tests' files stay. */
	private static void clear() {
		for (String d : new String[] { FileManageSys.get_snapshot_path(), FileManageSys.get_record_path() }) {
			// listFiles gives null for a folder that does not exist yet, and the null check in the
			// loop lets that case pass.
			File[] old = new File(d).listFiles();
			for (int i = 0; old != null && i < old.length; i++)
				old[i].delete();
		}
	}

	/**
	 * A picture is written as JPEG at quality 90. A null picture gives 2048 zero bytes instead,
	 * used for the video entry. setLastModified runs after the stream closes, so the write cannot
	 * move the time back to now.
	 */
	private static File write(String folder, String name, long time, Bitmap picture) throws Exception {
		File f = new File(folder, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			if (picture != null)
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			else
				out.write(new byte[2048]);
		}
		f.setLastModified(time);
		return f;
	}

	@Test
	public void listsPhotosAndVideosNewestFirstAndOpensThem() throws Exception {
		clear();
		// Registers 25600 blocks, 12804 of them free and available. With Robolectric's 4096-byte
		// blocks that is 104857600 bytes (100 MB) in total and 52445184 bytes (about 50 MB) free,
		// so the screen shows "Free 50 MB of 100 MB".
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 12804, 12804);
		String p = FileManageSys.get_snapshot_path(), v = FileManageSys.get_record_path();
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The times rise 100 s apart. The jpg in the record folder is the video's cover and is not
		// listed, so three entries are expected, ordered newest first by time.
		write(p, "20240101100000000.jpg", 1_000_000_000_000L, picture);
		File video = write(v, "20240101110000000.mp4", 1_000_000_100_000L, null);
		write(v, "20240101110000000.jpg", 1_000_000_100_000L, picture);
		write(p, "20240101120000000.jpg", 1_000_000_200_000L, picture);

		FilesActivity files = files();
		assertEquals("Free 50 MB of 100 MB", ((TextView) files.findViewById(R.id.files_storage)).getText().toString());
		ListView list = (ListView) files.findViewById(R.id.files_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("20240101120000000.jpg", list.getAdapter().getItem(0));
		assertEquals("20240101110000000.mp4", list.getAdapter().getItem(1));
		assertEquals("20240101100000000.jpg", list.getAdapter().getItem(2));

		// Item 2 is the oldest photo. Opening it shows its 64-pixel-wide bitmap in the photo view.
		shadowOf(list).performItemClick(2);
		ImageView photo = (ImageView) files.findViewById(R.id.files_photo);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// The first back closes the viewer and brings the list back instead of leaving the screen.
		files.onBackPressed();
		assertEquals(View.GONE, photo.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		shadowOf(list).performItemClick(1);
		VideoView player = (VideoView) files.findViewById(R.id.files_video);
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(video.getPath(), shadowOf(player).getVideoPath());
		// The video starts as soon as it is opened.
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
		// Back closes the player without finishing. Only a second back, with the list showing,
		// finishes the screen.
		files.onBackPressed();
		assertEquals(View.GONE, player.getVisibility());
		assertFalse(files.isFinishing());
		files.onBackPressed();
		assertTrue(files.isFinishing());
	}

	@Test
	public void emptyFoldersShowTheEmptyNotice() throws Exception {
		clear();
		// With both folders empty, the list is hidden and the empty notice is shown instead.
		FilesActivity files = files();
		ListView list = (ListView) files.findViewById(R.id.files_list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, files.findViewById(R.id.files_empty).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}
}
