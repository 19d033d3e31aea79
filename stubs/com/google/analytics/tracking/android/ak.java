// Stand-in for a Google Analytics v2 internal type (a parameter slot kind) that al.java names; not rebuilt.
package com.google.analytics.tracking.android;

enum ak {
    NONE
}
