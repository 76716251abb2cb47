/*
 * Wraps platform distributed locks for a set of keys in three steps: createDLocks builds one lock
 * per key (reentrant or not), tryDLocks attempts each with a timeout and returns only those
 * acquired, and unDLocks releases a list of locks. Per the method docs, release belongs in a
 * finally block.
 */
package kd.bd.mpdm.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dlock.DLock;

public class MmcLockHelper {

    /**
     * 创建锁,需要在finally中遍历unlock
     *
     * @param keys           锁key
     * @param isReentrant 是否可重入锁
     * @return Map<锁key, 锁 >
     */
    public static Map<String, DLock> createDLocks(Set<String> keys, boolean isReentrant) {
        // Null or empty keys give an empty map, and each key gets exactly one lock since keys is a
        // Set.
        Map<String, DLock> dLocks = new HashMap<>(16);
        if (keys == null || keys.isEmpty()) {
            return dLocks;
        }
        for (String key : keys) {
            DLock dLock = isReentrant ? DLock.createReentrant(key) : DLock.create(key);
            dLocks.put(key, dLock);
        }
        return dLocks;
    }

    /**
     * 尝试获取锁,需要在finally中遍历unlock
     *
     * @param dLocks        dLocks 锁Map，需要提前通过createDLocks预处理
     * @param timeoutMillis 获取锁超时时间，不填默认30000毫秒
     * @return successdLocks 成功获取到锁的dLock
     */
    public static Map<String, DLock> tryDLocks(Map<String, DLock> dLocks, Long timeoutMillis) {
        Map<String, DLock> successdLocks = new HashMap<>(10);
        if (dLocks == null || dLocks.isEmpty()) {
            return successdLocks;
        }
        long time;
        // A null timeout falls back to 30000 ms.
        if (timeoutMillis == null) {
            time = 30000;
        } else {
            time = timeoutMillis;
        }
        for (Map.Entry<String, DLock> stringDLockEntry : dLocks.entrySet()) {
            DLock lock = stringDLockEntry.getValue();
            // Locks not acquired in time are left out of the result; comparing its size with
            // dLocks shows whether every key was locked.
            if (lock.tryLock(time)) {
                successdLocks.put(stringDLockEntry.getKey(), lock);
            }
        }
        return successdLocks;
    }

    /**
     * 释放锁
     *
     * @param dLocks 要释放的锁
     */
    public static void unDLocks(List<DLock> dLocks) {
        // Takes a List, so a map from tryDLocks must be converted to a list of its values first;
        // null or empty does nothing.
        if (dLocks == null || dLocks.isEmpty()) {
            return;
        }
        for (DLock dLock : dLocks) {
            dLock.unlock();
        }
    }

}
