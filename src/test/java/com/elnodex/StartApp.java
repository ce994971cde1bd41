package com.elnodex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import board.Board;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, on the board kind given by -Dboard=camera|logicwifi|ijk: starts
 * the board stand-in, joins its Wi-Fi network (SSID and the phone's address of that kind, with the
 * "host" setting pointing every board address at this machine), lets Android create the app and
 * launch MainActivity, and saves the screen as target/screen-KIND.png. Not part of the test run:
 * mvn -q test -Dtest=StartApp -Dboard=camera
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String kind = System.getProperty("board", "camera");
		Board board = Board.of(kind, System.out);
		board.start();
		try {
			switch (kind) {
			case "logicwifi":
				Phone.join("ElnoDex 5af3", "192.168.30.100");
				break;
			case "ijk":
				Phone.join("drone", "192.168.199.100");
				break;
			default:
				Phone.join("camera", "192.168.1.100");
			}
			MainActivity home = Phone.home();
			Phone.idle();
			View screen = home.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			String png = "target/screen-" + kind + ".png";
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("board kind " + MainActivity.boardKind + ", screen saved as " + png);
		} finally {
			board.stop();
		}
	}
}
