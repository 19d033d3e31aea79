/*
 * Static helpers for list view checked items, vibrator detection and setting view backgrounds.
 * Each one chooses an API-specific call through ApiLevel checks.
 */
package com.solrefen.android.ui2;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import com.solrefen.android.ApiLevel;

import java.util.ArrayList;
import java.util.List;

public final class ViewHelper {

    /**
     * Returns a raw List of Integer positions; a null list gives an empty list.
     */
    public static List getCheckedPositions(ListView list) {
        List<Integer> res = new ArrayList<Integer>();
        if (list == null) {
            return res;
        }
        SparseBooleanArray checkedIds = list.getCheckedItemPositions();
        for (int i = 0; i < checkedIds.size(); i++) {
            // The array keeps unchecked positions stored as false, so values are filtered:
            // {2:true, 5:false} yields [2].
            if (checkedIds.valueAt(i)) {
                res.add(checkedIds.keyAt(i));
            }
        }
        return res;
    }

    @TargetApi(8)
    public static int getCheckedCount(ListView list) {
        int res = 0;
        // API8 has getCheckedItemIds,
        // API7 and below need to use SparseBooleanArray
        // list.getCheckedItemIds().length is better than
        // SparseBooleanArray,
        // but it needs stable IDs
        if (ApiLevel.isFroyoOrHigher() && list.getAdapter().hasStableIds()) {
            long[] checkedIds = list.getCheckedItemIds();
            res = checkedIds.length;
        } else {
            SparseBooleanArray checkedIds = list.getCheckedItemPositions();
            for (int i = 0; i < checkedIds.size(); i++) {
                if (checkedIds.valueAt(i)) {
                    res++;
                }
            }
        }
        return res;
    }

    // Cached result of hasVibrator(Context)
    private static Boolean vibrateSupported;

    public static boolean hasVibrator(Context context) {
        if (vibrateSupported != null)
            return vibrateSupported;

        // Without the VIBRATE permission the answer is false and is cached for every later call.
        if (context.getPackageManager().checkPermission(Manifest.permission.VIBRATE,
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            vibrateSupported = false;
            return vibrateSupported;
        }
        //If no permission for vibrate - vibrateSupported = false.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (ApiLevel.isHoneycombOrHigher()) {
            // Vibrator.hasVibrator() is only available from API 11
            vibrateSupported = vibrator.hasVibrator();
            return vibrateSupported;
        }
        // Below API 11 the device cannot be asked, so true is assumed and nothing is cached; the
        // checks run again on each call.
        return true;
    }

    @TargetApi(16)
    public static void setBackground(View view, Drawable layerDrawable) {
        // View.setBackground exists from API 16; older levels use the deprecated
        // setBackgroundDrawable, which does the same.
        if (ApiLevel.isJellyBeanOrHigher()) {
            view.setBackground(layerDrawable);
        } else {
            view.setBackgroundDrawable(layerDrawable);
        }
    }

}
