/*
 * Expands a batch of generated component-stock objects for production order entries. Each stock is
 * first relinked to its production order, then routed by the "stockmaterials" value of its
 * transaction type. Stocks with "B" go to CreateStockUtils.expandMainInnerStocks. Stocks with "C"
 * are filled here from a BOTP push of the matching entries of the source order entry's existing
 * pom_mftstock, and those entries are then rewritten from the organization's material production
 * info. Private helpers batch-query routing operation data, load the old stocks, run and group the
 * push, pick the picking warehouse and find the internal customer set as each entry's supplier.
 * All methods are static and work on the passed objects; the logger is the only state they share.
 */
package kd.bd.mpdm.common.mftorderbom.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bd.mpdm.common.mftorder.utils.CreateStockByBomUtils;
import kd.bd.mpdm.common.mftorder.utils.CreateStockUtils;
import kd.bd.mpdm.common.mftorder.utils.MPDMMftGenStocksUtils;
import kd.bd.mpdm.common.mftorder.utils.OrderBaseData;
import kd.bd.mpdm.common.query.helper.WorkcenterQueryHelper;
import kd.bd.mpdm.common.utils.AcctOrgUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * Stateless holder of static helpers: expandGKStocks is the entry point, the private methods are
 * its steps, and getOprEntryDataMap is also public for other callers.
 */
public class InnerProStocksUtils {

    private static final Log logger = LogFactory.getLog(InnerProStocksUtils.class);

    /**
     * Changes the passed stocks in place and returns nothing. Each stock needs a transactiontypeid
     * object with stockmaterials set, and for "C" stocks baseData must hold the order entry named
     * by the stock, because its fields are read without a null check.
     */
    public static void expandGKStocks(List<DynamicObject> saveInnerProStocks, OrderBaseData baseData, String stockname){
        Set<Long> oprEntryIds = new HashSet<>(16);
        Set<Long> srcOrderEntryIds = new HashSet<>(16);
        Set<Long> billtypeIds = new HashSet<>(16);
        // Both lists are sized to the whole input so neither has to grow even if every stock goes
        // down one branch.
        List<DynamicObject> bomInnerProStocks = new ArrayList<>(saveInnerProStocks.size());
        List<DynamicObject> mainInnerProStocks = new ArrayList<>(saveInnerProStocks.size());
        //按照BOM/主产品分类调用内协清单拆分入口
        logger.info("内协工序展开---saveInnerProStocks--"+saveInnerProStocks.size());
        for (DynamicObject stock :saveInnerProStocks) {
            // billtype may already be a loaded object or still a raw id; only raw Long ids are
            // collected, so expandBOMInnerStocks can later swap them for loaded bos_billtype
            // objects in one query.
            Object billtype = stock.get("billtype");
            if (billtype instanceof Long) {
                billtypeIds.add((Long)billtype);
            }
            DynamicObjectCollection linkRows = stock.getDynamicObjectCollection("billhead_lk");
            // Clearing first makes the isEmpty check always pass, so every stock ends with exactly
            // one header link row. That row uses the pom_mftorder header table and the stock's
            // orderid as both source bill id and source entry id.
            linkRows.clear();
            if (linkRows.isEmpty()) {
                DynamicObject linkRow = linkRows.addNew();
                String orderName = "pom_mftorder";
                TableDefine srcTableDefine = EntityMetadataCache.loadTableDefine(orderName, orderName);
                //来源
                linkRow.set("billhead_lk_stableid", srcTableDefine.getTableId());
                //来源单据ID
                linkRow.set("billhead_lk_sbillid", stock.get("orderid"));
                //来源分录ID
                linkRow.set("billhead_lk_sid", stock.get("orderid"));
            }
            DynamicObject innertrans = stock.getDynamicObject("transactiontypeid");
            String stockmaterials = innertrans.getString("stockmaterials");
            logger.info("内协工序展开stockmaterials----"+stockmaterials+"---stock.id---"+stock.getPkValue());
            // Only "B" and "C" are acted on; a stock with any other value keeps the reset link row
            // but is not expanded.
            switch (stockmaterials) {
                case "B":
                    mainInnerProStocks.add(stock);
                    break;
                case "C":
                    bomInnerProStocks.add(stock);
                    // For BOM stocks the order entry's routing operation entry id and source order
                    // entry id are gathered here, so the BOM step can fetch routing data and old
                    // stocks in one batch query each instead of once per stock.
                    long orderEntryId = getOrderEntryId(stock);
                    DynamicObject orderEntry = baseData.getOrderEntry(orderEntryId);
                    long oprEntryId = orderEntry.getLong("oprentryid");
                    oprEntryIds.add(oprEntryId);
                    long srcOrderEntryId = orderEntry.getLong("srcorderentryid");
                    srcOrderEntryIds.add(srcOrderEntryId);
                    break;
            }
        }

        // The BOM branch runs before the main-product branch, and each runs only when its list is
        // non-empty.
        if (!bomInnerProStocks.isEmpty()) {
            logger.info("内协工序展开bomInnerProStocks.size()----"+bomInnerProStocks.size());
            expandBOMInnerStocks(srcOrderEntryIds, oprEntryIds, baseData, billtypeIds, bomInnerProStocks, stockname);
        }
        if (!mainInnerProStocks.isEmpty()) {
            logger.info("内协工序展开mainInnerProStocks.size()----"+mainInnerProStocks.size());
            CreateStockUtils.expandMainInnerStocks(mainInnerProStocks, baseData, stockname);
        }
    }

    /**
     * Runs in two phases. First it finds, for each stock, the entries of the old stock whose
     * operation key matches and queues them for a BOTP push. Then it routes the pushed stocks back
     * to the stocks that asked for them, rewrites each pushed entry and moves the entries into the
     * stock.
     */
    private static void expandBOMInnerStocks(Set<Long> srcOrderEntryIds, Set<Long> oprEntryIds, OrderBaseData baseData,
        Set<Long> billtypeIds, List<DynamicObject> saveInnerProStocks, String stockname) {
        // orgId keeps the single organization shared by all stocks (0 if none has one). mtfOrg
        // ends as the last non-null org and is later passed to setStockEntryWarehouse.
        Long orgId = 0L;
        DynamicObject mtfOrg = null;
        // Keyed by source order entry id, so the lookup inside the loop is a map hit rather than a
        // query.
        Map<Long, DynamicObject> srcOrderEntryId_oldStockObj = getOldStockMap(srcOrderEntryIds);
        // Routing operations are read from sfc_manftech and keyed by operation entry id, each with
        // its oprno and processseq.
        Map<Long, Map<String, String>> oprentryid_dataMap = getOprEntryDataMap(oprEntryIds, "sfc_manftech");
        QFilter[] billTypeQf = new QFilter[] {new QFilter("id", "in", billtypeIds)};
        Map<Object, DynamicObject> billtypeid_ObjMap = BusinessDataServiceHelper.loadFromCache("bos_billtype", billTypeQf);
        //用BOTP业务规则拉生产容器根据工艺路线获得工艺路线指定工序的容器清单
        List<Map<String, Object>> stockMapSet = new ArrayList<>(16);
        // Maps an old stock id to the order entry ids of the batch stocks that matched it. The
        // pushed results are grouped by the same id, so phase two can find which stocks each
        // pushed group belongs to.
        Map<Long, List<Long>> srcStockId_innerOrderEntryId = new HashMap<>(16);

        for (DynamicObject stock : saveInnerProStocks) {
            Object billtype = stock.get("billtype");
            if (billtype instanceof Long) {
                // The raw id is replaced by the cached bos_billtype object; an id absent from the
                // cache result sets the field to null.
                stock.set("billtype", billtypeid_ObjMap.get(billtype));
            }
            mtfOrg = stock.getDynamicObject("org");
            if (mtfOrg != null) {
                // Only the first org seen is remembered, and a later stock with a different org
                // key throws. Stocks without an org skip the check, so orgs 100, null, 100 pass
                // while 100 then 200 throw on the second stock.
                if (orgId != 0L && !orgId.equals((Long)mtfOrg.getPkValue()))
                    throw new KDBizException(new ErrorCode("CardAutoGenerateStock",
                        ResManager.loadKDString("不支持多个组织同时更新组件清单。", "InnerProStocksUtils_0", "bd-mpdm-common",
                            new Object[0])), new Object[0]);
                orgId=(Long)mtfOrg.getPkValue();
            }
            long orderEntryId = getOrderEntryId(stock);
            DynamicObject orderEntry = baseData.getOrderEntry(orderEntryId);
            long oprEntryId = orderEntry.getLong("oprentryid");
            Map<String, String> dataMap = oprentryid_dataMap.get(oprEntryId);
            // The key joins operation number and sequence, e.g. oprno "20" and processseq "1" give
            // "20_1". If the operation entry was not returned by the routing query, the literal
            // "_oprentryid" is compared instead.
            String oprKey = "_oprentryid";
            if (dataMap != null) {
                String oprno = dataMap.get("oprno");
                String processseq = dataMap.get("processseq");
                oprKey = oprno + "_" + processseq;
            }
            long srcOrderEntryId = orderEntry.getLong("srcorderentryid");
            // With no old stock for the source order entry, this stock queues no push rows and is
            // not filled in phase two.
            DynamicObject oldStock = srcOrderEntryId_oldStockObj.get(srcOrderEntryId);
            if (oldStock != null) {
                DynamicObjectCollection stockEntryColl = oldStock.getDynamicObjectCollection("stockentry");
                if (stockEntryColl != null) {
                    for (DynamicObject oldStockEntry : stockEntryColl) {
                        String oprno = oldStockEntry.getString("oprno");
                        String processseq = oldStockEntry.getString("processseq");
                        String keyStr = oprno + "_" + processseq;
                        // Every matching old entry queues its own push row, and the order entry id
                        // is appended once per match, so one stock can be listed more than once
                        // under the same old stock.
                        if (oprKey.equals(keyStr)) {
                            Map<String, Object> stockDataMap = new HashMap<>(2);
                            stockDataMap.put("stockid", oldStock.getPkValue());
                            stockDataMap.put("stockentryid", oldStockEntry.getPkValue());
                            stockMapSet.add(stockDataMap);
                            List<Long> orderEntryIds =
                                srcStockId_innerOrderEntryId.computeIfAbsent(oldStock.getLong("id"), e -> new ArrayList<>());
                            orderEntryIds.add(orderEntryId);
                        }
                    }
                }
            }
        }
        // When nothing matched, the method returns before the customer lookup and the push, so the
        // BOM stocks keep only their header link and their existing entries.
        if (stockMapSet.isEmpty())
            return;
        // Resolved once for the shared org and reused for every rewritten entry; it is 0 when
        // there is no org or no customer is found.
        Long customerId = getInner_Customer(orgId);
        // Pushed stocks come back grouped by their source bill id, which is the old stock id used
        // as the key of srcStockId_innerOrderEntryId.
        Map<Long, List<DynamicObject>> oldStockId_newStockObjMap = getBotpStockMap(stockMapSet, "pom_mftstock");
        for (Map.Entry<Long, List<DynamicObject>> entry : oldStockId_newStockObjMap.entrySet()) {
            Long srcStockId = entry.getKey();
            List<DynamicObject> innerStocks = entry.getValue();
            List<Long> innerOrderEntryIds = srcStockId_innerOrderEntryId.get(srcStockId);
            // For each order entry tied to this source stock, the batch is scanned for the first
            // stock with that order entry id; the break at the end of the match stops the scan, so
            // only that stock is filled.
            for (Long innerOrderEntryId : innerOrderEntryIds) {
                for (DynamicObject stock : saveInnerProStocks) {
                    long orderEntryId = getOrderEntryId(stock);
                    if (innerOrderEntryId.equals(orderEntryId)) {
                        //根据工序ID找到对应工序的组件清单
                        DynamicObject innerorderEntry = baseData.getOrderEntry(innerOrderEntryId);
                        long oprEntryId = innerorderEntry.getLong("oprentryid");
                        Map<String, String> dataMap = oprentryid_dataMap.get(oprEntryId);
                        // Recomputes the same operation key as phase one, from the order entry's
                        // routing operation.
                        String oprKey = "_oprentryid";
                        if (dataMap != null) {
                            String oprno = dataMap.get("oprno");
                            String processseq = dataMap.get("processseq");
                            oprKey = oprno + "_" + processseq;
                        }
                        DynamicObject innerStock = null;
                        // The break ends only the scan of one candidate's entries, so scanning
                        // goes on and a later candidate with a matching entry replaces an earlier
                        // one.
                        for (DynamicObject candidateStock : innerStocks) {
                            DynamicObjectCollection stockEntryColl = candidateStock.getDynamicObjectCollection("stockentry");
                            if (stockEntryColl != null) {
                                for (DynamicObject candidateEntry : stockEntryColl) {
                                    String oprno = candidateEntry.getString("oprno");
                                    String processseq = candidateEntry.getString("processseq");
                                    String keyStr = oprno + "_" + processseq;
                                    if (oprKey.equals(keyStr)) {
                                        innerStock = candidateStock;
                                        break;
                                    }
                                }
                            }
                        }
                        // When no pushed stock carries the key, the stock is skipped before its
                        // own entries are cleared, so it keeps them.
                        if (innerStock == null) {
                            continue;
                        }
                        //获取是否折损
                        DynamicObject transactproduct = stock.getDynamicObject("transactiontypeid");
                        // Loss handling is off when the stock has no transaction type.
                        boolean isconsiderloss = false;
                        if (transactproduct != null) {
                            isconsiderloss = transactproduct.getBoolean("isconsiderloss");
                        }
                        //需求日期与组织
                        DynamicObject orderEntry = baseData.getOrderEntry(orderEntryId);
                        //把BOM的组件清单附加到该内协工序
                        DynamicObjectCollection oldStockEntryColl = stock.getDynamicObjectCollection("stockentry");
                        // The stock's own entries are discarded. At the end of this block they are
                        // replaced by every entry of the chosen pushed stock, not only by the
                        // entry whose key matched.
                        oldStockEntryColl.clear();
                        DynamicObjectCollection innerStockEntryColl = innerStock.getDynamicObjectCollection("stockentry");
                        // 得到生产信息表 基础数据 key 1:组织 val 2:物料(主) val 3:物料(生产)
                        Map<Long, Object> orgMaterialMftInfoMap = new HashMap<>(16);
                        // 得到生产信息表 基础数据 key 1:组织 val 2:物料(主) val 3:废料件
                        Map<Long, Object> orgMasterWastMap = new HashMap<>(16);
                        // 得到生产信息表 基础数据 key 1:组织 val 2:物料(主)
                        Map<Long, Set<Long>> orgMasterMap = new HashMap<>(16);
                        // 物料ID集合（优化获取损耗用）
                        Set<Long> supplyOrgIdSet = new HashSet<>(16);
                        Set<Long> masterSet = new HashSet<>(16);
                        // Only the shared org is put in orgMasterMap, so getInfoByMaster fetches
                        // production info for this org alone and fills orgMasterWastMap and
                        // orgMaterialMftInfoMap.
                        orgMasterMap.put(orgId, masterSet);
                        // A first pass gathers the master ids of all pushed entries, so the
                        // production info can be fetched in one batch before the second pass
                        // rewrites each entry.
                        for (DynamicObject stockEntry : innerStockEntryColl) {
                            DynamicObject oldMaterial = stockEntry.getDynamicObject("materialid");
                            Object masterid = oldMaterial.getDynamicObject("masterid").getPkValue();
                            masterSet.add((Long) masterid);
                        }

                        // 获取物料生产信息相关的数据
                        CreateStockUtils.getInfoByMaster(orgId, orgMasterWastMap, orgMaterialMftInfoMap, orgMasterMap,
                            supplyOrgIdSet);

                        for (DynamicObject stockEntry : innerStockEntryColl) {
                            DynamicObject oldMaterial = stockEntry.getDynamicObject("materialid");
                            Object masterid = oldMaterial.getDynamicObject("masterid").getPkValue();
                            // The lookup goes by org, then by master id. A missing org map throws
                            // the "no info for this org" error, and a missing master entry throws
                            // the error carrying the material number.
                            Object orgMftInfos = orgMaterialMftInfoMap.get(orgId);
                            // 获取物料生产信息表中的数据
                            if (orgMftInfos instanceof Map) {
                                Map<Long, Object> mftInfoByMaster = (Map<Long, Object>) orgMftInfos;
                                Object newMftMaterialInfoObj = mftInfoByMaster.get(masterid);
                                if (newMftMaterialInfoObj instanceof DynamicObject) {
                                    DynamicObject newMftMaterialInfo = (DynamicObject) newMftMaterialInfoObj;
                                    // 将基础物料切换为生产物料
                                    stockEntry.set("materialid", newMftMaterialInfo);
                                    DynamicObject supply = newMftMaterialInfo.getDynamicObject("supplyorgunitid");
                                    stockEntry.set("supplyorgid", supply);
                                    // 领料仓库 库区
                                    stockEntry.set("warehouseid", newMftMaterialInfo.get("warehouse"));
                                    stockEntry.set("location", newMftMaterialInfo.get("location"));
                                    // Called after the warehouse and location from production info
                                    // are set, so a work-center warehouse can override them. It
                                    // reads isbackflush before that field is copied from
                                    // production info below, so it sees the value carried by the
                                    // pushed entry.
                                    setStockEntryWarehouse(mtfOrg, stockEntry, orderEntry, baseData);
                                    // 拨入组织 拨入仓库 拨入库区
                                    stockEntry.set("isstockallot", newMftMaterialInfo.get("isstockallot"));
                                    stockEntry.set("outorgunitid", newMftMaterialInfo.get("outstorageunit"));
                                    stockEntry.set("outwarehouseid", newMftMaterialInfo.get("outwarehouse"));
                                    stockEntry.set("outlocation", newMftMaterialInfo.get("outwarelocation"));
                                    // 发料模式
                                    String issuemode = newMftMaterialInfo.getString("issuemode");
                                    // Production-info codes 11010, 11050 and 11040 become "A", "B"
                                    // and "C"; any other code leaves the pushed entry's issuemode
                                    // unchanged.
                                    switch (issuemode) {
                                        case "11010":
                                            stockEntry.set("issuemode", "A");
                                            break;
                                        case "11050":
                                            stockEntry.set("issuemode", "B");
                                            break;
                                        case "11040":
                                            stockEntry.set("issuemode", "C");
                                            break;
                                        default:
                                            break;
                                    }
                                    // 散装标识
                                    stockEntry.set("isbulkmaterial", newMftMaterialInfo.get("isbulkmaterial"));
                                    // 是否倒冲
                                    String isbackflush = newMftMaterialInfo.getString("isbackflush");
                                    stockEntry.set("isbackflush", isbackflush);
                                    // 倒冲时机
                                    stockEntry.set("backflushtime", null);
                                    if ("B".equals(isbackflush)) {
                                        stockEntry.set("backflushtime", transactproduct.get("backflushtime"));
                                    }
                                    // 重要物料
                                    stockEntry.set("iskeypart", newMftMaterialInfo.get("iskeypart"));
                                    // 修正需求日期
                                    Date planbegintime = orderEntry.getDate("planbegintime");
                                    Date planendtime = orderEntry.getDate("planendtime");
                                    // Recomputed from this order entry's planned start and end,
                                    // with null passed as the first argument.
                                    stockEntry.set("demanddate", CreateStockByBomUtils.getDemandDate(null, planbegintime, stockEntry, planendtime));

                                    // 将非工序转为工序的处理
                                    boolean isprocedure = transactproduct.getBoolean("isprocedure");
                                    // The overwrite of oprno and processseq comes after
                                    // operation-key matching, so it cannot change which pushed
                                    // stock was chosen.
                                    if (!isprocedure) {
                                        stockEntry.set("processseq", "1");
                                        stockEntry.set("oprno", "10");
                                        stockEntry.set("machiningtype", null);
                                        stockEntry.set("workprocedureid", null);
                                        stockEntry.set("operationdesc", null);
                                        stockEntry.set("oprworkcenter", null);
                                        stockEntry.set("outsupplier", null);
                                        stockEntry.set("workstation", null);
                                    }

                                    // 需求数量
                                    // 标准用量
                                    DynamicObject unit = stockEntry.getDynamicObject("materialunitid");
                                    String qtyType = stockEntry.getString("qtytype");
                                    // The ratio is divided by MPDMMftGenStocksUtils.ONEHUNDRED to
                                    // 4 decimals with rounding mode 4, which is
                                    // BigDecimal.ROUND_HALF_UP.
                                    BigDecimal useratio = stockEntry.getBigDecimal("useratio").divide(MPDMMftGenStocksUtils.ONEHUNDRED, 4, 4);
                                    BigDecimal orderQty = orderEntry.getBigDecimal("baseqty");
                                    BigDecimal qtynumerator = stockEntry.getBigDecimal("qtynumerator");
                                    BigDecimal qtydenominator = stockEntry.getBigDecimal("qtydenominator");
                                    // The standard quantity is built from unit, quantity type,
                                    // ratio, the order's base quantity and the numerator and
                                    // denominator, then read back below as the basis for the
                                    // demand quantity.
                                    stockEntry.set("standqty", MPDMMftGenStocksUtils.calculateStandQty(unit, qtyType, useratio, orderQty,
                                        qtynumerator, qtydenominator));
                                    // 精度
                                    int precision = unit.get("precision") == null? 2 : unit.getInt("precision");
                                    // 标准用量
                                    BigDecimal standqty = stockEntry.getBigDecimal("standqty");
                                    // 损耗率
                                    BigDecimal scraprate = stockEntry.getBigDecimal("scraprate");
                                    // 定额损耗
                                    BigDecimal fixscrap = stockEntry.getBigDecimal("fixscrap");
                                    // 默认损耗端计算不考虑固定损耗
                                    String wastagerateformula = "B";
                                    DynamicObject material = stockEntry.getDynamicObject("materialid");
                                    // 损耗率取值
                                    Object w = orgMasterWastMap.get(orgId);
                                    // The waste formula is looked up by org, then by material
                                    // master id; a non-map value for the org yields null.
                                    String orgMasterWast = w instanceof Map
                                            ? (String) ((Map<?, ?>) w).get(material.getDynamicObject("masterid").getLong("id")) : null;
                                    // The production-info formula wins when present. Otherwise the
                                    // default "B" is kept only when the transaction type considers
                                    // loss, and an empty formula is passed when it does not.
                                    if (orgMasterWast != null) {
                                        // 按生产信息取
                                        wastagerateformula = orgMasterWast;
                                    } else if(!isconsiderloss) {
                                        // 非工序考虑损耗取默认值
                                        wastagerateformula = "";
                                    }
                                    stockEntry.set("demandqty", MPDMMftGenStocksUtils.calculateDemadQty(precision, isconsiderloss,
                                        standqty, scraprate,fixscrap, wastagerateformula));
                                    // 需求量来源
                                    stockEntry.set("sourcetype", "B");
                                    // 是否配额控制
                                    Boolean isquotacontrol = newMftMaterialInfo.getBoolean("isquotacontrol");
                                    // 若考虑配额控制
                                    if (isquotacontrol) {
                                        // 发料量是否超过领用数量
                                        stockEntry.set("overissuecontrl", "B");
                                        // 超上限百分比
                                        stockEntry.set("issinhighlimit", newMftMaterialInfo.get("issinhighlimit"));
                                        // 可超发的数量
                                        stockEntry.set("extraratioqty", stockEntry.getBigDecimal("demandqty").multiply(BigDecimal.ONE.add(
                                            newMftMaterialInfo.getBigDecimal("issinhighlimit").divide(MPDMMftGenStocksUtils.ONEHUNDRED, 4, 4))));
                                        // 超下限百分比
                                        stockEntry.set("issinlowlimit", newMftMaterialInfo.get("issinlowlimit"));
                                        BigDecimal lowlimitPercent =
                                            newMftMaterialInfo.getBigDecimal("issinlowlimit").divide(MPDMMftGenStocksUtils.ONEHUNDRED, 4, 4);
                                        // 不可超收的数量
                                        stockEntry.set("lackraitioqty",
                                            stockEntry.getBigDecimal("demandqty").subtract(fixscrap).multiply(BigDecimal.ONE.subtract(lowlimitPercent))
                                                .add(fixscrap));
                                    } else {
                                        // 发料量是否超过领用数量
                                        stockEntry.set("overissuecontrl", "A");
                                        // Without quota control both bounds equal the demand
                                        // quantity.
                                        stockEntry.set("extraratioqty", stockEntry.get("demandqty"));
                                        stockEntry.set("lackraitioqty", stockEntry.get("demandqty"));
                                    }
                                    // 可领数量
                                    stockEntry.set("cansendqty", MPDMMftGenStocksUtils.aculCanSendQty(stockEntry));
                                    // 未领数量
                                    stockEntry.set("unissueqty", MPDMMftGenStocksUtils.aculUnSendQty(stockEntry));
                                    CreateStockUtils.setStockEntryFieldByOrderEntry(stockEntry, orderEntry, stockname);
                                    //写入源单据生产订单与组件清单关联关系
                                    DynamicObjectCollection linkRows = stockEntry.getDynamicObjectCollection("stockentry_lk");
                                    // Entry links are rebuilt from scratch as one row pointing at
                                    // the production order's entry table, with the order entry id
                                    // as the source entry.
                                    linkRows.clear();
                                    if (linkRows.isEmpty()) {
                                        // Unlike the header link, the row is built on its own from
                                        // the collection's type and added only once its fields are
                                        // filled.
                                        DynamicObject linkRow = new DynamicObject(linkRows.getDynamicObjectType());
                                        String orderName = "pom_mftorder";
                                        TableDefine srcTableDefine = EntityMetadataCache.loadTableDefine(orderName, "treeentryentity");
                                        //来源
                                        linkRow.set("stockentry_lk_stableid", srcTableDefine.getTableId());
                                        //来源单据ID
                                        linkRow.set("stockentry_lk_sbillid", stock.get("orderid"));
                                        //来源分录ID
                                        linkRow.set("stockentry_lk_sid", orderEntryId);
                                        linkRows.add(linkRow);
                                    }

                                    // 设置主体类型和主体
                                    setOwnerTypeAndOwner(stockEntry, customerId);
                                } else {
                                    // The number stays empty when the material has no master, and
                                    // the error is raised either way.
                                    String number = "";
                                    if (oldMaterial.getDynamicObject("masterid") != null) {
                                        number = oldMaterial.getDynamicObject("masterid").getString("number");
                                    }
                                    ErrorCode errorCode = new ErrorCode("nullMftMaterialInfo",
                                        String.format(
                                            ResManager.loadKDString("物料（编码：%s）在该受托组织下无可用的物料生产信息。", "InnerProStocksUtils_1",
                                                "bd-mpdm-common", new Object[0]),
                                            number));
                                    throw new KDBizException(errorCode, new Object[0]);
                                }
                            } else {
                                ErrorCode errorCode = new ErrorCode("nullMftMaterialInfo",
                                    ResManager.loadKDString("该受托组织下无可用物料生产信息。", "InnerProStocksUtils_2",
                                        "bd-mpdm-common", new Object[0]));
                                throw new KDBizException(errorCode, new Object[0]);
                            }
                        }
                        // The rewritten pushed entries are attached to the stock, and the break
                        // stops the batch scan for this order entry id.
                        oldStockEntryColl.addAll(innerStockEntryColl);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 取得订单分录id
     * */
    private static long getOrderEntryId(DynamicObject stock) {
        // The field can hold a loaded object, a raw Long or a numeric string, e.g. "123" gives
        // 123. Any other type or null gives 0.
        Object orderentryidObj = stock.get("orderentryid");
        long orderEntryId = 0L;
        if (orderentryidObj instanceof DynamicObject) {
            orderEntryId = ((DynamicObject) orderentryidObj).getLong("id");
        }else if (orderentryidObj instanceof Long) {
            orderEntryId = stock.getLong("orderentryid");
        }else if(orderentryidObj instanceof String) {
            orderEntryId =Long.parseLong(orderentryidObj.toString());
        }
        return orderEntryId;
    }

    /**
     * 查询工艺路线工序分录信息
     * @param oprEntryIds 工序分录id
     * */
    public static Map<Long, Map<String, String>> getOprEntryDataMap(Set<Long> oprEntryIds, String entity) {
        // A null set throws here; an empty set still runs the query.
        Objects.requireNonNull(oprEntryIds);
        Map<Long, Map<String, String>> oprentryid_dataMap = new HashMap<>(16);
        QFilter[] qf = new QFilter[] {new QFilter("oprentryentity.id", "in", oprEntryIds)};
        // oprparent is aliased so it can be stored as processseq, making the key match stock
        // entries built as oprno_processseq.
        String selects  = "oprentryentity.id,oprentryentity.oprno oprno,oprentryentity.oprparent oprparent";
        String algoKey = "InnerProStocksUtils.getOprEntryDataMap";
        try(DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, entity, selects, qf, null)){
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                Map<String, String> dataMap = new HashMap<>(2);
                dataMap.put("oprno", next.getString("oprno"));
                dataMap.put("processseq", next.getString("oprparent"));
                // If several rows share an operation entry id, the last one read replaces the
                // earlier ones.
                oprentryid_dataMap.put(next.getLong("oprentryentity.id"), dataMap);
            }
        }
        return oprentryid_dataMap;
    }

    /**
     * 根据订单分录id，查询组件清单对象map
     * key:订单分录ID；value:组件清单对象
     * */
    private static Map<Long, DynamicObject> getOldStockMap(Set<Long> srcOrderEntryIds) {
        // Stock ids are found with a light query first, then full objects are loaded with the
        // entity type, so the stockentry collections used by the caller are available.
        Objects.requireNonNull(srcOrderEntryIds);
        QFilter[] qf = new QFilter[] {new QFilter("orderentryid.id", "in", srcOrderEntryIds)};
        String algoKey = "InnerProStocksUtils.getOldStockMap";
        String selects = "id,orderentryid.id";
        Set<Long> stockIds = new HashSet<>(16);
        try(DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, "pom_mftstock", selects, qf, null)) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                stockIds.add(next.getLong("id"));
            }
        }
        Map<Long, DynamicObject> srcOrderEntryId_oldStockObj = new HashMap<>(16);
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("pom_mftstock");
        DynamicObject[] stocks = BusinessDataServiceHelper.load(stockIds.toArray(), type);
        for (DynamicObject stock : stocks) {
            long orderEntryId = stock.getLong("orderentryid.id");
            // If several stocks share an order entry, the last one loaded replaces the earlier
            // ones in the map.
            srcOrderEntryId_oldStockObj.put(orderEntryId, stock);
        }
        return srcOrderEntryId_oldStockObj;
    }

    /**
     * 根据botp规则查询生成的单据
     * @param stockMapSet 源组件清单及分录id
     * @param stockName 单据名称
     */
    private static Map<Long, List<DynamicObject>> getBotpStockMap(List<Map<String, Object>> stockMapSet,
        String stockName) {
        Map<Long, List<DynamicObject>> botpStockMap = new HashMap<>(16);
        //只用主数据结构构造PushArgs对象
        PushArgs pushArgs = new PushArgs();
        pushArgs.setTargetEntityNumber(stockName);
        pushArgs.setHasRight(true);
        pushArgs.setRuleId("1485510711827303424");
        pushArgs.setBuildConvReport(true);
        pushArgs.setSourceEntityNumber(stockName);
        List<ListSelectedRow> needPushRows = new ArrayList<>(16);
        // Null maps are skipped; each remaining map becomes one selected row naming the old stock
        // and one of its stockentry rows.
        for (Map<String, Object> stockMap : stockMapSet) {
            if (stockMap != null) {
                ListSelectedRow srcBill = new ListSelectedRow();
                srcBill.setPrimaryKeyValue(stockMap.get("stockid"));
                srcBill.setEntryPrimaryKeyValue(stockMap.get("stockentryid"));
                srcBill.setEntryEntityKey("stockentry");
                needPushRows.add(srcBill);
            }
        }
        pushArgs.setSelectedRows(needPushRows);
        ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);
        MainEntityType targetMainType = EntityMetadataCache.getDataEntityType(stockName);
        // A failed push throws with the message built from the conversion result, so no partial
        // result reaches the caller.
        if (!pushResult.isSuccess()) {
            throw new KDBizException(new ErrorCode("StockAutoGenerateStock", MPDMMftGenStocksUtils.getErrByRes(pushResult)), new Object[0]);
        }
        // Targets are loaded with referenced data and grouped by their sourcebillid, so several
        // pushed stocks from one old stock share a list.
        List<DynamicObject> targetBillObjs = pushResult.loadTargetDataObjects(BusinessDataReader::loadRefence, targetMainType);
        for (DynamicObject targetBillObj : targetBillObjs) {
            List<DynamicObject> targetBillObjList = botpStockMap.computeIfAbsent(targetBillObj.getLong("sourcebillid"), e->new ArrayList<>());
            targetBillObjList.add(targetBillObj);
        }
        return botpStockMap;
    }

    /**
     * 设置领料仓库和库区
     *
     * @param mtfOrg          生产组织
     * @param stockEntry      组件分录
     * @param orderEntry      订单分录
     * @param baseData        订单基础数据
     */
    private static void setStockEntryWarehouse(DynamicObject mtfOrg, DynamicObject stockEntry,
        DynamicObject orderEntry, OrderBaseData baseData) {
        // Used only for the parameter lookup when no baseData is given.
        String stockName = "pom_mftstock";

        // Entries with isbackflush "A" keep the warehouse already set on them.
        if ("A".equals(stockEntry.getString("isbackflush"))) {
            return;
        }
        Long pk = 0L;
        if(mtfOrg != null) {
            pk = (Long)mtfOrg.getPkValue();
        }
        Map<String,Object> cacheMap = new HashMap<>(16);
        Object warehousesource;
        // The warehouse source comes from baseData's map keyed by the org key as a string, or from
        // the fwarehousesource app parameter when baseData is null; without an org the key is 0.
        if(baseData != null){
            Map<String, Object> warehouseOrgMap = baseData.getWarehouseOrgMap();
            warehousesource = warehouseOrgMap.get(pk.toString());
        }else{
            Map<String, Object> pmAppParameterMap = MPDMMftGenStocksUtils.getPmAppParameterMap(pk, stockName);
            warehousesource = pmAppParameterMap.get("fwarehousesource");
        }

        // Work-center warehouses are used only when the source value is "0"; any other value
        // leaves the entry's warehouse untouched.
        if (warehousesource != null && "0".equals(warehousesource.toString())) {
            DynamicObject workCenter = null;
            if(orderEntry.containsProperty("workcenter")) {
                workCenter = orderEntry.getDynamicObject("workcenter");
            }
            // wcID is 0 when the order entry has no work center property or value; otherwise the
            // work center is reloaded, from baseData when given or through WorkcenterQueryHelper.
            Long wcID = workCenter == null ? Long.valueOf("0") : (Long) workCenter.getPkValue();
            if (wcID != 0 ) {
                if(baseData == null){
                    // cacheMap is created on each call, so it only saves lookups repeated within
                    // the same call.
                    if (cacheMap.containsKey("wh_" + wcID)) {
                        workCenter = (DynamicObject) cacheMap.get("wh_" + wcID);
                    } else {
                        workCenter = WorkcenterQueryHelper.getDataCacheByID(wcID);
                        cacheMap.put("wh_" + wcID, workCenter);
                    }
                }else {
                    workCenter = baseData.getWcBlackWHMap(wcID);
                }
            }
            Object workCenterEntry = null;
            if(stockEntry.containsProperty("oprworkcenter")) {
                workCenterEntry = stockEntry.get("oprworkcenter");
            }
            // oprworkcenter may hold a loaded object or a raw id; both become a Long, and 0 means
            // none.
            Long entryWcID = 0L;
            if(workCenterEntry != null) {
                if(workCenterEntry instanceof DynamicObject) {
                    entryWcID = (Long) ((DynamicObject)workCenterEntry).getPkValue();
                }else {
                    entryWcID = (Long)workCenterEntry;
                }
            }

            DynamicObject workCenterEntryDym = null;
            if(entryWcID != 0){
                if(baseData == null){
                    if (cacheMap.containsKey("wh_" + entryWcID)) {
                        workCenterEntryDym = (DynamicObject) cacheMap.get("wh_" + entryWcID);
                    } else {
                        workCenterEntryDym = WorkcenterQueryHelper.getDataCacheByID(entryWcID);
                        cacheMap.put("wh_" + entryWcID, workCenterEntry);
                    }
                }else {
                    workCenterEntryDym = baseData.getWcBlackWHMap(entryWcID);
                }
            }

            // The order entry's work center warehouse comes first, then the component entry's
            // operation work center; when neither has one, the warehouse and location are cleared.
            if (workCenter !=null && workCenter.get("warehouse") != null) {
                // 当工单的工作中心存在仓库时，取工作中心仓库和库区
                stockEntry.set("warehouseid", workCenter.get("warehouse"));
                stockEntry.set("location", workCenter.get("location"));
            } else if (workCenterEntryDym !=null && workCenterEntryDym.get("warehouse") != null) {
                // 当组件分录的工作中心存在仓库时，取工作中心仓库和库区
                stockEntry.set("warehouseid", workCenterEntryDym.get("warehouse"));
                stockEntry.set("location", workCenterEntryDym.get("location"));
            } else {
                stockEntry.set("warehouseid", null);
                stockEntry.set("location", null);
            }
        }
    }

    /**
     * 设置内协工序组件的主体
     */
    private static void setOwnerTypeAndOwner(DynamicObject stockEntry, Long customerId) {
        logger.info("setOwnerTypeAndOwner--- customerId:"+customerId);
        // The entry's supply mode is fixed to customer, and the supplier is set by id only.
        stockEntry.set("supplymode", "bd_customer");
        stockEntry.set("supplierid_id", customerId);
    }

    /**
     * 根据受托组织取客户
     */
    private static Long getInner_Customer(Long orgId) {
        // 根据生工单主库存组织带出核算组织
        Long customerId = 0L;
        // A null or 0 org yields customer id 0 without any query.
        if (orgId != null && Long.compare(orgId, 0) != 0) {
            // The customer is looked up through the accounting organization mapped from the
            // production organization, not the production organization itself.
            Long acctOrgByMftOrg = AcctOrgUtil.getAcctOrgByMftOrg(orgId);
            if (acctOrgByMftOrg != null && Long.compare(acctOrgByMftOrg, 0) != 0) {
                // 根据核算组织，找到已启用并颁发的客户
                QFilter qf = new QFilter("internal_company", "=", acctOrgByMftOrg);
                // The customer must also have status "C" and enable "1"; queryOne returns null
                // when none matches, which leaves the id at 0.
                qf.and("status", "=", "C");
                qf.and("enable", "=", "1");
                DynamicObject customer = QueryServiceHelper.queryOne("bd_customer", "id", qf.toArray());
                if (customer != null) {
                    customerId = customer.getLong("id");
                }
            }
        }
        return customerId;
    }
}
