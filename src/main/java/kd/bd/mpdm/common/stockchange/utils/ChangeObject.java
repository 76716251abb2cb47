/*
 * Plain holder for the change to one field: the column name, its value before and after, and the
 * property that describes the field's type, each set through accessors and held without any
 * checks.
 */
package kd.bd.mpdm.common.stockchange.utils;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 单个字段的变更内容
 */
public class ChangeObject {

    private String colName;

    private Object newValue;

    private Object oldValue;

    private IDataEntityProperty valueType;

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public void setValueType(IDataEntityProperty valueType) {
        this.valueType = valueType;
    }
}
