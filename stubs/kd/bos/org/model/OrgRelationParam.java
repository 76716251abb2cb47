/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.org.model;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class OrgRelationParam {
    public OrgRelationParam() {}
    public void setOrgId(long orgId) { throw new UnsupportedOperationException("stand-in"); }
    public void setToViewType(String viewType) { throw new UnsupportedOperationException("stand-in"); }
    public void setDirectViewType(String viewType) { throw new UnsupportedOperationException("stand-in"); }
    public void setIncludeSelf(boolean includeSelf) { throw new UnsupportedOperationException("stand-in"); }
}
