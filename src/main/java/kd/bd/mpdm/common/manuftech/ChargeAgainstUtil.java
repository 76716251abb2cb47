/*
 * Reverses one summary entry of a report bill by building a charge-off bill. The charge-off bill
 * mirrors the source, with that entry's quantities and amounts negated, and is then saved,
 * submitted and audited through the bill operation service. startCaService runs the work as a
 * distributed transaction branch and checks its result afterwards, while startCaServiceOp performs
 * the steps: it reuses a charge-off bill found by its derived number or makes one with copyBill,
 * drives it to audited status, flags the source entry as charged off and detaches report rows from
 * the linked manufacturing tech record. One CaLogService per run is passed through every step to
 * record generated bills and the outcome, and it is saved in a finally block. On failure
 * caRollback reverses the charge-off bill according to its status and clears the source flag
 * before the error is rethrown.
 */
package kd.bd.mpdm.common.manuftech;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.dtx.KDTXUtils;
import kd.bd.mpdm.common.mftorder.utils.OrderOpUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.scmc.chargeagainst.consts.BillOpEnum;
import kd.bos.ext.scmc.chargeagainst.service.CaLogService;
import kd.bos.ext.scmc.chargeagainst.service.impl.CaLogServiceImpl;
import kd.bos.ext.scmc.chargeagainst.util.BotpLinkHelper;
import kd.bos.ext.scmc.chargeagainst.util.CommonUtil;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * 工序汇报冲销服务
 */
public class ChargeAgainstUtil {

    private static final Log logger = LogFactory.getLog(ChargeAgainstUtil.class);

    /**
     * Builds the unsaved charge-off bill: a deep clone of srcBill with new ids, draft status "A",
     * ischargeoff set, and only the entry whose seq equals entrySeq. In that entry, the quantity
     * and amount fields, its other-product rows, its child report qtyfield and the repactualqty of
     * its report sub-rows are negated, so 10 becomes -10 and -3 becomes 3. The result carries a
     * link back to the source entry and is recorded in the charge-off log.
     */
    public static DynamicObject copyBill(DynamicObject srcBill, String entrySeq, String reason, Date caDate, Date cabookdate, CaLogService caLogService) {
        long start = System.currentTimeMillis();
        // The clone still holds the source ids and links at this point; later steps overwrite the
        // ids and clear the links.
        DynamicObject copyData = (DynamicObject) OrmUtils.clone(srcBill, true, true);
        // Both ids are drawn from the header entity name; the second one replaces the id of the
        // single kept entry so it does not reuse the source entry row id.
        Long caBillId = ORM.create().genLongId(srcBill.getDataEntityType().getName());
        Long caEntryBillId = ORM.create().genLongId(srcBill.getDataEntityType().getName());
        long end = System.currentTimeMillis();

        logger.info("复制单据时间:" + (end - start));

        String billNoKey = ((BillEntityType)copyData.getDataEntityType()).getBillNo();
        String origBillNo = srcBill.getString(billNoKey);
        // For source number "PR001" and entrySeq "2" this gives "CX-PR001-2". queryCxBill derives
        // the same string to find an earlier charge-off bill, so the two formats must stay in
        // step.
        String number = "CX-" + origBillNo + "-" + entrySeq;
        copyData.set(billNoKey, number);
        copyData.set("id", caBillId);

        String remark = String.format(ResManager.loadKDString("冲销%1$s", "ChargeAgainstUtil_3", "bd-mpdm-common", new Object[0]), srcBill.getString(billNoKey));
        StringBuilder sb = new StringBuilder(remark);
        // The remark always starts with the localized text naming the source number; the reason is
        // appended only when it is non-empty.
        if (StringUtils.isNotEmpty(reason)) {
            sb.append("，");
            sb.append(String.format(ResManager.loadKDString("原因为%1$s%2$s", "ChargeAgainstUtil_1", "bd-mpdm-common", new Object[0]), ":", reason));
        }

        copyData.set("remark", sb.toString());
        copyData.set("reportdate", caDate);
        copyData.set("bookdate", cabookdate);
        // Status "A" is the value startCaServiceOp checks before it runs submit and audit after
        // the save.
        copyData.set("billstatus", "A");
        copyData.set("ischargeoff", Boolean.TRUE);
        copyData.set("createtime", new Date());
        copyData.set("creator", UserServiceHelper.getCurrentUser("id"));
        DynamicObjectCollection copyBillEntryList = copyData.getDynamicObjectCollection("sumentry");
        List<String> proList = CommonUtil.getAmoutAndQtyFieldList(copyData, "sumentry");
        // Entries whose seq differs from entrySeq are removed in place, and i is decremented so
        // the element that shifts into slot i is not skipped. For example, seqs 1, 2, 3 with
        // entrySeq "2" end as a single entry for seq 2. If no seq matches, the copy keeps no
        // entries.
        for (int i = 0; i < copyBillEntryList.size(); i++) {
            DynamicObject copyEntry = copyBillEntryList.get(i);
            if (copyEntry.getString("seq").equals(entrySeq)) {
                copyEntry.set("id", caEntryBillId);
                for (String field : proList) {
                    BigDecimal value = copyEntry.getBigDecimal(field);
                    copyEntry.set(field, BigDecimal.ZERO.subtract(value));
                }
                DynamicObjectCollection otherproductentitys = copyEntry.getDynamicObjectCollection("otherproductentity");
                List<String> otherList = CommonUtil.getAmoutAndQtyFieldList(copyData, "otherproductentity");
                for (DynamicObject otherproductentity : otherproductentitys) {
                    for (String field : otherList) {
                        BigDecimal value = otherproductentity.getBigDecimal(field);
                        otherproductentity.set(field, BigDecimal.ZERO.subtract(value));
                    }
                }
                DynamicObjectCollection childreportentitys = copyEntry.getDynamicObjectCollection("childreportentity");
                for (DynamicObject childreportentity : childreportentitys) {
                    BigDecimal qtyfield = childreportentity.getBigDecimal("qtyfield");
                    childreportentity.set("qtyfield", BigDecimal.ZERO.subtract(qtyfield));
                }
                DynamicObjectCollection repsubentryentitys = copyEntry.getDynamicObjectCollection("repsubentryentity");
                for (int k = 0; k < repsubentryentitys.size(); k++) {
                    DynamicObject repsubentryentity = repsubentryentitys.get(k);
                    BigDecimal repactualqty = repsubentryentity.getBigDecimal("repactualqty");
                    repsubentryentity.set("repactualqty",BigDecimal.ZERO.subtract(repactualqty));
                }
            } else {
                copyBillEntryList.remove(i);
                i--;
            }
        }
        // The copied header and entry links still point at the source's own upstream bills;
        // clearing them first leaves only the link that buildBillEntryLink adds.
        BotpLinkHelper.clearBillLink(copyData);
        //去掉复制的botp关系
        BotpLinkHelper.clearBillEntryLink(copyBillEntryList);
        //建立botp关系
        buildBillEntryLink(srcBill, copyData);
        long end1 = System.currentTimeMillis();
        logger.info("冲销数量取反及建立botp关系时间:" + (end1 - end));
        // Called after all edits, so the log sees the final single-entry charge-off bill paired
        // with its source.
        caLogService.buildCaLogCaBillEntryData(srcBill, copyData);
        return copyData;
    }

    /**
     * 建立冲销单分录与源单分录的botp关系
     */
    public static void buildBillEntryLink(DynamicObject sourceBill, DynamicObject targetBill) {
        // Compares each source entry's seq with the seq of the first target entry, since copyBill
        // leaves exactly one. On a match it adds a sumentry_lk row holding the source table id,
        // the source bill pk and the source entry pk. The target must have at least one entry,
        // because its first entry is read on every pass.
        String sourceBillType = sourceBill.getDynamicObjectType().getName();
        if (sourceBill == null || targetBill == null) {
            return;
        }
        String entryName = "sumentry";
        // The table id comes from the link metadata of the source entity's sumentry and tells the
        // link row which table its source ids belong to.
        Long srcTableId = ConvertMetaServiceHelper.loadTableDefine(sourceBillType, entryName).getTableId();
        DynamicObjectCollection tagBillEntryList = targetBill.getDynamicObjectCollection(entryName);
        DynamicObjectCollection billEntryList = sourceBill.getDynamicObjectCollection(entryName);
        for (int i = 0; i < billEntryList.size(); i++) {
            DynamicObject entry = billEntryList.get(i);
            DynamicObject tagEntry = tagBillEntryList.get(0);
            if(entry.getString("seq").equals(tagEntry.getString("seq"))) {
                DynamicObjectCollection tagLinkRows = (DynamicObjectCollection)tagEntry.get("sumentry_lk");
                DynamicObject linkeEntryRow = tagLinkRows.addNew();
                linkeEntryRow.set("sumentry_lk_stableid", srcTableId);
                linkeEntryRow.set("sumentry_lk_sbillid", sourceBill.getPkValue());
                linkeEntryRow.set("sumentry_lk_sid", entry.getPkValue());
            }
        }
    }

    /**
     * Sets ischargeoffed on the in-memory entry and writes fischargeoffed directly to the table
     * named by the entry type's alias, matched on fentryid. This stores the flag without saving
     * the whole source bill.
     */
    public static void updateCaBilledStatus(DynamicObject srcEntry, Boolean status) {
        srcEntry.set("ischargeoffed", status);
        String dbRouteKey = srcEntry.getDataEntityType().getDBRouteKey();
        String alias = srcEntry.getDataEntityType().getAlias();
        String sql = " update " + alias + " set fischargeoffed = ? where fentryid = ?";
        DB.execute(new DBRoute(dbRouteKey), sql, new Object[]{status, srcEntry.getPkValue()});
    }

    /**
     * Undoes a charge-off bill by walking back from its current status. Draft "A" is deleted;
     * submitted "B" is unsubmitted, then deleted; audited "C" is unaudited with isSysCall set,
     * then deleted. Any other status leaves the bill untouched. Each step goes through executeOp,
     * so a failed step throws and stops the chain.
     */
    public static void rollbackData(DynamicObject caBill,CaLogService caLogService) {
        OperateOption option = CommonUtil.getCaOption();
        String billstatus = caBill.getString("billstatus");
        if ("A".equals(billstatus)) {
            executeOp(caBill, option, BillOpEnum.DELETE,caLogService);
        } else if ("B".equals(billstatus)) {
            executeOp(caBill, option, BillOpEnum.UNSUBMIT,caLogService);
            executeOp(caBill, option, BillOpEnum.DELETE,caLogService);
        } else if ("C".equals(billstatus)) {
            option.setVariableValue("isSysCall", "true");
            executeOp(caBill, option, BillOpEnum.UNAUDIT,caLogService);
            executeOp(caBill, option, BillOpEnum.DELETE,caLogService);
        }
    }

    /**
     * Clears the source entry's charged-off flag first, then reverses the charge-off bill.
     * Castatus "3" marks a finished rollback. Castatus "2", together with a failure cause, marks a
     * failed one, after which a KDBizException carrying only the message is thrown. If no entry
     * matches entrySeq, only the bill is reversed.
     */
    public static void caRollback(DynamicObject srcBill, String entrySeq, DynamicObject caBill,CaLogService caLogService) {
        logger.info("开始冲销回滚操作caRollback");
        try {
            DynamicObjectCollection sumentitys = srcBill.getDynamicObjectCollection("sumentry");
            for (DynamicObject obj : sumentitys) {
                if(obj.getString("seq").equals(entrySeq)) {
                    updateCaBilledStatus(obj, Boolean.FALSE);
                    break;
                }
            }
            rollbackData(caBill, caLogService);
            caLogService.getCaLogVo().setCastatus("3");
        } catch (Exception e1) {
            logger.error("回滚冲销单据失败：" + e1.getMessage());
            caLogService.getCaLogVo().setCastatus("2");
            caLogService.getCaLogVo().setCaBillFailcause(String.format(ResManager.loadKDString("冲销回滚失败，失败原因：%1$s", "ChargeAgainstUtil_4", "bd-mpdm-common", new Object[0]), e1.getMessage()));
            throw new KDBizException(e1.getMessage());
        }
    }

    /**
     * Runs one operation on one bill. Save passes the object itself, and every other operation
     * passes only its pk, so the bill must be saved and its id set before any other operation.
     * Successful pks are written to the log before the result is checked, so they are recorded
     * even when the call then throws. On failure it logs the detail and throws a KDBizException
     * naming the operation, the bill number and the error detail.
     */
    public static void executeOp(DynamicObject generatBill, OperateOption option, BillOpEnum op,CaLogService caLogService) {
        String name = generatBill.getDataEntityType().getName();
        IDataEntityType dataEntityType = generatBill.getDataEntityType();
        String billNoKey = ((BillEntityType)dataEntityType).getBillNo();
        String billNo = generatBill.getString(billNoKey);
        OperationResult result;
        if (op == BillOpEnum.SAVE) {
            result = OperationServiceHelper.executeOperate(op.getOpKey(), name, new DynamicObject[]{generatBill}, option);
        } else {
            result = OperationServiceHelper.executeOperate(op.getOpKey(), name, new Object[]{generatBill.getPkValue()}, option);
        }
        List<Object> successPkIds = result.getSuccessPkIds();
        String billType = generatBill.getDataEntityType().getName();
        caLogService.getCaLogVo().setGenerateBillEntry(billType, successPkIds, op);
        if (!result.isSuccess()) {
            logger.error(op.getOpName() + "冲销单据" + name + "失败：" + generatBill.getPkValue() + OrderOpUtils.getErrDetail(result));
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s冲销单据%2$s失败：%3$s", "ChargeAgainstUtil_2", "bd-mpdm-common", new Object[0]), op.getOpName(), billNo, OrderOpUtils.getErrDetail(result)));
        }
        // After a save, the pk assigned by the service is copied into id; later submit and audit
        // calls and snDistinctDeal rely on it.
        if (op == BillOpEnum.SAVE) {
            generatBill.set("id", successPkIds.get(0));
        }
    }

    /**
     * A new log service instance is made for each charge-off run, so log state is not shared
     * between runs.
     */
    private static CaLogService getCaLogService() {
        return new CaLogServiceImpl();
    }

    /**
     *
     * @param srcBill  源单
     * @param entrySeq 分录seq
     */
    public static String startCaServiceOp(DynamicObject srcBill, String entrySeq,
                                          String reason, Date caDate, Date cabookdate) {
        long start = System.currentTimeMillis();
        // The log head is set from the source bill before queryCxBill, because queryCxBill already
        // adds entry data to the log when it finds an earlier charge-off bill.
        CaLogService caLogService = getCaLogService();
        //初始化冲销日志
        caLogService.setCaLogHead(srcBill);
        DynamicObject caBill = queryCxBill(srcBill, entrySeq ,caLogService);
        // existBefore records whether the bill came from an earlier attempt. It decides whether a
        // save is needed and which exception type rethrow raises.
        boolean existBefore = true;
        if (caBill == null) {
            existBefore = false;
            //复制冲销单据
            caBill = copyBill(srcBill, entrySeq, reason, caDate, cabookdate, caLogService);
        }
        // The number falls back to the pk text when billno is empty; this value is what the method
        // returns.
        String cxBillNo = caBill.getString("billno");
        if(StringUtils.isEmpty(cxBillNo)) {
            cxBillNo = String.valueOf(caBill.getPkValue());
        }

        try {
            String failMessage;
            try {
                // The operations run outside any caller transaction, so completed steps are not
                // undone by a later exception; the catch block reverses them through caRollback
                // instead.
                try (TXHandle tx = TX.notSupported()) {
                    OperateOption option = CommonUtil.getCaOption();
                    //保存单据
                    if (!existBefore) {
                        executeOp(caBill, option, BillOpEnum.SAVE, caLogService);
                    }
                    // A draft bill is submitted, then audited. billstatus is set by hand after
                    // each step because the in-memory object is not reloaded and the following
                    // checks read it. After this branch the status is "C", so the "B" check below
                    // does not audit again. A reused bill already in "C" skips both branches.
                    if ("A".equals(caBill.getString("billstatus"))) {
                        //刷新序列号关系
                        snDistinctDeal(caBill);
                        executeOp(caBill, option, BillOpEnum.SUBMIT, caLogService);
                        caBill.set("billstatus", "B");//必须要修改单据状态
                        executeOp(caBill, option, BillOpEnum.AUDIT, caLogService);
                        caBill.set("billstatus", "C");
                    }

                    if ("B".equals(caBill.getString("billstatus"))) {
                        executeOp(caBill, option, BillOpEnum.AUDIT, caLogService);
                        caBill.set("billstatus", "C");
                    }
                }

                long end6 = System.currentTimeMillis();
                logger.info("冲销单据总时间:" + (end6 - start));
                //修改已冲销状态
                DynamicObjectCollection sumentitys = srcBill.getDynamicObjectCollection("sumentry");
                // The first entry with the matching seq is flagged as charged off. If none
                // matches, neither the flag nor the report rows change.
                Optional<DynamicObject> targeEntryOptional = sumentitys.stream().filter(k -> k.getString("seq").equals(entrySeq)).findFirst();
                if(targeEntryOptional.isPresent()) {
                    updateCaBilledStatus(targeEntryOptional.get(), Boolean.TRUE);
                    // Report rows are detached only for the two process report entity types named
                    // here.
                    if("sfc_processreportbill".equals(srcBill.getDataEntityType().getName()) || "prop_processreportbill".equals(srcBill.getDataEntityType().getName())) {
                        removeRep(targeEntryOptional.get(), srcBill.getDataEntityType().getName());
                    }
                }
                caLogService.getCaLogVo().setCastatus("1");
            } catch (Exception e) {
                logger.error("冲销单据操作失败 !", e);
                // The full stack trace text becomes the failure cause in the log and, for new
                // bills, the KDBizException message.
                failMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
                caLogService.getCaLogVo().setCaBillFailcause(failMessage);
                // Rollback runs under its own notSupported handle, which is closed on both paths.
                // If rollback itself throws, that error propagates instead of the original one.
                TXHandle txHandle = TX.notSupported();

                try {
                    caRollback(srcBill, entrySeq, caBill, caLogService);
                } catch (Throwable e1) {
                    if (txHandle != null) {
                        try {
                            txHandle.close();
                        } catch (Throwable e2) {
                            e1.addSuppressed(e2);
                        }
                    }

                    throw e1;
                }

                if (txHandle != null) {
                    txHandle.close();
                }

                // rethrow always throws; which exception type it raises depends on existBefore.
                rethrow(e, failMessage, existBefore);
                return cxBillNo;
            }
        } finally {
            // The log is saved in finally, under a notSupported handle. The outcome (success,
            // rolled back or failed rollback) is therefore written even when an exception
            // propagates.
            TXHandle txHandle = TX.notSupported();

            try {
                caLogService.saveCaLog();
            } catch (Throwable e) {
                if (txHandle != null) {
                    try {
                        txHandle.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                }

                throw e;
            }

            if (txHandle != null) {
                txHandle.close();
            }
        }

        return cxBillNo;
    }

    /**
     * Reconciles the serial-number relation records (sbs_billsnrelation) of the charge-off bill
     * with those of its source entries, which are found through the sumentry_lk rows. For a
     * charge-off entry that has relations and whose linked source entry also has them, rows whose
     * serial number the source lacks are deleted and the rest have finspecttype cleared. If the
     * source entry has no relations, the charge-off entry's relation records are deleted as a
     * whole. For example, with source numbers {S1,S2} and charge-off numbers {S1,S2,S3}, the S3
     * row is deleted and the S1 and S2 rows are updated.
     */
    private static void snDistinctDeal(DynamicObject caBill) {
        // 流程单据id
        Set<Long> allBillIds = new HashSet<>();
        // 此流程单据对应的所有分录id
        List<Long> allEntryIds = new ArrayList<>();
        // 存储流程单据分录id和流程单据原始单据流程单据分录的id
        Map<String, String> caBillEntryId_srcBillId = new HashMap<>();
        // id must already hold the saved pk, which executeOp sets, so that the "billid_entryid"
        // keys match the stored relations.
        Long caBillId = caBill.getLong("id");
        allBillIds.add(caBillId);
        DynamicObjectCollection caBillEntrys = caBill.getDynamicObjectCollection("sumentry");
        for(DynamicObject caBillEntry : caBillEntrys){
            allEntryIds.add(caBillEntry.getLong("id"));
            // 取对应源头的单据体单号和分录id
            DynamicObjectCollection tagLinkRows = (DynamicObjectCollection)caBillEntry.get("sumentry_lk");
            // Only the first link row is read. Entries without links get no source key, so the
            // later lookup finds nothing and all their relations are removed.
            if(!tagLinkRows.isEmpty()){
                Long sbillId = tagLinkRows.get(0).getLong("sumentry_lk_sbillid");
                Long sid = tagLinkRows.get(0).getLong("sumentry_lk_sid");
                allBillIds.add(sbillId);
                allEntryIds.add(sid);
                caBillEntryId_srcBillId.put(caBillEntry.getString("id"), sbillId + "_" + sid);
            }
        }
        // 找关系表 多单据体有序序列号关系表 中的数据
        QFilter snFilter = new QFilter("billid","in",allBillIds);
        snFilter.and(new QFilter("entryid","in", allEntryIds));
        DynamicObjectCollection sns = QueryServiceHelper.query("sbs_billsnrelation", "id,billid,entryid,entryentity.id,entryentity.snnumber", snFilter.toArray());
        if(sns != null && !sns.isEmpty()){
            // 需要删除关系的流程单据分录id
            List<Object> needRemoveSnEntryIds = new ArrayList<>();
            // 需要删除关系的流程单据主表id
            Set<Object> needRemoveSnIds = new HashSet<>();
            // 需要刷新关系的流程单据分录id
            List<Object> needUpdateSnEntryIds = new ArrayList<>();
            // 按照 billid-entryid 分类，封装数据为  key:billid_entryid  value:查询出的序列号关系list
            Map<String, List<DynamicObject>> snObjs =sns.stream().collect(Collectors.groupingBy(k->k.getString("billid")+"_"+k.getString("entryid")));
            // Each query row is one relation entry row, so a group holds one element per serial
            // number.
            for(DynamicObject caBillEntry : caBillEntrys) {
                //拼接出   流程单据id_流程单据分录id   的格式
                String caBillEntryId = caBillEntry.getString("id");
                String caBillIdEntryId = caBillId + "_" + caBillEntryId;
                //找出这个流程单据的源头，源头的格式为  源头流程单据id_源头流程单据分录id
                String srcBillIdAndEntryId = caBillEntryId_srcBillId.get(caBillEntryId);
                if(snObjs.containsKey(caBillIdEntryId)){// 从关系表中找到包含流程单据id_流程单据分录id的数据，说明存在这个流程单据的序列号关系
                    // 流程单据的所有sn数据
                    List<DynamicObject> caSns = snObjs.get(caBillIdEntryId);
                    if(snObjs.containsKey(srcBillIdAndEntryId)){// 源头单据分录有序列号关系时，移除源头没有的序列号，其余的刷新
                        List<DynamicObject> srcSns = snObjs.get(srcBillIdAndEntryId);
                        List<String> numbers  = srcSns.stream().map(k->k.getString("entryentity.snnumber")).collect(Collectors.toList());
                        List<Long> deleteIds = caSns.stream().filter(k->!numbers.contains(k.getString("entryentity.snnumber"))).map(k->k.getLong("entryentity.id")).collect(Collectors.toList());
                        needRemoveSnEntryIds.addAll(deleteIds);

                        List<Long> updateIds = caSns.stream().filter(k->numbers.contains(k.getString("entryentity.snnumber"))).map(k->k.getLong("entryentity.id")).collect(Collectors.toList());
                        needUpdateSnEntryIds.addAll(updateIds);
                    } else {// 如果不包含对应源头的分录id，则说明源头单据没有序列号关系，全部移除此流程单据的序列号关系
                        for (DynamicObject caSn : caSns) {
                            needRemoveSnIds.add(caSn.getLong("id"));
                        }
                    }
                }
            }
            // SQL删除直接存储需要删除关系的
            if(!needRemoveSnIds.isEmpty()) {
                SqlBuilder deleteSql = new SqlBuilder();
                deleteSql.appendIn("delete from t_sbs_billsqnrelation where fid ", new ArrayList<Object>(needRemoveSnIds));
                DB.execute(DBRoute.of("scm"), deleteSql);
            }
            if(!needRemoveSnEntryIds.isEmpty()) {
                SqlBuilder deleteSql = new SqlBuilder();
                deleteSql.appendIn("delete from t_sbs_billsqnrelation_e where fentryid ", needRemoveSnEntryIds);
                DB.execute(DBRoute.of("scm"), deleteSql);
            }
            // 清空需刷新的序列号关系分录的finspecttype
            if(!needUpdateSnEntryIds.isEmpty()) {
                SqlBuilder updateSql = new SqlBuilder();
                updateSql.appendIn("update t_sbs_billsqnrelation_e  set finspecttype=''  where fentryid ", needUpdateSnEntryIds);
                DB.execute(DBRoute.of("scm"), updateSql);
            }
        }
    }

    /**
     * A charge-off bill that existed before the run fails with a KdtxException wrapping the cause.
     * A new bill rethrows a KDBizException as it is, or wraps any other error in a KDBizException
     * carrying failMessage. The method never returns normally.
     */
    private static void rethrow(Exception e, String failMessage, boolean existBefore) {
        if (existBefore) {
            throw new KdtxException(failMessage,e);
        } else {
            if (e instanceof KDBizException) {
                throw (KDBizException) e;
            } else {
                throw new KDBizException(failMessage);
            }
        }
    }

    /**
     * Runs the charge-off as the "chargeagainst" branch of a distributed transaction through
     * KDTXUtils.executeEC. The source id, entity name, reason, dates and entrySeq go to the named
     * implementation class in a CommonParam. A newly generated id serves as the business id and is
     * used afterwards to fetch the branch's failure message, which, if non-empty, becomes a
     * KDBizException. On success it returns "CX-<billno>-<entrySeq>", computed from the source
     * rather than read from the created bill.
     */
    public static String startCaService(DynamicObject srcBill, String entrySeq, String reason, Date caDate, Date cabookdate) {
        String entityName = srcBill.getDynamicObjectType().getName();
        Long businessId = ORM.create().genLongId(entityName);
        // The required transaction handle is closed on both the normal and the exception path, so
        // the branch check below runs only after it has ended.
        TXHandle txHandle = TX.required();
        try {
            List<String> billnos = new ArrayList<>();
            billnos.add(srcBill.getString("billno"));
            CommonParam commonParam = new CommonParam();
            commonParam.put("id", srcBill.getLong("id"));
            commonParam.put("entityName", entityName);
            commonParam.put("reason", reason);
            commonParam.put("caDate", caDate);
            commonParam.put("cabookdate", cabookdate);
            commonParam.put("entrySeq", entrySeq);
            // The business key joins the generated id, the entity name and the source id as
            // "<id>,<entity>#<source id>".
            KDTXUtils.executeEC("mpdm_processreporttpl", "chargeagainst", "bd", "mpdm", "scm", "kd.bd.mpdm.mservice.dtx.ChargeAgainstDtxImpl", entityName, billnos, commonParam, String.valueOf(businessId) + "," + entityName + "#" + srcBill.getLong("id"), false);
        } catch (Throwable e) {
            if (txHandle != null) {
                try {
                    txHandle.close();
                } catch (Throwable e1) {
                    e.addSuppressed(e1);
                }
            }

            throw e;
        }

        if (txHandle != null) {
            txHandle.close();
        }

        List<String> targetBranchCode = new ArrayList<>(8);
        targetBranchCode.add("chargeagainst");
        String errorMsg = KDTXUtils.checkFailBranch(String.valueOf(businessId), targetBranchCode);
        if (StringUtils.isNotEmpty(errorMsg)) {
            throw new KDBizException(errorMsg);
        } else {
            return "CX-" + srcBill.getString("billno") + "-" + entrySeq;
        }
    }

    /**
     * 查询此单据是否生成过冲销单
     */
    private static DynamicObject queryCxBill(DynamicObject srcBill, String entrySeq,CaLogService caLogService) {
        // Searches the source's own entity by exact bill number and loads only id, billno and
        // billstatus. That is enough for the status checks and pk-based operations in
        // startCaServiceOp. When several bills match, the first one is logged and returned.
        String entityName = srcBill.getDataEntityType().getName();
        String billNoKey = ((BillEntityType)srcBill.getDataEntityType()).getBillNo();
        String origBillNo = srcBill.getString(billNoKey);
        String cxNumber = "CX-" + origBillNo + "-" + entrySeq;
        DynamicObject[] cxObjs = BusinessDataServiceHelper.load(entityName, "id,billno,billstatus", new QFilter[]{new QFilter("billno", "=", cxNumber)});
        if(cxObjs != null && cxObjs.length > 0) {
            caLogService.buildCaLogCaBillEntryData(srcBill,cxObjs[0]);
            return cxObjs[0];
        }
        return null;
    }

    /**
     * Copies the source entity name, bill number, pk and current request trace id into the given
     * log object.
     */
    private static void buildLogHead(DynamicObject calog, DynamicObject srcBill) {
        String billNo = CommonUtil.getBillNo(srcBill);
        String billType = srcBill.getDataEntityType().getName();
        calog.set("caSourceType", billType);
        calog.set("caSourceBillno", billNo);
        calog.set("caSourceId", srcBill.getPkValue());
        calog.set("traceId", RequestContext.get().getTraceId());

    }

    /**
     * Detaches report sub-rows from the manufacturing tech record. It loads the sfc_manftech
     * record (prop_manftech for prop report bills) whose operation entry id equals the report
     * entry's operation entry. From that operation entry it removes every repsubentryentity row
     * whose srcentryid equals the pk of one of the report entry's own sub-rows, then saves the
     * record. If no record is found, nothing changes.
     */
    private static void removeRep(DynamicObject reportEntry, String entityName) {
        DynamicObjectCollection repsubentryentitys = reportEntry.getDynamicObjectCollection("repsubentryentity");
        Long oprentryid = 0L;
        String manuftechEntityName = "sfc_manftech";
        if ("prop_processreportbill".equalsIgnoreCase(entityName)) {
            // The operation entry id is read from a reference property on prop bills and from a
            // plain field on other bills; Long.valueOf throws if the value is empty or not
            // numeric.
            oprentryid = Long.valueOf(reportEntry.getString("oprentry.id"));
            manuftechEntityName = "prop_manftech";
        } else {
            oprentryid = Long.valueOf(reportEntry.getString("oprentryid"));
        }
        DynamicObject manftech = BusinessDataServiceHelper.loadSingle(manuftechEntityName, ChargeAgainstUtil.selectProperties(), new QFilter[]{new QFilter("oprentryentity.id", "=", oprentryid)});
        if (manftech == null) {
            return;
        }
        DynamicObjectCollection manftechentrys = manftech.getDynamicObjectCollection("oprentryentity");
        for (DynamicObject manftechentry : manftechentrys) {
            // Ids are compared as strings. The i-- after each removal keeps the scan from skipping
            // the row that moves into the freed slot.
            if (manftechentry.getPkValue().toString().equals(oprentryid.toString())) {
                DynamicObjectCollection repentitys = manftechentry.getDynamicObjectCollection("repsubentryentity");
                for (int k = 0; k < repsubentryentitys.size(); k++) {
                    DynamicObject repentry = repsubentryentitys.get(k);
                    for (int i = 0; i < repentitys.size(); i++) {
                        if (repentry.getPkValue().toString().equals(repentitys.get(i).getString("srcentryid"))) {
                            repentitys.remove(i);
                            i--;
                        }
                    }
                }
            }
        }
        // Saves the record as loaded with the selectProperties fields, minus the removed rows.
        SaveServiceHelper.save(new DynamicObject[]{manftech});
    }

    /**
     * Field list for loading the manufacturing tech record: header fields, then proentryentity,
     * oprentryentity and repsubentryentity sub-fields in dotted form, separated by commas with no
     * trailing comma.
     */
    private static String selectProperties() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("id,");
        strBuilder.append("qty").append(',');
        strBuilder.append("processroute").append(',');
        strBuilder.append("planstarttime").append(',');
        strBuilder.append("planfinishtime").append(',');
        strBuilder.append("baseqty").append(',');
        strBuilder.append("mftentryseq").append(',');
        strBuilder.append("billno").append(',');
        strBuilder.append("billstatus").append(',');
        strBuilder.append("modifytime").append(',');
        strBuilder.append("modifier").append(',');
        strBuilder.append("manufactureorderseq").append(',');
        strBuilder.append("proentryentity").append('.').append("processseqqty").append(',');
        strBuilder.append("proentryentity").append('.').append("baseprocessseqqty").append(',');
        strBuilder.append("proentryentity").append('.').append("processseq").append(',');
        strBuilder.append("proentryentity").append('.').append("processplanbegintime").append(',');
        strBuilder.append("proentryentity").append('.').append("processplanendtime").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprplanbegintime").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprno").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprplanfinishtime").append(',');
        strBuilder.append("oprentryentity").append('.').append("headqty").append(',');
        strBuilder.append("oprentryentity").append('.').append("operationqty").append(',');
        strBuilder.append("oprentryentity").append('.').append("operationunit").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprstandardqty").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprqty").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprproductionqty").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprstatus").append(',');
        strBuilder.append("oprentryentity").append('.').append("oproperation").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprtotalqualifiedqty").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprparent").append(',');
        strBuilder.append("repsubentryentity").append('.').append("repactivity").append(',');
        strBuilder.append("repsubentryentity").append('.').append("repbaseqty").append(',');
        strBuilder.append("repsubentryentity").append('.').append("repactualqty").append(',');
        strBuilder.append("repsubentryentity").append('.').append("repactualbegintime").append(',');
        strBuilder.append("repsubentryentity").append('.').append("repactualfinishtime").append(',');
        strBuilder.append("repsubentryentity").append('.').append("srcentryid").append(',');
        strBuilder.append("repsubentryentity").append('.').append("represources").append(',');
        strBuilder.append("repsubentryentity").append('.').append("seq").append(',');
        strBuilder.append("oprentryentity").append('.').append("oprinvalid");
        return strBuilder.toString();
    }
}
