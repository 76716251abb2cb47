/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class BillEntityType extends MainEntityType {
    public String getBillNo() { throw new UnsupportedOperationException("stand-in"); }
}
