/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.util;

public class ThreadLocals {
    public static <T> ThreadLocal<T> create() { return new ThreadLocal<>(); }
}
