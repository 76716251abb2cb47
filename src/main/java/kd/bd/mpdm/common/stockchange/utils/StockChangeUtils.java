/*
 * Supports change bills for production stock bills. It builds query filters for choosing stock
 * bills and fills a change-bill entry row from the chosen stock bill. It also loads the related
 * stock bills, open change bills, process records and change logs into maps keyed by bill number
 * or id, and writes change logs after an operation. The one piece of shared state is a per-thread
 * cache of loaded stock bills. getStockNoDymMap fills that cache, and removeStockThreadLocal must
 * clear it once the caller is done, as afterLog does at its end.
 */
package kd.bd.mpdm.common.stockchange.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.mftorder.utils.MPDMMftGenStocksUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @descripiton 生产待发变更单工具类
 */
public class StockChangeUtils {
    /**
     * 生产待发不变更字段
     */
    public static final String STOCKNOCHANGEFIELDS = "bomreversion,qtytype,useratio,iscannegative,isstockallot,outorgunitid,"
            + "outwarehouseid,outlocation,isbackflush,backflushtime,isjumplevel,parentmaterial," + "ecostcenter";

    /**
     * 当前线程内按生产待发单号集合缓存的生产待发单
     */
    private static final ThreadLocal<Map<Integer, Map<String, DynamicObject>>> stockThreadLocal = new ThreadLocal<>();

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private StockChangeUtils() {
    }

    /**
     * 根据来源类型srcIndex以及实体名称srcName 获取目标类型targetIndex的实体名称
     * @param srcIndex 来源类型
     * @param targetIndex 目标类型
     * @param srcName 来源实体名称
     * @return 目标实体名称
     */
    public static String getEntityName(int srcIndex, int targetIndex, String srcName) {
        String stockName = StockChangeMapping.getEntityName(srcIndex, targetIndex, srcName);
        // The mapping signals "no target" by returning "0" or an empty string, and both are turned
        // into a KDBizException. In the message, %1$s is srcIndex, %2$s is srcName and %3$s is
        // targetIndex, so the order of the format arguments must match the resource text.
        if (stockName.equals("0") || stockName.equals("")) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("根据%1$s%2$s获取%3$s失败，请联系制造云mmc管理员维护实体映射。", "StockChangeUtils_0",
                            "bd-mpdm-common"), srcIndex, srcName, targetIndex));
        }
        return stockName;
    }

    /**
     * Does the same lookup as the three-argument overload, but returns defaultTargetName instead
     * of throwing when the mapping yields "0" or an empty string.
     */
    public static String getEntityName(int srcIndex, int targetIndex, String srcName, String defaultTargetName) {
        String stockName = StockChangeMapping.getEntityName(srcIndex, targetIndex, srcName);
        if (stockName.equals("0") || stockName.equals("")) {
            return defaultTargetName;
        }
        return stockName;
    }

    /**
     * 获取生产待发过滤条件
     * @return 获取生产待发过滤条件
     */
    public static List<QFilter> getStockFilter(IDataModel model) {
        // These three conditions always apply: the order entry's bizstatus is "A", billstatus is
        // "C", and the transaction type has isstockchange set to "1".
        QFilter bizFilter = new QFilter("orderentryid.bizstatus", "=", "A");
        QFilter auditFilter = new QFilter("billstatus", "=", "C");
        QFilter transcationFilter = new QFilter("transactiontypeid.isstockchange", "=", "1");

        // 加上组织和事务类型过滤
        DynamicObject tran = (DynamicObject) model.getValue("transactiontypeid");
        QFilter transFilter;
        // When no transaction type is chosen, the condition becomes an equality with 0L rather
        // than being dropped, so the list always holds a transaction-type condition.
        if (tran != null) {
            transFilter = new QFilter("transactiontypeid.id", "=", tran.getPkValue());
        } else {
            transFilter = new QFilter("transactiontypeid", "=", 0L);
        }
        DynamicObject org = (DynamicObject) model.getValue("org");
        QFilter orgFilter;
        // Organisation is treated the same way: a missing org yields an "org.id = 0L" condition,
        // never an absent one.
        if (org != null) {
            orgFilter = new QFilter("org.id", "=", org.getPkValue());
        } else {
            orgFilter = new QFilter("org.id", "=", 0L);
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(bizFilter);
        filters.add(auditFilter);
        filters.add(transcationFilter);
        filters.add(transFilter);
        filters.add(orgFilter);
        // Extra conditions depend on the form's entity name. om_xmftstock adds a supplier match,
        // but only when suppliertop is filled. prop_xmftstock adds plan status "C", excludes stock
        // entries with source type "D" or "E", and requires a material on the stock entry.
        if ("om_xmftstock".equals(model.getDataEntity().getDataEntityType().getName())) {
            DynamicObject supplier = (DynamicObject) model.getValue("suppliertop");
            if (supplier != null) {
                filters.add(new QFilter("orderentryid.supplier", "=", supplier.getPkValue()));
            }
        } else if ("prop_xmftstock".equals(model.getDataEntity().getDataEntityType().getName())) {
            QFilter planFilter = new QFilter("orderentryid.planstatus", "=", "C");
            filters.add(planFilter);

            QFilter sourcetypeFilter = new QFilter("stockentry.sourcetype", "not in", new Object[] { "D", "E" });
            filters.add(sourcetypeFilter);

            QFilter materialidFilter = QFilter.isNotNull("stockentry.materialid");
            filters.add(materialidFilter);
        }
        return filters;
    }

    /**
     * 填充界面生产待发相关的值
     * @param stock 生产待发 界面选择的生产待发对象
     * @param changeIndex 当前修改的分录行索引
     * @param currentSelectIndex 当前选择的分录行索引
     * @param model 数据模型
     * @param view 界面
     */
    public static void setStockInfo(DynamicObject stock, int changeIndex, int currentSelectIndex, IDataModel model,
            IFormView view) {
        // 当前单据实体名称
        String entityName = model.getDataEntityType().getName();
        // A null stock clears every link field on the row and zeroes the three quantities. The
        // rework, demanddate and productconfiguredcode fields are left as they were in this
        // branch.
        if (stock == null) {
            model.setValue("stockid", null, changeIndex);
            model.setValue("stockno", null, changeIndex);
            model.setValue("productbaseqty", null, changeIndex);
            model.setValue("productbaseunit", null, changeIndex);
            model.setValue("producttransid", null, changeIndex);
            model.setValue("entryorderentryid", null, changeIndex);
            model.setValue("entryorderno", null, changeIndex);
            model.setValue("prodeptorgid", null, changeIndex);
            model.setValue("productno", null, changeIndex);
            model.setValue("backflushtime", null, changeIndex);
            model.setValue("qtynumerator", BigDecimal.ZERO, changeIndex);
            model.setValue("standqty", BigDecimal.ZERO, changeIndex);
            model.setValue("demandqty", BigDecimal.ZERO, changeIndex);
            // prop_xmftstock需要设置产品线
            if ("prop_xmftstock".equals(entityName)) {
                model.setValue("entryproductline", null, changeIndex);
            }
            // 组织为空时不再填充当前行的界面字段
            DynamicObject mtfOrg = (DynamicObject) model.getValue("org");
            if (mtfOrg == null) {
                return;
            }
        } else {
            // stockid holds the primary key as a string, not as a reference object.
            model.setValue("stockid", stock.getPkValue().toString(), changeIndex);
            model.setValue("stockno", stock.get("billno"), changeIndex);
            model.setValue("productbaseqty", stock.get("baseqty"), changeIndex);
            model.setValue("productbaseunit", stock.get("baseunitid"), changeIndex);
            model.setValue("producttransid", stock.get("transactiontypeid"), changeIndex);
            model.setValue("entryorderentryid", stock.get("orderentryid"), changeIndex);
            model.setValue("entryorderno", stock.get("orderno"), changeIndex);
            model.setValue("prodeptorgid", stock.get("mftdeptorgid"), changeIndex);

            // 产品
            model.setValue("productno", stock.get("productid"), changeIndex);
            DynamicObject product = stock.getDynamicObject("productid");
            DynamicObject material = (DynamicObject) model.getValue("materialid", changeIndex);
            // 判断是否返工
            model.setValue("rework", "false", changeIndex);
            if (material != null && product != null && material.getPkValue().equals(product.getPkValue())) {
                model.setValue("rework", "true", changeIndex);
            }
            // 需求日期
            model.setValue("demanddate", stock.getDynamicObject("orderentryid").get("planbegintime"), changeIndex);
            // 生产回冲
            String isbackflush = (String) model.getValue("isbackflush", changeIndex);
            // The backflush time is copied from the stock bill's transaction type only when the
            // row's isbackflush is "B". Otherwise the row keeps whatever backflushtime it already
            // had.
            if ("B".equals(isbackflush)) {
                DynamicObject transac = (DynamicObject) stock.get("transactiontypeid");
                if (transac != null) {
                    model.setValue("backflushtime", transac.get("backflushtime"), changeIndex);
                }
            }
            model.setValue("productconfiguredcode", stock.get("configuredcode"), changeIndex);
            // The quantities are zeroed in both branches, so choosing a different stock bill never
            // carries old quantities over.
            model.setValue("qtynumerator", BigDecimal.ZERO, changeIndex);
            model.setValue("standqty", BigDecimal.ZERO, changeIndex);
            model.setValue("demandqty", BigDecimal.ZERO, changeIndex);
            // prop_xmftstock需要设置产品线
            if ("prop_xmftstock".equals(entityName)) {
                model.setValue("entryproductline", stock.get("productline"), changeIndex);
            }
            // 组织为空时不再填充当前行的界面字段
            DynamicObject mtfOrg = (DynamicObject) model.getValue("org");
            if (mtfOrg == null) {
                return;
            }
        }
        // The header-level fields (warehousefield, locationfield and so on) mirror only the
        // currently selected row. They are copied only when the changed row is that row. The
        // location field's editability is set before its value is copied.
        if (changeIndex == currentSelectIndex) {
            model.setValue("warehousefield", model.getValue("warehouseid", changeIndex));
            // 锁定库位字段
            lockLocationField(model.getValue("warehouseid", changeIndex), view);
            model.setValue("locationfield", model.getValue("location", changeIndex));
            model.setValue("backflushtimefield", model.getValue("backflushtime", changeIndex));
            model.setValue("demanddatefield", model.getValue("demanddate", changeIndex));
        }
    }

    /**
     * 根据仓库是否开启库位，设置库位字段是否可编辑；仓库为空时库位置灰
     * @param newObj 界面仓库字段值
     */
    private static void lockLocationField(Object newObj, IFormView view) {
        // A warehouse reference is resolved by its Long key, and the warehouse is reloaded to read
        // isopenlocation. The location field is enabled only when that flag is true. A null
        // warehouse always disables it.
        if (newObj != null) {
            long warehouseId = (Long) ((DynamicObject) newObj).getPkValue();
            DynamicObject warehouse = BusinessDataServiceHelper.loadSingle(warehouseId, "bd_warehouse");
            boolean isopenlocation = warehouse.getBoolean("isopenlocation");
            if (isopenlocation) {
                view.setEnable(Boolean.TRUE, new String[] { "locationfield" });
            } else {
                view.setEnable(Boolean.FALSE, new String[] { "locationfield" });
            }
        } else {
            view.setEnable(Boolean.FALSE, new String[] { "locationfield" });
        }
    }

    /**
     * 获取生产待发过滤条件
     * @return 获取生产待发过滤条件
     */
    public static List<QFilter> getStockFilter() {
        // This variant has no model. It returns plan status "C" plus the three fixed conditions of
        // the model-based variant, without any organisation, transaction-type or entity-specific
        // condition.
        QFilter planFilter = new QFilter("orderentryid.planstatus", "=", "C");
        QFilter bizFilter = new QFilter("orderentryid.bizstatus", "=", "A");
        QFilter auditFilter = new QFilter("billstatus", "=", "C");
        QFilter transcationFilter = new QFilter("transactiontypeid.isstockchange", "=", "1");
        List<QFilter> filters = new ArrayList<>();
        filters.add(planFilter);
        filters.add(bizFilter);
        filters.add(auditFilter);
        filters.add(transcationFilter);
        return filters;
    }

    /**
     * 修改生产待发后，记录变更日志实体
     * @param e：操作结束参数
     */
    public static void afterLog(AfterOperationArgs e) {
        DynamicObject[] stockChangeBills = e.getDataEntities();
        // Existing logs for these bills are handled by StockChangeLogUtils first, and only then
        // are new logs built for every entry.
        StockChangeLogUtils.validateLogIsExistAndDelete(stockChangeBills);
        List<DynamicObject> saveLogList = new ArrayList<>(16);
        // 获取生产待发
        Map<String, DynamicObject> stockNoDymMap =
                getStockNoDymMap(stockChangeBills, stockChangeBills[0].getDataEntityType().getName());
        for (int i = 0; i < stockChangeBills.length; i++) {
            // 生产待发变更单
            DynamicObject stockChangeBill = stockChangeBills[i];
            DynamicObjectCollection entryCol = stockChangeBill.getDynamicObjectCollection("stockentry");
            for (int j = 0; j < entryCol.size(); j++) {
                // 获取生产待发变更单的第j行
                DynamicObject stockChangeEntry = entryCol.get(j);
                // 插入日志
                DynamicObject stockLog = updateChangeLog(stockChangeBill, stockChangeEntry, stockNoDymMap);
                // updateChangeLog returns null for entries without a stock bill number, and such
                // entries add nothing to the batch.
                if (null != stockLog) {
                    saveLogList.add(stockLog);
                }
            }
        }
        if (!saveLogList.isEmpty()) {
            // All logs are saved in a single call, and only when at least one was built.
            SaveServiceHelper.save(saveLogList.toArray(new DynamicObject[saveLogList.size()]));
        }
        // The per-thread cache filled by getStockNoDymMap is dropped here, once logging is
        // complete.
        removeStockThreadLocal();
    }

    /**
     * Callers of getStockNoDymMap must call this afterwards. Otherwise the cache stays on the
     * thread, and a later call with the same set of bill numbers gets the old objects back.
     */
    public static void removeStockThreadLocal() {
        stockThreadLocal.remove();
    }

    /**
     * 获取选中单据涉及到的生产待发单Map
     * @param stockChangeBills 生产待发变更列表
     * @param stockChangeName 生产待发变更单名称
     * @return 生产待发单号与生产待发单的Map
     */
    public static Map<String, DynamicObject> getStockNoDymMap(DynamicObject[] stockChangeBills, String stockChangeName) {
        // When no entry has a stock bill number, an empty map is returned, and nothing is loaded
        // or cached.
        Map<String, DynamicObject> stockNoDymMap = new HashMap<>(16);
        // 获取涉及到的生产待发单号集合
        Set<String> stockNoList = getStockNoList(stockChangeBills);
        if (stockNoList.isEmpty()) {
            return stockNoDymMap;
        }

        StringBuilder billnoKeys = new StringBuilder();

        for (String billno : stockNoList) {
            billnoKeys.append(billno);
        }
        // The cache key is the hash of the bill numbers joined without a separator, in the set's
        // iteration order. For example, iterating "A1" then "B2" gives the key "A1B2".hashCode().
        int billnoHashCode = billnoKeys.toString().hashCode();
        // 清空stringbuffer
        if (billnoKeys.length() > 0) {
            billnoKeys.delete(0, billnoKeys.length());
        }
        Map<Integer, Map<String, DynamicObject>> stockDataMap = stockThreadLocal.get();
        // The per-thread map is created lazily on first use and stays on the thread until
        // removeStockThreadLocal runs.
        if (stockDataMap == null) {
            stockDataMap = new HashMap<>();
            stockThreadLocal.set(stockDataMap);
        }

        Map<String, DynamicObject> dataMap = stockDataMap.get(billnoHashCode);
        // Only a non-empty cached map counts as a hit, so an empty result is loaded again on the
        // next call.
        if (dataMap != null && !dataMap.isEmpty()) {
            return dataMap;
        }

        // 加载对应生产待发单
        String orderName = StockChangeUtils.getEntityName(3, 0, stockChangeName);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(orderName);
        EntityType subEntryType = mainType.getAllEntities().get("treeentryentity");
        DynamicObject orderEntry = new DynamicObject(subEntryType);
        IDataEntityType dataEntityType = orderEntry.getDataEntityType();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(dataEntityType);
        cacheManager.removeByDt();

        // Stock bills of the entity mapped by (3, 1) are loaded with the full field list from
        // selectStockProperties and matched by bill number. If two loaded bills share a bill
        // number, the later one wins.
        DynamicObject[] stockDyms = BusinessDataServiceHelper.load(
                StockChangeUtils.getEntityName(3, 1, stockChangeName), selectStockProperties(stockChangeName),
                new QFilter[] { new QFilter("billno", "in", stockNoList) });
        for (DynamicObject stockDym : stockDyms) {
            stockNoDymMap.put(stockDym.getString("billno"), stockDym);
        }
        stockDataMap.put(billnoHashCode, stockNoDymMap);
        return stockNoDymMap;
    }

    /**
     * 拼装生产待发字段
     * @param stockChangeName 生产待发变更单名称
     * @return 生产待发字段
     */
    public static String selectStockProperties(String stockChangeName) {
        // 获取生产待发单分录字段
        Set<String> stockFields = getAllStockEentryFields(stockChangeName);
        // The select string is a fixed list of header fields, then every stock entry field
        // prefixed with "stockentry.", and then stockentry.pid. For example, the entry fields qty
        // and materialid add ",stockentry.qty,stockentry.materialid,stockentry.pid".
        StringBuilder sb = new StringBuilder(
                "id,billno,productid,billstatus,orderno,productmasterid,orderid,qty,baseqty,billauxqty,orderentryid,"
                        + "baseunitid,unitid,billauxunit,org,bomid,replaceno,modifytime,modifier,auxproperty,transactiontypeid,stockentry.seq"
                        + ",mftdeptorgid,configuredcode,tracknumber,bdproject,isinitbill");
        // 遍历生产待发字段
        for (String stockField : stockFields) {
            sb.append(',');
            sb.append("stockentry");
            sb.append('.');
            sb.append(stockField);
        }
        sb.append(',');
        sb.append("stockentry");
        sb.append(".pid");
        return sb.toString();
    }

    /**
     * 获取生产待发是否已存在未审核变更单
     * @param stockChangeBills 生产待发变更列表
     * @param stockChangeName 生产待发变更单名称
     * @return 生产待发变更单Map
     */
    public static Map<String, Boolean> getStockNoChangeMap(DynamicObject[] stockChangeBills, String stockChangeName) {
        Map<String, Boolean> stockNoChangeMap = new HashMap<>(16);
        // 获取涉及到的生产待发单号集合
        Set<String> stockNoList = getStockNoList(stockChangeBills);
        // Loads change bills of the same entity whose billstatus is not "C" and which have an
        // entry for one of the collected stock bill numbers.
        DynamicObject[] stockChangeDyms = BusinessDataServiceHelper.load(stockChangeName, "stockentry.stockno",
                new QFilter[] { new QFilter("stockentry.stockno", "in", stockNoList)
                        .and(new QFilter("billstatus", "!=", "C")) });
        for (DynamicObject stockChangeDym : stockChangeDyms) {
            DynamicObjectCollection entryCol = stockChangeDym.getDynamicObjectCollection("stockentry");
            for (DynamicObject entry : entryCol) {
                // The stored value is always TRUE, so a bill number that is absent from the map
                // means no such change bill was found.
                stockNoChangeMap.put(entry.getString("stockno"), Boolean.TRUE);
            }
        }
        return stockNoChangeMap;
    }

    /**
     * 获取生产待发[已存在变更单]
     * @param stockChangeBills 生产待发变更列表
     * @param stockChangeName 生产待发变更单名称
     * @return 生产待发变更单Map
     */
    public static Map<String, String> getStockNoChangeBillnoMap(DynamicObject[] stockChangeBills,
            String stockChangeName) {
        Map<String, String> stockNoBillnoMap = new HashMap<>(16);
        // 获取涉及到的生产待发单号集合
        Set<String> stockNoList = getStockNoList(stockChangeBills);
        DynamicObject[] stockChangeDyms = BusinessDataServiceHelper.load(stockChangeName, "stockentry.stockno,billno",
                new QFilter[] { new QFilter("stockentry.stockno", "in", stockNoList)
                        .and(new QFilter("billstatus", "!=", "C")) });
        for (DynamicObject stockChangeDym : stockChangeDyms) {
            DynamicObjectCollection entryCol = stockChangeDym.getDynamicObjectCollection("stockentry");
            for (DynamicObject entry : entryCol) {
                // When several such change bills cover the same stock bill number, the last one
                // loaded decides the stored bill number.
                stockNoBillnoMap.put(entry.getString("stockno"), stockChangeDym.getString("billno"));
            }
        }
        return stockNoBillnoMap;
    }

    /**
     * 获取生产待发编码集合
     * @param stockChangeBills 生产待发变更列表
     * @return 生产待发编码集合
     */
    private static Set<String> getStockNoList(DynamicObject[] stockChangeBills) {
        // Collects the distinct stock bill numbers from every entry of every bill. The HashSet
        // drops duplicates, and empty strings are skipped.
        Set<String> stockNoList = new HashSet<>(stockChangeBills.length);
        for (int i = 0; i < stockChangeBills.length; i++) {
            // 生产待发变更单
            DynamicObject stockChangeBill = stockChangeBills[i];
            DynamicObjectCollection entryCol = stockChangeBill.getDynamicObjectCollection("stockentry");
            for (int j = 0; j < entryCol.size(); j++) {
                // 获取生产待发变更单的第j行
                DynamicObject stockChangeEntry = entryCol.get(j);
                String stockNo = stockChangeEntry.getString("stockno");
                if (!"".equals(stockNo)) {
                    stockNoList.add(stockNo);
                }
            }
        }
        return stockNoList;
    }

    /**
     * 记录日志中批量更新生产待发时，插入日志实体
     * @param stockChangeBill 生产待发变更单实体
     * @param stockChangeEntry 生产待发变更单明细实体
     * @return 日志实体
     */
    private static DynamicObject updateChangeLog(DynamicObject stockChangeBill, DynamicObject stockChangeEntry,
            Map<String, DynamicObject> stockNoDymMap) {
        DynamicObject stockLog = null;
        // 变更类型
        // A:新增 B：修改
        String changeType = stockChangeEntry.getString("entrychangetype");
        // 生产待发单号
        String stockNo = stockChangeEntry.getString("stockno");
        // Entries without a stock bill number produce no log. For any other entry, the map must
        // hold its stock bill, because the stock bill's entries are read without a null check.
        if ("".equals(stockNo)) {
            return null;
        }
        String stockChangeName = stockChangeBill.getDataEntityType().getName();
        DynamicObject stockBill = stockNoDymMap.get(stockNo);
        DynamicObjectCollection stockBillEntryCols = stockBill.getDynamicObjectCollection("stockentry");
        List<ChangeObject> changeFieldList = new ArrayList<>();
        DynamicObject stockBillEntryOld;
        // For change type "B", the old stock entry is found by comparing keys with the entry's
        // entryidf reference. If that reference is null or no entry matches, the change list stays
        // empty. Type "A" builds the list from the change entry alone. Any other type keeps the
        // list empty.
        if (StringUtils.equals("B", changeType)) {
            // 通过分录F7关联生产待发分录的值
            DynamicObject stockEntryF7 = stockChangeEntry.getDynamicObject("entryidf");
            if (stockEntryF7 != null) {
                stockBillEntryOld = null;
                String stockentryid = stockEntryF7.getPkValue().toString();
                // The loop does not stop at a match, so if several entries matched, the last one
                // would be used.
                for (DynamicObject stockBillEntry : stockBillEntryCols) {
                    if (stockBillEntry.getPkValue().toString().equals(stockentryid)) {
                        stockBillEntryOld = stockBillEntry;
                    }
                }
                if (stockBillEntryOld != null) {
                    // 获取分录上单变更的字段
                    changeFieldList = NewStockChangeLogUtils.getChangeFieldList(stockChangeEntry, stockBillEntryOld,
                            stockChangeName);
                }
            }
        } else if (StringUtils.equals("A", changeType)) {
            changeFieldList = NewStockChangeLogUtils.getChangeFieldList(stockChangeEntry, stockChangeName);
        }
        // addChangeLog is called even with an empty change list, so whether a log is produced in
        // that case is decided there.
        stockLog = NewStockChangeLogUtils.addChangeLog(changeFieldList, stockChangeEntry, stockChangeBill);
        return stockLog;
    }

    /**
     * 判断该单的生产待发【已存在未审核变更】
     * @param stockChangeEntry 分录实体
     * @param stockNoChangeMap 生产待发编码集合
     * @return true 已存在未审核变更单
     */
    public static boolean changeExistUnAuditChange(DynamicObject stockChangeEntry,
            Map<String, Boolean> stockNoChangeMap) {
        Boolean hasUnauditedChange = stockNoChangeMap.get(stockChangeEntry.getString("stockno"));
        // A missing entry in the map means false. Otherwise the stored flag is returned as it is.
        if (null == hasUnauditedChange) {
            return false;
        }
        return hasUnauditedChange;
    }

    /**
     * 获取生产待发变更[已存在变更单单号]
     * @param stockChangeEntry 生产待发变更实体
     * @param stockNoChangeMap 生产待发待变更单Map
     * @return 生产待发对应的存在的变更单单号
     */
    public static String changeExistUnAuditChangeBillno(DynamicObject stockChangeEntry,
            Map<String, String> stockNoChangeMap) {
        // Returns null when the map holds no change bill for the entry's stock bill number.
        return stockNoChangeMap.get(stockChangeEntry.getString("stockno"));
    }

    /**
     * 获取生产待发变更单列表Map
     * @param stockChangeBills 生产待发变更单列表
     * @param stockChangeName 生产待发名称
     * @return 生产待发变更Map
     */
    public static Map<String, DynamicObject> getStockChangeMap(DynamicObject[] stockChangeBills,
            String stockChangeName) {
        Map<String, DynamicObject> stockChangeMap = new HashMap<>(16);
        // 获取涉及到的生产待发变更单id集合
        Set<Long> stockChangeIdList = new HashSet<>();
        for (DynamicObject stockChangeBill : stockChangeBills) {
            // Bills whose key prints as "0" are left out of the id set. The remaining keys are
            // cast to Long.
            if (!"0".equals(stockChangeBill.getPkValue().toString())) {
                stockChangeIdList.add((Long) stockChangeBill.getPkValue());
            }
        }
        // These bills are loaded with the stock field list from selectStockProperties, and the
        // result is keyed by the primary key as a string.
        DynamicObject[] stockDyms = BusinessDataServiceHelper.load(stockChangeName,
                StockChangeUtils.selectStockProperties(stockChangeName),
                new QFilter[] { new QFilter("id", "in", stockChangeIdList) });
        for (DynamicObject stockDym : stockDyms) {
            stockChangeMap.put(stockDym.getPkValue().toString(), stockDym);
        }
        return stockChangeMap;
    }

    /**
     * 获取工艺字段Map
     * @param stockChangeBills 生产待发变更单列表
     * @param stockChangeName 生产待发名称
     * @return ManfTechMap
     */
    public static Map<String, DynamicObject> getManftechMap(DynamicObject[] stockChangeBills, String stockChangeName) {
        Map<String, DynamicObject> manftechMap = new HashMap<>(16);
        // 获取涉及到的生产订单分录id集合
        Set<Long> orderEntryList = new HashSet<>();
        for (int i = 0; i < stockChangeBills.length; i++) {
            // 生产待发变更单
            DynamicObject stockChangeBill = stockChangeBills[i];
            DynamicObjectCollection entryCol = stockChangeBill.getDynamicObjectCollection("stockentry");
            for (int j = 0; j < entryCol.size(); j++) {
                // 获取生产待发变更单的第j行
                DynamicObject stockChangeEntry = entryCol.get(j);
                // Collects the key of each entry's linked order entry, skipping rows that have
                // none.
                DynamicObject orderEntry = stockChangeEntry.getDynamicObject("entryorderentryid");
                if (orderEntry != null) {
                    orderEntryList.add((Long) orderEntry.getPkValue());
                }
            }
        }
        // Records of the entity mapped by (3, 2) are matched on mftentryseq and keyed by that
        // reference's key as a string, so only one record per order entry is kept, and the last
        // one loaded wins.
        DynamicObject[] manftechDyms = BusinessDataServiceHelper.load(getEntityName(3, 2, stockChangeName),
                MPDMMftGenStocksUtils.manftechSelectProperties().toString(),
                new QFilter[] { new QFilter("mftentryseq", "in", orderEntryList) });
        for (DynamicObject manftechDym : manftechDyms) {
            manftechMap.put(manftechDym.getDynamicObject("mftentryseq").getPkValue().toString(), manftechDym);
        }
        return manftechMap;
    }

    /**
     * 获取变更日志Map
     * @param stockChangeBills 生产待发变更单列表
     * @param stockChangeName 生产待发变更单名称
     * @return 变更分录id与变更日志的Map
     */
    public static Map<String, DynamicObject> getStockChangeLogMap(DynamicObject[] stockChangeBills,
            String stockChangeName) {
        Map<String, DynamicObject> stockChangeMap = new HashMap<>(16);
        // 获取涉及到的生产待发变更单分录id集合
        Set<String> stockChangeIdList = new HashSet<>();
        for (DynamicObject stockChangeBill : stockChangeBills) {
            DynamicObjectCollection entryCol = stockChangeBill.getDynamicObjectCollection("stockentry");
            for (int j = 0; j < entryCol.size(); j++) {
                // Every change-bill entry key, as a string, is used to find logs of the entity
                // mapped by (3, 4).
                stockChangeIdList.add(entryCol.get(j).getPkValue().toString());
            }
        }
        DynamicObject[] stockDyms =
                BusinessDataServiceHelper.load(getEntityName(3, 4, stockChangeName), "entryidf,id,"
                        + "stockchangeentryid,billstatus", new QFilter[] { new QFilter("stockchangeentryid", "in",
                        stockChangeIdList) });
        for (DynamicObject stockDym : stockDyms) {
            // The logs are keyed by stockchangeentryid. If one change entry has several logs, the
            // last one loaded wins.
            stockChangeMap.put(stockDym.getString("stockchangeentryid"), stockDym);
        }
        return stockChangeMap;
    }

    /**
     * 获取生产待发单分录的所有字段
     *
     * @param stockChangeName 生产待发变更单名称
     * @return 生产待发分录字段
     */
    public static Set<String> getAllStockEentryFields(String stockChangeName) {
        // Returns the field names of the stockentry entry of the entity mapped by (3, 1), without
        // setuplocation and isGroupNode. selectStockProperties uses this set to build its field
        // list.
        MainEntityType mainType = EntityMetadataCache
                .getDataEntityType(getEntityName(3, 1, stockChangeName));
        EntityType subEntryType = mainType.getAllEntities().get("stockentry");
        Set<String> keySet = subEntryType.getFields().keySet();

        keySet.remove("setuplocation");
        keySet.remove("isGroupNode");
        return keySet;
    }

    /**
     * 获取生产待发单单头的所有字段
     * @param stockChangeName 生产待发变更单名称
     * @return 生产待发单头字段
     */
    public static Set<String> getAllStockFields(String stockChangeName) {
        // Returns the header field names of the same entity, with the stockentry collection field
        // removed.
        MainEntityType mainType = EntityMetadataCache
                .getDataEntityType(getEntityName(3, 1, stockChangeName));
        Set<String> keySet = mainType.getFields().keySet();
        // 删除分录字段
        keySet.remove("stockentry");
        return keySet;
    }

    /**
     * 根据stockChangeBills与生产待发单名称返回分录对应的生产待发单
     * @param stockChangeBills 生产待发变更单列表
     * @param stockName 生产待发单名称
     * @return 生产待发F7Map
     */
    public static Map<Object, DynamicObject> getStockF7Map(DynamicObject[] stockChangeBills, String stockName) {
        // The ORM entity cache for the stockentry entry type of stockName is cleared before the
        // reference records are loaded.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(stockName);
        EntityType subEntryType = mainType.getAllEntities().get("stockentry");
        DynamicObject stockEntry = new DynamicObject(subEntryType);
        IDataEntityType dataEntityType = stockEntry.getDataEntityType();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(dataEntityType);
        cacheManager.removeByDt();

        Map<Object, DynamicObject> stockF7Map = new HashMap<>(16);
        Set<Object> stockF7IdList = new HashSet<>();
        for (DynamicObject stockChangeBill : stockChangeBills) {
            DynamicObjectCollection entryCol = stockChangeBill.getDynamicObjectCollection("stockentry");
            for (int j = 0; j < entryCol.size(); j++) {
                // Each entry's stockentryid must hold a numeric string, because a blank or
                // non-numeric value makes Long.parseLong throw NumberFormatException.
                Object entryidf = Long.parseLong(entryCol.get(j).getString("stockentryid"));
                stockF7IdList.add(entryidf);
            }
        }
        // The entity name is stockName with "f7" appended, so a stock entity named "abc" is read
        // as "abcf7". Only entryseq and qtytype are selected, and the result is keyed by primary
        // key.
        DynamicObject[] stockDyms = BusinessDataServiceHelper.load(
                stockName + "f7",
                "entryseq,qtytype",
                new QFilter[] { new QFilter("id", "in", stockF7IdList) });
        for (DynamicObject stockDym : stockDyms) {
            stockF7Map.put(stockDym.getPkValue(), stockDym);
        }
        return stockF7Map;
    }
}
