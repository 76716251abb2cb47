/*
 * Fills a stock change entry from its source stock bill, then recomputes its quantity fields.
 * changeManuBillAfterSubmit dispatches on the entry change type. A (added line) copies bill-level
 * data and defaults orgs, warehouses and locations from the material's manufacturing info. B
 * (changed line) finds the stock entry by sequence and copies its modifiable fields and issued
 * quantities. Both paths end in autoFillStockChange, which derives standard, demand, over-issue
 * and under-issue quantities and hands the rest to MPDMMftGenStocksUtils; the entry and bill are
 * changed in place and nothing is saved.
 */
package kd.bd.mpdm.common.stockchange.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bd.mpdm.common.mftorder.utils.MPDMMftGenStocksUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class StockChangeImportUtils {

	private StockChangeImportUtils() {

	}

	/**
	 * 按分录变更类型重新组织变更分录数据
	 */
	public static void changeManuBillAfterSubmit(DynamicObject stockChangeEntry, DynamicObject stockChangeBill,
			DynamicObject stock) {
		// Change types other than A and B leave the entry and bill untouched.
		String changeType = stockChangeEntry.getString(StockChangeLogConsts.KEY_ENTRY_ENTRYCHANGETYPE);
		if (StringUtils.equals(StockChangeLogConsts.KEY_ENTRY_ENTRYCHANGETYPE_A, changeType)) {
			changeBillForNew(stockChangeEntry, stockChangeBill, stock);
		} else if (StringUtils.equals("B", changeType)) {

			changeBillForChange(stockChangeEntry, stockChangeBill, stock);

		}
	}

	/**
	 * Rebuilds a changed line from the stock entry with the same sequence number; a null stock or
	 * no matching sequence returns without changing anything.
	 */
	private static void changeBillForChange(DynamicObject stockChangeEntry, DynamicObject stockChangeBill,
			DynamicObject stock) {
		String stockSeq = stockChangeEntry.getString(StockChangeLogConsts.KEY_ENTRY_STOCKENTRYSEQ);
		DynamicObject stockDymOld = stock;
		if (stockDymOld == null) {
			return;
		}
		String stockId = stockDymOld.getPkValue().toString();
		DynamicObject stockEntry = getEntryBySeq(stockDymOld, stockSeq);
		if (stockEntry == null) {
			return;
		}
		String stockEntryid = stockEntry.getPkValue().toString();
		// Copies every field listed in ChangeConfigUtils.stockentryModifyfields, so the change
		// entry starts from the current stock values before quantities are recalculated.
		String[] updateFields = ChangeConfigUtils.stockentryModifyfields;
		for (String field : updateFields) {
			stockChangeEntry.set(field, stockEntry.get(field));
		}

		stockChangeBill.set("org", stockDymOld.get("org"));
		stockChangeBill.set("transactiontypeid", stockDymOld.get("transactiontypeid"));

		stockChangeEntry.set("productno", stockDymOld.get("productid"));
		stockChangeEntry.set("productbaseunit", stockDymOld.get("baseunitid"));
		stockChangeEntry.set("productbaseqty", stockDymOld.get("baseqty"));
		stockChangeEntry.set("entryorderno", stockDymOld.get("orderno"));
		stockChangeEntry.set("entryorderentryid", stockDymOld.get("orderentryid"));
		stockChangeEntry.set("actissueqty", stockEntry.get("actissueqty"));
		stockChangeEntry.set("rejectedqty", stockEntry.get("rejectedqty"));
		stockChangeEntry.set("feedingqty", stockEntry.get("feedingqty"));
		stockChangeEntry.set("scrapqty", stockEntry.get("scrapqty"));
		stockChangeEntry.set("pstockentryid", stockEntry.get("pstockentryid"));

		DynamicObject materialInfo = stockChangeEntry.getDynamicObject(StockChangeLogConsts.KEY_ENTRY_MATERIALID);
		// The material master's base unit goes into materialunitid before autoFillStockChange,
		// which reads that unit for precision.
		DynamicObject masterid = materialInfo.getDynamicObject("masterid");
		stockChangeEntry.set(StockChangeLogConsts.KEY_ENTRY_MATERIALUNITID, masterid.getDynamicObject("baseunit"));
		stockChangeEntry.set("materielmasterid", masterid);

		// The stock entry's own qtytype is reused, so a changed line keeps its original
		// consumption type.
		autoFillStockChange(stockChangeEntry, stockEntry.getString("qtytype"), stockDymOld);

		stockChangeEntry.set(StockChangeLogConsts.KEY_ENTRY_STOCKID, stockId);
		stockChangeEntry.set(StockChangeLogConsts.KEY_ENTRY_STOCKENTRYID, stockEntryid);

		// entryidf is the stock entry record loaded from cache under an entity name derived from
		// the stock bill type.
		stockChangeEntry.set("entryidf", BusinessDataServiceHelper.loadSingleFromCache(stockEntry.getPkValue(),
				StockChangeUtils.getEntityName(1, 5, stock.getDataEntityType().getName())));

	}

	/**
	 * Prepares an added line: bill data comes from the stock bill, and backflushtime falls back to
	 * the transaction type's value when blank.
	 */
	private static void changeBillForNew(DynamicObject stockChangeEntry, DynamicObject stockChangeBill,
			DynamicObject stock) {
		DynamicObject stockDymOld = stock;
		if (stockDymOld == null) {
			return;
		}
		String stockId = stockDymOld.getPkValue().toString();

		stockChangeBill.set("org", stockDymOld.get("org"));
		DynamicObject tran = stockDymOld.getDynamicObject("transactiontypeid");
		stockChangeBill.set("transactiontypeid", tran);
		stockChangeEntry.set("productno", stockDymOld.get("productid"));
		stockChangeEntry.set("productbaseunit", stockDymOld.get("baseunitid"));
		stockChangeEntry.set("productbaseqty", stockDymOld.get("baseqty"));

		stockChangeEntry.set("entryorderno", stockDymOld.get("orderno"));
		stockChangeEntry.set("entryorderentryid", stockDymOld.get("orderentryid"));

		DynamicObject materialInfo = stockChangeEntry.getDynamicObject(StockChangeLogConsts.KEY_ENTRY_MATERIALID);
		DynamicObject masterid = materialInfo.getDynamicObject("masterid");
		if (StringUtils.isBlank(stockChangeEntry.getString("backflushtime"))) {
			stockChangeEntry.set("backflushtime", tran.get("backflushtime"));
		}

		autoFillStockNew(stockChangeEntry);

		stockChangeEntry.set(StockChangeLogConsts.KEY_ENTRY_MATERIALUNITID, masterid.getDynamicObject("baseunit"));
		stockChangeEntry.set("materielmasterid", masterid);

		String qtyType = stockChangeEntry.getString(StockChangeLogConsts.KEY_ENTRY_QTYTYPE);
		// Any qtytype other than A, B or C, including blank, is reset to A before quantities are
		// computed.
		if (!"A".equals(qtyType) && !"B".equals(qtyType) && !"C".equals(qtyType)) {
			qtyType = "A";
		}
		autoFillStockChange(stockChangeEntry, qtyType, stockDymOld);

		// Only the stock id is set here; no stock entry id is assigned to an added line.
		stockChangeEntry.set(StockChangeLogConsts.KEY_ENTRY_STOCKID, stockId);

	}

	/**
	 * Defaults each empty target field from the material's manufacturing info, loaded from cache
	 * by the entry material's id; fields already filled keep their values. Warehouses are reloaded
	 * as full bd_warehouse records and only when the source warehouse is set, while org and
	 * location fields are copied even when the source is null.
	 */
	public static void autoFillStockNew(DynamicObject stockChangeEntry) {
		// 自动补全默认发货组织、发货仓库、发货仓位、供货组织、仓库、仓位
		DynamicObject oldMaterialInfo = stockChangeEntry
				.getDynamicObject(StockChangeLogConsts.KEY_ENTRY_MATERIALID);
		DynamicObject materialInfo = BusinessDataServiceHelper
				.loadSingleFromCache(oldMaterialInfo.getPkValue(), "bd_materialmftinfo");
		DynamicObject outstorageunit = materialInfo.getDynamicObject("outstorageunit");
		DynamicObject outwarehouse = materialInfo.getDynamicObject("outwarehouse");
		DynamicObject outwarelocation = materialInfo.getDynamicObject("outwarelocation");
		DynamicObject supplyorgunitid = materialInfo.getDynamicObject("supplyorgunitid");
		DynamicObject warehouse = materialInfo.getDynamicObject("warehouse");
		DynamicObject location = materialInfo.getDynamicObject("location");
		if (stockChangeEntry.getDynamicObject("outorgunitid") == null) {
			stockChangeEntry.set("outorgunitid", outstorageunit);
		}
		if (stockChangeEntry.getDynamicObject("outwarehouseid") == null && outwarehouse != null) {
			stockChangeEntry.set("outwarehouseid",
					BusinessDataServiceHelper.loadSingleFromCache(outwarehouse.getPkValue(), "bd_warehouse"));
		}
		if (stockChangeEntry.getDynamicObject("outlocation") == null) {
			stockChangeEntry.set("outlocation", outwarelocation);
		}
		if (stockChangeEntry.getDynamicObject("supplyorgid") == null) {
			stockChangeEntry.set("supplyorgid", supplyorgunitid);
		}
		if (stockChangeEntry.getDynamicObject("warehouseid") == null && warehouse != null) {
			stockChangeEntry.set("warehouseid",
					BusinessDataServiceHelper.loadSingleFromCache(warehouse.getPkValue(), "bd_warehouse"));
		}
		if (stockChangeEntry.getDynamicObject("location") == null) {
			stockChangeEntry.set("location", location);
		}
	}

	/**
	 * Matches entries by their seq value as a string and returns the first match; returns null
	 * when there is no stockentry collection or no entry matches.
	 */
	private static DynamicObject getEntryBySeq(DynamicObject stockDymOld, String stockSeq) {
		DynamicObjectCollection entryCol = stockDymOld.getDynamicObjectCollection("stockentry");
		if (entryCol == null) {
			return null;
		}
		for (DynamicObject stockBillEntry : entryCol) {
			if (StringUtils.equals(stockBillEntry.getString("seq"), stockSeq)) {
				return stockBillEntry;
			}
		}
		return null;
	}

	/**
	 * 关键字段计算 标准数量、需求数量、超领数量、缺领数量等
	 */
	public static void autoFillStockChange(DynamicObject stockChangeEntry, String qtyType, DynamicObject stockDymOld) {
		// 物料消耗类型
		stockChangeEntry.set("qtytype", qtyType);
		// 物料单位
		DynamicObject baseUnit = stockChangeEntry.getDynamicObject("materialunitid");
		// 数量精度
		int precision = 2;
		// Precision defaults to 2 when the unit is missing or has no precision value; it is used
		// only for the demand quantity.
		if (baseUnit != null) {
			precision = baseUnit.get("precision") == null ? 2 : baseUnit.getInt("precision");
		}

		// 用量百分比
		BigDecimal useratio = stockChangeEntry.getBigDecimal("useratio").divide(BigDecimal.valueOf(100), 4,
				RoundingMode.HALF_UP);
		// 订单产品数量
		BigDecimal orderQty = stockChangeEntry.getBigDecimal("productbaseqty");
		// 分子
		BigDecimal qtynumerator = stockChangeEntry.getBigDecimal("qtynumerator");
		// 分母
		BigDecimal qtydenominator = stockChangeEntry.getBigDecimal("qtydenominator");

		// Any wastage formula other than A or B is replaced by B and written back, so the stored
		// entry and the demand calculation agree.
		String wastagerateformula = stockChangeEntry.getString("wastagerateformula");
		if (!"A".equals(wastagerateformula) && !"B".equals(wastagerateformula)) {
			wastagerateformula = "B";
			stockChangeEntry.set("wastagerateformula", wastagerateformula);
		}
		// 领用标准数量
		stockChangeEntry.set("standqty", MPDMMftGenStocksUtils.calculateStandQty(baseUnit, qtyType, useratio, orderQty,
				qtynumerator, qtydenominator));
		// 标准数量
		BigDecimal standqty = stockChangeEntry.getBigDecimal("standqty");
		// 损耗比例
		BigDecimal scraprate = stockChangeEntry.getBigDecimal("scraprate");
		// 固定损耗
		BigDecimal fixscrap = stockChangeEntry.getBigDecimal("fixscrap");
		// 领用需求数量
		stockChangeEntry.set("demandqty",
				MPDMMftGenStocksUtils.calculateDemadQty(precision,
						stockDymOld.getBoolean("transactiontypeid.isconsiderloss"), standqty, scraprate, fixscrap,
						wastagerateformula));

		// 超领数量=领用需求数量 *（1 +超领比例上限）
		stockChangeEntry.set("extraratioqty", stockChangeEntry.getBigDecimal("demandqty").multiply(BigDecimal.ONE.add(
				stockChangeEntry.getBigDecimal("issinhighlimit").divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP))));

		// 缺领数量=（领用需求数量-固定损耗） *（1-缺领比例）+固定损耗
		BigDecimal lowlimitPercent = stockChangeEntry.getBigDecimal("issinlowlimit").divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);	
		// Under-issue quantity is (demand - fixed loss) * (1 - lower limit) + fixed loss; for
		// demand 110, fixscrap 10 and issinlowlimit 20 it is 100 * 0.8 + 10 = 90. The over-issue
		// quantity above multiplies demand by one plus the upper-limit percent, which is divided
		// by 100 and rounded half-up to 4 decimals.
		stockChangeEntry.set("lackraitioqty",
				stockChangeEntry.getBigDecimal("demandqty").subtract(fixscrap).multiply(BigDecimal.ONE.subtract(lowlimitPercent))
						.add(fixscrap));
		// 实领数量
		stockChangeEntry.set("actissueqty",
				MPDMMftGenStocksUtils.aculActissueQty(stockChangeEntry));
		// 可领数量
		stockChangeEntry.set("cansendqty",
				MPDMMftGenStocksUtils.aculCanSendQty(stockChangeEntry));
		// 未领数量
		stockChangeEntry.set("unissueqty",
				MPDMMftGenStocksUtils.aculUnSendQty(stockChangeEntry));
		// The stock bill's entity name gives, through EntityNameUtils, the entity name passed to
		// the use quantity calculation along with the order entry id and transaction type.
		String stockName = stockDymOld.getDataEntityType().getName();
			
		stockChangeEntry.set("useqty",
				MPDMMftGenStocksUtils.aculUseQty(stockChangeEntry, stockDymOld.getDynamicObject("orderentryid").getPkValue(),
						stockDymOld.getDynamicObject("transactiontypeid"), EntityNameUtils.getEntityName(1, 0, stockName)));

		// Each acul call receives the entry after the earlier results are set on it, so keep this
		// order if they read one another's fields.
		stockChangeEntry.set("wipqty",
				MPDMMftGenStocksUtils.aculWIPQty(stockChangeEntry));
	}

}
