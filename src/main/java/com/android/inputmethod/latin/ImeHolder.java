/*
 * Bundles a final LatinIME with an untyped list and map, and only code inside it can construct it.
 */
package com.android.inputmethod.latin;

import java.util.List;
import java.util.Map;

final class ImeHolder {
  final LatinIME ime;
  List entries;
  Map index;

  private ImeHolder(LatinIME ime){
    this.ime = ime;
  }
}
