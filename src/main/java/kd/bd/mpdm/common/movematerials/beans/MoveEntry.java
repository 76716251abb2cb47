/*
 * Holds the state of one move-material detail row: the header bill and row, the linked stock bill
 * and row, the target bill, the move and write-back data maps, and outcome flags. The success and
 * rollback flags start true and both messages start empty, so a row counts as successful until a
 * setter records a failure. It is a plain mutable holder with no checks. LogUtil reads its id,
 * bill number, entry id, sequence, line type and rollback message to build a log row.
 */
package kd.bd.mpdm.common.movematerials.beans;

import java.util.Map;

/**
 * 描述：移料单每一行明细记录参数类<br>
 * 
 */
public class MoveEntry {

	/** 抬头单据主键id */
	private Object id;
	/** 单据行id */
	private Object entryId;
	/** 单据行序 */
	private int entrySeq;
	/** 单据编号 */
	private String billNo;
	/** 行类型 */
	private String linetype;

	/** 发料物料库存编号 */
	private Object stockId;
	/** 发料物料库存行id */
	private Object stockEntryId;

	/** 错误信息 */
	private String errorInfo = "";
	/** 是否成功执行 */
	private boolean isSuccess = true;
	/** 回滚是否成功 */
	private boolean rollBackSuccessed = true;
	/** 回滚失败错误信息 */
	private String rollBackFailedMsg = "";

	/** 目标单据id */
	private Object targetbillId;
	/** 移料数据 */
	private Map<String, Object> moveInfo;
	/** 回写数据 */
	private Map<String, Object> writeBackInfo;

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public Object getEntryId() {
		return entryId;
	}

	public void setEntryId(Object entryId) {
		this.entryId = entryId;
	}

	public int getEntrySeq() {
		return entrySeq;
	}

	public void setEntrySeq(int entrySeq) {
		this.entrySeq = entrySeq;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getLinetype() {
		return linetype;
	}

	/**
	 * LogUtil treats line type A, ignoring case, as a requisition row; any other value, null
	 * included, is logged as a return row.
	 */
	public void setLinetype(String linetype) {
		this.linetype = linetype;
	}

	public Object getStockId() {
		return stockId;
	}

	public void setStockId(Object stockId) {
		this.stockId = stockId;
	}

	public Object getStockEntryId() {
		return stockEntryId;
	}

	public void setStockEntryId(Object stockEntryId) {
		this.stockEntryId = stockEntryId;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * Leaves errorInfo unchanged, so set the message separately when marking a failure.
	 */
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public boolean isRollBackSuccessed() {
		return rollBackSuccessed;
	}

	public void setRollBackSuccessed(boolean rollBackSuccessed) {
		this.rollBackSuccessed = rollBackSuccessed;
	}

	public String getRollBackFailedMsg() {
		return rollBackFailedMsg;
	}

	/**
	 * LogUtil copies this message into the log's operation description, so an empty message is
	 * logged as empty.
	 */
	public void setRollBackFailedMsg(String rollBackFailedMsg) {
		this.rollBackFailedMsg = rollBackFailedMsg;
	}

	public Object getTargetbillId() {
		return targetbillId;
	}

	public void setTargetbillId(Object targetbillId) {
		this.targetbillId = targetbillId;
	}

	public Map<String, Object> getMoveInfo() {
		return moveInfo;
	}

	/**
	 * Stores the caller's map reference as it is, so later changes to that map show here.
	 */
	public void setMoveInfo(Map<String, Object> moveInfo) {
		this.moveInfo = moveInfo;
	}

	public Map<String, Object> getWriteBackInfo() {
		return writeBackInfo;
	}

	public void setWriteBackInfo(Map<String, Object> writeBackInfo) {
		this.writeBackInfo = writeBackInfo;
	}

}
