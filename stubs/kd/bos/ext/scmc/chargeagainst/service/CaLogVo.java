/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.service;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.ext.scmc.chargeagainst.consts.BillOpEnum;

public class CaLogVo {
    public void setCastatus(String status) { throw new UnsupportedOperationException("stand-in"); }
    public void setCaBillFailcause(String cause) { throw new UnsupportedOperationException("stand-in"); }
    public void setGenerateBillEntry(String entityName, List<Object> successPkIds, BillOpEnum op) { throw new UnsupportedOperationException("stand-in"); }
}
