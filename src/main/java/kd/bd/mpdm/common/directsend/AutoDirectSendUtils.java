/*
 * Builds, numbers, saves, submits and audits direct material-issue bills of the pom_directdelbill
 * entity from entries of a source bill, one bill per organization key. isNeedDirectSend decides
 * whether a source entry qualifies, and getOrgIdAndRuleId resolves one matching rule per
 * production organization, which genDirectdelbill then stamps into each bill header.
 * genDirectdelbill builds each bill through genSingleDirectdelbill, assigns numbers and lots in
 * setBatchNo, then runs save, submit and audit in turn, each stage taking only the previous
 * stage's successes. Bills that fall out of the chain are deleted with their links, and the
 * gathered error text is thrown last.
 */
package kd.bd.mpdm.common.directsend;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.botp.BotpLinkBillDealHelper;
import kd.bd.mpdm.common.directdel.automatch.automatchrule.AutoMatchEnginee;
import kd.bd.mpdm.common.utils.OperateUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 自动直接发料，方法集
 */
public class AutoDirectSendUtils {

    /**
     * Entity identifiers used both as the source entity name passed in by callers and in queries;
     * POM_MFTSTOCK is the target bill type and the consignee in rule lookups.
     */
    public static final String SFC_PROCESSREPORTBILL = "sfc_processreportbill";
    public static final String POM_MFTORDERREPORT = "pom_mftorderreport";
    public static final String PM_PURORDERBILL = "pm_purorderbill";
    public static final String ENTITY = "pom_directdelbill";
    public static final String POM_MFTSTOCK = "pom_mftstock";
    private static final Log logger = LogFactory.getLog(AutoDirectSendUtils.class);

    /**
     * Report-bill entries must be at a warehouse point; all other sources must instead have a
     * qualified quantity above zero and above the quantity already warehoused. For example
     * qualifybsqty 10 against qualifywareqty 4 passes, while 4 against 4 fails.
     */
    public static boolean isNeedDirectSend(DynamicObject entry, String sourEntityName) {
        if (SFC_PROCESSREPORTBILL.equalsIgnoreCase(sourEntityName)) {
            // Every source also needs a non-reversed entry, direct send enabled on the linked
            // manufacturing entry, bizstatus "A", and taskstatus "B" or "D"; the source name is
            // compared without regard to case.
            return entry.getBoolean("warehousepoint")
                    && !entry.getBoolean("ischargeoffed")
                    && entry.getBoolean("manufactureentryid.directsend")
                    && "A".equalsIgnoreCase(entry.getString("manufactureentryid.bizstatus"))
                    && ("B".equalsIgnoreCase(entry.getString("manufactureentryid.taskstatus")) || "D".equalsIgnoreCase(entry.getString("manufactureentryid.taskstatus")));
        } else {
            return !entry.getBoolean("ischargeoffed")
                    && entry.getBoolean("manufactureentryid.directsend")
                    && "A".equalsIgnoreCase(entry.getString("manufactureentryid.bizstatus"))
                    && ("B".equalsIgnoreCase(entry.getString("manufactureentryid.taskstatus")) || "D".equalsIgnoreCase(entry.getString("manufactureentryid.taskstatus")))
                    && entry.getBigDecimal("qualifybsqty").compareTo(BigDecimal.ZERO) > 0
                    && entry.getBigDecimal("qualifybsqty").compareTo(entry.getBigDecimal("qualifywareqty")) > 0;

        }
    }


    /**
     * 按组织组装成直接发料单
     */
    public static void genDirectdelbill(Map<String, Set<Object>> orgAndEntryIds, Map<Long, Long> orgIdAndRuleId, String sourEntityName) {
        //添加错误信息提示
        StringBuilder sb = new StringBuilder();
        // Bills from every organization key are collected first, so numbering, saving and the
        // operation chain run once as batches.
        List<DynamicObject> directdelbills = new ArrayList<>();
        for (Map.Entry<String, Set<Object>> entry : orgAndEntryIds.entrySet()) {
            //处理单据
            genSingleDirectdelbill(entry, directdelbills, orgIdAndRuleId, sourEntityName);
        }
        // 生成单据编号、批号
        setBatchNo(directdelbills, sourEntityName);
        // Persists the bills so their ids are available to the save, submit and audit operations
        // that follow.
        SaveServiceHelper.save(directdelbills.toArray(new DynamicObject[0]));
        OperateOption option = OperateOption.create();
        // Starts as every bill id; ids are removed as bills get through the chain, and whatever
        // remains is deleted further down.
        Set<Object> allIds = new HashSet<>(directdelbills.size());
        for (DynamicObject directdelbill: directdelbills){
            allIds.add(directdelbill.getLong("id"));
        }
        //保存
        OperationResult result = OperationServiceHelper.executeOperate("save", ENTITY, allIds.toArray(new Object[0]), option);

        // The error text is kept and the chain goes on, so successful bills move forward even when
        // others fail.
        logger.info("保存成功：" + result.isSuccess());
        if(!result.isSuccess()){
            logger.info("保存失败的原因：" + OperateUtil.getErrMsg(result));
            sb.append(OperateUtil.getErrMsg(result));
        }

        //只提交保存成功的单据
        if(!result.getSuccessPkIds().isEmpty()){
            //提交
            result = OperationServiceHelper.executeOperate("submit", ENTITY, result.getSuccessPkIds().toArray(new Object[0]), option);
            // Only ids saved by the save operation reach submit.
            logger.info("提交成功：" + result.isSuccess());
            if(!result.isSuccess()){
                logger.info("提交失败的原因：" + OperateUtil.getErrMsg(result));
                sb.append(OperateUtil.getErrMsg(result));
            }

            //只审核提交成功的单据
            if(!result.getSuccessPkIds().isEmpty()){
                //审核
                result = OperationServiceHelper.executeOperate("audit", ENTITY, result.getSuccessPkIds().toArray(new Object[0]), option);
                // Only submitted ids reach audit.
                logger.info("审核成功：" + result.isSuccess());
                if(!result.isSuccess()){
                    logger.info("审核失败的原因：" + OperateUtil.getErrMsg(result));
                    sb.append(OperateUtil.getErrMsg(result));
                }
            }
            // Removes the ids that succeeded in the last stage run, which is audit when anything
            // was submitted; if submit succeeded for none, its empty result removes nothing, so
            // every bill is deleted.
            allIds.removeAll(result.getSuccessPkIds());
        }

        // Bills that failed any stage, including all bills when save found no successes, are
        // deleted along with their downstream links, so no half-finished bills are left.
        if (!allIds.isEmpty()) {
            BotpLinkBillDealHelper.deleteAllDownLink(true, true, ENTITY, allIds.toArray(new Long[0]), null, new HashMap<>());
        }

        // The exception comes only after the cleanup above, so failed bills are already deleted
        // when the caller sees the error.
        if(sb.length() > 0){
            throw new KDBizException(sb.toString());
        }
    }

    /**
     * 设置单据编号和批号
     */
    private static void setBatchNo(List<DynamicObject> directdelbills, String sourEntityName) {
        // Holds only source entry ids whose material has lot control enabled; only those are
        // looked up in the source bill.
        Set<Object> sou_entryids = new HashSet<>(16);
        // Numbers are taken by position, so the code rule service must return one number per bill
        // in the list's order.
        List<String> codes = CodeRuleServiceHelper.getNumbers(ENTITY, directdelbills);
        int i = 0;
        for (DynamicObject directdelbill : directdelbills) {
            directdelbill.set("billno", codes.get(i));
            i++;
            DynamicObjectCollection sou_entries = directdelbill.getDynamicObjectCollection("sou_entry");
            for (DynamicObject sou_entry : sou_entries) {
                if (sou_entry.getBoolean("sou_materialinv.enablelot")) {
                    sou_entryids.add(sou_entry.getLong("sou_entryid"));
                }
                //本单发料需求>本单可发料数量按本单可发料数量生成单据
                BigDecimal sou_dirdelqty = sou_entry.getBigDecimal("sou_dirdelqty");
                BigDecimal sou_alloqty = sou_entry.getBigDecimal("sou_alloqty");
                // The issue quantity is capped at the allocated quantity only when something was
                // allocated: a demand of 12 against an allocation of 8 becomes 8, while an
                // allocation of 0 leaves the demand unchanged.
                if (sou_alloqty.compareTo(BigDecimal.ZERO) > 0 && sou_dirdelqty.compareTo(sou_alloqty) > 0) {
                    sou_entry.set("sou_dirdelqty", sou_alloqty);
                }
                BigDecimal sou_dirdelbaseqty = sou_entry.getBigDecimal("sou_dirdelbaseqty");
                BigDecimal sou_allobaseqty = sou_entry.getBigDecimal("sou_allobaseqty");
                // The base-unit quantities are capped by the same rule, independently of the
                // quantities above.
                if (sou_allobaseqty.compareTo(BigDecimal.ZERO) > 0 && sou_dirdelbaseqty.compareTo(sou_allobaseqty) > 0) {
                    sou_entry.set("sou_dirdelbaseqty", sou_allobaseqty);
                }
            }
        }
        // 去原单为每行分配批号
        Map<Long, String> entryId2BatchNo = new HashMap<>();
        Map<Long, Long> entryId2Lot = new HashMap<>();
        // Reads batch number and lot from the sumentry rows of the source entity, keyed by entry
        // id.
        DataSet dataSet = QueryServiceHelper.queryDataSet("query-" + sourEntityName, sourEntityName,
                "sumentry.id,sumentry.batchno,sumentry.lot",
                new QFilter("sumentry.id", "in", sou_entryids).toArray(), null, -1);
        try {
            for (Row row : dataSet) {
                entryId2BatchNo.put(row.getLong("sumentry.id"), row.getString("sumentry.batchno"));
                entryId2Lot.put(row.getLong("sumentry.id"), row.getLong("sumentry.lot"));
            }
        } finally {
            // The data set is closed even if reading a row throws.
            if (dataSet != null) {
                dataSet.close();
            }
        }

        for (DynamicObject directdelbill : directdelbills) {
            DynamicObjectCollection sou_entries = directdelbill.getDynamicObjectCollection("sou_entry");
            for (DynamicObject sou_entry : sou_entries) {
                if (sou_entry.getBoolean("sou_materialinv.enablelot")) {
                    Long sou_entryid = sou_entry.getLong("sou_entryid");
                    // Entries whose source row was not returned get null batch number and lot.
                    sou_entry.set("batchno", entryId2BatchNo.get(sou_entryid));
                    sou_entry.set("lot_id", entryId2Lot.get(sou_entryid));
                }
            }
        }
        // Saves the numbered bills with their batch data; genDirectdelbill then saves them again
        // before running the operations.
        SaveServiceHelper.save(directdelbills.toArray(new DynamicObject[0]));
    }


    /**
     * 按组织生成
     */
    private static void genSingleDirectdelbill(Map.Entry<String, Set<Object>> entry, List<DynamicObject> directdelbills, Map<Long, Long> orgIdAndRuleId, String sourEntityName) {
        // The key must be three dash-separated parts; the first two are parsed as the production
        // and inventory organization ids, so non-numeric parts throw NumberFormatException.
        String key = entry.getKey();
        Object value = entry.getValue();
        Set<Object> entryIds = new HashSet<>(16);
        // Entry ids may arrive as a Set, used as is, or as a fastjson JSONArray, copied element by
        // element; any other value leaves the set empty.
        if (value instanceof Set) {
            entryIds = entry.getValue();
        } else if (value instanceof JSONArray) {
            JSONArray jsonArrsy = (JSONArray) value;
            for (int i = 0; i < jsonArrsy.size(); i++) {
                entryIds.add(jsonArrsy.get(i));
            }
        }
        DynamicObject directdelbill = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        // 初始化单据头信息，部分根据单独的来源业务单据获取和处理
        String[] orgIds = key.split("-");
        // Keys without exactly three parts are skipped silently and produce no bill.
        if (orgIds.length != 3) {
            return;
        }
        Long proId = Long.parseLong(orgIds[0]);
        Long invId = Long.parseLong(orgIds[1]);

        genHeadData(directdelbill, proId, invId, orgIdAndRuleId, sourEntityName);

        //获取行主物料
        Set<Object> mainmaterialIds = new HashSet<>();
        // Fills the bill's source entries from the given entry ids and collects their main
        // material ids, which then limit the stock query built next.
        GenEntryUtils.genSourceBillEntry(directdelbill, entryIds, sourEntityName, "sumentry", mainmaterialIds);
        //构建条件过滤
        List<QFilter> qfilters = GenEntryUtils.genStockQfilter(proId, invId, mainmaterialIds);
        // 自动匹配并分配明细行
        AutoMatchEnginee autoMatchEnginee = new AutoMatchEnginee("sumentry", "stockentry", directdelbill, false, qfilters);
        // Matching runs before the bill is added, so the collected bill already carries the
        // allocated stock rows that setBatchNo later caps against.
        autoMatchEnginee.loadData();
        directdelbills.add(directdelbill);
    }


    /**
     * 组装单据头信息
     */
    private static void genHeadData(DynamicObject directdelbill, Long proId, Long invId, Map<Long, Long> orgIdAndRuleId, String sourEntityName) {
        directdelbill.set("org", proId);
        directdelbill.set("inventorg", invId);
        // Fixed bill type id for every generated bill.
        directdelbill.set("billtype", 2258911913817715712L);  //单据类型
        directdelbill.set("sourcebill", sourEntityName);
        directdelbill.set("targetbill", POM_MFTSTOCK);
        directdelbill.set("bizdate", new Date());
        directdelbill.set("billstatus", "A");           // 单据状态
        directdelbill.set("directdeltstatus", "A");     // 直接发料状态
        // Organizations that got no rule from getOrgIdAndRuleId are absent from the map, so their
        // bills get a null rule.
        directdelbill.set("directdelrule", orgIdAndRuleId.get(proId));
        directdelbill.set("creator", UserServiceHelper.getCurrentUserId());
        directdelbill.set("createtime", new Date());
    }

    /**
     * 按生产组织，获取默认直接发料规则
     */
    public static Map<Long, Long> getOrgIdAndRuleId(String sourEntityName, Set<Long> orgIds) {
        // Each organization gets at most one rule; organizations without any match stay out of the
        // map.
        Map<Long, Long> orgIdAndRuleId = new HashMap<>(orgIds.size());
        for (Long orgId : orgIds) {
            // Limits rules to those visible to the organization, matching the source and target
            // entities, with status "C" and enabled.
            QFilter baseFilter = BaseDataServiceHelper.getBaseDataFilter("mpdm_dirdelimatch", orgId);
            baseFilter.and("shippingobj.id", "=", sourEntityName);
            baseFilter.and("consigneeobj.id", "=", POM_MFTSTOCK);
            baseFilter.and("status", "=", "C");
            baseFilter.and("enable", "=", "1");
            baseFilter.and("isfault","=",true);
            try(DataSet dataset = QueryServiceHelper.queryDataSet("getHasDefaultRulergIds", "mpdm_dirdelimatch", "id",
                    new QFilter[]{baseFilter}, null, -1)){
                // Only the first row is used, even if several rules carry the default flag.
                while (dataset.hasNext()) {
                    orgIdAndRuleId.put(orgId, dataset.next().getLong("id"));
                    break;
                }
            }
            // Falls back to any rule matching the same conditions without the default flag, again
            // taking the first row only.
            if (orgIdAndRuleId.get(orgId) == null){
                //没有标志默认的，直接找一个
                QFilter baseFilter1 = BaseDataServiceHelper.getBaseDataFilter("mpdm_dirdelimatch", orgId);
                baseFilter1.and("shippingobj.id", "=", sourEntityName);
                baseFilter1.and("consigneeobj.id", "=", POM_MFTSTOCK);
                baseFilter1.and("status", "=", "C");
                baseFilter1.and("enable", "=", "1");
                try(DataSet dataset = QueryServiceHelper.queryDataSet("getHasDefaultRulergIds", "mpdm_dirdelimatch", "id",
                        new QFilter[]{baseFilter1}, null, -1)){
                    if (dataset.hasNext()) {
                        orgIdAndRuleId.put(orgId, dataset.next().getLong("id"));
                    }
                }
            }
        }

        return orgIdAndRuleId;
    }
}
