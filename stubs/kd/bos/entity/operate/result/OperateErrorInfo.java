/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo implements IOperateInfo {
    private final String errorCode;
    private final ErrorLevel level;
    private final Object pk;
    private String message;
    private String title;

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pk) {
        this.errorCode = errorCode;
        this.level = level;
        this.pk = pk;
    }

    public void setMessage(String message) { this.message = message; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public Object getPkValue() { return pk; }
    public String getErrorCode() { return errorCode; }
}
