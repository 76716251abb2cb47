/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

import java.util.Objects;

public class BFRowId {
    private final Long mainTableId;
    private final Long billId;
    private final Long entryTableId;
    private final Long entryId;

    public BFRowId(Long mainTableId, Long billId, Long entryTableId, Long entryId) {
        this.mainTableId = mainTableId;
        this.billId = billId;
        this.entryTableId = entryTableId;
        this.entryId = entryId;
    }

    public Long getBillId() { return billId; }
    public Long getMainTableId() { return mainTableId; }
    public Long getEntryId() { return entryId; }

    @Override
    public boolean equals(Object o) {
        return o instanceof BFRowId r && Objects.equals(mainTableId, r.mainTableId) && Objects.equals(billId, r.billId)
                && Objects.equals(entryTableId, r.entryTableId) && Objects.equals(entryId, r.entryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mainTableId, billId, entryTableId, entryId);
    }

    @Override
    public String toString() {
        return mainTableId + "/" + billId + "/" + entryTableId + "/" + entryId;
    }
}
