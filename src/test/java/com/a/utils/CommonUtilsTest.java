/*
 * Checks that CommonUtils.sha1 turns non-ASCII text into the expected 40-character lowercase hex
 * digest.
 */
package com.a.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CommonUtilsTest {
    @Test
    public void sha1HashesEveryUtf8ByteOfTheText() {
        assertEquals("44da6bbcf285cdb317aa91174217990d1b94d64d", CommonUtils.sha1("\u65e5\u672c"));
    }
}
