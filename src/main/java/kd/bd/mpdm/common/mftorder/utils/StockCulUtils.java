/*
 * Computes and writes back the used quantity (useqty) and work-in-process quantity (wipqty) of
 * each material line on production or outsourcing order stock records, and offers helpers for
 * comparing and reducing substitution ratios. batchCulUseQtyByOrderEntryId loads the stock
 * records, skips order entries whose status is missing or "C", and calls culUseQty for each line.
 * culUseQty chooses a rule from the transaction type: aculUseQtyA uses stock-in totals,
 * aculUseQtyB uses report quantities, and aculUseQtyC uses per-operation report quantities. Order
 * quantities and manufacturing tech records are held in two thread-local maps that the batch
 * method clears before and after its loop, so the other calculators reuse those reads only within
 * one batch. Changed records are collected and saved in one update at the end.
 */
package kd.bd.mpdm.common.mftorder.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bd.mpdm.common.manuftech.ManTechRemainQtyHelper;
import kd.bd.mpdm.common.query.helper.TransactionTypeQueryHelper;
import kd.bd.mpdm.common.stockchange.utils.EntityNameUtils;
import kd.bd.mpdm.common.utils.UnitPrecisionUtils;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Static-only helper class; the private constructor below keeps it from being instantiated.
 */
public class StockCulUtils {

	/**
	 * Filter key on the order's tree entry id, shared by getOrderQtyMap and getOrderBizStatusMap.
	 */
	private static final String TREEENTRYENTITYID = "treeentryentity.id";

	private static Log logger = LogFactory.getLog(StockCulUtils.class);

	// 计算已发数量
	// 1、取（实已领数量+外协订单领料+倒扣数量-生产退料数量）保存为在制数量；

	// 2、根据[定额工序]以及[订单的定额扣减规则]、倒扣标识分别计算：

	// 3、取（计算出来的已发数量-上述计算出来的[在制数量]），保存为已领数量

	private static final ThreadLocal<Map<String, Map<String, Object>>> orderQtyThreadLocal = new ThreadLocal<>();
	/**
	 * Per-thread cache of the manufacturing tech record for each entry id plus order name; a null
	 * result is stored too, so an entry without tech data is not queried again.
	 */
	private static final ThreadLocal<Map<String, DynamicObject>> manuftechThreadLocal = new ThreadLocal<>();

	private StockCulUtils() {
		super();
	}

	/**
	 * 通过生产订单(已完工的不更新)的orderentryid 单据类型,批量计算并回写 在制数量和已用数量
	 *
	 * @param orderEntryIdList
	 */
	public static void batchCulUseQtyByOrderEntryId(List<Long> orderEntryIdList, String orderName) {
		// Clears both caches first, so values left on a pooled thread by an earlier call are not
		// reused.
		orderQtyThreadLocal.remove();
		manuftechThreadLocal.remove();
		QFilter qf = new QFilter("orderentryid", "in", orderEntryIdList);
		// Loads the stock records linked to the given order entries, reading only the listed
		// header and stockentry fields.
		DynamicObject[] stockDymList = BusinessDataServiceHelper.load(
				EntityNameUtils.getEntityName(0, 1, orderName),
				"transactiontypeid,orderentryid,baseqty,stockentry,stockentry.demandqty,stockentry.wipqty,"
						+ "stockentry.useqty,stockentry.iscannegative,stockentry.qtytype,stockentry.actissueqty,"
						+ "stockentry.feedingqty,stockentry.rejectedqty,stockentry.processseq,stockentry.oprno,"
						+ "stockentry.materialunitid,stockentry.issuemode",
				new QFilter[] { qf });
		// A null result means there is nothing to recalculate or save.
		if (stockDymList == null) {
			return;
		}
		// 查询订单分录的业务状态
		Map<Long, String> orderBizStatusMap = new HashMap<>(16);
		// For "pm_om_purorderbill" the status map stays empty, and the status filter below is not
		// applied.
		if (!"pm_om_purorderbill".equals(orderName)) {
			orderBizStatusMap = getOrderBizStatusMap(orderEntryIdList, orderName);
		}
		// 预先缓存工艺剩余基本数量
		Set<Long> orderEntryIdSet = new HashSet<>(orderEntryIdList);
		// Caches remaining base quantities for all entries up front; removeRemainBaseQtyCache
		// releases them after the loop.
		ManTechRemainQtyHelper manTechRemainQty = new ManTechRemainQtyHelper();
		manTechRemainQty.cacheRemainBaseQtyByOrderMap(orderEntryIdSet);
		List<DynamicObject> updateStockDymList = new ArrayList<>(orderEntryIdList.size());
		// 避免领料单明细多个领料条目重复保存
		Set<Long> updateStockIDSet = new HashSet<>(orderEntryIdList.size());
		// 减少查询交易类型耗时，缓存已查询的交易类型
		Map<Long, DynamicObject> transactionTypeMap = new HashMap<>(16);
		for (int i = 0; i < stockDymList.length; i++) {
			DynamicObject stockDy = stockDymList[i];
			// 完工的不做倒扣,已关闭的也不做倒扣
			// 当前订单明细ID
			Long orderEntryId = (Long) stockDy.getDynamicObject("orderentryid").getPkValue();
			// An entry with no status row gets null and is skipped in the same way as status "C".
			String orderBizStatus = orderBizStatusMap.get(orderEntryId);
			if (!"pm_om_purorderbill".equals(orderName)
					&& (orderBizStatus == null || "C".equals(orderBizStatus))) {
				continue;
			}
			DynamicObjectCollection stockEntryDym = stockDy.getDynamicObjectCollection("stockentry");
			if (stockEntryDym == null || stockEntryDym.isEmpty()) {
				continue;
			}
			// 计算已发数量 :取（实已领数量+外协订单领料+倒扣数量-生产退料数量）保存为在制数量；
			for (int j = 0; j < stockEntryDym.size(); j++) {
				DynamicObject stockEntry = stockEntryDym.get(j);
				BigDecimal actissueQty = stockEntry.getBigDecimal("actissueqty");
				BigDecimal feedingQty = stockEntry.getBigDecimal("feedingqty");
				BigDecimal rejectedQty = stockEntry.getBigDecimal("rejectedqty");
				BigDecimal oldwipqty = stockEntry.getBigDecimal("wipqty");
				BigDecimal olduseqty = stockEntry.getBigDecimal("useqty");
				// Issued minus returned quantity, for example 100 issued + 20 fed - 5 rejected =
				// 115; it becomes wipqty once useQty is subtracted.
				BigDecimal outsQty = actissueQty.add(feedingQty).subtract(rejectedQty);
				if (oldwipqty == null) {
					oldwipqty = BigDecimal.ZERO;
				}
				if (olduseqty == null) {
					olduseqty = BigDecimal.ZERO;
				}

				// For outsourcing orders the header's own transaction type object is passed on;
				// for other orders it is swapped for the full record from
				// TransactionTypeQueryHelper, looked up once per id for the whole batch.
				DynamicObject transactionType = stockDymList[i].getDynamicObject("transactiontypeid");
				if (!"pm_om_purorderbill".equals(orderName)) {
					Long transID = transactionType.getLong("id");
					transactionType = transactionTypeMap.get(transID);
					if (transactionType == null) {
						transactionType = TransactionTypeQueryHelper.getDataCacheByID(transID);
						transactionTypeMap.put(transID, transactionType);
					}
				}
				BigDecimal useQty = culUseQty(stockEntry,
						stockDymList[i].getDynamicObject("orderentryid").getPkValue(), transactionType, orderName);

				// containsProperty guards entities that have no issuemode field; lines with issue
				// mode "C" get wipqty zero and keep only the calculated useqty.
				boolean caculateNewWipQty = true;
				if (stockEntry.containsProperty("issuemode")
						&& StringUtils.equals("C", stockEntry.getString("issuemode"))) {
					caculateNewWipQty = false;
				}
				// Example: outsQty 115 and useQty 40 give wipqty 75.
				BigDecimal newWipQty = caculateNewWipQty ? outsQty.subtract(useQty) : BigDecimal.ZERO;
				// 如果在制数量或已用数量有变化，则赋值
				if (oldwipqty.compareTo(newWipQty) != 0 || olduseqty.compareTo(useQty) != 0) {
					stockEntry.set("wipqty", newWipQty);
					// 根据值回写数据
					stockEntry.set("useqty", useQty);

					// 按单位精度处理数量
					UnitPrecisionUtils.caleQtyPrecision(stockEntry, "materialunitid", "wipqty", "useqty");

					// One record can hold several changed lines; the id set makes sure each record
					// is added to the save list only once.
					if (!updateStockIDSet.contains(stockDy.getLong("id"))) {
						// 计算完后保存
						updateStockDymList.add(stockDy);
						updateStockIDSet.add(stockDy.getLong("id"));
					}
				}
			}
		}
		// Clears the caches again so a later call on the same thread reads fresh order and tech
		// data.
		orderQtyThreadLocal.remove();
		manuftechThreadLocal.remove();
		manTechRemainQty.removeRemainBaseQtyCache();
		// All changed records are written back in a single update call.
		if (!updateStockDymList.isEmpty()) {
			SaveServiceHelper.update(updateStockDymList.toArray(new DynamicObject[updateStockDymList.size()]));
		}
	}

	/**
	 * 计算已用数量
	 *
	 * @param orderEntryId   生产订单条目ID
	 * @param transactiontype 交易类型
	 * @return
	 */
	public static BigDecimal culUseQty(DynamicObject stockEntry, Object orderEntryId, DynamicObject transactiontype,
			String orderName) {
		// 根据定额工序以及订单的定额扣减规则、倒扣标识分别计算

		// 委外订单单独计算
		if ("pm_om_purorderbill".equals(orderName)) {
			// Outsourcing orders use their own calculation and skip the negative-allowed and
			// deduction-rule checks below.
			return MPDMMftGenStocksUtils.aculOMUseQty(stockEntry, orderEntryId, transactiontype);
		}
		// 可为负数的分录不计算已用数量
		if (stockEntry.getBoolean("iscannegative")) {
			return BigDecimal.ZERO;
		}
		// Deduction "A" uses stock-in totals, "B" uses report quantities, and any other value
		// yields zero.
		String deduction = transactiontype.getString("deduction");
		if ("A".equals(deduction)) {
			return aculUseQtyA(stockEntry, orderEntryId, orderName);
		} else if ("B".equals(deduction)) {
			return aculUseQtyB(stockEntry, orderEntryId, transactiontype, orderName);
		}
		return BigDecimal.ZERO;
	}

	/**
	 *
	 * 定额扣减规则A：按订单入库数量合计与订单基本数量（或工序剩余基本数量）计算已用数量
	 * 
	 * @param orderEntryId 生产订单明细ID
	 * @return
	 */
	public static BigDecimal aculUseQtyA(DynamicObject stockEntry, Object orderEntryId, String orderName) {
		// 减少查询
		Map<String, Object> orderMap = getOrderQtyMap(orderEntryId, orderName);
		// An empty map means no order row was found for the entry, so nothing is counted as used.
		if (orderMap.isEmpty()) {
			return BigDecimal.ZERO;
		}
		// 订单基本数量
		BigDecimal orderBaseQty = BigDecimal.ONE;
		// 入库数量合计
		BigDecimal stockqty = BigDecimal.ZERO;
		// 合格入库数量
		BigDecimal quainwaqty = (BigDecimal) orderMap.get("quainwaqty");
		// 待检入库数量
		BigDecimal unquainwaqty = (BigDecimal) orderMap.get("unquainwaqty");
		// 让步合格入库数量
		BigDecimal scrinwaqty = (BigDecimal) orderMap.get("scrinwaqty");
		// Total stocked-in quantity is qualified + pending-inspection + concession quantities.
		stockqty = (quainwaqty.add(unquainwaqty).add(scrinwaqty));
		orderBaseQty = (BigDecimal) orderMap.get("baseqty");
		// 扣减方式
		String qtytype = stockEntry.getString("qtytype");
		// 计算
		BigDecimal useQty = BigDecimal.ZERO;
		// A zero base quantity is replaced by one so it can serve as a divisor.
		if (orderBaseQty.compareTo(BigDecimal.ZERO) == 0) {
			orderBaseQty = BigDecimal.ONE;
		}
		// Proportional modes: useQty = stockqty * demandqty / remaining base quantity, rounded
		// half-up to 8 decimals; for example 30 stocked, demand 200, remaining 100 gives 60.
		if ("A".equals(qtytype) || "C".equals(qtytype)) {
			BigDecimal demandBaseQty = stockEntry.getBigDecimal("demandqty");
			BigDecimal remainBaseQty = getRemainBaseQty(stockEntry, orderEntryId, orderBaseQty);
			// (主数量/剩余需求)*定额数量
			useQty = ((stockqty.multiply(demandBaseQty)).divide(remainBaseQty, 8, 4));
		}
		// Mode "B" is all or nothing: the full demand quantity once the stocked total reaches the
		// order base quantity, otherwise zero.
		if ("B".equals(qtytype)) {
			// 入库数量合计达到订单基本数量时，使用数量=定额数量
			if (stockqty.compareTo(orderBaseQty) >= 0) {
				useQty = stockEntry.getBigDecimal("demandqty");
			} else {
				useQty = BigDecimal.ZERO;
			}
		}
		return useQty;
	}

	/**
	 * Returns the order base quantity unless the line names both a process sequence and an
	 * operation number and the helper reports a nonzero remaining base quantity under the key
	 * "entryId,processseq,oprno".
	 */
	private static BigDecimal getRemainBaseQty(DynamicObject stockEntry, Object orderEntryId, BigDecimal orderBaseQty) {
		BigDecimal remainBaseQty = orderBaseQty;
		DataEntityPropertyCollection properties = stockEntry.getDataEntityType().getProperties();
		String processseq = "";
		String oprno = "";
		// The property check avoids reading processseq or oprno on entities that lack those
		// fields; without them the order base quantity is used.
		if (properties.containsKey("processseq") && properties.containsKey("oprno")) {
			processseq = stockEntry.getString("processseq");
			oprno = stockEntry.getString("oprno");
		}
		if (StringUtils.isNotEmpty(processseq) && StringUtils.isNotEmpty(oprno)) {
			ManTechRemainQtyHelper manTechRemainQty = new ManTechRemainQtyHelper();
			Map<String, BigDecimal> manftechBaseQtyMap = manTechRemainQty
					.queryRemainBaseQtyByOrderMap(Collections.singleton((Long) orderEntryId));
			BigDecimal manftechBaseQty = manftechBaseQtyMap.get(orderEntryId + "," + processseq + "," + oprno);
			if (manftechBaseQty != null && manftechBaseQty.compareTo(BigDecimal.ZERO) != 0) {
				remainBaseQty = manftechBaseQty;
			}
		}
		return remainBaseQty;
	}

	/**
	 *
	 * 定额扣减规则B：工序倒扣按工序报工数量计算，否则按订单报工数量与订单数量计算已用数量
	 * 
	 * @return
	 */
	public static BigDecimal aculUseQtyB(DynamicObject stockEntry, Object orderEntryId, DynamicObject transactiontype,
			String orderName) {
		BigDecimal useQty = BigDecimal.ZERO;
		// Transaction types marked isprocedure deduct per operation through aculUseQtyC instead of
		// using order-level report quantities.
		if (transactiontype.getBoolean("isprocedure")) {
			// 工序倒扣
			useQty = aculUseQtyC(stockEntry, orderEntryId, orderName);
		} else {
			// 减少查询
			Map<String, Object> orderMap = getOrderQtyMap(orderEntryId, orderName);
			if (orderMap.isEmpty()) {
				return BigDecimal.ZERO;
			}
			// 订单数量
			BigDecimal orderBaseQty = BigDecimal.ONE;
			// 已报工数量
			BigDecimal reportQty = BigDecimal.ZERO;
			// This rule divides by the order quantity "qty", not "baseqty"; zero is again replaced
			// by one.
			orderBaseQty = (BigDecimal) orderMap.get("qty");
			reportQty = (BigDecimal) orderMap.get("reportqty");
			if (orderBaseQty.compareTo(BigDecimal.ZERO) == 0) {
				orderBaseQty = BigDecimal.ONE;
			}

			// 物料定额数量
			BigDecimal demandBaseQty = stockEntry.getBigDecimal("demandqty");
			// 扣减方式
			String qtytype = stockEntry.getString("qtytype");
			if ("A".equals(qtytype) || "C".equals(qtytype)) {
				// Example: reportqty 50, demandqty 200 and qty 100 give 50 * 200 / 100 = 100,
				// rounded half-up to 8 decimals.
				useQty = ((reportQty.multiply(demandBaseQty)).divide(orderBaseQty, 8, 4));
			}
			if ("B".equals(qtytype)) {
				// All-or-nothing mode: the full demand once reported quantity reaches the order
				// quantity.
				if (reportQty.compareTo(orderBaseQty) >= 0) {
					useQty = demandBaseQty;
				} else {
					useQty = BigDecimal.ZERO;
				}
			}
		}
		return useQty;
	}

	/**
	 * Derives used quantity from the total reported base quantity of the operation that matches
	 * the line's process sequence and operation number.
	 */
	public static BigDecimal aculUseQtyC(DynamicObject stockEntry, Object orderEntryId, String orderName) {
		// 工序倒扣方式：if（订单基本数量<=工序的累计报工数（基本单位数量）） 使用数量 = 定额数量 else 使用数量 = 0

		// 物料定额数量
		BigDecimal useQty = BigDecimal.ZERO;
		BigDecimal demandBaseQty = stockEntry.getBigDecimal("demandqty");
		DynamicObject manftechDym = getManufTechDy(orderEntryId, orderName);
		// Without a tech record there are no operation reports, so used quantity stays zero.
		if (manftechDym == null) {
			return useQty;
		}
		String processseq = stockEntry.getString("processseq");
		String oprno = stockEntry.getString("oprno");
		DynamicObjectCollection workPlanEntrys = manftechDym.getDynamicObjectCollection("oprentryentity");
		for (DynamicObject workPlanEntry : workPlanEntrys) {
			// Only operations whose oprparent equals the line's processseq and whose oprno matches
			// are used; if several match, the last one sets the result.
			if (!(processseq.equals(workPlanEntry.getString("oprparent")))
					|| !(oprno.equals(workPlanEntry.getString("oprno")))) {
				continue;
			}
			BigDecimal orderBaseQty = getOrderBaseQty(orderEntryId, orderName);
			BigDecimal oprtotalReportQty = workPlanEntry.getBigDecimal("oprtotalreportbaseqty");
			// 扣减方式
			String qtytype = stockEntry.getString("qtytype");
			if ("A".equals(qtytype) || "C".equals(qtytype)) {
				BigDecimal remainBaseQty = getRemainBaseQty(stockEntry, orderEntryId, orderBaseQty);
				// Example: 40 reported, demand 200, remaining base 100 gives 80.
				useQty = oprtotalReportQty.multiply(demandBaseQty).divide(remainBaseQty, 8, 4);
			}
			if ("B".equals(qtytype)) {
				// Example for mode "B": order base 100 and 100 reported gives the full demand; 99
				// reported gives zero.
				if (oprtotalReportQty.compareTo(orderBaseQty) >= 0) {
					useQty = demandBaseQty;
				} else {
					useQty = BigDecimal.ZERO;
				}
			}
		}
		return useQty;
	}

	/**
	 * Falls back to one both when no order row exists and when baseqty is zero, so callers can
	 * divide by the result.
	 */
	public static BigDecimal getOrderBaseQty(Object orderEntryId, String orderName) {
		// 订单基本数量
		Map<String, Object> orderMap = getOrderQtyMap(orderEntryId, orderName);
		if (orderMap.isEmpty()) {
			return BigDecimal.ONE;
		}
		BigDecimal orderBaseQty = BigDecimal.ONE;
		orderBaseQty = (BigDecimal) orderMap.get("baseqty");
		if (orderBaseQty.compareTo(BigDecimal.ZERO) == 0) {
			orderBaseQty = BigDecimal.ONE;
		}
		return orderBaseQty;
	}

	/**
	 * True only when the string form is made of digits alone and is not exactly "0"; a sign or
	 * decimal point gives false.
	 */
	public static boolean isInteger(Object str) {
		if (str == null || "0".equals(str.toString())) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str.toString()).matches();
	}

	private static Map<String, Object> getOrderQtyMap(Object orderEntryId, String orderName) {
		// The cache key is the entry id text followed directly by the entity name.
		String orderKeys = String.valueOf(orderEntryId) + orderName;
		// Per-thread cache keyed by entry id plus entity name. It is cleared at the start and end
		// of each batch calculation, so within one batch a thread keeps the first values it read
		// for a key.
		Map<String, Map<String, Object>> orderQtyDataMap = orderQtyThreadLocal.get();
		if (orderQtyDataMap == null) {
			orderQtyDataMap = new HashMap<>();
			orderQtyThreadLocal.set(orderQtyDataMap);
		}
		Map<String, Object> dataMap = orderQtyDataMap.get(orderKeys);
		// A cached empty map is not treated as a hit, so an entry that had no row is queried
		// again.
		if (dataMap != null && !dataMap.isEmpty()) {
			return dataMap;
		}
		QFilter qfilter;
		qfilter = new QFilter(TREEENTRYENTITYID, "=", orderEntryId);
		dataMap = new HashMap<>(16);
		try (
				DataSet ds = QueryServiceHelper.queryDataSet("mmc-StockCulUtils-getOrderQtyMap", orderName,
						"treeentryentity.baseqty baseqty ,treeentryentity.qty qty,treeentryentity.reportqty reportqty"
								+ ",treeentryentity.quainwaqty quainwaqty,treeentryentity.unquainwaqty unquainwaqty "
								+ ",treeentryentity.scrinwaqty scrinwaqty ",
						new QFilter[] { qfilter }, "")) {
			// The filter targets one entry id; if several rows came back, the last row's values
			// would remain.
			while (ds.hasNext()) {
				Row dsRow = ds.next();
				// A value whose text is "0E-10" (zero at scale 10) is stored as BigDecimal.ZERO;
				// any other value is read as returned.
				dataMap.put("baseqty",
						"0E-10".equals(dsRow.getString("baseqty")) ? BigDecimal.ZERO : dsRow.getBigDecimal("baseqty"));
				dataMap.put("quainwaqty", "0E-10".equals(dsRow.getString("quainwaqty")) ? BigDecimal.ZERO
						: dsRow.getBigDecimal("quainwaqty"));
				dataMap.put("unquainwaqty", "0E-10".equals(dsRow.getString("unquainwaqty")) ? BigDecimal.ZERO
						: dsRow.getBigDecimal("unquainwaqty"));
				dataMap.put("scrinwaqty", "0E-10".equals(dsRow.getString("scrinwaqty")) ? BigDecimal.ZERO
						: dsRow.getBigDecimal("scrinwaqty"));
				dataMap.put("qty",
						"0E-10".equals(dsRow.getString("qty")) ? BigDecimal.ZERO : dsRow.getBigDecimal("qty"));
				dataMap.put("reportqty", "0E-10".equals(dsRow.getString("reportqty")) ? BigDecimal.ZERO
						: dsRow.getBigDecimal("reportqty"));
			}
		}
		orderQtyDataMap.put(orderKeys, dataMap);
		return dataMap;
	}

	private static DynamicObject getManufTechDy(Object orderEntryId, String orderName) {
		String orderKeys = String.valueOf(orderEntryId) + orderName;

		Map<String, DynamicObject> techMap = manuftechThreadLocal.get();
		if (techMap == null) {
			techMap = new HashMap<>();
			manuftechThreadLocal.set(techMap);
		}
		DynamicObject manftechDym = techMap.get(orderKeys);
		if (manftechDym != null) {
			return manftechDym;
		}
		// 已查询过但没有工艺信息
		if (techMap.containsKey(orderKeys)) {
			return manftechDym;
		}
		// Finds the tech record whose mftentryseq equals the order entry id, loading only the base
		// quantity and the operation report fields.
		QFilter filter = new QFilter("mftentryseq", "=", orderEntryId);
		manftechDym = BusinessDataServiceHelper.loadSingle(EntityNameUtils.getEntityName(0, 2, orderName),
				"baseqty,oprentryentity.oprtotalreportqty,oprentryentity.oprtotalreportbaseqty,oprentryentity.oprparent,"
						+ "oprentryentity.oprno",
				new QFilter[] { filter });
		techMap.put(orderKeys, manftechDym);// 缓存
		return manftechDym;
	}

	/**
	 * Maps each order entry id to its business status in one query; ids without a row are left
	 * out, and the batch method skips those entries.
	 */
	private static Map<Long, String> getOrderBizStatusMap(List<Long> orderEntryIdList, String orderName) {

		QFilter qfilter;
		qfilter = new QFilter(TREEENTRYENTITYID, "in", orderEntryIdList);

		Map<Long, String> dataMap = new HashMap<>(16);
		try (
				DataSet ds = QueryServiceHelper.queryDataSet("mmc-StockCulUtils-getOrderBaseStatus", orderName,
						"treeentryentity.bizstatus bizstatus ,treeentryentity.id  id  ",
						new QFilter[] { qfilter }, "")) {
			while (ds.hasNext()) {
				Row dsRow = ds.next();
				dataMap.put(dsRow.getLong("id"), dsRow.getString("bizstatus"));
			}
		}
		return dataMap;

	}

	/**
	 * 获取公共替代配置项 配置项为启用且为最新修改的一条值
	 *
	 * @return 公共配置对象结果集
	 */
	public static Map<String, Boolean> getRepConfigSet() {
		// No enabled row leaves the map empty; the compare-string and ratio helpers unbox these
		// entries, so they need a row to have been found.
		Map<String, Boolean> retMap = new HashMap<>(16);
		QFilter filter = new QFilter("enable", "=", "1");
		String fields = "createorg,entrymaterial,entryver,auxproperties,numrate,isreduction,iscalculate";
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(StockCulUtils.class.getName(), "mpdm_bomrepconfig",
				fields, new QFilter[] { filter }, "modifytime desc")) {
			// Only the first row is read, which is the most recently modified enabled
			// configuration because of the sort order.
			if (dataSet.hasNext()) {
				Row row = dataSet.next();
				boolean isNeedOrg = row.getBoolean("createorg");
				boolean isNeedMat = row.getBoolean("entrymaterial");
				boolean isNeedVer = row.getBoolean("entryver");
				boolean isNeedAuxp = row.getBoolean("auxproperties");
				boolean isNeedNum = row.getBoolean("numrate");
				boolean isCalculate = row.getBoolean("iscalculate");
				boolean isReduction = row.getBoolean("isreduction");
				retMap.put("isNeedOrg", isNeedOrg);
				retMap.put("isNeedMat", isNeedMat);
				retMap.put("isNeedVer", isNeedVer);
				retMap.put("isNeedAuxp", isNeedAuxp);
				retMap.put("isNeedNum", isNeedNum);
				retMap.put("isCalculate", isCalculate);
				retMap.put("isReduction", isReduction);
			}
		}
		return retMap;
	}

	/**
	 * 获取替代关系中用于比较的String型对象
	 *
	 * @param dym           替代关系或替代条目单据体
	 * @param repConfigSet 公共替代参数的设置
	 * @return
	 */
	public static String getReplaceCompareString(DynamicObject dym, Map<String, Boolean> repConfigSet) {
		// repConfigSet must hold isNeedVer and isNeedAuxp, since unboxing a missing value throws
		// NullPointerException.
		boolean isNeedVer = repConfigSet.get("isNeedVer");
		boolean isNeedAuxp = repConfigSet.get("isNeedAuxp");
		StringBuilder info = new StringBuilder();
		// Substitution entries ("repmaterentry") use fields prefixed with "rep", and only they
		// append their priority to the key.
		boolean isRepEntry = "repmaterentry".equals(dym.getDataEntityType().getName());
		String rep = isRepEntry ? "rep" : "";
		DynamicObject material = dym.getDynamicObject(rep + "material");
		String materialId = material.getDynamicObject("masterid").getPkValue().toString();
		String auxPropertyId = "0";
		DynamicObject auxProperty = dym.getDynamicObject(rep + "auxpty");
		if (auxProperty != null) {
			auxPropertyId = auxProperty.getPkValue().toString();
		}
		String bomVersionId = "0";
		DynamicObject bomVersion = dym.getDynamicObject(rep + "bomversion");
		if (bomVersion != null) {
			bomVersionId = bomVersion.getPkValue().toString();
		}
		// Parts are joined without separators, for example master id 10, aux id 5 and an absent
		// version with both flags on give "1050".
		info.append(materialId);
		if (isNeedAuxp) {
			info.append(auxPropertyId);
		}
		if (isNeedVer) {
			info.append(bomVersionId);
		}
		if (isRepEntry) {
			Object reppriority = dym.get(rep + "priority");
			info.append(reppriority);
		}
		return info.toString();
	}

	/**
	 * 获取库存中用于比较的String型对象
	 *
	 * @param entry 库存
	 * @return
	 */
	public static String getStockCompareString(DynamicObject entry, Map<String, Boolean> repConfigSet) {
		// Builds the same material, aux and version key as getReplaceCompareString for a
		// non-entry, using the stock line's field names, so the two results can be compared.
		boolean isNeedVer = repConfigSet.get("isNeedVer");
		boolean isNeedAuxp = repConfigSet.get("isNeedAuxp");

		StringBuilder info = new StringBuilder();

		DynamicObject material = entry.getDynamicObject("materialid");
		String materialId = material.getDynamicObject("masterid").getPkValue().toString();
		String auxPropertyId = "0";
		// Missing aux property or BOM version contributes "0", as in getReplaceCompareString.
		DynamicObject auxProperty = entry.getDynamicObject("childauxpropertyid");
		if (auxProperty != null) {
			auxPropertyId = auxProperty.getPkValue().toString();
		}
		String bomVersionId = "0";
		DynamicObject bomVersion = entry.getDynamicObject("bomreversion");
		if (bomVersion != null) {
			bomVersionId = bomVersion.getPkValue().toString();
		}
		info.append(materialId);
		if (isNeedAuxp) {
			info.append(auxPropertyId);
		}
		if (isNeedVer) {
			info.append(bomVersionId);
		}
		return info.toString();
	}

	/***
	 * 比较在替代关系列表中的多个物料是否整除 若某个库存分子为0，则不能生成替代 若某个库存可以整除使用替代件生成替代，则可以生成替代
	 *
	 * @param infoList             替代关系中，需要比较是否可以整除的某一类对象
	 * @param infoListMap          在原物料和子分录的不同配置参数下，按条件分组后每一类分子分母的合计值
	 * @param replaceInfoListMap   在原物料和子分录的不同配置参数下，按条件分组后每一类的分子分母合计值
	 * @param repConfigSet 公共替代参数的设置
	 * @return
	 */
	public static boolean isAlike(List<String> infoList, Map<String, BigDecimal> infoListMap,
			Map<String, BigDecimal> replaceInfoListMap, Map<String, Boolean> repConfigSet) {
		// Maps hold each group's numerator under key+"0" and its denominator under key+"1".
		boolean isNeedNum = repConfigSet.get("isNeedNum");
		String infoOne = infoList.get(0);
		BigDecimal stockMole = infoListMap.get(infoOne + "0");
		// A single group, or ratio checking switched off, passes as long as the first group's
		// stock numerator is nonzero.
		if ((infoList.size() == 1 || !isNeedNum) && stockMole.compareTo(BigDecimal.ZERO) != 0) {
			return true;
		}
		BigDecimal stockDeno = infoListMap.get(infoOne + "1");
		BigDecimal repMole = replaceInfoListMap.get(infoOne + "0");
		BigDecimal repDeno = replaceInfoListMap.get(infoOne + "1");
		// Each group must have the same stock-to-substitute proportion as the first group; for
		// example stock 2/1 with substitute 1/1 and stock 4/1 with substitute 2/1 give 4*1 = 1*4,
		// so they match.
		for (String info : infoList) {
			BigDecimal stockMoleNew = infoListMap.get(info + "0");
			BigDecimal stockDenoNew = infoListMap.get(info + "1");
			BigDecimal repMoleNew = replaceInfoListMap.get(info + "0");
			BigDecimal repDenoNew = replaceInfoListMap.get(info + "1");
			BigDecimal moleMul = repMole.multiply(stockMoleNew);
			BigDecimal denoMul = repDeno.multiply(stockDenoNew);
			BigDecimal moleMulNew = stockMole.multiply(repMoleNew);
			BigDecimal denoMulNew = stockDeno.multiply(repDenoNew);
			// A zero stock numerator in any group means no substitution can be generated.
			if (stockMoleNew.compareTo(BigDecimal.ZERO) == 0) {
				return false;
			}
			if (moleMul.multiply(denoMulNew).compareTo(denoMul.multiply(moleMulNew)) != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 计算替代关系的最终结果
	 *
	 * @param dymList      替代关系
	 * @param dym          替代条目
	 * @param stockEntry   分录信息
	 * @param repConfigSet 系统配置
	 * @return 计算后的分子和分母
	 */
	public static Map<String, BigDecimal> calRepRes(DynamicObject dymList, DynamicObject dym, DynamicObject stockEntry,
			Map<String, Boolean> repConfigSet) {
		BigDecimal sn2 = dymList.getBigDecimal("repmole");
		BigDecimal sd2 = dymList.getBigDecimal("repdeno");
		Map<String, BigDecimal> res = new HashMap<>(2);
		// Without isCalculate the relation's own repmole and repdeno are returned as they are.
		if (repConfigSet.get("isCalculate")) {
			BigDecimal n2 = dym.getBigDecimal("mole");
			BigDecimal d2 = dym.getBigDecimal("deno");
			BigDecimal n1 = stockEntry.getBigDecimal("qtynumerator");
			BigDecimal d1 = stockEntry.getBigDecimal("qtydenominator");
			DynamicObject unit = dymList.getDynamicObject("repunit");
			int precision = MPDMMftGenStocksUtils.getPrecision(unit);
			int roundType = MPDMMftGenStocksUtils.getRoundType(unit);
			// Combines the relation ratio with the stock line and entry ratios; for example sn2 1,
			// n1 2, d2 1 over sd2 1, d1 1, n2 1 gives 2/1.
			BigDecimal mole = ((sn2.multiply(n1)).multiply(d2));
			BigDecimal deno = ((sd2.multiply(d1)).multiply(n2));
			// A zero denominator is replaced by one so the result can be divided later.
			if (deno.compareTo(BigDecimal.ZERO) == 0) {
				deno = BigDecimal.ONE;
			}
			// 通过最大公约数计算最终简化的分子和分母结果
			if (repConfigSet.get("isReduction")) {
				return getGCDRes(mole, deno, precision, roundType);
			}
			res.put("mole", mole);
			res.put("deno", deno);
			return res;
		}
		res.put("mole", sn2);
		res.put("deno", sd2);
		return res;
	}

	/**
	 * 获取最终结果化简后的数据
	 *
	 * @param mole      初始分子
	 * @param deno      初始分母
	 * @param precision 精度
	 * @param roundType 舍入模式
	 * @return 化简后的分子分母
	 */
	private static Map<String, BigDecimal> getGCDRes(BigDecimal mole, BigDecimal deno, int precision, int roundType) {
		Map<String, BigDecimal> res = new HashMap<>(2);
		int i = 0;
		// Scales both values by ten, at most 12 times, until both are whole, for example 1.5/0.5
		// becomes 15/5.
		while (i < 12) {
			if (compareNumber(mole) && compareNumber(deno)) {
				break;
			}
			mole = mole.multiply(BigDecimal.TEN);
			deno = deno.multiply(BigDecimal.TEN);
			i++;
		}
		// Takes the gcd of the int values, then divides both at the unit's precision and rounding,
		// so 15/5 with gcd 5 becomes 3/1.
		BigDecimal gcd = new BigDecimal(get_gcd(mole.intValue(), deno.intValue()));
		mole = mole.divide(gcd, precision, roundType);
		deno = deno.divide(gcd, precision, roundType);
		res.put("mole", mole);
		res.put("deno", deno);
		return res;
	}

	/**
	 * 判断是否为整数
	 *
	 * @param number
	 * @return
	 */
	public static boolean compareNumber(BigDecimal number) {
		// Truncates toward zero and compares; equal means there is no fractional part, so 2.00 is
		// whole and 2.5 is not.
		BigDecimal b = number.setScale(0, BigDecimal.ROUND_DOWN);
		if (number.subtract(b).compareTo(BigDecimal.ZERO) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 完全除法
	 *
	 * @param dividend 被除数
	 * @param divisor  除数
	 * @return 无限商处理为0
	 */
	public static BigDecimal completeDivide(BigDecimal dividend, BigDecimal divisor) {
		BigDecimal res = BigDecimal.ZERO;
		try {
			// divide without a scale throws ArithmeticException for a zero divisor or a
			// non-terminating quotient such as 1/3; both cases return zero.
			res = dividend.divide(divisor);
		} catch (ArithmeticException exception) {
			res = BigDecimal.ZERO;
		}
		return res;
	}

	/**
	 * 取最大公约数
	 *
	 * @param a 被除数
	 * @param b 除数
	 * @return 最大公约数
	 */
	private static int get_gcd(int a, int b) {
		// Negative inputs and the pair (0, 0) return one, so dividing by the result never divides
		// by zero.
		if (a < 0 || b < 0) {
			return 1;
		}
		if (b == 0) {
			if (a == 0) {
				return 1;
			}
			return a;
		}
		int temp;
		// Euclid's algorithm: 12 and 18 step to (18, 12), then (12, 6), and 12 % 6 == 0 returns 6.
		while (a % b != 0) {
			temp = a % b;
			a = b;
			b = temp;
		}
		return b;
	}
}
