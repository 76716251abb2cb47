/*
 * Builds request bodies for budget adjustment bills of billType 1 and sends them through
 * OpenApiSdkUtil.invoke to the fixed /v2/bgm/adjust endpoints. Each response becomes either a
 * return value or a KDBizException. Every public operation goes through invokeApiRaw and doInvoke,
 * which reject a null or unsuccessful result, and then rewraps any failure with a localized
 * message for that operation. buildAdjustParamFromOlapData turns an OlapDataEntity's row arrays
 * into an AdjustBillSaveParam. saveBill later serializes that object, together with its nested
 * detail and custom-dimension objects, through their toMap methods. The two dimension sets are
 * only read after class initialization, and no other static state is kept.
 */
package kd.bd.mpdm.common.utils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.util.OpenApiSdkUtil;

/**
 * 全面预算调整单 OpenAPI 调用工具类。
 *
 * <p>提供全面预算调整单（billType=1）的以下操作：</p>
 * <ul>
 *   <li>保存：{@link #saveBill(AdjustBillSaveParam)}</li>
 *   <li>提交：{@link #submitBill(String)}</li>
 *   <li>撤销：{@link #unsubmitBill(String)}</li>
 *   <li>审核：{@link #auditBill(String)}</li>
 *   <li>反审核：{@link #unauditBill(String)}</li>
 *   <li>删除：{@link #deleteBill(String)}</li>
 *   <li>查询：{@link #queryBill(String, String)}</li>
 * </ul>
 *
 * <p>调用说明：</p>
 * <ul>
 *   <li>使用 OpenAPI SDK 统一发起调用。</li>
 *   <li>成功时返回 {@code data} 对应的结果。</li>
 *   <li>失败时抛出 {@link KDBizException}。</li>
 * </ul>
 *
 */
public class EpmAdjustBillApiHelper {

    // -------------------------------------------------------------------------
    // 日志
    // -------------------------------------------------------------------------

    /** 日志实例。 */
    private static final Log log = LogFactory.getLog(EpmAdjustBillApiHelper.class);

    // -------------------------------------------------------------------------
    // API URL 常量（全面预算调整单）
    // -------------------------------------------------------------------------
    /** 保存全面预算调整单。 */
    private static final String API_ADJUST_SAVE     = "/v2/bgm/adjust/save";
    /** 提交全面预算调整单。 */
    private static final String API_ADJUST_SUBMIT   = "/v2/bgm/adjust/submit";
    /** 审核全面预算调整单。 */
    private static final String API_ADJUST_AUDIT    = "/v2/bgm/adjust/audit";
    /** 撤销全面预算调整单。 */
    private static final String API_ADJUST_UNSUBMIT = "/v2/bgm/adjust/unsubmit";
    /** 反审核全面预算调整单。 */
    private static final String API_ADJUST_UNAUDIT  = "/v2/bgm/adjust/unaudit";
    /** 删除全面预算调整单。 */
    private static final String API_ADJUST_DELETE   = "/v2/bgm/adjust/delete";
    /** 查询全面预算调整单。 */
    private static final String API_ADJUST_QUERY    = "/v2/bgm/adjust/query";

    // -------------------------------------------------------------------------
    // 维度分类常量
    // -------------------------------------------------------------------------

    /** 细节级固定维度（Entity / Account / Period / BudgetPeriod / Metric）。 */
    private static final Set<String> FIXED_DIM_SET = new HashSet<>(
            Arrays.asList("Entity", "Account", "Period", "BudgetPeriod", "Metric"));

    /** 系统维度（固定维度及 Year / Version / Currency / DataType / ChangeType / Scenario / AuditTrail / InternalCompany / Process）。 */
    private static final Set<String> SYSTEM_DIM_SET = new HashSet<>(
            Arrays.asList("Entity", "Account", "Period", "BudgetPeriod", "Metric",
                    "Year", "Version", "Currency", "DataType", "ChangeType",
                    "Scenario", "AuditTrail", "InternalCompany", "Process"));

    // -------------------------------------------------------------------------
    // 构造器
    // -------------------------------------------------------------------------

    /**
     * 私有构造器，禁止实例化。
     */
    private EpmAdjustBillApiHelper() {
    }

    // -------------------------------------------------------------------------
    // 内部工具（私有）
    // -------------------------------------------------------------------------

    /**
     * 调用 OpenAPI 并返回原始 data 字段（不做类型转换）。
     *
     * @param apiUrl      API 地址（如 {@value #API_ADJUST_SAVE}）
     * @param requestBody 请求体
     * @return 返回核心 data 响应
     * @throws KDBizException API 调用失败时抛出
     */
    private static Object invokeApiRaw(String apiUrl, Map<String, Object> requestBody) {
        // A pass-through to doInvoke. Save, submit, audit, unsubmit, unaudit, delete and query all
        // call this method, so a change here affects every endpoint the same way.
        return doInvoke(apiUrl, requestBody);
    }

    /**
     * 执行 OpenAPI 调用并返回 data 字段。
     *
     * <p>统一处理返回结果：</p>
     * <ul>
     *   <li>返回对象为空时抛出异常。</li>
     *   <li>调用失败时抛出异常，并携带 API 返回的错误信息。</li>
     *   <li>调用成功时返回 data 字段。</li>
     * </ul>
     *
     * @param apiUrl      API 路径
     * @param requestBody 请求参数
     * @return data 节点对象
     * @throws KDBizException 当请求失败或响应为空时抛出
     */
    private static Object doInvoke(String apiUrl, Map<String, Object> requestBody) {
        // The SDK returns a result wrapper. A null wrapper and a false status both become a
        // KDBizException, so callers only ever receive data from a call that reported success.
        OpenApiResult result = OpenApiSdkUtil.invoke(apiUrl, requestBody);
        if (result == null) {
            log.error("OpenAPI调用返回null, url={}", apiUrl);
            throw new KDBizException(
                    ResManager.loadKDString("API调用返回结果为空。", "EpmAdjustBillApiHelper_0", "bd-mpdm-common"));
        }

        // The server message is preferred. The localized fallback covers only a null message, so
        // an empty message string is passed on as an empty exception message.
        if (!result.isStatus()) {
            String errMsg = result.getMessage();
            log.error("OpenAPI调用失败 url={}, errorCode={}, message={}", apiUrl, result.getErrorCode(), errMsg);
            throw new KDBizException(errMsg != null ? errMsg
                    : ResManager.loadKDString("API调用失败，无错误信息。", "EpmAdjustBillApiHelper_1", "bd-mpdm-common"));
        }

        // data may be null even when the call succeeds. saveBill then treats it as a missing bill
        // number and throws, while queryBill returns the null unchanged.
        return result.getData();
    }

    /**
     * 构建只含 number 的维度对象 map（用于 entity/account/model/version/currency 等引用字段）。
     *
     * @param number 维度编码
     * @return map：{@code {"number": number}}
     */
    private static Map<String, Object> buildNumberMap(String number) {
        // Reference fields are always a nested object keyed by number. For example,
        // buildNumberMap("AT_024") yields {number=AT_024}. A null number still produces the key,
        // with a null value.
        Map<String, Object> map = new HashMap<>(2);
        map.put("number", number);
        return map;
    }

    // =========================================================================
    // 保存
    // =========================================================================

    /**
     * 保存全面预算调整单（billType=1）。
     *
     * <p>使用示例：</p>
     * <pre>{@code
     * AdjustBillSaveParam param = new AdjustBillSaveParam();
     * param.setModelNumber("AT_024");
     * param.setBizModelNumber("BBM114577238833838080");
     * param.setVersionNumber("A1-2.000");
     * param.setCurrencyNumber("00");
     * param.setAdjustReason("调整原因");
     * AdjustBillDetailParam detail = new AdjustBillDetailParam();
     * detail.setEntityNumber("11");
     * detail.setAccountNumber("A502N");
     * detail.setMetricNumber("AMOUNT");
     * detail.setPeriodNumber("12");
     * detail.setBudgetPeriodNumber("BP_06");
     * detail.setAdjustData(new BigDecimal("12345.00"));
     * param.setDetailList(Collections.singletonList(detail));
     * String billNumber = EpmAdjustBillApiHelper.saveBill(param);
     * }</pre>
     *
     * @param param 调整单保存参数
     * @return 保存成功的调整单编号
     * @throws KDBizException API 调用失败或返回异常时抛出
     */
    public static String saveBill(AdjustBillSaveParam param) {
        // param must be non-null. A null param fails on the first field access and is reported as
        // a save failure through the generic catch below.
        try {
            // billType 固定为 1（全面预算调整）
            Map<String, Object> requestDto = new HashMap<>(16);
            // model, version and currency are written even when their numbers are null, and
            // adjustReason is always present. bizModel, year, dataType and changeType are added
            // only when they are set.
            requestDto.put("billType", 1);
            requestDto.put("model", buildNumberMap(param.modelNumber));
            if (param.bizModelNumber != null) {
                requestDto.put("bizModel", buildNumberMap(param.bizModelNumber));
            }
            requestDto.put("version", buildNumberMap(param.versionNumber));
            requestDto.put("currency", buildNumberMap(param.currencyNumber));
            if (param.yearNumber != null) {
                requestDto.put("year", buildNumberMap(param.yearNumber));
            }
            if (param.dataTypeNumber != null) {
                requestDto.put("dataType", buildNumberMap(param.dataTypeNumber));
            }
            if (param.changeTypeNumber != null) {
                requestDto.put("changeType", buildNumberMap(param.changeTypeNumber));
            }
            requestDto.put("adjustReason", param.adjustReason);

            // 组装 detailList
            if (param.detailList != null && !param.detailList.isEmpty()) {
                // detailList is left out entirely when it is null or empty, so a save without
                // details sends no detailList key. Each detail contributes the map built by its
                // own toMap.
                List<Map<String, Object>> detailMapList = new ArrayList<>(param.detailList.size());
                for (AdjustBillDetailParam detail : param.detailList) {
                    detailMapList.add(detail.toMap());
                }
                requestDto.put("detailList", detailMapList);
            }

            // save and query wrap their DTO under requestDto. The lifecycle operations below
            // instead send billNumber at the top level of the body.
            Map<String, Object> requestBody = new HashMap<>();
            requestBody.put("requestDto", requestDto);

            // 发起 OpenAPI 调用
            Object data = invokeApiRaw(API_ADJUST_SAVE, requestBody);

            // A successful call whose data has no readable billNumber still counts as a failure.
            // The exception thrown here is caught by the KDBizException branch below and gets the
            // save prefix.
            String billNumber = extractBillNumber(data);
            if (billNumber == null) {
                throw new KDBizException(ResManager.loadKDString("API返回数据格式异常，无法提取单据编号",
                        "EpmAdjustBillApiHelper_3", "bd-mpdm-common"));
            }
            return billNumber;
        } catch (KDBizException e) {
            // doInvoke has already logged business failures, so this branch only adds the save
            // prefix. Other exceptions, such as a NullPointerException from a null param, are
            // logged here first. In both branches the new exception carries only the message text.
            throw new KDBizException(String.format(ResManager.loadKDString("保存全面预算调整单失败：%1$s", "EpmAdjustBillApiHelper_4", "bd-mpdm-common"), e.getMessage()));
        } catch (Exception e) {
            log.error("saveBill error", e);
            throw new KDBizException(String.format(ResManager.loadKDString("保存全面预算调整单失败：%1$s", "EpmAdjustBillApiHelper_4", "bd-mpdm-common"), e.getMessage()));
        }
    }

    // =========================================================================
    // 无返回值操作封装（统一处理失败）
    // =========================================================================

    /**
     * 提交单据
     *
     * @param billNumber 单据编号
     * @throws KDBizException 提交失败时抛出
     */
    public static void submitBill(String billNumber) {
        try {
            // submit, audit, unsubmit, unaudit and delete share one shape: billNumber at the top
            // level, the response data discarded, and failures rewrapped with a prefix for the
            // operation. A null billNumber is still sent, as a key with a null value.
            HashMap<String, Object> requestBody = new HashMap<>(4);
            requestBody.put("billNumber", billNumber);
            invokeApiRaw(API_ADJUST_SUBMIT, requestBody);
        } catch (KDBizException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("提交全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_6", "bd-mpdm-common"), e.getMessage()));
        } catch (Exception e) {
            // Only exceptions that did not come from doInvoke reach this branch, and those were
            // not logged yet, so they are logged here with the bill number for context.
            log.error("submitBill error, billNumber={}", billNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("提交全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_6", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 审核单据
     *
     * @param billNumber 单据编号
     * @throws KDBizException 审核失败时抛出
     */
    public static void auditBill(String billNumber) {
        try {
            // Same pattern as submitBill; only the endpoint constant and the message key differ.
            HashMap<String, Object> requestBody = new HashMap<>(4);
            requestBody.put("billNumber", billNumber);
            invokeApiRaw(API_ADJUST_AUDIT, requestBody);
        } catch (KDBizException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("审核全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_8", "bd-mpdm-common"), e.getMessage()));
        } catch (Exception e) {
            log.error("auditBill error, billNumber={}", billNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("审核全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_8", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 撤销提交（unsubmit）
     *
     * @param billNumber 单据编号
     * @throws KDBizException 撤销提交失败时抛出
     */
    public static void unsubmitBill(String billNumber) {
        try {
            // Same pattern as submitBill, aimed at the unsubmit endpoint, with its own message
            // key.
            HashMap<String, Object> requestBody = new HashMap<>(4);
            requestBody.put("billNumber", billNumber);
            invokeApiRaw(API_ADJUST_UNSUBMIT, requestBody);
        } catch (KDBizException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("撤销全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_11", "bd-mpdm-common"), e.getMessage()));
        } catch (Exception e) {
            log.error("unsubmitBill error, billNumber={}", billNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("撤销全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_11", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 反审核
     *
     * @param billNumber 单据编号
     * @throws KDBizException 反审核失败时抛出
     */
    public static void unauditBill(String billNumber) {
        try {
            // Same pattern as submitBill, aimed at the unaudit endpoint, with its own message key.
            HashMap<String, Object> requestBody = new HashMap<>(4);
            requestBody.put("billNumber", billNumber);
            invokeApiRaw(API_ADJUST_UNAUDIT, requestBody);
        } catch (KDBizException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("反审核全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_13", "bd-mpdm-common"), e.getMessage()));
        } catch (Exception e) {
            log.error("unauditBill error, billNumber={}", billNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("反审核全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_13", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 删除单据
     *
     * @param billNumber 单据编号
     * @throws KDBizException 删除失败时抛出
     */
    public static void deleteBill(String billNumber) {
        try {
            // Same pattern as submitBill, aimed at the delete endpoint. No result is read back to
            // confirm the deletion.
            HashMap<String, Object> requestBody = new HashMap<>(4);
            requestBody.put("billNumber", billNumber);
            invokeApiRaw(API_ADJUST_DELETE, requestBody);
        } catch (KDBizException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("删除全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_15", "bd-mpdm-common"), e.getMessage()));
        } catch (Exception e) {
            log.error("deleteBill error, billNumber={}", billNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("删除全面预算调整单失败：%1$s",
                    "EpmAdjustBillApiHelper_15", "bd-mpdm-common"), e.getMessage()));
        }
    }

    // =========================================================================
    // 查询操作
    // =========================================================================

    /**
     * 按单据编号查询，直接返回底层 data（list/map/object）。
     *
     * @param modelNumber 模型编号
     * @param billNumber 单据编号
     * @return 查询响应数据
     * @throws KDBizException 查询失败时抛出
     */
    public static Object queryBill(String modelNumber, String billNumber) {
        try {
            // Unlike the lifecycle operations, query also needs the model number and repeats
            // billType 1 inside requestDto. The response data is returned untouched, whether it is
            // a list, a map or another object.
            HashMap<String, Object> requestDto = new HashMap<>(8);
            requestDto.put("modelNumber", modelNumber);
            requestDto.put("billNumber", billNumber);
            requestDto.put("billType", 1);

            HashMap<String, Object> requestBody = new HashMap<>(8);
            requestBody.put("requestDto", requestDto);

            // 直接调用并返回原始响应数据
            return invokeApiRaw(API_ADJUST_QUERY, requestBody);
        } catch (KDBizException e) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("查询全面预算调整单失败：%1$s", "EpmAdjustBillApiHelper_17", "bd-mpdm-common"), e.getMessage()));
        } catch (Exception e) {
            log.error("queryBill error, modelNumber={}, billNumber={}", modelNumber, billNumber, e);
            throw new KDBizException(
                    String.format(ResManager.loadKDString("查询全面预算调整单失败：%1$s", "EpmAdjustBillApiHelper_17", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 查询全面预算调整单状态（billStatus）。
     *
     * @param modelNumber 模型编号
     * @param billNumber 单据编号
     * @return billStatus 状态值；异常时抛出异常
     * @throws KDBizException 查询失败时抛出
     */
    public static String queryBillStatus(String modelNumber, String billNumber) {
        try {
            // Failures end up wrapped twice. queryBill already adds its query prefix, and this
            // catch puts the status prefix in front, so the text reads status prefix, then query
            // prefix, then the server message.
            Object data = queryBill(modelNumber, billNumber);
            // A null status is returned rather than thrown in three cases: data is null, data is
            // an empty list, or the item has no billStatus.
            return extractBillStatus(data);
        } catch (KDBizException e) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("查询全面预算调整单状态失败：%1$s", "EpmAdjustBillApiHelper_18", "bd-mpdm-common"), e.getMessage()));
        } catch (Exception e) {
            log.error("queryBillStatus error, modelNumber={}, billNumber={}", modelNumber, billNumber, e);
            throw new KDBizException(
                    String.format(ResManager.loadKDString("查询全面预算调整单状态失败：%1$s", "EpmAdjustBillApiHelper_18", "bd-mpdm-common"), e.getMessage()));
        }
    }

    // =========================================================================
    // 数据转换（OlapDataEntity → AdjustBillSaveParam）
    // =========================================================================

    /**
     * 从 OLAP 数据实体构建保存参数 {@link AdjustBillSaveParam}。
     *
     * <p>转换规则：</p>
     * <ul>
     *   <li>元数据来自首行维度：Version / Currency / Year / DataType / ChangeType。</li>
     *   <li>维度映射：Entity / Account / Metric / Period / BudgetPeriod -> 固定字段，Scenario / AuditTrail / InternalCompany / Process 忽略，其他维度作为 customDimList。</li>
     *   <li>数值保留两位小数（四舍五入）。</li>
     * </ul>
     *
     * @param olapData    OLAP 数据实体
     * @param adjustReason 调整原因
     * @return 保存参数对象
     */
    public static AdjustBillSaveParam buildAdjustParamFromOlapData(OlapDataEntity olapData, String adjustReason) {

        // modelNumber and bizModel are copied as they are; every other header value is taken from
        // the row data.
        String modelNumber = olapData.getModelNumber();
        String bizNumber = olapData.getBizModel();
        String[] dimensions = olapData.getDimensions();
        List<Object[]> shrekSaveData = olapData.getShrekSaveData();

        // 维度名到 Object[] 索引的映射（Object[] 首元素为 dataValue，维度从索引1开始）
        Map<String, Integer> dimIndexMap = new HashMap<>();
        // Maps each dimension name to its 0-based position in the dimension array. The matching
        // row column is that position plus one, because column 0 holds the value. If a name
        // repeats, the later position wins.
        if (dimensions != null) {
            for (int i = 0; i < dimensions.length; i++) {
                dimIndexMap.put(dimensions[i], i);
            }
        }

        // 从首行提取单据级维度值（Version / Currency / Year / DataType / ChangeType）
        String versionNumber = null;
        String currencyNumber = null;
        String yearNumber = null;
        String dataTypeNumber = null;
        String changeTypeNumber = null;

        // Header numbers are read from the first row only, so later rows with a different Version
        // or Currency member do not change the header. With no rows, all five stay null, and
        // saveBill would then send null version and currency references.
        if (shrekSaveData != null && !shrekSaveData.isEmpty()) {
            Object[] firstRow = shrekSaveData.get(0);
            versionNumber = getDimMemberFromRow(firstRow, dimIndexMap, "Version");
            currencyNumber = getDimMemberFromRow(firstRow, dimIndexMap, "Currency");
            yearNumber = getDimMemberFromRow(firstRow, dimIndexMap, "Year");
            dataTypeNumber = getDimMemberFromRow(firstRow, dimIndexMap, "DataType");
            changeTypeNumber = getDimMemberFromRow(firstRow, dimIndexMap, "ChangeType");
        }

        // 对 detailList 逐行直接组装
        List<AdjustBillDetailParam> detailList = new ArrayList<>();

        // Without a dimension array no details are built, even if rows exist. Null rows and
        // zero-length rows are skipped instead of producing zero-value details.
        if (shrekSaveData != null && dimensions != null) {
            for (Object[] row : shrekSaveData) {
                if (row == null || row.length < 1) {
                    continue;
                }

                // Column 0 is the value. toBigDecimal maps null or unparsable input to zero, and
                // the result is rounded half-up to two places. For example, 12.345 becomes 12.35
                // and -0.005 becomes -0.01.
                BigDecimal adjustData = toBigDecimal(row[0]).setScale(2, RoundingMode.HALF_UP);

                AdjustBillDetailParam detail = new AdjustBillDetailParam();
                detail.setAdjustData(adjustData);
                List<CustomDimParam> customDimList = new ArrayList<>();

                // Worked example: dimensions [Entity, Version, Account, Product] with row
                // [100.005, "11", "V1", "A502N", "P01"] give adjustData 100.01, entity 11, account
                // A502N and one custom dimension Product=P01. Version is left to the header.
                for (int i = 0; i < dimensions.length; i++) {
                    String dimNumber = dimensions[i];

                    // The nine head-level names are exactly the system dimensions outside the
                    // fixed set, so after this skip only fixed and custom dimensions reach the
                    // checks below. Scenario, AuditTrail, InternalCompany and Process appear in
                    // neither the header nor the details.
                    if (isHeadLevelDim(dimNumber)) {
                        // 表头级维度：已在上方提取，此处忽略
                        continue;
                    }

                    // Columns missing from a short row read as null. Null and blank members are
                    // skipped, so that dimension is simply absent from the detail instead of being
                    // sent empty.
                    String memberCode = row.length > i + 1
                            && row[i + 1] != null ? row[i + 1].toString() : null;
                    if (StringUtils.isBlank(memberCode)) {
                        continue;
                    }

                    // Fixed dimensions fill the typed fields of the detail. Any other name outside
                    // the system set becomes a custom dimension, in the order of the dimension
                    // array.
                    if (FIXED_DIM_SET.contains(dimNumber)) {
                        applyFixedDim(detail, dimNumber, memberCode);
                    } else if (!SYSTEM_DIM_SET.contains(dimNumber)) {
                        customDimList.add(new CustomDimParam(dimNumber, memberCode));
                    }
                }

                // When no custom dimension was found, the detail's list stays null, which toMap
                // also treats as absent.
                if (!customDimList.isEmpty()) {
                    detail.setCustomDimList(customDimList);
                }
                detailList.add(detail);
            }
        }

        // A null or blank reason is replaced by a localized default text, so a parameter built
        // here always carries a non-blank reason.
        if (StringUtils.isBlank(adjustReason)) {
            adjustReason = ResManager.loadKDString("制造预算调整。", "EpmAdjustBillApiHelper_9", "bd-mpdm-common");
        }

        // The parameter is built even when detailList is empty; saveBill would then send no
        // detailList key at all.
        AdjustBillSaveParam param = new AdjustBillSaveParam();
        param.setModelNumber(modelNumber);
        param.setBizModelNumber(bizNumber);
        param.setVersionNumber(versionNumber);
        param.setCurrencyNumber(currencyNumber);
        param.setYearNumber(yearNumber);
        param.setDataTypeNumber(dataTypeNumber);
        param.setChangeTypeNumber(changeTypeNumber);
        param.setAdjustReason(adjustReason);
        param.setDetailList(detailList);
        return param;
    }

    /**
     * 从 data 对象中安全提取 billNumber 字段。
     *
     * <p>支持 Map 与 POJO 两种结果；POJO 通过 getter 解析。</p>
     *
     * @param data 接口返回的 data 对象
     * @return billNumber 字段值（找不到或为空时返回 null）
     */
    private static String extractBillNumber(Object data) {
        // A Map result is read by its billNumber key. Any other object is probed by reflection for
        // a public getBillNumber method. Non-string values are converted with toString, so a
        // numeric bill number comes back as text.
        if (data == null) {
            return null;
        }
        // Map 类型：直接从 key 取值
        if (data instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> dataMap = (Map<String, Object>) data;
            Object billNumber = dataMap.get("billNumber");
            return billNumber != null ? billNumber.toString() : null;
        }
        // POJO 类型：通过 getter 方法反射获取
        try {
            // getMethod finds only public methods, inherited ones included. A missing method or a
            // failed invocation is logged as a warning and yields null, which saveBill then turns
            // into an exception.
            Method method = data.getClass().getMethod("getBillNumber");
            Object billNumber = method.invoke(data);
            return billNumber != null ? billNumber.toString() : null;
        } catch (NoSuchMethodException e) {
            log.warn("返回对象 {} 不包含 getBillNumber() 方法",
                    data.getClass().getName());
        } catch (Exception e) {
            log.warn("反射获取 billNumber 失败，data={}", data, e);
        }
        return null;
    }

    /** 从单据响应中解析 billStatus。 */
    private static String extractBillStatus(Object data) {
        // When the query returns a list, only its first element is inspected. An empty list gives
        // null rather than an error.
        if (data == null) {
            return null;
        }
        if (data instanceof List) {
            List<?> dataList = (List<?>) data;
            if (dataList.isEmpty()) {
                return null;
            }
            return extractBillStatusFromItem(dataList.get(0));
        }
        return extractBillStatusFromItem(data);
    }

    /** 从单条单据对象中提取 billStatus（支持 Map / POJO）。 */
    @SuppressWarnings("unchecked")
    private static String extractBillStatusFromItem(Object item) {
        // Works like extractBillNumber: a Map key lookup first, then a reflective getBillStatus.
        // Non-string statuses go through toString, so an integer 1 is returned as "1".
        if (item == null) {
            return null;
        }
        if (item instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) item;
            Object billStatus = map.get("billStatus");
            return billStatus != null ? billStatus.toString() : null;
        }
        try {
            Method method = item.getClass().getMethod("getBillStatus");
            Object billStatus = method.invoke(item);
            return billStatus != null ? billStatus.toString() : null;
        } catch (NoSuchMethodException e) {
            log.warn("返回对象 {} 不包含 getBillStatus() 方法", item.getClass().getName());
        } catch (Exception e) {
            log.warn("反射获取 billStatus 失败", e);
        }
        return null;
    }

    // =========================================================================
    // 从行数据中提取单个维度成员
    // =========================================================================

    /**
     * 从行数据中读取维度成员编码。
     *
     * <p>维度索引 = {@code dimIndexMap.get(dimNumber) + 1}，因为 Object[] 首元素是 dataValue。</p>
     *
     * @param row          行数据（Object[]）
     * @param dimIndexMap  维度名到索引（0-based）的映射
     * @param dimNumber    维度名称
     * @return 维度成员编码；取不到时返回 null
     */
    public static String getDimMemberFromRow(Object[] row, Map<String, Integer> dimIndexMap, String dimNumber) {
        // Example: with dimIndexMap {Entity=0, Version=1} and row [5, "11", "V1"], Version
        // resolves to column 2 and returns "V1". An unknown dimension, a column past the end of
        // the row, a null cell or a blank string all give null. row itself must not be null.
        Integer index = dimIndexMap.get(dimNumber);
        if (index == null) {
            return null;
        }
        int colIndex = index + 1;
        if (row.length > colIndex && row[colIndex] != null) {
            String val = row[colIndex].toString();
            return StringUtils.isBlank(val) ? null : val;
        }
        return null;
    }

    // =========================================================================
    // 内部 DTO（静态内部类）
    // =========================================================================

    /**
     * 全面预算调整单保存参数对象。
     *
     * <p>字段说明：</p>
     * <ul>
     *   <li>modelNumber：模型编码。</li>
     *   <li>bizModelNumber：业务模型编码（为空时不传）。</li>
     *   <li>versionNumber：版本编码。</li>
     *   <li>currencyNumber：币别编码。</li>
     *   <li>adjustReason：调整原因。</li>
     *   <li>yearNumber / dataTypeNumber / changeTypeNumber：元数据维度（为空时不传）。</li>
     *   <li>detailList：调整明细列表。</li>
     * </ul>
     *
     */
    public static class AdjustBillSaveParam {
        /** 模型编码。 */
        private String modelNumber;
        /** 业务模型编码。 */
        private String bizModelNumber;
        /** 版本编码。 */
        private String versionNumber;
        /** 币别编码。 */
        private String currencyNumber;
        /** 年度编码（可选）。 */
        private String yearNumber;
        /** 数据类型编码（可选）。 */
        private String dataTypeNumber;
        /** 变更类型编码（可选）。 */
        private String changeTypeNumber;
        /** 调整原因。 */
        private String adjustReason;
        /** 调整明细列表。 */
        private List<AdjustBillDetailParam> detailList;

        /** 获取模型编码。 */
        public String getModelNumber() {
            return modelNumber;
        }

        /** 设置模型编码。 */
        public void setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
        }

        /** 获取业务模型编码。 */
        public String getBizModelNumber() {
            return bizModelNumber;
        }

        /** 设置业务模型编码。 */
        public void setBizModelNumber(String bizModelNumber) {
            this.bizModelNumber = bizModelNumber;
        }

        /** 获取版本编码。 */
        public String getVersionNumber() {
            return versionNumber;
        }

        /** 设置版本编码。 */
        public void setVersionNumber(String versionNumber) {
            this.versionNumber = versionNumber;
        }

        /** 获取币别编码。 */
        public String getCurrencyNumber() {
            return currencyNumber;
        }

        /** 设置币别编码。 */
        public void setCurrencyNumber(String currencyNumber) {
            this.currencyNumber = currencyNumber;
        }

        /** 获取年度编码。 */
        public String getYearNumber() {
            return yearNumber;
        }

        /** 设置年度编码。 */
        public void setYearNumber(String yearNumber) {
            this.yearNumber = yearNumber;
        }

        /** 获取数据类型编码。 */
        public String getDataTypeNumber() {
            return dataTypeNumber;
        }

        /** 设置数据类型编码。 */
        public void setDataTypeNumber(String dataTypeNumber) {
            this.dataTypeNumber = dataTypeNumber;
        }

        /** 获取变更类型编码。 */
        public String getChangeTypeNumber() {
            return changeTypeNumber;
        }

        /** 设置变更类型编码。 */
        public void setChangeTypeNumber(String changeTypeNumber) {
            this.changeTypeNumber = changeTypeNumber;
        }

        /** 获取调整原因。 */
        public String getAdjustReason() {
            return adjustReason;
        }

        /** 设置调整原因。 */
        public void setAdjustReason(String adjustReason) {
            this.adjustReason = adjustReason;
        }

        /** 获取调整明细列表。 */
        public List<AdjustBillDetailParam> getDetailList() {
            return detailList;
        }

        /** 设置调整明细列表。 */
        public void setDetailList(List<AdjustBillDetailParam> detailList) {
            // The list is stored by reference. saveBill reads it only when called, so entries the
            // caller adds before that call are sent too.
            this.detailList = detailList;
        }
    }

    /**
     * 全面预算调整单明细参数对象。
     *
     * <p>包含固定维度字段、调整数值和自定义维度列表，最终转换为 OpenAPI 需要的 map 格式。</p>
     *
     */
    public static class AdjustBillDetailParam {
        /**
         * The five typed codes match the five fixed dimensions. applyFixedDim fills them from OLAP
         * rows, and toMap emits each one only when it is non-null.
         */
        private String entityNumber;
        private String accountNumber;
        private String metricNumber;
        private String periodNumber;
        private String budgetPeriodNumber;
        private BigDecimal adjustData;
        /** 分组号（可选）。 */
        private String groupNum;
        /** 自定义维度列表（可选）。 */
        private List<CustomDimParam> customDimList;

        /**
         * 转为 Map，供 JSON 序列化使用。
         *
         * @return 对象层级的固定维度与自定义维度数据 Map
         */
        public Map<String, Object> toMap() {
            // Every key here is optional: null fields are left out instead of being sent as null,
            // unlike the header, where model, version and currency are always written. adjustData
            // is put in as the BigDecimal itself, so the scale set by the caller, as in 12345.00,
            // is kept.
            HashMap<String, Object> map = new HashMap<>(16);
            if (entityNumber != null) {
                map.put("entity", buildNumberMap(entityNumber));
            }
            if (accountNumber != null) {
                map.put("account", buildNumberMap(accountNumber));
            }
            if (metricNumber != null) {
                map.put("metric", buildNumberMap(metricNumber));
            }
            if (periodNumber != null) {
                map.put("period", buildNumberMap(periodNumber));
            }
            if (budgetPeriodNumber != null) {
                map.put("budgetPeriod", buildNumberMap(budgetPeriodNumber));
            }
            if (adjustData != null) {
                map.put("adjustData", adjustData);
            }
            // buildAdjustParamFromOlapData never sets groupNum, so it is sent only when a caller
            // sets it directly.
            if (groupNum != null) {
                map.put("groupNum", groupNum);
            }
            // An empty custom list is treated like null, so no empty customDimList array is ever
            // sent.
            if (customDimList != null && !customDimList.isEmpty()) {
                List<Map<String, Object>> dimMapList = new ArrayList<>(customDimList.size());
                for (CustomDimParam dim : customDimList) {
                    dimMapList.add(dim.toMap());
                }
                map.put("customDimList", dimMapList);
            }
            return map;
        }

        /** 获取组织编码。 */
        public String getEntityNumber() {
            return entityNumber;
        }

        /** 设置组织编码。 */
        public void setEntityNumber(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        /** 获取会计科目编码。 */
        public String getAccountNumber() {
            return accountNumber;
        }

        /** 设置会计科目编码。 */
        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        /** 获取度量编码。 */
        public String getMetricNumber() {
            return metricNumber;
        }

        /** 设置度量编码。 */
        public void setMetricNumber(String metricNumber) {
            this.metricNumber = metricNumber;
        }

        /** 获取期间编码。 */
        public String getPeriodNumber() {
            return periodNumber;
        }

        /** 设置期间编码。 */
        public void setPeriodNumber(String periodNumber) {
            this.periodNumber = periodNumber;
        }

        /** 获取预算期间编码。 */
        public String getBudgetPeriodNumber() {
            return budgetPeriodNumber;
        }

        /** 设置预算期间编码。 */
        public void setBudgetPeriodNumber(String budgetPeriodNumber) {
            this.budgetPeriodNumber = budgetPeriodNumber;
        }

        /** 获取调整数值。 */
        public BigDecimal getAdjustData() {
            return adjustData;
        }

        /** 设置调整数值。 */
        public void setAdjustData(BigDecimal adjustData) {
            // No rounding happens here. Only buildAdjustParamFromOlapData scales values to two
            // places, so a value set directly is sent with whatever scale it has.
            this.adjustData = adjustData;
        }

        /** 获取分组号。 */
        public String getGroupNum() {
            return groupNum;
        }

        /** 设置分组号。 */
        public void setGroupNum(String groupNum) {
            this.groupNum = groupNum;
        }

        /** 获取自定义维度列表。 */
        public List<CustomDimParam> getCustomDimList() {
            return customDimList;
        }

        /** 设置自定义维度列表。 */
        public void setCustomDimList(List<CustomDimParam> customDimList) {
            // Stored by reference. toMap iterates the list when it is called, so later edits to
            // the caller's list are reflected.
            this.customDimList = customDimList;
        }
    }

    /**
     * 自定义维度参数。
     *
     * <p>用于明细中的自定义维度，转换为 OpenAPI 的 {dimNumber, memberNumber}。</p>
     *
     */
    public static class CustomDimParam {
        private String dimNumber;
        private String memberNumber;

        /**
         * Leaves both fields null; toMap then returns an empty map until the setters are used.
         */
        public CustomDimParam() {
        }

        /**
         * 构造自定义维度参数。
         *
         * @param dimNumber 维度编码
         * @param memberNumber 维度成员编码
         */
        public CustomDimParam(String dimNumber, String memberNumber) {
            this.dimNumber = dimNumber;
            this.memberNumber = memberNumber;
        }

        /**
         * 转为 Map 格式。
         *
         * @return {@code {dimNumber, memberNumber}}
         */
        public Map<String, Object> toMap() {
            // Null fields are left out, so a dimension with no member serializes as just
            // {dimNumber=...}.
            HashMap<String, Object> map = new HashMap<>(4);
            if (dimNumber != null) {
                map.put("dimNumber", dimNumber);
            }
            if (memberNumber != null) {
                map.put("memberNumber", memberNumber);
            }
            return map;
        }

        /** 获取维度编码。 */
        public String getDimNumber() {
            return dimNumber;
        }

        /** 设置维度编码。 */
        public void setDimNumber(String dimNumber) {
            this.dimNumber = dimNumber;
        }

        /** 获取维度成员编码。 */
        public String getMemberNumber() {
            return memberNumber;
        }

        /** 设置维度成员编码。 */
        public void setMemberNumber(String memberNumber) {
            this.memberNumber = memberNumber;
        }
    }

    // =========================================================================
    // 公共静态工具方法
    // =========================================================================

    /**
     * 判断是否为表头级维度。
     *
     * <p>表头级维度为
     * Year/Version/Currency/DataType/ChangeType/Scenario/AuditTrail/InternalCompany/Process。</p>
     *
     * @param dimNumber 维度编码
     * @return 维度是否为表头级维度
     */
    public static boolean isHeadLevelDim(String dimNumber) {
        // Exact, case-sensitive comparisons, so year or VERSION do not count as head-level. A null
        // argument matches nothing and returns false.
        return "Year".equals(dimNumber) || "Version".equals(dimNumber)
                || "Currency".equals(dimNumber) || "DataType".equals(dimNumber)
                || "ChangeType".equals(dimNumber) || "Scenario".equals(dimNumber)
                || "AuditTrail".equals(dimNumber) || "InternalCompany".equals(dimNumber)
                || "Process".equals(dimNumber);
    }

    /**
     * 将固定维度的成员编码填入调整单明细对象。
     *
     * @param detail     调整明细对象
     * @param dimNumber  固定维度编码
     * @param memberCode 固定维度成员编码
     */
    public static void applyFixedDim(AdjustBillDetailParam detail, String dimNumber, String memberCode) {
        // Blank codes are ignored, so an existing value on the detail is never overwritten with an
        // empty one. Names outside the five fixed dimensions fall into default and change nothing.
        // A repeated fixed dimension overwrites the earlier code.
        if (StringUtils.isBlank(memberCode)) {
            return;
        }
        switch (dimNumber) {
            case "Entity":
                detail.setEntityNumber(memberCode);
                break;
            case "Account":
                detail.setAccountNumber(memberCode);
                break;
            case "Period":
                detail.setPeriodNumber(memberCode);
                break;
            case "BudgetPeriod":
                detail.setBudgetPeriodNumber(memberCode);
                break;
            case "Metric":
                detail.setMetricNumber(memberCode);
                break;
            default:
                break;
        }
    }

    /**
     * 将 Object 安全转换为 {@link BigDecimal}。
     *
     * @param val 原始值
     * @return 对应的 BigDecimal；空值或非法数字返回 0
     */
    public static BigDecimal toBigDecimal(Object val) {
        // Null input, non-numeric types, blank strings and unparsable strings all map to zero, so
        // an unreadable cell becomes a zero adjustment instead of an error.
        if (val == null) {
            return BigDecimal.ZERO;
        }
        // An existing BigDecimal is returned as is, with its own scale; the caller's setScale then
        // gives a new instance.
        if (val instanceof BigDecimal) {
            return (BigDecimal) val;
        }
        if (val instanceof Number) {
            // Going through the decimal string keeps a double 0.1 as 0.1, instead of the long
            // exact binary value that new BigDecimal(double) produces. A Double string such as
            // 1.0E10 is still accepted by the constructor.
            return new BigDecimal(val.toString());
        }
        if (val instanceof String && StringUtils.isNotBlank((String) val)) {
            try {
                // The BigDecimal string constructor does not trim. So " 12" throws, falls into the
                // catch, and becomes zero with a warning.
                return new BigDecimal((String) val);
            } catch (NumberFormatException e) {
                log.warn("EpmAdjustBillApiHelper: 无法将值 [{}] 转为 BigDecimal", val);
                return BigDecimal.ZERO;
            }
        }
        return BigDecimal.ZERO;
    }
}
