// Stand-in for an analytics SDK internal type (an output generator) named by zx.java; not rebuilt.
package com.flurry.android.monolithic.sdk.impl;

public class or {
}
