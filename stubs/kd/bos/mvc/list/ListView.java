/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.mvc.list;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.list.IListView;

public class ListView implements IListView {
    public String getBillFormId() { throw new UnsupportedOperationException("stand-in"); }
}
