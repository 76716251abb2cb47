/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class TableDefine {
    public Long getTableId() { throw new UnsupportedOperationException("stand-in"); }
}
