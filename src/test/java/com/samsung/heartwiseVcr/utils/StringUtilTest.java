/*
 * Pins down the edge cases of StringUtil's string helpers in plain JUnit with no Android runtime:
 * null inputs, and text that matches only in the wrong place.
 */
package com.samsung.heartwiseVcr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class StringUtilTest {

    @Test
    public void equals_treatsTwoNullsAsEqualAndOneNullAsDifferent() {
        assertTrue(StringUtil.equals("a", "a"));
        assertTrue(StringUtil.equals(null, null));
        assertFalse(StringUtil.equals("a", "b"));
        assertFalse(StringUtil.equals(null, "a"));
        assertFalse(StringUtil.equals("a", null));
    }

    @Test
    public void removePrefix_removesItOnlyAtTheStart() {
        assertEquals("ab-1", StringUtil.removePrefix("LOCAL-ab-1", "LOCAL-"));
        // The prefix appears here only at the end, so the input comes back unchanged.
        assertEquals("ab-LOCAL-", StringUtil.removePrefix("ab-LOCAL-", "LOCAL-"));
        // A null input returns null instead of throwing.
        assertNull(StringUtil.removePrefix(null, "LOCAL-"));
    }

    @Test
    public void removeSuffix_removesItOnlyAtTheEnd() {
        assertEquals("Step", StringUtil.removeSuffix("StepSyncManager", "SyncManager"));
        // A suffix followed by another character is not at the end, so nothing is removed.
        assertEquals("SyncManagerX", StringUtil.removeSuffix("SyncManagerX", "SyncManager"));
        assertNull(StringUtil.removeSuffix(null, "SyncManager"));
    }

    @Test
    public void getAllStringsFromListWithLineBreak_putsABreakBetweenItemsOnly() {
        assertEquals("a\nb\nc", StringUtil.getAllStringsFromListWithLineBreak(Arrays.asList("a", "b", "c")));
        assertEquals("a", StringUtil.getAllStringsFromListWithLineBreak(Collections.singletonList("a")));
        // Empty and null lists both give an empty string, and a single item gets no trailing
        // break.
        assertEquals("", StringUtil.getAllStringsFromListWithLineBreak(Collections.emptyList()));
        assertEquals("", StringUtil.getAllStringsFromListWithLineBreak(null));
    }
}
