package board;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

/**
 * Stand-in for the drone's Wi-Fi board (a device, not rebuilt here): one JDK-only program that plays
 * a board of each kind on this machine, so the app has something to fly. Each face makes its own
 * moving picture and prints every control frame and command that it receives.
 *
 * <pre>java -cp target/test-classes board.Board camera|logicwifi|ijk</pre>
 */
public interface Board {
	/** Opens the face's ports on this machine. */
	void start() throws IOException;

	/** Closes its ports and ends its threads. */
	void stop();

	/** The control frames received so far, oldest first. */
	List<byte[]> frames();

	/** Makes the face of a kind: camera (board 3), logicwifi (board 1) or ijk (board 2). */
	static Board of(String kind, PrintStream out) {
		switch (kind) {
		case "camera":
			return new CameraBoard(out);
		case "logicwifi":
			return new LogicWiFiBoard(out);
		case "ijk":
			return new IjkBoard(out);
		default:
			throw new IllegalArgumentException("no board kind " + kind + ": camera, logicwifi or ijk");
		}
	}

	static void main(String[] args) throws Exception {
		Board board = of(args.length > 0 ? args[0] : "camera", System.out);
		board.start();
		System.out.println("board " + args[0] + " ready on 127.0.0.1");
		Thread.currentThread().join();
	}

	/** One line of a frame's bytes, as the faces print them. */
	static String hex(byte[] b, int off, int len) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < len; i++)
			s.append(String.format("%02x ", b[off + i] & 0xff));
		return s.toString().trim();
	}
}
