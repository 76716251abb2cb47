/*
 * Thin layer over the entity-name tables: single lookups go to StockChangeUtils, the stock-change
 * bill names come from column 3 of StockChangeMapping, and the outsourced stock names are a fixed
 * read-only set.
 */
package kd.bd.mpdm.common.stockchange.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * 生产相关实体名称工具类
 */
public class EntityNameUtils {

    /**
     * 委外相关的组件清单及其变更单
     */
    private static final Collection<String> OM_STOCK_NAMES = Collections.unmodifiableSet(
            new LinkedHashSet<>(Arrays.asList("om_mftstock", "om_xmftstock", "om_componentlist")));

    private EntityNameUtils() {
    }

    /**
     * 根据来源列及实体名称获取目标列的实体名称，没有映射时抛出异常
     */
    public static String getEntityName(int fromColumn, int toColumn, String name) {
        return StockChangeUtils.getEntityName(fromColumn, toColumn, name);
    }

    /**
     * 获取全部组件清单变更单实体名称
     */
    public static Collection<String> getAllStockChangeName() {
        // Rows whose column 3 is "" are skipped, so this gives pom_xmftstock, prop_xmftstock and
        // om_xmftstock in table order.
        return StockChangeMapping.getColumnNames(3);
    }

    /**
     * 获取全部委外组件清单实体名称（含变更单）
     */
    public static Collection<String> getAllOmStockName() {
        // The same unmodifiable set is returned on every call, so an add or remove throws
        // UnsupportedOperationException.
        return OM_STOCK_NAMES;
    }
}
