/*
 * Renders auxiliary property values as "name:value" pairs joined by ";". settleAuxProperty first
 * gets a flexfield-to-raw-value map from getBaseAux, either parsed from a DynamicObject's "value"
 * JSON or read by id from bd_flexauxprop_bd and bd_flexauxprop_txt. It then looks up each
 * flexfield in bd_auxproperty to get its display name and value type, and resolves the raw value
 * into display text. getStringValue prints one such object. getStringDiffValue prints both
 * objects, keyed by display name. Each call queries the database.
 */
package kd.bd.mpdm.common.prop.value;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FlexPropHandler implements EntityValueHandler {

    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        JSONObject jsonObject = settleAuxProperty(value);
        return replaceJSONObject(jsonObject);
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        JSONObject oldJsonObject = settleAuxProperty(oldValue);
        JSONObject newJsonObject = settleAuxProperty(newValue);
        return replaceJSONObject(oldJsonObject, newJsonObject);
    }

    /**
     * 替换JSONObject
     */
    public static String replaceJSONObject(Object value, Object changeValue) {
        // settleAuxProperty always returns a JSONObject, so calls from the handler methods always
        // enter this branch; "" is returned only for other argument types.
        if (value instanceof JSONObject && changeValue instanceof JSONObject) {
            JSONObject oldValue = (JSONObject)value;
            JSONObject newValue = (JSONObject)changeValue;
            // When both objects are empty the StockChangeLogUtils_0 text is returned.
            if (oldValue == null || newValue == null || (oldValue.size() == 0 && newValue.size() == 0)) {
                return ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
            }
            String oldValueString = "";
            String newValueString = "";
            StringJoiner stringJoiner = new StringJoiner(";");
            // Keys of both objects are walked, old keys first. A key absent from one side shows the
            // StockChangeLogUtils_0 text on that side. For example, {color:red} against
            // {color:blue} gives "color:red->blue".
            Set<String> keys = new LinkedHashSet<>(oldValue.keySet());
            keys.addAll(newValue.keySet());
            for (String key : keys) {
                oldValueString = oldValue.getString(key);
                newValueString = newValue.getString(key);
                if (StringUtils.isBlank(oldValueString)) {
                    oldValueString = ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
                }
                if (StringUtils.isBlank(newValueString)) {
                    newValueString = ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
                }
                String colValue = oldValueString + "->" + newValueString;
                // Equality is tested after the none substitution, so a key that is blank on both
                // sides prints once as key plus the none text, without an arrow.
                if (StringUtils.equals(oldValueString, newValueString)) {
                    stringJoiner.add(key + ":" + newValueString);
                } else {
                    stringJoiner.add(key + ":" + colValue);
                }
            }
            return stringJoiner.toString();
        }
        return "";
    }

    /**
     * Single-object form of the above. For example, {color:red, size:""} gives "color:red;"
     * followed by "size:" and the none text.
     */
    public static String replaceJSONObject(Object changeValue) {
        if (changeValue instanceof JSONObject) {
            JSONObject newValue = (JSONObject)changeValue;
            if (newValue == null || newValue.size() == 0) {
                return ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
            }
            String newValueString = "";
            StringJoiner stringJoiner = new StringJoiner(";");
            for (String key : newValue.keySet()) {
                newValueString = newValue.getString(key);
                if (StringUtils.isBlank(newValueString)) {
                    newValueString = ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
                }
                stringJoiner.add(key + ":" + newValueString);
            }
            return stringJoiner.toString();
        }
        return "";
    }

    /**
     * The result is keyed by the bd_auxproperty display name, not by flexfield. Flexfields with no
     * bd_auxproperty row, or with a value type other than 1, 2 or 3, do not appear in it.
     */
    private static JSONObject settleAuxProperty(Object value) {
        JSONObject stockRes = new JSONObject();
        // 组装仓库相关的辅助属性
        JSONObject billJSON = getBaseAux(value);
        Set<String> stockBillSet = billJSON.keySet();
        JSONObject newStockBillJson = new JSONObject();
        for (String property : stockBillSet) {
            Object stockBillProperty = billJSON.get(property);
            newStockBillJson.put(property, stockBillProperty);
        }
        // Returning early on an empty map avoids running the query with an empty "in" list.
        if (stockBillSet.isEmpty()) {
            return stockRes;
        }
        DataSet rows = QueryServiceHelper.queryDataSet("settleAuxProperty", "bd_auxproperty",
            "flexfield,name,valuetype,valuesource,assistanttype",
            new QFilter[] {new QFilter("flexfield", "in", stockBillSet)}, null);
        try {
            while (rows.hasNext()) {
                Row next = rows.next();
                String name = next.getString("name");
                Integer valuetype = next.getInteger("valuetype");
                String valuesource = next.getString("valuesource");
                String flexfield = next.getString("flexfield");
                // Type 1 resolves an id against the base data entity named in valuesource, type 2
                // resolves a masterid against assistant data, and type 3 copies the text as it is.
                switch (valuetype) {
                    case 1:
                        // A missing raw value becomes id 0. The name is first set to "", so when
                        // no row matches, the entry stays empty and replaceJSONObject shows it as
                        // the none text.
                        List<Long> ids = new ArrayList<>();
                        Long stockId = newStockBillJson.getLong(flexfield) == null ? Long.valueOf(0L) : newStockBillJson.getLong(
                            flexfield);
                        ids.add(stockId);
                        stockRes.put(name, "");
                        DataSet dataResult = QueryServiceHelper.queryDataSet("queryBaseData", valuesource,
                            getNameProperty(valuesource) + " AS name,id", new QFilter[] {new QFilter("id", "in", ids)}, "");
                        try {
                            while (dataResult.hasNext()) {
                                Row row = dataResult.next();
                                String res = row.getString("name");
                                Long id = row.getLong("id");
                                // Only a row whose id equals the raw id overwrites the ""
                                // placeholder.
                                if (stockId.equals(id)) {
                                    stockRes.put(name, res);
                                }
                            }
                        } finally {
                            if (null != dataResult) {
                                dataResult.close();
                            }
                        }
                        break;
                    case 2:
                        List<Long> masterids = new ArrayList<>();
                        Long masterStockId =
                            newStockBillJson.getLong(flexfield) == null ? Long.valueOf(0L) : newStockBillJson.getLong(flexfield);
                        masterids.add(masterStockId);
                        stockRes.put(name, "");
                        DataSet dataSet = QueryServiceHelper.queryDataSet("queryAssiatantData", "bos_assistantdata_detail",
                            "name,masterid", new QFilter[] {new QFilter("masterid", "in", masterids)}, "");
                        try {
                            while (dataSet.hasNext()) {
                                Row row = dataSet.next();
                                String res = row.getString("name");
                                Long id = row.getLong("masterid");
                                // If several assistant rows share the masterid, the last row read
                                // wins.
                                if (masterStockId.equals(id)) {
                                    stockRes.put(name, res);
                                }
                            }
                        } finally {
                            if (null != dataSet) {
                                dataSet.close();
                            }
                        }
                        break;
                    case 3:
                        String stockValue =
                            newStockBillJson.getString(flexfield) == null ? "" : newStockBillJson.getString(flexfield);
                        stockRes.put(name, stockValue);
                        break;
                    default:
                        break;
                }
            }
        } finally {
            // 关闭数据流
            if (rows != null) {
                rows.close();
            }
        }
        return stockRes;
    }

    /**
     * 获取基础资料的名称属性标识
     */
    private static String getNameProperty(String source) {
        // Resolves the form's entity type id, then its metadata, and returns the key of its name
        // field. The cast requires valuesource to be a base data form.
        String billEntityTypeId = FormMetadataCache.getFormConfig(source).getEntityTypeId();
        BasedataEntityType entityType = (BasedataEntityType)EntityMetadataCache.getDataEntityType(billEntityTypeId);
        return entityType.getNameProperty();
    }

    /**
     * 初始化基础资料的辅助属性
     */
    private static JSONObject getBaseAux(Object obj) {
        // Null, other types and id 0 give an empty object, which makes settleAuxProperty return an
        // empty result before it queries anything.
        JSONObject res = new JSONObject();
        if (obj instanceof DynamicObject) {
            // A DynamicObject carries the flexfield-to-raw-value map as JSON text in its "value"
            // field.
            String value = ((DynamicObject)obj).get("value").toString();
            res = JSONObject.parseObject(value);
        } else if (obj instanceof Long && (Long)obj != 0L) {
            // 根据辅助属性的id查出其对应的属性名及值
            QFilter hx = new QFilter("hx", "=", obj);
            DataSet ds = QueryServiceHelper.queryDataSet("queryaux_getBaseAux", "bd_flexauxprop_bd",
                "auxproptype,auxpropval", new QFilter[] {hx}, "");
            try {
                while (ds.hasNext()) {
                    Row next = ds.next();
                    String key = next.getString("auxproptype");
                    Long value = next.getLong("auxpropval");
                    res.put(key, value);
                }
            } finally {
                if (null != ds) {
                    ds.close();
                }
            }
            // 文本类型
            ds = QueryServiceHelper.queryDataSet("queryaux_getText", "bd_flexauxprop_txt", "auxproptype,auxpropval",
                new QFilter[] {hx}, "");
            try {
                while (ds.hasNext()) {
                    Row next = ds.next();
                    String key = next.getString("auxproptype");
                    String value = next.getString("auxpropval");
                    res.put(key, value);
                }
            } finally {
                if (null != ds) {
                    ds.close();
                }
            }
        }
        return res;
    }
}
