/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.id.ID;
import kd.bos.standin.Entities;

/** Types come from kd.bos.standin.Entities; every (entity, entry) pair has one stable table id. */
public class EntityMetadataCache {
    private static final Map<String, TableDefine> TABLES = new ConcurrentHashMap<>();
    private static final Map<Long, TableDefine> BY_ID = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) { return Entities.type(entityName); }
    /**
     * The fields set is ignored here and the whole type is returned, unlike the platform, which
     * builds a sub type holding only the named fields.
     */
    public static IDataEntityType getSubDataEntityType(String entityName, Set<String> fields) { return getDataEntityType(entityName); }

    public static TableDefine loadTableDefine(String entityName, String entryKey) {
        return TABLES.computeIfAbsent(entityName + "#" + entryKey, k -> {
            TableDefine table = new TableDefine(ID.genLongId(), entityName, entryKey);
            BY_ID.put(table.getTableId(), table);
            return table;
        });
    }

    public static TableDefine loadMainTableDefine(String entityName) { return loadTableDefine(entityName, entityName); }
    public static LinkSetInfo getLinkSet(String entityName) { return new LinkSetInfo("t_" + entityName + "_tc"); }

    /** The entity whose table (head or entry) has this id; null when unknown. */
    public static String getEntityNumberByTableId(Long tableId) {
        TableDefine table = tableId == null ? null : BY_ID.get(tableId);
        return table == null ? null : table.getEntityNumber();
    }
}
