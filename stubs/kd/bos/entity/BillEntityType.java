/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) { super(name); }

    /**
     * Always "billno" in this stub, unlike the platform, which returns the bill number field set
     * in the bill's metadata.
     */
    public String getBillNo() { return "billno"; }
}
