/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm.query;

public class QCP {
    public static String equals = "=";
    public static String not_equals = "!=";
    public static String in = "in";
}
