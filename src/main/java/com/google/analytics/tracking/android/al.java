/*
 * Immutable holder of a name, a value and a slot type.
 */
package com.google.analytics.tracking.android;

public final class al {

  private final String a;
  private final String b;
  private final ak c;

  public al(String name, String value, ak slotType) {
    this.a = name;
    this.b = value;
    this.c = slotType;
  }

  /**
   * With the name "cd", "x*3" gives "cd3" and "x" with no "*" gives "cd". Both "x*" and a
   * non-numeric slot such as "x*a" give null.
   */
  public final String a(String urlParam) {
    String key = null;
    if (urlParam.contains("*")) {
      int slot;
      String[] parts = urlParam.split("\\*");
      if (parts.length > 1) {
        try {
          slot = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
          ai.f("Unable to parse slot for url parameter " + a);
          return key;
        }
        key = a + slot;
      }
    } else {
      key = a;
    }
    return key;
  }

  public final String a() {
    return b;
  }

  public final ak b() {
    return c;
  }
}
