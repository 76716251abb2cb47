/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface ORM {
    static ORM create() { throw new UnsupportedOperationException("stand-in"); }
    default long genLongId(String entityName) { throw new UnsupportedOperationException("stand-in"); }
}
