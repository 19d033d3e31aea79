/*
 * Holds the network statistics of one request: connection time, request and response sizes, and
 * the network medium. Callers set these values after an exchange and read them back for logging.
 * setNetwork stores the wifi flag and a cellular type code together, and getNetworkType turns the
 * pair into a label string.
 */
package com.evvofen.android.internal.lib.ws.response;

import android.telephony.TelephonyManager;

public class RestResponseStats {
	private long connectionTime;
	private long responseSize;
	private long requestSize;
	/**
	 * When true, getNetworkType ignores cellularType entirely.
	 */
	private boolean wifi;
	/**
	 * Holds a TelephonyManager NETWORK_TYPE_* code and is only read when wifi is false.
	 */
	private int cellularType;

	public final void setConnectionTime(long value) {
		connectionTime = value;
	}

	public final long getConnectionTime() {
		return connectionTime;
	}

	public final void setRequestSize(long value) {
		requestSize = value;
	}

	public final long getRequestSize() {
		return requestSize;
	}

	public final void setResponseSize(long value) {
		responseSize = value;
	}

	public final long getResponseSize() {
		return responseSize;
	}

	/**
	 * Sets both fields in one call; aCellularType is stored even when isWifi is true, but it is
	 * then not used.
	 */
	public final void setNetwork(boolean isWifi, int aCellularType) {
		wifi = isWifi;
		cellularType = aCellularType;
	}

	/**
	 * Builds a label such as "WiFi_0" or "Cellular_" followed by a type name; for example, wifi
	 * false with NETWORK_TYPE_LTE gives "Cellular_LTE". A code not listed in the switch adds no
	 * suffix, which leaves just "Cellular_".
	 */
	public final String getNetworkType() {
		String result;

		if (wifi) result = "WiFi_0"; else {
			result = "Cellular_";
			switch (cellularType) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					result += "UNKNOWN";
					break;

				case TelephonyManager.NETWORK_TYPE_GPRS:
					result += "GPRS";
					break;

				case TelephonyManager.NETWORK_TYPE_EDGE:
					result += "EDGE";
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
					result += "UMTS";
					break;

				case TelephonyManager.NETWORK_TYPE_CDMA:
					result += "CDMA";
					break;

				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					result += "EVDO_0";
					break;

				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					result += "EVDO_A";
					break;

				case TelephonyManager.NETWORK_TYPE_1xRTT:
					result += "1xRTT";
					break;

				case TelephonyManager.NETWORK_TYPE_HSDPA:
					result += "HSDPA";
					break;

				case TelephonyManager.NETWORK_TYPE_HSUPA:
					result += "HSUPA";
					break;

				case TelephonyManager.NETWORK_TYPE_HSPA:
					result += "HSPA";
					break;

				case TelephonyManager.NETWORK_TYPE_IDEN:
					result += "IDEN";
					break;

				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					result += "EVDO_B";
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					result += "LTE";
					break;

				case TelephonyManager.NETWORK_TYPE_EHRPD:
					result += "EHRPD";
					break;

				case TelephonyManager.NETWORK_TYPE_HSPAP:
					result += "HSPAP";
					break;

			}
		}
		return result;
	}
}
