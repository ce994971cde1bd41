package board;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The IJK face of the board stand-in (board 2): on 127.0.0.1:6060 it takes the control frames as UDP
 * datagrams (the app's sendRtcpRrData) and answers RTSP requests over TCP with 200 OK, holding each
 * link open while it plays. It prints every frame and request that it gets.
 */
public class IjkBoard implements Board {
	public static final int PORT = 6060;

	private final PrintStream out;
	private final List<byte[]> frames = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private final List<Socket> links = new ArrayList<>();
	private DatagramSocket udp;
	private ServerSocket tcp;

	public IjkBoard(PrintStream out) {
		this.out = out;
	}

	@Override
	public void start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(new InetSocketAddress(lo, PORT));
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(lo, PORT));
		thread("ijk-udp", this::receive);
		thread("ijk-rtsp", this::accept);
	}

	private void receive() {
		byte[] buf = new byte[2048];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		try {
			while (true) {
				udp.receive(p);
				byte[] f = java.util.Arrays.copyOf(buf, p.getLength());
				synchronized (frames) {
					frames.add(f);
				}
				out.println("ijk frame " + Board.hex(f, 0, f.length));
			}
		} catch (IOException e) {
			// closed by stop
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket s = tcp.accept();
				synchronized (links) {
					links.add(s);
				}
				thread("ijk-link", () -> answer(s));
			}
		} catch (IOException e) {
			// closed by stop
		}
	}

	/** Answers each request with 200 OK and its CSeq, until the app closes the link. */
	private void answer(Socket s) {
		try (Socket link = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream o = link.getOutputStream();
			for (String request = in.readLine(); request != null; request = in.readLine()) {
				if (request.isEmpty())
					continue;
				String cseq = "0";
				for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine())
					if (h.toLowerCase().startsWith("cseq:"))
						cseq = h.substring(5).trim();
				synchronized (requests) {
					requests.add(request);
				}
				out.println("ijk rtsp " + request);
				o.write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nPublic: OPTIONS\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				o.flush();
			}
		} catch (IOException e) {
			// link closed
		}
	}

	@Override
	public void stop() {
		if (udp != null)
			udp.close();
		try {
			if (tcp != null)
				tcp.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (links) {
			for (Socket s : links)
				try {
					s.close();
				} catch (IOException e) {
					// already closed
				}
			links.clear();
		}
	}

	@Override
	public List<byte[]> frames() {
		synchronized (frames) {
			return new ArrayList<>(frames);
		}
	}

	/** The RTSP request lines received so far, oldest first. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
