/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.basedataref;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class BaseDataRefenceKey {
    public String getRefEntityKey() { throw new UnsupportedOperationException("stand-in"); }
}
