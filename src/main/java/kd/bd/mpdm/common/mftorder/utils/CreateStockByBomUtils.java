/*
 * Expands the bill of materials for each component-list object (saveBomStock) of an order entry
 * and fills its "stockentry" collection with one row per child material. expandBomStocks drives
 * the flow. setQueryData builds a cache key per order entry and queues the requests whose cached
 * result is missing, getQueryDataResMulType sends them in one batch to BOMSearchService, and the
 * results are read back from the "mmc-fmm-bomsearch" distributed cache and turned into BomBaseData
 * lists by setResData. The BOM entries those results name are then loaded and passed to
 * createAndSetStockEntryValueByBom. OrderBaseData is the shared state throughout: it supplies
 * orders and entries and gathers BOM entries, material production info, wastage, requirement types
 * and errors. Parent-row links and, behind a system parameter, usage ratios are set last, because
 * they depend on the rows built before.
 */
package kd.bd.mpdm.common.mftorder.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.mftorder.entity.Promater;
import kd.bd.mpdm.common.mftorderbom.utils.BomBaseData;
import kd.bd.mpdm.common.query.helper.MaterialMftQueryHelper;
import kd.bd.mpdm.common.query.helper.MaterialQueryHelper;
import kd.bd.mpdm.common.query.helper.TransactionTypeQueryHelper;
import kd.bd.mpdm.common.query.mservice.helper.MsBomQueryHelper;
import kd.bd.mpdm.common.utils.ManuSysParameterUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.mmc.business.query.helper.MmcCommonHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Holds only static helpers. Callers pass an OrderBaseData that already holds the orders and order
 * entries, looked up by order entry id.
 */
public class CreateStockByBomUtils {

    /**
     * Private so the class is used only through its static methods.
     */
    private CreateStockByBomUtils() {
    }

    private static final Log logger = LogFactory.getLog(CreateStockByBomUtils.class);

    /**
     * Compared with compareTo, not equals, so a ratio of 100.00 matches as well as 100.
     */
    private static final BigDecimal useRatio100 = new BigDecimal(100);

    /**
     * 按单据关联物料的BOM带出子项物料。先从缓存取BOM展开结果，取不到的再调用微服务展开。
     * 
     * @param saveBomStocks
     * @param baseData
     */
    public static void expandBomStocks(List<DynamicObject> saveBomStocks, OrderBaseData baseData) {
        // An empty list ends the call before any cache read, service call or post-processing. The
        // post-processing later relies on the list having elements, for example when it reads
        // saveBomStocks.get(0).
        if (saveBomStocks.isEmpty()) {
            return;
        }
        // filterArrayNew collects only the requests whose cache lookup came back empty or "[]".
        // orderEntryBomMap maps an order entry id to its cache key, and bomResultCacheMap maps
        // that key to the cached result text.
        JSONArray filterArrayNew = new JSONArray(16);
        Map<Long, String> orderEntryBomMap = new HashMap<>(16);
        Map<Long, List<BomBaseData>> orderEntryBaseMap = baseData.getOrderEntryBaseMap();
        Set<Long> bomEntryIdSet = new HashSet<>(16);
        Map<String, String> bomResultCacheMap = new HashMap<>(saveBomStocks.size());
        // Must run first: it fills all three collections above, and it may already build rows
        // through the process-material path inside getBOMId.
        setQueryData(filterArrayNew, orderEntryBomMap, baseData, saveBomStocks, bomResultCacheMap);
        if (filterArrayNew.size() > 0) { // 没有从缓存中拿到数据的请求
            // All uncached requests go to the service in one call. Only the first element of the
            // parsed reply is inspected for a failure flag.
            JSONArray result = JSON.parseArray(getQueryDataResMulType(filterArrayNew.toString()));
            JSONObject object = result == null || result.isEmpty() ? null : (JSONObject)result.get(0);
            // A "success" value of "false", in any letter case, aborts the whole expansion with
            // the service message as error text. In that case no rows are built for any stock.
            if (object != null && StringUtils.equalsIgnoreCase("false", object.getString("success"))) {
                String errorInfo = object.getString("msg");
                logger.info("-------------BomExpad error:" + errorInfo);
                throw new KDBizException(new ErrorCode("bomexpanderror", errorInfo));
            }
            // Success is a substring test on the serialized reply: any "true" anywhere in it
            // passes. The reply items are never parsed here; only fresh cache reads under the same
            // keys feed bomResultCacheMap.
            if (result != null && result.toString().indexOf("true") >= 0) {
                // 展开成功后从缓存读取展开结果
                addCacheToBomResultMap(saveBomStocks, orderEntryBomMap, bomResultCacheMap);
            }
        }
        // This stays empty when every stock was skipped, for example when each bomId came out as
        // 0. The BOM rows are then skipped, but the post-processing from setStockWareHouse onward
        // still runs.
        if (!bomResultCacheMap.isEmpty()) {
            // 遍历工单，获取BOM数据
            setResData(orderEntryBaseMap, bomEntryIdSet, baseData, saveBomStocks, orderEntryBomMap,
                    bomResultCacheMap);
            // Stores the filled map on baseData, because setBOMBaseData reads
            // baseData.getOrderEntryBaseMap() to add the child materials of every expansion
            // result.
            baseData.setOrderEntryBaseMap(orderEntryBaseMap);
            // Loads the BOM entry objects for every entry_Id collected by setBbdList. Merging them
            // into baseData's map lets later lookups by BOM entry id find them.
            Map<Long, DynamicObject> bomEntryMap = MsBomQueryHelper.getBomEntryFromCache(bomEntryIdSet);
            Map<Long, DynamicObject> sourbom = baseData.getBomEntryMap();
            sourbom.putAll(bomEntryMap);
            // Production info and requirement types are fetched only when there is at least one
            // BOM entry. Without them, createAndSetStockEntryValueByBom would report each child as
            // lacking production info.
            if (!bomEntryMap.isEmpty() && !saveBomStocks.isEmpty()) {
                List<DynamicObject> bomEntrys = new ArrayList<>(16);
                for (Map.Entry<Long, DynamicObject> m : bomEntryMap.entrySet()) {
                    bomEntrys.add(m.getValue());
                }
                // Collects the organization of every stock. A stock without an org adds nothing
                // here, and createAndSetStockEntryValueByBom throws for it later.
                Set<Long> orgIds = new HashSet<>(16);
                for (DynamicObject saveBomStock : saveBomStocks) {
                    DynamicObject org = saveBomStock.getDynamicObject("org");
                    if (org != null) {
                        Long orgId = (Long)org.getPkValue();
                        orgIds.add(orgId);
                    }
                }
                // Must precede the row loop below: it loads wastage, production and plan info per
                // org for every child material, and row creation reads these through
                // getOrgMaterialMftInfo and getOrgMasterWast.
                setBOMBaseData(bomEntrys, baseData, orgIds);
                // Fills the org-and-material requirement-type map that
                // createAndSetStockEntryValueByBom reads when it sets "entryrequiretype".
                setOrgmaterialRequiretype(saveBomStocks, baseData, orderEntryBaseMap, orgIds);
            }
            // Stocks with errors are gathered here and removed only after the loop, so the list is
            // not changed while it is being iterated.
            Set<DynamicObject> errBomStocks = new HashSet<>(16);
            for (DynamicObject saveBomStock : saveBomStocks) {
                StringBuilder errInfo = new StringBuilder(200);
                // getOrderEntryIdByStock gives 0 when the stock has no "orderentryid". The order
                // and entry lookups then depend on what baseData returns for 0.
                Long orderEntryId = getOrderEntryIdByStock(saveBomStock);
                DynamicObject order = baseData.getOrderByEntryId(orderEntryId);
                DynamicObject orderEntry = baseData.getOrderEntry(orderEntryId);
                List<BomBaseData> bbdList = orderEntryBaseMap.get(orderEntryId);
                // This is null when the order entry had no cache key or an empty cached result.
                // Such a stock gets no BOM rows and no error text.
                if (bbdList != null) {
                    StringBuilder materialName = new StringBuilder();
                    List<String> materialNameList = new ArrayList<>(16);
                    // 根据业务类型，是否显示跳阶物料
                    DynamicObject transactproduct = getTransactionType(baseData, saveBomStock);
                    // showJump is true only for a transaction type that has "showjump" set and
                    // whose stock-material or feed type is "A". A stock with no transaction type
                    // never shows jump-level items.
                    boolean showJump = isShowJump(transactproduct);
                    for (BomBaseData bbd : bbdList) {
                        Long bomEntryId = bbd.getBomEntryId();
                        DynamicObject bomEntry = bomEntryMap.get(bomEntryId);

                        // Jump-level items are dropped unless showJump allows them. Items whose
                        // BOM entry did not come back from the cache load are skipped without any
                        // error.
                        if (!showJump && bbd.getIsJump()) {
                            continue;
                        }
                        if (bomEntry == null) {
                            continue;
                        }
                        // Returns "0" after adding a row, or the text "number,name" with no row
                        // added when the child lacks enabled production info in status "C". Any
                        // value other than "0" or "1" is collected as a material label.
                        String res = createAndSetStockEntryValueByBom(order, orderEntry, saveBomStock, baseData,
                            bomEntry, null, bbd);
                        if (!"0".equals(res) && !"1".equals(res)) {
                            // res为"编码,名称"的格式，表示找不到物料生产信息的物料
                            materialNameList.add(res);
                        }
                    }
                    // The labels are wrapped in brackets and joined by commas, and the org name is
                    // added by appendErrInfoOrder.
                    appendErrInfo(materialNameList, materialName);
                    if (materialName.length() > 0) {
                        appendErrInfoOrder(materialName, orderEntry, order, errInfo);
                    }
                }
                // A stock with any missing material is recorded through setErr and dropped from
                // the list, even though rows for its other children were already added to its
                // "stockentry".
                if (!"".equals(errInfo.toString())) {
                    CreateStockUtils.setErr(orderEntryId, baseData, errInfo.toString());
                    errBomStocks.add(saveBomStock);
                }
            }
            saveBomStocks.removeAll(errBomStocks);
        }
        // These steps run on every stock left in the list, including the ones that got no BOM
        // rows. setPStockEntryId needs the "parentmaterial" and "sourcetype" values written during
        // row creation.
        CreateStockUtils.setStockWareHouse(saveBomStocks, baseData);
        CreateStockUtils.setIsStep(saveBomStocks);
        MPDMMftGenStocksUtils.updateRepPid(saveBomStocks);
        setPStockEntryId(saveBomStocks);
        // 读取参数是否新的算法, 是则根据父物料设置领料子项USERATIO
        boolean enableNewUseratio = Boolean.parseBoolean(ManuSysParameterUtil.getParamCacheVal("mmcconfig",
            "stock_enableNewUseratio", "false"));
        // The parameter is read with the default "false". Boolean.parseBoolean yields true only
        // for "true" in any letter case, so any other stored value leaves the usage ratios
        // unchanged.
        if (enableNewUseratio) {
            setUseRatioByFatherMaterial(saveBomStocks);
        }
    }

    /**
     * Runs only after a successful batch call. It replaces each stock's entry in bomResultMap with
     * a fresh cache read, so keys that were missing or "[]" in setQueryData can now hold results.
     * Stocks without a key are skipped.
     */
    private static void addCacheToBomResultMap(List<DynamicObject> saveBomStocks, Map<Long, String> orderEntryBomMap,
        Map<String, String> bomResultMap) {
        for (DynamicObject saveBomStock : saveBomStocks) {
            Long orderEntryId = getOrderEntryIdByStock(saveBomStock);
            String resStr = orderEntryBomMap.get(orderEntryId);
            if (StringUtils.isEmpty(resStr)) {
                continue;
            }
            // Stocks that share a key read the same cache entry again, and the last read wins.
            bomResultMap.put(resStr, getCacheValue(resStr));
        }
    }

    /**
     * Every lookup, both before and after the service call, uses this one named distributed cache
     * region. The value stored under the key is cast to String.
     */
    private static String getCacheValue(String resStr) {
        DistributeSessionlessCache cache =
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mmc-fmm-bomsearch");
        return (String)cache.get(resStr);
    }

    /**
     * Single-request variant that calls allLevelForwardSearch. An empty filter or "[]" skips the
     * service call and returns "", which callers can test with isEmpty.
     */
    public static String getQueryDataRes(String filterStr) {
        if (!"".equals(filterStr) && !"[]".equals(filterStr)) {
            // 调用微服务获取BOM
            Long startdate = System.currentTimeMillis();
            logger.info("调用微服务（allLevelForwardSearch）获取BOM数据开始,传入参数：" + filterStr);
            String bomResult = (String)DispatchServiceHelper.invokeBizService("mmc", "pdm", "BOMSearchService",
                "allLevelForwardSearch", new Object[] {filterStr});
            Long elapsed = System.currentTimeMillis() - startdate;
            logger.info("生成组件清单：调用微服务（allLevelForwardSearch）获取BOM数据结束--------------cost:" + elapsed + "ms");
            logger.info("调用微服务（allLevelForwardSearch）获取BOM result--------------:" + bomResult);
            return bomResult;
        }
        return "";
    }

    /**
     * 多个展开请求一起调用微服务展开BOM
     * 
     * @param filterStr
     * @return
     */
    public static String getQueryDataResMulType(String filterStr) {
        // Batch variant that calls bomExpandForMulType with the JSON array text. It uses the same
        // guard, so an empty request list returns "" without a remote call.
        if (!"".equals(filterStr) && !"[]".equals(filterStr)) {
            // 调用微服务获取BOM
            Long startdate = System.currentTimeMillis();
            // The info level is checked once, so the timing and the possibly large request and
            // result texts are built only when they will be logged.
            boolean isInfo = logger.isInfoEnabled();
            if (isInfo) {
                logger.info("调用微服务（bomExpandForMulType）获取BOM数据开始,传入参数：" + filterStr);
            }
            String bomResult = (String)DispatchServiceHelper.invokeBizService("mmc", "pdm", "BOMSearchService",
                "bomExpandForMulType", new Object[] {filterStr});
            if (isInfo) {
                Long elapsed = System.currentTimeMillis() - startdate;
                logger.info("生成组件清单：调用微服务（bomExpandForMulType）获取BOM数据结束--------------cost:" + elapsed + "ms");
                logger.info("调用微服务（bomExpandForMulType）获取BOM result--------------:" + bomResult);
            }
            return bomResult;
        }
        return "";
    }

    /**
     * 处理缓存中的数据
     */
    private static void setResData(Map<Long, List<BomBaseData>> orderEntryBaseMap, Set<Long> bomEntryIdSet,
        OrderBaseData baseData, List<DynamicObject> saveBomStocks, Map<Long, String> orderEntryBomMap,
        Map<String, String> bomResultCacheMap) {
        // Only stocks with a cache key reach setBbdList. Each result row is tagged with the
        // stock's production org id before it is converted.
        for (DynamicObject saveBomStock : saveBomStocks) {
            Long orderEntryId = getOrderEntryIdByStock(saveBomStock);
            String resStr = orderEntryBomMap.get(orderEntryId);
            if (StringUtils.isEmpty(resStr)) {
                continue;
            }
            Long productOrgId = saveBomStock.getDynamicObject("org").getLong("id");

            setBbdList(resStr, bomEntryIdSet, orderEntryBaseMap, orderEntryId, bomResultCacheMap, productOrgId);

        }
    }

    /**
     * Converts the cached JSON text for one key into the BomBaseData list of one order entry. For
     * example, "[{entry_Id:11,...},{entry_Id:12,...}]" gives two items and adds 11 and 12 to
     * bomEntryIdSet.
     */
    private static void setBbdList(String resStr, Set<Long> bomEntryIdSet,
        Map<Long, List<BomBaseData>> orderEntryBaseMap, Long orderEntryId, Map<String, String> bomResultCacheMap,
        Long productOrgId) {
        String res = bomResultCacheMap.get(resStr);
        // A missing or empty result leaves no map entry for the order entry, so expandBomStocks
        // later finds bbdList null and adds nothing.
        if (StringUtils.isEmpty(res)) {
            return;
        }
        if (logger.isInfoEnabled()) {
            logger.info("调用微服务获取BOM resStr = " + resStr + ",res--------------:" + res);
        }
        // Each element is cast to JSONObject, so the cached text must be an array of objects. A
        // cached "[]" parses to an empty array and stores an empty list.
        JSONArray resArray = JSONArray.parseArray(res);
        List<BomBaseData> bbdList = new ArrayList<>(10);
        if (resArray != null) {
            logger.info("调用微服务获取BOM resStr = " + resStr + ",res.size--------------:" + resArray.size());
            for (int i = 0; i < resArray.size(); i++) {
                JSONObject resJson = (JSONObject)resArray.get(i);
                // 把组件清单的生产组织加入展开结果
                resJson.put("productOrgId", productOrgId);
                bbdList.add(getBomBaseData(resJson));
                bomEntryIdSet.add(resJson.getLong("entry_Id"));
            }
            // Replaces any list stored earlier for the same order entry.
            orderEntryBaseMap.put(orderEntryId, bbdList);
        }
    }

    /**
     * The field may hold a referenced object, whose primary key is then used, or a raw value.
     * NumberUtils.toLong gives 0 for non-numeric text: "123" becomes 123 and "abc" becomes 0.
     */
    public static Long getOrderEntryIdByStock(DynamicObject saveBomStock) {
        Object orderEntryObj = saveBomStock.get("orderentryid");
        if (orderEntryObj != null) {
            Object newObj = (orderEntryObj instanceof DynamicObject) ? ((DynamicObject)orderEntryObj).getPkValue()
                : orderEntryObj;
            return NumberUtils.toLong(newObj.toString());
        }
        return 0L;
    }

    /**
     * Maps one expansion result row to BomBaseData. The quantity numerator starts from
     * "entryunitqty" and is replaced by "workentryqty" when that value is present and non-zero.
     * For example, an entryunitqty of 1 with a workentryqty of 2.5 gives 2.5, while a workentryqty
     * of 0 keeps 1.
     */
    public static BomBaseData getBomBaseData(JSONObject resJson) {
        BomBaseData bbd = new BomBaseData();
        bbd.setBomEntryId(resJson.getLong("entry_Id"));
        bbd.setBomId(resJson.getLong("id"));
        bbd.setQtydenominator(resJson.get("entryqtydenominator"));
        bbd.setQtynumerator(resJson.get("entryunitqty"));
        bbd.setQtytype(resJson.get("entryqtytype"));
        bbd.setMaterilID(resJson.getLong("entrymaterialId"));
        // The comparison is against the text "true", so only a string value forces quantity type
        // "B".
        if ("true".equals(resJson.get("issolid"))) {
            bbd.setQtytype("B");
        }
        bbd.setScraprate(resJson.get("entryscraprate"));
        bbd.setFixscrap(resJson.get("entryfixscrap"));
        if (resJson.get("entryisjumplevel") != null) {
            bbd.setIsJump(resJson.getBoolean("entryisjumplevel"));
        }
        if (resJson.get("materialInfo") != null) {
            bbd.setPMaterial(Long.parseLong(resJson.get("materialInfo").toString()));
        }
        // A non-numeric "workentryqty" makes the BigDecimal constructor throw
        // NumberFormatException.
        if (resJson.get("workentryqty") != null) {
            BigDecimal workEntryQty = new BigDecimal(resJson.get("workentryqty").toString());
            if (workEntryQty.compareTo(BigDecimal.ZERO) != 0) {
                bbd.setQtynumerator(workEntryQty);
            }
        }
        if (resJson.get("workcenter") != null) {
            bbd.setWorkCenterId(
                Long.parseLong(resJson.get("workcenter").toString()));
        }
        if (resJson.get("workstation") != null) {
            bbd.setWorkStationId(
                Long.parseLong(resJson.get("workstation").toString()));
        }

        // Tested with containsKey rather than a null check, unlike the optional fields above. The
        // present value is parsed as a long.
        if (resJson.containsKey("entryConfigCode")) {
            bbd.setConfigedCodeId(Long.parseLong(resJson.get("entryConfigCode").toString()));
        }

        return bbd;
    }

    /**
     * For each stock, getBOMId resolves a BOM id, and 0 means skip. The parameters are then turned
     * into a request object and a cache key. A cache hit needs no service call; an empty or "[]"
     * value queues the request. Every stock that is not skipped gets its key recorded, even when
     * its result was cached.
     */
    private static void setQueryData(JSONArray filterArrayNew, Map<Long, String> orderEntryBomMap,
        OrderBaseData baseData, List<DynamicObject> saveBomStocks, Map<String, String> bomResultCacheMap) {
        long startWorkPlanIDMap = System.currentTimeMillis();
        // Queried once for all stocks before the loop and handed to getBOMId, which passes it to
        // the process-material lookup.
        Map<String, Long> workPlanIDMap = getWorkPlanIDMap(saveBomStocks, baseData);
        logger.info("查询工单对应的工序计划的ID耗时--------------" + (System.currentTimeMillis() - startWorkPlanIDMap));
        for (DynamicObject saveBomStock : saveBomStocks) {
            String stockname = saveBomStock.getDataEntityType().getName();
            Long orderEntryId = getOrderEntryIdByStock(saveBomStock);
            DynamicObject order = baseData.getOrderByEntryId(orderEntryId);
            DynamicObject orderEntry = baseData.getOrderEntry(orderEntryId);
            // getBOMId returns 0 both when there is no BOM and when it has already built rows from
            // the process material allocation, so neither case is expanded again.
            Long bomId = getBOMId(order, orderEntry, saveBomStock, stockname, baseData, workPlanIDMap);
            if (bomId == 0L) {
                continue;
            }
            HashMap<String, Object> paramMap = getParamsMap(baseData, saveBomStock, order, orderEntry, bomId, 0L);

            JSONObject jsonParams = getMulBOMJsonObjectParam(paramMap);
            String resStr = getMulBomFilterStr(jsonParams);
            // The same key is used again in addCacheToBomResultMap and setResData, so it must be
            // built the same way each time, through getMulBomFilterStr.
            String res = getCacheValue(resStr);
            if (StringUtils.isEmpty(res) || "[]".equals(res)) {
                filterArrayNew.add(jsonParams);
            }
            // A cache miss is still stored, as null or empty text, and is overwritten only if the
            // batch call succeeds.
            bomResultCacheMap.put(resStr, res);
            orderEntryBomMap.put(orderEntryId, resStr);
        }

    }

    /**
     * Chooses the material and org by the order entity name. "pm_om_purorderbill" uses the entry's
     * "materialmasterid" and "entryreqorg", and the three manufacturing order types use
     * "materielmasterid" and the order's "org". Any other type sends 0 for both.
     */
    private static HashMap<String, Object> getParamsMap(OrderBaseData baseData, DynamicObject saveBomStock,
        DynamicObject order, DynamicObject orderEntry, Long bomId, Long versionId) {
        String orderName = order.getDataEntityType().getName();
        DynamicObject material = null;
        Long orgId = 0L;
        if ("pm_om_purorderbill".equals(orderName)) {// 采购到工厂
            material = orderEntry.getDynamicObject("materialmasterid");
            orgId = getPkid(orderEntry.get("entryreqorg"));
        } else if ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)
            || "prop_mftorder".equals(orderName)) {
            material = orderEntry.getDynamicObject("materielmasterid");
            orgId = getPkid(order.get("org"));
        }
        Long masterid = material == null ? 0L : material.getLong("id");
        // A BOM expansion time set on baseData overrides the entry's own "expendbomtime" for every
        // stock.
        Date expandtime =
            Objects.isNull(baseData.getExpendBomTime()) ? orderEntry.getDate("expendbomtime") : baseData.getExpendBomTime();
        DynamicObject configedCode = orderEntry.getDynamicObject("configuredcode");
        Long configCodeId = configedCode == null ? 0L : configedCode.getLong("id");
        BigDecimal num = orderEntry.getBigDecimal("qty");
        DynamicObject transactproduct = getTransactionType(baseData, saveBomStock);

        return getParamsMapByValue(bomId, masterid, expandtime, configCodeId, transactproduct, orgId, num);
    }

    /**
     * 参数模型展开
     * 
     * @param bomId
     *            bomId
     * @param masterid
     *            物料id
     * @param expandtime
     *            时间
     * @param configCodeId
     *            配置号id
     * @param transactproduct
     *            生产事务类型，取其BOM展开定义
     * @param orgId
     *            组织id
     * @param num
     *            数量
     * @return {@link HashMap}
     */
    public static HashMap<String, Object> getParamsMapByValue(Long bomId, Long masterid, Date expandtime,
        Long configCodeId, DynamicObject transactproduct, Long orgId, BigDecimal num) {
        // Builds the parameter map for the batch service. "showtype" is also part of the cache key
        // built in getMulBomFilterStr.
        HashMap<String, Object> paramMap = new HashMap<String, Object>(10);

        // A null or zero bomId is left out entirely, so the request then carries only the material
        // id.
        if (bomId != null && !bomId.equals(0L)) {
            paramMap.put("bomId", bomId);
        }
        paramMap.put("materialid", masterid);
        paramMap.put("searchDate", expandtime);
        paramMap.put("configcode", configCodeId);
        // A transaction type without a BOM expansion definition aborts with a message. With no
        // transaction type at all, "expandConfig" is sent as 0.
        if (transactproduct != null && transactproduct.getDynamicObject("bomexpandconfig") == null) {
            throw new KDBizException(
                ResManager.loadKDString("生产事务类型的“BOM展开定义”为空，请检查数据。", "CreateStockByBomUtils_7", "bd-mpdm-common", new Object[0]));
        }
        paramMap.put("expandConfig", transactproduct == null ? 0L : transactproduct.getDynamicObject("bomexpandconfig").getPkValue());
        paramMap.put("org", orgId);
        paramMap.put("num", num);
        paramMap.put("purexpand", false);
        paramMap.put("model", "model_pom");
        paramMap.put("showtype", "E");
        return paramMap;
    }

    /**
     * Builds a key such as bomId 5, qty 10 and type "D" with route 0 into "5-10-<day or
     * millis>-D-0". The date part follows the rule in getBomFilterStrNew.
     */
    public static String getBomFilterStrType(Long bomId, BigDecimal qty, Date expandtime, String type, Long routeId) {
        return getBomFilterStrNew(bomId, qty, expandtime) + "-" + type + "-" + routeId;
    }

    /**
     * Builds the cache key from bomId, configcode, num, searchDate and showtype, joined by "-". A
     * missing bomId leaves the first part empty, so the key starts with "-". A missing searchDate
     * uses the current time.
     */
    public static String getMulBomFilterStr(JSONObject jsonParams) {
        if (jsonParams == null)
            return "";
        // Numbers go in as their text, so a num of 5 and a num of 5.00 give different keys and
        // separate cache entries.
        String bomId = jsonParams.get("bomId") == null ? "" : jsonParams.getString("bomId");
        Date expandtime = jsonParams.get("searchDate") == null ? new Date() : jsonParams.getDate("searchDate");
        String configedCodeId = jsonParams.get("configcode") == null ? "" : jsonParams.getString("configcode");
        String qty = jsonParams.get("num") == null ? "" : jsonParams.getString("num");
        String showtype = (String)jsonParams.get("showtype");
        // When the flag is false, dates are cut to "yyyy-MM-dd", so requests on the same day share
        // a cache entry. When it is true, the millisecond value is used, as in
        // "100-0-5-<millis>-E".
        boolean isBomExpandTime = MmcCommonHelper.IsBomExpandTime();
        if (isBomExpandTime == false) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return bomId + "-" + configedCodeId + "-" + qty + "-" + sdf.format(expandtime) + "-" + showtype;
        }
        return bomId + "-" + configedCodeId + "-" + qty + "-" + expandtime.getTime() + "-" + showtype;
    }

    /**
     * Always uses type "D" and route 0, matching getBomFilterJson.
     */
    public static String getBomFilterStr(Long bomId, BigDecimal qty, Date expandtime) {
        return getBomFilterStrNew(bomId, qty, expandtime) + "-D-" + 0L;
    }

    /**
     * Uses the same day-or-millisecond rule as getMulBomFilterStr.
     */
    public static String getBomFilterStrNew(Long bomId, BigDecimal qty, Date expandtime) {
        boolean isBomExpandTime = MmcCommonHelper.IsBomExpandTime();
        if (isBomExpandTime == false) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return bomId + "-" + qty + "-" + sdf.format(expandtime);
        }
        return bomId + "-" + qty + "-" + expandtime.getTime();
    }

    /**
     * Resolves the BOM id for one stock. For manufacturing orders it first tries the process
     * material allocation. When that allocation is not empty, the rows are built here with their
     * Promater data and the method returns 0, so no expansion is requested for the stock.
     */
    private static Long getBOMId(DynamicObject order, DynamicObject orderEntry, DynamicObject saveBomStock,
        String stockname, OrderBaseData baseData, Map<String, Long> workPlanIDMap) {
        String orderName = order.getDataEntityType().getName();
        String bomId = "0";
        List<Promater> resultList = null;
        // Purchase-to-factory entries use the raw "bomid" value's text and never take the
        // allocation path.
        if ("pm_om_purorderbill".equals(orderName)) {// 采购到工厂单
            bomId = orderEntry.get("bomid").toString();
        } else if ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)
            || "prop_mftorder".equals(orderName)) {
            // With no BOM, the id text is "", which NumberUtils.toLong turns into 0 at the end, so
            // the stock is skipped.
            bomId = orderEntry.get("bomid") == null ? ""
                : orderEntry.getDynamicObject("bomid").getPkValue().toString();
            DynamicObject transactproduct = saveBomStock.getDynamicObject("transactiontypeid");
            // The allocation is skipped only when a transaction type exists and has "isprocedure"
            // off. A stock with no transaction type still takes the allocation path.
            if (transactproduct != null && !transactproduct.getBoolean("isprocedure")) {
                resultList = null;
                logger.info("没有启用工序管理不取工序物料分配。");
            } else {
                resultList = MPDMMftGenStocksUtils.getPromaterResult(orderEntry, bomId, workPlanIDMap);
                logger.info("取工序物料分配。");
            }
        }
        if (resultList != null && !resultList.isEmpty()) {
            StringBuilder materialName = new StringBuilder();
            List<String> materialNameList = new ArrayList<>(16);
            List<DynamicObject> bomEntrys = new ArrayList<>(16);
            for (int i = 0; i < resultList.size(); i++) {
                Promater promater = resultList.get(i);
                bomEntrys.add(promater.getBomEntry());
                // Registers each allocated BOM entry in baseData's shared map, so lookups by BOM
                // entry id elsewhere can find it.
                Map<Long, DynamicObject> bomEntryMap = baseData.getBomEntryMap();
                DynamicObject bomEntry = promater.getBomEntry();
                if (bomEntry != null) {
                    bomEntryMap.put((Long)bomEntry.getPkValue(), bomEntry);
                }

            }
            // Loads material info for this stock's org only, covering the allocated entries and
            // every child already in baseData's expansion map.
            setBOMBaseData(bomEntrys, baseData, saveBomStock);
            for (int i = 0; i < resultList.size(); i++) {
                Promater promater = resultList.get(i);
                String res = createAndSetStockEntryValueByBom(order, orderEntry, saveBomStock, baseData,
                    promater.getBomEntry(), promater, null);
                if (!"0".equals(res) && !"1".equals(res)) {
                    // res为"编码,名称"的格式，表示找不到物料生产信息的物料
                    materialNameList.add(res);
                }
            }
            appendErrInfo(materialNameList, materialName);
            StringBuilder errInfo = new StringBuilder();
            if (materialName.length() > 0) {
                appendErrInfoOrder(materialName, orderEntry, order, errInfo);
            }
            if (!"".equals(errInfo.toString())) {
                Long orderEntryId = getOrderEntryIdByStock(saveBomStock);
                // This overload also receives the stock. Unlike the loop in expandBomStocks, this
                // path does not remove the stock from the list.
                CreateStockUtils.setErr(orderEntryId, baseData, errInfo.toString(), saveBomStock);
            }
            // Zero tells setQueryData to skip this stock, so it gets no cache key and later no
            // second set of BOM rows.
            return 0L;
        }
        // For example, "12345" gives 12345, and "" or a non-numeric id gives 0.
        return NumberUtils.toLong(bomId);
    }

    /**
     * Adds one "stockentry" row for one BOM child and fills its quantities, dates, replacement
     * data, warehouse and process fields. It returns "0" on success, or "number,name" with no row
     * added when the child lacks usable production info. It throws when the stock has no org, or
     * when a child has no production info and no material id.
     */
    private static String createAndSetStockEntryValueByBom(DynamicObject order, DynamicObject orderEntry,
        DynamicObject saveBomStock, OrderBaseData baseData, DynamicObject bomEntry, Promater promater,
        BomBaseData bbd) {
        String stockName = saveBomStock.getDataEntityType().getName();
        DynamicObject org = saveBomStock.getDynamicObject("org");
        // The order's "billno" and the entry's "seq" go into the error text so the failing line
        // can be found.
        if (org == null) {
            String seq = orderEntry.getString("seq");
            throw new KDBizException(String.format(ResManager.loadKDString(
                "工单（编号：%1$s；行号：%2$s）生成的组件清单，“生产组织”为空。", "CreateStockByBomUtils_2", "bd-mpdm-common", new Object[0]),
                order.getString("billno"), seq));
        }
        Long orgId = (Long)org.getPkValue();
        // Taken from the BOM entry's material master, or from bbd when the entry has no material.
        // It is 0 when neither is present.
        Long masterId = getMaterialId(bomEntry, bbd);
        DynamicObject entrymaterial = getMaterialMftFromBom(bomEntry, bbd, baseData, orgId);
        // This block only throws when there is no material id, and otherwise logs diagnostics. The
        // real decision is made again below with materialmftInfo.
        if (entrymaterial == null) {
            logger.info("找不到物料生产信息：可能是超级BOM未配置物料生产信息,BOM分录的ID="
                + bomEntry.getPkValue().toString());
            String bomNumber = ((DynamicObject)bomEntry.getParent()).getString("number");
            if (masterId == null || masterId.equals(0L)) {
                throw new KDBizException(String.format(ResManager.loadKDString(
                    "BOM“%1$s”的分录存在物料生产信息为空的数据，请核查。", "CreateStockByBomUtils_3", "bd-mpdm-common", new Object[0]),
                    bomNumber));
            }
            // Logs "0" when nothing was found, "1" when the object has no primary key, or else the
            // key. The second lookup through MaterialMftQueryHelper logs the same way, and neither
            // changes the result.
            DynamicObject materialmftInfo = baseData.getOrgMaterialMftInfo(orgId, masterId);
            String materialmftInfoStr = "";
            if (materialmftInfo == null) {
                materialmftInfoStr = "0";
            } else if (materialmftInfo.getPkValue() == null) {
                materialmftInfoStr = "1";
            } else {
                materialmftInfoStr = materialmftInfo.getPkValue().toString();
            }
            logger.info("找不到物料生产信息：可能是超级BOM未配置物料生产信息," + materialmftInfoStr);
            DynamicObject dataCacheByMaterialID = MaterialMftQueryHelper.getDataCacheByMaterialID(masterId, orgId, null);
            String dataCacheByMaterialIDStr = "";
            if (dataCacheByMaterialID == null) {
                dataCacheByMaterialIDStr = "0";
            } else if (dataCacheByMaterialID.getPkValue() == null) {
                dataCacheByMaterialIDStr = "1";
            } else {
                dataCacheByMaterialIDStr = dataCacheByMaterialID.getPkValue().toString();
            }
            logger.info("找不到物料生产信息：可能是超级BOM未配置物料生产信息,重新查询结果" + dataCacheByMaterialIDStr);
        }
        Long masterid = getMaterialId(bomEntry, bbd);
        // This lookup decides: a missing, disabled, or not-"C"-status entry makes the method
        // return the child's number and name instead of building a row.
        DynamicObject materialmftInfo = baseData.getOrgMaterialMftInfo(orgId, masterid);
        if (materialmftInfo == null || !materialmftInfo.getBoolean("enable")
            || !"C".equalsIgnoreCase(materialmftInfo.getString("status"))) {
            DynamicObject material = MaterialQueryHelper.getDataCacheByID(masterid);
            logger.info("找不到物料生产信息：:" + material.getPkValue().toString());
            return material.getString("number") + "," + material.getString("name");
        }
        // The row is created only after the checks above pass, so a rejected child leaves no
        // partial row behind.
        DynamicObjectCollection stockEntrys = saveBomStock.getDynamicObjectCollection("stockentry");
        DynamicObject stockEntry = stockEntrys.addNew();

        String orderName = order.getDataEntityType().getName();
        DynamicObject transactproduct = CreateStockUtils.getTran(saveBomStock, stockName, baseData);
        stockEntry.set("leadtime", bomEntry.get("entryleadtime"));
        // A non-zero config code from the expansion result takes precedence over the BOM entry's
        // "entryconfiguredcode".
        if (bbd != null && bbd.getConfigedCodeId() != null && !bbd.getConfigedCodeId().equals(0L)) {
            stockEntry.set("entryconfiguredcode", bbd.getConfigedCodeId());
        } else {
            stockEntry.set("entryconfiguredcode", bomEntry.get("entryconfiguredcode"));
        }

        // The demand date is set only for the four known order types; any other type leaves it
        // unset.
        if ("pm_om_purorderbill".equals(orderName)) {
            BigDecimal leadtime = bomEntry.getBigDecimal("entryleadtime");
            Calendar c = Calendar.getInstance();
            c.setTime(orderEntry.getDate("deliverdate"));
            // Lead time is added as whole days to the delivery date. A lead time of 2.7 adds 2 days.
            c.add(Calendar.DATE, leadtime.intValue());
            stockEntry.set("demanddate", c.getTime());
        } else if ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)
            || "prop_mftorder".equals(orderName)) {
            Date planbegintime = orderEntry.getDate("planbegintime");
            Date planendtime = orderEntry.getDate("planendtime");
            // Manufacturing orders use getDemandDate, which adds the lead time to the planned
            // start and caps the result at the planned end.
            stockEntry.set("demanddate", getDemandDate(org, planbegintime, stockEntry, planendtime));
        }
        // These defaults apply when the stock has no transaction type: no loss, material source
        // "A", and no backflush time.
        boolean isconsiderloss = false;
        String materialsource = "A";
        Object backflushtime = null;
        if (transactproduct != null) {
            isconsiderloss = transactproduct.getBoolean("isconsiderloss");
            materialsource = transactproduct.getString("materialsource");
            backflushtime = transactproduct.get("backflushtime");
        }
        stockEntry.set("isbomextend", Boolean.TRUE);
        DynamicObject entryunit = MPDMMftGenStocksUtils.getEntryUnit(bomEntry, materialmftInfo);
        stockEntry.set("materialunitid", entryunit);
        stockEntry.set("materialid", materialmftInfo);
        stockEntry.set("materielmasterid", masterid);
        // Replacement entries start with a usage ratio of 0 and pid 1, and non-replacement entries
        // with 100 and 0. These are the values that MPDMMftGenStocksUtils.updateRepPid and the
        // usage-ratio recursion later read.
        stockEntry.set("useratio", 0);
        stockEntry.set("pid", 1L);
        if (!bomEntry.getBoolean("entryisreplace")) {
            stockEntry.set("useratio", 100);
            stockEntry.set("pid", 0L);
        }
        // Allocation rows copy the quantity fields from the BOM entry. Expansion rows take them
        // from bbd, whose numerator may already be the "workentryqty" value.
        if (promater != null) {
            stockEntry.set("qtytype", bomEntry.getString("entryqtytype"));
            stockEntry.set("qtynumerator", bomEntry.get("entryqtynumerator"));
            stockEntry.set("qtydenominator", bomEntry.get("entryqtydenominator"));
            stockEntry.set("fixscrap", bomEntry.get("entryfixscrap"));
            stockEntry.set("scraprate", bomEntry.get("entryscraprate"));
        } else {
            setQtyType(stockEntry, baseData, (Long)orderEntry.getPkValue(), (Long)bomEntry.getPkValue(), bbd);
        }
        // Computed from the quantity fields just set on the row, so it must follow them.
        stockEntry.set("standqty", MPDMMftGenStocksUtils.getStandQty(bomEntry, orderEntry, stockEntry));
        // An org and material wastage value from baseData wins. Otherwise the formula is "B" when
        // the transaction type considers loss, and empty text when it does not.
        String wastagerateformula = "B";
        String orgMasterWast = baseData.getOrgMasterWast(orgId, masterid);
        if (orgMasterWast != null) {
            wastagerateformula = orgMasterWast;
        } else if (Boolean.valueOf(isconsiderloss) == false) {
            wastagerateformula = "";
        }
        stockEntry.set("wastagerateformula", wastagerateformula);
        // Uses the formula above and the quantities already on the row, so this order of
        // assignments is needed.
        stockEntry.set("demandqty", MPDMMftGenStocksUtils.getDemandQty(bomEntry, isconsiderloss, stockEntry,
            wastagerateformula));
        stockEntry.set("bomreversion", bomEntry.getDynamicObject("entryversion"));
        stockEntry.set("childauxpropertyid", bomEntry.get("entryauxproperty"));
        stockEntry.set("considerminbatch", materialmftInfo.get("considerminbatch"));
        Boolean isquotacontrol = materialmftInfo.get("isquotacontrol") == null ? false
            : materialmftInfo.getBoolean("isquotacontrol");
        // With quota control, extraratioqty is demandqty × (1 + upper limit/100), with the
        // percentage rounded to scale 4 half-up (mode 4). For example, a demand of 110 with an
        // upper limit of 10 gives 121.
        if (isquotacontrol.booleanValue()) {
            stockEntry.set("overissuecontrl", "B");
            stockEntry.set("issinhighlimit", materialmftInfo.get("issinhighlimit"));
            stockEntry.set("extraratioqty", stockEntry.getBigDecimal("demandqty").multiply(
                BigDecimal.ONE.add(materialmftInfo.getBigDecimal("issinhighlimit")
                    .divide(BigDecimal.valueOf(100L), 4, 4))));
            stockEntry.set("issinlowlimit", materialmftInfo.get("issinlowlimit"));
            BigDecimal fixscrap = stockEntry.getBigDecimal("fixscrap");
            fixscrap = (fixscrap == null ? BigDecimal.ZERO : fixscrap);
            BigDecimal lowlimitPercent =
                materialmftInfo.getBigDecimal("issinlowlimit").divide(BigDecimal.valueOf(100L), 4, 4);
            // lackraitioqty lowers only the variable part: (demand − fixscrap) × (1 − lower
            // limit/100) + fixscrap. For example, a demand of 110, a fixscrap of 10 and a lower
            // limit of 5 give 100 × 0.95 + 10 = 105.
            stockEntry.set("lackraitioqty",
                stockEntry.getBigDecimal("demandqty").subtract(fixscrap)
                    .multiply(BigDecimal.ONE.subtract(lowlimitPercent)).add(fixscrap));
        } else {

            // Without quota control, both limit quantities equal the demand quantity.
            stockEntry.set("overissuecontrl", "A");
            stockEntry.set("extraratioqty", stockEntry.get("demandqty"));
            stockEntry.set("lackraitioqty", stockEntry.get("demandqty"));
        }
        stockEntry.set("bomentryid", bomEntry.getPkValue());
        // Both are derived from the row's quantities and must follow the demand and limit fields.
        stockEntry.set("cansendqty", MPDMMftGenStocksUtils.aculCanSendQty(stockEntry));
        stockEntry.set("unissueqty", MPDMMftGenStocksUtils.aculUnSendQty(stockEntry));
        stockEntry.set("priority", bomEntry.get("reppriority"));
        stockEntry.set("ismainreplace", bomEntry.get("entryisreplaceplanmm"));
        stockEntry.set("replaceplan", bomEntry.get("entryreplaceplan"));
        stockEntry.set("sourcetype", "A");
        stockEntry.set("newreplacegroupid", bomEntry.get("entryreplacegroup"));
        stockEntry.set("replacestra", bomEntry.get("entryreplacestra"));
        /** 是否替代 **/
        stockEntry.set("entryisreplace", bomEntry.get("entryisreplace"));
        stockEntry.set("entrybyratio", bomEntry.get("entrybyratio"));
        /** 替代率 **/
        stockEntry.set("replaceratio", bomEntry.get("entryreplaceratio"));
        stockEntry.set("repbynum", bomEntry.get("entryrepbynum"));
        stockEntry.set("grouprepclass", bomEntry.getString("entrygrouprepclass"));
        stockEntry.set("kittingrepclass", bomEntry.getString("entrykittingrepclass"));
        stockEntry.set("replacemethod", bomEntry.getString("entryreplacemethod"));

        // The BOM entry's parent BOM supplies "childbomid" and "parentmaterial", each set only
        // when the row type declares the field. "parentmaterial" is what setPStockEntryId and the
        // usage-ratio recursion link on.
        Object bomParent = bomEntry.getParent();
        if (bomParent != null) {
            DynamicObject childBom = (DynamicObject)bomParent;
            if (hasProperties(stockEntry, "childbomid")) {
                stockEntry.set("childbomid", childBom);
            }
            // 设置上级物料
            if (hasProperties(stockEntry, "parentmaterial")) {
                stockEntry.set("parentmaterial", childBom.get("material"));
            }
        }
        // Only non-zero ids overwrite the work center and work station that
        // setStockEntryQtyByBomBaseData set earlier.
        if (bbd != null) {
            if (!isNullLong(bbd.getWorkStationId())) {
                if (hasProperties(stockEntry, "workstation")) {
                    stockEntry.set("workstation", bbd.getWorkStationId());
                }
            }
            if (!isNullLong(bbd.getWorkCenterId())) {
                if (hasProperties(stockEntry, "oprworkcenter")) {
                    stockEntry.set("oprworkcenter", bbd.getWorkCenterId());
                }
            }
        }
        // Material source "B" takes the warehouse from the material production info. Every other
        // value, including the default "A", takes it from the BOM entry.
        if ("B".equals(materialsource)) {
            CreateStockUtils.setStockEntryByMftInfoExPandWarehouse(stockEntry, materialmftInfo, orderEntry,
                baseData, orgId);
        } else {
            CreateStockUtils.setStockEntryByBomInfoExPandWarehouse(stockEntry, bomEntry, orderEntry, baseData,
                orgId);
        }

        // 设置工序相关字段
        if ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)) {
            // Process fields are set for "pom_mftorder" and "om_mftorder" only, not for
            // "prop_mftorder". Allocation rows carry the full operation data, while expansion rows
            // get only the operation number and sequence from the BOM entry.
            if (promater != null) {
                stockEntry.set("oprno", promater.getOprno());
                stockEntry.set("processseq", promater.getProcessseq());
                stockEntry.set("machiningtype", promater.getMachiningtype());
                stockEntry.set("workprocedureid", promater.getWorkprocedure());
                stockEntry.set("oprworkcenter", promater.getWorkcenter());
                stockEntry.set("outsupplier", promater.getOutsupply());
                stockEntry.set("workplanid", Long.valueOf(promater.getWorkplanid()));
                stockEntry.set("promaterentryid", Long.valueOf(promater.getPromaterEntryid()));
                stockEntry.set("operationdesc", promater.getOperationdesc());
            } else {
                stockEntry.set("oprno", bomEntry.get("entryoperationnumber"));
                stockEntry.set("processseq", bomEntry.get("entryprocessseq"));
            }
        }

        // Jump-level rows are forced to issue mode "C", and only when the row type has the field.
        if (hasProperties(stockEntry, "isjumplevel")) {
            stockEntry.set("isjumplevel", bomEntry.get("entryisjumplevel"));
            if (stockEntry.getBoolean("isjumplevel") == true) {
                // 跳阶物料的发料方式设为C
                stockEntry.set("issuemode", "C");
            }
        }
        // Reset here; the actual parent row id is filled in later by setPStockEntryId, once all
        // rows exist.
        if (hasProperties(stockEntry, "pstockentryid")) {
            stockEntry.set("pstockentryid", 0L);
        }

        // Reads "isbackflush" as it stands after the warehouse setters above. The transaction
        // type's backflush time is kept only for "B" and cleared otherwise.
        if ("B".equals(stockEntry.get("isbackflush"))) {
            stockEntry.set("backflushtime", backflushtime);
        } else {
            stockEntry.set("backflushtime", null);
        }
        stockEntry.set("supplymode", bomEntry.get("entryownertype"));
        stockEntry.set("supplierid", bomEntry.get("entryowner"));
        // 供应类型的赋值
        Long requireRes = (Long)baseData.getOrgMaterialRequretype()
            .getOrDefault(String.valueOf(orgId) + masterId, 0L);
        // The key is the org id text directly followed by the material id text, with no separator;
        // for example, org 12 and material 345 give "12345". A missing entry defaults to 0.
        stockEntry.set("entryrequiretype", requireRes);

        // 从工单分录带出相关字段
        CreateStockUtils.setStockEntryFieldByOrderEntry(stockEntry, orderEntry, stockName);
        // "0" is the only value the callers treat as a row created with no error.
        return "0";
    }

    /**
     * Returns the primary key text of a referenced object, or the raw value's text. It returns "0"
     * for a null value or empty text.
     */
    public static String getDymId(DynamicObject stockEntry, String fieldKey) {

        Object keyObj = stockEntry.get(fieldKey);
        if (keyObj != null) {
            Object newObj = (keyObj instanceof DynamicObject) ? ((DynamicObject)keyObj).getPkValue() : keyObj;
            if (StringUtils.isEmpty(newObj.toString())) {
                return "0";
            }
            return newObj.toString();
        }
        return "0";
    }

    /**
     * Loads the supply data for an org only on the first request, stores the updated map back on
     * baseData, and then reads from it.
     */
    public static Object getSupplyByBaseData(OrderBaseData baseData, Long orgfieldId) {

        if (baseData.getSupply(orgfieldId) == null) {
            Map<Long, Object> supplyMap = baseData.getSupplyMap();
            Set<Long> supplyOrgIdSet = new HashSet<>(16);
            supplyOrgIdSet.add(orgfieldId);
            CreateStockUtils.getSupplyMap(supplyMap, supplyOrgIdSet);
            baseData.setSupplyMap(supplyMap);
        }
        return baseData.getSupply(orgfieldId);
    }

    // 设置stockEntry的领料数量类型和相关值
    private static void setQtyType(DynamicObject stockEntry, OrderBaseData baseData, Long orderEntryId, Long bomEntryId,
        BomBaseData bbd) {
        // Delegates to setStockEntryQtyByBomBaseData; with a null bbd the row's quantity fields
        // stay unset.
        setStockEntryQtyByBomBaseData(stockEntry, bbd);
    }

    /**
     * When the row type has the fields, the work center and work station are set even if bbd holds
     * null for them.
     */
    public static void setStockEntryQtyByBomBaseData(DynamicObject stockEntry, BomBaseData bbd) {
        if (bbd != null) {
            stockEntry.set("qtytype", bbd.getQtytype());
            stockEntry.set("qtynumerator", bbd.getQtynumerator());
            stockEntry.set("qtydenominator", bbd.getQtydenominator());
            stockEntry.set("fixscrap", bbd.getFixscrap());
            stockEntry.set("scraprate", bbd.getScraprate());
            if (hasProperties(stockEntry, "oprworkcenter")) {
                stockEntry.set("oprworkcenter", bbd.getWorkCenterId());
            }
            if (hasProperties(stockEntry, "workstation")) {
                stockEntry.set("workstation", bbd.getWorkStationId());
            }
        }
    }

    /**
     * Adds the whole days of the row's "leadtime" to the planned start, capped at the planned end.
     * For example, a start on day D, a lead time of 3 and an end on D+2 give D+2. A null lead time
     * keeps the planned start.
     */
    public static Object getDemandDate(DynamicObject org, Date planbegintime, DynamicObject stockEntry,
        Date planendtime) {
        BigDecimal leadtime = stockEntry.getBigDecimal("leadtime");
        Calendar c = Calendar.getInstance();
        c.setTime(planbegintime);
        if (leadtime != null) {
            c.add(Calendar.DATE, leadtime.intValue());
        }
        Date replanbegintime = c.getTime();
        if (replanbegintime == null) {
            replanbegintime = planbegintime;
        } else {
            // This cap keeps the demand date from falling after the planned end.
            if (replanbegintime.after(planendtime)) {
                replanbegintime = planendtime;
            }
        }

        return replanbegintime;
    }

    /**
     * Gathers the material master ids from the given BOM entries and from every child in
     * baseData's expansion map. It then loads wastage, production and plan info for the stock's
     * org through CreateStockUtils.getInfoByMaster. A stock without an org loads nothing.
     */
    private static void setBOMBaseData(List<DynamicObject> bomEntrys, OrderBaseData baseData,
        DynamicObject saveBomStock) {
        DynamicObject org = saveBomStock.getDynamicObject("org");
        if (org != null) {
            Long orgId = (Long)org.getPkValue();
            Map<Long, Object> orgMaterialMftInfoMap = baseData.getOrgMaterialMftInfoMap();
            Map<Long, Map<Long, DynamicObject>> orgMaterialPlanInfoMap = baseData.getOrgMaterialPlanInfoMap();
            Map<Long, Object> orgMasterWastMap = baseData.getOrgMasterWastMap();
            Map<Long, Set<Long>> orgMasterMap = new HashMap<>(16);
            Set<Long> supplyOrgIdSet = new HashSet<>(16);

            Set<Long> masterSet = new HashSet<>(16);
            for (DynamicObject bomEntry : bomEntrys) {
                // Entries with no material, including null entries that can come from allocations,
                // are skipped.
                if (bomEntry == null || bomEntry.getDynamicObject("entrymaterial") == null) {
                    continue;
                }
                DynamicObject master = bomEntry.getDynamicObject("entrymaterial").getDynamicObject("masterid");
                if (master != null) {
                    masterSet.add((Long)master.getPkValue());
                }
            }
            // 加入BOM展开结果中的子项物料
            Map<Long, List<BomBaseData>> bomMap = baseData.getOrderEntryBaseMap();
            // Adds the expansion children of every order entry, not only this stock's, so one load
            // covers them all.
            if (bomMap != null && !bomMap.isEmpty()) {
                for (Map.Entry<Long, List<BomBaseData>> bomMapEntrys : bomMap.entrySet()) {
                    List<BomBaseData> bbdList = bomMapEntrys.getValue();
                    if (bbdList == null || bbdList.isEmpty()) {
                        continue;
                    }
                    for (int i = 0; i < bbdList.size(); i++) {
                        BomBaseData bbd = bbdList.get(i);
                        if (bbd.getMaterilID() == null || bbd.getMaterilID().equals(0L)) {
                            continue;
                        }
                        masterSet.add(bbd.getMaterilID());
                    }
                }
            }
            // Only one org is put into orgMasterMap, so each call loads data for that org alone.
            orgMasterMap.put(orgId, masterSet);
            CreateStockUtils.getInfoByMaster(orgId, orgMasterWastMap, orgMaterialMftInfoMap, orgMaterialPlanInfoMap,
                orgMasterMap, supplyOrgIdSet, baseData);
            baseData.setOrgMasterWastMap(orgMasterWastMap);
            baseData.setOrgMaterialMftInfoMap(orgMaterialMftInfoMap);
        }

    }

    /**
     * Same load as the single-stock overload, repeated for each org. The master set is rebuilt per
     * org from the same inputs, so every org gets the same materials.
     */
    private static void setBOMBaseData(List<DynamicObject> bomEntrys, OrderBaseData baseData, Set<Long> orgIds) {
        if (!orgIds.isEmpty()) {
            for (Long orgId : orgIds) {
                Map<Long, Object> orgMaterialMftInfoMap = baseData.getOrgMaterialMftInfoMap();
                Map<Long, Map<Long, DynamicObject>> orgMaterialPlanInfoMap = baseData.getOrgMaterialPlanInfoMap();
                Map<Long, Object> orgMasterWastMap = baseData.getOrgMasterWastMap();
                Map<Long, Set<Long>> orgMasterMap = new HashMap<>(16);
                Set<Long> supplyOrgIdSet = new HashSet<>(16);

                Set<Long> masterSet = new HashSet<>(16);
                // A null entry or an entry with no material is skipped, as in the other overload.
                for (DynamicObject bomEntry : bomEntrys) {
                    if (bomEntry == null || bomEntry.getDynamicObject("entrymaterial") == null) {
                        continue;
                    }
                    DynamicObject master = bomEntry.getDynamicObject("entrymaterial").getDynamicObject("masterid");
                    if (master != null) {
                        masterSet.add((Long)master.getPkValue());
                    }
                }
                // 加入BOM展开结果中的子项物料
                Map<Long, List<BomBaseData>> bomMap = baseData.getOrderEntryBaseMap();
                if (bomMap != null && !bomMap.isEmpty()) {
                    for (Map.Entry<Long, List<BomBaseData>> bomMapEntrys : bomMap.entrySet()) {
                        List<BomBaseData> bbdList = bomMapEntrys.getValue();
                        if (bbdList == null || bbdList.isEmpty()) {
                            continue;
                        }
                        for (int i = 0; i < bbdList.size(); i++) {
                            BomBaseData bbd = bbdList.get(i);
                            if (bbd.getMaterilID() == null || bbd.getMaterilID().equals(0L)) {
                                continue;
                            }
                            masterSet.add(bbd.getMaterilID());
                        }
                    }
                }
                orgMasterMap.put(orgId, masterSet);
                CreateStockUtils.getInfoByMaster(orgId, orgMasterWastMap, orgMaterialMftInfoMap, orgMaterialPlanInfoMap,
                    orgMasterMap, supplyOrgIdSet, baseData);
                baseData.setOrgMasterWastMap(orgMasterWastMap);
                baseData.setOrgMaterialMftInfoMap(orgMaterialMftInfoMap);
            }
        }
    }

    /**
     * The org name comes from the entry's "entryreqorg" for "pm_om_purorderbill" and from the
     * order's "org" for every other order type.
     */
    private static void appendErrInfoOrder(StringBuilder materialName, DynamicObject orderEntry, DynamicObject order,
        StringBuilder errInfo) {
        String orderName = order.getDataEntityType().getName();
        String mtfOrgName = "";
        if ("pm_om_purorderbill".equals(orderName)) {
            mtfOrgName = orderEntry.getDynamicObject("entryreqorg").getString("name");
        } else {
            mtfOrgName = order.getDynamicObject("org").getString("name");
        }
        errInfo.append(String.format(ResManager.loadKDString(
            "BOM分录“组件”为%1$s在组织“%2$s”不存在可用的物料生产信息。", "CreateStockByBomUtils_6", "bd-mpdm-common", new Object[0]),
            materialName, mtfOrgName));
    }

    /**
     * Wraps each label in 【】 and puts commas between them; for example, ["M1,Bolt","M2,Nut"] gives
     * 【M1,Bolt】,【M2,Nut】. An empty list appends nothing, so callers can test the length.
     */
    private static void appendErrInfo(List<String> materialNameList, StringBuilder materialName) {
        if (!materialNameList.isEmpty()) {
            if (materialNameList.size() == 1) {
                materialName.append("【");
                materialName.append(materialNameList.get(0));
                materialName.append("】");
            } else if (materialNameList.size() > 1) {
                for (int i = 0; i < materialNameList.size(); i++) {
                    if (i == materialNameList.size() - 1) {
                        materialName.append("【");
                        materialName.append(materialNameList.get(i));
                        materialName.append("】");
                    } else {
                        materialName.append("【");
                        materialName.append(materialNameList.get(i));
                        materialName.append("】");
                        materialName.append(",");
                    }
                }
            }
        }
    }

    /**
     * Always uses type "D" and route 0, matching the key from getBomFilterStr.
     */
    public static JSONObject getBomFilterJson(Long bomId, BigDecimal qty, Date expendbomtime) {
        JSONObject filterJson = getBomFilterJsonNew(bomId, qty, expendbomtime, 0L);
        filterJson.put("type", "D");
        return filterJson;
    }

    /**
     * Writes "id", "num", "time" and "routeId"; the type is added by the two callers.
     */
    public static JSONObject getBomFilterJsonNew(Long bomId, BigDecimal qty, Date expendbomtime, Long routeId) {
        JSONObject filterJson = new JSONObject();
        filterJson.put("id", bomId);
        filterJson.put("num", qty);
        filterJson.put("time", expendbomtime);
        filterJson.put("routeId", routeId);
        return filterJson;
    }

    public static JSONObject getBomFilterJsonType(Long bomId, BigDecimal qty, Date expendbomtime, String type,
        Long routeId) {
        JSONObject filterJson = getBomFilterJsonNew(bomId, qty, expendbomtime, routeId);
        filterJson.put("type", type);
        return filterJson;
    }

    /**
     * Copies the service parameters from the map to the request JSON. A null or empty map gives an
     * empty object, whose key from getMulBomFilterStr then uses the current time.
     */
    public static JSONObject getMulBOMJsonObjectParam(HashMap<String, Object> paramMap) {
        JSONObject paramObject = new JSONObject(10);
        if (paramMap == null || paramMap.size() < 1)
            return paramObject;

        Object bomId = paramMap.get("bomId");
        if (bomId != null && !bomId.equals(0L)) {
            paramObject.put("bomId", bomId);
        }

        paramObject.put("materialid", paramMap.get("materialid"));
        paramObject.put("expandConfig", paramMap.get("expandConfig"));
        paramObject.put("searchDate", paramMap.get("searchDate"));
        paramObject.put("configcode", paramMap.get("configcode"));
        // getParamsMapByValue never puts "version", so for maps built there this value is null.
        paramObject.put("version", paramMap.get("version"));
        paramObject.put("org", paramMap.get("org"));
        paramObject.put("num", paramMap.get("num"));
        paramObject.put("showtype", paramMap.get("showtype"));
        paramObject.put("purexpand", paramMap.get("purexpand"));
        paramObject.put("model", paramMap.get("model"));

        return paramObject;
    }

    /**
     * 获取工单对应的工序计划工序ID
     * 
     * @param saveBomStocks
     * @param baseData
     * @return
     */
    public static Map<String, Long> getWorkPlanIDMap(List<DynamicObject> saveBomStocks, OrderBaseData baseData) {
        // Maps "orderEntryId_oprparent_oprno" to the operation row id from "sfc_manftech"; for
        // example, entry 7 with parent "0" and number "10" gives "7_0_10". Only "pom_mftorder" and
        // "om_mftorder" entries with a process route, whose transaction type is absent or
        // process-enabled, are queried.
        Set<Object> orderEntryIDSet = new HashSet<>(saveBomStocks.size());
        for (DynamicObject saveBomStock : saveBomStocks) {
            Long orderEntryId = getOrderEntryIdByStock(saveBomStock);
            DynamicObject order = baseData.getOrderByEntryId(orderEntryId);
            DynamicObject orderEntry = baseData.getOrderEntry(orderEntryId);
            String orderName = order.getDataEntityType().getName();
            // "prop_mftorder" and purchase entries never get work plan ids.
            if ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)) {
                DynamicObject transactproduct = saveBomStock.getDynamicObject("transactiontypeid");
                if (transactproduct != null && !transactproduct.getBoolean("isprocedure")) {
                    continue;
                }
                // A missing process route gives 0, so the entry is not queried.
                Long processrouteId = orderEntry.get("processroute") != null
                    ? Long.parseLong(orderEntry.getDynamicObject("processroute").getPkValue().toString())
                    : 0;
                if (processrouteId != 0) {
                    orderEntryIDSet.add(orderEntryId);
                }
            }
        }

        Map<String, Long> workPlanMap = new HashMap<>(16);
        // With no qualifying entries, the method returns an empty map without querying.
        if (orderEntryIDSet == null || orderEntryIDSet.size() < 1) {
            return workPlanMap;
        }
        QFilter qfilter = new QFilter("mftentryseq", "in", orderEntryIDSet);
        // The try-with-resources closes the DataSet even when reading a row fails.
        try (DataSet ds = QueryServiceHelper.queryDataSet("mmc-createstockbybomutils-querytech",
            "sfc_manftech", "mftentryseq.id,oprentryentity.id,oprentryentity.oprparent,oprentryentity.oprno",
            new QFilter[] {qfilter}, "");) {
            while (ds.hasNext()) {
                Row arow = ds.next();
                Long id = arow.getLong("mftentryseq.id");
                String oprno = arow.getString("oprentryentity.oprno");
                String oprparent = arow.getString("oprentryentity.oprparent");
                // When two rows give the same key, the later row's id wins.
                workPlanMap.put(id + "_" + oprparent + "_" + oprno, arow.getLong("oprentryentity.id"));
            }
        }

        return workPlanMap;
    }

    /**
     * Returns true only when "showjump" is set and the material field is "A". Objects loaded
     * without these fields are reloaded by id first, so a partial reference still gives the right
     * answer.
     */
    public static boolean isShowJump(DynamicObject transactionType) {
        if (transactionType == null) {
            return false;
        }
        String stockmaterials = "";
        // Type "mpdm_transactout" reads "feedtype" and is reloaded through
        // BusinessDataServiceHelper. Every other type reads "stockmaterials" and is reloaded
        // through TransactionTypeQueryHelper.
        if (isWWTransactionType(transactionType)) {
            if (!transactionType.containsProperty("feedtype")
                || !transactionType.containsProperty("showjump")) {
                transactionType = BusinessDataServiceHelper
                    .loadSingleFromCache(transactionType.getPkValue(),
                        transactionType.getDataEntityType().getName());
            }
            stockmaterials = transactionType.getString("feedtype");
        } else {
            if (!transactionType.containsProperty("stockmaterials")
                || !transactionType.containsProperty("showjump")) {
                transactionType = TransactionTypeQueryHelper
                    .getDataCacheByID(transactionType.getPkValue());

            }
            stockmaterials = transactionType.getString("stockmaterials");
        }
        return transactionType.getBoolean("showjump") && "A".equals(stockmaterials);
    }

    /**
     * The test is a case-insensitive match on the entity type name.
     */
    private static boolean isWWTransactionType(DynamicObject transactionType) {
        return "mpdm_transactout".equalsIgnoreCase(transactionType.getDataEntityType().getName());
    }

    /**
     * The field may hold a loaded object or a bare Long id. An id is resolved through
     * baseData.getWwTranMapById, and any other value gives null.
     */
    public static DynamicObject getTransactionType(OrderBaseData baseData, DynamicObject saveBomStock) {
        DynamicObject transactproduct = null;

        Object transObj = saveBomStock.get("transactiontypeid");
        if (transObj instanceof DynamicObject) {
            transactproduct = saveBomStock.getDynamicObject("transactiontypeid");
        } else if (transObj instanceof Long) {
            transactproduct = baseData.getWwTranMapById((Long)transObj);
        }
        return transactproduct;
    }

    private static DynamicObject getMaterialMftFromBom(DynamicObject bomEntry, BomBaseData bbd, OrderBaseData baseData,
        Long orgId) {
        // A zero or missing id returns null without a lookup, which
        // createAndSetStockEntryValueByBom then treats as no production info.
        Long masterid = getMaterialId(bomEntry, bbd);
        if (masterid == null || masterid.equals(0L)) {
            return null;
        }
        return baseData.getOrgMaterialMftInfo(orgId, masterid);
    }

    /**
     * The BOM entry's material master takes precedence over bbd. The result is 0 when the entry
     * has no material and bbd is null.
     */
    private static Long getMaterialId(DynamicObject bomEntry, BomBaseData bbd) {
        DynamicObject entrymaterial = bomEntry.getDynamicObject("entrymaterial");
        Long masterid = 0L;
        if (entrymaterial == null) {
            if (bbd != null) {
                masterid = bbd.getMaterilID();
            }
        } else {
            masterid = (Long)entrymaterial.getDynamicObject("masterid").getPkValue();
        }
        return masterid;
    }

    private static boolean isNullLong(Long data) {
        return data == null || data.equals(0L);
    }

    /**
     * Two nulls count as equal and one null does not; otherwise the primary keys are compared.
     */
    private static boolean isDynamicObjectEquals(DynamicObject data1, DynamicObject data2) {
        if (data1 == null && data2 == null) {
            return true;
        }
        if (data1 == null || data2 == null) {
            return false;
        }
        return data1.getPkValue().equals(data2.getPkValue());
    }

    /**
     * Lets the same code fill row types that lack some of the optional fields, such as
     * "childbomid", "workstation" or "isjumplevel".
     */
    private static boolean hasProperties(DynamicObject data, String propertiesNumber) {
        return data.getDataEntityType().getProperties().containsKey(propertiesNumber);
    }

    /**
     * Passes no row list, so every row of every stock is linked.
     */
    public static void setPStockEntryId(List<DynamicObject> saveBomStocks) {
        for (DynamicObject saveBomStock : saveBomStocks) {
            setPStockEntryId(saveBomStock);
        }
    }

    public static void setPStockEntryId(DynamicObject saveBomStock) {
        setPStockEntryId(saveBomStock, null);
    }

    /**
     * Limits the linking to the rows whose ids are in stockEntryList.
     */
    public static void setParentEntryId(List<DynamicObject> saveBomStocks,
        List<DynamicObject> stockEntryList) {
        for (DynamicObject saveBomStock : saveBomStocks) {
            setPStockEntryId(saveBomStock, stockEntryList);
        }
    }

    /**
     * An empty or null list gives an empty set, which setPStockEntryId reads as all rows.
     */
    private static Set<Long> getStockEntryIdSet(List<DynamicObject> stockEntryList) {
        Set<Long> stockEntryIdSet = new HashSet<>(16);
        if (stockEntryList != null && !stockEntryList.isEmpty()) {
            for (DynamicObject stockEntry : stockEntryList) {
                stockEntryIdSet.add((Long)stockEntry.getPkValue());
            }
        }
        return stockEntryIdSet;
    }

    /**
     * Links each row with source type "A" or "C" to the row of its parent material. A null parent,
     * or a parent equal to the stock's "productid", gives 0; otherwise the nearest matching row's
     * id is used. For example, rows [X with parent product, Y with parent X] give Y the id of X's
     * row.
     */
    public static void setPStockEntryId(DynamicObject saveBomStock,
        List<DynamicObject> stockEntryList) {
        DynamicObject parentMaterial = saveBomStock.getDynamicObject("productid");
        DynamicObjectCollection stockEntrys = saveBomStock.getDynamicObjectCollection("stockentry");
        int isize = stockEntrys.size();
        Set<Long> stockEntryIdSet = getStockEntryIdSet(stockEntryList);
        for (int i = 0; i < isize; i++) {
            DynamicObject stockEntry = stockEntrys.get(i);
            // With a non-empty filter, rows whose id is not in it keep their current value.
            if (!stockEntryIdSet.isEmpty()) {
                if (!stockEntryIdSet.contains((Long)stockEntry.getPkValue())) {
                    continue;
                }
            }
            // A row type without either field ends the method for the whole stock, since all rows
            // share one type.
            if (!hasProperties(stockEntry, "pstockentryid") || !hasProperties(stockEntry, "parentmaterial")) {
                return;
            }
            if (validateSourceType(stockEntry)) {
                DynamicObject entryParentMaterial = stockEntry.getDynamicObject("parentmaterial");
                if (entryParentMaterial == null || isDynamicObjectEquals(parentMaterial, entryParentMaterial)) {
                    stockEntry.set("pstockentryid", Long.valueOf(0L));
                } else {
                    stockEntry.set("pstockentryid", findPStockEntryId(stockEntrys, entryParentMaterial, i));
                }
            }
        }

    }

    /**
     * 根据父物料换算领料子项分录的有效用量
     * 
     * @param saveBomStocks
     */
    public static void setUseRatioByFatherMaterial(List<DynamicObject> saveBomStocks) {
        for (DynamicObject saveBomStock : saveBomStocks) {
            setUseRatioByFatherMaterial(saveBomStock);
        }
    }

    /**
     * 根据父物料换算领料子项分录的有效用量
     * 
     * @param saveBomStock
     */
    public static void setUseRatioByFatherMaterial(DynamicObject saveBomStock) {
        // Records the usage ratio of each top-level row, meaning one whose parent is null or the
        // product, by material id. It then walks down one level at a time. The product's own id is
        // marked as processed, so rows pointing back to it are not handled as a deeper level.
        DynamicObject product = saveBomStock.getDynamicObject("productid");
        if (product == null) {
            return;
        }
        Set<Long> processedMaterialIds = new HashSet<>(16); // 记录已经处理的物料
        processedMaterialIds.add(product.getLong("id"));
        Map<Long, BigDecimal> curMaterialUseRatio = new HashMap<>(16); // 记录当前层的物料ID和有效用量
        DynamicObjectCollection stockEntrys = saveBomStock.getDynamicObjectCollection("stockentry");
        for (DynamicObject stockEntry : stockEntrys) {
            DynamicObject fatherMaterial = stockEntry.getDynamicObject("parentmaterial");
            // These rows form the first level passed to the recursion.
            if (fatherMaterial == null || isDynamicObjectEquals(fatherMaterial, product)) {
                BigDecimal curUseRatio = stockEntry.getBigDecimal("useratio");
                DynamicObject material = stockEntry.getDynamicObject("materialid");
                Long materialId = material == null ? 0L : material.getLong("id");
                processedMaterialIds.add(materialId);
                curMaterialUseRatio.put(materialId, curUseRatio);
            }
        }
        if (!curMaterialUseRatio.isEmpty()) {// 逐层递归处理下级物料
            setUseRatioByFatherMaterialRecursion(stockEntrys, processedMaterialIds, curMaterialUseRatio);
        }
    }

    /**
     * Processes one level: for each row whose parent is in the previous level, a parent ratio of 0
     * together with its own ratio of 100 zeroes its ratio and all its quantities. For example,
     * replacement A at 0, then B under A at 100, then C under B at 100: B and then C are both
     * zeroed.
     */
    private static void setUseRatioByFatherMaterialRecursion(DynamicObjectCollection stockEntrys,
        Set<Long> processedMaterialIds, Map<Long, BigDecimal> fatherMaterialUseRatio) {
        Map<Long, BigDecimal> curMaterialUseRatio = new HashMap<>(16);
        for (DynamicObject stockEntry : stockEntrys) {
            DynamicObject fatherMaterial = stockEntry.getDynamicObject("parentmaterial");
            if (fatherMaterial == null) {
                continue;
            }
            BigDecimal fatherUseratio = fatherMaterialUseRatio.get(fatherMaterial.getLong("id"));
            if (fatherUseratio != null) {
                DynamicObject material = stockEntry.getDynamicObject("materialid");
                if (material == null) {
                    continue;
                }
                BigDecimal curUseRatio = stockEntry.getBigDecimal("useratio");
                // A zeroed row passes 0 to its own children, so the zeroing carries down through
                // every level where the child ratio is 100.
                if (fatherUseratio.compareTo(BigDecimal.ZERO) == 0 && curUseRatio != null
                    && curUseRatio.compareTo(useRatio100) == 0) {
                    curUseRatio = BigDecimal.ZERO;
                    stockEntry.set("useratio", curUseRatio);
                    stockEntry.set("standqty", BigDecimal.ZERO);
                    stockEntry.set("demandqty", BigDecimal.ZERO);
                    stockEntry.set("extraratioqty", BigDecimal.ZERO);
                    stockEntry.set("lackraitioqty", BigDecimal.ZERO);
                    stockEntry.set("cansendqty", BigDecimal.ZERO);
                    stockEntry.set("unissueqty", BigDecimal.ZERO);
                }
                // Each material id enters a level only once. Because ids are never removed, the
                // recursion ends even when the parent links form a cycle.
                if (processedMaterialIds.add(material.getLong("id"))) {
                    curMaterialUseRatio.put(material.getLong("id"), curUseRatio);
                }

            }
        }
        // Stops when no new materials were found in this level.
        if (!curMaterialUseRatio.isEmpty()) {
            setUseRatioByFatherMaterialRecursion(stockEntrys, processedMaterialIds, curMaterialUseRatio);
        }

    }

    /**
     * True only when the row type has "sourcetype" and its value is "A" or "C"; rows from other
     * sources are neither linked nor used as parents.
     */
    private static boolean validateSourceType(DynamicObject stockEntry) {
        return hasProperties(stockEntry, "sourcetype")
            && (stockEntry.getString("sourcetype").equals("A") || stockEntry.getString("sourcetype").equals("C"));
    }

    /**
     * Searches backward from the row just before seq, then forward, so the nearest earlier match
     * wins. For example, with matches at 1 and 5 for seq 3, the result is the id at 1. It returns
     * 0 when nothing matches.
     */
    private static Long findPStockEntryId(DynamicObjectCollection stockEntrys, DynamicObject currentParentMaterial,
        int seq) {
        int isize = stockEntrys.size();
        if (seq > 0) {
            for (int i = seq - 1; i >= 0; i--) {
                DynamicObject stockEntry = stockEntrys.get(i);
                DynamicObject entryMaterial = stockEntry.getDynamicObject("materialid");
                if (validateSourceType(stockEntry) && isDynamicObjectEquals(entryMaterial, currentParentMaterial)) {
                    return (Long)stockEntry.getPkValue();
                }
            }
        }
        // Reached only when no earlier row matched.
        if (seq < isize - 1) {
            for (int i = seq + 1; i < isize; i++) {
                DynamicObject stockEntry = stockEntrys.get(i);
                DynamicObject entryMaterial = stockEntry.getDynamicObject("materialid");
                if (validateSourceType(stockEntry) && isDynamicObjectEquals(entryMaterial, currentParentMaterial)) {
                    return (Long)stockEntry.getPkValue();
                }
            }
        }
        return 0L;
    }

    /**
     * A referenced object gives its "id", a Long is returned as it is, and any other value gives
     * 0.
     */
    private static Long getPkid(Object obj) {
        Long objId = 0L;
        if (obj instanceof DynamicObject) {
            objId = ((DynamicObject)obj).getLong("id");
        }
        if (obj instanceof Long) {
            objId = (Long)obj;
        }
        return objId;
    }

    /**
     * Asks RequireTypeService for the requirement types of every child material in every org,
     * using the first stock's type name as the bill type. The result replaces baseData's map and
     * is read when each row's "entryrequiretype" is set.
     */
    private static void setOrgmaterialRequiretype(List<DynamicObject> saveBomStocks, OrderBaseData baseData,
        Map<Long, List<BomBaseData>> orderEntryBaseMap, Set<Long> orgIds) {
        // 获取BomBaseData集合中的子项物料ID
        Collection<List<BomBaseData>> bomBaseDataListSet = orderEntryBaseMap.values();
        Set<Long> materialIdSet = new HashSet<>(16);
        // Merges the children of all order entries into one set, so each org is queried for every
        // child, not only its own orders' children.
        bomBaseDataListSet.forEach(bomBaseDataList -> materialIdSet
            .addAll(bomBaseDataList.stream().map(x -> x.getMaterilID()).collect(Collectors.toSet())));
        // 按组织放入物料ID集合
        Map<Long, Set<Long>> orgmaterials = new HashMap<>(16);
        // Every org shares the same set object.
        orgIds.forEach(orgId -> {
            orgmaterials.put(orgId, materialIdSet);
        });
        // Requires a non-empty list; expandBomStocks checks this before the call.
        String billType = saveBomStocks.get(0).getDynamicObjectType().getName();
        @SuppressWarnings("rawtypes")
        Map orgmaterialRequiretype = (Map)DispatchServiceHelper.invokeBizService("bd", "sbd",
            "RequireTypeService", "getRequireType", new Object[] {orgmaterials, billType});
        // The service result is stored as it is, with keys read as org id text followed by
        // material id text.
        baseData.setOrgMaterialRequretype(orgmaterialRequiretype);
    }
}
