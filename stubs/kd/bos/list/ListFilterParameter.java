/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.list;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    public List<QFilter> getQFilters() { throw new UnsupportedOperationException("stand-in"); }
}
