/*
 * Checks that this package's StringUtil.equals compares exactly, so a leading space makes two
 * strings differ, and that null equals only null.
 */
package com.samsung.shealthkit.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void equals_treatsTwoNullsAsEqualAndOneNullAsDifferent() {
        assertTrue(StringUtil.equals("AB12", "AB12"));
        assertTrue(StringUtil.equals(null, null));
        assertFalse(StringUtil.equals("AB12", " AB12"));
        assertFalse(StringUtil.equals(null, "AB12"));
        assertFalse(StringUtil.equals("AB12", null));
    }
}
