package board;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Camera face (board 3), a stand-in for the drone's IP camera on 127.0.0.1. Port 80 speaks its
 * HTTP CGI: get_params.cgi answers the stored comm_baud as JSON, set_params.cgi stores comm_baud
 * and reboots when asked (every link drops and both ports stay closed for BOOT_MS), videostream.cgi
 * streams a moving picture as MJPEG
 * (multipart/x-mixed-replace, 25 frames a second). Port 8080 is the camera's serial port: it
 * prints and keeps each 10-byte control frame it receives.
 */
public class CameraBoard implements Board {
	static final int CGI_PORT = 80, SERIAL_PORT = 8080, FRAME = 10, WIDTH = 320, HEIGHT = 240, BOOT_MS = 3000;
	private static final String BOUNDARY = "frame";

	private final PrintStream out;
	private volatile int baud = 6;
	private volatile int reboots;
	private final List<byte[]> frames = new ArrayList<>();
	private final Set<Socket> links = ConcurrentHashMap.newKeySet();
	private final List<ServerSocket> servers = new ArrayList<>();
	private volatile boolean running;

	public CameraBoard(PrintStream out) {
		this.out = out;
	}

	/** Stores another comm_baud, as a camera set up for another drone has. */
	public void setBaud(int baud) {
		this.baud = baud;
	}

	public int baud() {
		return baud;
	}

	public int reboots() {
		return reboots;
	}

	@Override
	public synchronized void start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		running = true;
		listen(CGI_PORT, true);
		listen(SERIAL_PORT, false);
	}

	@Override
	public synchronized void stop() {
		running = false;
		down();
	}

	private synchronized void down() {
		for (ServerSocket s : servers)
			close(s);
		servers.clear();
		for (Socket s : links)
			close(s);
	}

	private void reboot() {
		reboots++;
		out.println("camera: reboot, comm_baud " + baud);
		down();
		new Thread(() -> {
			try {
				Thread.sleep(BOOT_MS);
				synchronized (this) {
					if (running) {
						listen(CGI_PORT, true);
						listen(SERIAL_PORT, false);
						out.println("camera: up again");
					}
				}
			} catch (InterruptedException | IOException e) {
				out.println("camera: boot failed " + e);
			}
		}, "camera-board-boot").start();
	}

	@Override
	public List<byte[]> frames() {
		synchronized (frames) {
			return new ArrayList<>(frames);
		}
	}

	private void listen(int port, boolean cgi) throws IOException {
		ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		servers.add(server);
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					links.add(s);
					Thread link = new Thread(() -> {
						try {
							if (cgi)
								http(s);
							else
								serial(s);
						} catch (IOException e) {
							// the app closed the link
						} finally {
							links.remove(s);
							close(s);
						}
					}, "camera-board-link");
					link.setDaemon(true);
					link.start();
				} catch (IOException e) {
					// closed by stop() or a reboot
				}
			}
		}, "camera-board-" + port);
		t.setDaemon(true);
		t.start();
	}

	private void http(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		if (request == null)
			return;
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
			;
		String target = request.split(" ")[1];
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> args = new HashMap<>();
		if (q >= 0)
			for (String pair : target.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				args.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		out.println("camera: " + target);
		OutputStream o = s.getOutputStream();
		switch (path) {
		case "/get_params.cgi":
			reply(o, "200 OK", "{\"comm_baud\":" + baud + "}");
			break;
		case "/set_params.cgi":
			if (args.containsKey("comm_baud"))
				baud = Integer.parseInt(args.get("comm_baud"));
			reply(o, "200 OK", "{\"result\":0}");
			if ("1".equals(args.get("reboot")))
				reboot();
			break;
		case "/videostream.cgi":
			video(o);
			break;
		default:
			reply(o, "404 Not Found", "{\"result\":-1}");
		}
	}

	private static void reply(OutputStream o, String status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.ISO_8859_1);
		o.write(("HTTP/1.0 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		o.write(body);
		o.flush();
	}

	private void video(OutputStream o) throws IOException {
		o.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=" + BOUNDARY
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		for (int n = 0;; n++) {
			byte[] jpeg = picture(n);
			o.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			o.write(jpeg);
			o.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
			o.flush();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Frame n of the picture: a sky whose colour drifts, a ground, a square crossing it. */
	static byte[] picture(int n) throws IOException {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(40, 90 + n % 100, 200));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(new Color(60, 140, 60));
		g.fillRect(0, HEIGHT * 2 / 3, WIDTH, HEIGHT / 3);
		g.setColor(Color.WHITE);
		g.fillRect(n * 4 % WIDTH, HEIGHT / 3, 40, 40);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", b);
		return b.toByteArray();
	}

	private void serial(Socket s) throws IOException {
		out.println("camera: serial port opened");
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] frame = new byte[FRAME];
		try {
			while (true) {
				in.readFully(frame);
				synchronized (frames) {
					frames.add(frame.clone());
				}
				out.println("camera serial: " + Board.hex(frame, 0, FRAME));
			}
		} catch (EOFException e) {
			out.println("camera: serial port closed");
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
