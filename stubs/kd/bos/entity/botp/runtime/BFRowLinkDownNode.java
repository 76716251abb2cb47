/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class BFRowLinkDownNode {
    public BFRowLinkDownNode(BFRowId rowId) {}
    public BFRowId getRowId() { throw new UnsupportedOperationException("stand-in"); }
    public Map<BFRowId, BFRowLinkDownNode> getTNodes() { throw new UnsupportedOperationException("stand-in"); }
}
