/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.botp;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;

public class BFTrackerServiceHelper {
    public static Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityName, Long[] billIds, boolean includeSelf) { throw new UnsupportedOperationException("stand-in"); }
    public static List<BFRowLinkDownNode> loadLinkDownNodes(String entityName, String entryKey, Long[] billIds, Long[] entryIds, OperateOption option) { throw new UnsupportedOperationException("stand-in"); }
}
