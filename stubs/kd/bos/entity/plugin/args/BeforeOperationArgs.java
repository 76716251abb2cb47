/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.plugin.args;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {
    public DynamicObject[] getDataEntities() { throw new UnsupportedOperationException("stand-in"); }
    public List<ExtendedDataEntity> getValidExtDataEntities() { throw new UnsupportedOperationException("stand-in"); }
    public boolean cancel;
    public void setCancelMessage(String message) { throw new UnsupportedOperationException("stand-in"); }
}
