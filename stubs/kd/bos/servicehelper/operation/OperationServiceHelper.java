/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.operation;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityName, Object[] pks, OperateOption option) { throw new UnsupportedOperationException("stand-in"); }
    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objects, OperateOption option) { throw new UnsupportedOperationException("stand-in"); }
}
