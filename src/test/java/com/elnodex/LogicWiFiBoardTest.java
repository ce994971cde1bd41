/*
 * Tests NewStartActivity on board kind 1 against a LogicWiFiBoard on loopback. The screen is
 * reached either by remote(), where the ElnoDex SSID makes start open it directly, or by flying(),
 * through the chooser. spy puts a proxy in the LogicWiFi singleton's callback slot. The proxy
 * notes each frame given to CallbackStream in shown, then forwards every call to the screen. The
 * board keeps the commands and control frames it receives; until polls these while running the
 * main looper, and end destroys the screen and stops the board.
 */
package com.elnodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.utils.FileManageSys;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import board.LogicWiFiBoard;

/** Board 1: NewStartActivity flying through LogicWiFi, with the board stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogicWiFiBoardTest {
	/**
	 * Not final: the link-loss test swaps in a new board, and end stops whichever board is
	 * current.
	 */
	private LogicWiFiBoard board = new LogicWiFiBoard(System.out);
	private ActivityController<NewStartActivity> screen;
	/**
	 * A singleton shared by all tests, so spy must reassign its Interface for each new screen.
	 */
	private final LogicWiFi lw = LogicWiFi.getInstance();
	/**
	 * Volatile so a frame recorded by the thread that delivers callbacks is seen by the polling
	 * test thread.
	 */
	private volatile LogicWiFi.lgFrameInFo shown;

	@After
	public void end() {
		// Goes through pause and stop before destroy, in lifecycle order.
		if (screen != null)
			screen.pause().stop().destroy();
		board.stop();
	}

	/** Joins an "ElnoDex " network and taps start: remote mode, as the app opens it. */
	private NewStartActivity remote() throws Exception {
		Phone.join("ElnoDex 1234", "192.168.30.100");
		MainActivity home = Phone.home();
		home.findViewById(R.id.starticonv).performClick();
		// The controller is kept in screen so end can tear it down.
		return spy(screen = Phone.open(home, NewStartActivity.class));
	}

	/** Another network on the board's subnet, and the chooser's phone-control mode. */
	private NewStartActivity flying() throws Exception {
		Phone.join("Drone 1234", "192.168.30.100");
		return spy(screen = Phone.fly(Phone.home(), NewStartActivity.class, false));
	}

	/** Passes the library's callbacks on to the screen, noting the frames it is handed. */
	private NewStartActivity spy(ActivityController<NewStartActivity> c) {
		NewStartActivity a = c.get();
		// The proxy forwards by calling the same method on the activity, so the activity must
		// implement LogicWiFiInterface.
		lw.Interface = (LogicWiFi.LogicWiFiInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LogicWiFi.LogicWiFiInterface.class }, (p, m, args) -> {
					// The frame is noted before forwarding, so shown is set even if the screen's
					// handler throws.
					if (m.getName().equals("CallbackStream"))
						shown = (LogicWiFi.lgFrameInFo) args[0];
					return m.invoke(a, args);
				});
		return a;
	}

	private static void until(String what, BooleanSupplier done) throws InterruptedException {
		// The condition is checked first, so an already true one returns at once; between checks,
		// the loop sleeps 20 ms and runs due looper tasks, up to 5 s.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + what + " within 5 s");
			Phone.idle();
		}
	}

	private static Bitmap shot(View v) {
		// The view must already be laid out; a zero width or height would make createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static File newest(String dir, String ext) {
		File last = null;
		// Picks the matching file whose name sorts last; returns null when nothing matches.
		for (File f : new File(dir).listFiles())
			if (f.getName().endsWith(ext) && (last == null || f.getName().compareTo(last.getName()) > 0))
				last = f;
		return last;
	}

	private static String head(File f, int n) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			return new String(in.readNBytes(n), "ISO-8859-1");
		}
	}

	private static int diff(int a, int b) {
		int d = 0;
		// Takes the largest difference over the three low bytes of the colour, ignoring alpha. For
		// example, 0xFF102030 against 0xFF122A30 gives max(0, 10, 2) = 10.
		for (int s = 0; s < 24; s += 8)
			d = Math.max(d, Math.abs((a >> s & 0xff) - (b >> s & 0xff)));
		return d;
	}

	@Test
	public void videoShowsTheStillUntilTheBoardsFramesCome() throws Exception {
		// The screen opens before the board starts, so no frame has arrived yet.
		NewStartActivity a = remote();
		View video = a.findViewById(R.id.newSview);
		Bitmap still = shot(video);
		Bitmap bg = BitmapFactory.decodeResource(a.getResources(), R.drawable.files_bg);
		int w = still.getWidth(), h = still.getHeight();
		// A centre pixel within 8 of the files_bg centre shows the still image is on screen.
		assertTrue(diff(still.getPixel(w / 2, h / 2), bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2)) < 8);
		board.start();
		until("frame shown", () -> shown != null);
		Bitmap frame = shot(video);
		assertFalse(frame.sameAs(still));
		// Later frames must differ from the first, so the picture is moving rather than a single
		// decoded frame.
		until("moving picture", () -> !shot(video).sameAs(frame));
	}

	@Test
	public void controlFramesKeepReachingTheBoardWithPrivilege() throws Exception {
		board.start();
		flying();
		until("frames", () -> board.frames().size() > 0);
		// On the default protocol the board grants privilege before frames are counted.
		assertTrue(board.commands().contains("privilege granted"));
		int before = board.frames().size();
		until("more frames", () -> board.frames().size() > before);
		List<byte[]> f = board.frames();
		// The last frame received must equal the screen's static targets array, byte for byte.
		assertArrayEquals(NewStartActivity.targets, f.get(f.size() - 1));
	}

	@Test
	public void protocol3WithoutPrivilegeSendsNothing() throws Exception {
		board.setProtocol(3);
		board.setPrivilege(false);
		board.start();
		flying();
		until("privilege answer", () -> board.commands().contains("privilege refused"));
		// Gives the sender 300 ms in which it could have sent; the link must be up and the frame
		// count still zero.
		Thread.sleep(300);
		assertEquals(1, lw.IsConnect());
		assertEquals(0, board.frames().size());
	}

	@Test
	public void photoSavesTheFrameAsJpegAndOnTheSdCard() throws Exception {
		board.start();
		NewStartActivity a = remote();
		until("frame", () -> shown != null);
		a.findViewById(R.id.take_photo).performClick();
		// Waits for both the file and its scan, since these happen apart.
		until("photo", () -> newest(FileManageSys.get_snapshot_path(), ".jpg") != null
				&& ShadowMediaScannerConnection.getSavedPaths().size() > 0);
		File photo = newest(FileManageSys.get_snapshot_path(), ".jpg");
		assertEquals("\u00ff\u00d8", head(photo, 2));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the image bounds are decoded, to read the width without the pixels.
		o.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(photo)) {
			BitmapFactory.decodeStream(in, null, o);
		}
		// A width of 640 is the VGA frame size the board sends by default.
		assertEquals(640, o.outWidth);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
		assertTrue(board.commands().contains("sd photo 1"));
	}

	@Test
	public void photoSavedWhenItsFolderWasDeletedMeanwhile() throws Exception {
		board.start();
		NewStartActivity a = remote();
		until("frame", () -> shown != null);
		// The folder is removed after a frame arrives, so the photo must recreate it and save a
		// non-empty file there.
		File dir = Phone.deleteFolder(FileManageSys.get_snapshot_path());
		a.findViewById(R.id.take_photo).performClick();
		until("photo", () -> ShadowMediaScannerConnection.getSavedPaths().stream()
				.anyMatch(p -> p.startsWith(dir.getPath()) && new File(p).length() > 0));
	}

	@Test
	public void recordingWritesFramesWithThumbnailTimerAndSdCard() throws Exception {
		board.start();
		NewStartActivity a = remote();
		until("frame", () -> shown != null);
		View record = a.findViewById(R.id.record);
		TextView time = a.findViewById(R.id.record_time);
		record.performClick();
		// The record state is 1 straight after the click, without waiting.
		assertEquals(1, lw.RecordState());
		assertEquals(View.VISIBLE, time.getVisibility());
		until("timer at 00:01", () -> time.getText().toString().equals("00:01"));
		// The board must get the mp4 format command and the start command for its own SD
		// recording.
		assertTrue(board.commands().containsAll(List.of("sd format 1 mp4", "sd record start")));
		record.performClick();
		assertEquals(View.GONE, time.getVisibility());
		assertTrue(board.commands().contains("sd record stop"));
		File video = newest(FileManageSys.get_record_path(), ".mp4");
		// The file starts with a YUV4MPEG2 header for 640 by 480 frames.
		assertTrue(head(video, 24).startsWith("YUV4MPEG2 W640 H480"));
		// More than ten frames' worth at 1.5 bytes a pixel: 640 × 480 × 3 / 2 = 460800 bytes a
		// frame, so the file must exceed 4608000 bytes.
		assertTrue(video.length() > 10 * 640 * 480 * 3 / 2);
		String thumb = video.getPath().replace(".mp4", ".jpg");
		// The thumbnail shares the video's name with .jpg and may appear later, hence the wait.
		until("thumbnail", () -> new File(thumb).length() > 0);
	}

	@Test
	public void vgaAnd720pReachTheBoardAndChangeTheFrameSize() throws Exception {
		board.start();
		NewStartActivity a = flying();
		until("VGA frame", () -> shown != null && shown.Width == 640 && shown.Height == 480);
		// The vga button toggles: this tap switches to 720p and sends "param <id> 03"; the next
		// tap returns to VGA with "01".
		a.findViewById(R.id.vga).performClick();
		until("720p frame", () -> shown.Width == 1280 && shown.Height == 720);
		assertTrue(board.commands().contains("param " + lw.getStResolutionKId() + " 03"));
		a.findViewById(R.id.vga).performClick();
		until("VGA frame again", () -> shown.Width == 640);
		assertTrue(board.commands().contains("param " + lw.getStResolutionKId() + " 01"));
	}

	@Test
	public void threeDSplitsTheVideoInTwoHalves() throws Exception {
		board.start();
		NewStartActivity a = remote();
		until("frame", () -> shown != null);
		a.findViewById(R.id.d3).performClick();
		View left = a.findViewById(R.id.newSview), right = a.findViewById(R.id.new3dview);
		assertEquals(View.VISIBLE, right.getVisibility());
		// The halves are laid out on a later pass, so their widths are polled until each is half
		// the screen width.
		until("halves laid out", () -> right.getWidth() == MyApplication.width / 2 && left.getWidth() == right.getWidth());
		assertEquals(MyApplication.width / 2, right.getLeft());
		// Both views must show the same picture.
		assertTrue(shot(left).sameAs(shot(right)));
	}

	@Test
	public void wifiIconShowsTheSignalThenNoSignalWhenTheBoardGoesAway() throws Exception {
		board.start();
		NewStartActivity a = remote();
		ImageView wifi = a.findViewById(R.id.wifi);
		until("link", () -> lw.IsConnect() == 1);
		// Signal level 4 once the link is up.
		assertEquals(4, wifi.getDrawable().getLevel());
		board.stop();
		// When the board goes away, the icon changes to the no-signal drawable and the link reads
		// 0.
		until("no-signal icon", () -> shadowOf(wifi.getDrawable()).getCreatedFromResId() == R.drawable.wifi0);
		assertEquals(0, lw.IsConnect());
	}

	@Test
	public void afterLinkLossFramesStopAndResumeWhenTheBoardIsBack() throws Exception {
		board.start();
		flying();
		until("frames", () -> board.frames().size() > 0);
		board.stop();
		until("link loss", () -> lw.IsConnect() == 0);
		// A fresh board on the same address; frames must resume without reopening the screen.
		board = new LogicWiFiBoard(System.out);
		board.start();
		until("frames to the board back", () -> board.frames().size() > 0);
	}

	@Test
	public void framesReachTheBoardFromTheNextScreenAfterOneClosedInTrackMode() throws Exception {
		board.start();
		flying().findViewById(R.id.track).performClick();
		until("frames", () -> board.frames().size() > 0);
		// The first screen is closed while in track mode.
		screen.pause().stop().destroy();
		flying();
		// The next screen must reconnect and raise the frame count beyond what the first screen
		// sent.
		until("link", () -> lw.IsConnect() == 1);
		int before = board.frames().size();
		until("frames from the next screen", () -> board.frames().size() > before);
	}

	@Test
	public void framesComeBackAfterACallThatStoppedThemInTrackMode() throws Exception {
		board.start();
		NewStartActivity a = flying();
		a.findViewById(R.id.track).performClick();
		until("frames", () -> board.frames().size() > 0);
		// Stops sending directly, as the call handling does.
		a.stopSendMsg(); // as PhoneStatReceiver does 20 s into a call
		Thread.sleep(300);
		// Pausing and resuming the screen must restart sending while it is still in track mode.
		screen.pause().resume();
		int before = board.frames().size();
		until("frames after the call", () -> board.frames().size() > before);
	}
}
