/*
 * Turns a bill into budget rows for an EPM model and either saves them or checks them against
 * amounts already taken. loadRelConfig finds the relation config by the bill's entity name, and
 * validateAndGetDimRows turns its entry rows into dimension mappings whose order fixes the column
 * order. The amount field path decides between one head row and one row per entry line. Dimension
 * values are read by field path, optionally registered as new EPM members, then mapped to member
 * codes with a configured default as fallback. buildOlapData lays these out as amount-first arrays
 * for saving, while checkBalance reuses the same extraction and compares queried occupied amounts
 * row by row; all helpers are static and share no mutable state.
 */
package kd.bd.mpdm.common.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 通用预算上报工具
 * <p>
 * 基于项目预算体系关系配置，提取维度数据、自动添加新成员、构建预算数组并调用save接口。
 * <p>
 * <b>使用方式：</b>
 * <pre>{@code
 * // 直接上报
 * EpmBudgetReportHelper.report(billDynamicObject);
 *
 * // 或仅构建上报数据
 * OlapDataEntity olapData = EpmBudgetReportHelper.buildOlapData(billDynamicObject, true);
 * }</pre>
 */
public class EpmBudgetReportHelper {

    private static final Log log = LogFactory.getLog(EpmBudgetReportHelper.class);

    /** 无需配置默认视图的维度编码 */
    private static final Set<String> NO_VIEW_DIM_NUMS = new HashSet<>(Arrays.asList("Account", "DataType", "Version",
            "Currency", "Metric", "AuditTrail", "BudgetPeriod", "Year", "Period"));

    /** 批量确保成员时跳过的维度编码 */
    private static final Set<String> NO_ENSURE_DIM_NUMS = new HashSet<>(Arrays.asList("BudgetPeriod", "Year", "Period",
            "Version", "Metric", "AuditTrail", "DataType", "ChangeType", "Scenario"));

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private EpmBudgetReportHelper() {}

    /**
     * 默认成员信息构建器（number/name 取基础资料的 number/name）
     */
    public static final java.util.function.BiFunction<String, kd.bos.dataentity.entity.DynamicObject,
            EpmMemberInfo> DEFAULT_MEMBER_BUILDER = (dimNumber, baseDataObj) -> {
                // The dimension number argument is ignored here; both values come from the
                // object's own number and name properties, so a different builder must be passed
                // to report or buildOlapData when members need other codes or names.
                String number = baseDataObj.getString("number");
                String name = baseDataObj.getString("name");
                return new EpmMemberInfo(number, name);
            };

    // ========== Step 1: 根据单据类型加载配置 ==========

    /**
     * 根据单据类型加载关系配置
     *
     * @param billType 单据实体编码
     * @return 关系配置DynamicObject
     */
    public static DynamicObject loadRelConfig(String billType) {
        // The config is looked up by the bill's entity name stored in controlbill, so each bill
        // type maps to one relation config row.
        QFilter filter = new QFilter("controlbill", "=", billType);
        DynamicObject config = BusinessDataServiceHelper.loadSingle("mpdm_epm_model_rel", new QFilter[] {filter});
        if (config == null) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("请先在项目策划-参数配置-项目预算体系关系配置中保存体系。",
                            "EpmBudgetReportHelper_5", "bd-mpdm-common", new Object[0]),
                    billType));
        }
        // A config saved without a budget system reference is rejected with the same message as a
        // missing config.
        DynamicObject epmObj = config.getDynamicObject("epm");
        if (epmObj == null) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("请先在项目策划-参数配置-项目预算体系关系配置中保存体系。",
                            "EpmBudgetReportHelper_5", "bd-mpdm-common", new Object[0]),
                    billType));
        }
        // buildOlapData reads shownumber again after this method returns and relies on this check
        // to know it is non-blank.
        String modelNumber = epmObj.getString("shownumber");
        if (StringUtils.isBlank(modelNumber)) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("预算体系编码为空，单据类型：%1$s。",
                            "EpmBudgetReportHelper_2", "bd-mpdm-common", new Object[0]),
                    billType));
        }
        // The amount path is required because parseEntryKey and both row builders depend on it to
        // pick the mode and read the amount.
        String amountField = config.getString("amount");
        if (StringUtils.isBlank(amountField)) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("项目预算体系配置中未配置预算金额字段。",
                            "EpmBudgetReportHelper_3", "bd-mpdm-common", new Object[0]),
                            billType));
        }
        // The whole config row is returned so callers can read epm, bizmodel, amount and
        // entryentity from it.
        return config;
    }

    // ========== 公共入口：提取数据、检查/新增成员、构建保存数据 ==========

    /**
     * 预算上报主流程
     * <p>
     * 基于项目预算体系关系配置，提取维度数据、自动添加新成员、构建预算数组并调用save接口。
     *
     * @param billObj 单据对象
     */
    public static void report(DynamicObject billObj) {
        // Uses DEFAULT_MEMBER_BUILDER, so EPM members take the base data number and name
        // unchanged.
        report(billObj, DEFAULT_MEMBER_BUILDER);
    }

    /**
     * 预算上报主流程（自定义成员信息构建器）
     * <p>
     * 基于项目预算体系关系配置，提取维度数据、自动添加新成员、构建预算数组并调用save接口。
     *
     * @param billObj          单据对象
     * @param memberInfoBuilder 成员信息构建器，用于将基础资料转换为 number/name
     */
    public static void report(DynamicObject billObj,
            java.util.function.BiFunction<String, DynamicObject, EpmMemberInfo> memberInfoBuilder) {
        // Checked before buildOlapData so the log call below never dereferences a null bill.
        if (billObj == null) {
            throw new KDBizException(
                    ResManager.loadKDString("单据对象不能为空。", "EpmBudgetReportHelper_0",
                            "bd-mpdm-common", new Object[0]));
        }

        // 阶段1+2：提取数据、检查/新增成员、构建保存数据
        OlapDataEntity olapData = buildOlapData(billObj, memberInfoBuilder, true);

        // 阶段3：调用save接口
        EpmBudgetApiHelper.saveOlapData(olapData.getModelNumber(), olapData.getDatasetNumber(),
                olapData.getDimensions(), olapData.getShrekSaveData());

        // The logged row count is one in head mode, or the number of entry lines in entry mode.
        log.info("预算上报成功：billType={}, billId={}, rows={}",
                billObj.getDynamicObjectType().getName(), billObj.getLong("id"),
                olapData.getShrekSaveData().size());
    }

    /**
     * 构建预算上报数据（使用默认成员构建器）
     *
     * @param billObj    单据对象
     * @param addMember  是否添加新成员到EPM（true=需要添加成员，false=不添加）
     * @return 构建好的预算上报数据实体
     */
    public static OlapDataEntity buildOlapData(DynamicObject billObj, boolean addMember) {
        // Same flow with DEFAULT_MEMBER_BUILDER; pass addMember false to build data without
        // touching EPM members.
        return buildOlapData(billObj, DEFAULT_MEMBER_BUILDER, addMember);
    }

    /**
     * 构建预算上报数据
     *
     * @param billObj    单据对象
     * @param memberInfoBuilder 成员信息构建器
     * @param addMember  是否添加新成员到EPM（true=需要添加成员，false=不添加）
     * @return 构建好的预算上报数据实体
     */
    public static OlapDataEntity buildOlapData(DynamicObject billObj,
            java.util.function.BiFunction<String, DynamicObject, EpmMemberInfo> memberInfoBuilder,
            boolean addMember) {
        // Fails early because the entity name of the bill is needed to locate its config.
        if (billObj == null) {
            throw new KDBizException(
                    ResManager.loadKDString("单据对象不能为空。", "EpmBudgetReportHelper_0",
                            "bd-mpdm-common", new Object[0]));
        }

        // The entity name is used both to load the relation config and, in
        // batchEnsureBaseDataMembers, to load the bill's metadata.
        String billType = billObj.getDynamicObjectType().getName();

        // ===== 第1步：加载预算体系关系配置 =====
        DynamicObject relConfig = loadRelConfig(billType);
        // loadRelConfig has already rejected a missing epm reference or blank shownumber, so these
        // reads cannot fail on null.
        DynamicObject epmObj = relConfig.getDynamicObject("epm");
        String modelNumber = epmObj.getString("shownumber");
        DynamicObject bizModel = relConfig.getDynamicObject("bizmodel");
        // The business model is optional; a null number is passed through into the result
        // unchanged.
        String bizModelNumber = (bizModel != null) ? bizModel.getString("number") : null;
        String amountField = relConfig.getString("amount");
        // A non-null key means the amount lives on an entry collection, so one data row is built
        // per entry line.
        String entryKey = parseEntryKey(billObj, amountField);
        boolean isEntryMode = (entryKey != null);
        // These config entry rows are the dimension-to-field mappings, not bill entries.
        DynamicObjectCollection entryRows = relConfig.getDynamicObjectCollection("entryentity");

        // ===== 第2步：校验配置并提取维度映射行 =====
        int reportType = getReportType(epmObj);
        // The returned list's order becomes the column order of the saved arrays, so it must stay
        // aligned with the dimensions array built below.
        List<DimMappingRow> dimRows = validateAndGetDimRows(entryRows, billType, reportType);

        // ===== 第3步：构建原始数据行（含基础资料的DynamicObject引用） =====
        List<ReportDataRow> rawDataRows;
        // Both branches produce rows whose dimValues keys follow dimRows order and hold raw field
        // values.
        if (isEntryMode) {
            rawDataRows = buildEntryReportDataRows(billObj, entryKey, amountField, dimRows);
        } else {
            rawDataRows = buildHeadReportDataRow(billObj, amountField, dimRows);
        }

        // Only entry mode can reach this: head mode always yields exactly one row, and entry mode
        // yields none only when the entry collection is null or empty.
        if (rawDataRows.isEmpty()) {
            log.warn("buildOlapData found no row billType={}，billId={}", billType,
                    billObj.getLong("id"));
            throw new KDBizException(
                    ResManager.loadKDString("预算上报：未提取到有效数据行。", "EpmBudgetReportHelper_12",
                            "bd-mpdm-common", new Object[0]));
        }

        // The same dataset number is used both for adding members and for the returned data to be
        // saved.
        String datasetNumber = "default";

        // 第4步：批量确保维度值在EPM中有成员
        if (addMember) {
            // Runs on the raw rows because the member builder needs the base data objects, which
            // convertToMemberRows reduces to plain codes.
            batchEnsureBaseDataMembers(modelNumber, datasetNumber, billType, dimRows, rawDataRows, memberInfoBuilder);
        }

        // 第5步：转换为 Map<dimNumber, memberCode>（含默认成员兜底）
        List<ReportDataRow> dataRows = convertToMemberRows(rawDataRows, dimRows);

        // 第6步：构建列索引（维度顺序）和数据数组
        String[] dimensions = dimRows.stream().map(r -> r.dimension).toArray(String[]::new);
        // The dimensions array shares dimRows order, so column i+1 of each array holds the member
        // for dimensions[i].
        List<Object[]> shrekSaveData = buildShrekSaveData(dimensions, dataRows);

        // reportType is returned as parsed, which may be -1 when the system has no valid report
        // type.
        return new OlapDataEntity(modelNumber, datasetNumber, bizModelNumber, reportType, dimensions,
                shrekSaveData);
    }

    // ==================== 内部辅助方法 ====================

    // ========== 第0步：预算体系校验 ==========

    /**
     * 校验指标配置并返回维度字段映射行列表
     */
    private static List<DimMappingRow> validateAndGetDimRows(DynamicObjectCollection entryRows, String billType,
            int reportType) {


        // Each config row is checked in order and the first failing row throws, so a later bad row
        // is reported only after earlier ones pass.
        List<DimMappingRow> result = new ArrayList<>();
        for (DynamicObject row : entryRows) {
            String dimension = row.getString("dimension");
            String defaultMember = row.getString("defalutmember");
            String fieldMapping = row.getString("fieldmapping");
            DynamicObject defaultView = row.getDynamicObject("defaultview");

            if (StringUtils.isBlank(dimension)) {
                throw new KDBizException(String.format(
                        ResManager.loadKDString("预算体系关系配置校验失败：存在未配置 [维度编码] 的行，单据类型：%1$s。",
                                "EpmBudgetReportHelper_7", "bd-mpdm-common", new Object[0]),
                        billType));
            }
            // A default member is mandatory because convertToMemberRows substitutes it whenever a
            // bill value is blank, which guarantees every dimension a non-blank code.
            if (StringUtils.isBlank(defaultMember)) {
                throw new KDBizException(
                        String.format(ResManager.loadKDString(
                                "预算体系关系配置校验失败：维度 [%1$s] 未配置 [默认成员]，单据类型：%2$s。",
                                "EpmBudgetReportHelper_8", "bd-mpdm-common", new Object[0]),
                                dimension, billType));
            }
            // 上报方式为 6/7 时，NO_VIEW_DIM_NUMS 以外的维度必须配置默认视图
            if (reportType == 6 || reportType == 7) {
                // Only report types 6 and 7 require a default view, and then only for dimensions
                // outside NO_VIEW_DIM_NUMS; for example, Account never needs one.
                if (!NO_VIEW_DIM_NUMS.contains(dimension) && defaultView == null) {
                    throw new KDBizException(
                            String.format(ResManager.loadKDString(
                                    "预算体系关系配置校验失败：维度 [%1$s] 未配置 [默认视图]，单据类型：%2$s。",
                                    "EpmBudgetReportHelper_9", "bd-mpdm-common", new Object[0]),
                                    dimension, billType));
                }
            }

            String parentMember = row.getString("parentmember");
            boolean isProjectDim = row.getBoolean("projectdimension");
            // A project dimension must have a parent member because that value becomes the parent
            // of every member added for this dimension.
            if (isProjectDim && StringUtils.isBlank(parentMember)) {
                throw new KDBizException(
                        String.format(ResManager.loadKDString(
                                "预算体系关系配置校验失败：维度 [%1$s] 为项目维度，未配置 [父项成员]，单据类型：%2$s。",
                                "EpmBudgetReportHelper_10", "bd-mpdm-common", new Object[0]),
                                dimension, billType));
            }
            // fieldMapping is not checked; a blank mapping makes getValueByPath return null, so
            // that dimension always falls back to its default member.
            result.add(new DimMappingRow(dimension, defaultMember, fieldMapping, isProjectDim,
                    defaultView != null ? defaultView.getString("number") : null, parentMember));
        }

        // A config with no mapping rows is rejected because the saved arrays would contain only an
        // amount.
        if (result.isEmpty()) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("预算体系关系配置中未找到任何维度行，单据类型：%1$s。",
                            "EpmBudgetReportHelper_11", "bd-mpdm-common", new Object[0]),
                    billType));
        }
        return result;
    }

    // ========== 第1步：构建原始数据行 ==========

    /**
     * 单据模式：构建单个预算上报单元的数据
     */
    private static List<ReportDataRow> buildHeadReportDataRow(DynamicObject billObj,
            String amountField, List<DimMappingRow> dimRows) {

        // Head mode resolves every path without a current entry, so an entry path such as
        // "entry.field" reads the first line of that entry.
        Map<String, Object> dimValues = new LinkedHashMap<>(dimRows.size() * 2);
        for (DimMappingRow dimRow : dimRows) {
            Object rawValue = getValueByPath(billObj, dimRow.fieldMapping);
            dimValues.put(dimRow.dimension, rawValue);
        }
        // A missing, blank or non-numeric amount becomes zero through toBigDecimal instead of
        // failing.
        BigDecimal amountValue = toBigDecimal(getValueByPath(billObj, amountField));
        List<ReportDataRow> result = new ArrayList<>(1);
        result.add(new ReportDataRow(dimValues, amountValue));
        return result;
    }

    /**
     * 明细模式：从单据明细中收集预算信息
     */
    private static List<ReportDataRow> buildEntryReportDataRows(DynamicObject billObj,
            String entryKey, String amountField, List<DimMappingRow> dimRows) {

        // entryKey comes from parseEntryKey, so it names a collection property that exists on the
        // bill.
        DynamicObjectCollection entries = billObj.getDynamicObjectCollection(entryKey);
        if (entries == null || entries.isEmpty()) {
            // Returning an empty list lets buildOlapData throw and checkBalance return quietly.
            return new ArrayList<>();
        }

        List<ReportDataRow> result = new ArrayList<>(entries.size());
        for (DynamicObject entryRow : entries) {
            Map<String, Object> dimValues = new LinkedHashMap<>(dimRows.size() * 2);
            for (DimMappingRow dimRow : dimRows) {
                // Passing the current line lets paths on this entry resolve to this row, while
                // head paths give the same value on every row.
                Object rawValue = getValueByPath(billObj, entryRow, dimRow.fieldMapping);
                dimValues.put(dimRow.dimension, rawValue);
            }
            // The amount is read through the same path rules, so "entry.amount" picks this line's
            // amount.
            BigDecimal amountValue = toBigDecimal(getValueByPath(billObj, entryRow, amountField));
            result.add(new ReportDataRow(dimValues, amountValue));
        }
        return result;
    }

    // ========== 字段取值 ==========

    /**
     * 通过属性路径获取值
     * <p>
     * 路径格式：
     * <ul>
     *   <li>"字段" → 单据头字段</li>
     *   <li>"分录.字段" → 单据体（分录）字段</li>
     *   <li>"引用字段.字段" → 引用对象（如基础资料）的字段</li>
     * </ul>
     *
     * @param headObj 单据头对象
     * @param path 字段路径
     * @return 字段值
     */
    private static Object getValueByPath(DynamicObject headObj, String path) {
        // Delegates with no current entry, which makes entry paths fall back to the first entry
        // line.
        return getValueByPath(headObj, null, path);
    }

    /**
     * 通过属性路径获取值（明细模式用，可指定当前行）
     */
    private static Object getValueByPath(DynamicObject headObj, DynamicObject currentEntry,
            String path) {

        // A null result makes the dimension use its default member, or the amount become zero.
        if (StringUtils.isBlank(path) || headObj == null) {
            return null;
        }

        // A bare name is always read from the head, even in entry mode; to read a line field the
        // path must name the entry.
        if (!path.contains(".")) {
            return headObj.get(path);
        }

        // The split limit of 2 keeps any deeper path together, e.g. "a.b.c" gives "a" and "b.c".
        String[] parts = path.split("\\.", 2);
        String firstPart = parts[0];
        String remaining = parts[1];

        // 路径第一段是单据头实体自身
        if (firstPart.equalsIgnoreCase(headObj.getDynamicObjectType().getName())) {
            // Strips a leading head entity name and retries, e.g. "billtype.entry.qty" continues
            // as "entry.qty".
            return getValueByPath(headObj, currentEntry, remaining);
        }

        // 路径第一段是当前分录行的实体
        if (currentEntry != null
                && firstPart.equalsIgnoreCase(currentEntry.getDynamicObjectType().getName())) {
            // When the path names the entity of the current line, the rest is read from that line
            // directly.
            return resolveByPath(currentEntry, remaining);
        }

        // 路径第一段是单据头上的分录，取当前行（不在其中时取第一行）
        if (isEntryProperty(headObj, firstPart)) {
            // An entry on the head other than the current line's collection is read from its first
            // row by findCurrentEntryInCollection.
            DynamicObjectCollection subEntries = headObj.getDynamicObjectCollection(firstPart);
            if (subEntries == null || subEntries.isEmpty()) {
                return null;
            }
            // 取当前行或第一行
            DynamicObject entryRow = findCurrentEntryInCollection(currentEntry, subEntries);
            return resolveByPath(entryRow, remaining);
        }

        // 路径第一段是引用对象字段
        Object childObj = headObj.get(firstPart);
        // A reference field such as base data is followed, and the rest of the path is read from
        // the referenced object.
        if (childObj instanceof DynamicObject) {
            return resolveByPath((DynamicObject) childObj, remaining);
        }

        // 其他情况按完整路径取值
        return headObj.get(path);
    }

    /**
     * 在实体对象上通过路径获取值（支持多级）
     */
    private static Object resolveByPath(DynamicObject obj, String path) {
        // Null object or blank path gives null, which downstream turns into a default member or a
        // zero amount.
        if (obj == null || StringUtils.isBlank(path)) {
            return null;
        }
        if (!path.contains(".")) {
            return obj.get(path);
        }
        // Each step follows one reference, e.g. "material.group.number" reads material, then
        // group, then number.
        String[] parts = path.split("\\.", 2);
        Object child = obj.get(parts[0]);
        if (child instanceof DynamicObject) {
            return resolveByPath((DynamicObject) child, parts[1]);
        }
        // When a segment is not an object, the whole remaining path is passed to get as a single
        // property name.
        return obj.get(path);
    }

    /**
     * 在分录集合中找到当前行，找不到则返回第一行
     */
    private static DynamicObject findCurrentEntryInCollection(DynamicObject currentEntry,
            DynamicObjectCollection collection) {
        // Rows are matched by identity, so only the same instance counts; when the current line
        // belongs to another collection, the loop finds nothing.
        if (currentEntry != null) {
            for (DynamicObject row : collection) {
                if (row == currentEntry) {
                    return row;
                }
            }
        }
        // 取第一行
        return collection.get(0);
    }

    /**
     * 判断字段在单据头中是否为分录类型
     */
    private static boolean isEntryProperty(DynamicObject headObj, String firstPart) {
        // Looks up only direct head properties, so a name missing from the head gives null and
        // counts as not an entry.
        Object prop = headObj.getDynamicObjectType().getProperties().get(firstPart);
        return prop instanceof EntryProp;
    }

    /**
     * Converts a field value to an amount, using zero for anything that is missing or cannot be
     * read as a number.
     */
    private static BigDecimal toBigDecimal(Object val) {
        if (val == null) {
            return BigDecimal.ZERO;
        }
        if (val instanceof BigDecimal) {
            return (BigDecimal) val;
        }
        if (val instanceof Number) {
            // Going through toString keeps the printed decimal form, e.g. a double 0.1 becomes 0.1
            // rather than its binary expansion.
            return new BigDecimal(val.toString());
        }
        if (val instanceof String && StringUtils.isNotBlank((String) val)) {
            try {
                // Blank strings skip this branch and reach the final zero; unparsable text such as
                // "abc" is logged and also gives zero.
                return new BigDecimal((String) val);
            } catch (NumberFormatException e) {
                log.warn("无法将值 [{}] 转为BigDecimal", val);
                return BigDecimal.ZERO;
            }
        }
        return BigDecimal.ZERO;
    }

    // ========== 成员转换（值 → 成员Code） ==========

    /**
     * 将原始数据行转换为成员Code数据行
     * <p>
     * 基础资料取其 number，其他值取字符串；为空则使用维度默认成员。
     */
    private static List<ReportDataRow> convertToMemberRows(List<ReportDataRow> rawRows,
            List<DimMappingRow> dimRows) {
        // Defaults are keyed by dimension so each value in a row can look up its own fallback.
        Map<String, String> defaultMemberMap = new LinkedHashMap<>(dimRows.size() * 2);
        for (DimMappingRow r : dimRows) {
            defaultMemberMap.put(r.dimension, r.defaultMember);
        }

        List<ReportDataRow> result = new ArrayList<>(rawRows.size());
        for (ReportDataRow rawRow : rawRows) {
            // Iterates in the row's insertion order, which matches dimRows, so the converted map
            // keeps the column order.
            Map<String, Object> memberMap = new LinkedHashMap<>(rawRow.dimValues.size() * 2);
            for (Map.Entry<String, Object> entry : rawRow.dimValues.entrySet()) {
                String dim = entry.getKey();
                Object val = entry.getValue();
                String memberCode;
                // Objects that have a number property contribute that code; any other non-null
                // value contributes its string form.
                if (val instanceof DynamicObject && ((DynamicObject) val).containsProperty("number")) {
                    memberCode = ((DynamicObject) val).getString("number");
                } else if (val != null) {
                    memberCode = val.toString();
                } else {
                    memberCode = null;
                }
                // 为空时使用默认成员
                if (StringUtils.isBlank(memberCode)) {
                    memberCode = defaultMemberMap.get(dim);
                }
                memberMap.put(dim, memberCode);
            }
            // The amount is carried over unchanged; only dimension values are converted.
            result.add(new ReportDataRow(memberMap, rawRow.amountValue));
        }
        return result;
    }

    // ========== 批量确保EPM成员 ==========

    /**
     * 收集各维度的取值，按维度批量添加到EPM成员中
     */
    private static void batchEnsureBaseDataMembers(String modelNumber, String datasetNumber, String billType,
            List<DimMappingRow> dimRows, List<ReportDataRow> rawDataRows,
            BiFunction<String, DynamicObject, EpmMemberInfo> memberInfoBuilder) {
        // Metadata is read by bill type so isBasedataProperty can inspect field types without a
        // loaded value.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(billType);
        // Insertion order keeps one EPM call per dimension in config order.
        Map<String, List<EpmMemberInfo>> dimMemberMap = new LinkedHashMap<>();

        for (DimMappingRow dimRow : dimRows) {
            // Skipped dimensions such as Year or Version are never sent for member creation; their
            // values are still used as codes when saving.
            if (NO_ENSURE_DIM_NUMS.contains(dimRow.dimension)) {
                continue;
            }
            // Decided from the bill metadata, or from a value object that carries a number. Any
            // other field sends its string form as both number and name.
            boolean isBasedata = isBasedataProperty(mainType, dimRow.fieldMapping);
            for (ReportDataRow rawRow : rawDataRows) {
                Object val = rawRow.dimValues.get(dimRow.dimension);
                // A null value sends nothing; that dimension later uses its default member
                // instead.
                if (val == null) {
                    continue;
                }
                EpmMemberInfo info;
                if (val instanceof DynamicObject
                        && (isBasedata || ((DynamicObject) val).containsProperty("number"))) {
                    DynamicObject baseDataObj = (DynamicObject) val;
                    // The builder receives the dimension number so it can shape number and name
                    // per dimension.
                    info = memberInfoBuilder.apply(dimRow.dimension, baseDataObj);
                } else {
                    String strVal = val.toString();
                    if (StringUtils.isBlank(strVal)) {
                        continue;
                    }
                    // Plain values such as text or enum codes become members whose number and name
                    // are the same string.
                    info = new EpmMemberInfo(strVal, strVal);
                }
                // The parent comes from the mapping row and may be null for dimensions that are
                // not project dimensions.
                info.setParent(dimRow.parentMember);
                // Values are not deduplicated, so a member shared by three entry lines appears
                // three times in the list sent.
                dimMemberMap.computeIfAbsent(dimRow.dimension, k -> new ArrayList<>()).add(info);
            }
        }

        // Only dimensions that collected at least one value lead to a call, one call per
        // dimension.
        for (Map.Entry<String, List<EpmMemberInfo>> entry : dimMemberMap.entrySet()) {
            String dimNumber = entry.getKey();
            // The view number may be null for dimensions configured without a default view.
            String viewNumber = getViewNumberByDimension(dimRows, dimNumber);
            List<Map<String, Object>> membersParam = new ArrayList<>(entry.getValue().size());
            for (EpmMemberInfo info : entry.getValue()) {
                membersParam.add(info.toMap());
            }
            // Any exception from this call propagates out of buildOlapData, so nothing is saved
            // when member creation fails.
            EpmBudgetApiHelper.addNewMembers(modelNumber, dimNumber, viewNumber, datasetNumber, membersParam);
        }
    }

    /**
     * 获取维度配置的默认视图编码
     */
    private static String getViewNumberByDimension(List<DimMappingRow> dimRows, String dimension) {
        // Returns the view of the first mapping row for the dimension, or null if none matches.
        for (DimMappingRow dimRow : dimRows) {
            if (dimRow.dimension.equals(dimension)) {
                return dimRow.defaultViewNumber;
            }
        }
        return null;
    }

    /**
     * 判断字段路径是否指向基础资料字段（支持 "分录.字段"）
     */
    private static boolean isBasedataProperty(MainEntityType mainType, String fieldPath) {
        // Without metadata or a path the field is treated as not base data, leaving the check to
        // whether the value carries a number.
        if (mainType == null || StringUtils.isBlank(fieldPath)) {
            return false;
        }
        try {
            // 路径第一段是单据头实体自身时去掉，与 getValueByPath 一致
            fieldPath = fieldPath.replaceFirst("(?i)^\\Q" + mainType.getName() + ".\\E", "");
            if (!fieldPath.contains(".")) {
                IDataEntityProperty prop = mainType.findProperty(fieldPath);
                return prop instanceof BasedataProp;
            }
            String[] parts = fieldPath.split("\\.", 2);
            String firstPart = parts[0];
            String remaining = parts[1];
            IDataEntityProperty firstProp = mainType.findProperty(firstPart);
            // For an entry path the property is looked up on the entry's item type, e.g.
            // "entryentity.material" checks material on the entry line.
            if (firstProp instanceof EntryProp) {
                DynamicObjectType entryType = ((EntryProp) firstProp).getDynamicCollectionItemPropertyType();
                if (entryType == null) {
                    return false;
                }
                return entryType.getProperty(remaining) instanceof BasedataProp;
            }
            // A reference path is passed whole to findProperty; whatever that returns decides the
            // result.
            IDataEntityProperty prop = mainType.findProperty(fieldPath);
            return prop instanceof BasedataProp;
        } catch (Exception e) {
            // Any metadata error is logged and treated as not base data rather than stopping the
            // report.
            log.warn("判断字段类型失败，fieldPath={}, error={}", fieldPath, e.getMessage());
            return false;
        }
    }

    /**
     * 构建保存数据：每行首列为金额，其后按维度顺序为成员编码。
     */
    private static List<Object[]> buildShrekSaveData(String[] dimensions,
            List<ReportDataRow> dataRows) {
        List<Object[]> result = new ArrayList<>(dataRows.size());
        for (ReportDataRow row : dataRows) {
            // One extra slot holds the amount, e.g. dimensions [Entity, Account] give [amount,
            // entityCode, accountCode].
            Object[] rowArr = new Object[dimensions.length + 1];
            rowArr[0] = row.amountValue;
            for (int i = 0; i < dimensions.length; i++) {
                // A dimension missing from the row map is written as an empty string.
                rowArr[i + 1] = row.dimValues.getOrDefault(dimensions[i], "");
            }
            result.add(rowArr);
        }
        return result;
    }

    /**
     * 获取明细模式下的分录Key（金额字段不在分录上时返回 null）
     */
    private static String parseEntryKey(DynamicObject billObj, String amountField) {
        // Entry mode applies only when the amount path's first segment, after any leading bill
        // entity name, is an entry collection of the bill. "entryentity.amount" gives entry mode.
        // "amount", or a prefix naming a reference field, gives head mode with one row.
        if (StringUtils.isBlank(amountField) || !amountField.contains(".")) {
            return null; // 无分录字段，单据模式
        }
        // Removes a leading bill entity name in any case, so "billtype.entryentity.amount" is
        // handled like "entryentity.amount".
        String path = amountField.replaceFirst(
                "(?i)^\\Q" + billObj.getDynamicObjectType().getName() + ".\\E", "");
        if (!path.contains(".")) {
            return null; // 无分录字段，单据模式
        }
        String firstPart = path.split("\\.", 2)[0];
        // Only an entry collection on the head turns on entry mode; a reference prefix such as
        // "currency.rate" stays in head mode.
        if (isEntryProperty(billObj, firstPart)) {
            return firstPart; // 分录字段，明细模式
        }
        return null; // 非分录路径前缀，单据模式
    }

    /**
     * 从预算体系配置中获取上报方式
     *
     * @param epmObj 预算体系 DynamicObject
     * @return 上报方式值（-1表示无效）
     */
    private static int getReportType(DynamicObject epmObj) {
        // -1 never equals 6 or 7, so an invalid type skips the default view check.
        if (epmObj == null) {
            return -1;
        }
        Object val = epmObj.get("reporttype");
        if (val == null) {
            return -1;
        }
        try {
            // The stored value is parsed from its string form, e.g. "6" gives 6; anything that is
            // not an integer gives -1.
            return Integer.parseInt(val.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 检查预算已占用金额是否超过当前汇报金额。
     * <p>
     * 如果任意维度组合的已占用金额 &gt; 当前汇报金额，抛出异常。
     *
     * @param billObj 单据对象
     */
    public static void checkBalance(DynamicObject billObj) {
        // Repeats buildOlapData's extraction but adds no members, so values not yet in EPM are
        // still sent as codes to the balance query.
        if (billObj == null) {
            throw new KDBizException(
                    ResManager.loadKDString("预算余额校验失败：单据对象不能为空。",
                            "EpmBudgetReportHelper_18", "bd-mpdm-common", new Object[0]));
        }

        String billType = billObj.getDynamicObjectType().getName();

        // 第1步：加载预算体系（与 buildOlapData 一致）
        DynamicObject relConfig = loadRelConfig(billType);
        DynamicObject epmObj = relConfig.getDynamicObject("epm");
        // The balance service is called with the model id, whereas saving uses the model number.
        Long modelId = epmObj.getLong("id");
        String amountField = relConfig.getString("amount");
        String entryKey = parseEntryKey(billObj, amountField);
        boolean isEntryMode = (entryKey != null);
        DynamicObjectCollection entryRows = relConfig.getDynamicObjectCollection("entryentity");

        // 第2步：获取维度映射行（与 buildOlapData 一致）
        int reportType = getReportType(epmObj);
        List<DimMappingRow> dimRows = validateAndGetDimRows(entryRows, billType, reportType);

        // 第3步：从单据提取原始数据行（与 buildOlapData 一致）
        List<ReportDataRow> rawDataRows;
        if (isEntryMode) {
            rawDataRows = buildEntryReportDataRows(billObj, entryKey, amountField, dimRows);
        } else {
            rawDataRows = buildHeadReportDataRow(billObj, amountField, dimRows);
        }

        // Unlike buildOlapData, a bill with no data rows passes this check without error.
        if (rawDataRows.isEmpty()) {
            log.warn("预算余额校验：未提取到有效数据行，单据类型={}，billId={}", billType, billObj.getLong("id"));
            return;
        }

        // 第4步：转换为 Map<dimNumber, memberCode>（含默认成员兜底）
        List<ReportDataRow> dataRows = convertToMemberRows(rawDataRows, dimRows);

        // 第5步：构建 queryMemBalance 入参
        List<Map<String, String>> members = new java.util.ArrayList<>(dataRows.size());
        for (ReportDataRow row : dataRows) {
            Map<String, String> memberRow = new java.util.LinkedHashMap<>(row.dimValues.size() * 2);
            for (Map.Entry<String, Object> entry : row.dimValues.entrySet()) {
                Object val = entry.getValue();
                // Null codes are left out of the request row; after conversion each configured
                // dimension has a code, so every dimension is normally sent.
                if (val != null) {
                    memberRow.put(entry.getKey(), val.toString());
                }
            }
            members.add(memberRow);
        }

        // 第6步：调用 queryMemBalance 获取已占用金额
        String resultJson;
        try {
            // Calls the queryMemBalance method of BgControlService through the platform dispatcher
            // and casts its result to a JSON string; any failure, including a bad cast, becomes a
            // business exception carrying the cause message.
            resultJson = (String) DispatchServiceHelper.invokeBizService(
                    "epm", "eb",
                    "BgControlService",
                    "queryMemBalance",
                    new Object[] {modelId, members});
        } catch (Exception e) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("查询预算余额失败：%1$s。",
                            "EpmBudgetReportHelper_20", "bd-mpdm-common", new Object[0]),
                            e.getMessage()));
        }

        // An empty response is logged and the check passes.
        if (StringUtils.isBlank(resultJson)) {
            log.warn("queryBalance return null，billType={}，billId={}", billType,
                    billObj.getLong("id"));
            return;
        }

        // 第7步：逐行校验 amountValue 与 actual（已占用金额）
        com.alibaba.fastjson.JSONArray resultList;
        try {
            // The response must be a JSON array with one object per request row, in the same
            // order.
            resultList = com.alibaba.fastjson.JSONArray.parseArray(resultJson);
        } catch (Exception e) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("解析预算余额返回失败：%1$s。",
                            "EpmBudgetReportHelper_21", "bd-mpdm-common", new Object[0]),
                            e.getMessage()));
        }

        // Results are paired with rows by position, and only the shorter length is checked; e.g. 3
        // rows and 2 results check rows 0 and 1.
        int checkCount = Math.min(resultList.size(), dataRows.size());
        for (int i = 0; i < checkCount; i++) {
            com.alibaba.fastjson.JSONObject item = resultList.getJSONObject(i);
            // A null entry skips that row instead of failing the check.
            if (item == null) {
                continue;
            }
            java.math.BigDecimal actual = item.getBigDecimal("actual");
            java.math.BigDecimal amountValue = dataRows.get(i).amountValue;
            // Fails only when the occupied amount is strictly larger, e.g. actual 100 with amount
            // 80 throws, while 100 with 100 passes.
            if (actual != null && amountValue != null && actual.compareTo(amountValue) > 0) {
                log.warn("预算余额校验不通过：billType={}, billId={}, 行={}, actual={}, amountValue={}",
                        billType, billObj.getLong("id"), i, actual, amountValue);
                throw new KDBizException(String.format(
                        ResManager.loadKDString(
                                "预算校验失败：已占用金额（%1$s）大于当前汇报金额（%2$s），无法修改。",
                                "EpmBudgetReportHelper_22", "bd-mpdm-common", new Object[0]),
                        actual.toPlainString(), amountValue.toPlainString()));
            }
        }

        // The logged count is the number of pairs compared, which can be fewer than the bill's
        // rows.
        log.info("预算余额校验通过：billType={}, billId={}, rows={}", billType, billObj.getLong("id"),
                checkCount);
    }

    // ========== 内部数据结构（私有类） ==========

    /**
     * 维度字段映射行
     */
    private static class DimMappingRow {
        /**
         * dimension is both the EPM dimension number and the key of every row map; fieldMapping is
         * the bill path read by getValueByPath.
         */
        final String dimension;
        final String defaultMember;
        final String fieldMapping;
        final boolean projectDimension;
        final String defaultViewNumber;
        final String parentMember;

        DimMappingRow(String dimension, String defaultMember, String fieldMapping,
                boolean projectDimension, String defaultViewNumber, String parentMember) {
            this.dimension = dimension;
            this.defaultMember = defaultMember;
            this.fieldMapping = fieldMapping;
            this.projectDimension = projectDimension;
            this.defaultViewNumber = defaultViewNumber;
            this.parentMember = parentMember;
        }
    }

    /**
     * 单行数据（维度值与金额）
     */
    private static class ReportDataRow {
        /**
         * Before conversion values are raw field values such as base data objects; after
         * convertToMemberRows they are member code strings.
         */
        final Map<String, Object> dimValues;
        BigDecimal amountValue;

        ReportDataRow(Map<String, Object> dimValues, BigDecimal amountValue) {
            this.dimValues = dimValues;
            this.amountValue = amountValue;
        }

    }
}
