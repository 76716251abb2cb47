/*
 * Maps each primary key of a base-data entity to the display names of the entities that reference
 * it. The public method fetches the reference records for all keys in one call. It collects the
 * distinct referencing entity keys, resolves each one to a display name, then groups those names
 * per primary key. Lookup failures are logged rather than thrown.
 */
package kd.bd.mpdm.common.helper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

/**
 * @description 根据基础资料ID直接查找"引用了它的实体名称"
 */
public final class BaseDataRefBillNoHelper {

    private static final Log LOG = LogFactory.getLog(BaseDataRefBillNoHelper.class);

    private BaseDataRefBillNoHelper() {}

    /**
     * 根据基础资料中数据ID直接查找"引用了它的实体名称"。
     *
     * <p>例如传入3个质检方案主键ID，返回引用了它们的单据名称列表。
     *
     * @param baseEntityKey 被引用的基础资料实体 key，如 "om_instructionqcrule"
     * @param basePks       被引用方的主键集合，如 {1001L, 1002L, 1003L}
     * @return Map&lt;主键ID, 引用了该ID的单据显示名称集合&gt;
     *         只包含有引用关系的ID，无引用的ID不出现在结果中
     */
    public static Map<Object, Set<String>> findReferencingEntityNames(
            String baseEntityKey, Set<Object> basePks) {

        // A null basePks throws here, before the try block, so that case does not become an empty
        // result.
        Object[] pkArray = basePks.toArray();
        Map<Object, List<BaseDataRefenceKey>> allRefs;
        try {
            allRefs = BaseDataRefrenceHelper.getAllRefs(baseEntityKey, pkArray);
            LOG.debug("getAllRefs returned, isNull={}, isEmpty={}",
                    allRefs == null, allRefs != null && allRefs.isEmpty());
        } catch (Exception e) {
            // Any lookup exception is logged and swallowed, so callers get an empty map and cannot
            // tell a failure apart from having no references.
            LOG.error("getAllRefs threw exception for entity={}", baseEntityKey, e);
            return new LinkedHashMap<>(0);
        }

        if (allRefs == null || allRefs.isEmpty()) {
            return new LinkedHashMap<>(0);
        }

        // 第一步：收集所有引用实体 key 去重并解析显示名
        Set<String> allRefEntityKeys = new LinkedHashSet<>(8);
        for (List<BaseDataRefenceKey> refKeys : allRefs.values()) {
            for (BaseDataRefenceKey refKey : refKeys) {
                if (refKey.getRefEntityKey() != null) {
                    allRefEntityKeys.add(refKey.getRefEntityKey());
                }
            }
        }

        // Each distinct entity key is resolved only once; for example, three keys all referenced
        // by the same two bills cost two metadata lookups, not six.
        Map<String, String> displayNameCache = new LinkedHashMap<>(allRefEntityKeys.size());
        for (String entityKey : allRefEntityKeys) {
            displayNameCache.put(entityKey, resolveDisplayName(entityKey));
        }

        // 第二步：按主键构建引用实体名称集合
        Map<Object, Set<String>> result = new LinkedHashMap<>(allRefs.size());
        for (Map.Entry<Object, List<BaseDataRefenceKey>> entry : allRefs.entrySet()) {
            Set<String> names = new LinkedHashSet<>(4);
            for (BaseDataRefenceKey refKey : entry.getValue()) {
                String entityKey = refKey.getRefEntityKey();
                if (entityKey != null) {
                    // Names are kept in a set, so several references from one entity, or two
                    // entities that share a display name, appear once.
                    names.add(displayNameCache.get(entityKey));
                }
            }
            // A key whose references all lack an entity key gets no entry.
            if (!names.isEmpty()) {
                result.put(entry.getKey(), names);
            }
        }

        LOG.info("findReferencingEntityNames done, result={}", result);
        return result;
    }

    /** 将实体 key 解析为本地化的 displayName */
    private static String resolveDisplayName(String entityKey) {
        try {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityKey);
            // When the metadata or its display name is missing, the entity key itself is used as
            // the label.
            if (entityType == null || entityType.getDisplayName() == null) {
                return entityKey;
            }
            String displayName = entityType.getDisplayName().toString();
            if ("".equals(displayName)) {
                return entityKey;
            }
            return displayName;
        } catch (Exception e) {
            // Metadata errors are logged at info level and also fall back to the raw key.
            LOG.info("resolveDisplayName: failed for {}, fallback to entityKey", entityKey);
            return entityKey;
        }
    }

}
