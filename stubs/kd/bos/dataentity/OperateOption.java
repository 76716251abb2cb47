/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class OperateOption {
    public static OperateOption create() { throw new UnsupportedOperationException("stand-in"); }
    public void setVariableValue(String name, String value) { throw new UnsupportedOperationException("stand-in"); }
}
