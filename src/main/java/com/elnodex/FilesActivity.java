/*
 * Lists the files of the snapshot and record folders, newest first, and opens the chosen one in
 * place of the list. The click position indexes files directly, which works because the adapter's
 * names are built from files in the same order after sorting. Opening hides the list layout, and
 * closing shows it again, so the list's visibility is what tells onBackPressed whether a viewer is
 * open.
 */
package com.elnodex;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvevan.utils.FileManageSys;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Files screen: the saved photos and videos, newest first, under the storage figures. A photo
 * opens in an image view, a video plays in a VideoView; back closes the viewer, then the screen.
 */
public class FilesActivity extends BaseActivity {

	private final List<File> files = new ArrayList<File>();
	private View listLayout;
	private ImageView photoView;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_files);
		listLayout = findViewById(R.id.files_list_layout);
		photoView = (ImageView) findViewById(R.id.files_photo);
		videoView = (VideoView) findViewById(R.id.files_video);
		((TextView) findViewById(R.id.files_storage)).setText(getString(R.string.files_storage,
				FileManageSys.get_available_size(), FileManageSys.get_total_size()));

		// Video covers (.jpg beside the videos) belong to their videos and are not listed.
		add(new File(FileManageSys.get_snapshot_path()), false);
		add(new File(FileManageSys.get_record_path()), true);
		// Newer modification times come first; on equal times, names go in reverse order, so
		// "b.jpg" comes before "a.jpg".
		Collections.sort(files, (a, b) -> a.lastModified() != b.lastModified()
				? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
		List<String> names = new ArrayList<String>();
		for (File f : files)
			names.add(f.getName());

		ListView list = (ListView) findViewById(R.id.files_list);
		list.setEmptyView(findViewById(R.id.files_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(files.get(position));
			}
		});
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				closeViewer();
			}
		});
	}

	private void add(File folder, boolean videos) {
		// listFiles gives null for a missing or unreadable folder; nothing is added then.
		File[] found = folder.listFiles();
		if (found == null)
			return;
		// Directories are skipped in both folders, and in the record folder so is any name ending
		// in ".jpg" in any letter case.
		for (File f : found)
			if (f.isFile() && !(videos && f.getName().toLowerCase().endsWith(".jpg")))
				files.add(f);
	}

	private void open(File file) {
		listLayout.setVisibility(View.GONE);
		// The folder decides the viewer: a file whose parent equals the snapshot folder is shown
		// as a photo, and any other file is played as a video.
		if (file.getParentFile().equals(new File(FileManageSys.get_snapshot_path()))) {
			photoView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			photoView.setVisibility(View.VISIBLE);
		} else {
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoPath(file.getPath());
			videoView.requestFocus();
			videoView.start();
		}
	}

	/**
	 * Both viewers are reset whichever one was open, so the same call serves back and video
	 * completion.
	 */
	private void closeViewer() {
		videoView.stopPlayback();
		videoView.setVisibility(View.GONE);
		photoView.setImageDrawable(null);
		photoView.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		if (listLayout.getVisibility() != View.VISIBLE)
			closeViewer();
		else
			super.onBackPressed();
	}
}
