/*
 * Rolls back the downstream documents that a direct-delivery bill produced, driven by selected
 * rows of the direct-send log. dealErrorData first moves any rows from the old log entity into
 * pom_directsend_log. It then reads the selected log rows to learn which direct-delivery bills and
 * which operation type are involved, and collects the production order, manufacturing inbound and
 * purchase inbound ids linked from each bill's allo_entry rows. rollBackBill runs platform
 * operations on one downstream entity at a time, putting failed ids into a set the caller owns and
 * adding failure log objects to a shared list. The caller then clears links, sets header status,
 * rewrites the processed log rows and saves the new failure logs.
 */
package kd.bd.mpdm.common.directsend;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.utils.OperateUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class ErrorDataDealUtil {
    /**
     * Entity names of the three downstream documents handed to rollBackBill; each one decides
     * which entity is queried and operated on.
     */
    private static final String IM_MDC_MFTMANUINBILL = "im_mdc_mftmanuinbill";
    private static final String IM_PURINBILL = "im_purinbill";
    private static final String IM_MDC_MFTPROORDER = "im_mdc_mftproorder";

    /**
     * Takes pom_directsend_log row ids and needs at least one, because the first element is read
     * near the end with iterator().next(), which throws on an empty set. Returns the joined error
     * text from every operation that reported failure, so an empty string means every executed
     * operation succeeded.
     */
    public static String dealErrorData(Set<Long> ids) {
        // 迁移旧数据
        transferErrorData();
        // Shared by every rollBackBill call, so messages from all three downstream entities end up
        // in one string that is both returned and written to the log description.
        StringBuilder sb = new StringBuilder();
        Set<Object> directdelBillids = new HashSet<>(ids.size());
        // Stays A when no log row matches; otherwise each row overwrites it, so the last row read
        // decides the type for the whole run and the selected logs are handled as one type.
        String optype = "A";
        List<QFilter> qfilters = new ArrayList<>(2);
        qfilters.add(new QFilter("id", "in", ids));
        // Rows already marked C are skipped; the log update below sets C on the rows it has
        // finished, so those are not rolled back again.
        qfilters.add(new QFilter("optype", "!=", "C"));
        String selectFields = "id,directdelbillid,alloentryid,optype";
        // The try-with-resources closes the DataSet once the bill ids and type have been read.
        try (DataSet ds = QueryServiceHelper.queryDataSet("query-pom_directdel_log", "pom_directsend_log", selectFields, qfilters.toArray(new QFilter[2]), null, -1)) {
            for (Row row : ds) {
                directdelBillids.add(row.get("directdelbillid"));
                optype = row.getString("optype");
            }
        }
        // 获取直运单分录上所有异常数据
        String selectProperties = "id,billno,sourcebill.id,complete,directdeltstatus,allo_entry.id," +
                "allo_entry.proorderid,allo_entry.proorderentryid,allo_entry.manuinbillid,allo_entry.manuinbillentryid," +
                "allo_entry.purinbillid,allo_entry.purinbillentryid,allo_entry.seq";
        // Only bills named by the selected logs are loaded, with the entry fields needed to find
        // linked documents and to write cleared links back.
        DynamicObject[] directdelbills = BusinessDataServiceHelper.load("pom_directdelbill", selectProperties, new QFilter("id", "in", directdelBillids).toArray());
        // Keyed by downstream bill id with the entry that points to it as value; if two entries
        // name the same bill, the later entry wins and only it labels that bill's failure log.
        Map<Object, Object> proorderidAndAlloEntryid = new HashMap<>(directdelbills.length);
        Map<Object, Object> manuinbillidAndAlloEntryid = new HashMap<>(directdelbills.length);
        Map<Object, Object> purinbillidAndAlloEntryid = new HashMap<>(directdelbills.length);

        // Filled by rollBackBill with downstream ids whose operation failed; read later to keep
        // those links and to hold back the header status change.
        Set<Object> rollBackProFailIds = new HashSet<>(directdelbills.length);
        Set<Object> rollBackManuinFailIds = new HashSet<>(directdelbills.length);
        Set<Object> rollBackPurinFailIds = new HashSet<>(directdelbills.length);

        // Lookups rollBackBill uses to turn a failed downstream id into bill id, bill number and
        // entry sequence for its log row.
        Map<Object, String> idAndBillNo = new HashMap<>(directdelbills.length);
        Map<Object, Object> alloEntryIdAndId = new HashMap<>(directdelbills.length);
        Map<Object, Integer> alloEntryIdAndSeq = new HashMap<>(directdelbills.length);
        for (DynamicObject directdelbill : directdelbills) {
            Object id = directdelbill.getPkValue();
            DynamicObjectCollection allo_entries = directdelbill.getDynamicObjectCollection("allo_entry");
            idAndBillNo.put(id, directdelbill.getString("billno"));
            for (DynamicObject allo_entry : allo_entries) {
                Object alloEntryid = allo_entry.getPkValue();
                alloEntryIdAndId.put(alloEntryid, id);
                alloEntryIdAndSeq.put(alloEntryid, allo_entry.getInt("seq"));
                Object proorderid = allo_entry.get("proorderid");
                Object manuinbillid = allo_entry.get("manuinbillid");
                Object purinbillid = allo_entry.get("purinbillid");
                // Zero means no linked document, and ids are parsed as longs so a stored zero of
                // any numeric type is skipped. Example: proorderid 0 is ignored, while 1024 is
                // mapped to its entry.
                if (proorderid != null && Long.compare(Long.parseLong(proorderid.toString()),0L)!=0) {
                    proorderidAndAlloEntryid.put(proorderid, alloEntryid);
                }
                if (manuinbillid != null && Long.compare(Long.parseLong(manuinbillid.toString()),0L)!=0) {
                    manuinbillidAndAlloEntryid.put(manuinbillid, alloEntryid);
                }
                if (purinbillid != null && Long.compare(Long.parseLong(purinbillid.toString()),0L)!=0) {
                    purinbillidAndAlloEntryid.put(purinbillid, alloEntryid);
                }
            }
        }
        // Gets one new log object per failed downstream id across all entities; whether it is
        // empty later decides how the existing log rows are closed.
        final List<DynamicObject> directdelLogs = new ArrayList<>(directdelbills.length);
        // 按操作类型决定各单据的回滚顺序
        if ("A".equalsIgnoreCase(optype)) {
            // Type A handles the production order first, then manufacturing inbound, then purchase
            // inbound; the other branch moves the production order to the end.
            if (!proorderidAndAlloEntryid.isEmpty()) {
                rollBackBill(IM_MDC_MFTPROORDER, proorderidAndAlloEntryid, rollBackProFailIds,
                        idAndBillNo, alloEntryIdAndId, alloEntryIdAndSeq, directdelLogs, sb, optype);
            }
            if (!manuinbillidAndAlloEntryid.isEmpty()) {
                rollBackBill(IM_MDC_MFTMANUINBILL, manuinbillidAndAlloEntryid, rollBackManuinFailIds,
                        idAndBillNo, alloEntryIdAndId, alloEntryIdAndSeq, directdelLogs, sb, optype);
            }
            if (!purinbillidAndAlloEntryid.isEmpty()) {
                rollBackBill(IM_PURINBILL, purinbillidAndAlloEntryid, rollBackPurinFailIds,
                        idAndBillNo, alloEntryIdAndId, alloEntryIdAndSeq, directdelLogs, sb, optype);
            }
        } else {
            if (!manuinbillidAndAlloEntryid.isEmpty()) {
                rollBackBill(IM_MDC_MFTMANUINBILL, manuinbillidAndAlloEntryid, rollBackManuinFailIds,
                        idAndBillNo, alloEntryIdAndId, alloEntryIdAndSeq, directdelLogs, sb, optype);
            }
            if (!purinbillidAndAlloEntryid.isEmpty()) {
                rollBackBill(IM_PURINBILL, purinbillidAndAlloEntryid, rollBackPurinFailIds,
                        idAndBillNo, alloEntryIdAndId, alloEntryIdAndSeq, directdelLogs, sb, optype);
            }
            if (!proorderidAndAlloEntryid.isEmpty()) {
                rollBackBill(IM_MDC_MFTPROORDER, proorderidAndAlloEntryid, rollBackProFailIds,
                        idAndBillNo, alloEntryIdAndId, alloEntryIdAndSeq, directdelLogs, sb, optype);
            }
        }
        // 修改单据头
        for (DynamicObject directdelbill : directdelbills) {
            DynamicObjectCollection allo_entries = directdelbill.getDynamicObjectCollection("allo_entry");
            // Stays true only if no entry of this bill points to an id in any fail set; one failed
            // entry keeps the whole header status unchanged.
            boolean isNeedChange = true;
            for (DynamicObject allo_entry : allo_entries) {
                Object alloEntryid = allo_entry.getPkValue();
                alloEntryIdAndId.put(alloEntryid, alloEntryid);
                Object proorderid = allo_entry.get("proorderid");
                Object manuinbillid = allo_entry.get("manuinbillid");
                Object purinbillid = allo_entry.get("purinbillid");
                // Links are cleared only for type A, where rollBackBill deleted the downstream
                // bills; for other types those bills were audited again, so the links stay.
                boolean isCancel = "A".equalsIgnoreCase(optype);
                if (isCancel) {
                    if (proorderid != null && Long.compare(Long.parseLong(proorderid.toString()),0L)!=0
                            && !rollBackProFailIds.contains(proorderid)) {
                        // Setting both bill id and entry id to zero matches the zero test used
                        // when the maps were built, so a cleared entry is skipped on a later run.
                        allo_entry.set("proorderid", 0L);
                        allo_entry.set("proorderentryid", 0L);
                    }
                    if (manuinbillid != null && Long.compare(Long.parseLong(manuinbillid.toString()),0L)!=0
                            && !rollBackManuinFailIds.contains(manuinbillid)) {
                        allo_entry.set("manuinbillid", 0L);
                        allo_entry.set("manuinbillentryid", 0L);
                    }
                    if (purinbillid != null && Long.compare(Long.parseLong(purinbillid.toString()),0L)!=0
                            && !rollBackPurinFailIds.contains(purinbillid)) {
                        allo_entry.set("purinbillid", 0L);
                        allo_entry.set("purinbillentryid", 0L);
                    }
                }
                // Uses the values read before clearing, so an entry whose link was kept because of
                // a failure still blocks the status change.
                if (isNeedChange && (rollBackProFailIds.contains(proorderid)
                        || rollBackManuinFailIds.contains(manuinbillid) || rollBackPurinFailIds.contains(purinbillid))) {
                    isNeedChange = false;
                }
            }
            if (isNeedChange) {
                // Example: type A with no failures sets the header to A; any other type sets it to
                // C.
                String directdeltstatus = "A".equalsIgnoreCase(optype) ? "A" : "C";
                directdelbill.set("directdeltstatus", directdeltstatus);
            }
        }
        // 改变直运单头
        SaveServiceHelper.save(directdelbills);
        // 修改日志
        Long logId = ids.iterator().next();
        // Reuses the filter list for the log update: every log of the affected bills with the same
        // operation type, not only the ids passed in.
        qfilters.clear();
        qfilters.add(new QFilter("directdelbillid", "in", directdelBillids));
        qfilters.add(new QFilter("optype", "=", optype));
        String selectLogFileds = "id,optype,opdesc";
        DynamicObject[] logs = BusinessDataServiceHelper.load("pom_directsend_log", selectLogFileds, qfilters.toArray(new QFilter[2]));
        for (DynamicObject log : logs) {
            // With no failures every matching log is closed with C; with failures all except the
            // one whose id is the first of ids are closed, so that row keeps its type and is
            // picked up again.
            if (directdelLogs.isEmpty() || Long.compare(log.getLong("id"),logId)!=0) {
                log.set("optype", "C");
            }
            if (directdelLogs.isEmpty()) {
                log.set("opdesc", ResManager.loadKDString("回滚成功。", "ErrorDataDealUtil_1", "bd-mpdm-common", new Object[0]));
            } else {
                String errmsg = sb.toString();
                // Caps the description: a 2500-character message is cut to its first 1999
                // characters, while one of exactly 2000 is kept whole.
                if (sb.length() > 2000) {
                    errmsg = sb.toString().substring(0, 1999);
                }
                log.set("opdesc", errmsg);
            }
        }
        // 改变日志
        SaveServiceHelper.save(logs);
        // 追加新日志
        SaveServiceHelper.save(directdelLogs.toArray(new DynamicObject[0]));
        // Text comes only from operations whose result was not successful; the saves above add
        // nothing to it.
        return sb.toString();
    }

    /**
     * Copies every row of the old pom_directdeal_log entity into pom_directsend_log, then deletes
     * the old rows, so the rest of the class reads a single log entity. The delete is called only
     * after the save call has returned, and the id != 0 filter selects the same rows for the
     * check, the copy and the delete.
     */
    private static void transferErrorData() {
        boolean hasDataInOldTable = QueryServiceHelper.exists("pom_directdeal_log", new QFilter("id", "!=", 0L).toArray());
        if (hasDataInOldTable) {
            List<DynamicObject> logs = new ArrayList<>(16);
            String selectFields = "directdelbillid,billno,alloentryid,entryrow,errmsg,creator,creator.name,createtime,optype";
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("pom_directdeal_log", "pom_directdeal_log", selectFields, new QFilter("id", "!=", 0L).toArray(), null, -1)) {
                for (Row row : dataSet) {
                    DynamicObject directdelLog = BusinessDataServiceHelper.newDynamicObject("pom_directsend_log");
                    // The creator's name becomes the user name of the migrated row.
                    directdelLog.set("username", row.get("creator.name"));
                    String optype = row.getString("optype");
                    // Only optype B gets the unaudit label; any other value, including A or null,
                    // gets the audit label.
                    String opname = ResManager.loadKDString("审核", "ErrorDataDealUtil_2", "bd-mpdm-common", new Object[0]);
                    if ("B".equalsIgnoreCase(optype)) {
                        opname = ResManager.loadKDString("反审核", "ErrorDataDealUtil_3", "bd-mpdm-common", new Object[0]);
                    }
                    directdelLog.set("opname", opname);
                    directdelLog.set("opdesc", row.get("errmsg"));
                    directdelLog.set("opdate", row.get("createtime"));
                    directdelLog.set("directdelbillid", row.get("directdelbillid"));
                    directdelLog.set("directdelbillno", row.get("billno"));
                    directdelLog.set("alloentryid", row.get("alloentryid"));
                    directdelLog.set("entryseq", row.get("entryrow"));
                    // The old optype is copied unchanged, so migrated rows are picked up by
                    // dealErrorData unless they were already C.
                    directdelLog.set("optype", optype);
                    logs.add(directdelLog);
                }
            }
            // 保存新表
            SaveServiceHelper.save(logs.toArray(new DynamicObject[logs.size()]));
            // 清除旧表
            DeleteServiceHelper.delete("pom_directdeal_log", new QFilter("id", "!=", 0L).toArray());
        }
    }

    /**
     * Runs the reverse path for one downstream entity. For type A, status C bills are unaudited,
     * status B bills unsubmitted, and status A bills plus every success of those steps are
     * deleted. For other types, status A bills are submitted and those plus status B bills are
     * audited. Ids missing from an operation's success list go into rollBackFailIds and get a
     * failure log.
     */
    private static void rollBackBill(String entityName, Map<Object, Object> billIdAndAlloEntryid,
                                     Set<Object> rollBackFailIds, Map<Object, String> idAndBillNo,
                                     Map<Object, Object> alloEntryIdAndId, Map<Object, Integer> alloEntryIdAndSeq,
                                     List<DynamicObject> directdelLogs, StringBuilder sb, String optype) {
        Set<Object> rollbackIds = new HashSet<>(billIdAndAlloEntryid.keySet());
        Map<String, Set<Object>> billstatusAndIds = new HashMap<>(rollbackIds.size());
        Map<Object, StringBuilder> idAndErrorMsg = new HashMap<>(rollbackIds.size());
        // Groups ids by current billstatus; an id not found in the entity falls in no group and
        // gets no operation and no log.
        try (DataSet ds = QueryServiceHelper.queryDataSet("query-" + entityName, entityName, "id,billstatus", new QFilter("id", "in", rollbackIds).toArray(), null, -1)) {
            for (Row row : ds) {
                billstatusAndIds.computeIfAbsent(row.getString("billstatus"), fun -> new HashSet<>()).add(row.get("id"));
            }
        }
        // One option object is shared by every operation call below, with each flag set to the
        // string true.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ignorewarn", String.valueOf(true));
        operateOption.setVariableValue("ignoreinteraction", String.valueOf(true));
        operateOption.setVariableValue("ishasright", String.valueOf(true));
        operateOption.setVariableValue("ignoreValidation", String.valueOf(true));
        operateOption.setVariableValue("dirdel", String.valueOf(true));
        Set<Object> needDeleteIds = new HashSet<>();
        Set<Object> needAuditIds = new HashSet<>();
        String billStatus_A = "A";
        String billStatus_B = "B";
        String billStatus_C = "C";
        // For type A, saved-status ids go straight to the delete list without an earlier step.
        if (billstatusAndIds.containsKey(billStatus_A)) {
            needDeleteIds.addAll(billstatusAndIds.get(billStatus_A));
        }
        if ("A".equalsIgnoreCase(optype)) {
            if (billstatusAndIds.containsKey(billStatus_C)) {
                Set<Object> unauditIds = billstatusAndIds.get(billStatus_C);
                OperationResult operationResult = OperationServiceHelper.executeOperate("unaudit", entityName, unauditIds.toArray(), operateOption);
                List<Object> successIds = operationResult.getSuccessPkIds();
                // Failed ids are those in the input set missing from getSuccessPkIds. Example:
                // unaudit of 11 and 12 succeeding only for 11 marks 12 as failed, and only 11 goes
                // on to delete.
                if (!operationResult.isSuccess()) {
                    List<Long> failIds = unauditIds.stream().filter(k -> !successIds.contains(k)).map(k -> (Long)k).collect(Collectors.toList());
                    // idAndErrorMsg is filled here through OperateUtil.genErrorMsgMap and read
                    // below per failed id as the log description.
                    OperateUtil.genErrorMsgMap(operationResult, idAndErrorMsg);
                    rollBackFailIds.addAll(failIds);
                    sb.append(OperateUtil.getErrMsg(operationResult));
                }
                needDeleteIds.addAll(successIds);
            }
            if (billstatusAndIds.containsKey(billStatus_B)) {
                Set<Object> unSubmitIds = billstatusAndIds.get(billStatus_B);
                OperationResult operationResult = OperationServiceHelper.executeOperate("unsubmit", entityName, unSubmitIds.toArray(), operateOption);
                List<Object> successIds = operationResult.getSuccessPkIds();
                if (!operationResult.isSuccess()) {
                    List<Long> failIds = unSubmitIds.stream().filter(k -> !successIds.contains(k)).map(k -> (Long)k).collect(Collectors.toList());
                    OperateUtil.genErrorMsgMap(operationResult, idAndErrorMsg);
                    sb.append(OperateUtil.getErrMsg(operationResult));
                    rollBackFailIds.addAll(failIds);
                }
                needDeleteIds.addAll(successIds);
            }
            // Delete runs once, after unaudit and unsubmit, so it covers saved bills together with
            // the bills just moved back.
            if (!needDeleteIds.isEmpty()) {
                OperationResult operationResult = OperationServiceHelper.executeOperate("delete", entityName, needDeleteIds.toArray(), operateOption);
                List<Object> successIds = operationResult.getSuccessPkIds();
                if (!operationResult.isSuccess()) {
                    List<Long> failIds = needDeleteIds.stream().filter(k -> !successIds.contains(k)).map(k -> (Long)k).collect(Collectors.toList());
                    OperateUtil.genErrorMsgMap(operationResult, idAndErrorMsg);
                    sb.append(OperateUtil.getErrMsg(operationResult));
                    rollBackFailIds.addAll(failIds);
                }
            }
        } else {
            if (billstatusAndIds.containsKey(billStatus_A)) {
                Set<Object> submitIds = billstatusAndIds.get(billStatus_A);
                OperationResult operationResult = OperationServiceHelper.executeOperate("submit", entityName, submitIds.toArray(), operateOption);
                List<Object> successIds = operationResult.getSuccessPkIds();
                if (!operationResult.isSuccess()) {
                    List<Long> failIds = submitIds.stream().filter(k -> !successIds.contains(k)).map(k -> (Long)k).collect(Collectors.toList());
                    OperateUtil.genErrorMsgMap(operationResult, idAndErrorMsg);
                    rollBackFailIds.addAll(failIds);
                    sb.append(OperateUtil.getErrMsg(operationResult));
                }
                // Only bills whose submit succeeded join the audit list, so a bill that failed
                // submission is not audited.
                needAuditIds.addAll(successIds);
            }
            if (billstatusAndIds.containsKey(billStatus_B)) {
                needAuditIds.addAll(billstatusAndIds.get(billStatus_B));
            }
            if (!needAuditIds.isEmpty()) {
                OperationResult operationResult = OperationServiceHelper.executeOperate("audit", entityName, needAuditIds.toArray(), operateOption);
                List<Object> successIds = operationResult.getSuccessPkIds();
                if (!operationResult.isSuccess()) {
                    List<Long> failIds = needAuditIds.stream().filter(k -> !successIds.contains(k)).map(k -> (Long)k).collect(Collectors.toList());
                    OperateUtil.genErrorMsgMap(operationResult, idAndErrorMsg);
                    sb.append(OperateUtil.getErrMsg(operationResult));
                    rollBackFailIds.addAll(failIds);
                }
            }
        }
        // 如果存在失败id，生成日志
        if (!rollBackFailIds.isEmpty()) {
            // One timestamp and one user name are shared by every log created in this call.
            Date date = new Date();
            Long userId = UserServiceHelper.getCurrentUserId();
            String userName = "";
            // A user id of zero leaves the name empty instead of loading a user.
            if (userId != 0L) {
                DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
                if (user != null) {
                    userName = user.getString("name");
                }
            }
            // The label follows optype as in transferErrorData: A gives audit, anything else
            // unaudit.
            String opName = "A".equalsIgnoreCase(optype) ? ResManager.loadKDString("审核", "ErrorDataDealUtil_2", "bd-mpdm-common", new Object[0])
                    : ResManager.loadKDString("反审核", "ErrorDataDealUtil_3", "bd-mpdm-common", new Object[0]);
            // dealErrorData passes a separate set per entity and calls each entity once, so this
            // loop sees only this entity's failures.
            for (Object rollBackFailId : rollBackFailIds) {
                DynamicObject directdelLog = BusinessDataServiceHelper.newDynamicObject("pom_directsend_log");
                // Walks from failed downstream id to entry id, then to bill id, bill number and
                // entry sequence through the caller's lookup maps.
                Object alloentryid = billIdAndAlloEntryid.get(rollBackFailId);
                Object id = alloEntryIdAndId.get(alloentryid);
                String directdelbillno = idAndBillNo.get(id);
                Integer seq = alloEntryIdAndSeq.get(alloentryid);
                directdelLog.set("username", userName);
                directdelLog.set("opname", opName);
                directdelLog.set("opdate", date);
                directdelLog.set("directdelbillid", id);
                directdelLog.set("directdelbillno", directdelbillno);
                directdelLog.set("alloentryid", alloentryid);
                directdelLog.set("entryseq", seq);
                directdelLog.set("optype", optype);
                // opdesc stays unset when no message was collected for this id.
                if (idAndErrorMsg.get(rollBackFailId) != null) {
                    directdelLog.set("opdesc", idAndErrorMsg.get(rollBackFailId).toString());
                }
                // Logs are only collected here; dealErrorData saves them after updating the
                // existing log rows.
                directdelLogs.add(directdelLog);
            }
        }
    }
}
