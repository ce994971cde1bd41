/*
 * Drives the flight screens of the three boards (StartActivity, NewStartActivity and
 * IjkStartActivity) through sticks, pads, trims, buttons, tilt and track mode. Each control is
 * checked in the frame the sender keeps in that screen's static targets array. open joins the
 * board, builds the screen and picks the array. frame polls one byte until it holds the expected
 * value, and later advances the main looper's clock to reach timed resets. Opened screens are
 * collected so that close can tear them all down.
 */
package com.elnodex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.elnodex.track.DrawingWithBezier;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The controls of the three flight screens, checked in the frame the sender builds. */
@RunWith(RobolectricTestRunner.class)
public class FlightControlsTest {
	/**
	 * Every screen opened is kept here, so close can pause, stop and destroy each one.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * a and t always belong to the screen opened last. t is the live targets array, read in place,
	 * so a byte can change between two reads.
	 */
	private Activity a;
	private byte[] t;

	@After
	public void close() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
	}

	/** Joins the board's network and opens its flight screen from the home screen. */
	private <T extends Activity> T open(String ip, Class<T> screen, boolean remote) throws Exception {
		Phone.join("drone", ip);
		ActivityController<T> c = Phone.fly(Phone.home(), screen, remote);
		screens.add(c);
		a = c.get();
		// Each screen class keeps its own static frame, so the array has to match the class
		// opened.
		t = screen == StartActivity.class ? StartActivity.targets
				: screen == NewStartActivity.class ? NewStartActivity.targets : IjkStartActivity.targets;
		return c.get();
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	/**
	 * Fails after 5 s. what.toString() is evaluated on every pass, so the message frame supplies
	 * shows the frame as it was last read.
	 */
	private static void await(BooleanSupplier ok, Object what) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!ok.getAsBoolean()) {
			assertTrue(what.toString(), System.currentTimeMillis() < end);
			Phone.idle();
			Thread.sleep(10);
		}
	}

	/** Waits until the sender has put value v in byte i of the frame. */
	private void frame(int i, int v) throws InterruptedException {
		// Bytes are masked with 0xFF because the array is signed. For example, 219 is stored as
		// -37.
		await(() -> (t[i] & 0xFF) == v, new Object() {
			public String toString() {
				return "byte " + i + ": want " + v + ", frame " + java.util.Arrays.toString(t);
			}
		});
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Moves the main looper's clock ahead by ms and runs whatever falls due, so timed resets are
	 * reached without real waiting.
	 */
	private static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Drags a stick from its centre to (x, y) and waits for its channels to move. */
	private static void drag(View stick, float x, float y) throws InterruptedException {
		// Touches down at the stick's centre, half its airsize, then moves to (x, y). The wait
		// watches only thro and elev, so the target point has to move at least one of them off
		// 128.
		float c = ((AirSld) stick).airsize / 2;
		touch(stick, MotionEvent.ACTION_DOWN, c, c);
		touch(stick, MotionEvent.ACTION_MOVE, x, y);
		await(() -> AirSld.thro != 128 || AirSld.elev != 128, "stick moved");
	}

	@Test
	public void remoteModeShowsOnlyBackWifiFilesAnd3dAndSendsNothing() throws Exception {
		// In remote mode only back, wifi, files and 3D stay visible, and no sender is created, so
		// timersend stays null.
		open("192.168.199.2", IjkStartActivity.class, true);
		for (int id : new int[] { R.id.back, R.id.wifi, R.id.files, R.id.d3 })
			assertEquals(View.VISIBLE, v(id).getVisibility());
		for (int id : new int[] { R.id.show1, R.id.show2, R.id.left_up_ll, R.id.turnup_right_ll, R.id.package1,
				R.id.resettune, R.id.stop, R.id.takeoff, R.id.head, R.id.mode, R.id.track, R.id.hide, R.id.gravity })
			assertEquals(View.GONE, v(id).getVisibility());
		assertNull(IjkStartActivity.timersend);
	}

	@Test
	public void sticksSetChannelsByModeAndReleaseRecentres() throws Exception {
		open("192.168.1.2", StartActivity.class, false);
		View left = v(R.id.show1), right = v(R.id.show2);
		// Mode 2: the left stick is throttle and rudder; up-left gives 255 and 0 (mirrored to 127).
		drag(left, 0, 0);
		frame(0, 255);
		frame(2, 127);
		// Releasing the stick puts throttle and rudder back at the centre, 128.
		touch(left, MotionEvent.ACTION_UP, 0, 0);
		frame(0, 128);
		frame(2, 128);
		// The right stick is elevator and aileron; down-right gives 0 (folded to 255) and 255.
		float s = ((AirSld) right).airsize;
		// (airsize, airsize) is the stick's bottom-right corner.
		drag(right, s, s);
		frame(1, 255);
		frame(3, 255);
		touch(right, MotionEvent.ACTION_UP, s, s);
		frame(1, 128);
		frame(3, 128);
	}

	@Test
	public void padsSendShortValueThenFullAfterOneSecondThenCentre() throws Exception {
		open("192.168.30.2", NewStartActivity.class, false);
		View up = v(R.id.turnup_right_ll), left = v(R.id.turnleft_right_ll);
		// A pad press first sends elevator 219, which goes out as 219 - 128 = 91. After 600 ms it
		// is still 91. The wait then sees 255 - 128 = 127 once a full second has passed, and
		// release recentres it.
		touch(up, MotionEvent.ACTION_DOWN, 1, 1);
		frame(1, 219 - 128);
		Thread.sleep(600);
		assertEquals(219 - 128, t[1]);
		frame(1, 255 - 128);
		touch(up, MotionEvent.ACTION_UP, 1, 1);
		frame(1, 128);
		// Aileron below the centre is mirrored: 36 goes out as 127 - 36.
		touch(left, MotionEvent.ACTION_DOWN, 1, 1);
		frame(3, 127 - 36);
		touch(left, MotionEvent.ACTION_UP, 1, 1);
		frame(3, 128);
	}

	@Test
	public void trimsAreReadStoredSentMirroredAndReset() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An elevator trim of 50 is stored before the screen opens, and it must show in byte 5
		// once the screen reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("elev", 50).commit();
		open("192.168.199.2", IjkStartActivity.class, false);
		frame(5, 50);
		// Aileron trim 40 goes out unchanged in byte 7. The package2 trim of 10 is mirrored around
		// 32, giving 22 in byte 6. The aileron value is also written to preferences.
		bar(R.id.package3).setProgress(40);
		bar(R.id.package2).setProgress(10);
		frame(7, 40);
		frame(6, 32 - 10);
		assertEquals(40, PreferenceManager.getDefaultSharedPreferences(app).getInt("aile", 0));
		// The checksum is checked on a copy because the sender can rewrite t between reads. Byte 9
		// is the XOR of bytes 0 to 8 plus 0x55.
		byte[] f = t.clone();
		int x = 0;
		for (int i = 0; i < 9; i++)
			x ^= f[i];
		assertEquals((byte) (x + 0x55), f[9]);

		// Reset puts all four trim bytes back to the centre, 32, and also sets the stored aileron
		// and its bar to 32.
		v(R.id.resettune).performClick();
		for (int i = 5; i <= 8; i++)
			frame(i, 32);
		assertEquals(32, PreferenceManager.getDefaultSharedPreferences(app).getInt("aile", 0));
		assertEquals(32, bar(R.id.package3).getProgress());
		// Byte 8 still holds 32 at 2900 ms after the reset and is 0 by 3000 ms, and the reset
		// button is enabled again.
		later(2900);
		frame(8, 32);
		later(100);
		frame(8, 0);
		assertTrue(v(R.id.resettune).isEnabled());
	}

	private SeekBar bar(int id) {
		// Seekbar_package holds its SeekBar as its first child.
		return (SeekBar) ((Seekbar_package) v(id)).getChildAt(0);
	}

	@Test
	public void takeOffLandingAndLongPressStopLastOneSecond() throws Exception {
		open("192.168.1.2", StartActivity.class, false);
		// Takeoff adds bit 64 to the 32 in byte 7 for one second, and landing puts 8 in byte 8 for
		// one second.
		v(R.id.takeoff).performClick();
		frame(7, 32 + 64);
		later(1000);
		frame(7, 32);
		v(R.id.landing).performClick();
		frame(8, 8);
		later(1000);
		frame(8, 0);
		v(R.id.takeoff).performClick();
		// A plain click on stop is not handled. Only a long press sends 16 in byte 8, which clears
		// the takeoff bit at once and lasts one second.
		assertFalse(v(R.id.stop).performClick());
		frame(7, 32 + 64);
		assertTrue(v(R.id.stop).performLongClick());
		frame(8, 16);
		frame(7, 32);
		later(1000);
		frame(8, 0);
	}

	@Test
	public void oneKeyStopLastsTwoSecondsOnBoard1() throws Exception {
		open("192.168.30.2", NewStartActivity.class, false);
		// On board 1 the stop value 16 still holds at 1900 ms and is gone by 2000 ms.
		v(R.id.stop).performLongClick();
		frame(8, 16);
		later(1900);
		frame(8, 16);
		later(100);
		frame(8, 0);
	}

	@Test
	public void headlessSpeedAndRollOverWithItsTimeoutAndClearing() throws Exception {
		open("192.168.30.2", NewStartActivity.class, false);
		// Headless adds 128 to the 32 in byte 7, and speed 2 adds 128 to the 32 in byte 5. A
		// second headless click removes only its own bit.
		v(R.id.head).performClick();
		v(R.id.speed2).performClick();
		frame(7, 32 + 128);
		frame(5, 32 + 128);
		v(R.id.head).performClick();
		frame(7, 32);
		// A pad press clears an armed roll-over 200 ms later.
		v(R.id.turnup).performClick();
		// Arming roll-over sets byte 4 to 96, up from its resting 32.
		frame(4, 96);
		touch(v(R.id.turnright_right_ll), MotionEvent.ACTION_DOWN, 1, 1);
		touch(v(R.id.turnright_right_ll), MotionEvent.ACTION_UP, 1, 1);
		later(200);
		frame(4, 32);
		// So does a stick pushed out of the 64..128 band.
		v(R.id.turnup).performClick();
		frame(4, 96);
		View stick = v(R.id.show2);
		// The corner (0, 0) lies outside the 64 to 128 band, so the armed roll-over is cleared.
		drag(stick, 0, 0);
		touch(stick, MotionEvent.ACTION_MOVE, 0, 0);
		later(200);
		frame(4, 32);
		touch(stick, MotionEvent.ACTION_UP, 0, 0);
		// Left alone, it times out after 3 s.
		v(R.id.turnup).performClick();
		frame(4, 96);
		// The 3 s timeout is reached with a real sleep, after which frame's polling covers the
		// remaining time.
		Thread.sleep(2500);
		frame(4, 32);
	}

	@Test
	public void modeSwitchMovesThrottleRightAndIsRefusedUnderTilt() throws Exception {
		open("192.168.199.2", IjkStartActivity.class, false);
		// Mode 1 moves throttle to the right pad. Right up gives 219 in byte 0 and leaves elevator
		// at 128, and the left up pad now drives elevator, sent as 219 - 128.
		v(R.id.mode).performClick();
		assertEquals(1, IjkStartActivity.selectmode);
		assertEquals(View.VISIBLE, v(R.id.package4).getVisibility());
		assertEquals(View.GONE, v(R.id.package1).getVisibility());
		touch(v(R.id.turnup_right_ll), MotionEvent.ACTION_DOWN, 1, 1);
		frame(0, 219);
		frame(1, 128);
		touch(v(R.id.turnup_right_ll), MotionEvent.ACTION_UP, 1, 1);
		touch(v(R.id.left_up_ll), MotionEvent.ACTION_DOWN, 1, 1);
		frame(1, 219 - 128);
		touch(v(R.id.left_up_ll), MotionEvent.ACTION_UP, 1, 1);
		// With gravity on, a second mode click is refused with a toast and the mode stays at 1.
		v(R.id.gravity).performClick();
		v(R.id.mode).performClick();
		assertEquals(1, IjkStartActivity.selectmode);
		assertEquals("Please turn off the gravity and try again!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hideHidesAndShowsTheControls() throws Exception {
		open("192.168.30.2", NewStartActivity.class, false);
		int[] ids = { R.id.show1, R.id.show2, R.id.left_up_ll, R.id.turnup_right_ll, R.id.package1, R.id.back };
		// A second hide click brings the controls back, and the left pad still drives throttle
		// afterwards.
		v(R.id.hide).performClick();
		for (int id : ids)
			assertEquals(View.GONE, v(id).getVisibility());
		v(R.id.hide).performClick();
		for (int id : ids)
			assertEquals(View.VISIBLE, v(id).getVisibility());
		touch(v(R.id.left_up_ll), MotionEvent.ACTION_DOWN, 1, 1);
		frame(0, 219);
		touch(v(R.id.left_up_ll), MotionEvent.ACTION_UP, 1, 1);
	}

	@Test
	public void tiltDrivesTheRightStickWhileTheOverlayIsHeld() throws Exception {
		// The accelerometer is added before the screen opens, so it is already registered when
		// gravity is turned on.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		open("192.168.1.2", StartActivity.class, false);
		v(R.id.gravity).performClick();
		View overlay = v(R.id.middle_grivtiybg);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.GONE, v(R.id.show2).getVisibility());
		// Tilt counts only while the overlay is held. Values of -6 and 6 drive elevator to 255,
		// sent as 127, and aileron to 255.
		touch(overlay, MotionEvent.ACTION_DOWN, 1, 1);
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { -6, 6, 0 }).build());
		frame(1, 255 - 128);
		frame(3, 255);
		// Lifting the finger recentres both channels without any new sensor event.
		touch(overlay, MotionEvent.ACTION_UP, 1, 1);
		frame(1, 128);
		frame(3, 128);
	}

	@Test
	public void trackModeSteersByThePathWithItsSpeedButtonsAndBackLeavesIt() throws Exception {
		open("192.168.199.2", IjkStartActivity.class, false);
		v(R.id.track).performClick();
		View path = v(R.id.newtrackview);
		assertEquals(View.VISIBLE, path.getVisibility());
		assertEquals(View.GONE, v(R.id.show2).getVisibility());
		// Frames only on idleFor, so the ball stays on its first segment while the frame is read.
		ShadowChoreographer.setPaused(true);
		// A straight path to the right sends aileron 128 + (int)(127 * 0.8) = 128 + 101 = 229,
		// while elevator stays 128.
		touch(path, MotionEvent.ACTION_DOWN, 100, 100);
		touch(path, MotionEvent.ACTION_MOVE, 200, 100);
		touch(path, MotionEvent.ACTION_UP, 200, 100);
		frame(3, 128 + (int) (127 * 0.8));
		frame(1, 128);
		// The speed moves in steps of 2.3. One add gives 6.9, the next gives 9.2, and a third
		// leaves it at 9.2 with the middle icon at level 2. A sub brings it back to 6.9.
		v(R.id.newtra_add).performClick();
		assertEquals(6.9, DrawingWithBezier.Translate_Time, 1e-9);
		v(R.id.newtra_add).performClick();
		v(R.id.newtra_add).performClick();
		assertEquals(9.2, DrawingWithBezier.Translate_Time, 1e-9);
		assertEquals(2, ((android.widget.ImageView) v(R.id.newtra_mid)).getDrawable().getLevel());
		v(R.id.newtra_sub).performClick();
		assertEquals(6.9, DrawingWithBezier.Translate_Time, 1e-9);

		// In track mode back only leaves track mode. The screen stays open, the path hides, the
		// right stick returns and aileron recentres.
		v(R.id.back).performClick();
		assertFalse(IjkStartActivity.isTrack);
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, path.getVisibility());
		assertEquals(View.VISIBLE, v(R.id.show2).getVisibility());
		frame(3, 128);
	}

	@Test
	public void backStopsTheSenderAndLeaves() throws Exception {
		open("192.168.1.2", StartActivity.class, false);
		// Waiting for byte 4 at 32 makes sure the sender is running before back stops it. Outside
		// track mode, back clears timersend and finishes the screen.
		frame(4, 32);
		v(R.id.back).performClick();
		assertNull(StartActivity.timersend);
		assertTrue(a.isFinishing());
	}
}
