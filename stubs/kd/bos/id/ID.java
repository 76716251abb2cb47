/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/** One sequence for every id of the process (pks, table ids, ORM and DB ids). */
public class ID {
    private static final AtomicLong NEXT = new AtomicLong(100_000_000_000L);

    public static long genLongId() { return NEXT.incrementAndGet(); }
}
