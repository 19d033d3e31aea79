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

	/** The same package at the same version, so a rescan that finds it again sees no change. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PackageEntry)) {
			return false;
		}
		PackageEntry e = (PackageEntry) o;
		return packageName.equals(e.packageName) && versionCode == e.versionCode
				&& java.util.Objects.equals(versionName, e.versionName) && label.equals(e.label);
	}

	@Override
	public int hashCode() {
		return packageName.hashCode();
	}
}
