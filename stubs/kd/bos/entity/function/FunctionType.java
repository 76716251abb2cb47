/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.function;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class FunctionType {
    public String getId() { throw new UnsupportedOperationException("stand-in"); }
}
