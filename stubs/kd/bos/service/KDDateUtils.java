/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.service;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class KDDateUtils {
    public static Date now() { throw new UnsupportedOperationException("stand-in"); }
}
