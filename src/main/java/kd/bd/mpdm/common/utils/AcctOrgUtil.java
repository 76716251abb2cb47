/*
 * Resolves the company-level organization for manufacturing organizations through the remote
 * "getCompanyByOrgAndCorporation" call of CommonHelperService (app "mpscmm", cloud "msbd"). Each
 * call passes isBizUnit false and isSearchUpward true, and the service returns a map keyed by the
 * input organization id. getAcctOrgByMftOrg wraps the single-org call and reduces a missing result
 * to 0L, while the batch method resolves a set in one remote call.
 */
package kd.bd.mpdm.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 获取财务组织工具类
 *
 * @Description 获取财务组织工具类
 */
public class AcctOrgUtil {
    private static final Log logger = LogFactory.getLog(AcctOrgUtil.class);

    /**
     * @FuncName 获取财务组织
     * @Description 获取财务组织
     * @Param mftOrgId :生产组织
     * @Return bos_org财务组织
     */
    public static Long getAcctOrgByMftOrg(Long mftOrgId) {
        // Makes one remote call per organization, so loops over many organizations should use the
        // batch method instead.
        Map<Long, Long> orgResult = getCompanyByOrgAndCorporation(mftOrgId);
        Long orgId = 0L;
        // A missing entry or a 0 value both yield 0L. For example, {100=200} returns 200, while
        // {100=0} or {} returns 0.
        if (orgResult.get(mftOrgId) != null && Long.compare(0L, orgResult.get(mftOrgId)) != 0) {
            orgId = orgResult.get(mftOrgId);
        }
        return orgId;
    }

    /**
     * 根据组织获取所属公司
     *
     * @param mftOrg
     * @return
     */
    public static Map<Long, Long> getCompanyByOrgAndCorporation(Long mftOrg) {
        // The service takes a list, so the single id is wrapped in a one-element list.
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(mftOrg);
        Map<String, Object> param = new HashMap<>();
        param.put("isBizUnit", false);
        param.put("isSearchUpward", true);
        @SuppressWarnings("unchecked")
        Map<Long, Long> orgResult = (Map<Long, Long>) DispatchServiceHelper.invokeBizService("mpscmm", "msbd",
                "CommonHelperService", "getCompanyByOrgAndCorporation", new Object[]{orgIds, param});

        // Logs the input id and the whole result map at info level.
        logger.info("getCompanyByOrgAndCorporation:参数mftOrg---" + mftOrg + "---orgResult---" + orgResult);
        return orgResult;
    }

    public static Map<Long, Long> getBatchCompanyByOrgAndCorporation(Set<Long> mftOrgSet) {
        // Copies the set into a list for the service; the returned map is keyed by each input
        // organization id.
        List<Long> orgIds = new ArrayList<>(mftOrgSet);
        Map<String, Object> param = new HashMap<>();
        param.put("isBizUnit", false);
        param.put("isSearchUpward", true);
        @SuppressWarnings("unchecked")
        Map<Long, Long> orgResult = (Map<Long, Long>) DispatchServiceHelper.invokeBizService("mpscmm", "msbd",
                "CommonHelperService", "getCompanyByOrgAndCorporation", new Object[]{orgIds, param});

        logger.info("getCompanyByOrgAndCorporation:参数mftOrgSet---" + mftOrgSet + "---orgResult---" + orgResult);
        return orgResult;
    }

}
