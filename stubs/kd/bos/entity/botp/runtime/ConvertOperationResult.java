/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public class ConvertOperationResult {
    public boolean isSuccess() { throw new UnsupportedOperationException("stand-in"); }
    public String getMessage() { throw new UnsupportedOperationException("stand-in"); }
    public List<SourceBillReport> getBillReports() { throw new UnsupportedOperationException("stand-in"); }
    public List<DynamicObject> loadTargetDataObjects(BiConsumer<Object[], DynamicObjectType> refLoader, MainEntityType targetType) { throw new UnsupportedOperationException("stand-in"); }
}
