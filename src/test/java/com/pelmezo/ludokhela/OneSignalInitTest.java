/*
 * Runs MyApplication's static OneSignal setup with three app ids in turn. An empty id leaves it
 * uninitialised, a first real id initialises it, and a second id keeps it initialised and becomes
 * the current id.
 */
package com.pelmezo.ludokhela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Initialises the real OneSignal SDK (its servers are out of reach here: it only logs), so it runs in a
 * JVM of its own (surefire reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
public class OneSignalInitTest {

    @Test
    public void initialisesOnceAndNotesAChangedAppId() {
        // The empty id has to come first: once the static initialised flag is set, it would hide
        // what an empty id does.
        MyApplication.initializeOneSignalWithConfig("");
        assertFalse(MyApplication.isOneSignalInitialized());
        MyApplication.initializeOneSignalWithConfig("11111111-1111-4111-8111-111111111111");
        assertTrue(MyApplication.isOneSignalInitialized());
        MyApplication.initializeOneSignalWithConfig("22222222-2222-4222-8222-222222222222");
        assertTrue(MyApplication.isOneSignalInitialized());
        assertEquals("22222222-2222-4222-8222-222222222222", MyApplication.getCurrentOneSignalAppId());
    }
}
