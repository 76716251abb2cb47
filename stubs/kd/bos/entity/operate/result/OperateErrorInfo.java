/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.operate.result;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo implements IOperateInfo {
    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pk) {}
    public void setMessage(String message) { throw new UnsupportedOperationException("stand-in"); }
    public void setTitle(String title) { throw new UnsupportedOperationException("stand-in"); }
}
