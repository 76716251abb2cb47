/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeServiceHelper {
    public static Date now() { return new Date(); }
    public static String formatUserNow() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now()); }
    public static long getTimeStamp() { return System.currentTimeMillis(); }
}
