/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {
    public DynamicObject(DynamicObjectType type) {}
    public Object get(String name) { throw new UnsupportedOperationException("stand-in"); }
    public Object get(IDataEntityProperty prop) { throw new UnsupportedOperationException("stand-in"); }
    public void set(String name, Object value) { throw new UnsupportedOperationException("stand-in"); }
    public void set(IDataEntityProperty prop, Object value) { throw new UnsupportedOperationException("stand-in"); }
    public String getString(String name) { throw new UnsupportedOperationException("stand-in"); }
    public long getLong(String name) { throw new UnsupportedOperationException("stand-in"); }
    public int getInt(String name) { throw new UnsupportedOperationException("stand-in"); }
    public boolean getBoolean(String name) { throw new UnsupportedOperationException("stand-in"); }
    public BigDecimal getBigDecimal(String name) { throw new UnsupportedOperationException("stand-in"); }
    public Date getDate(String name) { throw new UnsupportedOperationException("stand-in"); }
    public DynamicObject getDynamicObject(String name) { throw new UnsupportedOperationException("stand-in"); }
    public DynamicObjectCollection getDynamicObjectCollection(String name) { throw new UnsupportedOperationException("stand-in"); }
    public Object getPkValue() { throw new UnsupportedOperationException("stand-in"); }
    public DynamicObjectType getDynamicObjectType() { throw new UnsupportedOperationException("stand-in"); }
    public DynamicObjectType getDataEntityType() { throw new UnsupportedOperationException("stand-in"); }
    public boolean containsProperty(String name) { throw new UnsupportedOperationException("stand-in"); }
    public Object getParent() { throw new UnsupportedOperationException("stand-in"); }
    public void setParent(Object parent) { throw new UnsupportedOperationException("stand-in"); }
    public DataEntityState getDataEntityState() { throw new UnsupportedOperationException("stand-in"); }
}
