/*
 * Static helpers that build and maintain component stock lists (the bills listing what each order
 * line consumes), plus the form-side handlers that keep their quantities consistent while a user
 * edits. The core formulas are calculateStandQty and calculateDemadQty. Every path that changes
 * quantities, whether a grid edit through change4qtyRes, an order change through
 * updateStock4ManuChangeBillChange, or a batch refresh through updateStockEntryQty, recomputes
 * standard, demand, over and short limits, then issued, sendable, unissued, used and
 * work-in-progress amounts in that order, because later values read earlier ones. Batch creation
 * goes through CreateStockUtils and OrderOpUtils. Routing material allocation is resolved by
 * getPromaterResult. Three ThreadLocal maps memoise BOM, route, allocation, demand-date and
 * outsourcing-quantity lookups per thread, and this class only ever adds to them.
 */
package kd.bd.mpdm.common.mftorder.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bd.mpdm.common.bombasedata.ReplaceUpdateBomUtils;
import kd.bd.mpdm.common.business.ReplaceByQtyClient;
import kd.bd.mpdm.common.mftorder.entity.Promater;
import kd.bd.mpdm.common.mftorder.enums.ManuBillBizStatusEnum;
import kd.bd.mpdm.common.mftorder.enums.ManuBillPickStatusEnum;
import kd.bd.mpdm.common.mftorder.enums.ManuBillPlanStatusEnum;
import kd.bd.mpdm.common.mftorder.enums.ManuBillTaskStatusEnum;
import kd.bd.mpdm.common.mftorder.helper.GetEntityNameHelper;
import kd.bd.mpdm.common.mftorder.helper.MaterialHelper;
import kd.bd.mpdm.common.mftorderbom.utils.BomBaseData;
import kd.bd.mpdm.common.query.helper.WarehouseQueryHelper;
import kd.bd.mpdm.common.query.helper.WorkcenterQueryHelper;
import kd.bd.mpdm.common.query.mservice.helper.MsBomQueryHelper;
import kd.bd.mpdm.common.query.mservice.helper.MsProMaterdtbQueryHelper;
import kd.bd.mpdm.common.query.mservice.helper.MsProcessRouteQueryHelper;
import kd.bd.mpdm.common.stockchange.utils.EntityNameUtils;
import kd.bd.mpdm.common.utils.AcctOrgUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.mmc.business.query.helper.BillTypeQueryHelper;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

import org.apache.commons.lang3.math.NumberUtils;

public class MPDMMftGenStocksUtils {
    /**
     * Divisor that turns the percentage fields (useratio, issinhighlimit, issinlowlimit) into
     * fractions. Callers use divide(ONEHUNDRED, 4, 4): scale 4 with mode 4, which is
     * BigDecimal.ROUND_HALF_UP, so 12.5 becomes 0.1250.
     */
    public static BigDecimal ONEHUNDRED = new BigDecimal("100");

    // omOrderQtyThreadLocal线程变量，主要时用来存放omOrderQtyMap的结果，防止重复查询数据库
    private static final ThreadLocal<Map<String, Map<String, Object>>> omOrderQtyThreadLocal = new ThreadLocal<>();

    /**
     * Property keys used with DynamicObject get and set on BOM entries, stock headers and order
     * entries; TRANSACTIONTYPEID is the stock header's transaction type reference.
     */
    private static final String BOMREPLACENONAME = "bomreplacenoname";
    private static final String TRANSACTIONTYPEID = "transactiontypeid";
    private static final String ENTRYUNIT2 = "entryunit";
    private static final String ENTRYMATERIAL = "entrymaterial";
    private static final String ENTRYINVALIDDATE2 = "entryinvaliddate";
    private static final String REPLACENO = "replaceno";
    private static final String ENTRYVALIDDATE2 = "entryvaliddate";
    private static final String ENTRYQTYTYPE = "entryqtytype";
    private static final String PRECISION2 = "precision";
    private static final String ISCONSIDERLOSS2 = "isconsiderloss";
    private static final String ENTRYQTYNUMERATOR = "entryqtynumerator";
    private static final String ENTRYQTYDENOMINATOR = "entryqtydenominator";
    private static final String ENTRY = "entry";
    /**
     * Public stock-entry keys for the replace plan reference, the replacement priority and the
     * main-replacement flag, the same fields that updateRepPid and updateRepList read.
     */
    public static final String KEY_ENTRY_REPLACEPLAN = "replaceplan";
    public static final String KEY_ENTRY_PRIORITY = "priority";
    public static final String KEY_ENTRY_ISMAINREPLAC = "ismainreplace";

    /**
     * Returns the owner organisations offered for selection for orgId; a null org gives an empty
     * list. The organisation-relation lookup comes first; getOwners is the fallback, and the org
     * itself is appended when it is an accounting org.
     */
    public static List<Object> getOwnersF7(Long orgId) {
        ArrayList<Object> array = new ArrayList<>(8);
        if (orgId == null) {
            return array;
        }
        // 先获取可以生产组织，为空则获取货主组织
        List<Long> ownerOrgs = OrgUnitServiceHelper.getFromOrgs("05", orgId, "10", false);
        // An empty or null relation result falls back to getOwners, which also tries the
        // accounting company.
        if (ownerOrgs == null || ownerOrgs.isEmpty()) {
            List<Object> owners = getOwners(orgId);
            array.addAll(owners);
        } else {
            array.addAll(ownerOrgs);
        }
        // 本身当前组织为财务组织时，也添加本身的组织。
        DynamicObject bosOrg = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        // The org's own id is added after either branch, so an accounting org can appear in the
        // result along with its related orgs.
        if (bosOrg != null && bosOrg.getBoolean("fisaccounting")) {
            array.add(bosOrg.getPkValue());
        }
        return array;
    }

    /**
     * 获取货主组织列表
     *
     * @param orgId
     * @return
     */
    public static List<Object> getOwners(Long orgId) {
        // Returns the owner organisations for orgId: first those from the organisation relation
        // query, otherwise the accounting company mapped to the org. Null orgId yields an empty
        // list.
        ArrayList<Object> array = new ArrayList<>(8);
        if (orgId == null) {
            return array;
        }

        //1.先找货主组织
        List<Long> ownerOrgs = OrgUnitServiceHelper.getFromOrgs("05", orgId, "10");
        if (ownerOrgs != null && !ownerOrgs.isEmpty()) {
            array.addAll(ownerOrgs);
        } else {
            //2.获取组织的核算组织，且被当前组织对其成功分配
            Map<Long, Long> orgResult = AcctOrgUtil.getCompanyByOrgAndCorporation(orgId);
            // The company is added only when it is present and not 0, because 0 from AcctOrgUtil
            // means no company was found. If that also fails, the list stays empty.
            if (orgResult.get(orgId) != null && 0 != Long.compare(0, orgResult.get(orgId))) {
                array.add(orgResult.get(orgId));
            }
        }

        return array;
    }

    /**
     * 根据分录id获取分录对象
     *
     * @param manuorder
     * @param entryid
     * @return
     */
    public static DynamicObject getManuEntryByEntryID(DynamicObject manuorder, String entryid) {
        // Linear scan of treeentryentity comparing each entry's primary key as a string with
        // entryid; returns null when no entry matches or when entryid is null.
        DynamicObjectCollection orderentrys = manuorder.getDynamicObjectCollection("treeentryentity");
        for (DynamicObject orderentry : orderentrys) {
            if (StringUtils.equals(orderentry.getPkValue().toString(), entryid)) {
                return orderentry;
            }
        }
        return null;
    }

    /**
     * 查询需要的字段
     */
    public static StringBuilder manufactureSelectProperties() {
        // Field list used by getManufactureOrderByIds to load a partial order entity. It is
        // returned as a StringBuilder so callers can append further fields before splitting on
        // commas.
        StringBuilder selectPro = new StringBuilder();
        selectPro.append("id,billno,org,org.fisinventory,transactiontype,biztype,billdate,billstatus,treeentryentity,treeentryentity.seq,treeentryentity.material,");
        selectPro.append("treeentryentity.baseunit,treeentryentity.producedept,treeentryentity.unit,treeentryentity.qty,treeentryentity.planbegintime,");
        selectPro.append("treeentryentity.planendtime,treeentryentity.bomid,treeentryentity.bomid.version,treeentryentity.replaceno,treeentryentity.processroute,");
        selectPro.append("treeentryentity.producttype,treeentryentity.planstatus,treeentryentity.taskstatus,treeentryentity.pickstatus,treeentryentity.auxproperty,treeentryentity.expendbomtime,");
        selectPro.append("treeentryentity.planbegintime,treeentryentity.planendtime,treeentryentity.routeversion");
        return selectPro;
    }

    /**
     * 将发料方式编码转换为 A、B、C
     *
     * @param ismode
     * @return
     */

    public static String getIssuemode(Object ismode) {
        // Maps the three issue-mode codes to the letters A, B and C; any other value, including
        // null, gives an empty string.
        String issuemode = "";
        if ("11010".equals(ismode)) {
            issuemode = "A";
        } else if ("11050".equals(ismode)) {
            issuemode = "B";
        } else if ("11040".equals(ismode)) {
            issuemode = "C";
        }
        return issuemode;
    }

    /**
     * 计算标准用量=订单数量*用量比例*子分子母
     *
     * @param unit        基本计量单位
     * @param qtyType     用量类型
     * @param useratio    用量比例
     * @param orderQty    订单数量
     * @param qtynumerator
     * @param qtydenominator
     *
     * @return
     */
    public static BigDecimal calculateStandQty(DynamicObject unit, String qtyType, BigDecimal useratio, BigDecimal orderQty, BigDecimal qtynumerator, BigDecimal qtydenominator) {
        // Standard quantity rule. For qty types A and C it is orderQty × useratio × numerator ÷
        // denominator. For type B, orderQty is ignored. The division rounds to the unit's
        // precision using its rounding mode. Example: orderQty 50, useratio 1 (already divided by
        // 100), numerator 2, denominator 3, precision 2 with half-up gives 100 ÷ 3 = 33.33; under
        // type B it gives 2 ÷ 3 = 0.67. Any other qty type returns zero.
        BigDecimal standQty = BigDecimal.ZERO;
        // A zero denominator stops the calculation with a business exception before any division,
        // so callers must have a non-zero qtydenominator.
        if (qtydenominator.compareTo(BigDecimal.ZERO) == 0) {
            throw new KDBizException(new ErrorCode("stock", ResManager.loadKDString("分母不能为零。", "MPDMMftGenStocksUtils_15", "bd-mpdm-common", new Object[0])));
        }
        // useratio is expected as a fraction here; every caller in this class divides the stored
        // percentage by ONEHUNDRED first.
        if (StringUtils.equals(qtyType, "A") || StringUtils.equals(qtyType, "C")) {
            // 如果用量类型是等量或者固定系数
            standQty = orderQty.multiply(useratio).multiply(qtynumerator).divide(qtydenominator, getPrecision(unit), getRoundType(unit));
        } else if (StringUtils.equals(qtyType, "B")) {
            // 如果用量类型是可变制数
            standQty = useratio.multiply(qtynumerator).divide(qtydenominator, getPrecision(unit), getRoundType(unit));
        }
        return standQty;
    }

    /**
     * 获取精确度
     *
     * @param entryunit
     * @return
     */
    public static int getPrecision(DynamicObject entryunit) {
        // Decimal places for quantities of a unit: 2 when the unit is null or has no precision
        // value.
        if (entryunit == null) {
            return 2;
        }
        return entryunit.get("precision") == null ? 2 : entryunit.getInt("precision");
    }

    /**
     * 需求数量计算公式
     *
     * @param unit               基本计量单位
     * @param isconsiderloss     考虑消耗率
     * @param standqty           标准用量
     * @param scraprate          消耗比例
     * @param fixscrap           固定消耗
     * @param wastagerateformula 消耗率计算方式
     */
    public static BigDecimal calculateDemadQty(DynamicObject unit, boolean isconsiderloss, BigDecimal standqty, BigDecimal scraprate, BigDecimal fixscrap, String wastagerateformula) {
        // Demand quantity from the standard quantity when the transaction type considers loss.
        // Formula A divides by (1 − scraprate) and adds fixscrap; formula B multiplies by (1 +
        // scraprate) and adds fixscrap. Any other case keeps standqty. Example with standqty 100,
        // scraprate 0.05, fixscrap 2, precision 2: A gives 100 ÷ 0.95 = 105.26 + 2 = 107.26, and B
        // gives 105 + 2 = 107.00.
        BigDecimal demandQty;
        if (isconsiderloss) {
            // A scraprate of exactly 1 would make the divisor zero, so formula A with rate 1 falls
            // to the else branch and returns standqty unchanged.
            if ("A".equals(wastagerateformula) && (scraprate.compareTo(BigDecimal.ONE) != 0)) {
                // 消耗率不为1是，用除法
                demandQty = standqty.divide(BigDecimal.ONE.subtract(scraprate), getPrecision(unit), getRoundType(unit)).add(fixscrap);
            } else if ("B".equals(wastagerateformula)) {
                demandQty = standqty.multiply(BigDecimal.ONE.add(scraprate)).add(fixscrap);
            } else {
                demandQty = standqty;
            }
        } else {
            demandQty = standqty;
        }
        // A zero standard quantity forces demand to zero, even when fixscrap alone would have
        // produced a positive amount.
        if (standqty.compareTo(BigDecimal.ZERO) == 0) {
            demandQty = BigDecimal.ZERO;
        }
        // The final setScale covers formula B and the pass-through cases, which are never rounded
        // above, so every result has the unit's scale.
        demandQty = demandQty.setScale(getPrecision(unit), getRoundType(unit));
        return demandQty;
    }

    /**
     * 计算可发料量
     *
     * @param stockEntry
     */
    public static Object aculCanSendQty(DynamicObject stockEntry) {
        // Sendable quantity = extraratioqty + rejectedqty − actissueqty − feedingqty − scrapqty.
        // Null fields count as zero, and the result is floored at zero. Example: 110 + 5 − 80 − 10
        // − 0 = 25. The base is the over-issue ceiling, not demand. A null entry returns null.
        if (stockEntry != null) {
            BigDecimal demand = stockEntry.getBigDecimal("extraratioqty");
            BigDecimal actissue = stockEntry.getBigDecimal("actissueqty");
            BigDecimal rejected = stockEntry.getBigDecimal("rejectedqty");
            BigDecimal feeding = stockEntry.getBigDecimal("feedingqty");
            BigDecimal scrap = stockEntry.getBigDecimal("scrapqty");
            BigDecimal cansend = BigDecimal.ZERO;
            cansend = cansend.add(demand == null ? BigDecimal.ZERO : demand);
            cansend = cansend.add(rejected == null ? BigDecimal.ZERO : rejected);
            cansend = cansend.subtract(actissue == null ? BigDecimal.ZERO : actissue);
            cansend = cansend.subtract(feeding == null ? BigDecimal.ZERO : feeding);
            cansend = cansend.subtract(scrap == null ? BigDecimal.ZERO : scrap);
            // Floor at zero: issuing more than the ceiling reports nothing left to send rather
            // than a negative amount.
            if (cansend.compareTo(BigDecimal.ZERO) < 0) {
                cansend = BigDecimal.ZERO;
            }
            return cansend;
        }
        return null;
    }

    /**
     * 计算未发料
     *
     * @param stockEntry
     */
    public static Object aculUnSendQty(DynamicObject stockEntry) {
        // Same arithmetic as aculCanSendQty but starting from demandqty instead of extraratioqty,
        // and without a floor. Over-issue therefore shows as a negative unissued quantity: demand
        // 100, actissue 120 gives −20.
        if (stockEntry != null) {
            BigDecimal demand = stockEntry.getBigDecimal("demandqty");
            BigDecimal actissue = stockEntry.getBigDecimal("actissueqty");
            BigDecimal rejected = stockEntry.getBigDecimal("rejectedqty");
            BigDecimal feeding = stockEntry.getBigDecimal("feedingqty");
            BigDecimal scrap = stockEntry.getBigDecimal("scrapqty");
            BigDecimal unissueQty = BigDecimal.ZERO;
            unissueQty = unissueQty.add(demand == null ? BigDecimal.ZERO : demand);
            unissueQty = unissueQty.add(rejected == null ? BigDecimal.ZERO : rejected);
            unissueQty = unissueQty.subtract(actissue == null ? BigDecimal.ZERO : actissue);
            unissueQty = unissueQty.subtract(feeding == null ? BigDecimal.ZERO : feeding);
            unissueQty = unissueQty.subtract(scrap == null ? BigDecimal.ZERO : scrap);
            // Null stockEntry returns null; callers set that null straight into unissueqty.
            return unissueQty;
        }
        return null;
    }

    /**
     * 计算领用量
     *
     * @param stockEntry     组件清单分录
     * @param orderEntryId   订单分录id
     * @param transactiontype 交易类型
     */
    public static BigDecimal aculOMUseQty(DynamicObject stockEntry, Object orderEntryId, DynamicObject transactiontype) {
        // Used quantity for an outsourcing purchase order line. Rows that allow negative issue
        // count as zero used. Otherwise only deduction mode A of the transaction type computes a
        // value, and every other mode returns zero.
        if (stockEntry.getBoolean("iscannegative")) {
            // 允许负领用时，返回0
            return BigDecimal.ZERO;
        }
        // transactiontype must be non-null here; the row's own iscannegative flag is checked
        // first.
        String deduction = transactiontype.getString("deduction");
        if ("A".equals(deduction)) {
            return aculOMUseQtyA(stockEntry, orderEntryId);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Mode-A used quantity from the purchase order line's inbound base quantity (invbaseqty) and
     * ordered base quantity (baseqty), both read through getOmOrderQtyMap. When no order row was
     * found, the map is empty and the result is zero.
     */
    private static BigDecimal aculOMUseQtyA(DynamicObject stockEntry, Object orderEntryId) {
        Map<String, Object> orderMap = getOmOrderQtyMap(orderEntryId);
        if (orderMap.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal orderBaseQty = BigDecimal.ONE;
        BigDecimal stockqty = BigDecimal.ZERO;
        stockqty = (BigDecimal) orderMap.get("invbaseqty");

        orderBaseQty = (BigDecimal) orderMap.get("baseqty");

        //用料行用量类型
        String qtytype = stockEntry.getString("qtytype");
        BigDecimal useQty = BigDecimal.ZERO;
        // A zero ordered quantity is replaced by 1 so that the proportional division below cannot
        // divide by zero.
        if (orderBaseQty.compareTo(BigDecimal.ZERO) == 0) {
            orderBaseQty = BigDecimal.ONE;
        }
        if ("A".equals(qtytype) || "C".equals(qtytype)) {
            //A：按等比例 C:固定系数=入库基本数量*用料行需求数量/订单基本数量
            BigDecimal demandBaseQty = stockEntry.getBigDecimal("demandqty");
            // Proportional consumption: invbaseqty × demandqty ÷ baseqty at scale 8, half-up.
            // Example: 30 received of 60 ordered with demand 120 gives 60.
            useQty = stockqty.multiply(demandBaseQty).divide(orderBaseQty, 8, 4);

        }
        // Type B is all or nothing: the full demand counts as used only once received reaches or
        // exceeds the ordered quantity, and before that it stays zero.
        if ("B".equals(qtytype)) {
            //B:按比例变系数 判断入库基本数量是否大于等于订单基本数量，若大于或等于，则取用料行需求数量，反之则为0
            if (stockqty.compareTo(orderBaseQty) >= 0) {
                useQty = stockEntry.getBigDecimal("demandqty");
            } else {
                useQty = BigDecimal.ZERO;
            }

        }
        return useQty;
    }

    /**
     * 计算实发量
     *
     * @param stockEntry 组件清单分录
     */
    public static Object aculActissueQty(DynamicObject stockEntry) {
        // Rows that allow negative issue report their demand quantity as issued; other rows keep
        // the stored actissueqty. A null entry returns null.
        if (stockEntry != null) {
            BigDecimal actissueQty = stockEntry.getBigDecimal("actissueqty");
            if (stockEntry.getBoolean("iscannegative")) {
                actissueQty = stockEntry.getBigDecimal("demandqty");
            }
            return actissueQty;
        }
        return null;
    }

    /**
     * 计算在制量
     *
     * @param stockEntry
     */
    public static BigDecimal aculWIPQty(DynamicObject stockEntry) {
        // Work in progress = actissueqty + feedingqty − rejectedqty − useqty. All four fields must
        // be non-null, so useqty has to be computed before this is called.
        BigDecimal actissueQty = stockEntry.getBigDecimal("actissueqty");
        BigDecimal feedingQty = stockEntry.getBigDecimal("feedingqty");
        BigDecimal rejectedQty = stockEntry.getBigDecimal("rejectedqty");
        BigDecimal useQty = stockEntry.getBigDecimal("useqty");
        return actissueQty.add(feedingQty).subtract(rejectedQty).subtract(useQty);
    }

    //计算领用量
    public static BigDecimal aculUseQty(DynamicObject stockEntry, Object orderEntryId, DynamicObject transactiontype, String orderName) {
        // Delegates to StockCulUtils, which receives orderName so it can pick the order-type
        // specific rule; aculOMUseQty above is the outsourcing-only variant.
        return StockCulUtils.culUseQty(stockEntry, orderEntryId, transactiontype, orderName);
    }

    /**
     * 计算标准用量
     *
     * @param model 数据模型
     */
    public static BigDecimal getStandQty(DynamicObject unit, BigDecimal mm, String field, IDataModel model, int currentRow) {
        // Form-side standard quantity for row currentRow. mm carries the value being edited and
        // replaces the stored numerator or denominator when field names one of them. Every other
        // input is read from the model, so for other fields the model must already hold the new
        // value.
        String qtyType = (String) model.getValue("qtytype", currentRow);
        // The stored ratio is a percentage; 80 becomes 0.8000 before it reaches calculateStandQty.
        BigDecimal useratio = ((BigDecimal) model.getValue("useratio", currentRow)).divide(ONEHUNDRED, 4, 4);
        BigDecimal orderQty;
        // 如果是清单变更单
        if (EntityNameUtils.getAllStockChangeName().contains(model.getDataEntityType().getName())) {
            // Stock change bills keep the product base quantity per row; ordinary stock lists hold
            // a single header baseqty.
            orderQty = (BigDecimal) model.getValue("productbaseqty", currentRow);
        } else {
            orderQty = (BigDecimal) model.getValue("baseqty");
        }
        BigDecimal qtynumerator;
        BigDecimal qtydenominator;
        // Only qtynumerator and qtydenominator are overridden by mm; for useratio the pending
        // value is not substituted and the model value is used.
        if (StringUtils.equals("qtynumerator", field)) {
            qtynumerator = mm;
            qtydenominator = (BigDecimal) model.getValue("qtydenominator", currentRow);
        } else if (StringUtils.equals("qtydenominator", field)) {
            qtynumerator = (BigDecimal) model.getValue("qtynumerator", currentRow);
            qtydenominator = mm;
        } else {
            qtynumerator = (BigDecimal) model.getValue("qtynumerator", currentRow);
            qtydenominator = (BigDecimal) model.getValue("qtydenominator", currentRow);
        }
        return calculateStandQty(unit, qtyType, useratio, orderQty, qtynumerator, qtydenominator);
    }

    /**
     * 获取需求数量
     *
     * @param model 数据模型
     */
    public static BigDecimal getDemandQty(BigDecimal standqty, DynamicObject unit, BigDecimal mm, String field, IDataModel model, int currentRow) {
        // Form-side demand quantity for row currentRow. It works like getStandQty, with mm
        // overriding fixscrap or scraprate, and then applies calculateDemadQty with the loss flag
        // of the header transaction type.
        String wastagerateformula = (String) model.getValue("wastagerateformula", currentRow);
        BigDecimal fixscrap;
        BigDecimal scraprate;
        // mm is null when change4qtyRes calls this after a ratio or fraction edit; in that case
        // field is also null, so both loss values come from the model.
        if (StringUtils.equals("fixscrap", field)) {
            fixscrap = mm;
            scraprate = (BigDecimal) model.getValue("scraprate", currentRow);
        } else if (StringUtils.equals("scraprate", field)) {
            scraprate = mm;
            fixscrap = (BigDecimal) model.getValue("fixscrap", currentRow);
        } else {
            fixscrap = (BigDecimal) model.getValue("fixscrap", currentRow);
            scraprate = (BigDecimal) model.getValue("scraprate", currentRow);
        }
        DynamicObject transactiontype = (DynamicObject) model.getValue(TRANSACTIONTYPEID);
        // On stock change bills, a row without a stock bill number cannot carry usage. A non-zero
        // numerator is cleared and zero demand returned, and the setValue can itself trigger
        // another change event on qtynumerator.
        if (EntityNameUtils.getAllStockChangeName().contains(model.getDataEntityType().getName())) {
            // 如果是清单变更单，需要判断是否有清单单号
            String stockbillid = (String) model.getValue("stockno", currentRow);
            if (StringUtils.isEmpty(stockbillid)) {
                // 如果清单单号为空，并且分子数量不为零，则把分子清零并返回需求数量为零
                BigDecimal qtynumerator = (BigDecimal) model.getValue("qtynumerator", currentRow);
                if (qtynumerator.compareTo(BigDecimal.ZERO) != 0) {
                    model.setValue("qtynumerator", BigDecimal.ZERO, currentRow);
                    return BigDecimal.ZERO;
                }
            }

        } else if (transactiontype == null) {
            // Ordinary stock lists without a transaction type have no loss settings, so demand is
            // zero.
            return BigDecimal.ZERO;
        }
        // Reached for stock change bills even when transactiontype is null, so those bills need a
        // transaction type set on the header.
        boolean isconsiderloss = transactiontype.getBoolean("isconsiderloss");
        return calculateDemadQty(unit, isconsiderloss, standqty, scraprate, fixscrap, wastagerateformula);
    }

    /**
     * 清单物料的用量信息变更时候，为了防止更新无限循环调用，请搞清楚是什么数据发生变化，然后在更新
     *
     * @param field            变更的字段
     * @param model            数据模型
     * @param currentSelectIndex 当前行选择的分录行号
     * @param changeIndex      变更明细行的行号
     */
    public static void change4qtyRes(String field, BigDecimal newDecimal, IDataModel model, int changeIndex, int currentSelectIndex, IFormView view) {
        // Central change handler for a usage field on row changeIndex. It recomputes standard and
        // demand quantities for the changed field, then derives the over and short limits, issued,
        // sendable, unissued, used and work-in-progress quantities. The order matters because
        // later steps read earlier results. currentSelectIndex only decides whether the mirror
        // fields in the detail panel are refreshed.
        DynamicObject unit = (DynamicObject) model.getValue("materialunitid", changeIndex);
        DynamicObject material = (DynamicObject) model.getValue("materialid", changeIndex);
        if (unit == null && material != null) {
            view.showTipNotification(ResManager.loadKDString("分录基本单位为空。", "MPDMMftGenStocksUtils_0", "bd-mpdm-common", new Object[0]));
            // 清空变更的字段
            model.setValue(field, null, changeIndex);
            return;
        }

        // Both guards clear the edited field and stop, so no downstream quantity is computed from
        // incomplete rows.
        String qtyType = (String) model.getValue("qtytype", changeIndex);
        // 用量类型为空的时候
        if (StringUtils.isEmpty(qtyType)) {
            view.showTipNotification(ResManager.loadKDString("请填写用量类型。", "MPDMMftGenStocksUtils_1", "bd-mpdm-common", new Object[0]));
            // 清空变更的字段
            model.setValue(field, null, changeIndex);
            return;
        }

        // Ratio, numerator and denominator edits change the standard quantity and therefore demand
        // as well. Scrap and formula edits below keep the stored standard quantity and only
        // recompute demand.
        if (StringUtils.equals(field, "useratio")) {
            BigDecimal standQty = getStandQty(unit, newDecimal, "useratio", model, changeIndex);
            model.setValue("standqty", standQty, changeIndex);
            model.setValue("demandqty", getDemandQty(standQty, unit, null, null, model, changeIndex), changeIndex);
        } else if (StringUtils.equals(field, "qtynumerator")) {
            BigDecimal standQty = getStandQty(unit, newDecimal, "qtynumerator", model, changeIndex);
            model.setValue("standqty", standQty, changeIndex);
            model.setValue("demandqty", getDemandQty(standQty, unit, null, null, model, changeIndex), changeIndex);
        } else if (StringUtils.equals(field, "qtydenominator")) {
            BigDecimal standQty = getStandQty(unit, newDecimal, "qtydenominator", model, changeIndex);
            model.setValue("standqty", standQty, changeIndex);
            model.setValue("demandqty", getDemandQty(standQty, unit, null, null, model, changeIndex), changeIndex);
        } else if (StringUtils.equals(field, "fixscrap")) {
            // fixscrap and scraprate edits pass the new value as mm, because the model may not yet
            // hold it.
            BigDecimal standqty = (BigDecimal) model.getValue("standqty", changeIndex);
            BigDecimal demandQty = getDemandQty(standqty, unit, newDecimal, "fixscrap", model, changeIndex);
            model.setValue("demandqty", demandQty, changeIndex);
        } else if (StringUtils.equals(field, "scraprate")) {
            BigDecimal standqty = (BigDecimal) model.getValue("standqty", changeIndex);
            BigDecimal demandQty = getDemandQty(standqty, unit, newDecimal, "scraprate", model, changeIndex);
            model.setValue("demandqty", demandQty, changeIndex);
        } else if (StringUtils.equals(field, "wastagerateformula")) {
            BigDecimal standqty = (BigDecimal) model.getValue("standqty", changeIndex);
            BigDecimal demandQty = getDemandQty(standqty, unit, null, null, model, changeIndex);
            model.setValue("demandqty", demandQty, changeIndex);
        }
        // Panel fields (the *field suffixes) mirror only the selected row, so they are refreshed
        // only when the changed row is the one being shown.
        boolean isShow = false;
        if (changeIndex == currentSelectIndex) {
            isShow = true;
        }
        // Limits are computed from the demandqty just written to the model; both steps stop with a
        // tip when the row has no material.
        calHighQty(changeIndex, model, view, isShow);
        calLowQty(changeIndex, model, view, isShow);
        // 计算实发量
        changeActissueQty(changeIndex, model, isShow);
        // 计算可发料量
        aculCanSendQty(changeIndex, model, isShow);
        // 计算在制量，领用量
        DynamicObject stockEntry = model.getEntryRowEntity("stockentry", changeIndex);
        // The entry row is read after the setValue calls above, so the stored quantities it
        // carries are the refreshed ones.
        if (stockEntry == null) {
            return;
        }
        DynamicObject orderEntry;
        String ordername = "";
        String modelName = model.getDataEntityType().getName();
        // Stock change bills point to an order entry per row and use the order entity name variant
        // with first argument 3; ordinary lists use the header order entry and first argument 1.
        if (EntityNameUtils.getAllStockChangeName().contains(modelName)) {
            orderEntry = (DynamicObject) model.getValue("entryorderentryid", changeIndex);
            ordername = EntityNameUtils.getEntityName(3, 0, modelName);
        } else {
            orderEntry = (DynamicObject) model.getValue("orderentryid");
            ordername = EntityNameUtils.getEntityName(1, 0, modelName);
        }
        if (orderEntry == null) {
            return;
        }
        DynamicObject transactiontype = (DynamicObject) model.getValue(TRANSACTIONTYPEID);
        // 计算未发料
        model.setValue("unissueqty", aculUnSendQty(stockEntry), changeIndex);
        // useqty is set on the entry object first so aculWIPQty can read it, then copied into the
        // model so the grid shows it.
        stockEntry.set("useqty", aculUseQty(stockEntry, orderEntry.getPkValue(), transactiontype, ordername));
        model.setValue("useqty", stockEntry.get("useqty"), changeIndex);
        stockEntry.set("wipqty", aculWIPQty(stockEntry));
        model.setValue("wipqty", stockEntry.get("wipqty"), changeIndex);
        // Header-level model reads here (standqty, demandqty without an index) resolve to the
        // currently selected row, which is this row because isShow is only true when changeIndex
        // equals currentSelectIndex.
        if (isShow) {
            model.setValue("standqtyfield_qty", model.getValue("standqty"));
            model.setValue("demandqtyfield", model.getValue("demandqty"));
            model.setValue("useqtyfield", stockEntry.get("useqty"));
            model.setValue("wipqtyfield", stockEntry.get("wipqty"));
        }
    }

    /**
     * 计算超发上限量
     */
    public static void calHighQty(int currentSelectIndex, IDataModel model, IFormView view, boolean isShow) {
        // Over-issue ceiling = demandqty × (1 + issinhighlimit ÷ 100). Example: demand 200 with
        // limit 10 gives 200 × 1.1000 = 220. No rounding to the unit precision is applied.
        BigDecimal demandQty = (BigDecimal) model.getValue("demandqty", currentSelectIndex);
        BigDecimal highlimit = (BigDecimal) model.getValue("issinhighlimit", currentSelectIndex);
        DynamicObject mtfmaterial = (DynamicObject) model.getValue("materialid", currentSelectIndex);
        if (mtfmaterial == null) {
            String entityName = view.getEntityId();
            String tip = "prop_xmftstock".equals(entityName) ? ResManager.loadKDString("请先录入物料编码。", "MPDMMftGenStocksUtils_2_1", "bd-mpdm-common", new Object[0]) : ResManager.loadKDString("请先录入组件。", "MPDMMftGenStocksUtils_2", "bd-mpdm-common", new Object[0]);
            view.showTipNotification(tip);
            return;
        }
        // The ratio is divided with scale 4, half-up, so limits finer than 0.01 percent are
        // rounded.
        BigDecimal extraratioqty = demandQty.multiply(BigDecimal.ONE.add(highlimit.divide(ONEHUNDRED, 4, 4)));
        if (isShow) {
            model.setValue("extraratioqtyfield", extraratioqty);
        }
        model.setValue("extraratioqty", extraratioqty, currentSelectIndex);
    }

    /**
     * 根据超发现量计算超发比例
     *
     * @param currentSelectIndex
     * @param model
     */
    public static void calHighLimit(int currentSelectIndex, IDataModel model, IFormView view) {
        // Inverse of calHighQty: derives the percentage from a ceiling typed into the panel field.
        // Example: ceiling 220 with demand 200 gives (1.1000 − 1) × 100 = 10.0000. Demand and
        // ceiling are read from the currently selected row.
        BigDecimal demandQty = (BigDecimal) model.getValue("demandqty");
        BigDecimal highQty = (BigDecimal) model.getValue("extraratioqtyfield");
        // A ceiling below demand resets the ratio to zero and the ceiling to demand, so the
        // ceiling is never lower than demand.
        if (highQty.compareTo(demandQty) < 0) {
            // 超发现量不能小于需求数量
            model.setValue("issinhighlimitfield", BigDecimal.ZERO);
            model.setValue("issinhighlimit", BigDecimal.ZERO, currentSelectIndex);
            // 赋值为需求数量
            model.setValue("extraratioqtyfield", demandQty);
            model.setValue("extraratioqty", demandQty, currentSelectIndex);
        } else {
            if (demandQty.compareTo(BigDecimal.ZERO) == 0) {
                view.showTipNotification(ResManager.loadKDString("需求数量不能为零。", "MPDMMftGenStocksUtils_3", "bd-mpdm-common", new Object[0]));
            } else {
                // Zero demand only shows a tip and leaves the ratio unchanged, because the
                // division would be by zero.
                BigDecimal extraratioqty = (highQty.divide(demandQty, 4, 4).subtract(BigDecimal.ONE)).multiply(ONEHUNDRED);
                model.setValue("issinhighlimitfield", extraratioqty);
                model.setValue("issinhighlimit", extraratioqty, currentSelectIndex);
            }
        }
    }

    /**
     * 计算超发下限量
     */
    public static void calLowQty(int currentSelectIndex, IDataModel model, IFormView view, boolean isShow) {
        // Short-issue floor = demandqty × (1 − issinlowlimit ÷ 100). Example: demand 200 with
        // limit 5 gives 190. The local named highlimit actually holds the low limit.
        BigDecimal demandQty = (BigDecimal) model.getValue("demandqty", currentSelectIndex);
        BigDecimal highlimit = (BigDecimal) model.getValue("issinlowlimit", currentSelectIndex);
        DynamicObject mtfmaterial = (DynamicObject) model.getValue("materialid", currentSelectIndex);
        if (mtfmaterial == null) {
            String entityName = view.getEntityId();
            String tip = "prop_xmftstock".equals(entityName) ? ResManager.loadKDString("请先录入物料编码。", "MPDMMftGenStocksUtils_2_1", "bd-mpdm-common", new Object[0]) : ResManager.loadKDString("请先录入组件。", "MPDMMftGenStocksUtils_2", "bd-mpdm-common", new Object[0]);
            view.showTipNotification(tip);
            return;
        }
        // Unlike the batch update paths, fixed scrap is not excluded here, so the whole demand is
        // reduced by the percentage.
        BigDecimal extraratioqty = demandQty.multiply(BigDecimal.ONE.subtract(highlimit.divide(ONEHUNDRED, 4, 4)));
        model.setValue("lackraitioqty", extraratioqty, currentSelectIndex);
        if (isShow) {
            model.setValue("lackraitioqtyfield", extraratioqty);
        }
    }

    /**
     * 根据短发下限量计算短发比例
     *
     * @param currentSelectIndex
     * @param model
     */
    public static void calLowLimit(int currentSelectIndex, IDataModel model, IFormView view) {
        // Inverse of calLowQty: turns a typed floor into a percentage. Example: floor 190 with
        // demand 200 gives (1 − 0.9500) × 100 = 5.0000.
        BigDecimal demandQty = (BigDecimal) model.getValue("demandqty");
        BigDecimal lowQty = (BigDecimal) model.getValue("lackraitioqtyfield");

        // A floor above demand resets the ratio to zero and the floor to demand, so the floor
        // never exceeds demand.
        if (lowQty.compareTo(demandQty) > 0) {
            // 短发下限量不能大于需求数量
            model.setValue("issinlowlimitfield", BigDecimal.ZERO);
            model.setValue("issinlowlimit", BigDecimal.ZERO, currentSelectIndex);
            // 赋值为需求数量
            model.setValue("lackraitioqtyfield", demandQty);
            model.setValue("lackraitioqty", demandQty, currentSelectIndex);
        } else {
            if (demandQty.compareTo(BigDecimal.ZERO) == 0) {
                view.showTipNotification(ResManager.loadKDString("需求数量不能为零。", "MPDMMftGenStocksUtils_3", "bd-mpdm-common", new Object[0]));
            } else {
                // Reached only with non-zero demand; the division uses scale 4, half-up.
                BigDecimal extraratioqty = (BigDecimal.ONE.subtract(lowQty.divide(demandQty, 4, 4))).multiply(ONEHUNDRED);
                model.setValue("issinlowlimitfield", extraratioqty);
                model.setValue("issinlowlimit", extraratioqty, currentSelectIndex);
            }
        }

    }

    /**
     * 计算实发量
     */
    private static void changeActissueQty(int currentIndex, IDataModel model, boolean isShow) {
        // Writes the issued quantity back to the model; for negative-issue rows this is demandqty
        // through aculActissueQty, otherwise the stored value is written back unchanged.
        DynamicObject stockEntry = model.getEntryRowEntity("stockentry", currentIndex);
        BigDecimal actissueQty = stockEntry.getBigDecimal("actissueqty");
        if (stockEntry.getBoolean("iscannegative")) {
            actissueQty = (BigDecimal) aculActissueQty(stockEntry);
        }
        model.setValue("actissueqty", actissueQty, currentIndex);
        if (isShow) {
            model.setValue("actissueqtyfield", actissueQty);
        }
    }

    /**
     * 计算可发料量
     *
     * @param currentIndex
     * @param model
     * @param isShow
     */
    public static void aculCanSendQty(int currentIndex, IDataModel model, boolean isShow) {
        // Model-level wrapper: reads the entry row, computes the sendable quantity and writes it
        // to the grid and, for the selected row, the panel field.
        Object cansendQty = aculCanSendQty(model.getEntryRowEntity("stockentry", currentIndex));
        model.setValue("cansendqty", cansendQty, currentIndex);
        if (isShow) {
            model.setValue("cansendqtyfield", cansendQty);
        }

    }

    /**
     * 当消耗方式为倒冲时,获取领料时机信息
     *
     * @param newObj
     * @param model
     * @param view
     */
    public static void setbackflush(Object newObj, int currentIndex, IDataModel model, IFormView view, boolean isShow) {
        // Fills the backflush timing when the consumption mode changes. Index −1 means no row is
        // selected and nothing is done.
        if (currentIndex == -1) {
            return;
        }
        // Mode B takes its timing from the header transaction type, defaulting to A when the type
        // leaves it empty; the trandym transaction type must be set.
        if ("B".equals(newObj)) {
            DynamicObject trandym = (DynamicObject) model.getValue(TRANSACTIONTYPEID);
            String backflushtime = trandym.getString("backflushtime");
            // Only the empty string is defaulted; a null backflushtime is passed through
            // unchanged.
            if ("".equals(backflushtime)) {
                backflushtime = "A";
            }
            model.setValue("backflushtime", backflushtime, currentIndex);
            if (isShow) {
                // 判断事务类型是否为工序委外事务类型
                if ("mpdm_transactout".equals(trandym.getDynamicObjectType().getName())) {
                    view.setEnable(Boolean.FALSE, new String[]{"backflushtimefield"});
                } else {
                    view.setEnable(Boolean.TRUE, new String[]{"backflushtimefield"});
                }
                model.setValue("backflushtimefield", backflushtime);
            }
        } else {
            // Non-B modes store a single space, not null, and lock the panel field.
            model.setValue("backflushtime", " ", currentIndex);
            if (isShow) {
                model.setValue("backflushtimefield", " ");
                view.setEnable(Boolean.FALSE, new String[]{"backflushtimefield"});
            }
        }
    }

    /**
     * 设置用量比例可用不可用
     */
    public static void setUseratioEnable(IDataModel model, IFormView view) {
        // 根据是否替代料来设置用量比例是否可以填写
        DynamicObjectCollection entryEntity = model.getEntryEntity("stockentry");
        // The ratio can be edited only on rows that belong to a replacement group (a replace plan
        // or a new replace group id) and are not main rows, that is pid other than "0".
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            DynamicObject replacePlan = entry.getDynamicObject("replaceplan");
            String replacePlanGroupId = entry.getString("newreplacegroupid");
            // pid is "0" for main and ordinary rows, as assigned by updateRepPid, so main rows
            // keep their ratio fixed.
            if ((replacePlan == null && StringUtils.isEmpty(replacePlanGroupId)) || "0".equals(entry.getString("pid"))) {
                view.setEnable(Boolean.FALSE, i, new String[]{"useratio"});
            } else {
                view.setEnable(Boolean.TRUE, i, new String[]{"useratio"});
            }
        }

    }

    /**
     * Locks material, qty type, BOM version and configured code on rows that came from a replace
     * plan, from BOM expansion, or have source type F. Stock change bills are left untouched.
     */
    public static void setMaterialEnable(IDataModel model, IFormView view) {
        // 非清单变更单
        if (!EntityNameUtils.getAllStockChangeName().contains(model.getDataEntityType().getName())) {
            DynamicObjectCollection entryEntity = model.getEntryEntity("stockentry");
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject entry = entryEntity.get(i);
                DynamicObject replacePlan = entry.getDynamicObject("replaceplan");
                Boolean isBomExtend = entry.getBoolean("isbomextend");
                boolean isProgramme = "F".equals(entry.getString("sourcetype"));
                // Only rows the user added by hand, with none of those three origins, stay
                // editable.
                if (replacePlan == null && !isBomExtend && !isProgramme) {
                    view.setEnable(Boolean.TRUE, i, new String[]{"materialid"});
                    view.setEnable(Boolean.TRUE, i, new String[]{"qtytype"});
                    view.setEnable(Boolean.TRUE, i, new String[]{"bomreversion"});
                    view.setEnable(Boolean.TRUE, i, new String[]{"entryconfiguredcode"});
                } else {
                    view.setEnable(Boolean.FALSE, i, new String[]{"materialid"});
                    view.setEnable(Boolean.FALSE, i, new String[]{"qtytype"});
                    view.setEnable(Boolean.FALSE, i, new String[]{"bomreversion"});
                    view.setEnable(Boolean.FALSE, i, new String[]{"entryconfiguredcode"});
                }
            }
        }
    }

    /**
     * 获取精度类型
     */
    public static int getRoundType(DynamicObject unit) {
        // Maps the unit's precisionaccount to a legacy BigDecimal rounding constant. Null unit
        // gives 4 (ROUND_HALF_UP); "1" is half-up, "2" is ROUND_DOWN and "3" is ROUND_UP. Any
        // other value keeps 0, which is also BigDecimal.ROUND_UP.
        if (unit == null) {
            return 4;
        }
        String precisionAccount = unit.getString("precisionaccount");
        int roundType = 0;
        switch (precisionAccount) {
            case "1":
                roundType = BigDecimal.ROUND_HALF_UP;
                break;
            case "2":
                roundType = BigDecimal.ROUND_DOWN;
                break;
            case "3":
                roundType = BigDecimal.ROUND_UP;
                break;
            default:
                break;
        }
        return roundType;
    }

    /**
     * Loads the cached application parameters for orgId, choosing one of three application ids by
     * stock entity: outsourcing stocks, prop_mftstock, or everything else.
     */
    public static Map<String, Object> getPmAppParameterMap(Long orgId, String stockName) {
        if (EntityNameUtils.getAllOmStockName().contains(stockName)) {
            AppParam appParam = new AppParam("1/OY+A2+47UY", orgId, 0L);
            return SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        } else if ("prop_mftstock".equals(stockName)) {
            AppParam appParam = new AppParam("4+6BUQ6OXI8F", orgId, 0L);
            return SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        } else {
            AppParam appParam = new AppParam("064+TL0DU6T9", orgId, 0L);
            return SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        }
    }

    /**
     * Convenience overload for the usual stockentry grid name.
     */
    public static void setStockEntryWarehouse(DynamicObject mtfOrg, String stockName, IDataModel model, int changeIndex) {
        setStockEntryWarehouse(mtfOrg, stockName, model, changeIndex, "stockentry");
    }

    /**
     * 更改物料时，设置领料仓库和仓位。
     *
     * @param mtfOrg
     * @param stockName
     * @param model
     * @param changeIndex
     */
    public static void setStockEntryWarehouse(DynamicObject mtfOrg, String stockName, IDataModel model, int changeIndex, String stockEntryName) {
        // Sets warehouse and location when the row's material changes, in two independent phases.
        // The first copies them from a work centre, and the second, when planning scope is in use,
        // lets PlanScopeHelper choose a supply org and warehouse. Both phases can run for the same
        // row, with the second one's values written last.
        Map<String, Object> pmAppParameterMap = getPmAppParameterMap((Long) mtfOrg.getPkValue(), stockName);
        //仓库取数的方式，0：取工作中心的仓库
        Object warehousesource = pmAppParameterMap.get("fwarehousesource");
        DynamicObject mftmaterialid = (DynamicObject) model.getValue("materialid", changeIndex);
        DynamicObject org = (DynamicObject) model.getValue("org");
        DynamicObject orderEntry = null;
        // 如果不是清单变更单
        if (!EntityNameUtils.getAllStockChangeName().contains(stockName)) {
            // Ordinary stock lists have one header order entry; stock change bills reference an
            // order entry per row.
            orderEntry = (DynamicObject) model.getValue("orderentryid");
        } else {
            orderEntry = (DynamicObject) model.getValue("entryorderentryid", changeIndex);
        }
        // usePlanscope decides which phase applies: phase one runs when planning scope is off or
        // the material is stock-allotted, phase two when it is on and the material is not.
        boolean usePlanscope = PlanScopeHelper.isUsePlanscope();
        // Phase one also needs the parameter fwarehousesource to be "0" (take from work centre)
        // and the row's isbackflush not to be A.
        if ((!usePlanscope || (mftmaterialid != null && mftmaterialid.getBoolean("isstockallot"))) && "0".equals(warehousesource.toString()) && !"A".equals(model.getValue("isbackflush", changeIndex))) {
            // The order entry's work centre wins over the row's operation work centre; an absent
            // one is looked up with id 0.
            DynamicObject workCenter = orderEntry == null ? null : orderEntry.getDynamicObject("workcenter");
            workCenter = WorkcenterQueryHelper.getDataCacheByID(workCenter == null ? Long.valueOf(0L) : workCenter.getPkValue());
            DynamicObject workCenterEntry = (DynamicObject) model.getValue("oprworkcenter", changeIndex);
            workCenterEntry = WorkcenterQueryHelper.getDataCacheByID(workCenterEntry == null ? Long.valueOf(0L) : workCenterEntry.getPkValue());
            // If neither work centre resolves, warehouse and location are cleared rather than left
            // stale from the previous material.
            if (workCenter != null) {
                model.setValue("warehouseid", workCenter.get("warehouse"), changeIndex);
                model.setValue("location", workCenter.get("location"), changeIndex);
            } else if (workCenterEntry != null) {
                model.setValue("warehouseid", workCenterEntry.get("warehouse"), changeIndex);
                model.setValue("location", workCenterEntry.get("location"), changeIndex);
            } else {
                model.setValue("warehouseid", null, changeIndex);
                model.setValue("location", null, changeIndex);
            }
        }
        // 启用计划范围，并且物料不是库存分配的
        if (mftmaterialid != null && org != null && orderEntry != null && !mftmaterialid.getBoolean("isstockallot") && usePlanscope) {
            // Phase two requires material, org and order entry. PlanScopeHelper writes into the
            // entry object, and the results are then copied into the model so the grid reflects
            // them.
            DynamicObject masterid = mftmaterialid.getDynamicObject("masterid");
            DynamicObject stockEntry = model.getEntryRowEntity(stockEntryName, changeIndex);
            PlanScopeHelper.setStockEntryWarehouseByPlanScopeSer(stockEntry, orderEntry, masterid.getLong("id"), org, mftmaterialid, null);
            // Values are copied only when a supply org was chosen; otherwise the model keeps
            // whatever phase one set.
            if (stockEntry.getDynamicObject("supplyorgid") != null) {
                model.setValue("supplyorgid", stockEntry.get("supplyorgid"), changeIndex);
                Object warehouse = stockEntry.get("warehouseid");
                Long warehouseId = 0L;
                // The warehouse may arrive as a loaded object or a bare id, so it is reduced to an
                // id and reloaded through the warehouse cache before being set.
                if (warehouse instanceof DynamicObject) {
                    warehouseId = (Long) ((DynamicObject) warehouse).getPkValue();
                } else if (warehouse instanceof Long) {
                    warehouseId = (Long) warehouse;
                }
                model.setValue("warehouseid", WarehouseQueryHelper.getDataCacheByID(warehouseId), changeIndex);
                model.setValue("location", stockEntry.get("location"), changeIndex);
            }
        }

    }

    /**
     * 获取entity的id
     *
     * @param obj 可能是：DynamicObject、Long、String
     * @return
     */
    private static Long getPkid(Object obj) {
        // Returns the id of a DynamicObject (its "id" field), a Long as is, or a String parsed
        // with NumberUtils.toLong, which yields 0 for unparseable text. Any other type, including
        // null, gives 0.
        Long objId = 0L;
        if (obj instanceof DynamicObject) {
            objId = ((DynamicObject) obj).getLong("id");
        } else if (obj instanceof Long) {
            objId = (Long) obj;
        } else if (obj instanceof String) {
            objId = NumberUtils.toLong(obj.toString());
        }
        return objId;
    }


    /**
     * Shared logger for the batch generation, routing allocation and demand-date paths.
     */
    private static final Log logger = LogFactory.getLog(MPDMMftGenStocksUtils.class);

    // 线程内缓存查询过的BOM、工艺路线、工序物料分配
    private static final ThreadLocal<Map<String, Object>> queryThreadLocal = new ThreadLocal<>();

    // 线程内缓存计算过的需求日期
    private static final ThreadLocal<Map<String, Object>> demandDateThreadLocal = new ThreadLocal<>();

    /**
     * 生成清单
     *
     * @param order
     * @param operation
     * @param entityType
     */
    public static void genStocksNew(DynamicObject order, String operation, String entityType) {
        // Single-order entry point; a null order is ignored and the rest goes through
        // batchGenStocks.
        if (null == order) return;

        DynamicObject[] orders = new DynamicObject[]{order};
        batchGenStocks(orders, operation, entityType);
    }

    /**
     * 批量生成用料清单
     *
     * @param orders     订单
     * @param operation  动作
     * @param entityType 实体名称
     * @return
     */
    public static void batchGenStocks(DynamicObject[] orders, String operation, String entityType) {

        // Builds stock lists for orders in three steps: CreateStockUtils.getStocks computes new
        // stocks, updated stocks and order entries whose stocks must go. Errors recorded against
        // any order then abort the batch. Otherwise OrderOpUtils.handleStock persists all three
        // sets.
        if (null == orders || orders.length == 0) {
            logger.info("组件清单生成失败：orders == null");
            return;
        }

        List<DynamicObject> orderList = new ArrayList<DynamicObject>(orders.length);

        for (DynamicObject order : orders) {
            orderList.add(order);
        }
        Long startdate = System.currentTimeMillis();
        logger.info("开始批量生成组件清单------------------------");
        // OrderBaseData carries the whole computed result, so nothing is written before
        // handleStock.
        OrderBaseData baseData = CreateStockUtils.getStocks(orderList, operation, entityType);

        List<DynamicObject> savedataEntities = baseData.getSaveStocks();
        List<DynamicObject> updatedataEntities = baseData.getUpdateStocks();
        Set<Long> deleteOrderEntryIds = baseData.getDeleteOrderEntryIds();
        Map<Long, String> orderErrInfoMap = baseData.getOrderErrInfoMap();

        // The first order with a recorded error throws, and the batch saves nothing; errors of
        // later orders are not reported.
        for (DynamicObject order : orderList) {
            String err = orderErrInfoMap.get((Long) order.getPkValue());
            if (err != null) {
                ErrorCode ec = new ErrorCode("batchstock", err);
                throw new KDBizException(ec);
            }
        }
        logger.info("批量生成组件清单-------------handleStock---");
        // Elapsed milliseconds are logged after handleStock returns, so the figure covers
        // computation and persistence.
        OrderOpUtils.handleStock(entityType, savedataEntities, updatedataEntities, deleteOrderEntryIds, logger);
        Long elapsed = System.currentTimeMillis() - startdate;
        logger.info("批量生成组件清单完毕--------------" + elapsed);
    }


    /**
     * 设置替代料的pid，并重排分录序号
     *
     * @param savedataEntities
     */
    public static void updateRepPid(List<DynamicObject> savedataEntities) {
        // Gives every new stock a primary key, marks replacement rows, and renumbers entry
        // sequences so each main row is followed by its replacements. Keys are assigned first
        // because updateRepList writes the main row's primary key into the pid of its
        // replacements.
        if (savedataEntities.isEmpty()) {
            return;
        }
        // The advanced replacement setting changes how a row is recognised as a replacement.
        boolean advanceReplace = ReplaceUpdateBomUtils.isAdvanceRep();
        IDataEntityType type = savedataEntities.get(0).getDataEntityType();
        DBRoute rt = new DBRoute(type.getDBRouteKey());
        SequenceReader seqReader = new SequenceReader(rt);
        // Keys for the whole list come from one sequence reader on the first stock's database
        // route, so all stocks must share that entity type.
        seqReader.autoSetPrimaryKey(savedataEntities, type);

        for (DynamicObject savedataEntity : savedataEntities) {
            // Groups are per stock bill, so sequence numbers restart at 1 for each bill.
            Map<String, List<DynamicObject>> stockRepDym = new HashMap<>(16);
            DynamicObjectCollection stockEntry = savedataEntity.getDynamicObjectCollection("stockentry");
            if (stockEntry == null) continue;
            for (DynamicObject stockEntryDym : stockEntry) {
                DynamicObject replacePlan = stockEntryDym.getDynamicObject("replaceplan");
                String replacePlanGroupId = stockEntryDym.getString("newreplacegroupid");
                // Group key: "0", then the replace plan id if any, then "-" and the new replace
                // group id if any. Rows with neither share the plain key "0", which updateRepSeq
                // treats as ungrouped. Example: plan 42 with group g1 gives "042-g1".
                StringBuilder replacePlanStrSb = new StringBuilder("0");
                if (replacePlan != null) {
                    replacePlanStrSb.append(replacePlan.getPkValue().toString());
                }
                if (StringUtils.isNotEmpty(replacePlanGroupId)) {
                    replacePlanStrSb.append("-").append(replacePlanGroupId);
                }
                String replacePlanStr = replacePlanStrSb.toString();
                // A new list is sized to the whole entry collection, an upper bound for any group.
                List<DynamicObject> list = stockRepDym.get(replacePlanStr);
                if (list == null) {
                    list = new ArrayList<>(stockEntry.size());
                }
                //0普通物料，1替代料
                // 非高级替代时，优先级不为0即为替代料；高级替代时按是否替代料判断
                if (!advanceReplace && !"0".equals(stockEntryDym.get("priority").toString())) {
                    // pid 1 temporarily flags a replacement and 0 a main or ordinary row. Without
                    // advanced replacement any priority other than "0" counts as a replacement;
                    // with it, the entryisreplace flag decides.
                    stockEntryDym.set("pid", 1L);
                } else if (advanceReplace && stockEntryDym.getBoolean("entryisreplace")) {
                    stockEntryDym.set("pid", 1L);
                } else {
                    stockEntryDym.set("pid", 0L);
                }
                list.add(stockEntryDym);
                stockRepDym.put(replacePlanStr, list);
            }
            // Reordering happens per stock once all its rows are grouped.
            updateRepSeq(stockRepDym);
        }
    }

    /**
     * 给明细序号 seq 赋值
     *
     * @param stockRepDym
     */
    private static void updateRepSeq(Map<String, List<DynamicObject>> stockRepDym) {
        // Assigns seq values 1, 2, 3… across all groups of one stock. Groups are visited in
        // HashMap iteration order, and within each replacement group updateRepList puts main rows
        // first.
        int seq = 1;
        List<DynamicObject> lists;
        for (Map.Entry<String, List<DynamicObject>> entry : stockRepDym.entrySet()) {
            String key = entry.getKey();
            lists = entry.getValue();
            // The ungrouped "0" group keeps its original row order; only replacement groups are
            // reordered.
            if (!"0".equals(key)) {
                lists = updateRepList(lists);
            }
            for (DynamicObject stockDym : lists) {
                stockDym.set("seq", seq);
                seq++;
            }
        }
    }

    /**
     * Reorders one replacement group as main replacement rows, then replacement rows, then other
     * pid-0 rows. Example: [B rep, A main, C rep, D] becomes [A, B, C, D] with B and C given A's
     * primary key as pid.
     */
    private static List<DynamicObject> updateRepList(List<DynamicObject> lists) {
        List<DynamicObject> newLists = new ArrayList<>(lists.size());
        DynamicObject mainRepDym = null;
        List<DynamicObject> newRepLists = new ArrayList<>(lists.size());
        List<DynamicObject> newMainLists = new ArrayList<>(lists.size());
        for (DynamicObject stockDym : lists) {
            Boolean isMainRep = stockDym.getBoolean("ismainreplace");
            String pid = stockDym.get("pid").toString();
            // With several main rows in a group, the last one found becomes the parent of all
            // replacements.
            if ("0".equals(pid) && isMainRep) {
                // 找到主替代料
                mainRepDym = stockDym;
                newLists.add(stockDym);
            } else if ("0".equals(pid) && !isMainRep) {
                newMainLists.add(stockDym);
            }
        }
        // Without a main row, replacements keep pid 1 and are still placed before the remaining
        // pid-0 rows.
        for (DynamicObject stockDym : lists) {
            String pid = stockDym.get("pid").toString();
            if (!"0".equals(pid)) {
                if (mainRepDym != null) {
                    stockDym.set("pid", mainRepDym.getPkValue());
                }
                newRepLists.add(stockDym);
            }
        }
        // Replacement rows follow the main rows directly, so a main row and its replacements get
        // consecutive sequence numbers.
        newLists.addAll(newRepLists);
        newLists.addAll(newMainLists);
        return newLists;
    }

    private static DynamicObjectCollection getOutStockEntry(DynamicObject orderStock) {
        return null;
    }

    /**
     * Applies changes from an order line to its existing stock list in memory: header fields,
     * quantities, split handling and per-row recomputation. Nothing is saved here. workCenter true
     * suppresses the warehouse refresh. isNewSplitStock marks a stock copied for a split order
     * line, whose source line's operation plan decides which rows remain. manftechInfos are the
     * operation plans that are searched.
     */
    public static void updateStock4ManuChangeBillChange(DynamicObject manufactureOrder, DynamicObject orderEntry, DynamicObject stock, boolean workCenter, boolean isNewSplitStock, List<DynamicObject> manftechInfos) {
        if (manufactureOrder == null || orderEntry == null || stock == null) {
            return;
        }
        String orderName = manufactureOrder.getDataEntityType().getName();
        // Outsourcing purchase orders keep the replacement number under a different field name
        // from production and outsourcing manufacturing orders.
        if ("pm_om_purorderbill".equals(orderName)) {
            // 更新物料清单的替代号
            stock.set("replaceno", orderEntry.get("bomreplacenoname"));
        } else if ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)) {
            stock.set("replaceno", orderEntry.get("replaceno"));
            if ("om_mftorder".equals(orderName)) {
                stock.set("planpreparetime", orderEntry.get("planpreparetime"));
            }
        }
        stock.set("modifytime", TimeServiceHelper.now());
        stock.set("modifier", UserServiceHelper.getCurrentUser("id"));
        Date planbegintime = null;
        Date planendtime = null;
        DynamicObject mtfOrg = null;
        DynamicObject transactiontype = stock.getDynamicObject(TRANSACTIONTYPEID);
        String feedtype = "";

        // Header fields differ by order type. Only the manufacturing order types set plan times
        // and org, which the demand date and warehouse steps below need.
        if ("pm_om_purorderbill".equals(orderName)) {
            // 更新辅助属性
            stock.set("auxproperty", orderEntry.get("auxpty"));
            stock.set("billauxqty", orderEntry.get("auxqty"));
            stock.set("billauxunit", orderEntry.get("auxunit"));
            // Purchase orders read the transaction type's feedtype; E refreshes the first entry
            // when it is the product itself.
            feedtype = transactiontype.getString("feedtype");

            if ("E".equals(feedtype)) {
                // 更新委外组件清单
                updateStockEntry(orderEntry, stock, orderName);
            }
        } else if ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)) {
            // 更新辅助属性
            stock.set("auxproperty", orderEntry.get("auxproperty"));
            stock.set("billauxqty", orderEntry.get("auxptyqty"));
            stock.set("billauxunit", orderEntry.get("auxptyunit"));
            // 更新分录的生产部门
            stock.set("mftdeptorgid", orderEntry.get("producedept"));
            planbegintime = orderEntry.getDate("planbegintime");
            planendtime = orderEntry.getDate("planendtime");
            mtfOrg = manufactureOrder.getDynamicObject("org");
            // Manufacturing orders read stockmaterials instead; B triggers the same first-entry
            // refresh.
            feedtype = transactiontype.getString("stockmaterials");
            if ("B".equals(feedtype)) {
                // 更新委外组件清单
                updateStockEntry(orderEntry, stock, orderName);
            }
        }
        // 更新清单数量，当清单数量变化的时候，则更新用量，领用量、可汇报量
        BigDecimal baseqty = orderEntry.getBigDecimal("baseqty");
        // qty and unit copy as is; baseqty is compared first so step-quantity rows are re-read
        // from the BOM only when the base quantity changed.
        stock.set("qty", orderEntry.get("qty"));
        stock.set("unitid", orderEntry.get("unit"));
        Boolean isQtyChange = true;
        // The stock's stored baseqty must be non-null for this comparison.
        BigDecimal oldQty = stock.getBigDecimal("baseqty");
        if (oldQty.compareTo(baseqty) == 0) {
            isQtyChange = false;
        }

        stock.set("baseqty", baseqty);
        stock.set("baseunitid", orderEntry.get("baseunit"));

        stock.set("orderno", manufactureOrder.get("billno"));
        // 事务类型考虑消耗率
        boolean isconsiderloss = transactiontype.getBoolean("isconsiderloss");
        // The order entry used to locate the operation plan is the split source line for new split
        // stocks, falling back from srcsplitbillseq to omsrcsplitbillseq. Otherwise it is the
        // stock's own order entry. A split with neither source leaves 0, and no plan matches.
        DynamicObject orderentryidF7 = stock.getDynamicObject("orderentryid");
        long srcOrderEntryId = 0;
        if (isNewSplitStock) {
            DynamicObject srcsplitbillseq = orderentryidF7.getDynamicObject("srcsplitbillseq");
            DynamicObject omsrcsplitbillseq = orderentryidF7.getDynamicObject("omsrcsplitbillseq");
			/*
			 * 如果srcsplitbillseq不为空,使用srcsplitbillseq的id,否则 使用omsrcsplitbillseq的id
			 */
            if (null != srcsplitbillseq) {
                srcOrderEntryId = srcsplitbillseq.getLong("id");
            } else if (null != omsrcsplitbillseq) {
                srcOrderEntryId = omsrcsplitbillseq.getLong("id");
            }
        } else {
            srcOrderEntryId = orderentryidF7.getLong("id");
        }
        // The first plan whose mftentryseq id equals the source entry id is used; without a match,
        // no row counts as a split row.
        DynamicObject techBill = null;
        for (DynamicObject manftechBill : manftechInfos) {
            DynamicObject mftentryseq = manftechBill.getDynamicObject("mftentryseq");
            if (srcOrderEntryId == mftentryseq.getLong("id")) {
                techBill = manftechBill;
                break;
            }
        }
        // 遍历清单分录，刷新计算数量
        DynamicObjectCollection stockEntrys = stock.getDynamicObjectCollection("stockentry");
        boolean isprocedure = transactiontype.getBoolean("isprocedure");
        // Rows to drop are collected and removed after the loop, because removing from the
        // collection while iterating it would disturb the iteration.
        List<DynamicObject> delRows = new ArrayList<>(10);
        for (DynamicObject stockEntry : stockEntrys) {
            boolean isStockSplit = false;


            // A row is a split row when the plan has an operation with the same operation number
            // and sequence whose status is neither F nor G and which is not invalid.
            if (null != techBill) {
                DynamicObjectCollection oprentrys = techBill.getDynamicObjectCollection("oprentryentity");
                for (DynamicObject oprentry : oprentrys) {
                    String oprparent = oprentry.getString("oprparent");
                    String oprno = oprentry.getString("oprno");
                    if (StringUtils.equals(stockEntry.getString("oprno"), oprno) && StringUtils.equals(stockEntry.getString("processseq"), oprparent) && !Arrays.asList(new String[]{"F", "G"}).contains(oprentry.getString("oprstatus")) && !oprentry.getBoolean("oprinvalid")) {
                        isStockSplit = true;
                    }
                }
            }
            String oprno = stockEntry.getString("oprno");
            String processseq = stockEntry.getString("processseq");
            // Rows are recomputed for om_mftorder, for rows not bound to an operation (blank oprno
            // or processseq, or a transaction type without isprocedure), and for split rows. Other
            // operation-bound rows are skipped, and on new split stocks they are also deleted.
            if ("om_mftorder".equals(orderName) || !(StringUtils.isNotBlank(oprno) && StringUtils.isNotBlank(processseq) && isprocedure) || isStockSplit) {
                //单据类型更新生产部门仓库
                if (!workCenter && ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)) && "A".equals(stock.getString("billstatus"))) {
                    // Warehouses are refreshed only for manufacturing orders whose stock is still
                    // in status A and when the caller did not set workCenter.
                    setStockEntryWarehouse(mtfOrg, stockEntry, orderEntry);
                }
            } else {
                if (isNewSplitStock) {
                    // 需要删除非配料行
                    delRows.add(stockEntry);
                }
                continue;
            }
            DynamicObject unit = stockEntry.getDynamicObject("materialunitid");
            String wastagerateformula = (String) stockEntry.get("wastagerateformula");
            int precision = getPrecision(unit);
            String qtyType = stockEntry.getString("qtytype");
            // From here the chain runs standard, demand, limits, issued, sendable, unissued, used,
            // then work in progress; each step reads fields set by earlier ones.
            BigDecimal useratio = stockEntry.getBigDecimal("useratio").divide(ONEHUNDRED, 4, 4);
            BigDecimal qtynumerator = BigDecimal.ONE;
            BigDecimal qtydenominator = BigDecimal.ONE;
            // 阶梯用量且数量变化时，按BOM重新取分子分母
            if (stockEntry.getBoolean("isstep") && isQtyChange) {
                // Step-quantity rows take a new numerator and denominator from BOM expansion at
                // the new order quantity before the standard quantity is computed.
                setQtyByType(stockEntry, stock, orderEntry);
            }
            qtynumerator = stockEntry.getBigDecimal("qtynumerator");
            qtydenominator = stockEntry.getBigDecimal("qtydenominator");


            // baseqty is the order line's new base quantity, already written to the stock header
            // above.
            BigDecimal standqty = calculateStandQty(unit, qtyType, useratio, baseqty, qtynumerator, qtydenominator);
            stockEntry.set("standqty", standqty);

            BigDecimal scraprate = stockEntry.getBigDecimal("scraprate");
            BigDecimal fixscrap = stockEntry.getBigDecimal("fixscrap");
            // The int-precision overload always rounds half-up, whatever the unit's own rounding
            // setting.
            BigDecimal demandQty = calculateDemadQty(precision, isconsiderloss, standqty, scraprate, fixscrap, wastagerateformula);
            stockEntry.set("demandqty", demandQty);

            // Over-issue ceiling = demand × (1 + high% ÷ 100); demand 107 with 10% gives 117.7.
            stockEntry.set("extraratioqty", stockEntry.getBigDecimal("demandqty").multiply(BigDecimal.ONE.add(stockEntry.getBigDecimal("issinhighlimit").divide(ONEHUNDRED, 4, 4))));
            // 用量在需求量上面拓展的百分数转化成小数
            BigDecimal lowlimitPercent = stockEntry.getBigDecimal("issinlowlimit").divide(ONEHUNDRED, 4, 4);
            // The short floor excludes fixed scrap from the reduction: (demand − fixscrap) × (1 −
            // low%) + fixscrap. Example: demand 107, fixscrap 2, low 5% gives 105 × 0.95 + 2 =
            // 101.75.
            stockEntry.set("lackraitioqty", stockEntry.getBigDecimal("demandqty").subtract(fixscrap).multiply((BigDecimal.ONE.subtract(lowlimitPercent))).add(fixscrap));
            // 计算实发量
            stockEntry.set("actissueqty", aculActissueQty(stockEntry));
            // 计算可发料量
            stockEntry.set("cansendqty", aculCanSendQty(stockEntry));
            // 计算未发料
            stockEntry.set("unissueqty", aculUnSendQty(stockEntry));
            // 计算领用量
            stockEntry.set("useqty", aculUseQty(stockEntry, orderEntry.getPkValue(), transactiontype, orderName));
            // 计算在制量
            stockEntry.set("wipqty", aculWIPQty(stockEntry));
            // Purchase orders have no plan times, so their demand date is the delivery date plus
            // the BOM entry's lead time in whole days.
            if ("pm_om_purorderbill".equals(orderName)) {
                // 查询该物料在BOM上的提前期
                Object bomentryid = stockEntry.get("bomentryid");
                BigDecimal leadtime = BigDecimal.ZERO;
                if (Objects.nonNull(bomentryid)) {
                    QFilter[] qfilters = new QFilter[1];
                    qfilters[0] = new QFilter("entry.id", "=", bomentryid);
                    // Lead time is read straight from the BOM entry; when the row has no BOM entry
                    // id, it stays zero.
                    try (DataSet dataSet = QueryServiceHelper.queryDataSet("queryBomEntry", "pdm_mftbom", "entry.id,entry.entryleadtime", qfilters, null)) {
                        if (dataSet.hasNext()) {
                            Row next = dataSet.next();
                            leadtime = next.getBigDecimal("entry.entryleadtime");
                        }
                    }
                }
                // intValue truncates fractional lead times: 2.7 days adds 2.
                Calendar c = Calendar.getInstance();
                // 需求时间为交货日期+提前期
                c.setTime(orderEntry.getDate("deliverdate"));
                c.add(Calendar.DATE, leadtime.intValue());
                stockEntry.set("demanddate", c.getTime());
            } else if ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)) {
                // 更新需求时间
                stockEntry.set("demanddate", getDemandDate(mtfOrg, planbegintime, stockEntry, planendtime));
            }
        }
        // Only new split stocks ever add rows here, so other stocks keep all their entries.
        if (!delRows.isEmpty()) {
            stockEntrys.removeAll(delRows);
        }
    }

    /**
     * Refreshes the first stock entry from the order line only when that entry's material equals
     * the stock's product; otherwise nothing changes. An empty entry collection is also left
     * alone.
     */
    private static void updateStockEntry(DynamicObject orderEntry, DynamicObject stock, String orderName) {
        DynamicObjectCollection stockEntrys = stock.getDynamicObjectCollection("stockentry");
        if (stockEntrys == null || stockEntrys.size() < 1) {
            return;
        }
        DynamicObject stockEntry = stockEntrys.get(0);
        DynamicObject mainMaterial = stock.getDynamicObject("productid");
        DynamicObject material = stockEntry.getDynamicObject("materialid");
        // Comparing primary keys makes sure only the row representing the product itself receives
        // the order's auxiliary property, batch and configuration.
        if (mainMaterial == null || material == null || !Objects.equals(mainMaterial.getPkValue(), material.getPkValue())) {
            return;
        }
        // 更新物料辅助属性
        if ("pm_om_purorderbill".equals(orderName)) {
            stockEntry.set("childauxpropertyid", orderEntry.get("auxpty"));
            stockEntry.set("batchno", orderEntry.get("batchno"));
        } else if ("pom_mftorder".equals(orderName) || "om_mftorder".equals(orderName)) {
            stockEntry.set("childauxpropertyid", orderEntry.get("auxproperty"));
            stockEntry.set("batchno", orderEntry.get("batchno"));
            stockEntry.set("lot", orderEntry.get("lot"));
            // 更新物料配置
            stockEntry.set("entryconfiguredcode", orderEntry.get("configuredcode"));
        }
    }

    /**
     * 计算用料清单领用量。
     *
     * @param orderEntryIdList 订单分录ID
     */
    public static void aculUseQtyByOrderEntryId(List<Long> orderEntryIdList) {
        // Recomputes used quantities for production order lines by delegating with the fixed order
        // entity pom_mftorder.
        StockCulUtils.batchCulUseQtyByOrderEntryId(orderEntryIdList, "pom_mftorder");
    }

    /**
     * 按BOM展开结果重新设置清单分录的用量
     */
    public static void setQtyByType(DynamicObject stockEntry, DynamicObject stock, DynamicObject orderEntry) {
        // For a BOM-expanded row, re-reads its numerator and denominator from a BOM expansion at
        // the order line's quantity, expansion time and configuration. The result comes from the
        // shared distributed cache "mmc-fmm-bomsearch", keyed by a filter string built from the
        // same parameters.
        DynamicObject bomDym = stock.getDynamicObject("bomid");
        if (bomDym != null && stockEntry.getBoolean("isbomextend")) {
            BigDecimal qty = orderEntry.getBigDecimal("qty");
            Date expendbomtime = orderEntry.getDate("expendbomtime");
            DynamicObject configedCode = orderEntry.getDynamicObject("configuredcode");
            Long configCodeId = configedCode == null ? 0L : configedCode.getLong("id");
            // Ids are normalised through getPkid because these fields may hold objects, Longs or
            // Strings.
            HashMap<String, Object> paramMap = CreateStockByBomUtils.getParamsMapByValue(getPkid(bomDym), getPkid(stock.get("productmasterid")), expendbomtime, configCodeId, stock.getDynamicObject(TRANSACTIONTYPEID), getPkid(stock.get("org")), qty);
            JSONObject jsonParams = CreateStockByBomUtils.getMulBOMJsonObjectParam(paramMap);
            String bomFilterStr = CreateStockByBomUtils.getMulBomFilterStr(jsonParams);
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mmc-fmm-bomsearch");
            String res = (String) cache.get(bomFilterStr);
            List<BomBaseData> bbdList = new ArrayList<>(16);
            // On a cache hit the stored JSON is parsed directly.
            if (res != null && !"".equals(res)) {
                bbdList = getBBDList(res);
            } else {
                // 缓存中没有时先执行BOM展开，再从缓存中取结果
                JSONArray filterArray = new JSONArray(1);
                filterArray.add(jsonParams);
                // On a miss the expansion runs first and its results are read back from the cache
                // under the same key; if the expansion returns nothing, the list stays empty and
                // the row keeps its values.
                JSONArray result = JSON.parseArray(CreateStockByBomUtils.getQueryDataResMulType(filterArray.toString()));
                if (result != null && result.size() > 0) {
                    res = (String) cache.get(bomFilterStr);
                    bbdList = getBBDList(res);
                }
            }
            if (stockEntry.getBoolean("isbomextend")) {
                for (BomBaseData bbd : bbdList) {
                    // Matches on the BOM entry id; the row must carry a bomentryid, otherwise
                    // equals is called on null.
                    if (stockEntry.get("bomentryid").equals(bbd.getBomEntryId())) {
                        CreateStockByBomUtils.setStockEntryQtyByBomBaseData(stockEntry, bbd);
                    }
                }
            }
        }
    }

    /**
     * Parses the cached JSON array into BomBaseData items; a null or empty string yields an empty
     * list.
     */
    private static List<BomBaseData> getBBDList(String res) {
        List<BomBaseData> bbdList = new ArrayList<>(10);
        if (res != null && !"".equals(res)) {
            JSONArray resArray = JSONArray.parseArray(res);
            for (int i = 0; i < resArray.size(); i++) {
                JSONObject resJson = (JSONObject) resArray.get(i);
                bbdList.add(CreateStockByBomUtils.getBomBaseData(resJson));
            }
        }
        return bbdList;
    }

    /**
     * Id of the cached bill type for billName, or 0 when none is found.
     */
    public static Long getDefalutBillType(String billName) {
        DynamicObject dy = BillTypeQueryHelper.getBillTypesCache(billName);
        return dy == null ? 0L : dy.getLong("id");
    }

    private static void setLocalFilterCache(String entityType, DynamicObject manufactureOrder, DynamicObject orderEntry, DynamicObject orderStock, DynamicObject bomEntry, Set<Long> mMftInfoIds) {
        // Records the BOM entry material's primary key into mMftInfoIds when entrymaterial is a
        // loaded DynamicObject; for any other value the set is unchanged.
        Object materialmftInfo = bomEntry.get("entrymaterial");
        if (materialmftInfo instanceof DynamicObject) {
            Long mftId = (Long) ((DynamicObject) materialmftInfo).getPkValue();
            DynamicObject masterid = ((DynamicObject) materialmftInfo).getDynamicObject("masterid");
            QFilter filter = new QFilter("masterid", "=", masterid.getPkValue());
            filter.and(new QFilter("status", "=", "C"));
            filter.and(new QFilter("enable", "=", "1"));
            mMftInfoIds.add(mftId);
        }
    }

    /**
     * 获取BOM分录的单位，为空时取物料的业务单位
     */
    public static DynamicObject getEntryUnit(DynamicObject bomEntry, DynamicObject materialmftInfo) {
        // The BOM entry's unit, or the material's business unit when the entry has none.
        return bomEntry.getDynamicObject("entryunit") == null ? MaterialHelper.getMaterialBizUnit(materialmftInfo) : bomEntry.getDynamicObject("entryunit");
    }

    /**
     * 根据工序物料分配获取清单物料
     */
    public static List<Promater> getPromaterResult(DynamicObject orderEntry, String bomId, Map<String, Long> workPlanIDMap) {
        // Builds the stock materials for an order line from the routing's material allocation. It
        // returns an empty list when the line has no route or no allocation. It returns null when
        // the BOM expansion time falls outside the allocation's validity window. Otherwise
        // jump-level items come first (only when free distribution applies), then allocated rows,
        // then unallocated rows, with jump-level unallocated rows inserted next to their parent or
        // child materials.
        if (orderEntry == null || StringUtils.isEmpty(bomId)) {
            return new ArrayList<>();
        }
        Date expendbomtime = orderEntry.getDate("expendbomtime");
        logger.info("\u53d6\u5de5\u5e8f\u7269\u6599\u5206\u914d\uff0c\u5c55BOM\u65f6\u95f4\uff1a" + expendbomtime);
        List<Promater> resultList = new ArrayList<>(10);
        // The route id is 0 when the line has no processroute, and the whole allocation step is
        // skipped.
        Long processrouteId = orderEntry.get("processroute") != null ? Long.parseLong(orderEntry.getDynamicObject("processroute").getPkValue().toString()) : 0L;
        if (processrouteId != 0L) {
            DynamicObject processroute = orderEntry.getDynamicObject("processroute");
            // getPromater caches per thread by BOM and route, including a missing result.
            DynamicObject promater = getPromater(bomId, processrouteId);
            if (promater != null) {
                boolean isFreeDistribut = isFreeDistribut(promater);
                boolean isShowJump = isShowJumpFromOrder(orderEntry);
                Date effectdate = promater.getDate("effectdate");
                Date entryinvaliddate = promater.getDate("invaliddate");
                logger.info("\u53d6\u5de5\u5e8f\u7269\u6599\u5206\u914d\uff0c\u5b58\u5728\u53ef\u7528\u7684\u5de5\u5e8f\u7269\u6599\u5206\u914d\u3002");
                // The window excludes the effect date and includes the invalid date: expanding
                // exactly at effectdate is rejected.
                if (expendbomtime.compareTo(effectdate) <= 0 || expendbomtime.compareTo(entryinvaliddate) > 0) {
                    logger.info("\u53d6\u5de5\u5e8f\u7269\u6599\u5206\u914d\uff0c\u5c55BOM\u65f6\u95f4\u4e0d\u5728\u751f\u6548\u65e5\u671f\u4e4b\u5185\u3002\u5c55BOM\u65f6\u95f4\uff1a" + expendbomtime + "\u751f\u6548\u65f6\u95f4\uff1a" + effectdate + "\u5931\u6548\u65f6\u95f4\uff1a" + entryinvaliddate);
                    return null;
                }
                DynamicObjectCollection dtbmaterentrys = promater.getDynamicObjectCollection("dtbmaterentry");
                DynamicObjectCollection notallocatentrys = promater.getDynamicObjectCollection("notallocatentry");
                // The allocation's first work procedure is used for every unallocated and
                // jump-level row.
                DynamicObject workprocedure = promater.getDynamicObjectCollection("workprocedure").get(0);
                // Jump-level items from BOM expansion are added only when the transaction type
                // shows jump levels, the allocation is free distribution, and it references
                // another BOM than the main one.
                if (isShowJump && isFreeDistribut && checkExistXN(promater)) {
                    getBomJumpData(bomId, orderEntry, resultList, workprocedure, processroute);
                }
                // 已分配的物料
                for (DynamicObject dtbmaterentry : dtbmaterentrys) {
                    // Allocated rows without a usable BOM entry, either missing or outside its
                    // date window, are dropped.
                    Promater tpromater = getAllocatRes(dtbmaterentry, expendbomtime, "dtbmater", null, processroute, (Long) orderEntry.getPkValue(), workPlanIDMap);
                    if (tpromater != null && tpromater.getBomEntry() != null) {
                        resultList.add(tpromater);
                    }
                }
                // 计算跳层物料的未分配数量
                boolean isExistsJumpData = false;
                // Without free distribution, jump-level unallocated rows get their quantity
                // recomputed as the stored numerator (nallocatmole) times the parent's quantity
                // ratio.
                if (isShowJump && !isFreeDistribut) {
                    for (DynamicObject notallocatentry : notallocatentrys) {
                        boolean nallocatisjumplevel = notallocatentry.getBoolean("nallocatisjumplevel");
                        if (!nallocatisjumplevel) {
                            continue;
                        }
                        Long parentid = notallocatentry.getLong("pid");
                        BigDecimal nallocatqty = notallocatentry.getBigDecimal("nallocatmole");
                        BigDecimal nallocatqtydeno = notallocatentry.getBigDecimal("nallocatdeno");
                        // pid 0 means no parent; otherwise the parent ratio comes from
                        // getparentQty, which returns 1 when the parent is missing or zero.
                        // Example: numerator 3 with a parent at 2/4 gives 1.5.
                        if (!parentid.equals(0L)) {
                            BigDecimal parentQty = getparentQty(notallocatentrys, parentid);
                            nallocatqty = nallocatqty.multiply(parentQty);
                        }
                        notallocatentry.set("nallocatqty", nallocatqty);
                        notallocatentry.set("nallocatqtydeno", nallocatqtydeno);
                        isExistsJumpData = true;
                    }
                }
                // 未分配的物料，跳层物料后面按父子关系插入
                List<Promater> sortList = new ArrayList<>();
                // Rows only reach the result when getAllocatRes finds a BOM entry, which excludes
                // unallocated rows with zero quantity that are not jump-level.
                for (DynamicObject notallocatentry : notallocatentrys) {
                    Promater tpromater = getAllocatRes(notallocatentry, expendbomtime, "notallocat", workprocedure, processroute, (Long) orderEntry.getPkValue(), workPlanIDMap);
                    if (tpromater != null && tpromater.getBomEntry() != null) {
                        // Jump-level rows are held back for positional insertion only when
                        // quantities were recomputed above; otherwise they are appended in place.
                        if (isExistsJumpData) {
                            boolean nallocatisjumplevel = notallocatentry.getBoolean("nallocatisjumplevel");
                            if (nallocatisjumplevel) {
                                sortList.add(tpromater);
                                continue;
                            }
                        }
                        resultList.add(tpromater);
                    }
                }
                // Inserting from the last held row backwards keeps their original order when
                // several share an index. Example: X then Y both targeting index 2 end up as X, Y.
                for (int i = sortList.size() - 1; i >= 0; i--) {
                    Promater tpromater = sortList.get(i);
                    int childIndex = getChildIndex(resultList, tpromater);
                    // A negative index (no material on the row) appends at the end; 0 places the
                    // row at the front.
                    if (childIndex >= 0) {
                        resultList.add(childIndex, tpromater);
                    } else {
                        resultList.add(tpromater);
                    }
                }
            }
            logger.info("\u53d6\u5de5\u5e8f\u7269\u6599\u5206\u914d\uff0c\u5b58\u5728\u4e0d\u53ef\u7528\u7684\u5de5\u5e8f\u7269\u6599\u5206\u914d\u3002");
        }
        return resultList;
    }

    /**
     * Builds one Promater from an allocated (dtbmater) or unallocated (notallocat) allocation row.
     * It returns null when the referenced BOM entry is outside its validity dates, and also for an
     * allocated row whose entry is missing. An unallocated row with a missing entry, or with zero
     * quantity that is not jump-level, returns a Promater with no BOM entry, which callers skip.
     */
    private static Promater getAllocatRes(DynamicObject allocatentry, Date expendbomtime, String typestr, DynamicObject workprocedure, DynamicObject processroute, Long orderentryid, Map<String, Long> workPlanIDMap) {
        Promater tpromater = new Promater();
        // Allocated rows carry their own operation, sequence and work procedure; unallocated rows
        // take them from the allocation's work procedure.
        if ("dtbmater".equals(typestr)) {
            // 已分配
            BigDecimal dtballocatqty = allocatentry.getBigDecimal("dtballocatqty");
            BigDecimal dtballocatqtydeno = allocatentry.getBigDecimal("dtballocatqtydeno");
            DynamicObject bom = getBOMByID(String.valueOf(allocatentry.getLong("dtballocatbomid")));
            DynamicObject bomEntryOld = getBOMEntryByEntryID(bom, allocatentry.getLong("dtballocatbomentryid"));
            if (bomEntryOld == null) {
                return null;
            }
            // The entry is cloned before its numerator and denominator are overwritten, so the BOM
            // cached in queryThreadLocal keeps its original quantities.
            DynamicObject bomEntry = cloneBomEntry(bomEntryOld);
            Date entryvaliddate = bomEntry.getDate("entryvaliddate");
            Date entryinvaliddate = bomEntry.getDate("entryinvaliddate");
            // Both validity bounds are exclusive here: expanding exactly at entryvaliddate or
            // entryinvaliddate drops the row.
            if (expendbomtime.compareTo(entryvaliddate) <= 0 || expendbomtime.compareTo(entryinvaliddate) >= 0) {
                return null;
            }
            bomEntry.set("entryqtynumerator", dtballocatqty);
            bomEntry.set("entryqtydenominator", dtballocatqtydeno);
            // The parent link lets getChildIndex read the parent BOM's product material.
            bomEntry.setParent(bom);
            tpromater.setOprno(allocatentry.getString("dtballocatoperationno"));
            tpromater.setProcessseq(allocatentry.getString("dtballocatprocessseq"));
            tpromater.setMachiningtype(allocatentry.getString("dtballocatmachtype"));
            tpromater.setWorkprocedure(allocatentry.getDynamicObject("dtballocatoperationnum"));
            tpromater.setOperationdesc(allocatentry.getString("dtballocatoperaname"));
            tpromater.setPromaterEntryid(Long.parseLong(allocatentry.getPkValue().toString()));
            tpromater.setBomEntry(bomEntry);
            tpromater.setJumplevel(false);
            String processseq = tpromater.getProcessseq();
            if (!StringUtils.isEmpty(processseq) && processroute != null && tpromater.getOprno() != null) {
                DynamicObject processEntry = getProcessEntry(processroute, processseq, tpromater.getOprno());
                if (processEntry != null) {
                    tpromater.setWorkcenter(processEntry.getDynamicObject("workcenter"));
                    tpromater.setOutsupply(processEntry.getDynamicObject("supplier"));
                }
            }
            // Resolves the operation plan entry id through the shared workPlanIDMap cache; 0 when
            // no plan row matches.
            long workPlanId = getWorkPlanId(orderentryid, tpromater.getOprno(), tpromater.getProcessseq(), workPlanIDMap);
            tpromater.setWorkplanid(workPlanId);
        } else if ("notallocat".equals(typestr)) {
            // 未分配
            BigDecimal nallocatqty = allocatentry.getBigDecimal("nallocatqty");
            BigDecimal nallocatqtydeno = allocatentry.getBigDecimal("nallocatqtydeno");
            boolean nallocatisjumplevel = allocatentry.getBoolean("nallocatisjumplevel");
            // Unallocated rows matter only when they are jump-level or still carry a non-zero
            // unallocated quantity.
            if (nallocatisjumplevel || nallocatqty.compareTo(BigDecimal.ZERO) != 0) {
                DynamicObject bom = getBOMByID(String.valueOf(allocatentry.getLong("nallocatbomid")));
                DynamicObject bomEntryOld = getBOMEntryByEntryID(bom, allocatentry.getLong("nallocatbomentryid"));
                if (bomEntryOld == null) {
                    // A missing entry returns the empty Promater, not null; callers drop it
                    // because its BOM entry is null.
                    return tpromater;
                }
                DynamicObject bomEntry = cloneBomEntry(bomEntryOld);
                Date entryvaliddate = bomEntry.getDate("entryvaliddate");
                Date entryinvaliddate = bomEntry.getDate("entryinvaliddate");
                if (expendbomtime.compareTo(entryvaliddate) <= 0 || expendbomtime.compareTo(entryinvaliddate) >= 0) {
                    return null;
                }
                bomEntry.set("entryqtynumerator", nallocatqty);
                bomEntry.set("entryqtydenominator", nallocatqtydeno);
                bomEntry.setParent(bom);
                tpromater.setOprno(workprocedure.getString("operationno"));
                tpromater.setProcessseq(workprocedure.getString("processseq"));
                tpromater.setMachiningtype(workprocedure.getString("machtype"));
                tpromater.setWorkprocedure(workprocedure.getDynamicObject("operationnum"));
                tpromater.setPromaterEntryid(0L);
                tpromater.setBomEntry(bomEntry);
                tpromater.setJumplevel(nallocatisjumplevel);
                String processseq = tpromater.getProcessseq();
                if (!StringUtils.isEmpty(processseq) && processroute != null && tpromater.getOprno() != null) {
                    DynamicObject processEntry = getProcessEntry(processroute, processseq, tpromater.getOprno());
                    if (processEntry != null) {
                        tpromater.setWorkcenter(processEntry.getDynamicObject("workcenter"));
                        tpromater.setOutsupply(processEntry.getDynamicObject("supplier"));
                    }
                }
                long workPlanId = getWorkPlanId(orderentryid, tpromater.getOprno(), tpromater.getProcessseq(), workPlanIDMap);
                tpromater.setWorkplanid(workPlanId);
            }
        }
        return tpromater;
    }

    /**
     * 复制BOM分录，避免修改缓存中的数据
     */
    private static DynamicObject cloneBomEntry(DynamicObject bomEntryOld) {
        // Copies every property value into a new object of the same type. Values that are
        // themselves objects or collections are shared with the source, not copied.
        DynamicObject bomEntry = new DynamicObject(bomEntryOld.getDynamicObjectType());
        DataEntityPropertyCollection properties = bomEntryOld.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            bomEntry.set(property, bomEntryOld.get(property));
        }
        return bomEntry;
    }

    /**
     * 获取工序计划分录id，查询结果按 订单分录id_工序序列_工序号 缓存
     */
    private static Long getWorkPlanId(Long orderentryid, String oprno, String processseq, Map<String, Long> workPlanIDMap) {
        // The cache key is orderentryid_processseq_oprno, e.g. "500_1_10". One query loads all
        // operation rows of every plan for the order entry and caches each under its own key. A
        // miss is cached as 0, so it is not queried again.
        String keyStr = orderentryid + "_" + processseq + "_" + oprno;
        if (workPlanIDMap.containsKey(keyStr)) {
            return workPlanIDMap.get(keyStr);
        }
        Long returnID = 0L;
        QFilter qfilter = new QFilter("mftentryseq", "=", orderentryid);
        // Rows are keyed by the plan's own mftentryseq id, which is the queried order entry, so
        // later calls for other operations of the same line hit the cache.
        DataSet ds = QueryServiceHelper.queryDataSet("mmc-createstockbybomutils-querytech", "sfc_manftech", "mftentryseq.id,oprentryentity.id,oprentryentity.oprparent,oprentryentity.oprno", new QFilter[]{qfilter}, "");
        while (ds.hasNext()) {
            Row arow = ds.next();
            Long id = arow.getLong("mftentryseq.id");
            String rowOprno = arow.getString("oprentryentity.oprno");
            String rowOprparent = arow.getString("oprentryentity.oprparent");
            // oprno and processseq must be non-null, because equals is called on them for every
            // row.
            workPlanIDMap.put(id + "_" + rowOprparent + "_" + rowOprno, arow.getLong("oprentryentity.id"));
            if (oprno.equals(rowOprno) && processseq.equals(rowOprparent)) {
                returnID = arow.getLong("oprentryentity.id");
            }
        }
        ds.close();
        // The requested key is stored after the loop, so a miss is remembered as 0.
        workPlanIDMap.put(keyStr, returnID);
        return returnID;
    }

    /**
     * 根据清单分录计算标准用量
     */
    public static BigDecimal getStandQty(DynamicObject bomEntry, DynamicObject manufactureOrder, DynamicObject stockEntry) {
        // Standard quantity of a generated row, based on the order's baseqty and the BOM entry
        // unit (or the material's unit when the entry has none); a null BOM entry gives zero.
        if (bomEntry == null) {
            return BigDecimal.ZERO;
        }
        String qtyType = stockEntry.getString("qtytype");
        BigDecimal useratio = stockEntry.getBigDecimal("useratio").divide(ONEHUNDRED, 4, 4);
        BigDecimal orderQty = manufactureOrder.getBigDecimal("baseqty");
        BigDecimal qtynumerator = stockEntry.getBigDecimal("qtynumerator");
        BigDecimal qtydenominator = stockEntry.getBigDecimal("qtydenominator");
        DynamicObject entryunit = getEntryUnit(bomEntry, stockEntry.getDynamicObject("materialid"));
        return calculateStandQty(entryunit, qtyType, useratio, orderQty, qtynumerator, qtydenominator);
    }

    /**
     * 根据清单分录计算需求数量
     */
    public static BigDecimal getDemandQty(DynamicObject bomEntry, boolean isconsiderloss, DynamicObject stockEntry, String wastagerateformula) {
        // Demand quantity of a generated row at the BOM entry unit's precision, 2 by default;
        // rounding is always half-up through the int overload.
        int precision = 2;
        if (bomEntry != null && bomEntry.getDynamicObject("entryunit") != null) {
            precision = bomEntry.getDynamicObject("entryunit").get("precision") == null ? 2 : bomEntry.getDynamicObject("entryunit").getInt("precision");
        }
        BigDecimal standqty = stockEntry.getBigDecimal("standqty");
        BigDecimal scraprate = stockEntry.getBigDecimal("scraprate");
        BigDecimal fixscrap = stockEntry.getBigDecimal("fixscrap");
        return calculateDemadQty(precision, isconsiderloss, standqty, scraprate, fixscrap, wastagerateformula);
    }

    /**
     * 需求数量计算公式，按精度四舍五入
     */
    public static BigDecimal calculateDemadQty(int precision, boolean isconsiderloss, BigDecimal standqty, BigDecimal scraprate, BigDecimal fixscrap, String wastagerateformula) {
        // Same formulas as the unit-based calculateDemadQty, but with a fixed precision and
        // rounding mode 4 (half-up) instead of the unit's settings. Results can therefore differ
        // from the form path for units that round down or up.
        BigDecimal demandQty;
        if (isconsiderloss) {
            if ("A".equals(wastagerateformula) && (scraprate.compareTo(BigDecimal.ONE) != 0)) {
                demandQty = standqty.divide(BigDecimal.ONE.subtract(scraprate), precision, 4).add(fixscrap);
            } else if ("B".equals(wastagerateformula)) {
                demandQty = standqty.multiply(BigDecimal.ONE.add(scraprate)).add(fixscrap);
            } else {
                demandQty = standqty;
            }
        } else {
            demandQty = standqty;
        }
        if (standqty.compareTo(BigDecimal.ZERO) == 0) {
            demandQty = BigDecimal.ZERO;
        }
        demandQty = demandQty.setScale(precision, 4);
        return demandQty;
    }

    /**
     * 按编码规则获取单据编号
     */
    public static String getAutoNumber(DynamicObject stock, String orgID, String entityType) {
        // Next bill number from the code rule for the entity type, stock and org; null when no
        // rule applies.
        CodeRuleInfo codeRuleInfo = CodeRuleServiceHelper.getCodeRule(entityType, stock, orgID);
        String number = null;
        if (codeRuleInfo != null) {
            number = CodeRuleServiceHelper.getNumber(codeRuleInfo, stock);
        }
        return number;
    }

    /**
     * Loads orders by string ids with only the fields callers need, using a sub entity type
     * limited to those fields. Blank names or empty id arrays give an empty array.
     */
    public static DynamicObject[] getManufactureOrderByIds(String mftorder, String[] ids) {
        if (StringUtils.isBlank(mftorder) || ids == null || ids.length == 0) {
            return new DynamicObject[0];
        }
        Set<String> selectFields = new HashSet<>();
        // Outsourcing purchase orders are loaded with just billno and billstatus; other orders use
        // the manufacturing field list.
        if ("pm_om_purorderbill".equals(mftorder)) {
            selectFields.add("billno");
            selectFields.add("billstatus");
        } else {
            StringBuilder selectPro = manufactureSelectProperties();
            String[] keys = StringUtils.split(selectPro.toString(), ",");
            for (String key : keys) {
                if (StringUtils.isNotBlank(key)) {
                    selectFields.add(key);
                }
            }
        }
        // Limiting the type to the selected fields keeps the loaded objects small; reading other
        // fields from them is not possible.
        MainEntityType subType = (MainEntityType) EntityMetadataCache.getSubDataEntityType(mftorder, selectFields);
        Long[] pkIds = new Long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Every id must parse as a long, otherwise NumberFormatException is thrown before
            // anything is loaded.
            pkIds[i] = Long.parseLong(ids[i]);
        }
        return BusinessDataServiceHelper.load(pkIds, subType);
    }

    /**
     * 根据工序序列和工序号获取工艺路线的工序分录
     */
    public static DynamicObject getProcessEntry(DynamicObject processroute, String processseq, String operationno) {
        // Finds the route's process entry whose parent equals processseq and whose operation
        // number matches. The thread map under pdm_route_<id> is checked first; this method never
        // stores into it, so a miss loads through MsProcessRouteQueryHelper's cache each time.
        StringBuilder keys = new StringBuilder("pdm_route");
        keys.append("_").append(processroute.getPkValue());
        Map<String, Object> map = queryThreadLocal.get();
        if (map == null) {
            map = new HashMap<>();
            queryThreadLocal.set(map);
        }
        DynamicObject processrouteobj = null;
        Object data = map.get(keys.toString());
        if (data instanceof DynamicObject) {
            processrouteobj = (DynamicObject) data;
        } else {
            // A key present with a non-object value means the route is known to be absent, so null
            // is returned without loading.
            if (map.containsKey(keys.toString())) {
                return null;
            }
            processrouteobj = MsProcessRouteQueryHelper.getDataCacheByID(processroute.getPkValue());
        }
        if (processrouteobj == null) {
            return null;
        }
        DynamicObjectCollection processentrys = processrouteobj.getDynamicObjectCollection("processentry");
        for (DynamicObject processentry : processentrys) {
            // Both the sequence and the operation number must match; the first matching entry is
            // returned.
            if (StringUtils.equals(processentry.getString("parent"), processseq) && StringUtils.equals(processentry.getString("operationno"), operationno)) {
                return processentry;
            }
        }
        return null;
    }

    /**
     * 清单查询字段
     */
    public static String selectStockProperties(String orderName) {
        // Field list for loading a stock bill with its entries. Fields specific to om_mftorder,
        // pom_mroorder, pom_mftorder and prop_mftorder are inserted by order name; any other name,
        // including "", gets only the common fields.
        StringBuilder selector = new StringBuilder(1550);
        selector.append("supplier,configuredcode,tracknumber,id,billno,productid,billstatus,orderno,orderid,qty,baseqty,billauxqty,mftdeptorgid,orderentryid,baseunitid,unitid,requiretype,bdproject,wbs,");
        selector.append("billauxunit,org,bomid,replaceno,modifytime,modifier,auxproperty,transactiontypeid,processroute,stockentry,stockentry.materialid,stockentry.qtytype,productmasterid,");
        switch (orderName) {
            case "om_mftorder":
                selector.append("planpreparetime,stockentry.workstation,stockentry.parententryid,stockentry.childbomid,");
                break;
            case "pom_mroorder":
                selector.append("workcard,customer,project,");
                break;
            case "pom_mftorder":
                selector.append("stockentry.workstation,stockentry.parententryid,stockentry.childbomid,stockentry.beresstock,");
                break;
            case "prop_mftorder":
                selector.append("programme,productline,stockentry.progentryid,");
                break;
            default:
                break;
        }
        selector.append("stockentry.productqty,stockentry.useratio,stockentry.qtynumerator,stockentry.oprno,stockentry.processseq,stockentry.wipqty,stockentry.backflushtime,");
        selector.append("stockentry.qtydenominator,stockentry.fixscrap,stockentry.scraprate,stockentry.standqty,stockentry.demandqty,stockentry.actissueqty,stockentry.feedingqty,");
        selector.append("stockentry.rejectedqty,stockentry.scrapqty,stockentry.cansendqty,stockentry.unissueqty,stockentry.outsqty,stockentry.iscannegative,stockentry.operationdesc,");
        selector.append("stockentry.wastagerateformula,stockentry.isbackflush,stockentry.useqty,stockentry.iskeypart,stockentry.issuemode,stockentry.isbomextend,stockentry.childauxpropertyid,");
        selector.append("stockentry.materialid,stockentry.overissuecontrl,stockentry.issinhighlimit,stockentry.extraratioqty,stockentry.batchno,stockentry.considerminbatch,");
        selector.append("stockentry.issinlowlimit,stockentry.lackraitioqty,stockentry.oprworkcenter,stockentry.warehouseid,stockentry.location,").append("stockentry.bomentryid,stockentry.isstep,");
        selector.append("stockentry.leadtimeunit,stockentry.leadtime,stockentry.demanddate,stockentry.materialunitid,stockentry.promaterentryid,stockentry.entryconfiguredcode,");
        selector.append("stockentry.outlocation,stockentry.lot,stockentry.rework,stockentry.sourcetype,stockentry.supplyorgid,stockentry.materielinv");
        selector.append(",stockentry.entrybdproject,stockentry.entrywbs,stockentry.entrytracknumber,stockentry.entryrequiretype");
        selector.append(",stockentry.seq,stockentry.repbynum");
        return selector.toString();
    }

    /**
     * 清单表头查询字段，订单分录上存在的字段才加入
     */
    public static String selectStockHeadProp(String stockname) {
        // Field list for stock header queries: id and the order entry reference, plus workcenter,
        // expendbomtime and manuversion of the order entry, but only when the order entry entity
        // defines those fields. This keeps the query valid for every order type.
        StringBuilder selector = new StringBuilder(1550);
        selector.append("id,orderentryid,orderentryid.id");
        Map<String, String> propMap = new HashMap<>(16);
        propMap.put("workcenter", "orderentryid.workcenter");
        propMap.put("expendbomtime", "orderentryid.expendbomtime");
        propMap.put("manuversion", "orderentryid.manuversion");
        MainEntityType stockEntityType = EntityMetadataCache.getDataEntityType(stockname);
        Map<String, IDataEntityProperty> propStockMap = stockEntityType.getAllFields();
        IDataEntityProperty orderentryidProp = propStockMap.get("orderentryid");
        BasedataProp orderBaseProp = null;
        Map<String, IDataEntityProperty> propOrderMap = null;
        // The order entry type is found through the base data property on the stock's
        // orderentryid; if that is not a base data property, no optional fields are added.
        if (orderentryidProp instanceof BasedataProp) {
            orderBaseProp = (BasedataProp) orderentryidProp;
            String entityID = orderBaseProp.getBaseEntityId();
            MainEntityType orderBaseType = EntityMetadataCache.getDataEntityType(entityID);
            propOrderMap = orderBaseType.getAllFields();
        }
        for (Map.Entry<String, String> propEntry : propMap.entrySet()) {
            String mftPropKey = propEntry.getKey();
            String mftPropVal = propEntry.getValue();
            // Fields are appended in HashMap order, which only affects the text, not the query
            // result.
            if (propOrderMap != null && propOrderMap.containsKey(mftPropKey)) {
                selector.append(",");
                selector.append(mftPropVal);
            }
        }
        logger.info("selectStockHeadProp\uff1a" + selector);
        return selector.toString();
    }

    /**
     * Loads the stock for an order and entry, with fields chosen by order name. Null ids become 0,
     * which matches no stock, so the result is then null.
     */
    public static DynamicObject getOrderStock(Object orderid, Object orderEntryid, String entityType, String orderName) {
        QFilter filter1 = new QFilter("orderid", "=", orderid != null ? orderid.toString() : "0");
        QFilter filter2 = new QFilter("orderentryid", "=", orderEntryid != null ? Long.parseLong(orderEntryid.toString()) : 0L);
        return BusinessDataServiceHelper.loadSingle(entityType, selectStockProperties(orderName), new QFilter[]{filter1, filter2});
    }

    /**
     * Same lookup with only the common field list.
     */
    public static DynamicObject getOrderStock(Object orderid, Object orderEntryid, String entityType) {
        QFilter filter1 = new QFilter("orderid", "=", orderid != null ? orderid.toString() : "0");
        QFilter filter2 = new QFilter("orderentryid", "=", orderEntryid != null ? Long.parseLong(orderEntryid.toString()) : 0L);
        return BusinessDataServiceHelper.loadSingle(entityType, selectStockProperties(""), new QFilter[]{filter1, filter2});
    }

    /**
     * Same lookup with a caller-supplied field list; orderName is not used.
     */
    public static DynamicObject getOrderStockBySelectProperties(Object orderid, Object orderEntryid, String entityType, String orderName, String selectProperties) {
        QFilter filter1 = new QFilter("orderid", "=", orderid != null ? orderid.toString() : "0");
        QFilter filter2 = new QFilter("orderentryid", "=", orderEntryid != null ? Long.parseLong(orderEntryid.toString()) : 0L);
        return BusinessDataServiceHelper.loadSingle(entityType, selectProperties, new QFilter[]{filter1, filter2});
    }

    public static DynamicObject getOrderStockBySelectProperties(Object orderid, Object orderEntryid, String entityType, String selectProperties) {
        QFilter filter1 = new QFilter("orderid", "=", orderid != null ? orderid.toString() : "0");
        QFilter filter2 = new QFilter("orderentryid", "=", orderEntryid != null ? Long.parseLong(orderEntryid.toString()) : 0L);
        return BusinessDataServiceHelper.loadSingle(entityType, selectProperties, new QFilter[]{filter1, filter2});
    }

    /**
     * 删除订单分录对应的清单，非暂存状态的清单不允许删除
     */
    public static void deleteOrderStock(Set<Long> orderEntryidSet, String entityType) {
        // Deletes the stock lists of the given order entries. If any of them is past status A
        // (saved), the method throws listing their bill numbers and deletes nothing. The bill
        // label in the message depends on the stock entity.
        String stockName = ResManager.loadKDString("\u7ec4\u4ef6\u6e05\u5355", "MPDMMftGenStocksUtils_17", "bd-mpdm-common", new Object[0]);
        if ("pom_mrotool".equals(entityType)) {
            stockName = ResManager.loadKDString("\u68c0\u4fee\u5de5\u5177\u6e05\u5355", "MPDMMftGenStocksUtils_18", "bd-mpdm-common", new Object[0]);
        } else if ("prop_mftstock".equals(entityType)) {
            stockName = ResManager.loadKDString("\u7528\u6599\u6e05\u5355", "MPDMMftGenStocksUtils_19", "bd-mpdm-common", new Object[0]);
        }
        QFilter filter = new QFilter("orderentryid", "in", orderEntryidSet);
        String selectProperties = "id,billno,billstatus";
        DataSet ds = QueryServiceHelper.queryDataSet("MMC-deleteOrderStock-QueryStocks", entityType, selectProperties, new QFilter[]{filter}, "");
        Set<Object> delStockIdtoOrderEntryIds = new HashSet<>(orderEntryidSet.size());
        List<String> stockBillno = new ArrayList<>(16);
        while (ds.hasNext()) {
            Row arow = ds.next();
            delStockIdtoOrderEntryIds.add(arow.getLong("id"));
            // All matching ids are collected, but deletion only happens when every stock is still
            // in status A.
            if (!arow.getString("billstatus").equals("A")) {
                stockBillno.add(arow.getString("billno"));
            }
        }
        ds.close();
        // The message lists all blocking bill numbers at once, joined with commas.
        if (stockBillno != null && stockBillno.size() > 0) {
            ErrorCode ec = new ErrorCode("save", String.format(ResManager.loadKDString("%1$s\u201c%2$s\u201d\u4e0d\u662f\u6682\u5b58\u72b6\u6001\u3002", "MPDMMftGenStocksUtils_26", "bd-mpdm-common", new Object[0]), stockName, StringUtils.strip(stockBillno.toString(), "[]")));
            throw new KDBizException(ec);
        }
        if (delStockIdtoOrderEntryIds.isEmpty()) {
            return;
        }
        // The delete operation runs without right checks, warnings or user interaction; a failed
        // result throws with the operation's error detail.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("ignorewarn", "true");
        option.setVariableValue("ignoreinteraction", "true");
        OperationResult executeOperate = OperationServiceHelper.executeOperate("delete", entityType, (Object[]) delStockIdtoOrderEntryIds.toArray(new Long[delStockIdtoOrderEntryIds.size()]), option);
        // Unsuccessful deletion surfaces as an exception, so callers can roll back together with
        // the order change.
        if (!executeOperate.isSuccess()) {
            throw new KDBizException(new ErrorCode("AutoGenerateStock3", String.format(ResManager.loadKDString("\u64cd\u4f5c\u5931\u8d25,\u81ea\u52a8\u5220\u9664%1$s\u5f02\u5e38\uff1a%2$s", "MPDMMftGenStocksUtils_23", "bd-mpdm-common", new Object[0]), stockName, OrderOpUtils.getErrDetail(executeOperate))));
        }
    }

    /**
     * BOM by id, memoised per thread under pdm_mftbom_<id>; a missing BOM is memoised as null, so
     * it is not queried again.
     */
    private static DynamicObject getBOMByID(String bomId) {
        logger.info("MftGenStocksUtils.getBOMByID" + bomId);
        StringBuilder keys = new StringBuilder("pdm_mftbom");
        keys.append("_").append(bomId);
        Map<String, Object> map = queryThreadLocal.get();
        if (map == null) {
            map = new HashMap<>();
            queryThreadLocal.set(map);
        }
        Object data = map.get(keys.toString());
        if (data instanceof DynamicObject) {
            return (DynamicObject) data;
        }
        // containsKey distinguishes "looked up, not found" from "never looked up".
        if (map.containsKey(keys.toString())) {
            return null;
        }
        DynamicObject loadData = MsBomQueryHelper.getDataCacheByID(bomId);
        map.put(keys.toString(), loadData);
        return loadData;
    }

    /**
     * Linear search of the BOM's entries by primary key compared as strings; null when the BOM is
     * null or no entry matches.
     */
    private static DynamicObject getBOMEntryByEntryID(DynamicObject bom, Long entryid) {
        if (bom != null) {
            DynamicObjectCollection bomentrys = bom.getDynamicObjectCollection("entry");
            for (DynamicObject bomentry : bomentrys) {
                if (StringUtils.equals(bomentry.getPkValue().toString(), String.valueOf(entryid))) {
                    return bomentry;
                }
            }
        }
        return null;
    }

    /**
     * 获取工序物料分配，结果在线程内缓存
     */
    public static DynamicObject getPromater(Object bomId, Long processroteid) {
        // Routing material allocation for a BOM and route, memoised per thread under
        // pdm_promaterdtb_<bom>_<route>, including null results; a missing BOM or route id 0
        // short-circuits to null.
        if (bomId == null || processroteid == null || processroteid == 0L) {
            return null;
        }
        StringBuilder keys = new StringBuilder("pdm_promaterdtb");
        keys.append("_").append(bomId);
        keys.append("_").append(processroteid);
        Map<String, Object> map = queryThreadLocal.get();
        if (map == null) {
            map = new HashMap<>(16);
            queryThreadLocal.set(map);
        }
        Object data = map.get(keys.toString());
        if (data instanceof DynamicObject) {
            return (DynamicObject) data;
        }
        // Same negative caching as getBOMByID: a stored null is returned without another query.
        if (map.containsKey(keys.toString())) {
            return null;
        }
        DynamicObject loadData = MsProMaterdtbQueryHelper.getRoutMaterialDtbFromCache(Long.valueOf(bomId.toString()), processroteid);
        map.put(keys.toString(), loadData);
        return loadData;
    }

    public static String selectBOMPropertites() {
        // Field list for loading a BOM with its entries, step quantity, setup and date
        // sub-entries.
        StringBuilder string = new StringBuilder("replaceno,type,status,enable,iscoproduct,version,createorg,material,material.masterid,material.materialattr,id,number,entry,entry.seq,entry.entrymaterial,entry.entrymaterialattr,entry.entryunit,entry.entryunit.id,entry.entryunit.precision,entry.entryqtytype,entry.entryqtynumerator,entry.entryqtydenominator,entry.entryfixscrap,entry.entryscraprate,entry.entryremark,entry.entryleadtime,entry.entryoutlocation,entry.entryreplaceplan,entry.reppriority,entry.entryisreplaceplanmm,entry.entryisreplace,entry.entrytimeunit,entry.entrysupplyorg,entry.entrysupplymode,entry.entrywarehouse,entry.entryiskey,entry.entrylocation,entry.entryisbackflush,entry.entryprocessseq,entry.entryoperationnumber,entry.entryissuemode,entry.entryisbulkmaterial,entry.entryisstockalloc,entry.entryversion,entry.entryauxproperty,entry.qtyentry,qtyentry.qtyentrymaterial,entry.entryisjumplevel,entry.entryownertype,entry.entryoutorg,entry.entryoutwarehouse,entry.entryvaliddate,entry.entryinvaliddate,entry.entryecn,entry.entryecn.id,entry.entryecn.number,entry.entryecn.invaliddate,entry.entryecn.validdate,entry.entryowner,qtyentry.qtyentrybatchstartqty,qtyentry.qtyentrybatchendqty,qtyentry.qtyentryqtynumerator,qtyentry.qtyentryqtydenominator,qtyentry.qtyentryisstepfix,qtyentry.qtyentryfixscrap,qtyentry.qtyentryscraprate,entry.setupentry,setupentry.setupentrysetuplocation,setupentry.setupentryremark,setupentry.setupentryqty,entry.dateentry,dateentry.dateentrymaterial,dateentry.dateentryvaliddate,dateentry.dateentryinvaliddate,entry.entryconfiguredcode");
        return string.toString();
    }

    /**
     * 计算需求日期：计划开工时间+提前期，取最近的工作日，且不晚于计划完工时间
     */
    public static Date getDemandDate(DynamicObject mtfOrg, Date planbegintime, DynamicObject stockEntry, Date planendtime) {
        // Demand date = planbegintime plus leadtime whole days, moved to the nearest working date
        // of the org's calendar. It is capped at planendtime, and if no working date is found it
        // falls back to planbegintime. Results are memoised per thread by org, start, lead time
        // and end. Example: start on day D with lead time 3 and end on D+2 gives D+2.
        BigDecimal leadtime = stockEntry.getBigDecimal("leadtime");
        Map<String, Object> map = demandDateThreadLocal.get();
        if (map == null) {
            map = new HashMap<>();
            demandDateThreadLocal.set(map);
        }
        // Key parts are joined with "##" and only when present, e.g. "<org>##<start ms>##3##<end
        // ms>".
        StringBuilder keys = new StringBuilder();
        if (mtfOrg != null) {
            keys.append(mtfOrg.getPkValue());
        }
        if (planbegintime != null) {
            keys.append("##");
            keys.append(planbegintime.getTime());
        }
        if (leadtime != null) {
            keys.append("##");
            keys.append(leadtime.toString());
        }
        if (planendtime != null) {
            keys.append("##");
            keys.append(planendtime.getTime());
        }
        // Only non-null results are cached, so a computation that ended in null would run again.
        if (map.get(keys.toString()) != null) {
            return (Date) map.get(keys.toString());
        }
        // planbegintime must be non-null; leadtime.intValue truncates 2.7 days to 2.
        Calendar c = Calendar.getInstance();
        c.setTime(planbegintime);
        if (leadtime != null) {
            c.add(Calendar.DATE, leadtime.intValue());
        }
        Date replanbegintime = c.getTime();
        logger.info("----------------------------\u83b7\u53d6\u5de5\u4f5c\u65e5\u5386\u5f00\u59cb---------------------------------");
        Long startdate = System.currentTimeMillis();
        Map<String, Date> calendarInfoMap = new HashMap<>(16);
        // A fresh calendar map is used per call, so calendar data is shared only through the
        // per-thread result cache above.
        replanbegintime = CalendarUtils.getRecentleWorkDateNew(mtfOrg, replanbegintime, calendarInfoMap);
        // planendtime must be non-null when a working date is found, because after is called on
        // the adjusted date.
        if (replanbegintime == null) {
            replanbegintime = planbegintime;
        } else if (replanbegintime.after(planendtime)) {
            replanbegintime = planendtime;
        }
        Long elapsed = System.currentTimeMillis() - startdate;
        logger.info("----------------------------\u83b7\u53d6\u5de5\u4f5c\u65e5\u5386\u7ed3\u675f,\u8017\u65f6\uff1a" + elapsed + "ms---------------------------------");
        map.put(keys.toString(), replanbegintime);
        return replanbegintime;
    }

    /**
     * 按工序计划更新清单分录的工序信息和需求日期
     */
    public static void updateMftStockEntry(DynamicObject stockBillEntry, DynamicObject workPlan) {
        // Copies operation data from a process plan onto a stock entry that still has something to
        // send (cansendqty > 0). The row's demand date becomes the operation's planned start plus
        // its lead time, capped at the planned finish. The row is matched by operation number and,
        // except for prop_manftech plans, by numeric operation sequence.
        String name = workPlan.getDataEntityType().getName();
        DynamicObjectCollection workPlanEntrys = workPlan.getDynamicObjectCollection("oprentryentity");
        BigDecimal cansendqty = stockBillEntry.getBigDecimal("cansendqty");
        // Fully issued rows keep their current operation data and demand date.
        if (cansendqty.compareTo(BigDecimal.ZERO) > 0) {
            for (DynamicObject workPlanEntry : workPlanEntrys) {
                String seqStr = stockBillEntry.getString("processseq");
                int seqInt = NumberUtils.toInt(seqStr);
                String oprparent = workPlanEntry.getString("oprparent");
                boolean isProcessSeq = false;
                // prop_manftech plans skip the sequence comparison; other plans compare the row's
                // sequence as an integer (0 when unparseable) with the plan's oprparent.
                if ("prop_manftech".equals(name)) {
                    isProcessSeq = true;
                } else {
                    isProcessSeq = !oprparent.isEmpty() && Integer.parseInt(oprparent) == seqInt;
                }
                // An empty oprparent never matches, even for prop_manftech plans.
                if (!oprparent.isEmpty() && isProcessSeq && StringUtils.equals(workPlanEntry.getString("oprno"), stockBillEntry.getString("oprno"))) {
                    stockBillEntry.set("oprno", workPlanEntry.get("oprno"));
                    stockBillEntry.set("processseq", workPlanEntry.get("oprparent"));
                    stockBillEntry.set("oprworkcenter", workPlanEntry.get("oprworkcenter"));
                    stockBillEntry.set("machiningtype", workPlanEntry.get("machiningtype"));
                    if (stockBillEntry.containsProperty("outsupplier")) {
                        stockBillEntry.set("outsupplier", workPlanEntry.get("supplier"));
                    }
                    stockBillEntry.set("workprocedureid", workPlanEntry.get("oproperation"));
                    stockBillEntry.set("workstation", workPlanEntry.get("workstation"));
                    stockBillEntry.set("operationdesc", workPlanEntry.get("oprdescription"));
                    if ("sfc_manftech".equals(name)) {
                        stockBillEntry.set("beginworkbf", workPlanEntry.get("beginworkbf"));
                    }
                    // Example: planned start on day D, lead time 2 and finish on D+1 give a demand
                    // date of D+1.
                    BigDecimal leadTime = stockBillEntry.getBigDecimal("leadtime");
                    Calendar c = Calendar.getInstance();
                    c.setTime(workPlanEntry.getDate("oprplanbegintime"));
                    c.add(Calendar.DATE, leadTime.intValue());
                    Date planFinishTime = workPlanEntry.getDate("oprplanfinishtime");
                    stockBillEntry.set("demanddate", c.getTime().getTime() > planFinishTime.getTime() ? planFinishTime : c.getTime());
                }
            }
        }
    }

    /**
     * 工序计划查询字段
     */
    public static StringBuilder manftechSelectProperties() {
        // Field list for loading process plans in the shape updateMftStockEntry and
        // updateStock4ManuChangeBillChange read.
        StringBuilder selectPro = new StringBuilder();
        selectPro.append("id,plantype,mftentryseq,oprentryentity,oprentryentity.oprno,oprentryentity.oprparent,oprentryentity.oprworkcenter,");
        selectPro.append("oprentryentity.oprplanbegintime,oprentryentity.oprplanfinishtime,oprentryentity.machiningtype,oprentryentity.supplier,oprentryentity.oproperation,oprentryentity.workstation,oprentryentity.oprdescription,oprentryentity.beginworkbf,");
        selectPro.append("proentryentity,proentryentity.processseq,proentryentity.processseqtype,oprentryentity.oprinvalid");
        return selectPro;
    }

    public static void setStockEntryWarehouse(DynamicObject mtfOrg, DynamicObject stockEntry, DynamicObject orderEntry) {
        // Delegates to CreateStockUtils without preloaded base data.
        CreateStockUtils.setStockEntryWarehouse(mtfOrg, stockEntry, orderEntry, null);
    }

    public static void setStockEntryWarehouse(DynamicObject mtfOrg, DynamicObject stockEntry, DynamicObject orderEntry, OrderBaseData baseData) {
        // Delegates to CreateStockUtils with preloaded base data for batch runs.
        CreateStockUtils.setStockEntryWarehouse(mtfOrg, stockEntry, orderEntry, baseData);
    }

    /**
     * 获取物料的单位换算率
     */
    public static BigDecimal getUnitRateConvert(Long materialId, Long srcUnitId, Long desUnitId) {
        // Conversion rate from srcUnitId to desUnitId for a material. It is 1 for the same unit
        // and 0 when any id is missing, the conversion is undefined, or division fails. Otherwise
        // it is numerator ÷ denominator at the target unit's precision and rounding. Example: 1000
        // ÷ 1 at precision 2 gives 1000.00.
        String message = String.format(ResManager.loadKDString("\u5355\u4f4d\u8f6c\u6362 ---\u5355\u4f4d\u6362\u7b97-\u53c2\u6570 \u6e90\u5355\u4f4did:%1$s \u76ee\u6807\u5355\u4f4did:%2$s \u7269\u6599id\uff1a%3$s", "MPDMMftGenStocksUtils_14", "bd-mpdm-common", new Object[0]), srcUnitId, desUnitId, materialId);
        BigDecimal unitRate = null;
        if (materialId != null && srcUnitId != null && desUnitId != null) {
            // Identical units return 1 without loading anything.
            if (srcUnitId.longValue() == desUnitId.longValue()) {
                unitRate = BigDecimal.ONE;
            } else {
                DynamicObject muConv = null;
                DynamicObject measureUnits = BusinessDataServiceHelper.loadSingleFromCache(desUnitId, "bd_measureunits");
                // The target unit must exist in the cache, because its rounding type and precision
                // are read from it.
                int type = getUnitPrecisionAccount(measureUnits);
                try {
                    muConv = BaseDataServiceHelper.getMUConv(materialId, srcUnitId, desUnitId);
                    // A zero integer denominator skips the division and leaves the rate at 0.
                    if (muConv != null && muConv.getInt("denominator") != 0) {
                        BigDecimal numerator = muConv.getBigDecimal("numerator");
                        BigDecimal denominator = muConv.getBigDecimal("denominator");
                        unitRate = numerator.divide(denominator, measureUnits.getInt("precision"), type);
                    }
                } catch (ArithmeticException e) {
                    // 计算异常时换算率按0处理
                } catch (Exception e) {
                    throw new KDBizException(message);
                }
            }
        } else {
            unitRate = BigDecimal.ZERO;
        }
        // Covers the undefined-conversion and arithmetic-failure cases.
        if (unitRate == null) {
            unitRate = BigDecimal.ZERO;
        }
        return unitRate;
    }

    /**
     * 获取计量单位的舍入类型
     */
    public static int getUnitPrecisionAccount(DynamicObject measureUnits) {
        // Maps precisionaccount to rounding constants: "1" gives 4 (ROUND_HALF_UP), "2" gives 1
        // (ROUND_DOWN), "3" gives 0 (ROUND_UP), and anything else gives 4. Unlike getRoundType,
        // unknown values round half-up.
        String precisionAccount = measureUnits.getString("precisionaccount");
        int type = 4;
        switch (precisionAccount) {
            case "1":
                type = 4;
                break;
            case "2":
                type = 1;
                break;
            case "3":
                type = 0;
                break;
            default:
                type = 4;
                break;
        }
        return type;
    }

    public static String getErrByRes(ConvertOperationResult pushResult) {
        // Joins the push result's message with the failure message of every source bill that did
        // not fully succeed, with no separator between parts.
        StringBuilder errMessage = new StringBuilder().append(pushResult.getMessage());
        for (SourceBillReport billReport : pushResult.getBillReports()) {
            if (!billReport.isFullSuccess()) {
                errMessage.append(billReport.getFailMessage());
            }
        }
        return errMessage.toString();
    }

    /**
     * 设置订单状态：计划状态/任务状态/业务状态/领料状态
     */
    public static void setOrderStatus(IDataModel model, IFormView view) {
        // Shows the order line's plan, task, business and picking statuses as one "a/b/c/d" text,
        // using the display names from the status enums. Nothing happens when the stock has no
        // order entry or the order cannot be found.
        String stockName = model.getDataEntityType().getName();
        DynamicObject orderEntry = (DynamicObject) model.getValue("orderentryid");
        if (orderEntry == null) {
            return;
        }
        DynamicObject manuOrderEntry = null;
        QFilter closestatus = new QFilter("treeentryentity.id", "=", orderEntry.getPkValue());
        // The order entity name is derived from the stock entity name, and the order is loaded
        // with only the status fields.
        DynamicObject manuorder = BusinessDataServiceHelper.loadSingle(EntityNameUtils.getEntityName(1, 0, stockName), "id,name,billno,treeentryentity,treeentryentity.bizstatus,treeentryentity.planstatus,treeentryentity.taskstatus,treeentryentity.pickstatus", new QFilter[]{closestatus});
        if (manuorder != null) {
            manuOrderEntry = getManuEntryByEntryID(manuorder, orderEntry.getPkValue().toString());
        }
        if (manuOrderEntry != null) {
            String planstatus = manuOrderEntry.get("planstatus") == null ? "" : manuOrderEntry.getString("planstatus");
            String taskstatus = manuOrderEntry.get("taskstatus") == null ? "" : manuOrderEntry.getString("taskstatus");
            String bizstatus = manuOrderEntry.get("bizstatus") == null ? "" : manuOrderEntry.getString("bizstatus");
            String pickstatus = manuOrderEntry.get("pickstatus") == null ? "" : manuOrderEntry.getString("pickstatus");
            planstatus = ManuBillPlanStatusEnum.getName(planstatus);
            taskstatus = ManuBillTaskStatusEnum.getName(taskstatus);
            bizstatus = ManuBillBizStatusEnum.getName(bizstatus);
            pickstatus = ManuBillPickStatusEnum.getName(pickstatus);
            // Missing statuses become empty text before the name lookup, so the separators always
            // appear.
            model.setValue("orderstatus", planstatus + "/" + taskstatus + "/" + bizstatus + "/" + pickstatus);
            // The status text is display only, so the form is marked unchanged and does not prompt
            // to save.
            view.getModel().setDataChanged(false);
        }
    }

    /**
     * 查询委外订单分录的入库基本数量、基本数量、退库基本数量
     */
    private static Map<String, Object> getOmOrderQtyMap(Object orderEntryId) {
        // Inbound, ordered and returned base quantities of one purchase order line, memoised per
        // thread under the entry id's string form.
        String orderKeys = String.valueOf(orderEntryId);
        Map<String, Map<String, Object>> orderQtyDataMap = omOrderQtyThreadLocal.get();
        if (orderQtyDataMap == null) {
            orderQtyDataMap = new HashMap<>();
            omOrderQtyThreadLocal.set(orderQtyDataMap);
        }
        Map<String, Object> dataMap = orderQtyDataMap.get(orderKeys);
        // An empty cached map (line not found) is not treated as a hit, so that case is queried
        // again on every call.
        if (dataMap != null && !dataMap.isEmpty()) {
            return dataMap;
        }
        QFilter filter = new QFilter("billentry.id", "=", Long.valueOf(orderEntryId.toString()));
        dataMap = new HashMap<>(16);
        // If several rows come back, the values of the last row win.
        try (DataSet ds = QueryServiceHelper.queryDataSet("mmc-MPDMMftGenStocksUtils-getOmOrderQtyMap", "pm_om_purorderbill", "billentry.invbaseqty invbaseqty ,billentry.baseqty baseqty,billentry.returnbaseqty returnbaseqty  ", new QFilter[]{filter}, "")) {
            while (ds.hasNext()) {
                Row dsRow = ds.next();
                dataMap.put("invbaseqty", dsRow.getBigDecimal("invbaseqty"));
                dataMap.put("baseqty", dsRow.getBigDecimal("baseqty"));
                dataMap.put("returnbaseqty", dsRow.getBigDecimal("returnbaseqty"));
            }
        }
        // The map is cached even when empty, but the hit check above still re-queries it.
        orderQtyDataMap.put(orderKeys, dataMap);
        return dataMap;
    }

    /**
     * 获取父级未分配行的用量，取不到时为1
     */
    private static BigDecimal getparentQty(DynamicObjectCollection notallocatentrys, Long parentPKID) {
        // Quantity ratio of the parent unallocated row: its current quantity ÷ denominator, or the
        // stored numerator ÷ denominator when the current quantity is zero, at scale 4 half-up. A
        // missing parent or a zero ratio gives 1, so children keep their own quantity. Example: 2
        // ÷ 4 gives 0.5000.
        BigDecimal returnValue = null;
        for (DynamicObject notallocatentry : notallocatentrys) {
            Long pkid = notallocatentry.getLong("id");
            if (!pkid.equals(parentPKID)) {
                continue;
            }
            BigDecimal nallocatqty = notallocatentry.getBigDecimal("nallocatqty");
            BigDecimal nallocatqtydeno = notallocatentry.getBigDecimal("nallocatqtydeno");
            // The fallback covers parents whose quantity has not been computed yet.
            if (nallocatqty.compareTo(BigDecimal.ZERO) == 0) {
                nallocatqty = notallocatentry.getBigDecimal("nallocatmole");
                nallocatqtydeno = notallocatentry.getBigDecimal("nallocatdeno");
            }
            returnValue = nallocatqty.divide(nallocatqtydeno, 4, 4);
            break;
        }
        // Returning 1 instead of 0 keeps a child from being zeroed out by a missing parent.
        if (returnValue == null || returnValue.compareTo(BigDecimal.ZERO) == 0) {
            returnValue = BigDecimal.ONE;
        }
        return returnValue;
    }

    /**
     * 获取跳层物料的插入位置
     */
    private static int getChildIndex(List<Promater> resultList, Promater tpromater) {
        // Position at which a held-back jump-level item is inserted into the result list. Before
        // the first row whose parent BOM's product is this item's material, that is before its
        // children. Otherwise after the first row whose material is this item's parent BOM
        // product. Otherwise 0. An item without material returns −1 and is appended.
        DynamicObject bomEntryMaterial = tpromater.getBomEntry().getDynamicObject("entrymaterial");
        if (bomEntryMaterial == null) {
            return -1;
        }
        // size is fixed before the loops; the list is not modified here.
        int size = resultList.size();
        // 列表中存在其子BOM的行时，插在该行前面
        for (int i = 0; i < size; i++) {
            Promater listPromater = resultList.get(i);
            DynamicObject listBomEntry = listPromater.getBomEntry();
            Object bomObj = listBomEntry.getParent();
            if (bomObj != null) {
                DynamicObject material = ((DynamicObject) bomObj).getDynamicObject("material");
                if (material.getPkValue().equals(bomEntryMaterial.getPkValue())) {
                    return i;
                }
            }
        }
        // 列表中存在其父项物料的行时，插在该行后面
        Object bomObj = tpromater.getBomEntry().getParent();
        // Requires that every listed row has an entry material, because its key is compared
        // without a null check.
        if (bomObj != null) {
            DynamicObject material = ((DynamicObject) bomObj).getDynamicObject("material");
            for (int i = 0; i < size; i++) {
                Promater listPromater = resultList.get(i);
                bomEntryMaterial = listPromater.getBomEntry().getDynamicObject("entrymaterial");
                if (material.getPkValue().equals(bomEntryMaterial.getPkValue())) {
                    return i + 1;
                }
            }
        }
        // Neither relation found: the item goes to the front of the list.
        return 0;
    }

    private static boolean isFreeDistribut(DynamicObject promater) {
        // Free distribution is recognised by the distribut code "1001"; it decides whether
        // jump-level items come from BOM expansion or from unallocated rows.
        return "1001".equals(promater.getString("distribut"));
    }

    /**
     * 判断工序物料分配中是否存在非主BOM的物料
     */
    private static boolean checkExistXN(DynamicObject promater) {
        // True when the allocation refers to a BOM other than its main BOM: an allocated row with
        // a BOM entry id, or an unallocated row that is jump-level or has a non-zero quantity and
        // a BOM entry id.
        DynamicObjectCollection dtbmaterentrys = promater.getDynamicObjectCollection("dtbmaterentry");
        DynamicObjectCollection notallocatentrys = promater.getDynamicObjectCollection("notallocatentry");
        Long mainBomid = promater.getDynamicObject("bom").getLong("id");
        for (DynamicObject dtbmaterentry : dtbmaterentrys) {
            Long bomID = dtbmaterentry.getLong("dtballocatbomid");
            if (mainBomid.equals(bomID)) {
                continue;
            }
            Long bomEntryID = dtbmaterentry.getLong("dtballocatbomentryid");
            if (bomEntryID != null && !bomEntryID.equals(0L)) {
                return true;
            }
        }
        // Rows of the main BOM are skipped in both loops; only foreign BOM rows can make this
        // true.
        for (DynamicObject notallocatentry : notallocatentrys) {
            Long bomID = notallocatentry.getLong("nallocatbomid");
            if (mainBomid.equals(bomID)) {
                continue;
            }
            boolean nallocatisjumplevel = notallocatentry.getBoolean("nallocatisjumplevel");
            if (nallocatisjumplevel) {
                return true;
            }
            BigDecimal nallocatqty = notallocatentry.getBigDecimal("nallocatqty");
            if (nallocatqty.compareTo(BigDecimal.ZERO) != 0) {
                Long bomEntryID = notallocatentry.getLong("nallocatbomentryid");
                if (bomEntryID != null && !bomEntryID.equals(0L)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 展开BOM，把跳层物料加入结果列表
     */
    private static List<Promater> getBomJumpData(String mainBomId, DynamicObject orderEntry, List<Promater> resultList, DynamicObject workprocedure, DynamicObject processroute) {
        // Runs a BOM expansion of type E for the order line's quantity, time and route, then reads
        // the results from the shared cache "mmc-fmm-bomsearch". Only jump-level entries valid at
        // the expansion time are added, bound to the given work procedure. resultList is modified
        // in place and also returned.
        JSONArray filterArray = new JSONArray(16);
        Date expandtime = orderEntry.getDate("expendbomtime");
        String bomExpandType = "E";
        Long routeId = 0L;
        if (processroute != null) {
            routeId = (Long) processroute.getPkValue();
        }
        JSONObject jsobject = CreateStockByBomUtils.getBomFilterJsonType(Long.valueOf(mainBomId), orderEntry.getBigDecimal("qty"), expandtime, bomExpandType, routeId);
        filterArray.add(jsobject);
        String result = CreateStockByBomUtils.getQueryDataRes(filterArray.toString());
        // The expansion result is only checked for the text "true"; the detail data always comes
        // from the cache.
        if (result.indexOf("true") >= 0) {
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mmc-fmm-bomsearch");
            String res = (String) cache.get(CreateStockByBomUtils.getBomFilterStrType(Long.valueOf(mainBomId), orderEntry.getBigDecimal("qty"), expandtime, bomExpandType, routeId));
            JSONArray resArray = JSONArray.parseArray(res);
            if (resArray != null) {
                for (int i = 0; i < resArray.size(); i++) {
                    JSONObject resJson = (JSONObject) resArray.get(i);
                    BomBaseData bomdata = CreateStockByBomUtils.getBomBaseData(resJson);
                    // Non-jump entries are already covered by the allocation rows and are skipped.
                    if (!bomdata.getIsJump()) {
                        continue;
                    }
                    Long bomID = bomdata.getBomId();
                    Long bomentryID = bomdata.getBomEntryId();
                    Promater tpromater = new Promater();
                    DynamicObject bom = getBOMByID(String.valueOf(bomID));
                    DynamicObject bomEntryOld = getBOMEntryByEntryID(bom, bomentryID);
                    if (bomEntryOld == null) {
                        continue;
                    }
                    DynamicObject bomEntry = cloneBomEntry(bomEntryOld);
                    Date entryvaliddate = bomEntry.getDate("entryvaliddate");
                    Date entryinvaliddate = bomEntry.getDate("entryinvaliddate");
                    // Both bounds are exclusive, matching getAllocatRes. The qty type is also
                    // copied from the expansion, unlike allocation rows.
                    if (expandtime.compareTo(entryvaliddate) > 0 && expandtime.compareTo(entryinvaliddate) < 0) {
                        bomEntry.set("entryqtynumerator", bomdata.getQtynumerator());
                        bomEntry.set("entryqtydenominator", bomdata.getQtydenominator());
                        bomEntry.set("entryqtytype", bomdata.getQtytype());
                        bomEntry.setParent(bom);
                        tpromater.setOprno(workprocedure.getString("operationno"));
                        tpromater.setProcessseq(workprocedure.getString("processseq"));
                        tpromater.setMachiningtype(workprocedure.getString("machtype"));
                        tpromater.setWorkprocedure(workprocedure.getDynamicObject("operationnum"));
                        tpromater.setPromaterEntryid(0L);
                        tpromater.setBomEntry(bomEntry);
                        tpromater.setJumplevel(true);
                        String processseq = tpromater.getProcessseq();
                        if (!StringUtils.isEmpty(processseq) && processroute != null && tpromater.getOprno() != null) {
                            DynamicObject processEntry = getProcessEntry(processroute, processseq, tpromater.getOprno());
                            if (processEntry != null) {
                                tpromater.setWorkcenter(processEntry.getDynamicObject("workcenter"));
                                tpromater.setOutsupply(processEntry.getDynamicObject("supplier"));
                            }
                        }
                        resultList.add(tpromater);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 根据订单的事务类型判断是否显示跳层
     */
    public static boolean isShowJumpFromOrder(DynamicObject orderEntry) {
        // Reads the jump-level display setting from the transaction type of the order that owns
        // this entry; an entry without a loaded parent order gives false.
        if (orderEntry == null) {
            return false;
        }
        Object parent = orderEntry.getParent();
        if (parent instanceof DynamicObject) {
            DynamicObject order = (DynamicObject) parent;
            DynamicObject transactionType = order.getDynamicObject("transactiontype");
            return CreateStockByBomUtils.isShowJump(transactionType);
        }
        return false;
    }

    public static void aculUseQtyByOrderEntryId(List<Long> orderEntryIdList, String productiondomain) {
        // Resolves the order entity for the production domain, then recomputes used quantities for
        // those lines.
        String orderName = GetEntityNameHelper.getOrderEntityName(productiondomain);
        StockCulUtils.batchCulUseQtyByOrderEntryId(orderEntryIdList, orderName);
    }

    /**
     * 批量更新清单分录数量
     *
     * @param orderName      订单分录单据标识
     * @param stockDynList   清单单据DynamicObject集合
     * @param orderEntryDataMap 订单单据明细处理数据
     * @return
     */
    public static Map<Long, String> updateStockEntryQty(String orderName, List<DynamicObject> stockDynList, Map<Long, DynamicObject> orderEntryDataMap) {
        // Non-saving variant: stocks are updated in memory only.
        return updateStockEntryQty(orderName, stockDynList, orderEntryDataMap, Boolean.FALSE);
    }

    /**
     * Updates the quantities of stocks whose id is a key of orderEntryDataMap, which maps stock id
     * to order entry. The result maps each processed stock id to null on success or to the
     * exception message on failure. Only successful stocks are saved when isSave is true.
     */
    public static Map<Long, String> updateStockEntryQty(String orderName, List<DynamicObject> stockDynList, Map<Long, DynamicObject> orderEntryDataMap, boolean isSave) {
        Map<Long, String> resultMap = new HashMap<>(16);
        ArrayList<DynamicObject> updateStockList = new ArrayList<>(16);
        stockDynList.forEach(stockDyn -> {
            // Stocks without an entry in the map are ignored and do not appear in the result.
            if (orderEntryDataMap.containsKey(stockDyn.getLong("id"))) {
                long stockId = stockDyn.getLong("id");
                resultMap.put(stockId, null);
                try {
                    updateStockEntryQty(orderName, orderEntryDataMap.get(stockDyn.getLong("id")), stockDyn);
                    updateStockList.add(stockDyn);
                } catch (Exception e) {
                    resultMap.put(stockId, e.getMessage());
                }
            }
        });
        // Saving is one batch call for all successful stocks.
        if (isSave) {
            SaveServiceHelper.save(updateStockList.toArray(new DynamicObject[0]));
        }
        return resultMap;
    }

    /**
     * 按订单分录更新清单数量
     *
     * @param orderName      订单分录单据标识
     * @param stockName      用料清单单据标识
     * @param orderEntryIdList 订单分录主键集合
     * @return Map<Long, String>
     */
    public static Map<Long, String> updateStockQtyByOrderId(String orderName, String stockName, List<Long> orderEntryIdList, boolean isSave) {
        // Reloads orders and stocks for the given order entry ids, recomputes each stock's
        // quantities from its order line, and optionally saves. Per-stock failures are recorded in
        // the returned map instead of stopping the batch.
        Map<Long, String> resultMap = new HashMap<>(16);
        // Whole orders containing any of the entries are loaded, so the map below can also hold
        // lines that were not requested.
        DynamicObject[] orderDyns = BusinessDataServiceHelper.load(orderName,
                "treeentryentity,baseqty,qty",
                new QFilter[]{new QFilter("treeentryentity.id", "in", orderEntryIdList)});
        // Only the fields that updateStockEntryQty reads or writes are loaded.
        DynamicObject[] stockDyns = BusinessDataServiceHelper.load(stockName,
                "id,org,billstatus,billno,productid,bomid,stockentry.id,stockentry.seq,stockentry.materialid,stockentry.materialunitid,stockentry.repbynum,stockentry.demandqty,"
                        + "scrapqty,feedingqty,rejectedqty,iscannegative,transactiontypeid,orderentryid,modifytime,modifier,qty,baseqty,wastagerateformula,qtytype,useratio,"
                        + "qtynumerator,qtydenominator,standqty,scraprate,fixscrap,extraratioqty,issinhighlimit,lackraitioqty,issinlowlimit,"
                        + "actissueqty,cansendqty,unissueqty,useqty,wipqty",
                new QFilter[]{new QFilter("orderentryid", "in", orderEntryIdList)});
        ArrayList<DynamicObject> updateStockList = new ArrayList<>(16);
        // 生产订单分录id->生产订单分录
        HashMap<Long, DynamicObject> orderEntryIdToDynMap = new HashMap<>(16);
        for (DynamicObject orderDyn : orderDyns) {
            // Maps every order line id to its entry object, so stocks can be joined to lines in
            // memory.
            orderDyn.getDynamicObjectCollection("treeentryentity").forEach(f -> orderEntryIdToDynMap.put(f.getLong("id"), f));
        }
        for (DynamicObject stock : stockDyns) {
            long stockId = stock.getLong("id");
            resultMap.put(stockId, null);
            try {
                // A stock whose order line is absent gets a null orderEntry, which fails inside
                // updateStockEntryQty and is caught per stock.
                DynamicObject orderEntry = orderEntryIdToDynMap.get(stock.getDynamicObject("orderentryid").getLong("id"));
                updateStockEntryQty(orderName, orderEntry, stock);
                updateStockList.add(stock);
            } catch (Exception e) {
                resultMap.put(stockId, e.getMessage());
            }
        }
        // Quantity-based replacements are adjusted to the new quantities before the save.
        if (isSave) {
            ReplaceByQtyClient.replaceQtyByDiff(updateStockList);
            SaveServiceHelper.save(updateStockList.toArray(new DynamicObject[0]));
        }
        return resultMap;
    }

    /**
     * @param orderName
     * @param orderEntry
     * @param stock
     */
    public static void updateStockEntryQty(String orderName, DynamicObject orderEntry, DynamicObject stock) {
        // Recomputes one stock's quantities from its order line's qty and baseqty: standard,
        // demand, limits, issued, sendable, unissued, used, then work in progress, in that order.
        // No demand dates or warehouses change. A null stock is ignored; orderEntry and the
        // transaction type must be present.
        if (stock == null) {
            return;
        }
        stock.set("modifytime", TimeServiceHelper.now());
        stock.set("modifier", UserServiceHelper.getCurrentUser("id"));
        DynamicObject transactiontype = stock.getDynamicObject(TRANSACTIONTYPEID);
        // 更新清单数量，当清单数量变化的时候，则更新用量，领用量、可汇报量
        BigDecimal baseqty = orderEntry.getBigDecimal("baseqty");
        stock.set("qty", orderEntry.get("qty"));
        stock.set("baseqty", baseqty);

        // 事务类型考虑消耗率
        boolean isconsiderloss = transactiontype.getBoolean("isconsiderloss");
        DynamicObjectCollection stockEntrys = stock.getDynamicObjectCollection("stockentry");
        for (DynamicObject stockEntry : stockEntrys) {
            DynamicObject unit = stockEntry.getDynamicObject("materialunitid");
            String wastagerateformula = (String) stockEntry.get("wastagerateformula");
            int precision = getPrecision(unit);
            String qtyType = stockEntry.getString("qtytype");
            // Same percentage conversion as ONEHUNDRED elsewhere, written with
            // RoundingMode.HALF_UP: 80 gives 0.8000.
            BigDecimal useratio = stockEntry.getBigDecimal("useratio").divide(ONEHUNDRED, 4, RoundingMode.HALF_UP);
            BigDecimal qtynumerator = stockEntry.getBigDecimal("qtynumerator");
            BigDecimal qtydenominator = stockEntry.getBigDecimal("qtydenominator");
            BigDecimal standqty = calculateStandQty(unit, qtyType, useratio, baseqty, qtynumerator, qtydenominator);
            stockEntry.set("standqty", standqty);

            BigDecimal scraprate = stockEntry.getBigDecimal("scraprate");
            BigDecimal fixscrap = stockEntry.getBigDecimal("fixscrap");
            BigDecimal demandQty = calculateDemadQty(precision, isconsiderloss, standqty, scraprate, fixscrap, wastagerateformula);
            stockEntry.set("demandqty", demandQty);

            stockEntry.set("extraratioqty", stockEntry.getBigDecimal("demandqty").multiply(BigDecimal.ONE.add(stockEntry.getBigDecimal("issinhighlimit").divide(ONEHUNDRED, 4, RoundingMode.HALF_UP))));
            // 用量在需求量上面拓展的百分数转化成小数
            BigDecimal lowlimitPercent = stockEntry.getBigDecimal("issinlowlimit").divide(ONEHUNDRED, 4, RoundingMode.HALF_UP);
            // Fixed scrap is excluded from the short-issue reduction, as in
            // updateStock4ManuChangeBillChange: demand 107, fixscrap 2 and 5% give 101.75.
            stockEntry.set("lackraitioqty", stockEntry.getBigDecimal("demandqty").subtract(fixscrap).multiply((BigDecimal.ONE.subtract(lowlimitPercent))).add(fixscrap));
            // 计算实发量
            stockEntry.set("actissueqty", aculActissueQty(stockEntry));
            // 计算可发料量
            stockEntry.set("cansendqty", aculCanSendQty(stockEntry));
            // 计算未发料
            stockEntry.set("unissueqty", aculUnSendQty(stockEntry));
            // 计算领用量
            stockEntry.set("useqty", aculUseQty(stockEntry, orderEntry.getPkValue(), transactiontype, orderName));
            // 计算在制量
            stockEntry.set("wipqty", aculWIPQty(stockEntry));
        }
    }

    /**
     * 根据单据的id，来查找关联的组件清单
     *
     * @param orderName
     * @param stockName
     * @param orderEntryIdSet
     * @return
     */
    public static Map<Long, DynamicObject> findStockDynByOrderId(String orderName, String stockName, Set<Long> orderEntryIdSet) {
        // Finds the stock lists generated from the given order lines by following downstream
        // document links instead of the orderentryid field. The result maps each stock's order
        // line id to the stock; if two stocks share a line, the last one loaded wins.
        Map<Long, DynamicObject> orderToStockMap = new HashMap<>(16);
        DynamicObjectCollection orderIds = QueryServiceHelper.query(orderName, "id", new QFilter[]{new QFilter("treeentryentity", "in", orderEntryIdSet)});
        OperateOption option = OperateOption.create();
        option.setVariableValue("botp_track_only_dirt_link", "true");
        // The stock entity's table id identifies stock nodes among all downstream documents.
        long stockTableId = ConvertMetaServiceHelper.loadTableDefine(stockName, stockName).getTableId();
        logger.info("组件清单的tableid：" + stockTableId);
        Set<Long> stockIdSet = new HashSet<>();
        // The tracker takes the order header ids and the entry ids, and is limited to direct links
        // by botp_track_only_dirt_link.
        List<BFRowLinkDownNode> nodes = BFTrackerServiceHelper.loadLinkDownNodes(orderName, "treeentryentity",
                orderIds.stream().map(m -> m.getLong("id")).toArray(Long[]::new),
                orderEntryIdSet.toArray(new Long[0]), option);
        for (BFRowLinkDownNode node : nodes) {
            node.getTNodes().forEach((k, v) -> {
                // Only downstream nodes stored in the stock's main table are kept; other target
                // documents are ignored.
                if (k.getMainTableId() == stockTableId) {
                    stockIdSet.add(k.getBillId());
                }
            });
        }
        if (!stockIdSet.isEmpty()) {
            DynamicObject[] stocks = BusinessDataServiceHelper.load(stockIdSet.toArray(), EntityMetadataCache.getDataEntityType(stockName));
            // Every loaded stock must reference an order entry, because its id is read to build
            // the key.
            Arrays.stream(stocks).forEach(v -> orderToStockMap.put(v.getDynamicObject("orderentryid").getLong("id"), v));
        }
        return orderToStockMap;
    }
}
