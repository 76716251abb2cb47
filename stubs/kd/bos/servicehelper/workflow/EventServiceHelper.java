/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.workflow;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class EventServiceHelper {
    public static void triggerEventSubscribe(String eventNumber, String jsonParam) { throw new UnsupportedOperationException("stand-in"); }
}
