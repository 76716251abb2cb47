/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.metadata;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    default String getName() { throw new UnsupportedOperationException("stand-in"); }
    default String getAlias() { throw new UnsupportedOperationException("stand-in"); }
    default String getDBRouteKey() { throw new UnsupportedOperationException("stand-in"); }
    default DataEntityPropertyCollection getProperties() { throw new UnsupportedOperationException("stand-in"); }
    default IDataEntityType getParent() { throw new UnsupportedOperationException("stand-in"); }
    default LocaleString getDisplayName() { throw new UnsupportedOperationException("stand-in"); }
}
