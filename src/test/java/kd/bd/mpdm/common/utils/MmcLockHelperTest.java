/*
 * Drives MmcLockHelper through one lock cycle. createDLocks makes a DLock per key without taking
 * any, tryDLocks takes those it can get within the wait and returns only them, and unDLocks
 * releases a list of them. Locks.hold occupies key b beforehand, so the contested key is seen
 * being dropped rather than failing the batch.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dlock.DLock;
import kd.bos.standin.Locks;
import kd.bos.standin.StandIn;

class MmcLockHelperTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void e12LocksForKeys() {
        Locks.hold("b");
        Map<String, DLock> locks = MmcLockHelper.createDLocks(Set.of("a", "b"), false);
        assertEquals(Set.of("a", "b"), locks.keySet());
        assertFalse(Locks.held("a"));
        Map<String, DLock> acquired = MmcLockHelper.tryDLocks(locks, 100L);
        assertEquals(Set.of("a"), acquired.keySet());
        assertTrue(Locks.held("a"));
        MmcLockHelper.unDLocks(new ArrayList<>(acquired.values()));
        assertFalse(Locks.held("a"));
        assertTrue(Locks.held("b"));
        // Null inputs give empty maps instead of throwing, whatever the flag and even with a null
        // wait.
        assertTrue(MmcLockHelper.createDLocks(null, true).isEmpty());
        assertTrue(MmcLockHelper.tryDLocks(null, null).isEmpty());
    }
}
