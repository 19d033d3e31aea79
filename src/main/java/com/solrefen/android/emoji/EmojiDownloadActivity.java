/*
 * Sends the user to the emoji download link and closes at once. If starting that link throws, it
 * tries a fallback link, and shows a failure toast only when the fallback also throws.
 */
package com.solrefen.android.emoji;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.solrefen.android.StringIds;
import com.solrefen.android.client.PackageRegistry;

public class EmojiDownloadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageRegistry.isAmazonBuild(this);
		String errorMsg = null;
		try {
			// open the download link
			Intent gpIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(StringIds.emoji_download_link)));
			gpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(gpIntent);
		} catch (Exception e) {
			try {
				// fallback, try to open the second link
				Intent afterDl = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(StringIds.emoji_download_fallback_link)));
				// Read before the fallback starts so the toast below has text; it stays null if
				// building the fallback intent throws first.
				errorMsg = getResources().getString(StringIds.emoji_download_failed);
				afterDl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(afterDl);
			} catch (Exception ex) {
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
		// Runs on every path, so the activity shows no screen of its own.
		finish();
	}
}
