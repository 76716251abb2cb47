/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class CRCondition {
    public String getExpression() { throw new UnsupportedOperationException("stand-in"); }
}
