package com.elnodex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenvevan.utils.FileManageSys;
import com.zenvevan.utils.MediaScannerNotifier;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Date;

/**
 * The link to the camera board (board 3). The camera speaks HTTP CGI on port 80 of its address:
 * get_params.cgi answers while it is up, videostream.cgi streams its picture as MJPEG (JPEG frames
 * in a multipart/x-mixed-replace body), and TCP port 8080 passes bytes through to its serial port,
 * where the drone's flight controller listens. Callbacks come from worker threads.
 */
public class CameraManage
{
	public interface live_ui_listerner
	{
		void on_video(int nType, int nEvent);

		void on_connect(int nResult, int index);

		void on_record(int nResult);
	}

	private static final String CAMERA_IP = "192.168.1.1";
	private static final int CGI_PORT = 80;
	private static final int SERIAL_PORT = 8080;
	private static final int TIMEOUT = 3000;
	/** on_connect index: 9 connected, 2 refused or lost. on_video event: 5 started, 4 stopped. */
	private static final int CONNECTED = 9, DISCONNECTED = 2, VIDEO_START = 5, VIDEO_STOP = 4;

	public static volatile boolean play_status = false;
	public volatile boolean connect_status = false;

	private volatile live_ui_listerner listener;
	private volatile Context context;
	private volatile SurfaceView video_view;
	private volatile Bitmap last_frame;
	private boolean connecting;
	private Socket stream;
	private Thread video_thread;
	private FileOutputStream record_out;
	private String record_file;
	private final Object serial_lock = new Object();
	private Socket serial;
	private OutputStream serial_out;
	/** Set by openSerial once the comm_baud check passed; cleared whenever connect_status changes. */
	private volatile boolean serial_checked;
	/** Set by resumeSerial: the next serialWrite reopens the port that the screen closed on pause. */
	private volatile boolean serial_resume;

	private static String host()
	{
		return MyApplication.boardHost(CAMERA_IP);
	}

	/** Asks the camera for its parameters on a worker thread; on_connect tells the answer. */
	public synchronized void connect()
	{
		if (connect_status || connecting)
			return;
		connecting = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean up = false;
				try
				{
					URL url = new URL("http://" + host() + ":" + CGI_PORT + "/get_params.cgi?user=admin&pwd=&json=1");
					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					c.setConnectTimeout(TIMEOUT);
					c.setReadTimeout(TIMEOUT);
					up = c.getResponseCode() == 200;
					c.disconnect();
				}
				catch (IOException e)
				{
					System.out.println("camera: " + e);
				}
				synchronized (CameraManage.this)
				{
					connecting = false;
					connect_status = up;
					serial_checked = false;
				}
				live_ui_listerner l = listener;
				if (l != null)
					l.on_connect(up ? 0 : -1, up ? CONNECTED : DISCONNECTED);
			}
		}, "camera-connect").start();
	}

	public void disconnect()
	{
		stop_video();
		closeSerial();
		connect_status = false;
		serial_checked = false;
	}

	public void exitApk()
	{
		stopRecord();
		disconnect();
		listener = null;
		context = null;
		video_view = null;
		last_frame = null;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public void set_live_listener(live_ui_listerner listener)
	{
		this.listener = listener;
	}

	/**
	 * Starts the video stream, drawn into the view (none: frames are only kept). play_status and
	 * on_video(0, 5) follow with the first frame shown.
	 */
	public synchronized void play_video(SurfaceView view)
	{
		video_view = view;
		if (video_thread != null)
			return;
		video_thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				receive();
			}
		}, "camera-video");
		video_thread.start();
	}

	public synchronized void stop_video()
	{
		if (video_thread == null)
			return;
		play_status = false;
		video_thread = null;
		close(stream);
		stream = null;
		video(VIDEO_STOP);
	}

	public void set_video_view(SurfaceView view)
	{
		video_view = view;
	}

	/** The 3D switch hands the resized left view; the right one is drawn while selectd3 is on. */
	public void set_3dview(SurfaceView view)
	{
		video_view = view;
	}

	public void show_last_view()
	{
		Bitmap frame = last_frame;
		if (frame != null)
			draw(frame);
	}

	public void snapshot()
	{
		String name = FileManageSys.y_sformat.format(new Date());
		FileManageSys.savePicture(context, last_frame, FileManageSys.get_snapshot_path() + name + ".jpg");
	}

	/** Records the received JPEG frames as they come, one after another: an MJPEG file. */
	public synchronized void startRecord()
	{
		if (record_out != null)
			return;
		String name = FileManageSys.y_sformat.format(new Date());
		record_file = FileManageSys.get_record_path() + name + ".mjpeg";
		try
		{
			record_out = new FileOutputStream(record_file);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			record(0);
			return;
		}
		if (last_frame != null)
			FileManageSys.write_cover(FileManageSys.get_record_path(), context, last_frame, name + ".jpg");
		record(1);
	}

	public synchronized void stopRecord()
	{
		if (record_out == null)
			return;
		close(record_out);
		record_out = null;
		if (context != null)
			new MediaScannerNotifier(context, record_file);
		record(0);
	}

	public synchronized boolean record_status()
	{
		return record_out != null;
	}

	public void openSerial()
	{
		serial_checked = true;
		synchronized (serial_lock)
		{
			if (serial != null)
				return;
		}
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(host(), SERIAL_PORT), TIMEOUT);
			s.setTcpNoDelay(true);
			synchronized (serial_lock)
			{
				if (serial == null)
				{
					serial = s;
					serial_out = s.getOutputStream();
					return;
				}
			}
		}
		catch (IOException e)
		{
			System.out.println("camera serial: " + e);
		}
		close(s);
	}

	public void closeSerial()
	{
		synchronized (serial_lock)
		{
			close(serial);
			serial = null;
			serial_out = null;
		}
	}

	/** The flight screen is back: the sender's next write reopens the port, on the sender's thread. */
	public void resumeSerial()
	{
		serial_resume = true;
	}

	/**
	 * Called every 40 ms by the sender; does nothing while the serial port is closed. After
	 * resumeSerial it first reopens the port, if the check passed on this connection.
	 */
	public void serialWrite(byte[] data, int len)
	{
		if (serial_resume)
		{
			serial_resume = false;
			if (serial_checked)
				openSerial();
		}
		synchronized (serial_lock)
		{
			if (serial_out == null)
				return;
			try
			{
				serial_out.write(data, 0, len);
			}
			catch (IOException e)
			{
				closeSerial();
			}
		}
	}

	/** The video thread: reads the stream's JPEG parts until stopped or the link is lost. */
	private void receive()
	{
		Thread me = Thread.currentThread();
		try
		{
			Socket s = new Socket();
			synchronized (this)
			{
				if (video_thread != me)
					return;
				stream = s;
			}
			s.connect(new InetSocketAddress(host(), CGI_PORT), TIMEOUT);
			OutputStream o = s.getOutputStream();
			o.write(("GET /videostream.cgi?user=admin&pwd= HTTP/1.0\r\nHost: " + host() + "\r\n\r\n").getBytes("ISO-8859-1"));
			o.flush();
			InputStream in = new BufferedInputStream(s.getInputStream());
			String status = line(in);
			if (status == null || !status.contains(" 200"))
				throw new IOException("videostream.cgi: " + status);
			String header;
			while ((header = line(in)) != null && !header.isEmpty())
				;
			boolean shown = false;
			byte[] jpeg;
			while ((jpeg = part(in)) != null)
			{
				Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				if (frame == null)
					continue;
				synchronized (this)
				{
					if (video_thread != me)
						return;
					if (record_out != null)
						record_out.write(jpeg);
					last_frame = frame;
					play_status = true;
				}
				draw(frame);
				if (!shown)
					video(VIDEO_START);
				shown = true;
			}
		}
		catch (IOException e)
		{
		}
		// Ended without stop_video: the link is lost.
		synchronized (this)
		{
			if (video_thread != me)
				return;
			System.out.println("camera: video link lost");
			play_status = false;
			video_thread = null;
			close(stream);
			stream = null;
			connect_status = false;
			serial_checked = false;
		}
		video(VIDEO_STOP);
		live_ui_listerner l = listener;
		if (l != null)
			l.on_connect(-1, DISCONNECTED);
	}

	/** One part of the multipart body: its headers, then Content-Length bytes; null at the end. */
	private static byte[] part(InputStream in) throws IOException
	{
		int length = -1;
		String line;
		while ((line = line(in)) != null)
		{
			if (line.isEmpty() && length >= 0)
				break;
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		}
		if (line == null)
			return null;
		byte[] jpeg = new byte[length];
		new DataInputStream(in).readFully(jpeg);
		return jpeg;
	}

	private static String line(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
				return null;
			if (c != '\r')
				b.write(c);
		}
		return b.toString("ISO-8859-1");
	}

	private void draw(Bitmap frame)
	{
		draw(video_view, frame);
		if (StartActivity.selectd3)
			draw(StartActivity.video_view_r, frame);
	}

	/** Scales the frame into the view's surface; a view without a surface yet is skipped. */
	private static void draw(SurfaceView view, Bitmap frame)
	{
		if (view == null)
			return;
		SurfaceHolder holder = view.getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		holder.unlockCanvasAndPost(canvas);
	}

	private void video(int event)
	{
		live_ui_listerner l = listener;
		if (l != null)
			l.on_video(0, event);
	}

	private void record(int result)
	{
		live_ui_listerner l = listener;
		if (l != null)
			l.on_record(result);
	}

	private static void close(java.io.Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException e)
		{
		}
	}
}
