/*
 * Wraps calls to EPM budget OpenAPI endpoints for dimensions, dimension members and OLAP data.
 * Each public method puts its arguments into a params map and passes it to invokeApi. invokeApi
 * nests that map under a "params" key, calls OpenApiSdkUtil.invoke, and turns a null result or a
 * failed status into a KDBizException that names the operation. The public methods then check the
 * outer type of the returned data. A KDBizException is rethrown unchanged, while any other
 * exception is logged and rewrapped, so callers only ever see KDBizException.
 */
package kd.bd.mpdm.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.util.OpenApiSdkUtil;

/**
 * EPM预算模块封装调用Helper
 */
public class EpmBudgetApiHelper {
    private static final Log log = LogFactory.getLog(EpmBudgetApiHelper.class);
    /**
     * Endpoint paths; the save path serves both full and incremental writes, which are told apart
     * only by the increment flag.
     */
    private static final String API_DIMENSION_QUERY = "/v2/bgmd/dimension/query";
    private static final String API_MEMBER_QUERY = "/v2/bgmd/member/query";
    private static final String API_MEMBER_ADDNEW = "/v2/bgmd/member/addnew";
    private static final String API_SHREK_SAVE = "/v2/bgmd/shrek/save";
    private static final String API_SHREK_QUERY = "/v2/bgmd/shrek/query";
    private static final String PARAM_INCREMENT = "increment";

    private EpmBudgetApiHelper() {
    }

    /**
     * 调用EPM预算OpenAPI
     * @param apiUrl API地址
     * @param params 参数
     * @param apiDesc 接口描述（用于错误提示）
     * @return API返回的Data
     */
    private static Object invokeApi(String apiUrl, Map<String, Object> params, String apiDesc) {
        // The caller's map is nested under "params" instead of being sent as the body itself.
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("params", params);
        OpenApiResult result = OpenApiSdkUtil.invoke(apiUrl, requestBody);
        if (result == null) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("%1$s返回结果为空。", "EpmBudgetApiHelper_0", "bd-mpdm-common")
                    , apiDesc));
        }
        // A non-null result with a false status is logged with its error code, and its message is
        // added to the thrown text.
        if (!result.isStatus()) {
            String errMsg = result.getMessage();
            log.error("{} errorCode={}, message={}", apiDesc, result.getErrorCode(), errMsg);
            throw new KDBizException(String.format(
                    ResManager.loadKDString("%1$s调用失败：%2$s。", "EpmBudgetApiHelper_1", "bd-mpdm-common")
                    , apiDesc, errMsg));
        }
        // The data is returned unchecked; each caller verifies its type.
        return result.getData();
    }

    /**
     * 查询模型的所有维度信息
     * @param modelNumber 模型编码
     * @return 维度信息列表
     */
    public static List<Map<String, Object>> queryDimensions(String modelNumber) {
        // Passes "default" as the dataset number, so the datasetNumber key is always sent on this
        // path.
        return queryDimensions(modelNumber, "default");
    }

    /**
     * 查询模型的所有维度信息
     * @param modelNumber 模型编码
     * @param datasetNumber 多对象编码
     * @return 维度信息列表
     */
    public static List<Map<String, Object>> queryDimensions(String modelNumber, String datasetNumber) {
        try {
            Map<String, Object> params = new HashMap<>(4);
            params.put("modelNumber", modelNumber);
            // A null datasetNumber leaves the key out of the request entirely.
            if (datasetNumber != null) {
                params.put("datasetNumber", datasetNumber);
            }
            Object data = invokeApi(API_DIMENSION_QUERY, params, ResManager.loadKDString("维度查询", "EpmBudgetApiHelper_12", "bd-mpdm-common"));
            // Only the outer type is checked; the list elements are cast to maps without
            // inspection, so a wrong element type only shows up later at the caller.
            if (!(data instanceof List)) {
                throw new KDBizException(ResManager.loadKDString("维度查询返回数据格式异常。", "EpmBudgetApiHelper_2", "bd-mpdm-common"));
            }
            return (List<Map<String, Object>>) data;
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            // The log entry is given the model number, while the thrown message carries the
            // underlying exception's message.
            log.error(ResManager.loadKDString("查询维度信息失败：%1$s。", "EpmBudgetApiHelper_3", "bd-mpdm-common"), modelNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("查询维度信息失败：%1$s。", "EpmBudgetApiHelper_3", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 查询维度成员的所有信息
     * @param modelNumber 模型编码
     * @param dimNumber   维度编码
     * @return 维度成员信息列表
     */
    public static List<Map<String, Object>> queryMembers(String modelNumber, String dimNumber) {
        try {
            Map<String, Object> params = new HashMap<>(4);
            params.put("modelNumber", modelNumber);
            params.put("dimNumber", dimNumber);
            Object data = invokeApi(API_MEMBER_QUERY, params, ResManager.loadKDString("维度成员查询", "EpmBudgetApiHelper_13", "bd-mpdm-common"));
            // Same outer-type check as for dimensions; a non-list result becomes a format error.
            if (!(data instanceof List)) {
                throw new KDBizException(ResManager.loadKDString("维度成员查询返回数据格式异常。", "EpmBudgetApiHelper_4", "bd-mpdm-common"));
            }
            return (List<Map<String, Object>>) data;
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            // Here the logged context appends the dimension number to the model number.
            log.error(ResManager.loadKDString("查询维度成员失败：%1$s。", "EpmBudgetApiHelper_5", "bd-mpdm-common"), modelNumber + ",dimNumber=" + dimNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("查询维度成员失败：%1$s。", "EpmBudgetApiHelper_5", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 批量新增维度成员
     * @param modelNumber   模型编码
     * @param dimensionCode 维度编码
     * @param viewNumber    视图编码
     * @param dataSetNumber 多对象编码
     * @param members       新增维度成员集合
     * @return 新增结果
     */
    public static Map<String, Object> addNewMembers(String modelNumber, String dimensionCode, String viewNumber, String dataSetNumber, List<Map<String, Object>> members) {
        try {
            Map<String, Object> params = new HashMap<>(8);
            params.put("modelNumber", modelNumber);
            params.put("dimNumber", dimensionCode);
            params.put("viewNumber", viewNumber);
            params.put("datasetNumber", dataSetNumber);
            params.put("members", members);
            Object data = invokeApi(API_MEMBER_ADDNEW, params, ResManager.loadKDString("新增维度成员", "EpmBudgetApiHelper_14", "bd-mpdm-common"));
            // A non-Map result is rejected before the errors entry is read.
            if (!(data instanceof Map)) {
                throw new KDBizException(ResManager.loadKDString("新增维度成员返回数据格式异常。", "EpmBudgetApiHelper_6", "bd-mpdm-common"));
            }
            Map<String, Object> result = (Map<String, Object>) data;
            // 检查返回数据中是否存在errors信息
            Object errors = result.get("errors");
            if (errors instanceof Map) {
                Map<String, String> errorMap = (Map<String, String>) errors;
                if (!errorMap.isEmpty()) {
                    // All entries are joined, one per line, into a single exception message, so
                    // two failed members give a two-line message.
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> entry : errorMap.entrySet()) {
                        String errorMsg = String.format(ResManager.loadKDString("自动添加成员%1$s存在异常：%2$s","EpmBudgetReportHelper_23", "bd-mpdm-common"), entry.getKey(), entry.getValue());
                        sb.append(errorMsg).append("\n");
                    }
                    throw new KDBizException(sb.toString());
                }
            }
            // With no errors entry, an errors value that is not a map, or an empty map, the whole
            // response map is returned.
            return (Map<String, Object>) data;
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            log.error(ResManager.loadKDString("新增维度成员失败：%1$s。", "EpmBudgetApiHelper_7", "bd-mpdm-common"), modelNumber + ",dimNumber=" + dimensionCode + ",viewNumber=" + viewNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("新增维度成员失败：%1$s。", "EpmBudgetApiHelper_7", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 写入OLAP数据
     * @param modelNumber         模型编码
     * @param datasetNumber       多对象编码
     * @param dimensionCodes       维度编码集合
     * @param shrekSaveData  要写入的OLAP数据经过转换后的List<Object[]>集合
     */
    public static void saveOlapData(String modelNumber, String datasetNumber, String[] dimensionCodes, List<Object[]> shrekSaveData) {
        try {
            Map<String, Object> params = new HashMap<>(8);
            params.put("modelNumber", modelNumber);
            params.put("datasetNumber", datasetNumber);
            params.put("dimensions", dimensionCodes);
            params.put("data", shrekSaveData);
            // Nothing from the response is returned; success means no exception was thrown.
            invokeApi(API_SHREK_SAVE, params, ResManager.loadKDString("写入OLAP数据", "EpmBudgetApiHelper_15", "bd-mpdm-common"));
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            log.error(ResManager.loadKDString("写入OLAP数据失败：%1$s。", "EpmBudgetApiHelper_8", "bd-mpdm-common"), modelNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("写入OLAP数据失败：%1$s。", "EpmBudgetApiHelper_8", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 增量写入OLAP数据
     * @param modelNumber         模型编码
     * @param datasetNumber       多对象编码
     * @param dimensionCodes       维度编码集合
     * @param shrekSaveIncrementData 要写入的OLAP数据经过转换后的List<Object[]>集合
     */
    public static void saveIncrementOlapData(String modelNumber, String datasetNumber, String[] dimensionCodes, List<Object[]> shrekSaveIncrementData) {
        try {
            Map<String, Object> params = new HashMap<>(8);
            params.put("modelNumber", modelNumber);
            params.put("datasetNumber", datasetNumber);
            params.put("dimensions", dimensionCodes);
            params.put("data", shrekSaveIncrementData);
            // This flag set to true on the same save endpoint is the only difference from
            // saveOlapData.
            params.put(PARAM_INCREMENT, true);
            invokeApi(API_SHREK_SAVE, params, ResManager.loadKDString("增量写入OLAP数据", "EpmBudgetApiHelper_16", "bd-mpdm-common"));
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            log.error(ResManager.loadKDString("增量写入OLAP数据失败：%1$s。", "EpmBudgetApiHelper_9", "bd-mpdm-common"), modelNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("增量写入OLAP数据失败：%1$s。", "EpmBudgetApiHelper_9", "bd-mpdm-common"), e.getMessage()));
        }
    }

    /**
     * 查询OLAP数据
     * @param modelNumber         模型编码
     * @param datasetNumber       多对象编码
     * @param shrekQueryData 查询条件
     * @return OLAP数据列表
     */
    public static List<Map<String, Object>> queryOlapData(String modelNumber, String datasetNumber, Map<String, Object> shrekQueryData) {
        try {
            Map<String, Object> params = new HashMap<>(8);
            params.put("modelNumber", modelNumber);
            params.put("datasetNumber", datasetNumber);
            // The query conditions are passed through as the data entry without any checks here.
            params.put("data", shrekQueryData);
            Object data = invokeApi(API_SHREK_QUERY, params, ResManager.loadKDString("查询OLAP数据", "EpmBudgetApiHelper_17", "bd-mpdm-common"));
            // A non-list result is rejected; the rows inside are cast to maps without inspection.
            if (!(data instanceof List)) {
                throw new KDBizException(ResManager.loadKDString("查询OLAP数据返回数据格式异常。", "EpmBudgetApiHelper_10", "bd-mpdm-common"));
            }
            return (List<Map<String, Object>>) data;
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            log.error(ResManager.loadKDString("查询OLAP数据失败：%1$s。", "EpmBudgetApiHelper_11", "bd-mpdm-common"), modelNumber, e);
            throw new KDBizException(String.format(ResManager.loadKDString("查询OLAP数据失败：%1$s。", "EpmBudgetApiHelper_11", "bd-mpdm-common"), e.getMessage()));
        }
    }
}
