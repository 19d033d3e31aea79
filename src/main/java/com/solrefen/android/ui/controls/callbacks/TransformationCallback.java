/*
 * A TransformationMethod that also requires a no-argument onTransformationChanged callback from
 * its implementers.
 */
package com.solrefen.android.ui.controls.callbacks;

import android.text.method.TransformationMethod;
import android.view.View;

public interface TransformationCallback extends TransformationMethod {
    @Override
    CharSequence getTransformation(CharSequence charSequence, View view);

    void onTransformationChanged();
}
