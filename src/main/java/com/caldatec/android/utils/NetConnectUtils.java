/*
 * Each static method asks an Android system service for one current state: whether an active
 * network is available, whether Wi-Fi is switched on, and whether the GPS location provider is
 * enabled.
 */
package com.caldatec.android.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetConnectUtils {

	public static boolean isNetworkConnected(Context mContext) { // 判断是否连网

		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();

		// A null result means no network is active, which is reported as false.
		return network != null ? network.isAvailable() : false;
	}

	public static boolean isWifiEnable(Context mContext) {// 判断WIFI是否打开

		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		return wifiManager.isWifiEnabled();
	}

	public static boolean isGpsEnable(Context mContext) {// 判断GPS是否打开

		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

	}

}
