/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.service;

import java.util.Date;

public class KDDateUtils {
    public static Date now() { return new Date(); }
}
