/*
 * Holds a start and end time that are fixed at construction, plus two strings that can be set
 * afterwards. a() and a(String) read and write one of the strings, and d() and b(String) read and
 * write the other.
 */
package com.google.analytics.tracking.android;

final class af {
  private final long b;
  private final long c;

  private String d;
  private String a = null;

  final String a() {
    return a;
  }

  final void a(String value) {
    this.a = value;
  }

  final long b() {
    return b;
  }

  final long c() {
    return c;
  }

  af(long startTime, long endTime) {
    this.b = startTime;
    this.c = endTime;
  }

  final String d() {
    return d;
  }

  final void b(String name) {
    this.d = name;
  }
}
