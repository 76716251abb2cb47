/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.mmc.business.query.helper;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class MmcCommonHelper {
    public static boolean IsBomExpandTime() { throw new UnsupportedOperationException("stand-in"); }
}
