/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.check;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class TxCheckUtil {
    public static List<String> loadUnfinishedTx(String businessType, List<String> billnos) { throw new UnsupportedOperationException("stand-in"); }
}
