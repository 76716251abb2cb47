/*
 * Outcome of one remote task. As the invoker builds it, success carries the returned value with no
 * message, and failure carries a stack-trace message with a null value.
 */
package kd.bd.mpdm.common.service.endpoint;

/**
 * 调用结果返回
 */
public class EndPointInvokerResult {
    /**
     * 返回结果
     */
    private Object returnResult;
    /**
     * 异常信息
     */
    private String errorMsg;

    /**
     * 成功
     */
    private boolean success;

    public EndPointInvokerResult(Object returnResult, String errorMsg, boolean success) {
        this.returnResult = returnResult;
        this.success = success;
        this.errorMsg = errorMsg;
    }

    public Object getReturnResult() {
        return returnResult;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

	public boolean isSuccess() {
		return success;
	}
}
