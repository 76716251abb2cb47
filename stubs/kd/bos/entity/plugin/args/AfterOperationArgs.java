/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.plugin.args;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;

public class AfterOperationArgs {
    public DynamicObject[] getDataEntities() { throw new UnsupportedOperationException("stand-in"); }
}
