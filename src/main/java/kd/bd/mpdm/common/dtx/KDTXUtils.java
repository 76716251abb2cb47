/*
 * Wraps the KDTX distributed-transaction SDK. executeEC opens an EC global session and registers
 * one branch; it picks a combination session when another scene's session is already current and a
 * reentrant one otherwise. checkUnFinishedDtxMsg and checkFailBranch report bills with unfinished
 * transactions and the error of a failed branch. The throwExceptionWithFlag methods wrap business
 * messages in BiZ# markers, which extractBizMsg strips again when a branch error is read back.
 * isRetry checks the retry statistics table for the current transaction id.
 */
package kd.bd.mpdm.common.dtx;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bd.mpdm.common.utils.DBUtils;
import kd.bos.algo.DataSet;
import kd.bos.context.KdtxRequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.common.entity.BranchExecuteInfo;
import kd.bos.kdtx.sdk.api.KdtxBusinessHelper;
import kd.bos.kdtx.sdk.check.TxCheckUtil;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;
import kd.bos.kdtx.sdk.session.ListenSession;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.kdtx.sdk.session.ec.ECSession;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/***
 * 分布式事务工具类
 */
public class KDTXUtils {
    /**
     * Marker pair around business messages; for example "BiZ#stock short#BiZ" is reduced back to
     * "stock short" by extractBizMsg.
     */
    public static final String BIZ_EXP_PRE = "BiZ#";
    public static final String BIZ_EXP_SUF = "#BiZ";
    /**
     * 执行分布式事务调用
     */
    public static void executeEC(String scenesCode, String branchScenesCode,
                                 String cloudId, String appId, String dbRoute, String serviceName, String businessType,
                                 List<String> businessInfo, Param param, String bizId, boolean async) {
        GlobalSessionType sessionType = null;
        //獲取當前session
        ECSession session = (ECSession) ListenSession.getCurrentSession();
        //如當前session不為空，且事務的場景code與當前不同，則使用組合事務
        if (session != null && !scenesCode.equals(session.getScenesCode())) {
            sessionType = GlobalSessionType.COMBINATION;
        } else {
            sessionType = GlobalSessionType.REENTRANT;
        }
        executeEC(sessionType, scenesCode, branchScenesCode, cloudId, appId, dbRoute, serviceName, businessType, businessInfo, param, bizId, async);
    }

    /**
     * startGlobalTransaction
     * 开启全局事务支持
     * @param sessionType 全局事务类型
     * @param scenesCode 分布式事务场景编码
     * @param branchScenesCode 分布式分支场景编码
     * @param cloudId  接入系统的集群id
     * @param appId  接入系统的应用id
     * @param serviceName  接入系统的需要调用的分布式服务的server name
     * @param businessInfo  接入系统的涉及到的单据号
     * @param param   参数
     * @param dbRoute 数据库路由
     * @param bizId 业务标识
     */
    private static void executeEC(GlobalSessionType sessionType, String scenesCode, String branchScenesCode,
                                  String cloudId, String appId, String dbRoute, String serviceName, String businessType,
                                  List<String> businessInfo,
                                  Param param, String bizId, boolean async) {
        // The session is begun before the branch is registered. Business type and info are set
        // only when businessInfo is non-empty, so businessType is ignored for an empty or null
        // list.
        ECGlobalSession.begin(scenesCode, DBRoute.of(dbRoute), sessionType);
        ECGlobalSession.register(cloudId, appId, serviceName, param, branchScenesCode, bizId);
        if (!CollectionUtils.isEmpty(businessInfo)) {
            ECGlobalSession.setBusinessType(businessType);
            ECGlobalSession.setBusinessInfo(businessInfo);
        }
        ECGlobalSession.setAsync(async);
    }

    /**
     * 检测单据列表中存在未完成的分布式事务。
     *
     * @param businessType 业务类型
     * @param billnos 单据号
     * @param operationName 点击执行的操作名称，供提示用
     * @return 未完成的分布式事务的业务单据描述。
     */
    public static String checkUnFinishedDtxMsg(String businessType, List<String> billnos, String operationName) {
        String checkMsg = null;
        List<String> unFinishedBillnos = TxCheckUtil.loadUnfinishedTx(businessType, billnos);
        // Returns null when no bill has an unfinished transaction, so callers treat null as "may
        // proceed".
        if (unFinishedBillnos.size() <= 0) {
            return checkMsg;
        }
        // The bill list is formatted through its toString, for example "[B001, B002]", followed by
        // the operation name.
        checkMsg = String.format(
            ResManager.loadKDString("单据“%1$s”存在未完成的业务逻辑，不能%2$s，请通过“分布式管理>分布式事务>事务查询”菜单查看相关信息。",
                "KDTXUtils_0", "bd-mpdm-common", new Object[0]),
            unFinishedBillnos, operationName);
        return checkMsg;
    }

    /**
     * 检查分布式事务调用失败分支
     *
     * @param businessId 业务标识
     * @param targetBranchCodes 分支事务code集合
     * @return java.lang.String
     */
    public static String checkFailBranch(String businessId, List<String> targetBranchCodes) {
        // xid is read but not used below.
        Map<String, List<BranchExecuteInfo>> uncompletedRelativeTxBranchExecuteIfs =
            KdtxBusinessHelper.queryUncompletedRelativeTxBranchExecuteInfos(businessId);
        if (uncompletedRelativeTxBranchExecuteIfs.size() > 0) {
            for (Map.Entry<String, List<BranchExecuteInfo>> entry : uncompletedRelativeTxBranchExecuteIfs.entrySet()) {
                String xid = entry.getKey();
                List<BranchExecuteInfo> branchExecuteInfos = entry.getValue();
                // Takes the first uncompleted branch whose scene code is in targetBranchCodes,
                // scanning transactions in the map's iteration order. Its error is returned with
                // markers stripped; null means no matching branch was found.
                Optional<BranchExecuteInfo> branchExecuteInfo = branchExecuteInfos.stream().filter(k -> targetBranchCodes.contains(k.getBranchSceneCode())).findAny();
                if(branchExecuteInfo.isPresent()){
                    BranchExecuteInfo info = branchExecuteInfo.get();
                    return extractBizMsg(info.getBranchError());
                }
            }
        }
        return null;
    }

    /**
     * 带业务标识的抛出异常
     */
    public static void throwExceptionWithFlag(KDBizException e){
        String msg = e.getMessage();
        // The suffix is searched only from the prefix onward. A message that already carries both
        // markers is rethrown unchanged, so repeated wrapping does not nest markers.
        int start = msg.indexOf(BIZ_EXP_PRE);
        int end = msg.indexOf(BIZ_EXP_SUF, start);
        if (start != -1 && end != -1) {
            //存在标志位,直接抛出
            throw e;
        }
        //不存在
        throw new KDBizException(BIZ_EXP_PRE + e.getMessage() + BIZ_EXP_SUF);
    }

    /**
     * 带业务标识的抛出异常
     * @param errorMsg
     */
    public static void throwExceptionWithFlag(String errorMsg){

        // Always throws, so a call never returns normally.
        throw new KDBizException(BIZ_EXP_PRE + errorMsg + BIZ_EXP_SUF);
    }

    /**
     * 提取自定义的业务异常标记
     * @param input
     * @return
     */
    private static String extractBizMsg(String input) {
        // Null or empty input is returned as is; without a complete marker pair the whole string
        // is returned. For example, "x BiZ#msg#BiZ y" gives "msg".
        if(StringUtils.isNotEmpty(input)){
            int start = input.indexOf(BIZ_EXP_PRE);
            int end = input.indexOf(BIZ_EXP_SUF, start);
            if (start != -1 && end != -1) {
                start += BIZ_EXP_PRE.length();
                return input.substring(start, end);
            } else {
                return input;
            }
        }
        return input;
    }

    /**
     * 是否重试
     *
     * @return
     */
    public static boolean isRetry() {
        // True when at least one retry statistics row exists for the current xid, whatever its
        // count value; false when there is no xid or no row.
        String xid = KdtxRequestContext.get().getXid();
        if (StringUtils.isNotEmpty(xid)) {
            String sql = "select fcommit_retry_count from  t_cbs_dtx_retry_stat WHERE fxid = ?";
            try (DataSet ds = DBUtils.queryDataSet("KDTXUTILS", DBRoute.base, sql, new Object[]{xid})) {
                if (ds.hasNext()) {
                    return true;
                }
            }
        }
        return false;
    }
}
