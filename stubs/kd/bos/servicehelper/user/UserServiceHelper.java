/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.user;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;

public class UserServiceHelper {
    public static long getCurrentUserId() { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject getCurrentUser(String selectFields) { throw new UnsupportedOperationException("stand-in"); }
}
