/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.plugin.args;

import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {
    private final DynamicObject[] dataEntities;
    private final List<ExtendedDataEntity> validExtDataEntities = new ArrayList<>();
    private String cancelMessage;
    public boolean cancel;

    public BeforeOperationArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
        for (DynamicObject obj : dataEntities) {
            validExtDataEntities.add(new ExtendedDataEntity(obj));
        }
    }

    public DynamicObject[] getDataEntities() { return dataEntities; }
    public List<ExtendedDataEntity> getValidExtDataEntities() { return validExtDataEntities; }
    public void setCancelMessage(String message) { this.cancelMessage = message; }
    public String getCancelMessage() { return cancelMessage; }
}
