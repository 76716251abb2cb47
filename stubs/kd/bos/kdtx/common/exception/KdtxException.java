/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.common.exception;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class KdtxException extends RuntimeException {
    public KdtxException(String message, Throwable cause) {}
}
