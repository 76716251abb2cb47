/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

/** No row cache is kept in process: dropping it does nothing. */
public class DataEntityCacheManager {
    public DataEntityCacheManager(IDataEntityType type) {}
    public void removeByDt() {}
}
