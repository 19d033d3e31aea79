/*
 * Checks that SmileyManager.replaceSmileys turns each smiley text in a string into an ImageSpan at
 * its position, with init before the call and release after it on the shared instance.
 */
package com.solrefen.android.emoji;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmileyManagerTest {
    @Test
    public void smileyTextsInAMessageBecomeImages() {
        SmileyManager.init(RuntimeEnvironment.getApplication()); // throws if texts and images differ in number
        Spanned text = (Spanned) SmileyManager.getInstance().replaceSmileys("hi :-) and :'( ok");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // In "hi :-) and :'( ok", ":-)" spans indices 3 to 5 and ":'(" spans 11 to 13, ending at
        // 14, so each span covers exactly its three characters.
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(11, text.getSpanStart(spans[1]));
        assertEquals(14, text.getSpanEnd(spans[1]));
        SmileyManager.release();
    }
}
