/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

public class SourceBillReport {
    private final Object billId;
    private final String failMessage;

    /** failMessage null = the source bill was converted in full. */
    public SourceBillReport(Object billId, String failMessage) {
        this.billId = billId;
        this.failMessage = failMessage;
    }

    public Object getBillId() { return billId; }
    public boolean isFullSuccess() { return failMessage == null; }
    public String getFailMessage() { return failMessage == null ? "" : failMessage; }
}
