/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.mmc.business.query.helper;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;

public class BillTypeQueryHelper {
    public static DynamicObject getBillTypesCache(String entityName) { throw new UnsupportedOperationException("stand-in"); }
}
