/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class PermissionControlType {
    public String getDataDimensionField() { throw new UnsupportedOperationException("stand-in"); }
    public boolean isControlFunction() { throw new UnsupportedOperationException("stand-in"); }
}
