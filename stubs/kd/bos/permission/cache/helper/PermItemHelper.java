/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.permission.cache.helper;

import kd.bos.standin.Perms;

public class PermItemHelper {
    /** The name declared through kd.bos.standin.Perms.itemName; null when none. */
    public static String getPermItemNameById(String permItemId) {
        return Perms.itemName(permItemId);
    }
}
