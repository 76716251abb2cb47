/*
 * Builds component stock bills for orders of one entity. getStocks loads the orders' existing
 * stocks and sorts each order entry into keep, delete or new. It then refreshes the kept stocks
 * and expands the new ones, either from their BOM or, for inner-process transaction types, org by
 * org. Everything collects in one OrderBaseData: the stocks to save, update and delete, errors per
 * order, and lookups of orders, entries, warehouse sources and transaction types. The public
 * helpers fill single stock rows with fields from production info or the BOM entry, order entry
 * values, the work center warehouse rule, the step flag, and the main product row of inner-process
 * stocks.
 */
package kd.bd.mpdm.common.mftorder.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bd.mpdm.common.mftorderbom.utils.InnerProStocksUtils;
import kd.bd.mpdm.common.query.helper.TransactionTypeQueryHelper;
import kd.bd.mpdm.common.query.helper.WorkcenterQueryHelper;
import kd.bd.mpdm.common.query.impl.MaterialPlanQueryImpl;
import kd.bd.mpdm.common.query.mservice.helper.MsBomQueryHelper;
import kd.bd.mpdm.common.stockchange.utils.EntityNameUtils;
import kd.bd.mpdm.common.utils.MpdmDyObjUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 生成组件清单：按订单分录决定新增、更新、删除的清单，并展开新清单的分录。
 */
public class CreateStockUtils {

    private static final Log logger = LogFactory.getLog(CreateStockUtils.class);

    /**
     * Row fields filled from production info or from a BOM entry, in the order of the two source
     * lists below.
     */
    private static final String[] ROW_FIELDS = {"supplyorgid", "warehouseid", "location", "isstockallot",
        "outorgunitid", "outwarehouseid", "outlocation", "issuemode", "isbulkmaterial", "isbackflush", "iskeypart"};
    /**
     * Read at the same index as ROW_FIELDS. For example, index 4 copies outstorageunit into
     * outorgunitid, so all three arrays must keep the same length and order.
     */
    private static final String[] MFTINFO_FIELDS = {"supplyorgunitid", "warehouse", "location", "isstockallot",
        "outstorageunit", "outwarehouse", "outwarelocation", "issuemode", "isbulkmaterial", "isbackflush", "iskeypart"};
    /**
     * BOM entry counterparts at the same indexes; for example, entryissuemode at index 7 feeds
     * issuemode.
     */
    private static final String[] BOMENTRY_FIELDS = {"entrysupplyorg", "entrywarehouse", "entrylocation",
        "entryisstockalloc", "entryoutorg", "entryoutwarehouse", "entryoutlocation", "entryissuemode",
        "entryisbulkmaterial", "entryisbackflush", "entryiskey"};

    /**
     * Static helpers only; no instances.
     */
    private CreateStockUtils() {
    }

    /**
     * Decides per order entry (orders of one entity):
     * - an entry with a transaction type that has a stock already, with the same BOM, gets that
     * stock refreshed (updateStocks);
     * - an existing stock whose entry no longer qualifies, whose BOM changed or whose entry was
     * removed from the order is deleted (deleteOrderEntryIds, order entry ids);
     * - a qualifying entry without a (kept) stock gets a new stock (saveStocks). An entry qualifies
     * when the order has a transaction type and either that type is an inner-process type with
     * stock materials "B" or "C" (pom/prop stocks; expanded by InnerProStocksUtils) or the entry
     * has a BOM (expanded by CreateStockByBomUtils).
     * Errors found while expanding are kept per order pk in orderErrInfoMap.
     */
    public static OrderBaseData getStocks(List<DynamicObject> orders, String operation, String stockEntity) {
        // An empty order list gets an empty result, never null.
        OrderBaseData baseData = new OrderBaseData();
        if (orders.isEmpty()) {
            return baseData;
        }
        // The first order's entity decides the purchase order handling and the entry collection
        // for every order, so all orders passed must share that entity.
        String orderName = orders.get(0).getDataEntityType().getName();
        boolean isPurOrder = "pm_om_purorderbill".equals(orderName);
        logger.info("getStocks " + operation + ":" + orderName + "->" + stockEntity + ",orders:" + orders.size());
        // existing stocks of the orders by order entry id
        Set<String> orderIds = new HashSet<>(orders.size());
        // The ids are text because a stock's orderid stores the order pk as text, as newStock sets
        // it.
        for (DynamicObject order : orders) {
            orderIds.add(order.getPkValue().toString());
        }
        Map<Long, DynamicObject> oldStocks = new HashMap<>(16);
        // One load covers all orders. If two stocks point at the same order entry, the one put
        // last replaces the other in oldStocks.
        DynamicObject[] stocks = BusinessDataServiceHelper.load(stockEntity,
            MPDMMftGenStocksUtils.selectStockProperties(orderName), new QFilter[]{new QFilter("orderid", "in", orderIds)});
        for (DynamicObject stock : stocks) {
            oldStocks.put(stock.getLong("orderentryid"), stock);
        }
        Map<Long, DynamicObject> keepStocks = new LinkedHashMap<>(16);
        List<DynamicObject> bomStocks = new ArrayList<>(16);
        List<DynamicObject> innerStocks = new ArrayList<>(16);
        for (DynamicObject order : orders) {
            DynamicObject tran = loadTran(order.getDynamicObject("transactiontype"), baseData);
            // The inner-process path needs all three conditions: a pom or prop stock entity, an
            // inner-process type, and stock materials B or C. Any other type with a BOM takes the
            // BOM path.
            boolean toInner = tran != null && ("pom_mftstock".equals(stockEntity) || "prop_mftstock".equals(stockEntity))
                && tran.getBoolean("isinnerprocess")
                && ("B".equals(tran.getString("stockmaterials")) || "C".equals(tran.getString("stockmaterials")));
            // Purchase orders keep their rows in billentry; other orders keep them in
            // treeentryentity.
            for (DynamicObject entry : order.getDynamicObjectCollection(isPurOrder ? "billentry" : "treeentryentity")) {
                Long entryId = (Long) entry.getPkValue();
                baseData.orderMap.put(entryId, order);
                baseData.orderEntryMap.put(entryId, entry);
                // Purchase orders take the org from the entry's requesting org, other orders from
                // the header.
                DynamicObject org = isPurOrder ? entry.getDynamicObject("entryreqorg") : order.getDynamicObject("org");
                // The warehouse source is read once per org. A missing parameter is stored as
                // null, still counts under containsKey, and is not read again.
                if (org != null && !baseData.getWarehouseOrgMap().containsKey(org.getPkValue().toString())) {
                    baseData.getWarehouseOrgMap().put(org.getPkValue().toString(), MPDMMftGenStocksUtils
                        .getPmAppParameterMap((Long) org.getPkValue(), stockEntity).get("fwarehousesource"));
                }
                // For example, an entry without a BOM on a non-inner type does not qualify, so any
                // old stock of it is deleted and no new one is made.
                boolean qualifies = tran != null && (toInner || entry.get("bomid") != null);
                // remove rather than get, so whatever is left in oldStocks after the loop belongs
                // to entries no longer on the orders.
                DynamicObject oldStock = oldStocks.remove(entryId);
                // A stock is kept only if the entry still qualifies and the BOM id is unchanged; a
                // changed BOM means delete and rebuild.
                if (oldStock != null && qualifies && Objects.equals(MpdmDyObjUtils.getDyObjId(oldStock.get("bomid")),
                    MpdmDyObjUtils.getDyObjId(entry.get("bomid")))) {
                    keepStocks.put(entryId, oldStock);
                    continue;
                }
                // Reached when the old stock no longer qualifies or its BOM changed; a qualifying
                // entry still gets a new stock just below.
                if (oldStock != null) {
                    baseData.getDeleteOrderEntryIds().add(entryId);
                }
                if (qualifies) {
                    DynamicObject stock = newStock(order, entry, org, tran, stockEntity, isPurOrder);
                    (toInner ? innerStocks : bomStocks).add(stock);
                }
            }
        }
        // stocks whose entry is no longer on the order
        baseData.getDeleteOrderEntryIds().addAll(oldStocks.keySet());
        // Reads orderMap and orderEntryMap, which the loop above fills, so it must run after that
        // loop.
        updateStocks(keepStocks, baseData, orderName);
        // expandBomStocks drops the stocks that got an error from the list
        CreateStockByBomUtils.expandBomStocks(bomStocks, baseData);
        baseData.getSaveStocks().addAll(bomStocks);
        // inner-process stocks are expanded org by org (one org per call)
        Map<Long, List<DynamicObject>> innerStocksByOrg = new LinkedHashMap<>(4);
        for (DynamicObject stock : innerStocks) {
            // Stocks are grouped by their org id, and groups keep the order in which their org
            // first appears.
            innerStocksByOrg.computeIfAbsent(MpdmDyObjUtils.getDyObjId(stock.get("org")), k -> new ArrayList<>(16)).add(stock);
        }
        for (List<DynamicObject> orgStocks : innerStocksByOrg.values()) {
            InnerProStocksUtils.expandGKStocks(orgStocks, baseData, stockEntity);
        }
        baseData.getSaveStocks().addAll(innerStocks);
        return baseData;
    }

    /**
     * The full transaction type of the order (the order's own object when it cannot be loaded):
     * outsourcing types (mpdm_transactout) are also kept in baseData for getWwTranMapById.
     */
    private static DynamicObject loadTran(DynamicObject orderTran, OrderBaseData baseData) {
        // Without a type, the entry never qualifies in getStocks.
        if (orderTran == null) {
            return null;
        }
        // The type kind is told apart by the entity of the referenced object, not by any field.
        if ("mpdm_transactout".equals(orderTran.getDataEntityType().getName())) {
            DynamicObject tran = BusinessDataServiceHelper.loadSingleFromCache(orderTran.getPkValue(), "mpdm_transactout");
            baseData.wwTranMap.put((Long) orderTran.getPkValue(), tran);
            return tran;
        }
        DynamicObject tran = TransactionTypeQueryHelper.getDataCacheByID(orderTran.getPkValue());
        // When the cache returns nothing, the order's own reference object is used, so the result
        // is non-null whenever the order has a type.
        return tran == null ? orderTran : tran;
    }

    private static DynamicObject newStock(DynamicObject order, DynamicObject entry, DynamicObject org,
        DynamicObject tran, String stockEntity, boolean isPurOrder) {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject(stockEntity);
        // orderid holds the pk as text while sourcebillid keeps the raw pk; getStocks and setErr
        // read the text form.
        stock.set("orderid", order.getPkValue().toString());
        // The entry object is stored here, and getStocks later reads it back as a long id.
        stock.set("orderentryid", entry);
        stock.set("sourcebillid", order.getPkValue());
        stock.set("org", org);
        stock.set("transactiontypeid", tran);
        stock.set("billtype", MPDMMftGenStocksUtils.getDefalutBillType(stockEntity));
        // New stocks always start in status A.
        stock.set("billstatus", "A");
        stock.set("productid", entry.get("material"));
        // Purchase entries name the master field materialmasterid; other entries use
        // materielmasterid.
        stock.set("productmasterid", entry.get(isPurOrder ? "materialmasterid" : "materielmasterid"));
        stock.set("bomid", entry.get("bomid"));
        if ("prop_mftstock".equals(stockEntity)) {
            // Both fields are optional on the entry, and containsProperty avoids reading a field
            // that the entry's entity lacks.
            stock.set("programme", entry.containsProperty("programme") ? entry.get("programme") : null);
            stock.set("productline", entry.containsProperty("productline") ? entry.get("productline") : null);
        }
        // the order -> stock header mapping (replace no., aux data, dept, quantities, units, order no.)
        MPDMMftGenStocksUtils.updateStock4ManuChangeBillChange(order, entry, stock, false, false, Collections.emptyList());
        // Numbered after the header mapping; a null org passes a null org id to numbering.
        stock.set("billno", MPDMMftGenStocksUtils.getAutoNumber(stock,
            org == null ? null : org.getPkValue().toString(), stockEntity));
        return stock;
    }

    /**
     * Refreshes the kept stocks from their entries, with the work plans of the entries for
     * operation-bound rows (pom/prop orders).
     */
    private static void updateStocks(Map<Long, DynamicObject> keepStocks, OrderBaseData baseData, String orderName) {
        if (keepStocks.isEmpty()) {
            return;
        }
        List<DynamicObject> manftechInfos = new ArrayList<>(16);
        // Only pom and prop orders have process plans; other orders are refreshed with an empty
        // plan list.
        if ("pom_mftorder".equals(orderName) || "prop_mftorder".equals(orderName)) {
            // One query for all kept entries, filtering mftentryseq on the order entry ids that
            // key keepStocks.
            Collections.addAll(manftechInfos, BusinessDataServiceHelper.load(EntityNameUtils.getEntityName(0, 2, orderName),
                MPDMMftGenStocksUtils.manftechSelectProperties().toString(),
                new QFilter[]{new QFilter("mftentryseq", "in", keepStocks.keySet())}));
        }
        for (Map.Entry<Long, DynamicObject> keepStock : keepStocks.entrySet()) {
            // Each kept stock is handed the same list of plans for all kept entries.
            MPDMMftGenStocksUtils.updateStock4ManuChangeBillChange(baseData.getOrderByEntryId(keepStock.getKey()),
                baseData.getOrderEntry(keepStock.getKey()), keepStock.getValue(), false, false, manftechInfos);
            baseData.getUpdateStocks().add(keepStock.getValue());
        }
    }

    /**
     * Records an error of the order of the given ORDER ENTRY id.
     */
    public static void setErr(Long orderEntryId, OrderBaseData baseData, String err) {
        // The order is resolved through the entry maps that getStocks fills.
        addErr((Long) baseData.getOrderByEntryId(orderEntryId).getPkValue(), baseData, err);
    }

    /**
     * Records an error of the stock's order (its orderid).
     */
    public static void setErr(Long orderEntryId, OrderBaseData baseData, String err, DynamicObject stock) {
        // The order id is parsed from the stock's text orderid, so the entry need not be in
        // baseData's maps.
        addErr(Long.valueOf(stock.getString("orderid")), baseData, err);
    }

    private static void addErr(Long orderId, OrderBaseData baseData, String err) {
        // Errors accumulate per order, and the info map holds the whole list as text; two errors a
        // and b give "[a, b]".
        List<String> errs = baseData.orderErrListMap.computeIfAbsent(orderId, k -> new ArrayList<>(4));
        errs.add(err);
        baseData.getOrderErrInfoMap().put(orderId, String.valueOf(errs));
    }

    /**
     * Applies the warehouse rule to every row of every stock.
     */
    public static void setStockWareHouse(List<DynamicObject> stocks, OrderBaseData baseData) {
        for (DynamicObject stock : stocks) {
            // All rows of a stock share the stock's org and order entry.
            DynamicObject org = stock.getDynamicObject("org");
            DynamicObject orderEntry = baseData.getOrderEntry(CreateStockByBomUtils.getOrderEntryIdByStock(stock));
            for (DynamicObject row : stock.getDynamicObjectCollection("stockentry")) {
                setStockEntryWarehouse(org, row, orderEntry, baseData);
            }
        }
    }

    /**
     * Marks the rows whose BOM entry has step quantities (qtyentry rows).
     */
    public static void setIsStep(List<DynamicObject> stocks) {
        // The first pass gathers BOM entry ids so the BOM cache is read once for all stocks.
        Set<Long> bomEntryIds = new HashSet<>(16);
        for (DynamicObject stock : stocks) {
            for (DynamicObject row : stock.getDynamicObjectCollection("stockentry")) {
                // Rows with BOM entry id 0 have no BOM entry and are skipped.
                if (row.getLong("bomentryid") != 0L) {
                    bomEntryIds.add(row.getLong("bomentryid"));
                }
            }
        }
        if (bomEntryIds.isEmpty()) {
            return;
        }
        Map<Long, DynamicObject> bomEntryMap = MsBomQueryHelper.getBomEntryFromCache(bomEntryIds);
        for (DynamicObject stock : stocks) {
            for (DynamicObject row : stock.getDynamicObjectCollection("stockentry")) {
                DynamicObject bomEntry = bomEntryMap.get(row.getLong("bomentryid"));
                // containsProperty guards BOM entries loaded without qtyentry. The flag is only
                // ever set to true here and never cleared.
                if (bomEntry != null && bomEntry.containsProperty("qtyentry")
                    && !bomEntry.getDynamicObjectCollection("qtyentry").isEmpty()) {
                    row.set("isstep", Boolean.TRUE);
                }
            }
        }
    }

    /**
     * Delegates to CreateStockByBomUtils with baseData and the stock only.
     */
    public static DynamicObject getTran(DynamicObject stock, String stockEntity, OrderBaseData baseData) {
        return CreateStockByBomUtils.getTransactionType(baseData, stock);
    }

    /**
     * Fills supply org, warehouses, issue mode, backflush and key part from production info
     * (bd_materialmftinfo), then applies the warehouse rule.
     */
    public static void setStockEntryByMftInfoExPandWarehouse(DynamicObject row, DynamicObject mftInfo,
        DynamicObject orderEntry, OrderBaseData baseData, Long orgId) {
        // Both the production info path and the BOM path copy the same fields first. The warehouse
        // rule runs afterwards, so it can overwrite the copied warehouse and location.
        setRowFields(row, mftInfo, MFTINFO_FIELDS);
        setWarehouseByWorkCenter(orgId, row, orderEntry, baseData);
    }

    /**
     * The same fields from the BOM entry, then the warehouse rule.
     */
    public static void setStockEntryByBomInfoExPandWarehouse(DynamicObject row, DynamicObject bomEntry,
        DynamicObject orderEntry, OrderBaseData baseData, Long orgId) {
        setRowFields(row, bomEntry, BOMENTRY_FIELDS);
        setWarehouseByWorkCenter(orgId, row, orderEntry, baseData);
    }

    /**
     * Issue modes in 110xx codes become A/B/C (MPDMMftGenStocksUtils.getIssuemode); others are
     * kept as they are.
     */
    private static void setRowFields(DynamicObject row, DynamicObject source, String[] sourceFields) {
        // Index i pairs ROW_FIELDS with the source array; for example, index 0 copies
        // supplyorgunitid or entrysupplyorg into supplyorgid.
        for (int i = 0; i < ROW_FIELDS.length; i++) {
            Object value = source.get(sourceFields[i]);
            if ("issuemode".equals(ROW_FIELDS[i])) {
                String issuemode = MPDMMftGenStocksUtils.getIssuemode(source.getString(sourceFields[i]));
                // An empty mapping keeps the raw value, so a code that getIssuemode does not map
                // is copied unchanged.
                value = issuemode.isEmpty() ? value : issuemode;
            }
            row.set(ROW_FIELDS[i], value);
        }
    }

    /**
     * 从工单分录带出跟踪号、需求类型（分录已有需求类型时保留）。
     */
    public static void setStockEntryFieldByOrderEntry(DynamicObject row, DynamicObject orderEntry, String stockEntity) {
        // Both sides are checked with containsProperty because the order and stock entities differ
        // in which of these fields they have.
        if (row.containsProperty("entrytracknumber") && orderEntry.containsProperty("tracknumber")) {
            row.set("entrytracknumber", orderEntry.get("tracknumber"));
        }
        // The requirement type is filled only when the row's value is empty, so a value already on
        // the row wins.
        if (row.containsProperty("entryrequiretype") && orderEntry.containsProperty("requiretype")
            && MpdmDyObjUtils.isEmptyId(MpdmDyObjUtils.getDyObjId(row.get("entryrequiretype")))) {
            row.set("entryrequiretype", orderEntry.get("requiretype"));
        }
    }

    /**
     * One entry per org: org id -> the org (bos_org).
     */
    public static void getSupplyMap(Map<Long, Object> supplyMap, Set<Long> supplyOrgIds) {
        // Each org is loaded on its own; an existing map entry for the same id is replaced.
        for (Long orgId : supplyOrgIds) {
            supplyMap.put(orgId, BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org"));
        }
    }

    /**
     * For the org and its masters in orgMasterMap, adds to the maps: production info by master
     * (whatever its enable and status), wastage formula by master (from the material plan, only
     * when there is one) and material plan by master; supply orgs of the production info go to
     * supplyOrgIds.
     */
    public static void getInfoByMaster(Long orgId, Map<Long, Object> orgMasterWastMap,
        Map<Long, Object> orgMaterialMftInfoMap, Map<Long, Map<Long, DynamicObject>> orgMaterialPlanInfoMap,
        Map<Long, Set<Long>> orgMasterMap, Set<Long> supplyOrgIds, OrderBaseData baseData) {
        // Same loading as the shorter overload, except that the material plan map is filled too.
        loadInfoByMaster(orgId, orgMasterWastMap, orgMaterialMftInfoMap, orgMaterialPlanInfoMap, orgMasterMap,
            supplyOrgIds);
    }

    /**
     * The same without the material plan map.
     */
    public static void getInfoByMaster(Long orgId, Map<Long, Object> orgMasterWastMap,
        Map<Long, Object> orgMaterialMftInfoMap, Map<Long, Set<Long>> orgMasterMap, Set<Long> supplyOrgIds) {
        loadInfoByMaster(orgId, orgMasterWastMap, orgMaterialMftInfoMap, null, orgMasterMap, supplyOrgIds);
    }

    @SuppressWarnings("unchecked")
    private static void loadInfoByMaster(Long orgId, Map<Long, Object> orgMasterWastMap,
        Map<Long, Object> orgMaterialMftInfoMap, Map<Long, Map<Long, DynamicObject>> orgMaterialPlanInfoMap,
        Map<Long, Set<Long>> orgMasterMap, Set<Long> supplyOrgIds) {
        Set<Long> masterIds = orgMasterMap.get(orgId);
        // An org without masters leaves every map untouched, not even with an empty entry.
        if (masterIds == null || masterIds.isEmpty()) {
            return;
        }
        // The per-org maps are typed Object, so the casts rely on every caller storing a Map<Long,
        // DynamicObject> there, as this method creates one.
        Map<Long, DynamicObject> mftInfos =
            (Map<Long, DynamicObject>) orgMaterialMftInfoMap.computeIfAbsent(orgId, k -> new HashMap<Long, DynamicObject>(16));
        QFilter filter = new QFilter("masterid", "in", masterIds);
        // Adds the base data filter of bd_materialmftinfo for the org to the master filter.
        filter.and(BaseDataServiceHelper.getBaseDataFilter("bd_materialmftinfo", orgId));
        for (DynamicObject mftInfo : BusinessDataServiceHelper.loadFromCache("bd_materialmftinfo", new QFilter[]{filter}).values()) {
            // Keyed by master id, so if two records share a master, the last one loaded wins.
            mftInfos.put(mftInfo.getLong("masterid"), mftInfo);
            Long supplyOrgId = MpdmDyObjUtils.getDyObjId(mftInfo.get("supplyorgunitid"));
            if (MpdmDyObjUtils.isNotEmptyId(supplyOrgId)) {
                supplyOrgIds.add(supplyOrgId);
            }
        }
        // Only non-empty formulas are stored, so a missing key means no formula.
        Map<Long, String> wasts = (Map<Long, String>) orgMasterWastMap.computeIfAbsent(orgId, k -> new HashMap<Long, String>(16));
        // One material plan query covers all masters of the org.
        for (Map.Entry<Object, DynamicObject> plan : new MaterialPlanQueryImpl().getDataCacheByMaterialSet(masterIds, orgId).entrySet()) {
            Long masterId = (Long) plan.getKey();
            // Only the overload that passes the plan map fills it.
            if (orgMaterialPlanInfoMap != null) {
                orgMaterialPlanInfoMap.computeIfAbsent(orgId, k -> new HashMap<>(16)).put(masterId, plan.getValue());
            }
            String wast = plan.getValue().getString("wastagerateformula");
            if (StringUtils.isNotEmpty(wast)) {
                wasts.put(masterId, wast);
            }
        }
    }

    /**
     * Inner-process stocks of stock materials "B" (main product): one row, the product itself, for
     * the entry's base quantity, with the production info, warehouse and limits of the product
     * and a link row to the order entry.
     */
    public static void expandMainInnerStocks(List<DynamicObject> stocks, OrderBaseData baseData, String stockEntity) {
        for (DynamicObject stock : stocks) {
            Long orderEntryId = CreateStockByBomUtils.getOrderEntryIdByStock(stock);
            DynamicObject order = baseData.getOrderByEntryId(orderEntryId);
            DynamicObject orderEntry = baseData.getOrderEntry(orderEntryId);
            DynamicObject org = stock.getDynamicObject("org");
            Long orgId = (Long) org.getPkValue();
            DynamicObject tran = getTran(stock, stockEntity, baseData);
            // The entry's material field holds the production info object, and its masterid is the
            // master used below.
            DynamicObject mftInfo = orderEntry.getDynamicObject("material");
            Long masterId = mftInfo.getLong("masterid");
            Map<Long, Set<Long>> orgMasterMap = new HashMap<>(1);
            // Loads production info and the material plan for this single master into baseData
            // before the wastage formula is read.
            orgMasterMap.put(orgId, Collections.singleton(masterId));
            getInfoByMaster(orgId, baseData.getOrgMasterWastMap(), baseData.getOrgMaterialMftInfoMap(),
                baseData.getOrgMaterialPlanInfoMap(), orgMasterMap, new HashSet<>(4), baseData);
            DynamicObject unit = orderEntry.getDynamicObject("baseunit");
            DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
            // A main product stock has exactly this one row.
            row.set("seq", 1);
            row.set("materialid", mftInfo);
            row.set("materielmasterid", masterId);
            row.set("materialunitid", unit);
            row.set("childauxpropertyid", orderEntry.get("auxproperty"));
            row.set("batchno", orderEntry.get("batchno"));
            row.set("lot", orderEntry.get("lot"));
            row.set("entryconfiguredcode", orderEntry.get("configuredcode"));
            // Quantity type A with a 1/1 ratio, 1/1 numerator and denominator and 100% use, so
            // standqty is computed from the entry's base quantity.
            row.set("qtytype", "A");
            row.set("useratio", MPDMMftGenStocksUtils.ONEHUNDRED);
            row.set("pid", 0L);
            row.set("qtynumerator", BigDecimal.ONE);
            row.set("qtydenominator", BigDecimal.ONE);
            BigDecimal standqty = MPDMMftGenStocksUtils.calculateStandQty(unit, "A", BigDecimal.ONE,
                orderEntry.getBigDecimal("baseqty"), BigDecimal.ONE, BigDecimal.ONE);
            row.set("standqty", standqty);
            boolean isconsiderloss = tran.getBoolean("isconsiderloss");
            String wastagerateformula = baseData.getOrgMasterWast(orgId, masterId);
            // Without a formula from the material plan, the formula is B when the type considers
            // loss and empty otherwise.
            if (wastagerateformula == null) {
                wastagerateformula = isconsiderloss ? "B" : "";
            }
            row.set("wastagerateformula", wastagerateformula);
            BigDecimal demandqty = MPDMMftGenStocksUtils.calculateDemadQty(unit, isconsiderloss, standqty,
                BigDecimal.ZERO, BigDecimal.ZERO, wastagerateformula);
            row.set("demandqty", demandqty);
            // without quota control both limits equal the demand; no fixed scrap here
            row.set("overissuecontrl", mftInfo.getBoolean("isquotacontrol") ? "B" : "A");
            row.set("extraratioqty", demandqty);
            row.set("lackraitioqty", demandqty);
            if (mftInfo.getBoolean("isquotacontrol")) {
                row.set("issinhighlimit", mftInfo.get("issinhighlimit"));
                row.set("issinlowlimit", mftInfo.get("issinlowlimit"));
                // Example: demand 200 with high limit 5 gives 5/100 = 0.0500 and an upper quantity
                // of 200 × 1.05 = 210; low limit 5 gives 190. Each division keeps 4 decimals, and
                // rounding mode 4 is ROUND_HALF_UP.
                row.set("extraratioqty", demandqty.multiply(BigDecimal.ONE.add(
                    mftInfo.getBigDecimal("issinhighlimit").divide(MPDMMftGenStocksUtils.ONEHUNDRED, 4, 4))));
                row.set("lackraitioqty", demandqty.multiply(BigDecimal.ONE.subtract(
                    mftInfo.getBigDecimal("issinlowlimit").divide(MPDMMftGenStocksUtils.ONEHUNDRED, 4, 4))));
            }
            // Production info fields and the warehouse rule come after the quantities; the
            // backflush time below depends on the isbackflush value copied here.
            setStockEntryByMftInfoExPandWarehouse(row, mftInfo, orderEntry, baseData, orgId);
            // A backflush time is set only for rows with isbackflush B, taken from the transaction
            // type; other rows get null.
            row.set("backflushtime", "B".equals(row.get("isbackflush")) ? tran.get("backflushtime") : null);
            // The demand date is derived from the entry's planned start and end.
            row.set("demanddate", CreateStockByBomUtils.getDemandDate(org, orderEntry.getDate("planbegintime"), row,
                orderEntry.getDate("planendtime")));
            row.set("sourcetype", "B");
            // The sendable and unissued quantities are derived from the row as filled so far, so
            // they must follow the demand and limit fields.
            row.set("cansendqty", MPDMMftGenStocksUtils.aculCanSendQty(row));
            row.set("unissueqty", MPDMMftGenStocksUtils.aculUnSendQty(row));
            setStockEntryFieldByOrderEntry(row, orderEntry, stockEntity);
            String orderName = order.getDataEntityType().getName();
            // The link row points back to the order entry through the table id of the order's
            // entry table, the order pk and the entry id.
            DynamicObject linkRow = row.getDynamicObjectCollection("stockentry_lk").addNew();
            linkRow.set("stockentry_lk_stableid", EntityMetadataCache.loadTableDefine(orderName,
                orderEntry.getDataEntityType().getName()).getTableId());
            linkRow.set("stockentry_lk_sbillid", order.getPkValue());
            linkRow.set("stockentry_lk_sid", orderEntryId);
        }
    }

    /**
     * 设置领料仓库和库区（工单分录的工作中心优先，其次分录工序的工作中心）。baseData may be null.
     */
    public static void setStockEntryWarehouse(DynamicObject mftOrg, DynamicObject row, DynamicObject orderEntry,
        OrderBaseData baseData) {
        // A null org is passed on as id 0.
        setWarehouseByWorkCenter(mftOrg == null ? 0L : (Long) mftOrg.getPkValue(), row, orderEntry, baseData);
    }

    /**
     * Rows backflushed "A" are skipped. With the org's warehouse source "0" the warehouse and
     * location come from the order entry's work center, else from the row's operation work
     * center, else both are cleared. The source is read from baseData, or without it from the
     * app parameter of the row's stock entity.
     */
    private static void setWarehouseByWorkCenter(Long orgId, DynamicObject row, DynamicObject orderEntry,
        OrderBaseData baseData) {
        // Rows with isbackflush A keep whatever warehouse was copied onto them.
        if ("A".equals(row.getString("isbackflush"))) {
            return;
        }
        Object warehousesource;
        if (baseData != null) {
            // Keyed by the org id as text, matching how getStocks stores it.
            warehousesource = baseData.getWarehouseOrgMap().get(String.valueOf(orgId));
        } else {
            // Without baseData, the row's parent stock supplies the entity name used for the app
            // parameter.
            String stockName = ((DynamicObject) row.getParent()).getDataEntityType().getName();
            warehousesource = MPDMMftGenStocksUtils.getPmAppParameterMap(orgId, stockName).get("fwarehousesource");
        }
        // Any source other than "0", including none, leaves the copied warehouse and location
        // unchanged.
        if (warehousesource == null || !"0".equals(warehousesource.toString())) {
            return;
        }
        // For example, if the entry's work center has no warehouse, the row's operation work
        // center is tried; if that has none either, both fields are set to null.
        DynamicObject workCenter = getWorkCenter(orderEntry.containsProperty("workcenter") ? orderEntry.get("workcenter") : null, baseData);
        if (workCenter == null || workCenter.get("warehouse") == null) {
            workCenter = getWorkCenter(row.containsProperty("oprworkcenter") ? row.get("oprworkcenter") : null, baseData);
        }
        boolean hasWarehouse = workCenter != null && workCenter.get("warehouse") != null;
        row.set("warehouseid", hasWarehouse ? workCenter.get("warehouse") : null);
        row.set("location", hasWarehouse ? workCenter.get("location") : null);
    }

    private static DynamicObject getWorkCenter(Object workCenter, OrderBaseData baseData) {
        Long workCenterId = MpdmDyObjUtils.getDyObjId(workCenter);
        // An empty or missing id returns null without a lookup.
        if (MpdmDyObjUtils.isEmptyId(workCenterId)) {
            return null;
        }
        // With baseData, the work center comes from its map; without it, from the work center
        // cache.
        return baseData == null ? WorkcenterQueryHelper.getDataCacheByID(workCenterId) : baseData.getWcBlackWHMap(workCenterId);
    }
}
