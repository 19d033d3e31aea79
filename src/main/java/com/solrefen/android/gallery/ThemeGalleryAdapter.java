/*
 * Supplies one gallery item per theme counted by ThemeInflater. Each theme's preview is built
 * asynchronously, and views, names and preview drawables are cached in SparseArrays keyed by
 * position. getView obtains a cached or new view and sizes it from the parent, and obtainView
 * starts a PreviewLoadTask for a view still awaiting its preview. The task's callback fills the
 * caches and updates that view. Owners call cancelLoads to stop running tasks and clearCache to
 * recycle preview bitmaps and drop cached views. Sizes computed in getView are kept in fields and
 * reused when a preview arrives.
 */
package com.solrefen.android.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.keyboardtheme.KeyboardTheme;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.keyboard.keys.ThemeInflater;
import com.android.inputmethod.latin.KeyboardLayout;

public class ThemeGalleryAdapter extends BaseAdapter {

    private static final String TAG = ThemeGalleryAdapter.class.getName();
    final Context context;
    /**
     * Guards writes to the text and drawable caches and the registration of pending tasks.
     */
    final Object lock = new Object();
    final SparseArray textCache;
    SparseArray drawableCache;
    /**
     * cache of the preview views, by position
     */
    SparseArray viewCache;
    /**
     * Number of themes, read once in the constructor; it is both the item count and the initial
     * capacity of each cache.
     */
    private final int cacheSize;
    private final LayoutInflater inflater;
    /**
     * preview load tasks that are still running, by position
     */
    SparseArray pendingLoads;
    private ThemeSelectListener listener;
    private KeyboardLayout previewSettings;
    /**
     * Item width and preview height from the latest getView call; preview drawables are bounded to
     * these values when a load completes.
     */
    int itemWidth;
    int itemPadding;

    public ThemeGalleryAdapter(Context context) {
        this.context = context;
        this.cacheSize = ThemeInflater.getThemeCount(context);
        inflater = LayoutInflater.from(context);
        textCache = new SparseArray(cacheSize);
        drawableCache = new SparseArray(cacheSize);
        pendingLoads = new SparseArray(cacheSize);
        viewCache = new SparseArray(cacheSize);
        previewSettings = new KeyboardLayout(context, AItypeConstants.preview_keyboard, context
                .getResources().getConfiguration().locale, false, null);
        previewSettings.applyTopRow(
                AppPreferences.isShowTopRow(), null);
        // Preview keys are drawn at 70% of the layout's key height, e.g. 100 px keys become 70 px.
        previewSettings.setKeyHeightPx(0.7f * previewSettings.getKeyHeight());
    }

    @Override
    public int getCount() {
        return cacheSize;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = obtainView(position, parent);
        // Each item is 60% of the parent's width and 70% of its height, with half that height as
        // itemPadding; a 1000 x 500 parent gives 600 x 350, itemPadding 175 and a top padding of
        // 87.
        itemWidth = (int) (parent.getWidth() * 0.6);
        int height = (int) (parent.getHeight() * 0.7);
        itemPadding = (int) (height * 0.5f);
        view.getLayoutParams().height = height;
        view.getLayoutParams().width = itemWidth;
        view.setPadding(0, itemPadding / 2, 0, 0);
        return view;
    }

    /**
     * get the adapter view for a specific position. If no view is cached for
     * this position, inflates a new view, else gets the cached view. Starts
     * loading the preview while the view still waits for one.
     *
     * @param position position of the desired adapter view in adapter
     * @param parent   containing the inflated view..
     * @return inflated view, or cached view for this position
     */
    private View obtainView(int position, ViewGroup parent) {
        // convertView is not used; the view for a position comes only from viewCache, so each
        // position keeps its own view and the preview loaded into it.
        View view = (View) viewCache.get(position);
        if (view == null) {
            view = inflater.inflate(LayoutIds.theme_preview_item, parent, false);
            // "e" tags a view whose preview has not been shown yet
            view.setTag("e");
            viewCache.put(position, view);
        }
        // A load starts only while the view still carries the "e" tag and no task is registered
        // for the position, so repeated getView calls do not start duplicate tasks.
        if ("e".equals(view.getTag()) && pendingLoads.get(position) == null) {
            PreviewLoadTask t = new PreviewLoadTask(new PreviewListener() {

                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                public void onPreviewLoaded(Integer id, KeyboardTheme k) {
                    View view = (View) viewCache.get(id);
                    // A view dropped from the cache, e.g. by clearCache, or a null theme returns
                    // without touching the view or the pending entry.
                    if (view == null || k == null) return;
                    if (k != null) {
                        Bitmap b = k.getPreview();
                        if (b != null) {
                            synchronized (lock) {
                                textCache.put(id, k.getName());
                                drawableCache.put(id, new BitmapDrawable(
                                        context.getResources(), b));
                            }
                        }
                    }
                    // Removing the pending entry lets a later obtainView start a new load while
                    // the view is still tagged "e".
                    pendingLoads.remove(id);
                    BitmapDrawable drawable = (BitmapDrawable) drawableCache.get(id);
                    TextView textView = (TextView) view.findViewById(ViewIds.theme_preview_text);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.theme_preview_progress);

                    // Without a drawable the item shows a progress bar, or the name when one is
                    // cached, on a gray background, and keeps the "e" tag so the next getView
                    // loads it again.
                    if (drawable == null) {
                        if (TextUtils.isEmpty((CharSequence) textCache.get(id))) {
                            textView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                        textView.setBackgroundColor(Color.GRAY);
                        view.setTag("e");
                    } else {
                        // The preview spans itemWidth by itemPadding, e.g. 600 x 175 with the
                        // sizes above, and sits above the text; clearing the tag stops further
                        // loads for this position.
                        drawable.setBounds(0, 0, itemWidth, itemPadding);
                        textView.setCompoundDrawables(null, drawable, null, null);
                        textView.setBackgroundColor(0);
                        textView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        view.setTag(null);
                    }
                    textView.setText(k.getName());
                }
            }, "", previewSettings);
            synchronized (lock) {
                // Registered before execute so the position counts as pending from the moment the
                // task starts.
                pendingLoads.put(position, t);
            }
            t.execute(position);
        }
        return view;
    }

    public final void clearCache() {
        // Recycles preview bitmaps for every position below cacheSize, then empties the drawable,
        // view and pending caches; textCache is kept, so getText still returns names loaded
        // earlier.
        if (drawableCache != null && drawableCache.size() > 0) {
            for (int i = 0; i < cacheSize; i++) {
                BitmapDrawable d = (BitmapDrawable) drawableCache.get(i);
                if (d != null && d.getBitmap() != null) {
                    d.getBitmap().recycle();
                }
            }
        }
        drawableCache.clear();
        viewCache.clear();
        pendingLoads.clear();
        listener = null;
    }

    public final String getText(int selectedPosition) {
        CharSequence c = (CharSequence) textCache.get(selectedPosition);
        // A position whose name is not cached yet yields this placeholder string instead of null.
        return c == null ? "loading not completed yet" : c.toString();
    }

    public final void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    public final void cancelLoads() {
        if (pendingLoads != null) {
            // Cancels each registered task with interruption allowed; AsyncTask then skips
            // onPostExecute, so cancelled items are left as they are.
            for (int i = 0; i < pendingLoads.size(); i++) {
                PreviewLoadTask t = (PreviewLoadTask) pendingLoads.valueAt(i);
                if (t != null) {
                    t.cancel(true);
                }
            }
            pendingLoads.clear();
        }
    }
}
