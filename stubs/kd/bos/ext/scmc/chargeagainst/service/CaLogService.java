/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.service;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;

public interface CaLogService {
    default void setCaLogHead(DynamicObject sourceBill) { throw new UnsupportedOperationException("stand-in"); }
    default void buildCaLogCaBillEntryData(DynamicObject sourceBill, DynamicObject caBill) { throw new UnsupportedOperationException("stand-in"); }
    default CaLogVo getCaLogVo() { throw new UnsupportedOperationException("stand-in"); }
    default void saveCaLog() { throw new UnsupportedOperationException("stand-in"); }
}
