/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.openapi.common.result;

public class OpenApiResult {
    private boolean status;
    private String message;
    private String errorCode;
    private Object data;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public String getErrorCode() { return errorCode; }
    public Object getData() { return data; }

    public void setStatus(boolean status) { this.status = status; }
    public void setMessage(String message) { this.message = message; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public void setData(Object data) { this.data = data; }
}
