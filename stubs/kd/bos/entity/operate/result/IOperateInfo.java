/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
    Object getPkValue();
}
