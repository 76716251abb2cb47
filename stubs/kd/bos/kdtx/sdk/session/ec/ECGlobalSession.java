/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.session.ec;

import java.util.List;
import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;
import kd.bos.standin.Dtx;

public class ECGlobalSession {
    public static void begin(String scenesCode, DBRoute route, GlobalSessionType type) {
        Dtx.begin(scenesCode, route.getRouteKey(), type);
    }

    public static void register(String cloudId, String appId, String serviceName, Param param, String branchScenesCode, String bizId) {
        Dtx.register(new Dtx.Branch(cloudId, appId, serviceName, param, branchScenesCode, bizId));
    }

    public static void setBusinessType(String businessType) { Dtx.last().businessType = businessType; }
    public static void setBusinessInfo(List<String> businessInfo) { Dtx.last().businessInfo = businessInfo; }
    public static void setAsync(boolean async) { Dtx.last().async = async; }
}
