/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    public DynamicObject getDataEntity() { throw new UnsupportedOperationException("stand-in"); }
}
