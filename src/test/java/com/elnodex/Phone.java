package com.elnodex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;
import java.net.InetAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/** Test helper: the phone's side of joining a board's network and opening the app's screens. */
public final class Phone {
	private Phone() {
	}

	/** Joins the Wi-Fi network: the SSID and the phone's address on it; every board is at 127.0.0.1. */
	public static void join(String ssid, String address) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getByName(address));
		shadowOf(info).setRssi(-50);
		shadowOf(wifi).setConnectionInfo(info);
		MyApplication.userInfo.edit().putString("host", "127.0.0.1").commit();
	}

	/** Launches the home screen as Android does. Never destroy it: its onDestroy ends the process. */
	public static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Taps start on the home screen, then the chooser's remote (true) or phone-control (false)
	 * button, and opens the flight screen that the home screen starts.
	 */
	public static <T extends android.app.Activity> ActivityController<T> fly(MainActivity home, Class<T> screen,
			boolean remote) {
		home.findViewById(R.id.starticonv).performClick();
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View root = chooser.getContentView();
		root.findViewById(remote ? R.id.remote_mode_btn : R.id.photo_mode_btn).performClick();
		return open(home, screen);
	}

	/** Creates the activity that the given screen started last, with its intent. */
	public static <T extends android.app.Activity> ActivityController<T> open(android.app.Activity from,
			Class<T> screen) {
		android.content.Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !screen.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("expected " + screen.getSimpleName() + ", got " + next);
		return Robolectric.buildActivity(screen, next).setup();
	}

	/** Deletes a folder of the app's and what it holds, as a user may meanwhile; gives it back. */
	public static File deleteFolder(String path) {
		File dir = new File(path);
		for (File f : dir.listFiles())
			f.delete();
		if (!dir.delete())
			throw new AssertionError("not deleted: " + dir);
		return dir;
	}

	/** Runs the main looper's due tasks. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
