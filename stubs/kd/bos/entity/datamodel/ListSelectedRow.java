/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.datamodel;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ListSelectedRow {
    public ListSelectedRow() {}
    public ListSelectedRow(Object primaryKey) {}
    public void setPrimaryKeyValue(Object pk) { throw new UnsupportedOperationException("stand-in"); }
    public void setEntryPrimaryKeyValue(Object entryPk) { throw new UnsupportedOperationException("stand-in"); }
    public void setEntryEntityKey(String entryKey) { throw new UnsupportedOperationException("stand-in"); }
}
