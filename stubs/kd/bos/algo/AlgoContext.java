/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

public interface AlgoContext extends AutoCloseable {
    default void close() {
    }
}
