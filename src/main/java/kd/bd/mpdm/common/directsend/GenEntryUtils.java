/*
 * Fills the direct-delivery bill (pom_directdelbill) with entry rows and builds the stock query
 * filters used alongside it. genSourceBillEntry loads mapped rows from a source bill's entries by
 * entry id into sou_entry, and adds each row's material id to a set supplied by the caller.
 * genStockQfilter can narrow a query to the materials in such a set. genTargetBillEntry loads
 * mapped rows by filter into tar_entry. For production order reports, sencondDealResults enriches
 * the loaded rows before they are copied: it adds unit-converted quantities and the warehouse and
 * location taken from the linked production order entry.
 */
package kd.bd.mpdm.common.directsend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bd.mpdm.common.directdel.fieldmapping.EnhancedDataLoader;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class GenEntryUtils {

    /**
     * Source bill identifiers compared with the sourceBill argument to choose which material info
     * type an entry gets; SFC_PROCESSREPORTBILL and POM_MFTORDERREPORT hold the same strings as
     * SceneCode.SFC_REPORT and SceneCode.ORDER_REPORT.
     */
    public static final String SFC_PROCESSREPORTBILL = "sfc_processreportbill";
    public static final String POM_MFTORDERREPORT = "pom_mftorderreport";
    public static final String PM_PURORDERBILL = "pm_purorderbill";
    // 直接送料单实体标识
    public static final String ENTITY = "pom_directdelbill";

    /**
     * 生成查询库存的条件
     *
     * @param proId         生产组织
     * @param invId         选择的库存组织库存组织
     * @param mainmaterialIds 子项物料id
     * @return
     */
    public static List<QFilter> genStockQfilter(Long proId, Long invId, Set<Object> mainmaterialIds) {
        // Each condition is a separate list element. The organisation condition is added only when
        // the permission service returns a non-null list, so a null result leaves the filters
        // without any organisation restriction.
        List<QFilter> qFilters = new ArrayList<>();
        List<Long> allPermissionOrgs = getAllPermissionOrgs();
        if (allPermissionOrgs != null) {
            qFilters.add(new QFilter("org", "in", allPermissionOrgs));
        }
        qFilters.add(new QFilter("stockentry.supplyorgid", "=", invId));
        // 待领料数大于0
        qFilters.add(new QFilter("stockentry.unissueqty", ">", 0));
        // The fixed letter codes are compared with the stored values of these status and
        // issue-mode fields, so changing a letter changes which stock rows qualify.
        qFilters.add(new QFilter("stockentry.issuemode", "=", "B"));
        qFilters.add(new QFilter("billstatus", "=", "C"));
        qFilters.add(new QFilter("orderentryid.bizstatus", "=", "A"));
        qFilters.add(new QFilter("orderentryid.planstatus", "=", "C"));
        // mainmaterialIds must not be null; an empty set adds no material condition, so rows for
        // every material pass.
        if (!mainmaterialIds.isEmpty()) {
            qFilters.add(new QFilter("stockentry.materielmasterid", "in", mainmaterialIds));
        }

        return qFilters;
    }

    /**
     * 获取当前登录用户所有有权限的组织id
     *
     * @return
     */
    public static List<Long> getAllPermissionOrgs() {
        // Clears the permission cache before the lookup, so the organisation list comes from
        // current permission data rather than cached results.
        PermissionServiceHelper.clearAllCache();
        Long userId = RequestContext.get().getCurrUserId();
        String appId = "pom";
        String permItemId = "47150e89000000ac";
        // Looks up the orgs for the current user under app "pom", the direct-delivery entity and
        // one fixed permission item id.
        return PermissionServiceHelper.getAllPermissionOrgs(userId, appId, ENTITY, permItemId );
    }

    /**
     * 根据分录id生成源单分录
     *
     * @param directdelbill
     * @param entryIds
     * @param sourceBill
     * @param sourceEntry
     *
     */
    public static void genSourceBillEntry(DynamicObject directdelbill, Set<Object> entryIds, String sourceBill,
                                          String sourceEntry, Set<Object> mainmaterialIds) {
        //明细字段映射设置
        EnhancedDataLoader enhancedDataLoader = new EnhancedDataLoader(
                sourceBill,
                sourceEntry,
                "pom_directdelbill",
                "sou_entry");
        // Returns one map per loaded source row, keyed by sou_entry field names of the
        // direct-delivery bill, which is why the keys can be set directly on the new entry below.
        List<Map<String, Object>> maps = enhancedDataLoader.loadData(entryIds);

        // 二次处理查询出来的结果
        sencondDealResults(maps, sourceBill);

        DynamicObjectCollection entrys = directdelbill.getDynamicObjectCollection("sou_entry");
        for (int i = 0; i < maps.size(); i++) {
            // Each loaded row becomes a new entry appended after any entries already in sou_entry.
            DynamicObject entry = entrys.addNew();
            Map<String, Object> propertyMap = maps.get(i);
            Object material = propertyMap.get("sou_mainmaterial");
            // Side effect on the caller's set: every row's material id is added, including null
            // when the map lacks sou_mainmaterial.
            mainmaterialIds.add(material);
            // Process reports and production order reports get the manufacturing info type.
            // Purchase orders get the purchase info type plus an inventory-info lookup. Any other
            // source bill leaves sou_materialtype unset.
            if (StringUtils.equals(SFC_PROCESSREPORTBILL, sourceBill) || StringUtils.equals(POM_MFTORDERREPORT, sourceBill)) {
                entry.set("sou_materialtype", "bd_materialmftinfo");
            } else if (StringUtils.equals(PM_PURORDERBILL, sourceBill)) {
                entry.set("sou_materialtype", "bd_materialpurchaseinfo");
                Object storeOrg = propertyMap.get("sou_storeorg");
                // sou_storeorg must be a Long. The base-data filter for that store org is narrowed
                // to the material master id; if no inventory info is found, sou_materialinv stays
                // empty.
                QFilter qf = BaseDataServiceHelper.getBaseDataFilter("bd_materialinventoryinfo", (Long) storeOrg);
                qf.and("masterid", "=", material);
                DynamicObject materialIn =
                        BusinessDataServiceHelper.loadSingle("bd_materialinventoryinfo", qf.toArray());
                if (Objects.nonNull(materialIn)) {
                    entry.set("sou_materialinv", materialIn.getPkValue());
                }
            }
            // Copies every mapped field except sou_materialtype, so the type chosen above is not
            // overwritten by a loaded value under the same key.
            for (Map.Entry<String, Object> property : propertyMap.entrySet()) {
                if ("sou_materialtype".equals(property.getKey())){
                    continue;
                }
                entry.set(property.getKey(), property.getValue());
            }
        }
    }
    /**
     * 根据过滤条件生成目标单分录
     */
    public static void genTargetBillEntry(DynamicObject directdelbill, List<QFilter> qfilters, String sourceBill, String sourceEntry) {

        // Works like genSourceBillEntry but selects rows by filter and writes into tar_entry. It
        // skips sencondDealResults and does not collect material ids; rows are matched on the same
        // sou_ field names.
        EnhancedDataLoader enhancedDataLoader = new EnhancedDataLoader(
                sourceBill,
                sourceEntry,
                "pom_directdelbill",
                "tar_entry");
        List<Map<String, Object>> maps = enhancedDataLoader.loadData(qfilters);

        DynamicObjectCollection entrys = directdelbill.getDynamicObjectCollection("tar_entry");
        for (int i = 0; i < maps.size(); i++) {
            DynamicObject entry = entrys.addNew();
            Map<String, Object> propertyMap = maps.get(i);
            Object material = propertyMap.get("sou_mainmaterial");
            if (StringUtils.equals(SFC_PROCESSREPORTBILL, sourceBill) || StringUtils.equals(POM_MFTORDERREPORT, sourceBill)) {
                entry.set("sou_materialtype", "bd_materialmftinfo");
            } else if (StringUtils.equals(PM_PURORDERBILL, sourceBill)) {
                entry.set("sou_materialtype", "bd_materialpurchaseinfo");
                Object storeOrg = propertyMap.get("sou_storeorg");
                QFilter qf = BaseDataServiceHelper.getBaseDataFilter("bd_materialinventoryinfo", (Long) storeOrg);
                qf.and("masterid", "=", material);
                DynamicObject materialIn =
                        BusinessDataServiceHelper.loadSingle("bd_materialinventoryinfo", qf.toArray());
                if (Objects.nonNull(materialIn)) {
                    entry.set("sou_materialinv", materialIn.getPkValue());
                }
            }
            for (Map.Entry<String, Object> property : propertyMap.entrySet()) {
                if ("sou_materialtype".equals(property.getKey())){
                    continue;
                }
                entry.set(property.getKey(), property.getValue());
            }
        }

    }

    /**
     * Acts only when sourceBill is pom_mftorderreport and leaves the rows of any other bill
     * untouched. It changes the maps in place and must run before they are copied into entries.
     */
    public static void sencondDealResults(List<Map<String, Object>> maps, String sourceBill) {
        if (POM_MFTORDERREPORT.equals(sourceBill)) {
            Set<Object> orderReportEntryIds = new HashSet<>(maps.size());
            for (Map<String, Object> map : maps) {
                orderReportEntryIds.add(map.get("sou_entryid"));
                Long sou_unit = (Long) map.get("sou_unit");
                Long sou_baseunit = (Long) map.get("sou_baseunit");
                Long sou_mainmaterial = (Long) map.get("sou_mainmaterial");
                BigDecimal sou_candirdelbaseqty = (BigDecimal) map.get("sou_candirdelbaseqty");
                BigDecimal sou_dirdelbaseqty = (BigDecimal) map.get("sou_dirdelbaseqty");
                StringBuilder errMsg = new StringBuilder();
                // Both conversions turn a base-unit quantity into the row's unit for that material
                // and share one error buffer. Any error aborts the whole batch with
                // KDBizException; rows already processed keep their new quantities.
                BigDecimal sou_candirdelqty = UnitConvertHelper.calculateNewQty(sou_candirdelbaseqty, sou_unit, sou_baseunit, sou_mainmaterial, errMsg);
                BigDecimal sou_dirdelqty = UnitConvertHelper.calculateNewQty(sou_dirdelbaseqty, sou_unit, sou_baseunit, sou_mainmaterial, errMsg);
                if (errMsg.length() > 0) {
                    throw new KDBizException(errMsg.toString());
                }
                map.put("sou_candirdelqty", sou_candirdelqty);
                map.put("sou_dirdelqty", sou_dirdelqty);
            }
            Map<Long, Long> reportEntryIdAndOrderEntryId = new HashMap<>();
            // First lookup maps each report summary entry id to its manufacture entry id, using
            // the entry ids gathered in the loop above.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("query-pom_mftorderreport",
                    "pom_mftorderreport",
                    "sumentry.id entryid,sumentry.manufactureentryid manufactureentryid",
                    new QFilter("sumentry.id", "in", orderReportEntryIds).toArray(),
                    null,
                    -1)) {
                for (Row row : dataSet) {
                    reportEntryIdAndOrderEntryId.put(row.getLong("entryid"), row.getLong("manufactureentryid"));
                }
            }
            Map<Long, Map<String, Object>> orderEntryIdAndWareHouseInfo =
                    new HashMap<>(reportEntryIdAndOrderEntryId.size());
            // Second lookup reads warehouse and location from the production order entries found
            // in the first query, keyed by order entry id.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("query-pom_mftorder", "pom_mftorder",
                    "treeentryentity.id entryid,treeentryentity.warehouse warehouse,treeentryentity.location location",
                    new QFilter("treeentryentity.id", "in", reportEntryIdAndOrderEntryId.values()).toArray(),
                    null, -1)) {
                for (Row row : dataSet) {
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("warehouse", row.get("warehouse"));
                    map.put("location", row.get("location"));
                    orderEntryIdAndWareHouseInfo.put(row.getLong("entryid"), map);
                }
            }

            // A row whose report entry has no linked order entry, or whose order entry was not
            // returned, keeps whatever sou_warehouse and sou_location it already had.
            for (Map<String, Object> map : maps) {
                Long sou_entryid = (Long) map.get("sou_entryid");
                Map<String, Object> wareHouseInfoMap =
                        orderEntryIdAndWareHouseInfo.get(reportEntryIdAndOrderEntryId.get(sou_entryid));
                if (wareHouseInfoMap != null) {
                    map.put("sou_warehouse", wareHouseInfoMap.get("warehouse"));
                    map.put("sou_location", wareHouseInfoMap.get("location"));
                }
            }
        }
    }

}
