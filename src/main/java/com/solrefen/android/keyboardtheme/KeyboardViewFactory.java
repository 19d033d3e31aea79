/*
 * Inflater factory that builds views from the latin input method and this app's packages itself.
 * Keyboard views get a new KeyboardTheme2 and LatinKeyboardView, retried when memory runs out;
 * other matching classes are built by reflection. One shared instance carries an extra context:
 * getInstance clears it, so setContext must follow getInstance for keyboard views to receive it.
 * Returning null hands the tag back to the inflater's default handling.
 */
package com.solrefen.android.keyboardtheme;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.LatinKeyboardView;

import java.lang.reflect.Constructor;

public class KeyboardViewFactory implements LayoutInflater.Factory {

    private static final String LOG_TAG = KeyboardViewFactory.class.getName();

    private static KeyboardViewFactory INSTANCE = new KeyboardViewFactory();

    private static final Class[] CONSTRUCTOR_SIGNATURE = new Class[]{Context.class,
            AttributeSet.class};
    private Context context;

    public static LayoutInflater.Factory getInstance() {
        INSTANCE.context = null;
        return INSTANCE;
    }

    public static void setContext(Context context) {
        INSTANCE.context = context;
    }

    /**
     * @see android.view.LayoutInflater.Factory#onCreateView(java.lang.String, android.content.Context, android.util.AttributeSet)
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Tags from any other package are left to the inflater.
        if (!(name.startsWith("com.android.inputmethod.latin") || name.startsWith("com.solrefen"))) {
            return null;
        }
        try {
            if (name.contains(LatinKeyboardBaseView.class.getName()) || name.contains(LatinKeyboardView.class.getName())) {
                int attempts = 0;
                // Up to five tries, each failure followed by a garbage collection and a 100 ms
                // pause; after the fifth, control falls through to the reflective path below.
                while (attempts < 5) {
                    try {
                        // The second context is the one given to setContext and may be null.
                        KeyboardTheme2 kt = new KeyboardTheme2(context, this.context, attrs);
                        LatinKeyboardView lkbv = new LatinKeyboardView(context, attrs, kt, this.context);
                        return lkbv;
                    } catch (OutOfMemoryError e) {
                        Log.e(LOG_TAG, "out of memory trying to inflate keyboard view");
                        try {
                            System.gc();
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        attempts++;
                    }
                }
            }

            // any other view: construct it through its (Context, AttributeSet) constructor
            final Class clazz = context.getClassLoader().loadClass(name).asSubclass(View.class);
            // getConstructor finds only a public (Context, AttributeSet) constructor; a class
            // without one ends in the NoSuchMethodException catch.
            final Constructor constructor = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
            final Object[] CONSTRUCTOR_ARGS = new Object[2];
            CONSTRUCTOR_ARGS[0] = context;
            CONSTRUCTOR_ARGS[1] = attrs;
            return (View)constructor.newInstance(CONSTRUCTOR_ARGS);
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        }
        // Reached after any failure, including a missing class, so the inflater creates the view
        // itself instead.
        return null;
    }
}
