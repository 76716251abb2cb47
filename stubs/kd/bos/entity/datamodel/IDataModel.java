/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.datamodel;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    default Object getValue(String key) { throw new UnsupportedOperationException("stand-in"); }
    default Object getValue(String key, int row) { throw new UnsupportedOperationException("stand-in"); }
    default void setValue(String key, Object value) { throw new UnsupportedOperationException("stand-in"); }
    default void setValue(String key, Object value, int row) { throw new UnsupportedOperationException("stand-in"); }
    default DynamicObject getDataEntity() { throw new UnsupportedOperationException("stand-in"); }
    default DynamicObject getDataEntity(boolean withEntries) { throw new UnsupportedOperationException("stand-in"); }
    default MainEntityType getDataEntityType() { throw new UnsupportedOperationException("stand-in"); }
    default DynamicObject getEntryRowEntity(String entryKey, int row) { throw new UnsupportedOperationException("stand-in"); }
    default DynamicObjectCollection getEntryEntity(String entryKey) { throw new UnsupportedOperationException("stand-in"); }
    default void setDataChanged(boolean changed) { throw new UnsupportedOperationException("stand-in"); }
}
