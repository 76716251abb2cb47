/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.instance;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class Instance {
    public static boolean isAppSplit() { throw new UnsupportedOperationException("stand-in"); }
}
