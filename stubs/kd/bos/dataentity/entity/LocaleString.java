/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class LocaleString {
    public String getLocaleValue() { throw new UnsupportedOperationException("stand-in"); }
    public String toString() { throw new UnsupportedOperationException("stand-in"); }
}
