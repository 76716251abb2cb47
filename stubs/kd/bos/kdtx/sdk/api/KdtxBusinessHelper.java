/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.api;

import java.util.List;
import java.util.Map;
import kd.bos.kdtx.common.entity.BranchExecuteInfo;
import kd.bos.standin.Dtx;

public class KdtxBusinessHelper {
    /** xid → uncompleted branches whose bizId is businessId or begins with businessId + ",". */
    public static Map<String, List<BranchExecuteInfo>> queryUncompletedRelativeTxBranchExecuteInfos(String businessId) {
        return Dtx.uncompleted(businessId);
    }
}
