/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

public class TableDefine {
    private final Long tableId;
    private final String entityNumber;
    private final String entryKey;

    public TableDefine(Long tableId, String entityNumber, String entryKey) {
        this.tableId = tableId;
        this.entityNumber = entityNumber;
        this.entryKey = entryKey;
    }

    public Long getTableId() { return tableId; }
    public String getEntityNumber() { return entityNumber; }
}
