/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.form;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp<T> {
    public String getKey() { throw new UnsupportedOperationException("stand-in"); }
    public LocaleString getName() { throw new UnsupportedOperationException("stand-in"); }
    public String getIsv() { throw new UnsupportedOperationException("stand-in"); }
}
