/*
 * Computes kitting sets for production order entries. For each material row of an entry's
 * production stock, it works out how many finished units the net issued quantity covers, and keeps
 * the smallest of these as the entry's kitting count. The single-entry calMaterial loads a bill
 * whose billstatus is C with the fields from selectMftOrderColumn, calls calPickQtyByEntry for the
 * matching main-product entry, maps the result to a pick status and saves the bill. The batch
 * calMaterial instead gathers unit precision and transaction-type data through
 * getMaterialUnitData, getMeasureunitData and a query, then hands everything to a remote im
 * service. getControlScope and isAutoCal both read the order's transaction type from cache.
 */
package kd.bd.mpdm.common.utils;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.manuftech.ManTechRemainQtyHelper;
import kd.bd.mpdm.common.mftorder.enums.ManuBillPickStatusEnum;
import kd.bd.mpdm.common.mftorder.enums.ManuBillProductTypeEnum;
import kd.bd.mpdm.common.mftorder.enums.QtyTypeEnum;
import kd.bd.mpdm.common.mftorder.utils.MPDMMftGenStocksUtils;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * description:生产工单拼料
 * 检验每个物料的领料数量，计算拼料套数，取最小值为整单拼料套数
 *
 */
public class MftOrderCalMaterialUtils {

    /**
     * Used only by getExistsMaterialReq, to log the remote call and any failure it swallows.
     */
    private static final Log logger = LogFactory.getLog(MftOrderCalMaterialUtils.class);

    /**
     * Field and entity keys shared with callers; of these, KEY_ENTITYID_STOCK and KEY_QTY are the
     * ones read inside this class.
     */
    public final static String KEY_PICKSTATUS = "pickstatus";
    public final static String KEY_PICKINGPAIRS = "pickingpairs";
    public final static String KEY_TEXT_ORDER = "orderno";
    public final static String KEY_TEXT_ORDERID = "orderid";
    public final static String KEY_PRMT_ORDERENTRYID = "orderentryid";

    public final static String KEY_QTY = "qty";

    // 执行物料 实体
    public final static String KEY_ENTITYID_STOCK = "pom_mftstock";
    // 生产事务类型标识
    public final static String KEY_TRANSACTIONTYPE = "transactiontype";
    // 产品类型
    public final static String KEY_PRODUCTTYPE = "producttype";

    /**
     * Recomputes pickingpairs and pickstatus for one entry (entrypk) of the bill numbered billno
     * in entity entityid, then saves the bill. Only bills with billstatus C are loaded, and if
     * none matches nothing is saved.
     */
    public static void calMaterial(String billno, Object entrypk, boolean isFromManuBill, String entityid) {
        QFilter[] filters = new QFilter[]{new QFilter("billno", "=", billno), new QFilter("billstatus", "=", "C")};

        DynamicObject manuBill = BusinessDataServiceHelper.loadSingle(entityid,
                MftOrderCalMaterialUtils.selectMftOrderColumn(), filters);

        if (manuBill == null) {
            return;
        }
        DynamicObjectCollection col = manuBill.getDynamicObjectCollection("treeentryentity");
        // Queries remaining operation quantities for every entry of the bill once, up front; the
        // return value is discarded, and calPickQtyByEntry issues its own per-entry query.
        warmupManftechRemainQty(col);
        // 仅对指定分录且为主产品的行计算拼料
        for (int i = 0; i < col.size(); i++) {
            DynamicObject entry = col.get(i);
            Object pkValue = entry.getPkValue();
            String producttype = entry.getString("producttype");
            // entrypk is compared by string form, so a Long and a String key with the same digits
            // both match. In the next check the || short-circuits: when isFromManuBill is true,
            // isAutoCal is not called and the transaction type is not loaded.
            if (entrypk.toString().equals(pkValue.toString()) && ManuBillProductTypeEnum.MAIN.getValue().equals(producttype)) {
                // 来自工单，或事务类型设置了自动计算拼比
                if (isFromManuBill || isAutoCal(manuBill)) {
                    entry.getDynamicObject("baseunit");
                    DynamicObject unit = entry.getDynamicObject("unit");
                    BigDecimal qty = entry.getBigDecimal("qty");
                    // 根据生产用料计算拼料套数
                    BigDecimal pickQty = calPickQtyByEntry(manuBill, entry, unit);

                    // Asks the im service whether downstream documents exist. A failed call counts
                    // as none, and this flag decides between NOBEGINWORK and BEGINWORK when the
                    // result is zero.
                    boolean isExistsMaterialReq = getExistsMaterialReq(entry.getPkValue());
                    // Status comes from comparing pickQty with the entry qty. E.g. with qty 100: 0
                    // gives NOBEGINWORK, or BEGINWORK when downstream documents exist; 40 gives
                    // BEGINWORK; 100 gives ENDWORK; 120 gives SOMEENDWORK. A negative pickQty
                    // against a non-negative qty matches no branch and leaves the entry unchanged.
                    if (pickQty.compareTo(BigDecimal.ZERO) == 0 && !isExistsMaterialReq) {
                        entry.set("pickingpairs", pickQty);
                        entry.set("pickstatus", ManuBillPickStatusEnum.NOBEGINWORK.getValue());
                    } else if (pickQty.compareTo(BigDecimal.ZERO) == 0 && isExistsMaterialReq) {
                        // 存在下游单据，但拼料套数为0
                        entry.set("pickingpairs", pickQty);
                        entry.set("pickstatus", ManuBillPickStatusEnum.BEGINWORK.getValue());
                    } else if (pickQty.compareTo(BigDecimal.ZERO) > 0 && pickQty.compareTo(qty) < 0) {
                        // 开始领料
                        entry.set("pickingpairs", pickQty);
                        entry.set("pickstatus", ManuBillPickStatusEnum.BEGINWORK.getValue());
                    } else if (pickQty.compareTo(qty) == 0) {
                        // 领料完成
                        entry.set("pickingpairs", pickQty);
                        entry.set("pickstatus", ManuBillPickStatusEnum.ENDWORK.getValue());
                    } else if (pickQty.compareTo(qty) > 0) {
                        // 部分领料完成-超领
                        entry.set("pickingpairs", pickQty);
                        entry.set("pickstatus", ManuBillPickStatusEnum.SOMEENDWORK.getValue());
                    }
                }
            }
        }
        // Persists the whole bill, even when no entry matched or no value changed.
        SaveServiceHelper.save(new DynamicObject[]{manuBill});
    }

    /**
     * 批量计算拼料，准备计量单位与事务类型数据后交由im服务处理
     *
     * @param orderEntryidList 工单分录id
     * @param isFromManuBill   是否来自工单
     * @param entityid         工单实体标识
     * @param entityMap        委外工单时传给服务的实体映射
     */
    public static void calMaterial(Set<Long> orderEntryidList, boolean isFromManuBill, String entityid, Map<String, String> entityMap) {
        // String copies of the entry ids, which are what the remote service receives.
        Set<String> orderEntryid = new HashSet<>(orderEntryidList.size());
        QFilter[] filters =
                new QFilter[]{new QFilter("treeentryentity.id", "in", orderEntryidList), new QFilter("billstatus", "=", "C")};

        // Loads every bill with billstatus C that owns at least one of the given entries.
        DynamicObject[] loadList = BusinessDataServiceHelper.load(entityid, selectMftOrderColumn(), filters);

        Set<String> mftIds = new HashSet<>(loadList.length);
        Map<String, DynamicObject> srcMap = new HashMap<>(loadList.length);

        Set<Long> transactiontypeList = Sets.newHashSet();


        Set<String> basunitList = Sets.newHashSet();
        Map<String, String> measureunitData = Maps.newHashMap();

        Map<String, DynamicObject> transactiontypeMap = Maps.newHashMap();

        // Default entry table by entity. Inside the loop it is replaced by the entry collection's
        // type alias, so the default survives only when no bill loads, and with several bills the
        // last bill's alias is used.
        String tableName = "t_pom_mftorderentry";
        if (StringUtils.equals("om_mftorder", entityid)) {
            tableName = "t_om_mftorderentry";
        }
        for (DynamicObject object : loadList) {
            mftIds.add(object.getString("id"));
            DynamicObject transactiontype = object.getDynamicObject("transactiontype");
            tableName = object.getDynamicObjectCollection("treeentryentity").getDynamicObjectType().getAlias();
            // srcMap is keyed by billno, so a second bill with the same billno would replace the
            // first.
            srcMap.put(object.getString("billno"), object);
            if (transactiontype != null) {
                Long transactiontypeId = (Long) transactiontype.getPkValue();
                transactiontypeList.add(transactiontypeId);
            }
        }

        // Unit and transaction-type data are looked up only when at least one bill loaded;
        // otherwise the service receives the empty maps created above.
        if (!mftIds.isEmpty() && mftIds.size() > 0) {
            // Unit ids come from the funit column of the entry rows of the loaded bills, then are
            // resolved to "precision@@precisiontype" strings.
            basunitList = getMaterialUnitData(mftIds, tableName);
            measureunitData = getMeasureunitData(basunitList);

            if (!transactiontypeList.isEmpty() && transactiontypeList.size() > 0) {
                QFilter[] filters1 = new QFilter[]{new QFilter("id", "in", transactiontypeList)};
                DynamicObjectCollection query =
                        QueryServiceHelper.query("mpdm_transactproduct", "id,isvolcal,controlscope", filters1);
                // Each transaction type row is keyed by its id as a string and carries isvolcal
                // and controlscope, the same two flags isAutoCal and getControlScope read in the
                // single-entry path.
                transactiontypeMap = new HashMap<>(16);
                for (DynamicObject trans : query) {
                    transactiontypeMap.put(trans.getString("id"), trans);
                }
            }
        }
        try {
            orderEntryidList.forEach(slong -> {
                orderEntryid.add(slong.toString());
            });
            // Only om_mftorder passes entityMap as an eighth argument; other entities call the
            // seven-argument form.
            if ("om_mftorder".equals(entityid)) {
                DispatchServiceHelper.invokeBizService("scmc", "im", "IMftOrderCalMaterialUtils", "calMaterial",
                        new Object[]{measureunitData, transactiontypeMap, mftIds, orderEntryid, srcMap, isFromManuBill, entityid,
                                entityMap});
            } else {
                DispatchServiceHelper.invokeBizService("scmc", "im", "IMftOrderCalMaterialUtils", "calMaterial",
                        new Object[]{measureunitData, transactiontypeMap, mftIds, orderEntryid, srcMap, isFromManuBill, entityid});
            }
        } catch (Exception ex) {
            // A failure of the remote call is rethrown as a KDException with code
            // MftOrderCalMaterialUtils and the cause's message, or the cause's toString when the
            // message is null.
            throw new KDException(ex, new ErrorCode("MftOrderCalMaterialUtils",
                    ex.getMessage() != null ? ex.getMessage() : ex.toString()), new Object[0]);
        }
    }

    /**
     * Requires the bill to have a transaction type; reads isvolcal from the cached
     * mpdm_transactproduct record with that key.
     */
    public static boolean isAutoCal(DynamicObject manuBill) {
        DynamicObject transactiontype = manuBill.getDynamicObject("transactiontype");
        transactiontype =
                BusinessDataServiceHelper.loadSingleFromCache(transactiontype.getPkValue(), "mpdm_transactproduct");
        return transactiontype.getBoolean("isvolcal");
    }

    /**
     * 按生产用料计算分录的拼料套数，取各物料齐套数中的最小值
     *
     * @param manuBill 工单
     * @param entry    工单分录
     * @param baseunit 计算精度所用的计量单位
     * @return 拼料套数
     */
    public static BigDecimal calPickQtyByEntry(DynamicObject manuBill, DynamicObject entry, DynamicObject baseunit) {
        // pickQty holds the running minimum and pickflag records whether any row has set it; if
        // every stock row is skipped, 0 is returned.
        BigDecimal pickQty = BigDecimal.ZERO;
        Boolean pickflag = false;
        // 事务类型的控制范围
        String controlscope = getControlScope(manuBill);

        // 查询当前分录的生产用料
        DynamicObject stock = MPDMMftGenStocksUtils.getOrderStock(manuBill.getPkValue().toString(),
                entry.getPkValue().toString(), MftOrderCalMaterialUtils.KEY_ENTITYID_STOCK);

        // No production stock for this bill and entry yields 0, which calMaterial maps to
        // NOBEGINWORK or BEGINWORK.
        if (null == stock) {
            return BigDecimal.ZERO;
        }

        DynamicObjectCollection stockentrys = stock.getDynamicObjectCollection("stockentry");
        BigDecimal qty = entry.getBigDecimal(KEY_QTY);
        Long orderEntryId = entry.getLong("id");

        // Each stock row gives the number of sets its net issue (issued + fed − returned −
        // scrapped) covers; rows are combined by taking the smallest.
        for (int i = 0; i < stockentrys.size(); i++) {
            DynamicObject stockentry = stockentrys.get(i);
            // 已领数量
            BigDecimal actissueqty = stockentry.getBigDecimal("actissueqty").compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                    : stockentry.getBigDecimal("actissueqty");
            // 补料数量
            BigDecimal feedingqty = stockentry.getBigDecimal("feedingqty").compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                    : stockentry.getBigDecimal("feedingqty");
            // 退料数量
            BigDecimal rejectedqty = stockentry.getBigDecimal("rejectedqty").compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                    : stockentry.getBigDecimal("rejectedqty");
            // 报废数量
            BigDecimal scrapqty = stockentry.getBigDecimal("scrapqty").compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                    : stockentry.getBigDecimal("scrapqty");
            // 需求数量
            BigDecimal demandqty =
                    stockentry.getBigDecimal("demandqty").compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                            : stockentry.getBigDecimal("demandqty");
            // 固定损耗
            BigDecimal fixscrap = stockentry.getBigDecimal("fixscrap").compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                    : stockentry.getBigDecimal("fixscrap");

            // 用量类型
            String qtytype = stockentry.getString("qtytype");

            /********************* start 排除计算 ********************/
            // 是否反冲
            String isbackflush = stockentry.getString("isbackflush");

            // 是否关键件
            boolean iskeypart = stockentry.getBoolean("iskeypart");

            // 领料模式
            String issuemode = stockentry.getString("issuemode");
            // 定额
            BigDecimal standQty = stockentry.getBigDecimal("standqty").compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                    : stockentry.getBigDecimal("standqty");
            // 加工顺序
            String processseq = stockentry.getString("processseq");
            // 工序编号
            String oprno = stockentry.getString("oprno");

            /****************** end 排除计算规则 ******************/

            // 排除：领料模式为C；控制范围为A且反冲为B；控制范围为B且非关键件；需求数量为0；定额为0
            if ("C".equals(issuemode) || ("A".equals(controlscope) && "B".equals(isbackflush))
                    || ("B".equals(controlscope) && !iskeypart) || demandqty.compareTo(BigDecimal.ZERO) == 0
                    || standQty.compareTo(BigDecimal.ZERO) == 0) {
                // Skipped rows leave the running minimum untouched.
                continue;
            }

            // The regular quantity type is all-or-nothing: the row counts as the full entry qty
            // once net issue reaches demand, otherwise as 0. E.g. demand 10, issued 8, fed 3,
            // returned 1, scrapped 0 gives net 10, so the row yields qty.
            if (QtyTypeEnum.REGULAR.getValue().equals(qtytype)) {
                // 领料+补料-退料-报废
                BigDecimal helpqty = actissueqty.add(feedingqty).subtract(rejectedqty).subtract(scrapqty);
                BigDecimal newpickqty = BigDecimal.ZERO;
                if (helpqty.compareTo(demandqty) >= 0) {
                    // 已领+补料-退-报废≥需求数量时，齐套数为分录数量
                    newpickqty = qty;
                }
                // 取所有中数值最小的值
                if (newpickqty.compareTo(pickQty) < 0) {
                    // Running-minimum rule: a lower value always replaces. The first processed row
                    // also sets pickQty through the second branch when its value is not below 0.
                    // E.g. rows yielding 5, 3, 8 leave 5, then 3, then 3; rows yielding 0 then 5
                    // leave 0.
                    pickQty = newpickqty;
                    pickflag = true;
                } else if (!pickflag && pickQty.compareTo(BigDecimal.ZERO) == 0) {
                    pickQty = newpickqty;
                    pickflag = true;
                }
            } else {
                // 根据单位精度及精度处理方式确定舍入
                DynamicObject measureunit =
                        BusinessDataServiceHelper.loadSingleFromCache(baseunit.getPkValue(), "bd_measureunits");

                // The unit passed in (the entry's unit, in calMaterial) sets the scale of the
                // result.
                int precision = measureunit.getInt("precision");// 精度
                String precisionaccount = measureunit.getString("precisionaccount");// 精度处理方式
                // deal is a legacy BigDecimal rounding-mode constant: precisionaccount 2 gives 1
                // (ROUND_DOWN), 3 gives 0 (ROUND_UP), and anything else gives 4 (ROUND_HALF_UP).
                int deal = 4;
                switch (precisionaccount) {
                    case "2":
                        deal = 1;
                        break;
                    case "3":
                        deal = 0;
                        break;
                    default:
                        deal = 4;
                        break;
                }
                BigDecimal helpqty = actissueqty.add(feedingqty).subtract(rejectedqty).subtract(scrapqty);

                // 有工序时，优先使用工序剩余基本数量
                BigDecimal remainBaseQty = qty;
                // When the row has both a process sequence and an operation number, the remaining
                // base quantity of that operation replaces the entry qty, unless it is missing or
                // 0.
                if (StringUtils.isNotEmpty(processseq) && StringUtils.isNotEmpty(oprno)) {
                    Map<String, BigDecimal> manftechBaseQtyMap = new ManTechRemainQtyHelper().queryRemainBaseQtyByOrderMap(Collections.singleton(orderEntryId), false);
                    // Map keys join entry id, process sequence and operation number with commas,
                    // e.g. 1001,10,20.
                    BigDecimal manftechBaseQty = manftechBaseQtyMap.get(orderEntryId + "," + processseq + "," + oprno);
                    if (manftechBaseQty != null && manftechBaseQty.compareTo(BigDecimal.ZERO) != 0) {
                        remainBaseQty = manftechBaseQty;
                    }
                }
                // Sets covered = net issue × remaining qty ÷ (demand − fixed scrap), rounded to
                // precision places. E.g. net 30, remaining 100, demand 60, fixed scrap 0,
                // precision 2, half-up: 3000 / 60 = 50.00. If demand equals fixed scrap, the
                // divide throws ArithmeticException.
                BigDecimal newpickqty = helpqty.multiply(remainBaseQty).divide(demandqty.subtract(fixscrap), precision, deal);
                // 该物料的齐套数：（已领+补料-退-报废）×剩余数量÷（需求数量-固定损耗）
                // 取所有中数值最小的值
                if (newpickqty.compareTo(pickQty) < 0) {
                    // Same running-minimum rule as the regular branch, so regular and proportional
                    // rows compete for one minimum.
                    pickQty = newpickqty;
                    pickflag = true;
                } else if (!pickflag && pickQty.compareTo(BigDecimal.ZERO) == 0) {
                    pickQty = newpickqty;
                    pickflag = true;
                }
            }
        }
        // Can exceed the entry qty when net issue exceeds demand less fixed scrap, which
        // calMaterial reports as SOMEENDWORK.
        return pickQty;
    }

    /**
     * 获取控制范围
     *
     * @param manuBill 工单
     * @return 控制范围
     */
    public static String getControlScope(DynamicObject manuBill) {
        // Same cached transaction-type lookup as isAutoCal. The returned scope, checked against A
        // and B in calPickQtyByEntry, decides which stock rows are skipped.
        DynamicObject transactiontype = manuBill.getDynamicObject("transactiontype");
        transactiontype =
                BusinessDataServiceHelper.loadSingleFromCache(transactiontype.getPkValue(), "mpdm_transactproduct");
        return transactiontype.getString("controlscope");
    }

    /**
     * 预先查询工单分录的工序剩余数量
     *
     * @param orderEntDycs 工单分录数据
     */
    private static void warmupManftechRemainQty(DynamicObjectCollection orderEntDycs) {
        // Collects the id of every entry, so the remaining-quantity query covers the whole bill in
        // one call.
        Set<Long> entryIds = new HashSet<>(16);
        for (DynamicObject orderEntDyc : orderEntDycs) {
            Long orderEntryId = orderEntDyc.getLong("id");
            entryIds.add(orderEntryId);
        }
        new ManTechRemainQtyHelper().queryRemainBaseQtyByOrderMap(entryIds, false);
    }

    /**
     * 查询工单分录的计量单位
     *
     * @param orderList 工单id
     * @param tableName 工单分录表名
     * @return 计量单位id
     */
    public static Set<String> getMaterialUnitData(Set<String> orderList, String tableName) {
        // Returns distinct funit values; the set drops duplicates across entries and bills.
        Set<String> unitList = new HashSet<>();
        StringBuilder msb = new StringBuilder();
        // index marks the last id so that no trailing comma is written, e.g. {11, 12, 13} becomes
        // 11,12,13 in iteration order.
        int index = 0;
        for (String orderId : orderList) {
            index = index + 1;
            if (index == orderList.size()) {
                msb.append(orderId);
            } else {
                msb.append(orderId);
                msb.append(",");
            }
        }
        // fid in the entry table is matched against bill ids, so every entry row of each bill
        // contributes its unit.
        String queryMainSql = "select fid,funit,fbaseunit from " + tableName + " where fid in (" + msb + ") ";
        // Runs on the scm route; try-with-resources closes the DataSet.
        try (DataSet queryMainData = DB.queryDataSet("queryunitData", new DBRoute("scm"), queryMainSql)) {
            for (Row row : queryMainData) {
                // 生产订单id
                row.getString("fid");
                row.getString("fbaseunit");
                String unit = row.getString("funit");
                unitList.add(unit);
            }
        }
        return unitList;
    }

    /**
     * 获取计量单位精度和精度方式
     *
     * @param unitList 计量单位id
     * @return FID, 精度@@精度方式
     */
    public static Map<String, String> getMeasureunitData(Set<String> unitList) {
        // Keys are unit ids; values join precision and precision type with @@, e.g. precision 2
        // and type 1 give 2@@1.
        Map<String, String> map = new HashMap<>();
        int index = 0;
        StringBuilder msb = new StringBuilder();
        for (String unitId : unitList) {
            index = index + 1;
            if (index == unitList.size()) {
                msb.append(unitId);
            } else {
                msb.append(unitId);
                msb.append(",");
            }
        }
        String queryMainSql =
                "select fid,fprecision,fprecisiontype from T_bd_Measureunit where  fid in (" + msb + ") ";
        // Unlike getMaterialUnitData, this query runs on DBRoute.base.
        try (DataSet queryMainData = DB.queryDataSet("queryMeasureunitData", DBRoute.base, queryMainSql)) {
            for (Row row : queryMainData) {
                String fid = row.getString("fid");
                String precision = row.getString("fprecision");
                String precisiontype = row.getString("fprecisiontype");
                map.put(fid, precision + "@@" + precisiontype);
            }
        }
        return map;
    }

    /**
     * 取生产工单拼料所需的查询字段
     *
     * @return 查询字段
     */
    public static String selectMftOrderColumn() {

        // Builds the comma-separated property list for the bill loads in calMaterial. Only the
        // final property has no trailing comma, so anything appended after it needs a comma first.
        StringBuilder selectProperties = new StringBuilder();
        selectProperties.append("id,").append("billno,");
        selectProperties.append("transactiontype,");
        // 产品类型
        selectProperties.append("treeentryentity.producttype,");
        selectProperties.append("treeentryentity.qty,");
        // 基本数量
        selectProperties.append("treeentryentity.baseqty,");
        // 计量单位
        selectProperties.append("treeentryentity.unit,");
        // 基本单位
        selectProperties.append("treeentryentity.baseunit,");
        // 拼料状态
        selectProperties.append("treeentryentity.pickstatus,");
        // 拼料套数
        selectProperties.append("treeentryentity.pickingpairs");
        return selectProperties.toString();
    }

    /**
     * Returns false when the im call throws, including when a null result fails the unboxing cast
     * inside the try; the error is only logged.
     */
    private static boolean getExistsMaterialReq(Object pkid) {
        boolean isExistsMaterialReq = Boolean.FALSE;
        try {
            logger.info("开始调用im是否存在生产工单下游单据服务 " + pkid);
            isExistsMaterialReq =
                    (boolean) DispatchServiceHelper.invokeBizService("scmc", "im", "MdcCheckMftorderService",
                            "isExistsMaterialReq", new Object[]{pkid});
            logger.info("调用im是否存在生产工单下游单据服务结束 " + isExistsMaterialReq);
        } catch (Exception ex) {
            logger.error("调用服务出现异常" + ex.getMessage());
        }
        return isExistsMaterialReq;
    }
}
