/*
 * Exposes the comma-separated list StockChangeUtils.STOCKNOCHANGEFIELDS as an array, split once
 * when the class loads.
 */
package kd.bd.mpdm.common.stockchange.utils;

/**
 * 生产待发变更配置
 */
public class ChangeConfigUtils {

    /**
     * Stock entry fields that an imported change row (type B) takes over from the matched stock
     * entry: the fields a change must not alter.
     */
    public static final String[] stockentryModifyfields = StockChangeUtils.STOCKNOCHANGEFIELDS.split(",");

    private ChangeConfigUtils() {
    }
}
