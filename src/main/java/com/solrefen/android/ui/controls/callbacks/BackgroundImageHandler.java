/*
 * Sets an image that the user picks as the keyboard background. applySelection asks AppIntents to
 * open an image picker. onActivityResult, which only runs when the owning activity forwards its
 * result here, decodes the image from its Uri. It writes the image as a PNG into a backgroundImage
 * folder in the app cache and stores that copy's path in AppPreferences. If no copy is saved, it
 * looks up the picked file's own path through the content resolver and stores that path instead,
 * but only when that file can be read and decoded.
 */
package com.solrefen.android.ui.controls.callbacks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solrefen.android.AppIntents;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.ImageSize;
import com.solrefen.android.settings.preferences.AppPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackgroundImageHandler {
    private final Activity activity;
    private static final String TAG = BackgroundImageHandler.class.getSimpleName();

    public BackgroundImageHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Targets API 19 because takePersistableUriPermission, used for request code 4, exists only
     * from that level.
     */
    @TargetApi(19)
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean success;
        File file;
        // -1 is Activity.RESULT_OK, so a cancelled pick or a missing intent leaves the background
        // unchanged.
        if (resultCode == -1 && data != null) {
            Uri uri = null;
            if (requestCode == 5) {
                uri = data.getData();
            } else if (requestCode == 4) {
                uri = data.getData();
                // Keeps access to the picked document after the app restarts; masking the flags
                // with 3 keeps only the read and write grant bits the result carried.
                this.activity.getContentResolver().takePersistableUriPermission(uri, data.getFlags() & 3);
            }
            if (uri != null) {
                // A null bitmap means decoding failed, which skips the cache copy and goes
                // straight to the path fallback below.
                Bitmap bm = GraphicKeyboardUtils.loadBitmapFromUri(this.activity, uri, ImageSize.BIG);
                String cacheDir = this.activity.getCacheDir().getPath();
                File fileDir = new File(cacheDir + File.separator + "backgroundImage");
                if (fileDir.exists() || fileDir.mkdirs()) {
                    // The copy always has the same name, so each successful pick overwrites the
                    // previous background file.
                    file = new File(fileDir, "custom_image");
                } else {
                    file = null;
                }
                if (bm == null || !saveBitmap(bm, file)) {
                    success = false;
                } else {
                    AppPreferences.setKeyboardBackgroundDrawable(file.getAbsolutePath());
                    success = true;
                }
                // The preference now points at the file, so the bitmap is no longer needed and
                // recycling frees its pixel memory at once.
                if (success) {
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                        return;
                    }
                    return;
                }
                // Fall back to the image file itself when the copy could not be saved.
                String path = getPathFromUri(uri);
                if (!TextUtils.isEmpty(path)) {
                    File theImage = new File(path);
                    if (theImage.exists() && theImage.canRead()) {
                        // Decoding the file only checks that it is usable before its path is
                        // stored; the decoded bitmap is recycled straight away.
                        Bitmap thumbnail = GraphicKeyboardUtils.loadBackgroundImage(this.activity, path);
                        if (thumbnail != null) {
                            AppPreferences.setKeyboardBackgroundDrawable(path);
                            thumbnail.recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG, which ignores the quality value of 100 because PNG is lossless.
     * Returns true once the stream has closed without an exception. A missing file or an I/O error
     * is logged and returns false; any other Throwable closes the stream and is rethrown.
     */
    private static boolean saveBitmap(Bitmap bitmap, File file) {
        boolean success = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            success = true;
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e2) {
            Log.d(TAG, "File not found: " + e2.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (IOException e4) {
            Log.d(TAG, "Error accessing file: " + e4.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
            throw th;
        }
        return success;
    }

    /**
     * Queries only the _data column, which media providers fill with a file path, and returns the
     * first row's value. Returns null when there is no cursor, no row or no column, and when
     * reading throws, since that exception is swallowed.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        String[] data = {"_data"};
        Cursor cursor = this.activity.getContentResolver().query(uri, data, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            try {
                int columnId = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    path = cursor.getString(columnId);
                }
            } catch (Exception e) {
            }
        }
        return path;
    }

    /**
     * Only launches the picker; the chosen image is handled later in onActivityResult.
     */
    public final void applySelection() {
        AppIntents.openImagePicker(activity);
    }
}
