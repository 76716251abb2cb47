/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public class ConvertOperationResult {
    private final boolean success;
    private final String message;
    private final List<SourceBillReport> billReports;
    private final List<DynamicObject> targets;

    public ConvertOperationResult(boolean success, String message, List<SourceBillReport> billReports, List<DynamicObject> targets) {
        this.success = success;
        this.message = message;
        this.billReports = billReports;
        this.targets = targets;
    }

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public List<SourceBillReport> getBillReports() { return billReports; }

    /** The new, unsaved target bills, after refLoader has been given them. */
    public List<DynamicObject> loadTargetDataObjects(BiConsumer<Object[], DynamicObjectType> refLoader, MainEntityType targetType) {
        refLoader.accept(targets.toArray(), targetType);
        return new ArrayList<>(targets);
    }
}
