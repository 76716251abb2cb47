/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.common.exception;

public class KdtxException extends RuntimeException {
    public KdtxException(String message, Throwable cause) {
        super(message, cause);
    }
}
