/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.operation;

import java.util.*;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

/**
 * The bill operations on the store: submit A to B, audit B to C, unsubmit B to A, unaudit C to A,
 * delete (only A) removes; save keeps the status. The status field is "billstatus" (else "status");
 * a blank status counts as A. Other operation keys change nothing. A handler registered under
 * "operation:<entity>/<op>" plays the bill's validation: (op, {stored object}) gives a refusal text or null.
 */
public class OperationServiceHelper {
    private static final Map<String, String[]> MOVES = new HashMap<>();

    static {
        MOVES.put("submit", new String[] {"A", "B"});
        MOVES.put("audit", new String[] {"B", "C"});
        MOVES.put("unsubmit", new String[] {"B", "A"});
        MOVES.put("unaudit", new String[] {"C", "A"});
        MOVES.put("delete", new String[] {"A", null});
    }

    public static OperationResult executeOperate(String operationKey, String entityName, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        StringJoiner messages = new StringJoiner("; ");
        for (Object pk : pks) {
            DynamicObject stored = Store.find(entityName, pk);
            String error = stored == null ? entityName + " " + pk + " does not exist" : apply(operationKey, entityName, stored);
            if (error == null) {
                result.getSuccessPkIds().add(stored.getPkValue());
            } else {
                OperateErrorInfo info = new OperateErrorInfo("stand-in", ErrorLevel.FatalError, pk);
                info.setMessage(error);
                result.addErrorInfo(info);
                messages.add(error);
            }
        }
        if (!result.isSuccess()) {
            result.setMessage(messages.toString());
        }
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objects, OperateOption option) {
        if ("save".equals(operationKey)) {
            return SaveServiceHelper.saveOperate(entityName, objects, option);
        }
        return executeOperate(operationKey, entityName, Arrays.stream(objects).map(DynamicObject::getPkValue).toArray(), option);
    }

    private static String apply(String operationKey, String entityName, DynamicObject stored) {
        // the bill's own validation, played by the host: "operation:<entity>/<op>" answers a refusal text or null
        StandIn.Handler validator = StandIn.find("operation:" + entityName + "/" + operationKey);
        if (validator != null) {
            try {
                Object refusal = validator.call(operationKey, new Object[] {stored});
                if (refusal != null) {
                    return refusal.toString();
                }
            } catch (Exception e) {
                return e.getMessage();
            }
        }
        String[] move = MOVES.get(operationKey);
        if (move == null) {
            return null;
        }
        String field = stored.containsProperty("billstatus") ? "billstatus" : stored.containsProperty("status") ? "status" : null;
        String status = field == null ? "" : stored.getString(field).trim();
        status = status.isEmpty() ? "A" : status;
        if (!move[0].equals(status)) {
            return operationKey + " refused for " + entityName + " " + stored.getPkValue() + ": status is " + status + ", not " + move[0];
        }
        if (move[1] == null) {
            Store.remove(entityName, stored.getPkValue());
        } else if (field != null) {
            stored.set(field, move[1]);
        }
        return null;
    }
}
