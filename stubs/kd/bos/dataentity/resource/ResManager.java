/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.resource;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) { throw new UnsupportedOperationException("stand-in"); }
}
