/*
 * Reads manufacturing system parameters from the mpdm_manusystem entity, where each record has a
 * number and entry rows that carry an attribute key, a value and a domain. Lookups go by number
 * plus key (with an optional domain), fetch the whole key-to-value map of one number, or look up
 * one key's value from another key's value or from a number. The *FromCache overloads wrap the
 * direct queries with a map that the caller owns; a null map means a direct query every time.
 * Every reverse lookup goes through queryEntryKey, while getParamCacheVal and getParamCacheMap
 * read through the platform's load cache and honour status and enable flags.
 */
package kd.bd.mpdm.common.utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * 系统参数工具类
 */
public class ManuSysParameterUtil {
    /**
     * 实体:制造系统参数
     */
    private static final String ENTITY_MPDM_MANUSYSTEM = "mpdm_manusystem";
    private static final String KEY_GROUP = "group";
    /**
     * 字段：系统参数编码
     */
    private static final String KEY_NUMBER = "number";
    /**
     * 字段：系统参数名称
     */
    private static final String KEY_NAME = "name";
    /**
     * 字段：状态
     */
    private static final String KEY_STATUS = "status";
    /**
     * 字段：系统参数状态
     */
    private static final String KEY_ENABLE = "enable";
    /**
     * 分录：系统参数配置
     */
    private static final String KEY_ENTRYENTITY = "entryentity";
    /**
     * 字段：系统参数配置-参数属性
     */
    private static final String KEY_ENTRY_ATTRKEY = "attrkey";
    /**
     * 字段：系统参数配置-业务域
     */
    private static final String KEY_ENTRY_DOMAIN = "domain";
    /**
     * 字段：系统参数配置-属性标签
     */
    private static final String KEY_ENTRY_ATTRKEYCAPTION = "attrkeycaption";
    /**
     * 字段：系统参数配置-参数的值
     */
    private static final String KEY_ENTRY_ATTRVALUE = "attrvalue";
    /**
     * 字段：系统参数配置-系统默认
     */
    private static final String KEY_ENTRY_ISPRESET = "ispreset";
    /**
     * 字段：系统参数配置-备注
     */
    private static final String KEY_ENTRY_REMARK = "remark";

    /**
     * Every member is static, so the class is never instantiated.
     */
    private ManuSysParameterUtil() {
        // 私有构造方法
    }

    /**
     * 获取系统参数值
     *
     * @param number    系统参数编码
     * @param attrKey   参数属性
     * @param cacheMap  获取结果缓存Map，可重复使用，减少外db查询
     * @return String   返回值
     */
    public static String getQmcSystemPropFromCache(String number, String attrKey, Map<String, String> cacheMap) {
        // A null domain still forms a cache key, because String.valueOf turns it into the text
        // "null".
        return getQmcSystemPropFromCache(number, attrKey, null, cacheMap);
    }

    /**
     * 获取系统参数值
     * @param number    系统参数编码
     * @param attrKey   参数属性
     * @param domain    业务域
     * @param cacheMap  获取结果缓存Map，可重复使用，减少外db查询
     */
    public static String getQmcSystemPropFromCache(String number, String attrKey, String domain, Map<String, String> cacheMap) {
        // Empty inputs return null before the cache map is read or written.
        if(StringUtils.isEmpty(number) || StringUtils.isEmpty(attrKey)){
            return null;
        }

        //Step 1. 若未缓存结果Map，则直接查询
        if(null == cacheMap){
            return getQmcSystemProp(number, attrKey, domain);
        }

        //Step 2. 检查结果是否已在缓存Map中，若有则直接返回
        String key = number.concat(attrKey).concat(String.valueOf(domain));
        // The key is the plain join of number, attribute and domain, e.g. "P01" + "mode" + null
        // gives "P01modenull". A null query result is stored as well, so a missing parameter is
        // queried only once for each map.
        if(!cacheMap.containsKey(key)){
            cacheMap.put(key, getQmcSystemProp(number, attrKey, domain));
        }
        return cacheMap.get(key);
    }

    /**
     * 获取系统参数值
     *
     * @param number  系统参数编码
     * @param attrKey 参数属性
     */
    public static String getQmcSystemProp(String number, String attrKey) {
        return getQmcSystemProp(number, attrKey, null);
    }

    /**
     * 获取系统参数值
     *
     * @param number  系统参数编码
     * @param attrKey 参数属性
     * @param domain  业务域
     */
    public static String getQmcSystemProp(String number, String attrKey, String domain) {
        if(StringUtils.isEmpty(number) || StringUtils.isEmpty(attrKey)){
            return null;
        }

        //Step 1. 准备查询参数
        String value = null;
        // The select aliases the entry fields as key and value, and getString("value") below reads
        // that alias.
        String field = String.format("%s.%s key, %s.%s value", KEY_ENTRYENTITY, KEY_ENTRY_ATTRKEY, KEY_ENTRYENTITY, KEY_ENTRY_ATTRVALUE);
        QFilter filter = new QFilter(KEY_NUMBER, QCP.equals, number)
                .and(String.format("%s.%s", KEY_ENTRYENTITY, KEY_ENTRY_ATTRKEY), QCP.equals, attrKey);
        // The domain filter is added only for a non-empty domain; otherwise rows of every domain
        // can match.
        if(StringUtils.isNotEmpty(domain)){
            //业务域不为空时，增加查询字段、过滤条件
            field = field.concat(String.format(", %s.%s domain", KEY_ENTRYENTITY, KEY_ENTRY_DOMAIN));
            filter.and(String.format("%s.%s", KEY_ENTRYENTITY, KEY_ENTRY_DOMAIN), QCP.equals, domain);
        }

        //Step 2. 查询结果
        DynamicObject propObj = QueryServiceHelper.queryOne(ENTITY_MPDM_MANUSYSTEM, field, filter.toArray());
        // If no row matches, null is returned.
        if (null != propObj) {
            value = propObj.getString("value");
        }
        return value;
    }

    /**
     * 获取系统参数属性-属性值Map
     *
     * @param number 系统参数编码
     *
     * @return 参数属性-属性值Map
     */
    public static Map<String, String> getQmcSystemPropMap(String number) {
        // Reads the attrvalue entry field as the map value.
        return getQmcSystemPropMap(number, KEY_ENTRY_ATTRVALUE);
    }

    /**
     * 获取系统参数属性-属性值Map
     *
     * @param number 系统参数编码
     * @param value 属性值字段
     *
     * @return 参数属性-属性值Map
     */
    private static Map<String, String> getQmcSystemPropMap(String number, String value) {
        //Step 1. 准备结果Map，默认初始化大小
        Map<String, String> propMap = new HashMap<>(16);

        //Step 2. 准备查询参数
        String field = String.format("%s.%s key, %s.%s value", KEY_ENTRYENTITY, KEY_ENTRY_ATTRKEY, KEY_ENTRYENTITY, value);
        QFilter filter = new QFilter(KEY_NUMBER, QCP.equals, number);

        //Step 3. 获取参数属性与属性值
        DynamicObjectCollection props = QueryServiceHelper.query(ENTITY_MPDM_MANUSYSTEM, field, filter.toArray());

        //Step 4. 整理为Map
        if(!props.isEmpty()){
            // Rows with an empty key are dropped, and for a duplicate key the merge function keeps
            // the value seen first. When the query returns no rows, the caller gets the empty
            // HashMap created above.
            propMap = props.stream().filter(o -> StringUtils.isNotEmpty(o.getString("key")))
                    .collect(Collectors.toMap( x -> x.getString("key"), x -> x.getString("value"), (a, b) -> a));
        }

        //Step 5. 返回
        return propMap;
    }

    /**
     * 通过指定属性反查的指定属性
     *
     * @param needAttrKey  需要的属性
     * @param attrValue    反查属性值
     * @param cacheMap     获取结果缓存Map，可重复使用，减少外db查询
     */
    public static String getAnotherEntryKeyFromCache(String needAttrKey, String attrValue, Map<String, String> cacheMap) {
        // Passes a null domain, which becomes "null" in the cache key.
        return getAnotherEntryKeyFromCache(needAttrKey, attrValue, null, cacheMap);
    }

    /**
     * 通过指定属性反查的指定属性
     *
     * @param needAttrKey  需要的属性
     * @param attrValue    反查属性值
     * @param needDomain   需要的业务域
     * @param cacheMap     获取结果缓存Map，可重复使用，减少外db查询
     */
    public static String getAnotherEntryKeyFromCache(String needAttrKey, String attrValue, String needDomain, Map<String, String> cacheMap) {
        // Empty inputs return null before the cache map is touched.
        if(StringUtils.isEmpty(needAttrKey) || StringUtils.isEmpty(attrValue)){
            return null;
        }

        //Step 1. 若未缓存结果Map，则直接查询
        if(null == cacheMap){
            return getAnotherEntryKey(needAttrKey, attrValue, needDomain);
        }

        //Step 2. 检查结果是否已在缓存Map中，若有则直接返回
        String key = needAttrKey.concat(attrValue).concat(String.valueOf(needDomain));
        // The key joins the wanted attribute, the value being searched and the domain; a null
        // result is cached too, so each combination is queried once per map.
        if(!cacheMap.containsKey(key)){
            cacheMap.put(key, getAnotherEntryKey(needAttrKey, attrValue, needDomain));
        }
        return cacheMap.get(key);
    }

    /**
     * 通过指定属性反查的指定属性
     *
     * @param needAttrKey  需要的属性
     * @param attrValue    反查属性值
     */
    public static String getAnotherEntryKey(String needAttrKey, String attrValue) {
        return getAnotherEntryKey(needAttrKey, attrValue, null);
    }

    /**
     * 通过指定属性反查的指定属性
     *
     * @param needAttrKey  需要的属性
     * @param attrValue    反查属性值
     * @param needDomain   需要的业务域
     */
    public static String getAnotherEntryKey(String needAttrKey, String attrValue, String needDomain) {
        // Searches by value: the number is left null so that queryEntryKey first resolves it from
        // attrValue.
        return queryEntryKey(needAttrKey, attrValue, null, needDomain);
    }

    /**
     * 通过指定属性反查的指定属性
     *
     * @param needAttrKey  需要的属性
     * @param needNumber   指定的编码
     * @param cacheMap     获取结果缓存Map，可重复使用，减少外db查询
     */
    public static String getEntryKeyFromNumberFromCache(String needAttrKey, String needNumber, Map<String, String> cacheMap) {
        // Passes a null domain, which becomes "null" in the cache key.
        return getEntryKeyFromNumberFromCache(needAttrKey, needNumber, null, cacheMap);
    }

    /**
     * 通过指定属性反查的指定属性
     *
     * @param needAttrKey  需要的属性
     * @param needNumber   指定的编码
     * @param needDomain   需要的业务域
     * @param cacheMap     获取结果缓存Map，可重复使用，减少外db查询
     */
    public static String getEntryKeyFromNumberFromCache(String needAttrKey, String needNumber, String needDomain, Map<String, String> cacheMap) {
        // Empty inputs return null before the cache map is touched.
        if(StringUtils.isEmpty(needAttrKey) || StringUtils.isEmpty(needNumber)){
            return null;
        }

        //Step 1. 若未缓存结果Map，则直接查询
        if(null == cacheMap){
            return getEntryKeyFromNumber(needAttrKey, needNumber, needDomain);
        }

        //Step 2. 检查结果是否已在缓存Map中，若有则直接返回
        String key = needAttrKey.concat(needNumber).concat(String.valueOf(needDomain));
        // Same key scheme as the other cached lookups, built here from the attribute, the number
        // and the domain.
        if(!cacheMap.containsKey(key)){
            cacheMap.put(key, getEntryKeyFromNumber(needAttrKey, needNumber, needDomain));
        }
        return cacheMap.get(key);
    }

    /**
     * 通过指定编码反查的指定属性
     *
     * @param needAttrKey  需要的属性
     * @param needNumber   指定的编码
     */
    public static String getEntryKeyFromNumber(String needAttrKey, String needNumber) {
        return getEntryKeyFromNumber(needAttrKey, needNumber, null);
    }

    /**
     * 通过指定编码反查的指定属性
     *
     * @param needAttrKey  需要的属性
     * @param needNumber   指定的编码
     * @param needDomain   需要的业务域
     */
    public static String getEntryKeyFromNumber(String needAttrKey, String needNumber, String needDomain) {
        // Searches by number: attrValue is null, so queryEntryKey uses needNumber directly.
        return queryEntryKey(needAttrKey, null, needNumber, needDomain);
    }

    /**
     * 反查属性
     */
    private static String queryEntryKey(String needAttrKey, String attrValue, String needNumber, String needDomain) {
        // Without a wanted attribute there is nothing to select, so null is returned.
        if(StringUtils.isEmpty(needAttrKey)){
            return null;
        }

        //Step 1. 获取指定编码
        if(StringUtils.isEmpty(needNumber) && StringUtils.isNotEmpty(attrValue)){
            // With no number, finds a record that has any entry whose attrvalue equals attrValue
            // and takes that record's number. If several records match, queryOne returns only one
            // of them.
            DynamicObject manusystem = QueryServiceHelper.queryOne(ENTITY_MPDM_MANUSYSTEM, KEY_NUMBER
                    , new QFilter(String.format("%s.%s", KEY_ENTRYENTITY, KEY_ENTRY_ATTRVALUE), QCP.equals, attrValue).toArray());
            if(manusystem == null){
                return null;
            }
            needNumber = manusystem.getString(KEY_NUMBER);
        } else if(StringUtils.isEmpty(needNumber)) {
            // With neither a number nor a value, the record cannot be identified.
            return null;
        }

        //Step 2. 准备查询参数
        QFilter qFilter = new QFilter(KEY_NUMBER, QCP.equals, needNumber)
                .and(String.format("%s.%s", KEY_ENTRYENTITY, KEY_ENTRY_ATTRKEY), QCP.equals, needAttrKey);
        // Both domain and value are selected so that rows can be filtered and ordered by domain.
        String field = String.format("%s.%s domain, %s.%s value", KEY_ENTRYENTITY, KEY_ENTRY_DOMAIN, KEY_ENTRYENTITY, KEY_ENTRY_ATTRVALUE);

        //Step 3. 获取结果
        DynamicObjectCollection propObjs = QueryServiceHelper.query(ENTITY_MPDM_MANUSYSTEM, field, qFilter.toArray());
        if(CollectionUtils.isNotEmpty(propObjs)){
            Stream<DynamicObject> stream = propObjs.stream();
            if(StringUtils.isNotEmpty(needDomain)){
                // With a wanted domain, only rows whose domain equals it exactly are kept.
                stream = stream.filter(t -> needDomain.equals(t.getString("domain")));
            }
            // Among the remaining rows, the one with the smallest domain string wins. For example,
            // rows with domains "B" and "A" give the value of the "A" row.
            DynamicObject result = stream.min(Comparator.comparing(t -> t.getString("domain"))).orElse(null);
            if(result != null){
                return result.getString("value");
            }
        }

        //Step 4.返回
        return null;
    }

    /**
     * 获取缓存系统参数的值
     *
     * @param number  系统参数编码
     * @param attrkey 参数属性
     * @param defval  默认值
     */
    public static String getParamCacheVal(String number, String attrkey, String defval) {
        // 获取缓存参数
        Map<String, DynamicObject> entryMap = getParamCacheMap(number);
        // A number with no loaded entries yields the caller's default.
        if (entryMap.isEmpty()) {
            return defval;
        }
        // 获取指定属性
        DynamicObject entryObj = entryMap.get(attrkey);
        // An attribute that has no entry row also yields the default.
        if (entryObj == null) {
            return defval;
        }
        // The default is replaced by the row's initialattrvalue, and by attrvalue when isenable is
        // true. The caller's defval is returned only when the parameter or the attribute is
        // absent.
        defval = entryObj.getString("initialattrvalue");
        boolean isenable = entryObj.getBoolean("isenable");
        if (isenable) {
            defval = entryObj.getString("attrvalue");
        }
        return defval;
    }

    /**
     * 获取缓存系统参数的Map，key为属性
     *
     * @param number  系统参数编码
     * @return Map
     */
    public static Map<String, DynamicObject> getParamCacheMap(String number) {
        // 初始化返回结果
        Map<String, DynamicObject> entryMap = new HashMap<>(16);
        // 组装过滤条件
        String field = "attrkey,attrvalue,initialattrvalue,isenable";
        // Only the entry fields listed in field are loaded, together with the record as returned
        // by loadFromCache.
        QFilter filter = new QFilter(KEY_NUMBER, QCP.equals, number);
        // Restricts the search to records whose status is "C", whose enable flag is "1" and which
        // have entries with isenable set to true.
        filter.and(KEY_STATUS, QCP.equals, "C");
        filter.and(KEY_ENABLE, QCP.equals, "1");
        filter.and("entryentity.isenable", QCP.equals, true);
        // loadFromCache returns a map from primary key to the loaded record; null or empty means
        // nothing matched.
        Map<Object, DynamicObject> objMap = BusinessDataServiceHelper.loadFromCache(ENTITY_MPDM_MANUSYSTEM, field, filter.toArray());
        if (objMap == null || objMap.isEmpty()) {
            return entryMap;
        }
        // Only the first loaded record is used, so if several records share the number, the others
        // are ignored.
        Map.Entry<Object, DynamicObject> firstEntry = objMap.entrySet().iterator().next();
        DynamicObjectCollection rows = firstEntry.getValue().getDynamicObjectCollection(KEY_ENTRYENTITY);
        // A later row with the same attrkey overwrites an earlier one in the map.
        for (DynamicObject row : rows) {
            String attrkey = row.getString(KEY_ENTRY_ATTRKEY);
            entryMap.put(attrkey, row);
        }
        return entryMap;
    }
}
