/*
 * Builds and fills the rows of process-route style bills: process sequences, operations,
 * activities, resources and process groups. It copies them from route rows, order rows or other
 * bill rows, and runs each activity's standard formula to get its planned total quantity. The
 * entry loaders fetch order or work-sheet rows by id. The fill methods then copy their fields into
 * new operation rows and recompute quantities from the header-to-operation ratio. The formula
 * runners evaluate each activity against a cloned bill that holds only that activity and its
 * operation, so the formula sees just that context. Formula errors are logged once per distinct
 * message per thread and leave a zero quantity.
 */
package kd.bd.mpdm.common.manuftech.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.utils.MPDMCustFormulaFuntions;
import kd.bd.mpdm.common.utils.RegisterFuncUtil;
import kd.bd.mpdm.common.utils.UnitPrecisionUtils;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.kscript.runtime.Interpreter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.UnitConvertHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Stateless helpers; the only shared state is the two static fields and the per-thread error set
 * that logFormulaExp keeps in ThreadCache.
 */
public class ManuftechCreateBillUtil {

    private static final Log logger = LogFactory.getLog(ManuftechCreateBillUtil.class);

    /**
     * Shared formula-function instance registered by the batch runFormula; the single-activity
     * runFormula registers a fresh instance on each call instead.
     */
    private static final MPDMCustFormulaFuntions custFormulaFuntions = new MPDMCustFormulaFuntions();


    /**
     * Loads the bills that own the given tree-entry rows and puts each requested row into the
     * caller's map, keyed by primary key. The same map is returned, so results accumulate across
     * calls. Only the listed tree-entry fields are loaded, so callers must not read other
     * properties from the returned rows.
     */
    public static Map<Object, DynamicObject> getOrderEntityMap(String entity, Set<Object> entryIds,
        Map<Object, DynamicObject> entrymap) {

        // Ids are matched by equals, so they must have the same boxed type as the row primary keys
        // (a Long key never equals an Integer id).
        QFilter qFilter = new QFilter("treeentryentity.id", "in", entryIds);

        DynamicObject[] load = BusinessDataServiceHelper.load(entity,
                "treeentryentity.id,treeentryentity.qty,treeentryentity.planbegintime,treeentryentity.planendtime,"
                        + "treeentryentity.material,treeentryentity.baseqty,treeentryentity.baseunit,"
                        + "treeentryentity.processroute,"
                        + "treeentryentity.expendbomtime", new QFilter[]{qFilter});
        // Rows of a matched bill that were not requested may come back too, hence the contains
        // check below.
        for (DynamicObject order : load) {
            DynamicObjectCollection entry = order.getDynamicObjectCollection("treeentryentity");
            for (DynamicObject entryrow : entry) {
                if (entryIds.contains(entryrow.getPkValue())) {
                    entrymap.put(entryrow.getPkValue(), entryrow);
                }
            }
        }
        return entrymap;
    }

    /**
     * Same lookup as getOrderEntityMap, but on the work-sheet bill's billentry rows and into a
     * fresh map sized 16. Returns an empty map when no bill matches.
     */
    public static Map<Object, DynamicObject> getSWSEntryEntityMap(Set<Long> entryIds) {
        Map<Object, DynamicObject> entryMap = new HashMap<>(16);
        DynamicObject[] load = BusinessDataServiceHelper.load("pom_mrosws",
                "billentry.id,billentry.progroup,billentry.professiona,billentry.workhours,"
                        + "billentry.enworkhourunit", new QFilter[]{
                        new QFilter("billentry.id", "in", entryIds)});
        for (DynamicObject order : load) {
            DynamicObjectCollection entry = order.getDynamicObjectCollection("billentry");
            for (DynamicObject entryrow : entry) {
                if (entryIds.contains(entryrow.getPkValue())) {
                    entryMap.put(entryrow.getPkValue(), entryrow);
                }
            }
        }
        return entryMap;
    }

    /**
     * Variant of getOrderEntityMap that also loads work card, project, page sequence, source and
     * work-hour-unit fields. It fills and returns the caller's map in the same way.
     */
    public static Map<Object, DynamicObject> getMroOrderEntityMap(String entity, Set<Object> entryIds,
        Map<Object, DynamicObject> entrymap) {

        QFilter qFilter = new QFilter("treeentryentity.id", "in", entryIds);

        DynamicObject[] load = BusinessDataServiceHelper.load(entity,
                "treeentryentity.id,treeentryentity.qty,treeentryentity.planbegintime,treeentryentity.planendtime,"
                        + "treeentryentity.material,treeentryentity.baseqty,treeentryentity.baseunit,"
                        + "treeentryentity.processroute," + "treeentryentity.workcard,treeentryentity.project,"
                        + "treeentryentity.pageseq," + "treeentryentity.sourcebilltype,treeentryentity.sourceentryseq,"
                        + "treeentryentity.workhourunit,treeentryentity.mulpaneldef", new QFilter[]{qFilter});
        for (DynamicObject order : load) {
            DynamicObjectCollection entry = order.getDynamicObjectCollection("treeentryentity");
            for (DynamicObject entryrow : entry) {
                if (entryIds.contains(entryrow.getPkValue())) {
                    entrymap.put(entryrow.getPkValue(), entryrow);
                }
            }
        }
        return entrymap;
    }

    /**
     * 重新计算工序的计划用量
     *
     * @param srcObj
     * @param orderEntryObj
     */
    public static void recalculateEntryQty(DynamicObject srcObj,
        DynamicObject orderEntryObj) {
        DynamicObject parent = ((DynamicObject)srcObj.getParent());
        String sfcmanftechNum = parent.getDataEntityType().getName();
        BigDecimal qty = orderEntryObj.getBigDecimal("baseqty");
        if (!"prop_manftech".equals(sfcmanftechNum)) {
            // Finds the process-sequence row whose processseq equals the operation's oprparent. If
            // none matches, qty becomes zero, and so do all the quantities below.
            List<DynamicObject> proentity = ((DynamicObject)srcObj.getParent()).getDynamicObjectCollection(
                            "proentryentity").stream()
                    .filter(t -> t.get("processseq").equals(srcObj.get("oprparent")))
                    .collect(Collectors.toList());
            qty = proentity.size() <= 0 ? BigDecimal.ZERO : proentity.get(0).getBigDecimal("baseprocessseqqty");
        }
        BigDecimal oldHeadQty = srcObj.getBigDecimal("headqty");
        BigDecimal oldEntryQty = srcObj.getBigDecimal("operationqty");
        BigDecimal newEntryQty = BigDecimal.ZERO;
        DynamicObject unitObj = srcObj.getDynamicObject("oprunit");

        //如果订单基本计量单位和工序表头单位不一致，则要先按物料进行换算
        long material = orderEntryObj.getDynamicObject("material").getDynamicObject("masterid").getLong("id");
        long baseUnitId = orderEntryObj.getDynamicObject("baseunit").getLong("id");
        long headUnitId = srcObj.getDynamicObject("headunit").getLong("id");
        // Conversion is only needed when the order's base unit and the operation header unit
        // differ. It is keyed on the material's master id.
        if (Long.compare(baseUnitId, headUnitId) != 0) {
            qty = UnitConvertHelper.calculateNewQty(qty, headUnitId, baseUnitId,
                    material, new StringBuilder());
        }

        //开始换算
        int deal = UnitPrecisionUtils.getPrecisionDeal(unitObj.getString("precisionaccount"));
        newEntryQty = qty.multiply(oldEntryQty).divide(oldHeadQty, unitObj.getInt("precision"), deal);

        srcObj.set("oprstandardqty", newEntryQty);
        srcObj.set("oprqty", newEntryQty);

        // Ratios are percentages: divided by 100 at scale 10 with rounding mode 4 (HALF_UP).
        // Example: upperratio 10 on oprqty 300 gives upperqty 1.1×300 = 330.
        BigDecimal upperRatio = srcObj.getBigDecimal("upperratio").divide(new BigDecimal("100"), 10, 4);
        srcObj.set("upperqty", upperRatio.add(BigDecimal.ONE).multiply(srcObj.getBigDecimal("oprqty")));
        // Example: floorratio 5 on oprqty 300 gives floorqty 0.95×300 = 285.
        BigDecimal floorRatio = srcObj.getBigDecimal("floorratio").divide(new BigDecimal("100"), 10, 4);
        srcObj.set("floorqty", BigDecimal.ONE.subtract(floorRatio).multiply(srcObj.getBigDecimal("oprqty")));
    }

    /**
     * 执行标准活动上的标准公式,结果写入计划总量
     *
     * @param actentry 设置公式的正在运行公式的activity
     * @return 是否执行成功
     */
    public static boolean runFormula(DynamicObject actentry) {
        // Uses "sfc_manftech" as the variable name under which the formula sees the bill.
        return runFormula(actentry, "sfc_manftech");
    }

    /**
     * Returns true only when the formula ran without throwing. A missing formula reference or a
     * blank formula returns false and leaves actplantotalqty untouched. A failing formula writes
     * zero and returns false. The activity must sit in an operation that sits in a bill, since
     * both parents are cloned.
     */
    public static boolean runFormula(DynamicObject actentry, final String entity) {
        boolean success = false;
        DynamicObject actstandardformula = actentry.getDynamicObject("actstandardformula");
        if (actstandardformula != null) {
            // Reloads the formula record from cache with only the formula field, because the
            // reference on the row may not carry it.
            actstandardformula = BusinessDataServiceHelper.loadSingleFromCache(actstandardformula.getPkValue(),
                    "mpdm_processformula", "formula");

            String formulaStr = actstandardformula.getString("formula");
            if (StringUtils.isBlank(formulaStr)) {
                return success;
            }

            Map<String, Object> varValues = new HashMap<>();

            //复制出一个只含当前工序和当前标准活动的生产工艺单
            DynamicObjectCollection actentrys = new DynamicObjectCollection();

            // The operation is cloned and given a collection holding only a clone of this
            // activity. The formula then cannot see sibling activities.
            DynamicObject oprentry = (DynamicObject)OrmUtils.clone(((DynamicObject)actentry.getParent()), false, true);

            actentrys.add((DynamicObject)OrmUtils.clone(actentry, false, true));
            oprentry.set("actsubentryentity", actentrys);

            // The whole bill is cloned and its operation list replaced by the single cloned
            // operation. The original bill and rows are never modified by the formula run.
            DynamicObject cloneSfcmanuftech = (DynamicObject)OrmUtils.clone(
                    (IDataEntityBase)((DynamicObject)actentry.getParent()).getParent(), false, true);

            DynamicObjectCollection dynamicObjectCollection = cloneSfcmanuftech.getDynamicObjectCollection(
                    "oprentryentity");
            dynamicObjectCollection.clear();
            dynamicObjectCollection.add(oprentry);

            // Formulas refer to the bill by the entity name passed in, so it must match the name
            // used inside the formula text.
            varValues.put(entity, cloneSfcmanuftech);

            try {
                RegisterFuncUtil.registerFunc(new MPDMCustFormulaFuntions());
                Object result = FormulaEngine.runFormula(formulaStr, varValues);
                // A string result is trimmed and parsed with NumberUtils.toLong, which yields 0
                // for text that is not an integer; "12.5" gives 0 and " 7 " gives 7. Any other
                // result is stored as returned.
                if (result instanceof String) {
                    actentry.set("actplantotalqty", Long.valueOf(NumberUtils.toLong(result.toString().trim())));
                } else {
                    actentry.set("actplantotalqty", result);
                }
                success = true;
            } catch (Exception exp) {
                logFormulaExp(formulaStr, varValues, exp);
                actentry.set("actplantotalqty", BigDecimal.ZERO);
            }

        }
        return success;
    }

    /**
     * 执行工序的标准活动上的标准公式,结果写入计划总量
     *
     * @param sfcBillEntitys 需要运行公式的单据
     * @param entity
     * @param oprTest
     */
    public static void runFormula(Set<DynamicObject> sfcBillEntitys, final String entity,
        Predicate<DynamicObject> oprTest) {

        RegisterFuncUtil.registerFunc(custFormulaFuntions);
        Interpreter interpreter = new Interpreter();


        for (DynamicObject sfcBillEntity : sfcBillEntitys) {
            // 工序seq+活动seq作key，标准活动作value
            Map<String, DynamicObject> originActs = new HashMap<>();

            // 标准活动公式ID,缓存带公式的标准活动id
            List<Long> formulaActIds = new ArrayList<>();
            Map<Long, String> formulaActIdsMap = new HashMap<>();

            DynamicObjectCollection oprs = sfcBillEntity.getDynamicObjectCollection("oprentryentity");

            //验证seq序列，如果没有则进行初始化
            sortSeqIfNeed(oprs);

            for (DynamicObject opr : oprs) {
                if (!oprTest.test(opr)) {
                    continue;
                }
                DynamicObjectCollection acts = opr.getDynamicObjectCollection("actsubentryentity");

                //验证seq序列，如果没有则进行初始化
                sortSeqIfNeed(acts);

                for (DynamicObject act : acts) {

                    //缓存标准活动
                    String actKey = opr.getString("seq") + act.getString("seq");
                    originActs.put(actKey, act);

                    //缓存带公式的标准活动
                    DynamicObject actstandardformula = act.getDynamicObject("actstandardformula");
                    if (actstandardformula != null) {
                        // Ids may repeat when several activities share a formula; the "in" filter
                        // loads each formula once.
                        formulaActIds.add(actstandardformula.getLong("id"));
                    }
                }
            }

            if (!formulaActIds.isEmpty()) {
                // 加载标准活动公式
                DynamicObject[] actstandardformulas = BusinessDataServiceHelper.load("mpdm_processformula",
                        "id,formula", new QFilter[]{new QFilter("id", "in", formulaActIds)});
                for (DynamicObject actstandardformula : actstandardformulas) {
                    String formulaStr = actstandardformula.getString("formula");
                    // Formulas with empty text are left out of the map, so their activities are
                    // skipped and keep their current planned total.
                    if (kd.bos.util.StringUtils.isNotEmpty(formulaStr)) {
                        formulaActIdsMap.put(actstandardformula.getLong("id"), formulaStr);
                    }
                }
            }

            //没有标准活动，跳过当前单据
            if (originActs.isEmpty()) {
                continue;
            }

            // 复制出一个生产工艺单

            DynamicObject sfcBillEntityClone = (DynamicObject)OrmUtils.clone(sfcBillEntity, false, true);

            //复制的标准活动与其所属复制工序的对应关系
            Map<DynamicObject, DynamicObject> actOprClone = new HashMap<>();

            DynamicObjectCollection oprClones = sfcBillEntityClone.getDynamicObjectCollection("oprentryentity");
            for (DynamicObject oprClone : oprClones) {
                if (!oprTest.test(oprClone)) {
                    continue;
                }
                DynamicObjectCollection actClones = oprClone.getDynamicObjectCollection("actsubentryentity");
                for (DynamicObject actClone : actClones) {
                    actOprClone.put(actClone, oprClone);
                }
            }
            for (Map.Entry<DynamicObject, DynamicObject> entry : actOprClone.entrySet()) {
                DynamicObject actClone = entry.getKey();
                DynamicObject oprClone = entry.getValue();

                //获取复制工序，然后关联得到原始工序，获取原始标准活动
                String actKey = oprClone.getString("seq") + actClone.getString("seq");
                DynamicObject actEntry = originActs.get(actKey);


                DynamicObject actstandardformula = actEntry.getDynamicObject("actstandardformula");

                if (actEntry != null && actstandardformula != null && formulaActIdsMap.containsKey(
                        actstandardformula.getLong("id"))) {
                    String formulaStr = formulaActIdsMap.get(actstandardformula.getLong("id"));

                    // 保证复制单据只有一个工序一个标准活动，跟原始标准活动一模一样
                    DynamicObjectCollection oprsTemp = sfcBillEntityClone.getDynamicObjectCollection(
                            "oprentryentity");
                    // Leaves exactly one operation and one activity in the clone, the same shape
                    // the single-activity runFormula builds, so formulas behave the same in both
                    // paths.
                    oprsTemp.clear();
                    oprsTemp.add(oprClone);

                    DynamicObjectCollection actsTemp = oprClone.getDynamicObjectCollection("actsubentryentity");
                    actsTemp.clear();
                    actsTemp.add(actClone);

                    //公式变量使用克隆出来的单据
                    Map<String, Object> varValues = new HashMap<>();
                    varValues.put(entity, sfcBillEntityClone);

                    try {
                        // Reuses the shared interpreter rather than creating one per formula.
                        Object result = FormulaEngine.runFormula(interpreter, formulaStr, varValues);
                        if (result instanceof String) {
                            // Same string handling as the single-activity form: non-integer text
                            // becomes 0.
                            actEntry.set("actplantotalqty", Long.valueOf(NumberUtils.toLong(result.toString().trim())));
                        } else {
                            actEntry.set("actplantotalqty", result);
                        }
                    } catch (Exception exp) {
                        logFormulaExp(formulaStr, varValues, exp);
                        actEntry.set("actplantotalqty", BigDecimal.ZERO);
                    }

                }

            }
        }
    }

    /**
     * 执行所有工序的标准活动上的标准公式
     */
    public static void runFormula(Set<DynamicObject> sfcBillEntitys, final String entity) {

        runFormula(sfcBillEntitys, entity, opr -> true);
    }

    /**
     * Evaluates each activity on its own through the single-activity runFormula. This repeats the
     * clone, load and registration per row, and ignores the returned success flags.
     */
    public static void runFormulaBatch(DynamicObjectCollection actentryCollection, String entity) {
        for (DynamicObject actentry : actentryCollection) {
            runFormula(actentry, entity);
        }
    }

    /**
     * Renumbers all rows 1..n in list order when any seq is 0 or any seq appears twice; otherwise
     * leaves seqs alone. Example: [1,0,3] or [1,2,2] both become [1,2,3], while [5,2,9] is kept.
     * The formula keys depend on seqs being unique within each collection.
     */
    private static void sortSeqIfNeed(DynamicObjectCollection collection) {
        long unInitCount = collection.stream().filter(k -> k.getInt("seq") == 0).count();

        Set<Integer> seen = new HashSet<>(collection.size());
        boolean hasDup = collection.stream().map(k -> k.getInt("seq")).anyMatch(seq -> !seen.add(seq));

        if (unInitCount > 0 || hasDup) {
            for (int i = 0; i < collection.size(); i++) {
                collection.get(i).set("seq", i + 1);
            }
        }
    }

    /**
     * Fills a new process-sequence row from a route's sequence row (when given) and from the order
     * row. Both quantities take the order's base quantity, with null treated as zero. Plan times
     * are copied from the order even when entryObj is null.
     */
    public static void setProEntryEntityValue(DynamicObject entryObj,
        DynamicObject orderEntryObj, DynamicObject newEntryObj) {
        if (entryObj != null) {
            newEntryObj.set("processseq", entryObj.get("processseq"));
            newEntryObj.set("processseqname", entryObj.get("processseqname"));
            newEntryObj.set("processseqtype", entryObj.getString("processseqtype"));
            // Source field names differ from target names here (processseqremark, reference,
            // relation, output, input).
            newEntryObj.set("processremark", entryObj.get("processseqremark"));
            newEntryObj.set("sourceseqid", entryObj.getPkValue());
            newEntryObj.set("processreference", entryObj.get("reference"));
            newEntryObj.set("processrelation", entryObj.get("relation"));
            newEntryObj.set("processoutput", entryObj.get("output"));
            newEntryObj.set("processinput", entryObj.get("input"));
        }

        newEntryObj.set("processseqqty",
                orderEntryObj.get("baseqty") == null ? BigDecimal.ZERO : orderEntryObj.getBigDecimal("baseqty"));
        newEntryObj.set("baseprocessseqqty",
                orderEntryObj.get("baseqty") == null ? BigDecimal.ZERO : orderEntryObj.getBigDecimal("baseqty"));
        newEntryObj.set("processplanbegintime", orderEntryObj.get("planbegintime"));
        newEntryObj.set("processplanendtime", orderEntryObj.get("planendtime"));
    }

    /**
     * Copies a process-sequence row field by field into another row with the same field names,
     * including quantities and all four plan times. Does nothing when the source is null.
     */
    public static void setProEntryEntityValue(DynamicObject xManuFetchentry, DynamicObject manuFetchEntry) {
        if (xManuFetchentry != null) {
            manuFetchEntry.set("processseq", xManuFetchentry.get("processseq"));

            manuFetchEntry.set("processseqqty", xManuFetchentry.get("processseqqty"));
            manuFetchEntry.set("baseprocessseqqty", xManuFetchentry.get("baseprocessseqqty"));

            manuFetchEntry.set("processseqname", xManuFetchentry.get("processseqname"));
            manuFetchEntry.set("processseqtype", xManuFetchentry.getString("processseqtype"));
            manuFetchEntry.set("processremark", xManuFetchentry.get("processremark"));

            manuFetchEntry.set("processrelation", xManuFetchentry.get("processrelation"));
            manuFetchEntry.set("processoutput", xManuFetchentry.get("processoutput"));

            manuFetchEntry.set("processinput", xManuFetchentry.get("processinput"));
            manuFetchEntry.set("processreference", xManuFetchentry.get("processreference"));
            manuFetchEntry.set("processoutputdesc", xManuFetchentry.get("processoutputdesc"));
            manuFetchEntry.set("processinputdesc", xManuFetchentry.get("processinputdesc"));

            manuFetchEntry.set("processplanbegintime", xManuFetchentry.get("processplanbegintime"));
            manuFetchEntry.set("processplanendtime", xManuFetchentry.get("processplanendtime"));
            manuFetchEntry.set("processplanouttime", xManuFetchentry.get("processplanouttime"));
            manuFetchEntry.set("processplanintime", xManuFetchentry.get("processplanintime"));

        }
    }

    /**
     * Refreshes each process-sequence row from its operations: those whose oprparent equals the
     * row's value of the given field. The quantity comes from the operation with the lowest oprno.
     * For rows whose type is not "A", the output and input descriptions and times come from the
     * operations whose oprno matches processoutput and processinput.
     */
    public static void setPorValue(DynamicObject dataEntity, String field) {
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("proentryentity");
        for (DynamicObject object : dynamicObjectCollection) {
            DynamicObjectCollection processEntry = dataEntity.getDynamicObjectCollection("oprentryentity");
            List<DynamicObject> collect = processEntry.stream().filter(var -> object.getString(field).equals(var.get("oprparent")))
                    .collect(Collectors.toList());
            // 取其中entry的最小值
            Optional<DynamicObject> dynamicObject = collect.stream().min(Comparator.comparing(var -> var.getInt("oprno")));
            if (dynamicObject.isPresent()) {
                object.set("processseqqty", dynamicObject.get().get("oprqty"));
            }
            if (!"A".equals(object.getString("processseqtype"))) {
                List<DynamicObject> outputOprs = collect.stream().filter(var -> object.getString("processoutput").equals(var.getString("oprno")))
                        .collect(Collectors.toList());
                if (CollectionUtils.isEmpty(outputOprs)) {
                    // When no output operation matches, the input lookup is skipped as well, so
                    // input fields stay as they were.
                    continue;
                }
                DynamicObject outPut = outputOprs.get(0);
                object.set("processoutputdesc", outPut.get("oprdescription"));
                object.set("processplanouttime", outPut.get("oprplanfinishtime"));

                List<DynamicObject> inputOprs = collect.stream().filter(var -> object.getString("processinput").equals(var.getString("oprno")))
                        .collect(Collectors.toList());
                if (CollectionUtils.isEmpty(inputOprs)) {
                    continue;
                }

                DynamicObject inPut = inputOprs.get(0);
                object.set("processinputdesc", inPut.get("oprdescription"));
                object.set("processplanintime", inPut.get("oprplanbegintime"));
            }
        }
    }

    /**
     * Builds a new operation row from a route operation row and the order row. It sets oprparent,
     * the shared fields, purchase, price, settlement and overlap data, and order-based earliest
     * and latest times. Bill-specific first-inspection fields are added, and the quantities are
     * recomputed at the end.
     */
    public static void setOprEntryEntityValue(DynamicObject entryObj, DynamicObject orderEntryObj, DynamicObject newEntryObj) {
        newEntryObj.set("oprparent", entryObj.getString("parent"));

        setOprEntryValue(entryObj, orderEntryObj, newEntryObj);

        // 外协
        if ("1002".equals(entryObj.getString("machiningtype"))) {
            newEntryObj.set("purchaseorg", entryObj.getDynamicObject("purchaseorg"));
        }
        //这里的采购信息 加工单或者附加单行的信息 加工批次 不知道要不要设置了。
        newEntryObj.set("purchasegroup", entryObj.getDynamicObject("purchasegroup"));
        newEntryObj.set("purchaseperson", entryObj.getDynamicObject("purchaseperson"));
        newEntryObj.set("purchaser", entryObj.getDynamicObject("purchaser"));
        newEntryObj.set("supplier", entryObj.getDynamicObject("supplier"));
        //币别
        newEntryObj.set("currencyfield", entryObj.getDynamicObject("currencyfield"));
        newEntryObj.set("taxrate", entryObj.getDynamicObject("taxrate"));

        //含税价格
        newEntryObj.set("taxprice", entryObj.getString("taxprice"));
        //标准价格
        newEntryObj.set("price", entryObj.getString("price"));

        // 工序结算信息
        newEntryObj.set("settlementunit", entryObj.getDynamicObject("settlementunit"));
        newEntryObj.set("settlementcoefficient", entryObj.getString("settlementcoefficient"));
        // 工序制造物料
        newEntryObj.set("entrymaterial", entryObj.getDynamicObject("entrymaterial"));

        newEntryObj.set("oprearliestbegintime", orderEntryObj.get("planbegintime"));
        newEntryObj.set("oprlatestbegintime", orderEntryObj.get("planbegintime"));
        newEntryObj.set("oprearliestfinishtime", orderEntryObj.get("planendtime"));
        newEntryObj.set("oprlatestfinishtime", orderEntryObj.get("planendtime"));
        newEntryObj.set("oprorg", entryObj.getDynamicObject("productionorg"));
        newEntryObj.set("oprsourcetype", "A");
        newEntryObj.set("oprissplit", entryObj.getBoolean("issplit"));// 是否可拆分?
        newEntryObj.set("oprsuggestsplitqty", entryObj.getBigDecimal("splitqty"));
        newEntryObj.set("oprminworktime", entryObj.getBigDecimal("minworktime"));// 最小拆分工时
        newEntryObj.set("oprtimeunit", entryObj.getString("timeunit"));// 最小拆分工时单位
        newEntryObj.set("oprisprocessoverlap", entryObj.getBoolean("isprocessoverlap"));// 可多工序重叠
        newEntryObj.set("oprminoverlaptime", entryObj.getBigDecimal("minoverlaptime"));// 最小重叠工时
        newEntryObj.set("oproverlaptimeunit", entryObj.getString("overlaptimeunit"));// 可重叠时间单位
        newEntryObj.set("oproverlapqty", entryObj.getBigDecimal("overlapqty"));// 最小重叠数量
        newEntryObj.set("overlapunit", entryObj.getDynamicObject("overlapunit"));//重叠工序单位
        newEntryObj.set("operationunit", entryObj.getDynamicObject("operationunit"));
        newEntryObj.set("storagepoint", entryObj.get("storagepoint"));
        DynamicObject parent = (DynamicObject)newEntryObj.getParent();
        // First-inspection control and start backflush are set only when the row already sits in
        // an "sfc_manftech" bill; for other parents, or a detached row, they stay unset.
        if (parent != null && "sfc_manftech".equals(parent.getDataEntityType().getName())) {
            newEntryObj.set("firstinspection", entryObj.get("firstcheck"));
            // Unboxing assumes firstcheck is non-null on the route row; a null value throws
            // NullPointerException.
            if ((boolean)entryObj.get("firstcheck")) {
                newEntryObj.set("firstinspectioncontrol", "A");// 首件标记生成生产指令时提示
            }
            DynamicObject oprctrlstrategy = entryObj.getDynamicObject("oprctrlstrategy");
            if (oprctrlstrategy != null) {
                newEntryObj.set("beginworkbf", oprctrlstrategy.get("startbackflush"));
            }
        }
        newEntryObj.set("inspectiontype", entryObj.get("checktype"));// 报检方式 与质检集成
        newEntryObj.set("collaborative", entryObj.get("collaborative"));// 是否为协作工序
        newEntryObj.set("ismilestoneprocess", entryObj.get("ismilestoneprocess"));
        newEntryObj.set("workstation", entryObj.get("workstation"));// 工位
        // Must run last: it reads oprunit, headunit, headqty, operationqty and the ratios written
        // by setOprEntryValue above. It also needs the row's parent, which the null check above
        // does not cover.
        recalculateEntryQty(newEntryObj, orderEntryObj);
    }

    /**
     * Fills the target-side ("to…") fields of a restructure row with source type "B". The change
     * type is set to an empty string. The operation fields come from the route operation and the
     * sequence type and name from the route sequence, each only when present.
     */
    public static void setRestructureOprEntryEntityValue(DynamicObject processRouteEntryObj, DynamicObject pdmRouteEntry,
        DynamicObject newEntryObj) {
        newEntryObj.set("tosourcetype", "B");
        if (null != processRouteEntryObj) {
            String tochangetype = "";
            newEntryObj.set("tochangetype", tochangetype);
            newEntryObj.set("tooprno", processRouteEntryObj.getString("operationno"));
            newEntryObj.set("tooprparent", processRouteEntryObj.getString("parent"));
            newEntryObj.set("tooproperation", processRouteEntryObj.getDynamicObject("operation"));
            newEntryObj.set("tooprdescription", processRouteEntryObj.getString("operationdesc"));
            newEntryObj.set("tooprorg", processRouteEntryObj.getDynamicObject("productionorg"));
            newEntryObj.set("tooprworkshop", processRouteEntryObj.getDynamicObject("productionworkshop"));
            newEntryObj.set("tooprworkcenter", processRouteEntryObj.getDynamicObject("workcenter"));
            newEntryObj.set("tooprctrlstrategy", processRouteEntryObj.getDynamicObject("oprctrlstrategy"));
            newEntryObj.set("tomachiningtype", processRouteEntryObj.getString("machiningtype"));
            newEntryObj.set("toinspectiontype", processRouteEntryObj.get("checktype"));
            newEntryObj.set("tooprunit", processRouteEntryObj.getDynamicObject("operationunit"));
            newEntryObj.set("tostoragepoint", processRouteEntryObj.get("storagepoint"));
        }
        if (null != pdmRouteEntry) {
            newEntryObj.set("toprocessseqtype", pdmRouteEntry.get("processseqtype"));
            newEntryObj.set("toprocessseqname", pdmRouteEntry.get("processseqname"));
        }
    }

    /**
     * Fills a single operation row with source type "C" from the bill header, an operation info
     * map (keys "progroup", "major", "workhours") and the order row. Header and operation
     * quantities are fixed at 1, so the ratio is 1:1, and both units take the order's work-hour
     * unit.
     */
    public static void setPaneldefOprEntryEntityValue(DynamicObject technicsObj, Map<String, Object> oprInfo,
        DynamicObject orderEntryObj, DynamicObject newEntryObj) {
        newEntryObj.set("oprparent", "1");
        newEntryObj.set("oprstatus", "A");
        newEntryObj.set("oprproductionqty", technicsObj.getBigDecimal("qty"));
        newEntryObj.set("oprorg", technicsObj.getDynamicObject("org"));
        newEntryObj.set("oprprocessgroup", oprInfo.get("progroup"));
        newEntryObj.set("oprprofessiona", oprInfo.get("major"));
        newEntryObj.set("oprworkhourunit", orderEntryObj.get("workhourunit"));
        newEntryObj.set("oprworkhours", oprInfo.get("workhours"));
        newEntryObj.set("oprsourcetype", "C");
        newEntryObj.set("oprplanbegintime", orderEntryObj.get("planbegintime"));
        newEntryObj.set("oprplanfinishtime", orderEntryObj.get("planendtime"));

        newEntryObj.set("upperratio", BigDecimal.ZERO); // 上限比例/下限比例
        newEntryObj.set("floorratio", BigDecimal.ZERO);
        newEntryObj.set("basebatchqty", BigDecimal.ONE);
        newEntryObj.set("headqty", BigDecimal.ONE);
        newEntryObj.set("operationqty", BigDecimal.ONE);
        newEntryObj.set("oprunit", orderEntryObj.get("workhourunit"));
        newEntryObj.set("headunit", orderEntryObj.get("workhourunit"));

        // oprqty is not set here, so the limits copy whatever oprqty the row already holds. With
        // zero ratios, upper and lower limits equal that quantity.
        newEntryObj.set("upperqty", newEntryObj.getBigDecimal("oprqty"));
        newEntryObj.set("floorqty", newEntryObj.getBigDecimal("oprqty"));
    }

    /**
     * Same layout as setPaneldefOprEntryEntityValue, but builds the one and only operation (seq 1,
     * operation number "10") from a work-sheet entry. It keeps that entry's id in oprswsentryid
     * and uses its work-hour unit for both units.
     */
    public static void setSWSOprEntryEntityValue(DynamicObject technicsObj, DynamicObject entryObj,
        DynamicObject orderEntryObj, DynamicObject newEntryObj) {
        newEntryObj.set("seq", 1);
        newEntryObj.set("oprparent", "1");
        newEntryObj.set("oprno", "10");
        newEntryObj.set("oprnonum", 10);
        newEntryObj.set("oprstatus", "A");
        newEntryObj.set("oprswsentryid", entryObj.getPkValue());
        newEntryObj.set("oprproductionqty", technicsObj.getBigDecimal("qty"));
        newEntryObj.set("oprorg", technicsObj.getDynamicObject("org"));
        newEntryObj.set("oprprocessgroup", entryObj.getDynamicObject("progroup"));
        newEntryObj.set("oprprofessiona", entryObj.getDynamicObject("professiona"));
        newEntryObj.set("oprworkhourunit", entryObj.get("enworkhourunit"));
        newEntryObj.set("oprworkhours", entryObj.get("workhours"));
        newEntryObj.set("oprcustomhours", entryObj.get("workhours"));
        newEntryObj.set("oprsourcetype", "C");
        newEntryObj.set("oprplanbegintime", orderEntryObj.get("planbegintime"));
        newEntryObj.set("oprplanfinishtime", orderEntryObj.get("planendtime"));

        newEntryObj.set("upperratio", BigDecimal.ZERO); // 上限比例/下限比例
        newEntryObj.set("floorratio", BigDecimal.ZERO);
        newEntryObj.set("basebatchqty", BigDecimal.ONE);
        newEntryObj.set("headqty", BigDecimal.ONE);
        newEntryObj.set("operationqty", BigDecimal.ONE);
        newEntryObj.set("oprunit", entryObj.get("enworkhourunit"));
        newEntryObj.set("headunit", entryObj.get("enworkhourunit"));

        newEntryObj.set("upperqty", newEntryObj.getBigDecimal("oprqty"));
        newEntryObj.set("floorqty", newEntryObj.getBigDecimal("oprqty"));
    }

    /**
     * Fills an operation row from a work card entry: the shared fields via setOprEntryValue, then
     * org, group, professional, hours, remark and page sequence with source type "C". The limits
     * are derived from the row's current oprqty.
     */
    public static void setCardOprEntryEntityValue(DynamicObject orderTechnicsObj, DynamicObject entryObj,
        DynamicObject orderEntryObj, DynamicObject newEntryObj) {
        newEntryObj.set("oprparent", "1");
        setOprEntryValue(entryObj, orderEntryObj, newEntryObj);
        newEntryObj.set("oprorg", orderTechnicsObj.getDynamicObject("org"));
        newEntryObj.set("oprprocessgroup", entryObj.getDynamicObject("processgroup"));
        newEntryObj.set("oprprofessiona", entryObj.getDynamicObject("professiona"));
        newEntryObj.set("oprworkhours", entryObj.get("standardhours"));
        newEntryObj.set("oprcustomhours", entryObj.get("customhours"));
        newEntryObj.set("oprsourcetype", "C");
        newEntryObj.set("oprremark", entryObj.getString("remark"));
        newEntryObj.set("oprpageseq", entryObj.getString("pageseq1"));
        // 上限比例
        BigDecimal upperRatio = entryObj.getBigDecimal("upperratio").divide(new BigDecimal("100"), 10, 4);
        newEntryObj.set("upperqty", upperRatio.add(BigDecimal.ONE).multiply(newEntryObj.getBigDecimal("oprqty")));
        // 下限比例
        BigDecimal floorRatio = entryObj.getBigDecimal("floorratio").divide(new BigDecimal("100"), 10, 4);
        newEntryObj.set("floorqty", BigDecimal.ONE.subtract(floorRatio).multiply(newEntryObj.getBigDecimal("oprqty")));
    }

    /**
     * Shared copy step for new operation rows built from route or card entries: operation number,
     * work center, unit, ratios, header and operation quantities, and the order's plan times.
     * Status is always set to "A" and the split total to zero.
     */
    private static void setOprEntryValue(DynamicObject entryObj, DynamicObject orderEntryObj, DynamicObject newEntryObj) {
        newEntryObj.set("oprno", entryObj.getString("operationno"));
        // The numeric copy is set only for non-empty operation numbers. A non-numeric value such
        // as "10A" makes Integer.parseInt throw NumberFormatException.
        if (kd.bos.util.StringUtils.isNotEmpty(entryObj.getString("operationno"))) {
            newEntryObj.set("oprnonum", Integer.parseInt(entryObj.getString("operationno")));
        }
        newEntryObj.set("oprworkcenter", entryObj.getDynamicObject("workcenter"));
        newEntryObj.set("oprworkshop", entryObj.getDynamicObject("productionworkshop"));
        newEntryObj.set("oproperation", entryObj.getDynamicObject("operation"));
        newEntryObj.set("oprdescription", entryObj.getString("operationdesc"));
        newEntryObj.set("oprctrlstrategy", entryObj.getDynamicObject("oprctrlstrategy"));
        newEntryObj.set("machiningtype", entryObj.getString("machiningtype"));
        newEntryObj.set("oprunit", entryObj.getDynamicObject("operationunit"));
        newEntryObj.set("oprstatus", "A");
        newEntryObj.set("oprtotalsplitqty", BigDecimal.ZERO);
        newEntryObj.set("oprsourceentryid", entryObj.getPkValue());
        newEntryObj.set("oprplanbegintime", orderEntryObj.get("planbegintime"));
        newEntryObj.set("oprplanfinishtime", orderEntryObj.get("planendtime"));
        newEntryObj.set("upperratio", entryObj.getBigDecimal("upperratio"));
        newEntryObj.set("floorratio", entryObj.getBigDecimal("floorratio"));
        newEntryObj.set("headqty", entryObj.getBigDecimal("headqty"));
        newEntryObj.set("headunit", entryObj.getDynamicObject("headunit"));
        newEntryObj.set("operationqty", entryObj.getBigDecimal("operationqty"));
        newEntryObj.set("basebatchqty", entryObj.getBigDecimal("basebatchqty"));
    }

    /**
     * 将传入的分录记录的值绑定的业务分录
     *
     * @param xManuFetchentry
     * @param manuFetchEntry
     */
    public static void setOprEntryValue(DynamicObject xManuFetchentry, DynamicObject manuFetchEntry) {
        manuFetchEntry.set("oprparent", xManuFetchentry.getString("oprparent"));

        manuFetchEntry.set("oprno", xManuFetchentry.getString("oprno"));
        // Same parsing rule as the private overload: empty oprno leaves oprnonum unset,
        // non-numeric text throws.
        if (kd.bos.util.StringUtils.isNotEmpty(xManuFetchentry.getString("oprno"))) {
            manuFetchEntry.set("oprnonum", Integer.parseInt(xManuFetchentry.getString("oprno")));
        }
        manuFetchEntry.set("oprorg", xManuFetchentry.getDynamicObject("oprorg"));
        manuFetchEntry.set("oprworkcenter", xManuFetchentry.getDynamicObject("oprworkcenter"));
        manuFetchEntry.set("oprworkshop", xManuFetchentry.getDynamicObject("oprworkshop"));
        manuFetchEntry.set("oproperation", xManuFetchentry.getDynamicObject("oproperation"));
        manuFetchEntry.set("oprdescription", xManuFetchentry.getString("oprdescription"));
        manuFetchEntry.set("oprctrlstrategy", xManuFetchentry.getDynamicObject("oprctrlstrategy"));
        manuFetchEntry.set("machiningtype", xManuFetchentry.getString("machiningtype"));
        manuFetchEntry.set("inspectiontype", xManuFetchentry.getString("inspectiontype"));

        manuFetchEntry.set("oprunit", xManuFetchentry.getDynamicObject("oprunit"));

        manuFetchEntry.set("oprplanbegintime", xManuFetchentry.get("oprplanbegintime"));
        manuFetchEntry.set("oprplanfinishtime", xManuFetchentry.get("oprplanfinishtime"));

        manuFetchEntry.set("oprstatus", xManuFetchentry.getString("oprstatus"));
        manuFetchEntry.set("oprsourcetype", xManuFetchentry.getString("oprsourcetype"));

        manuFetchEntry.set("upperratio", xManuFetchentry.getBigDecimal("upperratio"));
        manuFetchEntry.set("floorratio", xManuFetchentry.getBigDecimal("floorratio"));
        manuFetchEntry.set("upperqty", xManuFetchentry.getBigDecimal("upperqty"));
        manuFetchEntry.set("floorqty", xManuFetchentry.getBigDecimal("floorqty"));
        manuFetchEntry.set("oprstandardqty", xManuFetchentry.getBigDecimal("oprstandardqty"));
        manuFetchEntry.set("oprqty", xManuFetchentry.getBigDecimal("oprqty"));
        manuFetchEntry.set("storagepoint", xManuFetchentry.get("storagepoint"));
        manuFetchEntry.set("ismilestoneprocess", xManuFetchentry.get("ismilestoneprocess"));//关键工序

        manuFetchEntry.set("collaborative", xManuFetchentry.get("collaborative"));// 协作工序
        manuFetchEntry.set("firstinspection", xManuFetchentry.get("firstinspection"));//是否首件

        manuFetchEntry.set("oprearliestbegintime", xManuFetchentry.get("oprearliestbegintime"));
        manuFetchEntry.set("oprlatestbegintime", xManuFetchentry.get("oprlatestbegintime"));
        manuFetchEntry.set("oprearliestfinishtime", xManuFetchentry.get("oprearliestfinishtime"));
        manuFetchEntry.set("oprlatestfinishtime", xManuFetchentry.get("oprlatestfinishtime"));

        manuFetchEntry.set("firstinspectioncontrol", xManuFetchentry.get("firstinspectioncontrol"));

        manuFetchEntry.set("headqty", xManuFetchentry.getBigDecimal("headqty"));
        manuFetchEntry.set("headunit", xManuFetchentry.getDynamicObject("headunit"));
        manuFetchEntry.set("operationqty", xManuFetchentry.getBigDecimal("operationqty"));
        manuFetchEntry.set("basebatchqty", xManuFetchentry.getBigDecimal("basebatchqty"));
        manuFetchEntry.set("workstation", xManuFetchentry.getDynamicObject("workstation"));// 工位

        manuFetchEntry.set("purchaseorg", xManuFetchentry.getDynamicObject("purchaseorg"));
        manuFetchEntry.set("purchasegroup", xManuFetchentry.getDynamicObject("purchasegroup"));
        manuFetchEntry.set("purchaser", xManuFetchentry.getDynamicObject("purchaser"));
        manuFetchEntry.set("supplier", xManuFetchentry.getDynamicObject("supplier"));
        manuFetchEntry.set("opraccountingorg", xManuFetchentry.getDynamicObject("opraccountingorg"));
        manuFetchEntry.set("opriscrossesacctorg", xManuFetchentry.get("opriscrossesacctorg"));


    }

    /**
     * Copies an activity row into another activity row with identical field names, including the
     * existing planned total. The process stage is taken from the activity master when one is set.
     */
    public static void setActSubEntryEntityValue(DynamicObject xManuFetchentry, DynamicObject manuFetchEntry) {
        manuFetchEntry.set("actactivity", xManuFetchentry.get("actactivity"));
        manuFetchEntry.set("actunit", xManuFetchentry.getDynamicObject("actunit"));
        manuFetchEntry.set("actresources", xManuFetchentry.get("actresources"));
        manuFetchEntry.set("actqty", xManuFetchentry.getBigDecimal("actqty"));
        manuFetchEntry.set("actstandardformula", xManuFetchentry.get("actstandardformula"));
        manuFetchEntry.set("actstandardformula1", xManuFetchentry.get("actstandardformula1"));
        manuFetchEntry.set("biztype", xManuFetchentry.get("biztype"));// 业务类型
        if (xManuFetchentry.get("actactivity") != null) {
            manuFetchEntry.set("processstage", xManuFetchentry.getDynamicObject("actactivity").get("processstage"));
        }
        manuFetchEntry.set("actplanbegintime", xManuFetchentry.get("actplanbegintime"));
        manuFetchEntry.set("actplanfinishtime", xManuFetchentry.get("actplanfinishtime"));
        manuFetchEntry.set("actplantotalqty", xManuFetchentry.get("actplantotalqty"));
    }

    /**
     * Uses "sfc_manftech" as the formula variable name.
     */
    public static void setActSubEntryEntityValue(DynamicObject entryObj, DynamicObject orderEntryObj,
        DynamicObject newEntryObj) {
        //生产工艺单
        ManuftechCreateBillUtil.setActSubEntryEntityValue(entryObj, orderEntryObj, newEntryObj, "sfc_manftech");
    }

    /**
     * For each route activity row, appends a new activity row, copies its fields and runs its
     * standard formula at once. It then appends one resource row per route resource row.
     * newOprEntry must already belong to a bill, because runFormula clones the operation's parent.
     */
    @Deprecated
    public static void setActSubEntryEntityValue(DynamicObject routeOprEntry, DynamicObject orderEntryObj, DynamicObject newOprEntry,
                                                 String entity) {
        DynamicObjectCollection subEntryCol = routeOprEntry.getDynamicObjectCollection("actentryentity");
        for (int k = 0; k < subEntryCol.size(); k++) {
            DynamicObject subEntryObj = subEntryCol.get(k);
            DynamicObject newSubEntryObj = newOprEntry.getDynamicObjectCollection("actsubentryentity").addNew();
            // A route seq of 0, or no seq property, falls back to the position k+1. Example: route
            // seqs [0, 5] give new seqs [1, 5].
            int originRouteActSeq = subEntryObj.containsProperty("seq") ? subEntryObj.getInt("seq") : 0;
            if (newSubEntryObj.containsProperty("seq")) {//如果是单据，注入单据分录上的seq。
                newSubEntryObj.set("seq", originRouteActSeq != 0 ? originRouteActSeq : k + 1);
            }
            newSubEntryObj.set("actactivity", subEntryObj.get("activity"));
            newSubEntryObj.set("actunit", subEntryObj.getDynamicObject("activity") == null ? null : subEntryObj.getDynamicObject("activity").getDynamicObject("unit"));
            newSubEntryObj.set("actresources", subEntryObj.get("actresource"));
            newSubEntryObj.set("actqty", subEntryObj.getBigDecimal("baseqty"));
            newSubEntryObj.set("actstandardformula", subEntryObj.get("standardformula"));
            newSubEntryObj.set("actminformula", subEntryObj.get("minformula"));
            newSubEntryObj.set("actstandardformula1", subEntryObj.get("standardformula1"));// 标准工时公式
            newSubEntryObj.set("actminformula1", subEntryObj.get("minformula1"));
            newSubEntryObj.set("biztype", subEntryObj.get("biztype"));// 业务类型
            //生产过程阶段
            if (subEntryObj.get("activity") != null) {
                newSubEntryObj.set("processstage", subEntryObj.getDynamicObject("activity").get("processstage"));
            }

            // 冗余的工艺路线标准活动主键
            newSubEntryObj.set("sourceactid", subEntryObj.getPkValue());
            newSubEntryObj.set("actplanbegintime", orderEntryObj.get("planbegintime"));
            newSubEntryObj.set("actplanfinishtime", orderEntryObj.get("planendtime"));
            // 公式计算 计划总量
            runFormula(newSubEntryObj, entity);
        }
        // 资源子分录信息:工序引用工艺路线的activity分录,工序资源的子分录跟着工艺路线的activity分录走
        subEntryCol = routeOprEntry.getDynamicObjectCollection("subentryentity");
        for (int k = 0; k < subEntryCol.size(); k++) {
            DynamicObject subEntryObj = subEntryCol.get(k);
            DynamicObject newSubEntryObj = newOprEntry.getDynamicObjectCollection("ressubentryentity").addNew();
            newSubEntryObj.set("schresource", subEntryObj.get("resource"));
            // 冗余的工艺路线资源主键
            newSubEntryObj.set("sourceresid", subEntryObj.getPkValue());
        }
    }

    /**
     * Same copying as the deprecated overload without running formulas, so planned totals stay
     * empty. The batch runFormula can evaluate them afterwards over whole bills.
     */
    public static void setActSubEntryEntityValueNoRunForm(DynamicObject routeOprEntry, DynamicObject orderEntryObj,
        DynamicObject newOprEntry) {
        DynamicObjectCollection subEntryCol = routeOprEntry.getDynamicObjectCollection("actentryentity");
        for (int k = 0; k < subEntryCol.size(); k++) {
            DynamicObject subEntryObj = subEntryCol.get(k);
            DynamicObject newSubEntryObj = newOprEntry.getDynamicObjectCollection("actsubentryentity").addNew();
            int originRouteActSeq = subEntryObj.containsProperty("seq") ? subEntryObj.getInt("seq") : 0;
            if (newSubEntryObj.containsProperty("seq")) {//如果是单据，注入单据分录上的seq。
                newSubEntryObj.set("seq", originRouteActSeq != 0 ? originRouteActSeq : k + 1);
            }
            newSubEntryObj.set("actactivity", subEntryObj.get("activity"));
            newSubEntryObj.set("actunit", subEntryObj.getDynamicObject("activity") == null ? null : subEntryObj.getDynamicObject("activity").getDynamicObject("unit"));
            newSubEntryObj.set("actresources", subEntryObj.get("actresource"));
            newSubEntryObj.set("actqty", subEntryObj.getBigDecimal("baseqty"));
            newSubEntryObj.set("actstandardformula", subEntryObj.get("standardformula"));
            newSubEntryObj.set("actminformula", subEntryObj.get("minformula"));
            newSubEntryObj.set("actstandardformula1", subEntryObj.get("standardformula1"));// 标准工时公式
            newSubEntryObj.set("actminformula1", subEntryObj.get("minformula1"));
            newSubEntryObj.set("biztype", subEntryObj.get("biztype"));// 业务类型
            //生产过程阶段
            if (subEntryObj.get("activity") != null) {
                newSubEntryObj.set("processstage", subEntryObj.getDynamicObject("activity").get("processstage"));
            }

            // 冗余的工艺路线标准活动主键
            newSubEntryObj.set("sourceactid", subEntryObj.getPkValue());
            newSubEntryObj.set("actplanbegintime", orderEntryObj.get("planbegintime"));
            newSubEntryObj.set("actplanfinishtime", orderEntryObj.get("planendtime"));
        }
        // 资源子分录信息:工序引用工艺路线的activity分录,工序资源的子分录跟着工艺路线的activity分录走
        subEntryCol = routeOprEntry.getDynamicObjectCollection("subentryentity");
        for (int k = 0; k < subEntryCol.size(); k++) {
            DynamicObject subEntryObj = subEntryCol.get(k);
            DynamicObject newSubEntryObj = newOprEntry.getDynamicObjectCollection("ressubentryentity").addNew();
            newSubEntryObj.set("schresource", subEntryObj.get("resource"));
            // 冗余的工艺路线资源主键
            newSubEntryObj.set("sourceresid", subEntryObj.getPkValue());
        }
    }

    /**
     * 填充 加工组分录
     *
     * @param object
     * @param date
     * @param userId
     */
    public static void setGroEntryEntityValue(DynamicObject object, Date date, long userId) {
        DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("oprentryentity");
        Map<DynamicObject, List<DynamicObject>> map = dynamicObjectCollection.stream()
                .filter(x -> x.getDynamicObject("oprprocessgroup") != null)
                .collect(Collectors.groupingBy(x -> x.getDynamicObject("oprprocessgroup")));
        Map<DynamicObject, List<String>> result = new HashMap<>(16);
        // The collected statuses are not read further; only the group keys decide which rows are
        // created.
        map.forEach((k, v) -> result.put(k, v.stream().map(x -> x.getString("oprstatus")).collect(Collectors.toList())));
        // The user is loaded with only its id field, from cache.
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user", "id");
        // Existing group rows are removed only when at least one group exists. A bill with no
        // grouped operations keeps its old rows.
        if (MapUtils.isNotEmpty(result)) {
            object.getDynamicObjectCollection("groentryentity").removeAll(object.getDynamicObjectCollection("groentryentity"));
            result.forEach((k, v) -> {
                DynamicObject newEntryObj = object.getDynamicObjectCollection("groentryentity").addNew();
                newEntryObj.set("groprocessgroup", k);
                newEntryObj.set("grogroupstatus", "A");
                newEntryObj.set("gromodifier", user);
                newEntryObj.set("gromodifytime", date);
            });
        }
    }

    /**
     * Sets each operation's accounting org in two steps: data maps an org id to a key, and orgMap
     * maps that key to the accounting org. Operations without an org are skipped. The cross flag
     * is true when the bill org's accounting org differs from the operation org's.
     */
    public static void setOprEntryAccountingOrgValue(DynamicObject entity, Map<Long, Object> data, Map<Object, DynamicObject> orgMap) {
        DynamicObjectCollection oprEntry = entity.getDynamicObjectCollection("oprentryentity");
        for (DynamicObject opr : oprEntry) {
            if (opr.getDynamicObject("oprorg") != null) {
                opr.set("opraccountingorg", orgMap.get(
                        data.get(opr.getDynamicObject("oprorg").getLong("id"))));
                // Objects.equals treats two nulls as equal. Example: both orgs mapping to the same
                // accounting org, or both missing, gives false; one missing gives true.
                opr.set("opriscrossesacctorg", !Objects.equals(orgMap.get(
                                data.get(entity.getDynamicObject("org").getLong("id"))),
                        orgMap.get(data.get(opr.getDynamicObject("oprorg").getLong("id")))));
            }
        }
    }


    /**
     * 将公式的异常信息缓存起来,同一异常信息在同一线程内只输出一次日志
     * 输出格式统一为第一个参数为公式,第二个为公式计算的基础数据
     *
     * @param formulaStr 异常公式
     * @param varValues  公式计算的基础数据
     * @param exp        异常信息
     */
    private static void logFormulaExp(String formulaStr, Map<String, Object> varValues, Exception exp) {
        // One set of messages per thread under this fixed key, so the same message is logged once
        // per thread no matter how many formulas fail with it.
        String cacheKey = "ManuftechCreateBillUtil_logFormulaExp_error";
        String message = exp.getMessage();
        // Exceptions with no message all share the single-space entry, so only the first of them
        // is logged per thread.
        message = kd.bos.dataentity.utils.StringUtils.isEmpty(message) ? " " : message;

        Set<String> errMsgs = (Set<String>)ThreadCache.get(cacheKey);
        // The set is created on first use and stored back only after a new message is added.
        errMsgs = (errMsgs == null) ? new HashSet<>(16) : errMsgs;

        if (errMsgs.add(message)) {
            // Logs the formula text and the variable map text, followed by the exception with its
            // stack trace.
            logger.warn(
                    String.format("公式计算时出现异常 - 参数1 %s  参数2 !----!%s ", formulaStr, varValues.toString()),
                    exp);
            ThreadCache.put(cacheKey, errMsgs);
        }
    }

}
