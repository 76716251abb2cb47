/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.operate.result;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface IOperateInfo {
    default String getMessage() { throw new UnsupportedOperationException("stand-in"); }
    default Object getPkValue() { throw new UnsupportedOperationException("stand-in"); }
}
