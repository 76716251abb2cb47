/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.form;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.LocaleString;

public class FormAp {
    public LocaleString getName() { throw new UnsupportedOperationException("stand-in"); }
}
