// Stand-in for an analytics SDK internal type (a configuration) named by zx.java; not rebuilt.
package com.flurry.android.monolithic.sdk.impl;

public class ra {
}
