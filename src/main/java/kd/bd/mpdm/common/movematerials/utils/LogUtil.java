/*
 * Builds one unsaved log record for a move-material row. A new entity object is filled from the
 * row's fields, with a localized operation name chosen by the optype code and a localized target
 * bill name chosen by line type. Nothing here saves the record.
 */
package kd.bd.mpdm.common.movematerials.utils;

import java.util.Date;

import kd.bd.mpdm.common.movematerials.beans.MoveEntry;
import kd.bd.mpdm.common.movematerials.consts.MoveMaterialLogConsts;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 描述：移料日志工具类<br>
 * 
 */
public class LogUtil {

	/**
	 * 构建移料单行日志
	 */
	public static DynamicObject genLogDynamicObject(MoveEntry moveEntry, String userName, String optype) {
		DynamicObject log = BusinessDataServiceHelper.newDynamicObject(MoveMaterialLogConsts.ENTITY);
		log.set(MoveMaterialLogConsts.USERNAME, userName);
		log.set(MoveMaterialLogConsts.OPNAME, getOpnameByOptype(optype));
		// The description is the rollback failure message, which MoveEntry leaves empty by
		// default.
		log.set(MoveMaterialLogConsts.OPDESC, moveEntry.getRollBackFailedMsg());
		// The timestamp is the moment the record is built.
		log.set(MoveMaterialLogConsts.OPDATE, new Date());
		log.set(MoveMaterialLogConsts.MOVEMATERIALSID, moveEntry.getId());
		log.set(MoveMaterialLogConsts.MOVEMATERIALSBILLNO, moveEntry.getBillNo());
		log.set(MoveMaterialLogConsts.MOVEMATERIALSENTRYID, moveEntry.getEntryId());
		log.set(MoveMaterialLogConsts.ENTRYSEQ, moveEntry.getEntrySeq());
		log.set(MoveMaterialLogConsts.TARGETENTITYNAME, getTargetEntityName(moveEntry.getLinetype()));
		log.set(MoveMaterialLogConsts.OPTYPE, optype);
		return log;
	}

	private static Object getTargetEntityName(String lineType) {
		// Defaults to the return-order label, so null or any code other than A maps to it.
		String entityName = ResManager.loadKDString("生产退料单", "LogUtil_0", "bd-mpdm-common");
		// 行类型A为领料行
		if ("A".equalsIgnoreCase(lineType)) {
			entityName =ResManager.loadKDString("生产领料单", "LogUtil_1", "bd-mpdm-common");
		}
		return entityName;
	}

	private static String getOpnameByOptype(String optype) {
		// Any optype other than B or C gets the move label, including A, null and unknown codes.
		// The match ignores case, so b counts as B.
		String opName =ResManager.loadKDString("挪料", "LogUtil_2", "bd-mpdm-common");
		if (MoveMaterialLogConsts.UNMOVE.equalsIgnoreCase(optype)) {
			opName =ResManager.loadKDString("取消挪料", "LogUtil_3", "bd-mpdm-common");
		} else if (MoveMaterialLogConsts.COMPLETE.equalsIgnoreCase(optype)) {
			opName =ResManager.loadKDString("回滚成功", "LogUtil_4", "bd-mpdm-common");
		}
		return opName;
	}

}
