/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form.operate;

import kd.bos.standin.Locks;

/** Locks of (entity, pk, operation) in kd.bos.standin.Locks, owned by the calling thread. */
public class MutexHelper {
    public static boolean require(String entityName, String pk, String operationKey, boolean isStrict, StringBuilder message) {
        if (Locks.tryLock(Locks.mutexKey(entityName, pk, operationKey), Thread.currentThread(), true, 0)) {
            return true;
        }
        message.append("The data ").append(pk).append(" of ").append(entityName).append(" is locked by another ")
                .append(operationKey).append(" operation.");
        return false;
    }

    public static void release(String entityName, String operationKey, String pk) {
        Locks.release(Locks.mutexKey(entityName, pk, operationKey), Thread.currentThread());
    }
}
