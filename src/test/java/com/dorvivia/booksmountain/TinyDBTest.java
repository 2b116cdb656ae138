/*
 * Checks that TinyDB string lists survive a save and a read, and what a cleared TinyDB gives back
 * for keys that were never written.
 */
package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TinyDBTest {

    @Test
    public void listsRoundTripAwkwardText() {
        // Commas, empty and blank entries, quotes, brackets, a backslash, a newline and non-ASCII
        // text would each break a simple separator-based encoding.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(
                "a,b", "", "say \"hi\"", "[1, 2]", "back\\slash", "line\nbreak", "‚‘ü€", " "));
        TestSupport.reset().putListString("CART_NAME_LIST", list);

        assertEquals(list, new TinyDB(RuntimeEnvironment.getApplication()).getListString("CART_NAME_LIST"));
    }

    @Test
    public void missingKeysReadAsDefaults() {
        TinyDB tinydb = TestSupport.reset();

        assertEquals("", tinydb.getString("UID"));
        assertFalse(tinydb.getBoolean("ONE_TIME_CODE_GET_SUBJECT"));
        ArrayList<String> list = tinydb.getListString("CART_NAME_LIST");
        assertTrue(list.isEmpty());
        // Changing the returned list must not change what TinyDB stores, so a later read is still
        // empty.
        list.add("x");
        assertTrue(tinydb.getListString("CART_NAME_LIST").isEmpty());
    }
}
