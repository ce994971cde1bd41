package board;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LogicWiFi board (board 1, a device): on 127.0.0.1:8030 it speaks the link of
 * com.zenvevan.lgwifilib.LogicWiFi (type byte, int length, payload; see that class). It streams YUV
 * I420 frames of its own moving picture (scrolling colour bars and a white square) at the
 * resolution set (1 VGA 640x480, 3 720p 1280x720), answers the protocol version, SD-card state
 * and control privilege, and prints each control frame, parameter and SD-card command it gets.
 */
public class LogicWiFiBoard implements Board {
	static final int PORT = 8030;
	static final int RESOLUTION_KID = 7;
	/** Y, U, V of white, yellow, cyan, green, magenta, red, blue, black. */
	private static final int[][] BARS = { { 235, 128, 128 }, { 210, 16, 146 }, { 170, 166, 16 }, { 145, 54, 34 },
			{ 106, 202, 222 }, { 81, 90, 240 }, { 41, 240, 110 }, { 16, 128, 128 } };

	private final PrintStream out;
	private final List<byte[]> frames = new ArrayList<>();
	private final List<String> commands = new ArrayList<>();
	private volatile int protocol = 3;
	private volatile boolean privilege = true;
	private volatile boolean sdCard = true;
	private volatile int resolution = 1;
	private ServerSocket server;
	private final List<Socket> clients = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();

	public LogicWiFiBoard(PrintStream out) {
		this.out = out;
	}

	/** The protocol version told to the phone (3 and above: frames need control privilege). */
	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	/** Whether a privilege request is granted. */
	public void setPrivilege(boolean privilege) {
		this.privilege = privilege;
	}

	/** Whether an SD card is in. */
	public void setSdCard(boolean in) {
		this.sdCard = in;
	}

	public void start() throws IOException {
		server = new ServerSocket(PORT, 4, InetAddress.getByName("127.0.0.1"));
		spawn("logicwifi accept", () -> {
			try {
				while (true) {
					Socket s = server.accept();
					synchronized (clients) {
						clients.removeIf(Socket::isClosed);
						clients.add(s);
					}
					spawn("logicwifi client", () -> serve(s));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
		List<Thread> all;
		synchronized (threads) {
			all = new ArrayList<>(threads);
		}
		for (Thread t : all) {
			t.interrupt();
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public List<byte[]> frames() {
		synchronized (frames) {
			return new ArrayList<>(frames);
		}
	}

	/** The commands received so far, as printed: "param 7 03", "sd photo 1", "privilege", ... */
	public List<String> commands() {
		synchronized (commands) {
			return new ArrayList<>(commands);
		}
	}

	private void spawn(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		synchronized (threads) {
			threads.removeIf(d -> !d.isAlive());
			threads.add(t);
		}
		t.start();
	}

	private void command(String c) {
		synchronized (commands) {
			commands.add(c);
		}
		out.println("logicwifi: " + c);
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream(), 1 << 16));
			while (true) {
				int type = in.readUnsignedByte();
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				switch (type) {
				case 'H':
					command("hello, stream " + b[0]);
					send(o, 'V', ByteBuffer.allocate(4).putInt(protocol).array());
					send(o, 'D', new byte[] { (byte) (sdCard ? 1 : 0) });
					if (b[0] == 1)
						spawn("logicwifi stream", () -> stream(s, o));
					break;
				case 'P':
					command("privilege " + (privilege ? "granted" : "refused"));
					send(o, 'P', new byte[] { (byte) (privilege ? 1 : 0) });
					break;
				case 'C':
					synchronized (frames) {
						frames.add(b);
					}
					out.println("logicwifi: ctrl " + Board.hex(b, 0, b.length));
					break;
				case 'S':
					for (int i = 1, n = 0; n < (b[0] & 0xff); n++) {
						int id = b[i] & 0xff, len = b[i + 1] & 0xff;
						command("param " + id + " " + Board.hex(b, i + 2, len));
						if (id == RESOLUTION_KID && len > 0 && (b[i + 2] == 1 || b[i + 2] == 3))
							resolution = b[i + 2];
						i += 2 + len;
					}
					send(o, 'S', b);
					break;
				case 'R':
					if (b[0] == 1)
						command("sd format " + b[1] + " " + new String(b, 2, b.length - 2, StandardCharsets.UTF_8));
					else if (b[0] == 2)
						command("sd record start");
					else if (b[0] == 3)
						command("sd record stop");
					else if (b[0] == 4)
						command("sd photo " + b[1]);
					break;
				default:
					command("unknown " + (char) type + " " + Board.hex(b, 0, b.length));
				}
			}
		} catch (IOException e) {
			// phone gone or board stopped
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void send(DataOutputStream o, int type, byte[] payload) throws IOException {
		synchronized (o) {
			o.writeByte(type);
			o.writeInt(payload.length);
			o.write(payload);
			o.flush();
		}
	}

	/** 20 frames a second of the moving picture while the connection lasts. */
	private void stream(Socket s, DataOutputStream o) {
		try {
			for (int t = 0; !s.isClosed(); t++) {
				int w = resolution == 3 ? 1280 : 640, h = resolution == 3 ? 720 : 480;
				byte[] f = new byte[5 + w * h * 3 / 2];
				f[0] = 0;
				f[1] = (byte) (w >> 8);
				f[2] = (byte) w;
				f[3] = (byte) (h >> 8);
				f[4] = (byte) h;
				picture(f, 5, w, h, t);
				send(o, 'F', f);
				Thread.sleep(50);
			}
		} catch (IOException | InterruptedException e) {
			// connection closed
		}
	}

	/** Colour bars scrolling left 8 px a frame, and a white square gliding across. */
	private static void picture(byte[] f, int off, int w, int h, int t) {
		int u = off + w * h, v = u + w * h / 4, bar = w / 8, sq = h / 6;
		int sx = (t * 12) % (w - sq), sy = (t * 7) % (h - sq);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean in = x >= sx && x < sx + sq && y >= sy && y < sy + sq;
				int[] c = in ? BARS[0] : BARS[((x + t * 8) / bar) % 8];
				f[off + y * w + x] = (byte) c[0];
				if ((x & 1) == 0 && (y & 1) == 0) {
					int i = (y / 2) * (w / 2) + x / 2;
					f[u + i] = (byte) c[1];
					f[v + i] = (byte) c[2];
				}
			}
		}
	}
}
