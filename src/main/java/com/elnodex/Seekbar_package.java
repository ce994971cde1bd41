package com.elnodex;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Trim bar of the flight screens: a 190 x 40 dp SeekBar from 0 to 63, 32 being the centre.
 * setmode picks the trim it edits: 1 and 4 the elevator (shown upright, beside the stick that
 * carries the elevator), 2 the rudder, 3 the aileron. The trims live in the static fields that the
 * senders put in bytes 5..7, and are stored under "elev", "rudd", "aile" in the default prefs.
 */
public class Seekbar_package extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

	/** 63 keeps a trim below the flag bit 64 of its byte; getSeekbarValue mirrors 0..31. */
	private static final int MAX = 63;
	private static final int CENTRE = 32;

	public static int elev = CENTRE, rudd = CENTRE, aile = CENTRE;

	public int setmode;

	private final SeekBar bar;

	public Seekbar_package(Context context, AttributeSet attrs) {
		super(context, attrs);
		float scale = getResources().getDisplayMetrics().density;
		bar = new SeekBar(context);
		bar.setMax(MAX);
		bar.setProgress(CENTRE);
		bar.setOnSeekBarChangeListener(this);
		addView(bar, new LayoutParams((int) (190 * scale + 0.5f), (int) (40 * scale + 0.5f)));
	}

	/** Shows the stored trim of this bar's mode (32 when none is stored) and makes it current. */
	public void initView() {
		String key = key();
		if (key == null)
			return;
		setRotation(setmode == 1 || setmode == 4 ? -90 : 0);
		int value = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(key, CENTRE);
		set(value);
		bar.setProgress(value);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		String key = key();
		if (key == null)
			return;
		set(progress);
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(key, progress).apply();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private String key() {
		switch (setmode) {
		case 1:
		case 4:
			return "elev";
		case 2:
			return "rudd";
		case 3:
			return "aile";
		default:
			return null;
		}
	}

	private void set(int value) {
		if (setmode == 2)
			rudd = value;
		else if (setmode == 3)
			aile = value;
		else
			elev = value;
	}
}
