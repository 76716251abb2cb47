/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

public class PermissionControlType {
    private final String dataDimensionField;
    private final boolean controlFunction;

    public PermissionControlType(String dataDimensionField, boolean controlFunction) {
        this.dataDimensionField = dataDimensionField;
        this.controlFunction = controlFunction;
    }

    public String getDataDimensionField() { return dataDimensionField; }
    public boolean isControlFunction() { return controlFunction; }
}
