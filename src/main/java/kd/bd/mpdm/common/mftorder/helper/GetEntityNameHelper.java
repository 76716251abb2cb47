/*
 * Maps a production-domain code to an entity name: a case-insensitive match on LCSC's value picks
 * the prop_ name, and any other value, null included, gets the pom_ name.
 */
package kd.bd.mpdm.common.mftorder.helper;

public class GetEntityNameHelper {

    private static final String LCSC = "E";

    public static String getOrderEntityName(final String productiondomain) {
        String orderEntityName = "pom_mftorder";

        // Calling equalsIgnoreCase on the constant makes a null domain give false instead of
        // throwing.
        if (GetEntityNameHelper.LCSC.equalsIgnoreCase(productiondomain)) {
            orderEntityName = "prop_mftorder";
        }
        return orderEntityName;
    }

    public static String getStockEntityName(final String productiondomain) {
        String stockEntityName = "pom_mftstock";
        if (GetEntityNameHelper.LCSC.equalsIgnoreCase(productiondomain)) {
            stockEntityName = "prop_mftstock";
        }
        return stockEntityName;
    }
}
