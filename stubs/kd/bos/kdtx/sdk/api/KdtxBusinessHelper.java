/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.api;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.kdtx.common.entity.BranchExecuteInfo;

public class KdtxBusinessHelper {
    public static Map<String, List<BranchExecuteInfo>> queryUncompletedRelativeTxBranchExecuteInfos(String businessId) { throw new UnsupportedOperationException("stand-in"); }
}
