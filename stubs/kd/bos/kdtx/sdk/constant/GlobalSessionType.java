/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.constant;

public enum GlobalSessionType {
    COMBINATION, REENTRANT;
}
