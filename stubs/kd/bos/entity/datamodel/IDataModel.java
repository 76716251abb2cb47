/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

/** Played by kd.bos.standin.Model. */
public interface IDataModel {
    Object getValue(String key);
    Object getValue(String key, int row);
    void setValue(String key, Object value);
    void setValue(String key, Object value, int row);
    DynamicObject getDataEntity();
    DynamicObject getDataEntity(boolean withEntries);
    MainEntityType getDataEntityType();
    DynamicObject getEntryRowEntity(String entryKey, int row);
    DynamicObjectCollection getEntryEntity(String entryKey);
    void setDataChanged(boolean changed);
}
