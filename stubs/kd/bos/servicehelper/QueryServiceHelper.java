/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.util.*;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.RowSet;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * Flat queries over the store: one row per innermost entry row reached by the select list (head
 * values repeated, an empty entry gives one row with nulls); keys are the items as written or their
 * alias ("path alias", "path AS alias"); a reference gives its pk.
 */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> items = items(selectFields);
        DynamicObjectType rowType = new DynamicObjectType();
        items.forEach(item -> rowType.addProperty(new DynamicProperty(item[1])));
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Object[] values : rows(entityName, items, filters, orderBy, -1)) {
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < items.size(); i++) {
                row.set(items.get(i)[1], values[i]);
            }
            result.add(row);
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<String[]> items = items(selectFields);
        return new RowSet(items.stream().map(item -> item[1]).toArray(String[]::new), rows(entityName, items, filters, orderBy, top));
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return Store.all(entityName).stream().anyMatch(head -> Store.matches(filters, head, Collections.emptyMap()));
    }

    /** {path, key} per select item. */
    private static List<String[]> items(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                items.add(new String[] {words[0], words[words.length - 1]});
            }
        }
        return items;
    }

    private static List<Object[]> rows(String entityName, List<String[]> items, QFilter[] filters, String orderBy, int top) {
        List<String[]> order = new ArrayList<>();
        for (String part : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                order.add(new String[] {words[0], words.length > 1 ? words[1].toLowerCase() : "asc"});
            }
        }
        List<String> keys = new ArrayList<>();
        items.forEach(item -> keys.add(item[1]));
        List<Object[]> rows = new ArrayList<>();
        // Without orderBy, rows come in store order and then entry-row order, a fixed order that a
        // database query without ORDER BY does not promise.
        for (DynamicObject head : Store.all(entityName)) {
            List<String> chain = new ArrayList<>();
            for (String[] item : items) {
                List<String> c = Store.entryChain(head.getDynamicObjectType(), item[0]);
                chain = c.size() > chain.size() ? c : chain;
            }
            for (Map<String, DynamicObject> binding : Store.bindings(head, chain)) {
                if (Store.matches(filters, head, binding)) {
                    Object[] row = new Object[items.size() + order.size()];
                    for (int i = 0; i < row.length; i++) {
                        String path = i < items.size() ? items.get(i)[0] : order.get(i - items.size())[0];
                        int selected = i < items.size() ? -1 : keys.indexOf(path);
                        row[i] = selected >= 0 ? row[selected] : value(head, path, binding);
                    }
                    rows.add(row);
                }
            }
        }
        for (int k = order.size() - 1; k >= 0; k--) {
            int col = items.size() + k;
            Comparator<Object[]> by = (a, b) -> Values.compare(a[col], b[col]);
            rows.sort("desc".equals(order.get(k)[1]) ? by.reversed() : by);
        }
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : rows.subList(0, top < 0 ? rows.size() : Math.min(top, rows.size()))) {
            result.add(Arrays.copyOf(row, items.size()));
        }
        return result;
    }

    private static Object value(DynamicObject head, String path, Map<String, DynamicObject> binding) {
        List<Object> found = Store.values(head, path, binding);
        Object v = found.isEmpty() ? null : found.get(0);
        return v instanceof OrmLocaleValue ? Values.toText(v) : v;
    }
}
