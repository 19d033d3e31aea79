/*
 * Inflates each listed layout in a context themed with R.style.AppTheme and checks that every id
 * in its row resolves to a view of the expected class. Failure messages name the view as
 * layout/id, built from resource entry names. A final check makes sure the message dialog's body
 * carries margin layout params.
 */
package com.solrefen.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each layout whose user compiles inflates in the app theme with the views the user looks up, of the cast class. */
@RunWith(RobolectricTestRunner.class)
public class LayoutLookupTest {
    /**
     * Each row is a layout id followed by pairs of view id and expected class, so every row has an
     * odd length.
     */
    private static final Object[][] LAYOUTS = {
        {LayoutIds.choice_dialog, ViewIds.negative_button, Button.class, ViewIds.positive_button, Button.class,
            ViewIds.dialog_title, TextView.class, ViewIds.choice_list, ListView.class},
        {LayoutIds.message_dialog, ViewIds.negative_button, Button.class, ViewIds.positive_button, Button.class,
            ViewIds.dialog_title, TextView.class, ViewIds.dialog_message, TextView.class, ViewIds.dialog_icon, ImageView.class,
            ViewIds.dialog_scroll, ScrollView.class, ViewIds.button_divider, View.class, ViewIds.button_bar, View.class},
        {LayoutIds.info_dialog, ViewIds.info_title, TextView.class, ViewIds.info_subtitle, TextView.class,
            ViewIds.info_detail, TextView.class, ViewIds.info_footer, TextView.class},
        {LayoutIds.slider_dialog, ViewIds.negative_button, Button.class, ViewIds.positive_button, Button.class,
            ViewIds.reset_button, Button.class, ViewIds.slider_title, TextView.class, ViewIds.slider_value, TextView.class,
            ViewIds.slider_left_label, TextView.class, ViewIds.slider_right_label, TextView.class,
            ViewIds.slider_seek_bar, SeekBar.class},
    };

    @Test
    public void layoutsHoldTheViewsTheirUsersLookUp() {
        // The theme wrapper lets attributes that the layouts take from the app theme resolve
        // during inflation.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        for (Object[] row : LAYOUTS) {
            // Passing a FrameLayout parent with attachToRoot false gives the root layout params
            // built by that parent without adding the root to it.
            View root = LayoutInflater.from(context).inflate((Integer) row[0], new FrameLayout(context), false);
            String name = context.getResources().getResourceEntryName((Integer) row[0]);
            // i starts at 1 and steps by 2, so row[i] is always a view id and row[i + 1] is its
            // class.
            for (int i = 1; i < row.length; i += 2) {
                View view = root.findViewById((Integer) row[i]);
                String id = name + "/" + context.getResources().getResourceEntryName((Integer) row[i]);
                assertNotNull(id, view);
                // isInstance also accepts subclasses, so View.class entries accept any view that
                // is found.
                assertTrue(id + " is " + view.getClass(), ((Class<?>) row[i + 1]).isInstance(view));
            }
        }
        // MessageDialog.hideTitle reads the body's margins.
        View body = LayoutInflater.from(context).inflate(LayoutIds.message_dialog, null).findViewById(ViewIds.dialog_body);
        assertTrue(body.getLayoutParams() instanceof ViewGroup.MarginLayoutParams);
    }
}
