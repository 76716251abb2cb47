/*
 * Rolls back move-material bills left in an exception state. Starting from selected log records,
 * it finds the affected move-material bills and undoes or re-completes the production and return
 * orders their entries point to. It then updates the logs and the bills to match the outcome.
 * dealErrorData drives the sequence: the two rollBack methods record success or failure on shared
 * MoveEntry objects, and dealLog and writeBack read those flags, so the rollback calls must run
 * first. The log's operation type picks the direction: "A" unaudits, unsubmits and deletes the
 * target orders, and any other value submits and audits them.
 */
package kd.bd.mpdm.common.movematerials.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.movematerials.beans.MoveEntry;
import kd.bd.mpdm.common.utils.OperateUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class MoveErrorDataRollbackUtils {

	/**
	 * 
	 * 异常数据回滚
	 * @param ids 日志ids
	 * @return 回滚错误信息
	 */
	public static String dealErrorData(Set<Object> ids) {
		
		Set<Object> moveMaterialIds = new HashSet<>(ids.size());
		
		// Stays "A" when no log matches; otherwise the loop overwrites it with each log's optype,
		// so the last loaded log decides the rollback direction for the whole batch.
		String optype = "A";
		
		List<QFilter> qfilters = new ArrayList<>(2);
		qfilters.add(new QFilter("id", QCP.in, ids));
		// Logs already at "C" are skipped; dealLog writes "C" after a successful rollback, so a
		// repeated call does not process them again.
		qfilters.add(new QFilter("optype",QCP.not_equals,"C"));
		
		String selectFields = "id,movematerialsid,movematerialsentryid,optype,opdesc,opdate,username";
		DynamicObject[] logs = BusinessDataServiceHelper.load("pom_movematerials_log", selectFields, qfilters.toArray(new QFilter[2]));
		
		for (DynamicObject log : logs) {
			moveMaterialIds.add(log.get("movematerialsid"));
			optype = log.getString("optype");
		}
		
		
		// Reloads every log of the same bills that is not yet at "C", not just the selected ones,
		// so dealLog can update the log of each rolled-back entry.
		qfilters.clear();
		qfilters.add(new QFilter("movematerialsid", QCP.in, moveMaterialIds));
		qfilters.add(new QFilter("optype",QCP.not_equals,"C"));
		
		logs = BusinessDataServiceHelper.load("pom_movematerials_log", selectFields, qfilters.toArray(new QFilter[2]));
		
		String selectProperties = "id,billno,hasmovematerials,isexception,moveentryentity.seq,moveentryentity.linetype,"
				+ "moveentryentity.proorderid,moveentryentity.returnorderid,moveentryentity.stockentryid,"
				+ "moveentryentity.returnorderentryid,moveentryentity.proorderentryid,"
				+ "moveentryentity.returnorderbillno,moveentryentity.proorderbillno,"
				+ "moveentryentity.returnorderseq,moveentryentity.proorderseq";
		
		
		DynamicObject[] movematerialsDyns = BusinessDataServiceHelper.load("pom_movematerials", selectProperties, new QFilter("id", QCP.in, moveMaterialIds).toArray());
		
		// Keyed by stock entry id, so a later entry with the same stockentryid and line type
		// replaces the earlier one and only the last gets rolled back.
		Map<Object,MoveEntry> stockEntryIdAndReturnMoveEntry = new HashMap<>(16);
		
		Map<Object,MoveEntry> stockEntryIdAndProMoveEntry = new HashMap<>(16);
		
		
		for (DynamicObject dynamicObject : movematerialsDyns) {
			Object id = dynamicObject.get("id");
			String billNo = dynamicObject.getString("billno");
			DynamicObjectCollection moveentryentities = dynamicObject.getDynamicObjectCollection("moveentryentity");
			for (DynamicObject moveentryentity : moveentryentities) {
				MoveEntry moveEntry = new MoveEntry();
				moveEntry.setId(id);
				moveEntry.setEntryId(moveentryentity.getPkValue());
				moveEntry.setBillNo(billNo);
				moveEntry.setEntrySeq(moveentryentity.getInt("seq"));
				String lineType = moveentryentity.getString("linetype");
				moveEntry.setLinetype(lineType);
				Object stockEntryId = moveentryentity.get("stockentryid");
				// Line type "A" links the entry to a return order; every other line type links it
				// to a production order.
				if ("A".equalsIgnoreCase(lineType)) {// 退料
					moveEntry.setTargetbillId(moveentryentity.get("returnorderid"));
					stockEntryIdAndReturnMoveEntry.put(stockEntryId, moveEntry);
				}else {
					moveEntry.setTargetbillId(moveentryentity.get("proorderid"));
					stockEntryIdAndProMoveEntry.put(stockEntryId, moveEntry);
				}
				
			}
		}
		
		
		// Undo runs production orders before return orders, and the re-submit path does the
		// reverse.
		if ("A".equalsIgnoreCase(optype)) {
			rollBackTargetBill(stockEntryIdAndProMoveEntry, "im_mdc_mftproorder");
			rollBackTargetBill(stockEntryIdAndReturnMoveEntry, "im_mdc_mftreturnorder");
		}else {
			rollBackTargetBillForUnmove(stockEntryIdAndReturnMoveEntry, "im_mdc_mftreturnorder");
			rollBackTargetBillForUnmove(stockEntryIdAndProMoveEntry, "im_mdc_mftproorder");
		}
		
		
		List<MoveEntry> moveEntrys = new ArrayList<>(stockEntryIdAndReturnMoveEntry.values());
		moveEntrys.addAll(stockEntryIdAndProMoveEntry.values());
		
		// Both calls depend on the rollBackSuccessed flags and target ids set by the rollback
		// methods above.
		dealLog(optype,moveEntrys,logs);
		
		writeBack(optype,moveEntrys,movematerialsDyns);
		
		StringBuilder errorMsg = new StringBuilder();
		
		// Failure messages are joined with no separator; an empty result means no entry was marked
		// as failed.
		for (MoveEntry moveEntry : moveEntrys) {
			if(!moveEntry.isRollBackSuccessed()) {
				errorMsg.append(moveEntry.getRollBackFailedMsg());
			}
		}
		
		
		return errorMsg.toString();
	}
	
	/**
	 * 
	 * 反写移料单分录及异常标识
	 * @param optype
	 * @param moveEntrys
	 * @param movematerialsDyns
	 */
	private static void writeBack(String optype,List<MoveEntry> moveEntrys,DynamicObject[] movematerialsDyns) {
		
		Map<String, MoveEntry> idEntryId2MoveEntry = new HashMap<>(movematerialsDyns.length);
		for (MoveEntry moveEntry : moveEntrys) {
			// Key is bill id and entry id joined by "-", e.g. bill 10 entry 20 gives "10-20";
			// dealLog builds the same key from log fields.
			String key = moveEntry.getId()+"-"+moveEntry.getEntryId();
			idEntryId2MoveEntry.put(key, moveEntry);
		}
		
		// Failed bill ids accumulate across bills, but each check below looks only at the current
		// bill's own id.
		Set<Object> rollBackFailIds = new HashSet<>();
		for (DynamicObject dynamicObject : movematerialsDyns) {
			Object id = dynamicObject.getPkValue();
			DynamicObjectCollection moveentryentities = dynamicObject.getDynamicObjectCollection("moveentryentity");
			for (DynamicObject moveentryentity : moveentryentities) {
				String key = id+"-"+moveentryentity.getPkValue();
				MoveEntry moveEntry = idEntryId2MoveEntry.get(key);
				if (moveEntry != null) {
					if(moveEntry.isRollBackSuccessed()) {
						// Links to the target orders are cleared only on the undo path, where
						// those orders were deleted; the re-submit path keeps them.
						if ("A".equalsIgnoreCase(optype)) {
							moveentryentity.set("returnorderbillno", null);
							moveentryentity.set("returnorderseq", null);
							moveentryentity.set("returnorderid", null);
							moveentryentity.set("returnorderentryid", null);
							
							moveentryentity.set("proorderbillno", null);
							moveentryentity.set("proorderseq", null);
							moveentryentity.set("proorderid", null);
							moveentryentity.set("proorderentryid", null);
						}	
					}else {
						rollBackFailIds.add(moveEntry.getId());
					}
				}
			}
			
			// The exception flag is cleared only if none of this bill's matched entries failed;
			// entries with no MoveEntry do not block it.
			if (!rollBackFailIds.contains(id)) {
				dynamicObject.set("isexception", "0");
			}
		}
		
		
		// Saves every loaded bill, including ones with no changed fields.
		SaveServiceHelper.save(movematerialsDyns);
		
	}
	
	/**
	 * 
	 * 处理日志，更新操作状态，日志状态
	 * @param optype
	 * @param moveEntrys
	 * @param logs
	 */
	private static void dealLog(String optype,List<MoveEntry> moveEntrys,DynamicObject[] logs) {
		
		Map<String, MoveEntry> idEntryId2MoveEntry = new HashMap<>(logs.length);
		for (MoveEntry moveEntry : moveEntrys) {
			String key = moveEntry.getId()+"-"+moveEntry.getEntryId();
			idEntryId2MoveEntry.put(key, moveEntry);
		}
		
		long userid = UserServiceHelper.getCurrentUserId();
		DynamicObject user = BusinessDataServiceHelper.loadSingle(Long.valueOf(userid), "bos_user", "name");
		// Stays empty when the current user record cannot be loaded.
		String userName = "";
		if (user != null) {
			userName = user.getString("name");
		}
		
		for (DynamicObject log : logs) {
			// The log's string ids must produce exactly the text of the MoveEntry key, or the log
			// is left unchanged (it is still saved).
			String key =  log.getString("movematerialsid")+"-"+log.getString("movematerialsentryid");
			MoveEntry moveEntry = idEntryId2MoveEntry.get(key);
			if (moveEntry != null) {
				
				// Success sets optype to "C" so later loads skip the log; a failure keeps the
				// optype, so the log can be selected for a retry.
				if (moveEntry.isRollBackSuccessed()) {
					log.set("optype", "C");
					log.set("opdesc", ResManager.loadKDString("回滚成功。", "MoveErrorDataRollbackUtils_0", "bd-mpdm-common", new Object[0]));
				}else {
					// 更新回滚失败信息
					log.set("opdesc", moveEntry.getRollBackFailedMsg());
				}
				
				log.set("username", userName);
				log.set("opdate", new Date());
			}
		}
		SaveServiceHelper.save(logs);
		
	}
	
	/**
	 *  回滚目标单据（提交并审核）
	 * @param stockEntryIdAndMoveEntry
	 * @param targetEntityName
	 */
	private static void rollBackTargetBillForUnmove(Map<Object,MoveEntry> stockEntryIdAndMoveEntry,String targetEntityName) {
		
		// Several entries may share one target bill; the set makes each bill go through submit and
		// audit once.
		Set<Object> needRollBackIds = new HashSet<>(stockEntryIdAndMoveEntry.size());
		
		 for (MoveEntry moveEntry : stockEntryIdAndMoveEntry.values()) {
			 needRollBackIds.add(moveEntry.getTargetbillId());
		 }
		 
		
		if (!needRollBackIds.isEmpty()) {
			
			Map<String,Set<Object>> billStatusAndBillIds = new HashMap<>();
			billStatusAndBillIds.put("A", new HashSet<>());
			billStatusAndBillIds.put("B", new HashSet<>());

			String selectProperties = "id,billstatus";
			
			try (DataSet dataSet = QueryServiceHelper.queryDataSet(
    				targetEntityName, 
    				targetEntityName, 
    				selectProperties, 
    				new QFilter("id", QCP.in, needRollBackIds).toArray(), null, -1)){
				
    			 for (Row row : dataSet) {
    				 String billstatus = row.getString("billstatus");
    				 // Only statuses "A" and "B" are handled; bills in any other status get no
    				 // operation and no error, so their entries are not marked failed.
    				 if ("A".equalsIgnoreCase(billstatus) || "B".equalsIgnoreCase(billstatus)) {
    					 billStatusAndBillIds.get(billstatus).add(row.get("id"));
					}
				 }
    		}
			
			
			// 保存单据id 与 错误信息 
			Map<Object,StringBuilder> billIdAndErrorMsg = new HashMap<>();
			
			// 暂存状态 提交
			Set<Object> needSubmitIds = billStatusAndBillIds.get("A");
			// This option does not carry the "movematerials" flag that the undo path adds.
			OperateOption option = getOperateOption();
			if (!needSubmitIds.isEmpty()) {
				OperationResult result = OperationServiceHelper.executeOperate("submit",
						targetEntityName, needSubmitIds.toArray(new Object[0]), option);
				
				// Bills that submit successfully join the audit set, e.g. "A" {1,2} where only 1
				// submits: bill 1 is then audited and bill 2 keeps its error.
				billStatusAndBillIds.get("B").addAll(result.getSuccessPkIds());
				
				if (!result.isSuccess()) {
					// OperateUtil.genErrorMsgMap receives the result and the map; below, any bill
					// id present as a key counts as failed.
					OperateUtil.genErrorMsgMap(result,billIdAndErrorMsg);
				}
				
			}
			
			Set<Object> needAuditIds = billStatusAndBillIds.get("B");
			if (!needAuditIds.isEmpty()) {
				OperationResult result = OperationServiceHelper.executeOperate("audit",
						targetEntityName, needAuditIds.toArray(new Object[0]), option);
				if (!result.isSuccess()) {
					OperateUtil.genErrorMsgMap(result,billIdAndErrorMsg);
				}
			}
			
			
			// Entries whose target bill has no error keep their current flag.
			for (MoveEntry moveEntry : stockEntryIdAndMoveEntry.values()) {
				Object targetbillId = moveEntry.getTargetbillId();
				if (billIdAndErrorMsg.containsKey(targetbillId)) {
					moveEntry.setRollBackSuccessed(false);
					String rollBackFailedMsg = billIdAndErrorMsg.get(targetbillId).toString();
					// A 2500-character message is cut to its first 1999 characters.
					if (rollBackFailedMsg.length() > 2000) {
						// 错误信息过大，截取2000内容
						rollBackFailedMsg = rollBackFailedMsg.substring(0,1999);
					}
					moveEntry.setRollBackFailedMsg(rollBackFailedMsg);
				}
			}
			
		}
		
	}
	
	/**
	 * 回滚目标单据
	 * @param stockEntryIdAndMoveEntry
	 * @param targetEntityName
	 */
	private static void rollBackTargetBill(Map<Object,MoveEntry> stockEntryIdAndMoveEntry,String targetEntityName) {
		
		// Entries with no target bill id are skipped, so they need no rollback.
		Set<Object> needRollBackIds = new HashSet<>();
		
		 for (MoveEntry moveEntry : stockEntryIdAndMoveEntry.values()) {
			 if (moveEntry.getTargetbillId() != null) {
				needRollBackIds.add(moveEntry.getTargetbillId()); 
			 }
		 }
		 
		 Map<String,Set<Object>> billStatusAndIds = new HashMap<>();
		 billStatusAndIds.put("A", new HashSet<>());
		 billStatusAndIds.put("B", new HashSet<>());
		 billStatusAndIds.put("C", new HashSet<>());
		
		 String selectProperties = "id,billstatus";
		 
		 try (DataSet dataSet = QueryServiceHelper.queryDataSet(
    				targetEntityName, 
    				targetEntityName, 
    				selectProperties, 
    				new QFilter("id", QCP.in, needRollBackIds).toArray(), null, -1)){
    			 for (Row row : dataSet) {
    				 String billStatus = row.getString("billstatus");
    				 if ("A".equalsIgnoreCase(billStatus)  
    						 || "B".equalsIgnoreCase(billStatus)
    						 || "C".equalsIgnoreCase(billStatus)) {
    					 billStatusAndIds.get(billStatus).add(row.get("id"));
					}
				 }
    		}
		 
			OperateOption option = getOperateOption();
			// Only the undo path sets this flag; rollBackTargetBillForUnmove calls
			// getOperateOption without it.
			option.setVariableValue("movematerials", "true");

			// 保存单据id 与 错误信息 
			Map<Object,StringBuilder> billIdAndErrorMsg = new HashMap<>();
			
			// 审核态 反审核
			Set<Object> needUnauditIds = billStatusAndIds.get("C");
			// Unaudit runs first, then unsubmit, then delete, so an audited bill that unaudits
			// successfully moves into the "A" set and is deleted in the same call.
			if (!needUnauditIds.isEmpty()) {
				OperationResult result = OperationServiceHelper.executeOperate("unaudit",
						targetEntityName, needUnauditIds.toArray(new Object[0]), option);
				
				// A bill whose unaudit fails is not added to "A", so it is not deleted and its
				// error stays recorded.
				billStatusAndIds.get("A").addAll(result.getSuccessPkIds());
				if (!result.isSuccess()) {
					OperateUtil.genErrorMsgMap(result,billIdAndErrorMsg);
				}
				
			}
			
			// 提交状态 反提交
			Set<Object> needUnsubmitIds = billStatusAndIds.get("B");
			if (!needUnsubmitIds.isEmpty()) {
				OperationResult result = OperationServiceHelper.executeOperate("unsubmit",
						targetEntityName, needUnsubmitIds.toArray(new Object[0]), option);
				
				billStatusAndIds.get("A").addAll(result.getSuccessPkIds());
				
				if (!result.isSuccess()) {
					OperateUtil.genErrorMsgMap(result,billIdAndErrorMsg);
				}
			}
			
			// 删除 暂存状态
			Set<Object> needDeleteIds = billStatusAndIds.get("A");
			if (!needDeleteIds.isEmpty()) {
				OperationResult result = OperationServiceHelper.executeOperate("delete",
						targetEntityName, needDeleteIds.toArray(new Object[0]), option);
				if (!result.isSuccess()) {
					OperateUtil.genErrorMsgMap(result,billIdAndErrorMsg);
				}
			}
			
			
			// Each entry of a bill with a recorded error is marked failed, whichever step the
			// error came from.
			for (MoveEntry moveEntry : stockEntryIdAndMoveEntry.values()) {
				Object targetbillId = moveEntry.getTargetbillId();
				if (billIdAndErrorMsg.containsKey(targetbillId)) {
					moveEntry.setRollBackSuccessed(false);
					String rollBackFailedMsg = billIdAndErrorMsg.get(targetbillId).toString();
					if (rollBackFailedMsg.length() > 2000) {
						// 错误信息过大，截取2000内容
						rollBackFailedMsg = rollBackFailedMsg.substring(0,1999);
					}
					moveEntry.setRollBackFailedMsg(rollBackFailedMsg);
				}else {
					// A null target id records that the target order no longer needs to be rolled
					// back.
					moveEntry.setTargetbillId(null);
				}
			}
		 
		
		
	}
	
	/**
	 * Builds a new option for every call, setting the string variables ishasright,
	 * skipCheckDataPermission, ignorewarn, ignoreValidation, WF and the others below. These are
	 * passed to every submit, audit, unaudit, unsubmit and delete run in this class.
	 */
	public static OperateOption getOperateOption() {
		// 创建操作参数
		OperateOption option = OperateOption.create();
		// 是否检查权限
		option.setVariableValue("ishasright", "true");
		option.setVariableValue("skipCheckDataPermission", "true");
		option.setVariableValue("skipCheckSpecialDataPermission", "true");
		option.setVariableValue("ignorewarn", "true");
		option.setVariableValue("ignoreValidation", "true");
		option.setVariableValue("WF", "false");
		option.setVariableValue("isIgnoreTaskValidate", "true");
		option.setVariableValue("checkSplitOrRestruct", "false");
		option.setVariableValue("queryOrderFromDataBase", "true");
		option.setVariableValue("isIgnoreVirualBillValidate", "true");
		return option;
	}
	
}
