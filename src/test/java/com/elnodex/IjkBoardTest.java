/*
 * Tests IjkStartActivity on board kind 2. setUp starts an IjkBoard on loopback and joins a
 * 192.168.199 network. Each test opens the screen through the home screen's chooser with fly, and
 * tearDown destroys the screen and stops the board. The board keeps the control frames and stream
 * requests it receives. Tests poll these with run and until, which advance the main looper and
 * real time together because the screen sends from timers and background work that need both.
 * Photo and video output is located through the paths handed to the media scanner.
 */
package com.elnodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import board.IjkBoard;
import com.zenvevan.utils.FileManageSys;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/** Board 2: IjkStartActivity, opened from the home screen, against the IJK board stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IjkBoardTest {
	/**
	 * Not final: the playback test swaps in a fresh board, and tearDown stops whichever board is
	 * current.
	 */
	private IjkBoard board = new IjkBoard(System.out);
	/**
	 * Set by fly so tearDown can destroy the screen; a test that destroys the screen itself sets
	 * this back to null.
	 */
	private ActivityController<IjkStartActivity> screen;

	@Before
	public void setUp() throws Exception {
		board.start();
		Phone.join("drone", "192.168.199.100");
	}

	@After
	public void tearDown() {
		if (screen != null)
			screen.destroy();
		board.stop();
	}

	private IjkStartActivity fly(boolean remote) {
		// The false or true argument chooses the chooser's phone-control or remote button.
		screen = Phone.fly(Phone.home(), IjkStartActivity.class, remote);
		return screen.get();
	}

	/** Runs the main looper and the wall clock together until ok holds, ms at most; tells whether it held. */
	private static boolean run(long ms, BooleanSupplier ok) throws InterruptedException {
		// Both steps are needed. Idling the looper for 20 ms fires due main-thread work, and the
		// sleep lets sockets and other threads progress in wall time.
		long end = System.currentTimeMillis() + ms;
		while (!ok.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// Checks once more after the loop, so a condition that turned true on the last pass still
		// counts.
		return ok.getAsBoolean();
	}

	private static void until(BooleanSupplier ok) throws InterruptedException {
		assertTrue(run(3000, ok));
	}

	/** The last control frame the board got (all zero before the first). */
	private byte[] last() {
		List<byte[]> f = board.frames();
		// Returns ten zero bytes before any frame, so checks such as last()[0] == (byte) 255 keep
		// polling instead of failing on an empty list.
		return f.isEmpty() ? new byte[10] : f.get(f.size() - 1);
	}

	private static void touch(View v, int action) {
		// The event goes through the view's full touch dispatch, so its touch listener sees the
		// given action at (1, 1).
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private static String scanned(String suffix) {
		// Returns the first scanned path with the suffix; the error lists all scanned paths to
		// help diagnose a miss.
		for (String p : ShadowMediaScannerConnection.getSavedPaths())
			if (p.endsWith(suffix))
				return p;
		throw new AssertionError("nothing scanned ending " + suffix + ": " + ShadowMediaScannerConnection.getSavedPaths());
	}

	private static int jpegs(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		int n = 0;
		// Counts each 0xFF 0xD8 0xFF, the JPEG start-of-image marker followed by the next marker.
		// One photo gives 1, and a recording of JPEG frames gives one per frame. The i + 2 bound
		// keeps every read inside the array.
		for (int i = 0; i + 2 < b.length; i++)
			if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xd8 && (b[i + 2] & 0xff) == 0xff)
				n++;
		return n;
	}

	@Test
	public void phoneControlKeepsSendingTheFrameToTheBoard() throws Exception {
		fly(false);
		until(() -> board.frames().size() > 0);
		int before = board.frames().size();
		// A second, later frame shows that the frame is sent repeatedly, not once.
		until(() -> board.frames().size() > before);
		List<byte[]> frames = board.frames();
		byte[] f = frames.get(frames.size() - 1);
		assertEquals(10, f.length);
		byte x = 0;
		// The tenth byte must be the XOR of the first nine plus 0x55, cut to a byte. For example,
		// bytes that XOR to 0x80 need 0xD5.
		for (int i = 0; i < 9; i++)
			x ^= f[i];
		assertEquals((byte) (x + 0x55), f[9]);
	}

	@Test
	public void hideHidesAndShowsTheControlsWhileTheFrameGoesOn() throws Exception {
		IjkStartActivity a = fly(false);
		View hide = a.findViewById(R.id.hide), up = a.findViewById(R.id.left_up_ll);
		// Each tap toggles the pads between gone and visible.
		hide.performClick();
		assertEquals(View.GONE, up.getVisibility());
		hide.performClick();
		assertEquals(View.VISIBLE, up.getVisibility());
		// Frames must keep arriving while the controls are toggled.
		int before = board.frames().size();
		until(() -> board.frames().size() > before);
	}

	@Test
	public void aCancelledTouchEndsAsAReleaseOnPadAndTiltOverlay() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before fly, so it exists when the screen looks up sensors.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		IjkStartActivity a = fly(false);
		// Mode 2: the left up pad is throttle; held, it goes to full.
		View up = a.findViewById(R.id.left_up_ll);
		touch(up, MotionEvent.ACTION_DOWN);
		until(() -> last()[0] == (byte) 255);
		touch(up, MotionEvent.ACTION_CANCEL);
		// A cancel must return the throttle byte to centre (128), as a release would.
		until(() -> last()[0] == (byte) 128);
		// Tilt mode shows an overlay whose touch enables steering by the accelerometer.
		a.findViewById(R.id.gravity).performClick();
		View overlay = a.findViewById(R.id.middle_grivtiybg);
		touch(overlay, MotionEvent.ACTION_DOWN);
		// Values of -6 and 6 on the first two axes must drive byte 3 to its 255 end.
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { -6, 6, 0 }).build());
		until(() -> last()[3] == (byte) 255);
		touch(overlay, MotionEvent.ACTION_CANCEL);
		// A cancel on the overlay must recentre byte 3, just as on the pad.
		until(() -> last()[3] == (byte) 128);
	}

	@Test
	public void aScreenClosedInTrackModeLeavesNoSenderBehind() throws Exception {
		fly(false).findViewById(R.id.track).performClick();
		// The first screen goes through the full lifecycle to its end while in track mode.
		screen.pause().stop().destroy();
		IjkStartActivity a = fly(false);
		a.findViewById(R.id.speed2).performClick();
		// speed2 on the new screen must set bit 0x80 of byte 5 in the latest frame. A sender left
		// running by the first screen could keep overwriting that frame.
		until(() -> (last()[5] & 0x80) != 0);
	}

	@Test
	public void photoIsSavedToastedAndScanned() throws Exception {
		IjkStartActivity a = fly(false);
		a.findViewById(R.id.take_photo).performClick();
		String photo = scanned(".jpg");
		// The photo lies in the snapshot folder, with a name starting "PIC", and holds exactly one
		// JPEG.
		assertTrue(photo.startsWith(FileManageSys.get_snapshot_path() + "PIC"));
		assertEquals(1, jpegs(new File(photo)));
		assertEquals("拍照完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingRunsItsTimerAndIsScannedWhenFinished() throws Exception {
		IjkStartActivity a = fly(false);
		TextView time = a.findViewById(R.id.record_time);
		a.findViewById(R.id.record).performClick();
		// Idling delivers the toast that was posted after the click.
		ShadowLooper.idleMainLooper();
		assertEquals("开始录像", ShadowToast.getTextOfLatestToast());
		// The timer must reach 00:01 within the 3 s that until allows.
		until(() -> "00:01".contentEquals(time.getText()));
		a.findViewById(R.id.record).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("录像完成", ShadowToast.getTextOfLatestToast());
		File video = new File(scanned(".mp4"));
		assertEquals(FileManageSys.get_record_path(), video.getParent() + "/");
		// More than two JPEG markers means the recording holds several frames.
		assertTrue(jpegs(video) > 2);
		assertEquals("00:00", time.getText().toString());
	}

	@Test
	public void recordingThatFailsToStartLeavesNoClockRunning() throws Exception {
		IjkStartActivity a = fly(false);
		// Deleting the record folder makes the recording fail to start; the timer view must then
		// stay hidden.
		Phone.deleteFolder(FileManageSys.get_record_path());
		a.findViewById(R.id.record).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("录像发生错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.record_time).getVisibility());
	}

	@Test
	public void d3SplitsTheVideoIntoTwoHalvesAndBack() throws Exception {
		// Remote mode, so the video view shows the stream.
		IjkStartActivity a = fly(true);
		IjkVideoView video = a.findViewById(R.id.ijkSview);
		ImageView d3 = a.findViewById(R.id.d3);
		d3.performClick();
		assertTrue(video.isVrMode());
		assertEquals(R.drawable.d3_press, shadowOf(d3.getDrawable()).getCreatedFromResId());
		// In VR mode both halves must draw the same picture; after the second tap they must
		// differ.
		assertTrue(halvesAlike(video));
		d3.performClick();
		assertFalse(video.isVrMode());
		assertFalse(halvesAlike(video));
	}

	private static boolean halvesAlike(IjkVideoView v) {
		// The width is rounded down to even so the two halves match in size. For example, 801
		// becomes 800, giving halves of 400.
		Bitmap b = Bitmap.createBitmap(v.getWidth() / 2 * 2, v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int w = b.getWidth() / 2;
		return Bitmap.createBitmap(b, 0, 0, w, b.getHeight()).sameAs(Bitmap.createBitmap(b, w, 0, w, b.getHeight()));
	}

	@Test
	public void wifiIconFollowsTheSignal() throws Exception {
		IjkStartActivity a = fly(true);
		ImageView icon = a.findViewById(R.id.wifi);
		// Phone.join set an RSSI of -50; the icon level is that signal mapped onto 5 levels.
		assertEquals(WifiManager.calculateSignalLevel(-50, 5), icon.getDrawable().getLevel());
		WifiManager wifi = (WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setRssi(-80);
		// The change reaches the screen only through this broadcast, delivered on the next idle.
		a.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(WifiManager.calculateSignalLevel(-80, 5), icon.getDrawable().getLevel());
		screen.destroy();
		// Cleared so tearDown does not destroy the screen a second time.
		screen = null;
		// Once the screen is destroyed, the icon must drop to level 0.
		assertEquals(0, icon.getDrawable().getLevel());
	}

	@Test
	public void playbackRestartsAfterTheStreamIsLost() throws Exception {
		fly(true);
		// Exactly one request means the stream was opened once.
		until(() -> board.requests().size() == 1);
		board.stop();
		// The condition never holds, so this just runs 800 ms for the app to notice the lost link
		// and have its retries refused.
		run(800, () -> false); // the lost link, then retries refused
		board = new IjkBoard(System.out);
		board.start();
		until(() -> board.requests().size() == 1);
		// The new board must see a single OPTIONS request for the stream, showing playback was
		// started again from scratch.
		assertArrayEquals(new String[] { "OPTIONS rtsp://127.0.0.1:6060/logic_05 RTSP/1.0" },
				board.requests().toArray());
	}
}
