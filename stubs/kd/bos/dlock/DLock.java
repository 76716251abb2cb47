/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dlock;

import kd.bos.standin.Locks;

/** A lock of the in-process table kd.bos.standin.Locks; a reentrant lock is owned by its thread. */
public abstract class DLock {
    private final String key;
    private final boolean reentrant;

    private DLock(String key, boolean reentrant) {
        this.key = key;
        this.reentrant = reentrant;
    }

    public static DLock create(String key) { return new DLock(key, false) { }; }
    public static DLock createReentrant(String key) { return new DLock(key, true) { }; }

    public boolean tryLock(long timeoutMillis) {
        return Locks.tryLock(key, owner(), reentrant, timeoutMillis);
    }

    public void unlock() {
        Locks.release(key, owner());
    }

    private Object owner() {
        return reentrant ? Thread.currentThread() : this;
    }
}
