/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.util;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class CommonUtil {
    public static List<String> getAmoutAndQtyFieldList(DynamicObject bill, String entryKey) { throw new UnsupportedOperationException("stand-in"); }
    public static OperateOption getCaOption() { throw new UnsupportedOperationException("stand-in"); }
    public static String getBillNo(DynamicObject bill) { throw new UnsupportedOperationException("stand-in"); }
}
