/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class UnitConvertHelper {
    public static BigDecimal calculateNewQty(BigDecimal qty, Long toUnitId, Long fromUnitId, Long materialId, StringBuilder message) { throw new UnsupportedOperationException("stand-in"); }
}
