/*
 * Plays an introduction video with standard media controls and closes itself when playback ends;
 * the stored language picks which of two app resources is played.
 */
package com.elnodex;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class MainVideoPlayer extends BaseActivity
{
	VideoView mVideoView;
	MediaController mController;
	SharedPreferences userInfo;
	int lagselect;
	String uri;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.introduce);
		mVideoView = (VideoView) findViewById(R.id.introduce_view);

		mController = new MediaController(this);
		
		// Same "test_info" file as MyApplication.userInfo. The default
		// here is 2, while MainActivity defaults to 1.
		userInfo = getSharedPreferences("test_info", MODE_PRIVATE);

		// 1 selects the first resource URI and 2 the second.
		lagselect = userInfo.getInt("language", 2);

		if (lagselect == 1)
		{
			uri = "android.resource://" + getPackageName() + "/2131427328";
		}
		else if (lagselect == 2)
		{
			uri = "android.resource://" + getPackageName() + "/2131427329";
		}
		mVideoView.setVideoURI(Uri.parse(uri));
		mVideoView.setMediaController(mController);

		// The controller is tied to the VideoView both ways: the view shows it on touch, and it
		// drives the view's playback.
		mController.setMediaPlayer(mVideoView);
		mVideoView.requestFocus();
		mVideoView.start();
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		 {
            @Override
            public void onCompletion(MediaPlayer arg0)
            {
                // Closing on completion returns the user to the screen that opened the player.
                MainVideoPlayer.this.finish();
            }
        });
	}
}
