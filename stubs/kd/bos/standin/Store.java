/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * The object store: per entity (after Entities.share) a list of saved objects. Saving assigns the
 * missing pks in the caller's objects and keeps a deep copy; loading hands back deep copies whose
 * references are resolved to the stored objects of the referenced entities.
 */
public final class Store {
    private static final Map<String, List<DynamicObject>> DATA = new LinkedHashMap<>();

    static {
        StandIn.onReset(Store::clear);
    }

    private Store() {
    }

    public static synchronized Set<String> entityNames() { return new LinkedHashSet<>(DATA.keySet()); }

    /** The stored objects of an entity (themselves, not copies: read them, do not change them). */
    public static synchronized List<DynamicObject> all(String entity) {
        return new ArrayList<>(DATA.getOrDefault(Entities.storeOf(entity), Collections.emptyList()));
    }

    public static synchronized void clear() { DATA.clear(); }

    /** Gives the object and all its rows (entries, sub-entries) with pk 0 a fresh id, and rows without seq their position. */
    public static void assignIds(DynamicObject obj) {
        DynamicObjectType type = obj.getDynamicObjectType();
        if (type.getProperty("id") != null && isEmptyPk(obj.getPkValue())) {
            obj.set("id", ID.genLongId());
        }
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp) {
                int seq = 0;
                for (DynamicObject row : (DynamicObjectCollection) obj.get(prop)) {
                    seq++;
                    if (row.containsProperty("seq") && row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                    assignIds(row);
                }
            }
        }
    }

    private static boolean isEmptyPk(Object pk) {
        Object id = key(pk);
        return id == null || Long.valueOf(0L).equals(id);
    }

    /** A pk as compared: its Long value, or the text itself for a text pk (e.g. an entity number). */
    private static Object key(Object pk) {
        try {
            return Values.toLong(pk);
        } catch (NumberFormatException e) {
            return pk;
        }
    }

    /** Assigns missing pks, then stores a copy under the entity (its own when null), replacing the one with the same pk. */
    public static synchronized void save(String entity, DynamicObject obj) {
        assignIds(obj);
        String key = Entities.storeOf(entity != null ? entity : obj.getDataEntityType().getName());
        List<DynamicObject> list = DATA.computeIfAbsent(key, k -> new ArrayList<>());
        DynamicObject copy = (DynamicObject) OrmUtils.clone(obj, true, false);
        copy.setParent(null);
        int i = indexOf(list, obj.getPkValue());
        if (i >= 0) {
            list.set(i, copy);
        } else {
            list.add(copy);
        }
        obj.getDataEntityState().setFromDatabase(true);
    }

    private static int indexOf(List<DynamicObject> list, Object pk) {
        Object id = key(pk);
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(id, key(list.get(i).getPkValue()))) {
                return i;
            }
        }
        return -1;
    }

    /** The stored object (not a copy) with this pk, or null. */
    public static synchronized DynamicObject find(String entity, Object pk) {
        List<DynamicObject> list = entity == null ? null : DATA.get(Entities.storeOf(entity));
        int i = list == null ? -1 : indexOf(list, pk);
        return i < 0 ? null : list.get(i);
    }

    public static synchronized boolean remove(String entity, Object pk) {
        DynamicObject stored = find(entity, pk);
        return stored != null && DATA.get(Entities.storeOf(entity)).remove(stored);
    }

    /** A loaded copy of a stored object: complete, references resolved, marked as from the database. */
    public static DynamicObject load(DynamicObject stored) {
        DynamicObject copy = (DynamicObject) OrmUtils.clone(stored, true, false);
        resolve(copy);
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    /** Replaces each reference of the object and its rows by a copy of the referenced stored object, when stored. */
    public static void resolve(DynamicObject obj) {
        for (IDataEntityProperty prop : obj.getDynamicObjectType().getProperties()) {
            Object value = obj.get(prop);
            if (prop instanceof BasedataProp && value != null) {
                DynamicObject stored = find(((BasedataProp) prop).getBaseEntityId(), ((DynamicObject) value).getPkValue());
                if (stored != null) {
                    obj.set(prop, copy(stored));
                }
            } else if (prop instanceof EntryProp) {
                ((DynamicObjectCollection) value).forEach(Store::resolve);
            }
        }
    }

    private static DynamicObject copy(DynamicObject stored) {
        DynamicObject copy = (DynamicObject) OrmUtils.clone(stored, true, false);
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    /** What a reference set by pk holds: a copy of the stored object, else a stub of the entity carrying the id. */
    public static DynamicObject reference(String entity, Object pk) {
        DynamicObject stored = find(entity, pk);
        if (stored != null) {
            return copy(stored);
        }
        DynamicObject stub = new DynamicObject(entity == null ? new DynamicObjectType() : EntityMetadataCache.getDataEntityType(entity));
        stub.set("id", pk);
        return stub;
    }

    /** Loaded copies of the stored objects of the entity that match every filter (null filters are skipped). */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : all(entity)) {
            if (matches(filters, stored, Collections.emptyMap())) {
                result.add(load(stored));
            }
        }
        return result;
    }

    public static boolean matches(QFilter[] filters, DynamicObject head, Map<String, DynamicObject> bound) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.matches(head, bound)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The path written from the head: a bare entry field ("qty") or an entry key without its owners
     * ("subentry.x") gets its entry keys in front ("treeentryentity.subentry.x").
     */
    private static String fullPath(DynamicObjectType type, String path) {
        String first = path.split("\\.")[0];
        if (!(type instanceof MainEntityType) || type.getProperty(first) != null || first.endsWith("_id")) {
            return path;
        }
        for (EntityType entry : ((MainEntityType) type).getAllEntities().values()) {
            if (entry != type && (entry.getName().equals(first) || entry.getProperty(first) != null)) {
                String prefix = entry.getName().equals(first) ? "" : entry.getName() + ".";
                for (Object owner = entry.getParent(); owner != type && owner instanceof EntityType; owner = ((EntityType) owner).getParent()) {
                    prefix = ((EntityType) owner).getName() + "." + prefix;
                }
                return prefix + path;
            }
        }
        return path;
    }

    /**
     * Every value a path reaches from the head. An entry bound to a row (flattened queries) gives
     * that row only, else all its rows; a bare entry key gives the rows' ids; a reference gives its
     * pk (0 when empty).
     */
    public static List<Object> values(DynamicObject head, String path, Map<String, DynamicObject> bound) {
        List<Object> out = new ArrayList<>();
        walk(head, fullPath(head.getDynamicObjectType(), path).split("\\."), 0, bound, out);
        return out;
    }

    private static void walk(DynamicObject obj, String[] segs, int i, Map<String, DynamicObject> bound, List<Object> out) {
        boolean last = i == segs.length - 1;
        IDataEntityProperty prop = obj.getDynamicObjectType().getProperty(segs[i]);
        Object value = prop == null ? obj.get(segs[i]) : obj.get(prop);
        if (prop instanceof EntryProp) {
            List<DynamicObject> rows = bound.containsKey(segs[i]) ? Collections.singletonList(bound.get(segs[i])) : (List<DynamicObject>) value;
            for (DynamicObject row : rows) {
                if (row == null) {
                    out.add(null);
                } else if (last) {
                    out.add(row.getPkValue());
                } else {
                    walk(row, segs, i + 1, bound, out);
                }
            }
        } else if (last) {
            out.add(prop instanceof BasedataProp ? (value == null ? 0L : ((DynamicObject) value).getPkValue()) : value);
        } else if (value instanceof DynamicObject) {
            walk((DynamicObject) value, segs, i + 1, bound, out);
        } else {
            out.add(null);
        }
    }

    /** The entry keys (outermost first) a path passes through, for flattening. */
    public static List<String> entryChain(DynamicObjectType type, String path) {
        List<String> chain = new ArrayList<>();
        for (String seg : fullPath(type, path).split("\\.")) {
            IDataEntityProperty prop = type == null ? null : type.getProperty(seg);
            if (!(prop instanceof EntryProp)) {
                break;
            }
            chain.add(seg);
            type = ((EntryProp) prop).getDynamicCollectionItemPropertyType();
        }
        return chain;
    }

    /** One binding (entry key to row, null for an empty entry) per innermost row of the chain. */
    public static List<Map<String, DynamicObject>> bindings(DynamicObject head, List<String> chain) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<>());
        for (int k = 0; k < chain.size(); k++) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> binding : result) {
                DynamicObject owner = k == 0 ? head : binding.get(chain.get(k - 1));
                List<DynamicObject> rows = owner == null ? Collections.emptyList() : owner.getDynamicObjectCollection(chain.get(k));
                for (DynamicObject row : rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                    Map<String, DynamicObject> b = new HashMap<>(binding);
                    b.put(chain.get(k), row);
                    next.add(b);
                }
            }
            result = next;
        }
        return result;
    }
}
