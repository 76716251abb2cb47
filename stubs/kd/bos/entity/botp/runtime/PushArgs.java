/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.entity.datamodel.ListSelectedRow;

public class PushArgs {
    public PushArgs() {}
    public void setSourceEntityNumber(String entityName) { throw new UnsupportedOperationException("stand-in"); }
    public void setTargetEntityNumber(String entityName) { throw new UnsupportedOperationException("stand-in"); }
    public void setRuleId(String ruleId) { throw new UnsupportedOperationException("stand-in"); }
    public void setHasRight(boolean hasRight) { throw new UnsupportedOperationException("stand-in"); }
    public void setBuildConvReport(boolean build) { throw new UnsupportedOperationException("stand-in"); }
    public void setSelectedRows(List<ListSelectedRow> rows) { throw new UnsupportedOperationException("stand-in"); }
}
