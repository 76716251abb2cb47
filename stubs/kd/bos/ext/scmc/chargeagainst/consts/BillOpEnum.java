/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.consts;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public enum BillOpEnum {
    SAVE, SUBMIT, AUDIT, UNAUDIT, UNSUBMIT, DELETE;
    public String getOpKey() { throw new UnsupportedOperationException("stand-in"); }
    public String getOpName() { throw new UnsupportedOperationException("stand-in"); }
}
