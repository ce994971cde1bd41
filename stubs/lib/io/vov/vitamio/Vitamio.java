package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio media library, which no registry serves and whose real form unpacks
 * Android-only native decoders. The app only asks it whether it is ready; with no native part to
 * unpack, this stand-in always is.
 */
public class Vitamio {
	public static boolean isInitialized(Context context) {
		return true;
	}
}
