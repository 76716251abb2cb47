/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.common;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class CommonParam implements Param {
    public CommonParam() {}
    public void put(String key, Object value) { throw new UnsupportedOperationException("stand-in"); }
}
