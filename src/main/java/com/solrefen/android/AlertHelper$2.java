/*
 * Properties map holding the given Context under the key "Context".
 */
package com.solrefen.android;

import android.content.Context;

import java.util.Properties;

final class AlertHelper$2 extends Properties {
  AlertHelper$2(Context context){
    put("Context", context);
  }
}
