package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ijkplayer's video view (a library whose real build loads Android-only native code
 * that no registry serves): a plain view with only the members the app calls.
 * <p>
 * Playing an {@code rtsp://host:port/path} stream here means: a TCP link to host:port that asks
 * {@code OPTIONS} and gets {@code RTSP/1.0 200}; then the stream is prepared and stays up while the
 * link does. A refused or lost link, or a path without host, is reported to the error listener.
 * The view shows the stream's state (the path and whether it plays), twice side by side in VR mode.
 * Pictures and recordings are what the view shows, drawn into a bitmap: a picture is one JPEG; a
 * recording is the plainest file of frames, its JPEGs one after the other (motion JPEG), 10 a second.
 * {@code sendRtcpRrData} sends its bytes to the stream's host and port over UDP.
 */
public class IjkVideoView extends View {
	private static final String TAG = "IjkVideoView";
	private static final int TIMEOUT_MS = 2000;
	private static final int FRAME_MS = 100;

	/** The listeners of the view. */
	public interface IVideoView {
		interface OnPreparedListener {
			void onPrepared(IjkVideoView videoView);
		}

		interface OnErrorListener {
			boolean onError(IjkVideoView videoView, int what, int extra);
		}

		interface OnCompletionListener {
			void onCompletion(IjkVideoView videoView);
		}

		interface OnReceivedRtcpSrDataListener {
			void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data);
		}

		interface OnReceivedDataListener {
			void onReceivedData(IjkVideoView videoView, byte[] data);
		}

		/** resultCode 1: saved as fileName; below 0: failed. */
		interface OnTookPictureListener {
			void onTookPicture(IjkVideoView videoView, int resultCode, String fileName);
		}

		/** resultCode 0: started; 1: finished; below 0: failed. */
		interface OnRecordVideoListener {
			void onRecordVideo(IjkVideoView videoView, int resultCode, String fileName);
		}
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IVideoView.OnPreparedListener onPrepared;
	private IVideoView.OnErrorListener onError;
	private IVideoView.OnCompletionListener onCompletion;
	private IVideoView.OnReceivedRtcpSrDataListener onRtcpSr;
	private IVideoView.OnReceivedDataListener onData;
	private IVideoView.OnTookPictureListener onPicture;
	private IVideoView.OnRecordVideoListener onRecord;

	private String path;
	private volatile String host;
	private volatile int port;
	/** Bumped by every start and stop, so a link's thread reports only while it is the current one. */
	private int session;
	private Socket link;
	private boolean opened, playing, vr;
	private DatagramSocket udp;

	private final Object recordLock = new Object();
	private FileOutputStream recordOut;
	private String recordName;
	private int recordW, recordH;

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnErrorListener(IVideoView.OnErrorListener l) {
		onError = l;
	}

	/** A live stream has no end, so this one is never called. */
	public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
		onCompletion = l;
	}

	/** The board sends no RTCP sender reports to this stand-in, so this one is never called. */
	public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
		onRtcpSr = l;
	}

	/** The board sends no data to this stand-in, so this one is never called. */
	public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
		onData = l;
	}

	public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
		onPicture = l;
	}

	public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
		onRecord = l;
	}

	/** One render here: the view draws itself. */
	public void setRender(int render) {
	}

	/** The state picture always fills the view, whatever the ratio asked. */
	public void setAspectRatio(int aspectRatio) {
	}

	/** The stream to play, rtsp://host:port/path (port 554 when none); its host and port also get the RTCP bytes. */
	public void setVideoPath(String path) {
		this.path = path;
		String h = null;
		int p = -1;
		try {
			URI u = URI.create(path);
			h = u.getHost();
			p = u.getPort() < 0 ? 554 : u.getPort();
		} catch (IllegalArgumentException | NullPointerException e) {
			Log.w(TAG, "bad path " + path, e);
		}
		host = h;
		port = p;
	}

	/** Opens the stream unless it is open: prepared once the board answers, an error when it does not. */
	public void start() {
		if (opened)
			return;
		opened = true;
		final int id = ++session;
		final String h = host, url = path;
		final int p = port;
		if (h == null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					error(id, MediaPlayer.MEDIA_ERROR_MALFORMED);
				}
			});
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(id, h, p, url);
			}
		}, "ijk-stream").start();
	}

	private void play(final int id, String h, int p, String url) {
		Socket s = new Socket();
		try {
			synchronized (this) {
				if (id != session)
					return;
				link = s;
			}
			s.connect(new InetSocketAddress(h, p), TIMEOUT_MS);
			s.setSoTimeout(TIMEOUT_MS);
			OutputStream out = s.getOutputStream();
			out.write(("OPTIONS " + url + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			String status = in.readLine();
			if (status == null || !status.startsWith("RTSP/1.0 200"))
				throw new IOException(url + " answered " + status);
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
				;
			main.post(new Runnable() {
				@Override
				public void run() {
					prepared(id);
				}
			});
			s.setSoTimeout(0);
			while (in.read() >= 0)
				;
			throw new EOFException(url + " closed");
		} catch (IOException e) {
			Log.w(TAG, "stream " + url + ": " + e);
			main.post(new Runnable() {
				@Override
				public void run() {
					error(id, MediaPlayer.MEDIA_ERROR_IO);
				}
			});
		} finally {
			close(s);
		}
	}

	private void prepared(int id) {
		if (id != session)
			return;
		playing = true;
		invalidate();
		if (onPrepared != null)
			onPrepared.onPrepared(this);
	}

	private void error(int id, int extra) {
		if (id != session)
			return;
		playing = false;
		invalidate();
		if (onError != null)
			onError.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, extra);
	}

	/** Closes the stream's link; start opens it again. */
	public void stopPlayback() {
		Socket s;
		synchronized (this) {
			session++;
			s = link;
			link = null;
		}
		close(s);
		opened = false;
		playing = false;
		invalidate();
	}

	/** Stops the stream and frees the RTCP socket. */
	public void release(boolean clearTargetState) {
		stopPlayback();
		synchronized (this) {
			if (udp != null)
				udp.close();
			udp = null;
		}
	}

	/** Nothing plays in the background here. */
	public void stopBackgroundPlay() {
	}

	public void setVrMode(boolean vrMode) {
		vr = vrMode;
		invalidate();
	}

	public boolean isVrMode() {
		return vr;
	}

	/** Sends the bytes in one datagram to the stream's host and port. */
	public synchronized void sendRtcpRrData(byte[] data) {
		if (host == null)
			return;
		try {
			if (udp == null)
				udp = new DatagramSocket();
			udp.send(new DatagramPacket(data, data.length, new InetSocketAddress(host, port)));
		} catch (IOException e) {
			Log.w(TAG, "rtcp to " + host + ":" + port + ": " + e);
		}
	}

	/** Saves what the view shows as path/name.jpg, w x h (the view's size when not above 0). The app asks one picture (num). */
	public void takePicture(String path, String name, int w, int h, int num) {
		File f = new File(path, name + ".jpg");
		int code = 1;
		try (FileOutputStream out = new FileOutputStream(f)) {
			picture(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "picture " + f + ": " + e);
			f.delete();
			code = -1;
		}
		if (onPicture != null)
			onPicture.onTookPicture(this, code, f.getPath());
	}

	/** Records what the view shows into path/name, w x h (the view's size when not above 0), until stopRecordVideo. */
	public void startRecordVideo(String path, String name, int w, int h) {
		int code = 0;
		synchronized (recordLock) {
			if (recordOut != null)
				return;
			File f = new File(path, name);
			try {
				recordOut = new FileOutputStream(f);
				recordName = name;
				recordW = w;
				recordH = h;
				picture(w, h).compress(Bitmap.CompressFormat.JPEG, 80, recordOut);
				main.postDelayed(frame, FRAME_MS);
			} catch (IOException | RuntimeException e) {
				Log.w(TAG, "record " + f + ": " + e);
				close(recordOut);
				recordOut = null;
				f.delete();
				code = -1;
			}
		}
		if (onRecord != null)
			onRecord.onRecordVideo(this, code, name);
	}

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			synchronized (recordLock) {
				if (recordOut == null)
					return;
				try {
					picture(recordW, recordH).compress(Bitmap.CompressFormat.JPEG, 80, recordOut);
					main.postDelayed(this, FRAME_MS);
					return;
				} catch (RuntimeException e) {
					Log.w(TAG, "record frame: " + e);
				}
			}
			endRecord(-1);
		}
	};

	/** Ends the recording: finished (1) once the file is closed. */
	public void stopRecordVideo() {
		endRecord(1);
	}

	private void endRecord(int code) {
		String name;
		synchronized (recordLock) {
			if (recordOut == null)
				return;
			main.removeCallbacks(frame);
			try {
				recordOut.close();
			} catch (IOException e) {
				code = -1;
			}
			recordOut = null;
			name = recordName;
		}
		if (onRecord != null)
			onRecord.onRecordVideo(this, code, name);
	}

	/** What the view shows, drawn into a new bitmap of w x h, or of the view's size when not above 0. */
	private Bitmap picture(int w, int h) {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(b));
		return w > 0 && h > 0 ? Bitmap.createScaledBitmap(b, w, h, true) : b;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (!vr) {
			show(canvas, w, h);
			return;
		}
		for (int i = 0; i < 2; i++) {
			canvas.save();
			canvas.translate(i * (w / 2), 0);
			canvas.clipRect(0, 0, w / 2, h);
			show(canvas, w / 2, h);
			canvas.restore();
		}
	}

	private void show(Canvas canvas, int w, int h) {
		canvas.drawColor(Color.BLACK);
		String text = (playing ? "playing " : "no stream ") + (path == null ? "" : path);
		paint.setTextSize(Math.max(h / 20f, 8));
		paint.setTextSize(paint.getTextSize() * Math.min(1, w * 0.9f / paint.measureText(text)));
		canvas.drawText(text, (w - paint.measureText(text)) / 2, h / 2f, paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		endRecord(1);
		release(true);
		super.onDetachedFromWindow();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			Log.w(TAG, "close: " + e);
		}
	}
}
