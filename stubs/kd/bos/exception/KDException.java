/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    protected KDException(String message, Throwable cause, ErrorCode code) {
        super(message, cause);
        this.errorCode = code;
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        this(format(code, args), cause, code);
    }

    static String format(ErrorCode code, Object... args) {
        String msg = code == null ? null : code.getMessage();
        if (msg != null && args != null && args.length > 0) {
            try {
                return String.format(msg, args);
            } catch (RuntimeException e) {
                return msg;
            }
        }
        return msg;
    }

    public ErrorCode getErrorCode() { return errorCode; }
}
