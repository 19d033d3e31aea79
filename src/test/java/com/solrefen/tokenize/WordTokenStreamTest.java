package com.solrefen.tokenize;

import static org.junit.Assert.assertEquals;

import com.solrefen.api.NullLogger;
import com.solrefen.prediction.Token;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The words the prediction context is built from. */
public class WordTokenStreamTest {
    private static List<String> tokens(String text) {
        TokenStream stream = new DefaultTokenizerFactory(new NullLogger(), null).tokenize(text);
        List<String> values = new ArrayList<>();
        while (stream.hasMoreTokens()) {
            Token token = stream.nextToken();
            if (token != null) values.add(token.getValue());
        }
        return values;
    }

    @Test
    public void theTokensAfterAnAddressAreKept() {
        assertEquals(Arrays.asList("bob@mail.com", "see", "you"), tokens("bob@mail.com see you"));
        assertEquals(Arrays.asList("bob@mail", "@@cm@@", "hi"), tokens("bob@mail, hi"));
    }
}
