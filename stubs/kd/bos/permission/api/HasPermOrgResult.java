/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.permission.api;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface HasPermOrgResult {
    default boolean hasAllOrgPerm() { throw new UnsupportedOperationException("stand-in"); }
    default List<Long> getHasPermOrgs() { throw new UnsupportedOperationException("stand-in"); }
}
