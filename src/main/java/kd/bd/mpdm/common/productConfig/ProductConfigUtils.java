/*
 * Checks how changes to feature types affect product configuration schemes (pdm_proconfigscheme)
 * and product configure lists (pdm_productconfigure), and applies those changes. getDataInfo turns
 * the given entities into a map from entity id to the featurenum objects listed on the entity.
 * Schemes whose featureinfo featuretype matches one of those ids are then loaded. beginGetDefInfo
 * fills a shared updateInfo map from scheme id to the feature definitions that the scheme's
 * subentries reference. That map drives the configure-list lookups by productconfigplan, the
 * read-only isNeedDelete check and batchUpdateProductconfigureFeatureInfo, which removes and adds
 * entries and saves. Records holding an edit lock in bos_datalock are reported by
 * getFeatureUpdateErrorMsg and skipped by the checks and the batch update.
 */
package kd.bd.mpdm.common.productConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers with no state other than the logger, so methods share data only through the maps
 * and arrays that callers pass between them.
 */
public class ProductConfigUtils {


    /**
     * Logger for the size and timing warnings written around each query stage.
     */
    private static final Log log = LogFactory.getLog(ProductConfigUtils.class);


    /**
     * 统一主入口
     */
    public static String getFeatureUpdateErrorMsg(DynamicObject[] dataEntities) {
        // 获取所有数据，保存到map
        Map<Long, Map<Long, DynamicObject>> featureMap = getDataInfo(dataEntities);

        // When no entity is given, no lookups run and no message is produced.
        if (featureMap.isEmpty()) {
            return "";
        }

        // updateInfo starts empty and getSchemeErrorMsg fills it through beginGetDefInfo.
        // getConfigErrorMsg must run after that, because it reads this map's keys to find
        // configure lists.
        Map<Long, List<DynamicObject>> updateInfo = new HashMap<>(16);
        log.warn("updateInfo.size" + updateInfo.size() + " updateInfo = " + updateInfo);
        log.warn("begin getSchemeErrorMsg " + new Date());
        // 源数据方案
        String schemeErrorMsg = getSchemeErrorMsg(featureMap, updateInfo);
        log.warn("end getSchemeErrorMsg " + new Date());
        // 产品配置清单
        String configErrorMsg = getConfigErrorMsg(updateInfo);
        log.warn("end getConfigErrorMsg " + new Date());
        // Each scheme message ends with a newline and the configure message follows them. Either
        // part is empty when nothing is locked, so the result is empty when no related record is
        // locked.
        return schemeErrorMsg + configErrorMsg;
    }


    /**
     * Finds configure lists whose productconfigplan is a key of updateInfo and that hold an edit
     * lock, and returns one formatted message naming them all, or an empty string.
     */
    private static String getConfigErrorMsg(Map<Long, List<DynamicObject>> updateInfo) {
        // 获取所有产品配置清单
        DynamicObjectCollection
                productConfigureInfo = getProductConfigureIdAndNumber(updateInfo);
        // 存在的编辑锁记录
        Set<String> configNumbers = new HashSet<>(16);
        StringBuilder allErrorMsg = new StringBuilder();
        // 获取当前ids
        Set<String> proSchemeIds = productConfigureInfo.stream().map(t -> String.valueOf(t.getLong("id"))).collect(Collectors.toSet());
        // Lock rows store object ids as strings, so ids are turned into strings for both the query
        // and the contains check below.
        Set<String> lockIds = getLockStringIds(proSchemeIds, "pdm_productconfigure");
        for (DynamicObject data : productConfigureInfo) {
            long schemeId = data.getLong("id");
            if (lockIds.contains(String.valueOf(schemeId))) {
                // 获取方案number
                String number = data.getString("number");
                configNumbers.add(number);
            }
        }
        // The message is built only when at least one list is locked. All numbers go into one
        // message, joined by commas in the set's iteration order; for example "C1,C2".
        if (!configNumbers.isEmpty()) {
            //产品配置清单：%s正在编辑，请稍后再试。
            String errorMsg = String.format(ResManager.loadKDString("产品配置清单：%s正在编辑，请稍后再试。",
                    "FeatureUpdateConfigOp_2", "bd-mpdm-common",
                    new Object[0]), StringUtils.join(configNumbers, ","));
            allErrorMsg.append(errorMsg);
        }


        return allErrorMsg.toString();
    }

    /**
     * Maps each entity id to its entryentity featurenum objects, keyed by featurenum id. The outer
     * keys are later matched against scheme featuretype ids, and the inner keys against subentry
     * featureid ids. For example, entity 5 with entries for featurenum 11, featurenum 12 and an
     * empty one gives {5: {11: …, 12: …}}.
     */
    public static Map<Long, Map<Long, DynamicObject>> getDataInfo(DynamicObject[] dataEntities) {
        Map<Long, Map<Long, DynamicObject>> featureMap = new HashMap<>(16);
        // If two entities share an id, they share one inner map, so their featurenums are merged.
        // A repeated featurenum id keeps the last object put.
        for (DynamicObject dataEntity : dataEntities) {
            long id = dataEntity.getLong("id");
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
            // Every entity gets a key. One with no featurenum left keeps an empty map, so its
            // schemes are still loaded and their remaining subentries count as removed.
            Map<Long, DynamicObject> map = featureMap.computeIfAbsent(id, k->new HashMap<>());
            for (DynamicObject entry : entryentity) {
                DynamicObject featurenum = entry.getDynamicObject("featurenum");
                if (featurenum == null) {
                    continue;
                }
                map.put(featurenum.getLong("id"), featurenum);
            }

        }
        return featureMap;
    }

    /**
     * 获取当前锁定单据
     */
    private static String getSchemeErrorMsg(Map<Long, Map<Long, DynamicObject>> featureMap, Map<Long, List<DynamicObject>> updateInfo) {
        // 获取源数据方案
        DynamicObject[] proconfigSchemeInfo = getProconfigSchemeInfo(featureMap);
        // 获取源数据方案ids
        Set<String> proSchemeIds = Arrays.stream(proconfigSchemeInfo).map(t -> String.valueOf(t.getLong("id"))).collect(Collectors.toSet());
        log.warn("proSchemeIds.size" + proSchemeIds.size() + " proSchemeIds = " + proSchemeIds);
        log.warn("begin getLockStringIds " + new Date());
        // Looks up locks recorded under the scheme entity name only, so a lock on the same id for
        // another entity type is not counted.
        Set<String> lockIds = getLockStringIds(proSchemeIds, "pdm_proconfigscheme");
        log.warn("end getLockStringIds " + new Date());
        StringBuilder allErrorMsg = new StringBuilder();
        for (DynamicObject data : proconfigSchemeInfo) {
            long schemeId = data.getLong("id");
            if (lockIds.contains(String.valueOf(schemeId))) {
                // 获取物料名称与组织名称
                DynamicObject materielnum = data.getDynamicObject("materielnum");
                DynamicObject createorg = data.getDynamicObject("createorg");
                // A missing material or org leaves an empty value in the message instead of
                // failing.
                String materialNumber = materielnum == null ? "" : materielnum.getString("number");
                String creaternum = createorg == null ? "" : createorg.getString("number");
                String errorMsg = String.format(ResManager.loadKDString("物料%1$s在组织%2$s下的产品配置方案正在编辑，请稍后再试。",
                        "FeatureUpdateConfigOp_1", "bd-mpdm-common",
                        new Object[0]), materialNumber, creaternum);

                // Each locked scheme gives one line. The newline separates it from the next line
                // and from the configure message the caller appends.
                allErrorMsg.append(errorMsg).append("\n");
            }

        }
        // Runs for locked schemes too, so updateInfo also covers them and their configure lists
        // are checked for locks.
        beginGetDefInfo(proconfigSchemeInfo, updateInfo);
        return allErrorMsg.toString();
    }


    /**
     * Works in two passes. First it gathers every referenced featureid id across all schemes so
     * that definitions are loaded in one query, then it fills updateInfo per scheme. Lists already
     * present in updateInfo are appended to.
     */
    public static void beginGetDefInfo(DynamicObject[] dataEntity, Map<Long, List<DynamicObject>> updateInfo) {
        Set<Long> ids = new HashSet<>(16);
        getFeatureIds(dataEntity, ids);
        log.warn("ids.size" + ids.size() + " ids = " + ids);
        loadFeatureDefInfos(ids, dataEntity, updateInfo);
    }

    /**
     * When ids is empty, nothing is loaded and updateInfo is left as it was. Otherwise each
     * scheme's list gets one definition per subentry featureid, in order, repeats included. For
     * example, subentries 40, 41, 40 give [def40, def41, def40].
     */
    private static void loadFeatureDefInfos(Set<Long> ids, DynamicObject[] dataEntity, Map<Long, List<DynamicObject>> updateInfo) {
        if (!ids.isEmpty()) {
            Map<Object, DynamicObject> loadMap = BusinessDataServiceHelper.loadFromCache("pdm_featuredefinition", "id,treeentryentity,treeentryentity.featurevalueid,treeentryentity.entryvalue,treeentryentity.entryvaluename",
                    new QFilter[]{
                            new QFilter("id", "in", ids)
                    });
            // Re-keys the cache result by its long id so that subentry featureid ids can look
            // definitions up directly.
            Map<Long, DynamicObject> collectIdsObjs = loadMap.values().stream()
                    .collect(Collectors.toMap(t -> t.getLong("id"), t -> t));
            for (DynamicObject data : dataEntity) {
                DynamicObjectCollection featureinfo = data.getDynamicObjectCollection("featureinfo");
                long schemeId = data.getLong("id");
                for (DynamicObject feature : featureinfo) {
                    // The key is created as soon as a scheme has a featureinfo row, even when no
                    // subentry has a featureid. Such a scheme is still a key of updateInfo, with
                    // an empty list.
                    List<DynamicObject> listMap = updateInfo.computeIfAbsent(schemeId, k -> new ArrayList<>());
                    DynamicObjectCollection subentryentity = feature.getDynamicObjectCollection("subentryentity");
                    for (DynamicObject entry : subentryentity) {
                        DynamicObject featureid = entry.getDynamicObject("featureid");
                        if (featureid == null) {
                            continue;
                        }
                        listMap.add(collectIdsObjs.get(featureid.getLong("id")));
                    }
                }

            }
        }
    }

    /**
     * Collects distinct featureid ids from every subentry of every featureinfo row, skipping
     * subentries with no featureid.
     */
    private static void getFeatureIds(DynamicObject[] dataEntity, Set<Long> ids) {
        for (DynamicObject data : dataEntity) {
            DynamicObjectCollection featureinfo = data.getDynamicObjectCollection("featureinfo");
            for (DynamicObject feature : featureinfo) {
                DynamicObjectCollection subentryentity = feature.getDynamicObjectCollection("subentryentity");
                for (DynamicObject entry : subentryentity) {
                    DynamicObject featureid = entry.getDynamicObject("featureid");
                    if (featureid == null) {
                        continue;
                    }
                    ids.add(featureid.getLong("id"));
                }
            }
        }
    }

    /**
     * 校验编辑锁
     *
     * @param proSchemeIds 源数据id集合
     * @return 锁集合
     */
    public static Set<String> getLockStringIds(Set<String> proSchemeIds, String entityName) {
        // Both filters apply together: the object id must be in the given set, and the lock must
        // be recorded under entityName.
        QFilter idQf = new QFilter("objectid", "in", proSchemeIds);
        QFilter entityQf = new QFilter("entitykey.number", "=", entityName);
        DynamicObjectCollection query = QueryServiceHelper.query("bos_datalock", "objectid", new QFilter[]{idQf, entityQf});
        // Returns a new empty set instead of null, so callers can call contains directly.
        if (query == null || query.isEmpty()) {
            return new HashSet<>(1);
        }
        return query.stream().map(t -> t.getString("objectid"))
                .collect(Collectors.toSet());
    }

    /**
     * 获取源数据方案
     */
    public static DynamicObject[] getProconfigSchemeInfo(Map<Long, Map<Long, DynamicObject>> featureMap) {
        // Loads the schemes that have a featureinfo row whose featuretype is one of the featureMap
        // keys. The loaded fields are the material, org and subentry feature references that the
        // lock message and the deletion checks read.
        Map<Object, DynamicObject> pdm_proconfigscheme = BusinessDataServiceHelper.loadFromCache("pdm_proconfigscheme", "id,materielnum,createorg,subentryentity.featureid,featureinfo.featuretype,subentryentity.featurenumberid",
                new QFilter[]{new QFilter("featureinfo.featuretype", "in", featureMap.keySet())});
        return pdm_proconfigscheme.values().toArray(new DynamicObject[0]);
    }

    /**
     * 根据ids获取源数据方案
     */
    public static DynamicObject[] getProconfigSchemeInfo(Set<Long> ids) {
        // Same field list as the featuretype-based overload, but selected by scheme id.
        Map<Object, DynamicObject> loadMap = BusinessDataServiceHelper.loadFromCache("pdm_proconfigscheme", "id,materielnum,createorg,subentryentity.featureid,featureinfo.featuretype,subentryentity.featurenumberid",
                new QFilter[]{
                        new QFilter("id", "in", ids)
                });
        return loadMap.values().toArray(new DynamicObject[0]);
    }

    /**
     * 根据特征类型ids 获取源数据方案
     */
    public static Set<Long> getProconfigSchemeInfoIds(Set<Long> featuretypeIds) {

        // Queries ids only; collecting them into a set keeps each scheme id once.
        DynamicObjectCollection query = QueryServiceHelper.query("pdm_proconfigscheme", "id", new QFilter[]{
                new QFilter("featureinfo.featuretype", "in", featuretypeIds)
        });
        if (query == null || query.isEmpty()) {
            return new HashSet<>(1);
        }
        return query.stream().map(t -> t.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 根据id获取产品配置清单
     */
    public static DynamicObject[] getProductConfigureInfo(Set<Long> ids) {
        // Loads configure lists by id, with the entryentity and featuretreeentryentity fields that
        // the batch update reads and writes.
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("pdm_productconfigure",
                "id,number,productconfigplan,entryentity.featureid,entryentity.fromfeatureid,entryentity.featurenumberid,entryentity.configprocess,featuretreeentryentity.entryvalueid,featuretreeentryentity.entryvalue,featuretreeentryentity.entryvaluename",
                new QFilter[]{
                        new QFilter("id", "in", ids)
                });
        return objectDynamicObjectMap.values().toArray(new DynamicObject[0]);
    }

    /**
     * 获取变式
     * 根据产品配置方案获取产品配置清单
     */
    public static DynamicObject[] getProductConfigureInfo(Map<Long, List<DynamicObject>> updateInfo) {
        // Selects configure lists whose productconfigplan is a scheme id in updateInfo, and only
        // those whose varmaterial is not 0.
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("pdm_productconfigure",
                "id,number,productconfigplan,entryentity.featureid,entryentity.fromfeatureid,entryentity.featurenumberid,entryentity.configprocess,featuretreeentryentity.entryvalueid,featuretreeentryentity.entryvalue,featuretreeentryentity.entryvaluename",
                new QFilter[]{
                        new QFilter("productconfigplan", "in", updateInfo.keySet()).and(new QFilter("varmaterial", "!=", 0L))
                });
        return objectDynamicObjectMap.values().toArray(new DynamicObject[0]);
    }

    /**
     * Reads the same configure lists as a flat DataSet instead of full objects. Each row carries
     * one entryentity row, so rows are grouped by id. For example, configure 7 with two entries
     * gives two rows and becomes {7: {productconfigplan: P, entryentity: [e1, e2]}}.
     */
    public static Map<Long, Map<String, Object>> getProductConfigureInfoMap(Map<Long, List<DynamicObject>> updateInfo) {
        Map<Long, Map<String, Object>> map = new HashMap<>(updateInfo.size());
        // try-with-resources closes the DataSet whether iteration ends normally or throws.
        try (DataSet set = QueryServiceHelper.queryDataSet(ProductConfigUtils.class.getName(), "pdm_productconfigure",
                "id,productconfigplan,entryentity.featureid,entryentity.fromfeatureid,entryentity.featurenumberid,entryentity.configprocess",
                new QFilter[]{
                        new QFilter("productconfigplan", "in", updateInfo.keySet()).and(new QFilter("varmaterial", "!=", 0L))
                }, "id")) {
            while (set.hasNext()) {
                Row next = set.next();
                Long id = next.getLong("id");
                Map<String, Object> values = map.computeIfAbsent(id, k -> new HashMap<>(2));
                // The plan is a header value repeated on each row of one configure, so each row
                // puts the same value again.
                values.put("productconfigplan", next.getLong("productconfigplan"));
                List<Map<String, Object>> entryentity = (List<Map<String, Object>>) values.computeIfAbsent("entryentity", k -> new ArrayList<>(16));
                Map<String, Object> entry = new HashMap<>(4);
                entry.put("featureid", next.getLong("entryentity.featureid"));
                // These fields are stored as strings because the list overload of
                // proConfigureBeginDelete casts them to String.
                entry.put("fromfeatureid", next.getString("entryentity.fromfeatureid"));
                entry.put("featurenumberid", next.getString("entryentity.featurenumberid"));
                entry.put("configprocess", next.getString("entryentity.configprocess"));
                entryentity.add(entry);
            }
        }
        return map;
    }

    /**
     * 获取变式
     * 根据产品配置方案获取产品配置清单的id与编码
     */
    public static DynamicObjectCollection getProductConfigureIdAndNumber(Map<Long, List<DynamicObject>> updateInfo) {
        // Only id and number are read, which is all the lock check and the message need.
        return QueryServiceHelper.query("pdm_productconfigure", "id,number", new QFilter[]{
                new QFilter("productconfigplan", "in", updateInfo.keySet()).and(new QFilter("varmaterial", "!=", 0L))
        }, "id");
    }

    /**
     * 根据产品配置方案ids获取产品配置清单
     */
    public static Set<Long> getProductInfoIds(Set<Long> productconfigplanIds) {
        // Uses the same varmaterial filter as the updateInfo-based lookups, but takes explicit
        // plan ids and returns only ids.
        DynamicObjectCollection query = QueryServiceHelper.query("pdm_productconfigure", "id", new QFilter[]{
                new QFilter("productconfigplan", "in", productconfigplanIds).and(new QFilter("varmaterial", "!=", 0L))
        });
        if (query == null || query.isEmpty()) {
            return new HashSet<>(1);
        }
        return query.stream().map(t -> t.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 获取所有字段
     */
    public static String getAllProperties(String entityKey, String... entryEntityKey) {
        // Starts with id, then adds every header field key, then, for each non-blank entry key,
        // its fields prefixed with the entry key, plus its seq. For example, fields a and b with
        // entry "e" holding field c give "id,a,b,e.c,e.seq".
        StringBuilder sb = new StringBuilder("id");
        Set<String> stockFields = getAllFields(entityKey);
        for (String fields : stockFields) {
            sb.append(",");
            sb.append(fields);
        }

        for (String entryEntity : entryEntityKey) {
            // Blank entry keys are skipped, so passing none, or only blank ones, yields the header
            // fields alone.
            if (StringUtils.isNotBlank(entryEntity)) {
                Set<String> entryFields = getAllEntryFields(entityKey, entryEntity);

                for (String entryField : entryFields) {
                    sb.append(",");
                    sb.append(entryEntity).append(".").append(entryField);
                }
                sb.append(",").append(entryEntity).append(".").append("seq");
            }
        }

        return sb.toString();
    }

    public static Set<String> getAllFields(String entityKey) {
        // Field names come from the cached entity metadata, not from stored data.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityKey);
        return mainType.getFields().keySet();
    }

    public static Set<String> getAllEntryFields(String entityKey, String entryEntityKey) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityKey);
        // Finds the entry type among all entities of the main type by its key.
        EntityType subEntryType = mainType.getAllEntities().get(entryEntityKey);
        return subEntryType.getFields().keySet();
    }

    /**
     * 加载特征类型
     */
    public static DynamicObject[] loadFeatureType(Object[] primaryKeyValues) {
        // Loads feature types with their entryentity featurenum references, the shape that
        // getDataInfo reads.
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("mpdm_featuretype", "id,entryentity,entryentity.featurenum",
                new QFilter[]{
                        new QFilter("id", "in", primaryKeyValues)
                });
        return objectDynamicObjectMap.values().toArray(new DynamicObject[0]);
    }


    /**
     * Read-only check: does any unlocked configure list tied to updateInfo have an entry whose
     * feature is no longer among its plan's definitions? It works on the plain maps from
     * getProductConfigureInfoMap, so removals made by proConfigureBeginDelete touch only those
     * temporary lists. It returns at the first match.
     */
    public static boolean isdelete(Map<Long, List<DynamicObject>> updateInfo) {
        // 获取变式
        Map<Long, Map<String, Object>> dataEntity = getProductConfigureInfoMap(updateInfo);
        log.warn("end getProductConfigureInfo " + new Date());
        // 获取存在编辑锁的产品配置清单id
        Set<String> proSchemeIds = dataEntity.keySet().stream().map(String::valueOf).collect(Collectors.toSet());
        Set<String> lockIds = getLockStringIds(proSchemeIds, "pdm_productconfigure");
        log.warn("end getLockStringIds " + new Date());
        Set<Map.Entry<Long, Map<String, Object>>> entries = dataEntity.entrySet();
        for (Map.Entry<Long, Map<String, Object>> data : entries) {
            long schemeId = data.getKey();
            if (lockIds.contains(String.valueOf(schemeId))) {
                continue;
            }
            Map<String, Object> value = data.getValue();
            // The plan id links the configure list back to the scheme key used in updateInfo.
            long productId = (Long) value.get("productconfigplan");
            List<DynamicObject> featureDefs = updateInfo.get(productId);
            // 特征类型的所有数据
            if (featureDefs == null || featureDefs.isEmpty()) {
                continue;
            }
            List<Map<String, Object>> entryentity = (List<Map<String, Object>>) value.get("entryentity");
            // The merge function keeps the first definition when the same one appears more than
            // once, which happens when several subentries reference it. Without it, toMap would
            // throw on the duplicate key.
            Map<Long, DynamicObject> collectMap = featureDefs.stream()
                    .collect(Collectors.toMap(t -> t.getLong("id"), t -> t, (v1, v2) -> v1));

            // 保存目前在关联属性值的id
            Set<Long> usedIds = new HashSet<>(16);
            // 保存需要删除的特征编号
            Set<String> needRemoveFeatureIds = new HashSet<>(16);
            // 开始判断与删除是否需要删除
            boolean isUpdate = proConfigureBeginDelete(entryentity, collectMap, needRemoveFeatureIds, usedIds);
            if (isUpdate) {
                log.warn("end isNeedDelete " + new Date());
                return true;
            }
        }
        log.warn("end isNeedDelete " + new Date());
        return false;
    }

    /**
     * Checks unlocked schemes for subentries that point to featurenum ids no longer listed on the
     * matching feature type. Feature types absent from featureMap are skipped. Stale subentries
     * are removed from the loaded scheme objects before the method returns true.
     */
    public static boolean productConfigureIsDelete(DynamicObject[] dataEntity, Map<Long, Map<Long, DynamicObject>> featureMap) {
        // 获取源数据方案ids
        Set<String> proSchemeIds = Arrays.stream(dataEntity).map(t -> String.valueOf(t.getLong("id"))).collect(Collectors.toSet());
        Set<String> lockIds = getLockStringIds(proSchemeIds, "pdm_proconfigscheme");
        for (DynamicObject data : dataEntity) {
            // 获取schemeId
            long schemeId = data.getLong("id");
            if (lockIds.contains(String.valueOf(schemeId))) {
                continue;
            }
            // 获取物料方案范围字段数据
            DynamicObjectCollection featureinfo = data.getDynamicObjectCollection("featureinfo");
            for (DynamicObject feature : featureinfo) {
                DynamicObject featuretype = feature.getDynamicObject("featuretype");
                if (featuretype == null) {
                    continue;
                }
                long featureTypeId = featuretype.getLong("id");
                // 特征属性
                DynamicObjectCollection subentryentity = feature.getDynamicObjectCollection("subentryentity");

                // 匹配特征类型
                Map<Long, DynamicObject> map = featureMap.get(featureTypeId);
                if (map == null) {
                    continue;
                }
                // 当前特征类型修改或者删除了所有数据
                if (map.isEmpty()) {
                    // 特征属性中有值则需要删除
                    if (!subentryentity.isEmpty()) {
                        return true;
                    }
                    continue;
                }
                Set<Long> hasUsedIds = new HashSet<>(16);

                // productBeginDelete returns true only after removing a subentry, and this method
                // then returns at once. So when this method returns false, no collection was
                // changed, and isNeedDelete can reuse the same scheme objects.
                if (productBeginDelete(subentryentity, map, hasUsedIds)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Removes entries whose feature is no longer among the plan's definitions and records their
     * featurenumberid for beginDeleteCarryInfo; kept ids go into usedIds for proConfigureBeginAdd.
     * Entries are left untouched and not counted as used when they have no featureid, have a
     * non-blank fromfeatureid, or have a configprocess containing the localized text under key
     * FeatureUpdateConfigOp_0.
     */
    public static boolean proConfigureBeginDelete(DynamicObjectCollection entryentity, Map<Long, DynamicObject> collectMap, Set<String> needRemoveFeatureIds, Set<Long> usedIds) {
        // 删除了分录时置为true
        boolean isUpdate = false;
        // Removes through the iterator so that entries can be dropped while looping without a
        // ConcurrentModificationException.
        for (Iterator<DynamicObject> iterator = entryentity.iterator(); iterator.hasNext(); ) {
            DynamicObject next = iterator.next();
            DynamicObject featureid = next.getDynamicObject("featureid");
            String fromfeatureid = next.getString("fromfeatureid");
            String featurenumberid = next.getString("featurenumberid");
            String configprocess = next.getString("configprocess");
            String s = ResManager.loadKDString("特征值带出",
                    "FeatureUpdateConfigOp_0", "bd-mpdm-opplugin",
                    new Object[0]);
            if (featureid == null || StringUtils.isNotBlank(fromfeatureid) || configprocess.contains(s)) {
                continue;
            }
            long id = featureid.getLong("id");
            // 不再存在的特征需要删除
            if (!collectMap.containsKey(id)) {
                iterator.remove();
                isUpdate = true;
                needRemoveFeatureIds.add(featurenumberid);
            } else {
                usedIds.add(id);
            }
        }
        return isUpdate;
    }


    /**
     * Same rules as the collection overload, applied to plain maps from
     * getProductConfigureInfoMap. Here featureid is already a Long id, so it is looked up
     * directly.
     */
    public static boolean proConfigureBeginDelete(List<Map<String, Object>> entryentity, Map<Long, DynamicObject> collectMap, Set<String> needRemoveFeatureIds, Set<Long> usedIds) {
        // 删除了分录时置为true
        boolean isUpdate = false;
        for (Iterator<Map<String, Object>> iterator = entryentity.iterator(); iterator.hasNext(); ) {
            Map<String, Object> next = iterator.next();
            Long featureid = (Long) next.get("featureid");
            String fromfeatureid = (String) next.get("fromfeatureid");
            String featurenumberid = (String) next.get("featurenumberid");
            String configprocess = (String) next.get("configprocess");
            String s = ResManager.loadKDString("特征值带出",
                    "FeatureUpdateConfigOp_0", "bd-mpdm-opplugin",
                    new Object[0]);
            if (featureid == null || StringUtils.isNotBlank(fromfeatureid) || configprocess.contains(s)) {
                continue;
            }
            // 不再存在的特征需要删除
            if (!collectMap.containsKey(featureid)) {
                iterator.remove();
                isUpdate = true;
                needRemoveFeatureIds.add(featurenumberid);
            } else {
                usedIds.add(featureid);
            }
        }
        return isUpdate;
    }


    /**
     * 是否需要删除操作判断
     */
    public static boolean isNeedDelete(DynamicObject[] dataEntities) {
        // Runs in two stages. If the scheme check finds a stale subentry, the method returns true
        // without querying configure lists. Otherwise it builds its own updateInfo from the same
        // schemes for the configure check.
        log.warn("begin isNeedDelete " + new Date());
        // 获取所有数据，保存到map
        Map<Long, Map<Long, DynamicObject>> featureMap = getDataInfo(dataEntities);
        log.warn("end getDataInfo " + new Date());
        // 获取源数据方案
        DynamicObject[] dataEntity = getProconfigSchemeInfo(featureMap);
        log.warn("end getProconfigSchemeInfoFormCache " + new Date());
        // 判断物料配置方案是否需要删除
        boolean isDelete = productConfigureIsDelete(dataEntity, featureMap);
        log.warn("end productConfigureIsDelete " + new Date());
        if (isDelete) {
            return true;
        }
        Map<Long, List<DynamicObject>> updateInfo = new HashMap<>(16);
        beginGetDefInfo(dataEntity, updateInfo);
        log.warn("begin isdelete " + new Date());
        return isdelete(updateInfo);
    }

    /**
     * Removes subentries whose featureid id is not a key of map and records the kept ids;
     * subentries with no featureid stay. For example, map keys {11, 12} and subentries 11 and 13
     * remove 13, leave hasUsedIds as {11} and return true.
     */
    public static boolean productBeginDelete(DynamicObjectCollection subentryentity, Map<Long, DynamicObject> map, Set<Long> hasUsedIds) {
        boolean isUpdate = false;
        for (Iterator<DynamicObject> iterator = subentryentity.iterator(); iterator.hasNext(); ) {
            DynamicObject subentry = iterator.next();
            DynamicObject featureid = subentry.getDynamicObject("featureid");
            if (featureid == null) {
                continue;
            }
            long id = featureid.getLong("id");

            if (map.containsKey(id)) {
                hasUsedIds.add(id);
            } else {
                iterator.remove();
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * Adds one entryentity row for each definition not in usedIds, setting featureid to the
     * definition and featurenumberid to its id, and appends that definition's tree values to
     * featuretreeentryentity. It must run after proConfigureBeginDelete has filled usedIds; with
     * an empty usedIds, every definition would be added. For example, collectMap {40, 41} with
     * usedIds {40} adds a row for 41 only.
     */
    public static boolean proConfigureBeginAdd(DynamicObjectCollection entryentity, Map<Long, DynamicObject> collectMap, Set<Long> usedIds, DynamicObjectCollection featuretreeentryentity) {
        boolean isUpdate = false;
        Set<Map.Entry<Long, DynamicObject>> entries = collectMap.entrySet();
        for (Map.Entry<Long, DynamicObject> entry : entries) {
            Long key = entry.getKey();
            DynamicObject value = entry.getValue();
            if (!usedIds.contains(key)) {
                isUpdate = true;
                DynamicObject addNew = entryentity.addNew();
                addNew.set("featureid", value);
                addNew.set("featurenumberid", value.getLong("id"));
                DynamicObjectCollection treeentryentity = value.getDynamicObjectCollection("treeentryentity");
                for (DynamicObject treeEntry : treeentryentity) {
                    DynamicObject subentryAddNew = featuretreeentryentity.addNew();
                    subentryAddNew.set("entryvalueid", treeEntry.get("featurevalueid"));
                    subentryAddNew.set("entryvalue", treeEntry.get("entryvalue"));
                    subentryAddNew.set("entryvaluename", treeEntry.get("entryvaluename"));
                }
            }
        }
        return isUpdate;
    }

    /**
     * A second removal pass: drops entries whose featurenumberid or fromfeatureid is in the
     * removed set, so entries carried from a removed feature go with it. For example, removed
     * "101" also removes an entry whose fromfeatureid is "101". An empty set skips the loop.
     */
    public static void beginDeleteCarryInfo(Set<String> needRemoveFeatureIds, DynamicObjectCollection entryentity) {
        if (!needRemoveFeatureIds.isEmpty()) {
            for (Iterator<DynamicObject> nextIterator = entryentity.iterator(); nextIterator.hasNext(); ) {
                DynamicObject next = nextIterator.next();
                String featurenumberid = next.getString("featurenumberid");
                String fromfeatureid = next.getString("fromfeatureid");
                if (needRemoveFeatureIds.contains(featurenumberid) || needRemoveFeatureIds.contains(fromfeatureid)) {
                    nextIterator.remove();
                }
            }
        }
    }

    /**
     * 批量修改产品配置清单中特征属性信息
     */
    public static void batchUpdateProductconfigureFeatureInfo(Set<Long> productIds, Map<Long, List<DynamicObject>> updateInfo) {
        // Loads the configure lists by id, then for each unlocked one runs the steps in the order
        // delete, delete carried entries, add, because the add step depends on the usedIds left by
        // the delete step.
        DynamicObject[] dataEntity = ProductConfigUtils.getProductConfigureInfo(productIds);
        // 获取产品配置清单ids
        Set<String> proSchemeIds = Arrays.stream(dataEntity).map(t -> String.valueOf(t.getLong("id"))).collect(Collectors.toSet());
        Set<String> lockIds = getLockStringIds(proSchemeIds, "pdm_productconfigure");
        List<DynamicObject> needUpdateObjs = new ArrayList<>(16);
        for (DynamicObject data : dataEntity) {
            // 获取schemeId
            long schemeId = data.getLong("id");
            // Locked configure lists are skipped and left unchanged.
            if (lockIds.contains(String.valueOf(schemeId))) {
                continue;
            }
            // 获取产品配置方案
            DynamicObject productconfigplan = data.getDynamicObject("productconfigplan");
            long productId = productconfigplan.getLong("id");
            // updateInfo is keyed by plan (scheme) id. A plan with no definitions is skipped, so
            // an empty list never clears a configure list's entries.
            List<DynamicObject> featureDefs = updateInfo.get(productId);
            if (featureDefs == null || featureDefs.isEmpty()) {
                continue;
            }
            // 特征属性
            DynamicObjectCollection entryentity = data.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection featuretreeentryentity = data.getDynamicObjectCollection("featuretreeentryentity");
            // 特征类型的所有数据
            Map<Long, DynamicObject> collectMap = featureDefs.stream()
                    .collect(Collectors.toMap(t -> t.getLong("id"), t -> t, (o1, o2) -> o1));

            // 保存目前在关联属性值的id
            Set<Long> usedIds = new HashSet<>(16);
            // 保存需要删除的特征编号
            Set<String> needRemoveFeatureIds = new HashSet<>(16);
            // 开始判断与删除是否需要删除
            boolean isUpdate = ProductConfigUtils.proConfigureBeginDelete(entryentity, collectMap, needRemoveFeatureIds, usedIds);
            // 需要删除的携带信息也需要删除
            ProductConfigUtils.beginDeleteCarryInfo(needRemoveFeatureIds, entryentity);
            // 开始判断是否需要新增
            boolean isAdd = ProductConfigUtils.proConfigureBeginAdd(entryentity, collectMap, usedIds, featuretreeentryentity);
            // Only lists that lost or gained entries are collected for saving.
            if (isUpdate || isAdd) {
                needUpdateObjs.add(data);
            }
        }
        if (!needUpdateObjs.isEmpty()) {
            // All changed lists are saved in one call.
            SaveServiceHelper.save(needUpdateObjs.toArray(new DynamicObject[0]));
            Set<Long> ids = needUpdateObjs.stream().map(t -> t.getLong("id")).collect(Collectors.toSet());
            log.warn("begin execute backProductConfigure" + new Date() + " productIds size" + productIds.size());
            // After the save, the ids of the saved lists are passed to backProductConfigure of
            // SimulaMatchService through invokeBizService. This call runs only when something was
            // saved.
            DispatchServiceHelper.invokeBizService("mmc", "pdm", "SimulaMatchService", "backProductConfigure", new Object[]{ids});
            log.warn("end execute backProductConfigure" + new Date());
        }
    }

}
