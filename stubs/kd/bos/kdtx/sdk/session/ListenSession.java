/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.session;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ListenSession {
    public static Object getCurrentSession() { throw new UnsupportedOperationException("stand-in"); }
}
