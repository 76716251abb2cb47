/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm.query;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class QCP {
    public static String equals;
    public static String not_equals;
    public static String in;
}
