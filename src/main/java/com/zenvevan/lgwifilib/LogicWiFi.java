package com.zenvevan.lgwifilib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnodex.MyApplication;
import com.zenvevan.utils.FileManageSys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Link to the LogicWiFi board, in plain Java over one TCP connection to port 8030 of the board
 * (192.168.30.1, or the "host" setting). Every message either way is a type byte, a big-endian int
 * length and the payload:
 * <ul>
 * <li>phone to board: 'H' hello (stream on 0/1, channel), 'P' ask control privilege, 'C' control
 * frame, 'S' parameters (count, then id, length, value of each), 'R' SD-card command (1 file format
 * type + extension, 2 start record, 3 stop record, 4 photo + count);</li>
 * <li>board to phone: 'V' protocol version (int), 'D' SD card in (0/1), 'P' privilege granted
 * (0/1), 'S' parameters in effect, 'F' frame (format byte, width and height as shorts, data).</li>
 * </ul>
 * Frames of format 0 are YUV I420: the full Y plane, then U and V at half width and height.
 */
public class LogicWiFi {

	private LogicWiFi() {
	}

	private static LogicWiFi mInstance = null;

	public static synchronized LogicWiFi getInstance() {
		if (mInstance == null) {
			mInstance = new LogicWiFi();
		}
		return mInstance;
	}

	private static final int PORT = 8030;
	/** Id of the resolution parameter: value 1 is VGA 640x480, 3 is 720p 1280x720. */
	private static final int ST_RESOLUTION_KID = 7;

	/** Message what codes of LwHandler. */
	private final int LgWiFi_ITF_ConnectState = 0;
	private final int LgWiFi_ITF_SdCarState = 1;
	private final int LgWiFi_ITF_Parameters = 2;
	private final int LgWiFi_ITF_Stream = 3;
	private final int LgWiFi_ITF_CapturePhoto = 4;

	public interface LogicWiFiInterface {
		void CallbackConnectState(int status);// 1 connected, 2 link lost

		void CallbackBroadcastInFo(lgBroadcastInFo bInFo);

		void CallbackSdCarState(lgSdCarStatusInFo SCSInFo);

		void CallbackSdCarBasicInFo(lgSdCarBasicInFo InFo);

		void CallbackSdCarFileInFo(lgSdCarFileInFo FileNodeArray);

		void CallbackSdCarDlState(lgSdCarDlState ScdlStatus);

		void CallbackParameters(lgRecvInFo[] RecvInFoArray);

		void CallbackStream(lgFrameInFo InFo, byte[] FrameBuf);

		void CallbackCapturePhoto(String path);// null when no photo was written
	}

	public static class lgBroadcastInFo {
	}

	public static class lgSdCarStatusInFo {
		public boolean IsOnLine;
	}

	public static class lgSdCarBasicInFo {
	}

	public static class lgSdCarFileInFo {
	}

	public static class lgSdCarDlState {
	}

	public static class lgFrameInFo {
		public int StreamFormat;// 0 YUV I420
		public int Width;
		public int Height;
	}

	/** One parameter: its id and value bytes. */
	public class lgRecvInFo {
		public int KId;
		public byte[] Value;

		public lgRecvInFo(int KId, byte[] Value) {
			this.KId = KId;
			this.Value = Value;
		}
	}

	public LogicWiFiInterface Interface = null;
	/** Ask the board for control privilege as soon as it tells protocol 3 or above. */
	public boolean AutoGetPriv = false;
	/** SendCtrlData sends only while this is true. */
	public boolean EnableSendData = false;

	private volatile Link mLink = null;
	private volatile boolean mConnected = false;
	private volatile int mProtocol = 0;
	private volatile boolean mPrivilege = false;
	private volatile boolean mSdOnLine = false;
	/** The last frame received: info and data; CapturePhoto and records read it. */
	private volatile Object[] mLastFrame = null;
	/** The frame waiting for the main looper; only the newest one is handed on. */
	private final AtomicReference<Object[]> mPendingFrame = new AtomicReference<Object[]>();

	private final Object mRecordLock = new Object();
	private OutputStream mRecordOut = null;
	private int mRecordW, mRecordH;
	private long mRecordStart;

	/** Connects to the board and keeps the link up (reconnecting) until StopPlay. Stream 1 asks for video. */
	public void StartPlay(int Stream, int Channel) {
		StopPlay();
		mLink = new Link(Stream, Channel);
		mLink.start();
	}

	public void StopPlay() {
		Link l = mLink;
		mLink = null;
		if (l != null) {
			l.running = false;
			l.close();
			l.interrupt();
			try {
				l.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mConnected = false;
		mProtocol = 0;
		mPrivilege = false;
		mSdOnLine = false;
		mLastFrame = null;
		mPendingFrame.set(null);
		StopRecord();
	}

	/** 1 once the board has answered the hello with its protocol version, else 0. */
	public int IsConnect() {
		return mConnected ? 1 : 0;
	}

	public int Protocol() {
		return mProtocol;
	}

	public boolean IsCtrlPrivilege() {
		return mPrivilege;
	}

	public void SendCtrlData(byte[] data, int len) {
		if (EnableSendData) {
			byte[] b = new byte[len];
			System.arraycopy(data, 0, b, 0, len);
			send('C', b);
		}
	}

	public void SetParameters(ArrayList<lgRecvInFo> ParArray) {
		int n = 1;
		for (lgRecvInFo p : ParArray)
			n += 2 + p.Value.length;
		byte[] b = new byte[n];
		int i = 0;
		b[i++] = (byte) ParArray.size();
		for (lgRecvInFo p : ParArray) {
			b[i++] = (byte) p.KId;
			b[i++] = (byte) p.Value.length;
			System.arraycopy(p.Value, 0, b, i, p.Value.length);
			i += p.Value.length;
		}
		send('S', b);
	}

	public int getStResolutionKId() {
		return ST_RESOLUTION_KID;
	}

	/**
	 * Records the received frames to path as a YUV4MPEG2 (.y4m) stream: the size of the first frame
	 * is the file's; frames of another size are left out. 0 on success, -1 if not connected, already
	 * recording or the file cannot be made.
	 */
	public int StartRecord(String path) {
		if (!mConnected)
			return -1;
		synchronized (mRecordLock) {
			if (mRecordOut != null)
				return -1;
			try {
				mRecordOut = new BufferedOutputStream(new FileOutputStream(path), 1 << 20);
			} catch (IOException e) {
				return -1;
			}
			mRecordW = 0;
			mRecordH = 0;
			mRecordStart = System.nanoTime();
		}
		return 0;
	}

	public void StopRecord() {
		synchronized (mRecordLock) {
			if (mRecordOut != null) {
				try {
					mRecordOut.close();
				} catch (IOException e) {
				}
				mRecordOut = null;
			}
		}
	}

	/** 1 while recording, else 0. */
	public int RecordState() {
		synchronized (mRecordLock) {
			return mRecordOut != null ? 1 : 0;
		}
	}

	/** Milliseconds since the recording started, 0 when not recording. */
	public long RecordTimes() {
		synchronized (mRecordLock) {
			return mRecordOut != null ? (System.nanoTime() - mRecordStart) / 1000000 : 0;
		}
	}

	/**
	 * Writes the last frame as a JPEG to path (scaled to width x height when both are above 0) on a
	 * worker thread, then calls CallbackCapturePhoto with the path, or null when there was no frame
	 * or nothing was written.
	 */
	public void CapturePhoto(final String path, final int width, final int height) {
		final Object[] frame = mLastFrame;
		new Thread("LogicWiFi photo") {
			public void run() {
				String done = null;
				if (frame != null) {
					lgFrameInFo info = (lgFrameInFo) frame[0];
					Bitmap bm = Bitmap.createBitmap(I420ToArgb((byte[]) frame[1], info.Width, info.Height),
							info.Width, info.Height, Bitmap.Config.ARGB_8888);
					if (width > 0 && height > 0) {
						bm = Bitmap.createScaledBitmap(bm, width, height, true);
					}
					File f = new File(path);
					FileManageSys.write_cover(f.getParent() + "/", null, bm, f.getName());
					if (f.length() > 0) {
						done = path;
					}
				}
				LwHandler.sendMessage(LwHandler.obtainMessage(LgWiFi_ITF_CapturePhoto, done));
			}
		}.start();
	}

	public boolean SdOnLine() {
		return mSdOnLine;
	}

	public void SetSdCarFileFormat(int type, String ext) {
		byte[] e = ext.getBytes(StandardCharsets.UTF_8);
		byte[] b = new byte[2 + e.length];
		b[0] = 1;
		b[1] = (byte) type;
		System.arraycopy(e, 0, b, 2, e.length);
		send('R', b);
	}

	public void StartSdCarRecord() {
		send('R', new byte[] { 2 });
	}

	public void StopSdCarRecord() {
		send('R', new byte[] { 3 });
	}

	public void SdCarGeneralPhoto(int count) {
		send('R', new byte[] { 4, (byte) count });
	}

	/** YUV I420 to ARGB pixels (BT.601, video range 16..235). */
	static int[] I420ToArgb(byte[] yuv, int w, int h) {
		int[] argb = new int[w * h];
		int uBase = w * h, vBase = uBase + (w / 2) * (h / 2);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int Y = 298 * ((yuv[y * w + x] & 0xff) - 16) + 128;
				int c = (y / 2) * (w / 2) + x / 2;
				int U = (yuv[uBase + c] & 0xff) - 128;
				int V = (yuv[vBase + c] & 0xff) - 128;
				int r = clamp((Y + 409 * V) >> 8);
				int g = clamp((Y - 100 * U - 208 * V) >> 8);
				int b = clamp((Y + 516 * U) >> 8);
				argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return argb;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private void send(int type, byte[] payload) {
		Link l = mLink;
		if (l != null && mConnected) {
			l.send(type, payload);
		}
	}

	private void onFrame(lgFrameInFo info, byte[] data) {
		Object[] frame = { info, data };
		mLastFrame = frame;
		synchronized (mRecordLock) {
			if (mRecordOut != null) {
				try {
					if (mRecordW == 0) {
						mRecordW = info.Width;
						mRecordH = info.Height;
						mRecordOut.write(("YUV4MPEG2 W" + mRecordW + " H" + mRecordH + " F25:1 Ip A1:1 C420jpeg\n")
								.getBytes(StandardCharsets.US_ASCII));
					}
					if (info.Width == mRecordW && info.Height == mRecordH) {
						mRecordOut.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
						mRecordOut.write(data);
					}
				} catch (IOException e) {
				}
			}
		}
		if (mPendingFrame.getAndSet(frame) == null) {
			LwHandler.sendEmptyMessage(LgWiFi_ITF_Stream);
		}
	}

	/** The connection to the board, read on its own thread. */
	private class Link extends Thread {
		volatile boolean running = true;
		private final int stream, channel;
		private Socket socket;
		private DataOutputStream out;

		Link(int stream, int channel) {
			super("LogicWiFi link");
			this.stream = stream;
			this.channel = channel;
		}

		public void run() {
			while (running) {
				try {
					Socket s = new Socket();
					synchronized (this) {
						if (!running)
							break;
						socket = s;
					}
					s.connect(new InetSocketAddress(MyApplication.boardHost("192.168.30.1"), PORT), 2000);
					// While streaming the board sends all the time; this long without a byte means it is gone.
					if (stream == 1) {
						s.setSoTimeout(3000);
					}
					s.setTcpNoDelay(true);
					synchronized (this) {
						out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
					}
					write('H', new byte[] { (byte) stream, (byte) channel });
					read(new DataInputStream(new BufferedInputStream(s.getInputStream(), 1 << 16)));
				} catch (IOException e) {
				}
				close();
				if (mLink == this && mConnected) {
					mConnected = false;
					mProtocol = 0;
					mPrivilege = false;
					mSdOnLine = false;
					LwHandler.sendMessage(LwHandler.obtainMessage(LgWiFi_ITF_ConnectState, 2, 0));
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		private void read(DataInputStream in) throws IOException {
			while (running) {
				int type = in.readUnsignedByte();
				int len = in.readInt();
				if (type == 'F') {
					lgFrameInFo info = new lgFrameInFo();
					info.StreamFormat = in.readUnsignedByte();
					info.Width = in.readUnsignedShort();
					info.Height = in.readUnsignedShort();
					byte[] data = new byte[len - 5];
					in.readFully(data);
					if (mLink != this)
						return;
					onFrame(info, data);
					continue;
				}
				byte[] b = new byte[len];
				in.readFully(b);
				if (mLink != this)
					return;
				switch (type) {
				case 'V':
					mProtocol = ByteBuffer.wrap(b).getInt();
					mConnected = true;
					LwHandler.sendMessage(LwHandler.obtainMessage(LgWiFi_ITF_ConnectState, 1, 0));
					if (mProtocol >= 3 && AutoGetPriv) {
						write('P', new byte[0]);
					}
					break;
				case 'P':
					mPrivilege = b[0] != 0;
					break;
				case 'D': {
					mSdOnLine = b[0] != 0;
					lgSdCarStatusInFo s = new lgSdCarStatusInFo();
					s.IsOnLine = mSdOnLine;
					LwHandler.sendMessage(LwHandler.obtainMessage(LgWiFi_ITF_SdCarState, s));
					break;
				}
				case 'S': {
					ArrayList<lgRecvInFo> pars = new ArrayList<lgRecvInFo>();
					for (int i = 1, n = 0; n < (b[0] & 0xff); n++) {
						byte[] v = new byte[b[i + 1] & 0xff];
						System.arraycopy(b, i + 2, v, 0, v.length);
						pars.add(new lgRecvInFo(b[i] & 0xff, v));
						i += 2 + v.length;
					}
					LwHandler.sendMessage(LwHandler.obtainMessage(LgWiFi_ITF_Parameters,
							pars.toArray(new lgRecvInFo[0])));
					break;
				}
				}
			}
		}

		private synchronized void write(int type, byte[] payload) throws IOException {
			out.writeByte(type);
			out.writeInt(payload.length);
			out.write(payload);
			out.flush();
		}

		/** Sends from any thread; a failed write closes the socket, so the reader sees the loss. */
		void send(int type, byte[] payload) {
			try {
				write(type, payload);
			} catch (IOException e) {
				close();
			}
		}

		synchronized void close() {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Bound to the main looper, so Interface callbacks always run on the UI thread, whatever
	 * thread posts the message.
	 */
	private Handler LwHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogicWiFiInterface itf = Interface;
			switch (msg.what) {
			case LgWiFi_ITF_ConnectState:
				if (itf != null) {
					itf.CallbackConnectState(msg.arg1);
				}
				break;
			case LgWiFi_ITF_SdCarState:
				if (itf != null) {
					itf.CallbackSdCarState((lgSdCarStatusInFo) msg.obj);
				}
				break;
			case LgWiFi_ITF_Parameters:
				if (itf != null) {
					itf.CallbackParameters((lgRecvInFo[]) msg.obj);
				}
				break;
			case LgWiFi_ITF_Stream: {
				Object[] frame = mPendingFrame.getAndSet(null);
				if (itf != null && frame != null) {
					itf.CallbackStream((lgFrameInFo) frame[0], (byte[]) frame[1]);
				}
				break;
			}
			case LgWiFi_ITF_CapturePhoto:
				if (itf != null) {
					itf.CallbackCapturePhoto((String) msg.obj);
				}
				break;
			}
		}
	};
}
