/*
 * Keeps two per-thread caches for BOM queries, both keyed by strings: the default control strategy
 * of an entity and the org filter built for an (org, entity, strategy) triple.
 * getBomCtrlStrategyCache gives the strategy code that getBomOrgFilterCache then takes as its
 * third argument. Entries stay with the thread until removeBomCtrlStrategyCeche or
 * removeBomOrgFilterCeche is called. The class also returns a fixed far-future end date, and
 * reports which ids are currently locked by trying each mutex and releasing the ones it got.
 */
package kd.bd.mpdm.common.bomcache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.utils.DynamicObjDataUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataService;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.StringUtils;

public class BomUtils {

    /**
     * Entity key to control strategy code, one map per thread, created lazily on first lookup.
     */
    private static final ThreadLocal<Map<String, String>> ctrlStrategyThreadLocal = new ThreadLocal<>();

    /**
     * Cache key "orgPk_entityKey_strategy" to the built org filter, one map per thread, created
     * lazily.
     */
    private static final ThreadLocal<Map<String, QFilter>> orgFilterThreadLocal = new ThreadLocal<>();

    public static String getBomCtrlStrategyCache(String entityKey) {
        Map<String, String> currentThreadLocal = ctrlStrategyThreadLocal.get();
        if (currentThreadLocal == null) {
            currentThreadLocal = new HashMap<>();
            ctrlStrategyThreadLocal.set(currentThreadLocal);
        }
        String ctrlStrategy = currentThreadLocal.get(entityKey);
        // isEmpty treats both a missing entry and a cached empty value as a miss, so an empty
        // strategy is looked up again on every call.
        if (StringUtils.isEmpty(ctrlStrategy)) {
            DynamicObject defCtrlStrDO = BaseDataServiceHelper.getDefaultCtrlStrtgy(entityKey);
            if (defCtrlStrDO == null) {
                // With no default strategy object, "5" is used, which getBomOrgFilterCache treats
                // as no org control.
                ctrlStrategy = "5";
            } else {
                ctrlStrategy = DynamicObjDataUtil.getDynamicObjectStringData(defCtrlStrDO, "defaultctrlstrategy");
            }
            currentThreadLocal.put(entityKey, ctrlStrategy);

        }
        return ctrlStrategy;
    }

    public static QFilter getBomOrgFilterCache(DynamicObject createOrg, String entityKey, String ctrlStrategy) {
        Map<String, QFilter> currentThreadLocal = orgFilterThreadLocal.get();
        if (currentThreadLocal == null) {
            currentThreadLocal = new HashMap<>();
            orgFilterThreadLocal.set(currentThreadLocal);
        }
        // createOrg must be non-null with a Long primary key, because the cast below needs it; for
        // example org 100, entity ek and strategy 6 give the key "100_ek_6".
        String pks = createOrg.getPkValue() + "_" + entityKey + "_" + ctrlStrategy;
        QFilter qFilter = currentThreadLocal.get(pks);
        if (qFilter == null) {
            BaseDataService baseDataService = new BaseDataService();
            baseDataService.clearBaseDataFilterCache(entityKey, (Long) createOrg.getPkValue());
            QFilter baseDataCreaterOrgFilter =
                    BaseDataServiceHelper.getBaseDataFilter(entityKey, createOrg.getLong("id"));
            // Fallback filter by exact create org; it stays in effect when no branch below
            // replaces it.
            qFilter = new QFilter("createorg", "=", createOrg.getPkValue());
            // 不控制组织
            if ("5".equals(ctrlStrategy)) {
                // A filter on constant 1 = 1, so every row matches.
                qFilter = new QFilter("1", "=", 1);
            } else if ("6".equals(ctrlStrategy)) {  // 本组织及下级组织
                List<Long> orgs = getOrgRanges(entityKey, ctrlStrategy, (Long) createOrg.getPkValue());
                // An empty org range falls back to the platform's base data filter; if that filter
                // is null too, the exact create org filter stays.
                if (orgs.isEmpty() && baseDataCreaterOrgFilter != null) {
                    qFilter = baseDataCreaterOrgFilter;
                } else if (!orgs.isEmpty()) {
                    qFilter = new QFilter("createorg", "in", orgs);
                }
            } else if (baseDataCreaterOrgFilter != null) {   // 只允许本组织
                qFilter = baseDataCreaterOrgFilter;
            }
            currentThreadLocal.put(pks, qFilter);
        }

        return qFilter;
    }

    /**
     * 根据控制策略获取组织范围
     */
    private static List<Long> getOrgRanges(String entityType, String ctrlStrategy, Long parentOrgID) {
        // 不控制
        if ("5".equals(ctrlStrategy)) {
            return Collections.emptyList();
        }
        // 直属组织及下级组织
        if ("6".equals(ctrlStrategy)) {
            // The parent org is the only seed passed in to look up subordinates.
            List<Long> useorgList = new ArrayList<>();
            useorgList.add(parentOrgID);
            DynamicObject ctrlView = BaseDataServiceHelper.getCtrlview(entityType);
            Long viewId;
            // 基础资料未找到控制视图时使用默认视图
            if (ctrlView == null) {
                viewId = 16L;
            } else {
                viewId = (Long) DynamicObjDataUtil.getDynamicObjectPK(ctrlView);
            }
            // Only strategy "6" gets here, and it returns whatever list the org service gives for
            // this view.
            return OrgUnitServiceHelper.getAllSubordinateOrgs(viewId, useorgList, true);
        }
        return Collections.emptyList();
    }

    /**
     * Drops this thread's whole strategy map; without it, later work on a reused thread reads the
     * old codes.
     */
    public static void removeBomCtrlStrategyCeche() {
        ctrlStrategyThreadLocal.remove();
    }

    public static void removeBomOrgFilterCeche() {
        orgFilterThreadLocal.remove();
    }

    /**
     * A new SimpleDateFormat is built on each call, so no format instance is shared across
     * threads.
     */
    public static Date getEndDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return simpleDateFormat.parse("2999-12-31 00:00:00");
        } catch (ParseException e) {
            throw new KDBizException(e,
                    new ErrorCode("dateParseException", ResManager.loadKDString("日期转换错误", "BomUtils_1",
                            "bd-mpdm-common", new Object[0])), "");
        }
    }

    /***
     * 检查数据是否被锁
     */
    public static Set<String> checkEntityIsLock(List<String> ids, String entityNumber, String operationkey) {
        Set<String> lockSet = new HashSet<String>(ids.size());
        Set<String> unlockSet = new HashSet<String>(ids.size());
        for (String id : ids) {
            StringBuilder lockMsg = new StringBuilder();
            // Tries the mutex without keeping it: an id that cannot be acquired is held by another
            // operation.
            boolean acquired = MutexHelper.require(entityNumber, id, operationkey, true, lockMsg);
            if (acquired) {
                unlockSet.add(id);
            } else {
                lockSet.add(id);
            }
        }
        // Each mutex acquired only for the probe is released at once, so the check leaves no locks
        // behind.
        if (!unlockSet.isEmpty()) {
            for (String id : unlockSet) {
                MutexHelper.release(entityNumber, operationkey, id);
            }
        }
        return lockSet;
    }

}
