/*
 * Checks ConfigStore under Robolectric. A plain key reads back as the empty string until it is set
 * and again after removal. Search keywords are kept per user, newest first, with no repeats and at
 * most ten. The error log keeps its entries in the order they were written.
 */
package com.quaralia.frame.core.storage.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void valuesAreEmptyUntilSetAndAfterRemoval() {
        // An unset key reads as "" rather than null, so the removal check below compares against
        // the same value.
        assertEquals("", ConfigStore.getValue("MOA_KEY_ISLogin"));
        ConfigStore.setValue("MOA_KEY_ISLogin", "1");
        // getConfigValue reads the same store
        assertEquals("1", ConfigStore.getConfigValue("MOA_KEY_ISLogin"));
        ConfigStore.removeValue("MOA_KEY_ISLogin");
        assertEquals("", ConfigStore.getValue("MOA_KEY_ISLogin"));
    }

    @Test
    public void searchHistoryIsPerUserNewestFirstWithoutRepeats() {
        ConfigStore.saveKeyWord("a", "u1");
        ConfigStore.saveKeyWord("b", "u1");
        // Saving "a" again moves it to the front instead of adding a second entry, so u1's list is
        // [a, b], and u2's "c" stays in a list of its own.
        ConfigStore.saveKeyWord("a", "u1");
        ConfigStore.saveKeyWord("c", "u2");
        assertEquals(Arrays.asList("a", "b"), ConfigStore.getKeyWords("u1"));
        for (int i = 0; i < 20; i++) {
            ConfigStore.saveKeyWord("w" + i, "u1");
        }
        // That makes 22 distinct words for u1, so only the ten newest, w19 down to w10, remain,
        // and a and b are pushed out.
        assertEquals(10, ConfigStore.getKeyWords("u1").size());
        assertEquals("w19", ConfigStore.getKeyWords("u1").get(0));
        ConfigStore.clearKeyWords("u1");
        assertTrue(ConfigStore.getKeyWords("u1").isEmpty());
        assertEquals(Arrays.asList("c"), ConfigStore.getKeyWords("u2"));
    }

    @Test
    public void errorLogCollectsEntries() {
        assertEquals("", ConfigStore.getErrorLog());
        ConfigStore.writeLog("ERR", "first");
        ConfigStore.writeLog("ERR", "second");
        String log = ConfigStore.getErrorLog();
        // The log is passed as the message so that a failed order check prints the whole log.
        assertTrue(log, log.contains("ERR: first") && log.indexOf("ERR: first") < log.indexOf("ERR: second"));
    }
}
