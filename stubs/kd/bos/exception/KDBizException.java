/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message, null, null);
    }

    public KDBizException(ErrorCode code, Object... args) {
        super(format(code, args), null, code);
    }

    public KDBizException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause, code);
    }
}
