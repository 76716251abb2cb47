/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.bill;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.form.IFormView;

public class AbstractBillPlugIn {
    public IFormView getView() { throw new UnsupportedOperationException("stand-in"); }
}
