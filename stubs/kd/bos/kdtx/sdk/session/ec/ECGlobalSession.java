/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.session.ec;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;

public class ECGlobalSession {
    public static void begin(String scenesCode, DBRoute route, GlobalSessionType type) { throw new UnsupportedOperationException("stand-in"); }
    public static void register(String cloudId, String appId, String serviceName, Param param, String branchScenesCode, String bizId) { throw new UnsupportedOperationException("stand-in"); }
    public static void setBusinessType(String businessType) { throw new UnsupportedOperationException("stand-in"); }
    public static void setBusinessInfo(List<String> businessInfo) { throw new UnsupportedOperationException("stand-in"); }
    public static void setAsync(boolean async) { throw new UnsupportedOperationException("stand-in"); }
}
