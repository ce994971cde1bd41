package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the ijkplayer media player (a library whose real build loads Android-only native
 * code that no registry serves). Only the three static calls the app makes; the player itself is
 * pure Java in {@link tv.danmaku.ijk.media.widget.IjkVideoView}, so there is no native library to
 * load and no native profiler to run.
 */
public final class IjkMediaPlayer {
	private IjkMediaPlayer() {
	}

	/** The real one loads the native libraries once; here nothing is native. */
	public static void loadLibrariesOnce(Object libLoader) {
	}

	/** The real one starts the native profiler for a library; here there is none. */
	public static void native_profileBegin(String libName) {
	}

	/** Ends what native_profileBegin started; here nothing. */
	public static void native_profileEnd() {
	}
}
