/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.session.ec;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ECSession {
    public String getScenesCode() { throw new UnsupportedOperationException("stand-in"); }
}
