package com.solrefen.android.client;

/**
 * One scanned package. Fields default to empty strings and 0, but versionName can be null if the
 * package declares none.
 */
public final class PackageEntry {
	public String label = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
}
