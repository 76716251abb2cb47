/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.basedata;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class BaseDataService {
    public BaseDataService() {}
    public void clearBaseDataFilterCache(String entityName, Long orgId) { throw new UnsupportedOperationException("stand-in"); }
}
