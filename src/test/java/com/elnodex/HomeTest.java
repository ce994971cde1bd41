/*
 * Drives the home screen through Robolectric. Each test first fakes the Wi-Fi network with
 * Phone.join, giving the SSID and the phone's address. It then launches MainActivity with
 * Phone.home and taps icons or the chooser popup. Checks read static state on MainActivity,
 * MyApplication and IjkStartActivity, such as boardKind, lagselect and mRemotePreferen, which
 * launch fills in, so join must come before home. A screen being started is seen as the home
 * screen's next started intent, which Phone.open turns into a running activity.
 */
package com.elnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launchLaysOutHomeFromScreenSizeAndReadsBoardKind() throws Exception {
		Phone.join("drone", "192.168.199.20");
		MainActivity home = Phone.home();
		// The layout below is sized from the height, so launch must have recorded a landscape size
		// in which the height is the shorter side.
		assertTrue(MyApplication.width >= MyApplication.height);
		assertEquals(2, MainActivity.boardKind);
		ViewGroup.LayoutParams start = home.findViewById(R.id.starticonv).getLayoutParams();
		// The start icon is 12% of the screen height tall and 3.2 times that wide, each truncated
		// by the int cast. For example, a height of 480 gives 57.6 → 57 tall and 184.32 → 184
		// wide.
		assertEquals((int) (0.12 * MyApplication.height * 3.2), start.width);
		assertEquals((int) (0.12 * MyApplication.height), start.height);
		// The default of true means this passes only if launch actually stored false under
		// "mRemote".
		assertFalse(MainActivity.mRemotePreferen.getBoolean("mRemote", true));
	}

	@Test
	public void boardKindFollowsThePhonesAddress() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Only the address changes between the joins; the kind is computed from it on each call.
		Phone.join("a", "192.168.30.7");
		assertEquals(1, WifiStateReceiver.getIpAddress(app));
		Phone.join("b", "192.168.199.7");
		assertEquals(2, WifiStateReceiver.getIpAddress(app));
		Phone.join("c", "192.168.1.100");
		assertEquals(3, WifiStateReceiver.getIpAddress(app));
		// A third octet of 199 outside 192.168 still gives 3, so the whole prefix decides, not the
		// third octet alone.
		Phone.join("d", "10.0.199.7");
		assertEquals(3, WifiStateReceiver.getIpAddress(app));
	}

	@Test
	public void languageIconTogglesChineseAndEnglish() throws Exception {
		Phone.join("drone", "192.168.199.20");
		MainActivity home = Phone.home();
		ImageView language = home.findViewById(R.id.language);
		// Launch starts with lagselect at 1, the Chinese setting.
		assertEquals(1, MainActivity.lagselect);
		// Each tap flips the stored "language" setting between 1 and 2 and swaps the icon to match
		// the new choice.
		language.performClick();
		assertEquals(2, MyApplication.userInfo.getInt("language", 0));
		assertEquals(R.drawable.english, shadowOf(language.getDrawable()).getCreatedFromResId());
		// Opening the chooser after switching shows that its labels follow the language now
		// stored.
		home.findViewById(R.id.starticonv).performClick();
		TextView remote = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.remote_mode_btn);
		assertEquals(home.getString(R.string.remotecontrolen), remote.getText().toString());
		language.performClick();
		assertEquals(1, MyApplication.userInfo.getInt("language", 0));
		assertEquals(R.drawable.chinese, shadowOf(language.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void helpIconOpensHelpInTheChosenLanguage() throws Exception {
		// Joining a 192.168.199 network makes this board kind 2 for the launch that follows.
		Phone.join("drone", "192.168.199.20");
		MainActivity home = Phone.home();
		// One tap from the Chinese start selects English (2), so help must show the English text.
		home.findViewById(R.id.language).performClick();
		home.findViewById(R.id.helpiconv).performClick();
		HelpActivity help = Phone.open(home, HelpActivity.class).get();
		// The help text is found as the first child of the first view under the content frame, so
		// this depends on that nesting in the help layout.
		TextView text = (TextView) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		assertEquals(help.getString(R.string.helpen), text.getText().toString());
	}

	@Test
	public void videoHelpPlaysTheIntroOfTheLanguageAndClosesAtItsEnd() throws Exception {
		Phone.join("drone", "192.168.199.20");
		MainActivity home = Phone.home();
		// Two taps go from Chinese to English and back, so the Chinese intro is expected.
		home.findViewById(R.id.language).performClick();
		home.findViewById(R.id.language).performClick();
		home.findViewById(R.id.videohelpiconv).performClick();
		MainVideoPlayer player = Phone.open(home, MainVideoPlayer.class).get();
		VideoView video = player.findViewById(R.id.introduce_view);
		String uri = shadowOf(video).getVideoURIString();
		// The video URI ends with the raw resource id; the message shows the actual URI on
		// failure.
		assertTrue(uri, uri.endsWith("/" + R.raw.introduce_ch));
		assertNotNull(player.getResources().openRawResource(R.raw.introduce_ch));
		// Calling the completion listener by hand simulates the end of playback, after which the
		// player must finish.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void startOnALogicWiFiNetworkOpensItsScreenInRemoteMode() throws Exception {
		// An SSID beginning "ElnoDex " on the 192.168.30 subnet (kind 1) skips the chooser: start
		// opens NewStartActivity at once and stores remote mode.
		Phone.join("ElnoDex 5af3", "192.168.30.100");
		MainActivity home = Phone.home();
		home.findViewById(R.id.starticonv).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(NewStartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(MainActivity.mRemotePreferen.getBoolean("mRemote", false));
	}

	@Test
	public void startOnAnElnoDexNetworkOfAnotherBoardOpensTheChooser() throws Exception {
		// The same SSID on the 199 subnet (kind 2) still shows the chooser.
		Phone.join("ElnoDex 5af3", "192.168.199.100");
		MainActivity home = Phone.home();
		home.findViewById(R.id.starticonv).performClick();
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no chooser", chooser);
		chooser.getContentView().findViewById(R.id.photo_mode_btn).performClick();
		assertEquals(IjkStartActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startElsewhereOpensTheChooserWhoseButtonsPickTheMode() throws Exception {
		// Neither an ElnoDex SSID nor kind 1, so start shows the chooser.
		Phone.join("drone", "192.168.199.20");
		MainActivity home = Phone.home();
		home.findViewById(R.id.starticonv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.remote_mode_btn).performClick();
		assertEquals(IjkStartActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Both buttons lead to IjkStartActivity; only the stored "mRemote" flag tells them apart:
		// true after the remote button, false after the photo button.
		assertTrue(MainActivity.mRemotePreferen.getBoolean("mRemote", false));
		home.findViewById(R.id.starticonv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.photo_mode_btn).performClick();
		assertEquals(IjkStartActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MainActivity.mRemotePreferen.getBoolean("mRemote", true));
	}

	@Test
	public void callOffHookForTwentySecondsStopsTheSenderOnBoard2() throws Exception {
		Phone.join("drone", "192.168.199.20");
		MainActivity home = Phone.home();
		// A non-null timersend shows that the phone-control screen started its sender.
		ActivityController<IjkStartActivity> screen = Phone.fly(home, IjkStartActivity.class, false);
		assertNotNull(IjkStartActivity.timersend);
		Context app = RuntimeEnvironment.getApplication();
		// The permission is granted before the broadcast so that the call state can be read when
		// it arrives.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Runs the looper so the broadcast is delivered before the real-time wait begins.
		Phone.idle();
		// The sender should stop only after 20 s off hook, so at 18 s it must still be running.
		Thread.sleep(18000);
		assertNotNull("still sending before 20 s", IjkStartActivity.timersend);
		// Polls every 100 ms for up to 6 s more, giving a window of 18 to 24 s after the
		// broadcast.
		long deadline = System.currentTimeMillis() + 6000;
		while (IjkStartActivity.timersend != null && System.currentTimeMillis() < deadline)
			Thread.sleep(100);
		assertNull(IjkStartActivity.timersend);
		// Only the flight screen is torn down; the home screen is left alive.
		screen.pause().stop().destroy();
	}
}
