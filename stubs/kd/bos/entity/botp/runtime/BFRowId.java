/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class BFRowId {
    public BFRowId(Long mainTableId, Long billId, Long entryTableId, Long entryId) {}
    public Long getBillId() { throw new UnsupportedOperationException("stand-in"); }
    public Long getMainTableId() { throw new UnsupportedOperationException("stand-in"); }
}
