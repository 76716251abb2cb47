/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.org;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class OrgViewServiceHelper {
    public static List<Map<String, String>> getAllPermissionOrgs(String entityName, String orgViewType) { throw new UnsupportedOperationException("stand-in"); }
}
