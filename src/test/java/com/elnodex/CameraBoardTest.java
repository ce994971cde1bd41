/*
 * Runs StartActivity under Robolectric against a CameraBoard started in the same process, and
 * checks what reaches the board and what the screen shows: video, control frames, photos,
 * recordings, the 3D split, the Wi-Fi icon, baud correction and reconnection. Most tests start
 * through fly or flyWithVideo, which can start the board, join its network and build the screen.
 * Results arrive asynchronously, so the tests poll with until, which runs Phone.idle before each
 * check. The board and the screen controller are kept in fields so that tearDown can stop them,
 * and it also shuts down the static camera in MainActivity.
 */
package com.elnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevan.utils.FileManageSys;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import board.CameraBoard;

/** Board 3: StartActivity flies through CameraManage against the camera face of the board stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraBoardTest {
	/**
	 * Set only by tests that need a reachable camera. It stays null otherwise, and tearDown then
	 * skips it.
	 */
	private CameraBoard board;
	/**
	 * The controller of the screen under test, kept so that tearDown can take it through pause,
	 * stop and destroy.
	 */
	private ActivityController<StartActivity> flight;

	@After
	public void tearDown() {
		// The finally block makes the camera exit and the board stop even when tearing the screen
		// down throws.
		try {
			if (flight != null)
				flight.pause().stop().destroy();
		} finally {
			// MainActivity.camera is static, so it outlives the screen and has to be shut down
			// here before the next test.
			if (MainActivity.camera != null)
				MainActivity.camera.exitApk();
			if (board != null)
				board.stop();
		}
	}

	/**
	 * A board is started only for a baud above 0, so fly(x, 0) leaves the camera unreachable. Baud
	 * 6 is the value the wrong-baud test expects the board to be reset to, and baud 4 makes the
	 * app reset it. The remote flag is passed to Phone.fly unchanged.
	 */
	private StartActivity fly(boolean remote, int baud) throws Exception {
		if (baud > 0) {
			board = new CameraBoard(System.out);
			board.setBaud(baud);
			board.start();
		}
		Phone.join("cam", "192.168.1.100");
		flight = Phone.fly(Phone.home(), StartActivity.class, remote);
		return flight.get();
	}

	/** Flies and waits for the camera's first frame shown (play_status, message 5 shows the view). */
	private StartActivity flyWithVideo(boolean remote) throws Exception {
		// Baud 6 means the board is never reset, so its reboot count stays 0, as
		// videoOfTheCameraShown checks.
		StartActivity s = fly(remote, 6);
		// Both conditions are required because play_status can turn true before the message that
		// shows sView has run on the main looper.
		until("video shown", () -> CameraManage.play_status && s.findViewById(R.id.sView).getVisibility() == View.VISIBLE);
		return s;
	}

	/**
	 * Polls every 20 ms for up to 5 s. Phone.idle runs first on each pass, so work posted since
	 * the last pass is processed before done is read. On timeout, fail ends the test naming what
	 * was awaited.
	 */
	private static void until(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			Phone.idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out: " + what);
			Thread.sleep(20);
		}
	}

	/**
	 * BitmapFactory returns null for bytes it cannot decode, so a bad file makes the caller's size
	 * checks throw rather than fail.
	 */
	private static Bitmap image(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * listFiles gives null for a missing folder, which the assertion turns into a readable
	 * failure. The newest file is chosen by name, not by modification time, so the pick relies on
	 * file names that sort by time.
	 */
	private static File newest(String dir, String suffix) {
		File[] files = new File(dir).listFiles((d, n) -> n.endsWith(suffix));
		assertTrue("no " + suffix + " in " + dir, files != null && files.length > 0);
		return Arrays.stream(files).max((a, b) -> a.getName().compareTo(b.getName())).get();
	}

	@Test
	public void videoOfTheCameraShown() throws Exception {
		flyWithVideo(true);
		assertTrue(MainActivity.camera.connect_status);
		// With the right baud from the start, the board is never rebooted.
		assertEquals(0, board.reboots());
	}

	@Test
	public void wrongBaud_notice_setTo6_rebooted_linkDropped() throws Exception {
		// Baud 4 makes the app show the baudreset toast, set the board to 6 and reboot it, which
		// drops the camera link.
		fly(false, 4);
		until("notice", () -> getString(R.string.baudreset).equals(ShadowToast.getTextOfLatestToast()));
		until("reboot", () -> board.reboots() == 1 && !MainActivity.camera.connect_status);
		assertEquals(6, board.baud());
		// The pause gives any late sender time to run before the test asserts that neither video
		// nor a control frame arrived.
		Thread.sleep(200);
		assertFalse(CameraManage.play_status);
		assertTrue("no frame may reach a camera at the wrong baud", board.frames().isEmpty());
	}

	@Test
	public void framesKeepComing_withStickAndButtonValues() throws Exception {
		StartActivity s = fly(false, 6);
		// Frames flow before any input, so the waits below only need to look at the latest one.
		until("frames", () -> board.frames().size() > 0);

		View pad = s.findViewById(R.id.left_up_ll);
		// The left pad raises throttle in byte 0 to 0xdb, and takeoff sets bit 64 of byte 7. Both
		// must show in the same latest frame.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		s.findViewById(R.id.takeoff).performClick();
		until("throttle and takeoff", () -> last(board.frames())[0] == (byte) 0xdb && (last(board.frames())[7] & 64) != 0);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		until("throttle back", () -> last(board.frames())[0] == (byte) 128);
		// Waiting for new frames makes the checksum loop also cover frames sent after the release.
		int before = board.frames().size();
		until("more frames", () -> board.frames().size() > before);
		// Byte 9 of every frame is the XOR of bytes 0 to 8 plus 0x55, wrapped to a byte. For
		// example, bytes that XOR to 0xC0 give 0x115, stored as 0x15.
		for (byte[] f : board.frames()) {
			byte x = 0;
			for (int i = 0; i < 9; i++)
				x ^= f[i];
			assertEquals((byte) (x + 0x55), f[9]);
		}
	}

	@Test
	public void framesReachTheCameraAgainAfterTheFilesScreen() throws Exception {
		StartActivity s = fly(false, 6);
		until("frames", () -> board.frames().size() > 0);
		// Replays the lifecycle order of one activity covering another and being returned to.
		// Flight pauses, files opens and flight stops. After back, files pauses, flight restarts,
		// starts and resumes, and files is stopped and destroyed.
		s.findViewById(R.id.files).performClick();
		flight.pause();
		ActivityController<FilesActivity> files = Phone.open(s, FilesActivity.class);
		flight.stop();
		files.get().onBackPressed();
		files.pause();
		flight.restart().start().resume();
		files.stop().destroy();
		// A pad frame after the return shows the sender works again once that sequence has run.
		s.findViewById(R.id.left_up_ll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		until("pad frame after the return", () -> last(board.frames())[0] == (byte) 0xdb);
	}

	/**
	 * Throws on an empty list, so callers first wait for at least one frame.
	 */
	private static byte[] last(List<byte[]> frames) {
		return frames.get(frames.size() - 1);
	}

	@Test
	public void photoOfTheVideoSaved() throws Exception {
		StartActivity s = flyWithVideo(true);
		s.findViewById(R.id.take_photo).performClick();
		// The folder is read right after the click with no wait, so the click must already have
		// written the jpg.
		File photo = newest(FileManageSys.get_snapshot_path(), ".jpg");
		assertTrue(photo.getPath().contains("/WIFI GO/WIFI GO_P/"));
		Bitmap b = image(photo);
		assertEquals(320, b.getWidth());
		assertEquals(240, b.getHeight());
		// MediaScannerNotifier calls MediaScannerConnection.scanFile, and Robolectric's shadow
		// records the path in getSavedPaths.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
	}

	@Test
	public void photoSavedWhenItsFolderWasDeletedMeanwhile() throws Exception {
		StartActivity s = flyWithVideo(true);
		// The folder is removed after the screen is up, so the photo click has to create it again.
		// The returned File keeps the path for the lookup below.
		File dir = Phone.deleteFolder(FileManageSys.get_snapshot_path());
		s.findViewById(R.id.take_photo).performClick();
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(newest(dir.getPath(), ".jpg").getPath()));
	}

	@Test
	public void recordingWithTimer_videoAndCover() throws Exception {
		StartActivity s = flyWithVideo(true);
		TextView time = s.findViewById(R.id.record_time);
		// The clock shows only while recording. Reaching 00:01 shows that it ticks, and the second
		// click stops the recording and hides the clock.
		s.findViewById(R.id.record).performClick();
		Phone.idle();
		assertEquals(View.VISIBLE, time.getVisibility());
		until("clock at 00:01", () -> "00:01".contentEquals(time.getText()));
		s.findViewById(R.id.record).performClick();
		Phone.idle();
		assertEquals(View.GONE, time.getVisibility());
		assertFalse(MainActivity.camera.record_status());

		File video = newest(FileManageSys.get_record_path(), ".mjpeg");
		assertTrue(video.getPath().contains("/WIFI GO/WIFI GO_V/"));
		byte[] data = Files.readAllBytes(video.toPath());
		// Counts JPEG start markers FF D8 FF in the .mjpeg file. More than one means several
		// frames were appended.
		int jpegs = 0;
		for (int i = 0; i + 2 < data.length; i++)
			if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8 && (data[i + 2] & 0xff) == 0xff)
				jpegs++;
		assertTrue(jpegs + " frames recorded", jpegs > 1);
		// A cover image with the same name but a .jpg ending is saved beside the video.
		assertEquals(320, image(new File(video.getPath().replace(".mjpeg", ".jpg"))).getWidth());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
	}

	@Test
	public void split3dView() throws Exception {
		StartActivity s = flyWithVideo(true);
		View left = s.findViewById(R.id.sView), right = s.findViewById(R.id.sView_r);
		s.findViewById(R.id.d3).performClick();
		assertEquals(View.VISIBLE, right.getVisibility());
		// With 3D on, the left view gets a left margin of 0.117 of the screen width, truncated by
		// the int cast. For example, a width of 1920 gives 224.64, so the margin is 224.
		assertEquals((int) (0.117 * MyApplication.width), ((FrameLayout.LayoutParams) left.getLayoutParams()).leftMargin);
		assertTrue(StartActivity.selectd3);
		s.findViewById(R.id.d3).performClick();
		assertEquals(View.GONE, right.getVisibility());
		// Turning 3D off restores the left view's full width.
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, left.getLayoutParams().width);
	}

	@Test
	public void wifiIconFollowsTheSignal_alsoAfterThePhoneComesBack() throws Exception {
		StartActivity s = flyWithVideo(true);
		ImageView wifi = s.findViewById(R.id.wifi);
		// The expected level comes from the same calculateSignalLevel with five levels, so the
		// checks do not depend on its thresholds.
		assertEquals(WifiManager.calculateSignalLevel(-50, 5), wifi.getDrawable().getLevel());
		signal(s, -85);
		assertEquals(WifiManager.calculateSignalLevel(-85, 5), wifi.getDrawable().getLevel());
		// Checks that the icon still follows the signal after the screen pauses and resumes. The
		// 300 ms idle lets whatever the resume posted run before the next broadcast.
		flight.pause();
		flight.resume();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		signal(s, -60);
		assertEquals(WifiManager.calculateSignalLevel(-60, 5), wifi.getDrawable().getLevel());
		// Paused again while connected: the receiver let go is the one registered on the return.
		flight.pause();
		flight.resume();
	}

	/**
	 * Sets the RSSI on the shadowed connection info and broadcasts RSSI_CHANGED_ACTION. Phone.idle
	 * delivers the broadcast before the caller checks the icon.
	 */
	private static void signal(Context c, int rssi) {
		WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm.getConnectionInfo()).setRssi(rssi);
		c.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		Phone.idle();
	}

	@Test
	public void cameraGoneBeforeTheBaudCheck_noCrash() throws Exception {
		// Uncaught exceptions on any thread are collected instead of ending the run, so a crash on
		// a background thread becomes a failed assertion. The list is copy-on-write because the
		// handler may run on another thread. The old handler is restored in finally.
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// With no board yet, the first connection fails. The board is started only afterwards,
			// so a later check is the one that finds it.
			fly(false, 0);
			Thread.sleep(300);
			Phone.idle();
			board = new CameraBoard(System.out);
			board.start();
			// The screen's next connection check finds the camera; its message 9 waits on the main looper.
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			long end = System.currentTimeMillis() + 5000;
			// Waits while the main looper has nothing queued, that is until the connect result has
			// been posted, for at most 5 s.
			while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
				Thread.sleep(10);
			assertTrue(MainActivity.camera.connect_status);
			// Gone before the baud check: its request fails and getHtml gives null.
			board.stop();
			Phone.idle();
			Thread.sleep(500);
			assertTrue("crashed: " + crashes, crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}

	@Test
	public void gravityInMode1_backFromTrackModeHidesTheLeftStick() throws Exception {
		StartActivity s = fly(false, 6);
		// Mode 1, then gravity on, then into track mode and back out must restore the gravity
		// layout. The left stick and pad stay hidden, while the right stick, the right pad and the
		// tilt overlay are shown.
		s.findViewById(R.id.mode).performClick();
		s.findViewById(R.id.gravity).performClick();
		s.findViewById(R.id.track).performClick();
		s.findViewById(R.id.back).performClick();
		for (int id : new int[] { R.id.show1, R.id.left_up_ll })
			assertEquals(View.GONE, s.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.show2, R.id.turnup_right_ll, R.id.middle_grivtiybg })
			assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
	}

	@Test
	public void destroyedInTrackMode_senderStops_nextScreenLeavesWithBack() throws Exception {
		// The first screen is built by hand so that it can be destroyed while still in track mode.
		// The check is that the static timersend is cleared and that back on a fresh screen
		// finishes it.
		board = new CameraBoard(System.out);
		board.start();
		Phone.join("cam", "192.168.1.100");
		MainActivity home = Phone.home();
		ActivityController<StartActivity> first = Phone.fly(home, StartActivity.class, false);
		first.get().findViewById(R.id.track).performClick();
		// Destroyed without pressing back, so track mode is still on during teardown.
		first.pause().stop().destroy();
		assertNull("sender of the destroyed screen", StartActivity.timersend);
		flight = Phone.fly(home, StartActivity.class, false);
		flight.get().findViewById(R.id.back).performClick();
		assertTrue(flight.get().isFinishing());
	}

	@Test
	public void vgaIconSwitches() throws Exception {
		StartActivity s = fly(false, 6);
		ImageView vga = s.findViewById(R.id.vga);
		// Each click swaps the icon between p720 and vga. The shadow reports the resource id the
		// drawable was created from.
		vga.performClick();
		assertEquals(R.drawable.p720, shadowOf(vga.getDrawable()).getCreatedFromResId());
		vga.performClick();
		assertEquals(R.drawable.vga, shadowOf(vga.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void homeTakesCameraCallbacks_andTearsItDown() throws Exception {
		board = new CameraBoard(System.out);
		board.start();
		Phone.join("cam", "192.168.1.100");
		// Only the home screen is built here, so the connection and the video come from it alone.
		Phone.home();
		CameraManage camera = MainActivity.camera;
		camera.connect();
		until("home plays the video", () -> CameraManage.play_status);
		// What MainActivity.onDestroy does before it ends the process.
		if (camera.play_status)
			camera.stop_video();
		// Stop, disconnect and exit must leave both the static play flag and this camera's connect
		// flag false.
		camera.disconnect();
		camera.exitApk();
		assertFalse(CameraManage.play_status);
		assertFalse(camera.connect_status);
	}

	@Test
	public void connectionRefused_thenRetriedUntilTheCameraIsUp() throws Exception {
		// No board is started, so the connection fails and taking a photo only gives the
		// not-connected toast.
		StartActivity s = fly(false, 0);
		Thread.sleep(300);
		Phone.idle();
		assertFalse(MainActivity.camera.connect_status);
		s.findViewById(R.id.take_photo).performClick();
		assertEquals("The camera is not connected", ShadowToast.getTextOfLatestToast());

		board = new CameraBoard(System.out);
		board.start();
		// The main looper is advanced in 250 ms steps so the screen's delayed connection checks
		// run. The 50 ms sleeps let other threads make progress in between.
		long end = System.currentTimeMillis() + 5000;
		while (!CameraManage.play_status && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		until("video after retry", () -> s.findViewById(R.id.sView).getVisibility() == View.VISIBLE);
	}

	/**
	 * The string is resolved through the application, so the toast is compared with the same text
	 * the app shows.
	 */
	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
