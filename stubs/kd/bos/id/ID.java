/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.id;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ID {
    public static long genLongId() { throw new UnsupportedOperationException("stand-in"); }
}
