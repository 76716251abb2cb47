/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.util;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BotpLinkHelper {
    public static void clearBillLink(DynamicObject bill) { throw new UnsupportedOperationException("stand-in"); }
    public static void clearBillEntryLink(DynamicObjectCollection entries) { throw new UnsupportedOperationException("stand-in"); }
}
