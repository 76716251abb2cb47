/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.form;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    public FormAp getRootAp() { throw new UnsupportedOperationException("stand-in"); }
    public List<ControlAp<?>> getItems() { throw new UnsupportedOperationException("stand-in"); }
}
