/*
 * Builds one keyboard theme and its preview on a background thread for a given theme position,
 * then hands it to a PreviewListener on the UI thread. The listener supplies the Context used for
 * inflation and receives the result. The task drops its listener reference after delivering, so
 * each task delivers only once.
 */
package com.solrefen.android.gallery;

import android.os.AsyncTask;
import android.util.Log;

import com.solrefen.android.keyboardtheme.KeyboardTheme;
import com.solrefen.keyboard.keys.ThemeInflater;
import com.android.inputmethod.latin.KeyboardLayout;

public class PreviewLoadTask extends AsyncTask<Integer, Object, KeyboardTheme> {

    private static final String TAG = PreviewLoadTask.class.getSimpleName();
    private final String label;
    private PreviewListener listener;
    private KeyboardLayout settings;
    private int keyboardId;

    public PreviewLoadTask(PreviewListener listener, String label, KeyboardLayout settings) {
        super();
        this.label = label;
        this.listener = listener;
        this.settings = settings;
    }

    @Override
    protected KeyboardTheme doInBackground(Integer... params) {
        return loadPreview(params);
    }

    private KeyboardTheme loadPreview(Integer... params) {
        KeyboardTheme k = null;
        try {
            if (!isCancelled()) {
                // The position is kept in a field so onPostExecute can report which item the
                // result belongs to; only the first parameter is used.
                keyboardId =params[0] ;
                k = ThemeInflater.createKeyboard(
                        listener.getContext(), keyboardId ,
                        settings);
            }
        } catch (Exception e) {
            // Any inflation failure is logged and yields null, which the listener receives as a
            // missing theme.
            Log.e(TAG,  "error loading theme preview", e);
        }
        return k;
    }

    @Override
    protected void onPostExecute(KeyboardTheme k) {
        super.onPostExecute(k);
        listener.onPreviewLoaded(keyboardId, isCancelled() ? null : k );
        listener = null;
    }

}
