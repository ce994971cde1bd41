package com.elnodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

/**
 * Shows the Wi-Fi signal in an icon whose drawable is a level list (levels 0 to 4), and tells the
 * board kind and the network name of the phone's Wi-Fi link.
 */
public class WifiStateReceiver extends BroadcastReceiver {
	private final Context context;
	private final ImageView icon;

	public WifiStateReceiver(Context context, ImageView icon) {
		this.context = context;
		this.icon = icon;
		showLevel();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		showLevel();
	}

	private void showLevel() {
		WifiManager wifiManager = wifi(context);
		int level = 0;
		if (wifiManager.isWifiEnabled()) {
			level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
		}
		icon.setImageLevel(level);
	}

	/**
	 * The board kind from the phone's address on the board's network: 192.168.199.x is the IJK
	 * board (2), 192.168.30.x the LogicWiFi board (1), and any other the IP camera board (3).
	 */
	public static int getIpAddress(Context context) {
		// The address is stored low byte first: 192.168.199.5 reads 0x05c7a8c0.
		int ip = wifi(context).getConnectionInfo().getIpAddress();
		if ((ip & 0xffff) == (168 << 8 | 192)) {
			int subnet = (ip >> 16) & 0xff;
			if (subnet == 199)
				return 2;
			if (subnet == 30)
				return 1;
		}
		return 3;
	}

	public static String getlogicWifiName(Context context) {
		return wifi(context).getConnectionInfo().getSSID();
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
