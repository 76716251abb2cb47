/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.operate.interaction;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class InteractionContext {
    public String getSimpleMessage() { throw new UnsupportedOperationException("stand-in"); }
}
