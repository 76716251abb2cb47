/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.operate.result;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.entity.operate.interaction.InteractionContext;

public class OperationResult {
    public boolean isSuccess() { throw new UnsupportedOperationException("stand-in"); }
    public String getMessage() { throw new UnsupportedOperationException("stand-in"); }
    public List<Object> getSuccessPkIds() { throw new UnsupportedOperationException("stand-in"); }
    public List<IOperateInfo> getAllErrorOrValidateInfo() { throw new UnsupportedOperationException("stand-in"); }
    public List<OperateErrorInfo> getAllErrorInfo() { throw new UnsupportedOperationException("stand-in"); }
    public InteractionContext getInteractionContext() { throw new UnsupportedOperationException("stand-in"); }
}
