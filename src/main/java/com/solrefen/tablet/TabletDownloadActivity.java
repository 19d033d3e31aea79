/*
 * Opens the tablet package's store page and then closes itself right away. It first tries a
 * market: URI and falls back to a second URI if starting the first throws. If both fail it shows a
 * toast. When PackageRegistry flags the build, no intent is made and the activity only finishes.
 */
package com.solrefen.tablet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.solrefen.android.StringIds;
import com.solrefen.android.client.PackageRegistry;

public class TabletDownloadActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = null;
		boolean isAmazon = PackageRegistry.isAmazonBuild(this);
		try {

			intent = isAmazon ? null : new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.solrefen.android.tablet&referrer=utm_source%3D" + getPackageName() + "%26utm_medium%3DtabletNotification"));
			if (intent != null) {
				// NEW_TASK opens the target in its own task, apart from this activity, which
				// finishes at once.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
			intent = isAmazon ? null : new Intent(Intent.ACTION_VIEW).
					setData(Uri.parse("https://details?id=com.solrefen.android.tablet&referrer=utm_source%3D" + getPackageName() + "%26utm_medium%3DtabletNotification"));
			try {
				if (intent != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} catch (Exception e2) {
				Toast.makeText(this, getResources().getString(StringIds.marketNotAvailable), Toast.LENGTH_LONG).show();
			}
		}

		finish();
	}

}
