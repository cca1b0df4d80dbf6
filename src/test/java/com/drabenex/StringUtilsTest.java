/*
 * Plain JUnit tests, with no Android runtime, for StringUtils splitting and fast byte conversion.
 */
package com.drabenex;

import com.drabenex.utils.StringUtils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Plain string helpers: splitting with empty parts, and the one- and two-byte conversions. */
public class StringUtilsTest {

    @Test
    public void splitWithBlanksKeepsEveryEmptyPart() {
        // Three commas give four parts: each gap between adjacent separators becomes an empty
        // string. A leading run of separators also yields empty parts.
        assertArrayEquals(new String[]{"a", "", "", "b"}, StringUtils.splitWithBlanks("a,,,b", ","));
        assertArrayEquals(new String[]{"", "", "a"}, StringUtils.splitWithBlanks(",,a", ","));
    }

    @Test
    public void fastConversionsKeepLatin1AndTheGivenRange() {
        assertEquals("café", StringUtils.toStringFast(StringUtils.toBytesFast("café")));
        // twoByteChars is a static switch, so it is reset in finally to keep other tests
        // unaffected.
        StringUtils.twoByteChars = true;
        try {
            // Offset 2 and length 3 of "abcdef" select "cde".
            assertArrayEquals("cde".getBytes(), StringUtils.toBytesFast(new StringBuffer("abcdef"), 2, 3));
        } finally {
            StringUtils.twoByteChars = false;
        }
    }
}
