/*
 * Holds a fixed table of related production entity names, one row per business line and one column
 * per role. It answers two questions from that table: which name shares a row with a given name in
 * a given column, and which names fill one column. Lookups scan the rows in order and stop at the
 * first match.
 */
package kd.bd.mpdm.common.stockchange.utils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 生产单据相关实体映射表：按列号在同一行内由一个实体名称找到另一个实体名称
 */
public class StockChangeMapping {

    /**
     * Columns: 0 order, 1 stock, 2 process plan, 3 stock-change bill, 4 change log, 5 stock-entry
     * F7 (always the stock name plus "f7"), 6 BOTP rule id order to stock. "" means no entity.
     */
    private static final String[][] ENTITY_NAMES = {
        { "pom_mftorder", "pom_mftstock", "sfc_manftech", "pom_xmftstock", "pom_xmftstocklog", "pom_mftstockf7",
            "pom_mftorder_pom_mftstock" },
        { "prop_mftorder", "prop_mftstock", "prop_manftech", "prop_xmftstock", "prop_xmftstocklog",
            "prop_mftstockf7", "prop_mftorder_prop_mftstock" },
        { "om_mftorder", "om_mftstock", "om_manftech", "om_xmftstock", "om_xmftstocklog", "om_mftstockf7",
            "om_mftorder_om_mftstock" },
        { "pm_om_purorderbill", "om_componentlist", "", "", "", "", "pm_om_purorderbill_om_componentlist" },
        { "pom_mroorder", "pom_mrotool", "", "", "", "", "pom_mroorder_pom_mrotool" } };

    private StockChangeMapping() {
    }

    /**
     * 根据来源列srcIndex的实体名称srcName获取同一行目标列targetIndex的实体名称
     * @return 目标实体名称，没有映射时为""
     */
    public static String getEntityName(int srcIndex, int targetIndex, String srcName) {
        // Returning "" early also keeps an empty name from matching the blank cells of the last
        // two rows.
        if (srcName == null || srcName.isEmpty()) {
            return "";
        }
        for (String[] row : ENTITY_NAMES) {
            // Example: getEntityName(1, 4, "om_mftstock") matches the om row at column 1 and
            // returns "om_xmftstocklog"; the same call with "om_componentlist" returns that row's
            // blank "".
            if (srcIndex >= 0 && srcIndex < row.length && srcName.equals(row[srcIndex])) {
                // A target column outside the row gives "" instead of an exception.
                return targetIndex >= 0 && targetIndex < row.length ? row[targetIndex] : "";
            }
        }
        return "";
    }

    /**
     * 获取某一列的全部实体名称
     */
    public static Set<String> getColumnNames(int index) {
        // LinkedHashSet keeps the table order and drops any duplicates.
        Set<String> names = new LinkedHashSet<>();
        for (String[] row : ENTITY_NAMES) {
            // index is not range-checked, so a value outside 0..6 throws
            // ArrayIndexOutOfBoundsException.
            if (!row[index].isEmpty()) {
                names.add(row[index]);
            }
        }
        return names;
    }
}
