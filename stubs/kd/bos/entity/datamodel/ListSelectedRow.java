/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private Object primaryKeyValue;
    private Object entryPrimaryKeyValue;
    private String entryEntityKey;

    public ListSelectedRow() {}
    public ListSelectedRow(Object primaryKey) { this.primaryKeyValue = primaryKey; }
    public void setPrimaryKeyValue(Object pk) { this.primaryKeyValue = pk; }
    public void setEntryPrimaryKeyValue(Object entryPk) { this.entryPrimaryKeyValue = entryPk; }
    public void setEntryEntityKey(String entryKey) { this.entryEntityKey = entryKey; }

    public Object getPrimaryKeyValue() { return primaryKeyValue; }
    public Object getEntryPrimaryKeyValue() { return entryPrimaryKeyValue; }
}
