/*
 * Maps keys to al entries that are added through a(String, String, String, ak).
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

final class aj {

  private Map a = new HashMap();

  final al a(String urlParam) {
    // Keys starting with & name the url parameter directly
    if (urlParam.startsWith("&")) return new al(urlParam.substring(1), null, null);
    // A "*" suffix is dropped before the lookup, so "cd*3" looks up "cd". A key that is not found
    // returns null.
    String key = urlParam.contains("*") ? urlParam.substring(0, urlParam.indexOf("*")) : urlParam;
    return (al) a.get(key);
  }

  public final void a(String key, String name, String value, ak slotType) {
    a.put(key, new al(name, value, slotType));
  }
}
