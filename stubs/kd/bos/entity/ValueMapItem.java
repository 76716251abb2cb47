/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {
    public String getValue() { throw new UnsupportedOperationException("stand-in"); }
    public LocaleString getName() { throw new UnsupportedOperationException("stand-in"); }
}
