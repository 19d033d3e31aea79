/*
 * Blank key that takes up room in a row. It is built with the row-only constructor and flagged
 * with isSpacer. Its pixel size is set after applyLocale has run, so hitArea and contentHash keep
 * the row defaults until updateLocale is called.
 */
package com.solrefen.tablet;

import android.inputmethodservice.Keyboard;

public class SpacerKey extends AItypeKey {

  /** Free room kept before the spacer. */
  public float leftPadding;

  public SpacerKey(Keyboard.Row row, int keyHeightPixels, int keyWidthPixels) {
    super(row, null);
    keyHeight = keyHeightPixels;
    keyWidth = keyWidthPixels;
    isVisible = true;
    isSpacer = true;
  }

  @Override
  public String toString() {
    return "SpacerKey [rowIndex=" + rowIndex + ", isVisible=" + isVisible + ", isUpperKey=" + isUpperKey + ", height=" + keyHeight + ", width="
        + keyWidth + ", x=" + x + ", y=" + y + ", sizeMode=" + keySizeVisibleMode + ", heightFactor=" + heightFactor + ", edgeFlags=" + edgeFlags + "]\n";
  }

}
