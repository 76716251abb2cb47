/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.standin.Store;

public class BaseDataRefrenceHelper {
    /** pk → one key per stored entity whose objects reference that pk of entityName (head, entry or multi-basedata fields). */
    public static Map<Object, List<BaseDataRefenceKey>> getAllRefs(String entityName, Object[] pks) {
        Map<String, Object> byText = new HashMap<>();
        for (Object pk : pks) {
            byText.put(String.valueOf(pk), pk);
        }
        Map<Object, List<BaseDataRefenceKey>> refs = new LinkedHashMap<>();
        for (String entity : Store.entityNames()) {
            Set<Object> found = new LinkedHashSet<>();
            for (DynamicObject obj : Store.all(entity)) {
                collect(obj, entityName, byText, found);
            }
            found.forEach(pk -> refs.computeIfAbsent(pk, k -> new ArrayList<>()).add(new BaseDataRefenceKey(entity)));
        }
        return refs;
    }

    private static void collect(DynamicObject obj, String entityName, Map<String, Object> byText, Set<Object> found) {
        for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
            Object value = obj.get(prop.getName());
            if (prop instanceof BasedataProp ref && entityName.equals(ref.getBaseEntityId()) && value instanceof DynamicObject target) {
                Object pk = byText.get(String.valueOf(target.getPkValue()));
                if (pk != null) {
                    found.add(pk);
                }
            } else if (value instanceof DynamicObjectCollection rows) {
                rows.forEach(row -> collect(row, entityName, byText, found));
            }
        }
    }
}
