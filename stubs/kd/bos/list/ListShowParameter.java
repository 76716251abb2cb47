/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.list;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    public void setIsolationOrg(boolean isolation) { throw new UnsupportedOperationException("stand-in"); }
    public ListFilterParameter getListFilterParameter() { throw new UnsupportedOperationException("stand-in"); }
}
