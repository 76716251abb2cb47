/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.operate.result;

import java.util.*;
import kd.bos.entity.operate.interaction.InteractionContext;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private InteractionContext interactionContext;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public List<Object> getSuccessPkIds() { return successPkIds; }
    public List<IOperateInfo> getAllErrorOrValidateInfo() { return new ArrayList<>(allErrorInfo); }
    public List<OperateErrorInfo> getAllErrorInfo() { return allErrorInfo; }
    public InteractionContext getInteractionContext() { return interactionContext; }

    // host side
    public void setSuccess(boolean success) { this.success = success; }
    public void setMessage(String message) { this.message = message; }
    public void setInteractionContext(InteractionContext interactionContext) { this.interactionContext = interactionContext; }

    /** Records a refused row: the result is no longer a success. */
    public void addErrorInfo(OperateErrorInfo info) {
        allErrorInfo.add(info);
        success = false;
    }
}
