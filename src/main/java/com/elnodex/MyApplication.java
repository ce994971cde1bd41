/*
 * Runs once per process before any activity: it stores the screen size as landscape width and
 * height, opens the shared "test_info" preferences, initializes Vitamio and preloads three sound
 * effects. The static fields hold their values only after onCreate has run.
 */
package com.elnodex;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.DisplayMetrics;

import io.vov.vitamio.Vitamio;

import java.util.HashMap;

public class MyApplication extends Application
{
	public static final int TIME_UPDATE = 100;
	public static SharedPreferences userInfo;
	public static int width; // 窗口宽
	public static int height; // 窗口高
//音效
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> soundID = new HashMap<Integer, Integer>();


	@Override
	public void onCreate()
	{
		 super.onCreate();
		// 窗口尺寸获取
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The longer side always becomes width, whatever the orientation at launch; a 1080x1920
		// portrait display gives width 1920 and height 1080.
		if (dm.widthPixels < dm.heightPixels)
		{
			width = dm.heightPixels;
			height = dm.widthPixels;
		}
		else
		{
			width = dm.widthPixels;
			height = dm.heightPixels;
		}

		// 获取Preferences
		userInfo = getSharedPreferences("test_info", MODE_PRIVATE);

		Vitamio.isInitialized(this);
//音效
		initSound();

	}

//音效
	public void initSound() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			SoundPool.Builder spb = new SoundPool.Builder();
			spb.setMaxStreams(4);

			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			spb.setAudioAttributes(attrBuilder.build());
			mSoundPool = spb.build();

		} else {
			mSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
		}
		// Keys 1 to 3 map to pool sound IDs. Loading is asynchronous, so playing a sound before it
		// has loaded may be silent.
		soundID.put(1, mSoundPool.load(this, R.raw.speaknumber1, 1));
		soundID.put(2, mSoundPool.load(this, R.raw.takephoto, 1));
		soundID.put(3, mSoundPool.load(this, R.raw.takevideo, 1));
	}
	
	public static int playSound(int ID, int loop) {
		// Returns the stream ID, or 0 when play fails; loop 0 plays once and -1 repeats. An ID
		// with no map entry yields null, and unboxing it throws.
		return mSoundPool.play(soundID.get(ID), 1.0f, 1.0f, 0, loop, 1.0f);
	}

	/**
	 * The board's address: the "host" setting of test_info when one is stored, else the board's
	 * own fixed address.
	 */
	public static String boardHost(String fixed) {
		return userInfo.getString("host", fixed);
	}

	@Override
	public void onTerminate()
	{
		System.out.println("-----APP onTerminate-----");
		super.onTerminate();
	}

}
