/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.operation;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static void delete(String entityName, QFilter[] filters) { throw new UnsupportedOperationException("stand-in"); }
}
